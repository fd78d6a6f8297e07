/*
 * Backend stand-in (test code, not part of the app): one small program on 127.0.0.1 that plays
 * the app's server for tests and the launcher. HTTP (com.sun.net.httpserver) answers what
 * ApiClient, HttpTask and TimerUpdateService send; ImServer answers SocketManager's IM protocol.
 * Every module path in the app is hidden, so API requests are told apart by the keys of their
 * JSON body (see dispatch); requests whose bodies have the same keys get one answer that carries
 * what each of their callers reads. All answers are computed from the in-memory state below,
 * seeded from seed.json beside this file.
 */
package backend;

import com.codec.io.StreamUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.Json.list;
import static backend.Json.map;
import static backend.Json.num;
import static backend.Json.obj;
import static backend.Json.str;

public class BackendServer {
	/** The message of a request without a valid session. */
	public static final String RELOGIN = "请重新登录";
	/** The message of a login with a wrong account or password. */
	public static final String WRONG_LOGIN = "账号或密码错误";

	/** One account: a visitor (guest), a device account, a registered user or an anchor. */
	static final class User {
		String uid, password = "", nickname = "", mobile = "", email = "", icon = "";
		String birthday = "", province = "", city = "", district = "", roomId = "", lastCheckin = "";
		int sex, userLevel, anchorLevel, renqLevel, audience, style, packageType, checkinDays;
		long gold, exp, anchorExp, renqPoint;
		boolean live, guest, banned, firstLogin, nicknameChanged = true;
		final Set<String> follows = new LinkedHashSet<String>();
		final Map<Integer, Integer> tools = new LinkedHashMap<Integer, Integer>();
		final Map<String, Integer> gifts = new LinkedHashMap<String, Integer>();
		/** carId -> {end time in ms, in use} */
		final Map<Integer, long[]> cars = new LinkedHashMap<Integer, long[]>();
		final List<Map<String, Object>> history = new ArrayList<Map<String, Object>>();

		boolean isAnchor() {
			return !roomId.isEmpty();
		}
	}

	/** One gift sent to an anchor: gold spent, gifts counted (popularity), gold won back (prize). */
	static final class Gift {
		String from, to;
		long gold, count, prize, time;
	}

	static final class Session {
		String id, uid, from, token = "";
		long time;
	}

	/** Keys of ApiClient request bodies that are known entity short names (others: "?" or device). */
	static final Set<String> KNOWN = new HashSet<String>(Arrays.asList("userbaseinfo", "session",
			"page", "anchorinfo", "appinfo", "roomvo", "code", "dataList", "payorder", "carvo", "gift",
			"decoratepackagevo", "accusationvo", "favouratevo", "appsubmitpb", "activitygameprizeconfvo",
			"lotteryvo", "gwfilesvo", "growthvo", "roomencryptvo", "freegiftupdateinfo", "redpacketsendvo",
			"usershareinfovo", "peachvo", "sysconfvo", "live", "gamevo", "guardvo", "toolvo", "publishvo",
			"carportvo", "useraccusationinfovo", "wechatpayvo", "commentvo", "dynamicinfovo", "length",
			"data", "kind", "multipart"));

	final Object lock = new Object();
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	/**
	 * Every gift sent to an anchor (seeded from home.json, added to by GamesArea): the rankings,
	 * the rooms' scoreboards and the anchors' medals read it.
	 */
	final List<Gift> giftLog = new ArrayList<Gift>();
	/** registerDevice hash (code.c) -> device account uid */
	private final Map<String, String> deviceAccounts = new HashMap<String, String>();
	/** device id -> guest uid, so one device keeps its visitor account */
	private final Map<String, String> deviceGuests = new HashMap<String, String>();
	/** device id -> uid last seen on it (for the ban check, which sends only the device block) */
	private final Map<String, String> deviceLastUser = new HashMap<String, String>();
	private final Set<String> bannedDevices = new HashSet<String>();
	/** uid -> private messages waiting for the user to verify over IM */
	final Map<String, List<Map<String, Object>>> offline = new HashMap<String, List<Map<String, Object>>>();
	private List<Object> gifts, tools, cars, zips, checkin;
	final Map<String, byte[]> zipFiles = new HashMap<String, byte[]>();
	/** Files the areas keep (uploaded pictures ...), served at GET /files/{name}. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private Map<String, Object> app, launch;
	private int nextUid = 10100, nextGuest = 1;
	private final List<String> handled = Collections.synchronizedList(new ArrayList<String>());

	/** The areas' requests (AccountArea, LiveArea ...), each asked in turn. */
	final List<Area> areas = new ArrayList<Area>();
	/** The path flag of the request being answered ("1": its body came encrypted); read under lock. */
	String requestFlag = "0";

	private HttpServer http;
	/** The HTTP exchanges' threads, and the areas' timed pushes (stopped with the stand-in). */
	ExecutorService pool;
	private ImServer im;

	/**
	 * The loopback address both servers listen on: 127.0.0.1, or another 127.x address from the
	 * system property backend.host, so that runs side by side each have their own IM port 9999.
	 */
	public static final String HOST = System.getProperty("backend.host", "127.0.0.1");

