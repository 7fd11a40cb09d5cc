/*
 * Fills the rows of one page of the live channel list from GridPageAdapter's window into the list.
 * Each row is numbered by its place in the whole list, not its place on the page.
 */
package com.dortetor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortetor.android.main2.R;
import com.dortetor.android.model.GVTvList.GVTv;

/**
 * Rows of the live channel list, a page at a time (LiveActivity pages by 10). Each row shows the
 * channel's 1-based number in the whole list, as "024", and its name.
 */
public class ChannelAdapter extends GridPageAdapter {

	public ChannelAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when there is no recycled one to reuse. A reused row gets both of
		// its texts overwritten below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_textview, parent, false);
		}
		GVTv tv = (GVTv) getItem(position);
		((TextView) convertView.findViewById(R.id.item_index)).setText(String.format("%1$03d",
				getStart() + position + 1));
		((TextView) convertView.findViewById(R.id.item_name)).setText(tv.getTvname());
		return convertView;
	}
}
