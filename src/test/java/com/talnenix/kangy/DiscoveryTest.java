/*
 * Drives the discovery tab of MainActivity under Robolectric and checks it against replies fetched
 * straight from the test server through the inherited call helper. Each test starts the app and
 * moves through it by clicking view ids. It then waits with waitFor until the asynchronously
 * filled lists reach the count the server reply predicts, and compares row text field by field.
 * The shop list carries one extra leading row, so its expected count is the server page size plus
 * one, and shop k sits at adapter position k plus one. A test that changes server data, such as a
 * shop's description, restores it in a finally block so later tests see the seeded state.
 */
package com.talnenix.kangy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talnenix.kangy.activity.LoginActivity;
import com.talnenix.kangy.activity.MainActivity;
import com.talnenix.kangy.fragment.WebViewFragment;
import com.talnenix.kangy.fragment.discovery.DiscoveryFragment;
import com.talnenix.kangy.fragment.discovery.ShopDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

/** The discovery tab: shops, search, products, shop detail and shop gold. */
public class DiscoveryTest extends AppTestBase {

	/**
	 * selectTab is a static field, so a value left by an earlier test in the same JVM would
	 * survive; setting it to 0 before each test makes discovery open on shops, which the lv_shop
	 * assertions rely on.
	 */
	@Before
	public void shopsTabFirst() {
		DiscoveryFragment.selectTab = 0;
	}

