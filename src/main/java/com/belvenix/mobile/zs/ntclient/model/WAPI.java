package com.belvenix.mobile.zs.ntclient.model;

import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器接口：取得内容（HTTP GET，失败返回null）和解析返回的内容。
 * 解析方法接受null或空内容，此时不改动传入的对象。
 */
public class WAPI {

	/** GET url，返回内容（UTF-8）；timeout毫秒，0为不限；失败返回null */
	public static String get_content_from_remote_url(String url, int timeout) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String get_content_from_remote_url1(String url, int timeout) {
		return get_content_from_remote_url(url, timeout);
	}

	public static String http_get_content1(String url, int timeout) {
		return get_content_from_remote_url(url, timeout);
	}

	private static JSONObject object(String content) {
		try {
			return content == null ? null : new JSONObject(content);
		} catch (JSONException e) {
			return null;
		}
	}

	/** 版本信息 {"id":1为强制更新,"desc":版本名,"playurl":安装包地址} */
	public static void parse_update_content(String content, NewsInfo ni) {
		JSONObject o = object(content);
		if (o != null) {
			ni.id = o.optInt("id", ni.id);
			ni.desc = o.optString("desc", ni.desc);
			ni.playurl = o.optString("playurl", ni.playurl);
		}
	}

	/** 推送消息 {"sendtime","title","h5url"}；成功返回0并放入三项（缺少的为""），否则返回-1 */
	public static int parse_push_result(String content, HashMap<String, String> map) {
		JSONObject o = object(content);
		if (o == null) {
			return -1;
		}
		map.put("sendtime", o.optString("sendtime"));
		map.put("title", o.optString("title"));
		map.put("h5url", o.optString("h5url"));
		return 0;
	}

	/** 上传服务器的应答 &lt;result&gt;…&lt;/result&gt;，放入"result"（没有为""） */
	public static void parse_upload_result(String xml, HashMap<String, String> map) {
		String result = "";
		if (xml != null) {
			int start = xml.indexOf("<result>");
			int end = xml.indexOf("</result>");
			if (start >= 0 && end > start) {
				result = xml.substring(start + "<result>".length(), end);
			}
		}
		map.put("result", result);
	}

	/** get_category_posts的第一篇文章 {"posts":[{"id","title","content"}]} */
	public static void parse_fwz_main_list_content(String content, NewsInfo ni) {
		JSONObject o = object(content);
		JSONArray posts = o == null ? null : o.optJSONArray("posts");
		JSONObject post = posts == null ? null : posts.optJSONObject(0);
		if (post != null) {
			ni.id = post.optInt("id", ni.id);
			ni.title = post.optString("title", ni.title);
			ni.content = post.optString("content", ni.content);
		}
	}
}
