/*
 * Base for the Robolectric tests. Before each test it starts a WebServiceStub and resets the two
 * Util flags, and it stops the service afterwards. Replies arrive from other threads, so waitFor
 * runs the main looper until a condition holds. The dialog, pager and started-screen helpers build
 * on it, and a message dialog is recognised by its ok22 button.
 */
package com.synero.zfbz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.synero.zfbz.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import webservice.WebServiceStub;

/** Runs the app under Robolectric against the web service stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected WebServiceStub service;

	@Before
	public void startService() throws Exception {
		service = WebServiceStub.start();
		// Marks the version as already asked for and no password as given, so every test starts
		// from the same state.
		Util.isFirstUpdate = false;
		Util.isChecked = false;
	}

	@After
	public void stopService() {
		service.stop();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, as the replies come in. */
	protected static void waitFor(BooleanSupplier condition) {
		// Each pass drains queued main-thread work, checks, then sleeps 20 ms so background
		// threads can deliver. After 15 s the assertion fails with "timed out".
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup runs the activity through create, start and resume and makes it visible, so its
		// views exist. The intent's target is replaced by cls.
		return Robolectric.buildActivity(cls, intent.setClass(context(), cls)).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	/** The texts of every TextView under the view, in order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** The newest message dialog (layout dialog_alert) that is showing, or null. */
	protected static Dialog alert() {
		// Scans newest first and skips dismissed dialogs, so after pressOk an older message dialog
		// that is still showing can be returned.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.ok22) != null) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** Runs the action and returns the message of the dialog it brings up. */
	protected static String alertAfter(Runnable action) {
		Dialog before = alert();
		action.run();
		// Requiring a dialog different from the one before keeps a message left open from being
		// taken for the new one.
		waitFor(() -> alert() != null && alert() != before);
		return ((TextView) alert().findViewById(R.id.tip)).getText().toString();
	}

	/** The message of the newest message dialog, once one shows. */
	protected static String alertText() {
		waitFor(() -> alert() != null);
		return ((TextView) alert().findViewById(R.id.tip)).getText().toString();
	}

	/** Presses OK on the newest message dialog. */
	protected static void pressOk() {
		alert().findViewById(R.id.ok22).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of each row the list's adapter holds. */
	protected static List<List<String>> rows(AdapterView<?> list) {
		List<List<String>> out = new ArrayList<List<String>>();
		// A null convert view makes the adapter build a fresh row for each position.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	protected static void clickItem(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The view of the pager's page, once its fragment has made it. */
	protected static View page(android.support.v4.app.FragmentActivity a, android.support.v4.view.ViewPager pager, int position) {
		// The tag follows the default naming of FragmentPagerAdapter for the fragment at that
		// position.
		String tag = "android:switcher:" + pager.getId() + ":" + position;
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The latest start of that screen from the activity; later starts are looked past. */
	protected static Intent started(Activity a, Class<?> cls) {
		// Each read removes the intent from the shadow's record, so intents passed over here are
		// gone for later calls.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		return null;
	}
}
