/*
 * Robolectric checks of the main screen: it opens on TopFragment with Screen.screenWidth already
 * measured, a version check brings up an alert whose negative button closes it, each bottom radio
 * button swaps in its own fragment, and the back key has to be pressed twice to finish. Every test
 * starts the app with AppTestBase's startApp and reads the shown fragment with current.
 */
package com.talnenix.kangy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.talnenix.kangy.activity.MainActivity;
import com.talnenix.kangy.data.Screen;
import com.talnenix.kangy.fragment.discovery.DiscoveryFragment;
import com.talnenix.kangy.fragment.dynamic.DynamicFragment;
import com.talnenix.kangy.fragment.mypage.MypageFragment;
import com.talnenix.kangy.fragment.top.TopFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start, the tabs and the back key. */
public class StartTest extends AppTestBase {

	@Test
	public void startsOnHomePageFilledFromServer() {
		// Set before startApp so that this launch runs a version check; the last assertion expects
		// the flag to be false by the end.
		KanGYApplication.isNeedVersionCheck = true;
		MainActivity main = startApp();
		assertTrue(current(main) instanceof TopFragment);
		assertTrue(Screen.screenWidth > 0);
		// The dialog does not exist yet when startApp returns, so the test polls with waitFor
		// instead of reading it right away.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(update.isShowing());
		assertFalse(KanGYApplication.isNeedVersionCheck);
	}

	@Test
	public void eachTabShowsItsFragment() {
		MainActivity main = startApp();
		click(main, R.id.radio_dynamic);
		assertTrue(current(main) instanceof DynamicFragment);
		click(main, R.id.radio_discovery);
		assertTrue(current(main) instanceof DiscoveryFragment);
		click(main, R.id.radio_mypage);
		assertTrue(current(main) instanceof MypageFragment);
		click(main, R.id.radio_top);
		assertTrue(current(main) instanceof TopFragment);
	}

	@Test
	public void firstBackToastsSecondFinishes() {
		MainActivity main = startApp();
		// onKeyDown is called directly with a back-key down event; the first press only shows the
		// toast and leaves the activity running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键退出程序", toast());
		assertFalse(main.isFinishing());
		// A second press straight after the first finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
