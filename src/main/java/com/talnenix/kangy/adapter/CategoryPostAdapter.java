/*
 * Supplies grid cells for posts, each with the author's head image, the first attached image, a
 * video marker, the nickname and an optional category label. The constructor fixes a square cell
 * size from the screen width. getView binds each new or recycled cell through a ViewHolder and
 * wires the head image to open that author's page in MainActivity. refreshAdapter swaps the
 * backing list and redraws.
 */
package com.talnenix.kangy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnenix.kangy.R;
import com.talnenix.kangy.activity.MainActivity;
import com.talnenix.kangy.data.Screen;
import com.talnenix.kangy.entity.Post;
import com.talnenix.kangy.fragment.mypage.MypageFragment;
import com.talnenix.kangy.utils.BitmapManager;
import com.talnenix.kangy.utils.Dip2px;
import com.talnenix.kangy.utils.ImageUtil;

import java.util.List;

public class CategoryPostAdapter extends BaseAdapter {

	private Context mContext;
	private List<Post> mPosts;
	private BitmapManager bitmapManager;
	private int width;
	private int height;

	public CategoryPostAdapter(Context context, List<Post> mPosts) {
		this.mContext = context;
		this.mPosts = mPosts;
		bitmapManager = new BitmapManager(mContext);
		// The square side is half of the screen width minus 30dp. For example, 1080px at density 3
		// gives (1080 - 90) / 2 = 495px.
		width = (Screen.screenWidth - Dip2px.dip2px(mContext, 30)) / 2;
		height = width;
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
	public Object getItem(int index) {
		return index;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	private static class ViewHolder {
		ImageView headImage;
		RelativeLayout mPostLayout;
		ImageView postImage;
		ImageView mVideoImage;
		TextView usernameText;
		TextView cateText;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.cate_post_item, null);
			holder = new ViewHolder();

			holder.headImage = (ImageView) view.findViewById(R.id.iv_head);
			holder.postImage = (ImageView) view.findViewById(R.id.iv_post);
			holder.mPostLayout = (RelativeLayout) view.findViewById(R.id.rl_post);
			holder.mVideoImage = (ImageView) view.findViewById(R.id.iv_video_icon);
			// The cast requires rl_post's layout params in cate_post_item to be LinearLayout
			// params, so the size is set on the wrapping layout rather than on the image.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mPostLayout.getLayoutParams();
			params.width = width;
			params.height = height;
			holder.mPostLayout.setLayoutParams(params);
			holder.usernameText = (TextView) view
					.findViewById(R.id.tv_user_name);
			holder.cateText = (TextView) view.findViewById(R.id.tv_category);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final Post post = mPosts.get(index);
		// The default head drawable is passed as a third argument to loadBitmap on every bind,
		// with no empty-URL check here.
		bitmapManager.loadBitmap(post.getHead_image_url(), holder.headImage,
				ImageUtil.getBitmap(mContext, R.drawable.default_head_image));
		// Only the first attachment is used; when the list is null no load is issued and the post
		// image is left as it was.
		if (post.getAttach_list() != null) {
			// The type is a numeric string, and only the value 1 takes the photo path.
			if(Integer.parseInt(post.getType()) == 1){ 
				// photo posts: load the full-size image instead of the thumbnail
				String photoUrl = post.getAttach_list().get(0).replaceAll("_thumb.jpg", ".jpg");
				// For example, an attachment ending in x_thumb.jpg loads x.jpg instead.
				bitmapManager.loadBitmap(photoUrl, holder.postImage);
			}else{
				bitmapManager.loadBitmap(post.getAttach_list().get(0), holder.postImage);
			}
		}
		// The marker shows for every type except 1. Visibility is set on each bind, so a recycled
		// cell does not keep the previous post's state.
		if(Integer.parseInt(post.getType()) == 1){
			holder.mVideoImage.setVisibility(View.GONE);
		}else{
			holder.mVideoImage.setVisibility(View.VISIBLE);
		}
		holder.usernameText.setText(post.getNickname());
		// GONE removes the label's space entirely when the post has no category.
		if (!TextUtils.isEmpty(post.getCate())) {
			holder.cateText.setText(post.getCate());
			holder.cateText.setVisibility(View.VISIBLE);
		} else {
			holder.cateText.setVisibility(View.GONE);
		}
		// A new listener is set on every bind, so the click uses the user id of the post bound
		// now. The context must be a MainActivity for the cast to succeed.
		holder.headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) mContext).replaceContent(
						new MypageFragment(post.getUser_id()), true);
			}
		});
		return view;
	}

}
