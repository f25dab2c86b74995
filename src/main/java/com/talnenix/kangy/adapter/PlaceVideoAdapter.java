/*
 * Shows a list of PlaceVideo entries, each row a place_video_item holding the video's name and a
 * preview image that a BitmapManager loads from its video_image value. getView inflates on first
 * use and caches the two child views in a ViewHolder tag. Both views are rebound on every call for
 * the row at that position. refreshAdapter replaces the backing list and notifies the view.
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
import com.talnenix.kangy.entity.PlaceVideo;
import com.talnenix.kangy.utils.BitmapManager;

import java.util.List;

public class PlaceVideoAdapter extends BaseAdapter{
	private List<PlaceVideo> mPlaceVideos;
	private Context mContext;
	private BitmapManager bitmapManager;

	public PlaceVideoAdapter(Context context, List<PlaceVideo> mPlaceVideos) {
		this.mContext = context;
		this.mPlaceVideos = mPlaceVideos;
		bitmapManager = new BitmapManager(mContext);
	}

	/**
	 * Null is allowed and yields an empty list through getCount.
	 */
	public void refreshAdapter(List<PlaceVideo> mPlaceVideos) {
		this.mPlaceVideos = mPlaceVideos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPlaceVideos == null ? 0 : mPlaceVideos.size();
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.place_video_item, null);
			holder = new ViewHolder();
			holder.placeVideoImage = (ImageView) convertView.findViewById(R.id.iv_place_video);
			holder.placeVideoText = (TextView) convertView.findViewById(R.id.tv_video_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The position indexes straight into the list last passed to the constructor or
		// refreshAdapter, so that list must not shrink without a refresh.
		PlaceVideo mPlaceVideo = mPlaceVideos.get(position);
		holder.placeVideoText.setText(mPlaceVideo.getName());
		bitmapManager.loadBitmap(mPlaceVideo.getVideo_image(), holder.placeVideoImage);
		return convertView;
	}

	private static class ViewHolder {
		ImageView placeVideoImage;
		TextView placeVideoText;
	}
}
