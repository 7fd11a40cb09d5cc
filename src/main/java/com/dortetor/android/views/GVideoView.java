/*
 * Adds nothing to VideoView. The context-and-attributes constructor is the one layout inflation
 * calls, which lets the class be named in XML layouts.
 */
package com.dortetor.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video surface of the movie and live players (play_gvideoview in their layouts).
 */
public class GVideoView extends VideoView {

	public GVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
