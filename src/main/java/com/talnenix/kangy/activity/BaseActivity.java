/*
 * Base for portrait screens with no title bar that show fragments in the R.id.container view.
 * Subclasses call replaceContent or addContent to show a fragment, optionally on the back stack.
 * The back key pops that stack until one or no entry remains, and then closes the screen.
 */
package com.talnenix.kangy.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Window;

import com.talnenix.kangy.R;

public class BaseActivity extends FragmentActivity {

	protected FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so subclasses have to call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mFragmentManager = getSupportFragmentManager();
	}
	
	public void replaceContent(Fragment fragment, boolean addToBackStack) {
		if (addToBackStack) {
			mFragmentManager.beginTransaction()
					.replace(R.id.container, fragment).addToBackStack(null)
					.commit();
		} else {
			mFragmentManager.beginTransaction()
					.replace(R.id.container, fragment).commit();
		}
	}

	public void addContent(Fragment fragment, boolean addToBackStack) {
		if (addToBackStack) {
			mFragmentManager.beginTransaction().add(R.id.container, fragment)
					.addToBackStack(null).commit();
		} else {
			mFragmentManager.beginTransaction().add(R.id.container, fragment)
					.commit();
		}
	}

	public void removeContent() {
		// Pops synchronously, so the fragment now in the container can be read as soon as this
		// returns.
		mFragmentManager.popBackStackImmediate();
	}

	public void removeAllStackFragment() {
		// A null name with the inclusive flag clears every back stack entry.
		mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isEvent = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Zero or one entry counts as the last page, so back finishes the screen rather than
			// popping that final entry.
			if (mFragmentManager.getBackStackEntryCount() == 1 || mFragmentManager.getBackStackEntryCount() == 0) {
				finish();
			} else {
				removeContent();
			}
			isEvent = true;
		} else {
			isEvent = super.onKeyDown(keyCode, event);
		}
		return isEvent;
	}
}
