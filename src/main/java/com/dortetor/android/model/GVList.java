/*
 * Process-wide singleton caching the type list, ad and message lists, and video lists keyed by
 * name. The favorites and recent lists are read from and written to storage through
 * Utils.readObject and Utils.saveObject under their key strings. init loads both lists; the add
 * and remove methods dereference the map entry without a null check, so init must run first.
 * Favorites hold at most 24 entries and recent at most 8, newest first.
 */
package com.dortetor.android.model;

import android.content.Context;
import android.util.Log;

import com.dortetor.android.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GVList {
	
	public static final String KEY_AUTH = "auth";
	
	public static final String KEY_FAVORITES = "favorites";
	
	public static final String KEY_RECENT = "recent";

	private GVTypeList typelist = null;
	
	private GVAdvList advlist = null;
	
	private GVAdvList msglist = null;
			
	private Map<String, GVideoList> gvideosList = new HashMap<String, GVideoList>();
	
	private static GVList list;
	
	private Context mContext;

	private GVList(Context context) {
		mContext = context;
	}
	
	/**
	 * The context from the first call is stored, and contexts passed in later calls are ignored.
	 */
	public static GVList getInstance(Context context) {
		if(list==null) {
			list=new GVList(context);
		}
		return list;
	}

	public void init() {
		loadFavorites();

		loadRecent();
	}
	
	public void setTypelist(GVTypeList typelist) {
		this.typelist = typelist;
	}

	public void setAdvlist(GVAdvList advlist) {
		this.advlist = advlist;
	}
	
	public GVTypeList getTypelist() {
		return typelist;
	}
	
	public GVAdvList getAdvlist() {
		return advlist;
	}
		
	public GVAdvList getMsglist() {
		return msglist;
	}

	public void setMsglist(GVAdvList msglist) {
		this.msglist = msglist;
	}
	
	public GVideoList getGvideosList(String key) {
		return gvideosList.get(key);
	}
	
	public void setGvideosList(String key, GVideoList videos) {
		gvideosList.put(key, videos);
	}
	
	public ArrayList<GVideo> getFavorites() {
		return gvideosList.get(KEY_FAVORITES) != null ? gvideosList.get(KEY_FAVORITES).getVideoslist() : null;
	}
	
	public void loadFavorites() {
		// Storage is read only when no list is cached or the cached list is empty, so a non-empty
		// list in memory is never replaced by the stored copy.
		if((gvideosList.get(KEY_FAVORITES) == null || gvideosList.get(KEY_FAVORITES).getVideoslist().size() <= 0))
		{
			GVideoList videoslist = (GVideoList) Utils.readObject(mContext, KEY_FAVORITES);
			if(videoslist == null) {
				videoslist = new GVideoList();
			}
			// Null entries are stripped from stored data so later getID() comparisons cannot hit
			// null, and the count follows what is left.
			videoslist.getVideoslist().removeAll(Collections.singleton(null)); 
			videoslist.setNum(videoslist.getVideoslist().size());
			
			gvideosList.put(KEY_FAVORITES, videoslist);
		}
	}
	
	/**
	 * Saves the map entry as it is, which is null if loadFavorites has not run.
	 */
	public void saveFavorites() {
		GVideoList videoslisttmp = gvideosList.get(KEY_FAVORITES);

		Utils.saveObject(mContext, videoslisttmp, KEY_FAVORITES);
	}
	
	public void addFavorites(GVideo videosItem) {
		if(videosItem != null) 
		{
			GVideoList videoslisttmp = gvideosList.get(KEY_FAVORITES);
			
			// At the cap of 24, the element at index num-1 is dropped before prepending, so with
			// num equal to size the oldest goes and 24 remain; no duplicate check is made, so the
			// same video can be added twice.
			if (videoslisttmp.getVideoslist().size() + 1 > 24) {
				videoslisttmp.getVideoslist().remove(videoslisttmp.getNum() - 1);
				
				videoslisttmp.setNum(videoslisttmp.getNum() - 1);
			}
			videoslisttmp.setNum(videoslisttmp.getNum() + 1);
			videoslisttmp.getVideoslist().add(0, videosItem);
			
			Utils.saveObject(mContext, videoslisttmp, KEY_FAVORITES);
		}
	}
	
	public void removeFavorites(GVideo videosItem) {
		GVideoList videoslisttmp = gvideosList.get(KEY_FAVORITES);
	
		// The contains check uses GVideo equality, while the removal matches the first entry whose
		// trimmed ID equals the argument's; the list is saved even when nothing was removed.
		if(videoslisttmp.getVideoslist().contains(videosItem))
		{
			GVideo gvItem;
			Iterator<GVideo> iterator = videoslisttmp.getVideoslist().iterator();
			while(iterator.hasNext()){
				gvItem = iterator.next();
				if(gvItem.getID().trim().equals(videosItem.getID().trim())) {
					// Removing through the list rather than the iterator is only workable because
					// the loop breaks right after.
					videoslisttmp.getVideoslist().remove(gvItem);
					
					videoslisttmp.setNum(videoslisttmp.getNum() - 1);
					break;
				}
			}
		}
		Utils.saveObject(mContext, videoslisttmp, KEY_FAVORITES);
	}
	
	public ArrayList<GVideo> getRecent() {
		return gvideosList.get(KEY_RECENT) != null ? gvideosList.get(KEY_RECENT).getVideoslist() : null;
	}
	
	public void loadRecent() {
		if((gvideosList.get(KEY_RECENT) == null || gvideosList.get(KEY_RECENT).getVideoslist().size() <= 0))
		{
			GVideoList videoslist = (GVideoList) Utils.readObject(mContext, KEY_RECENT);
			if(videoslist == null) {
				videoslist = new GVideoList();
			}
			// As with favorites, null entries are dropped and the count is reset to match.
			videoslist.getVideoslist().removeAll(Collections.singleton(null));
			videoslist.setNum(videoslist.getVideoslist().size());
			
			gvideosList.put(KEY_RECENT, videoslist);
		}
	}
	
	public void saveRecent() {
		GVideoList videoslisttmp = gvideosList.get(KEY_RECENT);
		
		Utils.saveObject(mContext, videoslisttmp, KEY_RECENT);
	}
	
	public void addRecent(GVideo videosItem) {
		if(videosItem != null) 
		{
			GVideoList videoslisttmp = gvideosList.get(KEY_RECENT);
			
			// A video already in the list with the same trimmed ID is removed first, so revisiting
			// it moves it to the front instead of duplicating it.
			if(videoslisttmp.getVideoslist().contains(videosItem))
			{
				GVideo gvItem;
				Iterator<GVideo> iterator = videoslisttmp.getVideoslist().iterator();
				while(iterator.hasNext()){
					gvItem = iterator.next();
					if(gvItem.getID().trim().equals(videosItem.getID().trim())) {
						Log.e(KEY_RECENT, "++++++++remove="+gvItem.getID().trim());
						videoslisttmp.getVideoslist().remove(gvItem);
						
						videoslisttmp.setNum(videoslisttmp.getNum() - 1);
						break;
					}
				}
			}
			Log.e(KEY_RECENT, "+++++++++if="+(videoslisttmp.getVideoslist().contains(videosItem))+","+videosItem.getLastVideo());
			
			// Cap of 8: with 8 entries and a new video, index 7 is dropped (num 8 to 7), then the
			// new one is prepended (num back to 8).
			if (videoslisttmp.getVideoslist().size() + 1 > 8) {
				videoslisttmp.getVideoslist().remove(videoslisttmp.getNum() - 1);
				
				videoslisttmp.setNum(videoslisttmp.getNum() - 1);
			}
			videoslisttmp.setNum(videoslisttmp.getNum() + 1);
			videoslisttmp.getVideoslist().add(0, videosItem);
			
			// Every call writes the whole recent list to storage.
			Utils.saveObject(mContext, videoslisttmp, KEY_RECENT);
		}
	}
}
