/*
 * Grid page that shows either the favourites list or the recent list kept by the main activity,
 * chosen by the "launchMode" argument. onCreateView sets the header and shows either the empty
 * text or the grid. The first time a list is non-empty, it starts LoadDataTask on the thread pool.
 * The task refetches each stored video by id and replaces entries in the shared list; for recents
 * it carries over the last episode code and play position, and it disables entries whose fetch
 * failed. It then rebinds the grid and saves the list. Item clicks open the video info page, and
 * returnState rebinds the grid and tries to restore its page.
 */
package com.dortetor.android.pages;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortetor.android.main2.R;
import com.dortetor.android.model.GVideo;
import com.dortetor.android.views.GVGridViewPlus;
import com.dortetor.android.views.PageView;
import com.dortetor.network.Functions;
import com.dortetor.network.Utility;

import java.util.ArrayList;

public class FavoritePage extends PageView {
	public static final String TAG = "FavoritePage";
	private GVGridViewPlus mGridViewPlus;
	private boolean isFavoritePage = true;
	private int lastIndex = -1;

	private LoadDataTask task = null;

	private TextView tv_video_none;
	private ImageView topIcon;
	private TextView topTitle;
	/**
	 * These flags stop a later onCreateView on the same instance from starting another
	 * LoadDataTask. They are set both when the list is found empty and when the task is started.
	 */
	private boolean isFavoriteInit = false;
	private boolean isRecentInit = false;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			// With no arguments the page stays on favourites; arguments without the key give
			// false, which means recents.
			isFavoritePage = bundle.getBoolean("launchMode");
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContent = inflater.inflate(R.layout.pageview_favorite, container,
				false);

