/*
 * Holds the expected server status code and the endpoint addresses the app calls, each built when
 * the class loads from fixed strings.
 */
package com.dortetor.android.utils;

public class URLs {
	// 网络结果
	public final static int SC_OK = 200;

	/** News List */
	public final static String NEWS_LIST = "";

	// --host url
	public final static String HOST="media-api.example:4100";
	public final static String PORT="4100";

	//--host Ip
    public final static String HOST_IP = "media-api.example";
	
	// --protocal
	public final static String HTTP = "http://";
	public final static String HTTPS = "https://";

	/** API URL SPLITTER */
	private final static String URL_SPLITTER = "/";

	/**
	 * Every endpoint joins HTTP, HOST and an action name, and HOST already carries the port, so
	 * changing HOST moves all of them while PORT and HOST_IP play no part.
	 */
	public final static String AUTH_APP = HTTP+HOST + "/appauth.action";
	public final static String AUTH_DEVICE = HTTP+HOST + "/deviceappauth.action";
	/**
	 * This shared prefix ends in the slash, so each endpoint below only appends its action file
	 * name.
	 */
	private final static String URL_API_HOST = HTTP + HOST + URL_SPLITTER;
	public final static String URL_TV_LIST = URL_API_HOST + "tvlist.action";
	public final static String URL_VIDEO_LIST = URL_API_HOST + "videolist.action";
	public final static String URL_VIDEO = URL_API_HOST + "video.action";
	public final static String URL_VIDEO_CLASSIFY = URL_API_HOST + "videoclassify.action";
	public final static String URL_SEARCH_HOTWORD = URL_API_HOST + "hotword.action";
	public final static String URL_SEARCH_Recommond = URL_API_HOST + "indexrecommend.action";
	public final static String URL_SEARCH_VIDEO = URL_API_HOST + "searchvideo.action";
	public final static String URL_ADVERTISMENT = URL_API_HOST + "ad.action";

}
