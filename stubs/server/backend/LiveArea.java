/*
 * Backend stand-in (test code): the live room area's requests. A room's play address
 * (roomencryptvo) and info (live), the user card with the user's contribution to the room's anchor
 * (anchorinfo{b} + userbaseinfo), the viewers (roomonlineinfo + page) and the anchor's "@me"
 * greetings (roomonlineinfo), gag / cancel gag / kick by the anchor or a room manager
 * (roombannedoperationvo; these two entities are no known keys, so their shapes have "?"), the report of an anchor (useraccusationinfovo) and the record of a
 * share (usershareinfovo). Room roles, gags and kicks are kept here; ImServer asks this area
 * whether a user may join a room or chat in it.
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer.User;

import static backend.Json.list;
import static backend.Json.map;
import static backend.Json.num;
import static backend.Json.obj;
import static backend.Json.str;

public class LiveArea implements Area {
	/** The message of a room operation by someone neither anchor nor manager. */
	public static final String NOT_MANAGER = "只有主播或房管才能操作";

	/** A gag lasts the hours the request asks for; a kicked user may not come back for an hour. */
	private static final long KICK_MS = 3600000L;

	private final BackendServer s;
	/** roomId -> uids of the room's managers (the anchor is one without being listed) */
	private final Map<String, Set<String>> managers = new HashMap<String, Set<String>>();
	/** roomId -> the anchor's greetings */
	private final Map<String, List<Object>> greetings = new HashMap<String, List<Object>>();
	/** roomId -> uid -> end of the gag / of the kick, in ms */
	private final Map<String, Map<String, Long>> gagged = new HashMap<String, Map<String, Long>>();
	private final Map<String, Map<String, Long>> kicked = new HashMap<String, Map<String, Long>>();
	/** the reports made: {from, anchor, types, text, images} */
	private final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
	/** the shares made: {from, roomId, type} */
	private final List<Map<String, Object>> shares = new ArrayList<Map<String, Object>>();
	/** set by ImServer when it starts */
	ImServer im;

	public LiveArea(BackendServer s) throws IOException {
		this.s = s;
		Map<String, Object> seed = map(Json.parse(BackendServer.readData("live.json")));
		Map<String, Object> rooms = map(seed.get("rooms"));
		if (rooms != null) {
			for (Map.Entry<String, Object> e : rooms.entrySet()) {
				Set<String> m = new LinkedHashSet<String>();
				for (Object uid : list(map(e.getValue()).get("managers"))) {
					m.add(str(uid));
				}
				managers.put(e.getKey(), m);
				greetings.put(e.getKey(), list(map(e.getValue()).get("greetings")));
			}
		}
	}

	// ------------------------------------------------------------------ accessors for tests


	/** The reports of anchors made so far: from, anchor, types ("1,3"), text, images. */
	public List<Map<String, Object>> reports() {
		synchronized (s.lock) {
			return new ArrayList<Map<String, Object>>(reports);
		}
	}

	/** The shares of rooms recorded so far: from, roomId, type. */
	public List<Map<String, Object>> shares() {
		synchronized (s.lock) {
			return new ArrayList<Map<String, Object>>(shares);
		}
	}

	@Override
	public Object answer(String shape, Map<String, Object> body, String device, Object answer) {
		Map<String, Object> ub = map(body.get("userbaseinfo"));
		Map<String, Object> se = map(body.get("session"));
		Map<String, Object> page = map(body.get("page"));
		switch (shape) {
			case "roomencryptvo":
				return s.log("playAddress", playAddress(str(map(body.get("roomencryptvo")).get("c"))));
			case "live":
				return s.log("roomInfo", roomInfo(str(map(body.get("live")).get("a"))));
			case "anchorinfo+userbaseinfo": {
				Map<String, Object> a = map(body.get("anchorinfo"));
				if (a.size() == 1 && a.containsKey("b")) {
					return s.log("userCard", userCard(str(ub.get("a")), str(a.get("b")), answer));
				}
				return answer;
			}
			case "?+page":
				// roomonlineinfo is no known key: the viewers
				if (body.containsKey("roomonlineinfo")) {
					return s.log("viewers", viewers(str(map(body.get("roomonlineinfo")).get("roomid")), page));
				}
				return answer;
			case "?":
				// the anchor's greetings
				if (body.containsKey("roomonlineinfo")) {
					return s.log("greetings", greetingList(str(map(body.get("roomonlineinfo")).get("roomid"))));
				}
				return answer;
			case "?+session+userbaseinfo":
				// roombannedoperationvo is no known key (the horn's body has one too, with a toolvo)
				if (body.containsKey("roombannedoperationvo")) {
					return s.log("roomOperation", operate(ub, se, device, map(body.get("roombannedoperationvo"))));
				}
				return answer;
			case "anchorinfo+session+useraccusationinfovo+userbaseinfo":
				return s.log("anchorReport", report(ub, se, device, str(map(body.get("anchorinfo")).get("a")),
						map(body.get("useraccusationinfovo"))));
			case "session+userbaseinfo+usershareinfovo": {
				// the settings' share of the app has this body too (without a room): a room's share
				// is kept here as well
				Map<String, Object> vo = map(body.get("usershareinfovo"));
				if (str(vo.get("b")).isEmpty()) {
					return answer;
				}
				Map<String, Object> shared = share(ub, se, device, vo);
				return answer != null ? answer : s.log("shareRecord", shared);
			}
			default:
				return answer;
		}
	}

	// ------------------------------------------------------------------ rooms

	User anchorOf(String roomId) {
		for (User u : s.users.values()) {
			if (!roomId.isEmpty() && roomId.equals(u.roomId)) {
				return u;
			}
		}
		return null;
	}

	/** The stream of a live room, signed for an hour; a room that is not live has no stream. */
	private Map<String, Object> playAddress(String roomId) {
		User anchor = anchorOf(roomId);
		if (anchor == null) {
			return BackendServer.answer(3003, "房间不存在");
		}
		String time = Long.toHexString(System.currentTimeMillis() / 1000 + 3600);
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("roomencryptvo", obj("a", BackendServer.md5((roomId + time).getBytes(StandardCharsets.UTF_8)), "b", time,
				"c", roomId, "d", anchor.live ? "y" : "n", "e", "", "f", roomId));
		return a;
	}

	/** Live{a roomId, c 1 while live}; no red packet rain counts down here (e 0, f "n"). */
	private Map<String, Object> roomInfo(String roomId) {
		User anchor = anchorOf(roomId);
		if (anchor == null) {
			return BackendServer.answer(3003, "房间不存在");
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("live", obj("a", roomId, "c", (long) (anchor.live ? 1 : 0), "e", 0L, "f", "n"));
		return a;
	}

	/**
	 * One body for the user card (requestAnchorRoomOptional: the user shown) and the contribution
	 * line of the ranking tab (requestAnchorContribution: the user himself): the user's profile
	 * with his gag state in the room, and what he gave the room's anchor in all.
	 */
	private Object userCard(String uid, String roomId, Object answer) {
		User u = s.users.get(uid);
		User anchor = anchorOf(roomId);
		if (u == null || anchor == null) {
			return answer != null ? answer : BackendServer.answer(3003, "用户不存在");
		}
		Map<String, Object> a = answer == null ? BackendServer.answer(0, "") : map(answer);
		Map<String, Object> info = s.anchorinfo(u, null);
		info.put("a10", isGagged(roomId, uid) ? "y" : "n");
		info.put("a9", constellation(u.birthday));
		if (str(info.get("a8")).isEmpty()) {
			info.put("a8", "0");
		}
		if (!a.containsKey("anchorinfo")) {
			a.put("anchorinfo", info);
		}
		a.put("onlineuserinfo", obj("totalgold", s.received(anchor.uid, uid)));
		return a;
	}

	private static String constellation(String birthday) {
		String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
				"天秤座", "天蝎座", "射手座", "摩羯座"};
		int[] firstDay = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
		String[] p = birthday.split("-");
		if (p.length != 3) {
			return "";
		}
		int month = (int) num(p[1], 0), day = (int) num(p[2], 0);
		if (month < 1 || month > 12) {
			return "";
		}
		return day < firstDay[month - 1] ? names[month - 1] : names[month];
	}

	/** Who is online in the room, the anchor first, with the count under "page"."a". */
	private Map<String, Object> viewers(String roomId, Map<String, Object> page) {
		List<Object> all = new ArrayList<Object>();
		Set<String> members = im.roomMembers(roomId);
		User anchor = anchorOf(roomId);
		if (anchor != null && members.remove(anchor.uid)) {
			all.add(s.anchorinfo(anchor, null));
		}
		for (String uid : members) {
			User u = s.users.get(uid);
			if (u != null) {
				all.add(s.anchorinfo(u, null));
			}
		}
		int from = (BackendServer.pageNum(page) - 1) * BackendServer.pageLimit(page);
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("list", from >= all.size() ? new ArrayList<Object>()
				: new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + BackendServer.pageLimit(page)))));
		a.put("page", BackendServer.pageOut(BackendServer.pageNum(page), BackendServer.pageLimit(page), all.size()));
		return a;
	}

	/** The anchor's greetings (RoomOnlineInfo): text, for logged-in users only or not, minutes. */
	private Map<String, Object> greetingList(String roomId) {
		List<Object> l = new ArrayList<Object>();
		List<Object> g = greetings.get(roomId);
		if (g != null) {
			for (Object o : g) {
				Map<String, Object> m = map(o);
				l.add(obj("roomid", roomId, "isneedlogin", Json.bool(m.get("needLogin")) ? "y" : "n",
						"defaultmsg", str(m.get("msg")), "sendtime", num(m.get("sendTime"), 0)));
			}
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("list", l);
		return a;
	}

	// ------------------------------------------------------------------ moderation

	boolean isManager(String roomId, String uid) {
		User anchor = anchorOf(roomId);
		Set<String> m = managers.get(roomId);
		return (anchor != null && anchor.uid.equals(uid)) || (m != null && m.contains(uid));
	}

	/** The user's role in the room as chat messages carry it: 1 its anchor, 3 a manager, 2 a viewer. */
	int roleType(String roomId, String uid) {
		synchronized (s.lock) {
			User anchor = anchorOf(roomId);
			if (anchor != null && anchor.uid.equals(uid)) {
				return 1;
			}
			return isManager(roomId, uid) ? 3 : 2;
		}
	}

	private static boolean inForce(Map<String, Map<String, Long>> table, String roomId, String uid) {
		Map<String, Long> m = table.get(roomId);
		Long until = m == null ? null : m.get(uid);
		return until != null && until > System.currentTimeMillis();
	}

	/** Whether the user may not chat in the room (ImServer asks). */
	boolean isGagged(String roomId, String uid) {
		synchronized (s.lock) {
			return inForce(gagged, roomId, uid);
		}
	}

	/** Whether the user was kicked out of the room and may not come back yet (ImServer asks). */
	boolean isKicked(String roomId, String uid) {
		synchronized (s.lock) {
			return inForce(kicked, roomId, uid);
		}
	}

	private static void put(Map<String, Map<String, Long>> table, String roomId, String uid, Long until) {
		Map<String, Long> m = table.get(roomId);
		if (m == null) {
			m = new HashMap<String, Long>();
			table.put(roomId, m);
		}
		if (until == null) {
			m.remove(uid);
		} else {
			m.put(uid, until);
		}
	}

	/**
	 * roombannedoperationvo{userid, roomid, type 0 gag / 1 kick / 2 cancel gag, hours, token}: only
	 * the room's anchor or a manager, and not on the anchor or a manager. The room is told (type 6 /
	 * 7 / 22, user = who did it, to = whom); a kicked user is put out of the room.
	 */
	private Map<String, Object> operate(Map<String, Object> ub, Map<String, Object> se, String device,
			Map<String, Object> vo) {
		User u = s.auth(ub, se, device);
		if (u == null || !str(vo.get("token")).equals(s.session(str(se.get("b"))).token)) {
			return BackendServer.relogin();
		}
		String roomId = str(vo.get("roomid"));
		User target = s.users.get(str(vo.get("userid")));
		if (anchorOf(roomId) == null || target == null) {
			return BackendServer.answer(3003, "房间或用户不存在");
		}
		if (!isManager(roomId, u.uid)) {
			return BackendServer.answer(3020, NOT_MANAGER);
		}
		if (isManager(roomId, target.uid)) {
			return BackendServer.answer(3021, "主播和房管不能被禁言或踢出");
		}
		long type = num(vo.get("type"), -1);
		int msgType;
		if (type == 0) {
			put(gagged, roomId, target.uid, System.currentTimeMillis() + Math.max(1, num(vo.get("hours"), 0)) * 3600000L);
			msgType = 6;
		} else if (type == 2) {
			put(gagged, roomId, target.uid, null);
			msgType = 22;
		} else if (type == 1) {
			put(kicked, roomId, target.uid, System.currentTimeMillis() + KICK_MS);
			msgType = 7;
		} else {
			return BackendServer.answer(1, "未知操作");
		}
		Map<String, Object> operator = s.chatUser(u);
		operator.put("type", (long) roleType(roomId, u.uid));
		im.pushToRoom(roomId, 11002, obj("msgType", 2L, "type", (long) msgType, "targetId", roomId,
				"msgId", "op" + System.nanoTime(), "datetime", System.currentTimeMillis(),
				"user", operator, "to", s.chatUser(target)));
		if (type == 1) {
			im.leaveRoom(target.uid, roomId);
		}
		return BackendServer.answer(0, "");
	}

	// ------------------------------------------------------------------ report, share

	private Map<String, Object> report(Map<String, Object> ub, Map<String, Object> se, String device, String anchorUid,
			Map<String, Object> vo) {
		User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		User anchor = s.users.get(anchorUid);
		if (anchor == null || !anchor.isAnchor()) {
			return BackendServer.answer(3003, "主播不存在");
		}
		if (str(vo.get("a")).isEmpty()) {
			return BackendServer.answer(1, "请选择举报内容");
		}
		reports.add(obj("from", u.uid, "anchor", anchorUid, "types", str(vo.get("a")), "text", str(vo.get("b")),
				"images", str(vo.get("c"))));
		return BackendServer.answer(0, "");
	}

	private Map<String, Object> share(Map<String, Object> ub, Map<String, Object> se, String device,
			Map<String, Object> vo) {
		User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		if (anchorOf(str(vo.get("b"))) == null) {
			return BackendServer.answer(3003, "房间不存在");
		}
		shares.add(obj("from", u.uid, "roomId", str(vo.get("b")), "type", num(vo.get("c"), 0)));
		return BackendServer.answer(0, "");
	}
}
