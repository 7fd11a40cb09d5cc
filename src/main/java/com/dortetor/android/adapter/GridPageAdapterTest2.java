/*
 * Binds each video cell of the current page. The picture goes through the shared ImageLoader held
 * by MainActivity, which shows the default picture until the download lands. The name is set
 * directly.
 */
package com.dortetor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortetor.android.main2.MainActivity;
import com.dortetor.android.main2.R;
import com.dortetor.android.model.GVideo;

/**
 * Video cells of the paged grids: picture and name. A video the server no longer has (disabled)
 * is shown dimmed; it can still be opened.
 */
public class GridPageAdapterTest2 extends GridPageAdapter {

	public GridPageAdapterTest2(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.video_gridview_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.tv_video_items_icon);
		TextView name = (TextView) convertView.findViewById(R.id.tv_video_items_name);
		GVideo video = (GVideo) getItem(position);
		// The loader keys this view to this URL. So when a recycled cell moves to another video,
		// the earlier download is not shown on it.
		MainActivity.mImageLoader.DisplayImage(video.getIcon(), icon);
		name.setText(video.getName());
		// Views are reused, so the enabled look is set every time.
		convertView.setAlpha(video.isEnabled() ? 1.0f : 0.4f);
		return convertView;
	}
}