		topIcon = (ImageView) mContent.findViewById(R.id.iv_favorite_icon);
		topTitle = (TextView) mContent.findViewById(R.id.tv_favorite_title);
		mGridViewPlus = (GVGridViewPlus) mContent
				.findViewById(R.id.gvplus_content);
		tv_video_none = (TextView) mContent.findViewById(R.id.tv_video_none);
		if (!isFavoritePage) {
			topIcon.setBackgroundResource(R.drawable.img_recent);
			topTitle.setText(mainactivity.getString(R.string.video_string_recent));
			// A null recent list skips both branches and leaves the layout's default visibility.
			if (mainactivity.getRecents() != null) {
				if (mainactivity.getRecents().size() < 1) {
					tv_video_none.setVisibility(View.VISIBLE);
					tv_video_none.setText(""
							+ getActivity()
									.getString(R.string.recent_string_none));
					mGridViewPlus.setVisibility(View.GONE);
					isRecentInit = true;
				} else {
					tv_video_none.setVisibility(View.INVISIBLE);
					mGridViewPlus.setAdapter(mainactivity.getRecents());
					mGridViewPlus.setOtherPageTurner3(true);
					
					if(!isRecentInit){
						task = new LoadDataTask();
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						isRecentInit = true;
					}
				}
			}
			mGridViewPlus.hidePageWidget();
		} else {
			topIcon.setBackgroundResource(R.drawable.video_icon);
			if (mainactivity.getFavorites().size() < 1) {
				mContent.findViewById(R.id.tv_video_none).setVisibility(
						View.VISIBLE);
				tv_video_none.setText(getActivity().getString(
						R.string.favorite_string_none));
				mGridViewPlus.setVisibility(View.GONE);
				isFavoriteInit = true;
			} else {
				mContent.findViewById(R.id.tv_video_none).setVisibility(
						View.INVISIBLE);
				mGridViewPlus.setAdapter(mainactivity.getFavorites());
				mGridViewPlus.setOtherPageTurner2(true);
				if(!isFavoriteInit){
					task = new LoadDataTask();
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					isFavoriteInit=true;
				}
				
			}
		}
		return mContent;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The click listener is attached only when onCreateView left the grid visible, that is,
		// when the list was non-empty at creation.
		if (mGridViewPlus.getVisibility() == View.VISIBLE) {
			mGridViewPlus.getGridView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int pos, long id) {
							GVideo video;
							if (isFavoritePage) {
								video = mainactivity.getFavorites().get(pos);
							} else {
								video = mainactivity.getRecents().get(pos);
							}
							lastIndex = pos;
							// Passes along which list the item came from and the position returned
							// by refreshPostion, not the raw pos.
							mainactivity.launchVideoInfoPage(
									"FavoritePage",
									isFavoritePage ? "favorites" : "recent",
									mGridViewPlus.refreshPostion(pos));
						}
					});
		}
		lastIndex = 0;
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Puts the first item selected around the focus requests each time the page resumes.
		mGridViewPlus.getGridView().setSelection(0);
		mGridViewPlus.getGridView().requestFocus();
		mGridViewPlus.getGridView().requestFocusFromTouch();
		mGridViewPlus.getGridView().setSelection(0);
	}

	@SuppressLint("NewApi")
	@Override
	public void returnState() {
		if (isFavoritePage) {
			if (mainactivity.getFavorites().size() < 1) {
				mContent.findViewById(R.id.tv_video_none).setVisibility(
						View.VISIBLE);
				tv_video_none.setText(getActivity().getString(
						R.string.favorite_string_none));
				mGridViewPlus.setVisibility(View.GONE);
			} else {
				// The saved page is kept if i > 0 and the list has more than i*24/3 = 8*i items.
				// For example, with page 2 and 10 favourites, 10 > 16 fails, so i drops to 1 and
				// page 1 is shown. With page 1, i drops to 0 and the grid stays where setAdapter
				// left it.
				int i = mGridViewPlus.getPage();
				mGridViewPlus.setAdapter(mainactivity.getFavorites());
				if (i > 0
						&& mainactivity.getFavorites().size() > i * 24 / 3) {
					mGridViewPlus.jumpToPage(i);
				} else {
					// page no longer exists, go back one
					if (--i > 0) {
						mGridViewPlus.jumpToPage(i);
					}
				}
			}
		} else {
			// Recents are rebound with no attempt to restore the page.
			mGridViewPlus.setAdapter(mainactivity.getRecents());
		}
		super.returnState();
	}

	public Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	class LoadDataTask extends AsyncTask<Integer, Integer, Void> {

		@SuppressLint("NewApi")
		@Override
		protected Void doInBackground(Integer... params) {

			ArrayList<GVideo> temp = null;
			// temp is the list object the main activity holds, so the set calls below change the
			// same list that the grid shows and that the save writes out.
			if (isFavoritePage) {
				temp = mainactivity.getFavorites();
			} else {
				temp = mainactivity.getRecents();
			}

			if (temp != null) {
				// A return of -1 means offline: nothing is fetched, but the list is still rebound
				// and saved.
				if (Utility.checkConnected(mainactivity) != -1) {
					// refresh every stored video from the server
					for (int i = 0; i < temp.size(); i++) {
						GVideo video = null;
						boolean isError = false;
						try {
							video = Functions.getVideo(getActivity(), temp
									.get(i).getID());

							if (video == null || video.getID() == null)
								isError = true;

						} catch (Exception e) {
							Log.e(TAG, "test ------------------ " + i);
							e.printStackTrace();
							isError = true;
						}

						// Connectivity is checked again after each fetch. Losing it ends the loop
						// before this entry's result is applied, so this entry and all later ones
						// stay unchanged.
						if (Utility.checkConnected(mainactivity) == -1) {
							break;
						}

						if (!isError && video != null) {
							if (isFavoritePage) {
								temp.set(i, video);
							} else {
								// keep the last watched episode and its position
								String code = temp.get(i).getLastVideoCode();
								video.setLastVideoCode(code);
								int index = -1;
								// An empty code leaves index at -1. Otherwise, if the code matches
								// track j of the fresh video, index becomes j, and that track
								// takes the lastDuration of the old track with the same code.
								if (!code.equals("")) {
									for (int j = 0; j < video.getTracks().size(); j++) {
										if (video.getTracks().get(j).getCode()
												.equals(code)) {
											index = j;
											video.setLastVideo(i);
											int count = temp.get(i).getTracks()
													.size();
											for (int k = 0; k < count; k++) {
												if (temp.get(i).getTracks()
														.get(k).getCode()
														.equals(code)) {
													video.getTracks()
															.get(index)
															.setLastDuration(
																	temp.get(i)
																			.getTracks()
																			.get(k)
																			.getLastDuration());
													break;
												}
											}
											break;
										}
									}
								}
								// Leaves the matched track position, or -1 when no track matched,
								// as the last video.
								video.setLastVideo(index);

								temp.set(i, video);
							}

						} else {
							// A failed or empty fetch keeps the old entry but marks it disabled.
							temp.get(i).setEnabled(false);
						}

					}

				}
			}
			// The grid is rebound on the UI thread through onProgressUpdate, while the save below
			// runs on this worker thread.
			publishProgress(1);

			if (isFavoritePage) {
				mainactivity.saveFavorites();
			} else {
				mainactivity.saveRecent();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values[0] == 1) {
				if (mGridViewPlus != null) {
					mGridViewPlus
							.setAdapter(isFavoritePage ? mainactivity
									.getFavorites() : mainactivity
									.getRecents());
					mGridViewPlus.changeProgress(false);
				}
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "+++++++++GVideo++++onPreExecute+++");
			// Runs on the UI thread before doInBackground; the progress shown here is turned off
			// in onProgressUpdate.
			mGridViewPlus.initProgress();
			mGridViewPlus.changeProgress(true);
			super.onPreExecute();
		}

	}

	@Override
	protected int getResource() {
		// onCreateView here inflates this same layout itself, which is why initialView is left
		// empty.
		return R.layout.pageview_favorite;
	}

	@Override
	protected void initialView() {

	}

}