	/** Starts both servers on HOST (httpPort 0 = any free port), seeded from seed.json. */
	public static BackendServer start(int httpPort, int imPort) throws IOException {
		BackendServer s = new BackendServer();
		s.load(readSeed());
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-http");
			t.setDaemon(true);
			return t;
		});
		s.areas.addAll(Arrays.asList(new AccountArea(s), new SettingsArea(s), new HomeArea(s), new DynamicArea(s),
				new MessageArea(s), new MeArea(s), new LiveArea(s), new GamesArea(s)));
		s.http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
		s.http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				s.serve(ex);
			}
		});
		s.http.setExecutor(s.pool);
		s.http.start();
		try {
			s.im = new ImServer(s, imPort);
		} catch (IOException e) {
			s.http.stop(0);
			s.pool.shutdownNow();
			throw e;
		}
		return s;
	}

	public String httpUrl() {
		return "http://" + HOST + ":" + http.getAddress().getPort();
	}

	/** The address of a picture this server serves from its zips: icon_<name>.png. */
	public String icon(Object name) {
		return httpUrl() + "/zip/icon_" + name + ".png";
	}

	public int imPort() {
		return im.port();
	}

	public void stop() {
		im.close();
		http.stop(0);
		pool.shutdownNow();
	}

	// ------------------------------------------------------------------ accessors for tests

	/** The area of that class of this stand-in (tests use it to read or set its state). */
	public <T> T area(Class<T> type) {
		for (Area a : areas) {
			if (type.isInstance(a)) {
				return type.cast(a);
			}
		}
		throw new IllegalStateException("no " + type.getSimpleName());
	}

	/** Names of the answers given so far, in order (e.g. "guestLogin", "appConfig"). */
	public List<String> handled() {
		synchronized (handled) {
			return new ArrayList<String>(handled);
		}
	}

	/** A banned user cannot log in, and the ban check (requestAppConfig) of his device says 7001. */
	public void setBanned(String uid, boolean banned) {
		synchronized (lock) {
			user(uid).banned = banned;
		}
	}

	/** Bans a device by the id derived from its device block (see deviceId). */
	public void banDevice(String deviceId) {
		synchronized (lock) {
			bannedDevices.add(deviceId);
		}
	}

	/** Device ids seen so far with the uid last seen on each. */
	public Map<String, String> devices() {
		synchronized (lock) {
			return new HashMap<String, String>(deviceLastUser);
		}
	}

	/** Sets the launch (splash) page: theme 0 means none. */
	public void setLaunchPage(int themeType, List<String> images, int jumpType, String jumpTarget) {
		synchronized (lock) {
			launch = obj("themeType", (long) themeType, "images", new ArrayList<Object>(images),
					"jumpType", (long) jumpType, "jumpTarget", jumpTarget == null ? "" : jumpTarget);
		}
	}

	public long gold(String uid) {
		synchronized (lock) {
			return user(uid).gold;
		}
	}

	public void setGold(String uid, long gold) {
		synchronized (lock) {
			user(uid).gold = gold;
		}
	}

	public void setIcon(String uid, String icon) {
		synchronized (lock) {
			user(uid).icon = icon;
		}
	}

	public Set<String> follows(String uid) {
		synchronized (lock) {
			return new LinkedHashSet<String>(user(uid).follows);
		}
	}

	/** Room ids of the play history the app uploaded for the user. */
	public List<String> playHistory(String uid) {
		synchronized (lock) {
			List<String> l = new ArrayList<String>();
			for (Map<String, Object> h : user(uid).history) {
				l.add(str(h.get("a")));
			}
			return l;
		}
	}

	/** The newest guest (visitor) uid handed out, or null. */
	public String lastGuestUid() {
		synchronized (lock) {
			String last = null;
			for (User u : users.values()) {
				if (u.guest) {
					last = u.uid;
				}
			}
			return last;
		}
	}

	/** How many heartbeats the user's IM connection has sent. */
	public int heartbeats(String uid) {
		Integer n = im.heartbeats.get(uid);
		return n == null ? 0 : n;
	}

	public boolean isOnline(String uid) {
		return im.isOnline(uid);
	}

	public Set<String> roomMembers(String roomId) {
		return im.roomMembers(roomId);
	}

	/** Tells the user over IM that his account logged in elsewhere (21000) and closes his socket. */
	public boolean kickOff(String uid) {
		return im.kick(uid);
	}

	/** Sends a private chat message (11002, msgType 1) from one user to another over IM. */
	public void sendPrivateMessage(String fromUid, String toUid, String content) {
		im.deliverPrivate(fromUid, toUid, obj("msgType", 1L, "type", 1L, "targetId", toUid, "content", content));
	}

	/** Pushes any IM frame to everyone in a room; returns how many got it. */
	public int pushToRoom(String roomId, int funId, Map<String, Object> data) {
		return im.pushToRoom(roomId, funId, data);
	}

	/** Pushes any IM frame to a user; false when he is not connected. */
	public boolean pushToUser(String uid, int funId, Map<String, Object> data) {
		return im.pushToUser(uid, funId, data);
	}

	// ------------------------------------------------------------------ seed

	static String readSeed() throws IOException {
		String path = System.getProperty("backend.seed");
		if (path != null) {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		}
		return readData("seed.json");
	}

	/** A data file beside this class (seed.json, an area's NAME.json): from the class path, else the source tree. */
	public static String readData(String name) throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name);
		if (in != null) {
			try {
				return new String(readAll(in), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		}
		File f = new File("stubs/server/backend/" + name);
		if (!f.exists()) {
			throw new IOException(name + " not found" + ("seed.json".equals(name) ? " (set -Dbackend.seed=PATH)" : ""));
		}
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	void load(String seedText) throws IOException {
		Map<String, Object> seed = map(Json.parse(seedText));
		for (Object o : list(seed.get("users"))) {
			Map<String, Object> m = map(o);
			User u = new User();
			u.uid = str(m.get("uid"));
			u.password = str(m.get("password"));
			u.nickname = str(m.get("nickname"));
			u.mobile = str(m.get("mobile"));
			u.email = str(m.get("email"));
			u.icon = str(m.get("icon"));
			u.birthday = str(m.get("birthday"));
			u.province = str(m.get("province"));
			u.city = str(m.get("city"));
			u.district = str(m.get("district"));
			u.roomId = str(m.get("roomId"));
			u.sex = (int) num(m.get("sex"), 0);
			u.gold = num(m.get("gold"), 0);
			u.exp = num(m.get("exp"), 0);
			u.anchorExp = num(m.get("anchorExp"), 0);
			u.renqPoint = num(m.get("renqPoint"), 0);
			u.userLevel = (int) num(m.get("userLevel"), 0);
			u.anchorLevel = (int) num(m.get("anchorLevel"), 0);
			u.renqLevel = (int) num(m.get("renqLevel"), 0);
			u.audience = (int) num(m.get("audience"), 0);
			u.style = (int) num(m.get("style"), 0);
			u.packageType = (int) num(m.get("packageType"), 0);
			u.live = Json.bool(m.get("live"));
			u.firstLogin = Json.bool(m.get("firstLogin"));
			for (Object f : list(m.get("follows"))) {
				u.follows.add(str(f));
			}
			Map<String, Object> t = map(m.get("tools"));
			if (t != null) {
				for (Map.Entry<String, Object> e : t.entrySet()) {
					u.tools.put(Integer.valueOf(e.getKey()), (int) num(e.getValue(), 0));
				}
			}
			Map<String, Object> g = map(m.get("gifts"));
			if (g != null) {
				for (Map.Entry<String, Object> e : g.entrySet()) {
					u.gifts.put(e.getKey(), (int) num(e.getValue(), 0));
				}
			}
			for (Object c : list(m.get("cars"))) {
				Map<String, Object> cm = map(c);
				long end = System.currentTimeMillis() + num(cm.get("days"), 0) * 86400000L;
				u.cars.put((int) num(cm.get("carId"), 0), new long[] {end, Json.bool(cm.get("inUse")) ? 1 : 0});
			}
			users.put(u.uid, u);
		}
		gifts = list(seed.get("gifts"));
		tools = list(seed.get("tools"));
		cars = list(seed.get("cars"));
		zips = list(seed.get("zips"));
		checkin = list(seed.get("checkin"));
		app = map(seed.get("app"));
		launch = map(seed.get("launch"));
		for (Object z : zips) {
			Map<String, Object> zm = map(z);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zo = new ZipOutputStream(bytes);
			Map<String, Object> files = map(zm.get("files"));
			if (files != null) {
				for (Map.Entry<String, Object> e : files.entrySet()) {
					zo.putNextEntry(new ZipEntry(e.getKey()));
					zo.write(str(e.getValue()).getBytes(StandardCharsets.UTF_8));
					zo.closeEntry();
				}
			}
			zo.close();
			zipFiles.put(str(zm.get("name")) + ".zip", bytes.toByteArray());
		}
	}

	// ------------------------------------------------------------------ HTTP

	void serve(HttpExchange ex) throws IOException {
		try {
			// the whole request target: a path like "//1/" would parse as an authority
			String path = ex.getRequestURI().toString().replaceFirst("[?#].*$", "");
			boolean get = "GET".equalsIgnoreCase(ex.getRequestMethod());
			if (get && path.startsWith("/zip/")) {
				sendFile(ex, zipFiles.get(path.substring(5)));
				return;
			}
			if (get) {
				for (Area area : areas) {
					byte[] page = area.page(path);
					if (page != null) {
						send(ex, 200, page, "text/html; charset=UTF-8");
						return;
					}
				}
			}
			if (get && path.startsWith("/files/")) {
				byte[] b;
				synchronized (lock) {
					b = files.get(path.substring(7));
				}
				sendFile(ex, b);
				return;
			}
			// "{serviceUrl}/{module}/{flag}/": "//1/", "/C34/1/", "/U17Clone/1/" (the server may
			// fold "//" into "/", so the flag is the last segment and the module the one before)
			List<String> seg = new ArrayList<String>(Arrays.asList(path.split("/")));
			seg.removeAll(Collections.singleton(""));
			String flag = seg.isEmpty() ? "0" : seg.get(seg.size() - 1);
			String module = seg.size() < 2 ? "" : seg.get(seg.size() - 2);
			String text = "";
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, Object> upload = null;
			if (!get && type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				upload = multipart(ex, type);
			} else if (!get) {
				InputStream in = ex.getRequestBody();
				text = "1".equals(flag) ? StreamUtil.read(in, "1") : new String(readAll(in), StandardCharsets.UTF_8);
			}
			Object answer;
			synchronized (lock) {
				requestFlag = flag;
				if (upload != null) {
					answer = dispatch(module, upload);
				} else if (text == null || text.trim().isEmpty()) {
					answer = get ? launchPage() : answer(1, "empty request");
				} else {
					answer = dispatch(module, map(Json.parse(text)));
				}
			}
			send(ex, 200, Json.write(answer).getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
		}
	}

	/**
	 * A file upload (HttpUploadTask) as a body of shape "multipart": {"multipart": {"headers":
	 * {lower-case name: first value}, "parts": {part name: bytes}}}.
	 */
	static Map<String, Object> multipart(HttpExchange ex, String type) throws IOException {
		Map<String, Object> headers = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
			headers.put(h.getKey().toLowerCase(), h.getValue().isEmpty() ? "" : h.getValue().get(0));
		}
		String boundary = type.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
		byte[] b = readAll(ex.getRequestBody());
		// ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the bytes
		String all = new String(b, StandardCharsets.ISO_8859_1);
		Map<String, Object> parts = new LinkedHashMap<String, Object>();
		String delimiter = "--" + boundary;
		int at = all.indexOf(delimiter);
		while (at >= 0 && !all.startsWith("--", at + delimiter.length())) {
			int head = at + delimiter.length() + 2;
			int data = all.indexOf("\r\n\r\n", head);
			int next = all.indexOf("\r\n" + delimiter, data);
			if (data < 0 || next < 0) {
				break;
			}
			String name = all.substring(head, data).replaceFirst("(?is).*\\bname=\"([^\"]*)\".*", "$1");
			parts.put(name, Arrays.copyOfRange(b, data + 4, next));
			at = next + 2;
		}
		return obj("multipart", obj("headers", headers, "parts", parts));
	}

	/** Sends a whole file, or the part a "Range: bytes=start-end" header asks for. */
	void sendFile(HttpExchange ex, byte[] b) throws IOException {
		if (b == null) {
			send(ex, 404, new byte[0], "text/plain");
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.replace(" ", "").startsWith("bytes=")) {
			String[] r = range.replace(" ", "").substring(6).split("-", -1);
			int from = r[0].isEmpty() ? 0 : Integer.parseInt(r[0]);
			int to = r.length < 2 || r[1].isEmpty() ? b.length - 1 : Math.min(Integer.parseInt(r[1]), b.length - 1);
			if (from > 0 || to < b.length - 1) {
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
				send(ex, 206, Arrays.copyOfRange(b, from, Math.max(from, to + 1)), "application/octet-stream");
				return;
			}
		}
		send(ex, 200, b, "application/octet-stream");
	}

	static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	// ------------------------------------------------------------------ dispatch

	/**
	 * Tells requests apart by their top-level keys, without the device block ("deviceproperties",
	 * which addDeviceProperties adds to nearly every body) and with unknown keys written "?".
	 */
	Object dispatch(String module, Map<String, Object> body) {
		if ("C34".equals(module)) {
			return log("roomUrls", roomUrls(map(body.get("roomencryptvo"))));
		}
		if (body == null) {
			return log("unsupported", answer(1, "unsupported request"));
		}
		String device = deviceId(map(body.get("deviceproperties")));
		List<String> keys = new ArrayList<String>();
		for (String k : body.keySet()) {
			if (!k.equals("deviceproperties")) {
				keys.add(KNOWN.contains(k) ? k : "?");
			}
		}
		Collections.sort(keys);
		StringBuilder shape = new StringBuilder();
		for (String k : keys) {
			shape.append(shape.length() == 0 ? "" : "+").append(k);
		}
		Map<String, Object> ub = map(body.get("userbaseinfo"));
		Map<String, Object> se = map(body.get("session"));
		Map<String, Object> page = map(body.get("page"));
		Object answer = coreAnswer(shape.toString(), body, device, ub, se, page);
		for (Area area : areas) {
			answer = area.answer(shape.toString(), body, device, answer);
		}
		if (answer != null) {
			return answer;
		}
		System.err.println("backend stand-in: no answer for request keys [" + shape + "]: " + Json.write(body));
		return log("unsupported", answer(1, "unsupported request"));
	}

	/** The start-up requests' answers (null where the shape is another area's). */
	Object coreAnswer(String shape, Map<String, Object> body, String device, Map<String, Object> ub,
			Map<String, Object> se, Map<String, Object> page) {
		switch (shape) {
			case "":
				return log("appConfig", appConfig(device));
			case "userbaseinfo":
				if (ub.containsKey("")) {
					return log("guestLogin", guestLogin(device));
				}
				if (ub.containsKey("b")) {
					return log("accountLogin", accountLogin(ub, device));
				}
				return log("accountInfo", accountInfo(ub));
			case "code":
				if (map(body.get("code")).containsKey("c")) {
					return log("deviceLogin", deviceLogin(str(map(body.get("code")).get("c")), device));
				}
				break;
			case "session+userbaseinfo":
				if (!str(se.get("d")).isEmpty()) {
					return log("giftKnapsack", giftKnapsack(ub, se, device));
				}
				return log("sessionInfo", sessionInfo(ub, se, device));
			case "page+session+userbaseinfo":
				return log("followList", followList(ub, se, page, device));
			case "page+userbaseinfo":
				return log("carList", carList(ub, page));
			case "kind+page":
				return log("kindPage", kindPage(map(body.get("kind")), page));
			case "anchorinfo+page":
				return log("anchorPage", anchorPage(map(body.get("anchorinfo")), page));
			case "appinfo":
				return log("appInfo", appInfo());
			case "dataList+session+userbaseinfo":
				return log("playHistory", playHistory(ub, se, list(body.get("dataList")), device));
			case "roomvo":
				return log("giftList", giftList(map(body.get("roomvo"))));
		}
		return null;
	}

	Object log(String name, Object answer) {
		handled.add(name);
		return answer;
	}

	/** A device is known by the imei and uuid of its block (DeviceProperties), else by the whole block. */
	static String deviceId(Map<String, Object> dev) {
		if (dev == null) {
			return "";
		}
		StringBuilder id = new StringBuilder();
		for (Map.Entry<String, Object> e : dev.entrySet()) {
			String k = e.getKey().toLowerCase();
			if (k.contains("imei") || k.contains("uuid")) {
				id.append(k).append('=').append(str(e.getValue())).append(';');
			}
		}
		return id.length() > 0 ? id.toString() : Json.write(new java.util.TreeMap<String, Object>(dev));
	}

	// ------------------------------------------------------------------ answers

	static Map<String, Object> answer(int status, String decr) {
		return obj("result", obj("a", (long) status, "b", decr));
	}

	/** The answer to a request without a valid session: the app asks the user to log in again. */
	static Map<String, Object> relogin() {
		return answer(3010, RELOGIN);
	}

	User user(String uid) {
		User u = users.get(uid);
		if (u == null) {
			throw new IllegalArgumentException("no user " + uid);
		}
		return u;
	}

	/** The user whose session the request carries (ub.a + session.b), or null. */
	User auth(Map<String, Object> ub, Map<String, Object> se, String device) {
		Session s = sessions.get(str(se.get("b")));
		if (s == null || !s.uid.equals(str(ub.get("a")))) {
			return null;
		}
		seen(device, s.uid);
		return users.get(s.uid);
	}

	Session session(String sid) {
		return sessions.get(sid);
	}

	void seen(String device, String uid) {
		if (!device.isEmpty()) {
			deviceLastUser.put(device, uid);
		}
	}

	Session newSession(User u, String from) {
		Session s = new Session();
		s.id = UUID.randomUUID().toString().replace("-", "");
		s.uid = u.uid;
		s.from = from;
		s.time = System.currentTimeMillis();
		sessions.put(s.id, s);
		return s;
	}

	/** result + session + userbaseinfo (+ anchorinfo), as LoginManager reads a login. */
	Map<String, Object> loginAnswer(User u, String from, String device) {
		Session s = newSession(u, from);
		seen(device, u.uid);
		Map<String, Object> a = answer(0, "");
		a.put("session", obj("a", s.time, "b", s.id, "c", from));
		a.put("userbaseinfo", userbaseinfo(u));
		a.put("anchorinfo", anchorinfo(u, null));
		u.firstLogin = false;
		return a;
	}

	static Map<String, Object> userbaseinfo(User u) {
		return obj("a", u.uid, "c", u.mobile, "d", u.email, "i", u.nickname, "k", u.firstLogin ? "y" : "n",
				"l", u.icon, "m", !u.mobile.isEmpty() || !u.email.isEmpty(), "n", u.nicknameChanged ? "y" : "n",
				"p", u.password.isEmpty() ? "n" : "y");
	}

	Gift logGift(String from, String to, long gold, long count, long time) {
		Gift g = new Gift();
		g.from = from;
		g.to = to;
		g.gold = gold;
		g.count = count;
		g.time = time;
		giftLog.add(g);
		return g;
	}

	/** The gold of the gifts the anchor received in all: from that user, or (from null) from everyone. */
	long received(String anchor, String from) {
		long sum = 0;
		for (Gift g : giftLog) {
			if (g.to.equals(anchor) && (from == null || g.from.equals(from))) {
				sum += g.gold;
			}
		}
		return sum;
	}

	int followers(String uid) {
		int n = 0;
		for (User u : users.values()) {
			if (u.follows.contains(uid)) {
				n++;
			}
		}
		return n;
	}

	/** Profile / list entry as Anchorinfo reads it; attention = does viewer follow u. */
	Map<String, Object> anchorinfo(User u, User viewer) {
		long carInUse = -1;
		for (Map.Entry<Integer, long[]> c : u.cars.entrySet()) {
			if (c.getValue()[1] == 1 && c.getValue()[0] > System.currentTimeMillis()) {
				carInUse = c.getKey();
			}
		}
		return obj("a", u.uid, "b", u.roomId, "c", u.icon, "d", u.nickname, "e", (long) (u.live ? u.audience : 0),
				"i", (long) (u.live ? 1 : 0), "j", (long) (viewer != null && viewer.follows.contains(u.uid) ? 1 : 0),
				"k", (long) followers(u.uid), "l", u.sex == 2 ? "女" : "男", "m", u.birthday, "n", u.province + u.city + u.district,
				"x", u.province, "y", u.city, "z", u.district,
				"o", "S" + u.anchorLevel, "p", u.icon, "t", u.gold, "v", "V" + u.userLevel,
				"w", (long) u.follows.size(), "a1", (long) u.sex, "a8", carInUse < 0 ? "" : String.valueOf(carInUse),
				"a13", u.exp, "a15", nextLevelNeed(u.userLevel), "a14", u.anchorExp, "a16", nextLevelNeed(u.anchorLevel),
				"a31", u.renqPoint, "a32", nextLevelNeed(u.renqLevel),
				"a26", (long) (u.isAnchor() ? 1 : 0), "a28", (long) u.style, "a29", (long) u.packageType,
				"a33", "R" + u.renqLevel, "a17", new ArrayList<Object>());
	}

	/** The points (experience, anchor experience or popularity) that the level after this one needs in all. */
	static long nextLevelNeed(int level) {
		return 500L * (level + 1) * (level + 2);
	}

	static Map<String, Object> pageOut(int pageNum, int limit, int count) {
		return obj("a", String.valueOf(count), "b", String.valueOf(pageNum), "c", String.valueOf(limit));
	}

	static int pageNum(Map<String, Object> page) {
		return (int) Math.max(1, num(page == null ? null : page.get("b"), 1));
	}

	static int pageLimit(Map<String, Object> page) {
		int l = (int) num(page == null ? null : page.get("c"), 20);
		return l <= 0 ? 20 : l;
	}

	private static <T> List<T> slice(List<T> all, Map<String, Object> page) {
		int from = (pageNum(page) - 1) * pageLimit(page);
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + pageLimit(page)));
	}

	/** Ban check (requestAppConfig): 7001 when the device, or the user last seen on it, is banned. */
	Map<String, Object> appConfig(String device) {
		String uid = deviceLastUser.get(device);
		if (bannedDevices.contains(device) || (uid != null && users.get(uid).banned)) {
			return answer(7001, "该账号或设备已被封禁");
		}
		return answer(0, "");
	}

	/** Visitor ("forgery") login: one guest account per device, uid containing "pesudo". */
	Map<String, Object> guestLogin(String device) {
		User u = users.get(deviceGuests.get(device));
		if (u == null) {
			u = new User();
			u.guest = true;
			u.uid = "pesudo" + (nextGuest++);
			u.nickname = "Guest" + u.uid.substring(6);
			users.put(u.uid, u);
			if (!device.isEmpty()) {
				deviceGuests.put(device, u.uid);
			}
		}
		return loginAnswer(u, "guest", device);
	}

	User findAccount(Map<String, Object> ub) {
		String uid = str(ub.get("a")), mobile = str(ub.get("c")), email = str(ub.get("d"));
		for (User u : users.values()) {
			if (u.guest) {
				continue;
			}
			if ((!uid.isEmpty() && uid.equals(u.uid)) || (!mobile.isEmpty() && mobile.equals(u.mobile))
					|| (!email.isEmpty() && email.equalsIgnoreCase(u.email))) {
				return u;
			}
		}
		return null;
	}

	/** Account login: ub{a|c|d, b pwd}. */
	Map<String, Object> accountLogin(Map<String, Object> ub, String device) {
		User u = findAccount(ub);
		if (u == null || u.password.isEmpty() || !u.password.equals(str(ub.get("b")))) {
			return answer(3001, WRONG_LOGIN);
		}
		if (u.banned) {
			return answer(7001, "该账号已被封禁");
		}
		return loginAnswer(u, "account", device);
	}

	/** ub{a|c|d} alone: the account's base info and profile. */
	Map<String, Object> accountInfo(Map<String, Object> ub) {
		User u = findAccount(ub);
		if (u == null) {
			return answer(3003, "账号不存在");
		}
		Map<String, Object> a = answer(0, "");
		a.put("userbaseinfo", userbaseinfo(u));
		a.put("anchorinfo", anchorinfo(u, null));
		return a;
	}

	/** registerDevice: code{c = device hash} makes or finds the device's own account. */
	Map<String, Object> deviceLogin(String hash, String device) {
		User u = users.get(deviceAccounts.get(hash));
		if (u == null) {
			u = new User();
			do {
				u.uid = String.valueOf(nextUid++);
			} while (users.containsKey(u.uid));
			u.nickname = "User" + u.uid;
			u.nicknameChanged = false;
			users.put(u.uid, u);
			deviceAccounts.put(hash, u.uid);
		}
		if (u.banned) {
			return answer(7001, "该账号已被封禁");
		}
		return loginAnswer(u, "device", device);
	}

	/**
	 * ub{a}+se{b}: one body for user info (anchorinfo), tool knapsack ("list" of ToolVo), check-in
	 * info ("flag", "list" of CheckInfoVo), check-in ("signinfovo") and the other same-bodied calls.
	 * "list" can only be one of them: the check-in days while today's check-in is open (the only
	 * time the check-in dialog reads it), else the tools.
	 */
	Map<String, Object> sessionInfo(Map<String, Object> ub, Map<String, Object> se, String device) {
		User u = auth(ub, se, device);
		if (u == null) {
			return relogin();
		}
		Map<String, Object> a = answer(0, "");
		a.put("anchorinfo", anchorinfo(u, u));
		boolean checkedIn = LocalDate.now().toString().equals(u.lastCheckin);
		a.put("flag", checkedIn ? "y" : "n");
		List<Object> l = new ArrayList<Object>();
		if (!checkedIn) {
			for (int i = 0; i < checkin.size(); i++) {
				Map<String, Object> p = map(checkin.get(i));
				boolean signed = i < u.checkinDays;
				l.add(obj("b", p.get("prizeType"), "c", signed ? p.get("prizeType") : 0L, "d", p.get("prizeId"),
						"e", signed ? "y" : "n", "f", "", "g", p.get("msg"), "h", p.get("number")));
			}
		} else {
			for (Map.Entry<Integer, Integer> t : u.tools.entrySet()) {
				Map<String, Object> tool = byKey(tools, "type", String.valueOf(t.getKey()));
				if (tool != null && t.getValue() > 0) {
					l.add(obj("a", (long) t.getKey(), "b", tool.get("name"), "c", tool.get("info"), "d", "",
							"e", tool.get("gold"), "f", (long) t.getValue(), "g", tool.get("buyAble")));
				}
			}
		}
		a.put("list", l);
		if (!checkin.isEmpty()) {
			Map<String, Object> p = map(checkin.get(u.checkinDays % checkin.size()));
			a.put("signinfovo", obj("a", u.uid, "b", p.get("prizeType"), "c", p.get("prizeType"), "d", p.get("prizeId"),
					"e", "y", "f", "", "g", p.get("msg"), "h", p.get("number")));
		}
		return a;
	}

	static Map<String, Object> byKey(List<Object> l, String key, String value) {
		for (Object o : l) {
			if (value.equals(str(map(o).get(key)))) {
				return map(o);
			}
		}
		return null;
	}

	static Map<String, Object> giftOut(Map<String, Object> g, long num) {
		// j: its worth in fen, at 1000 gold a yuan (the app's recharge, as the cars' gold and money): ten gold a fen
		return obj("a", g.get("giftId"), "b", num, "c", g.get("name"), "d", "", "e", g.get("info"),
				"f", g.get("price"), "g", g.get("info"), "j", num(g.get("price"), 0) / 10, "n", g.get("type"), "s", 1L);
	}

	/** Gift knapsack: ub{a}+se{b,d} with the IM token of the session. */
	Map<String, Object> giftKnapsack(Map<String, Object> ub, Map<String, Object> se, String device) {
		User u = auth(ub, se, device);
		if (u == null || !str(se.get("d")).equals(sessions.get(str(se.get("b"))).token)) {
			return relogin();
		}
		List<Object> l = new ArrayList<Object>();
		for (Map.Entry<String, Integer> e : u.gifts.entrySet()) {
			Map<String, Object> g = byKey(gifts, "giftId", e.getKey());
			if (g != null && e.getValue() > 0) {
				l.add(giftOut(g, e.getValue()));
			}
		}
		Map<String, Object> a = answer(0, "");
		a.put("list", l);
		return a;
	}

	/** Gift list (requestRoomVo("")): every gift; with a room id also the room's "roomvo". */
	Map<String, Object> giftList(Map<String, Object> roomvo) {
		List<Object> l = new ArrayList<Object>();
		for (Object g : gifts) {
			l.add(giftOut(map(g), 0));
		}
		Map<String, Object> a = answer(0, "");
		a.put("list", l);
		String roomId = str(roomvo == null ? null : roomvo.get("a"));
		if (!roomId.isEmpty()) {
			a.put("roomvo", obj("a", roomId, "b", ""));
		}
		return a;
	}

	/** ub{a}+se{b}+page: the followed anchors under "data" (GetAttentionBroadcastReceiver). */
	Map<String, Object> followList(Map<String, Object> ub, Map<String, Object> se, Map<String, Object> page,
			String device) {
		User u = auth(ub, se, device);
		if (u == null) {
			return relogin();
		}
		List<Object> all = new ArrayList<Object>();
		for (String f : u.follows) {
			if (users.containsKey(f)) {
				all.add(anchorinfo(users.get(f), u));
			}
		}
		Map<String, Object> a = answer(0, "");
		a.put("data", slice(all, page));
		a.put("page", pageOut(pageNum(page), pageLimit(page), all.size()));
		return a;
	}

	/** ub{a}+page: every car with the user's state under "page"."d" (TimerUpdateService). */
	Map<String, Object> carList(Map<String, Object> ub, Map<String, Object> page) {
		User u = users.get(str(ub.get("a")));
		long now = System.currentTimeMillis();
		List<Object> all = new ArrayList<Object>();
		for (Object o : cars) {
			Map<String, Object> c = map(o);
			long[] own = u == null ? null : u.cars.get((int) num(c.get("carId"), 0));
			long left = own == null ? 0 : Math.max(0, own[0] - now);
			int status = own == null ? 0 : left > 0 ? 1 : 2;
			all.add(obj("a", c.get("carId"), "b", c.get("name"), "c", c.get("type"), "d", c.get("golds"),
					"e", c.get("money"), "f", c.get("days"), "g", c.get("comment"),
					"i", own == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(own[0])),
					"j", (long) status, "q", (long) (own != null && own[1] == 1 && left > 0 ? 1 : 0),
					"r", (long) ((left + 86399999L) / 86400000L), "s", own == null ? "" : (left / 86400000L) + "天",
					"t", "", "u", (long) (status == 2 ? 1 : 0)));
		}
		Map<String, Object> p = pageOut(pageNum(page), pageLimit(page), all.size());
		p.put("d", slice(all, page));
		Map<String, Object> a = answer(0, "");
		a.put("page", p);
		return a;
	}

	/**
	 * kind{type, kindid}+page (requestKindPage): the anchors of that style; a kind id that is no
	 * anchor's style (the home page's 5003) is the channel of every anchor.
	 */
	Map<String, Object> kindPage(Map<String, Object> kind, Map<String, Object> page) {
		long kindId = num(kind.get("kindid"), 0);
		for (User u : users.values()) {
			if (u.isAnchor() && u.style == kindId) {
				return anchorPage(obj("a28", kindId), page);
			}
		}
		return anchorPage(null, page);
	}

	/**
	 * Anchor lists under "data" + "page"."a" count: every anchor, or by anchorinfo{a28} live type,
	 * {a29} package type, {f} search text.
	 */
	Map<String, Object> anchorPage(Map<String, Object> filter, Map<String, Object> page) {
		List<User> found = new ArrayList<User>();
		for (User u : users.values()) {
			if (!u.isAnchor()) {
				continue;
			}
			if (filter != null) {
				if (filter.containsKey("a28") && num(filter.get("a28"), 0) != u.style) {
					continue;
				}
				if (filter.containsKey("a29") && num(filter.get("a29"), 0) != u.packageType) {
					continue;
				}
				String text = str(filter.get("f")).toLowerCase();
				if (!text.isEmpty() && !u.nickname.toLowerCase().contains(text) && !u.uid.contains(text)
						&& !u.roomId.contains(text)) {
					continue;
				}
			}
			found.add(u);
		}
		Collections.sort(found, (x, y) -> x.live != y.live ? (x.live ? -1 : 1) : y.audience - x.audience);
		List<Object> all = new ArrayList<Object>();
		for (User u : found) {
			all.add(anchorinfo(u, null));
		}
		Map<String, Object> a = answer(0, "");
		a.put("data", slice(all, page));
		a.put("page", pageOut(pageNum(page), pageLimit(page), all.size()));
		return a;
	}

	/**
	 * appinfo{..}: the update check with the copy check (AppUpdater reads "appinfo") and the zip
	 * assets ("list"). The stand-in knows no genuine signature, so it refuses every copy (g).
	 */
	Map<String, Object> appInfo() {
		String base = httpUrl();
		Map<String, Object> a = answer(0, "");
		a.put("appinfo", obj("a", "1", "b", str(app.get("version")), "e", 1L, "g",
				"当前应用未通过验证，请到官方页面下载正版应用。"));
		List<Object> l = new ArrayList<Object>();
		for (Object o : zips) {
			Map<String, Object> z = map(o);
			l.add(obj("id", z.get("id"), "zipurl", base + "/zip/" + str(z.get("name")) + ".zip", "md5", md5(zipFiles.get(
					str(z.get("name")) + ".zip")), "updatetime", z.get("updateTime")));
		}
		a.put("list", l);
		return a;
	}

	static String md5(byte[] b) {
		try {
			StringBuilder s = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
				s.append(String.format("%02x", x & 0xff));
			}
			return s.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The GET without a body (requestConfigOnly): the launch page. */
	Map<String, Object> launchPage() {
		handled.add("launchPage");
		List<Object> images = list(launch.get("images"));
		long jumpType = num(launch.get("jumpType"), 0);
		Map<String, Object> a = answer(0, "");
		a.put("appstartuppagevo", obj("a", num(launch.get("themeType"), 0), "b", images.isEmpty() ? "" : Json.write(images),
				"c", jumpType, "d", str(launch.get("jumpTarget")), "e", str(launch.get("jumpTarget"))));
		return a;
	}

	/** Play history upload: "dataList" of roombrowsevo {a roomId, d addTime, ...}. */
	Map<String, Object> playHistory(Map<String, Object> ub, Map<String, Object> se, List<Object> data,
			String device) {
		User u = auth(ub, se, device);
		if (u == null) {
			return relogin();
		}
		for (Object o : data) {
			if (map(o) != null) {
				u.history.add(map(o));
			}
		}
		return answer(0, "");
	}

	/** /C34/1/ (TimerUpdateService): stream keys for "roomencryptvo"."g" = "30001.flv,30002.flv". */
	Map<String, Object> roomUrls(Map<String, Object> vo) {
		List<Object> l = new ArrayList<Object>();
		String time = Long.toHexString(System.currentTimeMillis() / 1000 + 3600);
		for (String name : str(vo == null ? null : vo.get("g")).split(",")) {
			String roomId = name.replace(".flv", "").trim();
			User anchor = null;
			for (User u : users.values()) {
				if (!roomId.isEmpty() && roomId.equals(u.roomId)) {
					anchor = u;
				}
			}
			if (anchor != null) {
				l.add(obj("a", md5((roomId + time).getBytes(StandardCharsets.UTF_8)), "b", time, "c", roomId,
						"d", anchor.live ? "y" : "n", "e", "", "f", roomId));
			}
		}
		Map<String, Object> a = answer(0, "");
		a.put("list", l);
		return a;
	}

	/** IM chat user block (Chat2User keys). */
	Map<String, Object> chatUser(User u) {
		return obj("uid", u.uid, "nickname", u.nickname, "avatar", u.icon, "userLevel", "V" + u.userLevel,
				"anchorLevel", "S" + u.anchorLevel, "type", (long) (u.isAnchor() ? 1 : 2), "renqLevel", "R" + u.renqLevel);
	}
}
