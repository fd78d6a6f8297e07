/*
 * Backend stand-in (test code): the account area. QQ / WeChat / Weibo logins (one account per
 * social identity, made on its first login), verification codes sent to a phone or e-mail,
 * registering, retrieving and changing a password, binding a phone or e-mail, and profile edits
 * (nickname, signature, sex, birthday, address, avatar upload), whose signature is added to every
 * profile (anchorinfo) answered.
 */
package backend;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import static backend.Json.map;
import static backend.Json.str;

public class AccountArea implements Area {
	/** The message of a wrong verification code. */
	public static final String WRONG_CODE = "验证码错误";
	/** The message of a password change with a wrong old password. */
	public static final String WRONG_OLD_PASSWORD = "原密码错误";
	/** The message of a phone or e-mail bound to another account. */
	public static final String BOUND_ELSEWHERE = "已绑定其他账号";
	/** The message of a registration of an account that exists. */
	public static final String ACCOUNT_EXISTS = "该账号已存在";

	private final BackendServer s;
	/** "qq:openid", "wx:code", "wb:uid" -> account uid */
	private final Map<String, String> social = new HashMap<String, String>();
	/** phone number or lower-case e-mail -> the verification code last sent to it */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** device -> the phone or e-mail whose code it last confirmed (for a new password) */
	private final Map<String, String> confirmed = new HashMap<String, String>();
	/** uid -> signature */
	private final Map<String, String> signatures = new HashMap<String, String>();
	private int nextAvatar = 1;
	private final Random random = new Random();

	public AccountArea(BackendServer s) {
		this.s = s;
		BackendServer.KNOWN.add("qqconnectuserinfovo");
	}


	@Override
	public Object answer(String shape, Map<String, Object> body, String device, Object answer) {
		return withProfile(request(shape, body, device, answer));
	}

	private Object request(String shape, Map<String, Object> body, String device, Object answer) {
		Map<String, Object> ub = map(body.get("userbaseinfo"));
		Map<String, Object> code = map(body.get("code"));
		Map<String, Object> se = map(body.get("session"));
		switch (shape) {
			case "code+qqconnectuserinfovo":
				return s.log("qqLogin", qqLogin(str(code.get("a")), map(body.get("qqconnectuserinfovo")), device));
			case "code":
				if (code.containsKey("")) {
					return s.log("wechatLogin", wechatLogin(str(code.get("")), device));
				}
				return answer;
			case "code+userbaseinfo":
				if (code.containsKey("") && ub.containsKey("")) {
					return s.log("setNewPassword", setNewPassword(str(ub.get("")), device));
				}
				if (ub.containsKey("b")) {
					return s.log("register", register(ub, str(code.get("a"))));
				}
				if (code.containsKey("a") && code.containsKey("b")) {
					return s.log("checkCode", checkCode(account(ub), str(code.get("a")), device));
				}
				if (code.containsKey("b")) {
					return s.log("sendCode", sendCode(account(ub)));
				}
				return s.log("weiboLogin", weiboLogin(str(code.get("a")), str(ub.get("a")), device));
			case "session+userbaseinfo":
				if (ub.containsKey("")) {
					return s.log("accountType", accountType(se, str(ub.get(""))));
				}
				if (ub.containsKey("o")) {
					return s.log("changePassword", changePassword(ub, se, device));
				}
				if (ub.containsKey("c") || ub.containsKey("d")) {
					return s.log("bindCheck", bindCheck(ub, se, device));
				}
				return answer;
			case "anchorinfo+session+userbaseinfo":
				// the profile edit sends the whole Anchorinfo ("n" always); a follow only a and j
				if (map(body.get("anchorinfo")).containsKey("n")) {
					return s.log("profileEdit", profileEdit(ub, se, map(body.get("anchorinfo")), device));
				}
				return answer;
			case "multipart": {
				Object uploaded = avatarUpload(map(body.get("multipart")));
				return answer != null || uploaded == null ? answer : s.log("avatarUpload", uploaded);
			}
			case "code+session+userbaseinfo":
				if (code.containsKey("e")) {
					return s.log("changeBinding", changeBinding(ub, se, code, device));
				}
				return s.log("bind", bind(ub, se, str(code.get("a")), device));
			default:
				return answer;
		}
	}

	// ------------------------------------------------------------------ social logins

	/** A new account with a free uid; a nickname of "User" becomes "User" + uid. */
	private BackendServer.User newUser(String nickname) {
		BackendServer.User u = new BackendServer.User();
		int n = 10500;
		while (s.users.containsKey(String.valueOf(n))) {
			n++;
		}
		u.uid = String.valueOf(n);
		u.nickname = "User".equals(nickname) ? "User" + u.uid : nickname;
		s.users.put(u.uid, u);
		return u;
	}

