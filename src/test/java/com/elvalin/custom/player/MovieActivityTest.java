/*
 * Acts as both the details page and the device for MovieActivity. play calls
 * MainActivity.launchPlayPage, builds the player from the intent it started for result, and waits
 * until the VideoView shadow holds the episode's stream URI. prepared and report then set a length
 * and fire the shadow's prepared listener. The player's threads sleep in real time, so the waits
 * mix Thread.sleep with looper idling. leave backs out through the exit dialog and returns the
 * result intent, which a test can hand back to main with receiveResult to check the saved recents.
 */
package com.elvalin.custom.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dortetor.AppTestBase;
import com.dortetor.android.main2.GVApplication;
import com.dortetor.android.main2.MainActivity;
import com.dortetor.android.main2.R;
import com.dortetor.android.model.GVList;
import com.dortetor.android.model.GVideo;
import com.dortetor.android.model.GVideoList;
import com.dortetor.android.utils.Utils;
import com.dortetor.android.views.GVideoView;
import com.dortetor.network.ConnectionChangeReceiver;
import com.dortetor.network.Functions;
import com.dortetor.network.MemoryReceiver;
import com.elvalin.custom.networktraffic.NetTraffic;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** The details page's call to launchPlayPage, the player it starts, and the test as the device. */
public class MovieActivityTest extends AppTestBase {

	private MainActivity main;
	/**
	 * Kept so that receiveResult can match the result to the request that started the player.
	 */
	private ShadowActivity.IntentForResult started;
	private ActivityController<MovieActivity> player;
	private MovieActivity movie;
	private GVideoView screen;
	private ShadowVideoView device;
	/**
	 * One MediaPlayer is passed to every listener call, and its shadow holds the seek-complete
	 * listener that the seek test fires.
	 */
	private final MediaPlayer mp = new MediaPlayer();

	@After
	public void closePlayer() {
		if (player != null)
			player.pause().stop().destroy();
		if (main != null)
			((GVApplication) main.getApplication()).stopImmediatly();
	}

	/** The video as the details page holds it (fetched with Functions.getVideo). */
	private GVideo video(String code, int lastVideo) throws Exception {
		if (main == null)
			main = launch();
		GVideo video = Functions.getVideo(main, code);
		// The last-watched episode index as the details page holds it. These tests use -1 for a
		// first watch and 0 or more for a resumed one.
		video.setLastVideo(lastVideo);
		return video;
	}

	/** Starts the player on an episode as the details page does, until its stream URI is set. */
	private void play(GVideo video, int index) {
		// Only one player lives at a time, so the previous one is torn down first.
		if (player != null)
			player.pause().stop().destroy();
		main.launchPlayPage(false, index, video);
		started = shadowOf(main).getNextStartedActivityForResult();
		player = Robolectric.buildActivity(MovieActivity.class, started.intent).setup();
		movie = player.get();
		screen = movie.findViewById(R.id.play_gvideoview);
		device = shadowOf(screen);
		// Each stream URI ends with the track's url. A url of 0 leaves no stream to wait for, so
		// that case skips the wait.
		String uri = "/stream/" + video.getTracks().get(index).getUrl();
		if (!uri.endsWith("/0"))
			assertTrue(settle(() -> device.getVideoURIString() != null && device.getVideoURIString().endsWith(uri), 5000));
	}

	/** The device reports the stream prepared with this length; waits for playback and the panel. */
	private void prepared(int duration) throws InterruptedException {
		report(duration);
		// the player's threads sleep in real time: run the looper at about the same pace
		for (int i = 0; i < 150 && (shown(R.id.play_rlyt_loading) || !shown(R.id.llyt_play_info)); i++) {
			Thread.sleep(20);
			idle(20);
		}
		assertTrue(screen.isPlaying() && shown(R.id.llyt_play_info) && !shown(R.id.play_rlyt_loading));
	}

