/*
 * Backend stand-in (test code): the live room's games area. Gifts sent in a room (balances, the
 * knapsack, the room's gift message, the lucky gift's draw), free gifts, red packets (sent, split,
 * grabbed, their rank and history by year), the bag's tools and chests, hit eggs and the lucky
 * monkey, the horn (relayed to every room over IM), guards, cars (the core's User.cars, bought and
 * put in use by MeArea; here the entrance in a room) and the rooms' parking, the peach plan, the PK, the red-rain countdown and the rain's red packet when it is up, the anchors'
 * medals, the activity-anchor ranking and the rooms' clock-in; also the animations' frames (a zip
 * the app unpacks) and the gift, tool, car and medal icons. Its own seed data is games.json beside
 * this file; draws come from a random generator seeded from it, so they follow from the stand-in's
 * state. Where another area answered the same body first, its keys are kept and these added.
 */
package backend;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.Json.list;
import static backend.Json.map;
import static backend.Json.num;
import static backend.Json.obj;
import static backend.Json.str;

public class GamesArea implements Area {
	/** The message of a parking slot taken by a car no cheaper. */
	public static final String DEARER_CAR = "只有更贵的座驾才能抢占这个车位";
	/** The message of a peach the user has picked. */
	public static final String PEACH_PICKED = "您已经摘过这个蜜桃了";
	/** The message of a chest the user does not hold. */
	public static final String NO_CHEST = "您没有这种宝箱";

	private static final String FRAMES_ZIP = "games_gift_frames";

	private final BackendServer s;
	private final Map<String, Object> seed;
	/** the stand-in's seed.json cars */
	private final List<Object> seedCars;
	/** The whole gift catalog: seed.json's gifts and this area's own. */
	private final List<Object> gifts = new ArrayList<Object>();
	private final List<Object> ownGifts;
	private final Random random;
	private final AtomicLong msgIds = new AtomicLong(System.currentTimeMillis() * 10);
	/** Red packets, oldest first. */
	private final List<Packet> packets = new ArrayList<Packet>();
	private int nextPacket = 1;
	/** room id -> guard uid -> {guard type, price type, end time, work id} */
	private final Map<String, Map<String, long[]>> guards = new LinkedHashMap<String, Map<String, long[]>>();
	private long nextWork = 1;
	/** room id -> uid -> {days clocked in, days in a row, intimacy, day of the last clock-in (epoch day)} */
	private final Map<String, Map<String, long[]>> clocks = new LinkedHashMap<String, Map<String, long[]>>();
	/** uid@room -> epoch day on which the room's clock-in calendar asked for its records */
	private final Map<String, Long> calendarShown = new HashMap<String, Long>();
	/** uid@room of the users whose entrance the room has been shown since they joined it */
	private final java.util.Set<String> entered = new java.util.HashSet<String>();
	/** room id -> peach exp */
	private final Map<String, Long> peaches = new LinkedHashMap<String, Long>();
	/** room id -> uids who picked its ripe peach */
	private final Map<String, java.util.Set<String>> picked = new HashMap<String, java.util.Set<String>>();
	/** room id -> parking slot (1-8) -> {uid, car id, start ms} */
	private final Map<String, Map<Integer, String[]>> carports = new HashMap<String, Map<Integer, String[]>>();
	/** the running PK: challenger and be-challenger anchors, their golds, end time (0: none) */
	private String pkChallenger, pkBeChallenger;
	private long pkChallengerGolds, pkBeChallengerGolds, pkEnd;
	/** room id -> when its red rain starts (ms) */
	private final Map<String, Long> redRains = new HashMap<String, Long>();
	/** uid -> free gifts the user may still send */
	private final Map<String, Integer> freeGifts = new HashMap<String, Integer>();

