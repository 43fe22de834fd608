/*
 * Builds and sends HTTP GET and form POST requests with Apache HttpClient and returns the response
 * body as a string, or null. getRequestMap and postRequestMap are the entry points. Each checks
 * connectivity with isNetworkConnected, creates a fresh DefaultHttpClient and passes it to
 * getRequest or postRequest, which shut down its connection manager when finished, so one client
 * serves one request. The GET path merges the getBasicParams device and app fields into the
 * caller's map and encodes the whole map into the query string with getUrl, while the POST path
 * sends the caller's map as a UTF-8 form body. Both read a 200 response with retrieveInputStream
 * and return null for any other status or any exception.
 */
package com.fenterel.track.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.fenterel.track.common.AppInfo;
import com.fenterel.track.common.DeviceInfo;
import com.fenterel.track.util.LogUtil;

import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/*
 * 获取网络连接接口。
 *
 */
public class GetDaoApi {


	/**
	 * 获取basicParams
	 */
	public static Map getBasicParams(Context context) {
		// A null context returns null rather than an empty map, and getRequest then skips the
		// merge. If an exception is thrown partway through, the map keeps only the keys put before
		// it.
		Map ret = new HashMap();
		if (null == context) {
			ret = null;
		} else {

			try {
				// Concatenating with "" makes every value a String, which getUrl relies on because
				// it casts each value to String; a null result becomes the text "null".
				ret.put("appid", AppInfo.getAppId(context) + "");
				ret.put("devid", AppInfo.getGId(context) + "");
				ret.put("device", Build.BRAND + "_" + Build.MODEL);
				ret.put("os", Build.VERSION.RELEASE);
				ret.put("ip", DeviceInfo.getIP() + "");
				ret.put("sdk_ver", "2.4.1");
				ret.put("pl", "android");
				// Falls back to "0" until a receiver has stored a click id under this same key.
				ret.put("clickid", AppInfo.getString("DataClickId", "0", context));
				ret.put("opcode", DeviceInfo.getOpCode(context) + "");
				ret.put("nettype", DeviceInfo.getNetType(context) + "");
				ret.put("app_ver", DeviceInfo.getVersionCode(context) + "");


			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}


	/**
	 * 发起get连接
	 *
	 * @param httpUrl    地址
	 * @param key        参数map
	 * @param httpClient HttpClient
	 * @return 字符
	 */
	public static String getRequest(String httpUrl, Map key,
			DefaultHttpClient httpClient, Context context) {
		String ret = null;
		if (null == httpUrl || null == httpClient || null == context) {
			ret = null;
		} else {
			try {
				Map basicParams = getBasicParams(context);
				if (null != key && null != basicParams) {
					// putAll changes the caller's map, and basic fields replace caller entries
					// with the same key: a caller "time" survives, but a caller "appid" is
					// overwritten.
					key.putAll(basicParams);
				}
				String urlparams = getUrl(httpUrl, key);
				LogUtil.i("urlparams: " + urlparams);
				// 创建get请求
				HttpGet request = new HttpGet(urlparams);
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is
				// established.
				int timeoutConnection = 15000;
				// Both the connect timeout and the read timeout are 15000 ms, set on this
				// request's own params.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 15000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				request.setParams(httpParameters);
				// 发送请求
				HttpResponse response = httpClient.execute(request);
				// 获得响应的消息对象
				int statusCode = response.getStatusLine().getStatusCode();
				LogUtil.i("statusCode:_" + statusCode);
				// Only an exact 200 yields a body. A 204 or a 400 leaves ret null, which callers
				// see the same way as a network failure.
				if (statusCode == HttpStatus.SC_OK) {
					ret = retrieveInputStream(response.getEntity());
				}

			} catch (Exception e) {
			} finally {
				// Running in finally releases the client even after an exception, and the client
				// cannot be used again afterwards, so getRequestMap builds a new one for each
				// call.
				httpClient.getConnectionManager().shutdown();

			}
		}
		return ret;
	}

	/**
	 * 获取httpurl，发起get请求
	 *
	 * @return String
	 */
	public static String getRequestMap(String httpUrl, Map key,
			Context context) {
		String back = null;
		if (null == httpUrl || null == context) {
			back = null;
		} else {
			// With no connected network the request is skipped and null is returned, the same
			// result as a failed request.
			if (isNetworkConnected(context)) {

				// 创建HttpClient对象
				DefaultHttpClient httpClient = new DefaultHttpClient(
						new BasicHttpParams());
				back = getRequest(httpUrl, key, httpClient, context);
			} else {
				back = null;
			}

		}
		return back;
	}

	/**
	 * httpUrl组合参数
	 *
	 * @param baseurl
	 *            只有url的地址
	 * @param key
	 *            参数的哈希数据集
	 */
	public static String getUrl(String baseurl, Map key) {
		if (null == baseurl) {
			baseurl = null;
		} else {

			// A null map returns baseurl unchanged, with no "?" appended.
			if (null == key) {

			} else {

				String myurl = "";
				try {
					Iterator<String> keyIterator = key.keySet().iterator();
					String value = "";
					for (; keyIterator.hasNext();) {
						String obj = keyIterator.next();
						// Spaces are removed from each key and from each value before URL
						// encoding, so "a b" is sent as "ab". Pair order follows the map's
						// iteration order, which a HashMap does not fix.
						value = value
								+ "&"
								+ obj.replaceAll(" ", "")
								+ "="
								+ URLEncoder.encode(((String) key.get(obj)).replaceAll(" ", ""), "UTF-8");

					}
					// Drops the "&" in front of the first pair, so "&a=1&b=2" becomes "a=1&b=2".
					// An empty map leaves value as "" and gives baseurl + "?".
					value = value.replaceFirst("&", "");
					myurl = baseurl + "?" + value;

				} catch (Exception e) {
				}
				LogUtil.i("mytest", "geturl:" + myurl);
				// If any exception occurred above, myurl is still "" and that empty string is
				// returned as the URL.
				baseurl = myurl;

			}
		}
		return baseurl;

	}
	/**
	 * 判断网络是否打开状态
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean back = false;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				// Returns true at the first network in the CONNECTED state; networks that are only
				// connecting count as offline.
				NetworkInfo[] info = cm.getAllNetworkInfo();
				if (info != null) {

					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							back = true;
							break;
						}

					}

				}
			}
		}
		return back;
	}


	/**
	 * 发起post连接
	 *
	 * @param httpUrl
	 *            地址
	 * @param key
	 *            参数map
	 * @param httpClient
	 *            HttpClient
	 */
	public static String postRequest(String httpUrl, Map key,
									 DefaultHttpClient httpClient) {
		String ret = null;
		if (null == httpUrl || null == httpClient) {
			ret = null;
		} else {

			try {
				LogUtil.i("urlparams: " + httpUrl);
				// 创建post请求
				HttpPost request = new HttpPost(httpUrl);
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is
				// established.
				int timeoutConnection = 15000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 15000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				request.setParams(httpParameters);

				 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				 StringBuffer sb = new StringBuffer();
				// A null or empty map still sends the request, with an empty form body.
				if(key!=null)
				{
					Set<String> keys = key.keySet();
				if (keys.size() > 0) {

					Iterator<String> iterator = keys.iterator();
					while (iterator.hasNext()) {
						String k = (String) iterator.next();
						String v = (String) key.get(k);
						nameValuePairs.add(new BasicNameValuePair(k, v));
						 // sb only builds the log line below, and the values in it are not
						 // encoded.
						 sb.append("&"+k+"="+v);
					}
					}
				}
				LogUtil.i("url: " + httpUrl + sb.toString());
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse response = httpClient.execute(request);
				// 获得响应的消息对象
				int statusCode = response.getStatusLine().getStatusCode();
				LogUtil.i("statusCode:_" + statusCode);
				if (statusCode == HttpStatus.SC_OK) {
					ret = retrieveInputStream(response.getEntity());
				}

			} catch (Exception e) {
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return ret;
	}

	/**
	 * 发起post请求
	 *
	 * @param httpUrl
	 *            地址
	 * @param key
	 *            参数
	 */
	public static String postRequestMap(String httpUrl, Map key,
									 Context context) {
		String back = null;
		if (null == httpUrl || null == context) {
			back = null;
		} else {
			if (isNetworkConnected(context)) {
				// 创建HttpClient对象
				DefaultHttpClient httpClient = new DefaultHttpClient(
						new BasicHttpParams());
				// postRequest takes no context, so getBasicParams fields are not added to POST
				// requests.
				back = postRequest(httpUrl, key, httpClient);
			} else {
				back = null;
			}
		}
		return back;
	}

	/**
	 * HttpResponse解析
	 */
	public static String retrieveInputStream(HttpEntity entity) {
		String result = null;
		if (null == entity) {
			result = null;
		} else {
			// getContentLength gives -1 when the length is unknown, and then 10000 chars is used
			// as both the buffer capacity and the read chunk size. A declared length of 0 reads
			// nothing and returns "".
			int length = (int) entity.getContentLength();
			if (length < 0)
				length = 10000;
			StringBuffer stringBuffer = new StringBuffer(length);
			try (InputStreamReader reader = new InputStreamReader(
						entity.getContent(), "UTF-8")) {
				char buffer[] = new char[length];
				int count;
				// read returns -1 at the end of the stream, or 0 when length is 0, and either
				// value ends the loop.
				while ((count = reader.read(buffer, 0, length)) > 0) {
					stringBuffer.append(buffer, 0, count);
				}
			} catch (Exception e) {
			}
			// A read error is swallowed and the text gathered so far is returned, so a non-null
			// entity never gives null.
			result = stringBuffer.toString();
			LogUtil.i("retstring:" + result);
		}
		return result;
	}

}
