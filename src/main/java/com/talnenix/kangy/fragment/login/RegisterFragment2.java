/*
 * Provides the second registration step: it collects a password, its confirmation, an optional
 * invite code and a user type, then posts them with the phone number verified in step one. On
 * success it logs in exactly as LoginFragment does, passing id, token and phone to
 * LoginActivity.loginSuccess and closing the activity. The phone number arrives through the
 * constructor and is written to the saved instance state, so a fragment recreated through the
 * no-argument constructor gets it back in onCreate. Back removes this step, and the agreement
 * button opens a web page fragment.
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
import android.widget.RadioGroup;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.activity.LoginActivity;
import com.talnenix.kangy.entity.response.LoginResponse;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.fragment.WebViewFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.ToastUtil;
import com.talnenix.kangy.utils.URLS;

import java.util.HashMap;

public class RegisterFragment2 extends BaseFragment {
	private EditText mPasswordText;
	private EditText mConfirmPwdText;
	private Button mRegisterButton;
	private ImageButton mBackButton;
	private RadioGroup mUserTypeGroup;
	private ImageButton mAgreementBtn;
	/**
	 * Sent as the type parameter: 1 by default and for radio_normal, 2 for radio_shop. Any other
	 * checked id leaves the value unchanged.
	 */
	private int type = 1;
	private EditText mInviteText;
	private String phoneNumber;

	/**
	 * Android recreates fragments through a no-argument constructor. In that case phoneNumber
	 * comes back from the saved bundle in onCreate.
	 */
	public RegisterFragment2() {
	}

	public RegisterFragment2(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is only present on recreation, so a fresh instance keeps the value given to
		// its constructor.
		if (savedInstanceState != null) {
			phoneNumber = savedInstanceState.getString("phoneNumber");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("phoneNumber", phoneNumber);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.register2, null);
		mPasswordText = (EditText) view.findViewById(R.id.et_pwd);
		mConfirmPwdText = (EditText) view.findViewById(R.id.et_confirm_pwd);
		mUserTypeGroup = (RadioGroup) view.findViewById(R.id.rg_user_type);
		mRegisterButton = (Button) view.findViewById(R.id.btn_register);
		mBackButton = (ImageButton) view.findViewById(R.id.btn_back);
		mAgreementBtn = (ImageButton) view.findViewById(R.id.btn_agreement);
		mInviteText = (EditText) view.findViewById(R.id.et_invite_code);
		
		mUserTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_normal:
					type = 1;
					break;
				case R.id.radio_shop:
					type = 2;
					break;

				default:
					break;
				}
			}
		});

		// One watcher is shared by both password fields and reads both of them, so the register
		// button is enabled only while neither field is empty.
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
				String pwd = mPasswordText.getText().toString();
				String confirmPwd = mConfirmPwdText.getText().toString();
				if (!TextUtils.isEmpty(pwd) && pwd.length() > 0
						&& !TextUtils.isEmpty(confirmPwd)
						&& confirmPwd.length() > 0) {
					mRegisterButton.setEnabled(true);
				} else {
					mRegisterButton.setEnabled(false);
				}
			}
		};
		mPasswordText.addTextChangedListener(watcher);
		mConfirmPwdText.addTextChangedListener(watcher);

		mRegisterButton.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		mAgreementBtn.setOnClickListener(this);
		return view;
	}

	/**
	 * Password and confirmation are sent exactly as entered, and this code does not compare them.
	 */
	private void register(final String password, final String confirmPwd) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cellphone", phoneNumber);
		params.put("password", password);
		params.put("repassword", confirmPwd);
		String inviteCode = mInviteText.getText().toString();
		// The inviter key is only added when an invite code was typed.
		if(!TextUtils.isEmpty(inviteCode)){
			params.put("inviter", inviteCode);
		}
		params.put("type", String.valueOf(type));
		HttpManager httpManager = new HttpManager(mActivity, true);
		httpManager.post(URLS.REGISTER_URL, params, LoginResponse.class,
				new HttpManager.HttpListener() {
					@Override
					public void onSuccess(Response response) {
						// The success handling is the same as in LoginFragment.login: the cast
						// assumes a LoginActivity host, and loginRecently is set only when the
						// flow was entered from the main activity.
						LoginActivity loginActivity = (LoginActivity) mActivity;
						LoginResponse loginResponse = (LoginResponse) response;
						loginActivity.loginSuccess(loginResponse.get_data()
								.getId(),
								loginResponse.get_data().getToken(),
								phoneNumber);
						if(KanGYApplication.isFromMainActivity){
							KanGYApplication.loginRecently = true;
						}
						mActivity.finish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			mActivity.removeContent();
			break;
		case R.id.btn_register:
			String password = mPasswordText.getText().toString();
			String confirmPwd = mConfirmPwdText.getText().toString();
			// Break leaves the switch, so register is not reached while either field is empty.
			if (TextUtils.isEmpty(password)) {
				ToastUtil.showShortToast(mActivity,
						getString(R.string.password_is_null));
				break;
			} else if (TextUtils.isEmpty(confirmPwd)) {
				ToastUtil.showShortToast(mActivity,
						getString(R.string.confirm_password_is_null));
				break;
			}
			register(password, confirmPwd);
			break;
		case R.id.btn_agreement:
			// Shows the agreement page in a WebViewFragment with a fixed title.
			mActivity.replaceContent(
					new WebViewFragment(URLS.AGREEMENT_URL, "用户协议"), true);
		default:
			break;
		}
	}
}
