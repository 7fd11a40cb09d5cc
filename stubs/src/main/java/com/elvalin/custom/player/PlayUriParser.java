/*
 * Stand-in for the native P2P stream engine (a JNI library that cannot be had here). It keeps only
 * the members that MainActivity, MovieActivity and LiveActivity call, and contacts nothing: the
 * address given to setPlayUri is never used. startToHttpUri turns the channel id given to
 * setPlayUri into a stream URL under the "stream.base" system property (default
 * http://127.0.0.1:4100/stream/, the stand-in media API server in stubs/server) and hands it to
 * the registered callback on the calling thread, as the players expect.
 */
package com.elvalin.custom.player;

public class PlayUriParser {

	/** Answer of the engine: ret 0 with the local http address of the stream, else an error. */
	public interface uriCallBack {
		void jni_callback_proc_found_device(int ret, String http_uri);
	}

	public static final String STREAM_BASE = "stream.base";

	public static final String DEFAULT_STREAM_BASE = "http://127.0.0.1:4100/stream/";

	private static PlayUriParser httpUri;

	private uriCallBack callBack;

	private int channelId = -1;

	private double bufferedPercentage = 0;

	public static synchronized PlayUriParser getHttpUri() {
		if (httpUri == null) {
			httpUri = new PlayUriParser();
		}
		return httpUri;
	}

	/** The engine's cache folder; the stand-in caches nothing, so there is nothing to create. */
	public static void createFolder() {
	}

	public synchronized void setCallBack(uriCallBack callBack) {
		this.callBack = callBack;
	}

	/** Nothing to start; 0 is the engine's success. */
	public int initServer(boolean flag) {
		return 0;
	}

	public synchronized void stopPlay() {
		bufferedPercentage = 0;
	}

	/** uri (the P2P tracker address) and type are not used; channel_id picks the stream. */
	public synchronized void setPlayUri(String uri, int type, int channel_id) {
		channelId = channel_id;
		bufferedPercentage = 0;
	}

	/**
	 * Answers on the calling thread: 0 and the stream URL of the channel, or -1 and null when no
	 * usable channel id (a positive number) was set.
	 */
	public void startToHttpUri() {
		uriCallBack cb;
		int id;
		synchronized (this) {
			cb = callBack;
			id = channelId;
			if (id > 0) {
				// the stand-in stream is whole at once
				bufferedPercentage = 100;
			}
		}
		if (cb == null) {
			return;
		}
		if (id > 0) {
			cb.jni_callback_proc_found_device(0, System.getProperty(STREAM_BASE, DEFAULT_STREAM_BASE) + id);
		} else {
			cb.jni_callback_proc_found_device(-1, null);
		}
	}

	/** 0 when channel_id is the channel being played, else -1. */
	public synchronized int PPPGetBufferStatus(int channel_id) {
		return channel_id == channelId ? 0 : -1;
	}

	public synchronized double getPPPBufferedPercentage() {
		return bufferedPercentage;
	}

	public synchronized int PPPFlushCache(int channel_id) {
		bufferedPercentage = 0;
		return 0;
	}
}
