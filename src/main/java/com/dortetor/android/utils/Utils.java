/*
 * Static helpers shared across the app: text parsing and emptiness checks, saving and reading
 * Serializable objects in private files, dip-to-pixel conversion, cookie clearing, and storage
 * checks. The public static fields are mutable app-wide settings, written at start-up or by
 * storage broadcasts and read elsewhere. Nothing here synchronizes them.
 */
package com.dortetor.android.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Utils {

	/**
	 * Language sent with every request (the lang parameter).
	 */
	public static final String APP_LANG = "zh_CN";

	/**
	 * Path of the SD card in use, or "none" when there is none. Set by MainActivity.checkMemoryPath
	 * and MemoryReceiver.
	 */
	public static String STORAGE_DIRECTORY = "none";

	// Sizes in pixels, set from dip values by MainActivity.app_post_init.
	public static int IMG_WIDTH_PX = 177;
	public static int IMG_HEIGHT_PX = 236;
	public static int POP_ITEM_WIDTH = 150;
	public static int POP_ITEM_HEIGHT = 36;
	public static int VIDEO_WIDTH = 54;
	public static int VIDEO_HEIGHT = 52;
	public static int VIDEO_TEXT_SIZE = 21;

	/**
	 * Free room a storage path must have before a video is played from it.
	 */
	private static final long MIN_AVAILABLE_SIZE = 100L * 1024 * 1024;

	/**
	 * Text to int; null or text that is not a number gives defValue.
	 */
	public static int toInt(String str, int defValue) {
		if (str == null)
			return defValue;
		try {
			// Trimming lets padded text such as " 42 " parse. A number beyond the int range also
			// throws NumberFormatException, so it gives defValue too.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
		}
		return defValue;
	}

	/**
	 * True for null, "" and text of blanks only.
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	/**
	 * Saves a serializable object in the app's private file named by key.
	 */
	public static boolean saveObject(Context context, Serializable ser, String key) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any file already saved under key, so the last save wins.
			fos = context.openFileOutput(key, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// Closing the object stream closes the file stream under it. So fos is closed on
				// its own only when the object stream was never made.
				if (oos != null)
					oos.close();
				else if (fos != null)
					fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads the object saved under key; null when there is none or it cannot be read.
	 */
	public static Serializable readObject(Context context, String key) {
		File file = context.getFileStreamPath(key);
		// Checking first avoids the FileNotFoundException, and its printed stack trace, that
		// opening a missing key would raise.
		if (file == null || !file.exists())
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(key);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (ois != null)
					ois.close();
				else if (fis != null)
					fis.close();
			} catch (Exception e) {
			}
		}
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 3 dip at density
		// 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dipValue * scale + 0.5f);
	}

	@SuppressWarnings("deprecation")
	public static void clearCookies(Context context) {
		try {
			CookieSyncManager.createInstance(context);
			CookieManager.getInstance().removeAllCookie();
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			// a device without WebView has no cookie store to clear
			Log.e("Utils", "clearCookies: " + e);
		}
	}

	/**
	 * True when the device's external storage is mounted and writable.
	 */
	public static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Total size in bytes of the storage holding path.
	 */
	@SuppressWarnings("deprecation")
	public static long getExternalMemorySize(String path) {
		StatFs stat = new StatFs(path);
		// Casting to long before multiplying keeps block size times block count from overflowing
		// int on large cards.
		return (long) stat.getBlockSize() * stat.getBlockCount();
	}

	/**
	 * True when the storage at path has enough free room to play from. "none" (no SD card in use)
	 * has no card that could run short, so it is true.
	 */
	@SuppressWarnings("deprecation")
	public static boolean getAvailableExternalMemorySize(String path) {
		if ("none".equals(path))
			return true;
		try {
			StatFs stat = new StatFs(path);
			// With 4096-byte blocks, at least 25600 free blocks are needed to reach the 100 MB
			// floor. A path that StatFs cannot read counts as not having enough room.
			return (long) stat.getBlockSize() * stat.getAvailableBlocks() >= MIN_AVAILABLE_SIZE;
		} catch (Exception e) {
			return false;
		}
	}
}
