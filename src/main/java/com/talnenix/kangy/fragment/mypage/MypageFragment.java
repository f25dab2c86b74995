/*
 * Shows a user's profile page in one of two modes: the signed-in user's own page, with daily
 * check-in, settings and a shop entry, or another user's page, with follow and unfollow buttons.
 * The constructors pick the mode through isMypage and showBack, and these are saved to and
 * restored from the instance-state bundle. init sets visibilities and calls getProfile, whose
 * success callback caches the response in mypageResponse and mypage, groups the posts by day
 * through resetFeeds and calls initView to fill the widgets. After the server accepts them, sign,
 * bind, unBind and updateProfile change the cached mypage in place instead of reloading the
 * profile. When the own page has no posts, a Timer and Handler pair bounces a hint arrow until
 * onDestroyView cancels it.
 */
package com.talnenix.kangy.fragment.mypage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.activity.LoginActivity;
import com.talnenix.kangy.activity.MainActivity;
import com.talnenix.kangy.adapter.MyPostAdapter;
import com.talnenix.kangy.entity.Feed2;
import com.talnenix.kangy.entity.FeedList;
import com.talnenix.kangy.entity.Mypage;
import com.talnenix.kangy.entity.response.MypageResponse;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.entity.response.SignResponse;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.BitmapManager;
import com.talnenix.kangy.utils.DateUtil;
import com.talnenix.kangy.utils.ToastUtil;
import com.talnenix.kangy.utils.URLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MypageFragment extends BaseFragment{
	
	private ImageButton mSettingBtn;
	private ImageButton mBackBtn;
	private TextView mFollowCountText;
	private TextView mFansCountText;
	private TextView mGoldText;
	private TextView mUsernameText;
	private ImageView mHeadImage;
	private RelativeLayout mShopLayout;
	private TextView mShopText;
	private TextView mPostDescText;
	private View headerView;
	private LinearLayout followLayout;
	private LinearLayout fansLayout;
	private LinearLayout goldLayout;
	private ListView mPostListView;
	private BitmapManager mBitmapManager;
	/**
	 * Null until the first profile request succeeds; initView, the popup callback and several
	 * click branches read it.
	 */
	private Mypage mypage;
	/**
	 * Kept for its server time, which checkCanSign and sign compare against the last check-in
	 * time.
	 */
	private MypageResponse mypageResponse;
	/**
	 * Null when init first builds the adapter, so the adapter starts with no list and receives
	 * data through refreshAdapter.
	 */
	private List<FeedList> mFeedLists;
	private MyPostAdapter mPostAdapter;
	private Button mSignBtn;
	private TextView mContinueText;
	private ImageView mArrowImage;
	private ImageView mNoShareTips;
	private ImageButton mBindBtn;
	private ImageButton mUnbindBtn;
	private String userId;
	/**
	 * Passed as HttpManager's second argument for profile requests; true until the first
	 * successful load, then false for every reload.
	 */
	private boolean isFrist = true;
	private ImageView mSexImage;
	private PopupWindow pop;
	private Button mLoginButton;
	private LinearLayout mOwnBtnLayout;
	private boolean isMypage = true;
	private boolean showBack;
	
	/**
	 * Account type for users who are not yet shops; initView and onClick treat every other type
	 * value as a shop.
	 */
	private static final String NORMAL_TYPE = "1";
	public static final String SHOP_TYPE = "2";
	
	/**
	 * Own-profile mode: the id comes from the application's current user, and isMypage keeps its
	 * default of true.
	 */
	public MypageFragment(){
		this.userId = KanGYApplication.id;
		this.showBack = false;
	}
	
	/**
	 * Opened for a given id with a back button; the page counts as the user's own only when
	 * someone is logged in and the id matches theirs.
	 */
	public MypageFragment(String id){
		this.userId = id;
		if(TextUtils.isEmpty(KanGYApplication.id))
		{
			isMypage = false;
		}else{
			if(KanGYApplication.id.equals(id)){
				isMypage = true;
			}else{
				isMypage = false;
			}
		}
		this.showBack = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The framework rebuilds fragments through the no-argument constructor, so the mode chosen
		// by the other constructor is recovered from the bundle.
		if (savedInstanceState != null) {
			userId = savedInstanceState.getString("userId");
			isMypage = savedInstanceState.getBoolean("isMypage");
			showBack = savedInstanceState.getBoolean("showBack");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("userId", userId);
		outState.putBoolean("isMypage", isMypage);
		outState.putBoolean("showBack", showBack);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mypage, null);
		
		mPostListView = (ListView) view.findViewById(R.id.lv_my_post);

		// The shop row and post description sit in a list header, so they scroll with the posts;
		// it is added before init calls setAdapter, which older ListView versions require.
		headerView = inflater.inflate(R.layout.mypage_post_header, null);
		mSettingBtn = (ImageButton) view.findViewById(R.id.btn_setting);
		mBackBtn = (ImageButton) view.findViewById(R.id.btn_back);
		mFollowCountText = (TextView) view.findViewById(R.id.tv_follow_count);
		mFansCountText = (TextView) view.findViewById(R.id.tv_fans_count);
		mGoldText = (TextView) view.findViewById(R.id.tv_gold);
		mUsernameText = (TextView) view.findViewById(R.id.tv_user_name);
		mHeadImage = (ImageView) view.findViewById(R.id.iv_head);
		mShopLayout = (RelativeLayout) headerView
				.findViewById(R.id.rl_shop);
		mShopText = (TextView) headerView.findViewById(R.id.tv_my_shop);
		mPostDescText = (TextView) headerView
				.findViewById(R.id.tv_my_post_desc);

		mPostListView.addHeaderView(headerView);
		
		followLayout = (LinearLayout) view.findViewById(R.id.ll_follow);
		fansLayout = (LinearLayout) view.findViewById(R.id.ll_fans);
		goldLayout = (LinearLayout) view.findViewById(R.id.ll_gold);
		mSignBtn = (Button) view.findViewById(R.id.btn_sign);
		mContinueText = (TextView) view.findViewById(R.id.tv_continue_login_days);
		mArrowImage = (ImageView) view.findViewById(R.id.iv_arrow);
		mNoShareTips = (ImageView) view.findViewById(R.id.iv_no_share_tips);
		mBindBtn = (ImageButton) view.findViewById(R.id.btn_bind);
		mUnbindBtn = (ImageButton) view.findViewById(R.id.btn_unbind);
		mSexImage = (ImageView) view.findViewById(R.id.iv_sex);
		mLoginButton = (Button) view.findViewById(R.id.btn_login);
		mOwnBtnLayout = (LinearLayout) view.findViewById(R.id.ll_own_btn);
		
		
		// Every tap is dispatched by view id in onClick.
		mSettingBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		followLayout.setOnClickListener(this);
		fansLayout.setOnClickListener(this);
		goldLayout.setOnClickListener(this);
		mShopLayout.setOnClickListener(this);
		mSignBtn.setOnClickListener(this);
		mBindBtn.setOnClickListener(this);
		mUnbindBtn.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before init so that only the first resume after a login rebuilds the
		// page.
		if (KanGYApplication.loginRecently) {
			KanGYApplication.loginRecently = false;
			init();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * Shows a full-screen check-in popup anchored on v and stores it in pop, which the last step
	 * dismisses. The animations run as a chain: the coin grows from 30% to full size in 100 ms,
	 * the glow fades and grows in 400 ms, the bottom panel slides up in 400 ms, and one second
	 * later the popup closes and the gold and streak texts update.
	 */
	private PopupWindow showPopWindows(View v,final String rewardGoldCount,final String goldCount,final String attendance) {
		View view = mActivity.getLayoutInflater().inflate(
				R.layout.sign_popup, null);
		final ImageView goldBgImage = (ImageView) view.findViewById(R.id.iv_gold_bg);
		final ImageView goldImage = (ImageView) view.findViewById(R.id.iv_gold);
		final LinearLayout bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);
		final TextView rewardGoldText = (TextView) view.findViewById(R.id.tv_gold_text);
		final TextView currentGoldText = (TextView) view.findViewById(R.id.tv_current_gold);
		// Message reads "Congratulations on getting N gold coins", with N being this check-in's
		// reward.
		rewardGoldText.setText("恭喜获得"+rewardGoldCount+"金币");
		currentGoldText.setText(goldCount);
		
		AnimationSet animSet1 = new AnimationSet(true);
		ScaleAnimation sa = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animSet1.addAnimation(sa);
		animSet1.setDuration(100);
		goldImage.startAnimation(animSet1);
		
		animSet1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The glow stays hidden until the coin animation ends, so it never shows before
				// the coin.
				goldBgImage.setVisibility(View.VISIBLE);
				AnimationSet animSet2 = new AnimationSet(true);
				AlphaAnimation alphaAnim = new AlphaAnimation(0.3f, 1.0f);
				ScaleAnimation sa = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
						0.5f);
				animSet2.addAnimation(alphaAnim);
				animSet2.addAnimation(sa);
				animSet2.setDuration(400);
				goldBgImage.startAnimation(animSet2);
				
				animSet2.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						bottomLayout.setVisibility(View.VISIBLE);
						// The Y offset runs from one parent height to zero, so the panel enters
						// from below the popup.
						TranslateAnimation ta = new TranslateAnimation(
							Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
							0f, Animation.RELATIVE_TO_PARENT, 1f,
							Animation.RELATIVE_TO_PARENT, 0f);

						ta.setDuration(400);
						bottomLayout.startAnimation(ta);
						ta.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								// The one-second pause runs on a background thread so the UI
								// thread is not blocked; view changes are posted back with
								// runOnUiThread.
								Thread thread = new Thread(new Runnable() {
									
									@Override
									public void run() {
										try {
											Thread.sleep(1000);
											mActivity.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													pop.dismiss();
													// sign has already stored the new total in mypage,
													// so this shows the updated balance.
													mGoldText.setText(mypage.getGold());
													mContinueText.setText("连续签到"+attendance+"天");
												}
											});
											
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										
									}
								});
								thread.start();
							}
						});
					}
				});
				
			}
		});
		
		

		mActivity.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.BLACK));
		pop = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// A background drawable, together with outside touch and focus, lets a tap outside the
		// popup or the back key close it.
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#30000000"));
		pop.setBackgroundDrawable(dw);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.showAtLocation(v, Gravity.CENTER, 0, 0);
		return pop;
	}

	/**
	 * Builds the bitmap manager and adapter once and reuses them when a later login calls init
	 * again. A logged-out own page shows only the login button and sends no request. Every other
	 * case fetches the profile. The closing initView repaints at once from a profile cached
	 * earlier, and returns early when none is cached yet.
	 */
	private void init() {
		if (mBitmapManager == null) {
			mBitmapManager = new BitmapManager(mActivity);
		}
		if (mPostAdapter == null) {
			mPostAdapter = new MyPostAdapter(mActivity,mFeedLists);
		}
		mPostListView.setAdapter(mPostAdapter);
		if(showBack){
			mBackBtn.setVisibility(View.VISIBLE);
		}else{
			mBackBtn.setVisibility(View.GONE);
		}
		if (isMypage) {
			mSettingBtn.setVisibility(View.VISIBLE);
			mShopLayout.setVisibility(View.VISIBLE);
			mSignBtn.setVisibility(View.GONE);
			mContinueText.setVisibility(View.GONE);
			mPostDescText.setText(mActivity.getString(R.string.my_post_desc));
			if(TextUtils.isEmpty(KanGYApplication.token))
			{
				mLoginButton.setVisibility(View.VISIBLE);
				mPostListView.setVisibility(View.GONE);
				mUsernameText.setVisibility(View.GONE);
				mSettingBtn.setVisibility(View.GONE);
				mSignBtn.setVisibility(View.GONE);
				mContinueText.setVisibility(View.GONE);
			}else{
				mLoginButton.setVisibility(View.GONE);
				mPostListView.setVisibility(View.VISIBLE);
				mUsernameText.setVisibility(View.VISIBLE);
				mSettingBtn.setVisibility(View.VISIBLE);
				getProfile();
			}
		} else {
			mSettingBtn.setVisibility(View.GONE);
			mShopLayout.setVisibility(View.GONE);
			mSignBtn.setVisibility(View.GONE);
			mContinueText.setVisibility(View.GONE);
			mLoginButton.setVisibility(View.GONE);
			mPostDescText.setText(mActivity.getString(R.string.other_post_desc));
			getProfile();
		}
		initView();
	}

	/**
	 * Checks the user in with the session token. On success the button is disabled and the last
	 * check-in time is set to the server time of the last profile load, so checkCanSign stays
	 * false. The gold values are added as integers, for example "120" plus a reward of "10" gives
	 * "130", which is stored back as a string and shown in the popup.
	 */
	private void sign() {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		HttpManager httpManager = new HttpManager(mActivity, true);
		httpManager.post(URLS.SIGN_URL, params, SignResponse.class,
				new HttpManager.HttpListener() {

					@Override
					public void onSuccess(Response response) {
						mSignBtn.setEnabled(false);
						SignResponse signResponse = (SignResponse) response;
						mypage.setLast_attendance_time(mypageResponse.getServer_time());
						// Both strings must be decimal integers; Integer.parseInt throws
						// NumberFormatException otherwise.
						int goldCount = Integer.parseInt(mypage.getGold())
								+ Integer.parseInt(signResponse.get_data().getGold());
						
						mypage.setGold(String.valueOf(goldCount));
						showPopWindows(mSignBtn,
								signResponse.get_data().getGold(),String.valueOf(goldCount),signResponse.get_data().getContinuous_attendance_count());
					}
				});
	}

	/**
	 * The token is sent whenever one is present, while the id is sent only for another user's
	 * page, so the own profile is identified by the token alone.
	 */
	private void getProfile() {
		HashMap<String, String> params = new HashMap<String, String>();
		if(!TextUtils.isEmpty(KanGYApplication.token)){
			
			params.put("token", KanGYApplication.token);
		}
		if(!isMypage){
			params.put("id", userId);
		}
		HttpManager httpManager = new HttpManager(mActivity,isFrist);
		httpManager.post(URLS.USER_PROFILE_URL, params,
				MypageResponse.class, new HttpManager.HttpListener2() {

					@Override
					public void onSuccess(Response response) {
						isFrist = false;
						mypageResponse = (MypageResponse) response;
						mypage = mypageResponse.get_data();
						// When the response has no feed list, the adapter keeps showing the list
						// from the previous load.
						if (mypage.getFeed_list() != null) {
							mFeedLists = resetFeeds(mypage.getFeed_list());
							mPostAdapter.refreshAdapter(mFeedLists);
						}
						initView();
					}

					@Override
					public void onFailed() {
						// Failure changes only the own page: it restores the base buttons and, if
						// logged out, shows the login button with all counters set to 0.
						if(isMypage){
							mSettingBtn.setVisibility(View.VISIBLE);
							mShopLayout.setVisibility(View.VISIBLE);
							mSignBtn.setVisibility(View.GONE);
							mContinueText.setVisibility(View.GONE);
							if(TextUtils.isEmpty(KanGYApplication.token)){
								mLoginButton.setVisibility(View.VISIBLE);
								mPostListView.setVisibility(View.GONE);
								mUsernameText.setVisibility(View.GONE);
								mSettingBtn.setVisibility(View.GONE);
								mSignBtn.setVisibility(View.GONE);
								mContinueText.setVisibility(View.GONE);
								mFollowCountText.setText(String.valueOf(0));
								mFansCountText.setText(String.valueOf(0));
								mGoldText.setText(String.valueOf(0));
							}
						}
						
					}
				});
	}

	/**
	 * Groups feeds into rows of at most three that share a formatted date. Each feed is compared
	 * only with the one before it, so the input is expected in date order. For example, dates A,
	 * A, A, A, B give rows [A×3], [A×1], [B×1], and an overflow row repeats the same date. An
	 * empty input gives an empty list.
	 */
	private List<FeedList> resetFeeds(List<Feed2> feeds) {
		List<FeedList> feedLists = new ArrayList<FeedList>();
		for (int i = 0; i < feeds.size(); i++) {
			Feed2 feed = feeds.get(i);
			String date = DateUtil.getFormatDate(feed.getCreated_time());
			if (i == 0) {
				FeedList feedList = new FeedList();
				feedList.setTime(date);
				feedList.getFeeds().add(feed);
				feedLists.add(feedList);
			} else {
				if (date.equals(DateUtil.getFormatDate(feeds.get(i - 1)
						.getCreated_time()))) {
					FeedList feedList = feedLists.get(feedLists.size() - 1);
					if (feedList.getFeeds().size() == 3) {
						FeedList newFeedList = new FeedList();
						newFeedList.setTime(date);
						newFeedList.getFeeds().add(feed);
						feedLists.add(newFeedList);
					} else {
						feedList.getFeeds().add(feed);
					}
				} else {
					FeedList feedList = new FeedList();
					feedList.setTime(date);
					feedList.getFeeds().add(feed);
					feedLists.add(feedList);
				}

			}

		}
		return feedLists;
	}

	private void initView() {
		// Nothing is drawn until a profile has loaded, and a logged-out own page keeps the
		// login-only layout set up by init.
		if (mypage == null || (isMypage && TextUtils.isEmpty(KanGYApplication.token))) {
			return;
		}

		if (isMypage) {
			mSignBtn.setVisibility(View.VISIBLE);
			mContinueText.setVisibility(View.VISIBLE);
			if(checkCanSign()){
				mSignBtn.setEnabled(true);
			}else{
				mSignBtn.setEnabled(false);
			}
			// With no posts, the empty-state tip and the bouncing arrow are shown instead.
			if(mypage.getFeed_list()!=null&&mypage.getFeed_list().size()!=0){
				mArrowImage.setVisibility(View.GONE);
				mNoShareTips.setVisibility(View.GONE);
			}else{
				mArrowImage.setVisibility(View.VISIBLE);
				mNoShareTips.setVisibility(View.VISIBLE);
				setArrowBottom();
			}
		} else {
			mSignBtn.setVisibility(View.GONE);
			// An is_follow value of 0 offers follow; any other value offers unfollow.
			if (mypage.getIs_follow() == 0) {
				mBindBtn.setVisibility(View.VISIBLE);
				mUnbindBtn.setVisibility(View.GONE);
			} else {
				mUnbindBtn.setVisibility(View.VISIBLE);
				mBindBtn.setVisibility(View.GONE);
			}
		}

		mSexImage.setVisibility(View.VISIBLE);
		// Only "1" selects the boy icon; every other value, including an empty one, shows the girl
		// icon.
		if (mypage.getSex().equals("1")) {
			mSexImage.setImageResource(R.drawable.boy_icon);
		} else {
			mSexImage.setImageResource(R.drawable.girl_icon);
		}

		mFollowCountText.setText(mypage.getFollow_count());
		mFansCountText.setText(mypage.getFans_count());
		mGoldText.setText(mypage.getGold());
		mUsernameText.setText(mypage.getNickname());
		mBitmapManager.loadBitmap(mypage.getHead_image_url(), mHeadImage);
		
        if(mypage.getType().equals(NORMAL_TYPE)){
        	mShopText.setText(mActivity.getString(R.string.apply_shop));
        } else {
        	mShopText.setText(mActivity.getString(R.string.edit_shop_info));
        }
		
		// An empty streak shows as 0 consecutive check-in days.
		if (TextUtils.isEmpty(mypage.getContinuous_attendance_count())) {
			mContinueText.setText("连续签到0天");
		} else {
			mContinueText.setText("连续签到"
					+ mypage.getContinuous_attendance_count() + "天");
		}
	}
	
	/**
	 * Both times pass through DateUtil.getFormatDate, so check-in is allowed at most once per
	 * formatted day, measured by server time rather than the device clock. It also returns false
	 * while no profile is loaded.
	 */
	private boolean checkCanSign(){
		//判断可否签到
		//如果没签到过，或者签到日期与服务器时间不同
		if(mypageResponse == null || mypage == null){
			return false;
		}
		if(TextUtils.isEmpty(mypage.getLast_attendance_time())||
				!DateUtil.getFormatDate(mypageResponse.getServer_time()).equals(
				DateUtil.getFormatDate(mypage.getLast_attendance_time()))){
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			mActivity.removeContent();
			break;
		case R.id.btn_unbind:
			// The cast requires the host activity to be a MainActivity; checkIsLogin gates follow
			// actions for logged-out users.
			if(((MainActivity)mActivity).checkIsLogin())
			{
				unBind();
			}
			break;
		case R.id.btn_bind:
			if(((MainActivity)mActivity).checkIsLogin())
			{
				bind();
			}
			break;
		case R.id.btn_login:
			Intent intent = new Intent(mActivity,LoginActivity.class);
			startActivity(intent);
			// The flag is set after the login screen is started; onResume later uses loginRecently
			// to reload the page.
			KanGYApplication.isFromMainActivity = true;
			mActivity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
			break;
		case R.id.btn_setting:
			// mypage may still be null here if the profile has not loaded.
			mActivity.replaceContent(new SettingFragment(mypage), true);
			break;
		case R.id.ll_follow:
			// The follow, fans and gold pages open only for the user's own page and only when
			// logged in.
			if(isMypage&&((MainActivity)mActivity).checkIsLogin()){
				mActivity.replaceContent(new FollowInFragment(), true);
			}
			break;
		case R.id.ll_fans:
			if(isMypage&&((MainActivity)mActivity).checkIsLogin()){
				mActivity.replaceContent(new FansFragment(), true);
			}
			break;
		case R.id.ll_gold:
			if(mypage!=null&&isMypage && ((MainActivity)mActivity).checkIsLogin()){
				mActivity.replaceContent(new GoldFragment(mypage), true);
			}
			break;
		case R.id.btn_sign:
			sign();
			break;
		case R.id.rl_shop:
			// Taps are ignored until the profile loads. A normal user applies to become a shop,
			// and a shop opens its shop page.
			if(mypage!=null){
				if(mypage.getType().equals(NORMAL_TYPE)){
					updateProfile();
				}else{
					mActivity.replaceContent(new MyShopFragment(), true);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends uptoshop=1. On success the cached type becomes SHOP_TYPE and the row text changes, so
	 * later taps open the shop page directly without reloading the profile.
	 */
	private void updateProfile(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		params.put("uptoshop", "1");
		HttpManager httpManager = new HttpManager(mActivity,true);
		httpManager.post(URLS.UPDATE_PROFILE, params, 
				Response.class, new HttpManager.HttpListener() {

					@Override
					public void onSuccess( Response response) {
						ToastUtil.showShortToast(mActivity, mActivity.getString(R.string.apply_success));
						mypage.setType(SHOP_TYPE);
						mShopText.setText(mActivity.getString(R.string.edit_shop_info));
						mActivity.replaceContent(new MyShopFragment(), true);
					}
				});
	}
	
	/**
	 * Runs on the thread that creates the fragment, so the timer's messages reach the arrow on the
	 * UI thread. Message 0 sets the arrow's bottom margin to 10 px and message 1 sets it to 20 px;
	 * alternating them makes the arrow bounce.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mArrowImage.getLayoutParams();
				params.bottomMargin = 10;
				mArrowImage.setLayoutParams(params);
				break;
			case 1:
				RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mArrowImage.getLayoutParams();
				params2.bottomMargin = 20;
				mArrowImage.setLayoutParams(params2);
				break;
			default:
				break;
			}
			
			
		}
		
	};
	
	private Timer mTimer;
	/**
	 * Written only by the timer thread, which flips it on every tick.
	 */
	private boolean arrowDown = false;
	/**
	 * Any earlier timer is cancelled first, so repeated initView calls never stack timers. The
	 * task ticks at once and then every 400 ms, sending 1, 0, 1, and so on, because arrowDown
	 * starts false.
	 */
	private void setArrowBottom(){

		cancelTimer();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				
				if(arrowDown){
					mHandler.sendEmptyMessage(0);
				}else{
					mHandler.sendEmptyMessage(1);
				}
				arrowDown = !arrowDown;
				
			}
		},0,400);
	}
	
	private void cancelTimer(){
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the timer so it no longer posts margin changes for views that have been destroyed.
		cancelTimer();
	}
	
	/**
	 * Follows userId. On success the fan count rises by one locally, for example "5" becomes "6",
	 * and the unfollow button replaces the follow button without a reload.
	 */
	private void bind(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		params.put("id", userId);
		HttpManager httpManager = new HttpManager(mActivity,true);
		httpManager.post(URLS.DO_FOLLOW_URL, params, Response.class,
				new HttpManager.HttpListener() {

					@Override
					public void onSuccess(Response response) {
						mypage.setFans_count(String.valueOf(Integer.parseInt(mypage.getFans_count())+1));
						mFansCountText.setText(mypage.getFans_count());
						mypage.setIs_follow(1);
						mBindBtn.setVisibility(View.GONE);
						mUnbindBtn.setVisibility(View.VISIBLE);
						
					}
				});
		
	}
	
	/**
	 * Unfollows userId. On success the fan count drops by one locally and the follow button
	 * returns, the reverse of bind.
	 */
	private void unBind(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		params.put("id", userId);
		HttpManager httpManager = new HttpManager(mActivity,true);
		httpManager.post(URLS.CANCEL_FOLLOW_URL, params, Response.class,
				new HttpManager.HttpListener() {

					@Override
					public void onSuccess(Response response) {
						mypage.setFans_count(String.valueOf(Integer.parseInt(mypage.getFans_count())-1));
						mFansCountText.setText(mypage.getFans_count());
						mypage.setIs_follow(0);
						mBindBtn.setVisibility(View.VISIBLE);
						mUnbindBtn.setVisibility(View.GONE);
					}
				});
		
	}
}
