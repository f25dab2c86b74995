/*
 * Provides the first step of a password reset: it settles which phone number to use, requests a
 * reset SMS for it, and hands the phone and the typed code to ResetPasswordFragment2. If the
 * application already holds a phone number, that number is shown masked in a locked field;
 * otherwise the user types one. The phone field holds the number that getCode and the next button
 * use. The code is not checked with the server here, because next only forwards it.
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
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.ToastUtil;
import com.talnenix.kangy.utils.Tools;
import com.talnenix.kangy.utils.URLS;

import java.util.HashMap;

public class ResetPasswordFragment1 extends BaseFragment {
	private ImageButton mBackBtn;
	private Button mNextBtn;
	private EditText mPhoneText, mCodeText;
	private ImageButton mGetCodeButton;
	/**
	 * Set in onActivityCreated from the stored number, or from the text field when get-code is
	 * clicked. It stays null if neither has happened.
	 */
	private String phone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.resetpwd1, null);
		mBackBtn = (ImageButton) view.findViewById(R.id.btn_back);
		mNextBtn = (Button) view.findViewById(R.id.btn_next);
		mPhoneText = (EditText) view.findViewById(R.id.tv_phone);
		mCodeText = (EditText) view.findViewById(R.id.et_code);
		mGetCodeButton = (ImageButton) view.findViewById(R.id.btn_get_code);

		mBackBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mGetCodeButton.setOnClickListener(this);

		mCodeText.addTextChangedListener(new TextWatcher() {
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
				String code = mCodeText.getText().toString();
				if (!TextUtils.isEmpty(code) && code.length() > 0) {
					mNextBtn.setEnabled(true);
				} else {
					mNextBtn.setEnabled(false);
				}
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!TextUtils.isEmpty(KanGYApplication.phone)) {
			// Keeps the first three characters, puts four asterisks in their place, then appends
			// everything from index 7 on. For example, 12345678901 is shown as 123****8901.
			String phoneNumber = KanGYApplication.phone.substring(0,
					KanGYApplication.phone.length()
							- KanGYApplication.phone.substring(3).length())
					+ "****" + KanGYApplication.phone.substring(7);
			mPhoneText.setText(phoneNumber);
			// Locking the field means the get-code branch never reads it while a stored number
			// exists.
			mPhoneText.setEnabled(false);
			phone = KanGYApplication.phone;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Hides the soft keyboard before leaving this screen.
			Tools.hideKeyBord(mActivity);
			mActivity.removeContent();
			break;
		case R.id.btn_next:
			Tools.hideKeyBord(mActivity);
			String code = mCodeText.getText().toString();
			// Forwards the phone and code with no empty check or server check of its own. Only the
			// watcher's enabled state keeps the code from being empty.
			mActivity.replaceContent(new ResetPasswordFragment2(phone, code),
					true);
			break;
		case R.id.btn_get_code:
			// With a stored number, phone was already set in onActivityCreated, so only the typed
			// number needs reading and checking here.
			if (TextUtils.isEmpty(KanGYApplication.phone)) {
				phone = mPhoneText.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					ToastUtil.showShortToast(mActivity, "手机号不能为空！");
					break;
				}
			}
			getCode();
			break;
		default:
			break;
		}
	}

	/**
	 * Requests a reset SMS for the phone field and shows a confirmation toast on success. Failures
	 * get no handling here.
	 */
	private void getCode() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cellphone", phone);
		HttpManager httpManager = new HttpManager(mActivity, true);
		httpManager.post(URLS.GET_RESET_PWD_SMS, params, Response.class,
				new HttpManager.HttpListener() {
					@Override
					public void onSuccess(Response response) {
						ToastUtil.showShortToast(mActivity, "短信已经成功发送。");
					}
				});
	}
}
