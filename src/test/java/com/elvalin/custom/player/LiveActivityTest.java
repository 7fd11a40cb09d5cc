/*
 * Plays the device for LiveActivity. It clicks the guide's live entry on a launched MainActivity,
 * builds the LiveActivity from the intent that click started, and reads the VideoView shadow to
 * see which stream URI was set. Stream URIs end with the channel id, so streams(a, id) polls for
 * STREAM plus that id. Prepared events are fired by hand through the shadow's listener, which ends
 * the loading countdown and shows the channel bar. Every controller is kept in started, so
 * closePlayers can destroy the players both before a new one starts and after each test.
 */
package com.elvalin.custom.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dortetor.AppTestBase;
import com.dortetor.android.main2.GVApplication;
import com.dortetor.android.main2.MainActivity;
import com.dortetor.android.main2.R;
import com.dortetor.android.model.GVTvList;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/** Job 10: live TV from the guide's "live" entry, its stream resolved by the PlayUriParser stand-in. */
public class LiveActivityTest extends AppTestBase {

	/**
	 * Prefix that each channel's id is appended to in the URI the player sets.
	 */
	private static final String STREAM = "http://127.0.0.1:4100/stream/";

	private MainActivity main;
	/**
	 * Every player built by live, so closePlayers can reach all of them.
	 */
	private final List<ActivityController<LiveActivity>> started = new ArrayList<>();

	@After
	public void closePlayers() {
		// ends their speed and countdown tasks, which would hold up the next test's countdown
		for (ActivityController<LiveActivity> c : started)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
	}

