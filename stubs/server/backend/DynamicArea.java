/*
 * Backend stand-in (test code): the dynamics area. Posts ("dynamics") with their pictures, likes,
 * comments and reports; the feed and its banners, publishing (with the multipart picture upload),
 * a post's details, a user's own posts and the comment messages of a user's posts. Seeded from
 * dynamics.json beside this file.
 */
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import static backend.Json.list;
import static backend.Json.map;
import static backend.Json.num;
import static backend.Json.obj;
import static backend.Json.str;

public class DynamicArea implements Area {
	/** The message of a report made twice. */
	public static final String REPORTED = "您已经举报过了";
	/** The message of a like given twice. */
	public static final String LIKED = "您已经赞过这条动态";

	/** One post: its author, text, pictures (file names), likers and comments. */
	static final class Post {
		long id, time;
		String uid, text = "";
		final List<String> pictures = new ArrayList<String>();
		/** uids, in the order they liked */
		final Set<String> likers = new LinkedHashSet<String>();
		/** oldest first */
		final List<Comment> comments = new ArrayList<Comment>();
		boolean deleted;
	}

	static final class Comment {
		long id, time, toCommentId;
		String uid, content, toUid = "";
		/** the post's author has not yet opened the post since this comment came */
		boolean unread;
	}

	static final class Banner {
		String title, link, picture;
	}

	private final BackendServer s;
	/** newest first */
	private final List<Post> posts = new ArrayList<Post>();
	private final List<Banner> banners = new ArrayList<Banner>();
	/** picture file name -> uid that uploaded it */
	private final Map<String, String> pictureOwners = new LinkedHashMap<String, String>();
	/** "reporter:postId:commentId" */
	private final Set<String> reports = new LinkedHashSet<String>();
	private long nextPostId = 1001, nextCommentId = 5001;
	private int nextPicture = 1;

	public DynamicArea(BackendServer s) throws IOException {
		this.s = s;
		load(BackendServer.readData("dynamics.json"));
	}

	// ------------------------------------------------------------------ accessors for tests

	/** The texts of the posts the feed shows, newest first. */
	public static List<String> feed(BackendServer server) {
		DynamicArea a = server.area(DynamicArea.class);
		synchronized (server.lock) {
			List<String> l = new ArrayList<String>();
			for (Post p : a.posts) {
				if (!p.deleted) {
					l.add(p.text);
				}
			}
			return l;
		}
	}

	/** Adds a post without pictures, as if the user had just published it. */
	public static void addPost(BackendServer server, String uid, String text) {
		DynamicArea a = server.area(DynamicArea.class);
		synchronized (server.lock) {
			Post p = new Post();
			p.id = a.nextPostId++;
			p.uid = server.user(uid).uid;
			p.text = text;
			p.time = System.currentTimeMillis();
			a.posts.add(0, p);
		}
	}

	/** The newest post's picture files as the stand-in stored them. */
	public static List<byte[]> newestPictures(BackendServer server) {
		DynamicArea a = server.area(DynamicArea.class);
		synchronized (server.lock) {
			List<byte[]> l = new ArrayList<byte[]>();
			for (Post p : a.posts) {
				if (!p.deleted) {
					for (String name : p.pictures) {
						l.add(server.files.get(name));
					}
					break;
				}
			}
			return l;
		}
	}

	/** Ends every session of the user, as when it times out on the server. */
	public static void endSessions(BackendServer server, String uid) {
		synchronized (server.lock) {
			server.sessions.values().removeIf(session -> session.uid.equals(uid));
		}
	}

	/** A picture file as the stand-in keeps it. */
	public static byte[] storedPicture(BackendServer server, String name) {
		synchronized (server.lock) {
			return server.files.get(name);
		}
	}

	/** Uids that liked the post with this text. */
	public static Set<String> likers(BackendServer server, String text) {
		synchronized (server.lock) {
			return new LinkedHashSet<String>(server.area(DynamicArea.class).byText(text).likers);
		}
	}

	/** "uid: content" of the comments of the post with this text, oldest first. */
	public static List<String> comments(BackendServer server, String text) {
		synchronized (server.lock) {
			List<String> l = new ArrayList<String>();
			for (Comment c : server.area(DynamicArea.class).byText(text).comments) {
				l.add(c.uid + ": " + c.content);
			}
			return l;
		}
	}