	/** The account of a social identity, made with the given nickname on its first login. */
	private BackendServer.User socialAccount(String key, String nickname, String icon, int sex) {
		BackendServer.User u = s.users.get(social.get(key));
		if (u == null) {
			u = newUser(nickname);
			u.icon = icon == null ? "" : icon;
			u.sex = sex;
			u.firstLogin = true;
			social.put(key, u.uid);
		}
		return u;
	}

	private Map<String, Object> socialLogin(BackendServer.User u, String from, String device) {
		if (u.banned) {
			return BackendServer.answer(7001, "该账号已被封禁");
		}
		return s.loginAnswer(u, from, device);
	}

	/** requestQQLogin: code{a access token} + qqconnectuserinfovo{openid, nickname, gender, avatar}. */
	private Map<String, Object> qqLogin(String token, Map<String, Object> vo, String device) {
		String openId = str(vo == null ? null : vo.get("openid"));
		if (token.isEmpty() || openId.isEmpty()) {
			return BackendServer.answer(3004, "QQ授权失败");
		}
		String nickname = str(vo.get("nickname"));
		BackendServer.User u = socialAccount("qq:" + openId, nickname.isEmpty() ? "QQ" + openId.substring(0, 4) : nickname,
				str(vo.get("avatar")), "女".equals(str(vo.get("gender"))) ? 2 : 1);
		return socialLogin(u, "qq", device);
	}

	/** requestCodeWithTimeout: code{"" the WeChat authorisation code}. */
	private Map<String, Object> wechatLogin(String wxCode, String device) {
		if (wxCode.isEmpty()) {
			return BackendServer.answer(3004, "微信授权失败");
		}
		BackendServer.User u = socialAccount("wx:" + wxCode, "WeChat" + wxCode.substring(0, Math.min(4, wxCode.length())), "", 1);
		return socialLogin(u, "wechat", device);
	}

	/** requestCodeWithSession: userbaseinfo{a Weibo uid} + code{a access token}. */
	private Map<String, Object> weiboLogin(String token, String weiboUid, String device) {
		if (token.isEmpty() || weiboUid.isEmpty()) {
			return BackendServer.answer(3004, "微博授权失败");
		}
		BackendServer.User u = socialAccount("wb:" + weiboUid, "Weibo" + weiboUid.substring(0, Math.min(4, weiboUid.length())), "", 1);
		return socialLogin(u, "weibo", device);
	}

	// ------------------------------------------------------------------ verification codes, register

	/** The code last sent to a phone or e-mail (what the user reads in his SMS or mail), or null. */
	public String lastCode(String account) {
		synchronized (s.lock) {
			return codes.get(account.toLowerCase());
		}
	}

	/** The phone (c) or e-mail (d) the request names, lower case; else its user id (a). */
	private static String account(Map<String, Object> ub) {
		String a = str(ub.get("c"));
		if (a.isEmpty()) {
			a = str(ub.get("d"));
		}
		if (a.isEmpty()) {
			a = str(ub.get("a"));
		}
		return a.toLowerCase();
	}

	private BackendServer.User byPhoneOrEmail(String account) {
		for (BackendServer.User u : s.users.values()) {
			if (!u.guest && (account.equals(u.mobile) || account.equalsIgnoreCase(u.email))) {
				return u;
			}
		}
		return null;
	}

	/** requestUuidCode: userbaseinfo{c phone | d e-mail} + code{b}: sends a new six-digit code. */
	private Map<String, Object> sendCode(String account) {
		if (account.isEmpty()) {
			return BackendServer.answer(3005, "请输入手机号或邮箱");
		}
		codes.put(account, String.format("%06d", random.nextInt(1000000)));
		return BackendServer.answer(0, "");
	}

	/**
	 * requestCodeByAccount: userbaseinfo{c | d} + code{a code, b}: is it the code last sent there.
	 * The device may then set a new password for that account.
	 */
	private Map<String, Object> checkCode(String account, String code, String device) {
		if (!codeOk(account, code)) {
			return BackendServer.answer(3006, WRONG_CODE);
		}
		confirmed.put(device, account);
		return BackendServer.answer(0, "");
	}

	/**
	 * requestSetNewPassword: its account and code are sent under one hidden key each, so only the
	 * new password and the type arrive; the account is the one whose code this device confirmed.
	 */
	private Map<String, Object> setNewPassword(String password, String device) {
		String account = confirmed.remove(device);
		BackendServer.User u = account == null ? null : byPhoneOrEmail(account);
		if (u == null) {
			return BackendServer.answer(3006, "请先验证验证码");
		}
		if (password.length() < 6) {
			return BackendServer.answer(3008, "密码长度不足");
		}
		u.password = password;
		codes.remove(account);
		return BackendServer.answer(0, "");
	}

