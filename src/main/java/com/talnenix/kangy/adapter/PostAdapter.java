/*
 * Renders a feed of Post items in post_item rows: avatar, nickname, relative time, like and
 * comment counts, text and one square media image with a video overlay for non-picture types. When
 * a post carries a PostOriginal, category, type and attachments come from the original, while
 * author, text and counts come from the post itself. Row controls open PostDetailFragment,
 * MypageFragment or a ShareSDK panel through the BaseActivity. Like, cancel-like and forward send
 * POST requests via HttpManager. The like handlers change the Post in place and call
 * notifyDataSetChanged so the row rebinds.
 */
package com.talnenix.kangy.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.activity.BaseActivity;
import com.talnenix.kangy.activity.MainActivity;
import com.talnenix.kangy.data.Screen;
import com.talnenix.kangy.entity.Post;
import com.talnenix.kangy.entity.PostOriginal;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.fragment.dynamic.PostDetailFragment;
import com.talnenix.kangy.fragment.mypage.MypageFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.BitmapManager;
import com.talnenix.kangy.utils.DateUtil;
import com.talnenix.kangy.utils.ImageUtil;
import com.talnenix.kangy.utils.ToastUtil;
import com.talnenix.kangy.utils.URLS;

import java.util.HashMap;
import java.util.List;

public class PostAdapter extends BaseAdapter {
	private List<Post> mPosts;
	/**
	 * Used for inflation, image loading, navigation through replaceContent and HTTP calls; the
	 * like handler also casts it to MainActivity.
	 */
	private BaseActivity mActivity;
	private BitmapManager mBitmapManager;

	public PostAdapter(BaseActivity activity, List<Post> posts) {
		this.mActivity = activity;
		this.mPosts = posts;
		mBitmapManager = new BitmapManager(mActivity);
	}

