/*
 * Exercises my page, other users' pages, daily sign-in, follows, fans and the gold pages, mixing
 * checks on MainActivity's views with direct server calls through call and err. A typical test
 * creates users with newUser, logs one in with loginAs and starts the app. It opens the tab with
 * myPage, then polls with waitFor until the views hold server data. List checks go through row and
 * rows, which count past the header views. waitTimed is used when a delayed post or animation has
 * to run, and networkDown with pullUp covers a failed first load.
 */
package com.talnenix.kangy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnenix.kangy.activity.LoginActivity;
import com.talnenix.kangy.activity.MainActivity;
import com.talnenix.kangy.fragment.dynamic.DynamicFragment;
import com.talnenix.kangy.fragment.dynamic.PostDetailFragment;
import com.talnenix.kangy.fragment.mypage.FansFragment;
import com.talnenix.kangy.fragment.mypage.FollowInFragment;
import com.talnenix.kangy.fragment.mypage.GoldFragment;
import com.talnenix.kangy.fragment.mypage.MypageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** My page, other users' pages, daily sign-in, follows, fans and gold. */
public class MypageTest extends AppTestBase {

	/** Registers a new user through the server as the app does; returns {phone, id, token}. */
	private static String[] newUser(String type) throws Exception {
		// register's accounts are logged in with "123456" here, so every user this returns has
		// that password. The result is indexed 0 phone, 1 id, 2 token.
		String phone = register(type);
		JsonObject d = call("/User/login", "cellphone", phone, "password", "123456").getAsJsonObject("_data");
		return new String[] { phone, d.get("id").getAsString(), d.get("token").getAsString() };
	}

	private static JsonObject profile(String... params) throws Exception {
		// params are name/value pairs. Token alone gives the caller's own profile; token with id
		// gives another user seen by the caller, including is_follow; id alone gives the visitor's
		// view.
		return call("/User/profile", params).getAsJsonObject("_data");
	}

	private static int vis(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** Row i of a list (below its headers); -1 is the first header. */
	private static View row(ListView lv, int i) {
		// With a single header, row 0 is adapter index 1 and -1 is index 0. convertView is null,
		// so each call builds a new view with whatever the adapter binds now.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	private static int rows(ListView lv) {
		// A list that has not loaded yet has no adapter and counts as 0 rows.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
	}

	/** Opens the my-page tab and waits for the profile. */
	private static void myPage(MainActivity main) {
		click(main, R.id.radio_mypage);
		// The profile loads later, so the tab counts as ready once the user name is non-empty.
		waitFor(() -> text(main.findViewById(R.id.tv_user_name)).length() > 0);
	}

	/** Like waitFor, but the clock runs too (animations, delayed posts). */
	private static void waitTimed(BooleanSupplier cond) {
		waitFor(() -> {
			// Each poll moves the main looper's clock 100 ms on, so postDelayed work and
			// animations due in that time run before the condition is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return cond.getAsBoolean();
		});
	}

	private static void assertLoginStarted(MainActivity main) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so a later check only
		// sees activities started after this one.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
	}

