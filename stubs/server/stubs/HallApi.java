package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The game hall's servers: the game list XML, game icons and APKs, and the user API
 * (mobile.php?m=user).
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
				StubServer.send(exchange, 200, "application/vnd.android.package-archive", StubServer.apk(StubServer.file(exchange), 64 * 1024));
				return true;
			}
		});
		StubServer.route("/api/mobile.php", new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				if (!"user".equals(params.get("m")) || params.containsKey("a")) {
					return false;
				}
				// the plain request: the games the hall offers
				StringBuilder json = new StringBuilder("{\"success\":1,\"games\":[");
				List<Map<String, String>> games = StubServer.table("game");
				synchronized (games) {
					for (int i = 0; i < games.size(); i++) {
						json.append(i > 0 ? "," : "").append('"').append(games.get(i).get("package")).append('"');
					}
				}
				StubServer.text(exchange, "application/json", json.append("]}").toString());
				return true;
			}
		});
	}
}
