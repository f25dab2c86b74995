/*
 * Robolectric tests that drive MainActivity's settings pages through their views and check the
 * results against the server's API. Each test first logs a user in, so KanGYApplication holds that
 * user's token, id and phone. It then opens the settings page from My page and walks one feature:
 * profile fields, avatar upload, phone change, advice, cache, about, version check, invite or
 * logout. UI steps and server calls interleave, and profile() gives the server's view of the
 * logged-in user so a label can be compared with what was stored. Asynchronous work is awaited
 * with waitFor on a condition, while purely local reactions are asserted at once.
 */
package com.talnenix.kangy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.talnenix.kangy.activity.MainActivity;
import com.talnenix.kangy.data.Screen;
import com.talnenix.kangy.data.SystemSetting;
import com.talnenix.kangy.fragment.login.ResetPasswordFragment1;
import com.talnenix.kangy.fragment.mypage.AboutFragment;
import com.talnenix.kangy.fragment.mypage.AdviceFragment;
import com.talnenix.kangy.fragment.mypage.ChangeTelephoneFragment1;
import com.talnenix.kangy.fragment.mypage.ChangeTelephoneFragment2;
import com.talnenix.kangy.fragment.mypage.InviteFriendFragment;
import com.talnenix.kangy.fragment.mypage.ModifyFragment;
import com.talnenix.kangy.fragment.mypage.MypageFragment;
import com.talnenix.kangy.fragment.mypage.ProfileEditFragment;
import com.talnenix.kangy.fragment.mypage.SettingFragment;
import com.talnenix.kangy.utils.FileUtils;
import com.talnenix.kangy.utils.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Objects;

import javax.imageio.ImageIO;

/** Settings: profile, avatar, change phone, advice, version, about, invite, cache, logout. */
public class SettingsTest extends AppTestBase {

	/** A new user made through the server's register flow, logged in as the app keeps it. */
	private static JsonObject newUser() throws Exception {
		// Registers with "1", which ShopTest shows to be a plain user whose shop row still offers
		// to apply; loginAs's result carries the token and id that later checks compare.
		return loginAs(register("1"));
	}

	/**
	 * Waits for the user name on My page before tapping settings, so the profile request has
	 * finished; the page switch after a click is asserted without waiting because it happens
	 * immediately.
	 */
	private MainActivity openSettings() {
		MainActivity main = startApp();
		click(main, R.id.radio_mypage);
		waitFor(() -> text(main.findViewById(R.id.tv_user_name)).length() > 0);
		click(main, R.id.btn_setting);
		assertTrue(current(main) instanceof SettingFragment);
		return main;
	}

	/**
	 * Uses the app's current token, so it must run after login and before logout; a new login
	 * changes whose profile it reads.
	 */
	private static JsonObject profile() throws Exception {
		return call("/User/profile", "token", KanGYApplication.token).getAsJsonObject("_data");
	}

	/**
	 * Writes a black RGB image as a real JPEG; callers write only into directories that already
	 * exist or that they have just made.
	 */
	private static void writeJpeg(File f, int w, int h) throws Exception {
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
	}

