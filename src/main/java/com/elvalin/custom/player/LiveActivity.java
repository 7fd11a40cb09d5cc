/*
 * Plays live TV channels full screen and lets a remote-control keypad switch between them. On
 * start InitAsync loads the channel list, restores the last watched channel and calls startTask,
 * which runs StartAsync to ask PlayUriParser for a stream and ChangeAsync to run an ad countdown
 * over the loading view; the parser answers through jni_callback_proc_found_device, and the stream
 * URL reaches the video view through mHandler. Nearly every UI change is posted to mHandler, so
 * the background tasks and key handlers share fields such as currChannel, savedPage, MEDIA_STATE
 * and the digit-entry buffer. Channel changes from the list, from typed digits and from the
 * confirm key all go through the MEDIA_STATE_COMPLETE message, which stops the current video and
 * runs startTask again. goingExit, set when leaving, is checked by the tasks and callbacks so they
 * skip playback and dialogs.
 */
package com.elvalin.custom.player;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.elvalin.custom.networktraffic.NetTraffic;
import com.dortetor.android.adapter.ChannelAdapter;
import com.dortetor.android.main2.GVApplication;
import com.dortetor.android.main2.MainActivity;
import com.dortetor.android.main2.R;
import com.dortetor.android.model.BaseActivity;
import com.dortetor.android.model.GVAdvList;
import com.dortetor.android.model.GVTvList;
import com.dortetor.android.model.GVTvList.GVTv;
import com.dortetor.android.model.GVideo;
import com.dortetor.android.pages.DialogPage;
import com.dortetor.android.pages.DialogPage1;
import com.dortetor.android.utils.Utils;
import com.dortetor.android.views.GVideoView;
import com.dortetor.android.views.LoadingView;
import com.dortetor.network.ConnectionChangeReceiver;
import com.dortetor.network.Functions;
import com.dortetor.network.Utility;

import java.util.concurrent.CountDownLatch;

public class LiveActivity extends BaseActivity implements PlayUriParser.uriCallBack {
	/**
	 * SharedPreferences key under which doExitAxtivity stores the code of the channel being
	 * watched; InitAsync reads it back to resume on that channel.
	 */
	public static final String LAST_CHANNEL = "CHANNEL";
	/**
	 * Name of the preferences file that holds LAST_CHANNEL.
	 */
	public static final String SETTING_CHANNEL = "SETTINGChannel";
	public static final String TAG = "PlayActivity";

	private GVideoView mGVideoView;
	private View play_loading_view;
	private ViewSwitcher viewSwitcher_adv;

	private View channel_info;
	private LoadingView lv_loading_adv;
	public TextView tv_timer;

	private View llyt_channel_list;
	private ListView lv_channel_list;

	private TextView ad_channel_info;
	private TextView tv_play_channel_name;
	private TextView tv_play_load_speed;
	private TextView tv_play_total;
	private TextView tv_play_page;
	private TextView tv_play_channel_select;

	/**
	 * Handles to the running background tasks; each is cancelled before a replacement is created,
	 * so an older task is told to stop before a new one starts.
	 */
	private ChangeAsync mAdvLoadingAsync;
	private StartAsync mStartAsync;
	private NetSpeedAsync mNetSpeedAsync;
	private InitAsync mInitAsync;
	private InitAsync2 mInitAsync2;

	/**
	 * Set once the first ad countdown has started; until then NetSpeedAsync also feeds the speed
	 * to the loading view.
	 */
	private boolean isAdvDownloaded;
	/**
	 * Set by the prepared listener and cleared by startTask; ChangeAsync polls it to decide when
	 * the countdown may end.
	 */
	private boolean isVideoPrepared;

	private ChannelAdapter adapter;
	/**
	 * True while the channel list overlay is meant to be up; the MENU and BACK keys decide what to
	 * do from this flag.
	 */
	private boolean isChannelListShow;
	private boolean isChannelInfoListShow;

	private GVTvList channels;
	private GVAdvList advlist;

	private GVideo mGVideo;
	/**
	 * Latest download speed text from NetTraffic, written by NetSpeedAsync and read by handler
	 * messages on the main thread.
	 */
	private String speed;
	private String download_speed = "";
	private String click_change_channel = "";
	private String total_channel = "";

	/**
	 * Page the list overlay is showing; savedPage is the page of the channel actually playing, and
	 * currPage is reset to it when the list hides.
	 */
	private int currPage = 0;
	private int pageCount = 0;
	/**
	 * Value passed to ChangeAsync.execute; ChangeAsync's doInBackground does not read its
	 * parameters.
	 */
	private final int COM_OPEN_TIME = 5;
	/**
	 * Channels per list page; the absolute channel index is currChannel + savedPage * itemCount,
	 * so page 2, row 3 is index 23.
	 */
	private int itemCount = 10;
	private int totalCount = 0;
	/**
	 * Row of the playing channel inside its page, from 0 to itemCount - 1.
	 */
	private int currChannel = 0;
	private int savedPage = 0;
	/**
	 * Channel number typed with the digit keys, 1-based, or -1 when nothing is pending;
	 * resultString holds the same digits for display.
	 */
	private int resultCode;

	private StringBuffer resultString;
	/**
	 * True when the next digit starts a new number, false while further digits are appended to
	 * resultCode.
	 */
	private boolean waitDouble;
	private boolean goingExit;

	/**
	 * Absolute index of the channel shown in the info bar while browsing with up/down; it returns
	 * to the playing channel whenever the bar hides.
	 */
	private int currShowChannel;
	/**
	 * True while the info bar is browsing channels other than the playing one; the confirm key
	 * then switches to currShowChannel.
	 */
	private boolean isChoosing;

	/**
	 * Player states kept in MEDIA_STATE; COMPLETE and NORMAL are also sent as mHandler message
	 * codes, so these values and the message codes below must all stay distinct.
	 */
	private final int MEDIA_STATE_INII = 13;
	private final int MEDIA_STATE_PREPARED = 0;
	private final int MEDIA_STATE_NORMAL = 1;
	private final int MEDIA_STATE_COMPLETE = 2;
	private final int MEDIA_STATE_ERROR = 12;

	/**
	 * Set to INII in onCreate, PREPARED once the channel list loads, NORMAL when the countdown
	 * ends and playback starts, and ERROR after stopPlay; menu and digit keys are ignored while
	 * INII.
	 */
	private int MEDIA_STATE = 0;


