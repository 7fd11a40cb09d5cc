/*
 * Binds the episode cells of one page of the details grid. Only the number is rebound here, on
 * every call, whether the cell is new or recycled.
 */
package com.dortetor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortetor.android.main2.R;
import com.dortetor.android.model.GVDrama;

/**
 * Episode cells of the details grid, each showing the episode number in item_btn. item_text, the
 * "continue" mark of the last-watched episode, and the cell background are left to GvVideoInfo,
 * which shows and clears them.
 */
public class GridPageDrama extends GridPageAdapter {

	public GridPageDrama(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.videoinfo_gridview_opera_item, parent, false);
		}
		GVDrama drama = (GVDrama) getItem(position);
		((TextView) convertView.findViewById(R.id.item_btn)).setText("" + drama.getNumber());
		return convertView;
	}
}
