/*
 * Shows one shop's detail: banner, name, description, address and goods list. The shop id comes
 * from the constructor or the saved-state bundle. getShopDetail posts it, with the login token
 * when there is one, and fills the views from the response. The response is kept in shopDetail, so
 * a rebuilt view is filled from it without a new request. The buttons go back, open the gold rules
 * page, dial the shop, or claim the shop's gold. A successful claim shows a reward popup that
 * closes itself.
 */
package com.talnenix.kangy.fragment.discovery;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.activity.MainActivity;
import com.talnenix.kangy.adapter.GoodAdapter;
import com.talnenix.kangy.entity.Good;
import com.talnenix.kangy.entity.ShopDetail;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.entity.response.ShopDetailResponse;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.fragment.WebViewFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.BitmapManager;
import com.talnenix.kangy.widget.flake.FlakeView;
import com.talnenix.kangy.utils.URLS;

import java.util.HashMap;
import java.util.List;

public class ShopDetailFragment extends BaseFragment {

	private ImageView mShopImage;
	private TextView mShopNameText;
	private TextView mShopLocationText;
	private TextView mShopDescriptionText;
	private ImageButton mPhoneBtn;
	private ImageButton mGetGoldButton;

	private ImageButton mGoldRulesbtn;
	private String id;
	/**
	 * Taken from the detail. Until the detail arrives it is null, and the phone button does
	 * nothing.
	 */
	private String phoneNumber;
	private ImageButton mBackButton;
	private ListView mGoodsListView;
	private GoodAdapter mGoodAdapter;
	private List<Good> mGoods;

	private BitmapManager mBitmapManager;
	/**
	 * Null until the first successful detail response. Whether it is set decides whether
	 * onActivityCreated requests the detail or only binds it.
	 */
	private ShopDetail shopDetail;
	private FlakeView flakeView;

	/**
	 * Holds the most recent reward popup. Each showPopWindows call replaces it.
	 */
	private PopupWindow pop;

	public ShopDetailFragment() {

	}

