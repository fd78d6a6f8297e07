/*
 * Backend stand-in (test code): the home area's requests. The home page banner (gwfilesvo with
 * showPage 0), the watch history (the paged session body that the follow list shares), follow
 * and unfollow (anchorinfo{a, j} with the session), and the rankings and room scoreboards
 * (rank{typeid, kind[, touserid]} + page), summed per period from the stand-in's gift log (seeded from home.json).
 * The channel grid, the typed channels and the search are BackendServer's kind/anchor pages.
 */
package backend;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Json.list;
import static backend.Json.map;
import static backend.Json.num;
import static backend.Json.obj;
import static backend.Json.str;

public class HomeArea implements Area {
	/** The message of a follow of oneself. */
	public static final String FOLLOW_SELF = "不能关注自己";

	/**
	 * The follow and fans lists ask for the whole list in one page (2000 rows); the watch history
	 * pages by 10. Their bodies are the same otherwise.
	 */
	private static final int WHOLE_LIST = 1000;

	private final BackendServer server;
	private final List<Object> banners;

	public HomeArea(BackendServer server) throws IOException {
		this.server = server;
		BackendServer.KNOWN.add("rank");
		Map<String, Object> seed = map(Json.parse(BackendServer.readData("home.json")));
		banners = list(seed.get("banners"));
		long now = System.currentTimeMillis();
		for (Object o : list(seed.get("giftLog"))) {
			Map<String, Object> m = map(o);
			server.logGift(str(m.get("from")), str(m.get("to")), num(m.get("gold"), 0), num(m.get("count"), 1),
					now - num(m.get("daysAgo"), 0) * 86400000L).prize = num(m.get("prize"), 0);
		}
	}

	@Override
	public Object answer(String shape, Map<String, Object> body, String device, Object answer) {
		Map<String, Object> ub = map(body.get("userbaseinfo"));
		Map<String, Object> se = map(body.get("session"));
		Map<String, Object> page = map(body.get("page"));
		switch (shape) {
			case "gwfilesvo":
				Map<String, Object> vo = map(body.get("gwfilesvo"));
				if (answer == null && num(vo.get("n"), -1) == 0) {
					return server.log("homeBanner", banners(vo));
				}
				break;
			case "page+session+userbaseinfo":
				if (BackendServer.pageLimit(page) < WHOLE_LIST) {
					return server.log("watchHistory", watchHistory(ub, se, page, device));
				}
				break;
			case "anchorinfo+session+userbaseinfo":
				// the follow body's anchorinfo has just the anchor and the flag (profile edits
				// and room checks share the shape)
				Map<String, Object> target = map(body.get("anchorinfo"));
				if (target.keySet().equals(new HashSet<String>(Arrays.asList("a", "j")))) {
					return server.log("follow", follow(ub, se, target, device));
				}
				break;
			case "page+rank":
				Map<String, Object> rank = map(body.get("rank"));
				if (!str(rank.get("touserid")).isEmpty()) {
					return server.log("scoreboard", scoreboard(rank, page));
				}
				return server.log("ranking", ranking(rank, page));
		}
		return answer;
	}

