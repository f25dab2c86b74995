/*
 * Shows the detail screen for one place: the place id and title come from the two-argument
 * constructor and are carried across recreation through the saved-state bundle. onCreateView
 * inflates the layout and wires the video-row, back and panorama clicks. onActivityCreated then
 * builds the bitmap loader and the video adapter and posts the id to the place-detail endpoint.
 * The success callback fills the image, address, description and title, stores the panorama link
 * and the video list, and refreshes the adapter. A tap on a video row or on the panorama image
 * hands the stored URL to an ACTION_VIEW intent.
 */
package com.talnenix.kangy.fragment.top;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.adapter.PlaceVideoAdapter;
import com.talnenix.kangy.entity.PlaceDetail;
import com.talnenix.kangy.entity.PlaceVideo;
import com.talnenix.kangy.entity.response.PlaceDetailResponse;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.BitmapManager;
import com.talnenix.kangy.widget.NoScrollListView;
import com.talnenix.kangy.utils.URLS;

import java.util.HashMap;
import java.util.List;

public class GYSJDetailFragment extends BaseFragment {
	
	/**
	 * Sent as place_id in the detail request; both fields are set by the two-argument constructor
	 * and carried through onSaveInstanceState and onCreate.
	 */
	private String id;
	private String title;
	
	private ImageButton mBackBtn;
	private TextView mTitleText;
	private ImageView mPlaceImage;
	private ImageView mPanoramaImage;
	private TextView mAddressText;
	private NoScrollListView mPlaceListView;
	private PlaceVideoAdapter mPlaceVideoAdapter;
	private TextView mVideoText;
	private TextView mPlaceDescText;
	
	private BitmapManager mBitmapManager;
	
	/**
	 * Set from each detail response; while it is empty or null, tapping the panorama image does
	 * nothing.
	 */
	private String panoramaUrl;
	
	private PlaceDetail mPlaceDetail;
	/**
	 * Replaced by each response and handed to the adapter; the row click indexes into this same
	 * list by position, so the two must stay in step.
	 */
	private List<PlaceVideo> mPlaceVideos;
	
	public GYSJDetailFragment() {
	}

	/**
	 * Called by TopFragment with the id and title of a place Feed entry.
	 */
	public GYSJDetailFragment(String id, String title) {
		this.id = id;
		this.title = title;
	} 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment rebuilt by the system goes through the no-argument constructor, so id and
		// title are only recovered from the bundle here.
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
		View view = inflater.inflate(R.layout.gysj_detail, null);
		
		mBackBtn = (ImageButton) view.findViewById(R.id.btn_back);
		mTitleText = (TextView) view.findViewById(R.id.tv_title);
		mPlaceImage = (ImageView) view.findViewById(R.id.iv_place);
		mPanoramaImage = (ImageView) view.findViewById(R.id.iv_panorama);
		mAddressText = (TextView) view.findViewById(R.id.tv_location);
		mPlaceListView = (NoScrollListView) view.findViewById(R.id.lv_place_video);
		mVideoText = (TextView) view.findViewById(R.id.tv_video);
		mPlaceDescText = (TextView) view.findViewById(R.id.tv_place_desc);
		
		// position indexes mPlaceVideos directly, which works because refreshAdapter is given this
		// same list, in the same order.
		mPlaceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				PlaceVideo placeVideo = mPlaceVideos.get(position);
				
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				Uri uri = Uri.parse(placeVideo.getVideo_url());
				
				intent.setData(uri); 
				if (intent != null) {  
					mActivity.startActivity(intent);  
			    } 
			}
		});
		
		mBackBtn.setOnClickListener(this);
		mPanoramaImage.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mBitmapManager = new BitmapManager(mActivity);
		
		// The adapter outlives the view, so a recreated view reuses it; setAdapter still runs
		// every time because the list view is new.
		if (mPlaceVideoAdapter == null) {
			mPlaceVideoAdapter = new PlaceVideoAdapter(mActivity, mPlaceVideos);
		}
		
		mPlaceListView.setAdapter(mPlaceVideoAdapter);
		
		// Runs on every onActivityCreated, so coming back to this screen fetches the detail again.
		getPlaceDetail();
	}
	
	private void getPlaceDetail () {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		params.put("place_id", id);
		HttpManager httpManager = new HttpManager(mActivity, true);
		httpManager.post(URLS.PLACE_DETAIL_URL, params, PlaceDetailResponse.class, new HttpManager.HttpListener() {
			
			@Override
			public void onSuccess(Response response) {
				PlaceDetailResponse placeDetailResponse = (PlaceDetailResponse) response;
				mPlaceDetail = placeDetailResponse.get_data();
				
				mBitmapManager.loadBitmap(mPlaceDetail.getImage(), mPlaceImage);
				mBitmapManager.loadBitmap(mPlaceDetail.getPanorama_image(), mPanoramaImage);
				mAddressText.setText(mPlaceDetail.getAddress());
				
				// No description hides the text view entirely instead of leaving an empty gap.
				if (TextUtils.isEmpty(mPlaceDetail.getDescription())) {
					mPlaceDescText.setVisibility(View.GONE);
				} else {
					mPlaceDescText.setVisibility(View.VISIBLE);
					mPlaceDescText.setText(mPlaceDetail.getDescription());
				}
				
				mTitleText.setText(mPlaceDetail.getName());
				
				panoramaUrl = mPlaceDetail.getPanorama_url();
				mPlaceVideos = mPlaceDetail.getVideoList();
				
				// The videos heading is shown only when at least one video exists; a null or
				// size-0 list hides it.
				if (mPlaceVideos == null || mPlaceVideos.size() == 0) {
					mVideoText.setVisibility(View.GONE);
				} else {
					mVideoText.setVisibility(View.VISIBLE);
				}
				
				mPlaceVideoAdapter.refreshAdapter(mPlaceVideos);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			mActivity.removeContent();
			break;
		case R.id.iv_panorama:
			// Without a panorama link from the response, the tap is ignored.
			if (!TextUtils.isEmpty(panoramaUrl)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(panoramaUrl);
				intent.setData(content_url);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
