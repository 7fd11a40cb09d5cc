/*
 * Guide page with two entries, live and video. Each click calls mainactivity.checkState with a
 * postDoListener wrapping the action. If checkState returns true, the action also runs at once.
 * lastIndex records the chosen entry so returnState puts focus back on it, and reset sends focus
 * back to live.
 */
package com.dortetor.android.pages;

import android.view.View;

import com.dortetor.android.main2.R;
import com.dortetor.android.views.PageView;

public class GuidePage extends PageView{
	public static final String TAG = "GuidePage";
	
	/**
	 * 0 stands for live and 1 for video; any other value focuses live.
	 */
	private int lastIndex = 0;	
	@Override
	protected void initialView() {
		mContent.findViewById(R.id.tv_guide_live).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				lastIndex = 0;
				if(mainactivity.checkState(new postDoListener() {
						@Override
						public void onpostDo() {
							mainactivity.launchPlayPage(true, -1, null);
						}
					})){
					mainactivity.launchPlayPage(true, -1, null);
				}
				
			}
			
		});
		
		mContent.findViewById(R.id.tv_guide_video).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				lastIndex = 1;
				if(mainactivity.checkState(new postDoListener() {
					@Override
					public void onpostDo() {
						mainactivity.switchView("GuidePage", "VideosPage", true,null);
					}
				})){
					mainactivity.switchView("GuidePage", "VideosPage", true,null);
				}
				
			}
			
		});
		
	}

	@Override
	protected int getResource() {
		return R.layout.pageview_guide;
	}

	@Override
	public void returnState() {
		switch (lastIndex) {	
		case 1:
			mContent.findViewById(R.id.tv_guide_video).requestFocus();
			mContent.findViewById(R.id.tv_guide_video).requestFocusFromTouch();
			break;
		default:
			mContent.findViewById(R.id.tv_guide_live).requestFocus();
			mContent.findViewById(R.id.tv_guide_live).requestFocusFromTouch();
		break;
		}
		super.returnState();
	}
	
	public void reset(){
		lastIndex = 0;
		mContent.findViewById(R.id.tv_guide_live).requestFocus();
		mContent.findViewById(R.id.tv_guide_live).requestFocusFromTouch();
	}

	/**
	 * Single-method callback that wraps the entry's action and is handed to checkState.
	 */
	public interface postDoListener{
		public void onpostDo();
	}
}
