/*
 * Backs a list in which each row shows up to three square thumbnails from one FeedList group, with
 * a date header that appears only where the group's time string differs from the row above. The
 * constructor fixes the cell size once from the screen width. getView inflates my_post_item on
 * first use and caches its views in a ViewHolder stored as the row's tag. On every bind it resets
 * header visibility, thumbnails, video icons and click handlers for that position. Tapping a
 * thumbnail casts the context to MainActivity and opens a PostDetailFragment for that feed's id.
 */
package com.talnenix.kangy.adapter;

import android.content.Context;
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
import com.talnenix.kangy.entity.Feed2;
import com.talnenix.kangy.entity.FeedList;
import com.talnenix.kangy.fragment.dynamic.PostDetailFragment;
import com.talnenix.kangy.utils.BitmapManager;
import com.talnenix.kangy.utils.DateUtil;
import com.talnenix.kangy.utils.Dip2px;

import java.util.List;

public class MyPostAdapter extends BaseAdapter {
	private List<FeedList> feedLists;
	private Context mContext;
	private BitmapManager bitmapManager;
	
	/**
	 * Side length in pixels of each thumbnail cell; height always equals width, so the cells stay
	 * square.
	 */
	private int height;
	private int width;

	public MyPostAdapter(Context context, List<FeedList> feedLists) {
		this.mContext = context;
		this.feedLists = feedLists;
		bitmapManager = new BitmapManager(mContext);

		// Three cells share the screen width minus 30 dp in total; e.g. with screenWidth 1080 and
		// dip2px returning 90 for 30 dp, each cell is (1080 - 90) / 3 = 330 px, and integer
		// division drops any remainder.
		width = (Screen.screenWidth - Dip2px.dip2px(mContext, 30)) / 3;
		height = width;
	}

