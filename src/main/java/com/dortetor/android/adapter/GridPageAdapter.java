/*
 * Subclasses supply getView and call getItem, which maps a position on the page onto the shared
 * list through getStart. Both setList and setData or refreshPage must have run before anything
 * shows, because getCount stays 0 while the list is null or page is below 0. Each call that
 * changes the page calls notifyDataSetChanged, so the grid asks getCount again.
 */
package com.dortetor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Paged adapter behind the grids. It holds the whole list and shows one page of it: the entries
 * from page * itemCount + skipCount up to the end of that page, so a page shows at most
 * itemCount - skipCount entries. The count comes from the list itself, not from totalCount, which
 * may be 0 or a server total that runs past what is loaded. page -1 shows nothing.
 */
public abstract class GridPageAdapter extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<?> mList;
	protected int page = -1;
	protected int itemCount = 1;
	protected int skipCount;

	public GridPageAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setList(List<?> list) {
		mList = list;
	}

	public List<?> getList() {
		return mList;
	}

	public void setData(int page, int pageCount, int itemCount, int totalCount, int skipCount) {
		this.page = page;
		this.itemCount = itemCount;
		this.skipCount = skipCount;
		notifyDataSetChanged();
	}

	public void refreshPage(int page) {
		this.page = page;
		notifyDataSetChanged();
	}

	public int getPage() {
		return page;
	}

	/**
	 * List index of the first entry shown on the current page.
	 */
	protected int getStart() {
		return page * itemCount + skipCount;
	}

	@Override
	public int getCount() {
		if (mList == null || page < 0) {
			return 0;
		}
		// Example: 20 entries, itemCount 9, skipCount 1, page 2 shows entries 19 and 20 - 1 = 19,
		// so the count is 1.
		int end = Math.min((page + 1) * itemCount, mList.size());
		// A start past the end of the list gives a negative difference, which is clamped to 0
		// below. For example, 20 entries with itemCount 9 and skipCount 0 on page 3 give a start
		// of 27 and an end of min(36, 20) = 20, so the count is -7, shown as 0.
		int count = end - getStart();
		return count > 0 ? count : 0;
	}

	@Override
	public Object getItem(int position) {
		// The position counts from the start of the page. For example, page 1 with itemCount 9 and
		// skipCount 1 maps position 0 to list index 10.
		return mList.get(getStart() + position);
	}

	@Override
	public long getItemId(int position) {
		return getStart() + position;
	}
}
