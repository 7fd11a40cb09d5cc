/*
 * Listens for connectivity broadcasts and asks ConnectivityManager for the active network. It then
 * re-broadcasts the result under its own action TAG with a boolean isActive extra, so other
 * components can register for one simple up or down signal instead of querying the network
 * themselves.
 */
package com.dortetor.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChangeReceiver extends BroadcastReceiver{
	
	/**
	 * Action string of the re-broadcast; receivers must filter on this exact value to get the
	 * isActive extra.
	 */
	public static final String TAG = "android.receiver.connection.CHANGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);//查看网络是否可用，返回网络状态
		NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
		//There no network connection（网络失败）
		if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
			Intent intentRes=new Intent();
			intentRes.putExtra("isActive", false);
			intentRes.setAction(TAG);
			context.sendBroadcast(intentRes);
		}
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {// Network available (网络开启)
			if (activeNetInfo != null && activeNetInfo.isAvailable()) {
				Intent intentRes=new Intent();
				intentRes.putExtra("isActive", true);
				intentRes.setAction(TAG);
				context.sendBroadcast(intentRes);
			}
		}

	}

}
