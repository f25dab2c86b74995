/*
 * Shows a fixed set of eight labels and highlights the selected one. refreshAdapter moves the
 * highlight and redraws. getId maps a position to its numeric id from a parallel array.
 */
package com.talnenix.kangy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnenix.kangy.R;

public class LabelAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * categorys and ids are parallel arrays: position i shows categorys[i], and getId(i) returns
	 * ids[i]. Both must keep the same length and order.
	 */
	private String[] categorys = new String[] { "风景", "艺术", "美女", "旅行", "美食",
			"微拍", "生活", "家居" };
	/**
	 * The ids are not in position order; for example, getId(1) returns 10, not 2.
	 */
	private int[] ids = new int[] { 1, 10, 2, 3, 4, 5, 6, 11 };
	/**
	 * Starts at 0, so the first label is highlighted until refreshAdapter is called.
	 */
	private int checkedPosition = 0;

	public LabelAdapter(Context context) {
		this.mContext = context;
	}

	public void refreshAdapter(int position) {
		this.checkedPosition = position;
		notifyDataSetChanged();
	}
	
	/**
	 * An index outside 0 to 7 throws ArrayIndexOutOfBoundsException.
	 */
	public int getId(int index){
		return ids[index];
	}

	@Override
	public int getCount() {
		return categorys.length;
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
		RelativeLayout bgLayout;
		TextView lableText;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.label_item,
					null);
			holder = new ViewHolder();
			holder.bgLayout = (RelativeLayout) view.findViewById(R.id.rl_bg);
			holder.lableText = (TextView) view.findViewById(R.id.tv_label);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Both branches set the background and the text colour, so a recycled view never keeps a
		// stale highlight.
		if (index == checkedPosition) {
			holder.bgLayout.setBackgroundResource(R.drawable.button_bg_on);
			holder.lableText.setTextColor(Color.parseColor("#ffffff"));
		} else {
			holder.bgLayout.setBackgroundResource(R.drawable.button_bg);
			holder.lableText.setTextColor(Color.parseColor("#706f76"));
		}
		holder.lableText.setText(categorys[index]);
		return view;
	}

}
