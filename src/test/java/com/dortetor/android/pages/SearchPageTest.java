/*
 * Drives the search page, which is reached from the guide through the video screen's search
 * button. One test covers keyword results split five to a page, with later pages fetched on
 * demand. Others cover a no-match search that shows recommendations, and an empty keyword that
 * gives a self-closing warning and returns to the hot words. Hot words come 20 to a page: pages
 * change when the fade ends, page keys wrap, and a click starts a search. The fields a and page
 * are set by openSearch and read by every helper, so it must run first in each test.
 */
package com.dortetor.android.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dortetor.AppTestBase;
import com.dortetor.android.main2.MainActivity;
import com.dortetor.android.main2.R;
import com.dortetor.android.model.GVideo;
import com.dortetor.android.model.GVideoList;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class SearchPageTest extends AppTestBase {

	/**
	 * Set by openSearch and shared by the helper methods below.
	 */
	private MainActivity a;
	private View page;

	/** Guide -> video screen -> its search button, until the first hot-word page shows. */
	private GridView openSearch() {
		a = launch();
		a.findViewById(R.id.tv_guide_video).performClick();
		settle(() -> a.findViewById(R.id.btn_video_search) != null, 5000);
		a.findViewById(R.id.btn_video_search).performClick();
		settle(() -> a.getFragmentManager().findFragmentByTag("SearchPage") != null, 5000);
		page = a.getFragmentManager().findFragmentByTag("SearchPage").getView();
		GridView hot = page.findViewById(R.id.gv_search_popular_content);
		// The hot-word grid fills in from a background load, so the test waits for its first
		// entries.
		assertTrue(settle(() -> hot.getAdapter().getCount() > 0, 5000));
		return hot;
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private void search(String keyword, String label) {
		((EditText) page.findViewById(R.id.tv_search_edit)).setText(keyword);
		page.findViewById(R.id.btn_search_enter).performClick();
		// A search counts as done only when the result-count label reads the expected text.
		shows(label);
	}

	private void shows(String label) {
		// On failure, the assertion message shows the label's current text.
		assertTrue(text(R.id.tv_gv_numcount), settle(() -> text(R.id.tv_gv_numcount).equals(label), 5000));
	}

	private void key(int code) {
		// Only ACTION_DOWN is sent; the tests rely on the page reacting to the key press alone.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void keywordResultsPageThroughNoMatchRecommendsEmptyWarns() {
		openSearch();
		GridView results = page.findViewById(R.id.gv_content);
		search("Star", "共搜尋到7部影片");
		// 7 results at 5 per page give 2 pages, and the first holds 5.
		assertEquals("1/2", text(R.id.tv_gv_pagecount));
		assertEquals(5, results.getAdapter().getCount());
		// page 2 is not loaded yet: the right button asks searchvideo.action for it
		page.findViewById(R.id.btn_gv_right).performClick();
		assertTrue(settle(() -> text(R.id.tv_gv_pagecount).equals("2/2"), 5000));
		assertEquals(2, results.getAdapter().getCount());
		// The shared "search" list grows to all 7 once page 2 has been fetched.
		assertEquals(7, a.getVideoList("search").getVideoslist().size());

		// a result opens its details; back comes to the same page and item
		results.performItemClick(null, 1, 1);
		assertTrue(settle(() -> "VideoInfoPage".equals(a.getComponents().getCurrPageName()), 5000));
		Fragment info = a.getFragmentManager().findFragmentByTag("VideoInfoPage");
		assertEquals(6, info.getArguments().getInt("listpos"));
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(settle(() -> "SearchPage".equals(a.getComponents().getCurrPageName()), 5000));
		// Going back must restore both page 2 and the selected item 1.
		assertEquals(1, results.getSelectedItemPosition());
		assertEquals("2/2", text(R.id.tv_gv_pagecount));

		// no match: "0" and the recommendations (indexrecommend.action)
		search("nomatch", "共搜尋到0部影片, 推薦：");
		// The recommendations arrive after the label, so the test waits for the five items.
		assertTrue(settle(() -> results.getAdapter().getCount() == 5, 5000));
		assertEquals("V101", ((GVideo) results.getAdapter().getItem(0)).getID());

		// an empty keyword: the warning, then back to the hot words
		((EditText) page.findViewById(R.id.tv_search_edit)).setText(" ");
		page.findViewById(R.id.btn_search_enter).performClick();
		settle(() -> a.getFragmentManager().findFragmentByTag("DialogPage") != null, 2000);
		View dialog = a.getFragmentManager().findFragmentByTag("DialogPage").getView();
		assertEquals("請輸入搜尋關鍵字", ((TextView) dialog.findViewById(R.id.tv_dialog_info)).getText().toString());
		assertTrue(settle(() -> a.getFragmentManager().findFragmentByTag("DialogPage") == null, 5000));
		// Once the warning dialog has closed, the switcher shows the hot-word panel again.
		assertEquals(SearchPage.POP_RESULT, ((ViewSwitcher) page.findViewById(R.id.vs_search_switch)).getDisplayedChild());
	}

	@Test
	public void hotWordPagesFadeToTheRemainderWrapAndStopAtTheLastWord() {
		GridView hot = openSearch();
		assertEquals(20, hot.getAdapter().getCount());
		// the page turns when the fade-out ends, not at the click
		page.findViewById(R.id.btn_search_change).performClick();
		// Right after the click the old 20 words still show, because the page turns only at the
		// end of the fade.
		assertEquals(20, hot.getAdapter().getCount());
		assertTrue(settle(() -> hot.getAdapter().getCount() == 2, 3000));
		// 22 words: the second page holds the last 2; the page keys fade on and wrap to the first
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(hot.isFocused());
		key(KeyEvent.KEYCODE_PAGE_DOWN);
		assertTrue(settle(() -> hot.getAdapter().getCount() == 20, 3000));
		// PAGE_UP from the first page wraps back to the last page of 2 words.
		key(KeyEvent.KEYCODE_PAGE_UP);
		assertTrue(settle(() -> hot.getAdapter().getCount() == 2, 3000));

		// right stops at the last word of the short page
		hot.setSelection(0);
		// Three presses to the right from item 0 stop at item 1, the last word of the short page.
		for (int i = 0; i < 3; i++)
			key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, hot.getSelectedItemPosition());

		// the second word of page 2 is word 21 of the list; a click searches it
		hot.performItemClick(null, 1, 1);
		// The clicked word is copied into the edit field before the search runs.
		assertEquals("風雲", text(R.id.tv_search_edit));
		shows("共搜尋到1部影片");
		assertEquals("V202", a.getVideoList("search").getVideoslist().get(0).getID());
	}

	@Test
	public void recommendationsKeepAtMostTwenty() {
		openSearch();
		SearchPage search = (SearchPage) a.getFragmentManager().findFragmentByTag("SearchPage");
		GVideoList many = new GVideoList();
		for (int i = 0; i < 27; i++) {
			GVideo v = new GVideo();
			v.setID("R" + i);
			many.getVideoslist().add(v);
		}
		// onPostExecute is called directly with 27 videos, so no network is involved.
		search.new doSearchPOPTask().onPostExecute(many);
		GVideoList kept = a.getVideoList("searchPOP");
		// Only the first 20 are kept, R0 to R19, and at 5 per page that gives 4 pages.
		assertEquals(20, kept.getVideoslist().size());
		assertEquals("R19", kept.getVideoslist().get(19).getID());
		assertEquals("1/4", text(R.id.tv_gv_pagecount));
	}

	@Test
	public void aPageFetchCancelledBeforeItRanLeavesTheResultsPagedAndOpenable() {
		openSearch();
		GridView results = page.findViewById(R.id.gv_content);
		search("Star", "共搜尋到7部影片");
		// the fetch of page 2 is still waiting its turn when a result is opened
		CountDownLatch busy = new CountDownLatch(1);
		// This task blocks AsyncTask.SERIAL_EXECUTOR, so the page-2 fetch queued behind it cannot
		// run before the result is opened.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		try {
			page.findViewById(R.id.btn_gv_right).performClick();
			results.performItemClick(null, 1, 1);
			assertTrue(settle(() -> "VideoInfoPage".equals(a.getComponents().getCurrPageName()), 5000));
		} finally {
			// Releasing the latch in finally frees the executor even when an assertion fails, so
			// later tasks can still run.
			busy.countDown();
		}
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(settle(() -> "SearchPage".equals(a.getComponents().getCurrPageName()), 5000));
		// Back on the search page, the right button must fetch page 2 again, because the earlier
		// fetch never ran.
		page.findViewById(R.id.btn_gv_right).performClick();
		assertTrue(settle(() -> results.getAdapter().getCount() == 2, 5000));
		results.performItemClick(null, 1, 1);
		assertTrue(settle(() -> "VideoInfoPage".equals(a.getComponents().getCurrPageName()), 5000));
		Fragment info = a.getFragmentManager().findFragmentByTag("VideoInfoPage");
		assertEquals("search", info.getArguments().getString("listname"));
		// Item 1 on page 2 again maps to listpos 6 in the "search" list.
		assertEquals(6, info.getArguments().getInt("listpos"));
	}
}
