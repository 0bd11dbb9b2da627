package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The news client's portal: push messages and categories (api.php?op=app_msg_push|category), the
 * update answer (autoupdate/autoupdate.php) and the update's APK.
 */
public class PortalApi {

	static void register() {
		StubServer.route("/api.php", new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				if ("app_msg_push".equals(params.get("op"))) {
					// the newest message sent after msgtime, one a request; {} when there is none
					long after = Long.parseLong(params.get("msgtime"));
					Map<String, String> next = null;
					List<Map<String, String>> pushes = StubServer.table("push");
					synchronized (pushes) {
						for (Map<String, String> push : pushes) {
							long time = Long.parseLong(push.get("sendtime"));
							if (time > after && (next == null || time > Long.parseLong(next.get("sendtime")))) {
								next = push;
							}
						}
					}
					StubServer.text(exchange, "application/json", next == null ? "{}" : new JSONObject(next).toString());
					return true;
				}
				if (!"category".equals(params.get("op")) || !"getCategoryListByPid".equals(params.get("action"))) {
					return false;
				}
				// the children of category id, wrapped in ( ) as the client expects
				List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
				List<Map<String, String>> categories = StubServer.table("portal_category");
				synchronized (categories) {
					for (Map<String, String> category : categories) {
						if (category.get("pid").equals(params.get("id"))) {
							Map<String, Object> item = new LinkedHashMap<String, Object>();
							item.put("id", Integer.valueOf(category.get("id")));
							item.put("title", category.get("title"));
							lists.add(item);
						}
					}
				}
				StubServer.text(exchange, "application/json", "(" + new JSONObject(Collections.singletonMap("lists", lists)) + ")");
				return true;
			}
		});
		StubServer.route("/autoupdate/autoupdate.php", new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				// the newest release: id 1 forces the update, desc is its versionName
				List<Map<String, String>> releases = StubServer.table("news_release");
				Map<String, String> release;
				synchronized (releases) {
					release = releases.get(releases.size() - 1);
				}
				Map<String, Object> answer = new LinkedHashMap<String, Object>();
				answer.put("id", Integer.valueOf(release.get("id")));
				answer.put("desc", release.get("version"));
				answer.put("playurl", StubServer.base(exchange) + "/autoupdate/" + release.get("file") + ".apk");
				StubServer.text(exchange, "application/json", new JSONObject(answer).toString());
				return true;
			}
		});
		StubServer.route("/autoupdate/", new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				List<Map<String, String>> releases = StubServer.table("news_release");
				synchronized (releases) {
					for (Map<String, String> release : releases) {
						if (release.get("file").equals(StubServer.file(exchange))) {
							StubServer.send(exchange, 200, "application/vnd.android.package-archive", StubServer.apk(release.get("file"), 32 * 1024));
							return true;
						}
					}
				}
				return false;
			}
		});
	}
}
