/*
 * Shows the signed-in user's shop, with a radio group that switches between a shop-info panel and
 * a goods list. onActivityCreated sets up the adapter and bitmap loader, then requests the shop
 * details with the stored token. The response replaces mShopDetail and mGoods, refreshes the list
 * and refills the views through initView. Long-pressing a goods row offers delete or edit, while
 * the edit and add buttons open other fragments. Those screens are handed mShopDetail or mGoods as
 * they stand after the last successful load, and mGoods is the same list object that deleteGood
 * mutates.
 */
package com.talnenix.kangy.fragment.mypage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.adapter.GoodAdapter;
import com.talnenix.kangy.entity.Good;
import com.talnenix.kangy.entity.ShopDetail;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.entity.response.ShopDetailResponse;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.BitmapManager;
import com.talnenix.kangy.utils.Tools;
import com.talnenix.kangy.utils.URLS;

import java.util.HashMap;
import java.util.List;

public class MyShopFragment extends BaseFragment{
	
	private ImageButton mBackButton;
	private TextView mShopNameText;
	private TextView mAddressText;
	private TextView mCheckStateText;
	private ImageView mShopBannerImage;
	private TextView mPhoneText;
	private TextView mShopDescriptionText;
	private RadioGroup mShopRadioGroup;
	private LinearLayout mShopLayout;
	private LinearLayout mProductLayout;
	private ImageButton mAddGoodsButton;
	private ListView mGoodsListView;
	private ImageButton mEditShopBtn;
	
	/**
	 * Replaced as a whole by each shop-detail load; the same instance goes to the add and update
	 * fragments and is shrunk by deleteGood.
	 */
	private List<Good> mGoods;
	private GoodAdapter mGoodAdapter;
	private ShopDetail mShopDetail;
	private BitmapManager mBitmapManager;
	
