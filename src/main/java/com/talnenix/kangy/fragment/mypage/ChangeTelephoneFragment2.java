/*
 * Second step of changing the account's phone number: the user types the new number, and Next
 * posts it to the reset endpoint along with the login token and the SMS code collected by
 * ChangeTelephoneFragment1. On success it shows a toast asking the user to log in again, removes
 * itself and calls its listener. ChangeTelephoneFragment1 must set verifyCode and the listener
 * before this fragment is shown.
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
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.ToastUtil;
import com.talnenix.kangy.utils.URLS;

import java.util.HashMap;

public class ChangeTelephoneFragment2 extends BaseFragment {
	private ImageButton mBackBtn;
	private Button mNextButton;
	private EditText mNewTelephone;
	/**
	 * Set by the first step before this fragment is shown; if it is never set, an empty captcha is
	 * posted.
	 */
	public String verifyCode="";
	/**
	 * May be null; the success path checks for that before calling it.
	 */
	private OnChangeTelephoneListener2 onChangeTelephoneListener2;
	
	public interface OnChangeTelephoneListener2{
		public void OnChangeTelephone2();
	}
	
	public void setOnChangeTelephoneListener2(OnChangeTelephoneListener2 onChangeTelephoneListener2) {
		this.onChangeTelephoneListener2 = onChangeTelephoneListener2;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.change_telephone2, null);
		mNextButton = (Button) view.findViewById(R.id.btn_next);
		mNewTelephone = (EditText) view.findViewById(R.id.et_phone);
		mBackBtn = (ImageButton) view.findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(this);
		// Keeps Next enabled only while the new-number field is non-empty.
		mNewTelephone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String phone = mNewTelephone.getText().toString();
				if(TextUtils.isEmpty(phone) || phone.length() <=0){
					mNextButton.setEnabled(false);
				}else{
					mNextButton.setEnabled(true);
				}
				
			}
		});
		mNextButton.setOnClickListener(this);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			mActivity.removeContent();
			break;
		case R.id.btn_next:
			// The number is sent as typed, with no format or length check here; only an empty
			// field is rejected.
			String phone = mNewTelephone.getText().toString();
			if(TextUtils.isEmpty(phone)){
				ToastUtil.showShortToast(mActivity, getString(R.string.phone_number_is_not_null));
			}else{
				ResetMobile(phone, verifyCode);
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Posts token, new cellphone and captcha together, so the server checks the code and changes
	 * the number in one request.
	 */
	private void ResetMobile(String phone,String code) {
		String url = URLS.RESET_MOBILE_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		params.put("cellphone", phone);
		params.put("captcha", code);
		new HttpManager(mActivity, true).post(url, params, Response.class,
				new HttpManager.HttpListener() {
					@Override
					public void onSuccess(Response t) {
						ToastUtil.showShortToast(mActivity, "修改注册手机号成功！请重新登录");
						// Removing this screen before the callback matters because the listener
						// then removes the first step, so both screens are gone.
						mActivity.removeContent();
						if(onChangeTelephoneListener2 != null){
							onChangeTelephoneListener2.OnChangeTelephone2();
						}
					}
				});
	}
	
}