	/**
	 * Message codes handled by mHandler.
	 */
	private final int CHANNEL_LIST_SELECT = 3;
	private final int CHANNEL_INFO_SHOW = 4;
	private final int CHANNEL_INFO_HIDE = 5;
	private final int CHANNEL_LIST_SHOW = 6;
	private final int CHANNEL_LIST_HIDE = 7;
	private final int ADV_LOAD_COMPLETE = 8;
	private final int CHANNEL_INFO_UPDATE_SPEED = 9;
	private final int LIVE_UPDATE_SPEED = 10;

	private final int VIDEO_SET_URL = 11;

	private final int LIVE_CHANNEL_CHANGE = 22;
	private final int CHANNEL_SELECT_SHOW = 23;
	private final int CHANNEL_SELECT_HIDE = 24;

	private final int TIME_OUT = 28;

	/**
	 * Milliseconds before the channel list and the info bar hide themselves.
	 */
	private final int CHANNEL_LIST_SHOWTIME = 5 * 1000;
	private final int CHANNEL_INFO_SHOWTIME = 5 * 1000;
	/**
	 * Milliseconds between showing the list and CHANNEL_LIST_SELECT moving focus and selection
	 * into it.
	 */
	private final int CHANNEL_LIST_SELECTION_DELAY = 60;

	/**
	 * Milliseconds the digit entry waits after the last digit before switching channel.
	 */
	private static final int DOUBLE_CLICK_TIME = 3000;

	public LiveActivity() {
		currPage = 0;
		pageCount = 0;
		itemCount = 10;
		totalCount = 0;
		currChannel = 0;
		savedPage = 0;

		isChannelListShow = false;
		isChannelInfoListShow = false;

		lv_loading_adv = null;
		mAdvLoadingAsync = null;
		mNetSpeedAsync = null;
		isAdvDownloaded = false;
		isVideoPrepared = false;

		download_speed = "";
		click_change_channel = "";

		total_channel = "";

		resultCode = -1;
		resultString = new StringBuffer("");
		waitDouble = true;
		goingExit = false;

		currShowChannel = 0;
		isChoosing = false;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pageview_main_play1);

		mGVideoView = (GVideoView) findViewById(R.id.play_gvideoview);

		play_loading_view = findViewById(R.id.play_rlyt_loading);
		// Views inside the loading overlay: channel label, ad image, countdown text, the switcher
		// between placeholder and ad, and the LoadingView that shows the speed.
		ad_channel_info = (TextView) play_loading_view
				.findViewById(R.id.tv_play_channel_name);
		iv_loading_ad = (ImageView) play_loading_view
				.findViewById(R.id.iv_loading_ad);
		tv_timer = (TextView) play_loading_view
				.findViewById(R.id.tv_loading_timer);
		viewSwitcher_adv = (ViewSwitcher) play_loading_view
				.findViewById(R.id.iv_loading_ad_switch);
		lv_loading_adv = (LoadingView) play_loading_view
				.findViewById(R.id.loadingview_loading_ad);
		lv_loading_adv.initView(this);

		channel_info = findViewById(R.id.llyt_play_info_bar);
		tv_play_channel_name = (TextView) channel_info
				.findViewById(R.id.tv_play_channel);
		tv_play_load_speed = (TextView) channel_info
				.findViewById(R.id.tv_play_speed);

		llyt_channel_list = findViewById(R.id.llyt_play_channel_list);
		lv_channel_list = (ListView) llyt_channel_list
				.findViewById(R.id.lv_play_channel);
		// The channel list and the typed-number display start hidden; handler messages show them
		// later.
		llyt_channel_list.setVisibility(View.GONE);

		tv_play_total = (TextView) llyt_channel_list
				.findViewById(R.id.tv_play_total);
		tv_play_page = (TextView) llyt_channel_list
				.findViewById(R.id.tv_play_page);

		tv_play_channel_select = (TextView) findViewById(R.id.tv_play_channel_select);
		tv_play_channel_select.setVisibility(View.GONE);

		download_speed = getResources()
				.getString(R.string.string_download_speed);
		click_change_channel = getResources().getString(
				R.string.string_click_change_channel);

		total_channel = getResources().getString(R.string.string_total_channel);
		speed = "";

