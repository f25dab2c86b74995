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
import com.talnenix.kangy.entity.Shop;
import com.talnenix.kangy.utils.BitmapManager;

import java.util.List;

public class ShopAdapter extends BaseAdapter {

	private Context mContext;
	private List<Shop> mShops;
	private BitmapManager bitmapManager;
	
	public ShopAdapter(Context context, List<Shop> shops) {
		this.mContext = context;
		this.mShops = shops;
		this.bitmapManager = new BitmapManager(this.mContext);
	}
	
	/**
	 * Swaps in the new list reference and redraws; null shows an empty list.
	 */
	public void refreshAdapter(List<Shop> shops) {
		this.mShops = shops;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return this.mShops == null ? 0 : this.mShops.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Shop.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Also re-inflates when a recycled view lacks the banner id, since its tag would not be
		// this ViewHolder.
		if (convertView == null || convertView.findViewById(R.id.iv_shop_banner) == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_item, null);
			holder = new ViewHolder();
			holder.shopBannerImage = (ImageView) convertView.findViewById(R.id.iv_shop_banner);
			holder.shopNameText = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.shopDescriptionText = (TextView) convertView.findViewById(R.id.tv_shop_desc);
			holder.shopAddressText = (TextView) convertView.findViewById(R.id.tv_shop_location);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reads the current list directly; position must be below its size.
		Shop shop = mShops.get(position);
		bitmapManager.loadBitmap(shop.getBanner_url(), holder.shopBannerImage);
		holder.shopNameText.setText(shop.getName());
		// An empty or null description hides the text but keeps its space, so rows stay the same
		// height.
		if (TextUtils.isEmpty(shop.getDescription())) {
			holder.shopDescriptionText.setVisibility(View.INVISIBLE);
		} else {
			// Visibility is set on every bind because a recycled row may still be hidden from an
			// earlier shop.
			holder.shopDescriptionText.setVisibility(View.VISIBLE);
			holder.shopDescriptionText.setText(shop.getDescription());
		}
		holder.shopAddressText.setText(shop.getAddress());
		
		return convertView;
	}
	
	/**
	 * Row views found once at inflation and kept in the tag.
	 */
	private static class ViewHolder {
		ImageView shopBannerImage;
		TextView shopNameText;
		TextView shopDescriptionText;
		TextView shopAddressText;
	}

}
