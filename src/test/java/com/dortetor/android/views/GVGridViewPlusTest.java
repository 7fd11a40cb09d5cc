/*
 * Tests the paged grid widgets on their own, without the full app. GvVideos comes from the videos
 * layout, GVGridViewPlus from the favourites layout, and GridPageAdapter through
 * GridPageAdapterTest2. Lists of named GVideo items are built in place, and names turns the
 * adapter's current page into a space-separated string, so each assertion shows which slice of the
 * list is visible. Each test that inflates a layout first assigns the static
 * MainActivity.mImageLoader.
 */
package com.dortetor.android.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dortetor.android.adapter.GridPageAdapter;
import com.dortetor.android.adapter.GridPageAdapterTest2;
import com.dortetor.android.image.ImageLoader;
import com.dortetor.android.main2.MainActivity;
import com.dortetor.android.main2.R;
import com.dortetor.android.model.GVideo;
import com.dortetor.android.model.GVideoList;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Page arithmetic of the paged grids, on VideosPage's GvVideos (9 a page, the first shown as the featured item). */
@RunWith(RobolectricTestRunner.class)
public class GVGridViewPlusTest {

	/**
	 * Items are named v0 to v(n-1), so a name shows the item's index in the full list.
	 */
	private static ArrayList<GVideo> videos(int n) {
		ArrayList<GVideo> list = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			GVideo v = new GVideo();
			v.setName("v" + i);
			list.add(v);
		}
		return list;
	}

	/**
	 * Trailing space is trimmed, so an empty page gives "".
	 */
	private static String names(GridPageAdapter adapter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
			sb.append(((GVideo) adapter.getItem(i)).getName()).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void pageCountLabelAndPositions() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MainActivity.mImageLoader = new ImageLoader(activity);
		View page = LayoutInflater.from(activity).inflate(R.layout.pageview_videos, null);
		GvVideos grid = (GvVideos) page.findViewById(R.id.gvplus_content);
		TextView label = (TextView) page.findViewById(R.id.tv_gv_pagecount);

		grid.setAdapter(new GVideoList());
		// An empty list gives page -1, the label "0/0", no grid items and a hidden featured view.
		assertEquals(-1, grid.getPage());
		assertEquals("0/0", label.getText().toString());
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(View.INVISIBLE, grid.getItemView().getVisibility());

		grid.setAdapter(videos(18)); // exactly two pages
		assertEquals("1/2", label.getText().toString());
		// Eleven items make ceil(11/9) = 2 pages, and page 1's grid holds v1 to v8 because v0 is
		// featured.
		grid.setAdapter(videos(11));
		assertEquals("1/2", label.getText().toString());
		assertEquals("v1 v2 v3 v4 v5 v6 v7 v8", names((GridPageAdapter) grid.getAdapter()));
		// Grid position 2 on page 1 maps to list index 0 × 9 + 1 + 2 = 3, the 1 being the featured
		// slot.
		assertEquals(3, grid.refreshPostion(2));
		grid.changeNextPage();
		assertEquals("2/2", label.getText().toString());
		assertEquals("v9", ((TextView) page.findViewById(R.id.tv_video_name)).getText().toString());
		// On page 2 the featured item is index 9, and grid position 0 maps to 9 + 1 + 0 = 10.
		assertEquals(9, grid.refreshPostionItem());
		assertEquals(10, grid.refreshPostion(0));
		assertEquals("v10", names((GridPageAdapter) grid.getAdapter()));
		// At the last page the label does not move, and the right button is left selected.
		grid.changeNextPage(); // no page past the last
		assertEquals("2/2", label.getText().toString());
		assertTrue(page.findViewById(R.id.btn_gv_right).isSelected());
	}

	@Test
	public void adapterPageComesFromTheLoadedList() {
		GridPageAdapter adapter = new GridPageAdapterTest2(Robolectric.buildActivity(Activity.class).get());
		adapter.setList(videos(20));
		// With 20 items loaded and a total of 20, only v19 is in the grid: in the last page of
		// nine, starting at index 18, v18 is the featured one.
		adapter.setData(2, 3, 9, 20, 1);
		assertEquals("v19", names(adapter));
		adapter.refreshPage(0);
		assertEquals("v1 v2 v3 v4 v5 v6 v7 v8", names(adapter));
		adapter.setData(1, 2, 9, 11, 1); // the server has 11, only the first page is loaded
		adapter.setList(videos(9));
		// The list holds only indexes 0 to 8, so the page asked for has nothing loaded and the
		// count is 0.
		assertEquals(0, adapter.getCount());
		adapter.setData(0, 1, 30, 0, 0); // no total given: counted from the list
		assertEquals(9, adapter.getCount());
		// A negative page gives an empty grid.
		adapter.refreshPage(-1);
		assertEquals(0, adapter.getCount());
	}

	@Test
	public void leftFromTheSecondRowOfTwoRowPagesSelectsTheEndOfThatRow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MainActivity.mImageLoader = new ImageLoader(activity);
		View page = LayoutInflater.from(activity).inflate(R.layout.pageview_favorite, null);
		activity.setContentView(page);
		GVGridViewPlus grid = (GVGridViewPlus) page.findViewById(R.id.gvplus_content);
		grid.setAdapter(videos(16)); // favourites: 8 a page in two rows of four
		grid.setOtherPageTurner2(true);
		grid.changeNextPage();
		grid.getGridView().requestFocus();
		shadowOf(Looper.getMainLooper()).idle();
		// On the second page, position 4 is the start of the second row. Moving left goes back to
		// page 0 and selects 7, the end of that same row.
		grid.getGridView().setSelection(4);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(0, grid.getPage());
		assertEquals(7, grid.getGridView().getSelectedItemPosition());
	}
}
