/*
 * Drives the login, registration and password-reset screens under Robolectric and checks the
 * server's account rules directly. Most UI tests follow one path: start MainActivity, click
 * something that launches LoginActivity, and build that activity from the captured intent with
 * openLogin. They then type, click and poll with waitFor until a toast, a fragment or a finishing
 * activity shows the outcome. SMS codes are read back from server.lastSms, and wrong derives a
 * code from one that must then be refused. A finished login is checked through KanGYApplication's
 * static fields, through SystemSetting, or by calling /User/login and expecting an empty err.
 */
package com.talnenix.kangy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnenix.kangy.activity.LoginActivity;
import com.talnenix.kangy.activity.MainActivity;
import com.talnenix.kangy.data.SystemSetting;
import com.talnenix.kangy.fragment.WebViewFragment;
import com.talnenix.kangy.fragment.login.LoginFragment;
import com.talnenix.kangy.fragment.login.RegisterFragment1;
import com.talnenix.kangy.fragment.login.RegisterFragment2;
import com.talnenix.kangy.fragment.login.ResetPasswordFragment1;
import com.talnenix.kangy.fragment.login.ResetPasswordFragment2;
import com.talnenix.kangy.fragment.mypage.SettingFragment;
import com.talnenix.kangy.utils.URLS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

/** Login, register and reset password. */
public class LoginTest extends AppTestBase {

	private static int n;