	/** "reporter:postId:commentId" of each report. */
	public static Set<String> reports(BackendServer server) {
		synchronized (server.lock) {
			return new LinkedHashSet<String>(server.area(DynamicArea.class).reports);
		}
	}


	private Post byText(String text) {
		for (Post p : posts) {
			if (!p.deleted && p.text.equals(text)) {
				return p;
			}
		}
		throw new IllegalArgumentException("no post " + text);
	}

	// ------------------------------------------------------------------ seed

	private void load(String text) throws IOException {
		Map<String, Object> seed = map(Json.parse(text));
		for (Object o : list(seed.get("pictures"))) {
			Map<String, Object> m = map(o);
			s.files.put(str(m.get("name")), picture((int) num(m.get("width"), 64), (int) num(m.get("height"), 64),
					Color.decode(str(m.get("color")))));
			pictureOwners.put(str(m.get("name")), str(m.get("owner")));
		}
		for (Object o : list(seed.get("banners"))) {
			Map<String, Object> m = map(o);
			Banner b = new Banner();
			b.title = str(m.get("title"));
			b.link = str(m.get("link"));
			b.picture = str(m.get("picture"));
			banners.add(b);
		}
		long now = System.currentTimeMillis();
		for (Object o : list(seed.get("posts"))) {
			Map<String, Object> m = map(o);
			Post p = new Post();
			p.id = nextPostId++;
			p.uid = str(m.get("uid"));
			p.text = str(m.get("text"));
			p.time = now - num(m.get("minutesAgo"), 0) * 60000L;
			for (Object pic : list(m.get("pictures"))) {
				p.pictures.add(str(pic));
			}
			for (Object l : list(m.get("likes"))) {
				p.likers.add(str(l));
			}
			for (Object c : list(m.get("comments"))) {
				Map<String, Object> cm = map(c);
				Comment k = new Comment();
				k.id = nextCommentId++;
				k.uid = str(cm.get("uid"));
				k.content = str(cm.get("text"));
				k.time = p.time + num(cm.get("minutesAfter"), 1) * 60000L;
				k.unread = !k.uid.equals(p.uid);
				p.comments.add(k);
			}
			posts.add(p);
		}
		posts.sort((x, y) -> Long.compare(y.time, x.time));
	}

	/** A PNG of one colour, for the seeded pictures. */
	static byte[] picture(int width, int height, Color color) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ------------------------------------------------------------------ requests

	@Override
	public Object answer(String shape, Map<String, Object> body, String device, Object answer) {
		Object a = request(shape, body, device, answer);
		// a profile (anchorinfo) answered carries the user's post count (a27)
		Map<String, Object> info = a instanceof Map ? map(map(a).get("anchorinfo")) : null;
		if (info != null && s.users.containsKey(str(info.get("a")))) {
			info.put("a27", (long) visible(str(info.get("a"))).size());
		}
		return a;
	}

