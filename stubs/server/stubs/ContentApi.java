package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news client's content servers: the CMS plugin (plugin.php?id=nantong_source:...) and
 * cloud_list_news.php, the comment server (?json=get_category_posts, ?json=submit_comment, the
 * WordPress JSON API shape), article pages and pictures. Categories, posts, comments and topics
 * come from stubs/data.txt; a sent comment is stored and listed from then on.
 */
public class ContentApi {

	static final int PERPAGE = 10;

	static void register() {
		StubServer.Route json = new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				String path = exchange.getRequestURI().getPath();
				String op = path.endsWith("cloud_list_news.php") ? "cloud_list_news" : path.equals("/") ? "json:" + params.get("json") : params.get("id");
				Object answer;
				try {
					answer = answer(exchange, String.valueOf(op), params);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				if (answer == null) {
					return false;
				}
				StubServer.text(exchange, "application/json", answer.toString());
				return true;
			}
		};
		StubServer.route("/plugin.php", json);
		StubServer.route("/api/cloud_list_news.php", json);
		StubServer.route("/", json);
		StubServer.route("/content/img/", new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				StubServer.send(exchange, 200, "image/png", StubServer.png(120, 90, 0x3949AB + (StubServer.file(exchange).hashCode() & 0x7F7F)));
				return true;
			}
		});
		StubServer.route("/content/post/", new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				Map<String, String> post = post(StubServer.file(exchange));
				if (post == null) {
					return false;
				}
				StubServer.text(exchange, "text/html", "<html><head><title>" + post.get("title") + "</title></head><body><h1>"
						+ post.get("title") + "</h1>" + post.get("content") + "</body></html>");
				return true;
			}
		});
	}

	/** The JSON answer to a request, null for one that is not the content servers'. */
	private static Object answer(HttpExchange exchange, String op, Map<String, String> params) throws JSONException {
		if ("nantong_source:api_get_category".equals(op)) {
			return categories(params.get("fid"));
		} else if ("nantong_source:api_get_articles".equals(op)) {
			return articles(exchange, category(params.get("fid")), page(params), true);
		} else if ("cloud_list_news".equals(op)) {
			return articles(exchange, category(params.get("catid")), page(params), true);
		} else if ("nantong_source:api_search".equals(op)) {
			return articles(exchange, search(params.get("keyword")), page(params), false);
		} else if ("nantong_source:api_get_article_info".equals(op)) {
			Map<String, String> post = post(params.get("tid"));
			return post == null ? new JSONObject() : article(exchange, post);
		} else if ("nantong_source:api_get_topics".equals(op)) {
			return topics(exchange);
		} else if ("nantong_source:api_get_banner".equals(op)) {
			return banner(exchange, params.get("fid"));
		} else if ("json:get_category_posts".equals(op)) {
			return categoryPosts(exchange, params.get("id"), page(params));
		} else if ("json:submit_comment".equals(op)) {
			return submitComment(params);
		}
		return null;
	}

	private static int page(Map<String, String> params) {
		return params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
	}

	static List<Map<String, String>> select(String table, String key, String value) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		List<Map<String, String>> records = StubServer.table(table);
		synchronized (records) {
			for (Map<String, String> record : records) {
				if (value == null || value.equals(record.get(key))) {
					found.add(record);
				}
			}
		}
		return found;
	}

	private static Map<String, String> post(String id) {
		List<Map<String, String>> posts = select("post", "id", id);
		return posts.isEmpty() ? null : posts.get(0);
	}

	private static List<Map<String, String>> category(String id) {
		return select("post", "category", String.valueOf(id));
	}

	private static List<Map<String, String>> search(String keyword) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> post : select("post", null, null)) {
			if (keyword != null && (post.get("title").contains(keyword) || post.get("content").contains(keyword))) {
				found.add(post);
			}
		}
		return found;
	}

	private static String image(HttpExchange exchange, String name) {
		return name == null ? "" : StubServer.base(exchange) + "/content/img/" + name + ".png";
	}

	private static JSONArray categories(String parent) throws JSONException {
		JSONArray list = new JSONArray();
		for (Map<String, String> c : select("category", "parent", String.valueOf(parent))) {
			list.put(new JSONObject().put("id", Integer.parseInt(c.get("id"))).put("title", c.get("title")));
		}
		return list;
	}

	/** A post as the CMS gives it: the fields of the app's NewsInfo. */
	private static JSONObject article(HttpExchange exchange, Map<String, String> post) throws JSONException {
		String playurl = post.containsKey("playurl") ? post.get("playurl") : "";
		JSONObject o = new JSONObject().put("id", Integer.parseInt(post.get("id"))).put("fid", Integer.parseInt(post.get("category")))
				.put("title", post.get("title")).put("publishtime", post.get("date")).put("content", post.get("content"))
				.put("thumburl", image(exchange, post.get("id"))).put("playurl", playurl).put("type", "".equals(playurl) ? "news" : "video")
				.put("staticfile", StubServer.base(exchange) + "/content/post/" + post.get("id") + ".html")
				.put("comment_count", String.valueOf(select("comment", "post", post.get("id")).size()));
		if (post.containsKey("pictures")) {
			StringBuilder urls = new StringBuilder();
			String[] names = post.get("pictures").split(",");
			for (String name : names) {
				urls.append(urls.length() > 0 ? "," : "").append(image(exchange, name));
			}
			o.put("pictures", urls.toString()).put("picnum", names.length);
		}
		return o;
	}

	/** One page of posts: {page, pages, count, perpage, list}; with top, page 1 also gives the first top post as "top". */
	private static JSONObject articles(HttpExchange exchange, List<Map<String, String>> posts, int page, boolean top)
			throws JSONException {
		JSONObject answer = new JSONObject();
		if (top) {
			for (Map<String, String> post : new ArrayList<Map<String, String>>(posts)) {
				if ("1".equals(post.get("top"))) {
					posts.remove(post);
					if (page == 1 && !answer.has("top")) {
						answer.put("top", article(exchange, post));
					}
				}
			}
		}
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * PERPAGE; i >= 0 && i < Math.min(posts.size(), page * PERPAGE); i++) {
			list.put(article(exchange, posts.get(i)));
		}
		return answer.put("page", page).put("pages", Math.max(1, (posts.size() + PERPAGE - 1) / PERPAGE))
				.put("count", posts.size()).put("perpage", PERPAGE).put("list", list);
	}

	private static JSONArray topics(HttpExchange exchange) throws JSONException {
		JSONArray list = new JSONArray();
		for (Map<String, String> t : select("topic", null, null)) {
			list.put(new JSONObject().put("fid", Integer.parseInt(t.get("fid"))).put("name", t.get("name"))
					.put("description", t.get("description")).put("icon", image(exchange, "topic" + t.get("fid"))));
		}
		return list;
	}

	private static JSONObject banner(HttpExchange exchange, String fid) throws JSONException {
		List<Map<String, String>> topics = select("topic", "fid", fid);
		return new JSONObject().put("banner", topics.isEmpty() ? "" : image(exchange, topics.get(0).get("banner")));
	}

	/** get_category_posts: {status, page, count, count_total, pages, category, posts:[{..., comments, attachments:[{url, width, height}]}]} */
	private static JSONObject categoryPosts(HttpExchange exchange, String id, int page) throws JSONException {
		List<Map<String, String>> posts = category(id);
		List<Map<String, String>> categories = select("category", "id", id);
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * PERPAGE; i >= 0 && i < Math.min(posts.size(), page * PERPAGE); i++) {
			Map<String, String> post = posts.get(i);
			JSONArray comments = new JSONArray();
			for (Map<String, String> c : select("comment", "post", post.get("id"))) {
				comments.put(new JSONObject().put("id", Integer.parseInt(c.get("id"))).put("name", c.get("name"))
						.put("date", c.get("date")).put("content", c.get("content")));
			}
			JSONArray attachments = new JSONArray();
			for (String name : post.containsKey("pictures") ? post.get("pictures").split(",") : new String[0]) {
				attachments.put(new JSONObject().put("url", image(exchange, name)).put("width", 120).put("height", 90));
			}
			list.put(new JSONObject().put("id", Integer.parseInt(post.get("id"))).put("type", post.containsKey("playurl") ? "video" : "post").put("downurl", post.get("playurl"))
					.put("url", StubServer.base(exchange) + "/content/post/" + post.get("id") + ".html").put("title", post.get("title"))
					.put("content", post.get("content")).put("date", post.get("date")).put("thumbnail", image(exchange, post.get("id")))
					.put("comment_count", comments.length()).put("comments", comments).put("attachments", attachments));
		}
		return new JSONObject().put("status", "ok").put("page", page).put("count", list.length()).put("count_total", posts.size())
				.put("pages", Math.max(1, (posts.size() + PERPAGE - 1) / PERPAGE))
				.put("category", new JSONObject().put("id", id).put("title", categories.isEmpty() ? "" : categories.get(0).get("title")))
				.put("posts", list);
	}

	/** submit_comment: post_id, name, email and content are all required. */
	private static JSONObject submitComment(Map<String, String> params) throws JSONException {
		String content = params.get("content");
		if (post(params.get("post_id")) == null || empty(params.get("name")) || empty(params.get("email")) || empty(content)) {
			return new JSONObject().put("status", "error").put("error", "Please include all required arguments.");
		}
		List<Map<String, String>> comments = StubServer.table("comment");
		Map<String, String> c = new LinkedHashMap<String, String>();
		synchronized (comments) {
			c.put("id", String.valueOf(comments.size() + 1));
			c.put("post", params.get("post_id"));
			c.put("name", params.get("name"));
			c.put("email", params.get("email"));
			c.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			c.put("content", content);
			comments.add(c);
		}
		return new JSONObject().put("status", "ok").put("id", Integer.parseInt(c.get("id"))).put("name", c.get("name"))
				.put("date", c.get("date")).put("content", content);
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
