/*
 * Carries fixed authorization request values (app id, terminal, language, ack) and the result code
 * and machine number parsed from the response. The string constants are the response tag names and
 * the key strings paired with the request values. parse builds a fresh instance, so the request
 * fields it returns hold their initializer defaults.
 */
package com.dortetor.android.model;

import android.util.Xml;

import com.dortetor.android.utils.Utils;
import com.dortetor.network.AppException;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Authorization response:
 * <auth>
 *	<result>...</result>
 *	<mechineno>...</mechineno>
 * </auth>
 */
public class GVAuth extends Base {
	
	public static final String NODE_START = "auth";
	
	public static final String NODE_RESULT = "result";
	
	public static final String NODE_MECHINENO = "mechineno";
	
	public static final String APPID = "appid";
	
	public static final String MECHINENO = "machineno";
	
	public static final String TERMINAL = "terminal";
	
	public static final String LANG = "lang";
	
	private int result;
	
	private String machineno;
	
	/**
	 * appid and terminal have no setters, so their getters always return these initial values.
	 */
	private int appid = 820132;
	
	private int terminal = 4;
	
	private String lang = Utils.APP_LANG;
	
	private String ack;
	
	public int getAppid() {
		return appid;
	}
	
	public int getTerminal() {
		return terminal;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * Returns a fixed literal; the ack field is not read.
	 */
	public String getAck() {
		return "0000000100010000000000000002";
	}
	
	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMachineno() {
		return machineno;
	}

	public void setMachineno(String machineno) {
		this.machineno = machineno;
	}

	/**
	 * result and mechineno tags are matched anywhere in the document, not only under auth, and a
	 * later match overwrites an earlier one; with neither tag present, result stays 0 and
	 * machineno null.
	 */
	public static GVAuth parse(InputStream inStream) throws IOException, AppException{
		GVAuth mAuth = new GVAuth();
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inStream, UTF8);
			int evtType = xmlParser.getEventType();
			while(evtType != XmlPullParser.END_DOCUMENT){
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase(NODE_RESULT)) {
						// A result body that is not a number is handed to Utils.toInt together
						// with 0.
						mAuth.setResult(Utils.toInt(xmlParser.nextText(),0));
					} else if(tag.equalsIgnoreCase(NODE_MECHINENO)) {
						mAuth.setMachineno(xmlParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (tag.equalsIgnoreCase("tv")) {
						
					} 
					break;
				}				
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw AppException.xml(e);
		}finally{
			// The stream is closed on both the normal and the error path, after a null check.
			if(inStream != null){
				inStream.close();
			}
		}
		return mAuth;
	}
}
