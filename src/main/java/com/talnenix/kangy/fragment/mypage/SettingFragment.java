/*
 * Settings screen that routes each row to another fragment or an action: clearing the cache,
 * checking for a new version, or logging out. The Mypage it receives is kept in saved state and
 * passed on to the profile and invite screens. Logging out and the phone-change callback both
 * clear the stored session and the static session fields, then pop this screen.
 */
package com.talnenix.kangy.fragment.mypage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.data.SystemSetting;
import com.talnenix.kangy.entity.Mypage;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.entity.response.VersionCheckResponse;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.fragment.login.ResetPasswordFragment1;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.FileUtils;
import com.talnenix.kangy.utils.ToastUtil;
import com.talnenix.kangy.utils.URLS;

import java.util.HashMap;

/**
 * Implements the phone-change listener so ChangeTelephoneFragment1 can call OnChangeTelephone1
 * when the number has changed.
 */
public class SettingFragment extends BaseFragment implements ChangeTelephoneFragment1.OnChangeTelephoneListener1 {
	private ImageButton mBackButton;
	private RelativeLayout mProfileEditLayout;
	private RelativeLayout mEditTelephoneLayout;
	private RelativeLayout mClearCacheLayout;
	private RelativeLayout mAdviceLayout;
	private RelativeLayout mVersionCheckLayout;
	private RelativeLayout mAboutLayout;
	private Button mLogoutBtn;
	private RelativeLayout mResetPwdLayout;
	private RelativeLayout mInviteFriendLayout;
	
	private Mypage mypage;
	
	public SettingFragment() {
	}