	private boolean codeOk(String account, String code) {
		return !code.isEmpty() && code.equals(codes.get(account));
	}

	/**
	 * requestLoginWithCode: userbaseinfo{c phone | d e-mail, b password} + code{a code}: a new
	 * account, unless the phone or e-mail has one.
	 */
	private Map<String, Object> register(Map<String, Object> ub, String code) {
		String account = account(ub);
		if (!str(ub.get("a")).isEmpty() || account.isEmpty()) {
			return BackendServer.answer(3005, "请使用手机号或邮箱注册");
		}
		if (byPhoneOrEmail(account) != null) {
			return BackendServer.answer(3007, ACCOUNT_EXISTS);
		}
		if (!codeOk(account, code)) {
			return BackendServer.answer(3006, WRONG_CODE);
		}
		codes.remove(account);
		BackendServer.User u = newUser("User");
		u.password = str(ub.get("b"));
		if (ub.containsKey("c")) {
			u.mobile = account;
		} else {
			u.email = account;
		}
		u.firstLogin = true;
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("userbaseinfo", BackendServer.userbaseinfo(u));
		return a;
	}

	// ------------------------------------------------------------------ password, binding

	/** Whether the account's password is this one (for tests). */
	public boolean hasPassword(String uid, String password) {
		synchronized (s.lock) {
			return s.user(uid).password.equals(password);
		}
	}

	/** requestChangePassword: userbaseinfo{a, b old, o new} + session{b}. */
	private Map<String, Object> changePassword(Map<String, Object> ub, Map<String, Object> se, String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		if (!u.password.equals(str(ub.get("b")))) {
			return BackendServer.answer(3009, WRONG_OLD_PASSWORD);
		}
		String password = str(ub.get("o"));
		if (password.length() < 6) {
			return BackendServer.answer(3008, "密码长度不足");
		}
		u.password = password;
		return BackendServer.answer(0, "");
	}

	/**
	 * requestAccountType: session{b, d} + userbaseinfo{"" type}, the account being sent under the
	 * same hidden key, so the session names the user. Type 1 asks for the bound phone, 2 the
	 * e-mail, 3 either: userbaseinfo{m bound, c phone, d e-mail}.
	 */
	private Map<String, Object> accountType(Map<String, Object> se, String type) {
		BackendServer.Session session = s.session(str(se.get("b")));
		if (session == null) {
			return BackendServer.relogin();
		}
		BackendServer.User u = s.user(session.uid);
		boolean bound = "1".equals(type) ? !u.mobile.isEmpty() : "2".equals(type) ? !u.email.isEmpty()
				: !u.mobile.isEmpty() || !u.email.isEmpty();
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("userbaseinfo", Json.obj("a", u.uid, "c", u.mobile, "d", u.email, "m", bound));
		return a;
	}

	/** The account other than u that has this phone or e-mail, or null. */
	private BackendServer.User boundElsewhere(BackendServer.User u, String account) {
		BackendServer.User other = byPhoneOrEmail(account);
		return other == u ? null : other;
	}

	/** requestBindSession: userbaseinfo{a, c phone} + session{b}: may the phone be bound. */
	private Map<String, Object> bindCheck(Map<String, Object> ub, Map<String, Object> se, String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		if (boundElsewhere(u, account(ub)) != null) {
			return BackendServer.answer(3011, BOUND_ELSEWHERE);
		}
		return BackendServer.answer(0, "");
	}

	private static void setBinding(BackendServer.User u, Map<String, Object> ub, String account) {
		if (ub.containsKey("c")) {
			u.mobile = account;
		} else {
			u.email = account;
		}
	}

	/** requestBindWithCode: userbaseinfo{a, c phone | d e-mail} + session{b} + code{a}. */
	private Map<String, Object> bind(Map<String, Object> ub, Map<String, Object> se, String code, String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		String account = account(ub);
		if (boundElsewhere(u, account) != null) {
			return BackendServer.answer(3011, BOUND_ELSEWHERE);
		}
		if (!codeOk(account, code)) {
			return BackendServer.answer(3006, WRONG_CODE);
		}
		codes.remove(account);
		setBinding(u, ub, account);
		return BackendServer.answer(0, "");
	}

