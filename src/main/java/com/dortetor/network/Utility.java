/*
 * Builds request URLs, performs blocking HTTP POSTs with retry, and holds the shared auth query
 * string that MakeURL prepends to every request built with it. setAuthResult fills URL_AUTH from
 * an auth result; later requests in Functions then go through MakeURL and openUrl.
 */
package com.dortetor.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dortetor.android.model.GVAuth;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class Utility {
	/**
	 * When set by setAuthResult it starts with '?', so MakeURL can join further parameters with
	 * '&'.
	 */
	public static String URL_AUTH;
	private static final int RETRY_TIME = 3;
	public static final int SET_CONNECTION_TIMEOUT = 5000;
	public static final int SET_SOCKET_TIMEOUT = 8000;

	/**
	 * Adds '?' if the base has none, joins every entry as &name=value, then turns the leading "?&"
	 * into "?". For example, base x with {appid=1} gives x?&appid=1 and then x?appid=1. Parameter
	 * order follows the map's key order.
	 */
	public static String _MakeURL(String p_url, Map<String, Object> params) {
		StringBuilder url = new StringBuilder(p_url);
		if (url.indexOf("?") < 0)
			url.append('?');
		for (String name : params.keySet()) {
			url.append('&');
			url.append(name);
			url.append('=');
			url.append(encodeParam(params.get(name)));
		}
		return url.toString().replace("?&", "?");
	}

	private static String encodeParam(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	/**
	 * Expects URL_AUTH to supply the '?' and the first parameters; each entry then follows as
	 * &name=value with its value URL-encoded.
	 */
	public static String MakeURL(String p_url, Map<String, Object> params) {
		StringBuilder url = new StringBuilder(p_url);
		url.append(URL_AUTH);
		for (String name : params.keySet()) {
			url.append('&');
			url.append(name);
			url.append('=');
			url.append(encodeParam(params.get(name)));
		}
		return url.toString();
	}

	/**
	 * Tries up to RETRY_TIME (3) POSTs, sleeping 400 ms after each of the first two failures. The
	 * third failure is thrown, protocol errors as http and I/O errors as network. A 200 response
	 * returns its body stream for the caller to read; any other status returns null at once,
	 * without retrying.
	 */
	public static InputStream openUrl(String url) throws AppException {
		InputStream result = null;
		int time = 0;
		Log.e("test", "openUrl----------------------"+url);
		do {
			try {
				HttpClient httpClient = getHttpClient();
				HttpPost httpPost = new HttpPost(url);
				HttpResponse response = httpClient.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					result = response.getEntity().getContent();
				}
				return result;
			} catch (ClientProtocolException e) {
				time++;
				Log.e("test", "ClientProtocolException----------time="+time);
				if (time >= RETRY_TIME) {
					e.printStackTrace();
					throw AppException.http(e);
				}
				try {
					Thread.sleep(400);
				} catch (InterruptedException ee) {
				}
			}catch (IOException e) {
				time++;
				Log.e("test", "IOException----------time="+time);
				if (time >= RETRY_TIME) {
					e.printStackTrace();
					throw AppException.network(e);
				}
				try {
					Thread.sleep(400);
				} catch (InterruptedException ee) {
				}
			}
		} while (time < RETRY_TIME);
		return result;
	}
	@SuppressLint("NewApi") 
	public static HttpClient getHttpClient() {
		  final HttpClient client;
		  try {
		   BasicHttpParams httpParameters = new BasicHttpParams();
		   HttpConnectionParams.setConnectionTimeout(httpParameters,SET_CONNECTION_TIMEOUT);
		   HttpConnectionParams.setSoTimeout(httpParameters, SET_SOCKET_TIMEOUT);
		   HttpProtocolParams.setContentCharset(httpParameters, "utf-8");
		   client = new DefaultHttpClient(httpParameters);
		  } catch (Exception e) {
			  return new DefaultHttpClient();
		  }
		  return client;
		}
	public static void setAuthResult(GVAuth auth) {
		 URL_AUTH = "?appid=" + encodeParam(auth.getAppid()) 
		 		  + "&terminal=" + encodeParam(auth.getTerminal())
		 		  + "&machineno=" + encodeParam(auth.getMachineno())
		 		  + "&lang=" + encodeParam(auth.getLang());
	}
	/**
	 * Returns the ConnectivityManager type of the connected network, or -1 when no network is
	 * connected.
	 */
	public static int checkConnected(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		if (activeInfo != null && activeInfo.isConnected()) {
			return activeInfo.getType();
		} else {
			return -1;
		}
	}
}
