/*
 * Stand-in for the app's own server (the host the `server_base_uri` preference points at).
 * It answers every call the app makes under /shopalerts/app/ from state
 * kept in memory and seeded from stubs/server/seed.json: users, retailers, malls, deals, filters,
 * likes, favorites, comments, replies, upvotes, flags, posts, post likes and comments, uploaded
 * images, settings and recorded events. It also serves the web pages in stubs/server/pages/ and
 * placeholder images, and lists the recorded events at shopalerts/app/recorded_events (for tests).
 * Start it in a test with StubServer.start(0), or on its own through main.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {
	/** Stored URLs start with this; each answer replaces it with http://<Host of the request>/. */
	private static final String BASE = "@BASE@";
	private static final String APP = "shopalerts/app/";
	private static final int POST_PAGE_SIZE = 10;
	private static final int PAGE_SOFT_TTL_SEC = 3600;

	private static HttpServer server;
	private static ExecutorService executor;

	/** An answer the server cannot give: the app only sees the non-200 status. */
	private static class Fail extends Exception {
		private static final long serialVersionUID = 0L;
		final int status;
		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private static class Answer {
		int status = 200;
		String type = "application/json; charset=utf-8";
		String etag = "\"its_me=1\"";
		String cacheControl = "no-store";
		byte[] body;
	}

	/** One request: query, form and multipart text parts end up in params, file parts in files. */
	private static class Req {
		String path;
		String base;
		Map<String, String> params = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		byte[] body;
		String ifModSince;
	}

	private final JSONObject seed;
	private final File pagesDir;
	private long nextId = 1000;
	private final Map<Long, JSONObject> users = new LinkedHashMap<Long, JSONObject>();
	private final Map<Long, JSONObject> userInfo = new HashMap<Long, JSONObject>();
	private final Map<Long, Set<Long>> favorites = new HashMap<Long, Set<Long>>();
	private final Map<Long, JSONObject> retailers = new LinkedHashMap<Long, JSONObject>();
	private final Map<Long, JSONObject> malls = new LinkedHashMap<Long, JSONObject>();
	private final Map<Long, JSONObject> deals = new LinkedHashMap<Long, JSONObject>();
	private final Map<Long, Set<Long>> dealLikers = new HashMap<Long, Set<Long>>();
	private final Map<String, JSONArray> likedPages = new HashMap<String, JSONArray>();
	private final Map<Long, JSONObject> comments = new LinkedHashMap<Long, JSONObject>();
	private final Map<Long, Set<Long>> upvoters = new HashMap<Long, Set<Long>>();
	private final Map<Long, Set<Long>> commentFlags = new HashMap<Long, Set<Long>>();
	private final TreeMap<Long, JSONObject> posts = new TreeMap<Long, JSONObject>();
	private final Map<Long, Set<Long>> postLikers = new HashMap<Long, Set<Long>>();
	private final Map<Long, Set<Long>> postFlaggers = new HashMap<Long, Set<Long>>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final List<JSONObject> events = new ArrayList<JSONObject>();
	/** Users who made an account: user id to password; the account's email is the user's email. */
	private final Map<Long, String> passwords = new HashMap<Long, String>();

	/** Starts a fresh server (state from the seed file) on 127.0.0.1; port 0 takes a free port. */
	public static synchronized String start(int port) {
		stop();
		try {
			final StubServer state = new StubServer(new File("stubs/server/seed.json"));
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			});
			server.setExecutor(executor);
			server.createContext("/", state::handle);
			server.start();
			return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		String base = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Server stand-in listening on " + base);
		Thread.currentThread().join();
	}

	private StubServer(File seedFile) throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		pagesDir = new File(seedFile.getAbsoluteFile().getParentFile(), "pages");
		for (JSONObject u : list(seed.getJSONArray("users"))) {
			addUser(u.getLong("user_id"), u.optString("first_name"), u.optString("name"));
		}
		for (JSONObject r : list(seed.getJSONArray("retailers"))) {
			retailers.put(r.getLong("retailer_id"), r);
		}
		for (JSONObject m : list(seed.getJSONArray("malls"))) {
			malls.put(m.getLong("mall_id"), m);
		}
		for (JSONObject d : list(seed.getJSONArray("deals"))) {
			deals.put(d.getLong("deal_id"), d);
		}
		for (JSONObject c : list(seed.getJSONArray("deal_comments"))) {
			long id = c.getLong("deal_comment_id");
			comments.put(id, c);
			set(upvoters, id).addAll(longs(c.remove("upvoted_by")));
		}
		for (JSONObject p : list(seed.getJSONArray("posts"))) {
			long id = p.getLong("post_id");
			posts.put(id, p);
			set(postLikers, id).addAll(longs(p.remove("liked_by")));
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		Answer a;
		try {
			Req r = read(ex);
			synchronized (this) {
				a = route(r);
			}
			if (a.type.startsWith("application/json")) {
				a.body = new String(a.body, StandardCharsets.UTF_8).replace("\\/", "/").replace(BASE, r.base).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			a = new Answer();
			a.status = e instanceof Fail ? ((Fail) e).status : (e instanceof NumberFormatException ? 400 : 500);
			a.etag = null;
			if (a.status == 500) {
				e.printStackTrace();
			}
			a.body = ("{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", a.type);
		ex.getResponseHeaders().set("Cache-Control", a.cacheControl);
		if (a.etag != null) {
			ex.getResponseHeaders().set("ETag", a.etag);
		}
		if (a.body == null) {
			ex.sendResponseHeaders(a.status, -1);
		} else {
			ex.sendResponseHeaders(a.status, a.body.length);
			ex.getResponseBody().write(a.body);
		}
		ex.close();
	}

	private static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		String host = ex.getRequestHeaders().getFirst("Host");
		r.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
		r.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		r.ifModSince = ex.getRequestHeaders().getFirst("X-Pc-If-Mod-Since");
		parseQuery(ex.getRequestURI().getRawQuery(), r.params);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		r.body = out.toByteArray();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseQuery(new String(r.body, StandardCharsets.UTF_8), r.params);
		} else if (type != null && type.startsWith("multipart/")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find()) {
				parseMultipart(r.body, m.group(1), r);
			}
		}
		return r;
	}

	private static void parseQuery(String query, Map<String, String> into) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req r) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int dataStart = indexOf(body, headerEnd, start);
			if (next < 0 || dataStart < 0) {
				break;
			}
			String headers = new String(body, start, dataStart - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, dataStart + 4, next - 2);
			Matcher m = name.matcher(headers);
			if (m.find()) {
				if (headers.contains("filename=")) {
					r.files.put(m.group(1), data);
				} else {
					r.params.put(m.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] haystack, byte[] needle, int from) {
		outer:
		for (int i = from; i <= haystack.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (haystack[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- routing

	private Answer route(Req r) throws Exception {
		if (r.path.startsWith("img/")) {
			return placeholderImage(r.path);
		}
		if (r.path.startsWith("uploads/")) {
			byte[] bytes = images.get(r.path);
			if (bytes == null) {
				throw new Fail(404, "no such image");
			}
			return image(bytes, "image/jpeg");
		}
		if (!r.path.startsWith(APP)) {
			throw new Fail(404, "unknown path " + r.path);
		}
		String call = r.path.substring(APP.length());
		File page = new File(pagesDir, call + ".html");
		if (!call.contains("/") && !call.contains("..") && page.isFile()) {
			return page(page, r);
		}
		switch (call) {
			case "first_use": return json(firstUse(r));
			case "home_data": return json(homeData(r));
			case "set_favorites": return json(setFavorites(r));
			case "like_deal": return json(likeDeal(r, true));
			case "unlike_deal": return json(likeDeal(r, false));
			case "set_liked_circular_pages": return json(setLikedPages(r));
			case "deal_data": return json(dealData(r, user(r), deal(r.params.get("deal_id"))));
			case "collection_data": return json(collectionData(r));
			case "retailer_data": return json(retailerData(r));
			case "add_deal_comment": return json(addDealComment(r));
			case "add_comment": return json(addDealComment(r));
			case "add_deal_comment_reply": return json(addReply(r));
			case "upvote_deal_comment": return json(upvote(r, true));
			case "undo_upvote_comment": return json(upvote(r, false));
			case "flag_deal_comment": return json(flagComment(r));
			case "post_data": return json(postData(r));
			case "save_post": return json(savePost(r));
			case "like_post": return json(likePost(r, true));
			case "unlike_post": return json(likePost(r, false));
			case "flag_post": return json(flagPost(r));
			case "add_post_comment": return json(addPostComment(r));
			case "notif_settings_data": return json(notifSettings(r));
			case "update_settings": return json(updateSettings(r));
			case "update_geo": return json(updateGeo(r));
			case "get_geofences": return json(getGeofences(r));
			case "set_fcm_reg_id": return json(setFcmRegId(r));
			case "check_fcm_registration": return json(new JSONObject().put("fcm_reg_id", userInfo.get(user(r).getLong("user_id")).opt("fcm_reg_id")));
			case "upload_image": return json(uploadImage(r));
			case "login": return json(login(r));
			case "create_account": return json(createAccount(r));
			case "forgot_password": return json(forgotPassword(r));
			case "set_c2dm_reg_id":
			case "set_signup_source":
			case "record_activity":
			case "record_deal_activity":
			case "record_deal_post_activity":
			case "record_send_growth_event":
			case "record_android_referrer":
			case "record_pre_user_activity":
			case "app_opened":
			case "app_closed":
			case "dwell":
			case "track":
				return json(record(call, r));
			case "recorded_events": return json(recordedEvents(r));
			default:
				throw new Fail(404, "unknown call " + call);
		}
	}

	private Answer json(JSONObject o) {
		Answer a = new Answer();
		a.body = o.toString().getBytes(StandardCharsets.UTF_8);
		return a;
	}

	/**
	 * Pages carry version and soft_ttl in the ETag; a matching X-Pc-If-Mod-Since gets 304. The system
	 * property stubserver.page_soft_ttl (seconds) sets soft_ttl, read on each page answer.
	 */
	private Answer page(File file, Req r) throws IOException {
		Answer a = new Answer();
		a.type = "text/html; charset=utf-8";
		a.body = Files.readAllBytes(file.toPath());
		String version = Integer.toHexString(Arrays.hashCode(a.body));
		a.etag = "\"its_me=1&version=" + version + "&soft_ttl=" + Integer.getInteger("stubserver.page_soft_ttl", PAGE_SOFT_TTL_SEC) + "\"";
		if (version.equals(r.ifModSince)) {
			a.status = 304;
			a.body = null;
		}
		return a;
	}

	private Answer image(byte[] bytes, String type) {
		Answer a = new Answer();
		a.type = type;
		a.cacheControl = "max-age=86400";
		a.body = bytes;
		return a;
	}

	/** img/<width>x<height>/<rrggbb>.png: a solid-colour PNG. */
	private Answer placeholderImage(String path) throws Exception {
		Matcher m = Pattern.compile("img/(\\d+)x(\\d+)/([0-9a-fA-F]{6})\\.png").matcher(path);
		if (!m.matches()) {
			throw new Fail(404, "no such image");
		}
		byte[] bytes = images.get(path);
		if (bytes == null) {
			BufferedImage img = new BufferedImage(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(new Color(Integer.parseInt(m.group(3), 16)));
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			bytes = out.toByteArray();
			images.put(path, bytes);
		}
		return image(bytes, "image/png");
	}

	// ---------------------------------------------------------------- users

	private JSONObject addUser(long id, String firstName, String name) throws Exception {
		JSONObject u = new JSONObject()
				.put("user_id", id)
				.put("first_name", firstName)
				.put("name", name)
				.put("session_token", UUID.randomUUID().toString().replace("-", ""))
				.put("short_id", Long.toString(id, 36))
				.put("disable_daily_notification", false)
				.put("disable_weekend_notification", false)
				.put("disable_magic_notification", false)
				.put("retailer_notif_blacklist", new JSONArray())
				.put("mall_notif_blacklist", new JSONArray());
		users.put(id, u);
		userInfo.put(id, new JSONObject());
		favorites.put(id, new LinkedHashSet<Long>());
		nextId = Math.max(nextId, id + 1);
		return u;
	}

	/** The user named by user_id; 404 when unknown. */
	private JSONObject user(Req r) throws Fail {
		JSONObject u = users.get(Long.parseLong(need(r, "user_id")));
		if (u == null) {
			throw new Fail(404, "unknown user");
		}
		return u;
	}

	private JSONObject userRef(long id) throws Exception {
		JSONObject u = users.get(id);
		return new JSONObject().put("user_id", id).put("first_name", u != null ? u.optString("first_name") : "");
	}

	private JSONObject firstUse(Req r) throws Exception {
		String firstName = r.params.containsKey("first_name") ? r.params.get("first_name").trim() : "";
		JSONObject u = addUser(nextId++, firstName, firstName);
		long id = u.getLong("user_id");
		JSONObject fu = seed.getJSONObject("first_use");
		return new JSONObject()
				.put("user_id", id)
				.put("session_token", u.getString("session_token"))
				.put("retailers", retailersOut())
				.put("screens", fu.getJSONArray("screens"))
				.put("prompt_location_at_start", fu.optBoolean("prompt_location_at_start"))
				.put("prompt_notif_at_start", fu.optBoolean("prompt_notif_at_start"))
				.put("strings", fu.getJSONObject("strings"));
	}

	private JSONObject updateSettings(Req r) throws Exception {
		JSONObject u = user(r);
		for (String key : new String[] {"disable_daily_notification", "disable_weekend_notification", "disable_magic_notification"}) {
			if (r.params.containsKey(key)) {
				u.put(key, "1".equals(r.params.get(key)));
			}
		}
		for (String key : new String[] {"mall_notif_blacklist", "retailer_notif_blacklist"}) {
			if (r.params.containsKey(key)) {
				u.put(key, new JSONArray(csv(r.params.get(key))));
			}
		}
		for (String key : new String[] {"first_name", "email"}) {
			if (r.params.containsKey(key)) {
				u.put(key, r.params.get(key));
			}
		}
		return u;
	}

	/** Keeps the user's push token for check_fcm_registration. */
	private JSONObject setFcmRegId(Req r) throws Exception {
		userInfo.get(user(r).getLong("user_id")).put("fcm_reg_id", r.params.get("fcm_reg_id"));
		return new JSONObject();
	}

	private JSONObject record(String call, Req r) throws Exception {
		events.add(new JSONObject().put("call", call).put("params", new JSONObject(r.params)));
		return new JSONObject();
	}

	/** What the server recorded, oldest first; only the calls named `call` when it is given. */
	private JSONObject recordedEvents(Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject e : events) {
			if (!r.params.containsKey("call") || r.params.get("call").equals(e.getString("call"))) {
				out.put(e);
			}
		}
		return new JSONObject().put("events", out);
	}

	/** Keeps lat/lng when the request has them; the user's last known location, or null. */
	private double[] location(Req r, long uid) throws Exception {
		JSONObject info = userInfo.get(uid);
		if (r.params.containsKey("lat") && r.params.containsKey("lng")) {
			info.put("lat", Double.parseDouble(r.params.get("lat"))).put("lng", Double.parseDouble(r.params.get("lng")));
		}
		return info.has("lat") ? new double[] {info.getDouble("lat"), info.getDouble("lng")} : null;
	}

	private static double distanceM(double[] at, JSONObject place) throws Exception {
		double dLat = Math.toRadians(place.getDouble("lat") - at[0]);
		double dLng = Math.toRadians(place.getDouble("lng") - at[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(at[0])) * Math.cos(Math.toRadians(place.getDouble("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** Malls within geo.nearby_km of the location, nearest first; all malls when no location is known. */
	private List<JSONObject> nearbyMalls(double[] at) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		double limit = seed.getJSONObject("geo").getDouble("nearby_km") * 1000;
		for (JSONObject m : malls.values()) {
			if (at == null || distanceM(at, m) <= limit) {
				out.add(m);
			}
		}
		if (at != null) {
			final Map<JSONObject, Double> distances = new HashMap<JSONObject, Double>();
			for (JSONObject m : out) {
				distances.put(m, distanceM(at, m));
			}
			out.sort((a, b) -> Double.compare(distances.get(a), distances.get(b)));
		}
		return out;
	}

	// ---------------------------------------------------------------- home, deals, retailers

	private JSONArray retailersOut() throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject r : retailers.values()) {
			JSONObject o = copy(r);
			o.remove("data");
			long id = r.getLong("retailer_id");
			int favs = 0;
			for (Set<Long> f : favorites.values()) {
				favs += f.contains(id) ? 1 : 0;
			}
			out.put(o.put("fav_count", r.optLong("fav_count") + favs));
		}
		return out;
	}

	private JSONObject dealOut(JSONObject d, long uid) throws Exception {
		JSONObject o = copy(d);
		o.remove("data");
		long id = d.getLong("deal_id");
		Set<Long> likers = set(dealLikers, id);
		o.put("num_likes", d.optLong("num_likes") + likers.size());
		o.put("liked_by_current_user", likers.contains(uid));
		o.put("liked_pages", likedPages.get(uid + "/" + id));
		int count = 0;
		for (JSONObject c : comments.values()) {
			count += c.getLong("deal_id") == id ? 1 : 0;
		}
		return o.put("num_comments", count);
	}

	private JSONObject deal(String id) throws Fail {
		JSONObject d = deals.get(Long.parseLong(id == null ? "" : id));
		if (d == null) {
			throw new Fail(404, "unknown deal");
		}
		return d;
	}

	private JSONObject homeData(Req r) throws Exception {
		JSONObject u = user(r);
		long uid = u.getLong("user_id");
		double[] at = location(r, uid);
		JSONObject home = copy(seed.getJSONObject("home"));
		JSONArray dealsOut = new JSONArray();
		for (JSONObject d : deals.values()) {
			dealsOut.put(dealOut(d, uid));
		}
		JSONArray mallsOut = new JSONArray();
		for (JSONObject m : malls.values()) {
			JSONObject o = copy(m);
			if (at != null) {
				o.put("distance", String.format("%.1f mi", distanceM(at, m) / 1609.344));
			}
			mallsOut.put(o);
		}
		JSONArray nearbyMalls = new JSONArray();
		Set<Long> nearbyRetailers = new TreeSet<Long>();
		for (JSONObject m : nearbyMalls(at)) {
			nearbyMalls.put(new JSONArray().put(m.getLong("mall_id")).put(m.getString("name")));
			for (JSONObject d : deals.values()) {
				if (longs(d.optJSONArray("mall_ids")).contains(m.getLong("mall_id"))) {
					nearbyRetailers.add(d.getLong("retailer_id"));
				}
			}
		}
		String notif = r.params.get("notif_data");
		if (notif != null && notif.startsWith("mall:")) {
			home.put("action", new JSONObject().put("action_type", 6).put("mall_id", Long.parseLong(notif.substring(5))));
		}
		return home
				.put("user", u)
				.put("retailers", retailersOut())
				.put("malls", mallsOut)
				.put("deals", dealsOut)
				.put("filters", seed.getJSONArray("filters"))
				.put("fav_ret_ids", new JSONArray(favorites.get(uid)))
				.put("nearby_mall_ids_and_names", nearbyMalls)
				.put("nearby_retailer_ids", new JSONArray(nearbyRetailers))
				.put("cache_expiration_sec", System.currentTimeMillis() / 1000 + 3600);
	}

	private JSONObject setFavorites(Req r) throws Exception {
		long uid = user(r).getLong("user_id");
		favorites.get(uid).addAll(csv(r.params.get("fav_ret_ids")));
		favorites.get(uid).removeAll(csv(r.params.get("unfav_ret_ids")));
		return record("set_favorites", r);
	}

	private JSONObject likeDeal(Req r, boolean like) throws Exception {
		long uid = user(r).getLong("user_id");
		long id = deal(r.params.get("deal_id")).getLong("deal_id");
		if (like) {
			set(dealLikers, id).add(uid);
		} else {
			set(dealLikers, id).remove(uid);
		}
		return new JSONObject();
	}

	/** The whole list of liked pages of a circular deal; the deal counts as liked while any page is. */
	private JSONObject setLikedPages(Req r) throws Exception {
		long uid = user(r).getLong("user_id");
		long id = deal(r.params.get("deal_id")).getLong("deal_id");
		List<Long> pages = csv(r.params.get("page_indices"));
		likedPages.put(uid + "/" + id, new JSONArray(pages));
		if (pages.isEmpty()) {
			set(dealLikers, id).remove(uid);
		} else {
			set(dealLikers, id).add(uid);
		}
		return new JSONObject();
	}

	private JSONObject dealData(Req r, JSONObject u, JSONObject d) throws Exception {
		long uid = u.getLong("user_id");
		JSONObject o = copy(d.getJSONObject("data"));
		JSONArray list = new JSONArray();
		for (JSONObject c : comments.values()) {
			if (c.getLong("deal_id") == d.getLong("deal_id") && !set(commentFlags, c.getLong("deal_comment_id")).contains(uid)) {
				list.put(commentOut(c, uid));
			}
		}
		return o.put("comments", list);
	}

	/** An object keyed by each deal id of deal_ids (csv). */
	private JSONObject collectionData(Req r) throws Exception {
		JSONObject u = user(r);
		JSONObject o = new JSONObject();
		for (Long id : csv(need(r, "deal_ids"))) {
			o.put(id.toString(), dealData(r, u, deal(id.toString())));
		}
		return o;
	}

	private JSONObject retailerData(Req r) throws Exception {
		user(r);
		JSONObject retailer = retailers.get(Long.parseLong(need(r, "retailer_id")));
		if (retailer == null) {
			throw new Fail(404, "unknown retailer");
		}
		return copy(retailer.getJSONObject("data"));
	}

	private JSONObject notifSettings(Req r) throws Exception {
		JSONObject u = user(r);
		long uid = u.getLong("user_id");
		Set<Long> ids = new TreeSet<Long>(favorites.get(uid));
		ids.addAll(longs(u.getJSONArray("retailer_notif_blacklist")));
		JSONArray mallsOut = new JSONArray();
		for (JSONObject m : nearbyMalls(location(r, uid))) {
			mallsOut.put(new JSONArray().put(m.getLong("mall_id")).put(m.getString("name")));
		}
		return new JSONObject().put("retailer_ids", new JSONArray(ids)).put("mall_ids_and_names", mallsOut);
	}

	// ---------------------------------------------------------------- deal comments

	private JSONObject commentOut(JSONObject c, long uid) throws Exception {
		long id = c.getLong("deal_comment_id");
		JSONArray replies = new JSONArray();
		for (JSONObject reply : list(c.optJSONArray("replies"))) {
			replies.put(replyOut(reply));
		}
		return new JSONObject()
				.put("deal_comment_id", id)
				.put("created_ms", c.getLong("created_ms"))
				.put("user", userRef(c.getLong("user_id")))
				.put("text", c.opt("text"))
				.put("img_url", c.opt("img_url"))
				.put("img_width", c.opt("img_width"))
				.put("img_height", c.opt("img_height"))
				.put("upvotes", set(upvoters, id).size())
				.put("upvoted_by_user", set(upvoters, id).contains(uid))
				.put("flagged_by_user", set(commentFlags, id).contains(uid))
				.put("replies", replies);
	}

	private JSONObject replyOut(JSONObject reply) throws Exception {
		return new JSONObject().put("created_ms", reply.getLong("created_ms")).put("user", userRef(reply.getLong("user_id"))).put("text", reply.getString("text"));
	}

	private JSONObject comment(Req r) throws Fail {
		JSONObject c = comments.get(Long.parseLong(need(r, "deal_comment_id")));
		if (c == null) {
			throw new Fail(404, "unknown comment");
		}
		return c;
	}

	/** add_deal_comment (multipart text and/or image_file) and add_comment (text only). */
	private JSONObject addDealComment(Req r) throws Exception {
		long uid = user(r).getLong("user_id");
		long dealId = deal(r.params.get("deal_id")).getLong("deal_id");
		String text = r.params.get("text");
		byte[] image = r.files.get("image_file");
		if ((text == null || text.trim().isEmpty()) && image == null) {
			throw new Fail(400, "empty comment");
		}
		long id = nextId++;
		JSONObject c = new JSONObject().put("deal_comment_id", id).put("deal_id", dealId).put("user_id", uid)
				.put("created_ms", System.currentTimeMillis()).put("text", text).put("replies", new JSONArray());
		if (image != null) {
			int[] size = storeImage(image, c);
			c.put("img_width", size[0]).put("img_height", size[1]);
		}
		comments.put(id, c);
		return commentOut(c, uid);
	}

	private JSONObject addReply(Req r) throws Exception {
		long uid = user(r).getLong("user_id");
		JSONObject c = comment(r);
		String text = need(r, "text");
		JSONObject reply = new JSONObject().put("user_id", uid).put("text", text).put("created_ms", System.currentTimeMillis());
		c.getJSONArray("replies").put(reply);
		return replyOut(reply);
	}

	private JSONObject upvote(Req r, boolean up) throws Exception {
		long uid = user(r).getLong("user_id");
		long id = comment(r).getLong("deal_comment_id");
		if (up) {
			set(upvoters, id).add(uid);
		} else {
			set(upvoters, id).remove(uid);
		}
		return new JSONObject();
	}

	private JSONObject flagComment(Req r) throws Exception {
		long uid = user(r).getLong("user_id");
		set(commentFlags, comment(r).getLong("deal_comment_id")).add(uid);
		return new JSONObject();
	}

	// ---------------------------------------------------------------- posts

	private JSONObject post(Req r) throws Fail {
		JSONObject p = posts.get(Long.parseLong(need(r, "post_id")));
		if (p == null) {
			throw new Fail(404, "unknown post");
		}
		return p;
	}

	private JSONObject postOut(JSONObject p, long uid) throws Exception {
		long id = p.getLong("post_id");
		JSONObject author = users.get(p.getLong("user_id"));
		JSONArray commentsOut = new JSONArray();
		for (JSONObject c : list(p.optJSONArray("comments"))) {
			JSONObject commenter = users.get(c.getLong("user_id"));
			commentsOut.put(new JSONObject().put("post_comment_id", c.getLong("post_comment_id")).put("post_id", id)
					.put("user_id", c.getLong("user_id")).put("user_first_name", commenter != null ? commenter.optString("first_name") : "")
					.put("comment", c.getString("comment")).put("likes", 0).put("liked", false).put("flagged", false));
		}
		return copy(p)
				.put("user_first_name", author != null ? author.optString("first_name") : "")
				.put("user_img_url", BASE + "img/96x96/" + String.format("%06x", (p.getLong("user_id") * 2654435761L) & 0xffffff) + ".png")
				.put("likes", set(postLikers, id).size())
				.put("liked", set(postLikers, id).contains(uid))
				.put("flagged", false)
				.put("comments", commentsOut);
	}

	/**
	 * Newest first. No cursor: the first page with before_id (newest id) and after_id (oldest id).
	 * after_id=X: the next page of posts older than X, with after_id only. before_id=Y: all posts
	 * newer than Y, with before_id only.
	 */
	private JSONObject postData(Req r) throws Exception {
		JSONObject u = user(r);
		long uid = u.getLong("user_id");
		String retailer = r.params.get("retailer_id");
		Long before = r.params.containsKey("before_id") ? Long.valueOf(r.params.get("before_id")) : null;
		Long after = r.params.containsKey("after_id") ? Long.valueOf(r.params.get("after_id")) : null;
		JSONArray out = new JSONArray();
		long newest = -1;
		long oldest = -1;
		for (JSONObject p : posts.descendingMap().values()) {
			long id = p.getLong("post_id");
			boolean shown = !set(postFlaggers, id).contains(uid)
					&& (retailer == null || Long.parseLong(retailer) == 0 || p.getLong("retailer_id") == Long.parseLong(retailer))
					&& (before == null || id > before) && (after == null || id < after);
			if (shown && (before != null || out.length() < POST_PAGE_SIZE)) {
				out.put(postOut(p, uid));
				newest = newest < 0 ? id : newest;
				oldest = id;
			}
		}
		JSONObject o = new JSONObject()
				.put("posts", out)
				.put("user", u)
				.put("retailers", retailersOut())
				.put("default_background_urls", seed.getJSONArray("default_background_urls"));
		if (after == null) {
			o.put("before_id", newest >= 0 ? newest : (before != null ? before : 0));
		}
		if (before == null) {
			o.put("after_id", oldest >= 0 ? oldest : (after != null ? after : 0));
		}
		return o;
	}

	/** Multipart user_id, retailer_id, post_type (1 text, 2 photo), text, and image_file or image_url. */
	private JSONObject savePost(Req r) throws Exception {
		long uid = user(r).getLong("user_id");
		int type = Integer.parseInt(need(r, "post_type"));
		byte[] image = r.files.get("image_file");
		String imageUrl = r.params.get("image_url");
		if ((type != 1 && type != 2) || (image == null && imageUrl == null)) {
			throw new Fail(400, "bad post");
		}
		long id = nextId++;
		JSONObject p = new JSONObject().put("post_id", id).put("user_id", uid)
				.put("retailer_id", Long.parseLong(r.params.containsKey("retailer_id") ? r.params.get("retailer_id") : "0"))
				.put("post_type", type).put("text", r.params.containsKey("text") ? r.params.get("text") : "")
				.put("created_ms", System.currentTimeMillis()).put("comments", new JSONArray());
		if (image != null) {
			int[] size = storeImage(image, p);
			p.put("img_width", size[0]).put("img_height", size[1]);
		} else {
			p.put("img_url", imageUrl).put("img_width", 640).put("img_height", 320);
		}
		posts.put(id, p);
		return new JSONObject().put("post_id", id);
	}

	private JSONObject likePost(Req r, boolean like) throws Exception {
		long uid = user(r).getLong("user_id");
		long id = post(r).getLong("post_id");
		if (like) {
			set(postLikers, id).add(uid);
		} else {
			set(postLikers, id).remove(uid);
		}
		return new JSONObject();
	}

	private JSONObject flagPost(Req r) throws Exception {
		long uid = user(r).getLong("user_id");
		set(postFlaggers, post(r).getLong("post_id")).add(uid);
		return new JSONObject();
	}

	private JSONObject addPostComment(Req r) throws Exception {
		long uid = user(r).getLong("user_id");
		JSONObject p = post(r);
		long id = nextId++;
		p.getJSONArray("comments").put(new JSONObject().put("post_comment_id", id).put("user_id", uid).put("comment", need(r, "comment")));
		return new JSONObject().put("post_comment_id", id);
	}

	// ---------------------------------------------------------------- images, location

	/** Keeps an uploaded picture, served back at uploads/<id>.jpg; returns its size. */
	private int[] storeImage(byte[] bytes, JSONObject owner) throws Exception {
		String path = "uploads/" + (nextId++) + ".jpg";
		images.put(path, bytes);
		owner.put("img_url", BASE + path);
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
		return img != null ? new int[] {img.getWidth(), img.getHeight()} : new int[] {640, 640};
	}

	/**
	 * The camera upload of a web page: a raw image/jpeg body; user_id and image_id in the query.
	 * The page finds the picture again at uploads/<user_id>/<image_id>.jpg.
	 */
	private JSONObject uploadImage(Req r) throws Exception {
		images.put("uploads/" + need(r, "user_id") + "/" + need(r, "image_id") + ".jpg", r.body);
		return new JSONObject();
	}

	/**
	 * Keeps the location and answers with geofences: an exit-only envelope around the device and
	 * one around each nearby mall. Entering a mall's fence sends a notification about its deals
	 * unless the user turned those off. A user with nearby deals off gets kill_geofencing; a fix
	 * less accurate than geo.max_fix_acc_m gets no fences but a request for a current fix. Pages
	 * new to the user (or changed since) are listed for the app to fetch ahead.
	 */
	private JSONObject updateGeo(Req r) throws Exception {
		JSONObject u = user(r);
		long uid = u.getLong("user_id");
		double[] at = location(r, uid);
		record("update_geo", r);
		JSONObject geo = seed.getJSONObject("geo");
		JSONObject o = copy(geo.getJSONObject("answer")).put("refresh_cache_urls", newPages(userInfo.get(uid)));
		if (u.getBoolean("disable_magic_notification")) {
			return o.put("kill_geofencing", true);
		}
		if (Double.parseDouble(need(r, "acc")) > geo.getDouble("max_fix_acc_m")) {
			return o.put("should_fetch_current_loc", true).put("fetch_current_loc_delay_sec", geo.getDouble("fetch_current_loc_delay_sec"));
		}
		JSONArray regions = new JSONArray();
		regions.put(new JSONObject().put("region_id", "envelope:outer").put("lat", at[0]).put("lng", at[1]).put("radius", geo.getDouble("envelope_radius_m")));
		for (JSONObject m : nearbyMalls(at)) {
			regions.put(new JSONObject().put("region_id", "mall:" + m.getLong("mall_id")).put("lat", m.getDouble("lat"))
					.put("lng", m.getDouble("lng")).put("radius", geo.getDouble("mall_radius_m")));
		}
		o.put("new_georegions", regions);
		String region = r.params.containsKey("region_id") ? r.params.get("region_id") : "";
		if ("enter".equals(r.params.get("event_type")) && region.startsWith("mall:")) {
			long mallId = Long.parseLong(region.substring(5));
			JSONObject mall = malls.get(mallId);
			int count = 0;
			for (JSONObject d : deals.values()) {
				count += longs(d.optJSONArray("mall_ids")).contains(mallId) ? 1 : 0;
			}
			if (mall != null && count > 0 && !longs(u.getJSONArray("mall_notif_blacklist")).contains(mallId)) {
				o.put("notif_intent", new JSONObject().put("u", String.valueOf(uid)).put("t", mall.getString("name"))
						.put("m", count + " deals at " + mall.getString("name") + " today").put("i", String.valueOf(mallId)).put("d", "mall:" + mallId));
			}
		}
		return o;
	}

	/** Keeps the location and answers with a fence around each nearby mall and the inner envelope around the device. */
	private JSONObject getGeofences(Req r) throws Exception {
		double[] at = location(r, user(r).getLong("user_id"));
		JSONObject geo = seed.getJSONObject("geo");
		JSONArray fences = new JSONArray();
		for (JSONObject m : nearbyMalls(at)) {
			fences.put(new JSONObject().put("region_id", "mall:" + m.getLong("mall_id")).put("lat", m.getDouble("lat"))
					.put("lng", m.getDouble("lng")).put("radius", geo.getDouble("mall_radius_m")));
		}
		fences.put(new JSONObject().put("region_id", "envelope:inner").put("lat", at[0]).put("lng", at[1]).put("radius", geo.getDouble("envelope_radius_m")));
		return new JSONObject().put("geofences", fences);
	}

	/** URLs of the pages whose current version the user has not been given yet; marks them given. */
	private JSONArray newPages(JSONObject info) throws Exception {
		JSONObject given = info.has("page_versions") ? info.getJSONObject("page_versions") : new JSONObject();
		info.put("page_versions", given);
		JSONArray urls = new JSONArray();
		for (String name : new TreeSet<String>(Arrays.asList(pagesDir.list()))) {
			String page = name.replaceFirst("\\.html$", "");
			String version = Integer.toHexString(Arrays.hashCode(Files.readAllBytes(new File(pagesDir, name).toPath())));
			if (!version.equals(given.optString(page))) {
				given.put(page, version);
				urls.put(BASE + APP + page);
			}
		}
		return urls;
	}

	// ---------------------------------------------------------------- accounts

	private JSONObject accountWith(String email) {
		for (Long uid : passwords.keySet()) {
			if (users.get(uid).optString("email").equalsIgnoreCase(email.trim())) {
				return users.get(uid);
			}
		}
		return null;
	}

	private static JSONObject accountAnswer(JSONObject u, String error) throws Exception {
		if (u == null) {
			return new JSONObject().put("success", false).put("error_message", error);
		}
		return new JSONObject().put("success", true).put("user_id", u.getLong("user_id")).put("session_token", u.getString("session_token"));
	}

	private JSONObject login(Req r) throws Exception {
		JSONObject u = accountWith(need(r, "email"));
		if (u == null) {
			return accountAnswer(null, "No account uses this email");
		}
		return accountAnswer(passwords.get(u.getLong("user_id")).equals(r.params.get("password")) ? u : null, "Wrong password");
	}

	/** The asking user becomes the account; one who already has an account gets a new user. */
	private JSONObject createAccount(Req r) throws Exception {
		String email = need(r, "email").trim();
		String password = need(r, "password");
		if (accountWith(email) != null) {
			return accountAnswer(null, "An account with this email already exists");
		}
		JSONObject u = user(r);
		if (passwords.containsKey(u.getLong("user_id"))) {
			u = addUser(nextId++, "", "");
		}
		passwords.put(u.getLong("user_id"), password);
		return accountAnswer(u.put("email", email), null);
	}

	private JSONObject forgotPassword(Req r) throws Exception {
		if (accountWith(need(r, "email")) == null) {
			return accountAnswer(null, "No account uses this email");
		}
		return new JSONObject().put("success", true);
	}

	// ---------------------------------------------------------------- small helpers

	private static String need(Req r, String key) throws Fail {
		String v = r.params.get(key);
		if (v == null || v.trim().isEmpty()) {
			throw new Fail(400, "missing " + key);
		}
		return v;
	}

	private static List<Long> csv(String s) {
		List<Long> out = new ArrayList<Long>();
		if (s != null) {
			for (String part : s.split(",")) {
				if (!part.trim().isEmpty()) {
					out.add(Long.parseLong(part.trim()));
				}
			}
		}
		return out;
	}

	private static <K> Set<Long> set(Map<K, Set<Long>> map, K key) {
		Set<Long> s = map.get(key);
		if (s == null) {
			map.put(key, s = new HashSet<Long>());
		}
		return s;
	}

	private static List<JSONObject> list(JSONArray a) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.getJSONObject(i));
		}
		return out;
	}

	private static List<Long> longs(Object array) throws Exception {
		List<Long> out = new ArrayList<Long>();
		JSONArray a = array instanceof JSONArray ? (JSONArray) array : null;
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.getLong(i));
		}
		return out;
	}

	private static JSONObject copy(JSONObject o) throws Exception {
		return new JSONObject(o.toString());
	}
}