		// Key handling checks this state, so menu and digit keys do nothing until InitAsync has
		// loaded the channels.
		MEDIA_STATE = MEDIA_STATE_INII;

	}

	/**
	 * Static flag that is true between onResume and onStop, readable from other classes to know
	 * whether the player is in front.
	 */
	public static boolean isRunning = false;

	protected void onResume() {
		isRunning = true;
		super.onResume();
	};

	@Override
	protected void onStop() {
		isRunning = false;
		super.onStop();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Only records readiness; ChangeAsync sees the flag and posts MEDIA_STATE_NORMAL, which is
		// what actually starts the video.
		mGVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.e("test", " onPrepared ...          "
						+ mGVideoView.getDuration());
				isVideoPrepared = true;
			}
		});

		mGVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.e("test", " onCompletion ...");
				// The player is reset and the same channel is requested again through
				// MEDIA_STATE_COMPLETE, so a live stream that ends reconnects to the current
				// channel.
				mp.reset();
				mHandler.sendEmptyMessage(MEDIA_STATE_COMPLETE);
			}
		});

		mGVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e("test", " onError ... " + what + "," + extra);

				resultString = new StringBuffer("");
				waitDouble = true;
				resultCode = -1;
				return true;
			}
		});

		// Registers this screen to receive the parser's stream results in
		// jni_callback_proc_found_device.
		PlayUriParser.getHttpUri().setCallBack(this);

		lv_channel_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is a row inside the shown page, so the absolute index adds
				// adapter.getPage() * itemCount; page 1, row 4 is index 14. Any pending
				// typed-number change is cancelled first.
				mHandler.removeMessages(LIVE_CHANNEL_CHANGE);

				currChannel = position;
				savedPage = adapter.getPage();
				ppp_channel_id = channels
						.getTvs()
						.get(currChannel
								+ adapter.getPage() * itemCount).getTvurl();
				Log.i(TAG,
						" lv_channel_list onItemClick " + position
								+ ",ppp_channel_id=" + ppp_channel_id
								+ ",name="
								+ channels
										.getTvs()
										.get(currChannel
												+ adapter.getPage() * itemCount)
										.getTvname());
				// Restarts playback on the chosen channel, then hides the list and any typed
				// number shortly after.
				mHandler.sendEmptyMessage(MEDIA_STATE_COMPLETE);
				mHandler.sendEmptyMessageDelayed(CHANNEL_LIST_HIDE, 200);

				resultString = new StringBuffer("");
				waitDouble = true;
				resultCode = -1;
				mHandler.sendEmptyMessageDelayed(CHANNEL_SELECT_HIDE, 500);

			}
		});

		lv_channel_list.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handle = false;

				// Up on the first row moves to the previous page and selects its row 0; on the
				// first page it stays. An exception from the list falls back to row 0. Each
				// handled key re-posts CHANNEL_LIST_SHOW, restarting the auto-hide delay.
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					try {

						if (lv_channel_list.getSelectedItemPosition() > 0) {
							lv_channel_list.setSelection(lv_channel_list
									.getSelectedItemPosition() - 1);
						} else {
							if (previousPage()) {
								lv_channel_list.setSelection(0);
							}
						}
					} catch (Exception e) {
						lv_channel_list.setSelection(0);
					}

					mHandler.removeMessages(CHANNEL_LIST_HIDE);
					mHandler.sendEmptyMessage(CHANNEL_LIST_SHOW);

					handle = true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
						&& event.getAction() == KeyEvent.ACTION_DOWN) {

					// temp is the last valid row on this page: itemCount - 1 normally, but on the
					// last page of 23 channels it is 23 % 10 - 1 = 2.
					int temp = itemCount - 1;
					if (currPage == pageCount - 1) {
						if (totalCount % itemCount != 0) {
							temp = (totalCount % itemCount) - 1;
						}
					}

					try {

						if (lv_channel_list.getSelectedItemPosition() < temp) {
							lv_channel_list.setSelection(lv_channel_list
									.getSelectedItemPosition() + 1);
						} else {
							// Down past the last row moves to the next page when there is one.
							if (nextPage()) {
								lv_channel_list.setSelection(0);
							}
						}
					} catch (Exception e) {
						lv_channel_list.setSelection(0);
					}

					mHandler.removeMessages(CHANNEL_LIST_HIDE);
					mHandler.sendEmptyMessage(CHANNEL_LIST_SHOW);

					handle = true;
				} else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// Page keys jump a whole page and select its first row.
					if (nextPage()) {
						lv_channel_list.setSelection(0);
					}

					mHandler.removeMessages(CHANNEL_LIST_HIDE);
					mHandler.sendEmptyMessage(CHANNEL_LIST_SHOW);

					handle = true;
				} else if (keyCode == KeyEvent.KEYCODE_PAGE_UP
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (previousPage()) {
						lv_channel_list.setSelection(0);
					}

					mHandler.removeMessages(CHANNEL_LIST_HIDE);
					mHandler.sendEmptyMessage(CHANNEL_LIST_SHOW);
					handle = true;
				}
				return handle;
			}
		});

		// Channel loading starts only after all listeners are set, because InitAsync finishes by
		// calling startTask.
		goingExit = false;
		if (mInitAsync != null) {
			mInitAsync.cancel(true);
		}
		mInitAsync = new InitAsync();
		mInitAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		Log.i("test", " oPostnCreate ... ... ... ...");
	};

	String uri1 = "http://10.0.3.17/xampp/test/bin/style.mp4";

	String uri2 = "force://stream.example:6001/4fe1748e00073ec201196735dbcf445d";

	String uri3 = "force://10.0.3.220:6001/52021b320003d97c0538bc0310b39a97";

	String uri4 = "sop://broker.sopcast.com:3912/60709";

	/**
	 * Starts one tuning attempt for the channel at currChannel + savedPage * itemCount: shows its
	 * number and name on the loading view, runs StartAsync to resolve the stream and ChangeAsync
	 * to run the countdown, and hides the info bar. Needs channels loaded and the index in range.
	 */
	public void startTask() {

		isVideoPrepared = false;

		GVTv tv = channels
				.getTvs()
				.get(currChannel
						+ savedPage * itemCount);
		ppp_channel_id = tv.getTvurl();

		// The number is 1-based and zero-padded to three digits, so index 4 shows as 005.
		ad_channel_info.setText(String.format("%1$03d\t %2$s", currChannel
				+ savedPage * itemCount + 1, tv.getTvname()));


		Log.e(TAG, "LiveActivity -----------startTask : id = " + ppp_channel_id
				+ ", name = " + tv.getTvname() + " "
				+ (currChannel + savedPage * itemCount + 1));
		// While exiting, the labels are still updated but no task is started.
		if (goingExit) {
			return;
		}

		if (mStartAsync != null) {
			mStartAsync.cancel(true);
		}
		mStartAsync = new StartAsync();
		mStartAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				ppp_channel_id);
		// Snapshot of the list's visibility for the key handlers.
		isChannelListShow = llyt_channel_list.getVisibility() == View.VISIBLE;

		if (mAdvLoadingAsync != null) {
			mAdvLoadingAsync.cancel(true);
		}
		mAdvLoadingAsync = new ChangeAsync();
		// Runs on AsyncTask's default executor, while the other tasks use THREAD_POOL_EXECUTOR.
		mAdvLoadingAsync.execute(COM_OPEN_TIME);

		mHandler.sendEmptyMessage(CHANNEL_INFO_HIDE);
	}

	private ImageView iv_loading_ad;

	/**
	 * Built without a Looper, so it binds to the thread creating the activity, the main thread;
	 * background tasks post here to touch views.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			// Sent by ChangeAsync when the countdown ends: makes the playing channel the browse
			// position, fills the info bar, starts the video, and 500 ms later ADV_LOAD_COMPLETE
			// hides the loading view.
			case MEDIA_STATE_NORMAL:
				currShowChannel = currChannel
						+ savedPage * itemCount;

				GVTv tv_name = channels
						.getTvs()
						.get(currChannel
								+ savedPage * itemCount);
				tv_play_channel_name.setText(String.format(" %1$03d\t\t%2$s",
						currChannel
								+ savedPage * itemCount + 1,
						tv_name.getTvname()));
				tv_play_load_speed.setText(String
						.format(download_speed + speed));

				mHandler.removeMessages(CHANNEL_INFO_HIDE);
				mHandler.sendEmptyMessageDelayed(ADV_LOAD_COMPLETE, 500);

				mGVideoView.start();
				mGVideoView.requestFocus();
				break;

			// Focuses the list and selects the playing channel's row; the page label shows
			// savedPage, the page of the playing channel.
			case CHANNEL_LIST_SELECT:

				lv_channel_list.requestFocus();
				tv_play_page.setText((savedPage + 1) + " / " + pageCount);
				lv_channel_list.setSelection(currChannel);
				break;

			// The info bar appears only during normal playback and schedules its own hide after
			// CHANNEL_INFO_SHOWTIME; callers remove pending hides first so the delay restarts.
			case CHANNEL_INFO_SHOW:
				if (MEDIA_STATE == MEDIA_STATE_NORMAL) {

					if (channel_info.getVisibility() == View.GONE) {
						channel_info.setVisibility(View.VISIBLE);
					}

					mHandler.sendEmptyMessageDelayed(CHANNEL_INFO_HIDE,
							CHANNEL_INFO_SHOWTIME);
					isChannelInfoListShow = true;
				}
				break;

			// Hiding also ends browsing and resets currShowChannel to the playing channel, so the
			// next up/down starts from it.
			case CHANNEL_INFO_HIDE:

				if (channel_info.getVisibility() == View.VISIBLE) {
					channel_info.setVisibility(View.GONE);
				}
				isChannelInfoListShow = false;
				isChoosing = false;
				currShowChannel = currChannel
						+ savedPage * itemCount;
				break;

			// Showing the list hides the info bar and schedules the list to hide after
			// CHANNEL_LIST_SHOWTIME.
			case CHANNEL_LIST_SHOW: {

				if (llyt_channel_list.getVisibility() == View.GONE) {
					llyt_channel_list.setVisibility(View.VISIBLE);
				}

				mHandler.sendEmptyMessage(CHANNEL_INFO_HIDE);
				mHandler.sendEmptyMessageDelayed(CHANNEL_LIST_HIDE,
						CHANNEL_LIST_SHOWTIME);
				break;
			}
			// In the error state the list stays up so another channel can be picked; on hide the
			// adapter returns to the page of the playing channel.
			case CHANNEL_LIST_HIDE: {
				if (llyt_channel_list.getVisibility() == View.VISIBLE
						&& MEDIA_STATE != MEDIA_STATE_ERROR) {
					llyt_channel_list.setVisibility(View.GONE);
					currPage = savedPage;
					adapter.refreshPage(savedPage);
					isChannelListShow = false;
				}
				break;
			}
			// When Utility.checkConnected reports -1 only a notice is shown; otherwise the current
			// video stops, the loading view returns and startTask tunes the channel given by
			// currChannel and savedPage.
			case MEDIA_STATE_COMPLETE:

				if (Utility.checkConnected(LiveActivity.this) == -1) {
					String error = getResources().getString(
							R.string.network_not_connected);
					DialogPage.showDialog(LiveActivity.this, DialogPage.TYPE_INFO_NO_BTN, error, null);
				} else {

					MEDIA_STATE = MEDIA_STATE_PREPARED;
					if (mGVideoView.isPlaying()) {
						mGVideoView.stopPlayback();
						mGVideoView.destroyDrawingCache();
					}
					switchLoadingView(true);
					startTask();
				}

				break;

			// Ends the loading phase: state becomes NORMAL, the list hides and the info bar shows
			// briefly.
			case ADV_LOAD_COMPLETE:
				switchLoadingView(false);
				MEDIA_STATE = MEDIA_STATE_NORMAL;
				mHandler.sendEmptyMessage(CHANNEL_LIST_HIDE);
				mHandler.sendEmptyMessage(CHANNEL_INFO_SHOW);

				break;

			case CHANNEL_INFO_UPDATE_SPEED:
				tv_play_load_speed.setText(String.format(download_speed + speed));
				break;

			// During loading the speed is shown inside the loading view instead of the info bar.
			case LIVE_UPDATE_SPEED:
				lv_loading_adv.setDownloadSpeed(speed);
				break;

			// Gives the resolved stream URL to the video view on the main thread; obj is the
			// String from jni_callback_proc_found_device.
			case VIDEO_SET_URL:
				mGVideoView.setVideoURI(Uri.parse((String) msg.obj));
				break;

			// Fires DOUBLE_CLICK_TIME after the last digit and switches to the typed number.
			case LIVE_CHANNEL_CHANGE:
				changeChannel(resultCode);

				break;

			// Colour of the typed number: white for 0, red outside 1..totalCount, green when it
			// names a channel; with 40 channels, 41 shows red.
			case CHANNEL_SELECT_SHOW:
				if (resultCode == 0) {
					tv_play_channel_select.setTextColor(Color.WHITE);
				} else if (resultCode < 0 || resultCode > totalCount) {
					tv_play_channel_select.setTextColor(Color.RED);
				} else {
					tv_play_channel_select.setTextColor(Color.GREEN);
				}

				tv_play_channel_select.setText(resultString);

				tv_play_channel_select.setVisibility(View.VISIBLE);

				break;

			case CHANNEL_SELECT_HIDE:
				mHandler.removeMessages(CHANNEL_SELECT_SHOW);
				tv_play_channel_select.setVisibility(View.GONE);
				break;

			// Sent by InitAsync after 8 s or by InitAsync2 after 18 s or at once on failure; the
			// channel is saved by doExitAxtivity and the screen finishes when the dialog is
			// dismissed.
			case TIME_OUT: {
				Log.e("PlayActivity", "LiveActivity ------------- TIME_OUT : ");
				String temp = getResources().getString(
						R.string.info_string_time_out_error);

				if (!goingExit) {
					DialogPage.showDialog(LiveActivity.this,
							DialogPage.TYPE_INFO_NO_BTN, temp,
							new DialogPage.DialogCallBack() {

								@Override
								public void onDismiss() {

									finish();
								}

								@Override
								public void onButtonClick() {
								}

							});

					doExitAxtivity();
				}
				break;
			}

			}

			super.handleMessage(msg);
		}
	};

	/**
	 * true shows the loading overlay and clears the video view background; false hides it with
	 * INVISIBLE, keeping its layout space. Only VISIBLE and INVISIBLE are swapped, so an overlay
	 * that is GONE stays GONE.
	 */
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	public void switchLoadingView(boolean one) {

		if (one) {
			if (play_loading_view.getVisibility() == View.INVISIBLE) {
				play_loading_view.setVisibility(View.VISIBLE);
			}

			mGVideoView.setBackgroundResource(0);

		} else {
			if (play_loading_view.getVisibility() == View.VISIBLE) {
				play_loading_view.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Stops the video, cancels the background tasks and tells the application object to stop,
	 * pairing with the start call in InitAsync.
	 */
	@Override
	protected void onDestroy() {
		if (mGVideoView.isPlaying()) {
			mGVideoView.stopPlayback();
			mGVideoView.destroyDrawingCache();
		}

		if (mAdvLoadingAsync != null) {
			mAdvLoadingAsync.cancel(true);
		}
		if (mNetSpeedAsync != null) {
			mNetSpeedAsync.cancel(true);
		}

		if (mStartAsync != null) {
			mStartAsync.cancel(true);
		}

		if (mInitAsync != null) {
			mInitAsync.cancel(true);
		}

		((GVApplication) getApplication()).stop();

		super.onDestroy();
	}

	/**
	 * Runs the ad countdown while a channel loads. The worker fetches the ad list, publishes -1
	 * and waits on lock until the main thread has set totaltime and typeCount; then it publishes
	 * the seconds left about once a second while rotating ad images, and ends by posting
	 * MEDIA_STATE_NORMAL or by publishing -2 when the video never becomes ready.
	 */
	class ChangeAsync extends AsyncTask<Integer, Integer, Void> {
		/**
		 * i counts seconds in the current round, last indexes the ad shown, and sum totals the
		 * seconds of the ads before it.
		 */
		int i = 0;
		int totaltime = 0;
		int typeCount;
		int last = 0;
		int sum = 0;
		/**
		 * Released by onProgressUpdate(-1), so doInBackground reads totaltime only after the main
		 * thread has set it.
		 */
		private CountDownLatch lock;
		boolean hasAdv = true;

		@Override
		protected void onPreExecute() {
			viewSwitcher_adv.setDisplayedChild(0);
			tv_timer.setText("");

			last = 0;
			lock = new CountDownLatch(1);

			hasAdv = true;
			lv_loading_adv.reset(LiveActivity.this);

			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result) {
			lv_loading_adv.stop();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// -2 means the video never got ready: an error dialog appears, and dismissing it
			// enters the error state with the channel list open.
			if (values[0] == -2) {
				if (mAdvLoadingAsync != null) {
					mAdvLoadingAsync.cancel(true);
				}

				if (!goingExit) {
					DialogPage.showDialog(LiveActivity.this,
							DialogPage.TYPE_INFO_NO_BTN,
							getResources().getString(R.string.info_string_network_error),
							new DialogPage.DialogCallBack() {

								@Override
								public void onDismiss() {
									stopPlay();
								}

								@Override
								public void onButtonClick() {
								}
							});
				}
			} else if (values[0] == -1) {
				// Without ads the countdown lasts 10 seconds and shows a fixed image.
				totaltime = hasAdv ? advlist.getTotaltime() : 10;
				tv_timer.setText(totaltime + "");

				typeCount = hasAdv ? advlist.getTypes().size() : 1;
				lock.countDown();
			} else if (!isCancelled()) {
				// Any other value is the seconds left; the image shown is the ad at index last, or
				// the built-in drawable when there are no ads.
				if (viewSwitcher_adv.getDisplayedChild() == 0) {
					viewSwitcher_adv.setDisplayedChild(1);
				}
				if (hasAdv) {
					String url = advlist.getTypes().get(last).getUrl();
					MainActivity.mImageLoader.DisplayImage(url, iv_loading_ad);
				} else {
					iv_loading_ad.setBackgroundResource(R.drawable.img_ad);
				}

				tv_timer.setText("" + values[0]);

				lv_loading_adv.setDownloadSpeed(speed);
			}

			super.onProgressUpdate(values);
		}

		@SuppressLint("NewApi")
		@Override
		protected Void doInBackground(Integer... params) {
			Log.e(TAG, "LiveActivity ----------doInBackground");

			try {
				// A failure or an empty list is not fatal; the countdown simply runs without ads.
				advlist = Functions.getAdvList(LiveActivity.this, "TC1");
				if(advlist==null || advlist.getTypes().size()<=0)
					hasAdv = false;
			} catch (Exception e1) {
				hasAdv = false;
				e1.printStackTrace();
			}

			publishProgress(-1);

			try {
				lock.await();
			} catch (Exception e1) {
			}

			if (isCancelled()) {
				return null;
			}

			isAdvDownloaded = true;

			boolean isFirst = true;
			int count = 50;
			// The first round always runs the full totaltime even if the video is ready; later
			// rounds end as soon as isVideoPrepared is set. After the first round, count allows 50
			// more ticks of about a second before giving up.
			do {
				// after the first full round, start playing as soon as the video is ready
				if (i >= totaltime || isCancelled()
						|| (!isFirst && isVideoPrepared)) {
					if (!isCancelled()) {
						mHandler.sendEmptyMessage(MEDIA_STATE_NORMAL);
					}
					return null;
				}

				if (hasAdv) {
					// Moves to the next ad once its time is used, wrapping to the first; with ad
					// times 3 and 5 in a 10-second round, ad 1 takes over at i = 3 and ad 0 again
					// at i = 8.
					if (i >= advlist.getTypes().get(last).getTime() + sum) {
						sum += advlist.getTypes().get(last).getTime();
						last++;
						if (last >= typeCount) {
							last = 0;
						}
					}
				}

				try {
					// Shows the seconds left, so a 10-second round displays 10 down to 1.
					publishProgress(totaltime - i);
					Thread.sleep(999);
					i++;

					if (!isFirst) {
						count--;
					}

				} catch (Exception e1) {
				}
				// Round finished: the countdown restarts from the first ad.
				if (i >= totaltime) {
					isFirst = false;
					i = 0;
					last = 0;
					sum = 0;
				}
			} while (count > 0 || isVideoPrepared);

			// the video never became ready in time
			publishProgress(-2);

			return null;
		}

		@Override
		protected void onCancelled() {
			lv_loading_adv.stop();
			super.onCancelled();
		}
	}

	/**
	 * Moves the list to the next page when one exists, refreshing the adapter and page label;
	 * returns false on the last page so callers keep the selection.
	 */
	protected boolean nextPage() {
		boolean next = false;
		if (currPage < pageCount - 1) {
			currPage++;
			adapter.refreshPage(currPage);
			tv_play_page.setText((currPage + 1) + " / " + pageCount);
			next = true;
		}
		return next;
	}

	protected boolean previousPage() {
		boolean previous = false;
		if (currPage > 0) {
			currPage--;
			adapter.refreshPage(currPage);
			tv_play_page.setText((currPage + 1) + " / " + pageCount);
			previous = true;
		}
		return previous;
	}

	/**
	 * Loads the channel list, reusing the copy cached on the application object, and arms an 8 s
	 * TIME_OUT that is removed once a list arrives.
	 */
	class InitAsync extends AsyncTask<Integer, Void, GVTvList> {
		@Override
		protected void onPreExecute() {
			mHandler.removeMessages(TIME_OUT);
			mHandler.sendEmptyMessageDelayed(TIME_OUT, 8000);
			goingExit = false;

			Log.i("test", " onPreExecute ... ... ... .., goingExit="
					+ goingExit);

		};

		@Override
		protected void onPostExecute(GVTvList result) {

			Log.i("test", " onPostExecute ... ... ... ... result = " + result
					+ ", goingExit=" + goingExit);

			// A null result leaves TIME_OUT pending, so the timeout dialog ends the screen.
			if (result != null && !goingExit) {

				totalCount = result.getTvs().size();

				mHandler.removeMessages(TIME_OUT);

				if (totalCount <= 0) {

					String temp = getResources().getString(
							R.string.info_string_show_tvlist_error);
					DialogPage.showDialog(LiveActivity.this,
							DialogPage.TYPE_INFO_NO_BTN, temp,
							new DialogPage.DialogCallBack() {

								@Override
								public void onDismiss() {

									finish();
								}

								@Override
								public void onButtonClick() {
								}

							});

				} else {

					SharedPreferences settings = getSharedPreferences(
							SETTING_CHANNEL, Context.MODE_PRIVATE);
					String code = settings.getString(LAST_CHANNEL, "");

					currPage = 0;
					currChannel = 0;
					// Looks up the saved channel code to restore the position; index 15 gives page
					// 1, row 5. Without a match playback starts at channel 0.
					if (code != null && !code.equals("")) {

						for (int i = 0; i < result.getTvs().size(); i++) {
							GVTv tv = result.getTvs().get(i);
							if (code.equals(tv.getTvcode())) {
								currPage = i / itemCount;
								currChannel = i % itemCount;
								break;
							}
						}

					}

					MEDIA_STATE = MEDIA_STATE_PREPARED;

					savedPage = currPage;
					adapter = new ChannelAdapter(LiveActivity.this);
					// Rounds up: 23 channels give 3 pages, 20 give 2.
					pageCount = (totalCount % itemCount) == 0 ? totalCount / itemCount
							: (totalCount / itemCount + 1);

					adapter.setList(channels.getTvs());
					adapter.setData(currPage, pageCount, itemCount, channels
							.getTvs().size(), 0);
					lv_channel_list.setAdapter(adapter);

					tv_play_total.setText(String.format(" 共 : %1$d"
							+ total_channel, channels.getTvs().size()));
					tv_play_page.setText((currPage + 1) + " / " + pageCount);
					startTask();

					((GVApplication) getApplication()).start();
					if (mNetSpeedAsync != null) {
						mNetSpeedAsync.cancel(true);
					}
					mNetSpeedAsync = new NetSpeedAsync();
					mNetSpeedAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				}

				super.onPostExecute(result);
			}
		}

		@Override
		protected GVTvList doInBackground(Integer... params) {

			if (!isCancelled()) {
				try {

					// Fetched only when the application holds no list yet, so reopening this
					// screen reuses it.
					if (((GVApplication) getApplication()).getChannels() == null) {
						((GVApplication) getApplication())
								.setChannels(Functions.getTVList(
										LiveActivity.this, 2));
					}

					channels = ((GVApplication) getApplication())
							.getChannels();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// If loading throws, channels keeps its earlier value, which is null on the first run.
			return channels;
		}
	}

	/**
	 * Restarts the stream server after the parser reports -2: stops the parser, waits 3 s,
	 * reinitialises it and retries startTask on success; failure, or no answer within 18 s, raises
	 * TIME_OUT.
	 */
	class InitAsync2 extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected void onPreExecute() {
			mHandler.removeMessages(TIME_OUT);
			mHandler.sendEmptyMessageDelayed(TIME_OUT, 18000);

			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			PlayUriParser.getHttpUri().stopPlay();
			Log.i("LiveActivity", " PlayUriParser.getHttpUri().stopPlay() ... ... ... ...");

			try {
				Thread.sleep(3000);
			} catch (Exception e) {

			}

			Log.i("LiveActivity", " PlayUriParser.getHttpUri().initServer ... ... ... ...");

			int ret = PlayUriParser.getHttpUri().initServer(false);
			if (ret != 0) {
				mHandler.removeMessages(TIME_OUT);
				mHandler.sendEmptyMessage(TIME_OUT);

				ret = -1;

			} else {
				mHandler.removeMessages(TIME_OUT);
				ret = 0;
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (result != -1 && !goingExit) {
				startTask();

				super.onPostExecute(result);
			}
		}

	}

	/**
	 * Records its thread id on the application, since jni_callback_proc_found_device accepts only
	 * results arriving on the thread recorded here, then asks the parser for the channel's stream;
	 * params[0] is the channel id from startTask.
	 */
	class StartAsync extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... params) {

			Log.e(TAG,"--------StartAsync----doInBackground -- waiting ... |" + Thread.currentThread().getId());
			((GVApplication) getApplication())
					.setThread_id2(Thread.currentThread().getId());
			if (!isCancelled() && !goingExit) {

				PlayUriParser.getHttpUri().setPlayUri(uri1, 2, params[0]);
				PlayUriParser.getHttpUri().startToHttpUri();

			}

			return null;
		}
	}

	/**
	 * Polls NetTraffic every 350 ms until cancelled, updating the info bar while it is visible and
	 * not browsing, and the loading view until the first countdown starts.
	 */
	class NetSpeedAsync extends AsyncTask<Void, Void, Void> {

		int previous = 0;

		@Override
		protected Void doInBackground(Void... params) {

			while (!isCancelled()) {

				try {

					if (channel_info.getVisibility() == View.VISIBLE
							&& !isChoosing) {
						mHandler.sendEmptyMessage(CHANNEL_INFO_UPDATE_SPEED);
					}

					if (!isAdvDownloaded) {

						mHandler.sendEmptyMessage(LIVE_UPDATE_SPEED);

					}

					speed = NetTraffic.getSpeed();

					Thread.sleep(350);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return null;
		}

	}

	/**
	 * Returns true for keys it consumes; volume keys and up/down browsing leave handler false, so
	 * the default handling also sees them.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handler = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			
			// MENU toggles the list; opening it also clears any typed number.
			if (MEDIA_STATE != MEDIA_STATE_INII) {
				if (isChannelListShow) {
					mHandler.sendEmptyMessage(CHANNEL_LIST_HIDE);
				} else {
					mHandler.removeMessages(CHANNEL_LIST_HIDE);
					mHandler.sendEmptyMessage(CHANNEL_LIST_SHOW);
					mHandler.sendEmptyMessageDelayed(CHANNEL_LIST_SELECT,
							CHANNEL_LIST_SELECTION_DELAY);

					resultString = new StringBuffer("");
					waitDouble = true;
					resultCode = -1;
					mHandler.sendEmptyMessageDelayed(CHANNEL_SELECT_HIDE, 300);
				}

				isChannelListShow = !isChannelListShow;
			}

			handler = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

			// Confirm: with a typed number it switches now instead of waiting; while browsing it
			// switches to the shown channel, adding 1 because changeChannel takes 1-based numbers;
			// otherwise it shows the info bar for the playing channel.
			if (tv_play_channel_select.getVisibility() == View.VISIBLE) {
				mHandler.removeMessages(LIVE_CHANNEL_CHANGE);
				changeChannel(resultCode);
			} else if (isChoosing) {
				changeChannel(currShowChannel + 1);
			} else {
				if (channels != null) {
					GVTv tv_name = channels
							.getTvs()
							.get(currChannel
									+ savedPage * itemCount);
					tv_play_channel_name.setText(String.format(" %1$03d\t\t%2$s",
							currChannel
									+ savedPage * itemCount + 1,
							 tv_name.getTvname()));
					tv_play_load_speed.setText(String
							.format(download_speed + speed));
					mHandler.removeMessages(CHANNEL_INFO_HIDE);
					mHandler.sendEmptyMessage(CHANNEL_INFO_SHOW);
				}
			}

			handler = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the list first, then the info bar; when neither is up the key falls to
			// the default handling, which leads to onBackPressed.
			if (isChannelListShow) {
				isChannelListShow = !isChannelListShow;
				mHandler.sendEmptyMessage(CHANNEL_LIST_HIDE);
				handler = true;
			} else if (isChannelInfoListShow) {
				isChannelInfoListShow = !isChannelInfoListShow;
				mHandler.sendEmptyMessage(CHANNEL_INFO_HIDE);
				handler = true;
			}

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			} else {
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			}
		} else if (keyCode >= KeyEvent.KEYCODE_0
				&& keyCode <= KeyEvent.KEYCODE_9 && MEDIA_STATE != MEDIA_STATE_ERROR) {

			// At most three digits: a fourth press starts a new number. The first digit arms
			// LIVE_CHANNEL_CHANGE for DOUBLE_CLICK_TIME; each further digit restarts that delay
			// and appends, so pressing 1 then 2 switches to channel 12 three seconds after the 2.
			if (resultString.length() >= 3) {
				resultString = new StringBuffer("");
				waitDouble = true;
				resultCode = -1;

				mHandler.removeMessages(LIVE_CHANNEL_CHANGE);

			}

			if (resultString.length() < 3
					&& resultCode < 100
					&& MEDIA_STATE != MEDIA_STATE_INII) {

				if (waitDouble) {
					waitDouble = false;
					resultCode = keyCode - KeyEvent.KEYCODE_0;
					mHandler.sendEmptyMessageDelayed(LIVE_CHANNEL_CHANGE,
							DOUBLE_CLICK_TIME);
				} else {
					mHandler.removeMessages(LIVE_CHANNEL_CHANGE);
					mHandler.sendEmptyMessageDelayed(LIVE_CHANNEL_CHANGE,
							DOUBLE_CLICK_TIME);
					if (resultCode >= 0) {
						resultCode = resultCode * 10 + keyCode
								- KeyEvent.KEYCODE_0;
					}

				}

				resultString.append(keyCode - KeyEvent.KEYCODE_0);
				mHandler.sendEmptyMessage(CHANNEL_SELECT_SHOW);
			}

		} else if (llyt_channel_list.getVisibility() == View.GONE && MEDIA_STATE == MEDIA_STATE_NORMAL) {
			
			// Up/down with the list hidden browse channels in the info bar, wrapping from the
			// first channel to the last and back; nothing plays until confirm.
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				currShowChannel--;
				if (currShowChannel < 0) {
					currShowChannel = totalCount - 1;
				}
				showChannelInfo(currShowChannel);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				currShowChannel++;
				if (currShowChannel >= totalCount) {
					currShowChannel = 0;
				}
				showChannelInfo(currShowChannel);
			}

		}

		if (!handler) {

			return super.onKeyDown(keyCode, event);

		} else {
			return true;
		}
	}

	/**
	 * Shows the channel at absolute index channel in the info bar, with the hint text in place of
	 * the speed; entering browse mode, or browsing with digits typed, clears the digit entry.
	 */
	private void showChannelInfo(int channel) {

		if (!isChoosing || resultString.length() > 0) {
			resultString = new StringBuffer("");
			waitDouble = true;
			resultCode = -1;
			mHandler.sendEmptyMessageDelayed(CHANNEL_SELECT_HIDE, 100);

		}
		isChoosing = true;

		mHandler.removeMessages(CHANNEL_INFO_HIDE);

		GVTv tv_name = channels.getTvs().get(channel);
		tv_play_channel_name.setText(String.format(" %1$03d\t\t%2$s",
				channel + 1, tv_name.getTvname()));
		tv_play_load_speed.setText(click_change_channel);

		mHandler.sendEmptyMessage(CHANNEL_INFO_SHOW);

	}

	/**
	 * result is a 1-based channel number; 23 gives temp 22, page 2, row 2. Values outside
	 * 1..totalCount change nothing but still clear the digit entry.
	 */
	private void changeChannel(int result) {

		Log.e(TAG, "****changeChannel********** " + result);
		mHandler.removeMessages(LIVE_CHANNEL_CHANGE);
		if (result > 0 && result <= totalCount) {
			int temp = (result - 1);
			currPage = temp / itemCount;
			savedPage = currPage;

			currChannel = temp % itemCount;

			adapter.refreshPage(currPage);

			ppp_channel_id = channels
					.getTvs()
					.get(currChannel
							+ savedPage * itemCount).getTvurl();

			mHandler.sendEmptyMessage(MEDIA_STATE_COMPLETE);
			mHandler.sendEmptyMessageDelayed(CHANNEL_LIST_HIDE, 300);

		}

		resultString = new StringBuffer("");
		waitDouble = true;
		resultCode = -1;
		mHandler.sendEmptyMessageDelayed(CHANNEL_SELECT_HIDE, 500);

	}

	/**
	 * When connectivity is reported lost, the video stops and any open DialogPage dialog is
	 * replaced with a network notice; dismissing it enters the error state through stopPlay.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onReceive(Intent intent) {
		boolean isActive = intent.getBooleanExtra("isActive", false);
		String action = intent.getAction();
		if (action.equals(ConnectionChangeReceiver.TAG)) {
			if (!isActive) {
				if (mGVideoView.isPlaying()) {
					mGVideoView.stopPlayback();
					mGVideoView.destroyDrawingCache();
				}

				Fragment prev = getFragmentManager().findFragmentByTag(DialogPage.TAG);
				if (prev != null) {
					DialogFragment df = (DialogFragment) prev;
					df.dismiss();
				}

				DialogPage.showDialog(this, DialogPage.TYPE_INFO_NO_BTN, getResources()
						.getString(R.string.network_not_connected), new DialogPage.DialogCallBack() {
					@Override
					public void onDismiss() {
						stopPlay();
				}

					@Override
					public void onButtonClick() {
					}
				});

			}

		}
	}

	/**
	 * Exiting asks for confirmation only during normal playback; while loading or after an error
	 * it exits at once. Either way doExitAxtivity saves the channel first.
	 */
	@Override
	public void onBackPressed() {

		if (MEDIA_STATE == MEDIA_STATE_NORMAL) {
			DialogPage1.showDialog1(this, getResources().getString(
							R.string.info_string_msg_exit),
					new DialogPage1.DialogCallBack1() {

						@Override
						public void onOK() {
							doExitAxtivity();
							LiveActivity.super.onBackPressed();

						}

						@Override
						public void onDismiss() {

						}
					}, "out");
		} else {
			doExitAxtivity();
			super.onBackPressed();
		}

	}

	/**
	 * Marks the screen as leaving, cancels the countdown and stream tasks, and saves the playing
	 * channel's code for InitAsync to restore; saving is skipped when the index lies beyond the
	 * list.
	 */
	private void doExitAxtivity() {

		Log.e(TAG, "LiveActivity ------------- doExitAxtivity ----------");
		mHandler.removeMessages(TIME_OUT);

		goingExit = true;
		if (mAdvLoadingAsync != null) {
			mAdvLoadingAsync.cancel(true);
		}
		if (mStartAsync != null) {
			mStartAsync.cancel(true);
		}

		if (channels != null
				&& channels.getTvs().size() > currChannel
						+ savedPage * itemCount) {
			
			SharedPreferences settings = getSharedPreferences(SETTING_CHANNEL, Context.MODE_PRIVATE);
			settings.edit().putString(
					LAST_CHANNEL,
					channels
							.getTvs()
							.get(currChannel
									+ savedPage * itemCount).getTvcode()).commit();
		}
	}

	private void switchAdvView(boolean one) {
		if (!one) {
			if (mGVideoView.getVisibility() == View.VISIBLE) {
				mGVideoView.startAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.fade_out));
			}
		} else {
			if (mGVideoView.getVisibility() == View.INVISIBLE) {
				mGVideoView.startAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.fade_in));
			}
		}
	}

	/**
	 * Enters the error state: stops the video, shows the plain background, hides the loading view,
	 * cancels the countdown and opens the channel list on the playing channel; CHANNEL_LIST_HIDE
	 * leaves the list open while in this state.
	 */
	private void stopPlay() {
		if (mGVideoView.isPlaying()) {
			mGVideoView.stopPlayback();
			mGVideoView.destroyDrawingCache();
		}

		mGVideoView.setBackgroundResource(R.color.color_main_bg);

		MEDIA_STATE = MEDIA_STATE_ERROR;

		switchLoadingView(false);

		if (mAdvLoadingAsync != null) {
			mAdvLoadingAsync.cancel(true);
		}

		isChannelListShow = true;

		mHandler.removeMessages(CHANNEL_LIST_HIDE);
		mHandler.sendEmptyMessage(CHANNEL_LIST_SHOW);
		mHandler.sendEmptyMessageDelayed(CHANNEL_LIST_SELECT,
				CHANNEL_LIST_SELECTION_DELAY);

	}

	/**
	 * Channel id passed to StartAsync; startTask overwrites this starting value from the selected
	 * channel.
	 */
	int ppp_channel_id = 1170;

	/**
	 * Receives the parser's answer for a stream request: -2 restarts the server through
	 * InitAsync2, 0 with a non-empty URL starts playback via VIDEO_SET_URL, and anything else
	 * shows an error that leads to stopPlay.
	 */
	@Override
	public void jni_callback_proc_found_device(int type, String http) {

		Log.e("live", "PlayUriParser  GET HTTP URL:" + type + " " + http
				+ " -----  |" + Thread.currentThread().getId() + "|"
				+ ((GVApplication) getApplication()).getThread_id2());
		// Answers count only on the thread recorded by the latest StartAsync and while not
		// exiting, so results from superseded requests are dropped.
		if (((GVApplication) getApplication()).getThread_id2() == Thread
				.currentThread().getId() && !goingExit) {

			if (type == -2) {

				if (mInitAsync2 != null) {
					mInitAsync2.cancel(true);
				}
				mInitAsync2 = new InitAsync2();

				mInitAsync2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			} else if (type == 0 && !Utils.isEmpty(http)) {

				sendMessage(VIDEO_SET_URL, 0, http, 0);

			} else if (!goingExit) {

				String temp = getResources().getString(
						R.string.info_string_show_videoplsy_error);
				DialogPage.showDialog(LiveActivity.this,
						DialogPage.TYPE_INFO_NO_BTN, temp,
						new DialogPage.DialogCallBack() {

							@Override
							public void onDismiss() {
								stopPlay();
							}

							@Override
							public void onButtonClick() {
							}

						});
			}
		}
	}

	/**
	 * Posts a message carrying what, arg1 and obj; a positive where is a delay in milliseconds,
	 * zero or less posts at once.
	 */
	private void sendMessage(int msg, int arg, Object obj, int where) {
		Message message = new Message();
		message.what = msg;
		message.arg1 = arg;
		message.obj = obj;
		if (where > 0) {
			mHandler.sendMessageDelayed(message, where);
		} else {
			mHandler.sendMessage(message);
		}
	}
	

	/**
	 * Leaving with the home key saves the channel and finishes instead of keeping the player in
	 * the background.
	 */
	@Override
	protected void onUserLeaveHint() {

		Log.e(TAG, "LiveActivity ------------- onUserLeaveHint");
		setResult(RESULT_OK);

		doExitAxtivity();
		
		finish();
	}

}
