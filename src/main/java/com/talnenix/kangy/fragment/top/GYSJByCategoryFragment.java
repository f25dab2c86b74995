/*
 * Lists the places in one category, requested by cate_id, and tapping a place opens
 * GYSJDetailFragment for it. The title and id come through the constructor, in that order, and are
 * kept in the bundle. Each onActivityCreated fetches the list again and replaces the adapter's
 * data. The back button pops the fragment.
 */
package com.talnenix.kangy.fragment.top;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talnenix.kangy.R;
import com.talnenix.kangy.adapter.GYSJByCateAdapter;
import com.talnenix.kangy.entity.Place;
import com.talnenix.kangy.entity.response.PlaceByCateResponse;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.URLS;

import java.util.HashMap;
import java.util.List;

public class GYSJByCategoryFragment extends BaseFragment {

	private GYSJByCateAdapter mGysjByCateAdapter;
	private ListView mGYSJListView;
	private TextView mTitleText;
	private String title;
	private String id;
	private ImageButton mBackBtn;
	private List<Place> mPlaces;

	public GYSJByCategoryFragment() {
	}

	/**
	 * The title comes before the id, the reverse of CategoryDetailFragment's constructor, so
	 * callers must pass them in this order.
	 */
	public GYSJByCategoryFragment(String title,String id) {
		this.title = title;
		this.id = id;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			id = savedInstanceState.getString("id");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", title);
		outState.putString("id", id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.gysj_by_cate, null);
		mTitleText = (TextView) rootView.findViewById(R.id.tv_title);
		mBackBtn = (ImageButton) rootView.findViewById(R.id.btn_back);
		mGYSJListView = (ListView) rootView.findViewById(R.id.lv_gysj);
		mBackBtn.setOnClickListener(this);
		mGYSJListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mPlaces, the list last given to the adapter.
				Place p = mPlaces.get(position);
				// GYSJDetailFragment takes the place id first and the name second.
				mActivity.replaceContent(new GYSJDetailFragment(p.getId(),p.getName()) ,true);
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mTitleText.setText(title);
		if(mGysjByCateAdapter == null){
			mGysjByCateAdapter = new GYSJByCateAdapter(mActivity, mPlaces);
		}
		mGYSJListView.setAdapter(mGysjByCateAdapter);
		// The request always runs, with HttpManager's flag set to true, even when places are
		// already held.
		getListByCate();
	}
	
	private void getListByCate() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cate_id", id);
		new HttpManager(mActivity,true).post(
				URLS.GET_GYSJ_BY_CATE, params, PlaceByCateResponse.class,
				new HttpManager.HttpListener() {

					@Override
					public void onSuccess(Response response) {
						PlaceByCateResponse placeByCateResponse = (PlaceByCateResponse) response;
						// Each response replaces the whole list rather than adding to it.
						mPlaces = placeByCateResponse.get_data();
						mGysjByCateAdapter.refreshAdapter(mPlaces);
						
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