	/** Clicks the guide's live entry and starts the player it asks for. */
	private LiveActivity live() {
		// main is launched once per test and then reused, so a channel saved by one player is
		// still there for the next.
		if (main == null)
			main = launch();
		closePlayers();
		main.findViewById(R.id.tv_guide_live).performClick();
		ActivityController<LiveActivity> c = Robolectric
				.buildActivity(LiveActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		started.add(c);
		return c.get();
	}

	private static ShadowVideoView video(LiveActivity a) {
		return shadowOf((VideoView) a.findViewById(R.id.play_gvideoview));
	}

	private static boolean streams(LiveActivity a, int channelId) {
		// Polls up to 6 s for the URI of this channel.
		return settle(() -> (STREAM + channelId).equals(video(a).getVideoURIString()), 6000);
	}

	/** The device reports the stream prepared; the countdown ends and the channel bar shows. */
	private static void play(LiveActivity a) {
		// The listener is called with a null MediaPlayer.
		video(a).getOnPreparedListener().onPrepared(null);
		assertTrue(settle(() -> a.findViewById(R.id.llyt_play_info_bar).getVisibility() == View.VISIBLE, 15000));
	}

	private static void keys(LiveActivity a, int... codes) {
		for (int code : codes) {
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		// A fixed 200 ms wait after all keys, since the condition never becomes true.
		settle(() -> false, 200);
	}

	private static String text(LiveActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int adWidth(ImageView ad) {
		// Gives 0 until an image is set, so polling before the image loads does not throw.
		return ad.getDrawable() == null ? 0 : ad.getDrawable().getIntrinsicWidth();
	}

	@Test
	public void liveEntryCountsDownPlaysSwitchesAndResumesTheSavedChannel() {
		LiveActivity a = live();
		assertTrue(streams(a, 5001));
		// TC1's 8 s countdown shows ad.png (160 wide) for 3 s, then poster.png (120 wide)
		ImageView ad = a.findViewById(R.id.iv_loading_ad);
		assertTrue(settle(() -> adWidth(ad) == 160 && text(a, R.id.tv_loading_timer).equals("8"), 4000));
		assertTrue(settle(() -> adWidth(ad) == 120 && text(a, R.id.tv_loading_timer).equals("5"), 4000));
		play(a);
		// The channel line is the three-digit number, two tabs and the name.
		assertEquals(" 001\t\t新聞台", text(a, R.id.tv_play_channel));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.play_rlyt_loading).getVisibility());
		// browsing up from the first channel wraps to the last
		keys(a, KeyEvent.KEYCODE_DPAD_UP);
		// With 13 channels, up from channel 1 lands on 13.
		assertEquals(" 013\t\tSports Plus", text(a, R.id.tv_play_channel));
		assertEquals(a.getString(R.string.string_click_change_channel), text(a, R.id.tv_play_speed));

		keys(a, KeyEvent.KEYCODE_MENU);
		ListView list = a.findViewById(R.id.lv_play_channel);
		assertEquals(View.VISIBLE, a.findViewById(R.id.llyt_play_channel_list).getVisibility());
		// Thirteen channels at 10 a page make 2 pages, and page 1 lists 10 rows.
		assertEquals(" 共 : 13個頻道", text(a, R.id.tv_play_total));
		assertEquals("1 / 2", text(a, R.id.tv_play_page));
		assertEquals(10, list.getCount());
		keys(a, KeyEvent.KEYCODE_PAGE_DOWN);
		assertEquals("2 / 2", text(a, R.id.tv_play_page));
		// The last page holds 13 − 10 = 3 rows.
		assertEquals(3, list.getCount());
		// Row 1 of page 2 is index 10 + 1 = 11, channel 012, which streams 5012.
		View row = list.getChildAt(1);
		assertEquals("012", ((TextView) row.findViewById(R.id.item_index)).getText().toString());
		list.performItemClick(row, 1, list.getItemIdAtPosition(1));
		assertTrue(streams(a, 5012));

		keys(a, KeyEvent.KEYCODE_5);
		assertEquals("5", text(a, R.id.tv_play_channel_select));
		assertTrue(streams(a, 5005)); // after 3 s
		play(a);
		// the first BACK closes the channel bar, the second asks
		keys(a, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK);
		DialogFragment ask = (DialogFragment) a.getFragmentManager().findFragmentByTag("out");
		ask.getView().findViewById(R.id.tv_dialog_ok).performClick();
		// OK in the "out" dialog finishes the player. A new launch then resumes on 5005, the last
		// channel played.
		assertTrue(a.isFinishing());
		assertTrue(streams(live(), 5005));
	}

	@Test
	public void lastChannelIsFoundByItsTvcode() {
		main = launch();
		// Stored before live() so the player reads it at startup. CH11 is index 10, which is row 0
		// of page 2.
		main.getSharedPreferences(LiveActivity.SETTING_CHANNEL, 0).edit().putString(LiveActivity.LAST_CHANNEL, "CH11").commit();
		LiveActivity a = live();
		assertTrue(streams(a, 5011));
		keys(a, KeyEvent.KEYCODE_MENU);
		assertEquals("2 / 2", text(a, R.id.tv_play_page));
		assertEquals(0, ((ListView) a.findViewById(R.id.lv_play_channel)).getSelectedItemPosition());

		// a code the list no longer has starts on the first channel
		main.getSharedPreferences(LiveActivity.SETTING_CHANNEL, 0).edit().putString(LiveActivity.LAST_CHANNEL, "CH99").commit();
		// An unknown code falls back to the first channel.
		assertTrue(streams(live(), 5001));
	}

	@Test
	public void typedNumberPicksPageAndRowAndOutOfRangeIsIgnored() {
		LiveActivity a = live();
		assertTrue(streams(a, 5001));
		TextView typed = a.findViewById(R.id.tv_play_channel_select);
		// 13 is index 12: page 2, row 3; centre switches at once
		keys(a, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_3);
		// Green marks a number that is within the channel list.
		assertEquals(Color.GREEN, typed.getCurrentTextColor());
		keys(a, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(STREAM + 5013, video(a).getVideoURIString());
		keys(a, KeyEvent.KEYCODE_MENU);
		assertEquals("2 / 2", text(a, R.id.tv_play_page));
		assertEquals(2, ((ListView) a.findViewById(R.id.lv_play_channel)).getSelectedItemPosition());
		// The second MENU closes the list again.
		keys(a, KeyEvent.KEYCODE_MENU);

		// one past the last channel: red, and nothing switches after 3 s
		keys(a, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_4);
		assertEquals("14", typed.getText().toString());
		assertEquals(Color.RED, typed.getCurrentTextColor());
		// The typed number hides on its own within 5 s.
		assertTrue(settle(() -> typed.getVisibility() == View.GONE, 5000));
		assertEquals(STREAM + 5013, video(a).getVideoURIString());
	}

	@Test
	public void channelListKeysStopAtTheLastPageAndRow() {
		LiveActivity a = live();
		assertTrue(streams(a, 5001));
		ListView list = a.findViewById(R.id.lv_play_channel);
		keys(a, KeyEvent.KEYCODE_MENU);
		// Ten downs from row 0 of page 1 cross into row 0 of page 2.
		for (int i = 0; i < 10; i++)
			keys(a, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("2 / 2", text(a, R.id.tv_play_page));
		assertEquals(0, list.getSelectedItemPosition());
		// the last page holds 3 rows
		keys(a, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_PAGE_DOWN);
		assertEquals("2 / 2", text(a, R.id.tv_play_page));
		assertEquals(2, list.getSelectedItemPosition());
		// The first page up goes back to page 1, and the second finds no earlier page and stays.
		keys(a, KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_PAGE_UP);
		assertEquals("1 / 2", text(a, R.id.tv_play_page));
		assertEquals(10, list.getCount());
	}

	@Test
	public void emptyChannelListShowsItsErrorAndCloses() {
		main = launch();
		((GVApplication) main.getApplication()).setChannels(new GVTvList());
		LiveActivity a = live();
		assertTrue(settle(() -> a.getFragmentManager().findFragmentByTag("DialogPage") != null, 5000));
		DialogFragment error = (DialogFragment) a.getFragmentManager().findFragmentByTag("DialogPage");
		assertEquals(a.getString(R.string.info_string_show_tvlist_error),
				((TextView) error.getView().findViewById(R.id.tv_dialog_info)).getText().toString());
		// The player finishes on its own after showing the error.
		assertTrue(settle(a::isFinishing, 5000));
	}
}
