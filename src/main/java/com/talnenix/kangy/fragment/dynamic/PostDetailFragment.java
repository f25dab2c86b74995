/*
 * Shows one feed post, looked up by id, as a list: a header with the author, text, category, like
 * and comment counts and either a picture or a looping video, and the post's comments below it.
 * getPostDetail is the entry point, called from onActivityCreated and again from onResume after a
 * fresh login. Its callback stores mPostDetail, refreshes the comment adapter and calls initView,
 * and every action handler then reads the stored post. Like, comment, report, delete and share are
 * gated by MainActivity.checkIsLogin, send HttpManager requests and update the header from the
 * responses. A video is cached under CACHE_DIR and played through a MediaPlayer on a SurfaceView,
 * and the cached file is deleted in onDestroy.
 */
package com.talnenix.kangy.fragment.dynamic;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.activity.MainActivity;
import com.talnenix.kangy.adapter.CommentAdapter;
import com.talnenix.kangy.data.Screen;
import com.talnenix.kangy.entity.Comment;
import com.talnenix.kangy.entity.PostDetail;
import com.talnenix.kangy.entity.PostOriginal;
import com.talnenix.kangy.entity.response.AddCommentResponse;
import com.talnenix.kangy.entity.response.PostDetailResponse;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.fragment.mypage.MypageFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.BitmapManager;
import com.talnenix.kangy.utils.DateUtil;
import com.talnenix.kangy.utils.FileUtils;
import com.talnenix.kangy.utils.ImageUtil;
import com.talnenix.kangy.utils.ToastUtil;
import com.talnenix.kangy.utils.Tools;
import com.talnenix.kangy.widget.DialogUtil;
import com.talnenix.kangy.widget.PlayVideoProgressBar;
import com.talnenix.kangy.utils.URLS;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * The host activity is cast to MainActivity for login checks and is asked to remove or replace
 * content, so this fragment only works inside that activity.
 */
public class PostDetailFragment extends BaseFragment {
	/**
	 * Server id of the shown post, sent as "id" to the detail and share-callback requests and kept
	 * across re-creation through the saved state.
	 */
	private String id;
	private TextView timeText, contentText;
	private TextView userText;
	private TextView categoryText;
	private Button likeBtn, commentBtn, cancelLikeBtn;
	/**
	 * Stays null until the first detail response arrives; the click handlers and share code read
	 * it without a check, so they rely on that load having finished.
	 */
	private PostDetail mPostDetail;
	private View headerView;
	private ImageView headImage;
	private ImageView postImage;
	private ImageButton mBackButton;
	private ImageButton mCancelCommentBtn, mSendBtn;
	private ImageButton mShareButton;
	private ImageButton mReportButton;
	private ImageButton mDeleteButton;
	private EditText mCommentText;
	private RelativeLayout mCommentLayout;
	private ListView mCommentListView;
	private TextView mNoCommentTipsText;
	/**
	 * Null until the first detail response; the adapter is built with this value in
	 * onActivityCreated and later receives each new list through refreshAdapter.
	 */
	private List<Comment> mComments;
	private CommentAdapter mCommentAdapter;
	private BitmapManager mBitmapManager;
	private SurfaceView surfaceView;
	private MediaPlayer mediaPlayer;
	private PlayVideoProgressBar progressBar;
	/**
	 * Cache file of the current video; because onDestroy deletes it, the existence check in
	 * initView only finds it when the same fragment reloads, for example after the refetch in
	 * onResume.
	 */
	private String localPath;
	/**
	 * When true, initView opens the comment box and keyboard after every load, including the
	 * reload that follows a login.
	 */
	private boolean showComment = false;

	/**
	 * The framework re-creates fragments through a public no-argument constructor; in that case id
	 * and showComment come back from the bundle in onCreate.
	 */
	public PostDetailFragment() {
	}

	public PostDetailFragment(String id) {
		this.id = id;
	}
	
