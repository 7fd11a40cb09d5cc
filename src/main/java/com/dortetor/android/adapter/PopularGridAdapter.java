/*
 * Pages a hot word list by its own mPage rather than through GridPageAdapter. init replaces the
 * list and goes back to page 0, and showNext moves the page. getCount, getItem and getItemId all
 * count from mPage * PAGE_COUNT. Before init there is no list, so the grid is empty.
 */
package com.dortetor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortetor.android.main2.R;
import com.dortetor.android.model.GVHotWordList;
import com.dortetor.android.model.GVHotWordList.GVHotWord;

import java.util.ArrayList;

/**
 * Hot words, 20 a page. showNext turns to the next page and wraps to the first after the last.
 */
public class PopularGridAdapter extends BaseAdapter {
	public final static int PAGE_COUNT = 20;

	private LayoutInflater mInflater;
	private ArrayList<GVHotWord> hotwords;
	private int mPage = 0;

	public PopularGridAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void init(GVHotWordList list) {
		hotwords = list.getHotwords();
		mPage = 0;
		notifyDataSetChanged();
	}

	public void showNext() {
		// Example: 45 hot words make 3 pages, so page 2 wraps to 0.
		int size = hotwords == null ? 0 : hotwords.size();
		// This is ceiling division. 45 words give 2 full pages plus a remainder, so 3 pages, while
		// 40 give exactly 2. An empty list gives 0 pages, and showNext then stays on page 0.
		int pageCount = size % PAGE_COUNT == 0 ? size / PAGE_COUNT : size / PAGE_COUNT + 1;
		showNext(mPage + 1 < pageCount ? mPage + 1 : 0);
	}

	public void showNext(int page) {
		mPage = page;
		notifyDataSetChanged();
	}

	public int getmPage() {
		return mPage;
	}

	@Override
	public int getCount() {
		if (hotwords == null) {
			return 0;
		}
		// On page 2 of 45 words, 45 - 40 leaves 5 cells. A page past the end, set through
		// showNext(int), gives a negative number, which is clamped to 0.
		int count = Math.min(hotwords.size() - mPage * PAGE_COUNT, PAGE_COUNT);
		return count > 0 ? count : 0;
	}

	@Override
	public Object getItem(int position) {
		return hotwords.get(mPage * PAGE_COUNT + position);
	}

	@Override
	public long getItemId(int position) {
		return mPage * PAGE_COUNT + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_gridview_pop_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_search_popitem_name))
				.setText(((GVHotWord) getItem(position)).getName());
		return convertView;
	}
}
