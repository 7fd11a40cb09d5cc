/*
 * A paged episode grid for one video that remembers which episode was last watched and draws a
 * custom highlight on it. setAdapter splits the track list into pages, works out the starting page
 * and slot, and fills the page label. initView and postInitView wire the grid layout, selection,
 * focus and page-label key listeners. The last-watched slot lives in lastDrama and its page in
 * prelastDrama. The highlight is shown only when focus lands on that slot while that page is on
 * screen. cancelCusor and modifyFocus put back the plain selector and clear the highlight.
 */
package com.dortetor.android.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortetor.android.adapter.GridPageDrama;
import com.dortetor.android.main2.R;
import com.dortetor.android.model.GVDrama;
import com.dortetor.android.model.GVideo;
import com.dortetor.android.utils.Utils;

import java.util.ArrayList;

public class GvVideoInfo extends GVGridViewPlus {

	private ImageView imageview;
	private View view_item;
	/**
	 * Cleared after the pre-draw pass first focuses the grid; reset sets it again.
	 */
	private boolean firsttime = true;// 第一次获得焦点时不做处理
	/**
	 * While true, moving up out of the top row removes the last-watched highlight; cancelCusor
	 * clears it once that is done.
	 */
	private boolean firsttime2 = true;// 第一次向上获得焦点时不做处理

	// 记录上次选中的Item
	private int lastDrama = -1;
	/**
	 * Holds a page number, not a slot: the page where the last-watched slot in lastDrama sits.
	 */
	private int prelastDrama = -1;

	/**
	 * Mirrors the grid's focus, so onItemSelected ignores selection changes made while the grid is
	 * not focused.
	 */
	private boolean isFocus = false;