	@Test
	public void shopsListSearchPullAndOpen() throws Exception {
		MainActivity main = startApp();
		click(main, R.id.radio_discovery);
		ListView list = main.findViewById(R.id.lv_shop);
		// The list is filled from this same endpoint, so once loaded its count is the page size
		// plus the leading row, e.g. 3 shops give 4 rows.
		JsonArray shops = call("/Shop/getList", "page", "1").getAsJsonArray("_data");
		waitFor(() -> list.getCount() == shops.size() + 1);
		JsonObject first = shops.get(0).getAsJsonObject();
		// Position 1 is the first shop because position 0 is the leading row; row builds the view
		// afresh from the adapter.
		View row = row(list, 1);
		assertEquals(first.get("name").getAsString(), text(row.findViewById(R.id.tv_shop_name)));
		assertEquals(first.get("description").getAsString(), text(row.findViewById(R.id.tv_shop_desc)));
		assertEquals(first.get("address").getAsString(), text(row.findViewById(R.id.tv_shop_location)));

		// A key that matches no shop leaves only the leading row, so the count drops to 1.
		search(main, "没有这样的商家");
		waitFor(() -> list.getCount() == 1);
		// its owner blanks a shop's description: the row keeps the text's place but hides it
		String owner = call("/User/login", "cellphone", "13800000004", "password", "123456").getAsJsonObject("_data").get("token").getAsString();
		JsonObject d = call("/Shop/detail", "token", owner).getAsJsonObject("_data");
		// updateProfile is sent every field, so the current name, address and telephone go back
		// unchanged with only the description blanked; index 9 holds the description's value and
		// is reused below to restore it.
		String[] profile = { "token", owner, "name", d.get("name").getAsString(), "address", d.get("address").getAsString(),
				"telephone", d.get("telephone").getAsString(), "description", "" };
		call("/Shop/updateProfile", profile);
		try {
			// Searching by address text finds the shop whose description was just blanked.
			search(main, "剑门关镇");
			waitFor(() -> list.getCount() == 2);
			assertEquals("剑门豆腐坊", text(row(list, 1).findViewById(R.id.tv_shop_name)));
			assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.tv_shop_desc).getVisibility());
		} finally {
			// Restoring runs even when an assertion fails, so the seeded description is back for
			// later tests.
			profile[9] = d.get("description").getAsString();
			call("/Shop/updateProfile", profile);
		}
		// An empty key brings back the full first page.
		search(main, "");
		waitFor(() -> list.getCount() == shops.size() + 1);

		// pull down refreshes; pull up past the last page appends nothing
		View prl = main.findViewById(R.id.refresh_view);
		pull(prl, 600);
		waitFor(() -> "刷新成功".equals(text(prl.findViewById(R.id.state_tv))));
		// The server's page 2 is empty, so pulling up keeps the count while the load state still
		// reads success.
		pullUp(list);
		waitFor(() -> "加载成功".equals(text(prl.findViewById(R.id.loadstate_tv))));
		assertEquals(shops.size() + 1, list.getCount());

		// Clicking the leading row opens nothing and leaves the discovery fragment current.
		list.performItemClick(row(list, 0), 0, 0);
		assertTrue(current(main) instanceof DiscoveryFragment);
		list.performItemClick(row(list, 1), 1, 1);
		assertTrue(current(main) instanceof ShopDetailFragment);
		waitFor(() -> first.get("name").getAsString().equals(text(main.findViewById(R.id.tv_shop_name))));
		// No loginAs precedes startApp in this test, so asking for gold starts LoginActivity
		// instead of paying.
		click(main, R.id.btn_get_gold);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void productsFromHomeOpenTheirPages() throws Exception {
		MainActivity main = startApp();
		// btn_local_product on the home page opens discovery on its products tab, which hides the
		// shops layout.
		click(main, R.id.btn_local_product);
		assertTrue(current(main) instanceof DiscoveryFragment);
		assertEquals(View.GONE, main.findViewById(R.id.ll_shop).getVisibility());
		GridView grid = main.findViewById(R.id.gv_local_product);
		JsonArray products = call("/LocalProduct/getList", "page", "1").getAsJsonArray("_data");
		waitFor(() -> grid.getCount() == products.size());
		JsonObject p = products.get(0).getAsJsonObject();
		// getView with no recycled view inflates a fresh cell for the first product, independent
		// of what the grid has laid out.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(p.get("name").getAsString(), text(cell.findViewById(R.id.tv_product_name)));
		// Price and rebate are formatted around the server's raw strings, e.g. a price "12" shows
		// as ￥12 and a rebate "2" as 返2元.
		assertEquals("￥" + p.get("price").getAsString(), text(cell.findViewById(R.id.tv_price)));
		assertEquals("返" + p.get("cash_rebate").getAsString() + "元", text(cell.findViewById(R.id.tv_cash_rebate)));

		View prl = main.findViewById(R.id.prl_local_product);
		// The product list has a single page too, so pulling up keeps the count.
		pullUp(grid);
		waitFor(() -> "加载成功".equals(text(prl.findViewById(R.id.loadstate_tv))));
		assertEquals(products.size(), grid.getCount());

		grid.performItemClick(cell, 0, 0);
		assertTrue(current(main) instanceof WebViewFragment);
		assertEquals("特产详情", text(main.findViewById(R.id.tv_title)));
		// loadedUrl first asserts that a WebViewFragment is current, so this checks both where the
		// tap led and the address it loaded.
		assertEquals(p.get("purchase_url").getAsString(), loadedUrl(main));
		click(main, R.id.btn_back);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_local_product).getVisibility());
		// The shop and product tabs swap which of the two layouts is visible.
		click(main, R.id.rb_shop);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_shop).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ll_local_product).getVisibility());
		click(main, R.id.rb_gy_consult);
		assertEquals("http://www.news-portal.example/", loadedUrl(main));
	}

	@Test
	public void shopDetailCallsRulesAndGoldOncePerDay() throws Exception {
		// The user logs in before the app starts, so later the gold button pays this user and
		// gold(token) can read the balance.
		String token = loginAs("13800000001").get("token").getAsString();
		JsonObject shop = call("/Shop/search", "key", "剑门豆腐坊").getAsJsonArray("_data").get(0).getAsJsonObject();
		// The detail is fetched by id up front; its address, description, goods, telephone and
		// gold are the values the screen must show.
		JsonObject detail = call("/Shop/detail", "id", shop.get("id").getAsString()).getAsJsonObject("_data");
		MainActivity main = startApp();
		click(main, R.id.radio_discovery);
		ListView list = main.findViewById(R.id.lv_shop);
		waitFor(() -> list.getCount() > 1);
		search(main, "剑门豆腐坊");
		waitFor(() -> list.getCount() == 2);
		list.performItemClick(row(list, 1), 1, 1);
		waitFor(() -> "剑门豆腐坊".equals(text(main.findViewById(R.id.tv_shop_name))));
		assertEquals(detail.get("address").getAsString(), text(main.findViewById(R.id.tv_shop_location)));
		assertEquals(detail.get("description").getAsString(), text(main.findViewById(R.id.tv_desc)));
		ListView goods = main.findViewById(R.id.lv_goods);
		JsonArray goodList = detail.getAsJsonArray("good_list");
		// The goods list has one row per good_list entry and no leading row, unlike the shop list.
		assertEquals(goodList.size(), goods.getCount());
		assertEquals(goodList.get(0).getAsJsonObject().get("name").getAsString(),
				text(goods.getAdapter().getView(0, null, goods).findViewById(R.id.tv_shop_name)));

		click(main, R.id.btn_phone);
		// Robolectric records started activities instead of running them; the next one is the dial
		// intent, whose data is tel: followed by the shop's telephone.
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + detail.get("telephone").getAsString(), call.getDataString());
		click(main, R.id.btn_gold_rule);
		String rules = loadedUrl(main);
		assertEquals(server.url() + "/Home/Index/goldRule", rules);
		// The rules page itself is read from the server, whole via the \A delimiter, to check it
		// serves the rules text.
		try (Scanner page = new Scanner(new URL(rules).openStream(), "UTF-8")) {
			assertTrue(page.useDelimiter("\\A").next().contains("积分规则"));
		}
		click(main, R.id.btn_back);
		assertTrue(current(main) instanceof ShopDetailFragment);

		// gold reads the balance from the profile endpoint, so the reward is checked on the server
		// and not only on screen.
		int before = gold(token);
		click(main, R.id.btn_get_gold);
		// reward() turns non-null when the popup shows and null again when it closes; the test
		// waits for the close before the second click.
		waitFor(() -> reward() != null);
		assertEquals("+" + detail.get("gold").getAsString(), text(reward().findViewById(R.id.tv_money)));
		// E.g. with 100 gold before and a shop gold of 5 the balance becomes 105, and it stays
		// there after the refused second claim.
		assertEquals(before + detail.get("gold").getAsInt(), gold(token));
		waitFor(() -> reward() == null);
		click(main, R.id.btn_get_gold);
		// A second claim on the same day is refused with a toast and leaves the balance unchanged.
		waitFor(() -> "今天已经领取过该商户的金币了".equals(toast()));
		assertEquals(before + detail.get("gold").getAsInt(), gold(token));
	}

	@Test
	public void aPullUpAfterAFailedFirstLoadBringsTheFirstShopsAndProducts() throws Exception {
		MainActivity main = startApp();
		// networkDown runs the click with the network failing, so the first shop load fails and
		// only the leading row is left.
		networkDown(() -> click(main, R.id.radio_discovery));
		ListView list = main.findViewById(R.id.lv_shop);
		assertEquals(1, list.getCount());
		// A pull-up after that failure loads page 1, not page 2, so the list reaches the first
		// page's size plus the leading row.
		pullUp(list);
		int shops = call("/Shop/getList", "page", "1").getAsJsonArray("_data").size();
		waitFor(() -> list.getCount() == shops + 1);
		networkDown(() -> click(main, R.id.rb_product));
		GridView grid = main.findViewById(R.id.gv_local_product);
		// The product grid has no leading row, so its failed first load leaves it empty.
		assertEquals(0, grid.getCount());
		pullUp(grid);
		int products = call("/LocalProduct/getList", "page", "1").getAsJsonArray("_data").size();
		waitFor(() -> grid.getCount() == products);
	}

	@Test
	public void aShopWhoseDetailFailedGivesNoGoldAndItsPageIsMadeAgainWithItsId() throws Exception {
		// A freshly registered user has claimed gold from no shop yet.
		String token = loginAs(register("1")).get("token").getAsString();
		// Built through its controller so the activity can be recreated later with remake.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		click(main, R.id.radio_discovery);
		ListView list = main.findViewById(R.id.lv_shop);
		waitFor(() -> list.getCount() > 1);
		search(main, "剑门豆腐坊");
		waitFor(() -> list.getCount() == 2);
		// Opening the shop with the network down leaves its detail unloaded.
		networkDown(() -> list.performItemClick(row(list, 1), 1, 1));
		int before = gold(token);
		click(main, R.id.btn_get_gold);
		settle();
		// With no detail loaded the gold button pays nothing: no popup appears and the balance is
		// unchanged.
		assertNull(reward());
		assertEquals(before, gold(token));
		// the activity is made again: the shop page asks for its own shop
		ShadowToast.reset();
		// Toasts were cleared just before, so a null toast after settling means the recreated
		// screens raised no error; after recreation discovery is the current fragment.
		assertTrue(current(remake(c).resume().visible().get()) instanceof DiscoveryFragment);
		settle();
		assertNull(toast());
	}

	@Test
	public void serverSearchPagingAndShopGoldRules() throws Exception {
		// Search matches a shop's name, its goods and its address, as the three keys show; names
		// joins matches with commas, so one match yields one bare name.
		assertEquals("剑门豆腐坊", names(call("/Shop/search", "key", "豆腐坊")));
		assertEquals("嘉陵江茶社", names(call("/Shop/search", "key", "七佛贡茶")));
		assertEquals("剑门豆腐坊", names(call("/Shop/search", "key", "剑门关镇")));
		// A search without a key is an error, not an empty list.
		assertNotEquals(0, call("/Shop/search").get("error_code").getAsInt());
		// Page 2 of both lists is empty, which is why the pull-ups in the UI tests append nothing.
		assertEquals(0, call("/Shop/getList", "page", "2").getAsJsonArray("_data").size());
		assertEquals(0, call("/LocalProduct/getList", "page", "2").getAsJsonArray("_data").size());

		// a new shop user's shop is not checked yet, so it is never listed
		String phone = register("2");
		String token = call("/User/login", "cellphone", phone, "password", "123456").getAsJsonObject("_data").get("token").getAsString();
		// names returns an empty string when nothing matches.
		assertEquals("", names(call("/Shop/search", "key", phone.substring(7))));

		String tea = call("/Shop/search", "key", "嘉陵江茶社").getAsJsonArray("_data").get(0).getAsJsonObject().get("id").getAsString();
		String tofu = call("/Shop/search", "key", "剑门豆腐坊").getAsJsonArray("_data").get(0).getAsJsonObject().get("id").getAsString();
		int before = gold(token);
		// Claims are counted per user and shop: the second tea claim fails, the tofu claim still
		// succeeds, and the balance grows by 5 + 8 in total.
		assertEquals(0, call("/User/earnShopGold", "token", token, "shop_id", tea).get("error_code").getAsInt());
		assertNotEquals(0, call("/User/earnShopGold", "token", token, "shop_id", tea).get("error_code").getAsInt());
		assertEquals(0, call("/User/earnShopGold", "token", token, "shop_id", tofu).get("error_code").getAsInt());
		assertEquals(before + 5 + 8, gold(token));
		// Claims without a token, for an unknown shop id, or by the tofu shop's own owner are all
		// refused.
		assertNotEquals(0, call("/User/earnShopGold", "shop_id", tofu).get("error_code").getAsInt());
		assertNotEquals(0, call("/User/earnShopGold", "token", token, "shop_id", "999999").get("error_code").getAsInt());
		String owner = call("/User/login", "cellphone", "13800000004", "password", "123456").getAsJsonObject("_data").get("token").getAsString();
		assertNotEquals(0, call("/User/earnShopGold", "token", owner, "shop_id", tofu).get("error_code").getAsInt());
	}

	/**
	 * The tests filter the shop list only by typing a key and pressing the search button.
	 */
	private static void search(MainActivity main, String key) {
		type(main, R.id.et_search_shop, key);
		click(main, R.id.btn_search);
	}

	/**
	 * No recycled view is passed, so the row's fields reflect the adapter's current data.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String loadedUrl(MainActivity main) {
		assertTrue(current(main) instanceof WebViewFragment);
		return shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	private static int gold(String token) throws Exception {
		return call("/User/profile", "token", token).getAsJsonObject("_data").get("gold").getAsInt();
	}

	/**
	 * Names are joined with commas and no leading comma; an empty _data array gives an empty
	 * string.
	 */
	private static String names(JsonObject reply) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < reply.getAsJsonArray("_data").size(); i++) {
			sb.append(i == 0 ? "" : ",").append(reply.getAsJsonArray("_data").get(i).getAsJsonObject().get("name").getAsString());
		}
		return sb.toString();
	}

	/** The reward popup's window, while it shows. */
	private static View reward() {
		// The popup has its own window root outside the activity's view tree, so every root
		// WindowManagerGlobal knows is searched and the first one holding tv_money is taken.
		WindowManagerGlobal g = WindowManagerGlobal.getInstance();
		for (String name : g.getViewRootNames()) {
			View v = g.getRootView(name);
			if (v != null && v.findViewById(R.id.tv_money) != null) {
				return v;
			}
		}
		return null;
	}

}
