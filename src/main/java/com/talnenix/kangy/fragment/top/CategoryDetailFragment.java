/*
 * Shows a grid of posts for one category, page by page. Pulling down reloads page 1, and pulling
 * up appends the next page. The id and title come from the constructor and are kept in the bundle.
 * getCategoryDetail posts cate_id and page, then either replaces or extends mPosts and hands the
 * list to the adapter. On a failed load-more it steps the page number back, so the next pull asks
 * for the same page again. Tapping a post opens its detail fragment.
 */
package com.talnenix.kangy.fragment.top;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talnenix.kangy.R;
import com.talnenix.kangy.adapter.CategoryPostAdapter;
import com.talnenix.kangy.entity.Post;
import com.talnenix.kangy.entity.response.FeedListResponse;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.fragment.dynamic.PostDetailFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.widget.pullable.PullToRefreshLayout;
import com.talnenix.kangy.utils.URLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryDetailFragment extends BaseFragment {

	private TextView mTitleText;
	private ImageButton mBackBtn;
	private String title;
	private CategoryPostAdapter mCategoryPostAdapter;
	private GridView mPostGridView;
	private List<Post> mPosts;
	private String id;
	private PullToRefreshLayout mPullToRefreshLayout;
	/**
	 * This is the 1-based page number of the latest request; the refresh and load-more handlers
	 * set it before each call.
	 */
	private int page = 1;
	/**
	 * Passed to HttpManager, and true only until the first successful load.
	 */
	private boolean isFirst = true;
	
	public CategoryDetailFragment() {

	}

	public CategoryDetailFragment(String id,String title) {
		this.id = id;
		this.title = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			id = savedInstanceState.getString("id");
			title = savedInstanceState.getString("title");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("id", id);
		outState.putString("title", title);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.category_detail, null);
		mTitleText = (TextView) rootView.findViewById(R.id.tv_title);
		mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
		mPostGridView = (GridView) rootView.findViewById(R.id.gv_post);
		mBackBtn = (ImageButton) rootView.findViewById(R.id.btn_back);
		mPostGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mPosts, the same list the adapter was last given.
				Post post = mPosts.get(position);
				mActivity.replaceContent(new PostDetailFragment(post.getId()),true);
			}
		});
		mPullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				page = 1;
				getCategoryDetail(false);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// If nothing has loaded yet, load-more asks for page 1; otherwise it asks for the
				// next page, so page 2 becomes 3.
				page = mPosts == null ? 1 : page + 1;
				getCategoryDetail(true);
			}
		});
		mBackBtn.setOnClickListener(this);
		return rootView;
	}

	private void getCategoryDetail(final boolean isAppend) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cate_id", id);
		params.put("page", page + "");
		new HttpManager(mActivity,isFirst).post(URLS.GET_POST_BY_CATE_URL,
				params, FeedListResponse.class, new HttpManager.HttpListener2() {
					@Override
					public void onSuccess(Response response) {
						FeedListResponse feedListResponse = (FeedListResponse) response;
						if(isAppend){
							mPullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
							if (feedListResponse.get_data() != null) {
								// The list is created lazily, for the case where load-more
								// succeeds before any refresh has filled it.
								if (mPosts == null) {
									mPosts = new ArrayList<Post>();
								}
								mPosts.addAll(feedListResponse.get_data());
							}
						}else{
							mPullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
							// A refresh replaces the whole list; it becomes null if the response
							// has no data.
							mPosts = feedListResponse.get_data();
						}
						mCategoryPostAdapter.refreshAdapter(mPosts);
						isFirst = false;
					}
						
					@Override
					public void onFailed() {
						if(isAppend){
							// The failed increment is undone. For example, if page 3 fails, page
							// goes back to 2, and the next pull requests 3 again.
							page--;
							mPullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						}else{
							mPullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
						}
					}
				});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mTitleText.setText(title);
		// The adapter and mPosts outlive the view, so returning to this fragment reuses the loaded
		// posts. The first page is fetched only when nothing has been loaded.
		if(mCategoryPostAdapter == null){
			mCategoryPostAdapter = new CategoryPostAdapter(mActivity,
					mPosts);
		}
		mPostGridView.setAdapter(mCategoryPostAdapter);
		if(mPosts == null){
			getCategoryDetail(false);
		}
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
