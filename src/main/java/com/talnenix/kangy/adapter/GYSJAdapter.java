/*
 * Renders one section per place category, each with a title, a grid of that category's places and
 * a more button. Every bind gives the inner NoScrollGridView a new PlaceAdapter over the
 * category's place list. Tapping a place opens GYSJDetailFragment with its id and name. The more
 * button opens GYSJByCategoryFragment with the category's name and cate_id. Both go through the
 * hosting BaseActivity's replaceContent.
 */
package com.talnenix.kangy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talnenix.kangy.R;
import com.talnenix.kangy.activity.BaseActivity;
import com.talnenix.kangy.entity.Place;
import com.talnenix.kangy.entity.PlaceCate;
import com.talnenix.kangy.fragment.top.GYSJByCategoryFragment;
import com.talnenix.kangy.fragment.top.GYSJDetailFragment;
import com.talnenix.kangy.utils.BitmapManager;
import com.talnenix.kangy.widget.NoScrollGridView;

import java.util.List;

public class GYSJAdapter extends BaseAdapter {

	private BaseActivity mActivity;
	private List<PlaceCate> mPlaceCates;
	private BitmapManager mBitmapManager;

	public GYSJAdapter(BaseActivity activity, List<PlaceCate> placeCates) {
		this.mActivity = activity;
		this.mPlaceCates = placeCates;
		mBitmapManager = new BitmapManager(mActivity);
	}

	public void refreshAdapter(List<PlaceCate> placeCates) {
		this.mPlaceCates = placeCates;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPlaceCates == null ? 0 : mPlaceCates.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		TextView cateTextView;
		NoScrollGridView mPlaceGridView;
		ImageButton moreBtn;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.gysj_item, null);
			holder = new ViewHolder();

			holder.cateTextView = (TextView) convertView
					.findViewById(R.id.tv_cate);
			holder.mPlaceGridView = (NoScrollGridView) convertView
					.findViewById(R.id.gv_place);
			holder.moreBtn = (ImageButton) convertView
					.findViewById(R.id.btn_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PlaceCate placeCate = mPlaceCates.get(position);
		holder.cateTextView.setText(placeCate.getName());
		// A new PlaceAdapter is built on every bind, because a recycled section may now belong to
		// a different category.
		holder.mPlaceGridView.setAdapter(new PlaceAdapter(mActivity, placeCate
				.getPlaceList()));
		// Both listeners are reset on each bind and capture the final placeCate, so a recycled
		// section acts on the category it now shows.
		holder.moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.replaceContent(new GYSJByCategoryFragment(placeCate.getName(), placeCate.getCate_id()), true);
			}
		});
		holder.mPlaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This position belongs to the inner grid and hides the outer section position. It
				// indexes the same list the PlaceAdapter was built from.
				Place place = placeCate.getPlaceList().get(position);
				mActivity.replaceContent(
						new GYSJDetailFragment(place.getId(), place.getName()),
						true);
			}
		});

		return convertView;
	}

}
