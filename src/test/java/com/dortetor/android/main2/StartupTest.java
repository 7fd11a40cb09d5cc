/*
 * Drives MainActivity start-up end to end against the API server. It covers a first and second
 * sign-in, paging the message dialog, the guide buttons and Back, a refused sign-in, no network,
 * connection and storage broadcasts, and recreation with a dialog open. Dialogs are found by
 * fragment tag and read through tv_dialog_info.
 */
package com.dortetor.android.main2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortetor.AppTestBase;
import com.dortetor.android.model.GVAuth;
import com.dortetor.android.utils.Utils;
import com.dortetor.network.ConnectionChangeReceiver;
import com.dortetor.network.MemoryReceiver;
import com.elvalin.custom.player.LiveActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class StartupTest extends AppTestBase {

	private static String dialogText(MainActivity activity, String tag) {
		Fragment dialog = activity.getFragmentManager().findFragmentByTag(tag);
		// Null both when no fragment has the tag and when it has no view yet, so settle can poll
		// it until the dialog is drawn.
		return dialog == null || dialog.getView() == null ? null
				: ((TextView) dialog.getView().findViewById(R.id.tv_dialog_info)).getText().toString();
	}

	@Test
	public void firstRunSavesTheMachineNumberAndTheNextStartSignsInWithIt() {
		MainActivity activity = launch();
		assertEquals(MainActivity.STATE_COMPLETE, MainActivity.STATE);
		// The second launch must leave the same number saved, which shows it signed in with the
		// stored one instead of getting a new one.
		String machineNo = ((GVAuth) Utils.readObject(activity, "auth")).getMachineno();
		assertNotNull(machineNo);
		launch();
		assertEquals(MainActivity.STATE_COMPLETE, MainActivity.STATE);
		assertEquals(machineNo, ((GVAuth) Utils.readObject(activity, "auth")).getMachineno());
	}

	@Test
	public void messagesPageThroughTextAndPictureAndQuitCompletes() {
		// Built without launch, so start-up stops at the message dialog and the test pages it by
		// hand.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(() -> messages(activity) != null, 20000);
		View view = messages(activity).getView();
		TextView text = view.findViewById(R.id.tv_dialog_info);
		ImageView picture = view.findViewById(R.id.tv_dialog_icon);
		assertEquals("歡迎使用影音服務，新片每週更新。", text.getText().toString());
		// On the first page only next is offered; quit is clicked after the second page has loaded
		// its picture.
		assertEquals(View.GONE, view.findViewById(R.id.tv_dialog_quit).getVisibility());
		view.findViewById(R.id.tv_dialog_next).performClick();
		assertEquals(View.INVISIBLE, text.getVisibility());
		assertTrue(settle(() -> picture.getDrawable() != null, 5000));
		assertEquals(MainActivity.STATE_DO_AUTH, MainActivity.STATE);
		view.findViewById(R.id.tv_dialog_quit).performClick();
		assertTrue(settle(() -> MainActivity.STATE == MainActivity.STATE_COMPLETE, 3000));
	}

	@Test
	public void guideOpensLiveAndVideosAndBackLeaves() {
		MainActivity activity = launch();
		activity.findViewById(R.id.tv_guide_live).performClick();
		// Live starts another activity, which Robolectric records instead of running. The video
		// guide swaps in a fragment instead.
		assertEquals(LiveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.tv_guide_video).performClick();
		assertTrue(settle(() -> activity.getFragmentManager().findFragmentByTag("VideosPage") != null, 3000));
		// The app must not finish on the first Back, only on the second. Each press is sent as a
		// down event and an up event.
		for (int i = 0; i < 2; i++) {
			assertFalse(activity.isFinishing());
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			// With a zero timeout and a condition that is already true, the looper runs once for
			// 100 ms so each press takes effect.
			settle(() -> true, 0);
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusedSignInShowsTheAuthErrorWhoseButtonClosesTheApp() {
		GVAuth never = new GVAuth();
		never.setMachineno("NEVER-ISSUED");
		// Start-up signs in with this saved machine number, which the server refuses.
		Utils.saveObject(RuntimeEnvironment.getApplication(), never, "auth");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(settle(() -> dialogText(activity, "auth") != null, 20000));
		assertEquals(activity.getString(R.string.info_string_auth_error), dialogText(activity, "auth"));
		activity.getFragmentManager().findFragmentByTag("auth").getView().findViewById(R.id.tv_dialog_quit).performClick();
		// Checked right after the click with no settle, so the quit button finishes the activity
		// directly.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noNetworkShowsItsDialogAndAClickAfterItReturnsRetriesAndRunsAfterStartUp() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// With no active network, start-up stops at STATE_NETWORK_ERROR and shows DialogPage. The
		// saved network info is put back afterwards.
		shadowOf(manager).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(() -> dialogText(activity, "DialogPage") != null, 1000);
		assertEquals(activity.getString(R.string.network_not_connected), dialogText(activity, "DialogPage"));
		assertEquals(MainActivity.STATE_NETWORK_ERROR, MainActivity.STATE);
		shadowOf(manager).setActiveNetworkInfo(network);
		// Once the network is back, a guide click retries start-up. The message dialog shows
		// again, and the requested page opens after start-up completes.
		activity.findViewById(R.id.tv_guide_video).performClick();
		settle(() -> messages(activity) != null, 20000);
		messages(activity).getView().findViewById(R.id.tv_dialog_quit).performClick();
		assertTrue(settle(() -> MainActivity.STATE == MainActivity.STATE_COMPLETE, 3000));
		assertNotNull(activity.getFragmentManager().findFragmentByTag("VideosPage"));
	}

	@Test
	public void lostConnectionReachesTheScreenAndTheSdCardSetsTheStoragePath() {
		MainActivity activity = launch();
		Context app = RuntimeEnvironment.getApplication();
		// The app's own broadcast with isActive false shows the no-connection dialog. So does the
		// system CONNECTIVITY_ACTION once the network is reported disconnected.
		app.sendBroadcast(new Intent(ConnectionChangeReceiver.TAG).putExtra("isActive", false));
		assertTrue(settle(() -> dialogText(activity, "DialogPage") != null, 1000));
		((DialogFragment) activity.getFragmentManager().findFragmentByTag("DialogPage")).dismiss();
		settle(() -> dialogText(activity, "DialogPage") == null, 1000);
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(settle(() -> dialogText(activity, "DialogPage") != null, 1000));
		assertEquals(activity.getString(R.string.network_not_connected), dialogText(activity, "DialogPage"));

		Utils.STORAGE_DIRECTORY = "none";
		// The receiver is called directly. It takes the path from the intent's file URI on mount
		// and puts back "none" on bad removal.
		new MemoryReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/sdcard1")));
		assertEquals("/storage/sdcard1", Utils.STORAGE_DIRECTORY);
		new MemoryReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BAD_REMOVAL, Uri.parse("file:///storage/sdcard1")));
		assertEquals("none", Utils.STORAGE_DIRECTORY);
	}

	@Test
	public void anAutoClosingDialogShownBeforeTheScreenIsRecreatedClosesQuietly() {
		MainActivity activity = launch();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectionChangeReceiver.TAG).putExtra("isActive", false));
		assertTrue(settle(() -> dialogText(activity, "DialogPage") != null, 1000));
		// recreate destroys the activity while the dialog is shown. The dialog must still go away
		// within 5 s of looper time without an exception.
		MainActivity again = controller.recreate().get();
		assertTrue(settle(() -> again.getFragmentManager().findFragmentByTag("DialogPage") == null, 5000));
	}
}
