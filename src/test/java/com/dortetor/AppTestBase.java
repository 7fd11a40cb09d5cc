/*
 * Base for the app tests. The API server starts once per test class. Each test resets the static
 * state that MainActivity and GVList keep between runs. launch drives start-up through the message
 * dialog to STATE_COMPLETE. settle is the clock: it runs queued main-thread work in 100 ms steps
 * while giving background request threads real time to finish.
 */
package com.dortetor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;

import com.dortetor.android.main2.MainActivity;
import com.dortetor.android.main2.R;
import com.dortetor.android.model.GVList;
import com.dortetor.stub.MediaApiServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the stand-in media API and the app as its launcher would, and lets its threads settle. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The last launched activity's controller, to play its lifecycle. */
	protected ActivityController<MainActivity> controller;

	@BeforeClass
	public static void startServer() {
		MediaApiServer.start();
	}

	@Before
	public void resetAppState() throws Exception {
		// GVList keeps the first test's context in a static field; each test starts a new app.
		Field list = GVList.class.getDeclaredField("list");
		list.setAccessible(true);
		list.set(null, null);
		// STATE is static and survives from one test to the next. Setting it back to STATE_DO_AUTH
		// makes each launch begin at sign-in.
		MainActivity.STATE = MainActivity.STATE_DO_AUTH;
	}

	/** Launches MainActivity from the launcher intent and waits until start-up reaches its end. */
	protected MainActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.dortetor.android.main2", MainActivity.class.getName());
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity activity = controller.get();
		// Start-up either completes or stops at the message dialog, which waits for a click.
		// Either one ends this first wait.
		settle(() -> MainActivity.STATE == MainActivity.STATE_COMPLETE || messages(activity) != null, 20000);
		DialogFragment messages = messages(activity);
		if (messages != null) {
			View next = messages.getView().findViewById(R.id.tv_dialog_next);
			// Clicks next until the button hides on the last page. Quit is then expected to let
			// start-up go on to STATE_COMPLETE.
			while (next.getVisibility() == View.VISIBLE)
				next.performClick();
			messages.getView().findViewById(R.id.tv_dialog_quit).performClick();
		}
		settle(() -> MainActivity.STATE == MainActivity.STATE_COMPLETE, 5000);
		return activity;
	}

	/** The start-up message dialog, while it is shown. */
	protected static DialogFragment messages(MainActivity activity) {
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag(MainActivity.MsgDialog.TAG);
	}

	/** Runs the main looper (and its delayed messages) until the condition holds or the time is up. */
	protected static boolean settle(BooleanSupplier done, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			// idleFor advances the paused main looper's clock, so postDelayed messages due within
			// 100 ms run. The real sleep below gives other threads time to post their results.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			if (done.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}
}
