/*
 * Hosts four bottom tabs and a camera button, and shows each tab's fragment in the shared
 * container. Choosing a tab clears the back stack and replaces the content. Post detail and login
 * pages pushed on the stack hide the tab bar and slide in, and each pop shows or hides the bar to
 * suit the fragment then on top. The static isUpload flag tells onStart to jump to a fresh dynamic
 * tab. With an empty stack, back must be pressed twice within three seconds to leave.
 */
package com.talnenix.kangy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.fragment.discovery.DiscoveryFragment;
import com.talnenix.kangy.fragment.dynamic.DynamicFragment;
import com.talnenix.kangy.fragment.dynamic.PostDetailFragment;
import com.talnenix.kangy.fragment.login.LoginFragment;
import com.talnenix.kangy.fragment.login.RegisterFragment1;
import com.talnenix.kangy.fragment.login.RegisterFragment2;
import com.talnenix.kangy.fragment.login.ResetPasswordFragment1;
import com.talnenix.kangy.fragment.mypage.MypageFragment;
import com.talnenix.kangy.fragment.top.TopFragment;
import com.talnenix.kangy.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

	private RadioGroup mTabRadioGroup;
	private TopFragment mTopFragment;
	private DynamicFragment mDynamicFragment;
	private DiscoveryFragment mDiscoveryFragment;
	private MypageFragment mMypageFragment;

	private ImageButton mPhotographBtn;

	/**
	 * True for 3 seconds after the first back press on an empty stack; a second press in that
	 * window finishes the activity.
	 */
	private boolean isWaitingExit;
	private Timer mTimer;

	/**
	 * Set by UploadActivity after a successful post and cleared here on the next onStart.
	 */
	public static boolean isUpload = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mPhotographBtn = (ImageButton) findViewById(R.id.btn_photograph);
		mPhotographBtn.setOnClickListener(this);

		mTabRadioGroup = (RadioGroup) findViewById(R.id.rg_tab);
		mTabRadioGroup.setOnCheckedChangeListener(this);
		
		if (mTopFragment==null) {
			mTopFragment = new TopFragment();
		}
		replaceContent(mTopFragment, false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (isUpload) {
			isUpload = false;
			
			// check() fires onCheckedChanged, which already clears the stack and shows the dynamic
			// tab; the lines below then replace that with a new instance.
			mTabRadioGroup.check(R.id.radio_dynamic);
			
			removeAllStackFragment();
			// 新的动态页（列表重新加载，新动态在最前）；support-v4 r7 用同一个Fragment替换自己会使它脱离容器
			mDynamicFragment= new DynamicFragment();
			replaceContent(mDynamicFragment, false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isEvent = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Unlike the base class, back pops even the last stacked entry; only an empty stack
			// leads to exit().
			if (mFragmentManager.getBackStackEntryCount() == 0) {
				exit();
			} else {
				removeContent();
			}
			isEvent = true;
		} else {
			isEvent = super.onKeyDown(keyCode, event);
		}
		return isEvent;
	}

	/**
	 * Returns true for full-page fragments (post detail, login, the registration steps, password
	 * reset), which hide the tab bar and camera button. Any other fragment, null included, shows
	 * both again.
	 */
	private boolean hiddenTabBar(Fragment fragment) {
		boolean isNeedAnimation = false;
		if (fragment instanceof PostDetailFragment || fragment instanceof LoginFragment || fragment instanceof RegisterFragment1
				|| fragment instanceof RegisterFragment2 || fragment instanceof ResetPasswordFragment1) {
			mTabRadioGroup.setVisibility(View.GONE);
			mPhotographBtn.setVisibility(View.GONE);
			isNeedAnimation = true;
		} else {
			mTabRadioGroup.setVisibility(View.VISIBLE);
			mPhotographBtn.setVisibility(View.VISIBLE);
		}
		return isNeedAnimation;
	}
	
	/**
	 * 检查是否已经登录
	 */
	public boolean checkIsLogin() {
		boolean isLogin = true;
		if (TextUtils.isEmpty(KanGYApplication.token)) {
			// 未登录
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			
			KanGYApplication.isFromMainActivity = true;
			
			overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
			
			isLogin = false;
		}
		return isLogin;
	}
	
	public void checkDiscoveryTab() {
		// Set before the tab is checked so the value is already in place when the discovery
		// fragment is shown.
		DiscoveryFragment.selectTab = 1;
		// as a tap does: RadioGroup.check() calls onCheckedChanged three times (old tab, new tab twice),
		// and support-v4 r7's replace() of an added fragment re-adds it with no container id
		((RadioButton) findViewById(R.id.radio_discovery)).setChecked(true);
	}
	
	@Override
	public void replaceContent(Fragment fragment, boolean addToBackStack) {
		boolean isNeedAnimation = hiddenTabBar(fragment);
		
		// Only full-page fragments pushed onto the stack get the slide animation; unstacked
		// replacements such as tab switches never animate, though hiddenTabBar has already updated
		// the bar.
		if (addToBackStack) {
			if (isNeedAnimation) {
				mFragmentManager
						.beginTransaction()
	                    .setCustomAnimations(R.anim.activity_open_enter2, R.anim.activity_open_exit2, R.anim.activity_close_enter2, R.anim.activity_close_exit2)
						.replace(R.id.container, fragment).addToBackStack(null)
						.commit();
			} else {
				mFragmentManager.beginTransaction()
				.replace(R.id.container, fragment).addToBackStack(null)
				.commit();
			}
		} else {
			mFragmentManager.beginTransaction()
					.replace(R.id.container, fragment).commit();
		}
	}
	
	@Override
	public void removeContent() {
		mFragmentManager.popBackStackImmediate();
		
		// After the synchronous pop, the fragment now on top decides whether the tab bar comes
		// back.
		Fragment fragment = mFragmentManager.findFragmentById(R.id.container);
		hiddenTabBar(fragment);
	}

	public void startDynamicDetailActivity(String id) {
		Intent intent = new Intent(this,DynamicDetailActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_open_enter2, R.anim.activity_open_exit2);
	}

	private void exit() {
		// Second press within the window: finish, and cancel the timer so its thread does not
		// outlive the activity.
		if (isWaitingExit) {
			finish();
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		} else {
			ToastUtil.showShortToast(this, "再按一次返回键退出程序");
			isWaitingExit = true;
			if (mTimer == null) {
				mTimer = new Timer();
			}
			// Runs on the timer's thread and resets the flag after 3000 ms. A first press at 0 ms
			// arms it, a press at 2500 ms exits, and a press at 3100 ms shows the toast again.
			mTimer.schedule(new TimerTask() {
				public void run() {
					isWaitingExit = false;
				}
			}, 3000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_photograph:
			Intent intent = new Intent(this,PhotographActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every tab switch starts from an empty back stack, so pages pushed inside one tab do not
		// survive a switch.
		removeAllStackFragment();
		switch (checkedId) {
		case R.id.radio_top:
			replaceContent(mTopFragment, false);
			break;
		case R.id.radio_dynamic:
			if (mDynamicFragment==null) {
				mDynamicFragment= new DynamicFragment();
			}
			replaceContent(mDynamicFragment, false);
			break;
		case R.id.radio_discovery:
			if (mDiscoveryFragment==null) {
				mDiscoveryFragment = new DiscoveryFragment();
			}
			replaceContent(mDiscoveryFragment, false);
			break;
		case R.id.radio_mypage:
			if (mMypageFragment==null) {
				mMypageFragment = new MypageFragment();
			}
			replaceContent(mMypageFragment, false);
			break;
		default:
			break;
		}
	}

}
