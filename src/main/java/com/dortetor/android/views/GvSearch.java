/*
 * Search-result grid that adds a line with the number of videos found, or a zero count followed by
 * a recommendations label.
 */
package com.dortetor.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dortetor.android.main2.R;

public class GvSearch extends GVGridViewPlus{
	private TextView tv_gv_num;
	private boolean isResultNull = false;
	private String search_result;
	public GvSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
		search_result=context.getResources().getString(R.string.search_string_result);
	}
	@Override
	protected void initView() {
		super.initView();
		tv_gv_num=(TextView)findViewById(R.id.tv_gv_numcount);
	}
	
	@Override
	public void refreshView() {
		super.refreshView();
		// search_result must contain an X, which is replaced by the count, so 12 videos turn X
		// into 12; without an X, indexOf gives -1 and replace throws. Call setResultNull before
		// setAdapter, since refreshView reads it then.
		StringBuffer buf=new StringBuffer(search_result);
		if(isResultNull){
			buf.replace(buf.indexOf("X"), buf.indexOf("X")+1, "0");
			buf.append(", 推薦：");
		}else{
			buf.replace(buf.indexOf("X"), buf.indexOf("X")+1, totalCount+"");
		}
		tv_gv_num.setText(buf.toString());
	}
	
	public boolean isResultNull() {
		return isResultNull;
	}
	public void setResultNull(boolean isResultNull) {
		this.isResultNull = isResultNull;
	}
	public void setSearching(String info) {
		tv_gv_num.setText(info);
		tv_page.setText("0/0");
	}
	public void setViewFocus() {
		gridview.requestFocus();
		gridview.requestFocusFromTouch();
		gridview.setSelection(0);	
	}
	
}
