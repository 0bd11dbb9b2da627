package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The game hall's servers: the game list XML, game icons and APKs, the user API
 * (mobile.php?m=user: accounts, login, registration, provider check) and the hall's own
 * version.html with its update APK.
 */
public class HallApi {

	static void register() {
		StubServer.route("/downloads/hall/channel/gamelist.xml", new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<games>\n");
				List<Map<String, String>> games = StubServer.table("game");
				synchronized (games) {
					for (Map<String, String> game : games) {
						String pkg = game.get("package");
						xml.append("<game status=\"").append(game.get("status")).append("\" name=\"").append(game.get("name"))
								.append("\" icon=\"").append(StubServer.base(exchange)).append("/downloads/hall/icon/").append(pkg).append(".png")
								.append("\" file=\"").append(StubServer.base(exchange)).append("/downloads/android/").append(pkg).append(".apk")
								.append("\" package=\"").append(pkg).append("\" mainActivity=\"").append(game.get("main"))
								.append("\" version=\"").append(game.get("version")).append("\"/>\n");
					}
				}
				StubServer.text(exchange, "text/xml", xml.append("</games>\n").toString());
				return true;
			}
		});
		StubServer.route("/downloads/hall/icon/", new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				StubServer.send(exchange, 200, "image/png", StubServer.png(48, 48, 0x2E7D32 + StubServer.file(exchange).hashCode() % 0x80));
				return true;
			}
		});
		StubServer.route("/downloads/android/", new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				sendApk(exchange, StubServer.file(exchange));
				return true;
			}
		});
		StubServer.route("/downloads/hall/yichang/version.html", new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				Map<String, String> version = StubServer.table("hallversion").get(0);
				StubServer.text(exchange, "text/plain", "versionCode=" + version.get("versionCode") + "\nsize=" + APK_SIZE
						+ "\ninfo=" + version.get("info") + "\nurl=" + StubServer.base(exchange) + "/downloads/hall/yichang/simpleHall.apk\n");
				return true;
			}
		});
		StubServer.route("/downloads/hall/yichang/simpleHall.apk", new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				sendApk(exchange, "simpleHall");
				return true;
			}
		});
		StubServer.route("/api/mobile.php", new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				String action = params.get("a");
				if (!"user".equals(params.get("m")) || action == null) {
					return false;
				}
				String answer;
				List<Map<String, String>> accounts = StubServer.table("hallaccount");
				synchronized (accounts) {
					Map<String, String> account = find(accounts, "account", params.get("account"), null, null);
					if ("login".equals(action)) {
						if (account == null || !account.get("password").equals(params.get("password"))) {
							answer = json("success", 0, "err_msg", account == null ? "用户不存在" : "密码错误");
						} else {
							answer = signedIn(account, 1);
						}
					} else if ("out_check".equals(action)) {
						// a provider user: 2 when an account is bound to it, 1 when it must register first
						account = find(accounts, "from_uid", params.get("from_uid"), "site_id", params.get("site_id"));
						if (blank(params.get("token"))) {
							answer = json("success", 0, "err_msg", "授权无效");
						} else {
							answer = account == null ? json("success", 1, "err_msg", "") : signedIn(account, 2);
						}
					} else if ("out_register".equals(action)) {
						String empty = blank(params.get("account")) ? "用户名" : blank(params.get("password")) ? "密码" : null;
						if (empty != null) {
							answer = json("success", 0, "err_msg", "", "err_name", empty + "不能为空，");
						} else if (account != null) {
							answer = json("success", 0, "err_msg", "用户名已被注册", "err_name", "");
						} else {
							account = new LinkedHashMap<String, String>();
							for (String key : new String[] { "account", "password", "nickname", "sex", "from_uid", "site_id" }) {
								account.put(key, params.get(key));
							}
							account.put("uid", String.valueOf(1000 + accounts.size()));
							accounts.add(account);
							answer = signedIn(account, 1);
						}
					} else {
						return false;
					}
				}
				StubServer.text(exchange, "application/json", answer);
				return true;
			}
		});
	}

	static final int APK_SIZE = 64 * 1024;

	/** An APK in 1 KB pieces a few ms apart, as a slow line sends it, so that progress shows. */
	private static void sendApk(HttpExchange exchange, String name) throws IOException {
		byte[] apk = StubServer.apk(name, APK_SIZE);
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		exchange.sendResponseHeaders(200, apk.length);
		OutputStream out = exchange.getResponseBody();
		for (int i = 0; i < apk.length; i += 1024) {
			out.write(apk, i, 1024);
			out.flush();
			try {
				Thread.sleep(3);
			} catch (InterruptedException e) {
				break;
			}
		}
		out.close();
	}

	private static Map<String, String> find(List<Map<String, String>> records, String key, String value, String key2, String value2) {
		for (Map<String, String> record : records) {
			if (!blank(value) && value.equals(record.get(key)) && (key2 == null || String.valueOf(value2).equals(record.get(key2)))) {
				return record;
			}
		}
		return null;
	}

	private static boolean blank(String value) {
		return value == null || value.trim().length() == 0;
	}

	/** A signed-in answer: a new session number and the account's uid. */
	private static String signedIn(Map<String, String> account, int success) {
		return json("success", success, "err_msg", "", "sn", UUID.randomUUID().toString().replace("-", ""), "uid", account.get("uid"));
	}

	/** A JSON object of keys and values: numbers bare, the rest as strings. */
	private static String json(Object... pairs) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			Object value = pairs[i + 1];
			json.append(i > 0 ? "," : "").append('"').append(pairs[i]).append("\":");
			json.append(value instanceof Integer ? value : '"' + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + '"');
		}
		return json.append('}').toString();
	}
}
