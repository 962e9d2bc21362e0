/*
 * Resolves video page addresses or ids into playable video URLs. JieXiDiZhi scrapes link hrefs
 * from the table cells of a fetched HTML result, JieXiNewsDiZhi reads a JSON reply, and sendPost
 * returns any URL's body as text. Each method catches its own exceptions and returns an empty
 * string or null instead of throwing.
 */
package com.cylanor.android.file.util;

import com.cylanor.android.util.Network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JiXiSPAdress {
	
	public static String JieXiDiZhi(String url){
		Document doc=null;
		String spurl="";
		try {
			doc=Jsoup.connect("http://www.flvcd.com/parse.php?format=high&kw="+URLEncoder.encode(url, "UTF-8")).timeout(60000).get();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (doc!=null) {
			Elements econtents=doc.getElementsByTag("td").select("a");
			int i=0;
			for (Element link : econtents) {
				// With more than four links, all but the first and the last three are joined, each
				// followed by "&&&", so seven links give indexes 1 to 3. With two to four links
				// only the one at index 1 is kept, with no separator, and with fewer the result
				// stays empty.
				if (econtents.size()>4) {
					if (i!=0&&i<econtents.size()-3) {
						String linkHref=link.attr("abs:href");
						if (linkHref!=null)
						spurl+=linkHref+"&&&";
					}
				}else {
					if (i==1) {
						String linkHref=link.attr("abs:href");
						spurl=linkHref;
					}
				}
				i++;
			}
			return spurl;
		}
		return spurl;
	}
	public static String JieXiNewsDiZhi(String vid){
		String spurl=null;
		String url="http://vv.video.qq.com/geturl?vid="+vid+"&otype=json";
		try {
			InputStream stream=Network.getResponse(url);
			String outjson=Network.inputStreamTOString(stream, "UTF-8");
			if (outjson.length()>outjson.indexOf("Json=")) {
				// Everything after the first "Json=" is parsed, and the URL is taken from the
				// first entry of the vd.vi array.
				String json=outjson.substring(outjson.indexOf("Json=")+5, outjson.length());
				JSONObject jsonObject=new JSONObject(json);
				JSONObject vd=jsonObject.getJSONObject("vd");
				JSONObject vi=(JSONObject)vd.getJSONArray("vi").opt(0);
				spurl=vi.getString("url");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spurl;
	}
    private static String getUrl(String strResult){
        
        
        // Skips the first STYLE4 cell and takes the content of the next one (33 is the opening
        // tag's length). It then returns the text starting six characters past "href", which skips
        // href=", up to the next quote followed by a space.
        int startPos = strResult.indexOf("<td align=left class=\"mn STYLE4\">");
        startPos = startPos + 33;
        int endPos = strResult.indexOf("</td>", startPos);
        String newdata = strResult.substring(endPos, strResult.length());
        
        
        int startPos1 = newdata.indexOf("<td align=left class=\"mn STYLE4\">");
        startPos1 = startPos1 + 33;
        int endPos1 = newdata.indexOf("</td>", startPos1);
        newdata = newdata.substring(startPos1, endPos1);
        
        
        int startPos2  = newdata.indexOf("href");
        startPos2 = startPos2 + 6;
        int endPos2 = newdata.indexOf("\" ", startPos2);
        String enddata = newdata.substring(startPos2, endPos2);

        return enddata;


}
	public static String sendPost(String url) {
		String result = "";
		try {
			URL httpurl = new URL(url);
			HttpURLConnection httpConn = (HttpURLConnection) httpurl
					.openConnection();
			
			httpConn.setDoInput(true);
			
			BufferedReader in = new BufferedReader(new InputStreamReader(
					httpConn.getInputStream()));
			String data;
			// Lines are joined without line breaks, and on any failure the text read so far,
			// possibly empty, is returned.
			while ((data = in.readLine()) != null) {
				result += data;
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("没有结果！" + e);
		}
		return result;
	}
}