	public SettingFragment(Mypage mypage) {
		this.mypage = mypage;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores mypage when the fragment is recreated through the no-argument constructor.
		if (savedInstanceState != null) {
			mypage = (Mypage) savedInstanceState.getSerializable("mypage");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mypage", mypage);
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting, null);

		mBackButton = (ImageButton) view.findViewById(R.id.btn_back);
		mProfileEditLayout = (RelativeLayout) view.findViewById(R.id.rl_edit_profile);
        mEditTelephoneLayout = (RelativeLayout) view.findViewById(R.id.rl_edit_telephone);
		mClearCacheLayout = (RelativeLayout) view.findViewById(R.id.rl_clear_cache);
		mAdviceLayout = (RelativeLayout) view.findViewById(R.id.rl_advice);
		mVersionCheckLayout = (RelativeLayout) view.findViewById(R.id.rl_version_check);
		mAboutLayout = (RelativeLayout) view.findViewById(R.id.rl_about);
		mLogoutBtn = (Button) view.findViewById(R.id.btn_logout);
        mResetPwdLayout=(RelativeLayout) view.findViewById(R.id.rl_reset_pwd);
        mInviteFriendLayout=(RelativeLayout) view.findViewById(R.id.rl_invite_friend);
		
		mBackButton.setOnClickListener(this);
		
		mProfileEditLayout.setOnClickListener(this);
        mEditTelephoneLayout.setOnClickListener(this);
		mClearCacheLayout.setOnClickListener(this);
		mAdviceLayout.setOnClickListener(this);
		mVersionCheckLayout.setOnClickListener(this);
		mAboutLayout.setOnClickListener(this);
		mLogoutBtn.setOnClickListener(this);
        mResetPwdLayout.setOnClickListener(this);
        mInviteFriendLayout.setOnClickListener(this);
		
        return view;
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
            mActivity.removeContent();
			break;
		case R.id.rl_edit_profile:
            // The profile row does nothing while mypage is null, such as after logout sets it to
            // null.
            if(mypage != null) {
            	mActivity.replaceContent(
	                new ProfileEditFragment(mypage), true);
            }
			break;
        case R.id.rl_edit_telephone:
        	ChangeTelephoneFragment1 changeTelephone1 = new ChangeTelephoneFragment1();
        	// The listener is registered before the fragment is shown, so the callback can reach
        	// this screen.
        	changeTelephone1.setChangeTelephoneListener1(this);
            mActivity.replaceContent(
                    changeTelephone1, true);
            break;
        case R.id.rl_reset_pwd:
            mActivity.replaceContent(new ResetPasswordFragment1(), true);
            break;
        case R.id.rl_invite_friend:
            mActivity.replaceContent(new InviteFriendFragment(mypage), true);
            break;
		case R.id.rl_clear_cache:
			// Empties the cache, temporary and filter directories; TMP_DIR also holds the avatar
			// copies ProfileEditFragment writes. The toast is shown without checking the results.
			FileUtils.delAllFile(KanGYApplication.CACHE_DIR);
			FileUtils.delAllFile(KanGYApplication.TMP_DIR);
			FileUtils.delAllFile(KanGYApplication.FILTER_DIR);
			ToastUtil.showShortToast(mActivity, "缓存清除完毕。");
			break;
		case R.id.rl_advice:
		    mActivity.replaceContent(
			    new AdviceFragment(), true);
			break;
		case R.id.rl_version_check:
			CheckVersion();
			break;
		case R.id.rl_about:
		    mActivity.replaceContent(
			    new AboutFragment(), true);
			break;
		case R.id.btn_logout:
            // Blanks the persisted id, token and phone and nulls the static copies, so later
            // requests carry no token. OnChangeTelephone1 repeats these steps.
            SystemSetting setting = new SystemSetting(mActivity);
            setting.setValue("id", "");
            setting.setValue("token", "");
            setting.setValue("phone", "");
            KanGYApplication.token = null;
            KanGYApplication.id = null;
            KanGYApplication.phone = null;
            mypage = null;
            mActivity.removeContent();
			break;
		}
	}
	
	// Ask the server whether a newer version is available
	private void CheckVersion() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		params.put("platform", "android");
		params.put("version", getVersion());
		HttpManager httpManager = new HttpManager(mActivity, true);
		httpManager.post(URLS.VERSION_CHECK, params, VersionCheckResponse.class, new HttpManager.HttpListener(){

			@Override
			public void onSuccess(Response response) {
				VersionCheckResponse versionCheckResponse=(VersionCheckResponse) response;
				if (versionCheckResponse.get_data() == null) {
		            ToastUtil.showShortToast(mActivity, versionCheckResponse.getError_msg());
				} else {
					final String url = versionCheckResponse.get_data().getUrl();
			        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			        builder.setTitle("发现新版本");
			        builder.setMessage(versionCheckResponse.get_data().getFeature());
			        builder.setPositiveButton("前往更新", new DialogInterface.OnClickListener(){
			        	public void onClick(DialogInterface dialog, int which){
			    			Uri uri = Uri.parse(url);  
			    			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			    			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			    			startActivity(intent);
			    			dialog.dismiss();
			        	}
			        });
			        builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {			
			    		public void onClick(DialogInterface dialog, int which) {
			    			dialog.dismiss();
			    		}
			    	});
			        builder.setCancelable(false);
			        builder.create().show();
				}
			}
			
		});
	}
	
	/**
	 * Returns the installed versionName, or "" if the lookup throws.
	 */
	public String getVersion() {
		String version = "";
	    try {
	    	PackageManager manager = mActivity.getPackageManager();
	    	PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
	    	version = info.versionName;
	    	
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return version;
	}
	/**
	 * After a phone change the session is cleared exactly as on logout, so the user has to sign in
	 * again.
	 */
	@Override
	public void OnChangeTelephone1() {
        SystemSetting setting = new SystemSetting(mActivity);
        setting.setValue("id", "");
        setting.setValue("token", "");
        setting.setValue("phone", "");
        KanGYApplication.token = null;
        KanGYApplication.id = null;
        KanGYApplication.phone = null;
        mypage = null;
        mActivity.removeContent();
	}
}
