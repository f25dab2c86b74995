/*
 * Binds a list of Comment objects to comment_item rows showing the avatar, nickname, content and a
 * relative time. refreshAdapter replaces the whole list, and getView reuses rows through a
 * ViewHolder stored as the view's tag.
 */
package com.talnenix.kangy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnenix.kangy.R;
import com.talnenix.kangy.entity.Comment;
import com.talnenix.kangy.utils.BitmapManager;
import com.talnenix.kangy.utils.DateUtil;
import com.talnenix.kangy.utils.ImageUtil;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private List<Comment> mComments;
	private BitmapManager mBitmapManager;

	public CommentAdapter(Context context, List<Comment> comments) {
		this.mContext = context;
		this.mComments = comments;
		mBitmapManager = new BitmapManager(mContext);
	}

	/**
	 * Keeps the passed reference without copying it; a null list gives zero rows through getCount.
	 */
	public void refreshAdapter(List<Comment> comments) {
		this.mComments = comments;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mComments == null ? 0 : mComments.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns the position, not the Comment, so callers must index mComments themselves.
		return index;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	private static class ViewHolder {
		ImageView headImage;
		TextView userText;
		TextView contentText;
		TextView timeText;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			// Inflated with a null parent, so layout params on the row's XML root are not applied.
			view = LayoutInflater.from(mContext).inflate(R.layout.comment_item, null);
			holder = new ViewHolder();
			holder.headImage = (ImageView) view.findViewById(R.id.iv_head);
			holder.userText = (TextView) view.findViewById(R.id.tv_user_name);
			holder.contentText = (TextView) view.findViewById(R.id.tv_content);
			holder.timeText = (TextView) view.findViewById(R.id.tv_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Comment comment = mComments.get(index);
		// The default head image goes to BitmapManager with the URL every time a row binds,
		// including recycled rows.
		mBitmapManager.loadBitmap(comment.getHead_image_url(), holder.headImage,
				ImageUtil.getBitmap(mContext, R.drawable.default_head_image));
		holder.userText.setText(comment.getNickname());
		holder.contentText.setText(comment.getContent());
		// The creation time is compared with the current time when the row binds, so the relative
		// label does not refresh until the row is bound again.
		holder.timeText.setText(DateUtil.getVagueTime(comment.getCreated_time(), DateUtil.getCurrentTime()));
		return view;
	}

}
