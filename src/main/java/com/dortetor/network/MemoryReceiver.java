/*
 * Tracks whether the card at /storage/sdcard1 is the active storage by editing the shared
 * Utils.STORAGE_DIRECTORY, where "none" means no storage. A mount claims it only when nothing is
 * set. A removal, unmount or bad removal of that card clears it and broadcasts TAG with isActive
 * false and the PATH.
 */
package com.dortetor.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dortetor.android.utils.Utils;

public class MemoryReceiver extends BroadcastReceiver {

	public static final String TAG = "android.receiver.memory.CHANGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
			// strip the "file://" prefix
			String path = intent.getDataString().substring(7);
			Log.e("path", "-----------------MemoryReceiver-------MEDIA_MOUNTED---" + path);
			// Only switches away from "none", so a mount never overrides a storage directory
			// already chosen elsewhere.
			if (Utils.STORAGE_DIRECTORY.equals("none") && path.equals("/storage/sdcard1")) {
				Utils.STORAGE_DIRECTORY = "/storage/sdcard1";
			}
		} else if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED) 
				|| intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) 
				|| intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
			String path = intent.getDataString().substring(7);
			Log.e("path", "---MemoryReceiver-------MEDIA_REMOVED---" + path);
			 // Both checks must hold: removing another volume, or this card while another
			 // directory is active, changes nothing and sends no broadcast.
			 if (path.equals("/storage/sdcard1") && Utils.STORAGE_DIRECTORY.equals("/storage/sdcard1")) {
				Utils.STORAGE_DIRECTORY = "none";
				Intent intentRes = new Intent();
				intentRes.putExtra("isActive", false);
				intentRes.putExtra("PATH", path);
				intentRes.setAction(TAG);
				context.sendBroadcast(intentRes);
			}
		}
	}

}
