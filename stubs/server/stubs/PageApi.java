package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/**
 * The pages the web screens load (wz.tvstation.example/nnwz/*.html, wzcdn.tvstation.example,
 * inquiry.example/pages/*.html, market.example/index.shtml, wenzheng.tvstation.example/nnwz/*.html):
 * the page's name, the user of the query, one button per bridge call (injs.runOnAndroidJavaScript
 * to upload or clean the cache, JSInterface.startVideo with an upload's video) and sendToAndroid.
 */
public class PageApi {

	static void register() {
		StubServer.Route page = new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				// "/" takes the root's files too: pages only, not the root's JSON API
				if (params.containsKey("json") || !exchange.getRequestURI().getPath().matches("/|.*\\.s?html")) {
					return false;
				}
				String name = StubServer.file(exchange);
				if (name.length() == 0) {
					name = "index";
				}
				String uid = params.containsKey("uid") ? params.get("uid") : "";
				String video = "";
				for (Map<String, String> post : ContentApi.select("post", "category", "8")) {
					if (post.containsKey("playurl")) {
						video = post.get("playurl");
						break;
					}
				}
				StubServer.text(exchange, "text/html", "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1>"
						+ (params.containsKey("username") ? "<p>" + params.get("username") + " (" + uid + ")</p>" : "")
						+ "<button onclick=\"if (window.injs) injs.runOnAndroidJavaScript('" + uid + "', '1')\">我要上传</button>"
						+ "<button onclick=\"if (window.injs) injs.runOnAndroidJavaScript('" + uid + "', '0')\">清除缓存</button>"
						+ "<button onclick=\"if (window.JSInterface) JSInterface.startVideo('" + video + "')\">观看视频</button>"
						+ "<p id=\"data\"></p><script>function sendToAndroid(data) { document.getElementById('data').innerHTML = data; }</script>"
						+ "</body></html>");
				return true;
			}
		};
		StubServer.route("/nnwz/", page);
		StubServer.route("/pages/", page);
		StubServer.route("/", page);
	}
}
