/*
 * Stand-in for the referral SDK's tracker: the dashboard (all_details and the images it names),
 * a.tracker.example's /1/... calls and the share links' /1/click/ on the click hosts. All those
 * names resolve to one address; this binds port 80 there, start() binds once per JVM. The app and
 * trigger configuration comes from tracker.json beside this file (read from the class path, as
 * /server/tracker.json), the images from the PNGs beside it; users, links and counts are kept in
 * memory.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackerServer {

	/** What the server holds for one user of the SDK. */
	static class User {
		final String udid = UUID.randomUUID().toString();
		final String ulid = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
		/** Installs credited to this user through the user's links. */
		int installs;
	}

	private static HttpServer server;
	private static JSONArray apps;
	private static final Map<String, User> byUdid = new HashMap<String, User>();
	private static final Map<String, User> byUlid = new HashMap<String, User>();

	/** Per link id: clicks, downloads, shares. */
	private static final Map<String, int[]> counts = new HashMap<String, int[]>();
	/** Per item link id: the share data that onshare got. */
	private static final Map<String, String> items = new HashMap<String, String>();
	/** The last JSON body (or query) received per path. */
	private static final Map<String, JSONObject> received = new HashMap<String, JSONObject>();
	private static int nextItem;
	/** The tracker calls by request type (the "tag" of their replies). */
	private static final String[] CALLS = { "", "", "shareReferral", "saveProfile", "activeUser", "registerDownload",
			"onshare", "getUrlMetrices", "getCredits", "onevent" };

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		try {
			apps = new JSONObject(new String(resource("tracker.json"), "UTF-8")).getJSONArray("apps");
		} catch (JSONException e) {
			throw new IOException(e);
		}
		InetAddress address = InetAddress.getByName("a.tracker.example");
		server = HttpServer.create(new InetSocketAddress(address, 80), 0);
		server.createContext("/", TrackerServer::handle);
		server.start();
	}

	/** The last JSON body (POST) or query (GET) received on this path, e.g. "/1/saveProfile/"; null if none. */
	public static synchronized JSONObject received(String path) {
		return received.get(path);
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int tag = tagOf(path);
		try {
			if (path.startsWith("/images/")) {
				String name = path.substring(path.lastIndexOf('/') + 1);
				byte[] png = name.endsWith(".png") ? resource(name) : null;
				if (png == null) {
					reply(exchange, 404, "{\"error\":\"no such image\"}");
				} else {
					send(exchange, 200, "image/png", png);
				}
				return;
			}
			JSONObject in = query(exchange);
			if ("POST".equals(exchange.getRequestMethod())) {
				in = new JSONObject(new String(readAll(exchange.getRequestBody()), "UTF-8"));
			}
			received.put(path, in);
			if (path.equals("/all_details")) {
				allDetails(exchange, in);
			} else if (path.equals("/1/click/")) {
				int[] count = countsOf(in.optString("lid"));
				if (count == null) {
					send(exchange, 404, "text/html", "<html><body>Unknown link</body></html>".getBytes("UTF-8"));
					return;
				}
				count[0]++;
				send(exchange, 200, "text/html", "<html><body>Thanks for visiting</body></html>".getBytes("UTF-8"));
			} else if (tag == 0) {
				reply(exchange, 404, "{\"error\":\"not found\"}");
			} else {
				JSONObject out = answer(tag, in);
				int status = out.has("error") ? 404 : 200;
				reply(exchange, status, out.put("tag", tag).toString());
			}
		} catch (JSONException e) {
			reply(exchange, 400, "{\"tag\":" + tag + ",\"error\":\"bad request\"}");
		}
	}

	private static int tagOf(String path) {
		for (int tag = 2; tag < CALLS.length; tag++) {
			if (path.equals("/1/" + CALLS[tag] + "/")) {
				return tag;
			}
		}
		return 0;
	}

	private static void allDetails(HttpExchange exchange, JSONObject query) throws IOException, JSONException {
		for (int i = 0; i < apps.length(); i++) {
			JSONObject entry = apps.getJSONObject(i);
			JSONObject app = entry.getJSONObject("app");
			if (app.getString("app_id").equals(query.optString("app_id"))
					&& app.getString("client_id").equals(query.optString("client_id"))) {
				reply(exchange, 200, entry.toString());
				return;
			}
		}
		reply(exchange, 404, "{\"error\":\"unknown app_id or client_id\"}");
	}

	/** The reply for a tracker call; one holding "error" is sent as 404. */
	private static JSONObject answer(int tag, JSONObject in) throws JSONException {
		JSONObject out = new JSONObject();
		User user;
		switch (tag) {
		case 3: // saveProfile: a new user when the UDID is not known
			user = byUdid.get(in.optString("UDID"));
			if (user == null) {
				user = newUser();
			}
			return out.put("metrices", new JSONObject().put("UDID", user.udid).put("ulid", user.ulid));
		case 4: // activeUser
			return byUdid.containsKey(in.optString("UDID")) ? out : out.put("error", "unknown UDID");
		case 5: // registerDownload: the install is credited to the owner of the link
			String lid = in.optString("lid");
			User owner = ownerOf(lid);
			user = newUser();
			if (owner != null) {
				owner.installs++;
				countsOf(lid)[1]++;
			}
			return out.put("success", "1").put("data", new JSONObject().put("error", owner != null ? "0" : "1")
					.put("UDID", user.udid).put("ulid", user.ulid).put("gcmError", "1"));
		case 2: // shareReferral: a share through the user's link
			int[] count = countsOf(in.optString("lid"));
			if (count == null) {
				return out.put("error", "unknown lid");
			}
			count[2]++;
			return out;
		case 6: // onshare: the item gets a link of its own
			user = byUdid.get(in.optString("udid"));
			if (user == null) {
				return out.put("success", "0").put("error", "unknown udid");
			}
			String itemLid = user.ulid + "-item" + (++nextItem);
			items.put(itemLid, in.optString("sharedata"));
			countsOf(itemLid)[2]++;
			return out.put("success", "1").put("url", "http://links.example/1/click/?lid=" + itemLid);
		case 7: // getUrlMetrices
			count = countsOf(in.optString("lid"));
			if (count == null) {
				return out.put("error", "unknown lid");
			}
			return out.put("clickcount", count[0]).put("downloadcount", count[1]).put("sharecount", count[2]);
		case 8: // getCredits: one credit per install through the user's links
			user = byUdid.get(in.optString("udid"));
			if (user == null) {
				return out.put("success", "0");
			}
			JSONObject data = new JSONObject();
			if (user.installs > 0) {
				data.put("credits", user.installs);
			}
			return out.put("success", "1").put("data", data);
		default: // 9, onevent: an event of a user who installed through a known link
			user = byUdid.get(in.optString("invitee_UDID"));
			if (user == null || ownerOf(in.optString("referring_LID")) == null) {
				return out.put("error", "unknown invitee or referring link");
			}
			return out.put("success", "1").put("data", new JSONObject().put("event", in.optString("trigger_id")));
		}
	}

	private static User newUser() {
		User user = new User();
		byUdid.put(user.udid, user);
		byUlid.put(user.ulid, user);
		return user;
	}

	/** The user whose ulid a link id starts with (link ids are ulid + "-" + trigger or item). */
	private static User ownerOf(String lid) {
		int dash = lid.indexOf('-');
		return byUlid.get(dash < 0 ? lid : lid.substring(0, dash));
	}

	/** The counts of a link id of a known user; null for an unknown one. */
	private static int[] countsOf(String lid) {
		if (ownerOf(lid) == null) {
			return null;
		}
		int[] count = counts.get(lid);
		if (count == null) {
			count = new int[3];
			counts.put(lid, count);
		}
		return count;
	}

	private static JSONObject query(HttpExchange exchange) throws IOException, JSONException {
		JSONObject params = new JSONObject();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	private static byte[] resource(String name) throws IOException {
		InputStream in = TrackerServer.class.getResourceAsStream(name);
		return in == null ? null : readAll(in);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String json) throws IOException {
		send(exchange, status, "application/json", json.getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
