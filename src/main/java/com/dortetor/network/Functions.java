/*
 * Wraps each server endpoint as a static blocking call: build a query URL with Utility, fetch the
 * body with Utility.openUrl, and hand the stream to the matching model's parse method. All calls
 * except getAuth build their URL with MakeURL, so the shared auth query string stored by
 * Utility.setAuthResult is prepended to their parameters. getAuth uses _MakeURL because it is the
 * call that obtains that auth data. Every failure surfaces as AppException: one already of that
 * type passes through, and anything else is wrapped as a network error. The Context parameters are
 * not read here.
 */
package com.dortetor.network;

import android.content.Context;

import com.dortetor.android.model.GVAdvList;
import com.dortetor.android.model.GVAuth;
import com.dortetor.android.model.GVHotWordList;
import com.dortetor.android.model.GVTvList;
import com.dortetor.android.model.GVTypeList;
import com.dortetor.android.model.GVideo;
import com.dortetor.android.model.GVideoList;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class Functions {

     /**
      * Pages are zero-based for callers, but the server gets pageIndex + 1; for example, pageIndex
      * 0 requests page 1 with 9 items, sorted with sorttype 1 and filtered by catalog as
      * classifycode.
      */
     public static GVideoList getVideosList(Context context,final String catalog, final int pageIndex)throws AppException {
    	     String url = Utility.MakeURL("http://api.example:4100/videolist.action", new HashMap<String, Object>(){{put("sorttype",1);put("classifycode", catalog);put("page", pageIndex+1);put("size", 9);}});
    	     try {
    	    	  return GVideoList.parse(Utility.openUrl(url));
    	     } catch (Exception e) {
    	    	  // Rethrowing AppException unchanged keeps its original kind, such as the http or
    	    	  // network error raised in openUrl, instead of re-wrapping it as network.
    	    	  if (e instanceof AppException) throw (AppException)e;
    	    	  throw AppException.network(e);
    	    }
    }
    /**
     * Same paging rule as getVideosList, but with 5 results per page, filtered by keyword.
     */
    public static GVideoList getSearchList(Context context,final String keyword, final int pageIndex)throws AppException {
  	     String url = Utility.MakeURL("http://api.example:4100/searchvideo.action", new HashMap<String, Object>(){{put("keyword",keyword);put("sorttype",1);put("page", pageIndex+1);put("size", 5);}});
  	     try {
  	    	  return GVideoList.parse(Utility.openUrl(url));
  	     } catch (Exception e) {
  	    	  if (e instanceof AppException) throw (AppException)e;
  	    	  throw AppException.network(e);
  	    }
  }
    /**
     * The empty map adds nothing, so the request carries only the shared auth query string.
     */
    public static GVideoList getSearchRecommondList(Context context)throws AppException {
      	     String url = Utility.MakeURL("http://api.example:4100/indexrecommend.action", new HashMap<String, Object>());
      	     try {
      	    	  return GVideoList.parse(Utility.openUrl(url));
      	     } catch (Exception e) {
      	    	  if (e instanceof AppException) throw (AppException)e;
      	    	  throw AppException.network(e);
      	    }
    }
    public static GVTvList getTVList(Context context,final int hasgroup)throws AppException {
    	     String url = Utility.MakeURL("http://api.example:4100/tvlist.action", new HashMap<String, Object>(){{put("hasgroup",hasgroup);}});
    	     try {
    	    	  return GVTvList.parse(Utility.openUrl(url));
    	     } catch (Exception e) {
    	    	  if (e instanceof AppException) throw (AppException)e;
    	    	  throw AppException.network(e);
    	    }
    }
    public static GVHotWordList getHotWordList(Context context)throws AppException {
   	     String url = Utility.MakeURL("http://api.example:4100/hotword.action", new HashMap<String, Object>());
   	     try {
   	    	  return GVHotWordList.parse(Utility.openUrl(url));
   	     } catch (Exception e) {
   	    	  if (e instanceof AppException) throw (AppException)e;
   	    	  throw AppException.network(e);
   	    }
    }
    /**
     * Unlike the video lists, pageIndex is sent as given, without adding 1.
     */
    public static GVTypeList getTypeList(Context context,final int pageIndex)throws AppException {
	     String url = Utility.MakeURL("http://api.example:4100/videoclassify.action", new HashMap<String, Object>(){{put("page", pageIndex);}});
	     try {
	    	  return GVTypeList.parse(Utility.openUrl(url));
	     } catch (Exception e) {
	    	  if (e instanceof AppException) throw (AppException)e;
	    	  throw AppException.network(e);
	    }
    } 
    
    public static GVideo getVideo(Context context,final String videocode)throws AppException {
   	     String url = Utility.MakeURL("http://api.example:4100/video.action", new HashMap<String, Object>(){{put("videocode", videocode);}});
   	     try {
   	    	  return GVideo.parse(Utility.openUrl(url));
   	     } catch (Exception e) {
   	    	  if (e instanceof AppException) throw (AppException)e;
   	    	  throw AppException.network(e);
   	    }
    }   
    
    public static GVAdvList getAdvList(Context context,final String location)throws AppException {
 	     String url = Utility.MakeURL("http://api.example:4100/ad.action", new HashMap<String, Object>(){{put("location", location);}});
 	     try {
 	    	  return GVAdvList.parse(Utility.openUrl(url));
 	     } catch (Exception e) {
 	    	  if (e instanceof AppException) throw (AppException)e;
 	    	  throw AppException.network(e);
 	    }
    } 
    
    /**
     * Builds the URL with _MakeURL, which adds no shared auth string, since this call is what
     * obtains it. The device variant sends machineno and the other sends ack; both send appid and
     * terminal taken from the passed-in auth.
     */
    public static GVAuth getAuth(Context context,boolean isDevice,final GVAuth auth)throws AppException {
      	     String url;
      	     if(isDevice)
      	     url = Utility._MakeURL("http://api.example:4100/deviceappauth.action", new HashMap<String, Object>(){{put("appid", auth.getAppid());put("terminal", auth.getTerminal());put("machineno", auth.getMachineno());}});
      	     else
      	     url = Utility._MakeURL("http://api.example:4100/appauth.action", new HashMap<String, Object>() {
					{put("appid", auth.getAppid());put("terminal", auth.getTerminal());put("ack", auth.getAck());
					}});
      	     try {
      	    	  return GVAuth.parse(Utility.openUrl(url));
      	     } catch (Exception e) {
      	    	  if (e instanceof AppException) throw (AppException)e;
      	    	  throw AppException.network(e);
      	    }
    }   
    
    
    
    /**
     * Reads one fixed hotword request line by line into a single string, appending a newline after
     * each line, and closes the reader in finally even if reading fails. It has none of the
     * AppException wrapping used by the other calls, so any exception reaches the caller as
     * thrown.
     */
    public static String test() throws Exception {
    	InputStream instr=Utility.openUrl("http://staging.example:8699/hotword.action?appid=APP_ID_PLACEHOLDER&terminal=4&machineno=MACHINE_NO_PLACEHOLDER&lang=zh_CN");
    	StringBuffer str=new StringBuffer();
    	InputStreamReader isr = new InputStreamReader(instr);
		BufferedReader sb = new BufferedReader(isr);
		String inputLine = "";
		try {
			while ((inputLine = sb.readLine()) != null) {
				str.append(inputLine+"\n");
			}
		} finally {
			sb.close();
		}
    	return str.toString();
    }

}