	public ShopDetailFragment(String id) {
		this.id = id;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the no-argument constructor has run, so this key is the only source of the
		// shop id.
		if (savedInstanceState != null) {
			id = savedInstanceState.getString("id");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("id", id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shop_detail, null);

		this.mShopImage = (ImageView) view.findViewById(R.id.iv_shop);
		this.mShopNameText = (TextView) view.findViewById(R.id.tv_shop_name);
		this.mShopLocationText = (TextView) view
				.findViewById(R.id.tv_shop_location);
		this.mShopDescriptionText = (TextView) view.findViewById(R.id.tv_desc);
		this.mPhoneBtn = (ImageButton) view.findViewById(R.id.btn_phone);
		this.mBackButton = (ImageButton) view.findViewById(R.id.btn_back);
		this.mGetGoldButton = (ImageButton) view.findViewById(R.id.btn_get_gold);
		this.mGoodsListView = (ListView) view.findViewById(R.id.lv_goods);
		this.mGoldRulesbtn = (ImageButton) view.findViewById(R.id.btn_gold_rule);
		this.mGoldRulesbtn.setOnClickListener(this);

		this.mPhoneBtn.setOnClickListener(this);
		this.mBackButton.setOnClickListener(this);
		this.mGetGoldButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (this.mBitmapManager == null) {
			this.mBitmapManager = new BitmapManager(this.mActivity);
		}
		// The adapter is rebuilt every time the view is created, because the list view is new.
		// Goods reach it through refreshAdapter from the detail.
		this.mGoodAdapter = new GoodAdapter(this.mActivity, this.mGoods);
		this.mGoodsListView.setAdapter(this.mGoodAdapter);
		// The else branch repeats the binding done in getShopDetail's onSuccess. Keep the two in
		// step when changing what is shown.
		if (this.shopDetail == null) {
			getShopDetail();
		} else {
			this.phoneNumber = this.shopDetail.getTelephone();
			this.mBitmapManager.loadBitmap(this.shopDetail.getBanner_url(),
					this.mShopImage);
			this.mShopNameText.setText(this.shopDetail.getName());
			// An empty description leaves the layout's own text in place, while an empty address
			// hides the location row completely.
			if (!TextUtils.isEmpty(this.shopDetail.getDescription())) {
				this.mShopDescriptionText
						.setText(this.shopDetail.getDescription());
			}

			if (!TextUtils.isEmpty(this.shopDetail.getAddress())) {
				this.mShopLocationText.setVisibility(View.VISIBLE);
				this.mShopLocationText.setText(this.shopDetail.getAddress());
			} else {
				this.mShopLocationText.setVisibility(View.GONE);
			}
			this.mGoodAdapter.refreshAdapter(this.shopDetail.getGood_list());
		}

	}

	private void getShopDetail() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The token is added only when one exists, so the request also works for users who are not
		// logged in.
		if (!TextUtils.isEmpty(KanGYApplication.token)) {
			params.put("token", KanGYApplication.token);
		}
		params.put("id", this.id);
		new HttpManager(this.mActivity, true).post(URLS.SHOP_DETAIL_URL, params,
				ShopDetailResponse.class, new HttpManager.HttpListener() {

					@Override
					public void onSuccess(Response response) {
						ShopDetailResponse shopDetailResponse = (ShopDetailResponse) response;
						ShopDetailFragment.this.shopDetail = shopDetailResponse
								.get_data();
						ShopDetailFragment.this.phoneNumber = ShopDetailFragment.this.shopDetail
								.getTelephone();
						ShopDetailFragment.this.mBitmapManager
								.loadBitmap(ShopDetailFragment.this.shopDetail
										.getBanner_url(),
										ShopDetailFragment.this.mShopImage);
						ShopDetailFragment.this.mShopNameText
								.setText(ShopDetailFragment.this.shopDetail
										.getName());
						if (!TextUtils
								.isEmpty(ShopDetailFragment.this.shopDetail
										.getDescription())) {
							ShopDetailFragment.this.mShopDescriptionText
									.setText(ShopDetailFragment.this.shopDetail
											.getDescription());
						}

						if (!TextUtils.isEmpty(ShopDetailFragment.this.shopDetail
								.getAddress())) {
							ShopDetailFragment.this.mShopLocationText
									.setVisibility(View.VISIBLE);
							ShopDetailFragment.this.mShopLocationText
									.setText(ShopDetailFragment.this.shopDetail
											.getAddress());
						} else {
							ShopDetailFragment.this.mShopLocationText
									.setVisibility(View.GONE);
						}
						ShopDetailFragment.this.mGoodAdapter
								.refreshAdapter(ShopDetailFragment.this.shopDetail
										.getGood_list());
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.mActivity.removeContent();
			break;
		case R.id.btn_gold_rule:
			this.mActivity.replaceContent(
					new WebViewFragment(URLS.GOLD_ROLES_URL, "积分规则"), true);
			break;
		case R.id.btn_phone:
			if (!TextUtils.isEmpty(this.phoneNumber)) {
				// ACTION_CALL starts the call directly instead of opening the dialer with the
				// number filled in.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + this.phoneNumber));
				this.mActivity.startActivity(intent);
			}
			break;
		case R.id.btn_get_gold:
			// the reward shown is the shop's gold: none before its detail is in
			if (this.shopDetail != null && ((MainActivity) mActivity).checkIsLogin()) {
				HashMap<String, String> params = new HashMap<String, String>();
				// The claim pairs the current token with this fragment's shop id, not with the id
				// inside the detail.
				params.put("token", KanGYApplication.token);
				params.put("shop_id", id);
				new HttpManager(this.mActivity, true).post(
						URLS.EARN_SHOP_GOLD, params, Response.class,
						new HttpManager.HttpListener() {

							@Override
							public void onSuccess(Response response) {
								// The popup text is a plus sign followed by the shop's gold, so a
								// gold of 5 shows "+5". keepShown is false, so the popup closes
								// after the delay.
								showPopWindows(mShopImage, "+"
										+ shopDetail.getGold(), false);
							}
						});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Inflates the reward layout, adds a new FlakeView to it, and shows a full-screen popup
	 * centred over v. With keepShown true, no timer runs and the popup stays until it is touched
	 * outside or dismissed.
	 */
	private PopupWindow showPopWindows(View v, String moneyStr, boolean keepShown) {
		View view = this.mActivity.getLayoutInflater().inflate(
				R.layout.view_login_reward, null);
		TextView money = (TextView) view.findViewById(R.id.tv_money);
		money.setText(moneyStr);
		final LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
		flakeView = new FlakeView(this.mActivity);
		container.addView(flakeView);
		this.mActivity.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.BLACK));
		// LAYER_TYPE_NONE draws the flake view without an offscreen layer.
		flakeView.setLayerType(View.LAYER_TYPE_NONE, null);
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// A background drawable must be set for the popup's outside-touch handling to dismiss it.
		// It is set together with the outside-touchable and focusable flags.
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#30000000"));
		pop.setBackgroundDrawable(dw);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.showAtLocation(v, Gravity.CENTER, 0, 0);

		// dismiss the popup automatically after two seconds
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					// The sleep runs on a worker thread so the UI thread is not blocked. View
					// changes must go back to the UI thread, so they are posted with
					// runOnUiThread.
					ShopDetailFragment.this.mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The flake view is removed from its container before the popup
							// closes.
							container.removeAllViews();
							pop.dismiss();
							
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		// The timer thread is always created but started only when the popup should close on its
		// own.
		if(!keepShown){
			thread.start();
		}
		return pop;
	}
}
