/*
 * Exercises the feed tab, a post's detail page, sharing and forwarding, checking screens against
 * /Feed replies fetched directly from the server. Helpers open the feed and wait until its adapter
 * has rows, and they build row views afresh from the adapter. The detail's header is row 0 of the
 * comment list, so comments start at position 1. Tests that like, share or comment start with
 * newUser, so the server holds no earlier actions for the user. The last test makes server calls
 * only, checking the rules the screens rely on, such as one like per user and a signed, once-only
 * share reward.
 */
package com.talnenix.kangy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talnenix.kangy.activity.LoginActivity;
import com.talnenix.kangy.activity.MainActivity;
import com.talnenix.kangy.fragment.dynamic.DynamicFragment;
import com.talnenix.kangy.fragment.dynamic.PostDetailFragment;
import com.talnenix.kangy.fragment.mypage.MypageFragment;
import com.talnenix.kangy.utils.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The feed, a post's detail, share and forward. */
public class FeedTest extends AppTestBase {

	/** Registers a fresh user (so likes and shares start clean) and logs in as that user. */
	private static String newUser() throws Exception {
		return loginAs(register("1")).get("token").getAsString();
	}

	private static ListView feed(MainActivity main) {
		click(main, R.id.radio_dynamic);
		ListView lv = main.findViewById(R.id.lv_post);
		// Waits on the adapter count because the first page arrives asynchronously after the tab
		// is clicked.
		waitFor(() -> lv.getAdapter().getCount() > 0);
		return lv;
	}

	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	/**
	 * Only VISIBLE counts as shown; INVISIBLE and GONE both read false.
	 */
	private static boolean shown(View parent, int id) {
		return parent.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The detail's header (the comment list's first row), once the post is in. */
	private static View header(MainActivity main) {
		assertTrue(current(main) instanceof PostDetailFragment);
		ListView cl = main.findViewById(R.id.lv_comment);
		View h = cl.getAdapter().getView(0, null, cl);
		// The header view is built once and then polled; the wait ends when the user name is
		// filled in, which marks the post as loaded.
		waitFor(() -> text(h, R.id.tv_user_name).length() > 0);
		return h;
	}

	@Test
	public void feedListsPostsWithLikeAndOpensDetailAndUserPage() throws Exception {
		String token = newUser();
		MainActivity main = startApp();
		ListView lv = feed(main);
		// Requested with the same token the app uses, so like state and order match the screen.
		JsonArray posts = call("/Feed/lists", "token", token).getAsJsonArray("_data");
		assertEquals(posts.size(), lv.getAdapter().getCount());
		for (int i = 0; i < posts.size(); i++) {
			JsonObject p = posts.get(i).getAsJsonObject();
			// A repost takes its category and media from its original, while nickname, counts and
			// content are the reposter's own.
			JsonObject media = p.has("original") ? p.getAsJsonObject("original") : p;
			View r = row(lv, i);
			assertEquals(p.get("nickname").getAsString(), text(r, R.id.tv_user_name));
			assertEquals(media.get("cate").getAsString(), text(r, R.id.tv_category));
			// Time is relative (刚刚, minutes, hours or days ago) or a full date.
			assertTrue(text(r, R.id.tv_time).matches("刚刚|\\d+(分钟|小时|天)前|\\d{4}-\\d\\d-\\d\\d"));
			assertEquals(p.get("digg_count").getAsString(), text(r, R.id.btn_like));
			assertEquals(p.get("comment_count").getAsString(), text(r, R.id.btn_comment));
			// A post with empty content hides tv_content, so a hidden view compares as an empty
			// string.
			assertEquals(p.get("content").getAsString(), shown(r, R.id.tv_content) ? text(r, R.id.tv_content) : "");
			// The video icon shows exactly when the media type is "2".
			assertEquals(media.get("type").getAsString().equals("2"), shown(r, R.id.iv_video_icon));
		}
		// like; pull down refreshes (the like is the user's); cancel like
		int likes = Integer.parseInt(text(row(lv, 0), R.id.btn_like));
		// Liking swaps btn_like for btn_cancel_like carrying the count plus one, e.g. 3 becomes 4.
		row(lv, 0).findViewById(R.id.btn_like).performClick();
		waitFor(() -> shown(row(lv, 0), R.id.btn_cancel_like));
		assertEquals(String.valueOf(likes + 1), text(row(lv, 0), R.id.btn_cancel_like));
		View refresh = main.findViewById(R.id.refresh_view);
		pull(refresh, 500);
		waitFor(() -> "刷新成功".equals(text(main.findViewById(R.id.state_tv))));
		// Idling the main looper two more seconds lets delayed work finish, so the refreshed row
		// still shows the like as the user's.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(String.valueOf(likes + 1), text(row(lv, 0), R.id.btn_cancel_like));
		row(lv, 0).findViewById(R.id.btn_cancel_like).performClick();
		waitFor(() -> shown(row(lv, 0), R.id.btn_like));
		assertEquals(String.valueOf(likes), text(row(lv, 0), R.id.btn_like));
		// pull up appends the next page
		pullUp(lv);
		// Any count above the first page's size proves a second page was appended.
		waitFor(() -> lv.getAdapter().getCount() > posts.size());
		// the comment button opens the detail with the comment box; back returns; the head opens the user's page
		row(lv, 0).findViewById(R.id.btn_comment).performClick();
		header(main);
		// rl_comment is the comment input box, shown when the detail is opened through the comment
		// button.
		assertTrue(shown(main.findViewById(R.id.container), R.id.rl_comment));
		click(main, R.id.btn_back);
		assertTrue(current(main) instanceof DynamicFragment);
		// The avatar opens the author's page.
		row(lv, 0).findViewById(R.id.iv_head).performClick();
		assertTrue(current(main) instanceof MypageFragment);
	}