	public PostDetailFragment(String id, boolean showComment) {
		this.id = id;
		this.showComment = showComment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this restore, a re-created fragment would request the detail with a null id.
		if (savedInstanceState != null) {
			id = savedInstanceState.getString("id");
			showComment = savedInstanceState.getBoolean("showComment");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("id", id);
		outState.putBoolean("showComment", showComment);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The header is inflated on its own and added to the comment list, so the post scrolls
		// together with its comments.
		View view = inflater.inflate(R.layout.post_detail, null);
		headerView = inflater.inflate(R.layout.post_detail_header, null);
		mBackButton = (ImageButton) view.findViewById(R.id.btn_back);
		headImage = (ImageView) headerView.findViewById(R.id.iv_head);
		userText = (TextView) headerView.findViewById(R.id.tv_user_name);
		categoryText = (TextView) headerView.findViewById(R.id.tv_category);
		timeText = (TextView) headerView.findViewById(R.id.tv_time);
		contentText = (TextView) headerView.findViewById(R.id.tv_content);
		postImage = (ImageView) headerView.findViewById(R.id.iv_post);
		likeBtn = (Button) headerView.findViewById(R.id.btn_like);
		cancelLikeBtn = (Button) headerView.findViewById(R.id.btn_cancel_like);
		commentBtn = (Button) headerView.findViewById(R.id.btn_comment);
		mShareButton = (ImageButton) headerView.findViewById(R.id.btn_share);
		mReportButton = (ImageButton) headerView.findViewById(R.id.btn_report);
		mDeleteButton = (ImageButton) headerView.findViewById(R.id.btn_delete);
		
		// The picture and the video surface are both made square at full screen width; the casts
		// assume a RelativeLayout parent in post_detail_header.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) postImage.getLayoutParams();
		params.width = Screen.screenWidth;
		params.height = Screen.screenWidth;
		postImage.setLayoutParams(params);
		
		surfaceView = (SurfaceView) headerView.findViewById(R.id.surface);
		params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
		params.width = Screen.screenWidth;
		params.height = Screen.screenWidth;
		surfaceView.setLayoutParams(params);
		// A new player is made for each view; surfaceCreated attaches the display, so playback
		// started before the surface exists gets its output once the surface is ready.
		mediaPlayer = new MediaPlayer();
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				mediaPlayer.setDisplay(holder);
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
			}
		});
		progressBar = (PlayVideoProgressBar) headerView.findViewById(R.id.progress);

		mCommentText = (EditText) view.findViewById(R.id.et_comment);
		mCommentLayout = (RelativeLayout) view.findViewById(R.id.rl_comment);
		mCancelCommentBtn = (ImageButton) view.findViewById(R.id.btn_cancel_comment);
		mSendBtn = (ImageButton) view.findViewById(R.id.btn_send);
		mNoCommentTipsText = (TextView) headerView.findViewById(R.id.tv_tip_no_comment);
		mCommentListView = (ListView) view.findViewById(R.id.lv_comment);
		// On older Android versions a header must be added before setAdapter, which only happens
		// later, in onActivityCreated.
		mCommentListView.addHeaderView(headerView);
		
		mBackButton.setOnClickListener(this);
		likeBtn.setOnClickListener(this);
		cancelLikeBtn.setOnClickListener(this);
		commentBtn.setOnClickListener(this);
		mCancelCommentBtn.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		headImage.setOnClickListener(this);
		mShareButton.setOnClickListener(this);
		mReportButton.setOnClickListener(this);
		mDeleteButton.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared as it is read, so only one refetch happens per login; the refetch
		// updates the like state and the report/delete choice for the new user.
		if (KanGYApplication.loginRecently) {
			KanGYApplication.loginRecently = false;
			getPostDetail();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The null checks keep the manager and adapter the fragment already has when only its view
		// is re-created, for example on return from the back stack.
		if (mBitmapManager == null) {
			mBitmapManager = new BitmapManager(mActivity);
		}
		if (mCommentAdapter == null) {
			mCommentAdapter = new CommentAdapter(mActivity, mComments);
		}
		mCommentListView.setAdapter(mCommentAdapter);
		getPostDetail();
		// ADJUST_RESIZE keeps the comment box above the keyboard; onDestroyView puts the window
		// back to ADJUST_PAN.
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * Shows the progress bar, downloads the video to target and plays it from there when done; on
	 * failure it hides the bar and shows a toast.
	 */
	private void downLoadVideo(String url, final String target) {
		progressBar.setVisibility(View.VISIBLE);
		FinalHttp fh = new FinalHttp();
		fh.download(url, target, new AjaxCallBack<File>() {
			@Override
			public void onLoading(long count, long current) {
				// The bar shows a percentage, e.g. count 2,000,000 and current 500,000 give
				// 500,000*100/2,000,000 = 25.
				progressBar.setProgress((int) (current * 100 / count));
			}
			@Override
			public void onSuccess(File t) {
				super.onSuccess(t);
				progressBar.setVisibility(View.GONE);
				playVideo(target);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressBar.setVisibility(View.GONE);
				ToastUtil.showShortToast(mActivity, "视频加载失败");
				// Only when the fragment is detached does a failed download also ask the activity
				// to remove the current content.
				if (isDetached()) {
					mActivity.removeContent();
				}
			}
		});
	}
	
	/**
	 * Asks the server to undo the like by adding cancel=1 to the like request, then flips the
	 * local state and the buttons to match.
	 */
	private void cancelLike() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		params.put("feed_id", mPostDetail.getId());
		params.put("cancel", "1");
		new HttpManager(mActivity, true).post(URLS.FEED_DIGG_URL, params, Response.class, new HttpManager.HttpListener() {
			
			@Override
			public void onSuccess(Response response) {
				mPostDetail.setIs_digg(0);
				// The count is kept as a string, so it is parsed, decremented and turned back into
				// text, e.g. "12" becomes "11"; both buttons get the new text so whichever one is
				// visible shows it.
				mPostDetail.setDigg_count(String.valueOf(Integer.parseInt(mPostDetail.getDigg_count()) -1));
				likeBtn.setVisibility(View.VISIBLE);
				cancelLikeBtn.setVisibility(View.GONE);
				likeBtn.setText(mPostDetail.getDigg_count());
				cancelLikeBtn.setText(mPostDetail.getDigg_count());
			}
		});
	}
	
	/**
	 * Same request as cancelLike without the cancel flag; on success the like button is swapped
	 * for the cancel button.
	 */
	private void like() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		params.put("feed_id", mPostDetail.getId());
		new HttpManager(mActivity, true).post(URLS.FEED_DIGG_URL, params, Response.class, new HttpManager.HttpListener() {
			
			@Override
			public void onSuccess(Response response) {
				mPostDetail.setIs_digg(1);
				mPostDetail.setDigg_count(String.valueOf(Integer.parseInt(mPostDetail.getDigg_count()) +1 ));
				likeBtn.setVisibility(View.GONE);
				cancelLikeBtn.setVisibility(View.VISIBLE);
				likeBtn.setText(mPostDetail.getDigg_count());
				cancelLikeBtn.setText(mPostDetail.getDigg_count());
			}
		});
	}
	
	/**
	 * Hides the thumbnail so the surface behind it shows, then plays the file from the start;
	 * reset lets the one player be reused for another file.
	 */
	private void playVideo(String localPath) {
		postImage.setVisibility(View.GONE);
		try {
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(localPath);
				// prepare is synchronous, so a missing or unreadable file throws here and the
				// catch shows the thumbnail again.
				mediaPlayer.prepare();
				mediaPlayer.start();
				// loop playback
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Starting again on completion makes the video loop until the view is
						// destroyed.
						mediaPlayer.start();
						
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			postImage.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After release the field is set to null, so a later playVideo call does nothing but hide
		// the picture.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Tools.hideKeyBord(mActivity);
			mActivity.removeContent();
			break;
			
		case R.id.iv_head:
			// Opens the author's own page, using the author id from the loaded post.
			mActivity.replaceContent(new MypageFragment(mPostDetail.getUser_id()), true);
			break;
			
		case R.id.btn_cancel_comment:
			Tools.hideKeyBord(mActivity);
			mCommentLayout.setVisibility(View.GONE);
			break;
			
		case R.id.btn_send:
			// Every action below except back, avatar and cancel is done only when checkIsLogin
			// returns true.
			if (((MainActivity)mActivity).checkIsLogin()) {
				addComment();
			}
			break;
			
		case R.id.btn_like:
			if (((MainActivity)mActivity).checkIsLogin()) {
				like();
			}
			break;
			
		case R.id.btn_cancel_like:
			if (((MainActivity)mActivity).checkIsLogin()) {
				cancelLike();
			}
			break;
			
		case R.id.btn_comment:
			if (((MainActivity)mActivity).checkIsLogin()) {
				// The comment box is shown and focused before the keyboard is raised, so typing
				// goes straight into it.
				mCommentLayout.setVisibility(View.VISIBLE);
				mCommentText.requestFocus();
				Tools.showKeyBord(mActivity);
			}
			break;
			
		case R.id.btn_share:
			if (((MainActivity)mActivity).checkIsLogin()) {
				showShare();
			}
			break;
			
		case R.id.btn_report:
			if (((MainActivity)mActivity).checkIsLogin()) {
				// Reporting and deleting both wait for the positive button of a confirm dialog;
				// the negative button only closes it.
				DialogUtil.getAlertDialog(mActivity, "确定要举报该动态吗？", new DialogUtil.AlertDialogListener() {
					@Override
					public void positiveButtonClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						report();
					}
					@Override
					public void negativeButtonClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
			break;
			
		case R.id.btn_delete:
			if (((MainActivity)mActivity).checkIsLogin()) {
				DialogUtil.getAlertDialog(mActivity, "确定要删除该动态吗？", new DialogUtil.AlertDialogListener() {
					@Override
					public void positiveButtonClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						delete();
					}
					@Override
					public void negativeButtonClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Sends the post id with the token and shows a toast when the server accepts the report.
	 */
	private void report() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		params.put("feed_id", mPostDetail.getId());
		new HttpManager(mActivity, true).post(URLS.POST_REPORT_URL, params, Response.class, new HttpManager.HttpListener() {
			
			@Override
			public void onSuccess(Response response) {
				ToastUtil.showShortToast(mActivity, mActivity.getString(R.string.report_success));
			}
		});
	}
	
	/**
	 * On success the toast is shown and the screen is left, since the post no longer exists.
	 */
	private void delete() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		params.put("id", mPostDetail.getId());
		new HttpManager(mActivity, true).post(URLS.POST_DELETE_URL, params, Response.class, new HttpManager.HttpListener() {
			
			@Override
			public void onSuccess(Response response) {
				ToastUtil.showShortToast(mActivity, mActivity.getString(R.string.delete_success));
				mActivity.removeContent();
			}
		});
	}
	
	/**
	 * Reached only from the custom button added to the share panel in showShare.
	 */
	private void forward() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		params.put("feed_id", mPostDetail.getId());
		new HttpManager(mActivity, true).post(URLS.POST_REPOST_URL, params, Response.class, new HttpManager.HttpListener() {
			
			@Override
			public void onSuccess(Response response) {
				ToastUtil.showShortToast(mActivity, mActivity.getString(R.string.repost_success));
			}
		});
	}
	
	/**
	 * Builds the share text and link and opens the one-click share panel; for a repost the text
	 * and picture come from the original, while the link always uses this post's id, e.g. id "42"
	 * gives BASE_URL + "/Home/Index/showFeed?id=42".
	 */
	private void showShare() {
		PostOriginal original = mPostDetail.getOriginal();
		String url = URLS.BASE_URL+"/Home/Index/showFeed?id="  + mPostDetail.getId();
		String text;
		if (original != null) {
			text = "@" + mPostDetail.getNickname() + "在【看广元】分享了： #" + original.getContent() + "#" + url;
		} else {
			text = "@" + mPostDetail.getNickname() + "在【看广元】分享了： #" + mPostDetail.getContent() + "#" + url;
		}
		ShareSDK.initSDK(mActivity);
		OnekeyShare oks = new OnekeyShare();
		
		oks.setSilent(false);
		oks.disableSSOWhenAuthorize();

		// The same drawable serves as both the enabled and the disabled logo of the custom forward
		// entry.
		Bitmap enableLogo = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.forward);
		Bitmap disableLogo = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.forward);
		String label = "转发";
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				forward();
			}
		};
		oks.setCustomerLogo(enableLogo, disableLogo, label, listener);
		
		oks.setTitle("看广元");
		oks.setTitleUrl(url);
		oks.setText(text);
		oks.setUrl(url);
		oks.setComment(text);
		oks.setSite(mActivity.getString(R.string.app_name));
		oks.setSiteUrl(url);
		if (original != null) {
			// The first attachment is used as the shared picture, so the post is expected to have
			// at least one.
			oks.setImageUrl(original.getAttach_list().get(0));
		} else {
			oks.setImageUrl(mPostDetail.getAttach_list().get(0));
		}
		
		oks.setCallback(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				ToastUtil.showShortToast(mActivity, "分享失败");
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				// Only a completed share is reported back to the server; error and cancel just
				// show a toast.
				shareCallBack();
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				ToastUtil.showShortToast(mActivity, "分享取消");
			}
		});
		
		oks.show(mActivity);
	}

	/**
	 * Reports a finished share, signing the request with a timestamp; the server can recompute the
	 * check from t, the token and the id.
	 */
	private void shareCallBack() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		params.put("id", id);
		
		String t = System.currentTimeMillis() + "";
		params.put("t", t);
		
		// request signature: md5 of timestamp + upper-case token + post id
		String tmp = t + KanGYApplication.token.toUpperCase() + id;
		// Example: t "1234567890123", token "ab12" and id "42" give "1234567890123AB1242", and its
		// MD5 digest in lower case is sent as check.
		String check = Tools.encoderByMd5(tmp).toLowerCase();
		params.put("check", check);
		
		new HttpManager(mActivity, false).post(URLS.SHARE_FEED_CALLBACK, params, Response.class, new HttpManager.HttpListener() {
			
			@Override
			public void onSuccess(Response response) {
				// A successful reply may still carry a message, which is shown only when it is not
				// empty.
				if (!TextUtils.isEmpty(response.getError_msg())) {
					ToastUtil.showShortToast(mActivity, response.getError_msg());
				}
			}
		});
	}

	/**
	 * Every load replaces mPostDetail and the comment list and then redraws the whole header
	 * through initView.
	 */
	private void getPostDetail() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		params.put("id", id);
		new HttpManager(mActivity, true).post(URLS.FEED_DETAILD_URL, params, PostDetailResponse.class, new HttpManager.HttpListener() {
			
			@Override
			public void onSuccess(Response response) {
				PostDetailResponse postDetailResponse = (PostDetailResponse) response;
				mPostDetail = postDetailResponse.get_data();
				mComments = mPostDetail.getCommentList();
				// The adapter gets the new comments before the header is filled.
				mCommentAdapter.refreshAdapter(mComments);
				initView();
			}
		});
	}
	
	/**
	 * Fills the header from mPostDetail; for a repost the category and media come from the
	 * original post.
	 */
	private void initView() {
		if (showComment) {
			mCommentLayout.setVisibility(View.VISIBLE);
			mCommentText.requestFocus();
			Tools.showKeyBord(mActivity);
		} else {
			mCommentLayout.setVisibility(View.GONE);
		}
		PostOriginal original = mPostDetail.getOriginal();
		
		mBitmapManager.loadBitmap(mPostDetail.getHead_image_url(),
				headImage, ImageUtil.getBitmap(mActivity, R.drawable.default_head_image));
		userText.setText(mPostDetail.getNickname());
		timeText.setText(DateUtil.getVagueTime(mPostDetail.getCreated_time(), DateUtil.getCurrentTime()));
		likeBtn.setText(mPostDetail.getDigg_count());
		cancelLikeBtn.setText(mPostDetail.getDigg_count());
		commentBtn.setText(mPostDetail.getComment_count());
		if (TextUtils.isEmpty(mPostDetail.getContent())) {
			contentText.setVisibility(View.GONE);
		} else {
			contentText.setText(mPostDetail.getContent());
		}
		// Without a token the report button is shown, and tapping it goes through checkIsLogin; a
		// logged-in owner gets the delete button instead.
		if (TextUtils.isEmpty(KanGYApplication.token)) {
			mReportButton.setVisibility(View.VISIBLE);
			mDeleteButton.setVisibility(View.GONE);
		} else if (KanGYApplication.id.equals(mPostDetail.getUser_id())) {
			mReportButton.setVisibility(View.GONE);
			mDeleteButton.setVisibility(View.VISIBLE);
		} else {
			mReportButton.setVisibility(View.VISIBLE);
			mDeleteButton.setVisibility(View.GONE);
		}
		
		// type 2 is a video post
		if (original != null) {
			categoryText.setText(original.getCate());
			if (Integer.parseInt(original.getType()) == 2) {
				mBitmapManager.loadBitmap(original.getAttach_list().get(0), postImage);
				// The video address is derived from the thumbnail address, e.g. ".../a_thumb.jpg"
				// becomes ".../a.mp4"; replaceAll takes a regular expression, where "." matches
				// any character.
				String videoUrl = original.getAttach_list().get(0).replaceAll("_thumb.jpg", ".mp4");
				// The cache name is the MD5 of the video URL, so the same URL always maps to the
				// same file.
				localPath = KanGYApplication.CACHE_DIR + File.separator + Tools.encoderByMd5(videoUrl) + ".mp4";
				if (new File(localPath).exists()) {
					playVideo(localPath);
				} else {
					downLoadVideo(videoUrl, localPath);
				}
			} else {
				surfaceView.setVisibility(View.GONE);
				// For a picture post the full image replaces the thumbnail, e.g. ".../a_thumb.jpg"
				// becomes ".../a.jpg", and the video surface is hidden.
				String photoUrl = original.getAttach_list().get(0).replaceAll("_thumb.jpg", ".jpg");
				mBitmapManager.loadBitmap(photoUrl, postImage);
			}
		} else {
			categoryText.setText(mPostDetail.getCate());
			if (Integer.parseInt(mPostDetail.getType()) == 2) {
				mBitmapManager.loadBitmap(mPostDetail.getAttach_list().get(0), postImage);
				String videoUrl = mPostDetail.getAttach_list().get(0).replaceAll("_thumb.jpg", ".mp4");
				localPath = KanGYApplication.CACHE_DIR + File.separator + Tools.encoderByMd5(videoUrl) + ".mp4";
				if (new File(localPath).exists()) {
					playVideo(localPath);
				} else {
					downLoadVideo(videoUrl, localPath);
				}
			} else {
				surfaceView.setVisibility(View.GONE);
				String photoUrl = mPostDetail.getAttach_list().get(0).replaceAll("_thumb.jpg", ".jpg");
				mBitmapManager.loadBitmap(photoUrl, postImage);
			}
		}
		
		// The no-comment tip follows the server's comment count, not the length of the loaded
		// list.
		if (Integer.parseInt(mPostDetail.getComment_count()) == 0) {
			mNoCommentTipsText.setVisibility(View.VISIBLE);
		} else {
			mNoCommentTipsText.setVisibility(View.GONE);
		}
		
		// An is_digg of 0 means the current user has not liked the post, so the like button is
		// shown; any other value shows the cancel button.
		if (mPostDetail.getIs_digg() == 0) {
			likeBtn.setVisibility(View.VISIBLE);
			cancelLikeBtn.setVisibility(View.GONE);
		} else {
			likeBtn.setVisibility(View.GONE);
			cancelLikeBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * An empty box only shows a toast and sends nothing; text of spaces alone is not empty and is
	 * sent.
	 */
	private void addComment() {
		String content = mCommentText.getText().toString();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showShortToast(mActivity, "评论不能为空");
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", KanGYApplication.token);
			params.put("feed_id", mPostDetail.getId());
			params.put("content", content);
			new HttpManager(mActivity, true).post(URLS.FEED_COMMENT_URL, params, AddCommentResponse.class, new HttpManager.HttpListener() {
				
				@Override
				public void onSuccess(Response response) {
					AddCommentResponse addCommentResponse = (AddCommentResponse) response;
					// The server returns the full comment list, and the comment button count is
					// taken from its size instead of a count field.
					mComments = addCommentResponse.get_data().getCommentList();
					mCommentAdapter.refreshAdapter(mComments);
					commentBtn.setText(String.valueOf(mComments.size()));
					ToastUtil.showShortToast(mActivity, "评论成功.");
					mCommentText.setText("");
					mCommentLayout.setVisibility(View.GONE);
					// After a successful comment the list is no longer empty, so the tip is hidden
					// without reloading the post.
					mNoCommentTipsText.setVisibility(View.GONE);
				}
			});
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the cached video of this post when the fragment goes away and stops the share
		// SDK that showShare started.
		if (!TextUtils.isEmpty(localPath)) {
			FileUtils.delFile(localPath);
		}
		ShareSDK.stopSDK();
	}
}
