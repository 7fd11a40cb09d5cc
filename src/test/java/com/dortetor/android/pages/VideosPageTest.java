/*
 * Drives the main activity from the guide's video entry through the videos page. It checks the
 * category bar, the paged grid and its featured item, opening the details page, and the way back.
 * It also checks how the page reacts when the connectivity manager reports no active network.
 * Helpers flatten the page-count label, featured name and grid adapter into one string, so each
 * assertion compares the whole visible state at once. Every helper reads the field a, so
 * openVideos must run first in each test.
 */
package com.dortetor.android.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;

import com.dortetor.AppTestBase;
import com.dortetor.android.main2.MainActivity;
import com.dortetor.android.main2.R;
import com.dortetor.android.model.GVideo;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Video browsing (job 4) from the guide screen, against the stand-in catalog. A TV-sized screen gives the grid room. */
@Config(qualifiers = "w1280dp-h720dp-land")
public class VideosPageTest extends AppTestBase {
	/**
	 * Set by openVideos and shared by every helper; it is null until then.
	 */
	private MainActivity a;

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Label, featured name and grid names, e.g. "2/2 海港之夜 [Star 終章]". */
	private String shown() {
		// Names come from the grid's adapter rather than its child views, so items that are not
		// laid out yet still count.
		GridView grid = a.findViewById(R.id.gv_content);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.append(i > 0 ? "," : "").append(((GVideo) grid.getAdapter().getItem(i)).getName());
		return text(R.id.tv_gv_pagecount) + " " + text(R.id.tv_video_name) + " [" + names + "]";
	}

	private boolean showsPage(String label) {
		// The label can be absent while the page is still opening, so the null check lets settle
		// keep polling instead of throwing.
		return a.findViewById(R.id.tv_gv_pagecount) != null && text(R.id.tv_gv_pagecount).equals(label);
	}

	private void key(int code) {
		// A down and up pair is sent, as a remote would, so handlers that act on either edge both
		// run.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lets the views lay out
	}

	/**
	 * Focusing the button and pressing centre sends the choice through the page's key handling
	 * rather than a direct click.
	 */
	private void category(int i) {
		((RadioGroup) a.findViewById(R.id.llyt_video_btn_container)).getChildAt(i).requestFocus();
		key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	private void openVideos() {
		a = launch();
		a.findViewById(R.id.tv_guide_video).performClick();
		// The first category's first page must show "1/2" within 10 s before any test step runs.
		assertTrue(settle(() -> showsPage("1/2"), 10000));
	}

	@Test
	public void browsesCategoriesAndPagesFromTheGuide() {
		openVideos();
		RadioGroup bar = a.findViewById(R.id.llyt_video_btn_container);
		assertEquals(3, bar.getChildCount());
		assertEquals("電影", ((TextView) bar.getChildAt(0)).getText().toString());
		assertEquals("動畫", ((TextView) bar.getChildAt(2)).getText().toString());
		// The first item of a page of nine is the featured name in tv_video_name, and the other
		// eight fill the grid.
		assertEquals("1/2 夜行列車 [Star 追光者,山海之間,Star 歸途,雨夜 Tokyo,Star 初航,老街故事,風之谷口,Star 無限]", shown());

		a.findViewById(R.id.btn_gv_right).performClick(); // page 2 is fetched
		assertTrue(settle(() -> showsPage("2/2"), 10000));
		assertEquals("2/2 海港之夜 [Star 終章]", shown());
		a.findViewById(R.id.llyt_gv_item).requestFocus();
		// The label is read straight after the key with no settle, so a page change from loaded
		// data must finish within the key's 100 ms idle.
		key(KeyEvent.KEYCODE_PAGE_UP);
		assertEquals("1/2", text(R.id.tv_gv_pagecount));
		key(KeyEvent.KEYCODE_PAGE_DOWN); // already loaded
		assertEquals("2/2 海港之夜 [Star 終章]", shown());

		category(1);
		assertTrue(settle(() -> showsPage("1/1"), 10000));
		assertEquals("1/1 家有 Star 兄弟 [大宅門風雲,雙城 Star 記]", shown());
		// settle with a condition that is never true acts as a fixed 300 ms wait.
		category(0); // keeps its page
		settle(() -> false, 300);
		assertEquals("2/2 海港之夜 [Star 終章]", shown());

		key(KeyEvent.KEYCODE_DPAD_DOWN); // to the featured item
		key(KeyEvent.KEYCODE_DPAD_RIGHT); // into the grid
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		settle(() -> false, 300);
		// Page 2 starts at list index 9, which is the featured item, so the first grid item
		// reached by moving right is index 10, as checked below.
		assertEquals("VideoInfoPage", a.getComponents().getCurrPageName());
		Fragment info = a.getFragmentManager().findFragmentByTag("VideoInfoPage");
		assertEquals("video1", info.getArguments().getString("listname"));
		assertEquals(10, info.getArguments().getInt("listpos"));

		// BACK goes to onKeyDown directly instead of through dispatchKeyEvent.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle(() -> false, 300);
		assertEquals("VideosPage", a.getComponents().getCurrPageName());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle(() -> false, 300);
		assertEquals("GuidePage", a.getComponents().getCurrPageName());
		assertTrue(a.findViewById(R.id.tv_guide_video).isFocused());
	}

	/**
	 * Idles once so the dialog fragment gets added, then reads its title and waits up to 5 s for
	 * it to go away, so the next step starts without it. Returns null if no dialog was shown.
	 */
	private String networkDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		Fragment dialog = a.getFragmentManager().findFragmentByTag("DialogPage");
		String title = dialog == null ? null : dialog.getArguments().getString("title");
		settle(() -> a.getFragmentManager().findFragmentByTag("DialogPage") == null, 5000); // closes itself
		return title;
	}

