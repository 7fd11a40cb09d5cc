/*
 * Shows a video list as a paged grid driven by remote-control keys. setAdapter hands the list to a
 * page adapter, computes pageCount and starts at page 0, and the key listener then moves the
 * selection within a page and turns pages at its ends. nextPage and previousPage change the page,
 * pass it to the adapter through refreshPage and update the page label and arrow states. While
 * changeProgress(true) shows its overlay, isRefreshing blocks these page turns, and a set
 * GVPageChangeLisner takes over forward turns from nextPage.
 */
package com.dortetor.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortetor.android.adapter.GridPageAdapter;
import com.dortetor.android.adapter.GridPageAdapterTest2;
import com.dortetor.android.main2.R;
import com.dortetor.android.model.GVideo;
import com.dortetor.android.model.GVideoList;
import com.dortetor.android.utils.Utils;

import java.util.ArrayList;

public class GVGridViewPlus extends GVViewGroup implements View.OnClickListener {
	/**
	 * These are key-handling switches: the first two cap RIGHT at the end of a four-item row
	 * (index 3 or 7), the second also keeps the row when turning pages, and the third lets LEFT
	 * step back within a page.
	 */
	protected boolean otherPageTurner = false;
	protected boolean otherPageTurner2 = false;
	protected boolean otherPageTurner3 = false;
	GridPageAdapter mGridPageAdapter;
	protected GVPageChangeLisner mGVPageChangeLisner;

	/**
	 * True while the progress overlay is shown; nextPage, previousPage and the RIGHT and PAGE_DOWN
	 * keys check it before turning pages.
	 */
	private boolean isRefreshing = false;
	protected TextView tv_page;
	protected Button left;
	protected Button right;
	protected GridView gridview;
	protected ViewGroup flyt_content;
	protected int col;
	protected int row;
	protected int itemCount;
	protected int skipCount;
	protected int totalCount;
	/**
	 * page is zero-based and is -1 when the list is empty, in which case pageCount is 0.
	 */
	protected int page;
	protected int pageCount;
	private ProgressBar mProgressBar;
	private FrameLayout mcontainer;

	@SuppressLint("NewApi")
	public GVGridViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGridPageAdapter = new GridPageAdapterTest2(context);
		mProgressBar = new ProgressBar(context);
		
		mProgressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.dialog_style_xml_color));

		mcontainer = new FrameLayout(context);
	}

	public void setPageChangeLisner(GVPageChangeLisner pcl) {
		mGVPageChangeLisner = pcl;
	}

	@Override
	protected void initView() {
		tv_page = (TextView) findViewById(R.id.tv_gv_pagecount);
		left = (Button) findViewById(R.id.btn_gv_left);
		left.setOnClickListener(this);
		right = (Button) findViewById(R.id.btn_gv_right);
		right.setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.gv_content);
		flyt_content = (ViewGroup) findViewById(R.id.flyt_content);
		// Runs before every draw, so the spacing is recomputed whenever the grid's size changes;
		// returning true lets the draw go ahead.
		gridview.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int w = gridview.getWidth();
				int h = gridview.getHeight();
				int WIDTH = Utils.IMG_WIDTH_PX;
				int HEIGHT = Utils.IMG_HEIGHT_PX;
				// Spreads fixed-width columns over the width: for example, w 1000 and 4 columns of
				// 200 give gaps of (1000-800)/3 = 66 px. A single row is instead centred
				// vertically with top padding.
				int Hspacing = col > 1 ? (w - col * WIDTH) / (col - 1) : (w - WIDTH);
				int Vspacing = row > 1 ? (h - row * HEIGHT) / (row - 1) : 0;
				if (row <= 1) {
					gridview.setPadding(0, (h - HEIGHT) / 2, 0, 0);
				}
				gridview.setNumColumns(col);
				gridview.setColumnWidth(WIDTH);
				gridview.setHorizontalSpacing(Hspacing);
				gridview.setVerticalSpacing(Vspacing);
				return true;
			}
		});
	}

	@Override
	protected void readParam(TypedArray attributes) {
		// The layout attribute is read by GVViewGroup. Defaults are 8 items per page, 0
		// skipped, 1 row and 4 columns. itemCount must be positive, since page counts divide by
		// it.
		itemCount = attributes.getInteger(R.styleable.GridViewPlus_itemCount, 8);
		skipCount = attributes.getInteger(R.styleable.GridViewPlus_skipCount, 0);
		row = attributes.getInteger(R.styleable.GridViewPlus_numRows, 1);
		col = attributes.getInteger(R.styleable.GridViewPlus_numCols, 4);

	}

	/**
	 * Counts setAdapter calls that bring data, so the key listener is installed only once.
	 */
	private int count = 0;

	public void setAdapter(ArrayList<GVideo> videoList) {
		mGridPageAdapter.setList(videoList);
		gridview.setAdapter(mGridPageAdapter);
		totalCount = videoList.size();
		if (totalCount > 0) {
			page = 0;
		} else {
			page = -1;
		}
		// Rounds up: 18 items at 8 per page leave a remainder of 2, which gives 3 pages, and 0
		// items give 0 pages.
		pageCount = totalCount % itemCount == 0 ? totalCount / itemCount : totalCount / itemCount + 1;
		mGridPageAdapter.setData(page, pageCount, itemCount, totalCount, skipCount);
		refreshView();
		postInitView();
	}

	public void setAdapter(GVideoList videoList) {
		// A null list keeps the previous list and totalCount but still returns to the first page.
		if (videoList != null) {
			mGridPageAdapter.setList(videoList.getVideoslist());
			gridview.setAdapter(mGridPageAdapter);
			totalCount = videoList.getTotal();
		}
		if (totalCount > 0) {
			page = 0;
		} else {
			page = -1;
		}
		pageCount = totalCount % itemCount == 0 ? totalCount / itemCount : totalCount / itemCount + 1;
		mGridPageAdapter.setData(page, pageCount, itemCount, totalCount, skipCount);
		refreshView();
		postInitView();
	}

	public void jumpToPage(int p) {
		// Only the upper bound is checked and isRefreshing is not consulted, so the caller must
		// pass 0 or more.
		if (p < pageCount) {
			page = p;
			mGridPageAdapter.refreshPage(page);
			refreshView();
		}
	}

	protected void refreshView() {
		changePageCount();
	}

	protected void postInitView() {
		if (totalCount > 0) {
			if (count++ == 0) {
				setGridViewListener();
			}
		}
	}

	protected void setGridViewListener() {
		gridview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (isRefreshing) {
							return true;
						}
						// temp becomes the last selectable index on this page: itemCount-1, or on
						// a partial last page the remainder minus one (18 items at 8 per page
						// gives 2-1 = 1), less skipCount.
						int temp = itemCount - 1;
						if (page == pageCount - 1) {
							if (totalCount % itemCount != 0) {
								temp = totalCount % itemCount - 1;
							}
						}
						temp = temp - skipCount;
						try {
							// In the four-per-row modes the limit is the end of the current row,
							// index 3 in the first row and 7 in the second, so RIGHT at a row end
							// turns the page.
							if (otherPageTurner || otherPageTurner2) {
								if (gridview.getSelectedItemPosition() < 4) {
									if (temp > 3) {
										temp = 3;
									}
								} else {
									if (temp > 7) {
										temp = 7;
									}
								}
							}
							// Below the limit the selection moves one step. At the limit the page
							// turns, either through the listener (only if a later page exists) or
							// through nextPage, after which onGridViewRight places the selection.
							if (gridview.getSelectedItemPosition() < temp) {
								gridview.setSelection(gridview.getSelectedItemPosition() + 1);
								return true;
							} else {
								if (mGVPageChangeLisner != null) {
									if (page < pageCount - 1) {
										mGVPageChangeLisner.onPageChange();
									}
								} else {
									if (nextPage()) {
										onGridViewRight(temp);
									}
								}
								return true;
							}

						} catch (Exception es) {
							gridview.setSelection(temp);
							return true;
						}
					}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						try {
							// LEFT turns back only from position 0, or from 4 in the second mode.
							// Other positions step back only in the third mode; otherwise the key
							// falls through to the grid's own handling.
							if (!otherPageTurner) {
								if (gridview.getSelectedItemPosition() == 0) {
									onGridViewLeft(0);

									return true;
								} else if (gridview.getSelectedItemPosition() == 4 && otherPageTurner2) {
									onGridViewLeft(4);
									return true;
								} else {
									if (otherPageTurner3) {
										if (gridview.getSelectedItemPosition() > 0) {
											gridview.setSelection(gridview.getSelectedItemPosition() - 1);
											return true;
										}
									}
								}
							}
						} catch (Exception es) {
							gridview.setSelection(0);
						}
					}
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						return onGridViewUP(gridview.getSelectedItemPosition());
					}
					break;
				case KeyEvent.KEYCODE_PAGE_UP:
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						previousPage();
						return true;
					}
					break;
				case KeyEvent.KEYCODE_PAGE_DOWN:
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (isRefreshing) {
							return true;
						}
						if (mGVPageChangeLisner != null) {
							if (page < pageCount - 1) {
								mGVPageChangeLisner.onPageChange();
							}
						} else {
							nextPage();
						}
						return true;
					}
					break;
				}
				return false;
			}
		});
	}

	public void changeProgress(boolean isShow) {
		if (isShow) {
			// The guard stops the overlay from being added twice, since a view that already has a
			// parent cannot be added again.
			if (!isRefreshing) {
				isRefreshing = true;
				flyt_content.setAlpha(0.4f);
				flyt_content.addView(mcontainer);
			}
		} else {
			if (isRefreshing && !isShow) {
				flyt_content.setAlpha(1.0f);
				flyt_content.removeView(mcontainer);
				isRefreshing = false;
			}
		}

	}

	public boolean isRefreshing() {
		return isRefreshing;
	}

	public void changeNextPage() {
		if (!isRefreshing) {
			if (nextPage()) {
				onGridViewRight(0);
			}
		}
	}

	/**
	 * Hook for subclasses: returning true consumes UP, while the base returns false and leaves UP
	 * to the grid.
	 */
	protected boolean onGridViewUP(int Position) {
		return false;
	}

	public void onGridViewRight(int temp) {
		if (otherPageTurner2) {
			// page has already advanced at this point. More than 4 items from this page's start
			// means a second row exists: page 1 at 8 per page with 14 items gives 14 > 12, so the
			// selection keeps its row, 0 after index 3 and otherwise 4.
			if (totalCount > page * itemCount + 4) {
				gridview.setSelection(otherPageTurner2 ? (temp == 3 ? 0 : 4) : temp);
			} else
				gridview.setSelection(0);
		} else {
			try {
				gridview.setSelection(temp);
			} catch (Exception es) {
				gridview.setSelection(0);
			}
		}
	}

	public void onGridViewLeft(int Position) {
		if (previousPage()) {
			try {
				// Going back from position 0 selects 3, and from 4 selects 7, the ends of the rows.
				if (otherPageTurner2) {
					if (Position == 0) {
						gridview.setSelection(3);
					} else if (Position == 4) {
						gridview.setSelection(7);
					}
				} else {
					gridview.setSelection(Position);
				}
			} catch (Exception es) {
				gridview.setSelection(0);
			}
		}
	}

	public GridView getGridView() {
		return gridview;
	}

	@Override
	public void onClick(View v) {
		if (v == left) {
			previousPage();
		} else if (v == right) {
			if (mGVPageChangeLisner != null) {
				if (page < pageCount - 1) {
					mGVPageChangeLisner.onPageChange();
				}
			} else {
				nextPage();
			}
		}
	}

	protected boolean nextPage() {
		if (page < pageCount - 1 && !isRefreshing) {
			page++;
			changePage();
			return true;
		} else {
			return false;
		}
	}

	protected boolean previousPage() {
		if (page > 0 && !isRefreshing) {
			page--;
			changePage();
			return true;
		} else {
			return false;
		}
	}

	@SuppressLint("NewApi")
	public void changePage() {
		mGridPageAdapter.refreshPage(page);
		changePageCount();
	}

	protected void changePageCount() {
		// An empty list shows 0/0, and otherwise page 1 of 3 shows 1/3. The arrows are marked
		// selected on the first and last page, including the empty case where page is -1.
		if (pageCount == 0) {
			tv_page.setText("0/0");
		} else {
			tv_page.setText(new StringBuilder().append(page + 1).append("/").append(pageCount).toString());
		}
		if (page >= pageCount - 1) {
			right.setSelected(true);
		} else if (page < pageCount - 1) {
			right.setSelected(false);
		}
		if (page <= 0) {
			left.setSelected(true);
		} else if (page > 0) {
			left.setSelected(false);
		}
	}
	
	/**
	 * 根据界面上当前选中位置获取视频集合的具体位置
	 * 
	 * @param pos
	 *            界面上当前选中的位置
	 * @return 该视频在集合取中的位置
	 */
	public int refreshPostion(int pos) {
		// Maps a grid position to a list index: page 2 at 8 per page, position 3 and skip 0 give
		// 19.
		return refreshPostionItem() + pos + skipCount;
	}

	/**
	 * 获得当前页的第一个item的位置
	 */
	public int refreshPostionItem() {
		return page * itemCount;
	}

	public void resetPage() {
		// The adapter is refreshed only when the page actually changes; the label and arrows wait
		// for the next changePageCount.
		if (page != 0) {
			page = 0;
			mGridPageAdapter.refreshPage(page);
		}
	}

	public int getPage() {
		return page;
	}

	public void initProgress() {
		// Call this once before changeProgress(true). It centres the progress bar in the overlay,
		// which fills its parent and takes clicks and focus so the grid beneath cannot be used.
		FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams(Utils.VIDEO_WIDTH * 2, Utils.VIDEO_WIDTH * 2);
		lytp.gravity = Gravity.CENTER;
		mcontainer.addView(mProgressBar, lytp);
		ViewGroup.LayoutParams lytp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mcontainer.setLayoutParams(lytp2);
		mcontainer.setClickable(true);
		mcontainer.setFocusable(true);
	}

	public ListAdapter getAdapter() {
		return gridview.getAdapter();
	}

	public void hidePageWidget() {
		left.setVisibility(View.INVISIBLE);
		right.setVisibility(View.INVISIBLE);
		tv_page.setVisibility(View.INVISIBLE);
	}

	public void setOtherPageTurner(boolean otherPageTurner) {
		this.otherPageTurner = otherPageTurner;
	}

	public void setOtherPageTurner2(boolean otherPageTurner) {
		this.otherPageTurner2 = otherPageTurner;
	}

	public void setOtherPageTurner3(boolean otherPageTurner) {
		this.otherPageTurner3 = otherPageTurner;
	}

	public interface GVPageChangeLisner {
		/**
		 * Called instead of nextPage when set, and only while a later page exists; its result is
		 * ignored here.
		 */
		boolean onPageChange();
	}
}
