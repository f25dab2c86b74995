/*
 * Lists place categories. onCreateView inflates the layout and wires the back button.
 * onActivityCreated attaches a GYSJAdapter, created once and kept across view recreation, and only
 * on the first attach posts the token to the category endpoint. The success callback stores the
 * list, clears isFirst and refreshes the adapter, so a later re-attach reuses the adapter's data
 * without another request.
 */
package com.talnenix.kangy.fragment.top;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.adapter.GYSJAdapter;
import com.talnenix.kangy.entity.PlaceCate;
import com.talnenix.kangy.entity.response.GYSJResponse;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.URLS;

import java.util.HashMap;
import java.util.List;

public class GYSJFragment extends BaseFragment {
	
	private ListView mGYSJListView;
	private ImageButton mBackButton;
	private GYSJAdapter mGYSAdapter;
	private List<PlaceCate> mPlaceCates;
	
	/**
	 * Stays true until a request succeeds, so if the first fetch fails the next onActivityCreated
	 * tries again; it is also passed to HttpManager's constructor.
	 */
	private boolean isFirst = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gysj, null);
		
		mBackButton = (ImageButton) view.findViewById(R.id.btn_back);
		mGYSJListView = (ListView) view.findViewById(R.id.lv_gysj);
		
		mBackButton.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Built with mPlaceCates, which is null before the first response; the adapter then
		// receives the data through refreshAdapter.
		if (mGYSAdapter == null) {
			mGYSAdapter = new GYSJAdapter(mActivity, mPlaceCates);
		}
		mGYSJListView.setAdapter(mGYSAdapter);
		
		if (isFirst) {
			getGYSJ();
		}
	}
	
	
	private void getGYSJ () {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		
		// isFirst is passed as HttpManager's second argument, so a retry after a failed first
		// fetch passes true again.
		HttpManager httpManager = new HttpManager(mActivity, isFirst);
		httpManager.post(URLS.PLACE_CATE_URL, params, GYSJResponse.class, new HttpManager.HttpListener() {
			
			@Override
			public void onSuccess(Response response) {
				// Cleared only on success, which stops later re-attaches from fetching again.
				isFirst = false;
				GYSJResponse gysjResponse = (GYSJResponse) response;
				
				mPlaceCates = gysjResponse.get_data();
				mGYSAdapter.refreshAdapter(mPlaceCates);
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
