/*
 * Binds a list of Place entries to place_item rows, loading each place's image through a
 * BitmapManager and setting its name. Child views are found once per inflated row and kept in a
 * ViewHolder on the row's tag. A recycled row reuses that holder. refreshAdapter swaps the list
 * reference and triggers a redraw.
 */
package com.talnenix.kangy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnenix.kangy.R;
import com.talnenix.kangy.data.Screen;
import com.talnenix.kangy.entity.Place;
import com.talnenix.kangy.utils.BitmapManager;
import com.talnenix.kangy.utils.Dip2px;

import java.util.List;

public class PlaceAdapter extends BaseAdapter {
	private List<Place> mPlaces;
	private Context mContext;
	private BitmapManager bitmapManager;
	private int width;

	public PlaceAdapter(Context context, List<Place> places) {
		this.mContext = context;
		this.mPlaces = places;
		bitmapManager = new BitmapManager(mContext);
		// Half the screen width minus 15 dp; e.g. screenWidth 1080 with dip2px returning 45 gives
		// 540 - 45 = 495 px.
		width = Screen.screenWidth/2 - Dip2px.dip2px(mContext, 15);	
	}

	/**
	 * A null list is accepted; getCount then reports 0.
	 */
	public void refreshAdapter(List<Place> places) {
		this.mPlaces = places;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPlaces == null ? 0 : mPlaces.size();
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
					R.layout.place_item, null);
			holder = new ViewHolder();
			holder.mLayout = (LinearLayout)convertView.findViewById(R.id.ll_place);			
			holder.mPlaceImage = (ImageView)convertView.findViewById(R.id.iv_place);
			holder.mPlaceName = (TextView)convertView.findViewById(R.id.tv_name);
			holder.mPlaceDesc = (TextView)convertView.findViewById(R.id.tv_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Image and name are written on every bind, replacing whatever a recycled row showed for
		// its previous position.
		Place mPlace = mPlaces.get(position);
		bitmapManager.loadBitmap(mPlace.getImage(), holder.mPlaceImage);
		holder.mPlaceName.setText(mPlace.getName());
		return convertView;
	}

	private static class ViewHolder {
		ImageView mPlaceImage;
		TextView mPlaceName;
		TextView mPlaceDesc;
		LinearLayout mLayout;
	}
}
