/*
 * Hosts the login flow starting from LoginFragment and records the result of a successful login.
 * finish plays the close animation pair.
 */
package com.talnenix.kangy.activity;

import android.os.Bundle;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.data.SystemSetting;
import com.talnenix.kangy.fragment.login.LoginFragment;

/**
 * 登录、注册、找回密码页面
 */
public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity);
		// 放入返回栈：返回栈只剩登录页时返回键关闭页面（BaseActivity.onKeyDown）
		replaceContent(new LoginFragment(), true);
	}

	/**
	 * 登录成功，保存用户id、token和手机号
	 */
	public void loginSuccess(String id, String token, String phone) {
		// Each value is written to SystemSetting and mirrored into KanGYApplication's static
		// fields, so both places hold the same id, token and phone after this call.
		SystemSetting setting = new SystemSetting(this);
		setting.setValue(SystemSetting.KEY_USER_ID, id);
		setting.setValue(SystemSetting.KEY_USER_TOKEN, token);
		setting.setValue(SystemSetting.KEY_USER_PHONE, phone);
		KanGYApplication.id = id;
		KanGYApplication.token = token;
		KanGYApplication.phone = phone;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}
}