	/**
	 * Keeps the caller's list reference as given; passing null makes getCount return 0, so no rows
	 * are requested.
	 */
	public void refreshAdapter(List<FeedList> feedLists) {
		this.feedLists = feedLists;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return feedLists == null ? 0 : feedLists.size();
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
		// Only a fresh inflation looks up child views and sizes the cells; a recycled row reuses
		// the holder from its tag, and its sizes are already set.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.my_post_item, null);
			holder = new ViewHolder();
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.image1 = (ImageView) convertView.findViewById(R.id.iv1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.iv2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.iv3);
			holder.headLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_head);
			holder.monthText = (TextView) convertView.findViewById(R.id.tv_month);
			holder.ivLayout1 = (RelativeLayout) convertView
					.findViewById(R.id.rl_iv1);
			holder.ivLayout2 = (RelativeLayout) convertView
					.findViewById(R.id.rl_iv2);
			holder.ivLayout3 = (RelativeLayout) convertView
					.findViewById(R.id.rl_iv3);
			holder.ivVideo1 = (ImageView) convertView
					.findViewById(R.id.iv_video_icon1);
			holder.ivVideo2 = (ImageView) convertView
					.findViewById(R.id.iv_video_icon2);
			holder.ivVideo3 = (ImageView) convertView
					.findViewById(R.id.iv_video_icon3);
			// The cast means the cell containers must sit directly in a LinearLayout in
			// my_post_item, or getLayoutParams returns another type and the cast throws.
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)holder.ivLayout1.getLayoutParams();
			params1.width = width;
			params1.height = height;
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)holder.ivLayout2.getLayoutParams();
			params2.width = width;
			params2.height = height;
			holder.ivLayout1.setLayoutParams(params1);
			holder.ivLayout2.setLayoutParams(params2);
			// The third cell is given params2, the same object as the second cell, which already
			// carries the computed width and height.
			holder.ivLayout3.setLayoutParams(params2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FeedList mFeedList = feedLists.get(position);
		// A header is shown on the first row and on any row whose time string differs from the
		// previous row's, so consecutive rows with equal times form one group; e.g. times T1, T1,
		// T2 show headers on rows 0 and 2 only.
		if (position != 0) {
			if (mFeedList.getTime().equals(
					feedLists.get(position - 1).getTime())) {
				// Visibility is set in every branch because a recycled row may still carry the
				// header state of its earlier position.
				holder.headLayout.setVisibility(View.GONE);
			} else {
				holder.headLayout.setVisibility(View.VISIBLE);
				holder.timeText.setText(mFeedList.getTime());
				holder.monthText.setText(DateUtil.getFormatMonth(mFeedList.getTime()));
			}
		} else {
			holder.headLayout.setVisibility(View.VISIBLE);
			holder.timeText.setText(mFeedList.getTime());
			holder.monthText.setText(DateUtil.getFormatMonth(mFeedList.getTime()));
		}

		final List<Feed2> feeds = mFeedList.getFeeds();
		// The slot count follows feeds.size(): one or two feeds hide the unused image views, and
		// any other size fills all three slots, reading indexes 0 to 2.
		if (feeds.size() == 1) {
			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.GONE);
			holder.image3.setVisibility(View.GONE);
			bitmapManager.loadBitmap(feeds.get(0).getImage(), holder.image1);
			holder.ivVideo2.setVisibility(View.GONE);
			holder.ivVideo3.setVisibility(View.GONE);
			
			// A type that parses to 1 hides the video overlay and any other number shows it; a
			// non-numeric type makes Integer.parseInt throw NumberFormatException.
			if (Integer.parseInt(feeds.get(0).getType()) == 1) {
				holder.ivVideo1.setVisibility(View.GONE);
			} else {
				holder.ivVideo1.setVisibility(View.VISIBLE);
			}			
		} else if (feeds.size() == 2) {
			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.VISIBLE);
			holder.image3.setVisibility(View.GONE);
			bitmapManager.loadBitmap(feeds.get(0).getImage(), holder.image1);
			bitmapManager.loadBitmap(feeds.get(1).getImage(), holder.image2);
			// Only the third icon is hidden here; the first two are set by the type checks below.
			holder.ivVideo3.setVisibility(View.GONE);
			
			if (Integer.parseInt(feeds.get(0).getType()) == 1) {
				holder.ivVideo1.setVisibility(View.GONE);
			} else {
				holder.ivVideo1.setVisibility(View.VISIBLE);
			}
			
			if (Integer.parseInt(feeds.get(1).getType()) == 1) {
				holder.ivVideo2.setVisibility(View.GONE);
			} else {
				holder.ivVideo2.setVisibility(View.VISIBLE);
			}
		} else {
			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.VISIBLE);
			holder.image3.setVisibility(View.VISIBLE);
			bitmapManager.loadBitmap(feeds.get(0).getImage(), holder.image1);
			bitmapManager.loadBitmap(feeds.get(1).getImage(), holder.image2);
			bitmapManager.loadBitmap(feeds.get(2).getImage(), holder.image3);
			
			if (Integer.parseInt(feeds.get(0).getType()) == 1) {
				holder.ivVideo1.setVisibility(View.GONE);
			} else {
				holder.ivVideo1.setVisibility(View.VISIBLE);
			}
			
			if (Integer.parseInt(feeds.get(1).getType()) == 1) {
				holder.ivVideo2.setVisibility(View.GONE);
			} else {
				holder.ivVideo2.setVisibility(View.VISIBLE);
			}
			if (Integer.parseInt(feeds.get(2).getType()) == 1) {
				holder.ivVideo3.setVisibility(View.GONE);
			} else {
				holder.ivVideo3.setVisibility(View.VISIBLE);
			}
		}
		// Listeners are reattached on every bind so that a recycled view opens the feed of its
		// current row; each one captures this row's feeds list and reads its slot's index only
		// when tapped.
		holder.image1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast requires the context passed to the constructor to be a MainActivity.
				MainActivity mActivity = (MainActivity) mContext;
				mActivity.replaceContent(new PostDetailFragment(feeds.get(0).getFeed_id()),
						true);
			}
		});
		holder.image2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity mActivity = (MainActivity) mContext;
				mActivity.replaceContent(new PostDetailFragment(feeds.get(1).getFeed_id()),
						true);
			}
		});
		holder.image3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity mActivity = (MainActivity) mContext;
				mActivity.replaceContent(new PostDetailFragment(feeds.get(2).getFeed_id()),
						true);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's child views so recycled rows skip repeated findViewById calls.
	 */
	private static class ViewHolder {
		TextView timeText;
		TextView monthText;
		ImageView image1;
		ImageView image2;
		ImageView image3;
		RelativeLayout headLayout;
		RelativeLayout ivLayout1;
		RelativeLayout ivLayout2;
		RelativeLayout ivLayout3;
		ImageView ivVideo1;
		ImageView ivVideo2;
		ImageView ivVideo3;
    }
}
