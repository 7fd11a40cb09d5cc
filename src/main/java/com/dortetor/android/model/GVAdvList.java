/*
 * Parses an ad XML response into list-level fields plus a list of ad entries. Tags are matched
 * case-insensitively wherever they appear, and list-level tags overwrite earlier values, so the
 * last occurrence wins. A "content" start tag opens a new entry, the type, time, url and word tags
 * fill it, and the matching end tag appends it to the list. The input stream is closed in a
 * finally block whether parsing succeeds or fails.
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

public class GVAdvList {
	
	public static final String NODE_LIST_START = "ad";
	
	public static final String NODE_LIST_ITEM = "item";
	
	public static final String NODE_LIST_STARTDATE = "startdate";
	
	public static final String NODE_LIST_ENDATE = "enddate";
	
	public static final String NODE_LIST_SIGN_DATE = "inscribedate";
	
	public static final String NODE_LIST_SIGN_NAME = "inscribename";
	
	public static final String NODE_START = "content";
	
	public static final String NODE_TYPE = "type";
	
	public static final String NODE_TIME = "time";
	
	public static final String NODE_URL = "url";
	
	public static final String NODE_WORD = "word";
	
	private String name;
	
	private int adtype;
	
	private String location;
	
	private int totaltime;
	
	private String startdate;

	private String enddate;
	
	private String inscribedate;

	private String inscribename;
	
	/**
	 * Entries in document order; one is appended only when its "content" element closes.
	 */
	private ArrayList<GVAdv> types = new ArrayList<GVAdv>();

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getAdtype() {
		return adtype;
	}

	public void setAdtype(int adtype) {
		this.adtype = adtype;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getTotaltime() {
		return totaltime;
	}

	public void setTotaltime(int totaltime) {
		this.totaltime = totaltime;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	
	public String getInscribename() {
		return inscribename;
	}

	public void setInscribename(String inscribename) {
		this.inscribename = inscribename;
	}

	public String getInscribedate() {
		return inscribedate;
	}

	public void setInscribedate(String inscribedate) {
		this.inscribedate = inscribedate;
	}
	
	public ArrayList<GVAdv> getTypes() {
		return types;
	}

	public void setTypes(ArrayList<GVAdv> types) {
		this.types = types;
	}

	/**
	 * Returns a list even when no tags match, with ints at 0 and strings at null;
	 * XmlPullParserException is rethrown as AppException.xml, while IOException propagates
	 * directly.
	 */
	public static GVAdvList parse(InputStream inStream) throws IOException, AppException{
		GVAdv adv = null;
		GVAdvList advList = new GVAdvList();
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inStream, Base.UTF8);
			int evtType = xmlParser.getEventType();
			while(evtType != XmlPullParser.END_DOCUMENT){
				// getName is null for text and document events, but it is only dereferenced inside
				// the START_TAG and END_TAG branches.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase(NODE_LIST_START)) {
						// Attributes are read by position, not by name: index 0 is skipped,
						// indexes 1 to 3 give name, adtype and location, extra ones are ignored,
						// and with fewer attributes the missing fields keep their previous values.
						for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
							if(i == 1) {
								advList.setName(xmlParser.getAttributeValue(1));
							}
							else if(i == 2) {
								advList.setAdtype(Utils.toInt(xmlParser.getAttributeValue(2),0));
							}
							else if(i == 3) {
								advList.setLocation(xmlParser.getAttributeValue(3));
							}
						}
					} else if (tag.equalsIgnoreCase(NODE_LIST_ITEM)) {
						// Only the first attribute, whatever its name, becomes totaltime; because
						// every "item" tag overwrites it, the last item's value is kept.
						if(xmlParser.getAttributeCount() > 0) {
							advList.setTotaltime(Utils.toInt(xmlParser.getAttributeValue(0),0));
						}
					} else if (tag.equalsIgnoreCase(NODE_LIST_STARTDATE)) {
						// nextText consumes through the matching end tag, so the next() at the
						// bottom of the loop moves past that element.
						advList.setStartdate(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase(NODE_LIST_ENDATE)) {
						advList.setEnddate(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase(NODE_LIST_SIGN_DATE)) {
						advList.setInscribedate(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase(NODE_LIST_SIGN_NAME)) {
						advList.setInscribename(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase(NODE_START)) {
						// A second "content" start before the first has closed discards the
						// unfinished entry.
						adv = new GVAdv();
					} else if(adv != null) {
						if (tag.equalsIgnoreCase(NODE_TYPE)) {
							adv.setType(Utils.toInt(xmlParser.nextText(),0));
						} else if (tag.equalsIgnoreCase(NODE_TIME)) {
							adv.setTime(Utils.toInt(xmlParser.nextText(),0));
						} else if (tag.equalsIgnoreCase(NODE_URL)) {
							adv.setUrl(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_WORD)) {
							adv.setWord(xmlParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Clearing adv after the add means a stray extra closing "content" tag adds
					// nothing.
					if (tag.equalsIgnoreCase(NODE_START) && adv != null) {
						advList.getTypes().add(adv);
						adv = null;
					} 
					break;
				}				
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw AppException.xml(e);
		} finally{
			inStream.close();
		}
		return advList;
	}
	
	/**
	 * One ad entry with its type, time, url and text, filled only by GVAdvList.parse.
	 */
	public static class GVAdv {
		
		private int type;
		
		private int time;
		
		private String url;
		
		private String word;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getTime() {
			return time;
		}

		public void setTime(int time) {
			this.time = time;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getWord() {
			return word;
		}

		public void setWord(String word) {
			this.word = word;
		}
		
	}

}