	/**
	 * Follows one login from the button's enabled state and the local checks, through a password
	 * the server refuses, to success. Success must persist token, id and phone, and a rerun of the
	 * application's onCreate must read them back.
	 */
	@Test
	public void loginFromMyPageReloadsItAndIsRestoredAtNextStart() throws Exception {
		MainActivity main = startApp();
		click(main, R.id.radio_mypage);
		click(main, R.id.btn_login);
		LoginActivity login = openLogin(main);
		// the button follows both fields, whichever is typed last
		type(login, R.id.et_password, "123456");
		assertFalse(login.findViewById(R.id.btn_login).isEnabled());
		type(login, R.id.et_phone, "13800000001");
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
		// Both fields are emptied before the click, so the two toasts expected next show the order
		// of the local checks: phone first, then password.
		type(login, R.id.et_phone, "");
		type(login, R.id.et_password, "");
		click(login, R.id.btn_login);
		assertEquals("请输入手机号", toast());
		type(login, R.id.et_phone, "13800000001");
		click(login, R.id.btn_login);
		assertEquals("请输入密码", toast());
		// A wrong password passes the local checks and is refused by the server, so the activity
		// has to stay open for another try.
		type(login, R.id.et_password, "1234567");
		click(login, R.id.btn_login);
		// The server's answer arrives later, so the toast is polled for rather than read right
		// after the click.
		waitFor(() -> "密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		type(login, R.id.et_password, "123456");
		click(login, R.id.btn_login);
		waitFor(login::isFinishing);
		// These are the values the successful login left in the application; they are compared
		// with what was persisted and later with what a restart restores.
		String token = KanGYApplication.token, id = KanGYApplication.id;
		SystemSetting setting = new SystemSetting(login);
		assertEquals(token, setting.getValue(SystemSetting.KEY_USER_TOKEN));
		assertEquals(id, setting.getValue(SystemSetting.KEY_USER_ID));
		assertEquals("13800000001", setting.getValue(SystemSetting.KEY_USER_PHONE));
		// my page shows again and reloads as the logged-in user
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		TextView name = main.findViewById(R.id.tv_user_name);
		waitFor(() -> "小明".equals(text(name)));
		assertEquals(View.GONE, main.findViewById(R.id.btn_login).getVisibility());
		// A plain login leaves loginRecently false; the registration test below expects it true
		// after registering.
		assertFalse(KanGYApplication.loginRecently);
		// the next start reads the saved login
		KanGYApplication.id = KanGYApplication.token = KanGYApplication.phone = null;
		((KanGYApplication) RuntimeEnvironment.getApplication()).onCreate();
		// All three fields were nulled just before onCreate, so matching values can only come from
		// it reading the saved login.
		assertEquals(id, KanGYApplication.id);
		assertEquals(token, KanGYApplication.token);
		assertEquals("13800000001", KanGYApplication.phone);
	}

	/**
	 * Registers a shop account from a feature that needs a login. The path goes through a refused
	 * SMS code, the agreement page and back, then the password page.
	 */
	@Test
	public void registerAsShopFromCheckIsLoginAfterAWrongCode() throws Exception {
		MainActivity main = startApp();
		click(main, R.id.radio_mypage);
		click(main, R.id.ll_follow); // needs a login: checkIsLogin opens the login screen
		LoginActivity login = openLogin(main);
		click(login, R.id.btn_to_register);
		assertTrue(current(login) instanceof RegisterFragment1);
		String phone = freshPhone();
		type(login, R.id.et_phone, phone);
		click(login, R.id.btn_get_code);
		waitFor(() -> "短信已经成功发送。".equals(toast()));
		// The server records the code it sent; wrong alters its first character so the first
		// attempt must be refused and RegisterFragment1 must stay on top.
		String code = server.lastSms(phone);
		type(login, R.id.et_code, wrong(code));
		click(login, R.id.btn_next);
		waitFor(() -> "验证码错误".equals(toast()));
		assertTrue(current(login) instanceof RegisterFragment1);
		type(login, R.id.et_code, code);
		click(login, R.id.btn_next);
		waitFor(() -> current(login) instanceof RegisterFragment2);
		click(login, R.id.btn_agreement);
		assertTrue(current(login) instanceof WebViewFragment);
		assertEquals("用户协议", text(login.findViewById(R.id.tv_title)));
		assertEquals(URLS.AGREEMENT_URL, shadowOf((WebView) login.findViewById(R.id.webview)).getLastLoadedUrl());
		// The WebView shadow only records the URL it was asked to load, so the page is fetched
		// directly to check that it holds the expected agreement text.
		assertTrue(new String(new URL(URLS.AGREEMENT_URL).openStream().readAllBytes(), "UTF-8").contains("注册即表示您同意"));
		// Back returns to RegisterFragment2, where the passwords are still to be typed.
		click(login, R.id.btn_back);
		assertTrue(current(login) instanceof RegisterFragment2);
		type(login, R.id.et_pwd, "abc123");
		type(login, R.id.et_confirm_pwd, "abc123");
		click(login, R.id.radio_shop);
		click(login, R.id.btn_register);
		waitFor(login::isFinishing);
		assertEquals(phone, KanGYApplication.phone);
		assertTrue(KanGYApplication.loginRecently);
		JsonObject me = call("/User/profile", "token", KanGYApplication.token).getAsJsonObject("_data");
		// Choosing radio_shop must register an account of type "2"; the other tests register
		// normal users with type "1".
		assertEquals("2", me.get("type").getAsString());
		// The new account logs in with the password chosen on the second page.
		assertEquals("", err(call("/User/login", "cellphone", phone, "password", "abc123")));
	}

	/**
	 * Rebuilds LoginActivity through remake in the middle of both flows and checks that the pushed
	 * pages come back, still working for the phone typed before.
	 */
	@Test
	public void registerAndResetPagesComeBackWithTheirPhoneWhenTheActivityIsMadeAgain() throws Exception {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = c.get();
		click(login, R.id.btn_to_register);
		String phone = freshPhone();
		type(login, R.id.et_phone, phone);
		click(login, R.id.btn_get_code);
		// Only the server's SMS record is awaited here, not the toast.
		waitFor(() -> server.lastSms(phone) != null);
		type(login, R.id.et_code, server.lastSms(phone));
		click(login, R.id.btn_next);
		waitFor(() -> current(login) instanceof RegisterFragment2);
		click(login, R.id.btn_agreement);
		LoginActivity again = remake(c).resume().visible().get();
		// Right after the rebuild, current reports LoginFragment; the next back brings the
		// agreement page up again with its title and URL.
		assertTrue(current(again) instanceof LoginFragment);
		back(again);
		assertTrue(current(again) instanceof WebViewFragment);
		assertEquals("用户协议", text(again.findViewById(R.id.tv_title)));
		assertEquals(URLS.AGREEMENT_URL, shadowOf((WebView) again.findViewById(R.id.webview)).getLastLoadedUrl());
		back(again);
		type(again, R.id.et_pwd, "abc123");
		type(again, R.id.et_confirm_pwd, "abc123");
		click(again, R.id.btn_register);
		waitFor(again::isFinishing);
		// The second register page registered the phone typed before the rebuild, since this login
		// with that phone succeeds.
		assertEquals("", err(call("/User/login", "cellphone", phone, "password", "abc123")));

		// A new controller replaces c, so the later remake rebuilds the reset flow and not the
		// finished register one.
		c = Robolectric.buildActivity(LoginActivity.class).setup();
		click(c.get(), R.id.btn_forget_pwd);
		type(c.get(), R.id.tv_phone, phone);
		ShadowToast.reset(); // the register step's SMS toast is not this one
		click(c.get(), R.id.btn_get_code);
		waitFor(() -> "短信已经成功发送。".equals(toast()));
		type(c.get(), R.id.et_code, server.lastSms(phone));
		click(c.get(), R.id.btn_next);
		// There is no waitFor here: the second reset page must be on top as soon as the click
		// returns.
		assertTrue(current(c.get()) instanceof ResetPasswordFragment2);
		again = remake(c).resume().visible().get();
		back(again);
		// After this rebuild, one back still leaves ResetPasswordFragment2 on top.
		assertTrue(current(again) instanceof ResetPasswordFragment2);
		// the button follows both fields, whichever is typed last
		type(again, R.id.et_confirm_pwd, "qwe789");
		assertFalse(again.findViewById(R.id.btn_next).isEnabled());
		type(again, R.id.et_pwd, "qwe789");
		assertTrue(again.findViewById(R.id.btn_next).isEnabled());
		click(again, R.id.btn_next);
		waitFor(() -> "密码设置成功。".equals(toast()));
		// The reset finished after the rebuild still changed the password for the phone typed
		// before it.
		assertEquals("", err(call("/User/login", "cellphone", phone, "password", "qwe789")));
	}

	/**
	 * Resets the password of a freshly registered user from the login screen. An empty and then a
	 * mismatched pair must be refused locally; after success only the new password logs in.
	 */
	@Test
	public void resetPasswordFromLoginThenOnlyTheNewOneLogsIn() throws Exception {
		// The account is registered with password "123456", which the attempt below must no longer
		// accept.
		String phone = register("1");
		MainActivity main = startApp();
		click(main, R.id.radio_mypage);
		click(main, R.id.btn_login);
		LoginActivity login = openLogin(main);
		click(login, R.id.btn_forget_pwd);
		assertTrue(current(login) instanceof ResetPasswordFragment1);
		type(login, R.id.tv_phone, phone);
		click(login, R.id.btn_get_code);
		waitFor(() -> "短信已经成功发送。".equals(toast()));
		type(login, R.id.et_code, server.lastSms(phone));
		click(login, R.id.btn_next);
		assertTrue(current(login) instanceof ResetPasswordFragment2);
		click(login, R.id.btn_next);
		assertEquals("密码不能为空", toast());
		type(login, R.id.et_pwd, "abcdef");
		type(login, R.id.et_confirm_pwd, "abcdeg");
		click(login, R.id.btn_next);
		assertEquals("密码不一致", toast());
		type(login, R.id.et_confirm_pwd, "abcdef");
		click(login, R.id.btn_next);
		// After a reset, LoginActivity stays open and goes back to LoginFragment, so the login can
		// be tried straight away.
		waitFor(() -> current(login) instanceof LoginFragment);
		assertEquals("密码设置成功。", toast());
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, "123456");
		click(login, R.id.btn_login);
		waitFor(() -> "密码错误".equals(toast()));
		type(login, R.id.et_password, "abcdef");
		click(login, R.id.btn_login);
		waitFor(login::isFinishing);
		assertEquals(phone, KanGYApplication.phone);
	}

