/*
 * Shows a paged feed of posts in a pull-to-refresh list, fetching one page per request from the
 * feed endpoint. Three paths reset the page to 1 and replace the whole list: the first setup, a
 * pull-down, and a resume right after a login. A pull-up advances the page and appends to the list
 * instead. The listener callbacks and getFeedList's response handlers share the page counter and
 * mPosts, so page must be set before getFeedList reads it.
 */
package com.talnenix.kangy.fragment.dynamic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.adapter.PostAdapter;
import com.talnenix.kangy.entity.Post;
import com.talnenix.kangy.entity.response.FeedListResponse;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.widget.pullable.PullToRefreshLayout;
import com.talnenix.kangy.utils.URLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DynamicFragment extends BaseFragment {
	private PullToRefreshLayout mPullToRefreshLayout;
	private ListView mPostListView;
	private PostAdapter mPostAdapter;
	/**
	 * Passed as HttpManager's second constructor argument and stays true until the first
	 * successful response.
	 */
	private boolean isFirst = true;
	private List<Post> mPosts;
	/**
	 * One-based page number sent with every feed request.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dynamic, null);
		mPullToRefreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view);
		mPostListView = (ListView) view.findViewById(R.id.lv_post);
		mPullToRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						page = 1;
						getFeedList(false);
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						// With no posts loaded yet, load-more asks for page 1 instead of
						// advancing. After page 2 has loaded, a pull-up asks for page 3.
						page = mPosts == null ? 1 : page + 1;
						getFeedList(true);
					}
				});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter survives view recreation and starts with mPosts, which may still be null on
		// first creation.
		if (mPostAdapter == null) {
			mPostAdapter = new PostAdapter(mActivity, mPosts);
		}
		mPostListView.setAdapter(mPostAdapter);
		page = 1;
		getFeedList(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// LoginFragment and RegisterFragment2 set this flag. Clearing it first makes the reload
		// happen only once per login.
		if(KanGYApplication.loginRecently){
			KanGYApplication.loginRecently = false;
			page = 1;
			getFeedList(false);
		}
	}

	private void getFeedList(final boolean isAppend) {
		HashMap<String, String> params = new HashMap<>();
		// The token is only sent when one is stored, so a user who is not logged in gets the feed
		// without it.
		if (!TextUtils.isEmpty(KanGYApplication.token)) {
			params.put("token", KanGYApplication.token);
		}
		params.put("page", String.valueOf(page));
		new HttpManager(mActivity, isFirst).post(URLS.FEED_LIST_URL,
				params, FeedListResponse.class, new HttpManager.HttpListener2() {

					@Override
					public void onSuccess(Response response) {
						FeedListResponse feedListResponse = (FeedListResponse) response;
						if (isAppend) {
							mPullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
							// An append with null data adds nothing, but the adapter is still
							// refreshed below.
							if (feedListResponse.get_data() != null) {
								if (mPosts == null) {
									mPosts = new ArrayList<Post>();
								}
								mPosts.addAll(feedListResponse.get_data());
							}
						} else {
							mPullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
							// A refresh replaces the list with whatever the server returned, which
							// may be null.
							mPosts = feedListResponse.get_data();
						}
						mPostAdapter.refreshAdapter(mPosts);
						// Only a successful response clears it, so every request keeps passing
						// true until one succeeds.
						isFirst = false;
					}

					@Override
					public void onFailed() {
						if (isAppend) {
							// Undoes the increment from onLoadMore so the next pull-up retries the
							// same page. For example, if page 3 fails, page goes back to 2 and the
							// next pull-up asks for 3 again.
							page--;
							mPullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						} else {
							mPullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {

	}
}
