/*
 * Base RelativeLayout that reads the GridViewPlus attributes, inflates the layout they name into
 * itself and then lets subclasses find their child views.
 */
package com.dortetor.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dortetor.android.main2.R;

/**
 * layout_id comes from the layout attribute of GridViewPlus. The one-argument constructor reads no
 * attributes, so it stays 0 there.
 */
public class GVViewGroup extends RelativeLayout {

	protected int layout_id;

	public GVViewGroup(Context context) {
		super(context);
		inflate(context, layout_id, this);
		initView();
	}

	public GVViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Order matters here. readParam and initView are subclass hooks that run inside this
		// constructor, before subclass field initializers, so a subclass field given an
		// initializer would overwrite what they set.
		init(context, attrs, 0);
		inflate(context, layout_id, this);
		initView();
	}

	public GVViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
		inflate(context, layout_id, this);
		initView();
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridViewPlus, defStyle, 0);
		if (a != null) {
			layout_id = a.getResourceId(R.styleable.GridViewPlus_layout, 0);
			readParam(a);
		}
		a.recycle();
	}

	protected void readParam(TypedArray a) {
	}

	protected void initView() {
	}
}
