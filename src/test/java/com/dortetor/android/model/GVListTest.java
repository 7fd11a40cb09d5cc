/*
 * Exercises GVList, the shared holder for the favourites and recent lists. It covers their caps of
 * 24 and 8 entries, newest-first order, saving to storage on every change, and dropping the oldest
 * entry even when a stored list holds null entries. It also checks that GVideo equality and
 * hashing depend only on the video ID. Each test gets the instance with getInstance and calls init
 * before use.
 */
package com.dortetor.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dortetor.AppTestBase;
import com.dortetor.android.utils.Utils;

import java.util.HashSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GVListTest extends AppTestBase {

	/**
	 * Builds a video whose ID also sets its icon URL, so two calls with the same ID give equal but
	 * separate objects.
	 */
	private static GVideo video(String id) {
		GVideo v = new GVideo();
		v.setID(id);
		v.setIcon("http://x/" + id);
		return v;
	}

	@Test
	public void favouritesKeepTheNewest24AndAreSaved() {
		Context context = RuntimeEnvironment.getApplication();
		GVList list = GVList.getInstance(context);
		list.init();
		for (int i = 0; i < 25; i++)
			list.addFavorites(video("F" + i));
		// F0 through F24 make 25 adds; the newest goes first, so F24 sits at index 0, F1 at index
		// 23, and F0 is dropped.
		assertEquals(24, list.getFavorites().size());
		assertEquals("F24", list.getFavorites().get(0).getID());
		assertEquals("F1", list.getFavorites().get(23).getID());
		// A fresh object with ID F10 removes the stored entry, because equality is by ID. The
		// saved copy then has 23 entries right away, with no extra save call.
		list.removeFavorites(video("F10"));
		GVideoList saved = (GVideoList) Utils.readObject(context, GVList.KEY_FAVORITES);
		assertEquals(23, saved.getVideoslist().size());
		assertEquals("F24", saved.getVideoslist().get(0).getID());
	}

	@Test
	public void recentKeepsEightAndMovesARewatchedVideoToTheFront() {
		Context context = RuntimeEnvironment.getApplication();
		GVList list = GVList.getInstance(context);
		list.init();
		for (int i = 0; i < 9; i++)
			list.addRecent(video("R" + i));
		assertEquals(8, list.getRecent().size());
		// Nine adds over a cap of 8 push out R0, which leaves R1 as the oldest.
		assertEquals("R1", list.getRecent().get(7).getID());
		GVideo again = video("R3");
		again.setLastVideo(4);
		// Re-adding R3 moves it to the front without growing the list, and the new object's
		// lastVideo of 4 replaces the old entry.
		list.addRecent(again);
		assertEquals(8, list.getRecent().size());
		assertEquals(4, list.getRecent().get(0).getLastVideo());
		GVideoList saved = (GVideoList) Utils.readObject(context, GVList.KEY_RECENT);
		assertEquals("R3", saved.getVideoslist().get(0).getID());
		assertEquals("R8", saved.getVideoslist().get(1).getID());
	}

	@Test
	public void storedListsWithEmptyEntriesStillDropTheirOldest() {
		Context context = RuntimeEnvironment.getApplication();
		String[] keys = { GVList.KEY_FAVORITES, GVList.KEY_RECENT };
		int[] caps = { 24, 8 };
		for (int k = 0; k < 2; k++) {
			GVideoList stored = new GVideoList();
			for (int i = 0; i < caps[k]; i++)
				stored.getVideoslist().add(video("S" + i));
			// A null is put at index 1 and num is set to one past the cap, so the stored list is
			// S0, null, S1 … and has cap+1 slots.
			stored.getVideoslist().add(1, null);
			stored.setNum(caps[k] + 1);
			Utils.saveObject(context, stored, keys[k]);
		}
		GVList list = GVList.getInstance(context);
		list.init();
		list.addFavorites(video("NEW"));
		list.addRecent(video("NEW"));
		assertEquals(24, list.getFavorites().size());
		// Adding NEW leaves NEW, S0, S1 … S22 for favourites: both the null and the oldest entry
		// S23 are gone. Recent likewise ends at S6.
		assertEquals("S22", list.getFavorites().get(23).getID());
		assertEquals(8, list.getRecent().size());
		assertEquals("S6", list.getRecent().get(7).getID());
	}

	@Test
	public void videosAreEqualByCodeAlone() {
		GVideo a = video("V1");
		GVideo b = video("V1");
		b.setIcon("http://y/other");
		assertTrue(a.equals(b));
		assertEquals(a.hashCode(), b.hashCode());
		assertFalse(a.equals("V1"));
		// A video with no ID equals no other video and can still be hashed into a HashSet.
		assertFalse(new GVideo().equals(a));
		HashSet<GVideo> set = new HashSet<GVideo>();
		set.add(new GVideo());
		set.add(a);
		assertTrue(set.contains(b));
	}
}
