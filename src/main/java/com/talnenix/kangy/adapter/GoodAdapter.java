/*
 * Lists goods as rows, each with a banner image, a name and an optional description. getView
 * reuses a row only when it came from good_item; otherwise it inflates a new one and caches its
 * views in a ViewHolder. refreshAdapter swaps the backing list and redraws.
 */
package com.talnenix.kangy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnenix.kangy.R;
import com.talnenix.kangy.entity.Good;
import com.talnenix.kangy.utils.BitmapManager;

import java.util.List;

public class GoodAdapter extends BaseAdapter {

	private Context mContext;
	private List<Good> mGoods;
	private BitmapManager bitmapManager;

	public GoodAdapter(Context context, List<Good> goods) {
		this.mContext = context;
		this.mGoods = goods;
		bitmapManager = new BitmapManager(mContext);
	}

	public void refreshAdapter(List<Good> goods) {
		this.mGoods = goods;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mGoods == null ? 0 : mGoods.size();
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
		ImageView shopBannerImage;
		TextView shopNameText;
		TextView shopDescriptionText;
		TextView shopAddressText;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// only reuse views that were inflated from good_item
		if (view == null || view.findViewById(R.id.iv_shop_banner) == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.good_item, null);
			holder = new ViewHolder();

			holder.shopBannerImage = (ImageView) view
					.findViewById(R.id.iv_shop_banner);
			holder.shopNameText = (TextView) view
					.findViewById(R.id.tv_shop_name);
			holder.shopDescriptionText = (TextView) view
					.findViewById(R.id.tv_shop_desc);
			holder.shopAddressText = (TextView) view
					.findViewById(R.id.tv_shop_location);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Good good = mGoods.get(index);
		// The banner load is issued on every bind with no empty check, so a recycled row always
		// requests this good's image.
		bitmapManager.loadBitmap(good.getImage(), holder.shopBannerImage);
		holder.shopNameText.setText(good.getName());
		// INVISIBLE rather than GONE keeps the description's space, so rows keep the same height
		// with or without a description.
		if (TextUtils.isEmpty(good.getDescription())) {
			holder.shopDescriptionText.setVisibility(View.INVISIBLE);
		} else {
			holder.shopDescriptionText.setVisibility(View.VISIBLE);
			holder.shopDescriptionText.setText(good.getDescription());
		}
		return view;
	}

}
