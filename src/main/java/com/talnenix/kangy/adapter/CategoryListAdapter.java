/*
 * Feeds a grid of categories, where each cell shows a category's cover image and its name. The
 * cover is loaded through a BitmapManager. The cell size is worked out once in the constructor
 * from the screen width. Callers hand over a new list through refreshAdapter, which redraws the
 * whole grid.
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
import com.talnenix.kangy.data.Screen;
import com.talnenix.kangy.entity.Category;
import com.talnenix.kangy.utils.BitmapManager;
import com.talnenix.kangy.utils.Dip2px;

import java.util.List;

public class CategoryListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Category> categorys;
	private BitmapManager bitmapManager;
	private int width;
	private int height;

	public CategoryListAdapter(Context context, List<Category> categorys) {
		this.mContext = context;
		this.categorys = categorys;
		bitmapManager = new BitmapManager(mContext);
		// Each image is a square whose side is half of the screen width left after taking away
		// 15dp. For example, a 1080px screen at density 3 gives (1080 - 45) / 2 = 517px. The width
		// is read only here, so a later change to Screen.screenWidth does not resize existing
		// cells.
		width = (Screen.screenWidth - Dip2px.dip2px(mContext, 15)) / 2;
		height = width;
	}

	/**
	 * Keeps the passed list by reference; getCount and getView read whatever that list holds at
	 * the next redraw.
	 */
	public void refreshAdapter(List<Category> categorys) {
		this.categorys = categorys;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before any data arrives.
		return categorys == null ? 0 : categorys.size();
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
		ImageView categoryImage;
		TextView categoryNameText;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// The square size is applied only when a cell is inflated; recycled cells keep the params
		// set at that time.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.genre_list_item, null);
			holder = new ViewHolder();

			holder.categoryImage = (ImageView) view.findViewById(R.id.iv_genre);
			ViewGroup.LayoutParams params = holder.categoryImage
					.getLayoutParams();
			params.width = width;
			params.height = height;
			holder.categoryImage.setLayoutParams(params);
			holder.categoryNameText = (TextView) view
					.findViewById(R.id.tv_genre_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Category category = categorys.get(index);
		// With an empty cover no load is issued, and the image view is left as it was.
		if (!TextUtils.isEmpty(category.getCover())) {
			bitmapManager.loadBitmap(category.getCover(),
					holder.categoryImage);
		}
		holder.categoryNameText.setText(category.getName());
		return view;
	}

}
