/*
 * Backend stand-in (test code): the settings area's requests. Feedback and the network
 * diagnosis report are kept; recharge orders are made for Alipay, payeco and WeChat Pay with
 * the order answer each payment reads, and the order check tells whether an order is paid. An
 * order is paid only when the payment platform's notice arrives, which here is a test's own call
 * (markPaid); that credits the gold. Shares are recorded; the recharge page's banners and the
 * help and event pages come from settings.json beside this file.
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Json.list;
import static backend.Json.map;
import static backend.Json.num;
import static backend.Json.obj;
import static backend.Json.str;

public class SettingsArea implements Area {

	/** Order waiting for its payment, and paid (PayOrder.PAY_STATUS_4). */
	static final int UNPAID = 1, PAID = 4;

	/** One recharge order; money in cents. */
	static final class Order {
		String id, uid, receiver, prepayId = "";
		long money, golds, time;
		int payType, status = UNPAID;
	}

	private final BackendServer s;
	private final Map<String, Object> conf;
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	/** uid + message, uid + appsubmitpb, uid + usershareinfovo */
	private final List<Object[]> feedback = new ArrayList<Object[]>();
	private final List<Object[]> diagnoses = new ArrayList<Object[]>();
	private final List<Object[]> shares = new ArrayList<Object[]>();
	private int nextOrder = 1;

	public SettingsArea(BackendServer s) throws IOException {
		this.s = s;
		conf = map(Json.parse(BackendServer.readData("settings.json")));
	}


	@Override
	public Object answer(String shape, Map<String, Object> body, String device, Object answer) {
		Map<String, Object> ub = map(body.get("userbaseinfo"));
		Map<String, Object> se = map(body.get("session"));
		switch (shape) {
			case "session+userbaseinfo":
				// requestFeedback: the only ub+session body with the message (f)
				if (ub.containsKey("f")) {
					return s.log("feedback", feedback(ub, se, device));
				}
				break;
			case "appsubmitpb+session+userbaseinfo":
				return s.log("diagnosis", diagnosis(ub, se, map(body.get("appsubmitpb")), device));
			case "payorder+session+userbaseinfo":
				return s.log("payOrder", payOrder(ub, se, map(body.get("payorder")), device));
			case "session+userbaseinfo+wechatpayvo":
				return s.log("wechatPay", wechatPay(ub, se, map(body.get("wechatpayvo")), device));
			case "payorder":
				return s.log("payOrderCheck", check(str(map(body.get("payorder")).get(""))));
			case "session+userbaseinfo+usershareinfovo":
				return s.log("share", share(ub, se, map(body.get("usershareinfovo")), device));
			case "gwfilesvo":
				// requestBannerPage(1): the recharge page's banners
				if (answer == null && num(map(body.get("gwfilesvo")).get("n"), -1) == 1) {
					return s.log("rechargeBanners", rechargeBanners());
				}
				break;
		}
		return answer;
	}

	@Override
	public byte[] page(String path) {
		Object html = map(conf.get("pages")).get(path);
		return html == null ? null : str(html).getBytes(StandardCharsets.UTF_8);
	}

	// ------------------------------------------------------------------ answers

	private static Map<String, Object> loginAgain() {
		return BackendServer.relogin();
	}

	/** ub{a, f message}+session{b}. */
	Map<String, Object> feedback(Map<String, Object> ub, Map<String, Object> se, String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return loginAgain();
		}
		String msg = str(ub.get("f"));
		if (msg.trim().isEmpty()) {
			return BackendServer.answer(1, "请填写反馈内容");
		}
		feedback.add(new Object[] {u.uid, msg});
		return BackendServer.answer(0, "");
	}

	/** The network diagnosis report: appsubmitpb{a contact, b description codes, c content, d result}. */
	Map<String, Object> diagnosis(Map<String, Object> ub, Map<String, Object> se, Map<String, Object> report,
			String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return loginAgain();
		}
		if (str(report.get("a")).trim().isEmpty()) {
			return BackendServer.answer(1, "请留下您的联系方式");
		}
		diagnoses.add(new Object[] {u.uid, new LinkedHashMap<String, Object>(report)});
		return BackendServer.answer(0, "");
	}

	/**
	 * A new order of money cents for the user or for the receiver j; returns null with the answer
	 * in error[0] when it can't be made.
	 */
	private Order newOrder(BackendServer.User u, long money, int payType, String receiver, Object[] error) {
		if (money <= 0) {
			error[0] = BackendServer.answer(1, "金额错误");
			return null;
		}
		if (!receiver.isEmpty() && (!s.users.containsKey(receiver) || s.users.get(receiver).guest)) {
			error[0] = BackendServer.answer(3003, "要充值的用户不存在");
			return null;
		}
		Order o = new Order();
		o.time = System.currentTimeMillis();
		o.id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.time)) + String.format("%04d", nextOrder++);
		o.uid = u.uid;
		o.receiver = receiver;
		o.money = money;
		o.golds = money * num(conf.get("goldPerYuan"), 1000) / 100;
		o.payType = payType;
		orders.put(o.id, o);
		return o;
	}

	static Map<String, Object> orderOut(Order o) {
		return obj("a", o.id, "b", o.money, "c", o.golds, "d", o.uid, "e", (long) o.payType, "f", 2L,
				"g", "金币充值", "h", (long) o.status, "j", o.receiver);
	}

	private String sign(String text, Map<String, Object> merchant) {
		return BackendServer.md5((text + "&key=" + str(merchant.get("key"))).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * requestPayOrder: payorder{b money in cents, e payType (1 Alipay, 2 payeco), j receiver}. The
	 * answer carries the order and what its payment reads: "alipay" or "ecopay".
	 */
	Map<String, Object> payOrder(Map<String, Object> ub, Map<String, Object> se, Map<String, Object> po,
			String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return loginAgain();
		}
		int payType = (int) num(po.get("e"), 0);
		if (payType != 1 && payType != 2) {
			return BackendServer.answer(1, "未知的支付方式");
		}
		Object[] error = new Object[1];
		Order o = newOrder(u, num(po.get("b"), 0), payType, str(po.get("j")), error);
		if (o == null) {
			return map(error[0]);
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("payorder", orderOut(o));
		String body = o.golds + "金币，充值给" + (o.receiver.isEmpty() ? o.uid : o.receiver);
		if (payType == 1) {
			Map<String, Object> m = map(conf.get("alipay"));
			String notifyUrl = s.httpUrl() + str(m.get("notifyPath"));
			String subject = str(m.get("subject"));
			String text = "partner=" + str(m.get("partner")) + "&seller_id=" + str(m.get("sellerId")) + "&out_trade_no="
					+ o.id + "&subject=" + subject + "&body=" + body + "&total_fee=" + o.money + "&notify_url=" + notifyUrl;
			a.put("alipay", obj("partner", m.get("partner"), "seller_id", m.get("sellerId"), "subject", subject,
					"body", body, "notify_url", notifyUrl, "sign", sign(text, m)));
		} else {
			Map<String, Object> m = map(conf.get("payeco"));
			String tradeTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.time));
			String text = "Version=" + str(m.get("version")) + "&MerchantId=" + str(m.get("merchantId")) + "&MerchOrderId="
					+ o.id + "&Amount=" + o.money + "&TradeTime=" + tradeTime;
			a.put("ecopay", obj("Version", m.get("version"), "MerchantId", m.get("merchantId"), "MerchOrderId", o.id,
					"Amount", String.valueOf(o.money), "OrderDesc", body, "TradeTime", tradeTime, "Sign", sign(text, m)));
		}
		return a;
	}

	/**
	 * requestWechatPay: wechatpayvo{a money in cents, orderno receiver}. Makes the order and its
	 * prepay, answered as the WeChat Pay request reads it (wechatpayvo a..h).
	 */
	Map<String, Object> wechatPay(Map<String, Object> ub, Map<String, Object> se, Map<String, Object> vo,
			String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return loginAgain();
		}
		Object[] error = new Object[1];
		Order o = newOrder(u, num(vo.get("a"), 0), 3, str(vo.get("orderno")), error);
		if (o == null) {
			return map(error[0]);
		}
		Map<String, Object> m = map(conf.get("wechat"));
		o.prepayId = "wx" + BackendServer.md5((o.id + o.time).getBytes(StandardCharsets.UTF_8)).substring(0, 28);
		String nonce = BackendServer.md5((o.prepayId + o.time).getBytes(StandardCharsets.UTF_8));
		String timestamp = String.valueOf(o.time / 1000);
		// signed as the client signs a pay request: its keys in order, then the merchant key
		String text = "appid=" + str(m.get("appId")) + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
				+ str(m.get("partnerId")) + "&prepayid=" + o.prepayId + "&timestamp=" + timestamp;
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("wechatpayvo", obj("a", o.time, "b", nonce, "c", sign(text, m).toUpperCase(), "d", m.get("partnerId"),
				"e", o.prepayId, "f", "Sign=WXPay", "g", timestamp, "h", m.get("appId")));
		return a;
	}

	/** requestPayOrderCheck: the order (by its id, or a WeChat order by its prepay id) and its status. */
	Map<String, Object> check(String id) {
		Order o = orders.get(id);
		if (o == null) {
			for (Order x : orders.values()) {
				if (!x.prepayId.isEmpty() && x.prepayId.equals(id)) {
					o = x;
				}
			}
		}
		if (o == null) {
			return BackendServer.answer(3301, "订单不存在");
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("payorder", orderOut(o));
		return a;
	}

	/** usershareinfovo{a uid, b roomId, c type, d toUserId}. */
	Map<String, Object> share(Map<String, Object> ub, Map<String, Object> se, Map<String, Object> vo, String device) {
		BackendServer.User u = s.auth(ub, se, device);
		if (u == null) {
			return loginAgain();
		}
		shares.add(new Object[] {u.uid, new LinkedHashMap<String, Object>(vo)});
		return BackendServer.answer(0, "");
	}

	/** The recharge page's banners ("list" of gwfilesvo); a page path becomes a link to this server. */
	Map<String, Object> rechargeBanners() {
		List<Object> l = new ArrayList<Object>();
		for (Object o : list(conf.get("rechargeBanners"))) {
			Map<String, Object> b = map(o);
			String url = str(b.get("url"));
			l.add(obj("a", b.get("title"), "b", url.startsWith("/") ? s.httpUrl() + url : url, "d", str(b.get("image")),
					"e", str(b.get("titleColor")), "f", num(b.get("mediaType"), 0), "h", str(b.get("content")),
					"i", str(b.get("contentColor")), "m", "2", "n", 1L));
		}
		Map<String, Object> a = BackendServer.answer(0, "");
		a.put("list", l);
		return a;
	}

	// ------------------------------------------------------------------ for tests

	/**
	 * The payment platform's notice that the order is paid: the order becomes paid and its gold
	 * goes to the receiver (or to the payer). A second notice changes nothing.
	 */
	public void markPaid(String orderId) {
		synchronized (s.lock) {
			Order o = orders.get(orderId);
			if (o == null) {
				throw new IllegalArgumentException("no order " + orderId);
			}
			if (o.status != PAID) {
				o.status = PAID;
				s.user(o.receiver.isEmpty() ? o.uid : o.receiver).gold += o.golds;
			}
		}
	}

	/** Ids of the orders the user made, oldest first. */
	public List<String> orders(String uid) {
		synchronized (s.lock) {
			List<String> l = new ArrayList<String>();
			for (Order o : orders.values()) {
				if (o.uid.equals(uid)) {
					l.add(o.id);
				}
			}
			return l;
		}
	}

	/** The order as the order check answers it (payorder a..j). */
	public Map<String, Object> order(String orderId) {
		synchronized (s.lock) {
			return orderOut(orders.get(orderId));
		}
	}

	public List<String> feedback(String uid) {
		return records(feedback, uid);
	}

	/** The diagnosis reports the user sent (appsubmitpb as sent). */
	public List<Object> diagnoses(String uid) {
		return records(diagnoses, uid);
	}

	/** The shares the user recorded (usershareinfovo as sent). */
	public List<Object> shares(String uid) {
		return records(shares, uid);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> records(List<Object[]> records, String uid) {
		synchronized (s.lock) {
			List<T> l = new ArrayList<T>();
			for (Object[] r : records) {
				if (r[0].equals(uid)) {
					l.add((T) r[1]);
				}
			}
			return l;
		}
	}
}