	private Object request(String shape, Map<String, Object> body, String device, Object answer) {
		Map<String, Object> ub = map(body.get("userbaseinfo"));
		Map<String, Object> se = map(body.get("session"));
		Map<String, Object> page = map(body.get("page"));
		Map<String, Object> vo = map(body.get("dynamicinfovo"));
		switch (shape) {
			case "":
				// requestBaseConfig (the feed's banners) has the ban check's body
				return add(answer, "list", banners());
			case "page":
				return s.log("dynamicFeed", add(answer, "diaryInfo", feed(page)));
			case "dynamicinfovo+page":
				// likers (requestDynamicPage) and comments (requestDynamicDetail): one body
				return s.log("dynamicDetail", detail(num(vo.get("dynamicid"), 0), page));
			case "dynamicinfovo+favouratevo+session+userbaseinfo":
				return s.log("dynamicLike", like(ub, se, device, num(vo.get("dynamicid"), 0)));
			case "multipart":
				return s.log("pictureUpload", upload(map(body.get("multipart"))));
			case "anchorinfo+publishvo+session+userbaseinfo":
				return s.log("dynamicPublish", publish(ub, se, device, map(body.get("publishvo"))));
			case "commentvo+dynamicinfovo+session+userbaseinfo": {
				Map<String, Object> c = map(body.get("commentvo"));
				long id = num(vo.get("dynamicid"), 0);
				// a new comment carries its content; the delete only the comment's id
				if (c.containsKey("content")) {
					return s.log("commentPublish", comment(ub, se, device, id, c));
				}
				return s.log("commentDelete", deleteComment(ub, se, device, id, num(c.get("commentid"), 0)));
			}
			case "accusationvo+session+userbaseinfo":
				return s.log("dynamicReport", report(ub, se, device, map(body.get("accusationvo"))));
			case "dynamicinfovo+session+userbaseinfo": {
				// Same keys for the delete (requestDynamicInfo: dynamicinfovo before session) and
				// the silent check when a post is opened (requestDynamicInfoByUser: session first).
				List<String> keys = new ArrayList<String>(body.keySet());
				long id = num(vo.get("dynamicid"), 0);
				if (keys.indexOf("session") < keys.indexOf("dynamicinfovo")) {
					return s.log("dynamicOpened", opened(ub, se, device, id));
				}
				return s.log("dynamicDelete", deletePost(ub, se, device, id));
			}
			case "anchorinfo+page": {
				// a user's own posts (requestAnchorInfoPage: anchorinfo{a} alone)
				Map<String, Object> a = map(body.get("anchorinfo"));
				if (a.size() == 1 && a.containsKey("a")) {
					return s.log("userDynamics", add(answer, "list", userPosts(str(a.get("a")), page)));
				}
				return answer;
			}
			case "page+session+userbaseinfo": {
				// the comment messages (requestSessionPageFlag) have the follow list's body
				BackendServer.User u = s.auth(ub, se, device);
				return u == null ? answer : add(answer, "usermsg", commentMessages(u, page));
			}
			default:
				return answer;
		}
	}

	/** Adds the key to the answer given (a new status-0 answer if none), keeping what is there. */
	static Object add(Object answer, String key, Object value) {
		Map<String, Object> a = answer == null ? BackendServer.answer(0, "") : map(answer);
		if (a == null || a.containsKey(key)) {
			return answer;
		}
		a.put(key, value);
		return a;
	}

	private String url(String picture) {
		return s.httpUrl() + "/files/" + picture;
	}

	private List<Object> banners() {
		List<Object> l = new ArrayList<Object>();
		for (Banner b : banners) {
			l.add(obj("appshowimgurl", url(b.picture), "linkurl", s.httpUrl() + b.link, "title", b.title));
		}
		return l;
	}

	private Post post(long id) {
		for (Post p : posts) {
			if (p.id == id && !p.deleted) {
				return p;
			}
		}
		return null;
	}

	private List<Post> visible(String uid) {
		List<Post> l = new ArrayList<Post>();
		for (Post p : posts) {
			if (!p.deleted && (uid == null || uid.equals(p.uid))) {
				l.add(p);
			}
		}
		return l;
	}

