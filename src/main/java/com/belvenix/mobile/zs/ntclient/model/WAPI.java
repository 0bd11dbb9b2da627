/*
 * Fetches server replies over HTTP and parses them into the app's model objects, maps and lists.
 * request performs a blocking GET, or a form POST when given a body, and returns the UTF-8 text,
 * or null on any I/O failure or non-200 status. Parsers pass that text through object or array,
 * which turn null and malformed JSON alike into null. A failed fetch therefore leaves the caller's
 * objects unchanged or fills in blanks. Paged parsers end by passing the reply's paging numbers to
 * NextPageInfo.setNextPage.
 */
package com.belvenix.mobile.zs.ntclient.model;

import com.belvenix.mobile.zs.ntclient.activity.LiveListActivity;
import com.belvenix.mobile.zs.ntclient.fragment.NewsFragment;
import com.belvenix.mobile.zs.ntclient.model.news.CategoryInfo;
import com.belvenix.mobile.zs.ntclient.model.news.CommentInfo;
import com.belvenix.mobile.zs.ntclient.model.news.LiveInfo;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.ntclient.model.news.NextPageInfo;
import com.belvenix.mobile.zs.ntclient.model.news.SpecialInfo;
import com.belvenix.mobile.zs.ntclient.model.news.TopNewsInfo;
import com.belvenix.mobile.zs.ntclient.model.shake.CheckCodeResponse;
import com.belvenix.mobile.zs.ntclient.model.shake.RegistSuccessResponse;
import com.belvenix.mobile.zs.ntclient.model.shake.RegisterResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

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
		// A null form makes request use GET.
		return request(url, timeout, null);
	}

	/** form为null时GET，否则POST该表单；返回内容（UTF-8），失败返回null */
	private static String request(String url, int timeout, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 0 means no limit; the value bounds connecting and each read separately, not the
			// whole exchange.
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (form != null) {
				// Enabling output turns the request into a POST; the body is written before the
				// status is read.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 yields null, and finally still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// The whole body is buffered in memory, 4096 bytes per read, before decoding.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// Decoded as UTF-8, whatever charset the response declares.
			return out.toString("UTF-8");
		} catch (IOException e) {
			// Timeouts, unreachable hosts and malformed URLs all end up as null here.
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Same behaviour as get_content_from_remote_url.
	 */
	public static String get_content_from_remote_url1(String url, int timeout) {
		return get_content_from_remote_url(url, timeout);
	}

	/**
	 * Same behaviour as get_content_from_remote_url.
	 */
	public static String http_get_content1(String url, int timeout) {
		return get_content_from_remote_url(url, timeout);
	}

	private static JSONObject object(String content) {
		try {
			// Null and unparseable text both give null, so callers handle a single case.
			return content == null ? null : new JSONObject(content);
		} catch (JSONException e) {
			return null;
		}
	}

	/** 版本信息 {"id":1为强制更新,"desc":版本名,"playurl":安装包地址} */
	public static void parse_update_content(String content, NewsInfo ni) {
		JSONObject o = object(content);
		if (o != null) {
			// Existing values act as fallbacks, so missing keys keep what ni held: {"desc":"x"}
			// changes only desc.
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
		// Missing keys become empty strings, and 0 is returned whenever the text is a JSON object.
		map.put("sendtime", o.optString("sendtime"));
		map.put("title", o.optString("title"));
		map.put("h5url", o.optString("h5url"));
		return 0;
	}

	/** 上传服务器的应答 &lt;result&gt;…&lt;/result&gt;，放入"result"（没有为""） */
	public static void parse_upload_result(String xml, HashMap<String, String> map) {
		String result = "";
		if (xml != null) {
			// First occurrences are used: "<a><result>ok</result></a>" gives ok, while an end tag
			// before the start tag leaves the result empty.
			int start = xml.indexOf("<result>");
			int end = xml.indexOf("</result>");
			if (start >= 0 && end > start) {
				result = xml.substring(start + "<result>".length(), end);
			}
		}
		// The key is always written, so a null reply or a missing tag stores an empty result.
		map.put("result", result);
	}

	/** get_category_posts的第一篇文章 {"posts":[{"id","title","content"}]} */
	public static void parse_fwz_main_list_content(String content, NewsInfo ni) {
		JSONObject o = object(content);
		JSONArray posts = o == null ? null : o.optJSONArray("posts");
		// An empty or absent posts array leaves ni untouched.
		JSONObject post = posts == null ? null : posts.optJSONObject(0);
		if (post != null) {
			ni.id = post.optInt("id", ni.id);
			ni.title = post.optString("title", ni.title);
			ni.content = post.optString("content", ni.content);
		}
	}

	/**
	 * Endpoint names are appended directly to this base.
	 */
	private static final String UCENTER = "http://ucenter.example/clouduser/userapp/";

	/** POST表单params（application/x-www-form-urlencoded，原样发送），返回内容；失败返回null */
	public static String postParamDes(String url, String params) {
		// Fixed 8000 ms timeout; params are sent as given, so they must already be encoded.
		return request(url, 8000, params);
	}

	private static String form(String... pairs) {
		StringBuilder sb = new StringBuilder();
		try {
			// Arguments alternate key and value, and only values are URL-encoded: form("a","x
			// y","b",null) gives a=x+y&b=null, and an odd count throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < pairs.length; i += 2) {
				sb.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(String.valueOf(pairs[i + 1]), "UTF-8"));
			}
		} catch (IOException e) {
		}
		return sb.toString();
	}

	/** 在用户中心注册，应答 {"status":"ok"为成功,"message","uid","telephone","shakeid"} */
	public static String getRegisterResult(String username, String password, String email) {
		// Returns the raw reply or null; its keys match those that parse_ucenter_result_regist
		// reads.
		return postParamDes(UCENTER + "regist.php", form("username", username, "password", password, "email", email));
	}

	/** 提交意见反馈，应答 {"message":非空为成功} */
	public static String getFeedbackResult(String username, String userid, String content, String name, String phone,
			String version, String os, String device) {
		return postParamDes(UCENTER + "feedback.php", form("username", username, "userid", userid, "content", content,
				"name", name, "phone", phone, "version", version, "os", os, "device", device));
	}

	/** 为用户绑定手机号，应答 {"status","message","mobile","shakeuid"} */
	public static String getAddTelephone(String uid, String mobile, String shakeuid) {
		// Returns the raw reply or null; its keys match those that parse_ucenter_result_telephone
		// reads.
		return postParamDes(UCENTER + "telephone.php", form("uid", uid, "mobile", mobile, "shakeuid", shakeuid));
	}

	/** 把JSON应答中的各项放入map，缺少的为"" */
	private static HashMap<String, String> put(String content, HashMap<String, String> map, String... keys) {
		JSONObject o = object(content);
		for (String key : keys) {
			// Every key is always written, as an empty string when the text is not a JSON object,
			// and earlier values in map are overwritten.
			map.put(key, o == null ? "" : o.optString(key));
		}
		return map;
	}

	public static void parse_ucenter_result_regist(String content, HashMap<String, String> map) {
		// Fills all five keys, each empty when absent.
		put(content, map, "status", "message", "uid", "telephone", "shakeid");
	}

	public static void parse_commentupload_result(String content, HashMap<String, String> map) {
		put(content, map, "message");
	}

	public static void parse_ucenter_result_telephone(String content, HashMap<String, String> map) {
		put(content, map, "status", "message", "mobile", "shakeuid");
	}

	/** 图形验证码 {"status","message","code","codeurl"} */
	public static void parse_checkcode(CheckCodeResponse r, String content) {
		// The fields are therefore never null, only empty when absent.
		HashMap<String, String> m = put(content, new HashMap<String, String>(), "status", "message", "code", "codeurl");
		r.status = m.get("status");
		r.message = m.get("message");
		r.code = m.get("code");
		r.codeurl = m.get("codeurl");
	}

	/** 短信验证码的发送结果 {"status","message"} */
	public static void parse_checkcode_sms(RegisterResponse r, String content) {
		// Only status and message are copied; any other key in the reply is ignored.
		HashMap<String, String> m = put(content, new HashMap<String, String>(), "status", "message");
		r.status = m.get("status");
		r.message = m.get("message");
	}

	/** 摇一摇账号注册结果 {"status","message","shakeuid"} */
	public static void parse_regist_success(RegistSuccessResponse r, String content) {
		HashMap<String, String> m = put(content, new HashMap<String, String>(), "status", "message", "shakeuid");
		r.status = m.get("status");
		r.message = m.get("message");
		r.shakeuid = m.get("shakeuid");
	}

	private static JSONArray array(String content) {
		try {
			// Same null-or-invalid-gives-null rule as object, applied to top-level arrays.
			return content == null ? null : new JSONArray(content);
		} catch (JSONException e) {
			return null;
		}
	}

	/** 子栏目列表 [{"id","title"}] */
	private static List<CategoryInfo> categories(String content) {
		List<CategoryInfo> list = new ArrayList<CategoryInfo>();
		JSONArray a = array(content);
		// The null check in the loop condition turns bad content into an empty list.
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			// A missing id becomes 0 and a missing title an empty string.
			list.add(new CategoryInfo(o.optInt("id"), o.optString("title")));
		}
		return list;
	}

	/** 栏目的子栏目，每个一页新闻列表 */
	public static void parse_category_content(String content, List<NewsFragment> list) {
		// One fragment per category, appended to list in reply order.
		for (CategoryInfo ci : categories(content)) {
			NewsFragment f = new NewsFragment();
			f.setInfo(ci);
			list.add(f);
		}
	}

	/** 直播栏目的子栏目，每个一页频道列表 */
	public static void parse_category_content_live(String content, List<LiveListActivity.LiveListFragment> list) {
		for (CategoryInfo ci : categories(content)) {
			LiveListActivity.LiveListFragment f = new LiveListActivity.LiveListFragment();
			f.setInfo(ci);
			list.add(f);
		}
	}

	/** 一篇文章 {"id","fid","title","publishtime","thumburl","playurl","type","content","staticfile","comment_count","pictures"(逗号分隔),"picnum"} */
	private static NewsInfo news(JSONObject o) {
		NewsInfo ni = new NewsInfo();
		// id keeps the NewsInfo default when absent; every other field falls back to 0 or an empty
		// string.
		ni.id = o.optInt("id", ni.id);
		ni.fid = o.optInt("fid");
		ni.title = o.optString("title");
		ni.publishtime = o.optString("publishtime");
		ni.thumburl = o.optString("thumburl");
		ni.playurl = o.optString("playurl");
		ni.type = o.optString("type");
		ni.content = o.optString("content");
		ni.staticfile = o.optString("staticfile");
		ni.comment_count = o.optString("comment_count");
		ni.pictures = o.optString("pictures");
		ni.picnum = o.optInt("picnum");
		return ni;
	}

	/** 一页文章 {"page","pages","count","perpage","list":[文章]}，并记下下一页 */
	private static JSONObject articles(String content, ArrayList<NewsInfo> list, NextPageInfo next) {
		JSONObject o = object(content);
		JSONArray a = o == null ? null : o.optJSONArray("list");
		// Without a list array, nothing is added and next stays as it was.
		if (a == null) {
			return null;
		}
		for (int i = 0; i < a.length(); i++) {
			list.add(news(a.optJSONObject(i)));
		}
		// The argument order is per page, pages, count, page; the posts parsers below put count in
		// the first slot and count_total in the third.
		next.setNextPage(o.optInt("perpage"), o.optInt("pages"), o.optInt("count"), o.optInt("page"));
		// Returned so callers can read extra keys such as top.
		return o;
	}

	/** 栏目文章的一页，第一页可带头条 "top":文章 */
	public static void parse_category_detail_list_content(String content, ArrayList<NewsInfo> list, NextPageInfo next, TopNewsInfo top) {
		JSONObject o = articles(content, list, next);
		// Only an object-valued top replaces the headline.
		if (o != null && o.optJSONObject("top") != null) {
			// The headline is parsed with the same field rules as list entries.
			top.setNewsInfo(news(o.optJSONObject("top")));
		}
	}

	/** 直播频道 = 栏目文章（id, title, playurl） */
	public static void parse_live_list_content(String content, ArrayList<LiveInfo> list) {
		ArrayList<NewsInfo> news = new ArrayList<NewsInfo>();
		// Paging goes into a throwaway NextPageInfo, so live lists ignore it.
		articles(content, news, new NextPageInfo(""));
		for (NewsInfo ni : news) {
			LiveInfo li = new LiveInfo();
			li.id = ni.id;
			li.title = ni.title;
			// Only id, title and playurl carry over; the rest of each parsed article is dropped.
			li.playUrl = ni.playurl;
			list.add(li);
		}
	}

	/** 搜索结果第一页的地址 */
	public static String get_search_list_url(String keyword) {
		try {
			// The keyword is URL-encoded as UTF-8, with spaces becoming plus signs, and the page
			// is fixed at 1.
			return "http://portal.example:80/plugin.php?id=nantong_source:api_search&keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&page=1";
		} catch (IOException e) {
			// UTF-8 is always available, so this wrap only satisfies the checked exception.
			throw new IllegalStateException(e);
		}
	}

	/** 搜索结果的一页，格式同栏目文章 */
	public static void parse_search_list_content(String content, ArrayList<NewsInfo> list, NextPageInfo next) {
		articles(content, list, next);
	}

	/** 专题列表 [{"fid","name","description","icon"}] */
	public static void parse_special_list(String content, ArrayList<SpecialInfo> list) {
		JSONArray a = array(content);
		// Fields absent from an element fall back to 0 or empty strings.
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			SpecialInfo si = new SpecialInfo();
			si.fid = o.optInt("fid");
			si.name = o.optString("name");
			si.description = o.optString("description");
			si.icon = o.optString("icon");
			list.add(si);
		}
	}

	/** 专题横幅 {"banner":图片地址}，放入"banner"（没有为""） */
	public static void parse_banner(String content, HashMap<String, String> map) {
		JSONObject o = object(content);
		// Writes an empty banner when the text is not a JSON object.
		map.put("banner", o == null ? "" : o.optString("banner"));
	}

	/**
	 * get_category_posts的一页 {"page","pages","count","count_total","posts":[{"id","comments":[{"name","content","date"}]}]}：
	 * 取文章tid的评论，并记下下一页
	 */
	public static void parse_comment_detail_list_content(String content, ArrayList<CommentInfo> list, NextPageInfo next, int tid) {
		JSONObject o = object(content);
		JSONArray posts = o == null ? null : o.optJSONArray("posts");
		if (posts == null) {
			return;
		}
		for (int i = 0; i < posts.length(); i++) {
			JSONObject post = posts.optJSONObject(i);
			// Only the post whose id equals tid contributes comments; other posts are skipped, but
			// the whole page is still scanned.
			JSONArray comments = post.optInt("id") == tid ? post.optJSONArray("comments") : null;
			for (int j = 0; comments != null && j < comments.length(); j++) {
				JSONObject c = comments.optJSONObject(j);
				CommentInfo ci = new CommentInfo();
				ci.content = c.optString("content");
				// The comment's date fills publishtime, and its name fills userName.
				ci.publishtime = c.optString("date");
				ci.userName = c.optString("name");
				list.add(ci);
			}
		}
		// Paging is recorded even when no post matched tid.
		next.setNextPage(o.optInt("count"), o.optInt("pages"), o.optInt("count_total"), o.optInt("page"));
	}

	/** 一篇文章的详情 {文章}：图片地址放入urls */
	public static void parse_information_detail_content(String content, ArrayList<String> urls, NewsInfo ni) {
		JSONObject o = object(content);
		// An absent or empty pictures value leaves both urls and ni unchanged.
		if (o != null && !"".equals(o.optString("pictures"))) {
			ni.pictures = o.optString("pictures");
			// split drops trailing empty strings, so "a.jpg,b.jpg," adds two urls.
			urls.addAll(Arrays.asList(ni.pictures.split(",")));
		}
	}

	/** 图片新闻的一页，格式同栏目文章（pictures为逗号分隔的图片地址，picnum为张数） */
	public static void parse_picture_detail_list_content(String content, ArrayList<NewsInfo> list, NextPageInfo next) {
		articles(content, list, next);
	}

	/**
	 * get_category_posts的一页 {"page","pages","count","count_total","posts":[{"id","title","date","url","thumbnail","attachments":[{"url","width","height"}]}]}：
	 * 有图片的文章放入posts（pictures为逗号分隔的图片地址），每张图片放入tiles（fid为文章id），并记下下一页
	 */
	public static void parse_picture_wall_content(String content, ArrayList<NewsInfo> tiles, NextPageInfo next, ArrayList<NewsInfo> posts) {
		JSONObject o = object(content);
		JSONArray a = o == null ? null : o.optJSONArray("posts");
		if (a == null) {
			return;
		}
		for (int i = 0; i < a.length(); i++) {
			JSONObject p = a.optJSONObject(i);
			JSONArray pictures = p.optJSONArray("attachments");
			// Posts without attachments appear in neither posts nor tiles.
			if (pictures == null || pictures.length() == 0) {
				continue;
			}
			NewsInfo post = new NewsInfo();
			post.id = p.optInt("id");
			post.title = p.optString("title");
			post.publishtime = p.optString("date");
			post.thumburl = p.optString("thumbnail");
			post.staticfile = p.optString("url");
			// picnum counts attachments, so a post with three pictures gets 3 and contributes
			// three tiles.
			post.picnum = pictures.length();
			for (int j = 0; j < pictures.length(); j++) {
				JSONObject picture = pictures.optJSONObject(j);
				NewsInfo tile = new NewsInfo();
				// fid links each tile back to its post's id.
				tile.fid = post.id;
				tile.thumburl = picture.optString("url");
				tile.programImagewidth = picture.optInt("width");
				tile.programImageheight = picture.optInt("height");
				tiles.add(tile);
				// Each url is appended to whatever pictures already holds, with a comma before
				// every url except the first.
				post.pictures += (j == 0 ? "" : ",") + tile.thumburl;
			}
			posts.add(post);
		}
		// Paging uses count, pages, count_total and page, the same mapping as the comment parser.
		next.setNextPage(o.optInt("count"), o.optInt("pages"), o.optInt("count_total"), o.optInt("page"));
	}

	/**
	 * get_category_posts的一页文章（格式同parse_comment_detail_list_content，另有"category":{"id"}）：
	 * 每篇 {"id","title","date","content","url","thumbnail","comment_count","type"(视频为"video"),"downurl"}，并记下下一页
	 */
	public static void parse_fwz_detail_list_content(String content, ArrayList<NewsInfo> list, NextPageInfo next) {
		JSONObject o = object(content);
		JSONArray posts = o == null ? null : o.optJSONArray("posts");
		if (posts == null) {
			return;
		}
		// Read once before the loop, because the category applies to the whole page.
		JSONObject category = o.optJSONObject("category");
		for (int i = 0; i < posts.length(); i++) {
			JSONObject post = posts.optJSONObject(i);
			NewsInfo ni = new NewsInfo();
			ni.id = post.optInt("id", ni.id);
			// Every post on the page shares the category's id as fid, or 0 when category is
			// absent.
			ni.fid = category == null ? 0 : category.optInt("id");
			ni.title = post.optString("title");
			ni.publishtime = post.optString("date");
			ni.content = post.optString("content");
			ni.staticfile = post.optString("url");
			ni.thumburl = post.optString("thumbnail");
			ni.comment_count = post.optString("comment_count");
			ni.type = post.optString("type");
			ni.downurl = post.optString("downurl");
			list.add(ni);
		}
		next.setNextPage(o.optInt("count"), o.optInt("pages"), o.optInt("count_total"), o.optInt("page"));
	}

	/** 问政评论墙：文章tid的评论，格式同parse_comment_detail_list_content */
	public static void parse_comment_detail_list_content1(String content, ArrayList<CommentInfo> list, NextPageInfo next, int tid) {
		// Delegates unchanged to parse_comment_detail_list_content.
		parse_comment_detail_list_content(content, list, next, tid);
	}

	/** 投票列表 {"polls":[{"id","title","date","votes"(总票数)}]}，只有一页 */
	public static void parse_vote_detail_list_content(String content, ArrayList<NewsInfo> list, NextPageInfo next) {
		JSONObject o = object(content);
		JSONArray polls = o == null ? null : o.optJSONArray("polls");
		// Absent or invalid content adds nothing, but next is still set below.
		for (int i = 0; polls != null && i < polls.length(); i++) {
			JSONObject poll = polls.optJSONObject(i);
			NewsInfo ni = new NewsInfo();
			ni.id = poll.optInt("id", ni.id);
			ni.title = poll.optString("title");
			ni.publishtime = poll.optString("date");
			// Vote totals go into comment_count as text; a missing or non-numeric count becomes
			// "0".
			ni.comment_count = String.valueOf(poll.optInt("votes"));
			list.add(ni);
		}
		// Called with an empty string on every path, matching the single-page list.
		next.setmNextPage("");
	}

	/** 一个投票的答案 {"answers":[{"polla_aid","polla_qid","polla_answers","polla_votes"}]} */
	public static void parse_vote_detail_content(String content, ArrayList<com.belvenix.mobile.zs.common.VoteDetail> list) {
		JSONObject o = object(content);
		JSONArray answers = o == null ? null : o.optJSONArray("answers");
		for (int i = 0; answers != null && i < answers.length(); i++) {
			JSONObject a = answers.optJSONObject(i);
			com.belvenix.mobile.zs.common.VoteDetail vd = new com.belvenix.mobile.zs.common.VoteDetail();
			// The answer id is numeric; the question id and the answer text are kept as strings.
			vd.setPolla_aid(a.optInt("polla_aid"));
			vd.setPolla_qid(a.optString("polla_qid"));
			vd.setPolla_answers(a.optString("polla_answers"));
			// polla_votes is read as a number and then stored as text, so "12" and 12 both give
			// "12".
			vd.setPolla_votes(String.valueOf(a.optInt("polla_votes")));
			list.add(vd);
		}
	}
}
