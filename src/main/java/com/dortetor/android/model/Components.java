/*
 * Keeps a cache of page views keyed by name and a stack of page names for navigation. Pages
 * missing from the cache are created by reflection from the pages package and added to it. The top
 * of the stack is the current page, and getCurrPageView pairs that top name with the cache. Only
 * the stack and preStackSize are accessed under the lock object; the cache map is not.
 */
package com.dortetor.android.model;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;

import com.dortetor.android.views.PageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Components {
	
	private static final String BASE_PAGES_PACKAGES = "com.dortetor.android.pages";
	
	private Map<String, PageView> pvlist = null;

	/**
	 * Page names in visit order; the last element is the current page.
	 */
	private List<String> stack = new ArrayList<String>();
	
	private int preStackSize = 0;
	
	private Object obj = new Object();
	
	public Components(){
		this.pvlist = new HashMap<String, PageView>();
		this.pvlist.clear();

		preStackSize = 0;
	}
	
	public boolean hasPageView(String key) {
		return this.pvlist.containsKey(key);
	}
	
	public void add(PageView mPageView) {
		this.pvlist.put(mPageView.getPageViewName(), mPageView);
	}
	
	public void remove(String key) {
		this.pvlist.remove(key);
	}
	
	public PageView getPageView(String key) {
		return hasPageView(key) ? this.pvlist.get(key) : null; 
	}
	
	@SuppressLint("NewApi")
	public PageView getAndnewPageView(String key, Bundle bundle) {
		PageView tmpPv;
		if (hasPageView(key)) {
			tmpPv = this.pvlist.get(key);
		} else {
			tmpPv = newPageView(key);
			if(tmpPv == null)
				return null;
			
			this.add(tmpPv);
		}
		
		if (bundle != null) {
			tmpPv.setArguments(bundle);
		}
		
		return tmpPv;
	}
		
	public void pushStack(String key) {
		synchronized (obj) {
			preStackSize = stack.size();
			// Consecutive duplicates are skipped, so pushing "A" onto [..., "A"] leaves the stack
			// unchanged, while "A" can still appear at several non-adjacent depths.
			if(preStackSize == 0 || (preStackSize > 0 && !stack.get(preStackSize - 1).equals(key))) {
				stack.add(key);
			}
		}
	}

	public String popStack() {
		synchronized (obj) {
			String tmpStr = null;

			preStackSize = stack.size();
			// The bottom entry is never popped: with one name on the stack this returns null and
			// the stack stays as it is.
			if(preStackSize > 1) {
				tmpStr = stack.get(preStackSize - 1);
				stack.remove(preStackSize - 1);
			}
			
			return tmpStr;
		}
	}
	
	public String getCurrPageName() {
		synchronized (obj) {
			// An empty stack yields "", so getCurrPageView then looks up the "" key.
			return stack.size() > 0 ? stack.get(stack.size() - 1) : "";
		}
	}
	
	public PageView getCurrPageView() {
		return this.pvlist.get(getCurrPageName());
	}
	
	public String getLastPageName() {
		synchronized (obj) {
			return stack.size() > 1 ? stack.get(stack.size() - 2) : "";
		}
	}
	
	public PageView newPageView(String key) {
		Class<?> pv;
		Object mPageView = null;
		try {
			// The key must be a simple class name in the pages package with a public no-argument
			// constructor; any failure is printed and leaves null, but the cast below sits outside
			// the try, so a class that is not a PageView throws ClassCastException.
			pv = Class.forName(BASE_PAGES_PACKAGES + "." + key);
			mPageView = pv.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return (PageView) mPageView;
	}
	
	public void dispStack() {
		for(String tmpStr : stack) {
			Log.i("dispStack", " stack is  " + tmpStr);
		}
	}
}
