/*
 * Provides the login screen: the login button is enabled only while both the phone and password
 * fields hold text, and a click posts the two values to the login endpoint. On success, the user
 * id, token and phone number go to the hosting LoginActivity through loginSuccess, and the
 * activity is closed. The other buttons open the password-reset and registration flows by
 * replacing the activity content with their first-step fragments. It may also set the
 * application-wide loginRecently flag, which DynamicFragment's onResume reads to reload the feed.
 */
package com.talnenix.kangy.fragment.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.activity.LoginActivity;
import com.talnenix.kangy.entity.response.LoginResponse;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.ToastUtil;
import com.talnenix.kangy.utils.URLS;

import java.util.HashMap;

public class LoginFragment extends BaseFragment {
	private ImageButton mToRegisterButton;
	private EditText mPhoneNumberText;
	private EditText mPasswordText;
	private Button mLoginButton;
	private ImageButton mBackButton;
	private ImageButton mFindPwdButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login, null);
		mToRegisterButton = (ImageButton) view
				.findViewById(R.id.btn_to_register);
		mPhoneNumberText = (EditText) view.findViewById(R.id.et_phone);
		mPasswordText = (EditText) view.findViewById(R.id.et_password);
		mLoginButton = (Button) view.findViewById(R.id.btn_login);
		mBackButton = (ImageButton) view.findViewById(R.id.btn_back);
		mFindPwdButton = (ImageButton) view.findViewById(R.id.btn_forget_pwd);

		// The fragment itself handles the clicks, and onClick dispatches on the view id.
		mBackButton.setOnClickListener(this);
		mToRegisterButton.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		mFindPwdButton.setOnClickListener(this);

		// One watcher serves both fields and reads both of them each time instead of using s, so
		// an edit to either field re-checks the combined rule.
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String phoneNumber = mPhoneNumberText.getText().toString();
				String password = mPasswordText.getText().toString();
				if (!TextUtils.isEmpty(phoneNumber)
						&& !TextUtils.isEmpty(password)) {
					mLoginButton.setEnabled(true);
				} else {
					mLoginButton.setEnabled(false);
				}
			}
		};
		mPhoneNumberText.addTextChangedListener(watcher);
		mPasswordText.addTextChangedListener(watcher);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back closes the whole hosting activity instead of removing this fragment.
			mActivity.finish();
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_forget_pwd:
			mActivity.replaceContent(new ResetPasswordFragment1(), true);
			break;
		case R.id.btn_to_register:
			mActivity.replaceContent(new RegisterFragment1(), true);
			break;

		default:
			break;
		}
	}

	private void login() {
		final String phoneNumber = mPhoneNumberText.getText().toString();
		String password = mPasswordText.getText().toString();
		// These checks repeat the watcher's rule, so the request is guarded no matter what enabled
		// state the button started in.
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.showShortToast(mActivity,
					getString(R.string.phone_number_is_not_null));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToastUtil.showShortToast(mActivity,
					getString(R.string.password_is_null));
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cellphone", phoneNumber);
		params.put("password", password);
		HttpManager httpManager = new HttpManager(mActivity, true);
		httpManager.post(URLS.LOGIN_URL, params, LoginResponse.class,
				new HttpManager.HttpListener() {
					@Override
					public void onSuccess(Response response) {
						// The cast assumes the host is LoginActivity. phoneNumber is final so this
						// callback can capture it. Only success is handled, because this listener
						// type has no failure method here.
						LoginActivity loginActivity = (LoginActivity) mActivity;
						LoginResponse loginResponse = (LoginResponse) response;
						loginActivity.loginSuccess(loginResponse.get_data()
								.getId(),
								loginResponse.get_data().getToken(),
								phoneNumber);
						// The flag is set only when login was entered from the main activity. On
						// its next resume, DynamicFragment then reloads page 1 once with the new
						// token.
						if(KanGYApplication.isFromMainActivity){
							KanGYApplication.loginRecently = true;
						}
						mActivity.finish();
					}
				});
	}
}