	public GamesArea(BackendServer s) throws IOException {
		this.s = s;
		seed = map(Json.parse(BackendServer.readData("games.json")));
		Map<String, Object> core = map(Json.parse(BackendServer.readSeed()));
		seedCars = list(core.get("cars"));
		gifts.addAll(list(core.get("gifts")));
		ownGifts = list(seed.get("gifts"));
		gifts.addAll(ownGifts);
		random = new Random(num(seed.get("seed"), 1));
		long start = System.currentTimeMillis();
		Map<String, Object> userCars = map(seed.get("userCars"));
		for (Map.Entry<String, Object> e : userCars.entrySet()) {
			BackendServer.User u = s.users.get(e.getKey());
			for (Object o : list(e.getValue())) {
				Map<String, Object> c = map(o);
				if (Json.bool(c.get("inUse"))) {
					for (long[] other : u.cars.values()) {
						other[1] = 0;
					}
				}
				u.cars.put((int) num(c.get("carId"), 0), new long[] {start + num(c.get("days"), 0) * 86400000L,
						Json.bool(c.get("inUse")) ? 1 : 0});
			}
		}
		for (Map.Entry<String, Object> r : map(seed.get("carports")).entrySet()) {
			for (Map.Entry<String, Object> p : map(r.getValue()).entrySet()) {
				Map<String, Object> c = map(p.getValue());
				roomCarports(r.getKey()).put(Integer.valueOf(p.getKey()), new String[] {str(c.get("uid")), str(c.get("carId")),
						String.valueOf(start - num(c.get("minutesAgo"), 0) * 60000L)});
			}
		}
		Map<String, Object> userTools = map(seed.get("userTools"));
		if (userTools != null) {
			for (Map.Entry<String, Object> e : userTools.entrySet()) {
				BackendServer.User u = s.users.get(e.getKey());
				for (Map.Entry<String, Object> t : map(e.getValue()).entrySet()) {
					if (u != null) {
						u.tools.put(Integer.valueOf(t.getKey()), (int) num(t.getValue(), 0));
					}
				}
			}
		}
		for (Object m : list(seed.get("medals"))) {
			s.zipFiles.put("icon_medal_" + str(map(m).get("id")) + ".png", DynamicArea.picture(20, 20, new Color(0xffcc00 - (int) num(map(m).get("id"), 0) * 0x2000)));
		}
		// one sequence of pictures, each its own colour: the cars, then the tools, then the gifts
		List<String> pictures = new ArrayList<>();
		for (Object c : seedCars) {
			pictures.add("car_" + str(map(c).get("carId")));
		}
		for (Object t : list(seed.get("tools"))) {
			pictures.add("tool_" + str(map(t).get("type")));
		}
		for (Object g : gifts) {
			pictures.add(str(map(g).get("giftId")));
		}
		for (int i = 0; i < pictures.size(); i++) {
			s.zipFiles.put("icon_" + pictures.get(i) + ".png", DynamicArea.picture(24, 24, hue(i)));
		}
		s.zipFiles.put(FRAMES_ZIP + ".zip", framesZip());
		Map<String, Object> guardRooms = map(map(seed.get("guards")).get("rooms"));
		for (Map.Entry<String, Object> r : guardRooms.entrySet()) {
			for (Object o : list(r.getValue())) {
				Map<String, Object> g = map(o);
				roomGuards(r.getKey()).put(str(g.get("uid")), new long[] {num(g.get("type"), 1), num(g.get("priceType"), 1),
						System.currentTimeMillis() + num(g.get("days"), 0) * 86400000L, nextWork++});
			}
		}
		long now = System.currentTimeMillis();
		Map<String, Object> clockSeed = map(seed.get("clockIns"));
		for (Map.Entry<String, Object> r : clockSeed.entrySet()) {
			for (Object o : list(r.getValue())) {
				Map<String, Object> c = map(o);
				roomClocks(r.getKey()).put(str(c.get("uid")), new long[] {num(c.get("days"), 0), 1, num(c.get("intimacy"), 0),
						java.time.LocalDate.now().toEpochDay() - 1});
			}
		}
		for (Map.Entry<String, Object> r : map(map(seed.get("peach")).get("rooms")).entrySet()) {
			peaches.put(r.getKey(), num(r.getValue(), 0));
		}
		Map<String, Object> pk = map(seed.get("pk"));
		pkChallenger = str(pk.get("challenger"));
		pkBeChallenger = str(pk.get("beChallenger"));
		pkChallengerGolds = num(list(pk.get("golds")).get(0), 0);
		pkBeChallengerGolds = num(list(pk.get("golds")).get(1), 0);
		pkEnd = now + num(pk.get("minutes"), 0) * 60000L;
		for (Map.Entry<String, Object> r : map(seed.get("redRain")).entrySet()) {
			redRains.put(r.getKey(), now + num(r.getValue(), 0) * 1000L);
			rainAt(r.getKey(), redRains.get(r.getKey()));
		}
		for (Object o : list(seed.get("redPackets"))) {
			Map<String, Object> m = map(o);
			Packet p = new Packet();
			p.id = str(m.get("id"));
			p.from = str(m.get("from"));
			p.roomId = str(m.get("roomId"));
			p.amount = num(m.get("amount"), 0);
			p.count = (int) num(m.get("count"), 0);
			p.created = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(m.get("created")), new java.text.ParsePosition(0)).getTime();
			for (Object g : list(m.get("grabs"))) {
				List<Object> grab = list(g);
				p.grabs.put(str(grab.get(0)), new long[] {num(grab.get(1), 0), p.created + 1000 * num(grab.get(2), 0)});
			}
			packets.add(p);
		}
	}

	/** A red packet: its amount split into count parts, grabbed one part per user. */
	static final class Packet {
		String id, from, roomId;
		long amount, created;
		int count;
		final List<Long> parts = new ArrayList<Long>();
		/** uid -> {gold, time grabbed}, in grab order */
		final Map<String, long[]> grabs = new LinkedHashMap<String, long[]>();
	}


	@Override
	public Object answer(String shape, Map<String, Object> body, String device, Object answer) {
		Map<String, Object> ub = map(body.get("userbaseinfo"));
		Map<String, Object> se = map(body.get("session"));
		switch (shape) {
			case "roomvo":
				return giftList(map(answer));
			case "appinfo":
				return withFramesZip(map(answer));
			case "userbaseinfo":
				return withPk(ub, withFreeGifts(ub, map(answer)));
			case "session+userbaseinfo":
				return withTools(ub, map(answer));
			case "sysconfvo":
				return sysConfig(map(body.get("sysconfvo")), answer);
			case "anchorinfo+redpacketsendvo+session+userbaseinfo":
				return s.log("sendRedPacket", sendRedPacket(ub, se, map(body.get("anchorinfo")), map(body.get("redpacketsendvo")), device));
			case "redpacketsendvo+session+userbaseinfo":
				return s.log("redPacket", redPacket(ub, se, map(body.get("redpacketsendvo")), device));
			case "page+redpacketsendvo+session+userbaseinfo":
				return s.log("redPacketPage", redPacketPage(ub, se, map(body.get("redpacketsendvo")), device));
			case "gamevo":
				return s.log("hitEggInfo", hitEggInfo());
			case "gamevo+session+userbaseinfo":
				return s.log("hitEgg", hitEgg(ub, se, map(body.get("gamevo")), device));
			case "activitygameprizeconfvo":
				return s.log("treasureGame", treasureGame(map(body.get("activitygameprizeconfvo"))));
			case "activitygameprizeconfvo+session+userbaseinfo":
				return s.log("treasure", treasure(ub, se, map(body.get("activitygameprizeconfvo")), device));
			case "roombannedoperationvo+session+toolvo+userbaseinfo":
			case "?+session+toolvo+userbaseinfo":
				if (body.containsKey("roombannedoperationvo")) {
					return s.log("sendHorn", sendHorn(ub, se, map(body.get("roombannedoperationvo")), map(body.get("toolvo")), device));
				}
				return answer;
			case "anchorinfo+userbaseinfo":
				if (map(body.get("anchorinfo")).size() == 1) {
					return s.log("guards", withGuards(str(map(body.get("anchorinfo")).get("b")), map(answer)));
				}
				return answer;
			case "":
				return guardPrices(map(answer));
			case "anchorinfo+guardvo+session+userbaseinfo":
				return s.log("buyGuard", buyGuard(ub, se, map(body.get("anchorinfo")), map(body.get("guardvo")), device));
			case "anchorinfo+session+userbaseinfo":
				if (answer == null && map(body.get("anchorinfo")).size() == 1) {
					return s.log("roomSession", roomSession(ub, se, str(map(body.get("anchorinfo")).get("b")), device));
				}
				return answer;
			case "anchorinfo+page+session+userbaseinfo":
				if (answer == null) {
					return s.log("clockRecords", clockRecords(ub, se, str(map(body.get("anchorinfo")).get("b")), device));
				}
				return answer;
			case "anchorinfo": {
				Map<String, Object> a = map(body.get("anchorinfo"));
				if (a.containsKey("a")) {
					return s.log("medals", medals(str(a.get("a"))));
				}
				return s.log("carports", carports(str(a.get("b"))));
			}
			case "anchorinfo+carportvo+session+userbaseinfo":
				return s.log("robCarport", robCarport(ub, se, map(body.get("anchorinfo")), map(body.get("carportvo")), device));
			case "peachvo":
				return s.log("peach", peach(str(map(body.get("peachvo")).get("b"))));
			case "peachvo+session+userbaseinfo":
				return s.log("pickPeach", pickPeach(ub, se, str(map(body.get("peachvo")).get("b")), device));
			case "live":
				return withRedRain(map(body.get("live")), map(answer));
			case "page+userbaseinfo":
				return withActAnchors(ub, map(body.get("page")), map(answer));
			case "anchorinfo+session+toolvo+userbaseinfo":
				return s.log("useTool", useTool(ub, se, map(body.get("anchorinfo")), map(body.get("toolvo")), device));
			case "anchorinfo+gift+session+userbaseinfo":
				return s.log("sendGift", sendGift(ub, se, map(body.get("anchorinfo")), map(body.get("gift")), device));
			case "freegiftupdateinfo+session+userbaseinfo":
				return s.log("freeGiftState", freeGiftState(ub, se, device));
			case "anchorinfo+freegiftupdateinfo+session+userbaseinfo":
				return s.log("sendFreeGift", sendFreeGift(ub, se, map(body.get("anchorinfo")),
						map(body.get("freegiftupdateinfo")), device));
		}
		return answer;
	}

	// ------------------------------------------------------------------ gifts

	Map<String, Object> gift(String giftId) {
		return BackendServer.byKey(gifts, "giftId", giftId);
	}

	/** Every gift with its icon (served beside the zips); this area's gifts added to the list. */
	private Map<String, Object> giftList(Map<String, Object> answer) {
		if (answer == null) {
			return null;
		}
		List<Object> l = list(answer.get("list"));
		for (Object g : ownGifts) {
			l.add(BackendServer.giftOut(map(g), 0));
		}
		for (Object o : l) {
			Map<String, Object> g = map(o);
			if (str(g.get("d")).isEmpty()) {
				g.put("d", s.icon(str(g.get("a"))));
			}
		}
		answer.put("list", l);
		return answer;
	}

	/** The zip assets list (appinfo) with the big gifts' frames. */
	private Map<String, Object> withFramesZip(Map<String, Object> answer) {
		if (answer != null && answer.containsKey("list")) {
			List<Object> l = list(answer.get("list"));
			l.add(obj("id", 1001L, "zipurl", s.httpUrl() + "/zip/" + FRAMES_ZIP + ".zip",
					"md5", BackendServer.md5(s.zipFiles.get(FRAMES_ZIP + ".zip")), "updatetime", "2024-01-01 00:00:00"));
			answer.put("list", l);
		}
		return answer;
	}

	/**
	 * ub{a} alone is also the room's online info (ChatFragment.loadFreeGiftCount): the user's free
	 * gifts under "onlineuserinfo".
	 */
	private Map<String, Object> withFreeGifts(Map<String, Object> ub, Map<String, Object> answer) {
		BackendServer.User u = s.users.get(str(ub == null ? null : ub.get("a")));
		if (answer != null && u != null && !u.guest && ub.size() <= 2 && !ub.containsKey("b") && !ub.containsKey("")) {
			Map<String, Object> info = map(answer.get("onlineuserinfo"));
			if (info == null) {
				info = obj();
				answer.put("onlineuserinfo", info);
			}
			info.put("freegiftusersum", (long) freeGifts(u));
		}
		return answer;
	}

	/** The free gifts the user may still send. */
	public int freeGifts(String uid) {
		synchronized (s.lock) {
			return freeGifts(s.user(uid));
		}
	}

	private int freeGifts(BackendServer.User u) {
		Integer n = freeGifts.get(u.uid);
		return n == null ? (int) num(seed.get("freeGifts"), 0) : n;
	}

	/**
	 * The gift object's keys are hidden strings in the app: its values are read by their type (a
	 * text is the gift id, the first whole number the count, the second the send type: 1 = from
	 * the knapsack). A gift that can't be read is answered as such, unless the user can't afford
	 * even the cheapest gift (3006 either way).
	 */
	private Map<String, Object> sendGift(Map<String, Object> ub, Map<String, Object> se, Map<String, Object> anchorinfo,
			Map<String, Object> giftVo, String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null || !str(se.get("d")).equals(s.sessions.get(str(se.get("b"))).token)) {
			return BackendServer.relogin();
		}
		BackendServer.User anchor = s.users.get(str(anchorinfo.get("a")));
		if (anchor == null || !anchor.roomId.equals(str(anchorinfo.get("b")))) {
			return BackendServer.answer(1, "房间不存在");
		}
		String giftId = null;
		List<Long> numbers = new ArrayList<Long>();
		for (Object v : giftVo == null ? new ArrayList<Object>() : giftVo.values()) {
			if (v instanceof String && giftId == null) {
				giftId = (String) v;
			} else if (v instanceof Long) {
				numbers.add((Long) v);
			}
		}
		boolean backpack = numbers.size() > 1 && numbers.get(1) == 1;
		if (!backpack && u.gold < cheapestPrice()) {
			return goldAnswer(BackendServer.answer(3006, "金币不足"), u, null);
		}
		if (giftId == null) {
			return goldAnswer(BackendServer.answer(1, "无法识别所送的礼物"), u, null);
		}
		return giveGift(u, anchor, giftId, numbers.isEmpty() ? 1 : (int) Math.max(1, numbers.get(0)), backpack);
	}

	private long cheapestPrice() {
		long min = Long.MAX_VALUE;
		for (Object g : gifts) {
			if (num(map(g).get("price"), 0) > 0) {
				min = Math.min(min, num(map(g).get("price"), 0));
			}
		}
		return min;
	}

	private static Map<String, Object> goldAnswer(Map<String, Object> a, BackendServer.User u, String giftId) {
		a.put("remainGold", u.gold);
		if (giftId != null) {
			Integer n = u.gifts.get(giftId);
			a.put("remainPackage", (long) (n == null ? 0 : n));
		}
		return a;
	}

	/** A user in a room sends a gift the way sendGift does (tests: another viewer sending). */
	public Map<String, Object> sendGift(String fromUid, String roomId, String giftId, int count) {
		synchronized (s.lock) {
			return giveGift(s.user(fromUid), roomAnchor(roomId), giftId, count, false);
		}
	}

	BackendServer.User roomAnchor(String roomId) {
		for (BackendServer.User a : s.users.values()) {
			if (!roomId.isEmpty() && roomId.equals(a.roomId)) {
				return a;
			}
		}
		throw new IllegalArgumentException("no room " + roomId);
	}

	/**
	 * Charges the gift (gold, or the knapsack when sent from it), tells the room (type 5) and, for
	 * a lucky gift (type 6), draws its multiple: a win pays price * count * multiple back and tells
	 * the room (type 25).
	 */
	Map<String, Object> giveGift(BackendServer.User u, BackendServer.User anchor, String giftId, int count, boolean backpack) {
		Map<String, Object> g = gift(giftId);
		if (g == null) {
			return goldAnswer(BackendServer.answer(1, "礼物不存在"), u, null);
		}
		long price = num(g.get("price"), 0);
		if (backpack) {
			Integer have = u.gifts.get(giftId);
			if (have == null || have < count) {
				return goldAnswer(BackendServer.answer(3005, "背包中数量不足"), u, giftId);
			}
			u.gifts.put(giftId, have - count);
		} else {
			if (u.gold < price * count) {
				return goldAnswer(BackendServer.answer(3006, "金币不足"), u, giftId);
			}
			u.gold -= price * count;
		}
		long before = s.received(anchor.uid, null);
		BackendServer.Gift logged = s.logGift(u.uid, anchor.uid, price * count, count, System.currentTimeMillis());
		growPeach(anchor.roomId, price * count);
		scorePk(anchor, giftId, price * count);
		lightMedals(anchor, before);
		Map<String, Object> m = roomMessage(u, anchor.roomId, 5);
		m.put("gift", obj("a", giftId, "b", (long) count, "c", g.get("name"), "d", s.icon(giftId),
				"f", price, "n", g.get("type")));
		s.pushToRoom(anchor.roomId, 11002, m);
		if (num(g.get("type"), 0) == 6) {
			List<Object> multiples = list(seed.get("luckyMultiples"));
			long multiple = multiples.isEmpty() ? 0 : num(multiples.get(random.nextInt(multiples.size())), 0);
			if (multiple > 0) {
				long prize = price * count * multiple;
				u.gold += prize;
				logged.prize = prize;
				Map<String, Object> lucky = roomMessage(u, anchor.roomId, 25);
				lucky.put("chat2LuckyGift", obj("userId", u.uid, "userName", u.nickname, "anchorUserId", anchor.uid,
						"anchorUserName", anchor.nickname, "giftId", giftId, "giftNum", (long) count,
						"giftTotalGolds", price * count, "prizeValType", 1L, "prizeGold", prize, "prizeMultiple", multiple));
				s.pushToRoom(anchor.roomId, 11002, lucky);
			}
		}
		return goldAnswer(BackendServer.answer(0, ""), u, giftId);
	}

	/** A room message (11002 data) of the given type from user u. */
	Map<String, Object> roomMessage(BackendServer.User u, String roomId, int type) {
		return obj("msgId", String.valueOf(msgIds.incrementAndGet()), "msgType", 2L, "type", (long) type,
				"targetId", roomId, "datetime", System.currentTimeMillis(), "user", s.chatUser(u));
	}

	/** The free-gift timer (type "2" without a count): one more free gift, up to the maximum. */
	private Map<String, Object> freeGiftState(Map<String, Object> ub, Map<String, Object> se, String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		int n = freeGifts(u);
		if (n >= num(seed.get("freeGiftMax"), 99)) {
			return BackendServer.answer(3022, "暂时没有更多免费礼物");
		}
		freeGifts.put(u.uid, n + 1);
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("remainSum", (long) (n + 1));
		return a;
	}

	/** Sends free gifts (freegiftupdateinfo a = count) to the room: type 5 with no gift id. */
	private Map<String, Object> sendFreeGift(Map<String, Object> ub, Map<String, Object> se, Map<String, Object> anchorinfo,
			Map<String, Object> vo, String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null || !str(se.get("d")).equals(s.sessions.get(str(se.get("b"))).token)) {
			return BackendServer.relogin();
		}
		BackendServer.User anchor = roomAnchor(str(anchorinfo.get("b")));
		int count = (int) Math.max(1, num(vo.get("a"), 1));
		int n = freeGifts(u);
		if (n < count) {
			Map<String, Object> a = BackendServer.answer(3005, "免费礼物已用完");
			a.put("remainSum", (long) n);
			return a;
		}
		freeGifts.put(u.uid, n - count);
		Map<String, Object> m = roomMessage(u, anchor.roomId, 5);
		m.put("gift", obj("a", "", "b", (long) count, "f", 0L));
		s.pushToRoom(anchor.roomId, 11002, m);
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("remainSum", (long) (n - count));
		return a;
	}

	// ------------------------------------------------------------------ red packets

	Packet packet(String id) {
		for (Packet p : packets) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** What the user grabbed from a packet, or -1. */
	public long grabbed(String uid, String packetId) {
		synchronized (s.lock) {
			Packet p = packet(packetId);
			long[] g = p == null ? null : p.grabs.get(uid);
			return g == null ? -1 : g[0];
		}
	}

	/** The id of the newest red packet, or null. */
	public String newestPacket() {
		synchronized (s.lock) {
			return packets.isEmpty() ? null : packets.get(packets.size() - 1).id;
		}
	}

	/**
	 * Sends a red packet to a room: redpacketsendvo f = amount, e = number of parts. The amount is
	 * split at random into the parts (each at least 1) and the room is told (type 8).
	 */
	private Map<String, Object> sendRedPacket(Map<String, Object> ub, Map<String, Object> se, Map<String, Object> anchorinfo,
			Map<String, Object> vo, String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		long amount = num(vo.get("f"), 0);
		int count = (int) num(vo.get("e"), 0);
		String roomId = str(anchorinfo.get("b"));
		if (count < 1 || amount < count) {
			return BackendServer.answer(1, "每个红包至少1金币");
		}
		if (u.gold < amount) {
			return BackendServer.answer(3006, "金币不足");
		}
		BackendServer.User anchor = roomAnchor(roomId);
		u.gold -= amount;
		tellRoom(u, newPacket(u.uid, anchor.roomId, amount, count), false);
		return BackendServer.answer(0, "");
	}

	/** Tells the packet's room of it (type 8), with the rain's special effect or without. */
	private void tellRoom(BackendServer.User from, Packet p, boolean specialEffect) {
		Map<String, Object> m = roomMessage(from, p.roomId, 8);
		m.put("redPacketsId", p.id);
		m.put("isShowSpecialEffect", specialEffect);
		s.pushToRoom(p.roomId, 11002, m);
	}

	/** A new red packet in the room, its amount split at random into count parts. */
	private Packet newPacket(String from, String roomId, long amount, int count) {
		Packet p = new Packet();
		p.id = "rp" + (100 + nextPacket++);
		p.from = from;
		p.roomId = roomId;
		p.amount = amount;
		p.count = count;
		p.created = System.currentTimeMillis();
		long left = amount;
		for (int i = count; i > 1; i--) {
			// a part between 1 and twice the even share of what is left, leaving 1 for each other part
			long part = 1 + (long) random.nextInt((int) Math.max(1, Math.min(left - i + 1, 2 * left / i)));
			p.parts.add(part);
			left -= part;
		}
		p.parts.add(left);
		packets.add(p);
		return p;
	}

	private Map<String, Object> packetSummary(Packet p) {
		long last = 0;
		for (long[] g : p.grabs.values()) {
			last = Math.max(last, g[1]);
		}
		String took = p.grabs.size() == p.count ? Math.max(1, (last - p.created) / 1000) + "秒" : "0秒";
		return obj("a", p.id, "c", String.valueOf(p.amount), "e", String.valueOf(p.count), "f", String.valueOf(p.amount),
				"g", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(p.created)), "h", took);
	}

	/**
	 * redpacketsendvo{a id}: grabs a part of the packet (once per user; asked again, the same
	 * grab) and carries the packet's summary too (the rank dialog asks with the same body).
	 * redpacketsendvo{g year}: the user's totals of that year, sent and received, both (the two
	 * history dialogs ask with the same body).
	 */
	private Map<String, Object> redPacket(Map<String, Object> ub, Map<String, Object> se, Map<String, Object> vo, String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		String id = str(vo.get("a"));
		if (!id.isEmpty()) {
			Packet p = packet(id);
			if (p == null) {
				return BackendServer.answer(1, "红包不存在");
			}
			long[] g = p.grabs.get(u.uid);
			if (g == null) {
				if (p.parts.isEmpty()) {
					return BackendServer.answer(6001, "来晚了，红包已被抢完");
				}
				g = new long[] {p.parts.remove(0), System.currentTimeMillis()};
				p.grabs.put(u.uid, g);
				u.gold += g[0];
			}
			Map<String, Object> a = BackendServer.answer(0, "");
			a.put("redpacketreceivevo", obj("packetid", p.id, "packetname", s.user(p.from).nickname, "gold", String.valueOf(g[0])));
			a.put("redpacketsendvo", packetSummary(p));
			return a;
		}
		String year = str(vo.get("g"));
		long sent = 0, received = 0;
		int sentCount = 0, receivedCount = 0, lucky = 0;
		for (Packet p : yearPackets(u, year)) {
			if (p.from.equals(u.uid)) {
				sent += p.amount;
				sentCount++;
			}
			long[] g = p.grabs.get(u.uid);
			if (g != null) {
				received += g[0];
				receivedCount++;
				if (g[0] == luckiest(p)) {
					lucky++;
				}
			}
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("redpacketsendvo", obj("f", String.valueOf(sent), "e", String.valueOf(sentCount)));
		a.put("redpacketreceivevo", obj("gold", String.valueOf(received), "receivecount", String.valueOf(receivedCount),
				"luckycount", String.valueOf(lucky)));
		return a;
	}

	private static long luckiest(Packet p) {
		long max = 0;
		for (long[] g : p.grabs.values()) {
			max = Math.max(max, g[0]);
		}
		return max;
	}

	/** The packets of that year the user sent or grabbed from. */
	private List<Packet> yearPackets(BackendServer.User u, String year) {
		List<Packet> l = new ArrayList<Packet>();
		for (Packet p : packets) {
			String y = new java.text.SimpleDateFormat("yyyy").format(new java.util.Date(p.created));
			if (y.equals(year) && (p.from.equals(u.uid) || p.grabs.containsKey(u.uid))) {
				l.add(p);
			}
		}
		return l;
	}

	/**
	 * page+redpacketsendvo{g year}: the packets the user sent that year, newest first, with the
	 * sent record's keys, and the received record's keys where he grabbed from his own packet (the
	 * sent and the received history ask with the same body; the totals of both come with
	 * redpacketsendvo{g} alone). {a id}: who grabbed the packet and how much ("page"."d").
	 */
	private Map<String, Object> redPacketPage(Map<String, Object> ub, Map<String, Object> se, Map<String, Object> vo, String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		List<Object> d = new ArrayList<Object>();
		String id = str(vo.get("a"));
		if (!id.isEmpty()) {
			Packet p = packet(id);
			if (p == null) {
				return BackendServer.answer(1, "红包不存在");
			}
			long max = luckiest(p);
			for (Map.Entry<String, long[]> g : p.grabs.entrySet()) {
				d.add(obj("packetid", g.getKey(), "packetname", s.user(g.getKey()).nickname, "gold", String.valueOf(g.getValue()[0]),
						"flag", g.getValue()[0] == max ? "1" : "0"));
			}
		} else {
			List<Packet> l = yearPackets(u, str(vo.get("g")));
			for (int i = l.size() - 1; i >= 0; i--) {
				Packet p = l.get(i);
				if (!p.from.equals(u.uid)) {
					continue;
				}
				Map<String, Object> r = packetSummary(p);
				r.put("f", String.valueOf(p.amount));
				List<Object> got = new ArrayList<Object>();
				for (Map.Entry<String, long[]> g : p.grabs.entrySet()) {
					got.add(obj("packetid", g.getKey(), "gold", String.valueOf(g.getValue()[0])));
				}
				r.put("i", got);
				long[] g = p.grabs.get(u.uid);
				if (g != null) {
					r.put("packetid", p.id);
					r.put("packetname", s.user(p.from).nickname);
					r.put("gold", String.valueOf(g[0]));
				}
				d.add(r);
			}
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		Map<String, Object> page = BackendServer.pageOut(1, d.size(), d.size());
		page.put("d", d);
		a.put("page", page);
		return a;
	}

	// ------------------------------------------------------------------ games

	/** The eggs' best prizes ("data": gold egg, then silver egg). */
	private Map<String, Object> hitEggInfo() {
		Map<String, Object> eggs = map(seed.get("eggs"));
		List<Object> data = new ArrayList<Object>();
		for (String egg : new String[] {"5", "9"}) {
			Map<String, Object> e = map(eggs.get(egg));
			data.add(obj("b", 5L, "c", e.get("best"), "l", e.get("bestPrice"), "h", e.get("price")));
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("data", data);
		return a;
	}

	/**
	 * Hits an egg (gamevo e = egg "5" gold / "9" silver, x = series "0"/"1"/"3" = 1/3/10 hits):
	 * each hit costs the egg's price and draws one of its prizes into the knapsack, cars or tools.
	 */
	private Map<String, Object> hitEgg(Map<String, Object> ub, Map<String, Object> se, Map<String, Object> vo, String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		Map<String, Object> egg = map(map(seed.get("eggs")).get(str(vo.get("e"))));
		long hits = num(map(seed.get("eggHits")).get(str(vo.get("x"))), 0);
		if (egg == null || hits < 1) {
			return BackendServer.answer(1, "金蛋不存在");
		}
		long cost = num(egg.get("price"), 0) * hits;
		if (u.gold < cost) {
			return BackendServer.answer(3006, "金币不足");
		}
		u.gold -= cost;
		List<Object> pool = list(egg.get("prizes"));
		List<Object> prizes = new ArrayList<Object>();
		for (int i = 0; i < hits; i++) {
			prizes.add(award(u, map(pool.get(random.nextInt(pool.size()))), str(vo.get("s"))));
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("gamevo", obj("a", "5", "d", cost, "e", str(vo.get("e")), "s", str(vo.get("s"))));
		a.put("list", prizes);
		return a;
	}

	/**
	 * Gives a prize (prizeType 0 car days, 1 gift, 2 tool) and returns it as the games list it:
	 * prizeType with the car, gift or tool under its entity key. A chest won in a room also drops
	 * to the winner there (type 14, with the winner's level and the chest's picture).
	 */
	private Map<String, Object> award(BackendServer.User u, Map<String, Object> prize, String roomId) {
		long type = num(prize.get("prizeType"), 1);
		int num = (int) num(prize.get("num"), 1);
		if (type == 0) {
			int carId = (int) num(prize.get("carId"), 0);
			long days = num(prize.get("days"), num);
			long[] car = u.cars.get(carId);
			long from = car == null ? System.currentTimeMillis() : Math.max(car[0], System.currentTimeMillis());
			u.cars.put(carId, new long[] {from + days * 86400000L, car == null ? 0 : car[1]});
			return obj("prizeType", 0L, "carvo", obj("a", (long) carId, "m", days, "t", s.icon("car_" + carId)));
		}
		if (type == 2) {
			int tool = (int) num(prize.get("toolType"), 0);
			Integer had = u.tools.get(tool);
			u.tools.put(tool, (had == null ? 0 : had) + num);
			if (!roomId.isEmpty() && list(map(seed.get("chestPrizes")).get(String.valueOf(tool))).size() > 0) {
				Map<String, Object> m = roomMessage(u, roomId, 14);
				m.put("to", s.chatUser(u));
				m.put("chest", obj("boxType", (long) tool, "giftType", (long) tool, "giftNum", (long) num, "userId", u.uid,
						"userName", u.nickname, "userLevel", "V" + u.userLevel, "roomId", roomId,
						"boxImageUrl", s.icon("tool_" + tool)));
				s.pushToRoom(roomId, 11002, m);
			}
			return obj("prizeType", 2L, "toolvo", obj("a", (long) tool, "d", s.icon("tool_" + tool),
					"f", (long) num));
		}
		String giftId = str(prize.get("giftId"));
		Integer had = u.gifts.get(giftId);
		u.gifts.put(giftId, (had == null ? 0 : had) + num);
		return obj("prizeType", 1L, "gift", obj("a", giftId, "b", (long) num, "c", gift(giftId).get("name"),
				"d", s.icon(giftId)));
	}

	/** The lucky monkey's panel (activitygameprizeconfvo b = game id): its prizes in slot order. */
	private Map<String, Object> treasureGame(Map<String, Object> vo) {
		Map<String, Object> game = map(seed.get("monkey"));
		if (num(vo.get("b"), 0) != num(game.get("gameId"), 0)) {
			return BackendServer.answer(1, "游戏不存在");
		}
		List<Object> conf = new ArrayList<Object>();
		for (Object o : list(game.get("prizes"))) {
			conf.add(treasureVo(map(o)));
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("activityGamePrizeConf", conf);
		return a;
	}

	private Map<String, Object> treasureVo(Map<String, Object> p) {
		return obj("a", p.get("id"), "b", map(seed.get("monkey")).get("gameId"), "c", p.get("name"),
				"d", s.icon(num(p.get("prizeType"), 1) == 1 ? str(p.get("giftId")) : "tool_" + str(p.get("toolType"))),
				"e", p.get("num"), "j", p.get("prizeType"), "l", p.get("prize"), "m", p.get("name"));
	}

	/** Lucky monkey draws (f = how many): each costs the game's price and lands on one prize. */
	private Map<String, Object> treasure(Map<String, Object> ub, Map<String, Object> se, Map<String, Object> vo, String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		Map<String, Object> game = map(seed.get("monkey"));
		int draws = (int) num(vo.get("f"), 0);
		if (num(vo.get("b"), 0) != num(game.get("gameId"), 0) || draws < 1) {
			return BackendServer.answer(1, "游戏不存在");
		}
		long cost = num(game.get("price"), 0) * draws;
		if (u.gold < cost) {
			return BackendServer.answer(3006, "金币不足");
		}
		u.gold -= cost;
		List<Object> pool = list(game.get("prizes"));
		List<Object> won = new ArrayList<Object>();
		for (int i = 0; i < draws; i++) {
			Map<String, Object> p = map(pool.get(random.nextInt(pool.size())));
			award(u, p, str(vo.get("g")));
			won.add(treasureVo(p));
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("list", won);
		return a;
	}

	// ------------------------------------------------------------------ guards

	private Map<String, long[]> roomGuards(String roomId) {
		Map<String, long[]> m = guards.get(roomId);
		if (m == null) {
			m = new LinkedHashMap<String, long[]>();
			guards.put(roomId, m);
		}
		return m;
	}

	/**
	 * ub + anchorinfo{b}: the room's guards, added to what another area answered for the same body
	 * (the user card): "size" slots, "name", and "list" of GuardVo, gold guards (type 2, level 2)
	 * first, each with the time left.
	 */
	private Map<String, Object> withGuards(String roomId, Map<String, Object> answer) {
		Map<String, Object> g = guards(roomId);
		if (answer == null || num(map(answer.get("result")).get("a"), 1) != 0) {
			return g;
		}
		for (String k : new String[] {"size", "name", "list"}) {
			if (!answer.containsKey(k)) {
				answer.put(k, g.get(k));
			}
		}
		return answer;
	}

	private Map<String, Object> guards(String roomId) {
		BackendServer.User anchor = roomAnchor(roomId);
		long now = System.currentTimeMillis();
		List<Object> gold = new ArrayList<Object>(), silver = new ArrayList<Object>();
		for (Map.Entry<String, long[]> g : roomGuards(roomId).entrySet()) {
			long[] v = g.getValue();
			BackendServer.User u = s.users.get(g.getKey());
			if (u == null || v[2] <= now) {
				continue;
			}
			List<Object> l = v[0] == 2 ? gold : silver;
			Map<String, Object> row = guardVo(u, roomId, v, now);
			row.put("s", (long) (l.size() + 1));
			l.add(row);
		}
		gold.addAll(silver);
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("size", num(map(seed.get("guards")).get("slots"), 10));
		a.put("name", anchor.nickname + "的守护");
		a.put("list", gold);
		return a;
	}

	/** The anchors the user guards and his terms (the Me tab's guard manager), from the rooms' guards. */
	List<Object> guardsOf(BackendServer.User u) {
		List<Object> l = new ArrayList<Object>();
		long now = System.currentTimeMillis();
		for (Map.Entry<String, Map<String, long[]>> r : guards.entrySet()) {
			long[] v = r.getValue().get(u.uid);
			if (v != null && v[2] > now) {
				l.add(guardVo(roomAnchor(r.getKey()), r.getKey(), v, now));
			}
		}
		return l;
	}

	/**
	 * A guard {type, price type, end, work id} as GuardVo reads it: who is the guard (a room's list)
	 * or the anchor guarded (the user's own list); n is the time left in seconds.
	 */
	private static Map<String, Object> guardVo(BackendServer.User who, String roomId, long[] v, long now) {
		return obj("a", v[0] == 2 ? "黄金守护" : "白银守护", "b", v[0], "d", v[2], "e", v[0], "f", v[1], "g", "n",
				"h", v[3], "i", who.uid, "j", who.nickname, "k", who.icon, "m", ((v[2] - now) / 86400000L) + "天",
				"n", (v[2] - now) / 1000, "r", roomId, "t", "V" + who.userLevel);
	}

	/**
	 * The bare request (device block only) is also the guard price list ("list" of GuardVo). The
	 * feed's banners (DynamicArea) have the same body and key: the price list is the encrypted one
	 * (path flag 1, requestIdleApi; the banners' requestBaseConfig is plain).
	 */
	private Map<String, Object> guardPrices(Map<String, Object> answer) {
		if (answer != null && "1".equals(s.requestFlag)) {
			List<Object> l = new ArrayList<Object>();
			for (Map.Entry<String, Object> t : map(map(seed.get("guards")).get("prices")).entrySet()) {
				for (Map.Entry<String, Object> p : map(t.getValue()).entrySet()) {
					l.add(obj("e", Long.valueOf(t.getKey()), "f", Long.valueOf(p.getKey()), "l", num(p.getValue(), 0)));
				}
			}
			answer.put("list", l);
		}
		return answer;
	}

	/**
	 * Buys or renews a guard (guardvo h = work id, -1 for a new one, e = type 1 silver / 2 gold,
	 * f = 1 month / 2 quarter / 3 year): the price is charged (3089 short of gold), the time
	 * added, and the room told (type 23, guardType 1 opened / 2 renewed).
	 */
	private Map<String, Object> buyGuard(Map<String, Object> ub, Map<String, Object> se, Map<String, Object> anchorinfo,
			Map<String, Object> vo, String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		String roomId = str(anchorinfo.get("b"));
		roomAnchor(roomId);
		long type = num(vo.get("e"), 0), priceType = num(vo.get("f"), 0);
		Map<String, Object> prices = map(map(map(seed.get("guards")).get("prices")).get(String.valueOf(type)));
		if (prices == null || !prices.containsKey(String.valueOf(priceType))) {
			return BackendServer.answer(1, "守护不存在");
		}
		long price = num(prices.get(String.valueOf(priceType)), 0);
		if (u.gold < price) {
			return BackendServer.answer(3089, "金币不足，无法开通守护");
		}
		u.gold -= price;
		long days = priceType == 1 ? 30 : priceType == 2 ? 90 : 365;
		long now = System.currentTimeMillis();
		long[] g = roomGuards(roomId).get(u.uid);
		boolean renew = g != null && g[2] > now;
		long from = renew ? g[2] : now;
		roomGuards(roomId).put(u.uid, new long[] {renew ? Math.max(g[0], type) : type, priceType, from + days * 86400000L,
				renew ? g[3] : nextWork++});
		Map<String, Object> m = roomMessage(u, roomId, 23);
		m.put("guardRoomId", roomId);
		m.put("guardType", renew ? 2L : 1L);
		s.pushToRoom(roomId, 11002, m);
		return BackendServer.answer(0, "");
	}

	// ------------------------------------------------------------------ horn

	/**
	 * A horn (roombannedoperationvo{roomid, anchorid, token, msg}, toolvo a = 7 small / 3 big):
	 * one horn tool of that kind is used, or else its price in gold (3089 when neither is there);
	 * the message goes to every room (type 12, chatHorn naming the room it was sent from).
	 */
	private Map<String, Object> sendHorn(Map<String, Object> ub, Map<String, Object> se, Map<String, Object> vo,
			Map<String, Object> toolvo, String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null || !str(vo.get("token")).equals(s.sessions.get(str(se.get("b"))).token)) {
			return BackendServer.relogin();
		}
		int type = (int) num(toolvo.get("a"), 0);
		Map<String, Object> prices = map(seed.get("hornPrices"));
		if (!prices.containsKey(String.valueOf(type)) || str(vo.get("msg")).trim().isEmpty()) {
			return BackendServer.answer(1, "喇叭不存在");
		}
		BackendServer.User anchor = roomAnchor(str(vo.get("roomid")));
		Integer horns = u.tools.get(type);
		long price = num(prices.get(String.valueOf(type)), 0);
		if (horns != null && horns > 0) {
			u.tools.put(type, horns - 1);
		} else if (u.gold >= price) {
			u.gold -= price;
		} else {
			return BackendServer.answer(3089, "金币不足，无法发送喇叭");
		}
		for (BackendServer.User a : s.users.values()) {
			if (a.isAnchor()) {
				Map<String, Object> m = roomMessage(u, a.roomId, 12);
				m.put("chatHorn", obj("roomId", anchor.roomId, "anchorId", anchor.uid, "attentionCount", (long) s.followers(anchor.uid),
						"nickname", anchor.nickname, "userLevel", "V" + anchor.userLevel, "anchorLevel", "S" + anchor.anchorLevel,
						"avatar", anchor.icon, "msg", str(vo.get("msg")), "isAutomatic", "n"));
				s.pushToRoom(a.roomId, 11002, m);
			}
		}
		return BackendServer.answer(0, "");
	}

	// ------------------------------------------------------------------ clock-in and entrance

	private Map<String, long[]> roomClocks(String roomId) {
		Map<String, long[]> m = clocks.get(roomId);
		if (m == null) {
			m = new LinkedHashMap<String, long[]>();
			clocks.put(roomId, m);
		}
		return m;
	}

	/**
	 * ub + se + anchorinfo{b}: one body for the room's entry report, the clock-in state and the
	 * clock-in itself. It answers the user's clock-in record for the room (userpunchrecordvo:
	 * a days in a row, b days in all, c intimacy, d days clocked this month, e clocked today).
	 * Clocking in (once a day: a day more, 10 intimacy) is told from the state query by the
	 * clock-in calendar having asked for the room's records today first. A user in the room with
	 * a VIP car in use has his entrance shown to the room (type 4) once after he joins.
	 */
	private Map<String, Object> roomSession(Map<String, Object> ub, Map<String, Object> se, String roomId, String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		roomAnchor(roomId);
		showEntrance(u, roomId);
		long today = java.time.LocalDate.now().toEpochDay();
		long[] c = roomClocks(roomId).get(u.uid);
		Long shown = calendarShown.get(u.uid + "@" + roomId);
		if (shown != null && shown == today && (c == null || c[3] != today)) {
			c = c == null ? new long[] {0, 0, 0, 0} : c;
			c[1] = c[3] == today - 1 ? c[1] + 1 : 1;
			c[0]++;
			c[2] += 10;
			c[3] = today;
			roomClocks(roomId).put(u.uid, c);
			clockDays(u.uid, roomId).add(System.currentTimeMillis());
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("userpunchrecordvo", obj("a", c == null ? 0L : c[1], "b", c == null ? 0L : c[0], "c", c == null ? 0L : c[2],
				"d", Json.write(new ArrayList<Object>(clockDays(u.uid, roomId))), "e", c != null && c[3] == today ? "y" : "n"));
		return a;
	}

	/** uid@room -> the times of the clock-ins made here */
	private final Map<String, List<Long>> clockDays = new HashMap<String, List<Long>>();

	private List<Long> clockDays(String uid, String roomId) {
		List<Long> l = clockDays.get(uid + "@" + roomId);
		if (l == null) {
			l = new ArrayList<Long>();
			clockDays.put(uid + "@" + roomId, l);
		}
		return l;
	}

	/** The room's clock-in records ("data": a nickname, b days in all, c days in a row, d intimacy). */
	private Map<String, Object> clockRecords(Map<String, Object> ub, Map<String, Object> se, String roomId, String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		calendarShown.put(u.uid + "@" + roomId, java.time.LocalDate.now().toEpochDay());
		List<Object> data = new ArrayList<Object>();
		for (Map.Entry<String, long[]> c : roomClocks(roomId).entrySet()) {
			data.add(obj("a", s.user(c.getKey()).nickname, "b", c.getValue()[0] + "天", "c", c.getValue()[1] + "天",
					"d", String.valueOf(c.getValue()[2])));
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("data", data);
		return a;
	}

	/**
	 * Shows the room the entrance of a user with a VIP car (car type 1) in use, once after he joins
	 * it: type 4 with the car.
	 */
	private void showEntrance(BackendServer.User u, String roomId) {
		java.util.Set<String> members = s.roomMembers(roomId);
		for (java.util.Iterator<String> i = entered.iterator(); i.hasNext();) {
			String e = i.next();
			if (e.endsWith("@" + roomId) && !members.contains(e.substring(0, e.length() - roomId.length() - 1))) {
				i.remove();
			}
		}
		long carId = carInUse(u);
		Map<String, Object> car = BackendServer.byKey(seedCars, "carId", String.valueOf(carId));
		if (members.contains(u.uid) && car != null && num(car.get("type"), 0) == 1 && entered.add(u.uid + "@" + roomId)) {
			Map<String, Object> m = roomMessage(u, roomId, 4);
			map(m.get("user")).put("carId", carId);
			m.put("content", "");
			s.pushToRoom(roomId, 11002, m);
		}
	}

	/**
	 * Test set-up: gives the user the car for days and puts it in use (the cars are the core's
	 * User.cars; buying and using them is MeArea's car body).
	 */
	public void useCar(String uid, int carId, int days) {
		synchronized (s.lock) {
			BackendServer.User u = s.user(uid);
			for (long[] other : u.cars.values()) {
				other[1] = 0;
			}
			u.cars.put(carId, new long[] {System.currentTimeMillis() + days * 86400000L, 1});
		}
	}

	/** Sets the room's red rain to start this many seconds from now and tells the room (9997, seconds "S"). */
	public void startRedRain(String roomId, long seconds) {
		synchronized (s.lock) {
			redRains.put(roomId, System.currentTimeMillis() + seconds * 1000L);
			rainAt(roomId, redRains.get(roomId));
			Map<String, Object> m = roomMessage(roomAnchor(roomId), roomId, 9997);
			m.put("countdownSecond", seconds);
			m.put("countdownType", "S");
			s.pushToRoom(roomId, 11002, m);
		}
	}

	/** The car the user has in use, or -1. */
	public long carInUse(String uid) {
		synchronized (s.lock) {
			return carInUse(s.user(uid));
		}
	}

	static long carInUse(BackendServer.User u) {
		for (Map.Entry<Integer, long[]> c : u.cars.entrySet()) {
			if (c.getValue()[1] == 1 && c.getValue()[0] > System.currentTimeMillis()) {
				return c.getKey();
			}
		}
		return -1;
	}

	// ------------------------------------------------------------------ cars and parking

	private Map<Integer, String[]> roomCarports(String roomId) {
		Map<Integer, String[]> m = carports.get(roomId);
		if (m == null) {
			m = new LinkedHashMap<Integer, String[]>();
			carports.put(roomId, m);
		}
		return m;
	}

	/** The room's parking slots ("list" of carportvo; a slot holds a car for an hour). */
	private Map<String, Object> carports(String roomId) {
		List<Object> l = new ArrayList<Object>();
		long now = System.currentTimeMillis();
		for (Map.Entry<Integer, String[]> p : roomCarports(roomId).entrySet()) {
			String[] v = p.getValue();
			long left = Long.parseLong(v[2]) + 3600000L - now;
			if (left > 0) {
				l.add(obj("a", roomId, "b", v[0], "c", Long.valueOf(v[1]), "d", (long) p.getKey(), "e",
						new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(Long.parseLong(v[2]))),
						"f", 2L, "g", s.user(v[0]).nickname, "h", left / 1000));
			}
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("list", l);
		return a;
	}

	/**
	 * Parks the car in use in a slot (carportvo d = 1-8) for an hour. A slot held by another car is
	 * robbed only by a dearer car. Needs user level 1 (3065). The room is told (type 11; the owner
	 * of a robbed car as type 2 to him).
	 */
	private Map<String, Object> robCarport(Map<String, Object> ub, Map<String, Object> se, Map<String, Object> anchorinfo,
			Map<String, Object> vo, String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		String roomId = str(anchorinfo.get("b"));
		roomAnchor(roomId);
		int slot = (int) num(vo.get("d"), 0);
		if (slot < 1 || slot > 8) {
			return BackendServer.answer(1, "车位不存在");
		}
		if (u.userLevel < 1) {
			return BackendServer.answer(3065, "您的等级不够，不能在此停车");
		}
		long carId = carInUse(u);
		if (carId < 0) {
			return BackendServer.answer(1, "您没有正在使用的座驾");
		}
		long now = System.currentTimeMillis();
		String[] held = roomCarports(roomId).get(slot);
		BackendServer.User robbed = null;
		if (held != null && Long.parseLong(held[2]) + 3600000L > now) {
			if (held[0].equals(u.uid)) {
				return BackendServer.answer(1, "您的座驾已停在这里");
			}
			if (carPrice(carId) <= carPrice(Long.parseLong(held[1]))) {
				return BackendServer.answer(1, DEARER_CAR);
			}
			robbed = s.user(held[0]);
		}
		for (java.util.Iterator<String[]> i = roomCarports(roomId).values().iterator(); i.hasNext();) {
			if (i.next()[0].equals(u.uid)) {
				i.remove();
			}
		}
		roomCarports(roomId).put(slot, new String[] {u.uid, String.valueOf(carId), String.valueOf(now)});
		Map<String, Object> m = roomMessage(u, roomId, 11);
		m.put("carPark", obj("id", carId, "type", robbed == null ? 1L : 2L, "parkTime",
				new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(now)), "golds", carPrice(carId)));
		if (robbed != null) {
			m.put("to", s.chatUser(robbed));
		}
		s.pushToRoom(roomId, 11002, m);
		return BackendServer.answer(0, "");
	}

	private long carPrice(long carId) {
		Map<String, Object> c = BackendServer.byKey(seedCars, "carId", String.valueOf(carId));
		return c == null ? 0 : num(c.get("golds"), 0);
	}

	// ------------------------------------------------------------------ peach plan, PK, red rain, medals, ranking

	private int peachLevel(long exp) {
		List<Object> levels = list(map(seed.get("peach")).get("levels"));
		int level = 0;
		for (int i = 0; i < levels.size(); i++) {
			if (exp >= num(levels.get(i), 0)) {
				level = i;
			}
		}
		return level;
	}

	private void growPeach(String roomId, long gold) {
		Long exp = peaches.get(roomId);
		peaches.put(roomId, (exp == null ? 0 : exp) + gold);
	}

	/**
	 * The room's peach (peachvo b = room): its level from the exp of the gifts received, the exp to
	 * the next level, and ripe ("y") at the ripe level.
	 */
	private Map<String, Object> peach(String roomId) {
		roomAnchor(roomId);
		Long e = peaches.get(roomId);
		long exp = e == null ? 0 : e;
		List<Object> levels = list(map(seed.get("peach")).get("levels"));
		int level = peachLevel(exp);
		long next = level + 1 < levels.size() ? num(levels.get(level + 1), 0) : num(levels.get(level), 0);
		boolean ripe = level >= num(map(seed.get("peach")).get("ripeLevel"), 5);
		int rank = 1;
		for (Map.Entry<String, Long> p : peaches.entrySet()) {
			if (!p.getKey().equals(roomId) && p.getValue() > exp) {
				rank++;
			}
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("peachvo", obj("a", Long.valueOf(str(map(seed.get("peach")).get("giftId"))), "b", roomId, "c", (long) level,
				"d", next, "e", next, "f", exp, "g", exp, "p", next, "q", 0L, "h", (long) rank,
				"i", Math.max(0, next - exp), "j", next, "k", exp, "n", ripe ? "y" : "n", "r", "n"));
		return a;
	}

	/**
	 * Picks the room's ripe peach: the pluck gift (peach gifts) goes to the knapsack, once per user
	 * and ripening. Not ripe: refused; a user without a bound phone: 3174.
	 */
	private Map<String, Object> pickPeach(Map<String, Object> ub, Map<String, Object> se, String roomId, String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		roomAnchor(roomId);
		Long exp = peaches.get(roomId);
		if (peachLevel(exp == null ? 0 : exp) < num(map(seed.get("peach")).get("ripeLevel"), 5)) {
			return BackendServer.answer(1, "蜜桃还没有成熟");
		}
		if (u.mobile.isEmpty()) {
			return BackendServer.answer(3174, "绑定手机后才能摘蜜桃");
		}
		java.util.Set<String> who = picked.get(roomId);
		if (who == null) {
			who = new java.util.HashSet<String>();
			picked.put(roomId, who);
		}
		if (!who.add(u.uid)) {
			return BackendServer.answer(1, PEACH_PICKED);
		}
		String giftId = str(map(seed.get("peach")).get("giftId"));
		int num = (int) num(map(seed.get("peach")).get("pluck"), 1);
		Integer had = u.gifts.get(giftId);
		u.gifts.put(giftId, (had == null ? 0 : had) + num);
		Map<String, Object> a = peach(roomId);
		map(a.get("peachvo")).put("l", (long) num);
		map(a.get("peachvo")).put("m", gift(giftId).get("name"));
		map(a.get("peachvo")).put("o", (long) u.gifts.get(giftId));
		return a;
	}

	/** ub{a} of an anchor in the running PK also carries it (challengevo, time left in ms). */
	private Map<String, Object> withPk(Map<String, Object> ub, Map<String, Object> answer) {
		String uid = str(ub == null ? null : ub.get("a"));
		if (answer != null && pkEnd > System.currentTimeMillis() && (uid.equals(pkChallenger) || uid.equals(pkBeChallenger))) {
			BackendServer.User c = s.user(pkChallenger), b = s.user(pkBeChallenger);
			Map<String, Object> pk = map(seed.get("pk"));
			answer.put("challengevo", obj("a", c.uid, "b", c.nickname, "c", c.icon, "d", c.roomId, "e", pkChallengerGolds,
					"f", b.uid, "g", b.nickname, "h", b.icon, "i", b.roomId, "j", pkBeChallengerGolds, "k", 1L, "l", 1L,
					"m", pk.get("gifts"), "n", pkEnd - System.currentTimeMillis(), "o", "y", "p", 1L, "q", pk.get("giftNames"),
					"r", num(pk.get("minutes"), 0)));
		}
		return answer;
	}

	private Map<String, Object> pkInfo() {
		BackendServer.User c = s.user(pkChallenger), b = s.user(pkBeChallenger);
		return obj("challengerId", c.uid, "challengerRoomId", c.roomId, "challengerAvatar", c.icon, "challengerName", c.nickname,
				"challengerReceiveTotal", pkChallengerGolds, "beChallengerId", b.uid, "beChallengerRoomId", b.roomId,
				"beChallengerAvatar", b.icon, "beChallengerName", b.nickname, "beChallengerReceiveTotal", pkBeChallengerGolds,
				"pkType", 0L, "timeLimit", Math.max(0, pkEnd - System.currentTimeMillis()));
	}

	/** A PK gift for one of the PK's anchors scores for him; both rooms are told (8997). */
	private void scorePk(BackendServer.User anchor, String giftId, long gold) {
		if (pkEnd <= System.currentTimeMillis() || !java.util.Arrays.asList(str(map(seed.get("pk")).get("gifts")).split(",")).contains(giftId)) {
			return;
		}
		if (anchor.uid.equals(pkChallenger)) {
			pkChallengerGolds += gold;
		} else if (anchor.uid.equals(pkBeChallenger)) {
			pkBeChallengerGolds += gold;
		} else {
			return;
		}
		pushPk(8997);
	}

	private void pushPk(int type) {
		for (String uid : new String[] {pkChallenger, pkBeChallenger}) {
			BackendServer.User a = s.user(uid);
			Map<String, Object> m = roomMessage(a, a.roomId, type);
			m.put("chat2ChallengerAll", pkInfo());
			s.pushToRoom(a.roomId, 11002, m);
		}
	}

	/** The PK's time runs out now: both rooms are told the result (8998). */
	public void endPk() {
		synchronized (s.lock) {
			pkEnd = System.currentTimeMillis();
			pushPk(8998);
		}
	}

	/**
	 * When the room's rain starts (and it is still that rain), the rain is over and the room is told
	 * its red packet with the special effect (type 8): the seed's gold in parts, from the anchor,
	 * grabbed as any packet.
	 */
	private void rainAt(String roomId, long start) {
		s.pool.execute(() -> {
			try {
				Thread.sleep(Math.max(0, start - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				return;
			}
			synchronized (s.lock) {
				if (redRains.remove(roomId, start)) {
					Map<String, Object> rain = map(seed.get("redRainPacket"));
					BackendServer.User anchor = roomAnchor(roomId);
					tellRoom(anchor, newPacket(anchor.uid, roomId, num(rain.get("gold"), 0), (int) num(rain.get("parts"), 0)), true);
				}
			}
		});
	}

	/** live{a room}: the room's red rain countdown (e seconds left, f "y" while it runs). */
	private Map<String, Object> withRedRain(Map<String, Object> vo, Map<String, Object> answer) {
		Long start = redRains.get(str(vo == null ? null : vo.get("a")));
		if (start == null) {
			return answer;
		}
		if (answer == null) {
			answer = BackendServer.answer(0, "");
		}
		long left = (start - System.currentTimeMillis()) / 1000;
		Map<String, Object> live = map(answer.get("live"));
		if (live == null) {
			live = obj("a", str(vo.get("a")));
			answer.put("live", live);
		}
		live.put("e", Math.max(0, left));
		live.put("f", left > 0 ? "y" : "n");
		return answer;
	}

	/** The anchor's medals (decoratepackagevo list): lit once the gifts he received reach their gold. */
	private Map<String, Object> medals(String anchorId) {
		long got = s.received(anchorId, null);
		List<Object> l = new ArrayList<Object>();
		for (Object o : list(seed.get("medals"))) {
			Map<String, Object> m = map(o);
			boolean lit = got >= num(m.get("gold"), 0);
			l.add(obj("a", m.get("id"), "b", m.get("name"), "c", s.icon("medal_" + str(m.get("id"))),
					"d", s.icon("medal_" + str(m.get("id"))), "f", 1L, "g", lit ? "y" : "n",
					"j", m.get("remark"), "k", 1L));
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("list", l);
		return a;
	}

	/** A gift that lights one of the anchor's medals tells his room to reload them (9993). */
	private void lightMedals(BackendServer.User anchor, long before) {
		long after = s.received(anchor.uid, null);
		for (Object o : list(seed.get("medals"))) {
			long gold = num(map(o).get("gold"), 0);
			if (before < gold && after >= gold) {
				s.pushToRoom(anchor.roomId, 11002, roomMessage(anchor, anchor.roomId, 9993));
				return;
			}
		}
	}

	/**
	 * ub{a = anchor} + page is also the activity-anchor ranking (midsummernightvo): the anchors by
	 * the gold of the gifts they received, a = this anchor's total.
	 */
	private Map<String, Object> withActAnchors(Map<String, Object> ub, Map<String, Object> page, Map<String, Object> answer) {
		// the car list of the same body: each car with its picture (served beside the zips), and a
		// car not bought as the app's car screens read it: status 3 (1 bought, 2 run out)
		if (answer != null && map(answer.get("page")) != null) {
			for (Object o : list(map(answer.get("page")).get("d"))) {
				Map<String, Object> c = map(o);
				if (c != null && c.containsKey("a") && str(c.get("t")).isEmpty()) {
					c.put("t", s.icon("car_" + str(c.get("a"))));
				}
				if (c != null && c.containsKey("a") && num(c.get("j"), -1) == 0 && str(c.get("i")).isEmpty()) {
					c.put("j", 3L);
				}
			}
		}
		BackendServer.User anchor = s.users.get(str(ub == null ? null : ub.get("a")));
		if (answer == null || anchor == null || !anchor.isAnchor()) {
			return answer;
		}
		Map<String, Long> received = new LinkedHashMap<String, Long>();
		for (BackendServer.Gift g : s.giftLog) {
			received.merge(g.to, g.gold, Long::sum);
		}
		List<Map.Entry<String, Long>> all = new ArrayList<Map.Entry<String, Long>>(received.entrySet());
		java.util.Collections.sort(all, (x, y) -> Long.compare(y.getValue(), x.getValue()));
		int from = (BackendServer.pageNum(page) - 1) * BackendServer.pageLimit(page);
		List<Object> rank = new ArrayList<Object>();
		for (int i = from; i < all.size() && i < from + BackendServer.pageLimit(page); i++) {
			BackendServer.User u = s.user(all.get(i).getKey());
			rank.add(obj("n", (long) (i + 1), "m", u.uid, "j", u.nickname, "k", u.icon, "l", all.get(i).getValue()));
		}
		answer.put("midsummernightvo", obj("a", s.received(anchor.uid, null), "b", "y", "c", rank,
				"d", "按收到礼物的金币排列的主播", "g", String.valueOf(all.size())));
		return answer;
	}

	// ------------------------------------------------------------------ tools and chests

	/**
	 * The colour of the n-th served picture: hues spread by the golden ratio, dark and light in turn,
	 * so pictures shown side by side (a bag of gifts and tools, the cars) differ.
	 */
	private static Color hue(int n) {
		return Color.getHSBColor((float) (n * 0.618034 % 1), 0.75f, n % 2 == 0 ? 0.5f : 0.8f);
	}

	/** Test setup: the user has checked in today (the knapsack's tools are listed then). */
	public void checkedInToday(String uid) {
		synchronized (s.lock) {
			s.user(uid).lastCheckin = java.time.LocalDate.now().toString();
		}
	}

	/** How many of a tool (by type) the user holds. */
	public int tools(String uid, int type) {
		synchronized (s.lock) {
			Integer n = s.user(uid).tools.get(type);
			return n == null ? 0 : n;
		}
	}

	public void setTools(String uid, int type, int count) {
		synchronized (s.lock) {
			s.user(uid).tools.put(type, count);
		}
	}

	/** How many of a gift the user holds in the knapsack. */
	public int knapsackGifts(String uid, String giftId) {
		synchronized (s.lock) {
			Integer n = s.user(uid).gifts.get(giftId);
			return n == null ? 0 : n;
		}
	}

	/**
	 * The tool knapsack (ub+se, listed while today's check-in is done): this area's tools (chests,
	 * horns) the user holds added to the list.
	 */
	private Map<String, Object> withTools(Map<String, Object> ub, Map<String, Object> answer) {
		BackendServer.User u = s.users.get(str(ub == null ? null : ub.get("a")));
		if (answer == null || u == null || !"y".equals(answer.get("flag")) || !answer.containsKey("list")) {
			return answer;
		}
		List<Object> l = list(answer.get("list"));
		for (Map.Entry<Integer, Integer> t : u.tools.entrySet()) {
			Map<String, Object> tool = BackendServer.byKey(list(seed.get("tools")), "type", String.valueOf(t.getKey()));
			if (tool != null && t.getValue() > 0 && BackendServer.byKey(l, "a", String.valueOf(t.getKey())) == null) {
				l.add(obj("a", (long) t.getKey(), "b", tool.get("name"), "c", tool.get("info"),
						"d", s.icon("tool_" + t.getKey()), "e", tool.get("gold"),
						"f", (long) t.getValue(), "g", tool.get("buyAble")));
			}
		}
		answer.put("list", l);
		return answer;
	}

	/** sysconfvo{a code}: "open_box_conf" says whether opening a chest is free (b); it is not. */
	private Object sysConfig(Map<String, Object> vo, Object answer) {
		if (vo == null || !"open_box_conf".equals(str(vo.get("a")))) {
			return answer;
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("sysconfvo", obj("a", "open_box_conf", "b", false));
		return s.log("openBoxConfig", a);
	}

	/**
	 * Uses a tool (toolvo a = type) in a room: a chest (5, 8, 9, 10) is opened, its prize drawn
	 * from the chest's pool goes to the knapsack and the room is told (type 14, to the opener).
	 */
	private Map<String, Object> useTool(Map<String, Object> ub, Map<String, Object> se, Map<String, Object> anchorinfo,
			Map<String, Object> toolvo, String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null || !str(se.get("d")).equals(s.sessions.get(str(se.get("b"))).token)) {
			return BackendServer.relogin();
		}
		int type = (int) num(toolvo.get("a"), 0);
		List<Object> pool = list(map(seed.get("chestPrizes")).get(String.valueOf(type)));
		if (pool.isEmpty()) {
			return BackendServer.answer(1, "该道具不能在这里使用");
		}
		Integer have = u.tools.get(type);
		if (have == null || have < 1) {
			return BackendServer.answer(3005, NO_CHEST);
		}
		u.tools.put(type, have - 1);
		Map<String, Object> prize = map(pool.get(random.nextInt(pool.size())));
		String giftId = str(prize.get("giftId"));
		int num = (int) num(prize.get("num"), 1);
		Integer had = u.gifts.get(giftId);
		u.gifts.put(giftId, (had == null ? 0 : had) + num);
		String roomId = str(anchorinfo.get("b"));
		if (!roomId.isEmpty()) {
			Map<String, Object> m = roomMessage(u, roomId, 14);
			m.put("to", s.chatUser(u));
			m.put("chest", obj("boxType", (long) type, "giftType", 1L, "giftId", Long.valueOf(giftId), "giftNum", (long) num,
					"userId", u.uid, "userName", u.nickname, "userLevel", "V" + u.userLevel, "roomId", roomId,
					"boxImageUrl", s.icon("tool_" + type),
					"msg", gift(giftId).get("name") + " x" + num, "prizeImageUrl", s.icon(giftId)));
			s.pushToRoom(roomId, 11002, m);
		}
		return BackendServer.answer(0, "");
	}

	// ------------------------------------------------------------------ files

	/**
	 * The animations' frames the app reads from its files: gift/gift_<id>/ for the big gifts and
	 * act/act_<n>/ for the room's effects (guards, lucky gifts, peach), as <n>.mt files: small
	 * frames of changing colour, each a PNG behind the 6-byte "9mitao" header the app's frame
	 * loader skips.
	 */
	private byte[] framesZip() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zo = new ZipOutputStream(bytes);
		Map<String, Object> frames = map(seed.get("frames"));
		for (Map.Entry<String, Object> e : frames.entrySet()) {
			for (int i = 1; i <= num(e.getValue(), 0); i++) {
				zo.putNextEntry(new ZipEntry(e.getKey() + "/" + i + ".mt"));
				zo.write("9mitao".getBytes(StandardCharsets.US_ASCII));
				zo.write(DynamicArea.picture(32, 32, new Color(i * 0x304050)));
				zo.closeEntry();
			}
		}
		zo.close();
		return bytes.toByteArray();
	}
}
