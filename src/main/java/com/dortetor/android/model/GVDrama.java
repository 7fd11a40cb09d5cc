/*
 * Plain holder for one episode of a video, with a getter and setter per value and no logic of its
 * own. lastDuration starts at 0 until a caller sets it. The other fields keep Java's defaults,
 * null or 0, until they are set.
 */
package com.dortetor.android.model;

/**
 * One episode of a video: <drama><dramacode/><url/><number/><time/></drama>.
 * url is the integer channel id of its stream. lastDuration is the local playback position in ms.
 */
public class GVDrama extends Base {

	private String code;
	private int url;
	private int number;
	private String time;
	private int lastDuration = 0;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getUrl() {
		return url;
	}

	public void setUrl(int url) {
		this.url = url;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getLastDuration() {
		return lastDuration;
	}

	public void setLastDuration(int lastDuration) {
		this.lastDuration = lastDuration;
	}
}
