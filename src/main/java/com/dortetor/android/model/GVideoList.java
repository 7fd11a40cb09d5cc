/*
 * Parses a paged XML list of videos, each with its episodes, into GVideo objects. The <videos>
 * start tag supplies currentpage, num and total from its first three attributes, taken by
 * position. A <video> start tag opens the current video, and its child tags fill it as
 * GVideo.parse does. A <drama> tag opens an episode that is added to that video at </drama>, and
 * </video> appends the video to the list. reset empties the object so it can be reused.
 */
package com.dortetor.android.model;

import android.util.Xml;

import com.dortetor.android.utils.Utils;
import com.dortetor.network.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用于视频列表
 */
public class GVideoList extends Base {
	public final static String NODE_START = "videos";
	/**
	 * parse fills this list and reset empties it in place, so a reference taken from getVideoslist
	 * sees both changes.
	 */
	private ArrayList<GVideo> videolist = new ArrayList<>();

	private int currentpage;
	private int num;
	private int total;

	public int getCurrentpage() {
		return currentpage;
	}

	public void setCurrentpage(int currentpage) {
		this.currentpage = currentpage;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<GVideo> getVideoslist() {
		return videolist;
	}

	/**
	 * 解析视频列表
	 * 
	 * @param inputStream
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static GVideoList parse(InputStream inputStream) throws IOException,
			AppException {
		GVideoList videoslist = new GVideoList();
		GVideo video = null;
		GVDrama drama = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase(NODE_START)) {
						// Attribute names are ignored: for <videos a="1" b="10" c="34">
						// currentpage is 1, num is 10 and total is 34.
						for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
							if (i == 0) {
								videoslist.setCurrentpage(Utils.toInt(
										xmlParser.getAttributeValue(0), 0));
							} else if (i == 1) {
								videoslist.setNum(Utils.toInt(
										xmlParser.getAttributeValue(1), 0));
							} else if (i == 2) {
								videoslist.setTotal(Utils.toInt(
										xmlParser.getAttributeValue(2), 0));
							}
						}
					} else if (tag.equalsIgnoreCase(GVideo.NODE_START)) {
						video = new GVideo();
					} else if (video != null) {

						if (tag.equalsIgnoreCase(GVideo.NODE_ID)) {
							video.setID(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(GVideo.NODE_TITLE)) {
							video.setName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(GVideo.NODE_URL)) {
							video.setIcon(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(GVideo.NODE_ACTOR)) {
							video.setActors(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(GVideo.NODE_DIRECTOR)) {
							video.setDirector(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(GVideo.NODE_TYPE)) {
							video.setType(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(GVideo.NODE_AREA)) {
							video.setCountry(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(GVideo.NODE_TIME)
								&& drama == null) {
							video.setTime(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(GVideo.NODE_SUMMARY)) {
							video.setSummary(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("drama")) {
							drama = new GVDrama();
						} else if (drama != null) {
							if (tag.equalsIgnoreCase("url")) {
								drama.setUrl(Utils.toInt(xmlParser.nextText(),
										0));
							} else if (tag.equalsIgnoreCase("dramacode")) {
								drama.setCode(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("number")) {
								drama.setNumber(Utils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase(GVideo.NODE_TIME)) {
								drama.setTime(xmlParser.nextText());
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// The video end tag is checked before the drama one; the video's episodes were
					// already added at their own end tags.
					if (tag.equalsIgnoreCase("video") && video != null) {
						videoslist.getVideoslist().add(video);
						video = null;
					} else if (tag.equalsIgnoreCase("drama") && video != null
							&& drama != null) {
						video.getTracks().add(drama);
						drama = null;
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// XML errors are printed and rethrown through AppException.xml, and the stream is
			// closed either way.
			throw AppException.xml(e);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return videoslist;
	}

	public void reset() {
		// Clears the paging figures and the video list while keeping the same list instance.
		currentpage = 0;
		num = 0;
		total = 0;
		videolist.clear();
	}
}
