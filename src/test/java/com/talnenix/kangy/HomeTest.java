/*
 * Checks the home page and what it leads to: the version prompt, the news ticker and tiles, feed
 * categories with paging, places and the web page. Navigation runs through clicks and back, and
 * view() looks inside the current fragment's own view, so a lookup after navigating finds the new
 * screen's views. Expected values come from the server through call. The paging test adds reposts
 * and deletes them in finally, so the seeded category keeps its size for other tests.
 */
package com.talnenix.kangy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnenix.kangy.activity.MainActivity;
import com.talnenix.kangy.fragment.WebViewFragment;
import com.talnenix.kangy.fragment.discovery.DiscoveryFragment;
import com.talnenix.kangy.fragment.dynamic.PostDetailFragment;
import com.talnenix.kangy.fragment.mypage.MypageFragment;
import com.talnenix.kangy.fragment.top.CategoryDetailFragment;
import com.talnenix.kangy.fragment.top.CategoryFragment;
import com.talnenix.kangy.fragment.top.GYSJByCategoryFragment;
import com.talnenix.kangy.fragment.top.GYSJDetailFragment;
import com.talnenix.kangy.fragment.top.GYSJFragment;
import com.talnenix.kangy.fragment.top.TopFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The home area: version check, home tiles, feed categories with pull to refresh, places, web pages. */
public class HomeTest extends AppTestBase {

	@After
	public void resetDiscoveryTab() {
		// selectTab is static and so outlives a test; this class opens discovery on its products
		// tab, and the field is put back to 0 so later tests start on shops.
		DiscoveryFragment.selectTab = 0;
	}

	@Test
	public void updateOpensItsUrlOncePerRunAndNoneWhenCurrent() throws Exception {
		// Setting the flag makes this start run the version check.
		KanGYApplication.isNeedVersionCheck = true;
		MainActivity main = startApp();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(update).getMessage().toString().startsWith("看广元 1.1："));
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the click posted before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(server.url() + "/download/kangy-1.1.apk", opened.getDataString());
		assertFalse(update.isShowing());
		click(main, R.id.radio_dynamic);
		click(main, R.id.radio_top);
		settle();
		// Switching tabs and settling shows no new dialog: the latest is still the first one, so
		// the prompt comes once per run.
		assertSame(update, ShadowAlertDialog.getLatestAlertDialog());

