/*
 * Plays a multi-episode video in a GVideoView, one episode at a time, and returns the viewing
 * position to the caller as the activity result. onPostCreate registers the player listeners and
 * this activity as the PlayUriParser callback, then calls startTask, which starts a StartAsync
 * thread to request a play URI and a LoadingAsync that polls buffering. The parser answers through
 * jni_callback_proc_found_device, which posts VIDEO_SET_URL to mHandler. Once onPrepared sets
 * isVideoPrepared, LoadingAsync posts MEDIA_SWITCH_PLAY to start playback, and NetSpeedAsync then
 * refreshes the info panel and watches seeks. Finishing an episode advances startDrama and reruns
 * startTask, and every exit path goes through doExitAxtivity, which sets goingExit so pending
 * tasks and callbacks stop.
 */
package com.elvalin.custom.player;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvalin.custom.networktraffic.NetTraffic;
import com.dortetor.android.main2.GVApplication;
import com.dortetor.android.main2.R;
import com.dortetor.android.model.BaseActivity;
import com.dortetor.android.model.GVDrama;
import com.dortetor.android.model.GVList;
import com.dortetor.android.model.GVideo;
import com.dortetor.android.pages.DialogPage;
import com.dortetor.android.pages.DialogPage1;
import com.dortetor.android.utils.Utils;
import com.dortetor.android.views.GVideoView;
import com.dortetor.android.views.LoadingView;
import com.dortetor.network.ConnectionChangeReceiver;
import com.dortetor.network.MemoryReceiver;

public class MovieActivity extends BaseActivity implements PlayUriParser.uriCallBack {
	public static final String TAG = "PlayActivity";
	private GVideoView mGVideoView;
	/**
	 * Play source handed to the parser together with the episode's channel id in StartAsync.run.
	 */
	String uri1 = "http://10.0.3.115/style.mp4";
	
	private View play_loading_view, rlyt_play_info_panel;
	
	private TextView tv_play_channel_name, tv_play_load_speed, tv_play_time;
	/**
	 * Channel id of the current episode; startTask overwrites it from the track before each start,
	 * and LoadingAsync polls buffer status with it.
	 */
	int ppp_channel_id = 1170;
	
	
	/**
	 * Static, so other classes can read it without an instance; onCreate and onResume set it and
	 * onStop clears it.
	 */
	public static boolean isRunning = false;
	private LoadingView lv_loading_normal = null;
	private ProgressBar progressbar;
	private SeekBar movie_play_progress;
	private Button movie_play_btn;
	
	private String download_speed = "";
	
    /**
     * Playback phase. It is MEDIA_PREPARED while a URI is being resolved, MEDIA_LOADED once the
     * URI is set, and MEDIA_SWITCH_PLAY while playing; most key handling and panel updates check
     * for MEDIA_SWITCH_PLAY. Several of the constants below also serve as mHandler message codes.
     */
    private int MEDIA_STATE = 0;
    private final int MEDIA_PREPARED = 0;
    private final int MEDIA_SWITCH_PLAY = 1;
    private final int MEDIA_COMPLETE = 2; 
    private final int MEDIA_LOADED = 3;
    private final int CHANNEL_INFO_SHOW = 4;
    private final int CHANNEL_INFO_HIDE = 5;
    private final int ADV_LOAD_COMPLETE = 8;
    private final int CHANNEL_INFO_UPDATE_SPEED = 9;
    private final int LIVE_UPDATE_SPEED = 10;
    private final int VIDEO_SET_URL = 11;
    private final int TIME_OUT = 28;
    private int VEDIO_FORWARD_TIME = 10000;	// 默认10秒，具体时间在获取视频的长度时重新算出
    private final int CHANNEL_INFO_SHOWTIME = 5000;
    
	private GVideo mGVideo;
	/**
	 * Index of the episode now playing; it becomes -1 when the last episode has finished, which
	 * doExitAxtivity reads as "series complete".
	 */
	private int startDrama;
	/**
	 * Index the activity was opened with; only this episode may resume from a saved position, and
	 * doExitAxtivity compares against it.
	 */
	private int mstartDrama;
	private int totalDrama;
	/**
	 * Both in milliseconds; totalTime stays 0 until onPrepared, which suppresses progress updates
	 * in updateInfo and refreshProgress.
	 */
	private long currTime = 0, totalTime = 0;
	private String totalTimeString;
	
	private LoadingAsync mLoadingAsync = null;
	private NetSpeedAsync mNetSpeedAsync = null;
    private InitAsync mInitAsync = null;
	private StartAsync mStartAsync = null;
    
    private boolean isVideoPrepared = false;
    private boolean isPlaying = false;
    private boolean goingExit = false; 
    private String speed;
    private boolean isSwitching = false; // 正在快进/快退
    private long currShowTime = 0;	// 快进/快退的目标时间
    private long lastcurrShowTime = 0;
    private boolean isJumping = false; // 正在跳转到目标时间
    private boolean isListening = false; // 跳转后检测播放是否恢复
    