	/**
	 * Clicks a page button, checks which page became current, then backs out so the next call
	 * starts from the videos page again.
	 */
	private void opens(int button, String page) {
		a.findViewById(button).performClick();
		settle(() -> false, 300);
		assertEquals(page, a.getComponents().getCurrPageName());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle(() -> false, 300);
	}

	@Test
	public void withoutNetworkShowsTheDialogAndTheButtonsOpenTheirPages() {
		openVideos();
		// Clicking the featured item on page 1 opens the details page at list position 0.
		a.findViewById(R.id.llyt_gv_item).performClick();
		settle(() -> false, 300);
		assertEquals(0, a.getFragmentManager().findFragmentByTag("VideoInfoPage").getArguments().getInt("listpos"));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle(() -> false, 300);
		String noNetwork = a.getString(R.string.network_not_connected);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be put back once the offline checks are done.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		a.findViewById(R.id.btn_gv_right).performClick();
		assertEquals(noNetwork, networkDialog());
		// The refused fetch leaves the page label on 1/2.
		assertEquals("1/2", text(R.id.tv_gv_pagecount));
		category(1);
		assertEquals(noNetwork, networkDialog());
		// The checked button id stays 0, so the refused category change did not move the
		// selection.
		assertEquals(0, ((RadioGroup) a.findViewById(R.id.llyt_video_btn_container)).getCheckedRadioButtonId());
		assertEquals("1/2 夜行列車", text(R.id.tv_gv_pagecount) + " " + text(R.id.tv_video_name));
		a.findViewById(R.id.btn_video_search).performClick();
		assertEquals(noNetwork, networkDialog());
		assertEquals("VideosPage", a.getComponents().getCurrPageName());

		shadowOf(cm).setActiveNetworkInfo(network);
		opens(R.id.btn_video_favorite, "FavoritePage");
		// The recent button opens the same FavoritePage as the favourite button.
		opens(R.id.btn_video_recent, "FavoritePage");
		opens(R.id.btn_video_search, "SearchPage");
	}
}
