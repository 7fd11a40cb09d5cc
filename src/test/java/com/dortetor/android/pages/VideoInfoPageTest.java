/*
 * Drives the details page for a video. It checks the info fields, the episode buttons in two rows
 * or in a paged grid for long videos, and the favourite toggle. Returning from the player marks
 * the last played episode, and a recents entry is matched to its episode by code. The play button
 * refuses to start without storage, without network, or when the video is disabled. The static
 * helpers here (opening a category, finding a shown page, reading text and markers, simulating the
 * player's result) are shared with FavoritePageTest.
 */
package com.dortetor.android.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortetor.AppTestBase;
import com.dortetor.android.main2.MainActivity;
import com.dortetor.android.main2.R;
import com.dortetor.android.model.GVDrama;
import com.dortetor.android.model.GVideo;
import com.dortetor.android.model.GVideoList;
import com.dortetor.android.utils.Utils;
import com.dortetor.android.views.GvVideoInfo;
import com.dortetor.android.views.GvVideos;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

public class VideoInfoPageTest extends AppTestBase {

	/** Guide -> video screen -> category (0-based); returns the video screen's grid. */
	static GvVideos openCategory(MainActivity a, int category) {
		a.findViewById(R.id.tv_guide_video).performClick();
		// The first category loads when the video screen opens, and the radio button can only be
		// clicked after that.
		settle(() -> page(a, "VideosPage") != null && a.getVideoList("video1") != null
				&& a.getVideoList("video1").getVideoslist().size() > 0, 10000);
		View vp = page(a, "VideosPage").getView();
		((RadioGroup) vp.findViewById(R.id.llyt_video_btn_container)).getChildAt(category).performClick();
		settle(() -> a.getVideoList("video" + (category + 1)).getVideoslist().size() > 0, 10000);
		// The extra 200 ms always runs out, which lets the grid lay out the loaded items.
		settle(() -> false, 200);
		return vp.findViewById(R.id.gvplus_content);
	}

	static Fragment page(MainActivity a, String tag) {
		Fragment f = a.getFragmentManager().findFragmentByTag(tag);
		// Returns null until the fragment's view exists, so callers can poll it in settle.
		return f != null && f.getView() != null ? f : null;
	}

	/** The details page after it is shown. */
	static View details(MainActivity a) {
		settle(() -> page(a, "VideoInfoPage") != null, 5000);
		// The extra 300 ms lets the page fill its views after it first appears.
		settle(() -> false, 300);
		return page(a, "VideoInfoPage").getView();
	}

	/** Clicks the favourite button and waits for its dialog to close itself; returns the dialog's text. */
	static String toggleFavourite(MainActivity a, View info) {
		info.findViewById(R.id.btn_videoinfo_store).performClick();
		DialogFragment d = dialog(a);
		String text = text(d.getView(), R.id.tv_dialog_info);
		// The text is read before the dialog closes itself, since its view is gone afterwards.
		settle(() -> !d.isAdded(), 5000);
		return text;
	}

