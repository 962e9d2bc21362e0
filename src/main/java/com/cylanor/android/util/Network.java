/*
 * Runs blocking HTTP requests and hands back the responses as streams, strings, JSON or Bundles,
 * and lists the installed packages that lack the system flag. getResponse, getLongResponse and
 * postResponse each build a new Apache client with its own timeouts. Each stores that client and
 * any 200 body stream in the static fields and returns the stream, or null. clean() later closes
 * the stored stream and shuts down the stored client, so it belongs after the caller has finished
 * reading. getSoftVersion, getZhiBoUrl and getNewURL read getResponse's stream as GB2312 text,
 * while updateOBDKG posts through postResponse and decodes the reply as UTF-8 with
 * inputStreamTOString.
 */
package com.cylanor.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Network {
	/**
	 * Body stream of the most recent 200 answer from the three stream methods; clean() closes it,
	 * and later calls overwrite it.
	 */
	public static InputStream mInputStream;
	/**
	 * Client created by the most recent stream method; clean() shuts down its connection manager
	 * and resets this to null.
	 */
	public static DefaultHttpClient mClient;

	/**
	 * Returns the body stream of a GET with 30 s connect and read timeouts, or null when the
	 * status isn't 200 or any exception is thrown; the caller must read it before calling clean().
	 */
	public static InputStream getResponse(String urlString) {
		InputStream in = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
			// The shared field keeps the newest client for clean(); this call executes on its own
			// client, so threads that request at once don't run on each other's client.
			DefaultHttpClient client = mClient = new DefaultHttpClient(httpParams);
			// Only spaces are escaped, e.g. "a b" becomes "a%20b"; any other character in the URL
			// is passed through unchanged.
			HttpGet httpGet = new HttpGet(urlString.replace(" ", "%20"));
			HttpResponse httpResponse = client.execute(httpGet);
			StatusLine statusLine = httpResponse.getStatusLine();
			if (statusLine.getStatusCode() == HttpURLConnection.HTTP_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				mInputStream = httpEntity.getContent();
				in = mInputStream;
			} else {
				// Aborting releases the connection held by the non-200 response; `in` stays null,
				// so the caller sees the same null as on an exception.
				httpGet.abort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return in;
	}

	/**
	 * 向指定的URL发送GET请求，返回响应内容，失败时返回空字符串
	 * 
	 * @param url
	 * @return
	 */
	public static String httpGet(String url) {
		String result = "";
		try {
			// 创建HttpGet对象
			HttpGet get = new HttpGet(url);
			// 创建一个客户端对象
			HttpClient client = new DefaultHttpClient();
			try {
				// Errors from executing or reading land in this empty catch, so result stays ""
				// and the outer catch only sees failures from building the request.
				HttpResponse response = client.execute(get);
				// 读响应信息
				result = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
			} finally {
				// Shutdown runs after EntityUtils has read the whole body into the string, so
				// closing the connections can't cut the result short.
				client.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Unlike httpGet, this returns null on failure; HttpURLConnection throws from getInputStream
	 * on error statuses, which ends here as null too. Lines are joined without separators, e.g.
	 * "a\nb\n" gives "ab".
	 */
	public static String executeHttpGet(String httpUrl) {
		HttpURLConnection connection = null;
		InputStreamReader reader = null;
		String result = null;
		URL url = null;
		try {
			url = new URL(httpUrl);
			connection = (HttpURLConnection) url.openConnection();
			reader = new InputStreamReader(connection.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(reader);
			StringBuffer strBuffer = new StringBuffer();
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				strBuffer.append(line);
			}
			result = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Disconnects first and then closes the reader, each guarded for null because an
			// exception may come before either is assigned.
			if (connection != null) {
				connection.disconnect();
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Same flow as getResponse, but with 150 s connect and read timeouts, for requests that answer
	 * slowly.
	 */
	public static InputStream getLongResponse(String urlString) {
		InputStream in = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams
					.setConnectionTimeout(httpParams, 150 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 150 * 1000);
			DefaultHttpClient client = mClient = new DefaultHttpClient(httpParams);
			HttpGet httpGet = new HttpGet(urlString.replace(" ", "%20"));
			HttpResponse httpResponse = client.execute(httpGet);
			StatusLine statusLine = httpResponse.getStatusLine();
			if (statusLine.getStatusCode() == HttpURLConnection.HTTP_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				mInputStream = httpEntity.getContent();
				in = mInputStream;
			} else {
				httpGet.abort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return in;
	}

	/**
	 * Keys with null values are skipped. Every other value is sent through toString() as a UTF-8
	 * form field. Timeouts are 15 s, and the returned stream exists only when the post answers 200.
	 */
	public static InputStream postResponse(String urlString,
			HashMap<String, Object> paramsitems) {
		InputStream in = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 15 * 1000);
			DefaultHttpClient client = mClient = new DefaultHttpClient(httpParams);
			HttpPost httpPost = new HttpPost(urlString);
			// 设置参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// A null or empty map still posts, but with an empty form body.
			if (paramsitems != null && paramsitems.size() > 0) {
				for (Iterator<String> it = paramsitems.keySet().iterator(); it
						.hasNext();) {
					String key = it.next();
					// Null values are left out instead of being sent as the text "null".
					if (paramsitems.get(key) != null) {
						params.add(new BasicNameValuePair(key, paramsitems.get(
								key).toString()));
					}
				}
			}
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = client.execute(httpPost);

			StatusLine statusLine = httpResponse.getStatusLine();
			if (statusLine.getStatusCode() == HttpURLConnection.HTTP_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				mInputStream = httpEntity.getContent();
				in = mInputStream;
			} else {
				httpPost.abort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return in;
	}

	/**
	 * Closes only the last stored stream and client; mInputStream keeps its reference after
	 * closing, while mClient is reset so a second call skips the shutdown.
	 */
	public static void clean() {
		try {
			if (mInputStream != null) {
				mInputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (mClient != null) {
			mClient.getConnectionManager().shutdown();
			mClient = null;
		}
	}

	/**
	 * Posts one form field, "para", to a fixed endpoint and decodes a 200 reply as UTF-8. Returns
	 * null when postResponse gives no stream or reading fails. It closes the stream itself.
	 */
	public static String updateOBDKG(String para) {
		String urlString = "http://www.xiaohuangji.com/ajax.php";
		HashMap<String, Object> items = new HashMap<String, Object>();
		items.put("para", para);
		String result = null;
		InputStream in = postResponse(urlString, items);
		if (in != null) {
			try {
				result = inputStreamTOString(in, "UTF-8");
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Reads up to 1024 bytes per call until read returns -1 and decodes all the bytes at once at
	 * the end. A multibyte character split across two chunks therefore still decodes whole. E.g.
	 * 2500 bytes arrive as 1024 + 1024 + 452. The stream is left open for the caller.
	 */
	public static String inputStreamTOString(InputStream in, String enc)
			throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int count = -1;
		while ((count = in.read(data, 0, 1024)) != -1)
			bos.write(data, 0, count);

		return new String(bos.toByteArray(), enc);
	}

	public static List<PackageInfo> getAllApps(Context context) {
		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		PackageManager pManager = context.getPackageManager();
		// 获取手机内所有应用
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = paklist.get(i);
			// 判断是否为非系统预装的应用程序
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				// customs applications
				apps.add(pak);
			}
		}
		return apps;
	}

	/**
	 * Uses a 5 s connect timeout and no read timeout. On a read error the partial text gathered so
	 * far is parsed. Text that isn't valid JSON, including an empty string, yields an empty
	 * JSONObject rather than null.
	 */
	private static JSONObject geocodeAddr(String urlString) {
		InputStream in = null;
		HttpURLConnection conn = null;
		StringBuilder sTotalString = new StringBuilder();
		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			in = conn.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(in));
			String sCurrentLine = "";
			while ((sCurrentLine = rd.readLine()) != null) {
				sTotalString.append(sCurrentLine);
			}
			rd.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(sTotalString.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Result is "1" with versionInfo set when the GB2312 body splits on "&&&" into more than two
	 * parts, e.g. "a&&&b&&&c" gives 3. Otherwise Result is "0" with Reason "failed to get data",
	 * or "network connection failed" on an IOException.
	 */
	public static Bundle getSoftVersion(String URL) {
		InputStream is = Network.getResponse(URL);
		Bundle bundle = new Bundle();
		try {
			StringBuffer data = new StringBuffer();
			// 将结果输出
			if (is != null) {
				BufferedReader bf;
				bf = new BufferedReader(new InputStreamReader(is, "gb2312"));
				String temp = null;
				while ((temp = bf.readLine()) != null) {
					data.append(temp);
				}
				bf.close();

				if (data != null) {
					// readLine drops line breaks before the split, and split drops trailing empty
					// parts, so "a&&&b&&&" gives only 2 parts and counts as a failure.
					String[] result = data.toString().split("&&&");
					if (result != null) {
						if(result.length>2){
							bundle.putString("Result", "1");
							bundle.putStringArray("versionInfo", result);
							
						}else{
							bundle.putString("Result", "0");
							bundle.putString("Reason", "获取数据失败");
						}
						
					} else {
						bundle.putString("Result", "0");
						bundle.putString("Reason", "获取数据失败");
					}
				} else {
					bundle.putString("Result", "0");
					bundle.putString("Reason", "获取数据失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "获取数据失败");
			}
		} catch (IOException e) {
			bundle.putString("Result", "0");
			bundle.putString("Reason", "网络连接失败");
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * Any 200 stream gives Result "1" with the joined body as "url", even an empty body as "". A
	 * null stream gives Result "0", and an IOException gives Result "0" with the network reason.
	 */
	public static Bundle getZhiBoUrl(String URL) {
		InputStream is = Network.getResponse(URL);
		Bundle bundle = new Bundle();
		try {
			StringBuffer data = new StringBuffer();
			// 将结果输出
			if (is != null) {
				BufferedReader bf;
				bf = new BufferedReader(new InputStreamReader(is, "gb2312"));
				String temp = null;
				while ((temp = bf.readLine()) != null) {
					data.append(temp);
				}
				bf.close();

				if (data != null) {
					String url = data.toString();
					if (url != null) {
						bundle.putString("Result", "1");
						bundle.putString("url", url);

					} else {
						bundle.putString("Result", "0");
						bundle.putString("Reason", "获取数据失败");
					}
				} else {
					bundle.putString("Result", "0");
					bundle.putString("Reason", "获取数据失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "获取数据失败");
			}
		} catch (IOException e) {
			bundle.putString("Result", "0");
			bundle.putString("Reason", "网络连接失败");
			e.printStackTrace();
		}
		return bundle;
	}
	/**
	 * Returns the GB2312 body with its lines joined, or "" when getResponse gives null or reading
	 * throws an IOException.
	 */
	public static String getNewURL(String URL) {
		InputStream is = Network.getResponse(URL);
		try {
			StringBuffer data = new StringBuffer();
			// 将结果输出
			if (is != null) {
				BufferedReader bf;
				bf = new BufferedReader(new InputStreamReader(is, "gb2312"));
				String temp = null;
				while ((temp = bf.readLine()) != null) {
					data.append(temp);
				}
				bf.close();

				if (data != null) {
					return data.toString();
				} else {
					return "";
				}
			} else {
				return "";
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