	private void report(int duration) {
		device.setDuration(duration);
		device.getOnPreparedListener().onPrepared(mp);
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private boolean shown(int id) {
		return movie.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String text(int id) {
		return ((TextView) movie.findViewById(id)).getText().toString();
	}

	private void key(int code, boolean up) {
		movie.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		if (up)
			movie.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		settle(() -> true, 0);
	}

	/** Back until the exit question shows, then OK; returns the player's result. */
	private Intent leave() {
		// At most two BACKs: the first may only hide the panel, and the second brings up the exit
		// question.
		for (int i = 0; i < 2 && movie.getFragmentManager().findFragmentByTag("out") == null; i++)
			key(KeyEvent.KEYCODE_BACK, true); // the first back only hides a shown panel
		DialogFragment ask = (DialogFragment) movie.getFragmentManager().findFragmentByTag("out");
		assertEquals(movie.getString(R.string.info_string_msg_exit), ((TextView) ask.getView().findViewById(R.id.tv_dialog_info)).getText());
		ask.getView().findViewById(R.id.tv_dialog_ok).performClick();
		assertTrue(movie.isFinishing());
		// Leaving through the dialog gives result code -2.
		assertEquals(-2, shadowOf(movie).getResultCode());
		return shadowOf(movie).getResultIntent();
	}

	@Test
	public void playsTheEpisodeSeeksMovesOnAndReportsThePositionBack() throws Exception {
		play(video("V203", -1), 0);
		assertTrue(shown(R.id.play_rlyt_loading));
		assertTrue(settle(() -> text(R.id.tv_loading_ing).equals("緩衝中 100.0%"), 3000));
		assertTrue(text(R.id.tv_loading_download).startsWith("下載速度："));

		prepared(2700000);
		assertEquals("\t 雙城 Star 記\t\t\t第1集", text(R.id.tv_play_channel));
		// A length of 2700000 ms is 45 minutes.
		assertEquals("00:00:00 / 00:45:00", text(R.id.tv_play_time));
		key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, true);
		assertFalse(screen.isPlaying());
		key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, true);
		assertTrue(screen.isPlaying());
		assertTrue(settle(() -> !shown(R.id.llyt_play_info), 7000));
		key(KeyEvent.KEYCODE_DPAD_CENTER, true);
		assertTrue(shown(R.id.llyt_play_info));

		// 45 min steps by 20 s; the seek waits 800 ms after the key is released
		screen.seekTo(600000);
		key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, true);
		assertEquals("00:10:20 / 00:45:00", text(R.id.tv_play_time));
		assertFalse(screen.isPlaying());
		settle(() -> true, 0);
		// Right after the key the position is still 600000. The seek to 620000 happens only after
		// the 800 ms delay, and playback then resumes.
		assertEquals(600000, screen.getCurrentPosition());
		assertTrue(settle(() -> screen.getCurrentPosition() == 620000 && screen.isPlaying(), 2000));
		assertTrue(shown(R.id.iv_playinfo_progress));
		((MediaPlayer.OnSeekCompleteListener) ReflectionHelpers.getField(shadowOf(mp), "seekCompleteListener")).onSeekComplete(mp);
		// the device plays on from there; once the position moves the spinner goes
		assertTrue(settle(() -> {
			// Each poll moves the position on by 100 ms, as playback would.
			screen.seekTo(screen.getCurrentPosition() + 100);
			return !shown(R.id.iv_playinfo_progress);
		}, 3000));

		screen.seekTo(2700000);
		device.getOnCompletionListener().onCompletion(mp);
		// Completion at the end of episode 1 moves on to the next track, whose stream ends in
		// 2302.
		assertTrue(settle(() -> device.getVideoURIString().endsWith("/stream/2302"), 5000));
		assertTrue(shown(R.id.play_rlyt_loading));
		prepared(2700000);
		assertEquals("\t 雙城 Star 記\t\t\t第2集", text(R.id.tv_play_channel));

