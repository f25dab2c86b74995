/*
 * First step of changing the account's phone number: the stored number is shown masked and locked,
 * the user asks for an SMS code and types it, and Next hands that code to ChangeTelephoneFragment2
 * without checking it here. This fragment registers itself as that second step's listener. When
 * the second step succeeds, this screen is removed too and the result is passed on to whoever set
 * OnChangeTelephoneListener1. The code is only sent to the server later, together with the new
 * number.
 */
package com.talnenix.kangy.fragment.mypage;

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
import com.talnenix.kangy.fragment.login.RegisterFragment2;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.ToastUtil;
import com.talnenix.kangy.utils.URLS;

import java.util.HashMap;

public class ChangeTelephoneFragment1 extends BaseFragment implements
		ChangeTelephoneFragment2.OnChangeTelephoneListener2 {
	private ImageButton mBackBtn, mGetCodeButton;
	private Button mNextButton;
	private EditText mPhoneText, mCodeText;
	/**
	 * Unmasked stored number, set only in onActivityCreated when one exists; it stays null
	 * otherwise, and then the get-code button only shows a toast.
	 */
	private String phone;
	/**
	 * Told only after the second step reports success and this screen has been removed.
	 */
	private OnChangeTelephoneListener1 changeTelephoneListener1;

	public interface OnChangeTelephoneListener1 {
		public void OnChangeTelephone1();
	}

	public void setChangeTelephoneListener1(
			OnChangeTelephoneListener1 changeTelephoneListener1) {
		this.changeTelephoneListener1 = changeTelephoneListener1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.change_telephone1, null);
		mNextButton = (Button) view.findViewById(R.id.btn_next);
		mGetCodeButton = (ImageButton) view.findViewById(R.id.btn_get_code);
		mPhoneText = (EditText) view.findViewById(R.id.et_phone);
		mCodeText = (EditText) view.findViewById(R.id.et_code);
		mBackBtn = (ImageButton) view.findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(this);
		// Next is enabled only while the code field holds at least one character; the phone field
		// is not watched because it is normally filled and locked.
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
				if (TextUtils.isEmpty(code) || code.length() <= 0) {
					mNextButton.setEnabled(false);
				} else {
					mNextButton.setEnabled(true);
				}

			}
		});
		mNextButton.setOnClickListener(this);
		mGetCodeButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// For an 11-character number, characters 0–2 and 7–10 are kept and characters 3–6 become
		// four stars, so the text stays 11 characters long.
		if (!TextUtils.isEmpty(KanGYApplication.phone)) {
			// Show the stored number with its middle digits masked
			String phoneText = KanGYApplication.phone.substring(0, 3)
					+ "****"
					+ KanGYApplication.phone.substring(7);
			mPhoneText.setText(phoneText);
			// Locking the field keeps the masked text from being edited; the real number lives in
			// phone.
			mPhoneText.setEnabled(false);
			phone = KanGYApplication.phone;
		}
	}

	@Override
	public void onClick(View v) {
		// On Next, the phone field holds the masked text, so the empty check only confirms that
		// something is shown there.
		final String phoneNumber = mPhoneText.getText().toString();
		final String code = mCodeText.getText().toString();
		switch (v.getId()) {
		case R.id.btn_back:
			mActivity.removeContent();
			break;
		case R.id.btn_next:
			if (TextUtils.isEmpty(phoneNumber)) {
				ToastUtil.showShortToast(mActivity,
						getString(R.string.phone_number_is_not_null));
			} else if (TextUtils.isEmpty(code)) {
				ToastUtil.showShortToast(mActivity,
						getString(R.string.code_is_not_null));
			} else {
				// The code is handed over through a public field before the fragment is shown, and
				// this fragment becomes its listener so the success callback comes back here.
				ChangeTelephoneFragment2 changeTelephoneFragment = new ChangeTelephoneFragment2();
				changeTelephoneFragment.verifyCode = code;
				changeTelephoneFragment
						.setOnChangeTelephoneListener2(ChangeTelephoneFragment1.this);
				mActivity.replaceContent(changeTelephoneFragment, true);
			}
			break;
		case R.id.btn_get_code:
			// This checks the stored number rather than the field text, since the request below
			// identifies the user by token alone.
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.showShortToast(mActivity,
						getString(R.string.phone_number_is_not_null));
			} else {
				getResetMobileSms();
			}
			break;
		default:
			break;
		}
	}

	private void checkRegisterSms(String phone, String code) {
		String url = URLS.CHECK_REGISTER_SMS_URL;
		final String phone1 = phone;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cellphone", phone);
		params.put("captcha", code);
		new HttpManager(mActivity, true).post(url, params, Response.class,
				new HttpManager.HttpListener() {

					@Override
					public void onSuccess(Response t) {
						mActivity.replaceContent(
								new RegisterFragment2(phone1), true);

					}
				});
	}

	/**
	 * Only the login token is sent, so the server picks the number to text; only the success path
	 * is handled here, with a confirmation toast.
	 */
	private void getResetMobileSms() {
		String url = URLS.GET_RESET_MOBILE_SMS_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		new HttpManager(mActivity, true).post(url, params, Response.class,
				new HttpManager.HttpListener() {

					@Override
					public void onSuccess(Response t) {
						ToastUtil.showShortToast(mActivity, "短信已经成功发送。");

					}
				});
	}

	/**
	 * ChangeTelephoneFragment2 has already called removeContent before calling this, so this
	 * second call removes this first step as well, and then the outer listener is told.
	 */
	@Override
	public void OnChangeTelephone2() {
		mActivity.removeContent();
		if (changeTelephoneListener1 != null) {
			changeTelephoneListener1.OnChangeTelephone1();
		}
	}
}