	/**
	 * Builds MainActivity directly and keeps its controller, so the later pause and resume can
	 * reload the page after the login.
	 */
	@Test
	public void myPageAsksLoginThenFillsFromProfile() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		click(main, R.id.radio_mypage);
		assertEquals(View.VISIBLE, vis(main, R.id.btn_login));
		assertEquals(View.GONE, vis(main, R.id.lv_my_post));
		// As a visitor, the follow count launches the login screen. assertLoginStarted consumes
		// that intent, so the next getNextStartedActivity returns the one from btn_login.
		click(main, R.id.ll_follow);
		assertLoginStarted(main);
		click(main, R.id.btn_login);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		waitFor(() -> login.findViewById(R.id.et_phone) != null);
		type(login, R.id.et_phone, "13800000001");
		type(login, R.id.et_password, "123456");
		click(login, R.id.btn_login);
		waitFor(login::isFinishing);
		// Pausing and resuming after LoginActivity finishes makes the page reload for the new
		// login.
		c.pause().resume();
		waitFor(() -> text(main.findViewById(R.id.tv_user_name)).equals("小明"));
		JsonObject p = profile("token", KanGYApplication.token);
		// Each count on the page must show the same string the profile call returns for that
		// token.
		assertEquals(p.get("follow_count").getAsString(), text(main.findViewById(R.id.tv_follow_count)));
		assertEquals(p.get("fans_count").getAsString(), text(main.findViewById(R.id.tv_fans_count)));
		assertEquals(p.get("gold").getAsString(), text(main.findViewById(R.id.tv_gold)));
		assertEquals("连续签到" + p.get("continuous_attendance_count").getAsString() + "天",
				text(main.findViewById(R.id.tv_continue_login_days)));
		assertEquals(R.drawable.boy_icon,
				shadowOf(((ImageView) main.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());
		ListView posts = main.findViewById(R.id.lv_my_post);
		// Header -1 carries the shop entry, whose text for this user is the apply-for-a-shop one.
		assertEquals("申请开店", text(row(posts, -1).findViewById(R.id.tv_my_shop)));
		assertEquals(View.GONE, vis(main, R.id.iv_no_share_tips));
		// The first image of the first post row opens that post's detail page.
		row(posts, 0).findViewById(R.id.iv1).performClick();
		assertTrue(current(main) instanceof PostDetailFragment);
	}

	/**
	 * Checks that posts are grouped by day, three to a row, with each day's first row carrying a
	 * head. A user with no posts sees the tips image instead.
	 */
	@Test
	public void postsGroupByDayThreeToARowAndNoPostsShowTips() throws Exception {
		String[] u = newUser("1");
		loginAs(u[0]);
		MainActivity main = startApp();
		myPage(main);
		assertEquals(View.VISIBLE, vis(main, R.id.iv_no_share_tips));
		assertEquals(View.VISIBLE, vis(main, R.id.iv_arrow));
		assertEquals(R.drawable.boy_icon,
				shadowOf(((ImageView) main.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());
		// four reposts today, the first a video: one full row and one more without its own day head
		JsonArray feed = call("/Feed/lists").getAsJsonArray("_data");
		String video = null;
		// Stops at the first feed item of type "2"; the first page must hold one, or get runs past
		// the end and throws.
		for (int i = 0; video == null; i++) {
			JsonObject f = feed.get(i).getAsJsonObject();
			video = f.get("type").getAsString().equals("2") ? f.get("id").getAsString() : null;
		}
		call("/Feed/repost", "token", u[2], "feed_id", video);
		// Items 0 to 2 are reposted after the video, so the video is the oldest of the four and
		// lands alone on the second row.
		for (int i = 0; i < 3; i++) {
			call("/Feed/repost", "token", u[2], "feed_id", feed.get(i).getAsJsonObject().get("id").getAsString());
		}
		// Switching tabs and coming back reloads my page with the new reposts.
		click(main, R.id.radio_top);
		myPage(main);
		ListView posts = main.findViewById(R.id.lv_my_post);
		// Four posts on one day make two rows: three on the first and one on the second.
		waitFor(() -> rows(posts) == 2);
		assertEquals(View.GONE, vis(main, R.id.iv_no_share_tips));
		View r0 = row(posts, 0), r1 = row(posts, 1);
		assertEquals(View.VISIBLE, r0.findViewById(R.id.rl_head).getVisibility());
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		assertEquals(today, text(r0.findViewById(R.id.tv_time)));
		// Characters 5 to 7 of the date are the month; parsing drops a leading zero, so "03"
		// becomes 3 before the suffix.
		assertEquals(Integer.parseInt(today.substring(5, 7)) + "月", text(r0.findViewById(R.id.tv_month)));
		assertEquals(View.VISIBLE, r0.findViewById(R.id.iv3).getVisibility());
		assertEquals(View.GONE, r1.findViewById(R.id.rl_head).getVisibility());
		// The second row holds only the video, so its second and third cells are hidden and only
		// the first shows the video icon.
		assertEquals(View.GONE, r1.findViewById(R.id.iv2).getVisibility());
		assertEquals(View.VISIBLE, r1.findViewById(R.id.iv_video_icon1).getVisibility());
		// the day's one post leaves its empty slots without the video icon
		assertEquals(View.GONE, r1.findViewById(R.id.iv_video_icon2).getVisibility());
		assertEquals(View.GONE, r1.findViewById(R.id.iv_video_icon3).getVisibility());
		// another user's posts on different days: each row has its own day head
		main.replaceContent(new MypageFragment(call("/User/login", "cellphone", "13800000004", "password", "123456")
				.getAsJsonObject("_data").get("id").getAsString()), true);
		waitFor(() -> text(main.findViewById(R.id.tv_user_name)).equals("旅行者"));
		ListView other = main.findViewById(R.id.lv_my_post);
		waitFor(() -> rows(other) >= 3);
		assertEquals("TA的分享", text(row(other, -1).findViewById(R.id.tv_my_post_desc)));
		// That user's posts are on different days, so the third row starts its own head with a
		// date that differs from the second row's.
		assertEquals(View.VISIBLE, row(other, 2).findViewById(R.id.rl_head).getVisibility());
		assertNotEquals(text(row(other, 1).findViewById(R.id.tv_time)), text(row(other, 2).findViewById(R.id.tv_time)));
	}

	@Test
	public void aReusedRowHidesTheVideoIconsOfItsEmptyCells() throws Exception {
		String[] u = newUser("1");
		loginAs(u[0]);
		String photo = null, video = null;
		// Pages through the feed until it has seen at least one photo and one video, keeping the
		// last of each it met.
		for (int page = 1; photo == null || video == null; page++) {
			for (JsonElement e : call("/Feed/lists", "page", String.valueOf(page)).getAsJsonArray("_data")) {
				JsonObject f = e.getAsJsonObject();
				if (f.get("type").getAsString().equals("2")) {
					video = f.get("id").getAsString();
				} else {
					photo = f.get("id").getAsString();
				}
			}
		}
		// today: a photo, then three videos, newest first: a row of three videos and a row of one photo
		call("/Feed/repost", "token", u[2], "feed_id", photo);
		for (int i = 0; i < 3; i++) {
			call("/Feed/repost", "token", u[2], "feed_id", video);
		}
		MainActivity main = startApp();
		myPage(main);
		ListView posts = main.findViewById(R.id.lv_my_post);
		waitFor(() -> rows(posts) == 2);
		// Row 0 holds three videos, so all its icons are visible.
		View full = row(posts, 0);
		assertEquals(View.VISIBLE, full.findViewById(R.id.iv_video_icon3).getVisibility());
		// Row 0's view is passed as convertView for the one-photo row, so the adapter itself must
		// hide each icon rather than leaving the visibility it had before.
		View reused = posts.getAdapter().getView(1 + posts.getHeaderViewsCount(), full, posts);
		assertEquals(View.GONE, reused.findViewById(R.id.iv_video_icon1).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.iv_video_icon2).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.iv_video_icon3).getVisibility());
	}

	@Test
	public void aPullUpAfterAFailedFirstLoadBringsTheFirstPage() throws Exception {
		String[] u = newUser("1"), v = newUser("1");
		// The two users follow each other, so the follow and fans lists each have one row; the
		// gold history has at least the new account's own records.
		call("/User/doFollow", "token", u[2], "id", v[1]);
		call("/User/doFollow", "token", v[2], "id", u[1]);
		loginAs(u[0]);
		MainActivity main = startApp();
		myPage(main);
		// follows, fans, then gold history (a normal user's gold page)
		int[][] pages = { { R.id.ll_follow, R.id.lv_follow_in }, { R.id.ll_fans, R.id.lv_follower }, { R.id.ll_gold, R.id.lv_gold_history } };
		for (int[] page : pages) {
			// The page is opened with the network down, so its first load fails and the list stays
			// empty. pullUp must then load page one, not a following page.
			networkDown(() -> click(main, page[0]));
			ListView lv = main.findViewById(page[1]);
			assertEquals(0, rows(lv));
			pullUp(lv);
			waitFor(() -> rows(lv) > 0);
			// Back returns to my page so the next entry can be opened.
			click(main, R.id.btn_back);
		}
		// a shop's gold page: its exchanges
		loginAs("13800000002");
		MainActivity shop = startApp();
		myPage(shop);
		// A seeded shop account's gold page shows the exchange list instead of the history.
		networkDown(() -> click(shop, R.id.ll_gold));
		ListView lv = shop.findViewById(R.id.lv_gold_exchange);
		assertEquals(0, rows(lv));
		pullUp(lv);
		waitFor(() -> rows(lv) > 0);
	}

	/**
	 * Opens another user's page from the feed as a visitor, where following launches the login
	 * screen. After logging in, it checks that following and unfollowing switch the buttons and
	 * move the fan count up by one and back.
	 */
	@Test
	public void othersPageNeedsLoginThenFollowSwitchesAndCounts() throws Exception {
		MainActivity main = startApp();
		click(main, R.id.radio_dynamic);
		ListView feed = main.findViewById(R.id.lv_post);
		waitFor(() -> rows(feed) > 0);
		row(feed, 0).findViewById(R.id.iv_head).performClick();
		assertTrue(current(main) instanceof MypageFragment);
		assertEquals(View.VISIBLE, vis(main, R.id.btn_back));
		// a visitor sees the page; following asks for a login
		waitFor(() -> text(main.findViewById(R.id.tv_user_name)).length() > 0);
		click(main, R.id.btn_bind);
		assertLoginStarted(main);
		click(main, R.id.btn_back);
		// The page is opened again after loginAs, so it reloads as the new user.
		loginAs(newUser("1")[0]);
		row(feed, 0).findViewById(R.id.iv_head).performClick();
		waitFor(() -> text(main.findViewById(R.id.tv_user_name)).length() > 0);
		assertEquals(View.VISIBLE, vis(main, R.id.btn_bind));
		// Sign-in and settings are hidden on another user's page.
		assertEquals(View.GONE, vis(main, R.id.btn_sign));
		assertEquals(View.GONE, vis(main, R.id.btn_setting));
		String fans = text(main.findViewById(R.id.tv_fans_count));
		click(main, R.id.btn_bind);
		waitFor(() -> vis(main, R.id.btn_unbind) == View.VISIBLE);
		assertEquals(View.GONE, vis(main, R.id.btn_bind));
		assertEquals(String.valueOf(Integer.parseInt(fans) + 1), text(main.findViewById(R.id.tv_fans_count)));
		click(main, R.id.btn_unbind);
		waitFor(() -> vis(main, R.id.btn_bind) == View.VISIBLE);
		assertEquals(fans, text(main.findViewById(R.id.tv_fans_count)));
		click(main, R.id.btn_back);
		assertTrue(current(main) instanceof DynamicFragment);
	}

	/**
	 * Checks the follow rules and counts through the server alone.
	 */
	@Test
	public void followRulesAndCounts() throws Exception {
		String[] a = newUser("1"), b = newUser("1");
		assertEquals("不能关注自己", err(call("/User/doFollow", "token", a[2], "id", a[1])));
		assertEquals("还没有关注该用户", err(call("/User/cancelFollow", "token", a[2], "id", b[1])));
		assertEquals("", err(call("/User/doFollow", "token", a[2], "id", b[1])));
		assertEquals("已经关注过了", err(call("/User/doFollow", "token", a[2], "id", b[1])));
		// Without a token, following is refused with the login-first error.
		assertEquals("请先登录", err(call("/User/doFollow", "id", b[1])));
		assertEquals("1", profile("token", a[2]).get("follow_count").getAsString());
		JsonObject pb = profile("token", a[2], "id", b[1]);
		assertEquals("1", pb.get("fans_count").getAsString());
		assertEquals(1, pb.get("is_follow").getAsInt());
		// Without a token the viewer follows nobody, so is_follow is 0 even though a follows b.
		assertEquals(0, profile("id", b[1]).get("is_follow").getAsInt());
		call("/User/cancelFollow", "token", a[2], "id", b[1]);
		assertEquals("0", profile("id", b[1]).get("fans_count").getAsString());
		assertEquals(0, call("/User/followList", "token", a[2]).getAsJsonArray("_data").size());
	}

	/**
	 * The seeded account signs in through the UI. The popup must show the reward and the new
	 * total, and the page must update after a delay. A second sign-in the same day is refused by
	 * the server.
	 */
	@Test
	public void signInOnceADayShowsRewardThenTotals() throws Exception {
		JsonObject login = loginAs("13800000001");
		MainActivity main = startApp();
		myPage(main);
		assertTrue(main.findViewById(R.id.btn_sign).isEnabled());
		int gold = Integer.parseInt(text(main.findViewById(R.id.tv_gold)));
		click(main, R.id.btn_sign);
		// The popup is a separate window, so the views the WindowManager shadow holds are scanned
		// for one containing tv_gold_text; the last match is kept.
		ShadowWindowManagerImpl wm = Shadow.extract(main.getWindowManager());
		View[] pop = new View[1];
		waitFor(() -> {
			for (View v : wm.getViews()) {
				pop[0] = v.findViewById(R.id.tv_gold_text) != null ? v : pop[0];
			}
			return pop[0] != null;
		});
		// yesterday was the 12th day in a row: the 13th gives 5 + 5
		assertEquals("恭喜获得10金币", text(pop[0].findViewById(R.id.tv_gold_text)));
		// The popup's total is the page's gold before the click plus the 10 just earned.
		assertEquals(String.valueOf(gold + 10), text(pop[0].findViewById(R.id.tv_current_gold)));
		assertFalse(main.findViewById(R.id.btn_sign).isEnabled());
		// The day count updates only after a delay, so the looper's clock has to run while
		// polling.
		waitTimed(() -> text(main.findViewById(R.id.tv_continue_login_days)).equals("连续签到13天"));
		assertEquals(String.valueOf(gold + 10), text(main.findViewById(R.id.tv_gold)));
		assertEquals("今天已经签到过了", err(call("/User/dailyAttendance", "token", login.get("token").getAsString())));
		assertEquals(String.valueOf(gold + 10), profile("token", KanGYApplication.token).get("gold").getAsString());
	}

	/**
	 * A new user starts at 0 days. A sign-in through the server gives a count of 1 and a reward of
	 * 5, after which the page disables the button. An account whose last sign-in was days ago
	 * restarts its run at 1.
	 */
	@Test
	public void signRulesCanSignAndContinuousDays() throws Exception {
		String[] u = newUser("1");
		loginAs(u[0]);
		MainActivity main = startApp();
		myPage(main);
		assertTrue(main.findViewById(R.id.btn_sign).isEnabled());
		assertEquals("连续签到0天", text(main.findViewById(R.id.tv_continue_login_days)));
		JsonObject s = call("/User/dailyAttendance", "token", u[2]).getAsJsonObject("_data");
		assertEquals("1", s.get("continuous_attendance_count").getAsString());
		assertEquals("5", s.get("gold").getAsString());
		click(main, R.id.radio_top);
		myPage(main);
		// 15 is the 10 the new account starts with plus the 5 just earned; the page shows it after
		// a tab switch reloads it.
		waitFor(() -> text(main.findViewById(R.id.tv_gold)).equals("15"));
		assertFalse(main.findViewById(R.id.btn_sign).isEnabled());
		assertEquals("连续签到1天", text(main.findViewById(R.id.tv_continue_login_days)));
		// 阿花 last signed three days ago: the run is broken and starts again
		String hua = call("/User/login", "cellphone", "13800000003", "password", "123456").getAsJsonObject("_data")
				.get("token").getAsString();
		assertEquals("0", profile("token", hua).get("continuous_attendance_count").getAsString());
		assertEquals("1", call("/User/dailyAttendance", "token", hua).getAsJsonObject("_data")
				.get("continuous_attendance_count").getAsString());
	}

	@Test
	public void followsAndFansPageSwitchAndOpenPages() throws Exception {
		String[] u = newUser("1");
		loginAs(u[0]);
		String[] last = new String[3];
		// Eleven new users follow u; last keeps the copy of the final one, the newest fan.
		for (int i = 0; i < 11; i++) {
			System.arraycopy(newUser("1"), 0, last, 0, 3);
			call("/User/doFollow", "token", last[2], "id", u[1]);
		}
		MainActivity main = startApp();
		myPage(main);
		assertEquals("11", text(main.findViewById(R.id.tv_fans_count)));
		click(main, R.id.ll_follow);
		assertTrue(current(main) instanceof FollowInFragment);
		waitFor(() -> vis(main, R.id.iv_has_no_follower) == View.VISIBLE);
		click(main, R.id.btn_back);
		click(main, R.id.ll_fans);
		assertTrue(current(main) instanceof FansFragment);
		ListView fans = main.findViewById(R.id.lv_follower);
		// The first load brings 10 fans and the pull-up the 11th, so the list pages in tens.
		waitFor(() -> rows(fans) == 10);
		pullUp(fans);
		waitFor(() -> rows(fans) == 11);
		View first = row(fans, 0);
		// The newest fan is first; an account's default name is the fixed prefix plus the phone
		// from index 7, i.e. its last four digits.
		assertEquals("用户" + last[0].substring(7), text(first.findViewById(R.id.tv_user_name)));
		// A hidden unbind button means u does not follow this fan yet; following back must flip
		// the row and set is_follow on the server.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.btn_unbind).getVisibility());
		first.findViewById(R.id.btn_bind).performClick();
		waitFor(() -> row(fans, 0).findViewById(R.id.btn_unbind).getVisibility() == View.VISIBLE);
		assertEquals(1, profile("token", u[2], "id", last[1]).get("is_follow").getAsInt());
		click(main, R.id.btn_back);
		click(main, R.id.ll_follow);
		ListView follows = main.findViewById(R.id.lv_follow_in);
		// The only follow is the fan followed back above, so the empty image hides.
		waitFor(() -> rows(follows) == 1);
		assertEquals(View.GONE, vis(main, R.id.iv_has_no_follower));
		row(follows, 0).findViewById(R.id.btn_unbind).performClick();
		// After unfollowing, the row stays in the list and only its button switches back.
		waitFor(() -> row(follows, 0).findViewById(R.id.btn_bind).getVisibility() == View.VISIBLE);
		assertEquals("0", profile("token", u[2]).get("follow_count").getAsString());
		row(follows, 0).findViewById(R.id.iv_user_icon).performClick();
		waitFor(() -> text(main.findViewById(R.id.tv_user_name)).equals("用户" + last[0].substring(7)));
		assertTrue(current(main) instanceof MypageFragment);
	}

	/**
	 * Pages the gold history through the server until an empty page, then pulls the list up until
	 * it holds the same number of rows. The rows must be newest first in the expected time format,
	 * and every kind of record seeded for this account must be present.
	 */
	@Test
	public void goldHistoryPagesThroughAllRecordsNewestFirst() throws Exception {
		JsonObject login = loginAs("13800000001");
		MainActivity main = startApp();
		myPage(main);
		String gold = text(main.findViewById(R.id.tv_gold));
		click(main, R.id.ll_gold);
		assertTrue(current(main) instanceof GoldFragment);
		assertEquals(View.GONE, vis(main, R.id.rg_shop));
		assertEquals(gold, text(main.findViewById(R.id.tv_gold_count)));
		ListView lv = main.findViewById(R.id.lv_gold_history);
		waitFor(() -> rows(lv) == 10);
		JsonArray all = new JsonArray();
		String lastId = null;
		do {
			// The first page has no cursor; each later page passes the last record's id as
			// last_comsume_id, and an empty page ends the loop.
			JsonArray page = lastId == null ? call("/User/getGoldHistory", "token", login.get("token").getAsString())
					.getAsJsonArray("_data") : call("/User/getGoldHistory", "token", login.get("token").getAsString(),
					"last_comsume_id", lastId).getAsJsonArray("_data");
			all.addAll(page);
			lastId = page.size() == 0 ? null : page.get(page.size() - 1).getAsJsonObject().get("id").getAsString();
		} while (lastId != null);
		while (rows(lv) < all.size()) {
			int n = rows(lv);
			pullUp(lv);
			// n is the count before this pull, so each pass waits until at least one more row has
			// arrived.
			waitFor(() -> rows(lv) > n);
		}
		Set<String> texts = new HashSet<>();
		// "9" sorts after any time starting with a lower digit, so the first row always passes.
		// Times in this zero-padded format sort as strings in time order, so each row must compare
		// less than or equal to the one before.
		String prev = "9";
		for (int i = 0; i < all.size(); i++) {
			View r = row(lv, i);
			texts.add(text(r.findViewById(R.id.tv_content)));
			String time = text(r.findViewById(R.id.tv_time));
			assertTrue(time + " after " + prev, time.compareTo(prev) <= 0 && time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
			prev = time;
		}
		assertEquals(all.size(), rows(lv));
		for (String t : new String[] { "注册赠送10金币", "被推荐用户获得金币奖励20金币", "签到获得5金币", "分享赠送5金币", "商家广告获得10金币",
				"在老王川菜馆消费20金币,获得现金2元" }) {
			assertTrue(t, texts.contains(t));
		}
	}

	/**
	 * A shop exchanges 4 of a new customer's 10 gold through the header of its exchange list. Each
	 * empty field is refused with its own toast, and the exchange must then be listed newest
	 * first.
	 */
	@Test
	public void shopExchangesACustomersGold() throws Exception {
		String[] c = newUser("1");
		loginAs("13800000002");
		MainActivity main = startApp();
		myPage(main);
		click(main, R.id.ll_gold);
		assertEquals(View.VISIBLE, vis(main, R.id.rg_shop));
		assertEquals(View.VISIBLE, vis(main, R.id.ll_exchange));
		ListView lv = main.findViewById(R.id.lv_gold_exchange);
		View head = row(lv, -1);
		head.findViewById(R.id.btn_get_code).performClick();
		assertEquals("请输入手机号", toast());
		((android.widget.EditText) head.findViewById(R.id.et_phonenumber)).setText(c[0]);
		head.findViewById(R.id.btn_get_code).performClick();
		assertEquals("请输入金币数", toast());
		((android.widget.EditText) head.findViewById(R.id.et_gold)).setText("4");
		head.findViewById(R.id.btn_get_code).performClick();
		waitFor(() -> "获取验证码成功。".equals(toast()));
		head.findViewById(R.id.btn_consume).performClick();
		assertEquals("请输入验证码", toast());
		((android.widget.EditText) head.findViewById(R.id.et_code)).setText(server.lastSms(c[0]));
		head.findViewById(R.id.btn_consume).performClick();
		waitFor(() -> "金币兑换成功！".equals(toast()));
		// The new customer started with 10, so 4 exchanged leaves 6.
		assertEquals("6", profile("token", c[2]).get("gold").getAsString());
		// Switching to history and back reloads the exchange list with the new record.
		click(main, R.id.rb_history);
		click(main, R.id.rb_exchange);
		waitFor(() -> rows(lv) > 0 && text(row(lv, 0).findViewById(R.id.tv_content)).equals("用户" + c[0] + "兑换4金币"));
		assertEquals(View.GONE, head.findViewById(R.id.tv_no_exchange).getVisibility());
	}

	@Test
	public void consumeRulesAndExchangePaging() throws Exception {
		String[] c = newUser("1"), shop = newUser("2");
		String wang = call("/User/login", "cellphone", "13800000002", "password", "123456").getAsJsonObject("_data")
				.get("token").getAsString();
		// The customer has 10 gold, so asking for 11 is refused for lack of balance.
		assertEquals("该用户金币余额不足", err(call("/User/getConsumeGoldSms", "token", wang, "cellphone", c[0], "gold", "11")));
		// A normal user's token cannot start an exchange; only an approved shop's can.
		assertEquals("只有审核通过的商户才能兑换金币",
				err(call("/User/getConsumeGoldSms", "token", c[2], "cellphone", c[0], "gold", "1")));
		call("/User/getConsumeGoldSms", "token", wang, "cellphone", c[0], "gold", "10");
		String code = server.lastSms(c[0]);
		// The wrong code only has to differ from the real one, so the fallback handles the real
		// code being all zeros.
		String wrong = code.equals("000000") ? "111111" : "000000";
		assertEquals("验证码错误", err(call("/User/consumeGold", "token", wang, "cellphone", c[0], "captcha", wrong)));
		assertEquals("", err(call("/User/consumeGold", "token", wang, "cellphone", c[0], "captcha", code)));
		assertEquals("验证码错误", err(call("/User/consumeGold", "token", wang, "cellphone", c[0], "captcha", code)));
		// All 10 gold were exchanged, so the balance is 0.
		assertEquals("0", profile("token", c[2]).get("gold").getAsString());
		JsonArray h = call("/User/getGoldHistory", "token", c[2]).getAsJsonArray("_data");
		// Newest first: the exchange is the spending record (consume 1), and the earlier gain
		// below it is consume 0.
		assertEquals("1", h.get(0).getAsJsonObject().get("consume").getAsString());
		assertEquals("0", h.get(1).getAsJsonObject().get("consume").getAsString());
		// Paging after the newest id leaves only the one earlier record.
		assertEquals(1, call("/User/getGoldHistory", "token", c[2], "last_comsume_id",
				h.get(0).getAsJsonObject().get("id").getAsString()).getAsJsonArray("_data").size());
		JsonArray ex = call("/User/getGoldExchangeHistory", "token", wang).getAsJsonArray("_data");
		String first = ex.get(0).getAsJsonObject().get("id").getAsString();
		assertEquals(c[0], ex.get(0).getAsJsonObject().get("cellphone").getAsString());
		JsonArray next = call("/User/getGoldExchangeHistory", "token", wang, "last_id", first).getAsJsonArray("_data");
		// The page after the first exchange's id starts with the exchange that followed it on the
		// first page, so last_id pages exclusively.
		assertEquals(ex.get(1).getAsJsonObject().get("id"), next.get(0).getAsJsonObject().get("id"));
		// a shop with no exchanges yet sees the no-exchange text
		loginAs(shop[0]);
		MainActivity main = startApp();
		myPage(main);
		click(main, R.id.ll_gold);
		ListView lv = main.findViewById(R.id.lv_gold_exchange);
		waitFor(() -> row(lv, -1).findViewById(R.id.tv_no_exchange).getVisibility() == View.VISIBLE);
	}
}
