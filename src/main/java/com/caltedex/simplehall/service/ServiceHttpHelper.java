/*
 * Posts form data or fetches a version descriptor over HTTP, then hands the result to the caller
 * by casting the passed Context to ServiceHttpInterface, so that Context must implement it.
 * sendRequest builds a UTF-8 URL-encoded form from a string map and runs it with a client from
 * NetUtils. Only on status 200 does it read the body through getJsonString and byteToString into a
 * JSONObject for the callback. sendVersionRequest does a plain GET, reads the whole body, pulls
 * out the version fields and reports them in a six-argument callback. Failures are logged or
 * printed, and the call ends without a callback.
 */
package com.caltedex.simplehall.service;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.app.util.LogUtil;
import org.app.util.NetUtils;
import org.app.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceHttpHelper{
	
	/**
	 * Each map entry becomes one form pair, and a null map sends an empty form. The callback
	 * receives (JSONObject, requestID) only for a 200 response whose body parses as JSON; any
	 * other status or error is only logged.
	 */
	public static void sendRequest(Context mContext, String baseURL , HashMap<String,String> requestHashMap , int requestID){
		HttpPost httppost = new HttpPost(baseURL);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		Set<String> keys = null;
		if(requestHashMap != null){
			keys = requestHashMap.keySet();
		}
		if(keys != null){
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = i.next();
				formparams.add(new BasicNameValuePair(key, requestHashMap.get(key)));
			}
		}
		LogUtil.d("NoticeService", ">>>>>>net input : " + requestHashMap);
		try {
			httppost.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
			HttpClient client = NetUtils.getHttpClient(30000);
			HttpResponse response = client.execute(httppost);
			// 验证请求状态是200
			if (response.getStatusLine().getStatusCode() == 200) {
				// If reading the body failed, responseMsg is null, so the parse below fails, its
				// exception is caught and no callback is made.
				String responseMsg = getJsonString(response);				
				try {
					JSONObject jObject = new JSONObject(responseMsg);
					((ServiceHttpInterface) mContext).doHttpResponse(jObject , requestID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				LogUtil.e("HttpTask", "Error Response: "+ response.getStatusLine().toString());
			}
		} catch (ClientProtocolException e) {
			LogUtil.i("HttpTask", e.toString());
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			LogUtil.i("HttpTask", e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.i("HttpTask", e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs on every path and releases the connection whether the request succeeded or
			// threw.
			httppost.abort();
		}
	}
	
	/**
	 * Reads the whole GET body as UTF-8 and pulls the versionCode, size, info and url values out
	 * with StringUtils.parseString. A missing or empty code or size becomes -1, and each '#' in
	 * info becomes a newline. The callback gets (null, requestID, code, url, size, info) in that
	 * order, which VersionService.doHttpResponse reads by position.
	 */
	public static void sendVersionRequest(Context mContext, String url_version , int requestID){
        HttpURLConnection urlConn = null;
        InputStream inStream = null;
        ByteArrayOutputStream outStream = null;
        String response_msg; 
        try {
    		LogUtil.d("Service Http" , "--------->>>net input (version url) : " + url_version);
            URL url = new URL(url_version);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setRequestMethod("GET");
            urlConn.setDoInput(true);
            inStream = urlConn.getInputStream();
            byte [] readBuf = new byte[1024];
            outStream = new ByteArrayOutputStream();
            int read_size;
            // Copies in 1024-byte chunks until read returns -1 at end of stream, so the whole body
            // is held in memory before parsing.
            while ((read_size = inStream.read(readBuf)) != -1) {
            	outStream.write(readBuf , 0 , read_size);
            }
            response_msg = new String(outStream.toByteArray() , "UTF-8");
            outStream.close();
            
            String version_code_string = StringUtils.parseString(response_msg, "versionCode");
            String version_size_string = StringUtils.parseString(response_msg, "size");
            String newVersionInfo = StringUtils.parseString(response_msg, "info");
            newVersionInfo = newVersionInfo.replace("#", "\n");
            int newVersionCode = -1;
            int newVersionSize = -1;
            // A non-numeric value makes parseInt throw, so the catch below runs and no callback is
            // made.
            if(version_code_string != null && !version_code_string.equals("")){
            	newVersionCode = Integer.parseInt(version_code_string);
            }
            if(version_size_string != null && !version_size_string.equals("")){
            	newVersionSize = Integer.parseInt(version_size_string);
            }
        	String newDownloadURL = StringUtils.parseString(response_msg, "url");
        	((ServiceHttpInterface) mContext).doHttpResponse(null , requestID , newVersionCode , newDownloadURL, newVersionSize , newVersionInfo);
            
    		LogUtil.d("NoticeService", ">>>>>>net output : " + response_msg);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
			// The stream is closed and the connection dropped here, so they are released even when
			// parsing or the callback throws.
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (urlConn != null) {
					urlConn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Buffers the response entity and decodes it as UTF-8. Any read failure leaves the result
	 * null, which is logged and returned.
	 */
	private static String getJsonString(HttpResponse response) {
		String resp = null;
		try {
			HttpEntity entity = response.getEntity();
			BufferedHttpEntity buffHttpEntity = new BufferedHttpEntity(entity);
			byte[] respBytes = null;
			respBytes = EntityUtils.toByteArray(buffHttpEntity);
			resp = byteToString(respBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d("NoticeService", ">>>>>>net output : " + resp);
		return resp;
	}
	
	/**
	 * Returns null only if the UTF-8 charset is unsupported.
	 */
	private static String byteToString(byte[] bs) {
		String resp = null;
		try {
			resp = new String(bs, "utf-8");
		} catch (UnsupportedEncodingException e) {
			LogUtil.e("NoticeService", e.toString());
		}
		return resp;
	}
}
