/*
 * Backend stand-in (test code): the Me tab's requests. The user's own profile gains his cars,
 * medals and guards (GamesArea's) and his score points; the daily check-in, wearing medals, using, buying and
 * renewing cars, the score draw and the growth centre's level-up lists. Seeded from me.json
 * beside this file (cars and their prices from seed.json).
 *
 * Several of the app's calls send byte-identical bodies to paths the app no longer names, so they
 * are told apart here only by state:
 * - ub{a}+se{b}: user info, score, check-in info, the check-in itself, medals (and the core's tool
 *   knapsack). One answer carries what each caller reads. The day's check-in is taken by the
 *   user's first such request of the day (the check-in info is sent on every start, before the
 *   check-in); that session is the one shown the check-in ("flag" n, the six days) and its prize
 *   ("signinfovo"). "list" holds the six days while the check-in is shown, else the user's medals
 *   if he has any, else what the core put there (tools).
 * - ub{a}+se{b}+carvo{a}: using a car and buying or renewing it for oneself. A car the user does
 *   not hold (or that ran out) is bought; one he holds and does not use is put in use; the one in
 *   use is renewed.
 */
package backend;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static backend.Json.list;
import static backend.Json.map;
import static backend.Json.num;
import static backend.Json.obj;
import static backend.Json.str;

public class MeArea implements Area {
	/** The message of a score draw without enough points. */
	public static final String NOT_ENOUGH_POINTS = "积分不足";
	/** The start of a score draw's prize text. */
	public static final String WON = "恭喜获得：";
	private static final long DAY = 86400000L;

	private final BackendServer s;
	private final List<Object> cars, medalTypes, prizes, checkinPrizes;
	private final long drawCost;
	private final Random random;
	/** uid -> medal id -> {end time in ms, worn 1/0} */
	private final Map<String, Map<Integer, long[]>> medals = new HashMap<String, Map<Integer, long[]>>();
	private final Map<String, Long> points = new HashMap<String, Long>();
	/** level-ups: {uid, level, time in ms} */
	private final List<Object[]> upgrades = new ArrayList<Object[]>();
	/** uid -> the session that took the user's check-in today */
	private final Map<String, String> checkinSession = new HashMap<String, String>();

	public MeArea(BackendServer s) throws IOException {
		this.s = s;
		cars = list(map(Json.parse(BackendServer.readSeed())).get("cars"));
		Map<String, Object> seed = map(Json.parse(BackendServer.readData("me.json")));
		long now = System.currentTimeMillis();
		medalTypes = list(seed.get("medals"));
		for (Map.Entry<String, Object> e : map(seed.get("userMedals")).entrySet()) {
			Map<Integer, long[]> own = new LinkedHashMap<Integer, long[]>();
			for (Object o : list(e.getValue())) {
				Map<String, Object> m = map(o);
				own.put((int) num(m.get("id"), 0), new long[] {now + num(m.get("days"), 0) * DAY, Json.bool(m.get("inUse")) ? 1 : 0});
			}
			medals.put(e.getKey(), own);
		}
		for (Map.Entry<String, Object> e : map(seed.get("points")).entrySet()) {
			points.put(e.getKey(), num(e.getValue(), 0));
		}
		Map<String, Object> draw = map(seed.get("draw"));
		drawCost = num(draw.get("cost"), 10);
		random = new Random(num(draw.get("seed"), 1));
		prizes = list(draw.get("prizes"));
		checkinPrizes = list(seed.get("checkinPrizes"));
		for (Map.Entry<String, Object> e : map(seed.get("checkins")).entrySet()) {
			BackendServer.User u = s.users.get(e.getKey());
			if (u != null) {
				u.checkinDays = (int) num(map(e.getValue()).get("days"), 0);
				u.lastCheckin = LocalDate.now().minusDays(num(map(e.getValue()).get("daysAgo"), 0)).toString();
			}
		}
		for (Object o : list(seed.get("upgrades"))) {
			Map<String, Object> m = map(o);
			upgrades.add(new Object[] {str(m.get("uid")), (int) num(m.get("level"), 0), now - num(m.get("daysAgo"), 0) * DAY});
		}
	}

