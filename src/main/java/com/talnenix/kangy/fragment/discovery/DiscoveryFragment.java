/*
 * Runs a two-tab screen: a paged, searchable list of shops under a header row, and a paged grid of
 * products. Each list keeps its own page number, append flag and first-load flag. The
 * pull-to-refresh callbacks set these and call the loader. The loader's response either replaces
 * the list or is added to it, and then the layout is told whether the refresh or load-more
 * succeeded. Tapping a shop, a product or the consult button pushes a new fragment through the
 * host activity's content stack.
 */
package com.talnenix.kangy.fragment.discovery;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talnenix.kangy.R;
import com.talnenix.kangy.adapter.ProductAdapter;
import com.talnenix.kangy.adapter.ShopAdapter;
import com.talnenix.kangy.entity.Product;
import com.talnenix.kangy.entity.Shop;
import com.talnenix.kangy.entity.response.ProductResponse;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.entity.response.ShopResponse;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.fragment.WebViewFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.widget.pullable.PullToRefreshLayout;
import com.talnenix.kangy.utils.URLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiscoveryFragment extends BaseFragment {

	private ImageButton mShopBtn;
	private ImageButton mProductBtn;
	private ImageButton mConsultBtn;

	private LinearLayout mShopLayout;
	private LinearLayout mProductLayout;
	private LinearLayout mConsultLayout;

	private ListView mShopsListView;
	private ShopAdapter mShopAdapter;
	private List<Shop> mShops;
	private View shopHeaderView;
	/**
	 * Pages start at 1. A refresh resets the page to 1, and load-more raises it before the
	 * request, so each request carries the page it asks for.
	 */
	private int shopPage = 1;
	private PullToRefreshLayout mShopPRL;
	/**
	 * When set, a successful response is added to the current list (load-more). When clear, it
	 * replaces the list (refresh or search reset).
	 */
	private boolean isShopAppend;
	/**
	 * Stays true until the first successful shop response. While it is true, selecting the shop
	 * tab starts a load, and the flag is also passed as HttpManager's second argument.
	 */
	private boolean isShopFirst = true;
	/**
	 * Set when a search succeeds, and cleared only by a successful non-append shop load. While
	 * set, load-more requests nothing.
	 */
	private boolean isShopSearch;

	private GridView mProductGridView;
	private PullToRefreshLayout mProductPRL;
	private ProductAdapter mProductAdapter;
	private List<Product> mProducts;
	private int productPage = 1;
	private boolean isProductAppend;
	private boolean isProductFirst = true;

	private ImageButton mSearchBtn;
	private EditText mSearchText;

	/**
	 * Static, so every instance shares it: a newly created DiscoveryFragment opens on the tab
	 * chosen last.
	 */
	public static int selectTab = 0;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.discovery, null);
		this.shopHeaderView = inflater.inflate(R.layout.shop_header, null);
		
		this.mShopPRL = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		this.mShopsListView = (ListView) view.findViewById(R.id.lv_shop);

		this.mProductPRL = (PullToRefreshLayout) view.findViewById(R.id.prl_local_product);
		this.mProductGridView = (GridView) view.findViewById(R.id.gv_local_product);

		this.mShopLayout = (LinearLayout) view.findViewById(R.id.ll_shop);
		this.mProductLayout = (LinearLayout) view.findViewById(R.id.ll_local_product);

		this.mShopBtn = (ImageButton) view.findViewById(R.id.rb_shop);
		this.mProductBtn = (ImageButton) view.findViewById(R.id.rb_product);
		this.mConsultBtn = (ImageButton) view.findViewById(R.id.rb_gy_consult);

		// The header takes list position 0, which the shop click handler allows for. On older
		// platform versions a ListView accepts header views only before its adapter is set, which
		// happens later in onActivityCreated.
		this.mShopsListView.addHeaderView(this.shopHeaderView);

		this.mSearchBtn = (ImageButton) view.findViewById(R.id.btn_search);
		this.mSearchText = (EditText) view.findViewById(R.id.et_search_shop);

		this.mShopBtn.setOnClickListener(this);
		this.mProductBtn.setOnClickListener(this);
		this.mConsultBtn.setOnClickListener(this);
		this.mSearchBtn.setOnClickListener(this);
		this.mShopPRL.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				shopPage = 1;
				isShopAppend = false;
				getShops();
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if (isShopSearch) {
					// a search's shops come whole, with no more pages
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					return;
				}
				// With no shops loaded yet, load-more asks for page 1 instead of the next page.
				// Otherwise, after pages 1 and 2 have loaded, shopPage goes from 2 to 3.
				shopPage = mShops == null ? 1 : shopPage + 1;
				isShopAppend = true;
				getShops();
			}
		});
		this.mProductPRL.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				productPage = 1;
				isProductAppend = false;
				getProducts();
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Same rule as for shops: a null product list restarts at page 1, otherwise the
				// next page is requested.
				productPage = mProducts == null ? 1 : productPage + 1;
				isProductAppend = true;
				getProducts();
			}
		});
		this.mShopsListView.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				// position 0 is the header view
				if (position != 0) {
					// Rows sit one below their list index because of the header: tapping position
					// 3 opens mShops.get(2).
					Shop shop = DiscoveryFragment.this.mShops.get(position - 1);
					DiscoveryFragment.this.mActivity
							.replaceContent(
									new ShopDetailFragment(shop.getId()), true);
				}
			}
		});
		this.mProductGridView
				.setOnItemClickListener(new GridView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent,
							final View view, final int position, final long id) {
						// The grid has no header, so position indexes mProducts directly.
						Product product = DiscoveryFragment.this.mProducts
								.get(position);
						DiscoveryFragment.this.mActivity.replaceContent(
								new WebViewFragment(product.getPurchase_url(),
										DiscoveryFragment.this.mActivity
												.getString(R.string.product_detail)),
								true);
					}
				});
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Adapters are built only once per fragment instance. When the view is recreated, the
		// existing adapters are attached to the new list and grid instead of being rebuilt.
		if (this.mShopAdapter == null) {
			this.mShopAdapter = new ShopAdapter(this.mActivity, this.mShops);
		}
		this.mShopsListView.setAdapter(this.mShopAdapter);
		if (this.mProductAdapter == null) {
			this.mProductAdapter = new ProductAdapter(this.mActivity,
					this.mProducts);
		}
		this.mProductGridView.setAdapter(this.mProductAdapter);
		// Data is fetched here only for a tab that has never loaded successfully.
		setSelected();
	}

	/**
	 * Shows the layout and button state for selectTab, and loads that tab the first time it is
	 * shown. Values other than 0 and 1 change nothing.
	 */
	private void setSelected() {
		switch (selectTab) {
		case 0:
			this.mShopBtn.setBackgroundResource(R.drawable.btn_shop_on);
			this.mProductBtn.setBackgroundResource(R.drawable.btn_product);
			this.mShopLayout.setVisibility(View.VISIBLE);
			this.mProductLayout.setVisibility(View.GONE);
			if (this.isShopFirst) {
				getShops();
			}
			break;
		case 1:
			this.mShopBtn.setBackgroundResource(R.drawable.btn_shop);
			this.mProductBtn.setBackgroundResource(R.drawable.btn_product_on);
			this.mShopLayout.setVisibility(View.GONE);
			this.mProductLayout.setVisibility(View.VISIBLE);
			if (this.isProductFirst) {
				getProducts();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Posts productPage and routes the response by isProductAppend. It always finishes the
	 * matching pull-to-refresh action with SUCCEED or FAIL.
	 */
	private void getProducts() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(this.productPage));
		new HttpManager(this.mActivity,this.isProductFirst).post(URLS.PRODUCT_LSIT_URL,
				params, ProductResponse.class,
				new HttpManager.HttpListener2() {

					@Override
					public void onSuccess(Response response) {
						// Cleared only on success, so a failed first load is tried again each time
						// the product tab is selected.
						DiscoveryFragment.this.isProductFirst = false;
						ProductResponse productResponse = (ProductResponse) response;
						// On append, a null page adds nothing but load-more still reports success.
						// The list is created lazily if a previous replace left it null.
						if (DiscoveryFragment.this.isProductAppend) {
							if (productResponse.get_data() != null) {
								if (DiscoveryFragment.this.mProducts == null) {
									DiscoveryFragment.this.mProducts = new ArrayList<Product>();
								}
								DiscoveryFragment.this.mProducts.addAll(productResponse.get_data());
							}
							mProductPRL.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						} else {
							// A replace takes the response data as is. A null result leaves
							// mProducts null, so the next load-more asks for page 1.
							DiscoveryFragment.this.mProducts = productResponse
									.get_data();
							mProductPRL.refreshFinish(PullToRefreshLayout.SUCCEED);
						}
						DiscoveryFragment.this.mProductAdapter
								.refreshAdapter(DiscoveryFragment.this.mProducts);
					}

					@Override
					public void onFailed() {
						if (DiscoveryFragment.this.isProductAppend) {
							// Undoes the increment from onLoadMore, so the same page is asked for
							// again. If page 3 fails, productPage returns to 2 and the next
							// load-more requests 3 again.
							DiscoveryFragment.this.productPage--;
							mProductPRL.loadmoreFinish(PullToRefreshLayout.FAIL);
						} else {
							mProductPRL.refreshFinish(PullToRefreshLayout.FAIL);
						}
					}

				});
	}

	/**
	 * Replaces the shop list with the search result and switches on search mode. It calls neither
	 * refreshFinish nor loadmoreFinish, and it leaves isShopFirst as it is.
	 */
	private void searchShops(String key) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		new HttpManager(this.mActivity, true).post(URLS.SHOP_SEARCH_URL, params,
				ShopResponse.class, new HttpManager.HttpListener() {

					@Override
					public void onSuccess(Response response) {
						ShopResponse shopResponse = (ShopResponse) response;
						DiscoveryFragment.this.isShopSearch = true;
						DiscoveryFragment.this.mShops = shopResponse.get_data();
						DiscoveryFragment.this.mShopAdapter
								.refreshAdapter(DiscoveryFragment.this.mShops);
					}

				});
	}
	
	/**
	 * Shop counterpart of getProducts, with the same page, append and first-load handling, plus
	 * leaving search mode on a replace.
	 */
	private void getShops() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(this.shopPage));
		new HttpManager(this.mActivity,this.isShopFirst).post(URLS.SHOP_LIST_URL, params,
				ShopResponse.class, new HttpManager.HttpListener2() {

					@Override
					public void onSuccess(Response response) {
						DiscoveryFragment.this.isShopFirst = false;
						ShopResponse shopResponse = (ShopResponse) response;
						if (DiscoveryFragment.this.isShopAppend) {
							if (shopResponse.get_data() != null) {
								if (DiscoveryFragment.this.mShops == null) {
									DiscoveryFragment.this.mShops = new ArrayList<Shop>();
								}
								DiscoveryFragment.this.mShops.addAll(shopResponse.get_data());
							}
							mShopPRL.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						} else {
							// A full reload ends search mode, so load-more pages through all shops
							// again.
							DiscoveryFragment.this.isShopSearch = false;
							DiscoveryFragment.this.mShops = shopResponse.get_data();
							mShopPRL.refreshFinish(PullToRefreshLayout.SUCCEED);
						}
						DiscoveryFragment.this.mShopAdapter
								.refreshAdapter(DiscoveryFragment.this.mShops);
					}

					@Override
					public void onFailed() {
						if (DiscoveryFragment.this.isShopAppend) {
							// Rolls the page back after a failed load-more so the next attempt
							// requests the same page.
							DiscoveryFragment.this.shopPage--;
							mShopPRL.loadmoreFinish(PullToRefreshLayout.FAIL);
						} else {
							mShopPRL.refreshFinish(PullToRefreshLayout.FAIL);
						}
					}


				});
	}

	@Override
	public void onClick(final View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rb_shop:
			// Tapping the tab already shown does nothing, so its data is not reloaded.
			if (selectTab != 0) {
				selectTab = 0;
				setSelected();
			}
			break;
		case R.id.rb_product:
			if (selectTab != 1) {
				selectTab = 1;
				setSelected();
			}
			break;
		case R.id.rb_gy_consult:
			this.mActivity.replaceContent(new WebViewFragment("http://www.news-portal.example/",
					this.mActivity.getString(R.string.gy_consult)), true);
			break;
		case R.id.btn_search:
			String key = this.mSearchText.getText().toString();
			// Both paths reset to page 1 in replace mode. An empty key therefore acts as a full
			// refresh, and a later load-more continues from page 2.
			this.shopPage = 1;
			this.isShopAppend = false;
			// Only an empty or null key falls back to the full list. A key of only spaces is not
			// empty and is sent as a search.
			if (!TextUtils.isEmpty(key)) {
				searchShops(key);
			} else {
				getShops();
			}
			break;
		default:
			break;
		}
	}
}