	static DialogFragment dialog(MainActivity a) {
		// Waits at most a second, so the result is null when no dialog appears; callers that
		// expect one assert on it.
		settle(() -> page(a, "DialogPage") != null, 1000);
		return (DialogFragment) page(a, "DialogPage");
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Marker visibility of the episode buttons, row by row: "." hidden, "C" shown. */
	static String markers(ViewGroup... containers) {
		StringBuilder b = new StringBuilder();
		for (ViewGroup c : containers) {
			for (int i = 0; i < c.getChildCount(); i++)
				b.append(c.getChildAt(i).findViewById(R.id.item_text).getVisibility() == View.VISIBLE ? 'C' : '.');
			// One '|' ends each container, so ".....|.C.|" means the second button of the second
			// row is marked.
			b.append('|');
		}
		return b.toString();
	}

	/** Answers the details page as MovieActivity does when the user leaves episode index at position. */
	static void playerLeaves(MainActivity a, Intent started, int index, int position) {
		GVideo played = (GVideo) started.getSerializableExtra("video");
		// The video's last code, index and track position are set and then added to recents, so
		// that the details page finds the same data that the player would have saved.
		played.setLastVideoCode(played.getTracks().get(index).getCode());
		played.setLastVideo(index);
		played.getTracks().get(index).setLastDuration(position);
		a.addRecents(played);
		// The result code -2 and the extras isSave, index and position are what the details page
		// reads after VIDEO_PLAY_REQUEST.
		a.onActivityResult(MainActivity.VIDEO_PLAY_REQUEST, -2, new Intent()
				.putExtra("isSave", true).putExtra("index", index).putExtra("position", position));
		// The 300 ms wait lets the page redraw its markers before they are read.
		settle(() -> false, 300);
	}

	@Test
	public void detailsShowEpisodesToggleFavouriteAndMarkThePlayedEpisode() {
		// Storage is mounted so that the play button starts the player instead of showing the
		// storage error.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity a = launch();
		GvVideos videos = openCategory(a, 1);
		videos.getItemView().performClick();
		View info = details(a);
		assertEquals("家有 Star 兄弟", text(info, R.id.tv_videoinfo_name1));
		assertEquals("地區：台灣", text(info, R.id.tv_videoinfo_country));
		assertEquals("類型：喜劇", text(info, R.id.tv_videoinfo_type));
		assertEquals("片長：45", text(info, R.id.tv_videoinfo_showtime));
		assertEquals("日期：2013-05-01", text(info, R.id.tv_videoinfo_date));
		assertEquals("何俊傑,吳承恩", text(info, R.id.tv_videoinfo_actors));
		assertEquals("兩兄弟同住一個屋簷下的日常。", text(info, R.id.tv_videoinfo_intro_content));
		ViewGroup row1 = info.findViewById(R.id.llyt_videoinfo_btn_container);
		ViewGroup row2 = info.findViewById(R.id.llyt_videoinfo_btn_container2);
		// 8 episodes are split into 5 buttons in the first row and 3 in the second, with none
		// marked yet.
		assertEquals(".....|...|", markers(row1, row2));
		assertEquals("8", text(row2.getChildAt(2), R.id.item_btn));

		assertEquals("已加入收藏", toggleFavourite(a, info));
		assertEquals("取消收藏", text(info, R.id.btn_videoinfo_store));
		assertEquals("V201", ((GVideoList) Utils.readObject(a, "favorites")).getVideoslist().get(0).getID());
		assertEquals("已取消收藏", toggleFavourite(a, info));
		assertEquals("收藏", text(info, R.id.btn_videoinfo_store));
		assertEquals(0, ((GVideoList) Utils.readObject(a, "favorites")).getVideoslist().size());

		row1.getChildAt(2).findViewById(R.id.item_btn).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals("V201", ((GVideo) started.getSerializableExtra("video")).getID());
		// The third button of row 1 starts the player at index 2.
		assertEquals(2, started.getIntExtra("index", -1));
		playerLeaves(a, started, 6, 40000); // the player went on to episode 7
		// Index 6 is episode 7, the second button of row 2 (5 + 2), so that button is marked.
		assertEquals(".....|.C.|", markers(row1, row2));
		assertEquals("V201-07", a.getRecents().get(0).getLastVideoCode());

		a.backForward();
		settle(() -> false, 300);
		videos.getGridView().performItemClick(videos.getGridView().getChildAt(0), 0, 0);
		info = details(a);
		GvVideoInfo grid = info.findViewById(R.id.gvplus_content);
		assertEquals("大宅門風雲", text(info, R.id.tv_videoinfo_name1));
		// This video's episodes fill a 30-button page, and the label shows the range 01-30.
		assertEquals(30, grid.getGridView().getChildCount());
		assertEquals("01-30", text(grid, R.id.tv_gv_pagecount));
		grid.findViewById(R.id.btn_gv_right).performClick();
		settle(() -> false, 300);
		assertEquals("31-36", text(grid, R.id.tv_gv_pagecount));
		grid.getGridView().performItemClick(grid.getGridView().getChildAt(4), 4, 4);
		started = shadowOf(a).getNextStartedActivity();
		// Item 4 on the second page is episode index 30 + 4 = 34.
		assertEquals(34, started.getIntExtra("index", -1));
		playerLeaves(a, started, 34, 40000);
		// The grid stays on page 1 (0-based) and marks position 4 there.
		assertEquals(1, grid.getPage());
		assertEquals("....C.|", markers(grid.getGridView()));
	}

	@Test
	public void aShortVideoOpenedAfterAPagedOneShowsItsButtonRow() {
		MainActivity a = launch();
		GvVideos videos = openCategory(a, 1);
		videos.getGridView().performItemClick(videos.getGridView().getChildAt(0), 0, 0);
		assertNotNull(details(a).findViewById(R.id.gvplus_content));
		a.backForward();
		settle(() -> false, 300);
		videos.getItemView().performClick();
		View info = details(a);
		// After a paged video, the short video must drop the grid and show its five buttons in row
		// 1.
		assertEquals(null, info.findViewById(R.id.gvplus_content));
		ViewGroup row1 = info.findViewById(R.id.llyt_videoinfo_btn_container);
		assertEquals(5, row1.getChildCount());
		assertEquals("1", text(row1.getChildAt(0), R.id.item_btn));
	}

	@Test
	public void lastWatchedEpisodeIsFoundByItsCode() {
		MainActivity a = launch();
		GvVideos videos = openCategory(a, 1);
		GVideo v201 = a.getVideoList("video2").getVideoslist().get(0);
		GVideo watched = new GVideo();
		watched.setID("V201");
		watched.setLastVideoCode("V201-05");
		GVDrama old = new GVDrama();
		old.setCode("V201-05");
		old.setLastDuration(61000);
		// The recents entry carries only the episode code and a position. The details page has to
		// match it to the list's own video by code.
		watched.getTracks().add(old);
		a.addRecents(watched);
		videos.getItemView().performClick();
		View info = details(a);
		assertEquals("....C|...|", markers(info.findViewById(R.id.llyt_videoinfo_btn_container),
				info.findViewById(R.id.llyt_videoinfo_btn_container2)));
		// Code V201-05 matches the fifth track, so the list video's lastVideo becomes 4 and track
		// 4 takes the 61000 ms position.
		assertEquals(4, v201.getLastVideo());
		assertEquals(61000, v201.getTracks().get(4).getLastDuration());

		a.backForward();
		settle(() -> false, 300);
		// The same object is already in recents, so changing its code here changes what the
		// details page finds next time.
		watched.setLastVideoCode("V201-99");
		videos.getItemView().performClick();
		info = details(a);
		assertEquals(".....|...|", markers(info.findViewById(R.id.llyt_videoinfo_btn_container),
				info.findViewById(R.id.llyt_videoinfo_btn_container2)));
		// Code V201-99 matches no track, so no button is marked and lastVideo falls back to -1.
		assertEquals(-1, v201.getLastVideo());
	}

	@Test
	public void episodePageLabelPadsPast99AndShowsASingleNumber() {
		MainActivity a = launch();
		openCategory(a, 1).getGridView().performItemClick(null, 0, 0);
		GvVideoInfo grid = details(a).findViewById(R.id.gvplus_content);
		GVideo v = new GVideo();
		for (int i = 1; i <= 123; i++) {
			GVDrama d = new GVDrama();
			d.setNumber(i);
			v.getTracks().add(d);
		}
		grid.setAdapter(a, v, -1);
		// 123 episodes need three digits, so the first page of 30 is labelled 001-030.
		assertEquals("001-030", text(grid, R.id.tv_gv_pagecount));
		grid.setAdapter(a, v, 122);
		// Selecting index 122 jumps to the last page, which holds 121 to 123.
		assertEquals("121-123", text(grid, R.id.tv_gv_pagecount));
		v.getTracks().subList(10, 123).clear();
		// reset is called before the shorter list is set, and the label then goes back to two
		// digits: 01-10.
		grid.reset();
		grid.setAdapter(a, v, -1);
		assertEquals("01-10", text(grid, R.id.tv_gv_pagecount));
		for (int i = 11; i <= 31; i++)
			v.getTracks().add(v.getTracks().get(0));
		grid.setAdapter(a, v, 30);
		// Index 30 falls on a page holding only that item, so the label shows the single number
		// 31. That number comes from the position, because the track's own number is 1.
		assertEquals("31", text(grid, R.id.tv_gv_pagecount));
	}

	@Test
	public void playingNeedsNetworkStorageAndAnEnabledVideo() {
		MainActivity a = launch();
		openCategory(a, 0).getItemView().performClick();
		View info = details(a);
		View play = info.findViewById(R.id.item_btn);
		assertEquals("播放", ((TextView) play).getText().toString());
		String[] expected = { "儲存卡無法使用", "找不到這部影片", "網路未連線，請檢查網路設定" };
		// The cases run in order, each adding one condition. First the storage is unmounted. Next
		// the storage is mounted but the video is disabled, which gives "not found". Last the
		// network is also removed while the video stays disabled, and the network message wins
		// over "not found".
		for (int i = 0; i < expected.length; i++) {
			String message = expected[i];
			if (i == 1) {
				ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
				a.getVideoList("video1").getVideoslist().get(0).setEnabled(false);
			} else if (i == 2)
				shadowOf((ConnectivityManager) a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
			play.performClick();
			DialogFragment d = dialog(a);
			assertNotNull(message, d);
			assertEquals(message, text(d.getView(), R.id.tv_dialog_info));
			d.dismiss();
			settle(() -> !d.isAdded(), 1000);
		}
		// None of the three refused clicks may have started the player.
		assertTrue(shadowOf(a).getNextStartedActivity() == null);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void noEpisodeNoticeKeepsItsSizeOnADenseScreen() {
		MainActivity a = launch();
		GvVideos videos = openCategory(a, 1);
		GVideo none = new GVideo();
		none.setID("V000");
		none.setName("無集數");
		// A video with no tracks replaces the first entry of category 1, so the details page shows
		// the no-episode notice.
		a.getVideoList("video2").getVideoslist().set(0, none);
		videos.getItemView().performClick();
		TextView notice = (TextView) ((ViewGroup) details(a).findViewById(R.id.llyt_videoinfo_btn_container)).getChildAt(0);
		assertEquals(a.getString(R.string.videoinfo_string_no_drama), notice.getText().toString());
		// On an xhdpi screen, the notice's size in pixels must equal the word_28_size dimension.
		assertEquals(a.getResources().getDimension(R.dimen.word_28_size), notice.getTextSize(), 0.01);
	}
}
