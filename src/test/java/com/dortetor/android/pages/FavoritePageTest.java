/*
 * Drives the favourites and recent screen, which opens from the video screen's buttons. A
 * favourite or recent entry saved earlier is loaded from storage after a restart, replaced by a
 * fresh copy when the screen opens, shown in the grid, and opened to details. For recent entries,
 * the last episode index, code and position survive that refresh. An entry the server does not
 * return is kept but disabled, while a known one is enabled and takes the server's data. The
 * results are read back from the "favorites" key in storage.
 */
package com.dortetor.android.pages;

import static com.dortetor.android.pages.VideoInfoPageTest.details;
import static com.dortetor.android.pages.VideoInfoPageTest.markers;
import static com.dortetor.android.pages.VideoInfoPageTest.openCategory;
import static com.dortetor.android.pages.VideoInfoPageTest.page;
import static com.dortetor.android.pages.VideoInfoPageTest.text;
import static com.dortetor.android.pages.VideoInfoPageTest.toggleFavourite;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.dortetor.AppTestBase;
import com.dortetor.android.main2.MainActivity;
import com.dortetor.android.main2.R;
import com.dortetor.android.model.GVideo;
import com.dortetor.android.model.GVideoList;
import com.dortetor.android.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class FavoritePageTest extends AppTestBase {

	/** The activity started again: the lists come back from storage only. */
	private MainActivity restart() throws Exception {
		resetAppState();
		return launch();
	}

	/** Opens favourites (or recent) from the video screen; returns the page's view. */
	private static View open(MainActivity a, int button) {
		page(a, "VideosPage").getView().findViewById(button).performClick();
		// The page counts as open only once its view exists, since page returns null before that.
		settle(() -> page(a, "FavoritePage") != null, 5000);
		return page(a, "FavoritePage").getView();
	}

	private static GVideoList saved(MainActivity a, String key) {
		return (GVideoList) Utils.readObject(a, key);
	}

	@Test
	public void favouriteAddedOnDetailsIsShownRefreshedOpenedAndRemoved() throws Exception {
		MainActivity a = launch();
		openCategory(a, 1).getItemView().performClick();
		toggleFavourite(a, details(a));
		a = restart();
		openCategory(a, 1);
		// This object came from storage; the later identity check detects its replacement by the
		// refreshed copy.
		GVideo stored = a.getFavorites().get(0);
		View fav = open(a, R.id.btn_video_favorite);
		MainActivity b = a;
		assertTrue(settle(() -> b.getFavorites().get(0) != stored, 5000));
		GridView grid = fav.findViewById(R.id.gv_content);
		// The condition never holds, so the full 300 ms passes and lets the grid lay out its
		// children before they are counted.
		settle(() -> false, 300);
		assertEquals(1, grid.getChildCount());
		assertEquals("家有 Star 兄弟", text(grid.getChildAt(0), R.id.tv_video_items_name));
		assertEquals("V201", saved(a, "favorites").getVideoslist().get(0).getID());

		// Opening the favourite from the grid shows the details page with the remove label,
		// because the video is already a favourite.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		View info = details(a);
		assertEquals("取消收藏", text(info, R.id.btn_videoinfo_store));
		toggleFavourite(a, info);
		// After the favourite is removed on the details page, going back must show the empty
		// notice and leave an empty saved list.
		a.backForward();
		settle(() -> false, 300);
		assertEquals(View.VISIBLE, fav.findViewById(R.id.tv_video_none).getVisibility());
		assertEquals("還沒有收藏的影片", text(fav, R.id.tv_video_none));
		assertEquals(0, saved(a, "favorites").getVideoslist().size());
	}

	@Test
	public void recentEntryKeepsItsEpisodeThroughTheRefresh() throws Exception {
		// Playing requires mounted external storage, which the play test below shows is otherwise
		// refused.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity a = launch();
		openCategory(a, 1).getItemView().performClick();
		details(a).findViewById(R.id.item_btn).performClick();
		// This stands in for the player returning after episode index 2 at 40000 ms, which records
		// the video in recents.
		VideoInfoPageTest.playerLeaves(a, shadowOf(a).getNextStartedActivity(), 2, 40000);
		a = restart();
		openCategory(a, 1);
		View fav = open(a, R.id.btn_video_favorite);
		// Only recents were filled, so favourites show the empty notice.
		assertEquals("還沒有收藏的影片", text(fav, R.id.tv_video_none));
		a.backForward();
		settle(() -> false, 300);
		GVideo stored = a.getRecents().get(0);
		View recent = open(a, R.id.btn_video_recent);
		assertEquals("最近觀看", text(recent, R.id.tv_favorite_title));
		MainActivity b = a;
		assertTrue(settle(() -> b.getRecents().get(0) != stored, 5000));
		GVideo refreshed = a.getRecents().get(0);
		// The refreshed copy must keep the code V201-03, index 2 and the 40000 ms position of
		// track 2 from the saved entry.
		assertEquals("V201-03", refreshed.getLastVideoCode());
		assertEquals(2, refreshed.getLastVideo());
		assertEquals(40000, refreshed.getTracks().get(2).getLastDuration());

		GridView grid = recent.findViewById(R.id.gv_content);
		settle(() -> false, 300);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		View info = details(a);
		// The third button of the first row is marked: index 2 among the five buttons of row 1.
		assertEquals("..C..|...|", markers(info.findViewById(R.id.llyt_videoinfo_btn_container),
				info.findViewById(R.id.llyt_videoinfo_btn_container2)));
	}

	@Test
	public void entryTheServerDoesNotKnowIsDisabledAndKept() {
		MainActivity a = launch();
		// Category 0 is loaded first, so that the video screen and its buttons exist.
		openCategory(a, 0);
		for (String id : new String[] { "V302", "V999" }) {
			GVideo v = new GVideo();
			v.setID(id);
			v.setName(id);
			v.setIcon("http://api.example:4100/img/poster.png");
			// V302 is added before V999, so V999 ends up first in the newest-first list.
			a.addFavorites(v);
		}
		open(a, R.id.btn_video_favorite);
		// Waits until the refresh has saved a list whose first entry, V999, is disabled.
		assertTrue(settle(() -> saved(a, "favorites") != null && !saved(a, "favorites").getVideoslist().get(0).isEnabled(), 5000));
		GVideoList saved = saved(a, "favorites");
		assertEquals(2, saved.getVideoslist().size());
		assertEquals("V999", saved.getVideoslist().get(0).getID());
		// V302 is known to the server, so its saved name now comes from the server and no longer
		// equals its ID.
		assertEquals("太空貓", saved.getVideoslist().get(1).getName());
		assertTrue(saved.getVideoslist().get(1).isEnabled());
		assertFalse(a.getFavorites().get(0).isEnabled());
	}
}
