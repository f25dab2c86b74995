/*
 * Provides the first registration step: it asks the server to send an SMS code to the entered
 * phone, then posts the phone and code for checking. Only after the server accepts the code does
 * it move on to RegisterFragment2, carrying the phone number. Back removes this step from the
 * activity content. The next button reacts only to the code field, so onClick checks the phone
 * field itself.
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

import com.talnenix.kangy.R;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.ToastUtil;
import com.talnenix.kangy.utils.URLS;

import java.util.HashMap;

public class RegisterFragment1 extends BaseFragment {
	private EditText mPhoneText;
	private ImageButton mGetCodeButton;
	private EditText mCodeText;
	private Button mNextButton;
	private ImageButton mBackBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.register1, null);
		mNextButton = (Button) view.findViewById(R.id.btn_next);
		mGetCodeButton = (ImageButton) view.findViewById(R.id.btn_get_code);
		mPhoneText = (EditText) view.findViewById(R.id.et_phone);
		mCodeText = (EditText) view.findViewById(R.id.et_code);
		mBackBtn = (ImageButton) view.findViewById(R.id.btn_back);

		mBackBtn.setOnClickListener(this);
		// Only the code field is watched. A non-empty code enables next whatever the phone field
		// holds.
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
					mNextButton.setEnabled(true);
				} else {
					mNextButton.setEnabled(false);
				}
			}
		});
		mNextButton.setOnClickListener(this);
		mGetCodeButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Both fields are read once before the switch, so every branch sees the same values. They
		// are final so the request callbacks can capture them.
		final String phoneNumber = mPhoneText.getText().toString();
		final String code = mCodeText.getText().toString();
		switch (v.getId()) {
		case R.id.btn_back:
			mActivity.removeContent();
			break;
		case R.id.btn_get_code:
			// An empty phone shows a toast and sends no SMS request.
			if (TextUtils.isEmpty(phoneNumber)) {
				ToastUtil.showShortToast(mActivity,
						getString(R.string.phone_number_is_not_null));
				return;
			} else {
				getRegisterSms(phoneNumber);
			}
			break;
		case R.id.btn_next:
			if (TextUtils.isEmpty(phoneNumber)) {
				ToastUtil.showShortToast(mActivity,
						getString(R.string.phone_number_is_not_null));
				return;
			}
			if (TextUtils.isEmpty(code)) {
				ToastUtil.showShortToast(mActivity,
						getString(R.string.code_is_not_null));
				return;
			}
			// The server has to accept the phone and code pair before step two opens.
			checkRegisterSms(phoneNumber, code);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts cellphone and captcha and reads the reply as the base Response, since only success
	 * matters. On success the phone number moves into RegisterFragment2's constructor, and that
	 * fragment keeps it in its saved state.
	 */
	private void checkRegisterSms(final String phoneNumber, final String code) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cellphone", phoneNumber);
		params.put("captcha", code);
		HttpManager httpManager = new HttpManager(mActivity, true);
		httpManager.post(URLS.CHECK_REGISTER_SMS_URL, params,
				Response.class, new HttpManager.HttpListener() {
					@Override
					public void onSuccess(Response response) {
						mActivity.replaceContent(
								new RegisterFragment2(phoneNumber), true);
					}
				});
	}

	/**
	 * Asks the server to send a registration code and shows a confirmation toast on success.
	 * Failures get no handling here.
	 */
	private void getRegisterSms(String phoneNumber) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cellphone", phoneNumber);
		HttpManager httpManager = new HttpManager(mActivity, true);
		httpManager.post(URLS.GET_REGISTER_SMS_URL, params, Response.class,
				new HttpManager.HttpListener() {
					@Override
					public void onSuccess(Response response) {
						ToastUtil.showShortToast(mActivity, "短信已经成功发送。");
					}
				});
	}
}