	@Test
	public void feedPullUpAfterAFailedFirstLoadBringsTheFirstPage() throws Exception {
		MainActivity main = startApp();
		// With the network down the first feed load fails and the list stays empty; the pull-up
		// then fetches page 1, not page 2.
		networkDown(() -> click(main, R.id.radio_dynamic));
		ListView lv = main.findViewById(R.id.lv_post);
		assertEquals(0, lv.getCount());
		pullUp(lv);
		int posts = call("/Feed/lists").getAsJsonArray("_data").size();
		waitFor(() -> lv.getCount() == posts);
	}

	@Test
	public void anOpenPostIsMadeAgainWithItsIdWhenTheActivityIs() throws Exception {
		newUser();
		// A controller-built activity can be recreated by remake, as when the system destroys and
		// remakes it.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		row(feed(c.get()), 0).findViewById(R.id.btn_comment).performClick();
		header(c.get());
		// Earlier toasts are cleared so that any toast seen after recreation comes from the
		// recreated screens.
		ShadowToast.reset();
		MainActivity main = remake(c).resume().visible().get();
		settle();
		assertTrue(current(main) instanceof DynamicFragment);
		assertNull(toast()); // the restored detail asked for its own post
	}

	@Test
	public void postDetailCommentsLikesAndReports() throws Exception {
		newUser();
		MainActivity main = startApp();
		ListView lv = feed(main);
		int i = 0;
		// Skips video rows to reach the first photo post; the feed must hold one for the loop to
		// stop.
		while (shown(row(lv, i), R.id.iv_video_icon)) {
			i++;
		}
		JsonObject p = call("/Feed/lists").getAsJsonArray("_data").get(i).getAsJsonObject();
		// Tapping the picture opens the detail.
		row(lv, i).findViewById(R.id.iv_post).performClick();
		View h = header(main);
		assertEquals(p.get("nickname").getAsString(), text(h, R.id.tv_user_name));
		// the photo: the full image, not its thumbnail
		String photo = p.getAsJsonArray("attach_list").get(0).getAsString().replace("_thumb.jpg", ".jpg");
		// The width of the full image, read with ImageIO from the server, is what the detail's
		// bitmap must reach; matching widths tell the full image from the thumbnail.
		int width = ImageIO.read(new URL(photo)).getWidth();
		ImageView image = h.findViewById(R.id.iv_post);
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width);
		// Someone else's post offers report but not delete.
		assertTrue(shown(h, R.id.btn_report));
		assertFalse(shown(h, R.id.btn_delete));
		int comments = Integer.parseInt(text(h, R.id.btn_comment));
		// The no-comment tip shows exactly when the count is 0, and the list holds the header plus
		// one row per comment, e.g. 2 comments give 3 rows.
		assertEquals(comments == 0, shown(h, R.id.tv_tip_no_comment));
		ListView cl = main.findViewById(R.id.lv_comment);
		assertEquals(comments + 1, cl.getAdapter().getCount());
		// an empty comment is refused; a comment is sent and listed first
		h.findViewById(R.id.btn_comment).performClick();
		click(main, R.id.btn_send);
		assertEquals("评论不能为空", toast());
		type(main, R.id.et_comment, "好想去");
		click(main, R.id.btn_send);
		// A sent comment is listed at position 1, under the header; the header's count rises by
		// one, the tip hides and the input box closes.
		waitFor(() -> cl.getAdapter().getCount() == comments + 2);
		assertEquals("好想去", text(cl.getAdapter().getView(1, null, cl), R.id.tv_content));
		assertEquals(String.valueOf(comments + 1), text(h, R.id.btn_comment));
		assertFalse(shown(h, R.id.tv_tip_no_comment));
		assertFalse(shown(main.findViewById(R.id.container), R.id.rl_comment));
		// like
		int likes = Integer.parseInt(text(h, R.id.btn_like));
		h.findViewById(R.id.btn_like).performClick();
		waitFor(() -> shown(h, R.id.btn_cancel_like));
		assertEquals(String.valueOf(likes + 1), text(h, R.id.btn_cancel_like));
		// report after confirming; the server takes one report per user
		for (String reply : new String[] { "举报成功", "您已经举报过该动态" }) {
			h.findViewById(R.id.btn_report).performClick();
			// Each report first shows a confirm dialog whose positive button sends it; the second
			// attempt gets the already-reported reply.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> reply.equals(toast()));
		}
		click(main, R.id.btn_back);
		assertTrue(current(main) instanceof DynamicFragment);
	}

	@Test
	public void videoIsDownloadedWithProgressThenPlayedAndACachedOnePlaysAtOnce() throws Exception {
		List<MediaPlayer> players = new ArrayList<>();
		// The provider gives every data source a 1000 ms duration and no preparation delay so
		// playback can start, and the create listener records each player so the test can reach
		// the one the detail made.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		MainActivity main = startApp();
		ListView lv = feed(main);
		int i = 0;
		// Picks the first video post, mirroring the photo loop.
		while (!shown(row(lv, i), R.id.iv_video_icon)) {
			i++;
		}
		JsonObject p = call("/Feed/lists").getAsJsonArray("_data").get(i).getAsJsonObject();
		// The video's address comes from its thumbnail by swapping the _thumb.jpg suffix for .mp4.
		String url = p.getAsJsonArray("attach_list").get(0).getAsString().replace("_thumb.jpg", ".mp4");
		// The cache file is named by the MD5 of the URL inside CACHE_DIR; writing bytes there
		// makes the detail find a cached video.
		File cached = new File(KanGYApplication.CACHE_DIR, Tools.encoderByMd5(url) + ".mp4");
		Files.write(cached.toPath(), "cached".getBytes());
		row(lv, i).findViewById(R.id.iv_post).performClick();
		View h = header(main);
		// A cached video plays at once: the newest player already plays when the header loads, the
		// picture is hidden and the progress text stays empty.
		assertTrue(players.get(players.size() - 1).isPlaying());
		assertFalse(shown(h, R.id.iv_post));
		assertEquals("", text(h, R.id.progress));
		// The cached bytes are untouched, so nothing was downloaded over them.
		assertEquals("cached", new String(Files.readAllBytes(cached.toPath())));
		// leaving drops the file: the next time it is downloaded
		click(main, R.id.btn_back);
		ListView lv2 = main.findViewById(R.id.lv_post);
		waitFor(() -> lv2.getAdapter().getCount() > 0);
		row(lv2, i).findViewById(R.id.iv_post).performClick();
		View h2 = header(main);
		MediaPlayer player = players.get(players.size() - 1);
		// The second open downloads first: once the player starts, the progress text reads 100%
		// and is hidden.
		waitFor(player::isPlaying);
		assertEquals("100%", text(h2, R.id.progress));
		assertFalse(shown(h2, R.id.progress));
		try (InputStream in = new URL(url).openStream()) {
			// The downloaded file must match the server's bytes exactly.
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(cached.toPath()));
		}
	}

	@Test
	public void shareRewardsAndForwardRepostsThenOwnerDeletes() throws Exception {
		String token = newUser();
		MainActivity main = startApp();
		ListView lv = feed(main);
		// The first row's category and content are kept to compare with the repost, which shows
		// its original's.
		String cate = text(row(lv, 0), R.id.tv_category), content = text(row(lv, 0), R.id.tv_content);
		row(lv, 0).findViewById(R.id.btn_share).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		// The share dialog's first item is forward, which reposts at once.
		assertEquals("转发", shadowOf(share).getItems()[0]);
		shadowOf(share).clickOnItem(0);
		waitFor(() -> "转发成功。".equals(toast()));
		pull(main.findViewById(R.id.refresh_view), 500);
		JsonObject mine = call("/Feed/lists", "token", token).getAsJsonArray("_data").get(0).getAsJsonObject();
		// After the pull-down the user's own repost heads the list; the wait compares with the
		// first post of the user's feed on the server.
		waitFor(() -> text(row(lv, 0), R.id.tv_user_name).equals(mine.get("nickname").getAsString()));
		assertEquals(cate, text(row(lv, 0), R.id.tv_category));
		assertEquals(content, text(row(lv, 0), R.id.tv_content));
		// one's own repost shows the original; share to a network (rewarded), cancel a share, delete
		row(lv, 0).findViewById(R.id.iv_post).performClick();
		View h = header(main);
		assertEquals(cate, text(h, R.id.tv_category));
		assertEquals(content, text(h, R.id.tv_content));
		// One's own post offers delete and not report.
		assertTrue(shown(h, R.id.btn_delete));
		assertFalse(shown(h, R.id.btn_report));
		h.findViewById(R.id.btn_share).performClick();
		// Picking item 4 ends with the reward toast; the reward's server rules are checked in the
		// last test.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		waitFor(() -> "分享成功，获得5金币".equals(toast()));
		h.findViewById(R.id.btn_share).performClick();
		// Closing the dialog with its negative button is reported as a cancelled share.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "分享取消".equals(toast()));
		h.findViewById(R.id.btn_delete).performClick();
		// Delete needs confirming; afterwards the feed is current and the server reports the post
		// gone.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> current(main) instanceof DynamicFragment);
		assertEquals("删除成功", toast());
		assertEquals("动态不存在或已被删除", err(call("/Feed/detail", "id", mine.get("id").getAsString())));
	}

	@Test
	public void loggedOutActionsOpenLogin() {
		MainActivity main = startApp();
		ListView lv = feed(main);
		// Logged out, liking in the feed starts LoginActivity instead of sending a like.
		row(lv, 0).findViewById(R.id.btn_like).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		row(lv, 0).findViewById(R.id.iv_post).performClick();
		View h = header(main);
		// Without a user, report shows and delete hides, as for someone else's post.
		assertTrue(shown(h, R.id.btn_report));
		assertFalse(shown(h, R.id.btn_delete));
		// Every action on the detail leads to login, and the comment box never opens.
		for (int id : new int[] { R.id.btn_like, R.id.btn_comment, R.id.btn_share, R.id.btn_report }) {
			h.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		assertFalse(shown(main.findViewById(R.id.container), R.id.rl_comment));
	}

	@Test
	public void serverRulesForLikeDeleteAndShareCheck() throws Exception {
		String token = newUser();
		// Server-only checks on the first post of the feed.
		String id = call("/Feed/lists").getAsJsonArray("_data").get(0).getAsJsonObject().get("id").getAsString();
		int likes = call("/Feed/detail", "id", id).getAsJsonObject("_data").get("digg_count").getAsInt();
		// err gives the reply's error message, empty on success; a second like and a second cancel
		// are both refused, and the count moves by exactly one each way.
		assertEquals("", err(call("/Feed/digg", "token", token, "feed_id", id)));
		assertEquals("已经赞过了", err(call("/Feed/digg", "token", token, "feed_id", id)));
		assertEquals(likes + 1, call("/Feed/detail", "id", id).getAsJsonObject("_data").get("digg_count").getAsInt());
		assertEquals("", err(call("/Feed/digg", "token", token, "feed_id", id, "cancel", "1")));
		assertEquals("还没有赞过", err(call("/Feed/digg", "token", token, "feed_id", id, "cancel", "1")));
		assertEquals(likes, call("/Feed/detail", "id", id).getAsJsonObject("_data").get("digg_count").getAsInt());
		// only the owner deletes
		assertEquals("只能删除自己发布的动态", err(call("/Feed/del", "token", token, "id", id)));
		// error_code 0 after the refused delete shows the post still exists.
		assertEquals(0, call("/Feed/detail", "id", id).get("error_code").getAsInt());
		// the share check: a wrong signature is refused; the reward comes once
		String check = Tools.encoderByMd5("1700000000" + token.toUpperCase() + id);
		assertEquals("签名校验失败", err(call("/feed/shareCallBack", "token", token, "id", id, "t", "1700000001", "check", check)));
		assertEquals("分享成功，获得5金币", err(call("/feed/shareCallBack", "token", token, "id", id, "t", "1700000000", "check", check)));
		// A repeated valid callback succeeds with an empty message.
		assertEquals("", err(call("/feed/shareCallBack", "token", token, "id", id, "t", "1700000000", "check", check)));
	}
}