	/**
	 * Reads the video and start index from the launching intent; the "video" extra is required,
	 * because a missing one leaves mGVideo null and getSizeOfTracks then fails.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pageview_main_play2);
		
    	Intent intent = getIntent();
    	mGVideo = (GVideo)intent.getSerializableExtra("video");
    	startDrama = intent.getIntExtra("index", 0);
    	mstartDrama = startDrama;
		totalDrama = mGVideo.getSizeOfTracks();		// 总集数
		this.mGVideoView = (GVideoView) this
				.findViewById(R.id.play_gvideoview);

		play_loading_view = findViewById(R.id.play_rlyt_loading);
		lv_loading_normal = (LoadingView)play_loading_view.findViewById(R.id.loadingview_loading_normal1);
		lv_loading_normal.initView(this);
		
		rlyt_play_info_panel = findViewById(R.id.llyt_play_info);
		tv_play_channel_name = (TextView)(rlyt_play_info_panel.findViewById(R.id.tv_play_channel));
		tv_play_load_speed = (TextView)(rlyt_play_info_panel.findViewById(R.id.tv_play_speed));
		movie_play_progress = (SeekBar)(rlyt_play_info_panel.findViewById(R.id.movie_play_progress));
		tv_play_time = (TextView)(rlyt_play_info_panel.findViewById(R.id.tv_play_time));
		movie_play_btn = (Button)(rlyt_play_info_panel.findViewById(R.id.movie_play_btn));
		progressbar = (ProgressBar) rlyt_play_info_panel.findViewById(R.id.iv_playinfo_progress);
		
		// Label prefix; the measured speed string is appended to it wherever the speed text is
		// set.
		download_speed = this.getResources().getString(R.string.string_download_speed);
		speed = "";
		totalTimeString = "00:00:00";
		isRunning = true;
	}
	
	@Override
	protected void onResume() {
		isRunning = true;
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		isRunning = false;
		super.onStop();
	}
	
	/**
	 * Listeners are registered before startTask runs, so the first episode's prepare, completion
	 * and error events are caught.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
      
		super.onPostCreate(savedInstanceState);

		mGVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.e("test", " onPrepared ...          "+mGVideoView.getDuration());
				totalTime = mGVideoView.getDuration();
				// The seek step scales with episode length. A 40-minute episode is 2,400,000 ms,
				// which is above 1,000,000 but not above 3,000,000, so each rewind or fast-forward
				// press moves 20 s.
				if(totalTime > 3000000 ){
					VEDIO_FORWARD_TIME = 30000;
				} else if(totalTime > 1000000 ){
					VEDIO_FORWARD_TIME = 20000;
				} else
					VEDIO_FORWARD_TIME = 10000;
				isVideoPrepared = true;
				totalTimeString = millisTimeToDotFormat(totalTime, false, false);
				// A seek landing within 5 ms of the end is treated as a finished episode. Any
				// other seek sets isListening, so NetSpeedAsync waits for the position to move
				// before dropping the seek spinner.
				mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				    @SuppressLint("NewApi")
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						if((currShowTime + 5) >= totalTime){
							mp.reset();
							mHandler.sendEmptyMessage(MEDIA_COMPLETE);
							isJumping = false;
							isListening = false;
						} else {
							isListening = true;
						}
					}
				});
			}
		});
		mGVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.e("test---", "------------onCompletion = isSwitching = " + isSwitching);
				if(!isSwitching){	// 非手动终止, 一集完播完
					// The time label is written with the final position before currTime and
					// totalTime are zeroed for the next episode.
					mp.reset();
					tv_play_time.setText(String.format("%1$s / %2$s", millisTimeToDotFormat(currTime, false, false), millisTimeToDotFormat(totalTime, false, false)));
					currTime = 0;
					totalTime = 0;
					mHandler.sendEmptyMessage(MEDIA_COMPLETE);
				} 
			}
		});
		// Returning true marks the error as handled, so MediaPlayer does not go on to call the
		// completion listener. Clearing the seek flags re-enables the rewind and fast-forward
		// keys.
		mGVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e("test", " onError ... "+what + "," + extra+",MEDIA_STATE = " + MEDIA_STATE);
				isSwitching = false;
				isJumping = false;
		        return true;
			}
		});
		
		// Makes this activity the receiver of the parser's jni_callback_proc_found_device results.
		PlayUriParser.getHttpUri().setCallBack(this);
		MEDIA_STATE = MEDIA_PREPARED;
	      
        currTime = 0;
        totalTime = 0;
      
        goingExit = false;
        isListening = false;
        isJumping = false;
        lastcurrShowTime = -1;
        // Cancels a server restart left from an earlier run and clears the view before the first
        // start.
        if(null != mInitAsync)
        	mInitAsync.cancel(true);
        this.mGVideoView.stopPlayback();
        this.mGVideoView.setDrawingCacheEnabled(true);
        this.mGVideoView.destroyDrawingCache();
        
        startTask();
        
        ((GVApplication) getApplication()).start();
        if(null != mNetSpeedAsync)
        	mNetSpeedAsync.cancel(true);
        // Running on the thread pool keeps this endless loop from holding the serial executor that
        // LoadingAsync's execute() uses.
        mNetSpeedAsync = new NetSpeedAsync();
        mNetSpeedAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Log.i("MovieActivity", " oPostnCreate ... ... ... ...");
	}
	    
	/**
	 * Starts loading the episode at startDrama: it resets the prepared and playing flags, takes
	 * that track's channel id, and then, unless an exit is under way, launches a fresh URI request
	 * and a fresh buffering poll. The argument passed to LoadingAsync is not read.
	 */
	public void startTask(){
		MEDIA_STATE = MEDIA_PREPARED;
		isPlaying = false;
		isVideoPrepared = false;
		ppp_channel_id = mGVideo.getTracks().get(startDrama).getUrl();
		Log.e("test", "------------- startTask    channel_id = " + ppp_channel_id);
        if(!goingExit){
            // Flagging the previous runnable only stops it if it has not yet reached its check in
            // run.
            if(null!=mStartAsync) mStartAsync.setFlag(true);
            mStartAsync = new StartAsync( ppp_channel_id);
            new Thread(mStartAsync).start();
            
            if(null != mLoadingAsync)
            	mLoadingAsync.cancel(true);
            mLoadingAsync = new LoadingAsync();
            mLoadingAsync.execute(5);
        }
		progressbar.setVisibility(View.GONE);
	}
	    
