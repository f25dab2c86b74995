/*
 * Lists the article categories in a grid, and tapping one opens CategoryDetailFragment with that
 * category's id and name. Each time the activity is created, the categories are fetched with the
 * session token. The adapter is built once and refreshed with the new list on success.
 */
package com.talnenix.kangy.fragment.top;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.adapter.CategoryListAdapter;
import com.talnenix.kangy.entity.Category;
import com.talnenix.kangy.entity.response.CategoryResponse;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.URLS;

import java.util.HashMap;
import java.util.List;

/**
 * 文章分类列表
 */
public class CategoryFragment extends BaseFragment {

	private GridView mGenreGridView;
	private ImageButton mBackBtn;
	private CategoryListAdapter mCategoryListAdapter;
	private List<Category> mCategorys;
	/**
	 * True only until the first successful fetch; it is passed as HttpManager's second argument.
	 */
	private boolean isFrist = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.genre_list, null);
		mGenreGridView = (GridView) rootView
				.findViewById(R.id.gv_genre_list);
		mBackBtn = (ImageButton) rootView.findViewById(R.id.btn_back);
		mGenreGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mCategorys, which each successful fetch replaces.
				Category category = mCategorys.get(position);
				// The id goes first and the name second, matching CategoryDetailFragment(id,
				// title).
				mActivity.replaceContent(new CategoryDetailFragment(category.getId(),category.getName()),true);
			}
		});
		mBackBtn.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(mCategoryListAdapter == null){
			mCategoryListAdapter = new CategoryListAdapter(mActivity,
					mCategorys);
		}
		mGenreGridView.setAdapter(mCategoryListAdapter);
		// Unlike CategoryDetailFragment, this refetches every time, even when categories are
		// already loaded.
		getCategorys();
	}
	
	private void getCategorys() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		new HttpManager(mActivity,isFrist).post(
				URLS.FEED_CATE_URL, params, CategoryResponse.class,
				new HttpManager.HttpListener() {

					@Override
					public void onSuccess(Response response) {
						// The flag is cleared before the response is read, so later fetches pass
						// false.
						isFrist=false;
						CategoryResponse categoryResponse = (CategoryResponse) response;
						mCategorys = categoryResponse.get_data();							
						mCategoryListAdapter.refreshAdapter(mCategorys);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			mActivity.removeContent();
			break;

		default:
			break;
		}
	}


}
