/*
 * Lets the user edit one text field of a Mypage, either the nickname or the signature, as chosen
 * by type. The title, Mypage and type come in through the constructor and are written to and read
 * back from the instance-state bundle, so they survive the fragment being recreated. onCreateView
 * builds the views, then onActivityCreated fills the editor and remembers the starting value in
 * old. On OK, text that differs from old is posted to the update-profile endpoint, and only a
 * successful response changes the Mypage and closes the screen.
 */
package com.talnenix.kangy.fragment.mypage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.entity.Mypage;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.ToastUtil;
import com.talnenix.kangy.utils.Tools;
import com.talnenix.kangy.utils.URLS;

import java.util.HashMap;

public class ModifyFragment extends BaseFragment{
	
	private TextView mTitleText;
	private ImageButton mBackButton;
	private Button mOkButton;
	
	private EditText mContentText;
	
	private String title;
	private Mypage mypage;
	// 0 edits the nickname, any other value edits the signature
	private int type;
	
	/**
	 * Starting value of the edited field, compared on OK to skip an unneeded request; it stays
	 * null when the Mypage field is null.
	 */
	private String old;
	
	/**
	 * Used when the framework recreates the fragment; the fields are then filled from
	 * savedInstanceState in onCreate.
	 */
	public ModifyFragment() {
	}

	public ModifyFragment(String title, Mypage mypage, int type) {
		this.title = title;
		this.mypage = mypage;
		this.type = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first creation the bundle is null and the constructor values stand.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			mypage = (Mypage) savedInstanceState.getSerializable("mypage");
			type = savedInstanceState.getInt("type");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", title);
		outState.putSerializable("mypage", mypage);
		outState.putInt("type", type);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.modify,  null);
		
		mTitleText = (TextView)view.findViewById(R.id.tv_title);
		mBackButton = (ImageButton)view.findViewById(R.id.btn_back);
		mOkButton = (Button)view.findViewById(R.id.btn_ok);
		
		mContentText = (EditText)view.findViewById(R.id.et_content);
		
		mBackButton.setOnClickListener(this);
		mOkButton.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mTitleText.setText(title);
		
		if(type == 0){
			if(!TextUtils.isEmpty(mypage.getNickname())){
				mContentText.setText(mypage.getNickname());
			}
			// Assigned even when null; the null checks in onClick guard the equals call.
			old = mypage.getNickname();
		}else{
			if(!TextUtils.isEmpty(mypage.getSign())){
				mContentText.setText(mypage.getSign());
			}
			old = mypage.getSign();
		}
		
		// Focusing the editor and opening the keyboard lets the user type at once.
		mContentText.requestFocus();
		Tools.showKeyBord(mActivity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Tools.hideKeyBord(mActivity);
			mActivity.removeContent();
			break;
		case R.id.btn_ok:
			Tools.hideKeyBord(mActivity);
			String content = mContentText.getText().toString();
			// Nickname and signature differ only on empty input: an empty nickname shows a toast
			// and keeps the screen open, while an empty signature closes it without a request.
			// With old "abc", entering "abc" just closes; entering "abd" calls updateProfile.
			if(type == 0){
				if(TextUtils.isEmpty(content)){
					ToastUtil.showShortToast(mActivity,"昵称不能为空！");
				}else if(old != null && old.equals(content)){
					mActivity.removeContent();
				}else{
					updateProfile();
				}
			}else{
				if(TextUtils.isEmpty(content)){
					mActivity.removeContent();
				}else if(old != null && old.equals(content)){
					mActivity.removeContent();
				}else{
					updateProfile();
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sends the token plus exactly one field, keyed "nickname" or "sign" by type, and re-reads the
	 * editor text instead of taking it as a parameter.
	 */
	private void updateProfile(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", KanGYApplication.token);
		if(type == 0){
			map.put("nickname", mContentText.getText().toString());
		}else{
			map.put("sign", mContentText.getText().toString());
		}
		HttpManager httpManager = new HttpManager(mActivity, true);  
		httpManager.post(URLS.UPDATE_PROFILE, map, Response.class,  
				new HttpManager.HttpListener() { 
					@Override 
					public void onSuccess(Response response) {  
						// The Mypage held here is changed only after the server accepts the
						// update, so a failed request leaves it untouched.
						if(type == 0){
							mypage.setNickname(mContentText.getText().toString());
						}else{
							mypage.setSign(mContentText.getText().toString());
						}
						mActivity.removeContent();
					} 
				});
		
	}

}