	private static <T> List<T> slice(List<T> all, Map<String, Object> page) {
		int limit = BackendServer.pageLimit(page);
		int from = (BackendServer.pageNum(page) - 1) * limit;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + limit));
	}

	private static Map<String, Object> pageOut(Map<String, Object> page, int count) {
		return BackendServer.pageOut(BackendServer.pageNum(page), BackendServer.pageLimit(page), count);
	}

	/** DynamicInfoVo as the app parses it. */
	private Map<String, Object> postOut(Post p) {
		List<Object> images = new ArrayList<Object>();
		for (String name : p.pictures) {
			// no resizing here: the small picture is the big one
			images.add(obj("a", url(name) + "?size=small", "b", url(name)));
		}
		return obj("dynamicid", p.id, "diarytextinfo", p.text, "prizetotalnum", (long) p.likers.size(),
				"commenttotalnum", (long) p.comments.size(), "publishtime", p.time, "publishfromtype", 0L,
				"imagesvo", images);
	}

	private Map<String, Object> commentOut(Post p, Comment c) {
		BackendServer.User u = s.users.get(c.uid);
		BackendServer.User to = s.users.get(c.toUid);
		return obj("commentid", c.id, "userid", c.uid, "nickname", u == null ? "" : u.nickname,
				"avatar", u == null ? "" : u.icon, "content", c.content, "tonickname", to == null ? "" : to.nickname,
				"commenttime", c.time, "readflag", (long) (c.unread ? 0 : 1), "tocommentid", c.toCommentId,
				"commenttype", (long) (c.toCommentId == 0 ? 0 : 1));
	}

	/** requestPage: "diaryInfo" {page, list of {anchorinfo, dynamicInfovo, commentvo}}, newest first. */
	private Map<String, Object> feed(Map<String, Object> page) {
		List<Post> all = visible(null);
		List<Object> l = new ArrayList<Object>();
		for (Post p : slice(all, page)) {
			List<Object> comments = new ArrayList<Object>();
			for (Comment c : p.comments) {
				comments.add(commentOut(p, c));
			}
			l.add(obj("anchorinfo", s.anchorinfo(s.user(p.uid), null), "dynamicInfovo", postOut(p),
					"commentvo", comments));
		}
		return obj("page", pageOut(page, all.size()), "list", l);
	}

	/** The likers ("users", newest first) and the comments ("comment", newest first) of a post. */
	private Map<String, Object> detail(long id, Map<String, Object> page) {
		Post p = post(id);
		if (p == null) {
			return BackendServer.answer(4001, "该动态已被删除");
		}
		List<Object> likers = new ArrayList<Object>();
		for (String uid : p.likers) {
			likers.add(0, s.anchorinfo(s.user(uid), null));
		}
		List<Object> comments = new ArrayList<Object>();
		for (Comment c : p.comments) {
			comments.add(0, commentOut(p, c));
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("users", obj("page", pageOut(page, likers.size()), "list", slice(likers, page)));
		a.put("comment", obj("page", pageOut(page, comments.size()), "commentvos", slice(comments, page)));
		return a;
	}

	private Map<String, Object> like(Map<String, Object> ub, Map<String, Object> se, String device, long id) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		Post p = post(id);
		if (p == null) {
			return BackendServer.answer(4001, "该动态已被删除");
		}
		if (!p.likers.add(u.uid)) {
			return BackendServer.answer(4002, LIKED);
		}
		return BackendServer.answer(0, "");
	}

	/** Stores each part as a picture of the user in the userid/sessionid headers; "imgs" names them. */
	private Map<String, Object> upload(Map<String, Object> multipart) {
		Map<String, Object> headers = map(multipart.get("headers"));
		BackendServer.Session session = s.session(str(headers.get("sessionid")));
		if (session == null || !session.uid.equals(str(headers.get("userid")))) {
			return BackendServer.relogin();
		}
		Map<String, Object> parts = map(multipart.get("parts"));
		if (parts.isEmpty()) {
			return BackendServer.answer(4003, "没有图片");
		}
		StringBuilder names = new StringBuilder();
		for (Object bytes : parts.values()) {
			String name = "p" + (nextPicture++) + ".jpg";
			s.files.put(name, (byte[]) bytes);
			pictureOwners.put(name, session.uid);
			names.append(names.length() == 0 ? "" : ",").append(name);
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("imgs", names.toString());
		return a;
	}

	/** publishvo{a theme, b content, c pictures the user uploaded ("imgs")}: the new post leads the feed. */
	private Map<String, Object> publish(Map<String, Object> ub, Map<String, Object> se, String device,
			Map<String, Object> vo) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		Post p = new Post();
		p.uid = u.uid;
		p.text = str(vo.get("b")).trim();
		for (String name : str(vo.get("c")).split(",")) {
			if (name.trim().isEmpty()) {
				continue;
			}
			if (!u.uid.equals(pictureOwners.get(name.trim()))) {
				return BackendServer.answer(4007, "图片不存在");
			}
			p.pictures.add(name.trim());
		}
		if (p.text.isEmpty() && p.pictures.isEmpty()) {
			return BackendServer.answer(4003, "动态内容不能为空");
		}
		p.id = nextPostId++;
		p.time = System.currentTimeMillis();
		posts.add(0, p);
		return BackendServer.answer(0, "");
	}

	/** commentvo{content, tocommentid, commenttype 1 = a reply to that comment of the post}. */
	private Map<String, Object> comment(Map<String, Object> ub, Map<String, Object> se, String device, long id,
			Map<String, Object> vo) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		Post p = post(id);
		if (p == null) {
			return BackendServer.answer(4001, "该动态已被删除");
		}
		Comment c = new Comment();
		c.content = str(vo.get("content")).trim();
		if (c.content.isEmpty()) {
			return BackendServer.answer(4003, "评论内容不能为空");
		}
		if (num(vo.get("commenttype"), 0) == 1) {
			Comment to = comment(p, num(vo.get("tocommentid"), 0));
			if (to == null) {
				return BackendServer.answer(4005, "该评论已被删除");
			}
			c.toCommentId = to.id;
			c.toUid = to.uid;
		}
		c.id = nextCommentId++;
		c.uid = u.uid;
		c.time = System.currentTimeMillis();
		c.unread = !u.uid.equals(p.uid);
		p.comments.add(c);
		return BackendServer.answer(0, "");
	}

	private static Comment comment(Post p, long id) {
		for (Comment c : p.comments) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	/** Only the comment's author takes it back. */
	private Map<String, Object> deleteComment(Map<String, Object> ub, Map<String, Object> se, String device,
			long id, long commentId) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		Post p = post(id);
		Comment c = p == null ? null : comment(p, commentId);
		if (c == null) {
			return BackendServer.answer(4005, "该评论已被删除");
		}
		if (!c.uid.equals(u.uid)) {
			return BackendServer.answer(4004, "只能撤回自己的评论");
		}
		p.comments.remove(c);
		return BackendServer.answer(0, "");
	}

	/** accusationvo{a post, b comment (0 = the post), c 1 post / 2 comment, d reason}: once per user. */
	private Map<String, Object> report(Map<String, Object> ub, Map<String, Object> se, String device,
			Map<String, Object> vo) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		Post p = post(num(vo.get("a"), 0));
		if (p == null) {
			return BackendServer.answer(4001, "该动态已被删除");
		}
		long commentId = num(vo.get("c"), 0) == 2 ? num(vo.get("b"), 0) : 0;
		if (commentId != 0 && comment(p, commentId) == null) {
			return BackendServer.answer(4005, "该评论已被删除");
		}
		if (!reports.add(u.uid + ":" + p.id + ":" + commentId)) {
			return BackendServer.answer(4006, REPORTED);
		}
		return BackendServer.answer(0, "");
	}

	/** Only the author deletes a post. */
	private Map<String, Object> deletePost(Map<String, Object> ub, Map<String, Object> se, String device, long id) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		Post p = post(id);
		if (p == null) {
			return BackendServer.answer(4001, "该动态已被删除");
		}
		if (!p.uid.equals(u.uid)) {
			return BackendServer.answer(4004, "只能删除自己的动态");
		}
		p.deleted = true;
		return BackendServer.answer(0, "");
	}

	/** The post was opened: its author has now read its comments. */
	private Map<String, Object> opened(Map<String, Object> ub, Map<String, Object> se, String device, long id) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		Post p = post(id);
		if (p == null) {
			return BackendServer.answer(4001, "该动态已被删除");
		}
		if (p.uid.equals(u.uid)) {
			for (Comment c : p.comments) {
				c.unread = false;
			}
		}
		return BackendServer.answer(0, "");
	}

	/** "list" {page, anchorinfo of the user, dynamicInfovo: his posts, newest first}. */
	private Map<String, Object> userPosts(String uid, Map<String, Object> page) {
		BackendServer.User u = s.users.get(uid);
		List<Post> all = visible(uid);
		List<Object> l = new ArrayList<Object>();
		for (Post p : slice(all, page)) {
			l.add(postOut(p));
		}
		return obj("page", pageOut(page, all.size()), "anchorinfo", u == null ? null : s.anchorinfo(u, null),
				"dynamicInfovo", l);
	}

	/** "usermsg" {page, list of {commentvo, dynamicinfovo, anchorinfo}}: others' comments on the user's posts, newest first. */
	private Map<String, Object> commentMessages(BackendServer.User u, Map<String, Object> page) {
		List<Object[]> all = new ArrayList<Object[]>();
		for (Post p : visible(u.uid)) {
			for (Comment c : p.comments) {
				if (!c.uid.equals(u.uid)) {
					all.add(new Object[] {p, c});
				}
			}
		}
		all.sort((x, y) -> Long.compare(((Comment) y[1]).time, ((Comment) x[1]).time));
		List<Object> l = new ArrayList<Object>();
		for (Object[] pc : slice(all, page)) {
			Post p = (Post) pc[0];
			l.add(obj("commentvo", commentOut(p, (Comment) pc[1]), "dynamicinfovo", postOut(p),
					"anchorinfo", s.anchorinfo(u, null)));
		}
		return obj("page", pageOut(page, all.size()), "list", l);
	}
}