	/**
	 * Showing the overlay also posts CHANNEL_INFO_HIDE, so the info panel never sits on top of the
	 * loading view.
	 */
	@SuppressLint("NewApi")
	public void switchLoadingView(boolean loading) {
		if (loading == true) {
			mHandler.sendEmptyMessage(CHANNEL_INFO_HIDE);
			if(play_loading_view.getVisibility() == View.GONE){
				play_loading_view.setVisibility(View.VISIBLE);
			}
		} else {
			if(play_loading_view.getVisibility() == View.VISIBLE){
				play_loading_view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Created on the main thread, so every case runs on the UI thread; background tasks and player
	 * callbacks post here to touch views.
	 */
	public Handler mHandler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted 260 ms after MEDIA_SWITCH_PLAY. It removes the loading overlay and shows the
			// info panel 300 ms later.
			case ADV_LOAD_COMPLETE:
		        MEDIA_STATE = MEDIA_SWITCH_PLAY;
                updateInfo();
				switchLoadingView(false);
				mHandler.sendEmptyMessageDelayed(CHANNEL_INFO_SHOW, 300);
    			break;
			case MEDIA_COMPLETE:
				// 一集播放到结束时发送
                isSwitching = false;
	            MEDIA_STATE = MEDIA_PREPARED;
                if(mGVideoView.isPlaying()){
                	mGVideoView.stopPlayback();
                    mGVideoView.destroyDrawingCache();
                }
                // Moves to the next episode. With 3 episodes, finishing index 2 makes startDrama
                // 3, which is not below totalDrama, so the activity exits with code 0.
                startDrama++;
                boolean over = false;
    	        if(startDrama>=totalDrama) {	// 判断是否全部播放完毕，是，结束此影剧
    	        	startDrama = -1;
        			Log.e(TAG, "++++ MEDIA_COMPLETE +++ startDrama = -1;");
        			doExitAxtivity(0);
    	        	finish();
    	        	over = true;
    	        }
                if(!over) {
            		switchLoadingView(true);
                    startTask();
                }
				break;			
			// Starts playback of the prepared episode; the title adds the episode number only when
			// the video has tracks.
			case MEDIA_SWITCH_PLAY:
				tv_play_channel_name.setText(String.format((mGVideo.getTracks().size() > 0) ? "\t %1$s\t\t\t第%2$d集" : "\t %1$s", mGVideo.getName(),
						mGVideo.getTracks().get(startDrama).getNumber()));
				tv_play_load_speed.setText(download_speed + speed);	
				mHandler.sendEmptyMessageDelayed(ADV_LOAD_COMPLETE, 260);
				mGVideoView.start();
				mGVideoView.requestFocus();
				movie_play_btn.setEnabled(true);
				isPlaying = true;
				break;
			// msg.obj is the URI string from the parser callback. The saved position applies only
			// when the current episode is the one the activity opened with, that episode is the
			// video's last played one, and a positive duration was saved. For example, opening at
			// index 2 with lastVideo 2 and lastDuration 125000 seeks to 00:02:05.
			case VIDEO_SET_URL:
				MEDIA_STATE = MEDIA_LOADED;
                mGVideoView.setVideoURI(Uri.parse((String)msg.obj));
                GVDrama drama = mGVideo.getTracks().get(startDrama);
                currTime = 0;
                if(mstartDrama == startDrama){
                	if(mstartDrama == mGVideo.getLastVideo() && drama.getLastDuration()>0){
                		currTime = drama.getLastDuration();
                		mGVideoView.seekTo((int)currTime);
                	}
                } else{
                	// 非默认集数
                	if(startDrama == mGVideo.getLastVideo()) // 换集了，从头开始播放
                		drama.setLastDuration(0);
                }
				break;			
			// Only shown while playing; each show schedules a hide after CHANNEL_INFO_SHOWTIME
			// (5000 ms).
			case CHANNEL_INFO_SHOW:
				if(MEDIA_STATE == MEDIA_SWITCH_PLAY){
					if(rlyt_play_info_panel.getVisibility() == View.GONE){
						rlyt_play_info_panel.setVisibility(View.VISIBLE);
					}
					mHandler.sendEmptyMessageDelayed(CHANNEL_INFO_HIDE, CHANNEL_INFO_SHOWTIME);
				}
				break;
			case CHANNEL_INFO_HIDE:
				// Kept visible while a seek is still being confirmed; NetSpeedAsync posts another
				// hide once the seek resolves.
				if(!isListening){
					if(rlyt_play_info_panel.getVisibility() == View.VISIBLE){
						rlyt_play_info_panel.setVisibility(View.GONE);
					}
					updateInfo();
    				mHandler.removeMessages(CHANNEL_INFO_UPDATE_SPEED);
				}
				break;
			case CHANNEL_INFO_UPDATE_SPEED:
				updateInfo();
				break;
			// Posted by onKeyUp 800 ms after the last seek key is released. It jumps to the
			// accumulated target and resumes playback, with the spinner showing until
			// NetSpeedAsync sees the position move.
			case 111:
				progressbar.setVisibility(View.VISIBLE);
				isJumping = true;
				isSwitching = false;
				// 快进结束后 跳转到目标时间并继续播放
	        	mGVideoView.seekTo((int)currShowTime);
	        	currTime = currShowTime;
	        	mHandler.sendEmptyMessageDelayed(CHANNEL_INFO_HIDE, CHANNEL_INFO_SHOWTIME);
				isPlaying = true;
    			movie_play_btn.setEnabled(true);
				mGVideoView.start();
				break;
			// Hides the seek spinner after a seek resumes or times out.
			case 99:
				progressbar.setVisibility(View.GONE);
				break;
			// Resumes playback and re-enables the play button.
			case 222:
				isPlaying = true;
				movie_play_btn.setEnabled(true);
				mGVideoView.start();
				break;
			// Sent by InitAsync when the server does not come up and by NetSpeedAsync when a seek
			// never resumes. Dismissing the dialog finishes the activity, and the result code is
			// -1.
			case TIME_OUT:
				Log.e(TAG, "MovieActivity ------------- TIME_OUT : ");
	        	if (!goingExit) {	// not going exit yet.
	        		String temp = getResources().getString(R.string.info_string_time_out_error);
	        		DialogPage.showDialog(MovieActivity.this, DialogPage.TYPE_INFO_NO_BTN, temp, new DialogPage.DialogCallBack(){
						@Override
						public void onDismiss() {
							finish();
						}
						@Override
						public void onButtonClick() {}
	        		});
	        		doExitAxtivity(-1);
	        	}
				break;
			}
			super.handleMessage(msg);
		  }
	};
  
