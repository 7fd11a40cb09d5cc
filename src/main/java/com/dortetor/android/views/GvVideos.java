/*
 * A paged grid that also shows the first video of the current page in a separate featured view,
 * view_item, with its icon and name. Paging and refreshes re-fill that view through showItemImage.
 * Key and focus listeners on the featured view let the remote move between it and the grid, and
 * turn pages. lastIndex records a top-row grid position for callers to read.
 */
package com.dortetor.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortetor.android.main2.MainActivity;
import com.dortetor.android.main2.R;
import com.dortetor.android.model.GVideo;

public class GvVideos extends GVGridViewPlus {
	private TextView textview;
	private ImageView imageview;
	private View view_item;
	/**
	 * 0 means no position is recorded. Otherwise it holds the grid index plus one.
	 */
	private int lastIndex = 0;

	public GvVideos(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOtherPageTurner(true);
	}

	@Override
	protected void initView() {
		super.initView();
		view_item = this.findViewById(R.id.llyt_gv_item);
		imageview = (ImageView) view_item.findViewById(R.id.iv_video_icon);
		textview = (TextView) view_item.findViewById(R.id.tv_video_name);

	}

	protected void refreshView() {
		super.refreshView();
		showItemImage();
	}

	protected void changePageCount() {
		super.changePageCount();

	}

	/**
	 * Shows the item at page*itemCount, the first entry of the current page, so page must be
	 * within the list. A null adapter or list leaves the view untouched. An empty list hides it.
	 */
	public void showItemImage() {

		if (mGridPageAdapter != null && mGridPageAdapter.getList() != null) {
			if (mGridPageAdapter.getList().size() > 0) {
				MainActivity.mImageLoader.DisplayImage(
						((GVideo) mGridPageAdapter.getList()
								.get(page * itemCount)).getIcon(), imageview);
				String temp = ((GVideo) mGridPageAdapter.getList().get(
						page * itemCount)).getName();

				textview.setText(temp);
				if (view_item.getVisibility() == View.INVISIBLE) {
					view_item.setVisibility(View.VISIBLE);
				}
			} else {
				view_item.setVisibility(View.INVISIBLE);
			}

		}
	}

	protected void postInitView() {
		super.postInitView();

		view_item.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
						&& event.getAction() == KeyEvent.ACTION_DOWN) {

					try {

						// The featured view is focused again only after an actual page change with
						// items. Any exception during paging is swallowed and the key still counts
						// as handled.
						if (previousPage()) {
							if (mGridPageAdapter.getList().size() > 0) {
								setViewFocus();
							}
						}

					} catch (Exception ex) {

					}

					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// With only one video there is nothing in the grid to move right into.
					if (totalCount > 1) {
						gridview.requestFocus();
						gridview.requestFocusFromTouch();
						gridview.setSelection(0);
					}
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_PAGE_UP
						&& event.getAction() == KeyEvent.ACTION_DOWN) {

					previousPage();

					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// Not consumed, so the default focus search still handles up.
					lastIndex = 0;

				} else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN
						&& event.getAction() == KeyEvent.ACTION_DOWN) {

					// When a page-change listener is set, it only gets a notice before the last
					// page and this view does not turn the page itself.
					if (mGVPageChangeLisner != null) {
						if (page < pageCount - 1) {
							mGVPageChangeLisner.onPageChange();
						}
					} else {
						nextPage();
					}
					return true;
				}
				return false;
			}
		});

		view_item.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {

				if (arg1) {
					textview.setSelected(true);
				} else {
					textview.setSelected(false);
				}

			}
		});
	}

	/**
	 * Top-row positions 0 to 3 are stored plus one, so index 0 becomes 1 and 0 can stay as "none".
	 */
	@Override
	protected boolean onGridViewUP(int index) {
		if (index < 4) {

			lastIndex = index + 1;
		}

		return super.onGridViewUP(index);
	}

	public int getLastIndex() {
		return lastIndex;
	}

	public void resetLastIndex() {

		lastIndex = 0;
	}

	@Override
	public void changePage() {
		super.changePage();
		showItemImage();
	}

	public void refreshPage() {
		mGridPageAdapter.refreshPage(page);
	}

	@Override
	public void onGridViewRight(int index) {
		setViewFocus();
	}

	public void onGridViewLeft() {
		setViewFocus();
	}

	public void setViewFocus() {

		view_item.requestFocus();
		view_item.requestFocusFromTouch();

	}

	public View getItemView() {
		return view_item;
	}

	/**
	 * The adapter count plus one when the list has entries, otherwise 0.
	 */
	public int gertCurrPageCount() {

		if (mGridPageAdapter.getList() != null
				&& mGridPageAdapter.getList().size() > 0) {
			return mGridPageAdapter.getCount() + 1;
		}

		return 0;
	}

	public int getPage() {
		return mGridPageAdapter.getPage();
	}

}
