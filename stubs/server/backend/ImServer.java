/*
 * Part of the backend stand-in (test code, not the app): the IM side of SocketManager's protocol.
 * Frames both ways are a 4-byte big-endian length (HeaderEncoder) + gzip(UTF-8 JSON
 * {"funID","seqID","data"}). Handles 11000 verify -> 12000 {token} / 13000, 11004 heartbeat ->
 * 12004, 11006 join room -> 12006, 11007 exit room -> 12007, 11001 chat -> 12001 to the sender and
 * 11002 to the room (msgType 2) or to the target user (msgType 1), and sends 21000 to a
 * connection whose account verified again from another connection with another login session.
 * Room roles, gags and kicks are LiveArea's: a room message carries its sender's role there, a
 * user it has kicked out of a room cannot join it again for a while (12006 status 2001), a gagged
 * user's room chat is refused (12001 status 5012).
 */
package backend;

import com.cn.melritia.manager.socket.codec.HeaderEncoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import static backend.Json.map;
import static backend.Json.num;
import static backend.Json.obj;
import static backend.Json.str;

final class ImServer {

	private final BackendServer owner;
	private final ServerSocket server;
	private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
	private final AtomicLong msgIds = new AtomicLong(System.currentTimeMillis());
	private int pushSeq;
	/** the live room area: moderation of the rooms (null when there is none) */
	private LiveArea live;

