/*
 * Home screen: shows a banner, three feed thumbnails, three place thumbnails and a rotating news
 * headline, and routes taps to other fragments. onActivityCreated calls initViews, which does
 * nothing until a HomePageResponse is held, and then getHomePage. The response is kept in the
 * fragment, so a recreated view is refilled from it at once. setTextSwitch starts a Timer whose
 * background ticks post to a main-thread Handler that shows mNews at index current; cancelTimer
 * stops it before each restart and in onDestroyView. After a home-page success, a version check
 * runs while the application flag allows it.
 */
package com.talnenix.kangy.fragment.top;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.activity.MainActivity;
import com.talnenix.kangy.data.Screen;
import com.talnenix.kangy.entity.Feed;
import com.talnenix.kangy.entity.News;
import com.talnenix.kangy.entity.response.HomePageResponse;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.entity.response.VersionCheckResponse;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.fragment.WebViewFragment;
import com.talnenix.kangy.fragment.dynamic.PostDetailFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.BitmapManager;
import com.talnenix.kangy.utils.Dip2px;
import com.talnenix.kangy.utils.URLS;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TopFragment extends BaseFragment implements ViewSwitcher.ViewFactory {
	
	private ImageButton mTakePhotosAtHandsBtn;
	private ImageButton mGYProductBtn;
	private ImageButton mGYConsultBtn;
	private ImageButton mGYSJBtn;
	private ImageButton mMoreBtn1;
	private ImageButton mMoreBtn2;
	
	
	private TextSwitcher mTextSwitcher;
	private ImageView mBannerImage;
	private ImageView mShareImage1;
	private ImageView mShareImage2;
	private ImageView mShareImage3;
	private ImageView mVideoImage1;
	private ImageView mVideoImage2;
	private ImageView mVideoImage3;
	
	private String bannerUrl;
	
	/**
	 * Filled by initViews from the held response; the click handlers bounds-check against these
	 * lists, so when a list has fewer than three entries the extra thumbnails do nothing.
	 */
	private List<News> mNews;
	private List<Feed> mFeeds;
	private List<Feed> mPlaces;
	
	/**
	 * At most one timer is live, because setTextSwitch cancels the old one before it creates a new
	 * one.
	 */
	private Timer mTextSwitchTimer;
	
	/**
	 * Survives view destruction, so initViews on re-attach can refill the new views before the new
	 * request returns.
	 */
	private HomePageResponse mHomePageResponse;
	
	private BitmapManager mBitmapManager;
	
	private boolean isFirst = true;
	/**
	 * Index of the headline shown and of the one a tap opens; volatile because the timer thread
	 * writes it while the main thread reads it.
	 */
	private volatile int current = 0;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.top, null);
		
		mTakePhotosAtHandsBtn = (ImageButton) view.findViewById(R.id.btn_take_photo_at_hands);
		mGYProductBtn = (ImageButton) view.findViewById(R.id.btn_local_product);
		mGYConsultBtn = (ImageButton) view.findViewById(R.id.btn_gy_news);
		mGYSJBtn = (ImageButton) view.findViewById(R.id.btn_gysj);
		
		mBannerImage = (ImageView) view.findViewById(R.id.iv_banner);
		mShareImage1 = (ImageView) view.findViewById(R.id.iv_share_1);
		mShareImage2 = (ImageView) view.findViewById(R.id.iv_share_2);
		mShareImage3 = (ImageView) view.findViewById(R.id.iv_share_3);
		mVideoImage1 = (ImageView) view.findViewById(R.id.iv_movie_1);
		mVideoImage2 = (ImageView) view.findViewById(R.id.iv_movie_2);
		mVideoImage3 = (ImageView) view.findViewById(R.id.iv_movie_3);
		mTextSwitcher = (TextSwitcher) view.findViewById(R.id.textSwitcher);
		
		mMoreBtn1 = (ImageButton) view.findViewById(R.id.btn_more1);
		mMoreBtn2 = (ImageButton) view.findViewById(R.id.btn_more2);
		
	
		// Fade animations play each time the switcher changes to a new headline.
		Animation in = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);  
        Animation out = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);  
        mTextSwitcher.setInAnimation(in);  
        mTextSwitcher.setOutAnimation(out);  
        mTextSwitcher.setFactory(this);  
        
		// All six views share one LayoutParams object, sized so that three fit across a row: with
		// a 1080 px screen and 40 dp = 120 px, each is (1080 - 120) / 3 = 320 px square.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mShareImage1.getLayoutParams();
		lp.width = (Screen.screenWidth - Dip2px.dip2px(mActivity, 40)) / 3;
		lp.height = lp.width;
		mShareImage1.setLayoutParams(lp);
		mShareImage2.setLayoutParams(lp);
		mShareImage3.setLayoutParams(lp);
		mVideoImage1.setLayoutParams(lp);
		mVideoImage2.setLayoutParams(lp);
		mVideoImage3.setLayoutParams(lp);
		
		mTakePhotosAtHandsBtn.setOnClickListener(this);
		mGYProductBtn.setOnClickListener(this);
		mShareImage1.setOnClickListener(this);
		mShareImage2.setOnClickListener(this);
		mShareImage3.setOnClickListener(this);
		mVideoImage1.setOnClickListener(this);
		mVideoImage2.setOnClickListener(this);
		mVideoImage3.setOnClickListener(this);
		mGYConsultBtn.setOnClickListener(this);
		mTextSwitcher.setOnClickListener(this);
		mGYSJBtn.setOnClickListener(this);
		
		mMoreBtn1.setOnClickListener(this);
		mMoreBtn2.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The loader is created once and kept when the view is recreated.
		if (mBitmapManager == null) {
			mBitmapManager = new BitmapManager(mActivity);
		}
		
		// Runs before the request so that a response already held refills the new views at once;
		// on first creation nothing is held, and it returns without doing anything.
		initViews();
		
		getHomePage();
	}
	
	
	
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * handleMessage runs on that thread, which is why the TextSwitcher is touched here and not in
     * the timer task.
     */
    private Handler mHandler = new Handler() {
    	
		@Override
		public void handleMessage(Message msg) {
			mTextSwitcher.setText(mNews.get(current).getTitle());  
		}
    };

	
    
    /**
     * With no news there is nothing to rotate, so no timer is started.
     */
    private void setTextSwitch () {
    	if (mNews == null || mNews.size() == 0) {
    		return;
    	}
    	
    		cancelTimer();
    		mTextSwitchTimer = new Timer();
    		// The first tick fires at once, then every 5000 ms; with three headlines, current
    		// steps 0, 1, 2, 0 and so on.
    		mTextSwitchTimer.schedule(new TimerTask() {
    			
    			@Override
    			public void run() {
    				if (mNews != null && mNews.size() > 0) {
    					mHandler.sendEmptyMessage(0);
    					
    					// one write, always within the list: the main thread reads it at any time
    					current = (current + 1) % mNews.size();
    				}
    			}
    		}, 0, 5000);
    	
    }

	/**
	 * Setting the field to null lets this be called repeatedly, from setTextSwitch and from
	 * onDestroyView.
	 */
	private void cancelTimer () {
		if (mTextSwitchTimer != null) {
			mTextSwitchTimer.cancel();
			mTextSwitchTimer = null;
		}
	}
	
	private void getHomePage () {
		HashMap<String, String> params = new HashMap<String, String>();
		
		// isFirst is passed as HttpManager's second argument, so later refreshes after a success
		// pass false.
		HttpManager httpManager = new HttpManager(mActivity, isFirst);
		httpManager.post(URLS.HOME_PAGE_URL, params, HomePageResponse.class, new HttpManager.HttpListener() {
			
			@Override
			public void onSuccess(Response response) {
				isFirst = false;
				mHomePageResponse = (HomePageResponse) response;
				
				// Refills every view from the new response and restarts the headline timer.
				initViews();
				
				//检测版本更新
				if (KanGYApplication.isNeedVersionCheck) {
					// The flag is static on the application and is cleared in the check's success
					// callback, so later home-page loads skip the check.
					CheckVersion();
				}
			}
		});
	}
	
	/**
	 * Copies the three lists out of the held response and loads images only for indexes that
	 * exist: with two feeds, share images 1 and 2 are loaded and the third is left as it is.
	 */
	private void initViews () {
		if (mHomePageResponse != null) {
			mNews = mHomePageResponse.get_data().getNews();
			mFeeds = mHomePageResponse.get_data().getFeed();
			mPlaces = mHomePageResponse.get_data().getPlace();
			
			mBitmapManager.loadBitmap(mHomePageResponse.get_data().getBanner_url(), mBannerImage);
			
			if (mFeeds != null) {
				if (mFeeds.size() >= 1) {
					mBitmapManager.loadBitmap(mFeeds.get(0).getImage(), mShareImage1);
				}
				if (mFeeds.size() >= 2) {
					mBitmapManager.loadBitmap(mFeeds.get(1).getImage(), mShareImage2);
				}
				if (mFeeds.size() >= 3) {
					mBitmapManager.loadBitmap(mFeeds.get(2).getImage(), mShareImage3);
				}
			}
			
			if (mPlaces != null) {
				if (mPlaces.size() >= 1) {
					mBitmapManager.loadBitmap(mPlaces.get(0).getImage(), mVideoImage1);
				}
				if (mPlaces.size() >= 2) {
					mBitmapManager.loadBitmap(mPlaces.get(1).getImage(), mVideoImage2);
				}
				if (mPlaces.size() >= 3) {
					mBitmapManager.loadBitmap(mPlaces.get(2).getImage(), mVideoImage3);
				}
			}

			// Called at the end of each refill, so new headlines replace the rotation started for
			// the previous response.
			setTextSwitch();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo_at_hands:
			mActivity.replaceContent(new CategoryFragment(), true);
			break;
		case R.id.btn_gysj:
			mActivity.replaceContent(new GYSJFragment(), true);
			break;
		case R.id.btn_local_product:
			// The cast requires the host activity to be MainActivity.
			MainActivity activity = (MainActivity) mActivity;
			activity.checkDiscoveryTab();
			break;
		case R.id.btn_gy_news:
			mActivity.replaceContent(new WebViewFragment("http://www.gyxww.cn/", mActivity.getString(R.string.gy_consult)), true);
			break;
		case R.id.textSwitcher:
			// Opens whichever headline index current points at when the tap arrives.
			if (mNews != null && mNews.size() > 0) {
				News news = mNews.get(current);
				mActivity.replaceContent(new WebViewFragment(news.getUrl(), mActivity.getString(R.string.gy_consult)), true);
			}
			break;
		case R.id.btn_more1:
			mActivity.replaceContent(new CategoryFragment(), true);
			break;
		case R.id.iv_share_1:
			if (mFeeds != null && mFeeds.size() >= 1) {
				Feed feed = mFeeds.get(0);
				mActivity.replaceContent(new PostDetailFragment(feed.getId()), true);
			}
			break;
		case R.id.iv_share_2:
			if (mFeeds != null && mFeeds.size() >= 2) {
				Feed feed = mFeeds.get(1);
				mActivity.replaceContent(new PostDetailFragment(feed.getId()), true);
			}
			break;
		case R.id.iv_share_3:
			if (mFeeds != null && mFeeds.size() >= 3) {
				Feed feed = mFeeds.get(2);
				mActivity.replaceContent(new PostDetailFragment(feed.getId()), true);
			}
			break;
		case R.id.btn_more2:
			mActivity.replaceContent(new GYSJFragment(), true);
			break;
		case R.id.iv_movie_1:
			if (mPlaces != null && mPlaces.size() >= 1) {
				Feed feed = mPlaces.get(0);
				mActivity.replaceContent(new GYSJDetailFragment(feed.getId(), feed.getTitle()), true);
			}
			break;
		case R.id.iv_movie_2:
			if (mPlaces != null && mPlaces.size() >= 2) {
				Feed feed = mPlaces.get(1);
				mActivity.replaceContent(new GYSJDetailFragment(feed.getId(), feed.getTitle()), true);
			}
			break;
		case R.id.iv_movie_3:
			if (mPlaces != null && mPlaces.size() >= 3) {
				Feed feed = mPlaces.get(2);
				mActivity.replaceContent(new GYSJDetailFragment(feed.getId(), feed.getTitle()), true);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Stops the ticks once the view is gone, so the Handler no longer updates a detached
		// TextSwitcher.
		cancelTimer();
	}

	@Override
	public View makeView() {
		TextView textView = new TextView(mActivity);
		textView.setTextSize(15.0f); //设置字体大小
		textView.setTextColor(Color.parseColor("#282828"));//设置字体颜色
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setSingleLine(true);
		return textView;
	}
	
	
	//检查版本
	private void CheckVersion () {
		// Sends the token, the platform and the installed versionName; a response with null data
		// shows no dialog, and otherwise a non-cancellable dialog offers to open the returned URL.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		params.put("platform", "android");
		params.put("version", getVersion());
		HttpManager http = new HttpManager(mActivity, true);
		http.post(URLS.VERSION_CHECK, params, VersionCheckResponse.class, new HttpManager.HttpListener() {
			
			@Override
			public void onSuccess(Response response) {
				KanGYApplication.isNeedVersionCheck = false;
				VersionCheckResponse versionCheckResponse = (VersionCheckResponse) response;
				
				if (versionCheckResponse.get_data() == null) {
					
				} else {
					final String url = versionCheckResponse.get_data().getUrl();
					
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setTitle("发现新版本");
					builder.setMessage(versionCheckResponse.get_data().getFeature());
					builder.setPositiveButton("前往更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW);   
							intent.setData(uri); 
							// CATEGORY_BROWSABLE limits the intent to activities that can be
							// opened from a link.
							intent.addCategory(Intent.CATEGORY_BROWSABLE); 
			               
			                startActivity(intent);
			                
							dialogInterface.dismiss();
						}
					});
					builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					// Back presses and outside touches cannot close the dialog, so one of its two
					// buttons must be chosen.
					builder.setCancelable(false);
					builder.create().show();
				}
			}
		});
	}
	
	
    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    public String getVersion() {
    	// If the package lookup throws, the stack trace is printed and this initial value is what
    	// CheckVersion sends.
    	String version = "";
	    try {
	        PackageManager manager = mActivity.getPackageManager();
	        PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
	        version = info.versionName;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return version;
    }
}
