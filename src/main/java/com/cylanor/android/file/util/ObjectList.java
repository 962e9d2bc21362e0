/*
 * Static helpers that fetch JSON from remote HTTP endpoints, parse it with org.json and return the
 * results to callers as Android Bundles. Most Bundle-returning methods share one contract:
 * "Result" is "1" together with a data key (a Parcelable list or a "url" string), or "0" usually
 * together with a readable "Reason". Most failures inside a method are caught and turned into that
 * form. Text comes from Network.httpGet, from Network.getResponse decoded by inputStreamTOString
 * with the class charset, or from sendYouKuGet when a referer header is needed. State shared
 * between calls lives in App: GetYKNoShows stores a comma-separated list of blocked show ids that
 * isNeedPingBi reads to drop shows from catalog and search results, and GetYKPlayMode stores raw
 * play-mode text that JXYKPlayMode parses. Some lookups are split into a fetch returning raw text
 * (GetTjVideoList, GetHotWrodsJson) and a later parse step (GetTJVideoList, getHotWords).
 */
package com.cylanor.android.file.util;

import android.content.Context;
import android.os.Bundle;

import com.cylanor.android.util.HotWrodsListParcelable;
import com.cylanor.android.util.KeywordListParcelable;
import com.cylanor.android.util.Network;
import com.cylanor.android.util.PlayModeParcelable;
import com.cylanor.android.util.ShiPingListParcelable;
import com.cylanor.android.util.TVListParcelable;
import com.cylanor.android.util.VideoAdressListParcelable;
import com.cylanor.android.util.VideoListParcelable;
import com.cylanor.android.util.ZhuboListParcelable;
import com.cylanor.android.ykvideo.App;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ObjectList
{

	public int mFilter;
	public String mKey;
	public String mOderState;
	public String mShowCount;
	public int mRecords;
	public static int mPageCount;

	
	private static final String POS = "ObjectList.aspx?";
	private static final String STATUSCOUNT = "StateCount.aspx?";
	private int sort;

	/**
	 * Passed as the client_id query parameter on the catalog, show detail, episode, search and
	 * keyword requests built below, so changing it affects all of them at once.
	 */
	public static final String clientId = "YOUR_YOUKU_CLIENT_ID";

	/**
	 * Decoding charset for bodies read through inputStreamTOString in searchJiemuByKeyword,
	 * GetTjVideoList (and through it GetGongGao and GetYKPlayMode), GetHotWrodsJson and GetTVList;
	 * getJllUrl passes UTF-8 instead. Text fetched with Network.httpGet does not go through this
	 * value.
	 */
	private static String charset = "gbk";


	/**
	 * 处理InputStream变为String
	 * @param in
	 * @param encoding
	 * @return
	 * @throws Exception
	 */
	public static String inputStreamTOString(InputStream in,String encoding)throws Exception{   
	    // The whole stream is buffered before decoding, so a multi-byte character split across two
	    // 1024-byte reads is still decoded correctly. The stream is closed here, read or not. A null
	    // stream throws NullPointerException, which callers catch in their outer catch.
	    ByteArrayOutputStream  outStream = new ByteArrayOutputStream();   
	    byte[] data = new byte[1024];   
	    int count = -1;   
	    try {
	        while((count = in.read(data,0,1024)) != -1)   
	        outStream.write(data, 0, count);   
	    } finally {
	        in.close();
	    }
	   
	    // Decoding happens once over all collected bytes. An unknown encoding name throws
	    // UnsupportedEncodingException here, after the stream has already been closed.
	    return new String(outStream.toByteArray(),encoding);   
	} 



	/**
	 * 分类电视剧列表
	 * @param ctx 上下文
	 * @param p 页数
	 * @param psize 页码数量
	 * @param videotype 视频类型
	 * @return
	 */
	public static Bundle GetVideoList(Context ctx,int p,int psize,int videotype) {

		// On success "Result" is "1", "count" holds the server total as text and "videolist" holds
		// the shows that were kept. "count" is written before filtering, so it can be present even
		// when the Bundle ends with "0".
		Bundle bundle = new Bundle();
		// videotype indexes this array and must be 0 to 6. The lookup runs outside the try, so any
		// other value throws ArrayIndexOutOfBoundsException to the caller. The order differs from
		// the other overload: here 0 means all categories and 2 means movies.
		String[] categories = new String[]{"全部","电视剧","电影","综艺","动漫","教育","体育"};
		// The category name goes into the query as it stands, with genre and area left blank; page
		// and count fill the two %d slots.
		String url = String.format("https://openapi.youku.com/v2/shows/by_category.json?client_id=%s&category=%s&genre=&area=&page=%d&count=%d",clientId,categories[videotype],p,psize);
		String detail = Network.httpGet(url);
		try{
		if (detail!= null) {
			try {
				JSONTokener jsonTokener = new JSONTokener(detail);

				// nextValue returns whatever top-level value the text holds. A body that is a JSON
				// array or plain text fails this cast with ClassCastException, which only the
				// outer catch handles, so the caller sees the conversion-failure reason rather
				// than the parse one.
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				JSONArray shows = jsonObject.getJSONArray("shows");

				// total is compared as text, so a numeric 0 and a string "0" both take the
				// no-video branch. A missing total key throws JSONException and ends in the
				// parse-failure branch.
				if(!jsonObject.get("total").toString().equals("0")){
					bundle.putString("count", jsonObject.get("total").toString());
					ArrayList<VideoListParcelable> videolist = new ArrayList<VideoListParcelable>();
					// Each field is read with get, which throws when the key is absent. One
					// incomplete show therefore makes the whole page report a parse failure
					// instead of skipping just that show.
					for (int i = 0; i < shows.length(); i++) {
						JSONObject show = (JSONObject) shows.opt(i);

						VideoListParcelable data = new VideoListParcelable();
						data.id = show.get("id").toString();
						data.name = show.get("name").toString();
						data.link = show.get("link").toString();
						data.play_link = show.get("play_link").toString();
						data.poster = show.get("poster").toString();
						data.thumbnail = show.get("thumbnail").toString();
						data.streamtypes = show.get("streamtypes").toString();
						data.episode_count = show.get("episode_count").toString();
						data.episode_updated = show.get("episode_updated").toString();
						data.view_count = show.get("view_count").toString();
						data.score = show.get("score").toString();
						data.paid = show.get("paid").toString();
						data.released = show.get("released").toString();
						data.published = show.get("published").toString();
						// Shows whose id is in the stored block list are dropped after being
						// built. The server total already written to "count" is not reduced for
						// them.
						if(!isNeedPingBi(ctx,show.get("id").toString())){
							videolist.add(data);
						}
					}
					// Also reached when the server reported a non-zero total but the shows array
					// was empty or every show on the page was blocked.
					if(videolist.size() == 0){
						bundle.putString("Result", "0");
						bundle.putString("Reason", "更多数据加载失败");
					}else{
						bundle.putString("Result", "1");
						bundle.putParcelableArrayList("videolist", videolist);
					}
				}else{
					bundle.putString("Result", "0");
					bundle.putString("Reason", "视频加载失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				bundle.putString("Result", "0");
				bundle.putString("Reason", "解析失败");
			}

		}else{
			bundle.putString("Result", "0");
			bundle.putString("Reason", "连接失败，请检测网络连通性");
		}
		}catch(Exception e){
			// Covers failures other than JSONException, such as the cast above or a null entry in
			// shows, and reports them all as a conversion failure.
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}
	
	
	/**
	 * 筛选分类电视剧列表
	 * @param ctx
	 * @param p
	 * @param psize
	 * @param genre
	 * @param area
	 * @param videotype
	 * @return
	 */
	public static Bundle GetVideoList(Context ctx,int p,int psize,String genre,String area,int videotype) {

		// Same contract and keys as the category-only overload, with genre and area filters added.
		// When total is "0" the reason says there is no more information, instead of saying that
		// loading failed.
		Bundle bundle = new Bundle();
		// Only four categories here, in a different order from the other overload: 0 is movies, 1
		// TV series, 2 variety and 3 anime. So videotype 2 asks for variety here but for movies
		// there, and any value above 3 throws before the try.
		String[] categories = new String[]{"电影","电视剧","综艺","动漫"};
		// genre and area are inserted as given. An empty string leaves that filter blank in the
		// query, matching the other overload.
		String url = String.format("https://openapi.youku.com/v2/shows/by_category.json?client_id=%s&category=%s&genre=%s&area=%s&page=%d&count=%d",clientId,categories[videotype],genre,area,p,psize);
		String detail = Network.httpGet(url);
		try{
		if (detail!= null) {
			try {
				JSONTokener jsonTokener = new JSONTokener(detail);

				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				JSONArray shows = jsonObject.getJSONArray("shows");

				if(!jsonObject.get("total").toString().equals("0")){
					bundle.putString("count", jsonObject.get("total").toString());
					ArrayList<VideoListParcelable> videolist = new ArrayList<VideoListParcelable>();
					for (int i = 0; i < shows.length(); i++) {
						JSONObject show = (JSONObject) shows.opt(i);

						VideoListParcelable data = new VideoListParcelable();
						data.id = show.get("id").toString();
						data.name = show.get("name").toString();
						data.link = show.get("link").toString();
						data.play_link = show.get("play_link").toString();
						data.poster = show.get("poster").toString();
						data.thumbnail = show.get("thumbnail").toString();
						data.streamtypes = show.get("streamtypes").toString();
						data.episode_count = show.get("episode_count").toString();
						data.episode_updated = show.get("episode_updated").toString();
						data.view_count = show.get("view_count").toString();
						data.score = show.get("score").toString();
						data.paid = show.get("paid").toString();
						data.released = show.get("released").toString();
						data.published = show.get("published").toString();

						if(!isNeedPingBi(ctx,show.get("id").toString())){
							videolist.add(data);
						}
					}
					if(videolist.size() == 0){
						bundle.putString("Result", "0");
						bundle.putString("Reason", "更多数据加载失败");
					}else{
						bundle.putString("Result", "1");
						bundle.putParcelableArrayList("videolist", videolist);
					}
				}else{
					bundle.putString("Result", "0");
					bundle.putString("Reason", "没有更多信息了");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				bundle.putString("Result", "0");
				bundle.putString("Reason", "解析失败");
			}

		}else{
			bundle.putString("Result", "0");
			bundle.putString("Reason", "连接失败，请检测网络连通性");
		}
		}catch(Exception e){
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}



	/**
	 * 节目列表
	 * @param videoid
	 * @param page
	 * @return
	 */
	public static Bundle GetVideoAdress(String videoid,int page) {

		// Fetches one page of up to 100 episodes of a show, highest sequence first. "total" is
		// written before the list is read, so it stays in the Bundle even if parsing fails later.
		Bundle bundle = new Bundle();
		// page is concatenated into the pattern rather than formatted. As a plain int it cannot
		// add a '%', so the two %s slots still take clientId and videoid.
		String url = String.format("https://openapi.youku.com/v2/shows/videos.json?client_id=%s&show_id=%s&orderby=videoseq-desc&page="+page+"&count=100",clientId,videoid);
		String detail = Network.httpGet(url);
		try{
		if (detail!= null) {
			try {
				JSONTokener jsonTokener = new JSONTokener(detail);

				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				bundle.putString("total", jsonObject.getString("total"));
				JSONArray videos = jsonObject.getJSONArray("videos");

				ArrayList<VideoAdressListParcelable> videolist = new ArrayList<VideoAdressListParcelable>();
				for (int i = 0; i < videos.length(); i++) {
					JSONObject video = (JSONObject) videos.opt(i);

					// Each episode maps link to url and stage to order. Unlike the show lists,
					// there is no block-list check here.
					VideoAdressListParcelable data = new VideoAdressListParcelable();
					data.id = video.get("id").toString();
					data.url = video.get("link").toString();				
					data.order = video.get("stage").toString();
					data.rc_title = video.get("rc_title").toString();
					data.paid = video.get("paid").toString();
					videolist.add(data);
				}
				// An empty videos array, such as a page past the last one, gives Result "0".
				if(videolist.size() == 0){
					bundle.putString("Result", "0");
					bundle.putString("Reason", "数据加载失败");
				}else{
					bundle.putString("Result", "1");
					bundle.putParcelableArrayList("videoadress", videolist);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				bundle.putString("Result", "0");
				bundle.putString("Reason", "解析失败");
			}

		}else{
			bundle.putString("Result", "0");
			bundle.putString("Reason", "连接失败，请检测网络连通性");
		}
		}catch(Exception e){
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}



	/**
	 * 电视剧类型与简介
	 * @param videoid
	 * @return
	 */
	public static Bundle GetVideoJianJie(String videoid) {

		// Reads a show's genre, description, update notice and up to three performer names.
		// "Result" is set to "1" before the fields are read. If one of them is missing, the catch
		// resets it to "0", but any fields already written stay in the Bundle.
		Bundle bundle = new Bundle();
		String url = String.format("https://openapi.youku.com/v2/shows/show.json?client_id=%s&show_id=%s",clientId,videoid);
		String detail = Network.httpGet(url);
		try{
		if (detail!= null) {
			try {
				JSONTokener jsonTokener = new JSONTokener(detail);
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				bundle.putString("Result", "1");
				bundle.putString("genre", jsonObject.getString("genre"));
				bundle.putString("description", jsonObject.getString("description"));
				bundle.putString("update_notice", jsonObject.getString("update_notice"));

				// attr is required, so a show without it is a parse failure. Inside attr,
				// performer is optional.
				JSONObject attr = jsonObject.getJSONObject("attr");
				// yiyuan holds at most three names joined by commas, followed by "...". Five
				// performers A to E give "A,B,C...", and a single performer A gives "A...". When
				// performer exists but is empty, no yiyuan key is written; when the performer key
				// is missing, an empty string is written.
				if(attr.has("performer")){
					JSONArray performer = attr.getJSONArray("performer");
					if(performer!= null && performer.length() > 2)
						bundle.putString("yiyuan", ((JSONObject)performer.opt(0)).getString("name") + "," + ((JSONObject)performer.opt(1)).getString("name") +"," + ((JSONObject)performer.opt(2)).getString("name") +"...");
					else if(performer!= null && performer.length() > 1)
						bundle.putString("yiyuan", ((JSONObject)performer.opt(0)).getString("name") + "," + ((JSONObject)performer.opt(1)).getString("name") +"...");
					else if(performer!= null && performer.length() > 0)
						bundle.putString("yiyuan", ((JSONObject)performer.opt(0)).getString("name") +"...");
				}else{
					bundle.putString("yiyuan", "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				bundle.putString("Result", "0");
				bundle.putString("Reason", "解析失败");
			}

		}else{
			bundle.putString("Result", "0");
			bundle.putString("Reason", "连接失败，请检测网络连通性");
		}
		}catch(Exception e){
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}


	/**
	 * 获取真实URL
	 * @param playurl
	 * @param videoid
	 * @param hd
	 * @return
	 */
	public static Bundle JiexiJianJie(String playurl,String videoid,String hd) {
		// Requests a resolver address, built from playurl with videoid appended, and treats the
		// plain-text body as the playable address. On success "url" holds that text.
		Bundle bundle = new Bundle();
		String url;
		// hd must be non-null, since equals runs outside any try. Both branches build the same
		// URL. playurl is an argument, not the pattern, so a '%' in it stays as it is.
		if(hd.equals("super"))
			url = String.format("%s%s",playurl,videoid);
		else
			url = String.format("%s%s",playurl,videoid);
		String detail = Network.httpGet(url);

		if(detail!= null && detail.contains("http") && !detail.startsWith("http:") && detail.contains("http:")){
			int index = detail.indexOf("http:");
			detail = detail.substring(index+5,detail.length());
			detail = "http:" + detail;
		}

		try{
		// Any non-empty body counts as success, even if it holds no address. Only a null or empty
		// body reports failure.
		if (detail!= null && !detail.equals("")) {
			bundle.putString("Result", "1");
			bundle.putString("url", detail);
		}else{
			bundle.putString("Result", "0");
			bundle.putString("Reason", "地址解析失败");
		}
		}catch(Exception e){
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}


	/**
	 * 新的解析接口
     * @param videoid
	 * @param hd
     * @return
     */
	public static Bundle NewJiexiJianJie(String videoid,String hd) {
		// Resolves a stream address in two requests through sendYouKuGet. The first response
		// supplies a quoted token; the second returns a JSON stream description, from which
		// getM3U8 picks the address. Any step that yields nothing leaves detail null or empty and
		// gives Result "0".
		Bundle bundle = new Bundle();
		String.format("http://www.hhdianying.com/hgnba.php?url=%s_youku_gq",videoid);
		String detail = null;

		// sendYouKuGet returns an empty string rather than null on failure, so eTag is never null
		// here. With no quote in it, both indexes are -1 and the guard below fails.
		String eTag = sendYouKuGet("http://log.mmstat.com/eg.js");
		int st = eTag.indexOf("\"");
		int ed = eTag.lastIndexOf("\"");
		// Requires two distinct double quotes. For x="abc"; the first quote is at index 2 and the
		// last at 6, which gives abc. With zero or one quote, ed is not greater than st, detail
		// stays null and the method reports failure.
		if(eTag.length() > st+1 && eTag.length() > ed && ed > st){
			eTag = eTag.substring(st + 1, ed);
			// The one-argument encode uses the platform default charset. The encoded token is sent
			// as the utid parameter.
			eTag = URLEncoder.encode(eTag);
			System.out.println(eTag);
			// client_ts is in seconds, not milliseconds.
			long client_ts = System.currentTimeMillis() /1000;
			String yKUrl = "http://ups.youku.com/ups/get.json?vid=" + videoid + "&ccode=0401&client_ip=192.168.1.100&client_ts=" + client_ts + "&utid=" + eTag;
			String json = sendYouKuGet(yKUrl);
			// getM3U8 returns an empty string when no suitable stream exists or the JSON does not
			// parse, and the check below treats that as failure.
			detail = getM3U8(json);
		}

		try{
		if (detail!= null && !detail.equals("")) {
			bundle.putString("Result", "1");
			bundle.putString("url", detail);
		}else{
			bundle.putString("Result", "0");
			bundle.putString("Reason", "地址解析失败");
		}
		}catch(Exception e){
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * 获取M3U8流
	 * @param ykJson
	 * @return
	 */
	public static String getM3U8(String ykJson) {

		// Walks data.stream in order and returns the m3u8_url of the first entry whose stream_type
		// is exactly mp4hd. With no such entry, including an empty array, the result is an empty
		// string. A missing data, stream or m3u8_url key, or any other JSONException, also gives
		// an empty string, never null.
		try {
			JSONObject yKJsonObject = new JSONObject(ykJson);
			JSONObject yKDataJsonObject = yKJsonObject.getJSONObject("data");
			JSONArray yKStreamArray = yKDataJsonObject.getJSONArray("stream");
			boolean isHaveMp4hd = false;
			String m3u8_url = null;
			for(int k=0;k<yKStreamArray.length();k++){ //查找“mp4hd”流，找到则直接返回其m3u8_url
				final JSONObject yKstreamobj = yKStreamArray.getJSONObject(k);
				if (yKstreamobj.getString("stream_type").equals("mp4hd")) {
					isHaveMp4hd = true;
					return yKstreamobj.getString("m3u8_url");
				}
			}
			if (isHaveMp4hd == false
					|| m3u8_url.equals("")) //未找到时再检查第一个流，不是mp4hd则返回空串
			{
				if (yKStreamArray.length() > 0) {
					final JSONObject yKstreamobj = yKStreamArray.getJSONObject(0);
					if (yKstreamobj.getString("stream_type").equals("mp4hd")) {
						return yKstreamobj.getString("m3u8_url");
					} else
						return "";
				} else {
					return "";
				}

			} else
				return "";
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * 发送Get请求
	 * @param url
	 * @return
	 */
	public static String sendYouKuGet(String url) {
		// Reads the whole body as UTF-8 and joins the lines without their line breaks, so "a\nb"
		// comes back as "ab". Any failure, including an HTTP status of 400 or above that makes
		// getInputStream throw, is printed and swallowed. The result is then whatever was read so
		// far, usually an empty string, and never null.
		String result = "";
		String inputLine;
		try {
			URL httpurl = new URL(url);
			HttpURLConnection httpConn = (HttpURLConnection) httpurl
					.openConnection();
			httpConn.setDoInput(true);
			// Both properties are sent as request headers on every call; contentType goes out as a
			// header with that literal name.
			httpConn.setRequestProperty("referer", "http://v.youku.com");
			httpConn.setRequestProperty("contentType", "UTF-8");
			BufferedReader in = new BufferedReader(new InputStreamReader(
					httpConn.getInputStream(), "UTF-8"));

			while ((inputLine = in.readLine()) != null) {
				result += inputLine;
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("没有结果！" + e);
		}

		return result;

	}
	


	/**
	 * 获取下载地址
	 * @param videoid
	 * @param hd
	 * @return
	 */
	public static Bundle JiexiAdressForDown(String videoid,String hd) {
		
		Bundle bundle = new Bundle();
		// videoid and hd are inserted as given. The body, unless it is null or the literal text
		// null, is returned unchanged as "url", even when it is empty.
		String url = String.format("http://download.example/GetYouKuDownUrl?id=%s&hd=%s",videoid,hd);
		
		String detail = Network.httpGet(url);
		try{
			if (detail!= null && !detail.equals("null")) {

				bundle.putString("Result", "1");
				bundle.putString("url", detail);
			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败，请检测网络连通性");
			}
		}catch(Exception e){
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}








	/**
	 * 获取播放地址
	 * @param videoid
	 * @param hd
	 * @param deviceName
	 * @param iemiId
	 * @return
	 */
	public static Bundle JiexiAdressForDown1(String videoid,String hd,String deviceName,String iemiId) {

		Bundle bundle = new Bundle();
		// The query is assembled by concatenation inside the format pattern, so a '%' in
		// deviceName, videoid or iemiId is taken as the start of a format specifier. That can
		// throw, and this call runs outside the try.
		String url = String.format("http://203.0.113.10:8080/beautyideaInterface/api/v1/resources/getPlayAdressByIdAndLink?deviceModel=&version=&plamformVersion=&deviceName="+deviceName+"&plamform=Android&rsId="+videoid+"&link=http://v.youku.com/v_show/id_"+videoid+".html&imieId="+iemiId, videoid,hd);
		String detail = Network.httpGet(url);
		try{
			if (detail!= null && !detail.equals("null")) {

				// The body must be a JSON object with a player field, whose value becomes "url".
				// JSONException is not caught separately here, so a body of any other shape ends
				// in the outer catch with the conversion-failure reason.
				JSONObject obj= new JSONObject(detail);
				
				String downUrl = obj.getString("player");
				
				bundle.putString("Result", "1");
				bundle.putString("url",downUrl);
			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败，请检测网络连通性");
			}
		}catch(Exception e){
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}



	/**
	 * 根据关键字返回相关关键字
	 * @param keyword
	 * @return
	 */
	public static Bundle keywordAttention(String keyword){

		// Returns completion suggestions: "total" as given by the server, and "keywordlist" with
		// one entry per element of r holding its c value. Result is set to "1" before the loop, so
		// an element missing c resets it to "0" through the JSON catch while total stays in the
		// Bundle.
		Bundle bundle = new Bundle();
		String url = String.format("https://openapi.youku.com/v2/searches/keyword/complete.json?client_id=%s&keyword=%s&noextra=0",clientId,keyword);
		String detail = Network.httpGet(url);
		try{
		if (detail!= null) {
			try {

				ArrayList<KeywordListParcelable> keywordlist = new ArrayList<KeywordListParcelable>();
				JSONObject mJsonObject = new JSONObject(detail);
				bundle.putString("total",  mJsonObject.getString("total"));
				JSONArray mJsonArray = mJsonObject.getJSONArray("r");
				bundle.putString("Result", "1");
				for (int i = 0; i < mJsonArray.length(); i++) {

					KeywordListParcelable data = new KeywordListParcelable();

					data.c = mJsonArray.getJSONObject(i).getString("c");

					keywordlist.add(data);
				}
				bundle.putParcelableArrayList("keywordlist", keywordlist);

			} catch (JSONException e) {
				e.printStackTrace();
				bundle.putString("Result", "0");
				bundle.putString("Reason", "解析失败");
			}
		}else{
			bundle.putString("Result", "0");
			bundle.putString("Reason", "连接失败，请检测网络连通性");
		}

	}catch(Exception e){
		e.printStackTrace();
		bundle.putString("Result", "0");
		// Unlike the list loaders, unexpected exceptions here put their own text into "Reason".
		bundle.putString("Reason", e.toString());
	}

	return bundle;
}

	/**
	 *根据关键字搜索视频
	 */
	public static Bundle searchVideoByKeyword(String keyword,int page,int count){
		// Fetches one page of videos ranked by relevance. "total" and Result "1" are written
		// before the videos are read. Each video must carry all seventeen keys read below, or the
		// whole page becomes a parse failure. An empty videos array still succeeds, with an empty
		// "list".
		Bundle bundle = new Bundle();
		String url = String.format("https://openapi.youku.com/v2/searches/video/by_keyword.json?client_id=%s&keyword=%s&orderby=relevance&page=%d&count=%d",clientId,keyword,page,count);

		String detail = Network.httpGet(url);
		try{
			if (detail != null) {
				try {
					
					ArrayList<ShiPingListParcelable> list = new ArrayList<ShiPingListParcelable>();
					JSONObject mJsonObject = new JSONObject(detail);
					bundle.putString("total",  mJsonObject.getString("total"));
					JSONArray mJsonArray = mJsonObject.getJSONArray("videos");
					bundle.putString("Result", "1");
					for (int i = 0; i < mJsonArray.length(); i++) {

						ShiPingListParcelable data = new ShiPingListParcelable();
						JSONObject video = mJsonArray.getJSONObject(i);

						data.id = video.getString("id");
						data.title = video.getString("title");
						data.link = video.getString("link");
						data.thumbnail = video.getString("thumbnail");
						data.duration = video.getString("duration");
						data.category = video.getString("category");
						data.tags = video.getString("tags");
						data.state = video.getString("state");
						data.view_count = video.getString("view_count");
						data.favorite_count = video.getString("favorite_count");
						data.comment_count = video.getString("comment_count");
						data.up_count = video.getString("up_count");
						data.down_count = video.getString("down_count");
						data.published = video.getString("published");
						data.user = video.getString("user");
						data.operation_limit = video.getString("operation_limit");
						data.streamtypes = video.getString("streamtypes");
						list.add(data);
					}
					bundle.putParcelableArrayList("list", list);
				} catch (JSONException e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
				}else{
					bundle.putString("Result", "0");
					bundle.putString("Reason", "连接失败，请检测网络连通性");
				}
			}catch(Exception e){
				e.printStackTrace();
				bundle.putString("Result", "0");
				bundle.putString("Reason", e.toString());
		   	}
		   	return bundle;
	}


	/**
	 *根据关键字搜索节目
	 */
	public static Bundle searchJiemuByKeyword(Context ctx,String keyword,int page,int count){
		// Searches shows rather than single videos and returns them as VideoListParcelable under
		// "list", with "total" as given. The body is read as a stream and decoded with the class
		// charset instead of through Network.httpGet, and unexpected exceptions report their own
		// text as "Reason".
		Bundle bundle = new Bundle();
		String url = String.format("https://openapi.youku.com/v2/searches/show/by_keyword.json?client_id=%s&keyword=%s&unite=0&page=%d&count=%d",clientId,keyword,page,count);

		InputStream inputStream = Network.getResponse(url);

		try{	
		String detail = inputStreamTOString(inputStream, charset);

		if (detail != null) {
			try {					
					ArrayList<VideoListParcelable> list = new ArrayList<VideoListParcelable>();
					JSONObject mJsonObject = new JSONObject(detail);
					String total = mJsonObject.getString("total"); 
					if(!total.equals("0")){
					
					  bundle.putString("total", total);
					  JSONArray mJsonArray = mJsonObject.getJSONArray("shows");
					  bundle.putString("Result", "1");
					  for (int i = 0; i < mJsonArray.length(); i++) {
						  JSONObject show = mJsonArray.getJSONObject(i);
						  VideoListParcelable data = new VideoListParcelable();

						  // play_link and released are not set here, unlike in the catalog
						  // loaders.
						  data.id = show.get("id").toString();
						  data.name = show.get("name").toString();
						  data.link = show.get("link").toString();
						  data.poster = show.get("poster").toString();
						  data.thumbnail = show.get("thumbnail").toString();
						  data.streamtypes = show.get("streamtypes").toString();
						  data.episode_count = show.get("episode_count").toString();
						  data.episode_updated = show.get("episode_updated").toString();
						  data.view_count = show.get("view_count").toString();
						  data.score = show.get("score").toString();
						  data.paid = show.get("paid").toString();
						  data.published = show.get("published").toString();
						  // Blocked shows are dropped, but unlike GetVideoList an empty list after
						  // filtering still reports Result "1" with an empty "list".
						  if(!isNeedPingBi(ctx,show.get("id").toString()))	{

							  list.add(data);
						  }
					  }
					bundle.putParcelableArrayList("list", list);
					
					}else{
						bundle.putString("Result", "0");
						bundle.putString("Reason", "数据加载失败，请重新点击搜索");
					}
				  } catch (JSONException e) {
					  e.printStackTrace();
					  bundle.putString("Result", "0");
					  bundle.putString("Reason", "解析失败");
				  }
				}else{
					bundle.putString("Result", "0");
					bundle.putString("Reason", "连接失败，请检测网络连通性");
				}
			}catch(Exception e){
				e.printStackTrace();
				bundle.putString("Result", "0");
				bundle.putString("Reason", e.toString());
		   	}
		   	return bundle;
	}
	 
	 /**
	  * Expects a JSON array body decoded as UTF-8 and uses only its first element: "title" comes
	  * from that element, and "url" from the furl of the first entry in its files array. An empty
	  * outer array gives the parse-failure reason. An empty files array throws JSONException and
	  * gives the same result.
	  */
	 public static Bundle getJllUrl(String url){
		 Bundle bundle = new Bundle();
		 InputStream inputStream = Network.getResponse(url);
		 
		 try {
			String  detail = inputStreamTOString(inputStream, "UTF-8");
			if (detail != null) {
				try {
					JSONArray mJsonArray = new JSONArray(detail);
					if(mJsonArray.length() > 0){
						JSONObject file = mJsonArray.getJSONObject(0).getJSONArray("files").getJSONObject(0);
						bundle.putString("Result", "1");
						bundle.putString("title", mJsonArray.getJSONObject(0).getString("title"));
						bundle.putString("url", file.getString("furl"));
					}else{
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败，请检测网络连通性");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", e.toString());
		}
		 return bundle;
	 }
	 
	 /**
	  * Builds a request address from id, a timestamp in seconds and a token made with
	  * macplayermd52, then appends jllkey verbatim after a final '&'. The exception branch needs
	  * UTF-8 to be unsupported, which the Java platform rules out, so a non-null address is
	  * returned.
	  */
	 public static String getJllUrlById(String id,String jllkey){
		 String url = null;
		 try {
			// The id is URL-encoded first, and that encoded form is both sent in the query and
			// hashed into the token, so changing this step changes the token too.
			id = URLEncoder.encode(id,"UTF-8");
			 // 获取秒单位时间戳
			 String time = String.valueOf(System.currentTimeMillis()/1000);
			 // token2 = MD5(时间_macplayer1!2@3#4$5%6_MD5(id))
			 String token2 = time+"_"+"macplayer";
			 token2 = macplayermd52(token2 + "1!2@" + "3#4$" +"5%6"+"_"+macplayermd52(id));

			 url="http://data.966tv.com/cj_flv.php?url="+id+"&tm="+time+"&token2="+token2.toUpperCase()+"&"+jllkey;

		 } catch (UnsupportedEncodingException e) {
			 e.printStackTrace();
		 }
		 return url;
	 }

	// 大写十六进制MD5，空串按"macplayer"处理
	public static String macplayermd52(String text)
	{
		String str = "";
		// text must not be null, because isEmpty runs before the try. Any failure inside the try
		// returns an empty string.
		if (text.isEmpty()){
			text = "macplayer";
		}
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] d = digest.digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(d.length * 2);
			int i = d.length;
			for (int j = 0; j < i;j++) {
				// Each byte is masked with 0xFF to drop sign extension and padded to two digits:
				// byte -1 gives 255 and "ff", and byte 10 gives "0a". A 16-byte digest therefore
				// yields 32 characters.
				int k = d[j];
				if ((k & 0xFF) < 16) {
					hex.append("0");
				}
				hex.append(Integer.toHexString(k & 0xFF));
			}
			str = hex.toString().toUpperCase();

			return str;
		}catch (Exception e) {

		}
		return str;
	}


	/**
	 * 解析推荐视频列表
	 * @param json
	 * @return
	 */
	 public static Bundle GetTJVideoList(String json){
            // Parses text that was already fetched, without making a request of its own, into
            // "videolist".
            Bundle bundle = new Bundle();
            try{

				if(json!=null){
	            // Drops one character from each end before parsing, so ({"videos":[]}) becomes
	            // {"videos":[]}. Text shorter than two characters makes substring throw, which the
	            // outer catch reports as a conversion failure.
	            json = json.substring(1, json.length()-1);
            	try {
            		JSONObject mJsonObject = new JSONObject(json);
            		JSONArray videos = mJsonObject.getJSONArray("videos");
            		bundle.putString("Result", "1");
            		ArrayList<VideoListParcelable> videolist = new ArrayList<VideoListParcelable>();
            		for (int i = 0; i < videos.length(); i++) {
            			JSONObject video = (JSONObject) videos.opt(i);

            			VideoListParcelable data = new VideoListParcelable();
            			// id comes from the videoid key here, not from id as in the catalog lists.
            			data.id = video.get("videoid").toString();
            			data.name = video.get("name").toString();
           				data.link = video.get("link").toString();
            			data.play_link = video.get("play_link").toString();
            			data.poster = video.get("poster").toString();
            			data.thumbnail = video.get("thumbnail").toString();
            			data.streamtypes = video.get("streamtypes").toString();
            			data.episode_count = video.get("episode_count").toString();
            			data.episode_updated = video.get("episode_updated").toString();
            			data.view_count = video.get("view_count").toString();
            			data.score = video.get("score").toString();
            			data.paid = video.get("paid").toString();
            			data.released = video.get("released").toString();
            			data.published = video.get("published").toString();
            			// video_type must be an integer in text form. "2" parses, but anything
            			// else throws NumberFormatException to the outer catch and fails the whole
            			// list.
            			data.video_type = Integer.parseInt(video.get("video_type").toString());

            			videolist.add(data);
    				}

    				// No block-list filtering is applied, and an empty videos array still gives
    				// Result "1".
    				bundle.putParcelableArrayList("videolist", videolist);
            	} catch (JSONException e) {
            		e.printStackTrace();
            		bundle.putString("Result", "0");
            		bundle.putString("Reason", "解析失败");
            	}
            }else{
            	bundle.putString("Result", "0");
            	bundle.putString("Reason", "连接失败，请检测网络连通性");
            }
            }catch(Exception e){
            	e.printStackTrace();
            	bundle.putString("Result", "0");
            	bundle.putString("Reason", "转换失败");
            }
            return bundle;
        }



    /**
     * 获取推荐列表信息
     * @param url
     * @return
     */
     public static String GetTjVideoList(String url){
        // Generic fetch that returns the body decoded with the class charset. It returns null when
        // no stream comes back or decoding throws. GetGongGao and GetYKPlayMode reuse it for their
        // own addresses.
        String detail = null;
        InputStream inputStream = Network.getResponse(url);
        if(inputStream != null){
            try {
                detail = inputStreamTOString(inputStream, charset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return detail;
     }

     public static String GetHotWrodsJson(){

         // Asks for up to 60 top keywords over a weekly period, with the category left empty. The
         // raw text returned here is the input getHotWords expects.
         String url = "https://openapi.youku.com/v2/searches/keyword/top.json?client_id="+clientId+"&category=&count=60&period=week";
       String detail = null;
         InputStream inputStream = Network.getResponse(url);
         if(inputStream != null){
             try {
                 detail = inputStreamTOString(inputStream, charset);
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }
         return detail;
     }

     public static Bundle getHotWords(String json){

         Bundle bundle = new Bundle();

         try{
             if(json != null){
                 try {
                     // Each entry of keywords needs keyword, search_count and link. search_count
                     // is read with getInt, which accepts numeric text but throws JSONException on
                     // other text and so fails the whole list. A null argument gives a data-fetch
                     // reason rather than the network one.
                     JSONObject  wordsJson= new JSONObject(json);
                     JSONArray wordsArray = wordsJson.getJSONArray("keywords");
                     bundle.putString("Result", "1");
                     ArrayList<HotWrodsListParcelable> wordsList = new ArrayList<HotWrodsListParcelable>();
                     for (int i = 0; i < wordsArray.length(); i++) {
                         JSONObject word = (JSONObject) wordsArray.opt(i);
                         HotWrodsListParcelable data = new HotWrodsListParcelable();
                         data.keyword = word.getString("keyword");
                         data.search_count = word.getInt("search_count");
                         data.link = word.getString("link");

                         wordsList.add(data);

                     }
                     bundle.putParcelableArrayList("wordsList", wordsList);
                 }catch (JSONException e){
                     e.printStackTrace();
                     bundle.putString("Result", "0");
                     bundle.putString("Reason", "解析失败");
                 }
             }else{
                 bundle.putString("Result", "0");
                 bundle.putString("Reason", "获取数据失败");
             }
         }catch(Exception e){
             e.printStackTrace();
             bundle.putString("Result", "0");
             bundle.putString("Reason", e.toString());
         }
         return bundle;
     }
	


	/**
	 * 主播列表
	 * @param index 分页偏移
	 * @param game_type 平台类型
	 * @param imei
	 * @param osversion 系统版本
	 * @param version
	 * @return
	 */
	public static Bundle GetZhuboList(int index,String game_type,String imei,String osversion,String version){

		// index is an item offset with 20 items requested per call, so the second page starts at
		// offset 20. status must be "ok", and the rooms come from the result array.
		Bundle bundle = new Bundle();
		String url = String.format("http://api.maxjia.com/api/live/list/?&offset=%d&limit=20&game_type=%s&max_id=0&imei=%s&os_type=Android&os_version=%s&version=%s&lang=zh-cn",index,game_type,imei,osversion,version);
		String detail = Network.httpGet(url);
		try{
			if (detail!= null) {
				try {
					JSONTokener jsonTokener = new JSONTokener(detail);

					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

					if(jsonObject.getString("status").equals("ok")){

						JSONArray rooms = jsonObject.getJSONArray("result");

							ArrayList<ZhuboListParcelable> videolist = new ArrayList<ZhuboListParcelable>();
							for (int i = 0; i < rooms.length(); i++) {
								JSONObject room = (JSONObject) rooms.opt(i);

								ZhuboListParcelable data = new ZhuboListParcelable();
								data.enable = room.get("enable").toString();
								data.game_type = room.get("game_type").toString();
								data.live_id = room.get("live_id").toString();
								data.live_img = room.get("live_img").toString();
								data.live_name = room.get("live_name").toString();
								data.live_nickname = room.get("live_nickname").toString();
								data.live_online = room.get("live_online").toString();
								data.live_title = room.get("live_title").toString();
								data.live_type = room.get("live_type").toString();
								data.live_userimg = room.get("live_userimg").toString();
								data.show_type = room.get("show_type").toString();
								// url_info is optional; when present, its Referer, User_Agent and
								// url are copied, and otherwise those fields stay unset. Every
								// other room key read here is required.
								if(room.has("url_info")){
									JSONObject roomObject = rooms.getJSONObject(i);
									JSONObject urlInfo = roomObject.getJSONObject("url_info");

									data.Referer = urlInfo.get("Referer").toString();
									data.User_Agent = urlInfo.get("User_Agent").toString();
									data.url = urlInfo.get("url").toString();
								}
								   videolist.add(data);
							}
						// An empty result array gives Result "0", even though status was "ok".
						if(videolist.size() == 0){
							bundle.putString("Result", "0");
							bundle.putString("Reason", "更多数据加载失败");
						}else{
							
							bundle.putString("Result", "1");
							bundle.putParcelableArrayList("videolist", videolist);
						}
					}else{
						bundle.putString("Result", "0");
						bundle.putString("Reason", "获取信息失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}

			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败，请检测网络连通性");
			}
		}catch(Exception e){
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	
	/**
	 * 获取斗鱼播放地址
	 * @param url
	 * @return
	 */
	public static Bundle GetPlayUrlByDouYu(String url) {
		// Takes a complete request address from the caller. error is compared as text, so a
		// numeric 0 in the JSON also counts as success. The address comes from data.hls_url.
		Bundle bundle = new Bundle();
		String detail = Network.httpGet(url);
		try{
			if (detail != null) {
				try {
					JSONTokener jsonTokener = new JSONTokener(detail);

					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

					if(!jsonObject.getString("error").equals("0")){
						bundle.putString("Result", "0");
						bundle.putString("Reason", "地址解析失败，请刷新页面");
					}else{

						JSONObject datajsonObject = jsonObject.getJSONObject("data");
						String dPlayUrl =datajsonObject.getString("hls_url");
						bundle.putString("Result", "1");
						bundle.putString("url", dPlayUrl);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "地址解析失败，请刷新页面");
				}

			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败，请检测网络连通性");
			}
		}catch(Exception e){
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}
	
	
	
	/**
	 * 获取播放地址
	 * @param live_type
	 * @param live_id
	 * @param game_type
	 * @param imei
	 * @param os_version
	 * @param version
	 * @return
	 */
	public static Bundle GetPlayUrlByXmax(String live_type, String live_id ,String game_type,String imei,String os_version,String version) {
		Bundle bundle = new Bundle();
		// The text ZhanQi in live_type is lowercased to zhanqi before sending, and other values
		// pass unchanged. game_type fills both game type parameters. live_type must not be null,
		// because replace runs outside the try.
		String url = String.format("http://api.maxjia.com/api/live/detail/?live_type=%s&live_id=%s&actual_game_type=%s&game_type=%s&max_id=0&imei=%s&os_type=Android&os_version=%s&version=%s&lang=zh-cn",live_type.replace("ZhanQi", "zhanqi"),live_id,game_type,game_type,imei,os_version,version);
		String detail = Network.httpGet(url);
		try{
			if (detail != null) {
				try {
					JSONTokener jsonTokener = new JSONTokener(detail);

					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

					if(!jsonObject.getString("status").equals("ok")){
						bundle.putString("Result", "0");
						bundle.putString("Reason", "地址解析失败，请刷新页面");
					}else{
						JSONObject resultjsonObject = jsonObject.getJSONObject("result");
						
						JSONArray stream_list = resultjsonObject.getJSONArray("stream_list");
						
						// Only the first stream is used. An empty stream_list makes opt return
						// null, and the getString call then throws NullPointerException, which the
						// outer catch reports as a conversion failure.
						JSONObject stream =(JSONObject) stream_list.opt(0);
						bundle.putString("Result", "1");
						bundle.putString("url", stream.getString("url"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "地址解析失败，请刷新页面");
				}

			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败，请检测网络连通性");
			}
		}catch(Exception e){
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * 判断是否屏蔽
	 * @param ctx
	 * @param id
	 * @return
	 */
	private static boolean isNeedPingBi(Context ctx, String id) {
		// The list is read from App on every call, and a null or empty value blocks nothing. Each
		// id, including the last, must be followed by a comma, as GetYKNoShows writes it, so with
		// "12345," the id 12345 is blocked.
		String noshows = App.getNOSHOWIDS(ctx);
		boolean isPingBi = false;
		// The stored list "id1,id2," is matched by whole ids, so with "12345," the id "234" is not
		// blocked.
		if(noshows != null && !noshows.equals("") && ("," + noshows).contains("," + id + ",")){
			isPingBi = true;
		}
		return isPingBi;
	}


	 /**
	  * 根据地址获取屏蔽视频ID
	  * @param ctx
	  * @return
	  */
	 public static Bundle GetYKNoShows(Context ctx){
		 // Downloads the block list and replaces the stored copy with the ids joined as "a,b,",
		 // each followed by a comma. Nothing is stored when the array is empty or any element
		 // lacks video_id, because the store call comes only after the whole loop. Result "1" may
		 // already be set by then, but the catch resets it.
		 Bundle bundle = new Bundle();
		String url = "http://config.example/GetYKNoShowList";
		String detail = Network.httpGet(url);
		try{
			if (detail!= null) {
				try {
					JSONArray  jsonArray = new JSONArray(detail);
					if(jsonArray != null && jsonArray.length() == 0 ){
						bundle.putString("Result", "0");
						bundle.putString("Reason", "地址解析失败，请刷新页面");
					}else{
						bundle.putString("Result", "1");
						StringBuffer sb = new StringBuffer();
						for(int i = 0;i <jsonArray.length() ;i++){
							JSONObject obj = (JSONObject) jsonArray.get(i);
							String video_id = obj.getString("video_id");
							sb.append(video_id+",");
						}
						App.setNOSHOWIDS(ctx,sb.toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
						bundle.putString("Result", "0");
						bundle.putString("Reason", "地址解析失败，请刷新页面");
					}
				}else{
					bundle.putString("Result", "0");
					bundle.putString("Reason", "连接失败，请检测网络连通性");
				}
			}catch(Exception e){
				e.printStackTrace();
				bundle.putString("Result", "0");
				bundle.putString("Reason", "转换失败");
			}
		return bundle;
	}


	/**
	 * 获取公告信息
     */
	public static Bundle GetGongGao(){
		// Uses the last element of the returned array as the current notice and copies content,
		// conteng_img and content_url under the same key names. An empty array reports failure.
		Bundle bundle = new Bundle();
		String url = "http://content.example/GetGongGao";
		String detail = GetTjVideoList(url);
		try{
			if (detail!= null) {
				try {
					JSONArray  jsonArray = new JSONArray(detail);
					if(jsonArray != null && jsonArray.length() == 0 ){
						bundle.putString("Result", "0");
						bundle.putString("Reason", "地址解析失败，请刷新页面");
					}else{
						bundle.putString("Result", "1");
						JSONObject obj = jsonArray.getJSONObject(jsonArray.length() - 1);
						bundle.putString("content", obj.getString("content"));
						bundle.putString("conteng_img", obj.getString("conteng_img"));
						bundle.putString("content_url", obj.getString("content_url"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "地址解析失败，请刷新页面");
				}
			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败，请检测网络连通性");
			}
		}catch(Exception e){
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}




	/**
	 * 获取播放模式并保存
	 * @param ctx
	 * @return
	 */
	public static String GetYKPlayMode(Context ctx){
		// Stores the raw text through App.setYKPLAYMETH without checking that it parses, then
		// returns it. A null result leaves the stored value unchanged. JXYKPlayMode is what parses
		// this text.
		String url = "http://config.example/GetYKPlayerAdress";
		String detail = GetTjVideoList(url);
		if(detail!= null)
			App.setYKPLAYMETH(ctx,detail);
		return detail;
	}

	/**
	 * 解析PlayModeParcelable
	 * @param detail
	 * @return
	 */
	public static Bundle JXYKPlayMode(String detail){
		// Every failure gives only Result "0" with no "Reason": null, empty, an empty array or any
		// malformed entry. On success "playmodep" holds one entry per element. isLLQ, isLocal and
		// remark must be integers or numeric text, while id, url and remarks are read as strings.
		Bundle bundle = new Bundle();
		try{
			if (detail!= null && !detail.equals("")) {
				try {
					JSONArray  jsonArray = new JSONArray(detail);
					if(jsonArray != null && jsonArray.length() == 0 ){
						bundle.putString("Result", "0");
					}else{
						bundle.putString("Result", "1");

						ArrayList<PlayModeParcelable> lists = new ArrayList<PlayModeParcelable>();
						for(int i = 0; i <jsonArray.length();i++){
							JSONObject obj = jsonArray.getJSONObject(i);
							PlayModeParcelable data = new PlayModeParcelable();
							data.id = obj.getString("id");

							data.url = obj.getString("url");
							data.isLLQ = obj.getInt("isLLQ");
							data.isLocal = obj.getInt("isLocal");
							data.remark = obj.getInt("remark");
							data.remarks = obj.getString("remarks");
							lists.add(data);
						}
						bundle.putParcelableArrayList("playmodep", lists);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
				}
			}else{
				bundle.putString("Result", "0");
			}
		}catch(Exception e){
			e.printStackTrace();
			bundle.putString("Result", "0");
		}
		return bundle;
	}

	
	/**
	 * 获取TV列表
	 * @param
	 * @return
	 */
	public static Bundle GetTVList(long time,String type,Context ctx){
		Bundle bundle = new Bundle();
		// The same type and time go into both this sign and the query. The text from
		// App.getBBandBm is appended directly after sign.
		String sign = MD5.md5(type+"YOUR_SIGN_SALT" +time,3);

		String url = "http://content.example/GetTVPlayUrl?type="+type+"&time="+time+"&sign="+sign+App.getBBandBm(ctx);
		InputStream inputStream = Network.getResponse(url);

		try{
			String detail = inputStreamTOString(inputStream, charset);

			if (detail != null) {
				try {
					ArrayList<TVListParcelable> videolist = new ArrayList<TVListParcelable>();

					JSONArray channels = new JSONArray(detail);

					// An empty array gives the information-failure reason. Each channel must carry
					// all eight keys read below, or the list becomes a parse failure.
					if(channels != null && channels.length() > 0){
						for (int i = 0; i < channels.length(); i++) {
							JSONObject channel  = channels.getJSONObject(i);
							TVListParcelable data = new TVListParcelable();
							data.id = channel.get("id").toString();
							data.name = channel.get("name").toString();
							data.playurl = channel.get("playurl").toString();
							data.type = channel.get("type").toString();
							data.pbday = channel.get("pbday").toString();
							data.pbtime = channel.get("pbtime").toString();
							data.pbplayurl = channel.get("pbplayurl").toString();
							data.remark = channel.get("remark").toString();
							videolist.add(data);
						}

						if(videolist.size() == 0){
							bundle.putString("Result", "0");
							bundle.putString("Reason", "暂无节目");
						}else{

							bundle.putString("Result", "1");
							bundle.putParcelableArrayList("tvlist", videolist);
						}
					}else{
						bundle.putString("Result", "0");
						bundle.putString("Reason", "获取信息失败");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}

			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败，请检测网络连通性");
			}


		}catch(Exception e){
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}


	/**
	 * 根据地址获取主播信息
	 * @param
	 * @return
	 */
	public static Bundle GetXMZhuboList(int index,String game_type){
		// index is a page number here, not an offset as in GetZhuboList, with 20 items per page.
		// game_type is both the category sent and the value copied into every item, and errno must
		// be "0".
		Bundle bundle = new Bundle();
		String url = String.format("http://api.m.panda.tv/ajax_get_live_list_by_cate?cate=%s&pageno=%d&pagenum=20&sproom=1&banner=1&slider=1&__version=3.3.13.6341&__plat=android&__channel=shoujizhushou",game_type,index);
		String detail = Network.httpGet(url);
		try{
			if (detail!= null) {
				try {
					JSONTokener jsonTokener = new JSONTokener(detail);

					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

					if(jsonObject.getString("errno").equals("0")){

						JSONObject dataobjecct = jsonObject.getJSONObject("data");
						JSONArray items = dataobjecct.getJSONArray("items");

						ArrayList<ZhuboListParcelable> videolist = new ArrayList<ZhuboListParcelable>();
						for (int i = 0; i < items.length(); i++) {
							JSONObject item = (JSONObject) items.opt(i);

							ZhuboListParcelable data = new ZhuboListParcelable();
							data.game_type = game_type;
							data.live_id =  item.get("id").toString();
							// pictures and userinfo are optional, while id, name and person_num
							// are required. name fills both live_nickname and live_title.
							if(item.has("pictures"))
								data.live_img = item.getJSONObject("pictures").get("img").toString();
							if(item.has("userinfo")){
								JSONObject userinfo =item.getJSONObject("userinfo");
								data.live_name = userinfo.get("nickName").toString();
								data.live_userimg =userinfo.get("avatar").toString();
							}

							data.live_nickname =item.get("name").toString();
							data.live_online = item.get("person_num").toString();
							data.live_title = item.get("name").toString();
							videolist.add(data);
						}
						if(videolist.size() == 0){
							bundle.putString("Result", "0");
							bundle.putString("Reason", "更多数据加载失败");
						}else{

							bundle.putString("Result", "1");
							bundle.putParcelableArrayList("videolist", videolist);
						}
					}else{
						bundle.putString("Result", "0");
						bundle.putString("Reason", "获取信息失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}

			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败，请检测网络连通性");
			}
		}catch(Exception e){
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * 获取熊猫播放地址
	 * @param live_id
	 * @return
	 */
	public static Bundle GetPlayUrlByXM(String live_id) {
		// Needs two responses. The first, checked by its errno, gives data.videoinfo.address. The
		// second is fetched only after the first succeeds and gives sign and ts from
		// data.info.videoinfo. The first address carries the current time in milliseconds.
		Bundle bundle = new Bundle();
		String url = String.format("https://room.api.m.panda.tv/index.php?method=room.shareapi&roomid=%s&_=%s",live_id,String.valueOf(System.currentTimeMillis()));
		String url2 = String.format("http://api.m.panda.tv/ajax_get_liveroom_baseinfo?slaveflag=1&type=json&roomid=%s&inroom=1&__plat=android&__version=3.3.11.6264&__channel=shoujizhushou",live_id);
		String detail = Network.httpGet(url);
		try{
			if (detail != null) {
				try {
					JSONTokener jsonTokener = new JSONTokener(detail);

					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					String err = jsonObject.getString("errno");
					if(!err.equals("0")){
						bundle.putString("Result", "0");
						bundle.putString("Reason", "地址解析失败，请重试");
					}else{
						JSONObject jsonObjectData = jsonObject.getJSONObject("data");
						JSONObject jsonObjectVideoinfo = jsonObjectData.getJSONObject("videoinfo");
						String address =jsonObjectVideoinfo.getString("address");
						
						String detail2 = Network.httpGet(url2);
						if(detail2 != null){
							JSONTokener jsonTokener2 = new JSONTokener(detail2);

							JSONObject jsonObject2 = (JSONObject) jsonTokener2.nextValue();
							String err2 = jsonObject2.getString("errno");
							if(!err2.equals("0")){
								bundle.putString("Result", "0");
								bundle.putString("Reason", "地址解析失败，请重试");
							}else{

								JSONObject jsonObjectData2 = jsonObject2.getJSONObject("data");
								JSONObject jsonObjectInfo2 = jsonObjectData2.getJSONObject("info");
								JSONObject jsonObjectVideoinfo2 = jsonObjectInfo2.getJSONObject("videoinfo");
								String sign = jsonObjectVideoinfo2.getString("sign");
								String ts = jsonObjectVideoinfo2.getString("ts");
								
								bundle.putString("Result", "1");
								// sign and ts are joined with nothing between them: address A,
								// sign s1 and ts 99 give A?sign=s199.
								bundle.putString("url", address+"?sign="+sign+ts);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "地址解析失败，请重试");
				}

			}else{
				// Unlike the other methods, a null first response reports the same address-failure
				// reason as a parse error, not the network one.
				bundle.putString("Result", "0");
				bundle.putString("Reason", "地址解析失败，请重试");
			}
		}catch(Exception e){
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "地址解析失败，请重试");
		}
		return bundle;
	}
	 
	
	
	
    
}