	@Override
	public Object answer(String shape, Map<String, Object> body, String device, Object answer) {
		Map<String, Object> ub = map(body.get("userbaseinfo"));
		Map<String, Object> se = map(body.get("session"));
		switch (shape) {
			case "session+userbaseinfo":
				// with the IM token it is the gift knapsack
				return str(se.get("d")).isEmpty() ? own(ub, se, device, map(answer)) : answer;
			case "decoratepackagevo+session+userbaseinfo":
				return s.log("medalWear", wear(ub, se, device, map(body.get("decoratepackagevo"))));
			case "carvo+session+userbaseinfo":
				// a receiver ("l") makes it a gift to another user, not this area's
				return map(body.get("carvo")).containsKey("l") ? answer : car(ub, se, device, map(body.get("carvo")));
			case "page+userbaseinfo":
				return carStates(answer);
			case "lotteryvo+session+userbaseinfo":
				return s.log("scoreDraw", draw(ub, se, device, num(map(body.get("lotteryvo")).get("b"), 1)));
			case "growthvo":
				return s.log("growth", growth(map(body.get("growthvo"))));
			default:
				return answer;
		}
	}

	// ------------------------------------------------------------------ ub{a}+se{b}

	/** Adds the user's own profile extras, score, check-in and medals to the core's answer. */
	private Map<String, Object> own(Map<String, Object> ub, Map<String, Object> se, String device, Map<String, Object> a) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null || a == null) {
			return a;
		}
		String sid = str(se.get("b"));
		boolean took = takeCheckin(u, sid);
		Map<String, Object> info = map(a.get("anchorinfo"));
		if (info != null) {
			info.put("a17", medalItems(u));
			info.put("a18", carItems(u));
			info.put("a20", s.area(GamesArea.class).guardsOf(u));
		}
		a.put("lotteryvo", obj("a", point(u)));
		boolean shown = sid.equals(checkinSession.get(u.uid)) && LocalDate.now().toString().equals(u.lastCheckin);
		a.put("flag", shown ? "n" : "y");
		a.remove("signinfovo");
		if (shown) {
			a.put("list", checkinDays(u));
			a.put("signinfovo", checkinVo(u, checkinPrizes.get((u.checkinDays - 1) % checkinPrizes.size()), true));
		} else if (!medalItems(u).isEmpty()) {
			a.put("list", medalItems(u));
		}
		if (took) {
			s.log("checkin", a);
		}
		return a;
	}

	/** The day's check-in on the user's first request of the day: the run goes on from yesterday. */
	private boolean takeCheckin(BackendServer.User u, String sid) {
		String today = LocalDate.now().toString();
		if (u.guest || checkinPrizes.isEmpty() || today.equals(u.lastCheckin)) {
			return false;
		}
		u.checkinDays = LocalDate.now().minusDays(1).toString().equals(u.lastCheckin) ? u.checkinDays + 1 : 1;
		u.lastCheckin = today;
		checkinSession.put(u.uid, sid);
		Map<String, Object> p = map(checkinPrizes.get((u.checkinDays - 1) % checkinPrizes.size()));
		if (num(p.get("prizeType"), 0) == 1) {
			u.gifts.merge(str(p.get("prizeId")), (int) num(p.get("number"), 1), Integer::sum);
		} else if (num(p.get("prizeType"), 0) == 2) {
			extendCar(u, (int) num(p.get("prizeId"), 0), num(p.get("number"), 1));
		}
		return true;
	}

	/** The six days of the current run: those before today checked in ("e"), today and later open. */
	private List<Object> checkinDays(BackendServer.User u) {
		int today = (u.checkinDays - 1) % 6;
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; i < 6; i++) {
			l.add(checkinVo(u, checkinPrizes.get(i % checkinPrizes.size()), i < today));
		}
		return l;
	}

	private static Map<String, Object> checkinVo(BackendServer.User u, Object prize, boolean signed) {
		Map<String, Object> p = map(prize);
		return obj("a", u.uid, "b", p.get("prizeType"), "c", p.get("prizeType"), "d", p.get("prizeId"),
				"e", signed ? "y" : null, "f", "", "g", p.get("msg"), "h", p.get("number"));
	}

	private long point(BackendServer.User u) {
		Long p = points.get(u.uid);
		return p == null ? 0 : p;
	}

	private List<Object> medalItems(BackendServer.User u) {
		List<Object> l = new ArrayList<Object>();
		Map<Integer, long[]> own = medals.get(u.uid);
		if (own == null) {
			return l;
		}
		long now = System.currentTimeMillis();
		for (Map.Entry<Integer, long[]> e : own.entrySet()) {
			Map<String, Object> type = BackendServer.byKey(medalTypes, "id", String.valueOf(e.getKey()));
			if (type == null || e.getValue()[0] < now) {
				continue;
			}
			l.add(obj("a", (long) e.getKey(), "b", type.get("name"), "c", "", "d", "", "e", 1L, "f", 1L, "g", "",
					"h", "", "i", date(e.getValue()[0]), "j", type.get("remark"), "k", 1L,
					"l", e.getValue()[1] == 1 ? "y" : "n"));
		}
		return l;
	}

	/** The cars the user holds, the one in use first (the Me tab shows the first one's icon). */
	private List<Object> carItems(BackendServer.User u) {
		List<Object> l = new ArrayList<Object>();
		long now = System.currentTimeMillis();
		for (Map.Entry<Integer, long[]> e : u.cars.entrySet()) {
			Map<String, Object> c = BackendServer.byKey(cars, "carId", String.valueOf(e.getKey()));
			long left = e.getValue()[0] - now;
			if (c == null || left <= 0) {
				continue;
			}
			Map<String, Object> item = obj("a", c.get("carId"), "b", c.get("name"), "c", c.get("type"), "d", c.get("golds"),
					"e", c.get("money"), "f", c.get("days"), "i", date(e.getValue()[0]), "j", 1L, "q", e.getValue()[1],
					"r", (left + DAY - 1) / DAY, "s", (left / DAY) + "天", "t", carImage(c.get("carId")));
			l.add(e.getValue()[1] == 1 ? 0 : l.size(), item);
		}
		return l;
	}

	/** The car's picture address on this server (the games area serves one picture a car). */
	private String carImage(Object carId) {
		return s.icon("car_" + str(carId));
	}

	private static String date(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	// ------------------------------------------------------------------ medals

	/** decoratepackagevo{a id, l y/n}: wears or takes off one of the user's medals. */
	private Map<String, Object> wear(Map<String, Object> ub, Map<String, Object> se, String device, Map<String, Object> vo) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		Map<Integer, long[]> own = medals.get(u.uid);
		long[] medal = own == null ? null : own.get((int) num(vo.get("a"), 0));
		if (medal == null || medal[0] < System.currentTimeMillis()) {
			return BackendServer.answer(3201, "您没有这枚勋章");
		}
		medal[1] = "y".equals(str(vo.get("l"))) ? 1 : 0;
		return BackendServer.answer(0, "");
	}

	// ------------------------------------------------------------------ cars

	private void extendCar(BackendServer.User u, int carId, long days) {
		long now = System.currentTimeMillis();
		long[] own = u.cars.get(carId);
		if (own == null) {
			u.cars.put(carId, new long[] {now + days * DAY, 0});
		} else {
			own[0] = Math.max(own[0], now) + days * DAY;
		}
	}

	/** carvo{a}: use a held car, renew the one in use, or buy one; 3006 when the gold is short. */
	private Map<String, Object> car(Map<String, Object> ub, Map<String, Object> se, String device, Map<String, Object> vo) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		int carId = (int) num(vo.get("a"), 0);
		Map<String, Object> c = BackendServer.byKey(cars, "carId", String.valueOf(carId));
		if (c == null) {
			return BackendServer.answer(3007, "座驾不存在");
		}
		long[] own = u.cars.get(carId);
		boolean held = own != null && own[0] > System.currentTimeMillis();
		if (held && own[1] == 0) {
			for (long[] other : u.cars.values()) {
				other[1] = 0;
			}
			own[1] = 1;
			return map(s.log("carUse", BackendServer.answer(0, "")));
		}
		long price = num(c.get("golds"), 0);
		if (u.gold < price) {
			return map(s.log("carRefused", BackendServer.answer(3006, "金币不足")));
		}
		u.gold -= price;
		extendCar(u, carId, num(c.get("days"), 30));
		return map(s.log(held ? "carRenew" : "carBuy", BackendServer.answer(0, "")));
	}

	/**
	 * The core's car list (page."d") in the statuses the car screens read: 1 held, 2 ran out,
	 * 3 never held (the market sells 2 and 3).
	 */
	private Object carStates(Object answer) {
		Map<String, Object> page = map(map(answer) == null ? null : map(answer).get("page"));
		for (Object o : list(page == null ? null : page.get("d"))) {
			Map<String, Object> c = map(o);
			if (c != null && num(c.get("j"), 0) == 0) {
				c.put("j", 3L);
			}
			if (c != null) {
				c.put("t", carImage(c.get("a")));
			}
		}
		return answer;
	}

	// ------------------------------------------------------------------ score draw

	/** lotteryvo{b = draws}: each draw costs drawCost points; the prizes are given at once. */
	private Map<String, Object> draw(Map<String, Object> ub, Map<String, Object> se, String device, long times) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		if (times <= 0 || point(u) < times * drawCost) {
			return BackendServer.answer(3301, NOT_ENOUGH_POINTS);
		}
		points.put(u.uid, point(u) - times * drawCost);
		long total = 0;
		for (Object p : prizes) {
			total += num(map(p).get("weight"), 1);
		}
		Map<String, Integer> won = new LinkedHashMap<String, Integer>();
		long prizeType = 0;
		for (int i = 0; i < times; i++) {
			long r = (long) (random.nextDouble() * total);
			Map<String, Object> p = null;
			for (Object o : prizes) {
				p = map(o);
				r -= num(p.get("weight"), 1);
				if (r < 0) {
					break;
				}
			}
			long type = num(p.get("type"), 0);
			if (type == 0) {
				continue;
			}
			prizeType = Math.max(prizeType, type);
			won.merge(str(p.get("msg")), 1, Integer::sum);
			if (type == 1) {
				u.gifts.merge(str(p.get("giftId")), (int) num(p.get("number"), 1), Integer::sum);
			} else if (type == 2) {
				u.gold += num(p.get("gold"), 0);
			} else if (type == 3) {
				extendCar(u, (int) num(p.get("carId"), 0), num(p.get("days"), 1));
			}
		}
		StringBuilder msg = new StringBuilder();
		for (Map.Entry<String, Integer> e : won.entrySet()) {
			msg.append(msg.length() == 0 ? "" : "、").append(e.getKey()).append(e.getValue() > 1 ? "（" + e.getValue() + "次）" : "");
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("lotteryvo", obj("a", point(u), "b", times, "c", won.isEmpty() ? "很遗憾，这次没有中奖" : WON + msg,
				"d", won.isEmpty() ? 0L : 1L, "e", prizeType));
		return a;
	}

	// ------------------------------------------------------------------ growth centre

	/**
	 * growthvo{a type, b uid}: type 1 the user's own level-ups, type 2 everyone's, newest first,
	 * each with its rank among those who reached that level ("list", LevelHistUserVo).
	 */
	private Map<String, Object> growth(Map<String, Object> vo) {
		String uid = str(vo.get("b"));
		boolean mine = num(vo.get("a"), 2) == 1;
		List<Object[]> found = new ArrayList<Object[]>();
		for (Object[] up : upgrades) {
			if ((!mine || up[0].equals(uid)) && s.users.containsKey((String) up[0])) {
				found.add(up);
			}
		}
		Collections.sort(found, (x, y) -> Long.compare((Long) y[2], (Long) x[2]));
		List<Object> l = new ArrayList<Object>();
		for (Object[] up : found) {
			int rank = 1;
			for (Object[] other : upgrades) {
				if (other[1].equals(up[1]) && (Long) other[2] < (Long) up[2]) {
					rank++;
				}
			}
			BackendServer.User u = s.users.get((String) up[0]);
			l.add(obj("a", u.uid, "b", "V" + up[1], "c", (long) rank, "d", u.icon, "e", up[2], "f", u.nickname));
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("list", l);
		return a;
	}
}