		// the app sends its own versionName; the server offers only a newer one
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.1";
		// With the installed versionName raised to the offered one, the check runs and clears its
		// flag without a new dialog.
		KanGYApplication.isNeedVersionCheck = true;
		startApp();
		waitFor(() -> !KanGYApplication.isNeedVersionCheck);
		assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
		// 1.10 is answered as current while 1.0.9 still gets a download url.
		assertEquals("已是最新版本", call("/Help/checkUpdate", "version", "1.10").get("error_msg").getAsString());
		assertTrue(call("/Help/checkUpdate", "version", "1.0.9").getAsJsonObject("_data").has("url"));
	}

	@Test
	public void homeTilesOpenTheNewsPostsPlacesAndProducts() throws Exception {
		JsonObject home = call("/Other/getHomePage").getAsJsonObject("_data");
		MainActivity main = startApp();
		TextSwitcher ticker = main.findViewById(R.id.textSwitcher);
		String first = title(ticker);
		// The title is read after the ticker has changed, and the click must open the news item
		// with that title.
		waitFor(() -> !title(ticker).equals(first)); // the ticker cycles
		String shown = title(ticker);
		click(main, R.id.textSwitcher);
		assertTrue(current(main) instanceof WebViewFragment);
		String url = null;
		// The url is looked up by title among the home reply's news; if a title repeats, the last
		// match is kept.
		for (JsonElement n : home.getAsJsonArray("news")) {
			if (n.getAsJsonObject().get("title").getAsString().equals(shown)) {
				url = n.getAsJsonObject().get("url").getAsString();
			}
		}
		assertEquals(url, shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
		back(main);

		// Tile i opens the i-th entry of the home reply's feed and place arrays, e.g. iv_share_2
		// the second feed entry.
		int[] posts = { R.id.iv_share_1, R.id.iv_share_2, R.id.iv_share_3 };
		int[] places = { R.id.iv_movie_1, R.id.iv_movie_2, R.id.iv_movie_3 };
		for (int i = 0; i < 3; i++) {
			click(main, posts[i]);
			assertTrue(current(main) instanceof PostDetailFragment);
			String content = home.getAsJsonArray("feed").get(i).getAsJsonObject().get("title").getAsString();
			// The detail's content arrives after the fragment shows, so the test waits for it.
			waitFor(() -> text(view(main, R.id.tv_content)).equals(content));
			back(main);
			click(main, places[i]);
			assertTrue(current(main) instanceof GYSJDetailFragment);
			String name = home.getAsJsonArray("place").get(i).getAsJsonObject().get("title").getAsString();
			waitFor(() -> text(view(main, R.id.tv_title)).equals(name));
			back(main);
		}
		click(main, R.id.btn_local_product);
		assertTrue(current(main) instanceof DiscoveryFragment);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_local_product).getVisibility());
	}

	@Test
	public void categoryGridOpensPostsByCategoryAndTheirPages() throws Exception {
		loginAs("13800000001");
		MainActivity main = startApp();
		click(main, R.id.btn_more1);
		assertTrue(current(main) instanceof CategoryFragment);
		back(main);
		openCategory(main, "美食");
		// Category 4 is the one 美食 opens, as CategoryDetailFragment("4", "美食") below shows.
		JsonArray food = call("/Feed/getListByCate", "cate_id", "4").getAsJsonArray("_data");
		AdapterView<?> grid = (AdapterView<?>) view(main, R.id.gv_post);
		waitFor(() -> grid.getAdapter().getCount() == food.size());
		JsonObject post = food.get(0).getAsJsonObject();
		View item = grid.getAdapter().getView(0, null, grid);
		assertEquals(post.get("nickname").getAsString(), text(item.findViewById(R.id.tv_user_name)));
		assertEquals("美食", text(item.findViewById(R.id.tv_category)));
		item.findViewById(R.id.iv_head).performClick();
		assertTrue(current(main) instanceof MypageFragment);
		// The avatar opens the author's page, checked by the nickname it loads.
		waitFor(() -> text(view(main, R.id.tv_user_name)).equals(post.get("nickname").getAsString()));
		back(main);
		// The grid is looked up again after back rather than reusing the earlier reference.
		AdapterView<?> again = (AdapterView<?>) view(main, R.id.gv_post);
		again.performItemClick(null, 0, 0);
		assertTrue(current(main) instanceof PostDetailFragment);
		waitFor(() -> text(view(main, R.id.tv_content)).equals(post.get("content").getAsString()));
		// the server's paging rules: an unknown category or a bad page number is an error
		assertEquals("分类不存在", call("/Feed/getListByCate", "cate_id", "999").get("error_msg").getAsString());
		assertEquals("参数错误：page", call("/Feed/getListByCate", "cate_id", "4", "page", "x").get("error_msg").getAsString());
	}

	@Test
	public void pullDownRefreshesPullUpAppendsAndFailuresAreReported() throws Exception {
		// A seeded user makes the reposts; category 11 is the one opened as 家居 below.
		String token = call("/User/login", "cellphone", "13800000003", "password", "123456").getAsJsonObject("_data")
				.get("token").getAsString();
		JsonArray home = call("/Feed/getListByCate", "cate_id", "11").getAsJsonArray("_data");
		String orig = home.get(0).getAsJsonObject().get("id").getAsString();
		int before = home.size(); // 10 reposts make two pages
		List<String> reposts = new ArrayList<>();
		// Each repost of the category's first post lands in the same category, so it outgrows one
		// page of 10.
		for (int i = 0; i < 10; i++) {
			call("/Feed/repost", "token", token, "feed_id", orig);
		}
		for (JsonElement p : call("/Feed/getListByCate", "cate_id", "11").getAsJsonArray("_data")) {
			// Reposts are marked by an original field; their ids are kept so the finally block can
			// delete them.
			if (p.getAsJsonObject().has("original")) {
				reposts.add(p.getAsJsonObject().get("id").getAsString());
			}
		}
		try {
			MainActivity main = startApp();
			openCategory(main, "家居");
			AbsListView grid = (AbsListView) view(main, R.id.gv_post);
			View layout = view(main, R.id.refresh_view);
			// The first page holds 10 posts; the pull-up adds the rest, before plus 10 in all.
			waitFor(() -> grid.getAdapter().getCount() == 10);
			pullUp(grid);
			waitFor(() -> grid.getAdapter().getCount() == before + 10);
			assertEquals("加载成功", text(view(main, R.id.loadstate_tv)));
			pullUp(grid); // past the last page: nothing more
			waitFor(() -> text(view(main, R.id.loadstate_tv)).equals("加载成功"));
			assertEquals(before + 10, grid.getAdapter().getCount());

			// With two reposts gone, a refresh shows only the first page: min(10, before + 8)
			// rows, e.g. before = 3 gives 11 posts and 10 shown.
			call("/Feed/del", "token", token, "id", reposts.remove(0));
			call("/Feed/del", "token", token, "id", reposts.remove(0));
			grid.setSelection(0);
			pull(layout, 400);
			waitFor(() -> text(view(main, R.id.state_tv)).equals("刷新成功"));
			assertEquals(Math.min(10, before + 8), grid.getAdapter().getCount());

			// Failures leave the rows as they were: a failed refresh shows its state text and the
			// network toast, a failed pull-up its load failure, and the count is unchanged.
			networkDown(() -> {
				pull(layout, 400);
				waitFor(() -> text(view(main, R.id.state_tv)).equals("刷新失败"));
				assertEquals("网络连接失败，请稍后重试", toast());
				pullUp(grid);
				waitFor(() -> text(view(main, R.id.loadstate_tv)).equals("加载失败"));
			});
			assertEquals(Math.min(10, before + 8), grid.getAdapter().getCount());
		} finally {
			// Remaining reposts are removed whatever the outcome, so the category returns to its
			// seeded size.
			for (String id : reposts) {
				call("/Feed/del", "token", token, "id", id);
			}
		}
	}

	@Test
	public void placesByCategoryAndPlaceDetail() throws Exception {
		MainActivity main = startApp();
		click(main, R.id.btn_more2);
		assertTrue(current(main) instanceof GYSJFragment);
		back(main);
		click(main, R.id.btn_gysj);
		ListView cates = (ListView) view(main, R.id.lv_gysj);
		// Two place categories are seeded; row 1, 人文古迹, has four places in its grid.
		waitFor(() -> cates.getAdapter().getCount() == 2);
		View row = cates.getAdapter().getView(1, null, cates);
		assertEquals("人文古迹", text(row.findViewById(R.id.tv_cate)));
		AdapterView<?> grid = row.findViewById(R.id.gv_place);
		assertEquals(4, grid.getAdapter().getCount());
		// This place has no description and no videos, so both sections are hidden.
		grid.performItemClick(null, 3, 3);
		assertTrue(current(main) instanceof GYSJDetailFragment);
		waitFor(() -> text(view(main, R.id.tv_title)).equals("凤凰楼"));
		assertEquals("利州区凤凰山", text(view(main, R.id.tv_location)));
		assertEquals(View.GONE, view(main, R.id.tv_place_desc).getVisibility());
		assertEquals(View.GONE, view(main, R.id.tv_video).getVisibility());
		back(main);

		// The row's more button lists the whole category.
		row.findViewById(R.id.btn_more).performClick();
		assertTrue(current(main) instanceof GYSJByCategoryFragment);
		assertEquals("人文古迹", text(view(main, R.id.tv_title)));
		ListView list = (ListView) view(main, R.id.lv_gysj);
		waitFor(() -> list.getAdapter().getCount() == 4);
		View item = list.getAdapter().getView(1, null, list);
		assertEquals("千佛崖", text(item.findViewById(R.id.tv_place_name)));
		assertEquals("利州区", text(item.findViewById(R.id.tv_location)));
		list.performItemClick(null, 1, 1);
		waitFor(() -> text(view(main, R.id.tv_title)).equals("千佛崖"));
		assertEquals("南北朝至唐代的摩崖石刻。", text(view(main, R.id.tv_place_desc)));
		assertEquals(View.VISIBLE, view(main, R.id.tv_video).getVisibility());
		ListView videos = (ListView) view(main, R.id.lv_place_video);
		assertEquals(2, videos.getAdapter().getCount());
		// Panorama and video open outside the app through started intents, identified by their
		// data strings' endings.
		view(main, R.id.iv_panorama).performClick();
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("_pano_full.jpg"));
		videos.performItemClick(null, 1, 1);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertTrue(play.getDataString().endsWith("_v2.mp4"));
		assertEquals("景点不存在", call("/Place/detail", "place_id", "999").get("error_msg").getAsString());
	}

	@Test
	public void webPageShowsTitleAndProgressLoadsUrlAndBackReturns() {
		MainActivity main = startApp();
		click(main, R.id.btn_gy_news);
		assertTrue(current(main) instanceof WebViewFragment);
		assertEquals("广元资讯", text(view(main, R.id.tv_title)));
		WebView web = (WebView) view(main, R.id.webview);
		assertEquals("http://www.gyxww.cn/", shadowOf(web).getLastLoadedUrl());
		// The progress bar is the WebView's first child; progress below 100 shows it with that
		// value and 100 hides it.
		ProgressBar bar = (ProgressBar) web.getChildAt(0);
		// The chrome client is driven by hand, since Robolectric's WebView loads no page to report
		// progress.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
		click(main, R.id.btn_back);
		assertTrue(current(main) instanceof TopFragment);
	}

	@Test
	public void categoryPullUpAfterAFailedFirstLoadBringsItsFirstPage() throws Exception {
		MainActivity main = startApp();
		// The fragment is placed directly while the network is down, so its first load fails and
		// the grid is empty; the pull-up then fetches page 1.
		networkDown(() -> main.replaceContent(new CategoryDetailFragment("4", "美食"), true));
		AbsListView grid = (AbsListView) view(main, R.id.gv_post);
		assertEquals(0, grid.getCount());
		pullUp(grid);
		int food = call("/Feed/getListByCate", "cate_id", "4").getAsJsonArray("_data").size();
		waitFor(() -> grid.getCount() == food);
	}

	/** The ticker's title; under Robolectric its ViewAnimator shadow may show the empty child (robolectric#3319). */
	private static String title(TextSwitcher ticker) {
		String t = text(ticker.getCurrentView());
		return t.isEmpty() ? text(ticker.getNextView()) : t;
	}

	private static View view(MainActivity main, int id) {
		// Searching the current fragment's view, not the whole activity, makes an id that also
		// exists on another screen resolve in the one shown.
		return current(main).getView().findViewById(id);
	}

	/** From the home page through the category grid into the named category. */
	private static void openCategory(MainActivity main, String name) {
		// The category grid is reached from the home page through btn_take_photo_at_hands, and its
		// items load asynchronously.
		click(main, R.id.btn_take_photo_at_hands);
		AdapterView<?> cates = (AdapterView<?>) view(main, R.id.gv_genre_list);
		waitFor(() -> cates.getAdapter().getCount() > 0);
		// Every item whose name matches is clicked, so the names must be unique for a single
		// category to open.
		for (int i = 0; i < cates.getAdapter().getCount(); i++) {
			if (text(cates.getAdapter().getView(i, null, cates).findViewById(R.id.tv_genre_name)).equals(name)) {
				cates.performItemClick(null, i, i);
			}
		}
		assertTrue(current(main) instanceof CategoryDetailFragment);
		assertEquals(name, text(view(main, R.id.tv_title)));
	}

}
