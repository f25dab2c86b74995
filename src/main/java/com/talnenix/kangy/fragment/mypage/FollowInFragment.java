/*
 * Shows a paged, pull-to-refresh list of Follow entries fetched from the follow endpoint with the
 * app token. Pull-down resets page to 1 and replaces the list, while pull-up advances page and
 * appends the server's rows. Both paths go through getFollowIn, whose callback updates the shared
 * mFollows list, pushes it into the single FollowAdapter, finishes the matching pull gesture and
 * toggles the empty-state image. The views must be bound in onCreateView before onActivityCreated
 * attaches the adapter and starts the first load.
 */
package com.talnenix.kangy.fragment.mypage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.adapter.FollowAdapter;
import com.talnenix.kangy.entity.Follow;
import com.talnenix.kangy.entity.response.FollowResponse;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.widget.pullable.PullToRefreshLayout;
import com.talnenix.kangy.utils.URLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lint's ValidFragment check is silenced because of the extra constructor taking userId; on system
 * recreation only the no-argument constructor runs, leaving userId null.
 */
@SuppressLint("ValidFragment")
public class FollowInFragment extends BaseFragment
    implements AdapterView.OnItemClickListener
{

  private PullToRefreshLayout mPullToRefreshLayout;
  private ImageButton mBackButton;
  private ListView mFollowInListView;
  private ImageView mHasNoImage;
  private FollowAdapter mFollowAdapter;

  private String userId;
  private List<Follow> mFollows;
  /**
   * One-based page number sent with every request; it is advanced before a load-more and rolled
   * back by one if that load fails.
   */
  private int page = 1;
  /**
   * Stays true until the first successful response and is passed to each HttpManager, so only
   * requests made before any success carry true; a failure leaves it true.
   */
  private boolean isFirst = true;
  
  public FollowInFragment()
  {
    
  }
  
  public FollowInFragment(String userId)
  {
    this.userId = userId;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.follow_in, null);
    
    mBackButton = (ImageButton)view.findViewById(R.id.btn_back);
    mFollowInListView = (ListView)view.findViewById(R.id.lv_follow_in);
    mHasNoImage = (ImageView)view.findViewById(R.id.iv_has_no_follower);
    mPullToRefreshLayout = (PullToRefreshLayout)view.findViewById(R.id.refresh_view);
    
    mBackButton.setOnClickListener(this);
    mFollowInListView.setOnItemClickListener(this);
    mPullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
      
      @Override
      public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
      {
        // A refresh always restarts from the first page, and its result replaces mFollows instead
        // of being appended.
        page = 1;
        getFollowIn(false);
      }
      
      @Override
      public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
      {
        // With no list yet there is nothing to continue from, so paging starts at 1; otherwise
        // page 2 becomes 3 before the request goes out.
        page = mFollows == null ? 1 : page + 1;
        getFollowIn(true);
      }
    });
    return view;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // The adapter survives view recreation, so only the new ListView needs it attached again.
    if(mFollowAdapter == null)
    mFollowAdapter = new FollowAdapter(mActivity, mFollows);
    mFollowInListView.setAdapter(mFollowAdapter);
    getFollowIn(false);
  }

  public void getFollowIn(final boolean isAppend)
  {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("token", KanGYApplication.token);
    params.put("page", String.valueOf(page));
    HttpManager httpManager = new HttpManager(mActivity, isFirst);
    // Only appending requests keep HttpManager's tips setting at its default; refreshes and the
    // first load turn it off.
    if(!isAppend)
    httpManager.setShowTips(false);
    httpManager.post(URLS.FOLLOW_URL, params, FollowResponse.class, new HttpManager.HttpListener2() {
      
      @Override
      public void onSuccess(Response response)
      {
        FollowResponse followResponse = (FollowResponse)response;
        // The append path creates the list on demand and ignores a null data field, so an empty
        // page leaves the existing rows as they are.
        if(isAppend)
        {
          mPullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
          if(mFollows == null)
          mFollows = new ArrayList<Follow>();
          if(followResponse.get_data() != null)
          mFollows.addAll(followResponse.get_data());
        }
        else
        {
          mPullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
          // This may become null when the server sends no data; the check below then shows the
          // empty image.
          mFollows = followResponse.get_data();
        }
        mFollowAdapter.refreshAdapter(mFollows);
        if(mFollows == null || mFollows.size() == 0)
        {
          mHasNoImage.setVisibility(View.VISIBLE);
        }
        else
        {
          mHasNoImage.setVisibility(View.GONE);
        }
        isFirst = false;
      }

      @Override
      public void onFailed()
      {
        if(isAppend)
        {
          // Undoes the increment made in onLoadMore so the next pull-up asks for the same page
          // again; for example, if page 3 fails, page returns to 2.
          page--;
          mPullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
        }
        else
        {
          mPullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
        }
        // A failed request leaves mFollows untouched, so the image reflects whatever rows were
        // already shown.
        if(mFollows == null || mFollows.size() == 0)
        {
          mHasNoImage.setVisibility(View.VISIBLE);
        }
        else
        {
          mHasNoImage.setVisibility(View.GONE);
        }
      }
    });
  }
  
  @Override
  public void onClick(View v)
  {
    switch(v.getId())
    {
      case R.id.btn_back:
        mActivity.removeContent();
        break;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    Follow follow = mFollows.get(position);
  }

}