	/**
	 * Refreshes speed, progress and time from currTime. Progress rounds up only when the fraction
	 * exceeds 0.9: 45,930 of 100,000 gives 45.93, shown as 46, while 45.5 stays 45. The secondary
	 * bar shows the player's buffer percentage.
	 */
	private void updateInfo(){
		speed = NetTraffic.getSpeed();
		tv_play_load_speed.setText(download_speed + speed);
		if(totalTime > 0 ){
			double temp = currTime * 100.0 / totalTime;
			movie_play_progress.setProgress((temp - (int)temp) > 0.9 ? (int)temp + 1 : (int)temp);
		}
		movie_play_progress.setSecondaryProgress(mGVideoView.getBufferPercentage());
		tv_play_time.setText(String.format("%1$s / %2$s", millisTimeToDotFormat(currTime, false, false), totalTimeString));
	}
	

	/**
        * 将毫秒转化成 00:00:00 样式的时间字符串
        
        * @param needDay
        *            是否需要显示天数
        * @param needMills
        *            是否需要显示毫秒数
        */
	private static String millisTimeToDotFormat(long millis, boolean needDay,
			 boolean needMills) {
		// Splits millis by unit and zero-pads each part. For example, 3,725,042 ms is 1 h, 2 min,
		// 5 s and 42 ms, which gives "01:02:05", or "01:02:05.042" with needMills.
		final long second = 1000L;
		final long minute = second * 60L;
		final long hour = minute * 60L;
		final long day = hour * 24L;

		/** 天数 */
		long caldays = millis / day;
		/** 小时数 */
		long calhours = (millis - (caldays * day)) / (hour);
		/** 分钟数 */
		long calminutes = (millis - (caldays * day) - (calhours * hour))
				/ (minute);
		/** 秒数 */
		long calseconds = (millis - (caldays * day) - (calhours * hour) - (calminutes * minute))
				/ (second);
		/** 毫秒数 */
		long calmills = millis - (caldays * day) - (calhours * hour)
				- (calminutes * minute) - (calseconds * second);

		/** 天数 */
		String days = caldays < 10 ? "0" + caldays : caldays + "";
		/** 小时 */
		String hours = calhours < 10 ? "0" + calhours : calhours + "";
		/** 分钟 */
		String minutes = calminutes < 10 ? "0" + calminutes : calminutes + "";
		/** 秒 */
		String seconds = calseconds < 10 ? "0" + calseconds : calseconds + "";
		/** 毫秒 */
		String mills = calmills < 100 ? "0" + calmills : calmills + "";
		/** 是否需要天的展示 （true show,  false 不需要展示  ） */
		days = needDay ? days + ":" : "";
		mills = needMills ? "." + mills : "";

		/** 返回的字符串 */
		return days + hours + ":" + minutes + ":" + seconds + mills;
	}
	
	
	/**
	 * Restarts the parser's server after the callback reports -2. onPreExecute arms an 18 s
	 * TIME_OUT, and doInBackground stops play, waits 3 s, then calls initServer.
	 */
	class InitAsync extends AsyncTask<Integer, Void, Integer>{

