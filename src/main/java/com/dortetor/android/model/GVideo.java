/*
 * Holds one video's details and its episodes (GVDrama tracks), and builds one from an XML stream.
 * parse reads fields from matching tags anywhere in the document, not only inside a <video>
 * element. Each <drama> start tag opens an episode, which the url, dramacode, number and time tags
 * fill until its end tag appends it to tracks. Playback position is kept in lastVideo and
 * lastVideoCode, which parse never sets. Equality and hashing rest only on the video ID.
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
 * 视频类
 * 
 */
public class GVideo extends Base {

	public final static String NODE_START = "video";
	public final static String NODE_ID = "videocode";
	public final static String NODE_TITLE = "name";
	public final static String NODE_URL = "smallpic";
	public final static String NODE_TIME = "time";
	public final static String NODE_PUBDATE = "pubDate";
	public final static String NODE_AUTHORID = "authorid";
	public final static String NODE_BODY = "body";
	public final static String NODE_ACTOR = "actor";
	public final static String NODE_DIRECTOR = "director";
	public final static String NODE_TYPE = "type";
	public final static String NODE_AREA = "area";
	public final static String NODE_SUMMARY = "summary";
	public final static String NODE_FAVORITE = "favorite";
	public final static String NODE_COMMENTCOUNT = "commentCount";

	private String name;// 视频名字
	private String bigpic;// 大图
	private String smallpic;// 指向缩略图的URL

	private String videoid;// 视频ID
	private String videotype;// 视频类型
	private String director;// 导演
	private String country;// 地区
	private String actors;// 演员表
	private String displayDate;// 播出时间
	private String summary;// 视频摘要
	private String time;// 播放时长
	private int totalLength;
	// 记录播出当前集数的本地播出记录
	private String lastVideoCode = "";
	/**
	 * Starts at -1, with lastVideoCode empty, until setLastVideo and setLastVideoCode are called.
	 */
	private int lastVideo = -1;

	private int sizeOfTracks = 0;// 分集数
	private int type;
	private boolean enabled = true;

	/**
	 * Starts empty; parse appends one GVDrama for each closed drama element.
	 */
	private ArrayList<GVDrama> tracks = new ArrayList<>();// 播放子集

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns videotype, which parse fills from the type tag; the int field type is separate from
	 * it.
	 */
	public String getType() {
		return videotype;
	}

	public void setType(String type) {
		this.videotype = type;
	}

	/**
	 * The icon is the smallpic value, which parse reads from the smallpic tag.
	 */
	public String getIcon() {
		return smallpic;
	}

	public void setIcon(String icon) {
		this.smallpic = icon;
	}

	public int getLastVideo() {
		return lastVideo;
	}

	public void setLastVideo(int lastVideo) {
		this.lastVideo = lastVideo;
	}

	public String getLastVideoCode() {
		return lastVideoCode;
	}

	public void setLastVideoCode(String lastVideoCode) {
		this.lastVideoCode = lastVideoCode;
	}

	public String getID() {
		return videoid;
	}

	public void setID(String id) {
		this.videoid = id;
	}

	/**
	 * Counts the tracks list directly, so the result always matches the episodes actually added.
	 */
	public int getSizeOfTracks() {
		return tracks.size();
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getActors() {
		return actors;
	}

	public void setActors(String actors) {
		this.actors = actors;
	}

	public String getDisplayDate() {
		return displayDate;
	}

	public void setDisplayDate(String displayDate) {
		this.displayDate = displayDate;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDramaTime() {
		// Takes the first episode's time; with no tracks it returns the string "0".
		return tracks.size() > 0 ? tracks.get(0).getTime() : "0";
	}

	/**
	 * Two videos are equal when their video IDs match; a video without an ID equals only itself.
	 */
	@Override
	public boolean equals(Object o) {
		// The instanceof test also rejects null, so equals(null) returns false.
		GVideo gv = o instanceof GVideo ? (GVideo) o : null;
		if (gv == null) {
			return false;
		} else if (o == this) {
			return true;
		} else
			return videoid != null && videoid.equals(gv.videoid);
	}

	@Override
	public int hashCode() {
		// Matches equals: videos with the same ID hash alike, and a video without an ID hashes to
		// 0.
		return videoid != null ? videoid.hashCode() : 0;
	}

	public ArrayList<GVDrama> getTracks() {
		return tracks;
	}

	public void setTracks(ArrayList<GVDrama> tracks) {
		this.tracks = tracks;
	}

	/**
	 * 解析视频Video
	 * 
	 * @param inputStream
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static GVideo parse(InputStream inputStream) throws IOException,
			AppException {
		GVideo video = new GVideo();
		GVDrama drama = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// Video fields are checked before the drama branch, so a name, type or other
					// video tag inside a drama still sets the video's own field.
					if (tag.equalsIgnoreCase(NODE_ID)) {
						video.setID(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase(NODE_TITLE)) {
						video.setName(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase(NODE_URL)) {
						video.setIcon(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase(NODE_ACTOR)) {
						video.setActors(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase(NODE_DIRECTOR)) {
						video.setDirector(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase(NODE_TYPE)) {
						video.setType(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase(NODE_AREA)) {
						video.setCountry(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase(NODE_TIME) && drama==null) {
						video.setTime(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase(NODE_SUMMARY)) {
						video.setSummary(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("drama")) {
						drama = new GVDrama();
					} else if (drama != null) {
						if (tag.equalsIgnoreCase("url")) {
							// url and number are converted to int through Utils.toInt, called with
							// 0 as its second argument.
							drama.setUrl(Utils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("dramacode")) {
							drama.setCode(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("number")) {
							drama.setNumber(Utils.toInt(xmlParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase(NODE_TIME)) {
							drama.setTime(xmlParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// An episode is kept only when its drama end tag arrives; a drama still open
					// at the end of the document is not added.
					if (tag.equalsIgnoreCase("drama") && video != null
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
			throw AppException.xml(e);
		} finally {
			// The stream is closed on both success and failure; XML errors leave as AppException
			// via AppException.xml, and IO errors leave unchanged.
			inputStream.close();
		}
		return video;
	}
}