	/**
	 * From settings the reset page already knows the logged-in phone. It shows it masked and
	 * disabled, and the code goes to that phone without any typing.
	 */
	@Test
	public void settingsResetRowShowsTheStoredPhoneMaskedAndSendsItTheCode() throws Exception {
		String phone = register("1");
		loginAs(phone);
		MainActivity main = startApp();
		click(main, R.id.radio_mypage);
		click(main, R.id.btn_setting);
		click(main, R.id.rl_reset_pwd);
		assertTrue(current(main) instanceof ResetPasswordFragment1);
		TextView shown = main.findViewById(R.id.tv_phone);
		// An eleven-digit phone keeps its first three and last four digits with four asterisks
		// between: substring(0, 3) + "****" + substring(7).
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(shown));
		assertFalse(shown.isEnabled());
		click(main, R.id.btn_get_code);
		waitFor(() -> "短信已经成功发送。".equals(toast()));
		type(main, R.id.et_code, server.lastSms(phone));
		click(main, R.id.btn_next);
		type(main, R.id.et_pwd, "qwerty");
		type(main, R.id.et_confirm_pwd, "qwerty");
		click(main, R.id.btn_next);
		waitFor(() -> "密码设置成功。".equals(toast()));
		// Started from settings, a successful reset returns to SettingFragment inside
		// MainActivity.
		assertTrue(current(main) instanceof SettingFragment);
		assertEquals("", err(call("/User/login", "cellphone", phone, "password", "qwerty")));
	}

	/**
	 * Checks the account rules through the server alone, with no UI.
	 */
	@Test
	public void serverRefusesTakenPhonesAndWrongOrUsedCaptchas() throws Exception {
		assertEquals("该手机号已注册", err(call("/User/getRegisterSms", "cellphone", "13800000001")));
		assertEquals("该手机号已注册", err(call("/User/register", "cellphone", "13800000001", "password", "123456", "repassword", "123456")));
		String phone = freshPhone();
		assertEquals("该手机号尚未注册", err(call("/User/login", "cellphone", phone, "password", "123456")));
		assertEquals("该手机号尚未注册", err(call("/User/getResetPwdSms", "cellphone", phone)));
		call("/User/getRegisterSms", "cellphone", phone);
		String code = server.lastSms(phone);
		String[] reg = {"cellphone", phone, "password", "123456", "repassword", "123456"};
		// Registering before the code has been checked is refused even with a valid code pending.
		assertEquals("请先验证手机号", err(call("/User/register", reg)));
		assertEquals("验证码错误", err(call("/User/checkRegisterSms", "cellphone", phone, "captcha", wrong(code))));
		assertEquals("", err(call("/User/checkRegisterSms", "cellphone", phone, "captcha", code)));
		// A code is accepted once; sending the same code again is refused.
		assertEquals("验证码错误", err(call("/User/checkRegisterSms", "cellphone", phone, "captcha", code)));
		assertEquals("两次输入的密码不一致", err(call("/User/register", "cellphone", phone, "password", "123456", "repassword", "654321")));
		assertEquals("邀请码不存在", err(call("/User/register", "cellphone", phone, "password", "123456", "repassword", "123456", "inviter", "NOPE")));
		assertEquals("", err(call("/User/register", reg)));
		// A phone can register only once; a repeat of the same call is refused.
		assertEquals("该手机号已注册", err(call("/User/register", reg)));
		call("/User/getResetPwdSms", "cellphone", phone);
		String reset = server.lastSms(phone);
		assertEquals("验证码错误", err(call("/User/doResetPwd", "cellphone", phone, "captcha", wrong(reset), "password", "abcdef")));
		// A refused reset code leaves the password unchanged, so the old one still logs in.
		assertEquals("", err(call("/User/login", "cellphone", phone, "password", "123456")));
		assertEquals("", err(call("/User/doResetPwd", "cellphone", phone, "captcha", reset, "password", "abcdef")));
		// The reset code is single-use as well: a second reset with it is refused.
		assertEquals("验证码错误", err(call("/User/doResetPwd", "cellphone", phone, "captcha", reset, "password", "xyz789")));
		assertEquals("", err(call("/User/login", "cellphone", phone, "password", "abcdef")));
	}

	/**
	 * Takes the intent MainActivity started and checks that it targets LoginActivity. It then
	 * builds and sets up that activity from the intent, so the intent's extras reach it, and
	 * requires LoginFragment to be the first page shown.
	 */
	private static LoginActivity openLogin(MainActivity main) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		assertTrue(current(login) instanceof LoginFragment);
		return login;
	}

	/**
	 * Changes only the first character, so the result always differs from a numeric code: "9xxxxx"
	 * becomes "0xxxxx", and "4xxxxx" becomes "5xxxxx". code must not be empty, or charAt(0)
	 * throws.
	 */
	private static String wrong(String code) {
		return code.charAt(0) == '9' ? "0" + code.substring(1) : (char) (code.charAt(0) + 1) + code.substring(1);
	}

}
