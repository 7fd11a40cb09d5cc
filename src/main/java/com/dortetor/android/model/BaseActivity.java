/*
 * Registers one receiver for the app's connection and storage broadcasts in onResume and removes
 * it in onPause. Subclasses therefore get onReceive calls only while in front, and the
 * registration never outlives a pause.
 */
package com.dortetor.android.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dortetor.network.ConnectionChangeReceiver;
import com.dortetor.network.MemoryReceiver;

/**
 * While the activity is in front (onResume to onPause) it listens for the app's own connection
 * and storage broadcasts and hands each one to onReceive.
 */
public abstract class BaseActivity extends Activity {

	/**
	 * One instance is kept so that the receiver unregistered in onPause is the same one that was
	 * registered. unregisterReceiver throws for a receiver it does not know.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BaseActivity.this.onReceive(intent);
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectionChangeReceiver.TAG);
		filter.addAction(MemoryReceiver.TAG);
		// The broadcasts come from this app only.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mReceiver);
		super.onPause();
	}

	/**
	 * A ConnectionChangeReceiver.TAG or MemoryReceiver.TAG intent (extra "isActive").
	 */
	protected abstract void onReceive(Intent intent);
}
