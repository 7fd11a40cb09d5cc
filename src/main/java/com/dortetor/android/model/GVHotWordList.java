/*
 * Parses a hot-word XML response into a list of name and frequency pairs. Each "hotword" start tag
 * opens a new entry, name and frequency tags inside it fill that entry, and its end tag appends
 * it. Parser errors are rethrown as AppException.xml, and the stream is closed in a finally block.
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

public class GVHotWordList {
		
	public static final String NODE_START = "hotword";
	
	public static final String NODE_NAME = "name";
	
	public static final String NODE_FREQUENCEY = "frequency";
	
	private ArrayList<GVHotWord> hotwords = new ArrayList<GVHotWord>();

	public ArrayList<GVHotWord> getHotwords() {
		return hotwords;
	}

	public void setHotwords(ArrayList<GVHotWord> hotwords) {
		this.hotwords = hotwords;
	}

	public static GVHotWordList parse(InputStream inStream) throws IOException, AppException{
		GVHotWord hotword = null;
		GVHotWordList hotwordList = new GVHotWordList();
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inStream, Base.UTF8);
			int evtType = xmlParser.getEventType();
			while(evtType != XmlPullParser.END_DOCUMENT){
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase(NODE_START)) {
						// A new "hotword" start before the previous one closed discards the
						// unfinished entry.
						hotword = new GVHotWord();
					} else if(hotword != null) {
						if (tag.equalsIgnoreCase(NODE_NAME)) {
							hotword.setName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_FREQUENCEY)) {
							hotword.setFrequency(Utils.toInt(xmlParser.nextText(),0));
						}  
					}
					break;
				case XmlPullParser.END_TAG:
					// Appending and then clearing the entry keeps repeated closing tags from
					// adding it twice.
					if (tag.equalsIgnoreCase(NODE_START) && hotword != null) {
						hotwordList.getHotwords().add(hotword);
						hotword = null;
					} 
					break;
				}				
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw AppException.xml(e);
		} finally{
			if (inStream != null) {
				inStream.close();
			}
		}
		return hotwordList;
	}
	
	/**
	 * One hot word with its frequency count, created only by GVHotWordList.parse.
	 */
	public static class GVHotWord {
				
		private String name;
		
		private int frequency;
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getFrequency() {
			return frequency;
		}

		public void setFrequency(int frequency) {
			this.frequency = frequency;
		}
		
	}

}
