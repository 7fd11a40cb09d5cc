/*
 * Parses an XML list of classifications into GVType entries plus paging figures. It makes one pass
 * over the pull-parser events. The <classifys> start tag supplies currentpage, num and total from
 * its attributes. Each <classify> start tag opens a new GVType, its code, name and isgroup child
 * tags fill it, and the </classify> end tag appends it to types. The input stream is closed before
 * parse returns or throws.
 */
package com.dortetor.android.model;

import android.util.Xml;

import com.dortetor.android.utils.Utils;
import com.dortetor.network.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GVTypeList {
	public final static String NODE_START = "classify";
	public final static String NODE_LIST_START = "classifys";
	public final static String NODE_CODE = "classifycode";
	public final static String NODE_NAME = "classifyname";
	public final static String NODE_GROUP = "isgroup";

	private int currentpage;
	private int num;
	private int total;
	private ArrayList<GVType> types = new ArrayList<>();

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

	/**
	 * Counts the parsed entries, which can differ from the num or total read from the attributes.
	 */
	public int getSize() {
		return types.size();
	}
	public List<GVType> getTypes() {
		return types;
	}

	public void setTypes(ArrayList<GVType> types) {
		this.types = types;
	}

	/**
	 * 解析类型list
	 * 
	 * @param inputStream
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static GVTypeList parse(InputStream inputStream) throws IOException,
			AppException {
		GVTypeList typeList = new GVTypeList();
		GVType type = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase(NODE_LIST_START)) {
						// Attributes are taken by position, not by name: for <classifys x="2"
						// y="20" z="57"> currentpage is 2, num is 20 and total is 57. A fourth
						// attribute is ignored, and missing attributes leave their fields at 0.
						for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
							if (i == 0) {
								typeList.setCurrentpage(Utils.toInt(
										xmlParser.getAttributeValue(0), 0));
							} else if (i == 1) {
								typeList.setNum(Utils.toInt(
										xmlParser.getAttributeValue(1), 0));
							} else if (i == 2) {
								typeList.setTotal(Utils.toInt(
										xmlParser.getAttributeValue(2), 0));
							}
						}
					} else if (tag.equalsIgnoreCase(NODE_START)) {
						type = new GVType();
					} else if (type != null) {
						if (tag.equalsIgnoreCase(NODE_CODE)) {
							type.setCode(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_NAME)) {
							type.setName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_GROUP)) {
							// isgroup is stored as an int through Utils.toInt, called with 0 as
							// its second argument.
							type.setGroup(Utils.toInt(xmlParser.nextText(), 0));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Only a classify that was opened and then closed is kept; one still open when
					// the document ends is lost.
					if (tag.equalsIgnoreCase(NODE_START) && type != null) {
						typeList.getTypes().add(type);
						type = null;
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// XML errors are printed and rethrown through AppException.xml, while IO errors pass
			// through unchanged.
			throw AppException.xml(e);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return typeList;
	}

	public static class GVType {
		private String code;
		private String name;
		private int isGroup;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int isGroup() {
			return isGroup;
		}

		public void setGroup(int isGroup) {
			this.isGroup = isGroup;
		}

	}

}
