/*
 * Shows the details page for one video picked by list name and position from the main activity.
 * Its episodes appear either as up to two rows of numbered buttons or, when the video has more
 * than ten tracks, as a paged grid. onCreate picks the video and the layout mode, onCreateView
 * inflates the matching stub, and onViewCreated fills the text, restores the last-watched track
 * from the recents list and wires favorites and D-pad navigation. Playback starts through
 * launchLoadingPage, and its result returns in onActivityResult, which calls resetLastVideo to
 * rebuild the buttons or grid around the new last-watched track.
 */
package com.dortetor.android.pages;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortetor.android.main2.MainActivity;
import com.dortetor.android.main2.R;
import com.dortetor.android.model.GVDrama;
import com.dortetor.android.model.GVideo;
import com.dortetor.android.utils.Utils;
import com.dortetor.android.views.GvVideoInfo;
import com.dortetor.android.views.PageView;
import com.dortetor.network.Utility;

import java.util.ArrayList;

public class VideoInfoPage extends PageView {
	public static final String TAG = "VideoInfoPage";

	private TextView name, video_name, video_type, video_area, video_date,
			video_showtime, video_actor, video_summary;
	private ImageView icon;
	private Button btn_save_favorite;
	private GvVideoInfo mVideos;
	private GVideo mGVideo;
	private LinearLayout llyt_btn_bar, llyt_btn_bar2;
	/**
	 * totalSize caches the track count. lastIndex is the track to focus or select on return, and
	 * lastvideo is the track drawn with the continue styling, or -1 for none.
	 */
	private int totalSize, lastIndex, lastvideo;
	/**
	 * True when the video has ten or fewer tracks. It is decided once in onCreate and selects the
	 * stub that is inflated and the branch every later callback takes.
	 */
	private boolean isMoviePage = true;
	private View videoinfo_movie = null, videoinfo_drama = null;
	/**
	 * isDoFavorite blocks a second favorite toggle until the confirmation dialog is dismissed.
	 * hasStore records whether the video is currently in the favorites list.
	 */
	private boolean isDoFavorite = false, firsttime = true, firsttime2 = true,
			hasStore = false;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isMoviePage = true;
		// The arguments name a list held by the main activity and a position in it. If the list is
		// missing or the position is out of range, mGVideo stays null and onViewCreated fills no
		// views.
		Bundle mData = getArguments();
		if (mData != null) {
			String listname = mData.getString("listname");
			int pos = mData.getInt("listpos");
			if (null != mainactivity && mainactivity.getVideoList(listname) != null) {
				ArrayList<GVideo> temp = mainactivity.getVideoList(listname).getVideoslist();
				if (temp.size() > pos)
					mGVideo = temp.get(pos);
			}
			if (mGVideo != null) {
				// More than ten tracks cannot fit two rows of five buttons, so such videos use the
				// drama grid instead; for example 12 tracks gives the grid, while 10 gives
				// buttons.
				if (mGVideo.getSizeOfTracks() > 10) {
					isMoviePage = false;
				}
			}
		}
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContent = inflater
				.inflate(R.layout.pageview_info, container, false);
		// Only the stub for the current mode is inflated, so the other view field stays null; this
		// is why onViewCreated null-checks it before hiding it.
		if(isMoviePage)
			videoinfo_movie = ((ViewStub) mContent.findViewById(R.id.viewstub_videoinfo_movie)).inflate();
		else
			videoinfo_drama = ((ViewStub) mContent.findViewById(R.id.viewstub_videoinfo_drama)).inflate();
		btn_save_favorite = (Button) mContent.findViewById(R.id.btn_videoinfo_store);
		icon = (ImageView) mContent.findViewById(R.id.iv_search_icon);
		name = (TextView) mContent.findViewById(R.id.tv_search_name);
		video_name = (TextView) mContent.findViewById(R.id.tv_videoinfo_name1);
		video_area = (TextView) mContent.findViewById(R.id.tv_videoinfo_country);
		video_type = (TextView) mContent.findViewById(R.id.tv_videoinfo_type);
		video_actor = (TextView) mContent.findViewById(R.id.tv_videoinfo_actors);
		video_summary = (TextView) mContent.findViewById(R.id.tv_videoinfo_intro_content);
		video_showtime = (TextView) mContent.findViewById(R.id.tv_videoinfo_showtime);
		video_date = (TextView) mContent.findViewById(R.id.tv_videoinfo_date);
		// hasStore is cleared here and set again from the favorites list at the end of
		// onViewCreated.
		firsttime = true;
		firsttime2 = true;
		hasStore = false;
		return mContent;
	}

	@Override
	@SuppressLint("NewApi")
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (mGVideo != null) {
			MainActivity.mImageLoader.DisplayImage(mGVideo.getIcon(), icon);
			name.setText(mGVideo.getName());
			video_name.setText(mGVideo.getName());
			video_area.setText(getActivity().getResources().getString(
					R.string.videoinfo_string_area)
					+ mGVideo.getCountry());
			video_type.setText(getActivity().getResources().getString(
					R.string.videoinfo_string_type)
					+ mGVideo.getType());
			video_actor.setText(mGVideo.getActors());
			video_showtime.setText(String.format(
					getActivity().getResources().getString(
							R.string.videoinfo_string_time),
					mGVideo.getDramaTime()));
			video_date.setText(getActivity().getResources().getString(
					R.string.videoinfo_string_date)
					+ mGVideo.getTime());
			video_summary.setText(mGVideo.getSummary());
			// The button label is chosen from the state before the toggle: a stored video now
			// shows the store text, an unstored one the cancel text. hasStore itself only flips
			// when the dialog is dismissed, so the dialog message is also picked from the old
			// state.
			btn_save_favorite
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clicks while a dialog is pending are ignored; the dialog's onDismiss
							// clears isDoFavorite again.
							if (!isDoFavorite) {
								isDoFavorite = true;
								if (hasStore) {
									mainactivity.removeFavorites(mGVideo);
								} else {
									mainactivity.addFavorites(mGVideo);
								}
								btn_save_favorite
										.setText(getActivity().getString(hasStore? R.string.video_string_store
												: R.string.video_string_store_cancel));
								DialogPage
										.showDialog(
												mainactivity,
												DialogPage.TYPE_INFO_NO_ICON,
												getActivity()
														.getResources()
														.getString(
																hasStore ? R.string.info_string_favorite_cancel
																		: R.string.info_string_favorite),
												new DialogPage.DialogCallBack() {
													@Override
													public void onDismiss() {
														hasStore = !hasStore;
														isDoFavorite = false;
													}

													@Override
													public void onButtonClick() {
														
													}
												});
							}
						}
					});

			// lastvideo starts at -1, so no button gets the continue styling unless a matching
			// recent track is found below.
			lastvideo = -1;
			if (isMoviePage) {
				videoinfo_movie.setVisibility(View.VISIBLE);
				if(videoinfo_drama!=null)
					videoinfo_drama.setVisibility(View.GONE);
				llyt_btn_bar = (LinearLayout) videoinfo_movie.findViewById(R.id.llyt_videoinfo_btn_container);
				llyt_btn_bar2 = (LinearLayout) videoinfo_movie.findViewById(R.id.llyt_videoinfo_btn_container2);
				lastIndex = 0;
				totalSize = mGVideo.getSizeOfTracks();
				int index = -1;
				int j = 0, k, m;
				// Looks this video up in the recents list by equality; the recent copy holds the
				// code of the last played track. An empty code or no matching code leaves index at
				// -1, and setLastVideo is still called with that -1.
				if (mainactivity.getRecents() != null
						&& mainactivity.getRecents().contains(mGVideo)) {
					j = mainactivity.getRecents().indexOf(mGVideo);
					String code = mainactivity.getRecents().get(j)
							.getLastVideoCode();
					if (!"".equals(code)) {
						for (k = 0; k < totalSize; k++)
							if (mGVideo.getTracks().get(k).getCode().equals(code)) {
								index = k;
								break;
							}
					}
					mGVideo.setLastVideo(index);
					m = mainactivity.getRecents().get(j).getTracks().size();
					GVideo temp = mainactivity.getRecents().get(j);
					// The saved playback position lives on the recent copy's matching track. It is
					// copied onto this video's track with the same code, and nothing is copied
					// when no track matched.
					if (index >= 0) {
						for (k = 0; k < m; k++) {
							if (temp.getTracks().get(k).getCode()
									.equals(code)) {
								mGVideo.getTracks().get(index)
										.setLastDuration(temp.getTracks().get(k)
												.getLastDuration());
								break;
							}
						}
					}
				}

				// Tracks 0 to 4 go into the first row and the rest into the second; since movie
				// pages have at most ten tracks, each row holds at most five buttons. A
				// single-track video shows a play label instead of its number.
				if (totalSize > 0) {
					View video;
					LinearLayout bar;
					for (int i = 0; i < totalSize; i++) {
						if (index == i) {
							video = addButton(i, true);
							lastIndex = index;
							lastvideo = index;
						} else
							video = addButton(i, false);
						if (totalSize == 1)
							((Button) video.findViewById(R.id.item_btn))
									.setText(getActivity().getResources()
											.getString(
													R.string.videoinfo_string_play));
						if (i < 5) {
							bar = llyt_btn_bar;
						} else {
							bar = llyt_btn_bar2;
						}
						bar.addView(video);
					}
				} else {
					// With no tracks, the first row shows a red message instead of buttons, and
					// onResume then focuses the favorite button.
					TextView tv = new TextView(getActivity());
					tv.setText(getActivity().getString(
							R.string.videoinfo_string_no_drama));
					tv.setTextColor(Color.RED);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.word_28_size));
					llyt_btn_bar.addView(tv);
				}
				// Down moves focus to the first child of the first row. Left is consumed so focus
				// cannot leave the favorite button that way, and other keys fall through to
				// default handling.
				btn_save_favorite.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean flag = false;
						if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							llyt_btn_bar.getChildAt(0).requestFocus();
							llyt_btn_bar.getChildAt(0).requestFocusFromTouch();
							flag = true;
						}else if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN){
							flag = true;
						}
						return flag;
					}
				});
			} else {
				// Same key handling as the movie page, except that down focuses the grid's
				// page-count view.
				btn_save_favorite.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean flag = false;
						if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							videoinfo_drama.findViewById(R.id.tv_gv_pagecount).requestFocus();
							videoinfo_drama.findViewById(R.id.tv_gv_pagecount).requestFocusFromTouch();
							flag = true;
						}else if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN){
							flag = true;
						}
						return flag;
					}
				});
				videoinfo_drama.setVisibility(View.VISIBLE);
				if(videoinfo_movie!=null)
					videoinfo_movie.setVisibility(View.GONE);
				// lastIndex starts at -1 here rather than 0, so the grid gets no last-watched
				// track unless a recent code matches.
				lastIndex = -1;
				totalSize = mGVideo.getSizeOfTracks();
				if (mainactivity.getRecents() != null
						&& mainactivity.getRecents().contains(mGVideo)) {
					int j = mainactivity.getRecents().indexOf(mGVideo);
					String code = mainactivity.getRecents().get(j)
							.getLastVideoCode();
					int k, m;
					if (!"".equals(code)) {
						for (k = 0; k < totalSize; k++)
							if (mGVideo.getTracks().get(k).getCode().equals(code)) {
								lastIndex = k;
								break;
							}
					}
					mGVideo.setLastVideo(lastIndex);
					if (lastIndex >= 0) {
						GVideo temp = mainactivity.getRecents().get(j);
						m = temp.getTracks().size();
						for (k = 0; k < m; k++) {
							if (temp.getTracks().get(k).getCode().equals(code)) {
								mGVideo.getTracks().get(lastIndex)
										.setLastDuration(temp.getTracks().get(k)
												.getLastDuration());
								break;
							}
						}
					}
				}
				mVideos = (GvVideoInfo) videoinfo_drama.findViewById(R.id.gvplus_content);
				// The grid receives lastIndex as the last-watched track. A clicked cell is passed
				// through refreshPostion, and the index it returns is launched.
				mVideos.setAdapter(getActivity(), mGVideo, lastIndex);
				mVideos.setOtherPageTurner3(true);
				mVideos.getGridView().setOnItemClickListener(
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								launchLoadingPage(mVideos
										.refreshPostion(position));
							}
						});
				if(totalSize==0)
					((GvVideoInfo)videoinfo_drama.findViewById(R.id.gvplus_content)).setEmptyView(getActivity());
			}
			// The favorite state is read last and overrides the label, so a video already in
			// favorites starts with the cancel text.
			if (mainactivity.getFavorites() != null
					&& mainactivity.getFavorites().contains(mGVideo)) {
				hasStore = true;
				btn_save_favorite.setText(getActivity().getString(
						R.string.video_string_store_cancel));
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		// Only the movie page restores focus here. The row is lastIndex / 5 and the child is
		// lastIndex % 5; for example lastIndex 7 gives the second row, child 2, which is track 7
		// because that row starts at track 5.
		if(isMoviePage){
			LinearLayout bar = null;
			if (totalSize > 0) {
				int j = lastIndex / 5;
				if (j == 0) {
					bar = llyt_btn_bar;
				} else {
					bar = llyt_btn_bar2;
				}
				bar.getChildAt(lastIndex%5).requestFocus();
				bar.getChildAt(lastIndex%5).requestFocusFromTouch();
			} else {
				btn_save_favorite.requestFocus();
				btn_save_favorite.requestFocusFromTouch();
			}
		}
	}

	@Override
	public void returnState() {
		LinearLayout bar;
		// In the grid, the selection is lastIndex minus the value of refreshPostionItem, so it
		// depends on the grid's own offset as well as the track.
		if(!isMoviePage){
			mVideos.getGridView().requestFocus();
			mVideos.getGridView().requestFocusFromTouch();
			mVideos.getGridView().setSelection(lastIndex-mVideos.refreshPostionItem());
		}else{
			// Same row and child mapping as onResume.
			if (totalSize > 0) {
				int j = lastIndex / 5;
				if (j == 0) {
					bar = llyt_btn_bar;
				} else {
					bar = llyt_btn_bar2;
				}
				bar.getChildAt(lastIndex%5).requestFocus();
				bar.getChildAt(lastIndex%5).requestFocusFromTouch();
			} else {
				btn_save_favorite.requestFocus();
				btn_save_favorite.requestFocusFromTouch();
			}
		}
		super.returnState();
	}

	/**
	 * Builds the button for one track; hasWatch draws it as the last-watched track, with the
	 * continue image and item_text shown. The listeners capture index, so each button keeps
	 * referring to the same track when lastIndex changes.
	 */
	public View addButton(final int index, final boolean hasWatch) {
		final View button = LayoutInflater.from(mainactivity)
				.inflate(R.layout.viewitem_videoinfo_button, null, false);
		// Fixed size in pixels, 120 by 67, with a 20-pixel gap on the right.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(120, 67);
		params.setMargins(0, 0, 20, 0);
		button.setLayoutParams(params);
		((Button) button.findViewById(R.id.item_btn))
				.setGravity(Gravity.CENTER_HORIZONTAL);
		((Button) button.findViewById(R.id.item_btn)).setText(""
				+ mGVideo.getTracks().get(index).getNumber());
		button.findViewById(R.id.item_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						launchLoadingPage(index);
						lastIndex = index;
					}
				});
		// When focus returns to the last-watched button, its continue styling is restored, because
		// the key listener below clears that styling when an arrow key moves away.
		button.findViewById(R.id.item_btn).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus && index==lastvideo){
					button.findViewById(R.id.item_btn).setBackground(
							mainactivity.getResources().getDrawable(
									R.drawable.video_btn_search));
					button.setBackgroundResource(R.drawable.img_videoinfo_continus1);
					button.findViewById(R.id.item_text).setVisibility(View.VISIBLE);
				}
			}
		});
		button.findViewById(R.id.item_btn).setOnKeyListener(
				new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean flag = false;
						// The center key is not consumed and is left to the button's click
						// handling.
						if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

						} else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
								&& event.getAction() == KeyEvent.ACTION_DOWN) || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
										&& event.getAction() == KeyEvent.ACTION_DOWN)) {
							// The first button consumes left and the last consumes right, so focus
							// cannot run off either end of the episode list.
							if ((index == 0 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) || 
									(index == totalSize - 1 && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)){
								flag = true;
							}else{
								if(button.findViewById(R.id.item_text)!=null && button.findViewById(R.id.item_text).getVisibility() == View.VISIBLE){
									button.setBackgroundResource(0);
									button.findViewById(R.id.item_text).setVisibility(View.INVISIBLE);
									button.findViewById(R.id.item_btn).setBackgroundResource(R.drawable.btn_style_yellow_select);
								}
								// Left from track 5 jumps to track 4 at the end of the first row,
								// and right from track 4 jumps to track 5 at the start of the
								// second. With exactly five tracks, the earlier end check already
								// consumes right on track 4.
								if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT && index==5){
									llyt_btn_bar.getChildAt(4).requestFocus();
									llyt_btn_bar.getChildAt(4).requestFocusFromTouch();
									flag = true;
								}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
									if(index==4){
										llyt_btn_bar2.getChildAt(0).requestFocus();
										llyt_btn_bar2.getChildAt(0).requestFocusFromTouch();
										flag = true;
									}else if(index==totalSize-1)
										flag = true;
								}
							}
						} else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP
								&& event.getAction() == KeyEvent.ACTION_DOWN) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
								&& event.getAction() == KeyEvent.ACTION_DOWN)) {
							// Down from the first row, or up from either row, clears the continue
							// styling. The key is not consumed, so the default focus search still
							// moves focus.
							if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && index < 5 || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
								if(button.findViewById(R.id.item_text)!=null && button.findViewById(R.id.item_text).getVisibility() == View.VISIBLE){
									button.setBackgroundResource(0);
									button.findViewById(R.id.item_text).setVisibility(View.INVISIBLE);
									button.findViewById(R.id.item_btn).setBackgroundResource(R.drawable.btn_style_yellow_select);
								}
							}
						}
						return flag;
					}
				});
		if (hasWatch) {
			button.findViewById(R.id.item_btn).setBackground(
					mainactivity.getResources().getDrawable(
							R.drawable.video_btn_search));
			button.setBackgroundResource(R.drawable.img_videoinfo_continus1);
			button.findViewById(R.id.item_text).setVisibility(View.VISIBLE);
		}
		return button;
	}

	@SuppressLint("NewApi")
	private void launchLoadingPage(int index) {
		// Checks run in order: network connection, then the video being present and enabled, then
		// external storage being available, then enough free space. Each failure shows its own
		// dialog instead of starting playback.
		if (Utility.checkConnected(mainactivity) == -1) {
			DialogPage.showDialog(
					mainactivity,
					DialogPage.TYPE_INFO_NO_BTN,
					getResources().getString(R.string.network_not_connected),
					null);
		} else if (mGVideo!=null && mGVideo.isEnabled()) {
			if (Utils.externalMemoryAvailable()) {
				if (Utils.getAvailableExternalMemorySize(Utils.STORAGE_DIRECTORY))
				{
					// An index of -1 leaves lastIndex unchanged but is still passed on to
					// launchPlayPage.
					if (index != -1) {
						lastIndex = index;
					}
					mainactivity.launchPlayPage(false, index, mGVideo);
				} else {
					DialogPage.showDialog(mainactivity, DialogPage.TYPE_INFO_NO_BTN, getActivity().getResources().getString(
							R.string.info_string_sdcard_low_error),
							new DialogPage.DialogCallBack() {

								@Override
								public void onDismiss() {
								}

								@Override
								public void onButtonClick() {
								}
							});
				}
			} else {
				DialogPage.showDialog(mainactivity, DialogPage.TYPE_INFO_NO_BTN, getActivity().getResources().getString(
						R.string.info_string_sdcard_format_error),
						new DialogPage.DialogCallBack() {

							@Override
							public void onDismiss() {
							}

							@Override
							public void onButtonClick() {
							}
						});
			}
		} else {
			DialogPage.showDialog(
					mainactivity,
					DialogPage.TYPE_INFO_NO_BTN,
					getActivity().getResources().getString(
							R.string.video_nofound_error), null);
		}
	}

	/**
	 * Rebuilds the episode view after playback. With isSave, the given position becomes the
	 * last-watched track; otherwise the GVideo's stored last video is used, and position only
	 * guides grid navigation.
	 */
	@SuppressLint("NewApi")
	public void resetLastVideo(boolean isSave, int position) {

		int index = position;
		if (isSave) {
			lastvideo = index;
			mGVideo.setLastVideo(index);
		} else {
			index = mGVideo.getLastVideo();
		}
		if(isMoviePage){
			if (totalSize > 0) {
				// Both rows are cleared and rebuilt so the continue styling moves to the new
				// index; lastIndex and lastvideo follow it when a button matches.
				llyt_btn_bar.removeAllViews();
				llyt_btn_bar2.removeAllViews();
				View video;
				LinearLayout bar;
				for (int i = 0; i < totalSize; i++) {
					if (index == i) {
						video = addButton(i, true);
						lastIndex = index;
						lastvideo = index;
					} else
						video = addButton(i, false);
					if (totalSize == 1)
						((Button) video.findViewById(R.id.item_btn))
								.setText(getActivity().getResources()
										.getString(
												R.string.videoinfo_string_play));
					if (i < 5) {
						bar = llyt_btn_bar;
					} else {
						bar = llyt_btn_bar2;
					}
					bar.addView(video);
				}
				// For a saved result with no track, focus goes to the first button, posted with a
				// 50 ms delay rather than immediately after the rows are rebuilt.
				if(isSave && position==-1){
					new Handler().postDelayed(new Runnable() {						
						@Override
						public void run() {
							llyt_btn_bar.getChildAt(0).requestFocus();
						}
					},50);
				}
			}
		}else{
			// The grid is reset and given the chosen index, then refocused on a 32 ms delayed
			// post.
			mVideos.reset();
			mVideos.setAdapter(getActivity(), mGVideo, index);
			mVideos.requestFocus();
			if(mainactivity!=null){
				new Handler().postDelayed(new Runnable() {						
					@Override
					public void run() {
						mVideos.getGridView().requestFocus();
						mVideos.modifyFocus();
					}
				}, 32);
			}
			// With no stored last video, the returned position is shown by page and cell at 30
			// cells per page; for example position 65 jumps to page 2 and selects cell 5 after 45
			// ms.
			if(!isSave && position>0 && index==-1){
				int p = position / 30;
				final int c = position % 30;
				if(p>0) mVideos.jumpToPage(p);
				if (c >= 0) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mVideos.getGridView().requestFocus();
							mVideos.getGridView().setSelection(c);
						}
					}, 45);
				}
			}
		}	
	}

	/**
	 * Maps a track index to its button using the same rows as the button layout; index 3 is child
	 * 3 of the first row, and index 7 is child 2 of the second.
	 */
	private View getButtonBarView(int index) {
		View button;
		if (index < 5) {
			button = llyt_btn_bar.getChildAt(index);
		} else {
			button = llyt_btn_bar2.getChildAt(index % 5);
		}
		return button;
	}

	@Override
	protected void initialView() {

	}

	/**
	 * This page inflates its own layout in onCreateView and returns 0 here.
	 */
	@Override
	protected int getResource() {
		return 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// VIDEO_PLAY_REQUEST carries the playback result. Any other request goes to the superclass.
		if (requestCode == MainActivity.VIDEO_PLAY_REQUEST) {
			if (data != null) {
				// position defaults to 0 and index to -1 when the extras are missing. The duration
				// is stored on the track only for a saved result with an index of 0 or more.
				int position = data.getIntExtra("position", 0);
				int index = data.getIntExtra("index", -1);
				boolean isSave = data.getBooleanExtra("isSave", false);
				Log.e(TAG,"onActivityResult*********index=" + index+ ",isSave="+isSave);
				if (isSave && index>-1){
					mGVideo.getTracks().get(index).setLastDuration(position);
				}
				resetLastVideo(isSave, index);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}
}
