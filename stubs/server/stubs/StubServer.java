package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for every server the app calls (news CMS, user centre, push, update, game hall and the
 * rest): stubs/hosts maps their host names to 127.0.0.1, and this one server on 127.0.0.1:80
 * answers them by path and query. Its state is seeded from stubs/data.txt; each area of the app
 * adds its paths with {@link #route}.
 */
public class StubServer {

	/** One answer for a path; returns false to let the next route of the same path try. */
	public interface Route {
		boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException;
	}

	private static HttpServer server;
	private static final Map<String, List<Route>> routes = new HashMap<String, List<Route>>();
	private static final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		if (tables.isEmpty()) {
			load(new File("stubs/data.txt"));
			HallApi.register();
			PortalApi.register();
			UcenterApi.register();
			UgcApi.register();
			ContentApi.register();
			PollApi.register();
			PageApi.register();
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					String path = exchange.getRequestURI().getPath();
					List<Route> list = routes.get(path);
					if (list == null) {
						// a route for "/dir/" serves every file in it
						list = routes.get(path.substring(0, path.lastIndexOf('/') + 1));
					}
					Map<String, String> params = params(exchange);
					if (list != null) {
						for (Route route : list) {
							if (route.serve(exchange, params)) {
								return;
							}
						}
					}
					send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} catch (RuntimeException e) {
					e.printStackTrace();
					send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	public static synchronized void stop() {
		UgcApi.stop();
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Adds an answer for a path; a path ending in "/" takes every file in that folder. */
	public static synchronized void route(String path, Route route) {
		List<Route> list = routes.get(path);
		if (list == null) {
			list = new ArrayList<Route>();
			routes.put(path, list);
		}
		list.add(route);
	}

	/** The records of a table; callers synchronize on the list when they change it. */
	public static synchronized List<Map<String, String>> table(String name) {
		List<Map<String, String>> list = tables.get(name);
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
			tables.put(name, list);
		}
		return list;
	}

	/** data.txt: one record a line, "table|key=value|key=value"; # starts a comment. */
	private static void load(File file) throws IOException {
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\|");
			Map<String, String> record = new LinkedHashMap<String, String>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				record.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
			}
			table(parts[0]).add(record);
		}
	}

	/** Query and form body together, decoded as UTF-8. */
	public static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		decode(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			decode(new String(body(exchange), StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void decode(String text, Map<String, String> params) throws IOException {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	public static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		return out.toByteArray();
	}

	public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void text(HttpExchange exchange, String type, String text) throws IOException {
		send(exchange, 200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** "http://host" of the request, for links back to this server. */
	public static String base(HttpExchange exchange) {
		return "http://" + exchange.getRequestHeaders().getFirst("Host");
	}

	/** The last part of the request's path, without its extension. */
	public static String file(HttpExchange exchange) {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.indexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.'));
	}

	/** A PNG of one colour, w x h. */
	public static byte[] png(int w, int h, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Bytes standing for an APK: a zip header, the name, then filler up to size. */
	public static byte[] apk(String name, int size) {
		byte[] data = new byte[size];
		byte[] head = ("PK\3\4" + name).getBytes(StandardCharsets.UTF_8);
		System.arraycopy(head, 0, data, 0, Math.min(head.length, size));
		for (int i = head.length; i < size; i++) {
			data[i] = (byte) (i * 31 + name.hashCode());
		}
		return data;
	}
}
