/*
 * One shared instance runs a sampling thread between start and stop. The thread writes the static
 * volatile speed each second, and getSpeed reads it from any thread. start and stop are
 * synchronized, so repeated starts never launch a second thread; stop resets the speed to zero.
 */
package com.elvalin.custom.networktraffic;

import android.net.TrafficStats;
import android.os.SystemClock;

import java.util.Locale;

/**
 * Measures the download speed from the device's received bytes, once a second between start and
 * stop.
 */
public class NetTraffic {

	private static final long INTERVAL = 1000;

	private static NetTraffic mNetTraffic;

	/**
	 * computeSpeed(0, 0, ...) gives 0 KB, so this starts as "0.0KB/s".
	 */
	private static volatile String speed = computeSpeed(0, 0, INTERVAL);

	private Thread mThread;

	private volatile boolean running = false;

	private NetTraffic() {
	}

	public static synchronized NetTraffic getInstance() {
		if (mNetTraffic == null) {
			mNetTraffic = new NetTraffic();
		}
		return mNetTraffic;
	}

	public synchronized void start() {
		if (running)
			return;
		running = true;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				long lastBytes = TrafficStats.getTotalRxBytes();
				long lastTime = SystemClock.elapsedRealtime();
				while (running) {
					try {
						Thread.sleep(INTERVAL);
					} catch (InterruptedException e) {
						// stop interrupts the sleep, so the thread ends at once instead of up to a
						// second later.
						break;
					}
					long bytes = TrafficStats.getTotalRxBytes();
					long time = SystemClock.elapsedRealtime();
					// Rechecked after sleeping, so a sample that finishes after stop cleared
					// running does not replace the zero that stop writes.
					if (running)
						speed = computeSpeed(lastBytes, bytes, time - lastTime);
					lastBytes = bytes;
					lastTime = time;
				}
			}
		});
		mThread.start();
	}

	public synchronized void stop() {
		running = false;
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
		speed = computeSpeed(0, 0, INTERVAL);
	}

	/**
	 * The last measured speed, e.g. "12.3KB/s".
	 */
	public static String getSpeed() {
		return speed;
	}

	/**
	 * Speed of lastBytes -> bytes received in millis ms, as "12.3KB/s", or "1.5MB/s" from 1024 KB/s
	 * on. Unknown counts (TrafficStats.UNSUPPORTED), a counter that went back or no time give 0.
	 */
	public static String computeSpeed(long lastBytes, long bytes, long millis) {
		double kb = 0;
		if (lastBytes >= 0 && bytes >= lastBytes && millis > 0) {
			// For example, 153600 bytes in 1000 ms give 150.0KB/s. 2097152 bytes in 1000 ms give
			// 2048 KB, shown as 2.0MB/s.
			kb = (bytes - lastBytes) * 1000.0 / millis / 1024;
		}
		if (kb >= 1024)
			return String.format(Locale.US, "%.1fMB/s", kb / 1024);
		return String.format(Locale.US, "%.1fKB/s", kb);
	}
}