	/** The banners of the page and type asked for that are running now. */
	private Map<String, Object> banners(Map<String, Object> vo) {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		List<Object> l = new ArrayList<Object>();
		for (Object o : banners) {
			Map<String, Object> b = map(o);
			if (num(b.get("showPage"), 0) != num(vo.get("n"), 0) || !str(b.get("bannerType")).equals(str(vo.get("m")))
					|| now.compareTo(str(b.get("beginTime"))) < 0 || now.compareTo(str(b.get("endTime"))) > 0) {
				continue;
			}
			l.add(obj("a", b.get("title"), "b", b.get("url"), "d", b.get("image"), "e", b.get("titleColor"),
					"f", b.get("mediaType"), "h", b.get("content"), "i", b.get("contentColor"), "j", b.get("beginTime"),
					"k", b.get("endTime"), "m", b.get("bannerType"), "n", b.get("showPage"), "o", 1L));
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("list", l);
		return a;
	}

	/**
	 * The rooms the user's uploaded play history names, newest first, each room once, as the
	 * anchors of those rooms (with the time under "r").
	 */
	private Map<String, Object> watchHistory(Map<String, Object> ub, Map<String, Object> se, Map<String, Object> page,
			String device) {
		BackendServer.User u = server.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>(u.history);
		// uploads are appended in order, so among equal times the later one is the newer
		Collections.reverse(entries);
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(entries);
		Collections.sort(sorted, (x, y) -> str(y.get("d")).compareTo(str(x.get("d"))));
		Set<String> rooms = new LinkedHashSet<String>();
		List<Object> all = new ArrayList<Object>();
		for (Map<String, Object> h : sorted) {
			String roomId = str(h.get("a"));
			BackendServer.User anchor = anchorOfRoom(roomId);
			if (anchor != null && rooms.add(roomId)) {
				Map<String, Object> info = server.anchorinfo(anchor, u);
				info.put("r", str(h.get("d")));
				all.add(info);
			}
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("data", pageOf(all, page));
		a.put("page", BackendServer.pageOut(BackendServer.pageNum(page), BackendServer.pageLimit(page), all.size()));
		return a;
	}

	private BackendServer.User anchorOfRoom(String roomId) {
		for (BackendServer.User u : server.users.values()) {
			if (u.isAnchor() && u.roomId.equals(roomId)) {
				return u;
			}
		}
		return null;
	}

	/** anchorinfo{a = the anchor, j = 1 follow / 0 unfollow} for the session's user. */
	private Map<String, Object> follow(Map<String, Object> ub, Map<String, Object> se, Map<String, Object> target,
			String device) {
		BackendServer.User u = server.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		String uid = str(target.get("a"));
		if (!server.users.containsKey(uid)) {
			return BackendServer.answer(3003, "主播不存在");
		}
		if (uid.equals(u.uid)) {
			return BackendServer.answer(3004, FOLLOW_SELF);
		}
		if (num(target.get("j"), 0) == 1) {
			u.follows.add(uid);
		} else {
			u.follows.remove(uid);
		}
		return BackendServer.answer(0, "");
	}

	/** Start of the period kind d (today), w (7 days), m (30 days), t (all) in ms. */
	private static long since(String kind) {
		Calendar c = Calendar.getInstance();
		switch (kind) {
			case "d":
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				return c.getTimeInMillis();
			case "w":
				return c.getTimeInMillis() - 7 * 86400000L;
			case "m":
				return c.getTimeInMillis() - 30 * 86400000L;
			default:
				return Long.MIN_VALUE;
		}
	}

	/**
	 * rank{typeid, kind}: 1 anchors by gold received (under "q"), 2 givers by gold spent ("t"),
	 * 4 anchors by gifts counted ("a11"), 5 anchors by prize gold won in their rooms ("a21").
	 */
	private Map<String, Object> ranking(Map<String, Object> rank, Map<String, Object> page) {
		int type = (int) num(rank.get("typeid"), 0);
		String key = type == 1 ? "q" : type == 2 ? "t" : type == 4 ? "a11" : type == 5 ? "a21" : null;
		Map<String, Long> sums = new LinkedHashMap<String, Long>();
		long since = since(str(rank.get("kind")));
		for (BackendServer.Gift g : server.giftLog) {
			if (key == null || g.time < since) {
				continue;
			}
			String who = type == 2 ? g.from : g.to;
			long value = type == 1 || type == 2 ? g.gold : type == 4 ? g.count : g.prize;
			sums.put(who, (sums.containsKey(who) ? sums.get(who) : 0L) + value);
		}
		return ranked(sums, key, page);
	}

	/** rank{kind, touserid}: who gave the anchor gifts in the period, by gold ("t"). */
	private Map<String, Object> scoreboard(Map<String, Object> rank, Map<String, Object> page) {
		String anchor = str(rank.get("touserid"));
		Map<String, Long> sums = new LinkedHashMap<String, Long>();
		long since = since(str(rank.get("kind")));
		for (BackendServer.Gift g : server.giftLog) {
			if (g.to.equals(anchor) && g.time >= since) {
				sums.put(g.from, (sums.containsKey(g.from) ? sums.get(g.from) : 0L) + g.gold);
			}
		}
		return ranked(sums, "t", page);
	}

	/** Users with a value above 0, highest first, as list entries with the value under key. */
	private Map<String, Object> ranked(Map<String, Long> sums, String key, Map<String, Object> page) {
		List<Map.Entry<String, Long>> order = new ArrayList<Map.Entry<String, Long>>(sums.entrySet());
		Collections.sort(order, (x, y) -> Long.compare(y.getValue(), x.getValue()));
		List<Object> all = new ArrayList<Object>();
		for (Map.Entry<String, Long> e : order) {
			BackendServer.User u = server.users.get(e.getKey());
			if (u != null && e.getValue() > 0) {
				Map<String, Object> info = server.anchorinfo(u, null);
				info.put(key, e.getValue());
				all.add(info);
			}
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("data", pageOf(all, page));
		a.put("page", BackendServer.pageOut(BackendServer.pageNum(page), BackendServer.pageLimit(page), all.size()));
		return a;
	}

	private static List<Object> pageOf(List<Object> all, Map<String, Object> page) {
		int from = (BackendServer.pageNum(page) - 1) * BackendServer.pageLimit(page);
		return from >= all.size() ? new ArrayList<Object>()
				: new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + BackendServer.pageLimit(page))));
	}
}
