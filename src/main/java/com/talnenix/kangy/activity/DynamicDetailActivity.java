/*
 * Shows one post's detail inside the MainActivity shell. onCreate hides the bottom bar and swaps
 * in a PostDetailFragment for the intent's "id". Back presses go through removeContent, which
 * closes the page once nothing is left on the back stack.
 */
package com.talnenix.kangy.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.talnenix.kangy.R;
import com.talnenix.kangy.fragment.dynamic.PostDetailFragment;

/**
 * 动态详情页面，显示intent中"id"的动态。PostDetailFragment把所在页面当作MainActivity使用，故继承MainActivity。
 */
public class DynamicDetailActivity extends MainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MainActivity放入的首页先在未建视图时执行，随即被详情替换，不会去加载首页
		mFragmentManager.executePendingTransactions();
		findViewById(R.id.rl_bottom).setVisibility(View.GONE);
		replaceContent(new PostDetailFragment(getIntent().getStringExtra("id")), false);
	}

	@Override
	public void removeContent() {
		// Zero entries means only the detail content remains, so the page finishes instead of
		// handing removal to MainActivity.
		if (mFragmentManager.getBackStackEntryCount() == 0) {
			finish();
		} else {
			super.removeContent();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so it either pops an entry or closes the page and never reaches
		// MainActivity's own key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			removeContent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_close_enter2, R.anim.activity_close_exit2);
	}
}