		@Override
		protected void onPreExecute() {
			MEDIA_STATE = MEDIA_PREPARED;
			mHandler.sendEmptyMessageDelayed(TIME_OUT, 18000);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			PlayUriParser.getHttpUri().stopPlay();
			Log.i("MovieActivity", " PlayUriParser.getHttpUri().stopPlay() ... ... ... ...");
			try {
				Thread.sleep(3000);
			} catch (Exception e) {
			}
			Log.i("MovieActivity", " PlayUriParser.getHttpUri().initServer ... ... ... ...");
			int ret = PlayUriParser.getHttpUri().initServer(false);
			
			// A failure replaces the pending timeout with an immediate one; success only removes
			// it, and onPostExecute then restarts the episode.
			if( ret != 0 ) {	// init server failed
				mHandler.removeMessages(TIME_OUT);
				mHandler.sendEmptyMessage(TIME_OUT);
				return -1;
			}
			
			mHandler.removeMessages(TIME_OUT);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Skips the restart once an exit has begun, so a late server restart does not start
			// playback on a closing screen.
			if (result != -1 && !goingExit) {
				startTask();
				super.onPostExecute(result);
			}
		}
		
	}
	
	/**
	 * Drives the loading overlay until the player is prepared. Cancelling it runs onCancelled
	 * instead of onPostExecute, and both stop the loading view.
	 */
	class LoadingAsync extends AsyncTask<Integer, Double, Integer>{
		@Override
		protected void onPreExecute() {
			lv_loading_normal.reset(MovieActivity.this);
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Integer result) {
			lv_loading_normal.stop();
		}

		/**
		 * A negative value is the timeout sentinel from doInBackground and leads to the
		 * network-error dialog and exit code -1.
		 */
		@Override
		protected void onProgressUpdate(Double... values) {
			if(!isCancelled()){
				if(values[0] < 0){
					if(!goingExit){
						doExitAxtivity(-1);	// 退出当前影剧
	                    DialogPage.showDialog(MovieActivity.this, DialogPage.TYPE_INFO_NO_BTN, getResources().getString(R.string.info_string_network_error), new DialogPage.DialogCallBack(){
							@Override
							public void onDismiss() {
								finish();
							}
							@Override
							public void onButtonClick() {
							}
	                    });
					}
				} else {
					// Percent and speed are shown only after the URI has been set.
					if(MEDIA_STATE == MEDIA_LOADED){
			        	speed = NetTraffic.getSpeed();
						lv_loading_normal.setLoadingPercent(values[0]);
						lv_loading_normal.setDownloadSpeed(speed);
					}
				}
			}
		}