	ImServer(BackendServer owner, int port) throws IOException {
		this.owner = owner;
		for (Area a : owner.areas) {
			if (a instanceof LiveArea) {
				live = (LiveArea) a;
				live.im = this;
			}
		}
		server = new ServerSocket(port, 50, InetAddress.getByName(BackendServer.HOST));
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				accept();
			}
		}, "backend-im");
		t.setDaemon(true);
		t.start();
	}

	int port() {
		return server.getLocalPort();
	}

	void close() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		for (Conn c : conns) {
			c.close();
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Conn c = new Conn(server.accept());
				conns.add(c);
				Thread t = new Thread(c, "backend-im-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One client socket; uid/token/roomId are set by verify and join. */
	/** uid -> heartbeats received */
	final Map<String, Integer> heartbeats = new java.util.concurrent.ConcurrentHashMap<String, Integer>();

	final class Conn implements Runnable {
		final Socket socket;
		final OutputStream out;
		volatile String uid, sessionId, token, roomId;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] head = new byte[4];
					in.readFully(head);
					byte[] body = new byte[HeaderEncoder.decodeLength(head)];
					in.readFully(body);
					String text = new String(BackendServer.readAll(new GZIPInputStream(new ByteArrayInputStream(body))),
							StandardCharsets.UTF_8);
					if (!text.trim().isEmpty()) {
						handle(this, map(Json.parse(text)));
					}
				}
			} catch (Exception e) {
				// end of stream or a broken frame: drop the connection
			} finally {
				close();
			}
		}

		synchronized boolean send(int funId, long seqId, Map<String, Object> data) {
			try {
				ByteArrayOutputStream gz = new ByteArrayOutputStream();
				GZIPOutputStream z = new GZIPOutputStream(gz);
				z.write(Json.write(obj("funID", (long) funId, "seqID", seqId, "data", data)).getBytes(StandardCharsets.UTF_8));
				z.close();
				byte[] b = gz.toByteArray();
				out.write(HeaderEncoder.intToBytes(b.length, 4));
				out.write(b);
				out.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		void close() {
			conns.remove(this);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void handle(Conn c, Map<String, Object> frame) {
		int fun = (int) num(frame.get("funID"), 0);
		long seq = num(frame.get("seqID"), 0);
		Map<String, Object> data = map(frame.get("data"));
		if (data == null) {
			data = obj();
		}
		switch (fun) {
			case 11000:
				verify(c, seq, data);
				break;
			case 11004:
				if (c.uid != null) {
					heartbeats.merge(c.uid, 1, Integer::sum);
				}
				c.send(12004, seq, obj());
				break;
			case 11006: {
				String roomId = str(data.get("roomId"));
				boolean ok = c.uid != null && str(data.get("token")).equals(c.token) && roomExists(roomId);
				boolean kicked = ok && live != null && live.isKicked(roomId, c.uid);
				if (ok && !kicked) {
					c.roomId = roomId;
				}
				c.send(12006, seq, ok && !kicked ? obj("status", 2000L, "decr", "")
						: obj("status", 2001L, "decr", kicked ? "您已被踢出该房间" : "无法进入房间"));
				break;
			}
			case 11007: {
				boolean ok = c.uid != null;
				if (ok && (c.roomId == null || c.roomId.equals(str(data.get("roomId"))))) {
					c.roomId = null;
				}
				c.send(12007, seq, obj("status", ok ? 2000L : 2001L, "decr", ""));
				break;
			}
			case 11001:
				chat(c, seq, data);
				break;
		}
	}

	private boolean roomExists(String roomId) {
		synchronized (owner.lock) {
			for (BackendServer.User u : owner.users.values()) {
				if (!roomId.isEmpty() && roomId.equals(u.roomId)) {
					return true;
				}
			}
			return false;
		}
	}

	/** 11000 {token, uid, sessionid}: a fresh token tied to the session, or 13000. */
	private void verify(Conn c, long seq, Map<String, Object> data) {
		String uid = str(data.get("uid"));
		List<Map<String, Object>> waiting;
		synchronized (owner.lock) {
			BackendServer.Session s = owner.session(str(data.get("sessionid")));
			if (s == null || !s.uid.equals(uid)) {
				c.send(13000, seq, obj("status", 3010L, "decr", "未知会话"));
				return;
			}
			s.token = (owner.users.get(uid).guest ? "pesudo" : "") + UUID.randomUUID().toString().replace("-", "");
			c.uid = uid;
			c.sessionId = s.id;
			c.token = s.token;
			waiting = owner.offline.remove(uid);
		}
		// the account's other connections: another login session is told it logged in elsewhere
		// (21000); a stale one of the same session (the app reconnecting) is just closed
		for (Conn other : conns) {
			if (other != c && uid.equals(other.uid)) {
				if (!c.sessionId.equals(other.sessionId)) {
					other.send(21000, nextSeq(), obj("user", obj("uid", uid)));
				}
				other.close();
			}
		}
		c.send(12000, seq, obj("token", c.token));
		if (waiting != null) {
			for (Map<String, Object> m : waiting) {
				c.send(11002, nextSeq(), m);
			}
		}
	}

	/** 11001 MsgData: reply 12001 to the sender, relay 11002 to the room or the target user. */
	private void chat(Conn c, long seq, Map<String, Object> data) {
		if (c.uid == null) {
			c.send(12001, seq, obj("status", 5001L, "decr", "未验证", "datetime", System.currentTimeMillis()));
			return;
		}
		long msgType = num(data.get("msgType"), 0);
		String target = str(data.get("targetId"));
		long now = System.currentTimeMillis();
		if (msgType == 2) {
			if (!target.equals(c.roomId)) {
				c.send(12001, seq, obj("status", 2001L, "decr", "不在该房间", "datetime", now));
				return;
			}
			if (live != null && live.isGagged(target, c.uid)) {
				c.send(12001, seq, obj("status", 5012L, "decr", "您在该房间已被禁言", "datetime", now));
				return;
			}
			c.send(12001, seq, obj("status", 2000L, "decr", "", "datetime", now));
			Map<String, Object> m = message(c.uid, data);
			if (live != null && m.containsKey("user")) {
				// the sender's role in this room: 1 its anchor, 3 a room manager, 2 a viewer; an
				// anchor elsewhere keeps the anchor's levels (identity 1)
				Map<String, Object> user = map(m.get("user"));
				user.put("identity", num(user.get("type"), 2) == 1 ? 1L : 0L);
				user.put("type", (long) live.roleType(target, c.uid));
			}
			pushToRoom(target, 11002, m);
		} else {
			c.send(12001, seq, obj("status", 2000L, "decr", "", "datetime", now));
			deliverPrivate(c.uid, target, data);
		}
	}

	/** The relayed message: the client's MsgData without its token, with the sender's user block. */
	private Map<String, Object> message(String fromUid, Map<String, Object> data) {
		Map<String, Object> m = obj();
		m.putAll(data);
		m.remove("token");
		synchronized (owner.lock) {
			BackendServer.User from = owner.users.get(fromUid);
			if (from != null) {
				m.put("user", owner.chatUser(from));
			}
			BackendServer.User to = owner.users.get(str(data.get("targetId")));
			if (to != null && num(data.get("msgType"), 0) == 1) {
				m.put("to", obj("uid", to.uid, "nickname", to.nickname));
			}
		}
		m.put("msgId", String.valueOf(msgIds.incrementAndGet()));
		m.put("datetime", System.currentTimeMillis());
		return m;
	}

	void deliverPrivate(String fromUid, String toUid, Map<String, Object> data) {
		Map<String, Object> m = message(fromUid, data);
		if (!pushToUser(toUid, 11002, m)) {
			synchronized (owner.lock) {
				if (owner.users.containsKey(toUid)) {
					List<Map<String, Object>> l = owner.offline.get(toUid);
					if (l == null) {
						l = new ArrayList<Map<String, Object>>();
						owner.offline.put(toUid, l);
					}
					l.add(m);
				}
			}
		}
	}

	private synchronized long nextSeq() {
		return pushSeq++;
	}

	int pushToRoom(String roomId, int funId, Map<String, Object> data) {
		int n = 0;
		for (Conn c : conns) {
			if (roomId.equals(c.roomId) && c.send(funId, nextSeq(), data)) {
				n++;
			}
		}
		return n;
	}

	boolean pushToUser(String uid, int funId, Map<String, Object> data) {
		boolean sent = false;
		for (Conn c : conns) {
			if (uid.equals(c.uid) && c.send(funId, nextSeq(), data)) {
				sent = true;
			}
		}
		return sent;
	}

	/** Puts the user out of the room (he stays connected). */
	void leaveRoom(String uid, String roomId) {
		for (Conn c : conns) {
			if (uid.equals(c.uid) && roomId.equals(c.roomId)) {
				c.roomId = null;
			}
		}
	}

	boolean kick(String uid) {
		boolean found = false;
		for (Conn c : conns) {
			if (uid.equals(c.uid)) {
				c.send(21000, nextSeq(), obj("user", obj("uid", uid)));
				c.close();
				found = true;
			}
		}
		return found;
	}

	boolean isOnline(String uid) {
		for (Conn c : conns) {
			if (uid.equals(c.uid)) {
				return true;
			}
		}
		return false;
	}

	Set<String> roomMembers(String roomId) {
		Set<String> s = new LinkedHashSet<String>();
		for (Conn c : conns) {
			if (roomId.equals(c.roomId) && c.uid != null) {
				s.add(c.uid);
			}
		}
		return s;
	}
}