	@Test
	public void editsNicknameSignAndSex() throws Exception {
		newUser();
		MainActivity main = openSettings();
		click(main, R.id.rl_edit_profile);
		assertTrue(current(main) instanceof ProfileEditFragment);
		assertEquals(profile().get("nickname").getAsString(), text(main.findViewById(R.id.tv_nickname)));
		// A freshly registered user's sex label starts as 男.
		assertEquals("男", text(main.findViewById(R.id.tv_sex)));
		click(main, R.id.rl_nickname);
		assertTrue(current(main) instanceof ModifyFragment);
		// Saving an unchanged nickname returns to the profile page at once, with no toast and no
		// wait.
		click(main, R.id.btn_ok);
		assertTrue(current(main) instanceof ProfileEditFragment);
		click(main, R.id.rl_nickname);
		// An empty nickname is refused locally with a toast and the page stays open, so the next
		// type goes into the same field.
		type(main, R.id.et_content, "");
		click(main, R.id.btn_ok);
		assertEquals("昵称不能为空！", toast());
		type(main, R.id.et_content, "山城客");
		click(main, R.id.btn_ok);
		// A valid nickname is saved on the server first, so the return to the profile page has to
		// be awaited.
		waitFor(() -> current(main) instanceof ProfileEditFragment);
		assertEquals("山城客", text(main.findViewById(R.id.tv_nickname)));
		click(main, R.id.rl_sign);
		type(main, R.id.et_content, "你好广元");
		click(main, R.id.btn_ok);
		waitFor(() -> current(main) instanceof ProfileEditFragment);
		// The sign label is expected to be visible once a sign has been saved.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_sign).getVisibility());
		assertEquals("你好广元", text(main.findViewById(R.id.tv_sign)));
		click(main, R.id.rl_sex);
		// Choosing tv_woman is stored on the server as sex "2" and shows the girl icon on My page,
		// as checked below.
		popup(R.id.tv_woman);
		waitFor(() -> text(main.findViewById(R.id.tv_sex)).equals("女"));
		JsonObject p = profile();
		assertEquals("山城客", p.get("nickname").getAsString());
		assertEquals("你好广元", p.get("sign").getAsString());
		assertEquals("2", p.get("sex").getAsString());
		// Two backs lead from profile editing to settings and then to My page, which reloads the
		// new name.
		click(main, R.id.btn_back);
		click(main, R.id.btn_back);
		assertTrue(current(main) instanceof MypageFragment);
		waitFor(() -> text(main.findViewById(R.id.tv_user_name)).equals("山城客"));
		assertEquals(R.drawable.girl_icon, shadowOf(((ImageView) main.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void avatarFromCameraAndAlbumIsCutSquareAndUploaded() throws Exception {
		newUser();
		MainActivity main = openSettings();
		click(main, R.id.rl_edit_profile);
		ImageView head = main.findViewById(R.id.iv_head);
		// The view's tag holds the URL it shows, so a tag that differs from this URL marks a
		// finished upload.
		String before = profile().get("head_image_url").getAsString();

		click(main, R.id.rl_head);
		popup(R.id.tv_take_photo);
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// EXTRA_OUTPUT names the file the app expects. The test writes a 1000x700 image there, as
		// a camera would, and then answers RESULT_OK with no data.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(new File(KanGYApplication.TMP_DIR), photo.getParentFile());
		writeJpeg(photo, 1000, 700);
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> !Objects.equals(before, head.getTag()));
		String fromCamera = profile().get("head_image_url").getAsString();
		assertEquals(fromCamera, head.getTag());
		// The stored avatar is a square as wide as the screen whatever the source, 1000x700 here
		// and 200x500 from the album below, so narrow pictures are scaled up as well.
		assertSquareOfScreenWidth(fromCamera);
		// The temporary camera file is deleted once its upload is done.
		assertFalse(photo.exists());

		click(main, R.id.rl_head);
		popup(R.id.tv_take_from_album);
		Intent album = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		File picked = new File(KanGYApplication.CACHE_DIR, "picked.jpg");
		writeJpeg(picked, 200, 500);
		// The album's answer carries the picked file's URI as its data.
		shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(() -> !Objects.equals(fromCamera, head.getTag()));
		assertSquareOfScreenWidth(profile().get("head_image_url").getAsString());
		waitFor(() -> head.getDrawable() != null);

		goneFromGallery(main, R.id.rl_head);
	}

	@Test
	public void settingPagesAndAPhotoBeingTakenOutliveTheActivity() throws Exception {
		newUser();
		// Built by hand rather than through startApp, so the controller can recreate the activity
		// while the camera is open.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		click(c.get(), R.id.radio_mypage);
		waitFor(() -> text(c.get().findViewById(R.id.tv_user_name)).length() > 0);
		click(c.get(), R.id.btn_setting);
		click(c.get(), R.id.rl_edit_profile);
		String before = profile().get("head_image_url").getAsString();
		click(c.get(), R.id.rl_head);
		popup(R.id.tv_take_photo);
		// This form keeps the request code, which has to be sent back unchanged to the recreated
		// activity.
		ShadowActivity.IntentForResult camera = shadowOf(c.get()).getNextStartedActivityForResult();
		writeJpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 300);
		// Android made the activity again while the camera was open: the photo comes to the page made again
		ActivityController<MainActivity> again = remake(c);
		shadowOf(again.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		MainActivity main = again.resume().visible().get();
		String after = before;
		// Polls the server for up to 15 seconds, calling settle() between reads, because no view
		// is watched here; if time runs out, after still equals before and the next assertion
		// fails.
		for (long end = System.currentTimeMillis() + 15000; after.equals(before) && System.currentTimeMillis() < end; settle()) {
			after = profile().get("head_image_url").getAsString();
		}
		assertNotEquals(before, after);
		click(main, R.id.radio_mypage);
		waitFor(() -> text(main.findViewById(R.id.tv_user_name)).length() > 0);
		click(main, R.id.ll_gold);
		// After ll_gold is tapped, one more recreation is expected to come back showing My page.
		assertTrue(current(remake(again).resume().visible().get()) instanceof MypageFragment);
	}

	private static void assertSquareOfScreenWidth(String url) throws Exception {
		BufferedImage img = ImageIO.read(new URL(url));
		assertEquals(Screen.screenWidth, img.getWidth());
		assertEquals(Screen.screenWidth, img.getHeight());
	}

	@Test
	public void changeTelephoneRefusesWrongCodeThenLogsOut() throws Exception {
		JsonObject user = newUser();
		String old = KanGYApplication.phone;
		String newPhone = freshPhone();
		MainActivity main = openSettings();
		click(main, R.id.rl_edit_telephone);
		assertTrue(current(main) instanceof ChangeTelephoneFragment1);
		// The old number is masked as its first three digits, four stars, then the digits from
		// index 7 on; "13800000001" would show as "138****0001".
		assertEquals(old.substring(0, 3) + "****" + old.substring(7), text(main.findViewById(R.id.et_phone)));
		click(main, R.id.btn_get_code);
		waitFor(() -> "短信已经成功发送。".equals(toast()));
		// server.lastSms gives the code last sent to that phone.
		String code = server.lastSms(old);
		// Types 111111 when the real code is 000000 and 000000 otherwise, so the code is always
		// wrong; the first page still lets it through and only the second step refuses it.
		type(main, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		click(main, R.id.btn_next);
		assertTrue(current(main) instanceof ChangeTelephoneFragment2);
		type(main, R.id.et_phone, newPhone);
		click(main, R.id.btn_next);
		waitFor(() -> "验证码错误".equals(toast()));
		assertTrue(current(main) instanceof ChangeTelephoneFragment2);
		// Goes back to the first page to enter the real code; the new phone is typed again on the
		// second page.
		click(main, R.id.btn_back);
		type(main, R.id.et_code, code);
		click(main, R.id.btn_next);
		type(main, R.id.et_phone, newPhone);
		click(main, R.id.btn_next);
		waitFor(() -> current(main) instanceof MypageFragment);
		assertEquals("修改注册手机号成功！请重新登录", toast());
		// A successful change logs the user out, clearing the token in memory and in SystemSetting
		// before the login button shows.
		assertNull(KanGYApplication.token);
		assertEquals("", new SystemSetting(main).getValue(SystemSetting.KEY_USER_TOKEN));
		waitFor(() -> main.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE);
		// The old token is now rejected with error_code 2, the same code the server gives a call
		// with no token.
		assertEquals(2, call("/User/profile", "token", user.get("token").getAsString()).get("error_code").getAsInt());
		// Logging in with the new phone returns the same user id, so the account moved to that
		// number.
		assertEquals(user.get("id").getAsString(), loginAs(newPhone).get("id").getAsString());
		assertEquals("该手机号尚未注册", err(call("/User/login", "cellphone", old, "password", "123456")));
	}

	@Test
	public void adviceNeedsContentAndAValidContact() throws Exception {
		loginAs("13800000001");
		MainActivity main = openSettings();
		click(main, R.id.rl_advice);
		assertTrue(current(main) instanceof AdviceFragment);
		// The checks come in this order: content, then any contact, then the email format, then
		// the phone format; each step fixes one field and meets the next toast.
		click(main, R.id.btn_ok);
		assertEquals("说点什么吧...", toast());
		type(main, R.id.et_advice, "希望多些景点视频");
		click(main, R.id.btn_ok);
		assertEquals("请留下您的联系方式", toast());
		type(main, R.id.et_email, "me@mail");
		click(main, R.id.btn_ok);
		assertEquals("电子邮箱格式不对！", toast());
		type(main, R.id.et_email, "me@mail.com");
		// Seven digits, too short for a mobile number.
		type(main, R.id.et_telephone, "1380000");
		click(main, R.id.btn_ok);
		assertEquals("电话号码格式不对！", toast());
		type(main, R.id.et_telephone, "13800000001");
		click(main, R.id.btn_ok);
		waitFor(() -> current(main) instanceof SettingFragment);
		assertEquals("谢谢您的宝贵意见.", toast());
		// The server also insists on a contact, so the app's check is not the only guard.
		assertEquals("请留下您的联系方式", err(call("/Other/suggest", "content", "x")));
	}

	@Test
	public void clearCacheAboutResetPwdAndVersionCheck() throws Exception {
		loginAs("13800000001");
		MainActivity main = openSettings();
		// Nested files under TMP_DIR plus single files in CACHE_DIR and FILTER_DIR, so clearing
		// must reach subdirectories too.
		File sub = new File(KanGYApplication.TMP_DIR, "a/b");
		sub.mkdirs();
		writeJpeg(new File(sub, "x.jpg"), 4, 4);
		writeJpeg(new File(KanGYApplication.CACHE_DIR, "y.jpg"), 4, 4);
		writeJpeg(new File(KanGYApplication.FILTER_DIR, "z.jpg"), 4, 4);
		click(main, R.id.rl_clear_cache);
		assertEquals("缓存清除完毕。", toast());
		// Each directory must still exist after clearing, only emptied.
		for (String dir : new String[] { KanGYApplication.CACHE_DIR, KanGYApplication.TMP_DIR, KanGYApplication.FILTER_DIR }) {
			assertTrue(new File(dir).isDirectory());
			assertEquals(0, new File(dir).list().length);
		}

		click(main, R.id.rl_about);
		assertTrue(current(main) instanceof AboutFragment);
		assertEquals("版本号：1.0", text(main.findViewById(R.id.tv_version)));
		click(main, R.id.btn_back);
		click(main, R.id.rl_reset_pwd);
		assertTrue(current(main) instanceof ResetPasswordFragment1);
		click(main, R.id.btn_back);

		click(main, R.id.rl_version_check);
		// The check runs asynchronously, and with the installed version at 1.0 it offers an update
		// dialog whose positive button opens an .apk link in a browser intent.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().endsWith(".apk"));

		// Forgets the earlier dialog, so the null check below sees only what the second check
		// shows.
		ShadowAlertDialog.reset();
		// Raising the installed versionName from 1.0 to 1.1 makes the same check report the app as
		// up to date.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.1";
		click(main, R.id.rl_version_check);
		waitFor(() -> "已是最新版本".equals(toast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void inviteSharesCodeAndLogoutShowsLogin() throws Exception {
		loginAs("13800000003");
		MainActivity main = openSettings();
		click(main, R.id.rl_invite_friend);
		assertTrue(current(main) instanceof InviteFriendFragment);
		// The invite code label must match the code the server holds for this user.
		assertEquals("邀请码：" + profile().get("invite_code").getAsString(), text(main.findViewById(R.id.tv_invite_code)));
		waitFor(() -> ((ImageView) main.findViewById(R.id.iv_head)).getDrawable() != null);
		click(main, R.id.btn_invite_friend);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(share.isShowing());
		// Item index 1 is the second share target in the dialog.
		assertEquals("微信好友", shadowOf(share).getItems()[1].toString());
		share.dismiss();
		click(main, R.id.btn_back);

		click(main, R.id.btn_logout);
		assertTrue(current(main) instanceof MypageFragment);
		// Logout clears id, token and phone both in memory and in stored settings, and My page
		// then offers login.
		assertNull(KanGYApplication.token);
		assertNull(KanGYApplication.id);
		assertNull(KanGYApplication.phone);
		SystemSetting s = new SystemSetting(main);
		// Joining the three values lets one assertion cover all of them; a null would join as
		// "null" and fail.
		assertEquals("", s.getValue("id") + s.getValue("token") + s.getValue("phone"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
	}

	@Test
	public void serverRefusesBadProfileAndPhoneChanges() throws Exception {
		newUser();
		String t = KanGYApplication.token, phone = KanGYApplication.phone, newPhone = freshPhone();
		// Server-side checks that bypass the app: a blank nickname, sex 3, an update without a
		// token (error_code 2) and an avatar call without a file.
		assertEquals("昵称须为1到20个字", err(call("/User/updateProfile", "token", t, "nickname", " ")));
		assertEquals("性别参数错误", err(call("/User/updateProfile", "token", t, "sex", "3")));
		assertEquals(2, call("/User/updateProfile", "nickname", "x").get("error_code").getAsInt());
		assertEquals("请选择头像", err(call("/User/updateAvatar", "token", t)));
		// One SMS code serves the two refused changes and is then accepted once for the new phone.
		call("/User/getResetMobileSms", "token", t);
		String code = server.lastSms(phone);
		assertEquals("该手机号已被注册", err(call("/User/doResetMobile", "token", t, "cellphone", "13800000001", "captcha", code)));
		assertEquals("手机号格式不正确", err(call("/User/doResetMobile", "token", t, "cellphone", "1380000", "captcha", code)));
		// The test expects err to be empty for an accepted change.
		assertEquals("", err(call("/User/doResetMobile", "token", t, "cellphone", newPhone, "captcha", code)));
		String t2 = loginAs(newPhone).get("token").getAsString();
		// The code was used up by the accepted change, so it is refused even for the new token.
		assertEquals("验证码错误", err(call("/User/doResetMobile", "token", t2, "cellphone", phone, "captcha", code)));
	}

	@Test
	public void toolsChecksMd5AndDelAllFile() throws Exception {
		assertTrue(Tools.isMobileNO("13912345678"));
		// Refused because of the second digit; the next case is one digit short, and null is
		// refused without throwing.
		assertFalse(Tools.isMobileNO("12912345678"));
		assertFalse(Tools.isMobileNO("1391234567"));
		assertFalse(Tools.isMobileNO(null));
		assertTrue(Tools.isEmail("a.b+c@mail.example.cn"));
		assertFalse(Tools.isEmail("a@b"));
		assertFalse(Tools.isEmail("a b@c.com"));
		// The expected digests are 32 uppercase hex digits, so the comparison is case-sensitive.
		assertEquals("D41D8CD98F00B204E9800998ECF8427E", Tools.encoderByMd5(""));
		assertEquals("E10ADC3949BA59ABBE56E057F20F883E", Tools.encoderByMd5("123456"));

		File root = new File(KanGYApplication.BASE_DIR, "del");
		new File(root, "x/y").mkdirs();
		writeJpeg(new File(root, "x/y/z.jpg"), 2, 2);
		writeJpeg(new File(root, "a.jpg"), 2, 2);
		File file = new File(root, "a.jpg");
		// delAllFile leaves a plain file alone; on a directory it empties everything below but
		// keeps the directory itself.
		FileUtils.delAllFile(file.getPath());
		assertTrue(file.exists());
		FileUtils.delAllFile(root.getPath());
		assertTrue(root.isDirectory());
		assertEquals(0, root.list().length);
		// A path that does not exist passes without throwing.
		FileUtils.delAllFile(new File(root, "none").getPath());
	}
}