		/**
		 * Polls every 500 ms once the URI is set and every 900 ms before that, for at most 168
		 * rounds. That is about 84 s if loaded the whole time and about 151 s if never loaded. A
		 * failed status read keeps the last percentage.
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			int count = 168;
			double percentage = 0;
			while (!isVideoPrepared && !isCancelled()) {
				if(MEDIA_STATE == MEDIA_LOADED){
					int ret = PlayUriParser.getHttpUri().PPPGetBufferStatus(ppp_channel_id);
					if (ret == 0) {
						percentage = PlayUriParser.getHttpUri()
								.getPPPBufferedPercentage();
					}
					publishProgress(percentage);
				} 
				Log.i("test---", "------------doInBackground = " + percentage + "," + count);
				try {
					Thread.sleep(MEDIA_STATE == MEDIA_LOADED ? 500 : 900);
				} catch (Exception e) {
				}
				if ((--count) <= 0 && !isVideoPrepared) { 
	                publishProgress(-1.0);
	                return -1;
				}
			}
			// This is the only place that starts playback of a newly prepared episode.
			if (isVideoPrepared && !isCancelled()) {
                mHandler.sendEmptyMessage(MEDIA_SWITCH_PLAY);
            } 
			return 0;
		}
		@Override
		protected void onCancelled() {
			lv_loading_normal.stop();
			super.onCancelled();
		}
	   
	}

	
	/**
	 * Samples playback while MEDIA_STATE is MEDIA_SWITCH_PLAY. With the panel visible and no seek
	 * in progress, it copies the position into currTime every 380 ms and requests a panel refresh;
	 * otherwise it waits 560 ms.
	 */
	class NetSpeedAsync extends AsyncTask<Void , Void, Void>{
		/**
		 * Rounds spent waiting for a seek to resume; it persists across loop passes and is reset
		 * when the wait ends.
		 */
		int count = 0;
		int time = 0;
		long last_time = 0;
		@Override
		protected Void doInBackground(Void... params) {
			while(!isCancelled()){
				try {
					if(MEDIA_STATE == MEDIA_SWITCH_PLAY){
						if(rlyt_play_info_panel.getVisibility() == View.VISIBLE && !isSwitching){
							currTime = mGVideoView.getCurrentPosition();
							mHandler.sendEmptyMessage(CHANNEL_INFO_UPDATE_SPEED);
							time = 380;
						} else
							time = 560;
						
						// After a seek, the first sample sets a baseline and the loop checks every
						// 210 ms. Movement over 280 ms means playback resumed; more than 110
						// rounds without movement (about 23 s) is reported as TIME_OUT.
						if(isListening){
							if(count == 0){
								last_time = mGVideoView.getCurrentPosition();
							}
							count++;
							if(Math.abs(last_time - mGVideoView.getCurrentPosition()) > 280){
								count = 0;
								isListening = false;
								isJumping = false;
								mHandler.sendEmptyMessage(99);
								mHandler.sendEmptyMessageDelayed(CHANNEL_INFO_HIDE, CHANNEL_INFO_SHOWTIME);
							} else if(count > 110){
								mHandler.sendEmptyMessage(99);
								mHandler.sendEmptyMessage(TIME_OUT);
								count = 0;
								isListening = false;
								isJumping = false;
							}
							time = 210;
						}
						Thread.sleep(time);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

	}
	
	/**
	 * A plain Runnable on its own thread that asks the parser for the episode's HTTP URI. Its
	 * flag, set by startTask, doExitAxtivity and onDestroy, stops the request only if it is set
	 * before the check in run.
	 */
	class StartAsync implements Runnable {
		private boolean flag = false;
		private int id;
		
		public StartAsync(int channel_id) {
			id = channel_id;
		}

		public void setFlag(boolean flag) {
			this.flag = flag;
		}
		
		public boolean isFlag(){
			return flag;
		}

		/**
		 * The thread id stored here lets jni_callback_proc_found_device drop answers that arrive
		 * on any thread but the most recent request's.
		 */
		@Override
		public void run() {
			PlayUriParser.createFolder();
			Log.e(TAG, "--------StartAsync----doInBackground -- waiting ... |" + Thread.currentThread().getId());
			((GVApplication)MovieActivity.this.getApplication()).setThread_id(Thread.currentThread().getId());
			if(!flag && !goingExit){
                PlayUriParser.getHttpUri().setPlayUri(uri1, 
				2, id);
				PlayUriParser.getHttpUri().startToHttpUri();
				Log.e(TAG, "--------StartAsync----doInBackground -- startToHttpUri ");
			}
		}
	}
	
	/**
	 * Stops the player and every background task. The StartAsync thread cannot be cancelled, so it
	 * is only flagged.
	 */
	@Override
	protected void onDestroy() {
		Log.e(TAG, "----------------------------onDestroy");
		mGVideoView.stopPlayback();
		mGVideoView.destroyDrawingCache();
		((GVApplication) getApplication()).stop();
        if(null != mLoadingAsync)
        mLoadingAsync.cancel(true);
        if(null != mNetSpeedAsync)
        mNetSpeedAsync.cancel(true);
        if(null != mInitAsync)
        mInitAsync.cancel(true);
		if(null != mStartAsync)
			mStartAsync.setFlag(true);
		super.onDestroy();
	}
	
	/**
	 * Center shows the panel and restarts its hide timer. Left and right change media volume and
	 * still reach super. Play/pause toggles only while playing. Stop and back may open the exit
	 * dialog or hide the panel.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
			if(MEDIA_STATE == MEDIA_SWITCH_PLAY){
				if(rlyt_play_info_panel.getVisibility() == View.GONE){
	            	updateInfo();
					rlyt_play_info_panel.setVisibility(View.VISIBLE);
				}
				mHandler.removeMessages(CHANNEL_INFO_HIDE);
				mHandler.sendEmptyMessage(CHANNEL_INFO_SHOW);
			}
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			else
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		} else if(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE){
			if(MEDIA_STATE == MEDIA_SWITCH_PLAY){
				mHandler.removeMessages(CHANNEL_INFO_HIDE);
				mHandler.sendEmptyMessage(CHANNEL_INFO_SHOW);
				if(isPlaying){
					isPlaying = false;
					movie_play_btn.setEnabled(false);
					mGVideoView.pause();
				} else{
					isPlaying = true;
	    			movie_play_btn.setEnabled(true);
					mGVideoView.start();
				}
				return true;
			}
		} else if(keyCode == KeyEvent.KEYCODE_MEDIA_STOP){
			if(MEDIA_STATE == MEDIA_SWITCH_PLAY){
                exitPlaying();
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND) {
			// The first press pauses and captures the current position as the seek target; key
			// repeats only add steps. Removing a pending 111 means the jump happens only after the
			// last release.
			if(!isJumping && MEDIA_STATE == MEDIA_SWITCH_PLAY){
				mHandler.removeMessages(111);
				mHandler.removeMessages(CHANNEL_INFO_HIDE);
				if (!isSwitching) {
					movie_play_btn.setEnabled(false);
	            	tv_play_load_speed.setText("");
					if(mGVideoView.isPlaying()){
						isPlaying = false;
	                	mGVideoView.pause();
	                }
					mHandler.sendEmptyMessage(CHANNEL_INFO_SHOW);
					currShowTime = mGVideoView.getCurrentPosition();
				}
				isSwitching = true;
				refreshProgress(false);
			} 
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
			if(!isJumping && MEDIA_STATE == MEDIA_SWITCH_PLAY){
				mHandler.removeMessages(111);
				mHandler.removeMessages(CHANNEL_INFO_HIDE);
				if(!isSwitching){
					movie_play_btn.setEnabled(false);
	            	tv_play_load_speed.setText("");
					if(mGVideoView.isPlaying()){
						isPlaying = false;
	                	mGVideoView.pause();
	                }
					mHandler.sendEmptyMessage(CHANNEL_INFO_SHOW);
					currShowTime = mGVideoView.getCurrentPosition();
				}
				isSwitching = true;
				refreshProgress(true);
			} 
			return true;
		} else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	if(rlyt_play_info_panel.getVisibility() == View.VISIBLE){
        		mHandler.sendEmptyMessage(CHANNEL_INFO_HIDE);
        		return true;
        	}
        }
		
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Moves the seek target by one step and clamps it to [0, totalTime]. For example, with
     * totalTime 600,000, a target of 595,000 and a 10,000 step, the target becomes 605,000, is
     * clamped to 600,000 and shows 100%. onSeekComplete then treats that target as the end of the
     * episode.
     */
    private void refreshProgress(boolean increase) {
    	if(increase) {
    		currShowTime += VEDIO_FORWARD_TIME;
        	if(currShowTime > totalTime) 
        		currShowTime = totalTime;
    	} else {
    		currShowTime -= VEDIO_FORWARD_TIME;
        	if(currShowTime < 0) 
        		currShowTime = 0;
    	}
		if(totalTime > 0 ){
			double temp = currShowTime * 100.0 / totalTime;
			movie_play_progress.setProgress((temp - (int)temp) > 0.9 ? (int)temp + 1 : (int)temp);
			tv_play_time.setText(String.format("%1$s / %2$s", millisTimeToDotFormat(currShowTime, false, false), totalTimeString));
		}
	}
	
	/**
	 * Schedules the jump 800 ms after release; a new press within that time cancels it in
	 * onKeyDown, so quick presses add up into one seek.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND) {
			if(!isJumping && currShowTime >= 0 && MEDIA_STATE == MEDIA_SWITCH_PLAY){
				mHandler.sendEmptyMessageDelayed(111, 800);
			} 
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
			if(!isJumping && currShowTime <= totalTime && MEDIA_STATE == MEDIA_SWITCH_PLAY){
				mHandler.sendEmptyMessageDelayed(111, 800);
			} 
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Handles broadcasts passed on by the base activity. Losing connectivity exits with -2, and a
	 * storage action reporting inactive exits with -9. Each stops playback and shows a dialog
	 * whose dismissal finishes the activity.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onReceive(Intent intent) {
		boolean active = intent.getBooleanExtra("isActive", false); 
		if(intent.getAction().equals(ConnectionChangeReceiver.TAG)){
			if(!active){
				doExitAxtivity(-2);
				if(mGVideoView.isPlaying()){
					mGVideoView.stopPlayback();
					mGVideoView.destroyDrawingCache();
				}
				// Dismisses any dialog already shown, so the not-connected message is not stacked
				// on another one.
				Fragment mFragment = getFragmentManager().findFragmentByTag(DialogPage.TAG);
				if (mFragment != null) {
					DialogFragment df = (DialogFragment) mFragment;
					df.dismiss();
				}
				DialogPage.showDialog(MovieActivity.this, DialogPage.TYPE_INFO_NO_BTN, getResources().getString(R.string.network_not_connected), new DialogPage.DialogCallBack(){
					@Override
					public void onDismiss() {
						finish();
					}
					@Override
					public void onButtonClick() {
					}
				});
			}
		} else if(intent.getAction().equals(MemoryReceiver.TAG)){
			if(!active){
				doExitAxtivity(-9);
				if(mGVideoView.isPlaying()){
					mGVideoView.stopPlayback();
					mGVideoView.destroyDrawingCache();
				}
				DialogPage.showDialog(MovieActivity.this, DialogPage.TYPE_INFO_NO_BTN, getResources().getString(R.string.info_string_tfcard_unmount), new DialogPage.DialogCallBack(){
					@Override
					public void onDismiss() {
						finish();
					}
					@Override
					public void onButtonClick() {
					}
				});
			}
		}
	}

	/**
	 * While playing, back asks for confirmation; in any other phase it exits at once with code -2.
	 */
	@Override
	public void onBackPressed(){
		if(MEDIA_STATE == MEDIA_SWITCH_PLAY){
            exitPlaying();
		} else {
    		doExitAxtivity(-2);
			finish();
		}
	}
   

    /**
     * Builds the activity result. Exit codes used here are 0 when the series is complete, -1 for
     * errors and timeouts, -2 when the user leaves or the connection drops, and -9 for storage
     * loss. Setting goingExit first stops startTask, the timeout handler and the URI callback from
     * acting afterwards.
     */
    private void doExitAxtivity(int exitcode){
    	goingExit = true;
    	Log.e(TAG, "--------MovieActiviey----doExitAxtivity -- startDrama = " + startDrama);
		if(null != mStartAsync)
			mStartAsync.setFlag(true);
        if(null != mNetSpeedAsync)
        mNetSpeedAsync.cancel(true);
        if(null != mLoadingAsync)
        mLoadingAsync.cancel(true);
    	// The argument 0 is passed to the parser as is.
    	PlayUriParser.getHttpUri().PPPFlushCache(0);
    	Intent data = new Intent();

    	if(startDrama>=-1) {
    		// Progress is only reported when the whole series has played or the position lies
    		// strictly inside the video. Otherwise only the index is returned.
    		if(startDrama == -1 || (mGVideoView.getCurrentPosition()>0) && (mGVideoView.getCurrentPosition() < mGVideoView.getDuration()) ) {
                if(startDrama == -1) {	// 全部集数已播放完毕
                	mGVideo.setLastVideoCode("");
                    mGVideo.setLastVideo(startDrama);
                    data.putExtra("isSave", true);
                    data.putExtra("index", -1);
                    GVList.getInstance(getApplication()).addRecent(mGVideo);
                } else {
                	String code = mGVideo.getTracks().get(startDrama).getCode();
                    // Playing for at least 30 s saves the episode, its code and the exact
                    // position, and adds the video to the recent list.
                    if( MEDIA_STATE == MEDIA_SWITCH_PLAY && (mGVideoView.getCurrentPosition() >= 30000) ) { 
                        mGVideo.setLastVideoCode(code);
                        mGVideo.setLastVideo(startDrama);
                        mGVideo.getTracks().get(startDrama).setLastDuration(mGVideoView.getCurrentPosition());
                        data.putExtra("isSave", true);	// 保存当前集数信息
                        data.putExtra("index", (startDrama));	// 保存当前集数
                        data.putExtra("position", mGVideoView.getCurrentPosition());
                        GVList.getInstance(getApplication()).addRecent(mGVideo);
                    } else 
                        if( (mGVideo.getLastVideo() == -1)  || (startDrama > mstartDrama + 1)){
                            mGVideo.setLastVideoCode(code);
                            mGVideo.setLastVideo(startDrama);
                            data.putExtra("isSave", true);	// 保存当前集数信息
                            data.putExtra("index", (startDrama));	// 保存当前集数
                            data.putExtra("position", (mGVideoView.getCurrentPosition()>=30000)?mGVideoView.getCurrentPosition():0);
                            GVList.getInstance(getApplication()).addRecent(mGVideo);
                        } else {
                            data.putExtra("isSave", false);
                            data.putExtra("index", (startDrama));	// 保存当前集数
                        }
                }
            }else {
                data.putExtra("index", (startDrama));	// 保存当前集数
            }
    	}
    	// Positions are read above before the player is suspended.
    	if(mGVideoView!=null){	
    		mGVideoView.suspend();
    	}
        setResult(exitcode, data);	
    }

	/**
	 * Answers a URI request. ret -2 restarts the server through InitAsync. Otherwise only an
	 * answer on the latest StartAsync thread counts, and a URI is handed to the UI thread through
	 * VIDEO_SET_URL. Any other result shows an error and exits with code -1.
	 */
	@Override
	public void jni_callback_proc_found_device(int ret, String http_uri) {
		if(ret == -2){	// P2P Server stoped , should start again.
			if (null != mInitAsync)
				mInitAsync.cancel(true);
			mInitAsync = new InitAsync();
			mInitAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
		} else {
			Log.e("test" , "PlayUriParser  GET HTTP URL:"+ret+" "+http_uri+",channel_id="+ppp_channel_id+"---"+Thread.currentThread().getId()+"|"+((GVApplication) getApplication()).getThread_id());
			if (((GVApplication) getApplication()).getThread_id() == Thread
					.currentThread().getId() && !goingExit) {
				if (ret == 0 && !Utils.isEmpty(http_uri)) {
					// play from ppp uri.
					Message msg = new Message();
					msg.what = VIDEO_SET_URL;
					msg.obj = http_uri;
					mHandler.sendMessage(msg);
				} else if (!goingExit) {
					String temp = getResources().getString(
							R.string.info_string_show_videoplsy_error);
					doExitAxtivity(-1);
					DialogPage.showDialog(MovieActivity.this, DialogPage.TYPE_INFO_NO_BTN, temp,
							new DialogPage.DialogCallBack() {
								@Override
								public void onDismiss() {
									finish();
								}

								@Override
								public void onButtonClick() {
								}
							});
				}
			}
		}
	}

	/**
	 * Leaving the app, for example with home, ends playback with code -2 instead of keeping it in
	 * the background.
	 */
	@Override
	protected void onUserLeaveHint() {
		Log.e(TAG, "--------MovieActiviey----onUserLeaveHint -- = ");
		doExitAxtivity(-2);
		MovieActivity.this.finish();
	}
	
	/**
	 * Pauses playback and asks the user to confirm leaving the player.
	 */
	private void exitPlaying() {
    	// Dismissing the dialog without confirming resumes playback; confirming exits with code
    	// -2.
    	Log.e(TAG, "--------MovieActiviey----exitPlaying ----- ");
		movie_play_btn.setEnabled(false);
		if(mGVideoView.isPlaying()){
            isPlaying = false;
            mGVideoView.pause();
        }
        DialogPage1.showDialog1(this, getResources().getString(R.string.info_string_msg_exit), new DialogPage1.DialogCallBack1(){
            	    
            @Override
            public void onOK() {
				doExitAxtivity(-2);
            	finish();
            }

            @Override
			public void onDismiss() {
            	movie_play_btn.setEnabled(true);
            	isPlaying = true;
            	mGVideoView.start();
			}
    	    
        }, "out");
	}
	
	

}
