/*
 * Base for the Robolectric tests that run the app against an in-process stub server. One static
 * server is started for the whole JVM and its URL is published before any activity is built. Each
 * test begins with the app's static flags reset and storage mounted. The helpers drive the main
 * looper themselves: waitFor polls a condition while server threads answer, settle idles for a
 * fixed time, and the click, back, pull and popup helpers idle after acting. Registration and
 * login go straight to the server over HTTP, and the login is stored where the app reads it.
 */
package com.talnenix.kangy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talnenix.kangy.activity.MainActivity;
import com.talnenix.kangy.data.SystemSetting;
import com.talnenix.kangy.stub.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The one helper of the tests: the stub server in-process, the app's start, log in, click, wait. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Static, so every test class in the JVM shares one server and its users.
	 */
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Only the first test class starts the server. Port 0 lets the system pick a free port,
		// and the URL is set as the system property kangy.server before any activity is built.
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("kangy.server", server.url());
		}
	}

	/** The app's static flags live as long as the class loader: each test starts as a fresh run would. */
	@Before
	public void resetStatics() {
		KanGYApplication.isNeedVersionCheck = false;
		KanGYApplication.loginRecently = false;
		KanGYApplication.isFromMainActivity = true;
		MainActivity.isUpload = false;
	}

	/** The device's storage is mounted, as on a phone (the app keeps its pictures there only then). */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Counts the phone numbers handed out in this JVM, so numbers stay unique across all classes
	 * that share the server.
	 */
	private static int phones;

	/** A phone number no user has yet. */
	protected static String freshPhone() {
		// Pads the counter to eight digits, so the third call gives 13700000003.
		return String.format("137%08d", ++phones);
	}

	/** A new user ("1" normal, "2" shop, password 123456) registered through the server as the app does; its phone. */
	protected static String register(String type) throws Exception {
		String phone = freshPhone();
		// The three calls run in order: an SMS is sent, its code is read back from the server and
		// checked, then the user registers with that phone.
		call("/User/getRegisterSms", "cellphone", phone);
		call("/User/checkRegisterSms", "cellphone", phone, "captcha", server.lastSms(phone));
		call("/User/register", "cellphone", phone, "password", "123456", "repassword", "123456", "type", type);
		return phone;
	}

	/** Starts the app as Android does and waits until the home page is filled from the server. */
	protected MainActivity startApp() {
		// setup() runs create, start, postCreate, resume and visible, as a launch would.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextSwitcher news = main.findViewById(R.id.textSwitcher);
		// The news switcher's text is used as the sign that the home page's data has arrived from
		// the server.
		waitFor(() -> news.getCurrentView() != null && text(news.getCurrentView()).length() > 0);
		return main;
	}

	/** Runs the main looper until cond holds (the server answers on its own threads). */
	protected static void waitFor(BooleanSupplier cond) {
		// The 15 s deadline bounds the wait. On each pass the looper is idled so callbacks posted
		// by server threads run, then the condition is checked. fail throws, which ends the loop.
		// The 20 ms sleep gives the background threads time to work.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Idles the main looper until no request is running, for checks that something did NOT happen. */
	protected static void settle() {
		// The loop always runs the full 600 ms, idling about every 20 ms, and it does not look at
		// any request itself.
		long end = System.currentTimeMillis() + 600;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * A missing view fails with its resource name instead of a NullPointerException. Idling
	 * afterwards runs the work the click posted.
	 */
	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		if (v == null) {
			fail("no view " + activity.getResources().getResourceEntryName(id));
		}
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's back key. */
	protected static void back(Activity activity) {
		// Calls onKeyDown on the activity directly, not through the window's dispatch.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The fragment shown in the activity's container. */
	protected static Fragment current(FragmentActivity activity) {
		// Idles first, so that pending fragment transactions are committed before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	protected static String text(View v) {
		// A null view gives "", so waitFor conditions can poll before the view exists. A view that
		// is not a TextView throws ClassCastException.
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	/** The reply's error_msg. */
	protected static String err(JsonObject reply) {
		// A reply without error_msg fails with a NullPointerException, because Gson's get returns
		// null.
		return reply.get("error_msg").getAsString();
	}

	/** Taps an entry of the popup window that shows. */
	protected static void popup(int id) {
		// Uses the latest popup window shown in the application. The id must be inside that
		// window's content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** A finger dragged dy pixels over a pull layout (down from its top, up from its bottom), once an earlier pull's bar is back. */
	protected static void pull(View layout, float dy) {
		// Advancing the clock by 2 s lets the bar from an earlier pull finish moving back before
		// this pull starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		long t = SystemClock.uptimeMillis();
		// A pull down starts 20 px below the top and a pull up starts 20 px above the bottom. For
		// example, with dy -600 on a 1000 px layout, the finger starts at 980 and moves in 30 px
		// steps to 380.
		float y = dy > 0 ? 20 : layout.getHeight() - 20;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		// Twenty moves of dy/20 each, all stamped with the same time t.
		for (int i = 1; i <= 20; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y + dy * i / 20, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y + dy, 0));
		settle();
	}

	/** Scrolls the list or grid to its end, then pulls its layout up to load more. */
	protected static void pullUp(AbsListView list) {
		// Selecting the last row lets atBottom hold. The list's parent must be the pull layout.
		list.setSelection(list.getCount() - 1);
		pull((View) list.getParent(), -600);
	}

	/** Runs the step with the network down (every connection goes to a closed port), then lets its requests fail. */
	protected static void networkDown(Runnable step) {
		// The default selector is kept so the finally block can restore it even if the step
		// throws.
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			step.run();
			// settle runs inside the try, so the step's requests fail while the proxy is still in
			// place.
			settle();
		} finally {
			ProxySelector.setDefault(direct);
		}
	}

	/**
	 * The activity made again from its saved state, as Android does after a configuration change or once it killed
	 * the process: the old one saves its state and goes, the new one is created, started and restored. The caller
	 * resumes it, after delivering any result that was still to come.
	 */
	protected static <T extends Activity> ActivityController<T> remake(ActivityController<T> old) {
		// One bundle carries the state: the old activity is paused, saves its state, and is
		// stopped and destroyed before the new one restores from it. The returned controller is
		// not resumed, so the caller can deliver a pending result first.
		Bundle state = new Bundle();
		old.pause().saveInstanceState(state).stop().destroy();
		// getClass gives the runtime class, so the new activity is of the same class as the old
		// one. The cast to Class<T> is unchecked.
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) old.get().getClass();
		return Robolectric.buildActivity(cls, old.get().getIntent()).create(state).start().restoreInstanceState(state)
				.postCreate(state);
	}

	/** The picture view's gallery answers with an item whose row is gone: the picture is not found. */
	protected static void goneFromGallery(Activity activity, int pictureView) {
		// Opens the picture view's popup, picks the album entry, then answers the gallery intent
		// with an image URI whose id has no row.
		click(activity, pictureView);
		popup(R.id.tv_take_from_album);
		// Clearing the toasts first makes the assert read the toast from this answer and not an
		// earlier one.
		ShadowToast.reset();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999999)));
		assertEquals("Picture not found", toast());
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in through the server as the app would and keeps the login where the app reads it. */
	protected static JsonObject loginAs(String phone) throws Exception {
		// The password matches the one register uses. The login is written both to SystemSetting
		// and to the KanGYApplication statics, so whichever the app reads, it sees the user.
		JsonObject data = call("/User/login", "cellphone", phone, "password", "123456").getAsJsonObject("_data");
		SystemSetting setting = new SystemSetting(RuntimeEnvironment.getApplication());
		setting.setValue(SystemSetting.KEY_USER_ID, data.get("id").getAsString());
		setting.setValue(SystemSetting.KEY_USER_TOKEN, data.get("token").getAsString());
		setting.setValue(SystemSetting.KEY_USER_PHONE, phone);
		KanGYApplication.id = data.get("id").getAsString();
		KanGYApplication.token = data.get("token").getAsString();
		KanGYApplication.phone = phone;
		return data;
	}

	/** A direct call to the stub server (form-encoded POST), for the server's own rules. */
	protected static JsonObject call(String path, String... params) throws Exception {
		// params alternate name and value, so "cellphone","137…" becomes cellphone=137…. Only
		// values are URL-encoded, and an odd count throws ArrayIndexOutOfBoundsException.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		// Enabling output makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// An HTTP error status makes getInputStream throw an IOException instead of returning a
		// reply.
		try (InputStreamReader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
			return new Gson().fromJson(in, JsonObject.class);
		}
	}
}
