/*
 * Binds Place objects to gysj_by_cate_item rows showing image, name, description and address.
 * refreshAdapter replaces the list that getCount and getView read. Rows are reused through a
 * ViewHolder kept in the view's tag, and images load through one BitmapManager per adapter.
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
import com.talnenix.kangy.entity.Place;
import com.talnenix.kangy.utils.BitmapManager;

import java.util.List;

/**
 * 某一分类下的贵阳视界列表
 */
public class GYSJByCateAdapter extends BaseAdapter {
	private List<Place> mPlaces;
	private Context mContext;
	private BitmapManager bitmapManager;

	public GYSJByCateAdapter(Context context, List<Place> places) {
		this.mContext = context;
		this.mPlaces = places;
		bitmapManager = new BitmapManager(mContext);
	}

	public void refreshAdapter(List<Place> places) {
		this.mPlaces = places;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of throwing.
		return mPlaces == null ? 0 : mPlaces.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, so callers index mPlaces to get the Place.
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
			// Inflated only for a new row; later calls rebind the cached views.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gysj_by_cate_item, null);
			holder = new ViewHolder();
			holder.mPlaceImage = (ImageView) convertView.findViewById(R.id.iv_place);
			holder.mPlaceName = (TextView) convertView.findViewById(R.id.tv_place_name);
			holder.mPlaceDesc = (TextView) convertView.findViewById(R.id.tv_place_desc);
			holder.mPlaceLocation = (TextView) convertView.findViewById(R.id.tv_location);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Place place = mPlaces.get(position);
		// Uses the loadBitmap overload without a placeholder, unlike CommentAdapter, which passes
		// a default head image.
		bitmapManager.loadBitmap(place.getImage(), holder.mPlaceImage);
		holder.mPlaceName.setText(place.getName());
		holder.mPlaceDesc.setText(place.getDescription());
		holder.mPlaceLocation.setText(place.getAddress());
		return convertView;
	}

	private static class ViewHolder {
		ImageView mPlaceImage;
		TextView mPlaceName;
		TextView mPlaceDesc;
		TextView mPlaceLocation;
	}
}