		screen.seekTo(40000);
		Intent result = leave();
		assertTrue(result.getBooleanExtra("isSave", false));
		// Index 1 is the second episode, and 40000 is where it was left.
		assertEquals(1, result.getIntExtra("index", -5));
		assertEquals(40000, result.getIntExtra("position", 0));
		// Passing the result back to main updates the first recent entry and writes the recents
		// list to storage under KEY_RECENT.
		shadowOf(main).receiveResult(started.intent, -2, result);
		GVideo recent = main.getRecents().get(0);
		assertEquals("V203", recent.getID());
		assertEquals(1, recent.getLastVideo());
		assertEquals(40000, recent.getTracks().get(1).getLastDuration());
		GVideoList saved = (GVideoList) Utils.readObject(main, GVList.KEY_RECENT);
		assertEquals(1, saved.getVideoslist().get(0).getLastVideo());
	}

	@Test
	public void exitResultRules() throws Exception {
		// the end of the last episode closes the player with index -1 and keeps the series as played
		play(video("V203", -1), 1);
		prepared(600000);
		screen.seekTo(600000);
		device.getOnCompletionListener().onCompletion(mp);
		settle(() -> movie.isFinishing(), 1000);
		assertTrue(movie.isFinishing());
		// A natural end of the last episode gives result code 0 rather than the -2 of leaving by
		// hand.
		assertEquals(0, shadowOf(movie).getResultCode());
		assertEquals(-1, shadowOf(movie).getResultIntent().getIntExtra("index", 0));
		assertTrue(shadowOf(movie).getResultIntent().getBooleanExtra("isSave", false));
		assertEquals("V203", main.getRecents().get(0).getID());
		assertEquals(-1, main.getRecents().get(0).getLastVideo());

		// under 30 s: a first watch is saved from the start, a resumed one is not saved
		play(video("V203", -1), 0);
		prepared(600000);
		screen.seekTo(20000);
		Intent first = leave();
		assertTrue(first.getBooleanExtra("isSave", false));
		// 20000 ms is under 30 s, so a first watch is saved at position 0.
		assertEquals(0, first.getIntExtra("position", -5));
		play(video("V203", 0), 0);
		prepared(600000);
		screen.seekTo(20000);
		Intent again = leave();
		assertFalse(again.getBooleanExtra("isSave", true));
		assertFalse(again.hasExtra("position"));
	}

	@Test
	public void seekStepGrowsWithTheLength() throws Exception {
		play(video("V201", -1), 0);
		// held fast-forward: each press steps by the step of the length reported last
		prepared(1000000);
		// The key is held without a release, so only the label moves. A 1000000 ms length gives a
		// 10 s step.
		key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, false);
		assertEquals("00:00:10 / 00:16:40", text(R.id.tv_play_time));
		report(3000000);
		key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, false);
		// After 3000000 ms is reported, the step is 20 s: 10 + 20 = 30 s.
		assertEquals("00:00:30 / 00:50:00", text(R.id.tv_play_time));
		report(3000001);
		key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, true);
		// At 3000001 ms the step grows to 30 s: 30 + 30 = 60 s.
		assertEquals("00:01:00 / 00:50:00", text(R.id.tv_play_time));
	}

	@Test
	public void millisTimeToDotFormat() throws Exception {
		// The formatter is private and static, so it is reached by reflection and invoked with a
		// null receiver.
		Method format = MovieActivity.class.getDeclaredMethod("millisTimeToDotFormat", long.class, boolean.class, boolean.class);
		format.setAccessible(true);
		// 3723450 ms is 1 h 2 min 3 s and 450 ms. With both flags false, neither days nor
		// milliseconds are shown.
		assertEquals("01:02:03", format.invoke(null, 3723450L, false, false));
		// Adding 86400000 ms (one day) with both flags true adds a leading day field and the .450
		// milliseconds.
		assertEquals("01:01:02:03.450", format.invoke(null, 86400000L + 3723450L, true, true));
		// 999 ms rounds down to zero whole seconds.
		assertEquals("00:00:00", format.invoke(null, 999L, false, false));
	}

	@Test
	public void shownSpeedFollowsReceivedBytesAndStopsSixSecondsAfterThePlayerCloses() throws Exception {
		play(video("V203", -1), 0);
		prepared(2700000);
		assertEquals("下載速度：0.0KB/s", text(R.id.tv_play_speed));
		// the monitor samples once a real second: let real time pass faster than the looper's
		for (int i = 0, bytes = 0; i < 20 && text(R.id.tv_play_speed).endsWith("：0.0KB/s"); i++) {
			ShadowTrafficStats.setTotalRxBytes(bytes += 1 << 20);
			Thread.sleep(250);
			idle(50);
		}
		assertTrue(text(R.id.tv_play_speed).matches("下載速度：[1-9][0-9.]*[KM]B/s"));

		// a new player within 6 s keeps the monitor; 6 s after the last one closes it stops
		player.pause().stop().destroy();
		player = null;
		// A new player starts 4 s after the first closes, which is inside the 6 s grace.
		idle(4000);
		play(video("V203", -1), 0);
		idle(5000);
		assertTrue(GVApplication.isRunning);
		player.pause().stop().destroy();
		player = null;
		// 5990 ms after the last close the monitor is still running. The next 20 ms pass 6 s and
		// it stops, with the speed reset.
		idle(5990);
		assertTrue(GVApplication.isRunning);
		idle(20);
		assertFalse(GVApplication.isRunning);
		assertEquals("0.0KB/s", NetTraffic.getSpeed());
	}

	@Test
	public void unresolvedStreamLostConnectionOrRemovedCardCloseThePlayerWithTheirDialog() throws Exception {
		// Each case pairs the dialog message with the result code the player must return.
		int[][] cases = { { R.string.info_string_show_videoplsy_error, -1 }, { R.string.network_not_connected, -2 },
				{ R.string.info_string_tfcard_unmount, -9 } };
		// Case 0 sends no broadcast, so its action is null and unused.
		String[] actions = { null, ConnectionChangeReceiver.TAG, MemoryReceiver.TAG };
		for (int i = 0; i < 3; i++) {
			GVideo video = video("V203", -1);
			if (i == 0)
				video.getTracks().get(0).setUrl(0); // an episode without a channel id
			play(video, 0);
			if (i > 0) {
				prepared(2700000);
				// Cases 1 and 2 start playback first, then report the connection or card as
				// inactive.
				movie.sendBroadcast(new Intent(actions[i]).putExtra("isActive", false));
			}
			settle(() -> movie.getFragmentManager().findFragmentByTag("DialogPage") != null, 3000);
			DialogFragment dialog = (DialogFragment) movie.getFragmentManager().findFragmentByTag("DialogPage");
			assertEquals(movie.getString(cases[i][0]), ((TextView) dialog.getView().findViewById(R.id.tv_dialog_info)).getText());
			assertFalse(screen.isPlaying());
			// The player has already set its result code by the time the dialog shows.
			assertEquals(cases[i][1], shadowOf(movie).getResultCode());
			assertTrue(settle(() -> movie.isFinishing(), 5000));
		}
	}
}
