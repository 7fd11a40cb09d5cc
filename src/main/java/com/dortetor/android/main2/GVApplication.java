/*
 * Holds a shared channel list, two thread ids and a running flag, and starts or stops the
 * NetTraffic singleton. stop() posts message 111, which after six seconds clears the flag and
 * stops monitoring, unless start() or stopImmediatly() removes it first.
 */
package com.dortetor.android.main2;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.elvalin.custom.networktraffic.NetTraffic;
import com.dortetor.android.model.GVTvList;

public class GVApplication extends Application{
	private GVTvList channels;
	public static boolean isRunning = false;
	public GVTvList getChannels() {
		return channels;
	}

	public void setChannels(GVTvList channels) {
		this.channels = channels;
	}
	
	public void start(){
		// Cancels any stop still pending, even when monitoring is already running.
		handler.removeMessages(111);
		if (!isRunning){
			isRunning = true;
			NetTraffic.getInstance().start();
		}
	}
	// Stops traffic monitoring after a delay, unless start() is called again first
	public void stop(){
		// Each call queues another message; a later start() removes all of them.
		handler.sendEmptyMessageDelayed(111, 6000);
	}
	public void stopImmediatly(){
		if (isRunning){
			handler.removeMessages(111);
			isRunning = false;
			NetTraffic.getInstance().stop();	
		}
	}
	public long getThread_id() {
		return thread_id;
	}

	public void setThread_id(long thread_id) {
		this.thread_id = thread_id;
	}
	public long getThread_id2() {
		return thread_id2;
	}

	public void setThread_id2(long thread_id) {
		this.thread_id2 = thread_id;
	}

	private long thread_id = -1;
	private long thread_id2 = -1;

	private mHandler handler = new mHandler();
	
	private String speed;
	
	/**
	 * Created in a field initializer, so it is bound to the Looper of the thread that builds the
	 * application.
	 */
	class mHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 111:
				// The flag is cleared here so the next start() restarts monitoring.
				isRunning = false;
				NetTraffic.getInstance().stop();	

				break;
			}
			super.handleMessage(msg);
		}
	}

	public String getSpeed() {
		return speed;
	}
	
	@Override
	public void onCreate() {	
		super.onCreate();	
		NetTraffic.getInstance();
	}

}