  public GvVideoInfo(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

	/**
	 * index is the absolute track number, or -1 for none. With itemCount 6 and index 13, lastDrama
	 * becomes slot 1 and page becomes 2. For 14 tracks, pageCount is 14/6 rounded up, which is 3.
	 * With -1, page keeps its current value.
	 */
	public void setAdapter(Activity context, GVideo video, int index) {
		mGridPageAdapter = new GridPageDrama(context);
		ArrayList<GVDrama> list = new ArrayList<GVDrama>();
		totalCount = video.getSizeOfTracks();

		mGridPageAdapter.setList(video.getTracks());
		lastDrama = index;
		if (lastDrama != -1) {
			lastDrama = lastDrama % itemCount;
			page = index / itemCount;
		}
		// Marks the page that owns the last-watched slot, before any paging moves page.
		prelastDrama = page;
		gridview.setAdapter(mGridPageAdapter);
		pageCount = totalCount % itemCount == 0 ? totalCount / itemCount
				: totalCount / itemCount + 1;

		// list is never filled, so its size passed here is always 0.
		mGridPageAdapter.setData(page, pageCount, itemCount, list.size(),
				skipCount);
		changePageCount();
		postInitView();
	}

	@Override
	protected void initView() {
		tv_page = (TextView) this.findViewById(R.id.tv_gv_pagecount);

		left = (Button) this.findViewById(R.id.btn_gv_left);
		left.setOnClickListener(this);
		right = (Button) this.findViewById(R.id.btn_gv_right);
		right.setOnClickListener(this);
		gridview = (GridView) this.findViewById(R.id.gv_content);

		flyt_content = (ViewGroup) this.findViewById(R.id.flyt_content);
		// The listener stays registered, so spacing is worked out again before every draw, from
		// the grid's current size. Only the first pass, guarded by firsttime, takes focus and sets
		// the selection.
		gridview.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					public boolean onPreDraw() {
						int w = gridview.getWidth();
						int h = gridview.getHeight();
						int Hspacing = 0;

						if (col > 1) {
							// Leftover width spread over the gaps: with w 1000, item width 200 and
							// 4 columns, each gap is (1000-800)/3 = 66.
							Hspacing = (w - Utils.VIDEO_WIDTH * col) / (col - 1);
						} else {
							Hspacing = w - Utils.VIDEO_WIDTH;

						}
						int Vspacing = 0;
						if (row > 1) {
							Vspacing = (h - Utils.VIDEO_HEIGHT * row) / (row - 1);
						} else {
							Vspacing = 0;
							// With a single row there is no vertical gap, so the row is centred by
							// top padding of half the spare height.
							gridview.setPadding(0,
									(h - Utils.VIDEO_HEIGHT) / 2, 0, 0);
						}

						gridview.setNumColumns(col);
						gridview.setColumnWidth(Utils.VIDEO_WIDTH);
						gridview.setHorizontalSpacing(Hspacing);
						gridview.setVerticalSpacing(Vspacing);
						if (firsttime) {
							gridview.requestFocus();
							// With no last-watched item, the normal selector is shown. Otherwise
							// it stays transparent, as postInitView set it, so the custom
							// highlight can show instead.
							if (lastDrama == -1) {
								gridview.setSelector(R.drawable.videoinfo_items_style_select);
							}


							gridview.setSelection(lastDrama == -1 ? 0
									: lastDrama);
							firsttime = false;
						}

						// Returning true lets this draw go ahead.
						return true;
					}
				});

	}

	/**
	 * Writes the first and last track numbers shown on the current page. For 14 tracks, 6 per
	 * page, on page 2: temp is 14%6 = 2, so i is 13, j is 14, and the label reads "13-14". Past 99
	 * tracks, three digits are used. A page holding one track shows just its number.
	 */
	protected void changePageCount() {

		if (totalCount > 0) {
			int temp;
			if (page == pageCount - 1) {
				if (totalCount % itemCount == 0) {
					temp = itemCount;
				} else {
					temp = totalCount % itemCount;

				}
			} else {
				temp = itemCount;
			}
			int i = page * itemCount + 1;
			int j = page * itemCount + temp;
			if(i==j)
			{
				tv_page.setText(""+i);
			}
			else
				if (totalCount > 99) {
					tv_page.setText(String.format("%1$03d-%2$03d", i, j));
				} else {
					tv_page.setText(String.format("%1$02d-%2$02d", i, j));
				}
		} else {
			tv_page.setText(" -- ");
		}
		// Selected state marks an arrow as being at the end of the range. It is not a focus
		// marker.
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

		modifyFocus();
	}

	/**
	 * When the current page is not the one holding the last-watched slot, the highlight left on
	 * that slot's child is cleared. getChildAt takes an index among visible children, so a page
	 * slot is passed.
	 */
	public void modifyFocus() {
		if (lastDrama != -1) {
			if (prelastDrama != page) {
				gridview.setSelector(R.drawable.videoinfo_items_style_select);
				ViewGroup gridChild = (ViewGroup) gridview
						.getChildAt(lastDrama);
				if (gridChild != null) {
					gridChild.findViewById(R.id.item_text).setVisibility(
							View.INVISIBLE);
					gridChild.setBackground(new ColorDrawable(
							android.graphics.Color.TRANSPARENT));
				}
			}
		}
	}

	protected void postInitView() {
		super.postInitView();
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));// 焦点透明色
		gridview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Reacts only while the grid has focus. Landing on the last-watched slot on its
				// own page swaps in the custom highlight. Any other slot gets the plain look and
				// the highlight is cancelled.
				// A notice posted before a later setSelection brings the new position with the old
				// position's view, so the view is taken from the position.
				arg1 = gridview.getChildAt(arg2 - gridview.getFirstVisiblePosition());
				if (arg1 != null) {
					if (isFocus) {
						firsttime2 = true;
						if (arg2 == lastDrama) {
							if (prelastDrama == page) {
								// 隐藏 系统焦点
								gridview.setSelector(new ColorDrawable(
										Color.TRANSPARENT));// 焦点透明
								// 显示自定义 焦点
								arg1.findViewById(R.id.item_text)
										.setVisibility(View.VISIBLE);

								arg1.setBackgroundResource(R.drawable.img_videoinfo_continus);
							} else {
								cancelCusor();
							}
						} else {
							// 默认 图片icon 刷新
							arg1.findViewById(R.id.item_text).setVisibility(
									View.INVISIBLE);

							arg1.setBackground(new ColorDrawable(
									android.graphics.Color.TRANSPARENT));
							cancelCusor();
						}
					}

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		// When the grid regains focus after the first time, or when the first focus falls on the
		// last-watched slot of its page, the highlight is put back on the child at lastindex.
		gridview.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				isFocus = hasFocus;
				if (hasFocus) {
					if (!firsttime
							|| (lastindex == lastDrama && prelastDrama == page)) {
						View child = gridview.getChildAt(lastindex);
						if (lastindex == lastDrama) {

							if (child != null) {
								if (prelastDrama == page) {
									// 隐藏 系统焦点
									gridview.setSelector(new ColorDrawable(
											Color.TRANSPARENT));// 焦点透明
									// 显示自定义 焦点
									child.findViewById(R.id.item_text)
											.setVisibility(View.VISIBLE);

									child.setBackgroundResource(R.drawable.img_videoinfo_continus);
								}
							}
						}
					}
				}

			}
		});

		// Page-label keys: up and centre fall through to default handling. Left and right turn the
		// page and reset lastindex. Down moves focus into the grid at lastindex, or at 0 if that
		// selection throws.
		tv_page.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_DPAD_UP
						|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					return false;
				}

				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					nextPage();
					lastindex = 0;
					return true;
				}

				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					previousPage();
					lastindex = 0;
					return true;
				}

				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					firsttime2 = true;
					try {
						gridview.requestFocus();
						gridview.setSelection(lastindex);
					} catch (Exception ex) {
						gridview.requestFocus();
						gridview.setSelection(0);
					}
					return true;
				}

				return false;

			}
		});
	}

	/**
	 * Grid position reported by the last onGridViewUP call, and the position restored when
	 * pressing down from the page label.
	 */
	private int lastindex = 0;// 上次选中Item

	@Override
	protected boolean onGridViewUP(int index) {

		// Leaving the top row (index < col) for the first time removes the last-watched highlight,
		// because focus is moving out of the grid.
		if (firsttime2 && index < col) {
			cancelCusor();
		}
		lastindex = index;
		// Returning false to the base class.
		return false;
	}

	@Override
	public void onGridViewRight(int index) {
		gridview.setSelection(0);

	}

	/**
	 * Has an effect only on the page that holds the last-watched slot. It restores the normal
	 * selector and hides the highlight, then clears firsttime2 so later moves up do not repeat
	 * this.
	 */
	public void cancelCusor() {
		if (lastDrama != -1) {
			if (prelastDrama == page) {
				gridview.setSelector(R.drawable.videoinfo_items_style_select);
				ViewGroup gridChild = (ViewGroup) gridview
						.getChildAt(lastDrama);
				if (gridChild != null) {
					gridChild.findViewById(R.id.item_text).setVisibility(
							View.INVISIBLE);
					gridChild.setBackground(new ColorDrawable(
							android.graphics.Color.TRANSPARENT));
				}
				firsttime2 = false;
			}
		}
	}

	/**
	 * Stores the value as given; setAdapter instead reduces its index to a slot within the page.
	 */
	public void setLastDrama(int index) {
		lastDrama = index;
	}

	/**
	 * Each call adds one more centred red text view to flyt_content.
	 */
	public void setEmptyView(Context context) {
		TextView tv = new TextView(context);
		tv.setText(context.getString(R.string.videoinfo_string_no_drama));
		tv.setTextColor(Color.RED);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(
				R.dimen.word_24_size));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		tv.setLayoutParams(lp);

		flyt_content.addView(tv);

	}

	/**
	 * lastDrama and prelastDrama are kept; only the page and the first-time flags go back to their
	 * start values.
	 */
	public void reset() {
		page = 0;
		firsttime = true;// 第一次获得焦点时不做处理
		firsttime2 = true;// 第一次向上获得焦点时不做处理
	}

}