	/**
	 * Passed as the HttpManager flag, so only requests made before the first successful load pass
	 * true; any later load passes false.
	 */
	private boolean isFirst = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_shop,  null);
		
		mBackButton = (ImageButton)view.findViewById(R.id.btn_back);
		mShopNameText = (TextView)view.findViewById(R.id.et_shop_name);
		mAddressText = (TextView)view.findViewById(R.id.et_address);
		mCheckStateText = (TextView)view.findViewById(R.id.tv_verify);
		mShopBannerImage = (ImageView)view.findViewById(R.id.iv_shop_banner);
		mPhoneText = (TextView)view.findViewById(R.id.et_phone);
		mShopDescriptionText = (TextView)view.findViewById(R.id.et_shop_description);
		mShopRadioGroup = (RadioGroup)view.findViewById(R.id.rg_shop);
		mShopLayout = (LinearLayout)view.findViewById(R.id.ll_shop);
		mProductLayout = (LinearLayout)view.findViewById(R.id.ll_product);
		mAddGoodsButton = (ImageButton)view.findViewById(R.id.btn_add_product);
		mGoodsListView = (ListView)view.findViewById(R.id.lv_goods);
		mEditShopBtn = (ImageButton)view.findViewById(R.id.btn_edit);
		
		mGoodsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// position is captured as final so the dialog callback acts on the long-pressed
				// row; item 0 deletes and any other item opens the update screen.
				new AlertDialog.Builder(mActivity).setItems(new String[] {"删除商品", "修改商品"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	if(which == 0){
                    		deleteGood(mGoods.get(position));
                    	}else{
                    		mActivity.replaceContent(new UpdateGoodsFragment(mGoods, mGoods.get(position)), true);
                    	}
                    }
                }).show();
				return false;
			}
			
		});
		
		// The shop tab shows the info panel and the edit button; the product tab hides both and
		// shows the goods layout.
		mShopRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_shop:
					mEditShopBtn.setVisibility(View.VISIBLE);
					mShopLayout.setVisibility(View.VISIBLE);
					mProductLayout.setVisibility(View.GONE);
					break;
				case R.id.rb_product:
					mEditShopBtn.setVisibility(View.GONE);
					mShopLayout.setVisibility(View.GONE);
					mProductLayout.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
			}
		});
		
		mBackButton.setOnClickListener(this);
		mAddGoodsButton.setOnClickListener(this);
		mEditShopBtn.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mBitmapManager = new BitmapManager(mActivity);
		// The adapter starts with whatever mGoods holds at this point; the load later hands it the
		// fetched list through refreshAdapter.
		mGoodAdapter = new GoodAdapter(mActivity, mGoods);
		mGoodsListView.setAdapter(mGoodAdapter);
		
		// Fills the views from any mShopDetail already held before the request returns; when none
		// is held yet, initView does nothing.
		initView();
		getShopDetail();
	}
	
	private void getShopDetail(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", KanGYApplication.token);
		HttpManager httpManager = new HttpManager(mActivity, isFirst);  
		httpManager.post(URLS.SHOP_DETAIL_URL, map, ShopDetailResponse.class,  
				new HttpManager.HttpListener() { 
					@Override 
					public void onSuccess(Response response) {  
						isFirst = false;
						ShopDetailResponse shopDetailResponse = (ShopDetailResponse)response;
						mShopDetail = shopDetailResponse.get_data();
						// From here on, mGoods refers to the list inside the response, and the
						// adapter and later fragments share that instance.
						mGoods = mShopDetail.getGood_list();
						mGoodAdapter.refreshAdapter(mGoods);
						initView();
					} 
				});
		
	}
	
	/**
	 * The good is removed locally only after the server confirms, by object identity or equals on
	 * the Good taken from mGoods.
	 */
	private void deleteGood(final Good good){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", KanGYApplication.token);
		map.put("id", good.getId());
		HttpManager httpManager = new HttpManager(mActivity, true);  
		httpManager.post(URLS.DEL_GOODS_URL, map, Response.class,  
				new HttpManager.HttpListener() { 
					@Override 
					public void onSuccess(Response response) {  
						mGoods.remove(good);
						mGoodAdapter.refreshAdapter(mGoods);
					} 
				});
	}
	
	/**
	 * Each text field is set only when its value is non-empty, so empty values leave whatever the
	 * view already shows.
	 */
	private void initView(){
		if(mShopDetail != null){
			if(!TextUtils.isEmpty(mShopDetail.getAddress())){
				mAddressText.setText(mShopDetail.getAddress());
			}
			
			if(!TextUtils.isEmpty(mShopDetail.getName())){
				mShopNameText.setText(mShopDetail.getName());
			}
			
			if(!TextUtils.isEmpty(mShopDetail.getTelephone())){
				mPhoneText.setText(mShopDetail.getTelephone());
			}
			
			if(!TextUtils.isEmpty(mShopDetail.getDescription())){
				mShopDescriptionText.setText(mShopDetail.getDescription());
			}
			
			if(!TextUtils.isEmpty(mShopDetail.getBanner_url())){
				mBitmapManager.loadBitmap(mShopDetail.getBanner_url(), mShopBannerImage);
			
			}
			
			// "-1" selects the rejected message, "0" the pending-review message, and every other
			// value the approved message.
			if(mShopDetail.getCheck_state().equals("-1")){
				mCheckStateText.setText("审核状态：审核不通过(请完善商户信息)");
			}else if(mShopDetail.getCheck_state().equals("0")){
				mCheckStateText.setText("审核状态：未审核(请完善商户信息，耐心等待审核)");
			}else{
				mCheckStateText.setText("审核状态：审核通过");
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Tools.hideKeyBord(mActivity);
			mActivity.removeContent();
			break;
		case R.id.btn_edit:
			// Passes the mShopDetail held at click time, so what the edit screen receives depends
			// on whether a load has finished.
			mActivity.replaceContent(new EditShopFragment(mShopDetail), true);
			break;
		case R.id.btn_add_product:
			// The add screen gets the shared goods list itself, not a separate list.
			mActivity.replaceContent(new AddGoodsFragment(mGoods), true);
			break;

		default:
			break;
		}
	}

}
