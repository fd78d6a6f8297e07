/*
 * Backend stand-in (test code): the messages area. The news ("reports") of the messages tab,
 * asked for as banners of show page 2 (requestBannerPage(2)), and the system notices of the
 * official account, which wait in the IM offline queue until their user verifies and then arrive
 * as 11002 messages of type 0 (IMReceviceBoradcase keeps them as system messages). Private chat
 * itself goes over IM (ImServer). The comment messages ("usermsg") are the dynamics area's.
 * Seeded from messages.json beside this file.
 */
package backend;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static backend.Json.list;
import static backend.Json.map;
import static backend.Json.num;
import static backend.Json.obj;
import static backend.Json.str;

class MessageArea implements Area {

	/** The show page of the news among the banners (GwFilesVo "n"). */
	static final int NEWS_PAGE = 2;

	/** One report of the news list. */
	static final class News {
		String title, url, image, content, contentColor;
		int mediaType;
		long begin, end;
	}

	private final BackendServer s;
	/** newest first */
	private final List<News> news = new ArrayList<News>();
	private long nextNotice = 1;

	public MessageArea(BackendServer s) throws IOException {
		this.s = s;
		load(BackendServer.readData("messages.json"));
	}

	// ------------------------------------------------------------------ seed

	private void load(String text) {
		Map<String, Object> seed = map(Json.parse(text));
		long now = System.currentTimeMillis();
		for (Object o : list(seed.get("news"))) {
			Map<String, Object> m = map(o);
			News n = new News();
			n.title = str(m.get("title"));
			n.url = str(m.get("url"));
			n.image = str(m.get("image"));
			n.content = str(m.get("content"));
			n.contentColor = str(m.get("contentColor"));
			n.mediaType = (int) num(m.get("mediaType"), 0);
			n.begin = now - num(m.get("daysAgo"), 0) * 86400000L;
			n.end = n.begin + num(m.get("days"), 0) * 86400000L;
			news.add(n);
		}
		Map<String, Object> official = map(seed.get("official"));
		for (Object o : list(seed.get("notices"))) {
			Map<String, Object> m = map(o);
			notice(official, str(m.get("to")), str(m.get("content")), now - num(m.get("minutesAgo"), 0) * 60000L);
		}
	}

	/**
	 * A system notice (11002, type 0, to the user) from the official account, kept in the IM
	 * offline queue that the user's next verify empties.
	 */
	private void notice(Map<String, Object> from, String to, String content, long time) {
		synchronized (s.lock) {
			if (!s.users.containsKey(to)) {
				return;
			}
			List<Map<String, Object>> waiting = s.offline.get(to);
			if (waiting == null) {
				waiting = new ArrayList<Map<String, Object>>();
				s.offline.put(to, waiting);
			}
			waiting.add(obj("msgType", 1L, "type", 0L, "targetId", to, "content", content,
					"user", obj("uid", str(from.get("uid")), "nickname", str(from.get("nickname")),
							"avatar", str(from.get("avatar")), "type", 2L, "ifOfficialUser", true),
					"msgId", "notice" + (nextNotice++), "datetime", time));
		}
	}

	// ------------------------------------------------------------------ requests

	@Override
	public Object answer(String shape, Map<String, Object> body, String device, Object answer) {
		if ("gwfilesvo".equals(shape) && num(map(body.get("gwfilesvo")).get("n"), 0) == NEWS_PAGE) {
			return s.log("news", news());
		}
		return answer;
	}

	/** requestBannerPage(2): the reports under "list" (GwFilesVo), state 1 while one runs. */
	private Map<String, Object> news() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		List<Object> l = new ArrayList<Object>();
		for (News n : news) {
			l.add(obj("a", n.title, "b", onServer(n.url), "c", "", "d", n.image, "e", "", "f", (long) n.mediaType, "g", 0L,
					"h", n.content, "i", n.contentColor, "j", format.format(new Date(n.begin)),
					"k", format.format(new Date(n.end)), "l", format.format(new Date(n.begin)), "m", "2",
					"n", (long) NEWS_PAGE, "o", (long) (n.begin <= now && now < n.end ? 1 : 0)));
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("list", l);
		return a;
	}

	/** A seed path ("/news/...") as an address on this server. */
	private String onServer(String path) {
		return path.startsWith("/") ? s.httpUrl() + path : path;
	}
}
