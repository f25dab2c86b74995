package com.talnenix.kangy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnenix.kangy.R;
import com.talnenix.kangy.data.Screen;
import com.talnenix.kangy.entity.Product;
import com.talnenix.kangy.utils.BitmapManager;
import com.talnenix.kangy.utils.Dip2px;

import java.util.List;

public class ProductAdapter extends BaseAdapter {

	private Context mContext;
	private List<Product> products;
	private BitmapManager bitmapManager;
	
	private int width;
	private int height;
	
	public ProductAdapter(Context context, List<Product> products) {
		this.mContext = context;
		this.products = products;
		this.bitmapManager = new BitmapManager(this.mContext);
		
		// Two columns: half the screen width minus Dip2px.dip2px(mContext, 15), computed once
		// here. For example, a 1080 screen and a value of 45 give 540 - 45 = 495.
		width = Screen.screenWidth / 2 - Dip2px.dip2px(mContext, 15);
		// Height equals width, so every product image is square.
		height = width;
	}
	
	/**
	 * Replaces the list reference rather than copying it, then redraws; null is allowed and shows
	 * nothing.
	 */
	public void refreshAdapter(List<Product> products) {
		this.products = products;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return products == null ? 0 : products.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Product, so callers must index products themselves.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.product_item, null);
			holder = new ViewHolder();
			holder.productImage = (ImageView) convertView.findViewById(R.id.iv_product);
			
			// Size is applied only when a row is first inflated; recycled rows keep it.
			ViewGroup.LayoutParams params = holder.productImage.getLayoutParams();
			params.width = width;
			params.height = height;
			holder.productImage.setLayoutParams(params);
			
			holder.productNameText = (TextView) convertView.findViewById(R.id.tv_product_name);
			holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
			holder.cashRebateText = (TextView) convertView.findViewById(R.id.tv_cash_rebate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reads the current list directly, so position must stay below its size.
		Product product = products.get(position);
		bitmapManager.loadBitmap(product.getImage(), holder.productImage);
		holder.productNameText.setText(product.getName());
		holder.priceText.setText("￥" + product.getPrice());
		holder.cashRebateText.setText("返" + product.getCash_rebate() + "元");
		
		return convertView;
	}
	
	/**
	 * Caches child views in the row tag so findViewById runs once per inflated row.
	 */
	private static class ViewHolder {
		ImageView productImage;
		TextView productNameText;
		TextView priceText;
		TextView cashRebateText;
	}

}
