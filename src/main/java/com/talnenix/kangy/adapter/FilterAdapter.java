/*
 * Supplies the fixed filter thumbnails and names for the editing page from two parallel arrays,
 * one cell per index. Position 0 is the unfiltered original.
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

/**
 * 编辑页面的滤镜列表：第0格为原图，第1至7格依次对应PreviewActivity的options[0..6]
 * （photoNames、videoNames各7个），故共8格
 */
public class FilterAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Must keep the same length and order as names; getCount uses names.length, so an extra name
	 * would index past the end of this array.
	 */
	private int[] images = new int[] { R.drawable.filter_normal, R.drawable.filter_acv1, R.drawable.filter_acv2,
			R.drawable.filter_alienburn, R.drawable.filter_amaro, R.drawable.filter_california_gold_rush,
			R.drawable.filter_gray, R.drawable.filter_new_hollywood };
	private String[] names = new String[] { "原图", "ACV1", "ACV2", "Alien Burn", "Amaro", "Gold Rush", "Gray",
			"Hollywood" };

	public FilterAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int index) {
		// The item is the position itself, so a selected cell maps straight to a filter index.
		return index;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	private static class ViewHolder {
		ImageView filterImage;
		TextView filterText;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.filter_item, null);
			holder = new ViewHolder();
			holder.filterImage = (ImageView) view.findViewById(R.id.iv_filter);
			holder.filterText = (TextView) view.findViewById(R.id.tv_filter);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Set on every bind, because a recycled row still shows the previous cell's image and
		// text.
		holder.filterImage.setImageResource(images[index]);
		holder.filterText.setText(names[index]);
		return view;
	}

}
