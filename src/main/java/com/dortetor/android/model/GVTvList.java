/*
 * Reads an XML stream of TV entries into a list of GVTv objects. parse walks the pull-parser
 * events once. A <tv> start tag creates the current entry, its child tags fill the id, name, code
 * and url, and the matching end tag appends it to tvs and clears it. GVTv is a plain holder filled
 * only through its setters. The stream is closed when parsing ends, whether it succeeds or fails.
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

/**电视类对象
 */
public class GVTvList {
	public final static String NODE_START = "tv";
	public final static String NODE_ID = "tvid";
	public final static String NODE_RESID = "resid";
	public final static String NODE_TVCODE = "tvcode";
	public final static String NODE_TVNAME = "tvname";
	public final static String NODE_TVLOGO = "tvlogo";
	public final static String NODE_TVURL = "tvurl";

	/**
	 * Starts empty, so a document with no <tv> element yields an empty list rather than null.
	 */
	private ArrayList<GVTv> tvs = new ArrayList<>();

	private int classifycode;
	private String classifyname;
	private boolean isgroup;

	public ArrayList<GVTv> getTvs() {
		return tvs;
	}

	public void setTvs(ArrayList<GVTv> tvs) {
		this.tvs = tvs;
	}

	/**
	 * 解析电视list
	 * 
	 * @param inputStream
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static GVTvList parse(InputStream inputStream) throws IOException,
			AppException {
		GVTvList tvList = new GVTvList();
		GVTv tv = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName() is read on every event but used only in the tag cases; for text or
				// document events it is null and is never dereferenced.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// Tags match case-insensitively. Child tags are read only between <tv> and
					// </tv>, while tv is set; the same tags elsewhere are ignored.
					if (tag.equalsIgnoreCase(NODE_START)) {
						// A second <tv> that opens before the first one closes replaces the
						// current entry, so the unfinished entry is dropped.
						tv = new GVTv();
					} else if (tv != null) {
						if (tag.equalsIgnoreCase(NODE_ID)) {
							// nextText consumes the element's text and leaves the parser on its
							// end tag, so that end tag never reaches the END_TAG case below.
							tv.setTvid(Utils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_TVNAME)) {
							tv.setTvname(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_TVURL)) {
							tv.setTvurl(Utils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_TVCODE)) {
							tv.setTvcode(xmlParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (tag.equalsIgnoreCase(NODE_START)  && tv != null) {
						tvList.getTvs().add(tv);
						tv = null;
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// Parse errors are printed and rethrown wrapped by AppException.xml; an IOException
			// passes straight to the caller.
			e.printStackTrace();
			throw AppException.xml(e);
		} finally {
			// The caller hands the stream over, and it is closed here on every path, so it cannot
			// be reused afterwards.
			inputStream.close();
		}
		return tvList;
	}

	public static class GVTv {

		private int tvid;
		private int resid;
		private String tvcode;
		private String tvname;
		private String tvlogo;
		private int tvurl;

		public int getTvid() {
			return tvid;
		}

		public void setTvid(int tvid) {
			this.tvid = tvid;
		}

		public int getResid() {
			return resid;
		}

		public void setResid(int resid) {
			this.resid = resid;
		}

		public String getTvcode() {
			return tvcode;
		}

		public void setTvcode(String tvcode) {
			this.tvcode = tvcode;
		}

		public String getTvname() {
			return tvname;
		}

		public void setTvname(String tvname) {
			this.tvname = tvname;
		}

		public int getTvurl() {
			return tvurl;
		}

		public void setTvurl(int tvurl) {
			this.tvurl = tvurl;
		}

		public String getTvlogo() {
			return tvlogo;
		}

		public void setTvlogo(String tvlogo) {
			this.tvlogo = tvlogo;
		}

	}

}
