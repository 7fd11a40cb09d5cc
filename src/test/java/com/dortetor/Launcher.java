/*
 * Finds the launcher activity through the package manager rather than naming it, then starts it.
 * It prints the visible texts of each screen start-up shows: every page of the message dialog,
 * then the main window, then any init, auth or DialogPage dialog still open. It asserts nothing;
 * its output is for reading.
 */
package com.dortetor;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortetor.android.main2.MainActivity;
import com.dortetor.android.main2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the host's part (the stand-in media API, the launcher intent, the main looper)
 * and prints what the screen shows. Run with `mvn -B test -Dtest=Launcher`.
 */
public class Launcher extends AppTestBase {

	@Test
	public void run() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first activity that answers MAIN/LAUNCHER for this package is taken. If none
		// matches, get(0) throws.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main)
				.setup().get();
		// Unlike launch, this wait ends as soon as start-up leaves sign-in. The later prints show
		// whatever state start-up reached.
		settle(() -> MainActivity.STATE != MainActivity.STATE_DO_AUTH || messages((MainActivity) activity) != null, 20000);
		DialogFragment messages = messages((MainActivity) activity);
		if (messages != null) {
			View next = messages.getView().findViewById(R.id.tv_dialog_next);
			for (int page = 1;; page++) {
				// The condition never holds, so settle runs the looper for the full 300 ms. That
				// lets the page's picture load before printing.
				settle(() -> false, 300);
				print("message dialog, page " + page, messages.getDialog().getWindow().getDecorView());
				if (next.getVisibility() != View.VISIBLE)
					break;
				next.performClick();
			}
			messages.getView().findViewById(R.id.tv_dialog_quit).performClick();
			settle(() -> MainActivity.STATE == MainActivity.STATE_COMPLETE, 5000);
		}
		print(activity.getClass().getSimpleName() + " (state " + MainActivity.STATE + ")", activity.getWindow().getDecorView());
		for (String tag : new String[] { "init", "auth", "DialogPage" }) {
			DialogFragment open = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
			if (open != null && open.getDialog() != null)
				print("dialog " + tag, open.getDialog().getWindow().getDecorView());
		}
	}

	private static void print(String title, View root) {
		System.out.println("== " + title + " ==");
		walk(root);
	}

	private static void walk(View v) {
		// isShown is false when the view or any parent is not visible, so hidden subtrees are
		// skipped whole.
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null && v.getId() == R.id.tv_dialog_icon)
			System.out.println("  picture: " + ((ImageView) v).getDrawable().getIntrinsicWidth() + "x"
					+ ((ImageView) v).getDrawable().getIntrinsicHeight());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				walk(((ViewGroup) v).getChildAt(i));
	}
}
