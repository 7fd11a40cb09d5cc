/*
 * A loading panel with two text lines, download speed and load percent, filled from string
 * resources. Every constructor inflates the item_textview layout into this view. initView must run
 * before reset, setDownloadSpeed or setLoadingPercent, since they use the text views and templates
 * it looks up. start and stop do nothing.
 */
package com.dortetor.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortetor.android.main2.R;

public class LoadingView extends LinearLayout {

	TextView tv_download;
	TextView tv_loading;
	String download_speed;
	String load_percent;

	@SuppressLint("NewApi")
	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		inflate(context, R.layout.item_textview, this);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.item_textview, this);

	}

	public LoadingView(Context context) {
		super(context);
		inflate(context, R.layout.item_textview, this);
	}

	public void initView(Context context) {

		tv_download = (TextView) this.findViewById(R.id.tv_loading_download);
		tv_loading = (TextView) this.findViewById(R.id.tv_loading_ing);

		download_speed = context.getResources().getString(
				R.string.string_downloadspeed);
		load_percent = context.getResources().getString(
				R.string.string_load_percent);

	}

	public void start() {

	}

	public void stop() {

	}

	/**
	 * Puts back the resource's default texts; needs initView to have run first.
	 */
	public void reset(Context context) {
		tv_download.setText(context.getResources().getString(
				R.string.string_download_ing));
		tv_loading.setText(context.getResources().getString(
				R.string.string_load_ing));
	}

	public void setDownloadSpeed(String speed) {

		// The speed text is appended to the resource prefix as given.
		tv_download.setText(download_speed + speed);

	}

	public void setLoadingPercent(double percent) {
		// The resource string is used as the format pattern, with percent as its single argument.
		tv_loading.setText(String.format(load_percent, percent));
	}

	/**
	 * Both lines are hidden whatever show is; show only chooses between the empty start and stop.
	 */
	public void changeViews(boolean show) {
		tv_download.setVisibility(View.GONE);
		tv_loading.setVisibility(View.GONE);
		if (show) {
			start();
		} else {

			stop();
		}
	}

}
