// Stand-in for the app's web backend (the real one can't be had here). A small HTTP server on
// 127.0.0.1:80 that routes on the query's m/c/a, keeps its state in memory for one run, reads its
// seed data from stubs/backend/seed.json, serves the information pages kept there and the
// placeholder images in stubs/backend/img.
// stubs/hosts points every host name the app calls at this machine.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {
	static final File DIR = new File("stubs/backend");
	static JSONObject seed;
	private static final Map<String, Route> routes = new HashMap<>();

	/** One backend action, named by the query's "a". */
	interface Route {
		JSONObject answer(Request request) throws Exception;
	}

	/** The query parameters and the JSON body of one call. */
	static class Request {
		final Map<String, String> query = new HashMap<>();
		final JSONObject body;

		Request(String rawQuery, String rawBody) {
			if (rawQuery != null) {
				for (String pair : rawQuery.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
					}
				}
			}
			JSONObject parsed;
			try {
				parsed = new JSONObject(rawBody);
			} catch (Exception e) {
				parsed = new JSONObject();
			}
			body = parsed;
		}

		/** A field of the body, else of the query, else "". */
		String get(String name) {
			if (body.has(name) && !body.isNull(name)) {
				return body.optString(name);
			}
			String value = query.get(name);
			return value == null ? "" : value;
		}

		int page() {
			try {
				return Math.max(1, Integer.parseInt(get("page")));
			} catch (NumberFormatException e) {
				return 1;
			}
		}
	}

	static void route(String action, Route route) {
		routes.put(action, route);
	}

	static JSONObject ok(String message, Object data) throws JSONException {
		return new JSONObject().put("code", "200").put("message", message).put("data", data == null ? "" : data);
	}

	static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("code", "400").put("message", message).put("data", "");
	}

	/** A plain HTML page for the WebView: a title and its paragraphs. */
	static JSONObject html(String title, String... paragraphs) throws JSONException {
		StringBuilder html = new StringBuilder("<html><body><h3>").append(title).append("</h3>");
		for (String paragraph : paragraphs) {
			html.append("<p>").append(paragraph).append("</p>");
		}
		return new JSONObject().put("html", html.append("</body></html>").toString());
	}

	/** The item of {@code items} whose "id" is {@code id}, or null. */
	static JSONObject byId(JSONArray items, String id) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString("id").equals(id)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	/** Page number {@code page} (from 1) of {@code size} items. */
	static JSONArray page(JSONArray all, int page, int size) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
			out.put(all.get(i));
		}
		return out;
	}

	public static void main(String[] args) throws Exception {
		seed = new JSONObject(Files.readString(new File(DIR, "seed.json").toPath()));
		Accounts.register();
		Content.register();
		Enroll.register();
		My.register();
		Home.register();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		server.createContext("/", Backend::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("backend stand-in listening on 127.0.0.1:80");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.matches(".*\\.(png|jpg|jpeg|gif)$")) {
				File img = new File(DIR, "img/" + new File(path).getName());
				send(exchange, "image/png", Files.readAllBytes((img.isFile() ? img : new File(DIR, "img/default.png")).toPath()));
				return;
			}
			Request request = new Request(exchange.getRequestURI().getRawQuery(), read(exchange.getRequestBody()));
			Route route = routes.get(request.get("a"));
			// the information pages that the seed's links name (home tiles, halls, ads, enroll banner)
			JSONObject page = seed.getJSONObject("pages").optJSONObject(path);
			JSONObject answer;
			if (page != null) {
				answer = html(page.getString("title"), page.getString("text"));
			} else if (route == null) {
				answer = new JSONObject().put("code", "404").put("message", "unknown action").put("data", "");
			} else {
				synchronized (Backend.class) {
					answer = route.answer(request);
				}
			}
			if (answer.has("html")) {
				send(exchange, "text/html; charset=utf-8", answer.getString("html").getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8), 500);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
		send(exchange, type, bytes, 200);
	}

	private static void send(HttpExchange exchange, String type, byte[] bytes, int status) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