	public void refreshAdapter(List<Post> posts) {
		this.mPosts = posts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPosts == null ? 0 : mPosts.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.post_item, null);
			holder = new ViewHolder();
			holder.headImage = (ImageView) convertView
					.findViewById(R.id.iv_head);
			holder.userText = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.categoryText = (TextView) convertView
					.findViewById(R.id.tv_category);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.postImage = (ImageView) convertView
					.findViewById(R.id.iv_post);
			holder.likeBtn = (Button) convertView.findViewById(R.id.btn_like);
			holder.commentBtn = (Button) convertView
					.findViewById(R.id.btn_comment);
			holder.postLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_post);
			// 设置帖子的大小，宽高都等于屏幕宽度
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.postLayout
					.getLayoutParams();
			params.width = Screen.screenWidth;
			params.height = Screen.screenWidth;
			holder.postLayout.setLayoutParams(params);
			holder.videoImage = (ImageView) convertView
					.findViewById(R.id.iv_video_icon);
			holder.cancelLikeBtn = (Button) convertView
					.findViewById(R.id.btn_cancel_like);
			holder.shareButton = (Button)convertView.findViewById(R.id.btn_share);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Post post = mPosts.get(position);
		final PostOriginal postOriginal = post.getOriginal();
		// The avatar call passes a bitmap decoded from default_head_image as the extra argument to
		// loadBitmap.
		mBitmapManager.loadBitmap(post.getHead_image_url(), holder.headImage,
				ImageUtil.getBitmap(mActivity, R.drawable.default_head_image));
		holder.userText.setText(post.getNickname());
		holder.timeText.setText(DateUtil.getVagueTime(post.getCreated_time(),
				DateUtil.getCurrentTime()));
		// digg_count is kept as a String, and both like buttons get the same text, so whichever
		// one is visible shows the count.
		holder.likeBtn.setText(post.getDigg_count());
		holder.cancelLikeBtn.setText(post.getDigg_count());
		holder.commentBtn.setText(post.getComment_count());
		// is_digg 0 shows the like button and any other value shows the cancel button, so exactly
		// one of the two is visible after each bind.
		if (post.getIs_digg() == 0) {
			holder.likeBtn.setVisibility(View.VISIBLE);
			holder.cancelLikeBtn.setVisibility(View.GONE);
		} else {
			holder.cancelLikeBtn.setVisibility(View.VISIBLE);
			holder.likeBtn.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(post.getContent())) {
			holder.contentText.setVisibility(View.GONE);
		} else {
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentText.setText(post.getContent());
		}

		// For a repost, category, media type and image come from the original, while the text
		// shown above stays the post's own content.
		if (postOriginal != null) {
			holder.categoryText.setText(postOriginal.getCate());
			if (Integer.parseInt(postOriginal.getType()) == 1) {// 图片
				if (postOriginal.getAttach_list() != null) {
					// Only the first attachment is shown, changed from thumbnail to full URL;
					// replaceAll takes a regex, so each dot matches any character; e.g.
					// x/a_thumb.jpg becomes x/a.jpg.
					String photoUrl = postOriginal.getAttach_list().get(0)
							.replaceAll("_thumb.jpg", ".jpg");
					mBitmapManager.loadBitmap(photoUrl, holder.postImage);
				} else {
					// Clearing the image stops a recycled row from keeping the previous post's
					// picture when this post has no attachment list.
					holder.postImage.setImageBitmap(null);
				}
				holder.videoImage.setVisibility(View.GONE);
			} else {// 视频
				if (postOriginal.getAttach_list() != null) {
					// Video types load the first attachment unchanged, without the thumbnail
					// rewrite.
					mBitmapManager.loadBitmap(postOriginal.getAttach_list()
							.get(0), holder.postImage);
				} else {
					holder.postImage.setImageBitmap(null);
				}
				holder.videoImage.setVisibility(View.VISIBLE);
			}

		} else {
			holder.categoryText.setText(post.getCate());
			if (Integer.parseInt(post.getType()) == 1) {// 图片
				if (post.getAttach_list() != null) {
					String photoUrl = post.getAttach_list().get(0)
							.replaceAll("_thumb.jpg", ".jpg");
					mBitmapManager.loadBitmap(photoUrl, holder.postImage);
				} else {
					holder.postImage.setImageBitmap(null);
				}
				holder.videoImage.setVisibility(View.GONE);
			} else {// 视频
				if (post.getAttach_list() != null) {
					mBitmapManager.loadBitmap(post.getAttach_list().get(0),
							holder.postImage);
				} else {
					holder.postImage.setImageBitmap(null);
				}
				holder.videoImage.setVisibility(View.VISIBLE);
			}
		}
		// 为不同的控件设置事件，跳转到不同的界面
		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShare(post);
			}
		});
		// The extra true argument sets the comment entry apart from the image tap, which opens
		// PostDetailFragment with the id alone.
		holder.commentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity
						.replaceContent(new PostDetailFragment(post.getId(), true),
								true);
			}
		});
		holder.postImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.replaceContent(new PostDetailFragment(post.getId()),
						true);
			}
		});
		holder.headImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.replaceContent(
						new MypageFragment(post.getUser_id()), true);
			}
		});
		holder.cancelLikeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelLike(post);
			}
		});
		holder.likeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Liking goes ahead only when checkIsLogin on the MainActivity returns true.
				if (((MainActivity) mActivity).checkIsLogin()) {
					like(post);
				}
			}
		});
		return convertView;
	}

	/**
	 * The share URL appends the post id to the showFeed path on BASE_URL. The text is the poster's
	 * nickname and the content, then the URL. For a repost the content comes from the original,
	 * otherwise from the post.
	 */
	private void showShare(final Post post) {
		PostOriginal original = post.getOriginal();
		String url = URLS.BASE_URL+"/Home/Index/showFeed?id="
				+ post.getId();
		String content;
		if (original != null) {
			content = "@" + post.getNickname() + "在【看广元】分享了： #"
					+ original.getContent()+"#" + url;
		}else {
			content = "@" + post.getNickname() + "在【看广元】分享了： #"
					+ post.getContent()+"#" + url;
		}
		// The SDK is initialised on every share, before the OnekeyShare panel is built.
		ShareSDK.initSDK(mActivity, "SHARESDK_APP_KEY");
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(false);
		oks.disableSSOWhenAuthorize();
		
		// 自定义的“转发”按钮
		Bitmap enableLogo = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.forward);
		Bitmap disableLogo = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.forward);
		String label = "转发";
		View.OnClickListener listener = new View.OnClickListener() {
			 public void onClick(View v) {
				 forward(post);
			 	}
		};
		oks.setCustomerLogo(enableLogo, disableLogo, label, listener);
		// title标题
		oks.setTitle("看广元");
		// titleUrl是标题的网络链接
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText(content);
		oks.setUrl(url);
		// comment是我对这条分享的评论
		oks.setComment(content);
		// site是分享此内容的网站名称
		oks.setSite(mActivity.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);
		// For a repost the share image is the original's first attachment, and it is left unset if
		// the original has none, even when the post has attachments; otherwise the post's first
		// attachment is used.
		if (original != null) {
			if (original.getAttach_list() != null) {
				oks.setImageUrl(original.getAttach_list().get(0));
			}
		} else if (post.getAttach_list() != null) {
			oks.setImageUrl(post.getAttach_list().get(0));
		}
		// 启动分享GUI
		oks.show(mActivity);
	}
	
	/**
	 * Reposts by feed id with the stored token; on success it only shows a toast and leaves the
	 * list unchanged.
	 */
	private void forward(final Post post){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		params.put("feed_id", post.getId());
		new HttpManager(mActivity, true).post(URLS.POST_REPOST_URL, params, Response.class, new HttpManager.HttpListener() {
			
			@Override
			public void onSuccess(Response response) {
				ToastUtil.showShortToast(mActivity, "转发成功。");
			}
		});
	}

	// 取消点赞的函数
	private void cancelLike(final Post post) {
		// Sends the same digg request as like, but with cancel set to 1. On success it marks the
		// post as not liked and lowers its count, e.g. "5" to "4". It then rebinds the list so the
		// like button shows again.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		params.put("feed_id", post.getId());
		params.put("cancel", "1");
		new HttpManager(mActivity, true).post(URLS.FEED_DIGG_URL,
				params, Response.class, new HttpManager.HttpListener() {
					
					@Override
					public void onSuccess(Response response) {
						post.setIs_digg(0);
						post.setDigg_count(String.valueOf(Integer.parseInt(post.getDigg_count()) - 1));
						PostAdapter.this.notifyDataSetChanged();
					}
				});
	}

	// 点赞的函数
	private void like(final Post post) {
		// On success sets is_digg to 1 and raises the count by one, e.g. "5" becomes "6". The
		// count string must parse as an int, or the handler throws.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		params.put("feed_id", post.getId());
		new HttpManager(mActivity, true).post(URLS.FEED_DIGG_URL,
				params, Response.class, new HttpManager.HttpListener() {

					@Override
					public void onSuccess(Response response) {
						post.setIs_digg(1);
						post.setDigg_count(String.valueOf(Integer.parseInt(post.getDigg_count()) + 1));
						PostAdapter.this.notifyDataSetChanged();
					}
				});
	}

	/**
	 * One holder per inflated row, stored as its tag; postLayout is sized only once, when the row
	 * is first inflated.
	 */
	private static class ViewHolder {
		ImageView headImage;
		TextView userText;
		TextView categoryText;
		TextView timeText;
		TextView contentText;
		ImageView postImage;
		Button likeBtn;
		Button commentBtn;
		RelativeLayout postLayout;
		ImageView videoImage;
		Button cancelLikeBtn;
		Button shareButton;
	}
}