	/**
	 * requestChangeBinding: userbaseinfo{a, c | d new} + session{b, d} + code{a old code, d old
	 * phone or e-mail, e new code}: both codes right and the old one bound to the user.
	 */
	private Map<String, Object> changeBinding(Map<String, Object> ub, Map<String, Object> se, Map<String, Object> code,
			String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		String old = str(code.get("d")).toLowerCase(), account = account(ub);
		if (!old.equals(ub.containsKey("c") ? u.mobile : u.email.toLowerCase()) || !codeOk(old, str(code.get("a")))) {
			return BackendServer.answer(3006, "原绑定的验证码错误");
		}
		if (boundElsewhere(u, account) != null) {
			return BackendServer.answer(3011, BOUND_ELSEWHERE);
		}
		if (!codeOk(account, str(code.get("e")))) {
			return BackendServer.answer(3006, WRONG_CODE);
		}
		codes.remove(old);
		codes.remove(account);
		setBinding(u, ub, account);
		return BackendServer.answer(0, "");
	}

	// ------------------------------------------------------------------ profile

	public String nickname(String uid) {
		synchronized (s.lock) {
			return s.user(uid).nickname;
		}
	}

	/** "birthday|address|sex|icon path|signature" of an account (for tests). */
	public String profile(String uid) {
		synchronized (s.lock) {
			BackendServer.User u = s.user(uid);
			return u.birthday + "|" + u.province + u.city + u.district + "|" + u.sex + "|" + u.icon.replace(s.httpUrl(), "") + "|"
					+ (signatures.containsKey(uid) ? signatures.get(uid) : "");
		}
	}

	/** Adds the signature (h) to an answer's anchorinfo. */
	private Object withProfile(Object answer) {
		Map<String, Object> a = answer instanceof Map ? map(answer) : null;
		Map<String, Object> info = a == null ? null : map(a.get("anchorinfo"));
		if (info != null && s.users.containsKey(str(info.get("a")))) {
			String uid = str(info.get("a"));
			info.put("h", signatures.containsKey(uid) ? signatures.get(uid) : "");
		}
		return answer;
	}

	/** 1 male, 2 female, from the text the screens send ("男", "女", "Male", "Female" ...); else 0. */
	static int sex(String text) {
		String t = text.toLowerCase();
		if (t.contains("女") || t.contains("female") || t.contains("woman")) {
			return 2;
		}
		if (t.contains("男") || t.contains("male") || t.contains("man")) {
			return 1;
		}
		return 0;
	}

	/**
	 * requestAnchorSession: userbaseinfo{a} + session{b} + anchorinfo{d nickname, h signature,
	 * l sex, m birthday, x y z province city district}: the fields sent are changed.
	 */
	private Map<String, Object> profileEdit(Map<String, Object> ub, Map<String, Object> se, Map<String, Object> info,
			String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return BackendServer.relogin();
		}
		if (info.containsKey("d")) {
			String nickname = str(info.get("d")).trim();
			if (nickname.isEmpty()) {
				return BackendServer.answer(3012, "请填写昵称");
			}
			if (!nickname.equals(u.nickname)) {
				u.nickname = nickname;
				u.nicknameChanged = true;
			}
		}
		if (info.containsKey("h")) {
			signatures.put(u.uid, str(info.get("h")));
		}
		if (sex(str(info.get("l"))) != 0) {
			u.sex = sex(str(info.get("l")));
		}
		if (!str(info.get("m")).isEmpty()) {
			u.birthday = str(info.get("m"));
		}
		if (!str(info.get("x")).isEmpty()) {
			u.province = str(info.get("x"));
			u.city = str(info.get("y"));
			u.district = str(info.get("z"));
		}
		return BackendServer.answer(0, "");
	}

	/**
	 * A file upload whose one part is a 200 by 200 picture is a new avatar (the avatar screens
	 * crop it to that before sending); it is served at /files/ and becomes the user's icon. Other
	 * uploads (post pictures) are the dynamics area's.
	 */
	private Map<String, Object> avatarUpload(Map<String, Object> multipart) {
		Map<String, Object> headers = map(multipart.get("headers"));
		BackendServer.Session session = s.session(str(headers.get("sessionid")));
		Map<String, Object> parts = map(multipart.get("parts"));
		if (session == null || !session.uid.equals(str(headers.get("userid"))) || parts.size() != 1) {
			return null;
		}
		byte[] picture = (byte[]) parts.values().iterator().next();
		try {
			java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(picture));
			if (image == null || image.getWidth() != 200 || image.getHeight() != 200) {
				return null;
			}
		} catch (java.io.IOException e) {
			return null;
		}
		String name = "avatar" + (nextAvatar++) + ".jpg";
		s.files.put(name, picture);
		s.user(session.uid).icon = s.httpUrl() + "/files/" + name;
		return BackendServer.answer(0, "");
	}
}
