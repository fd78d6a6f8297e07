/*
 * Builds and sends the app's JSON requests to its service. Most request methods put small value
 * objects into one JSONObject, each under the key from its getShortName(), add the device section
 * through addDeviceProperties, and build the URL with buildRequestUrl from MelritiaApplication's
 * serviceUrl. They then hand body and URL to a new HttpTask, whose ResponseCallback gets the
 * reply. The one shared instance from getInstance holds the application Context and one
 * DeviceProperties, which is rebuilt lazily, written to by registerDevice and serialized into each
 * request. Wherever a URL comes from buildRequestUrl and goes to HttpTask, the encrypt flag in the
 * path equals the flag passed to post or get, so change the two together.
 */
package com.cn.melritia.manager;

import android.content.Context;
import android.util.Log;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.entity.AccusationVo;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.AppSubmitPb;
import com.cn.melritia.entity.Appinfo;
import com.cn.melritia.entity.CarVo;
import com.cn.melritia.entity.CarportVo;
import com.cn.melritia.entity.Code;
import com.cn.melritia.entity.CommentVo;
import com.cn.melritia.entity.DecoratePackageVo;
import com.cn.melritia.entity.DeviceProperties;
import com.cn.melritia.entity.DynamicInfoVo;
import com.cn.melritia.entity.FavourateVo;
import com.cn.melritia.entity.FreeGiftUpdateInfo;
import com.cn.melritia.entity.GameHitEggVo;
import com.cn.melritia.entity.Growthvo;
import com.cn.melritia.entity.GuardVo;
import com.cn.melritia.entity.GwFilesVo;
import com.cn.melritia.entity.Kind;
import com.cn.melritia.entity.Live;
import com.cn.melritia.entity.LotteryVo;
import com.cn.melritia.entity.Page;
import com.cn.melritia.entity.PayOrder;
import com.cn.melritia.entity.PeachVo;
import com.cn.melritia.entity.PlayHistoryBean;
import com.cn.melritia.entity.PublishVo;
import com.cn.melritia.entity.Rank;
import com.cn.melritia.entity.Result;
import com.cn.melritia.entity.RoomBannedOperationVo;
import com.cn.melritia.entity.RoomEncryptvo;
import com.cn.melritia.entity.RoomOnlineInfo;
import com.cn.melritia.entity.RoomVo;
import com.cn.melritia.entity.Session;
import com.cn.melritia.entity.SysConfigVo;
import com.cn.melritia.entity.ToolVo;
import com.cn.melritia.entity.TreasureVo;
import com.cn.melritia.entity.UserAccusationInfoVo;
import com.cn.melritia.entity.UserBaseInfo;
import com.cn.melritia.entity.UserShareInfoVo;
import com.cn.melritia.entity.im.forsocket.ChatMessage;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.manager.upload.HttpTask;
import com.cn.melritia.manager.upload.UploadManager;
import com.cn.melritia.util.DeviceUtils;
import com.cn.melritia.util.HashUtil;
import com.cn.nineshowslibrary.util.JsonValidator;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.jalletor.entity.RedpacketSendVo;
import com.cn.garvelio.qq.QQConnectUserInfoVo;
import com.cn.garvelio.wx.WechatPayvo;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

	/**
	 * Process-wide singleton. It is created on the first getInstance call and never replaced, so
	 * the Context given then is the one every later request uses.
	 */
	private static ApiClient instance;

	/**
	 * Device section that addDeviceProperties adds to request bodies. It stays null when the
	 * constructor fails to build it, and addDeviceProperties then tries to build it again on the
	 * next request. registerDevice writes imei and uuid into this same instance, so those values
	 * stay on it for all later requests made through this client.
	 */
	private DeviceProperties deviceProperties = null;

	/**
	 * Application-wide Context from getInstance. It is passed to every HttpTask and UploadManager
	 * here and is also used to build DeviceProperties and to read the app version.
	 */
	private Context context;

	/**
	 * Private, so the only way to get an instance is getInstance. A failure while reading device
	 * properties is caught here instead of aborting construction. deviceProperties then stays
	 * null, and addDeviceProperties tries again before each later request until it succeeds.
	 */
	private ApiClient(Context context) {
		this.context = context;
		try {
			deviceProperties = new DeviceProperties(context);
			Log.d("mitao", deviceProperties.toString());
		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	/**
	 * 根据上下文环境获取ApiClient的实例
	 * 
	 * @param context
	 *            上下文
	 * @return
	 */
	public static ApiClient getInstance(Context context) {
		// Creates the instance lazily on first use. The caller's context is swapped for its
		// application context so that the long-lived singleton never keeps an Activity or other
		// short-lived context alive. Contexts passed on later calls are ignored because the stored
		// instance is returned as is.
		if (instance == null) {
			instance = new ApiClient(context.getApplicationContext());
		}

		return instance;
	}

	/**
	 * app分页
	 *
	 * @param pageNum
	 * @param pageLimit
	 * @return
	 */
	public Page buildPage(int pageNum, int pageLimit) {

		// Both numbers are stored as decimal strings; for example, buildPage(2, 20) gives pageNum
		// "2" and pagelimit "20". No range check is made, so zero or negative values reach the
		// server unchanged.
		Page page = new Page();

		page.setPageNum(pageNum + "");

		page.setPagelimit(pageLimit + "");

		return page;

	}

	/**
	 * 构建请求的url
	 * 
	 * @param serviceUrl
	 *            服务器的地址
	 * @param moduleActionURL
	 *            模块地址和action地址
	 * @param encrypt
	 *            是否加密
	 * @return
	 */
	public String buildRequestUrl(String serviceUrl,
			String moduleActionURL, boolean encrypt) {
		// new StringBuilder(serviceUrl) throws NullPointerException when serviceUrl is null, so
		// MelritiaApplication's serviceUrl must be set before any request URL is built.
		StringBuilder builder = new StringBuilder(serviceUrl);

		// The path is serviceUrl, a slash, the module/action path, a slash, 1 or 0 for the encrypt
		// flag, and a trailing slash. For example, serviceUrl "S", moduleActionURL "live/list" and
		// encrypt true give "S/live/list/1/". No separators are trimmed, so a serviceUrl that ends
		// in a slash produces a double slash.
		builder.append("/" + moduleActionURL + "/" + (encrypt ? 1 : 0) + "/");

		return builder.toString();
	}

	/**
	 * 构建含有userid的json对象
	 *
	 * @param userid
	 * @return
	 */
	public JSONObject buildUserJson(String userid) {
		// Root object that most session-bound requests start from; callers add their session, page
		// or domain sections to this same instance. If the put throws JSONException, the trace is
		// printed and the object is returned without the user section, and the request built on it
		// is still sent.
		JSONObject json = new JSONObject();

		UserBaseInfo userBaseInfo = new UserBaseInfo();

		userBaseInfo.setUserId(userid);

		try {
			json.put(userBaseInfo.getShortName(), userBaseInfo.buildJson());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Posts a kind and page query. The given timeout is used for both values passed to setTimeout,
	 * and error tips are turned off for this request. The page is serialized with buildJson,
	 * whereas requestRank and most other paged calls use buildJson2.
	 */
	public void requestKindPage(int timeout, int type, int kindId, Page page,
			ResponseCallback cb) {
		JSONObject object = new JSONObject();

		Kind kind = new Kind();

		kind.setType(type);

		kind.setKindId(kindId);

		try {

			object.put(kind.getShortName(), kind.buildJson());

			object.put(page.getShortName(), page.buildJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}
		// If either put above threw, the missing section is simply absent. The device section is
		// still added and the request still goes out.
		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.setShowErrorTip(false);

		task.setTimeout(timeout, timeout);

		task.post(context, url, json, true, cb);

	}

	/**
	 * 默认超时15秒
	 */
	public void requestKindPage(int type, int kindId, Page page,
			ResponseCallback cb) {
		// Overload that passes 15000 for the timeout, so both setTimeout values become 15000.
		requestKindPage(15000, type, kindId, page, cb);
	}

	/**
	 * Sends a userbaseinfo section built by hand from a constant instead of from UserBaseInfo, so
	 * no caller data goes into it. The timeout is the only thing that changes between calls.
	 */
	public void requestUserBaseInfo(int timeout, ResponseCallback cb) {
		JSONObject object = new JSONObject();

		JSONObject userObject = new JSONObject();

		try {

			userObject.put("", "abcd");

			object.put("userbaseinfo", userObject);

		} catch (JSONException e) {

			e.printStackTrace();

		}
		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.setTimeout(timeout, timeout);

		task.post(context, url, json, true, cb);

	}

	/**
	 * The Rank section carries typeId and kind exactly as given, and the page uses buildJson2. No
	 * timeout or display options are set, so HttpTask's defaults apply. requestRankByUser is the
	 * variant that fixes typeId and adds a target user.
	 */
	public void requestRank(int typeId, String kind, Page page,
			ResponseCallback cb) {
		JSONObject object = new JSONObject();

		Rank rank = new Rank();

		rank.setTypeId(typeId);

		rank.setKind(kind);

		try {
			object.put(rank.getShortName(), rank.buildJson());
			object.put(page.getShortName(), page.buildJson2());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true, cb);

	}

	/**
	 * Wraps code in a code object built by hand, instead of the Code value class that
	 * requestQQLogin and requestCodeWithSession use. The timeout applies to both setTimeout
	 * values.
	 */
	public void requestCodeWithTimeout(int timeout, String code,
			ResponseCallback cb) {
		JSONObject object = new JSONObject();

		try {

			JSONObject codeObject = new JSONObject();

			codeObject.put("", code);

			object.put("code", codeObject);

		} catch (JSONException e) {

			e.printStackTrace();

		}
		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.setTimeout(timeout, timeout);

		task.post(context, url, json, true, cb);

	}

	/**
	 * The body comes from buildLoginJson, so useMobileNo decides whether account is sent as the
	 * bound mobile or is checked for email and otherwise sent as the user id.
	 */
	public void requestLoginWithTimeout(int timeout, String account,
			String password, boolean useMobileNo, ResponseCallback cb) {

		JSONObject object = buildLoginJson(account, password, useMobileNo);

		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.setTimeout(timeout, timeout);

		task.post(context, url, json, true, cb);

	}

	/**
	 * Sends a receipt for a received chat message and returns nothing to the caller. It takes the
	 * token from MelritiaApplication's current session and the message's msgId, and handles the
	 * reply in its own callback. The session and message.data are dereferenced inside a try that
	 * catches only JSONException, so both must be non-null.
	 */
	public void acknowledgeChatMessage(ChatMessage message) {

		JSONObject header = new JSONObject();

		JSONObject bodyObject = new JSONObject();

		try {
			bodyObject.put("token", MelritiaApplication.getSession()
					.getToken());
			bodyObject.put("msgid", message.data.msgId);
			// The body wraps the token and msgid in a header object under data. Unlike nearly all
			// other requests here, no device section is added.
			header.put("length", "0");
			header.put("data", bodyObject);

		} catch (JSONException e) {

			e.printStackTrace();

		}

		String url = buildRequestUrl("",
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.setShowLoading(false);
		// The loading view is hidden and retries are disabled, so a lost receipt is not sent
		// again. onFailure only writes a log entry.
		httpTask.setRetryEnabled(false);
		httpTask.post(
				context,
				url,
				header.toString(),
				true, new ResponseCallback() {
					@Override
					public void onFailure() {

						Logger.d(new Object[]{""});

					}

					@Override
					public void onSuccess(Object... t) {

						Result result = null;

						try {

							// The reply is parsed from the string form of the first callback
							// argument. A parse error, or a call with no arguments, is caught and
							// leaves result null, so nothing further happens.
							JSONObject rootJson = new JSONObject(t[0]
									.toString());

							if (rootJson != null) {

								result = new Result();

								// Each field is copied only when its key is present, so absent
								// fields keep whatever a new Result starts with.
								if (rootJson.has("time")) {
									result.time = rootJson.optLong("time");
								}
								if (rootJson.has("decr")) {
									result.decr = rootJson.optString("decr");
								}
								if (rootJson.has("status")) {
									result.status = rootJson.optInt("status");
								}
							} else {
								result = null;
							}

						} catch (Exception e) {

							e.printStackTrace();
						}

						if (result != null) {

							// Only status 2000 is logged as a successful receipt; any other status
							// is ignored without a log entry.
							if (result.status == 2000) {
								Logger.d(new Object[]{"消息签收成功"});
							}

						}

					}
				});

	}

	/**
	 * 开宝箱配置
	 * 
	 * @param cb
	 */
	public void requestOpenBoxConfig(ResponseCallback cb) {
		// Delegates with a fixed key to requestSysConfigByCode, so this request also gets that
		// method's 1000 ms timeouts and hidden loading view.
		requestSysConfigByCode("open_box_conf", cb);
	}

	/**
	 * 搜索主播
	 * 
	 * @param codeNoOrNickName
	 * @param page
	 * @param cb
	 */
	public void searchAnchorByCode(String codeNoOrNickName, Page page,
			ResponseCallback cb) {
		// The caller's code number or nickname goes into Anchorinfo's code field and is serialized
		// with buildJson2Search. The page uses buildJson.
		JSONObject object = new JSONObject();

		Anchorinfo sign = new Anchorinfo();

		sign.setCode(codeNoOrNickName);

		try {

			object.put(sign.getShortName(), sign.buildJson2Search());

			object.put(page.getShortName(), page.buildJson());
		} catch (JSONException e) {

			e.printStackTrace();

		}
		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true, cb);

	}

	/**
	 * 获取房间在线信息
	 *
	 * @param roomid
	 *            房间号
	 * @param page
	 * @param cb
	 */
	public void requestRoomOnlineInfo(String roomid, Page page, boolean flag,
			ResponseCallback cb) {

		// The body is the room's online-info section from buildJson2GetInfoList plus a buildJson2
		// page. flag only decides whether HttpTask shows a loading view. requestRoomOnlineList
		// sends the same room section without a page and with the loading view hidden.
		JSONObject object = new JSONObject();

		RoomOnlineInfo sign = new RoomOnlineInfo();

		sign.setRoomid(roomid);
		try {

			object.put(sign.getShortName(), sign.buildJson2GetInfoList());

			object.put(page.getShortName(), page.buildJson2());
		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag_server = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.setShowLoading(flag);

		httpTask.post(context, flag_server, json, true,
				cb);

	}

	/**
	 * Passes a null password and false to buildLoginJson. The account is therefore sent only as a
	 * bound email or a user id, never as a mobile number.
	 */
	public void requestLoginByAccount(String account, ResponseCallback cb) {

		JSONObject object = buildLoginJson(account, null, false);

		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true, cb);

	}

	/**
	 * Combines a Code section holding codeValue with the QQ profile's own JSON under its short
	 * name. vo must be non-null, because vo.getShortName() is called inside a try that catches
	 * only JSONException.
	 */
	public void requestQQLogin(String codeValue, QQConnectUserInfoVo vo,
			ResponseCallback cb) {
		Code code = new Code();

		code.setCode(codeValue);

		JSONObject object = new JSONObject();

		try {
			object.put(code.getShortName(), code.buildJson());
			object.put(vo.getShortName(), vo.buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true, cb);

	}

	/**
	 * type becomes Anchorinfo's package type and is serialized with buildJson2PackageType, next to
	 * a buildJson2 page. No user or session section is sent.
	 */
	public void requestAnchorPackage(Page page, int type, ResponseCallback cb) {
		JSONObject object = new JSONObject();

		Anchorinfo sign = new Anchorinfo();

		sign.setPackageType(type);
		try {

			object.put(page.getShortName(), page.buildJson2());

			object.put(sign.getShortName(), sign.buildJson2PackageType());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true, cb);

	}

	/**
	 * Pages through entries tied to one dynamicId, with the page serialized by buildJson2.
	 * requestDynamicDetail builds the same body and URL.
	 */
	public void requestDynamicPage(Page page, long dynamicId,
			ResponseCallback cb) {
		JSONObject object = new JSONObject();

		DynamicInfoVo sign = new DynamicInfoVo();

		sign.setDynamicId(dynamicId);

		try {

			object.put(page.getShortName(), page.buildJson2());

			object.put(sign.getShortName(), sign.buildJson2DynamicId());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true, cb);

	}

	/**
	 * 查询开播类型
	 *
	 * @param cb
	 */
	public void requestAnchorLiveType(Page page, Anchorinfo sign,
			ResponseCallback cb) {
		// The caller supplies a prepared Anchorinfo, and only the fields that buildJson2LiveType
		// reads reach the request. The page uses buildJson2.
		JSONObject object = new JSONObject();

		try {

			object.put(page.getShortName(), page.buildJson2());

			object.put(sign.getShortName(), sign.buildJson2LiveType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true, cb);

	}

	/**
	 * Sends only a buildJson2 page and the device section, with no user or session section.
	 */
	public void requestPage(Page page, ResponseCallback cb) {

		JSONObject object = new JSONObject();

		try {

			object.put(page.getShortName(), page.buildJson2());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.post(context, url, json, true, cb);

	}

	/**
	 * Same body as requestPage plus the user section from buildUserJson; no session is attached.
	 */
	public void requestPageForUser(Page page, String userId,
			ResponseCallback cb) {

		JSONObject object = buildUserJson(userId);

		try {
			object.put(page.getShortName(), page.buildJson2());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.post(context, url, json, true, cb);

	}

	/**
	 * 查询带sessionId的分页请求信息
	 *
	 * @param page
	 * @param userId
	 * @param sessionId
	 * @param cb
	 */
	public void requestPageWithSession(Page page, String userId,
			String sessionId, ResponseCallback cb) {

		// Adds the session and then a page serialized with buildJson. requestPageForSession sends
		// the same sections but serializes the page with buildJson2.
		JSONObject userObject = buildUserJson(userId);
		Session sessionInfo = new Session();
		sessionInfo.setSessionid(sessionId);
		try {
			userObject.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());

			userObject.put(page.getShortName(), page.buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(userObject);
		String json = userObject.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		HttpTask httpTask = new HttpTask();

		httpTask.post(context, url, json, true, cb);

	}

	/**
	 * Catches Exception rather than JSONException. Any failure while adding the page, room or
	 * session section is printed, and the request is still sent with whatever sections were added
	 * before the failure.
	 */
	public void requestRoomPageWithSession(Page page, String userId,
			String roomId, String sessionId, ResponseCallback cb) {

		JSONObject userObject = buildUserJson(userId);
		Session sessionInfo = new Session();
		sessionInfo.setSessionid(sessionId);
		Anchorinfo sign = new Anchorinfo();

		sign.setRoomId(roomId);

		try {

			userObject.put(page.getShortName(), page.buildJson2());
			userObject.put(sign.getShortName(), sign.buildJson2RoomID());
			userObject.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());

		} catch (Exception e) {

			e.printStackTrace();
		}
		addDeviceProperties(userObject);

		String json = userObject.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		HttpTask httpTask = new HttpTask();

		httpTask.post(context, url, json, true, cb);

	}

	/**
	 * Same body as requestPageForSession: a buildJson2 page plus the session. flag only turns the
	 * loading view on or off.
	 */
	public void requestSessionPageFlag(String uid, String sessionid,
			Page page, boolean flag, ResponseCallback cb) {
		JSONObject userObject = buildUserJson(uid);

		Session sessionInfo = new Session();
		sessionInfo.setSessionid(sessionid);

		try {
			userObject.put(page.getShortName(), page.buildJson2());
			userObject.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(userObject);
		String json = userObject.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.setShowLoading(flag);

		task.post(context, url, json, true,
				cb);
	}

	/**
	 * 微信支付
	 *
	 * @param uid
	 * @param sessionId
	 * @param orderno
	 * @param createTime
	 * @param cb
	 */
	public void requestWechatPay(String uid, String sessionId,
			String orderno, long createTime, ResponseCallback cb) {
		// The WeChat pay section goes under WechatPayvo's static getTypeKey() and is serialized
		// with toJson. Most other value objects here use getShortName and buildJson.
		JSONObject userObject = buildUserJson(uid);

		Session sessionInfo = new Session();
		sessionInfo.setSessionid(sessionId);
		WechatPayvo payvo = new WechatPayvo();
		payvo.setCreateTime(Long.valueOf(createTime));
		payvo.setOrderNo(orderno);

		try {

			userObject.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());
			userObject.put(WechatPayvo.getTypeKey(), payvo.toJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(userObject);
		String json = userObject.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true,
				cb);
	}

	/**
	 * Smallest authenticated body: user, session and device sections, with error tips hidden.
	 * requestSessionCheck, requestSessionInfo, requestSessionBasic, requestSessionExtra,
	 * requestSessionTail, requestSessionEnd, requestSessionFlag and both log-event methods build
	 * this same body and differ only in HttpTask options.
	 */
	public void requestSessionOnly(String uid, String sessionId,
			ResponseCallback cb) {

		JSONObject userObject = buildUserJson(uid);

		Session sessionInfo = new Session();
		sessionInfo.setSessionid(sessionId);

		try {
			userObject.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(userObject);

		String json = userObject.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.setShowErrorTip(false);
		task.post(context, url, json, true,
				cb);
	}

	/**
	 * 关注主播
	 * 
	 * @param userId
	 * @param uid
	 *            主播id
	 * @param sessionid
	 *            用户实时授权码
	 * @param attention
	 * @param cb
	 */
	public void requestAttention(String userId, String uid,
			String sessionid, int attention, ResponseCallback cb) {
		// Two user ids are involved. userId fills the caller's user section, while uid is set on
		// Anchorinfo as the account being followed and is sent with attention through
		// buildJson2Attention.
		JSONObject userObject = buildUserJson(userId);
		Session sessionInfo = new Session();
		sessionInfo.setSessionid(sessionid);

		Anchorinfo attentionInfo = new Anchorinfo();

		attentionInfo.setUserId(uid);
		attentionInfo.setAttention(attention);

		try {

			userObject.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());
			userObject.put(attentionInfo.getShortName(),
					attentionInfo.buildJson2Attention());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(userObject);

		String json = userObject.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"",
				true);

		HttpTask httpTask = new HttpTask();

		httpTask.post(context, url, json, true, cb);

	}

	public void requestFavourite(String userid, String sessionId, int type,
			long dymamicId, ResponseCallback cb) {
		// Adds three sections besides the device data: the session, a FavourateVo holding type,
		// and a DynamicInfoVo holding dymamicId. Each goes under its own short name, and the
		// values are sent unchecked.
		JSONObject murmurObject = buildUserJson(userid);

		Session sessionInfo = new Session();
		sessionInfo.setSessionid(sessionId);

		FavourateVo vo = new FavourateVo();

		vo.setType(type);

		DynamicInfoVo infoVo = new DynamicInfoVo();
		infoVo.setDynamicId(dymamicId);
		try {
			murmurObject.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());

			murmurObject.put(vo.getShortName(), vo.buildJson());

			murmurObject.put(infoVo.getShortName(), infoVo.buildJson2DynamicId());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(murmurObject);
		String json = murmurObject.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true,
				cb);

	}
	/**
	 * 选择汽车
	 * @param uid
	 * @param sessionid
	 * @param carId
	 * @param cb
	 */
	public void requestCarSelect(String uid, String sessionid, int carId,
								 ResponseCallback cb) {

		// Sends only carId inside CarVo through plain buildJson. requestCarPurchase switches to
		// the gift serializers when a receiver is given.
		JSONObject object = buildUserJson(uid);
		Session sessionInfo = new Session();
		sessionInfo.setSessionid(sessionid);

		CarVo vo = new CarVo();

		vo.setCarId(carId);
		try {

			object.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());

			object.put(vo.getShortName(),
					vo.buildJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}
		addDeviceProperties(object);
		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true,
				cb);

	}

	/**
	 * 汽车购买, 指定接收人时为赠送
	 */
	public void requestCarPurchase(String uid, String sessionid, String token,
			int carId, String receiveUserId, ResponseCallback cb) {

		JSONObject object = buildUserJson(uid);
		Session sessionInfo = new Session();
		sessionInfo.setSessionid(sessionid);
		sessionInfo.setToken(token);

		CarVo vo = new CarVo();

		vo.setCarId(carId);
		try {

			// The serializers depend on receiveUserId. A non-empty value is set on CarVo, and the
			// request uses buildJson2Gift for the session and buildJson2Give for the car. A null
			// or empty value falls back to buildJson2Sessionid and buildJson, and the receiver is
			// never set.
			if (!StringUtils.isEmpty(receiveUserId)) {
				object.put(sessionInfo.getShortName(),
						sessionInfo.buildJson2Gift());
				vo.setReceiveUserId(receiveUserId);
				object.put(vo.getShortName(), vo.buildJson2Give());
			} else {
				object.put(sessionInfo.getShortName(),
						sessionInfo.buildJson2Sessionid());
				object.put(vo.getShortName(), vo.buildJson());
			}

		} catch (JSONException e) {

			e.printStackTrace();

		}
		addDeviceProperties(object);
		String json = object.toString();

		String defaultUrl = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		String url = !StringUtils.isEmpty(receiveUserId) ? buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true) : defaultUrl;

		HttpTask task = new HttpTask();

		task.post(context, url, json, true,
				cb);

	}

	/**
	 * 装饰 是否使用(是：Y，否：N)
	 *
	 * @param userid
	 * @param sessionid
	 * @param decorateId
	 * @param cb
	 */
	public void requestDecorateInUse(String userid, String sessionid, int decorateId, String isUse,
									 ResponseCallback cb) {
		// isUse is passed through as a string without validation and is serialized by
		// buildJson2InUse together with decorateId.
		JSONObject object = buildUserJson(userid);
		Session sessionInfo = new Session();
		sessionInfo.setSessionid(sessionid);

		DecoratePackageVo vo = new DecoratePackageVo();

		vo.setDecorateId(decorateId);
		vo.setIsInUse(isUse);
		try {

			object.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());

			object.put(vo.getShortName(),
					vo.buildJson2InUse());

		} catch (JSONException e) {

			e.printStackTrace();

		}
		addDeviceProperties(object);
		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true,
				cb);

	}

	public void requestAccusation(String userId, String sessionid,
			long diaryInfodId, long commentId, int type,
			String content, ResponseCallback cb) {

		// Both ids, the type and the content are always set on AccusationVo, whatever the type.
		// The method never leaves either id out.
		JSONObject object = buildUserJson(userId);
		Session sessionInfo = new Session();
		sessionInfo.setSessionid(sessionid);

		AccusationVo vo = new AccusationVo();

		vo.setDiaryInfoId(diaryInfodId);
		vo.setCommentId(commentId);
		vo.setContent(content);

		vo.setType(type);

		try {

			object.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());

			object.put(vo.getShortName(),
					vo.buildJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}
		addDeviceProperties(object);
		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true,
				cb);

	}

	public void requestDynamicComment(String userId, String sessionid,
									  long dymamicId,long commentId,ResponseCallback cb) {

		// Sends the session, the dynamic id and a comment id serialized with buildJson2CommentId.
		// requestPublishComment uses CommentVo with buildJson2Comment to carry new content.
		JSONObject object = buildUserJson(userId);
		Session sessionInfo = new Session();
		sessionInfo.setSessionid(sessionid);

		DynamicInfoVo infoVo = new DynamicInfoVo();

		infoVo.setDynamicId(dymamicId);

		CommentVo vo = new CommentVo();

		vo.setCommentId(commentId);

		try {

			object.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());

			object.put(infoVo.getShortName(),
					infoVo.buildJson2DynamicId());

			object.put(vo.getShortName(),
					vo.buildJson2CommentId());

		} catch (JSONException e) {

			e.printStackTrace();

		}
		addDeviceProperties(object);
		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true,
				cb);
	}

	public void requestPublishComment(String userId, String sessionid, String content,
			long toCommentId, long dymamicId, int commentType, ResponseCallback cb) {

		// content, toCommentId and commentType go in CommentVo, and the target dynamic goes
		// separately in DynamicInfoVo. content is not checked for null or emptiness before
		// sending.
		JSONObject object = buildUserJson(userId);
		Session sessionInfo = new Session();
		sessionInfo.setSessionid(sessionid);

		CommentVo vo = new CommentVo();

		vo.setContent(content);
		vo.setToCommentId(toCommentId);
		vo.setCommentType(commentType);

		DynamicInfoVo infoVo = new DynamicInfoVo();

		infoVo.setDynamicId(dymamicId);

		try {

			object.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());

			object.put(vo.getShortName(),
					vo.buildJson2Comment());

			object.put(infoVo.getShortName(),
					infoVo.buildJson2DynamicId());

		} catch (JSONException e) {

			e.printStackTrace();

		}
		addDeviceProperties(object);
		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true,
				cb);
	}

	public void requestDynamicInfo(String userid, String sessionid, long dymamicId,
								   ResponseCallback cb) {

		// Adds the dynamic id and then the session. requestDynamicInfoByUser adds the same two
		// sections in the other order and hides the loading view.
		JSONObject dymamicObject = buildUserJson(userid);

		DynamicInfoVo infoVo = new DynamicInfoVo();

		infoVo.setDynamicId(dymamicId);

		Session sessionInfo = new Session();
		sessionInfo.setSessionid(sessionid);

		try {
			dymamicObject.put(infoVo.getShortName(),
					infoVo.buildJson2DynamicId());

			dymamicObject.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		addDeviceProperties(dymamicObject);

		String json = dymamicObject.toString();
		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, flag, json, true,
				cb);
	}

	public void requestAnchorSession(String userId, String sessionid,
									 Anchorinfo anchorInfo, ResponseCallback cb) {

		// The caller-built Anchorinfo is serialized whole with buildJson, unlike most Anchorinfo
		// uses here, which go through a narrower buildJson2 variant.
		JSONObject object = buildUserJson(userId);

		Session sessionInfo = new Session();

		sessionInfo.setSessionid(sessionid);

		try {
			object.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());

			object.put(anchorInfo.getShortName(), anchorInfo.buildJson());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true,
				cb);

	}

	public void submitAppInfo(String userId, String sessionid,
                              AppSubmitPb giftbaseinfo, ResponseCallback cb) {

		// The caller's AppSubmitPb is serialized whole with buildJson, next to the user and
		// session sections.
		JSONObject object = buildUserJson(userId);

		Session sessionInfo = new Session();

		sessionInfo.setSessionid(sessionid);

		try {
			object.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());

			object.put(giftbaseinfo.getShortName(), giftbaseinfo.buildJson());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true,
				cb);

	}

	public void requestRankByUser(String timeStamp,String uid,Page page,ResponseCallback cb){

		// Sends no user or session section. The target user travels inside Rank through
		// setToUserId and buildJson2UserId, typeId is fixed at 2, and timeStamp goes into the kind
		// field.
		JSONObject userObject = new JSONObject();
		Rank rank = new Rank();

		rank.setTypeId(2);
		rank.setKind(timeStamp);
		rank.setToUserId(uid);

		try {
			userObject.put(rank.getShortName(),rank.buildJson2UserId());
			userObject.put(page.getShortName(),page.buildJson2());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(userObject);
		String json = userObject.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"",
				true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true,
				cb);

	}

	/**
	 * 可复用的分页
	 * 
	 * @param userId
	 *            本人用户id
	 * @param sessionId
	 *            用户实时授权码
	 * @param page
	 * @param flag
	 * @param cb
	 */
	public void requestPageWithFlag(String userId, String sessionId,
			Page page, boolean flag, ResponseCallback cb) {

		// Reusable paged call with the user, the session and a buildJson page. flag controls the
		// loading view, and error tips are always turned off.
		JSONObject object = buildUserJson(userId);

		Session sessionInfo = new Session();
		sessionInfo.setSessionid(sessionId);

		try {
			object.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());

			object.put(page.getShortName(), page.buildJson());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.setShowLoading(flag);
		task.setShowErrorTip(false);
		task.post(context, url, json, true,
				cb);
	}

	/**
	 * @param payOrder
	 * @param cb
	 */
	public void requestPayOrder(String uid, String sessionId,
			PayOrder payOrder, ResponseCallback cb) {

		// The PayOrder is serialized whole, and getPayType is read again when the URL is built
		// below, so the pay type must be set before this call.
		JSONObject object = buildUserJson(uid);

		Session sessionInfo = new Session();
		sessionInfo.setSessionid(sessionId);

		try {
			object.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());

			object.put(payOrder.getShortName(), payOrder.buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = payOrder.getPayType() == 2 ? buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true)
				: payOrder.getPayType() == 1 ? buildRequestUrl(
						MelritiaApplication.getInstance().serviceUrl,
						"", true)
						: buildRequestUrl(
								MelritiaApplication.getInstance().serviceUrl,
								"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true,
				cb);
	}

	/**
	 * @param userId
	 *            : 用户id
	 * @param sessionId
	 *            : 用户实时授权码
	 * @param treasure
	 * @param cb
	 */
	public void requestTreasure(String userId, String sessionId,
			TreasureVo treasure, ResponseCallback cb) {
		// Serializes the caller's TreasureVo with buildJson2. requestTreasureGame fills only
		// gameId and uses buildJson.
		JSONObject object = buildUserJson(userId);

		Session sessionInfo = new Session();
		sessionInfo.setSessionid(sessionId);

		try {
			object.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());

			object.put(treasure.getShortName(), treasure.buildJson2());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true,
				cb);
	}

	/**
	 * 发送礼物
	 * 
	 * @param uid
	 * @param receiveUserId
	 *            为空时不设置接收人
	 * @param anchorId
	 * @param roomId
	 * @param sessionId
	 * @param giftId
	 * @param token
	 * @param giftCount
	 * @param sendType
	 * @param distributeGift
	 */
	public void sendGift(String uid, String receiveUserId, String anchorId,
			String roomId, String sessionId, String giftId, String token,
			int giftCount, int sendType, boolean distributeGift,
			ResponseCallback cb) {

		// Builds three sections. Anchorinfo holds the anchor, the room and an optional receiver,
		// serialized with buildJson2GiftToGiveUser. A gift object is built by hand from the gift
		// values. The Session holds the token and is serialized with buildJson2Gift.
		JSONObject object = buildUserJson(uid);

		Session sessionInfo = new Session();

		sessionInfo.setSessionid(sessionId);

		sessionInfo.setToken(token);

		Anchorinfo attentionInfo = new Anchorinfo();

		attentionInfo.setUserId(anchorId);

		attentionInfo.setRoomId(roomId);

		// A null or empty receiveUserId leaves the receiver unset on Anchorinfo, so no explicit
		// receiver is sent.
		if (!StringUtils.isEmpty(receiveUserId)) {
			attentionInfo.setReceiveUserId(receiveUserId);
		}

		// The gift object is filled in its own try block, so a failure there still lets the other
		// sections be added below.
		JSONObject giftObject = new JSONObject();

		try {
			giftObject.put("", giftId);
			giftObject.put("", giftCount);
			giftObject.put("", sendType);
			giftObject.put("", distributeGift);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			object.put(attentionInfo.getShortName(),
					attentionInfo.buildJson2GiftToGiveUser());

			// The gift section uses the literal key "gift", not a value object's getShortName, so
			// renaming it changes the request.
			object.put("gift", giftObject);

			object.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Gift());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, flag, json, true,
				cb);
	}

	/**
	 * @param uid
	 *            用户id
	 * @param roomId
	 *            房间号
	 * @param sessionid
	 *            用户实时授权码
	 * @param cb
	 */
	public void requestRoomInfoFlag(String uid, String roomId, String sessionid,
			boolean flag, ResponseCallback cb) {
		// Authenticated room lookup with the user, the session and the room from buildJson2RoomID.
		// flag turns the loading view on or off. requestRoomSession sends the same body with
		// HttpTask's default options.
		JSONObject murmurObject = buildUserJson(uid);

		Session sessionInfo = new Session();
		sessionInfo.setSessionid(sessionid);

		Anchorinfo attentionInfo = new Anchorinfo();

		attentionInfo.setRoomId(roomId);

		try {
			murmurObject.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());

			murmurObject.put(attentionInfo.getShortName(),
					attentionInfo.buildJson2RoomID());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(murmurObject);

		String json = murmurObject.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.setShowLoading(flag);

		task.post(context, url, json, true,
				cb);
	}

	public void requestSetNewPassword(String phoneNumber, String password,
			String verifyCode, int isWeixinLogin, ResponseCallback cb) {
		// Sends no user or session section. The userbaseinfo and code objects are built by hand
		// from the caller's values, with isWeixinLogin sent as an int. The URL is built before the
		// body, which changes nothing because buildRequestUrl does not read it.
		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		JSONObject userBaseObject = new JSONObject();

		JSONObject codeObject = new JSONObject();

		JSONObject object = new JSONObject();

		try {
			userBaseObject.put("", phoneNumber);

			userBaseObject.put("", password);

			codeObject.put("", verifyCode);

			codeObject.put("", isWeixinLogin);

			object.put("userbaseinfo", userBaseObject);

			object.put("code", codeObject);

		} catch (Exception e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		Log.d("cdebug", "CALL setNewPassWord request");

		HttpTask httpTask = new HttpTask();

		httpTask.post(context, url, json, true, cb);
	}

	/**
	 * 意见反馈
	 * 
	 * @param uid
	 * @param sessionid
	 * @param msg
	 *            意见内容
	 * @param cb
	 */
	public void requestFeedback(String uid, String sessionid, String msg,
			ResponseCallback cb) {

		// Does not start from buildUserJson. The user id and the message share one UserBaseInfo
		// section serialized by buildJson2feedback, so this user section is not the one most
		// requests send.
		JSONObject json = new JSONObject();

		UserBaseInfo userBaseInfo = new UserBaseInfo();

		userBaseInfo.setUserId(uid);
		userBaseInfo.setMsg(msg);

		Session session = new Session();

		session.setSessionid(sessionid);

		try {
			json.put(userBaseInfo.getShortName(), userBaseInfo.buildJson2feedback());

			json.put(session.getShortName(), session.buildJson2Sessionid());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(json);
		String reJson = json.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, flag, reJson, true, cb);

	}

	public void requestLottery(String uid, String sessionid, int type,
			ResponseCallback cb) {

		// type is stored as the lottery frequency through setFrequency and is sent unchanged under
		// that field.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		LotteryVo vo = new LotteryVo();

		vo.setFrequency(type);

		try {

			object.put(session.getShortName(),
					session.buildJson2Sessionid());

			object.put(vo.getShortName(), vo.buildJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);
		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true, cb);

	}

	public void requestDynamicInfoByUser(String userId, String sessionId,
                                         long dymamicId, ResponseCallback cb) {
		// Same sections as requestDynamicInfo, added with the session first, and the loading view
		// is hidden.
		JSONObject dymamicObject = buildUserJson(userId);

		DynamicInfoVo dynamicInfoVo = new DynamicInfoVo();

		dynamicInfoVo.setDynamicId(dymamicId);

		Session sessionInfo = new Session();

		sessionInfo.setSessionid(sessionId);

		try {
			dymamicObject.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());

			dymamicObject.put(dynamicInfoVo.getShortName(),
					dynamicInfoVo.buildJson2DynamicId());

		} catch (JSONException e) {

			e.printStackTrace();
		}

		addDeviceProperties(dymamicObject);

		String json = dymamicObject.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.setShowLoading(false);

		httpTask.post(context, flag, json, true,
				cb);

	}

	public void requestPageForSession(String userid, String sessionid,
			Page page, ResponseCallback cb) {

		// Sends the user, the session and a page serialized with buildJson2.
		// requestSessionPageFlag builds the same body with a loading option.
		JSONObject object = buildUserJson(userid);

		Session session = new Session();

		session.setSessionid(sessionid);

		try {

			object.put(session.getShortName(),
					session.buildJson2Sessionid());

			object.put(page.getShortName(), page.buildJson2());

		} catch (JSONException e) {

			e.printStackTrace();

		}
		addDeviceProperties(object);
		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true, cb);

	}

	/**
	 * @param uid
	 * @param roomid
	 * @param cb
	 */
	public void requestAnchorContribution(String uid, String roomid,
			ResponseCallback cb) {

		// One of the few unencrypted requests: false goes both into the URL path and to post,
		// which keeps them in step. Only the user section and the room, through
		// buildJson2Contribute, are sent, with no session.
		JSONObject object = buildUserJson(uid);

		Anchorinfo anchorinfo = new Anchorinfo();

		anchorinfo.setRoomId(roomid);

		try {

			object.put(anchorinfo.getShortName(),
					anchorinfo.buildJson2Contribute());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String URL = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", false);
		HttpTask httpTask = new HttpTask();

		httpTask.post(context, URL, json, false, cb);

	}

	/**
	 * @param account
	 * @param password
	 * @param flag
	 *            :true是手机登录
	 * @return
	 */
	public JSONObject buildLoginJson(String account, String password,
			boolean flag) {
		// Chooses how account is sent. flag true sends it as the bound mobile. Otherwise
		// StringUtils.isEmail decides between bound email and user id. password is set
		// unconditionally and may be null, as requestLoginByAccount and requestCodeByAccount pass
		// it.
		JSONObject mLoginJsonObject = new JSONObject();

		UserBaseInfo bi = new UserBaseInfo();
		bi.setPwd(password);

		if (flag) {

			bi.setBindMobile(account);

		} else {

			// For example, with flag false an account that isEmail accepts becomes bindEmail,
			// while a plain numeric id such as 123456 becomes userId.
			if (StringUtils.isEmail(account)) {
				bi.setBindEmail(account);
			} else {
				bi.setUserId(account);
			}
		}

		try {

			mLoginJsonObject.put(bi.getShortName(), bi.buildJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		return mLoginJsonObject;

	}

	/**
	 * @param uid
	 * @param bindId
	 * @param flag
	 *            :true是绑定手机, 否则绑定邮箱
	 * @return
	 */
	public JSONObject buildBindJson(String uid, String bindId,
			boolean flag) {
		// Unlike buildLoginJson, the user id is always set and no format check is made. flag true
		// sends bindId as the mobile, and false sends it as the email, whatever it contains.
		JSONObject object = new JSONObject();

		UserBaseInfo bi = new UserBaseInfo();
		bi.setUserId(uid);

		if (flag) {
			bi.setBindMobile(bindId);
		} else {
			bi.setBindEmail(bindId);
		}

		try {
			object.put(bi.getShortName(), bi.buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	/**
	 * 轮播图
	 * 
	 * @param bannerType
	 * @param cb
	 */
	public void requestBannerPage(int bannerType, ResponseCallback cb) {
		// bannerType is stored as the show page, while the banner type field is fixed to "2". Both
		// are serialized through buildJson2MainAndRecharge into an unencrypted request with no
		// loading view.
		JSONObject object = new JSONObject();
		GwFilesVo gwFilesVo = new GwFilesVo();
		gwFilesVo.setShowPage(bannerType);
		gwFilesVo.setBannerType("2");
		try {
			object.put(gwFilesVo.getShortName(), gwFilesVo.buildJson2MainAndRecharge());
		} catch (JSONException e) {
			e.printStackTrace();

		}

		addDeviceProperties(object);

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", false);

		String json = object.toString();

		HttpTask task = new HttpTask();

		task.setShowLoading(false);

		task.post(context, flag, json, false, cb);
	}

	/**
	 * 成长值增长
	 *
	 * @param type
	 * @param uid
	 */
	public void requestGrowth(int type, String uid, ResponseCallback cb) {
		// Sends no session. The user id travels inside the Growthvo section together with type.
		JSONObject object = new JSONObject();
		Growthvo vo = new Growthvo();

		vo.setType(type);

		vo.setUserId(uid);

		try {
			object.put(vo.getShortName(), vo.buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, flag, json, true, cb);

	}

	public void requestDynamicDetail(Page page, long dymamicId,
			ResponseCallback cb) {

		// Builds the same body and URL as requestDynamicPage: a buildJson2 page plus the dynamic
		// id.
		JSONObject murmurObject = new JSONObject();
		DynamicInfoVo sign = new DynamicInfoVo();

		sign.setDynamicId(dymamicId);

		try {
			murmurObject.put(page.getShortName(), page.buildJson2());
			murmurObject.put(sign.getShortName(), sign.buildJson2DynamicId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(murmurObject);
		String json = murmurObject.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true,
				cb);

	}

	/**
	 * sessionId 不参与请求
	 * 
	 * @param page
	 * @param userid
	 * @param cb
	 */
	public void requestPageSessionLenient(Page page, String userid,
			String sessionId, ResponseCallback cb) {
		// Catches Exception for the page put, so even a runtime failure there still sends a body
		// with the user and device sections.
		JSONObject object = buildUserJson(userid);

		try {

			object.put(page.getShortName(), page.buildJson2());

		} catch (Exception e) {

			e.printStackTrace();
		}
		addDeviceProperties(object);
		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true,
				cb);
	}

	public void requestAppUpdate(ResponseCallback cb) {
		// The version sent is read from the installed package through DeviceUtils.getVersionName
		// on every call, and the loading view is hidden.
		JSONObject object = new JSONObject();
		Appinfo appInfo = new Appinfo();

		appInfo.setVersion(DeviceUtils.getVersionName(context));
		try {
			object.put(appInfo.getShortName(), appInfo.buildJson2());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		addDeviceProperties(object);

		String json = object.toString();

		HttpTask task = new HttpTask();

		task.setShowLoading(false);

		task.post(context, flag, json, true, cb);

	}

	public void requestAppVerify(String version, String packageName,
			String signatures, ResponseCallback cb) {
		// App type is fixed to "1", and the caller supplies the version, package name and
		// signatures. It uses the same Appinfo.buildJson2 serializer as requestAppUpdate, but
		// shows the loading view.
		Appinfo appInfo = new Appinfo();

		appInfo.setAppType("1");
		appInfo.setVersion(version);
		appInfo.setPackageName(packageName);
		appInfo.setSignatures(signatures);

		JSONObject object = new JSONObject();
		try {
			object.put(appInfo.getShortName(), appInfo.buildJson2());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, flag, json, true, cb);

	}

	public void requestAnchorInfoPage(String userId, Page page, ResponseCallback cb) {
		// Sends no user or session section. The anchor's id goes into Anchorinfo, serialized with
		// buildJson2GetInfo, next to a buildJson2 page.
		JSONObject object = new JSONObject();

		Anchorinfo anchorinfo = new Anchorinfo();

		anchorinfo.setUserId(userId);

		try {
			object.put(page.getShortName(), page.buildJson2());
			object.put(anchorinfo.getShortName(), anchorinfo.buildJson2GetInfo());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, flag, json, true, cb);
	}

	/**
	 * 请求获取最新地址
	 * 
	 * @param serviceUrl
	 * @param cb
	 */
	public void requestUrlFetch(String serviceUrl, ResponseCallback cb) {

		// Uses the given serviceUrl rather than the application's current one, as a plain GET with
		// the query appended directly. A serviceUrl that already has a query string would end up
		// with two question marks. No body and no device section are sent.
		String url = serviceUrl + "?get_url=1";

		HttpTask task = new HttpTask();

		task.setShowLoading(false);

		task.setShowErrorTip(false);

		// Uses 5000 for both timeouts, a third of requestKindPage's default of 15000. Loading and
		// error tips are hidden, so the lookup shows neither.
		task.setTimeout(5 * 1000, 5 * 1000);

		task.get(context, url, false, cb);

	}

	/**
	 * @param roomId
	 * @param cb
	 */
	public void requestRoomVo(String roomId, boolean flag, ResponseCallback cb) {

		// Sends only the RoomVo section holding the room id, plus device data; flag turns the
		// loading view on or off.
		JSONObject object = new JSONObject();

		RoomVo vo = new RoomVo();

		vo.setRoomId(roomId);

		try {

			object.put(vo.getShortName(), vo.buildJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag_server = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.setShowLoading(flag);

		httpTask.post(context, flag_server, json, true,
				cb);

	}

	public void requestSessionFlag(String uid, String sessionid,
			boolean isWeixinLogin, ResponseCallback cb) {
		// The isWeixinLogin argument only controls the loading view here. The body is the same
		// user-plus-session body as requestSessionOnly.
		JSONObject murmurObject = buildUserJson(uid);
		Session sessionInfo = new Session();
		sessionInfo.setSessionid(sessionid);

		try {
			murmurObject.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(murmurObject);

		String json = murmurObject.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.setShowLoading(isWeixinLogin);

		task.post(context, url, json, true,
				cb);

	}

	public void requestTreasureGame(int gameId, String sessionId, ResponseCallback cb) {
		// The body holds only a TreasureVo with gameId, serialized with buildJson, and the device
		// section. No user or session section is added.
		JSONObject object = new JSONObject();

		Session session = new Session();
		session.setSessionid(sessionId);

		TreasureVo vo = new TreasureVo();

		vo.setGameId(gameId);

		try {
			object.put(vo.getShortName(),vo.buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true, cb);

	}

	/**
	 * 只带设备信息的请求
	 *
	 * @param cb
	 */
	public void requestIdleApi(ResponseCallback cb) {

		JSONObject object = new JSONObject();

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true, cb);

	}

	/**
	 * 进入带密码的房间
	 *
	 * @param roomId
	 * @param cb
	 */
	public void requestEncryptedRoom(String roomId, ResponseCallback cb) {

		// Sends device data only with the encrypted room section. Loading and error tips are both
		// hidden.
		JSONObject object = new JSONObject();

		RoomEncryptvo vo = new RoomEncryptvo();

		// roomId + "" turns a null roomId into the text "null" instead of throwing.
		vo.setRoomId(roomId + "");

		try {

			object.put(vo.getShortName(), vo.buildJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.setShowLoading(false);

		task.setShowErrorTip(false);

		task.post(context, url, json, true, cb);

	}

	public void requestFreeGiftState(String uid, String sessionid, ResponseCallback cb) {

		// Unencrypted query: the free-gift section has only its type set to "2", and false goes to
		// both buildRequestUrl and post. The loading view is hidden.
		JSONObject object = buildUserJson(uid);

		FreeGiftUpdateInfo sign = new FreeGiftUpdateInfo();
		sign.setType("2");

		Session session = new Session();

		session.setSessionid(sessionid);

		try {
			object.put(session.getShortName(),
					session.buildJson2Sessionid());

			object.put(sign.getShortName(), sign.buildJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}
		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", false);

		HttpTask task = new HttpTask();
		task.setShowLoading(false);

		task.post(context, url, json, false,
				cb);
	}

	public void sendFreeGift(String uid, String anchorId, String roomId,
			String sessionid, String token, int changeNum, ResponseCallback cb) {

		// changeNum is converted to a string, so 5 becomes "5". sumType is fixed to "1" and type
		// to "2". The anchor id travels in FreeGiftUpdateInfo, the room in Anchorinfo through
		// buildJson2Gift, and the token with the session through buildJson2Gift. The request is
		// sent unencrypted.
		JSONObject object = buildUserJson(uid);

		FreeGiftUpdateInfo sign = new FreeGiftUpdateInfo();
		sign.setAnchorId(anchorId);
		sign.setChangeNum("" + changeNum);
		sign.setSumType("1");
		sign.setType("2");

		Session session = new Session();

		session.setSessionid(sessionid);

		session.setToken(token);

		Anchorinfo anchorinfo = new Anchorinfo();

		anchorinfo.setRoomId(roomId);

		try {
			object.put(anchorinfo.getShortName(), anchorinfo.buildJson2Gift());

			object.put(session.getShortName(), session.buildJson2Gift());

			object.put(sign.getShortName(), sign.buildJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}
		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", false);

		HttpTask task = new HttpTask();

		task.post(context, url, json, false,
				cb);
	}

	/**
	 * 红包状态查询
	 *
	 * @param redPacketId
	 * @param cb
	 */
	public void requestRedpacketWithTimeout(String uid, String sessionid, String redPacketId, ResponseCallback cb) {

		// Only the red packet id is set on a new RedpacketSendVo, which is stored under its static
		// typeKey() and serialized with toJson.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		RedpacketSendVo vo = new RedpacketSendVo();

		vo.id = redPacketId;

		try {
			object.put(session.getShortName(), session.buildJson2Sessionid());

			object.put(RedpacketSendVo.typeKey(), vo.toJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		// Uses 3000 for both timeouts; only requestSysConfigByCode's 1000 is shorter among the
		// fixed values here.
		task.setTimeout(3 * 1000, 3 * 1000);

		task.post(context, url, json, true, cb);

	}

	public void requestRedpacketRecordPage(String uid, String sessionid,
			String redPacketId, Page page, ResponseCallback cb) {

		// Same red packet section as the status query, plus a buildJson2 page; HttpTask's default
		// timeouts apply.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		RedpacketSendVo vo = new RedpacketSendVo();

		vo.id = redPacketId;

		try {
			object.put(session.getShortName(), session.buildJson2Sessionid());

			object.put(RedpacketSendVo.typeKey(), vo.toJson());

			object.put(page.getShortName(), page.buildJson2());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true, cb);

	}

	public void sendRedpacket(String uid, String anchorId, String roomId,
			String sessionid, RedpacketSendVo vo, ResponseCallback cb) {

		// The caller's sessionid is used, but the token is read from MelritiaApplication's current
		// session, so that session must exist when this is called. The caller-filled vo is
		// serialized as it is.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		session.setToken(MelritiaApplication.getSession().getToken());

		Anchorinfo anchorinfo = new Anchorinfo();

		anchorinfo.setUserId(anchorId);

		anchorinfo.setRoomId(roomId);

		try {
			object.put(session.getShortName(), session.buildJson2Gift());

			object.put(anchorinfo.getShortName(), anchorinfo.buildJson2Gift());

			object.put(RedpacketSendVo.typeKey(), vo.toJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true, cb);

	}

	public void requestShareInfo(String uid, String sessionid, String roomid, String toUserId, int type, ResponseCallback cb) {
		// uid appears twice: once in the user section from buildUserJson, and again inside
		// UserShareInfoVo together with the room, the target user and the share type.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		UserShareInfoVo vo = new UserShareInfoVo();

		vo.setUserId(uid);

		vo.setRoomId(roomid);

		vo.setShareType(type);
		vo.setToUserId(toUserId);

		try {
			object.put(session.getShortName(), session.buildJson2Sessionid());

			object.put(vo.getShortName(), vo.buildJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.setShowLoading(false);

		task.post(context, url, json, true, cb);

	}

	/**
	 * @param uid
	 * @param session
	 * @param oldPw
	 * @param newPw
	 * @param cb
	 */
	public void requestChangePassword(String uid, String session, String oldPw,
			String newPw, ResponseCallback cb) {
		// Does not use buildUserJson. The user id and the old and new passwords share one
		// UserBaseInfo section serialized with buildJson2changePW.
		JSONObject object = new JSONObject();
		UserBaseInfo sign = new UserBaseInfo();
		sign.setUserId(uid);
		sign.setPwd(oldPw);
		sign.setNewPwd(newPw);

		Session sessionInfo = new Session();
		sessionInfo.setSessionid(session);
		try {
			object.put(sign.getShortName(), sign.buildJson2changePW());
			object.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true, cb);

	}

	public void requestBindSession(String uid, String sessionid,
                                   String bindId, boolean flag, ResponseCallback cb) {

		// Starts from buildBindJson, so flag chooses mobile or email for bindId; the session is
		// then added.
		JSONObject object = buildBindJson(uid, bindId, flag);

		Session session = new Session();

		session.setSessionid(sessionid);

		try {

			object.put(session.getShortName(), session.buildJson2Sessionid());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true, cb);

	}

	public void requestBindWithCode(String uid, String sessionid,
			String bindId, String verifyCode, boolean flag, ResponseCallback cb) {

		// Adds a Code section holding verifyCode to the bind body; flag affects the body only
		// through buildBindJson.
		JSONObject object = buildBindJson(uid, bindId, flag);

		Session session = new Session();

		session.setSessionid(sessionid);

		Code code = new Code();

		code.setCode(verifyCode);

		try {

			object.put(session.getShortName(), session.buildJson2Sessionid());

			object.put(code.getShortName(), code.buildJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				flag ? "" : "", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true, cb);

	}

	public void requestChangeBinding(String uid, String sessionid, String token,
			String bindId, String newBindingCode, String account,
			String verifyCode, boolean flag, ResponseCallback cb) {

		// The body holds buildBindJson for the new target, the session with its token in gift
		// form, and a Code carrying account, verifyCode and newBindingCode. from is "2" when flag
		// is true and "1" otherwise, and the same flag chooses mobile or email in buildBindJson.
		JSONObject object = buildBindJson(uid, bindId, flag);

		Session session = new Session();

		session.setSessionid(sessionid);

		session.setToken(token);

		Code code = new Code();

		code.setFrom(flag ? "2" : "1");

		code.setAccount(account);

		code.setCode(verifyCode);

		code.setCodeFromNewBinding(newBindingCode);

		try {

			object.put(session.getShortName(), session.buildJson2Gift());

			object.put(code.getShortName(), code.buildJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true, cb);

	}

	/**
	 * 进入房间, uid 含 "pesudo" 时不带用户信息
	 *
	 * @param uid
	 * @param roomId
	 * @param cb
	 */
	public void requestRoomWithPesudo(String uid, String roomId, boolean flag, ResponseCallback cb) {

		// uid must be non-null because contains is called on it. A uid containing pesudo gets an
		// empty root object, so only the room and device sections are sent.
		JSONObject object = !uid.contains("pesudo") ? buildUserJson(uid)
                : new JSONObject();

		Anchorinfo sign = new Anchorinfo();

		sign.setRoomId(roomId);
		try {
			object.put(sign.getShortName(), sign.buildJson2RoomID());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(MelritiaApplication.getInstance().serviceUrl, "", true);

		HttpTask httpTask = new HttpTask();

		httpTask.setShowLoading(flag);

		httpTask.post(context, url, json, true, cb);

	}

	/**
	 * 检查当前配置文件
	 *
	 * @param cb
	 */
	public void requestConfigOnly(ResponseCallback cb) {

		// A GET with both the encrypt segment and the flag set to true. No body and no device
		// section are sent, and the loading view is hidden.
		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.setShowLoading(false);

		httpTask.get(context, flag, true, cb);

	}

	/**
	 * 查询订单信息
	 *
	 * @param orderId
	 * @param cb
	 */
	public void requestPayOrderCheck(String orderId, ResponseCallback cb) {

		// Sends no user or session section. The order id goes into a payorder object built by
		// hand, and the full JSON is logged before sending.
		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		JSONObject pay = new JSONObject();

		JSONObject object = new JSONObject();
		try {

			pay.put("", orderId);

			object.put("payorder", pay);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		Log.d("cdebug", "CALL checkOrderidInfo request json -> " + json);

		HttpTask httpTask = new HttpTask();

		httpTask.post(context, url, json, true, cb);

	}

	/**
	 * 通过已知的code信息获得相应的数据
	 * 
	 * @param code
	 * @param userId
	 *            用户id
	 * @param cb
	 */
	public void requestCodeWithSession(String code, String userId,
			ResponseCallback cb) {
		// Sends the user section and a Code section holding code. No Session section is added.
		JSONObject object = buildUserJson(userId);

		Code signInfo = new Code();
		signInfo.setCode(code);
		try {

			object.put(signInfo.getShortName(), signInfo.buildJson());

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(MelritiaApplication.getInstance().serviceUrl, "", true);

		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true,
				cb);
	}

	/**
	 * 抢取红包
	 *
	 * @param redPacketId
	 * @param cb
	 */
	public void requestRedpacketWithSession(String uid, String sessionid, String redPacketId, ResponseCallback cb) {

		// The body is identical to requestRedpacketWithTimeout's, but HttpTask's default timeouts
		// apply instead of 3000.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		RedpacketSendVo vo = new RedpacketSendVo();

		vo.id = redPacketId;

		try {
			object.put(session.getShortName(), session.buildJson2Sessionid());

			object.put(RedpacketSendVo.typeKey(), vo.toJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true, cb);

	}

	/**
	 * 请求带 session 和 token 的信息
	 *
	 * @param uid
	 * @param sessionId
	 * @param token
	 * @param cb
	 */
	public void requestSessionWithToken(String uid, String sessionId,
			String token, boolean extFlag, ResponseCallback cb) {

		// The token is set on the Session and serialized in gift form through buildJson2Gift.
		// extFlag only turns the loading view on or off.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionId);

		session.setToken(token);

		try {

			object.put(session.getShortName(), session.buildJson2Gift());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask location = new HttpTask();

		location.setShowLoading(extFlag);

		location.post(context, flag, json, true, cb);

	}

	/**
	 * 进入主界面之前的基础配置
	 *
	 * @param cb
	 */
	public void requestBaseConfig(ResponseCallback cb) {

		// Sends only the device section, unencrypted and without a loading view. requestAppConfig
		// and requestIdleApi send the same body encrypted.
		JSONObject object = new JSONObject();
		addDeviceProperties(object);
		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", false);
		String json = object.toString();
		HttpTask task = new HttpTask();

		task.setShowLoading(false);

		task.post(context, flag, json, false, cb);
	}

	public void requestPeachRoom(String roomId, ResponseCallback cb) {

		// Room id in the PeachVo section plus device data, with no user or session.
		// requestPeachRoomWithTimeout adds both and longer timeouts.
		JSONObject object = new JSONObject();

		PeachVo peachVo = new PeachVo();
		peachVo.setRoomId(roomId);

		try {
			object.put(peachVo.getShortName(), peachVo.buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addDeviceProperties(object);
		String json = object.toString();
		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		HttpTask task = new HttpTask();
		task.setShowLoading(false);
		task.post(context, flag, json, true, cb);

	}

	public void requestSessionCheck(String uid, String session, ResponseCallback cb) {
		// Plain user-plus-session body with HttpTask's default options.
		JSONObject object = buildUserJson(uid);
		Session sessionInfo = new Session();
		sessionInfo.setSessionid(session);

		try {
			object.put(sessionInfo.getShortName(),
					sessionInfo.buildJson2Sessionid());

		} catch (JSONException e) {

			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, flag, json, true, cb);

	}

	public void requestPeachRoomWithTimeout(String uid, String sessionid, String roomId, ResponseCallback cb) {

		// Same PeachVo section as requestPeachRoom, with the user and session added.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		PeachVo vo = new PeachVo();

		vo.setRoomId(roomId);

		try {
			object.put(session.getShortName(), session.buildJson2Sessionid());

			object.put(vo.getShortName(), vo.buildJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		// Uses 30000 for both timeouts, the longest fixed value in this class.
		task.setTimeout(30 * 1000, 30 * 1000);

		task.post(context, url, json, true, cb);

	}

	public void requestAppConfig(ResponseCallback cb) {
		// Sends only the device section, encrypted, with the loading view hidden.
		JSONObject object = new JSONObject();
		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		HttpTask task = new HttpTask();

		task.setShowLoading(false);

		task.post(context, flag, json, true, cb);

	}

	/**
	 * 请求sys config信息
	 * @param cb
	 */
	public void requestSysConfigByCode(String key, ResponseCallback cb) {

		// The key goes into SysConfigVo's code field; requestOpenBoxConfig is one caller with a
		// fixed key.
		JSONObject object = new JSONObject();

		SysConfigVo sysConfigVo = new SysConfigVo();
		sysConfigVo.setCode(key);
		try {
			object.put(sysConfigVo.getShortName(), sysConfigVo.buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		// Uses 1000 for both timeouts, the shortest fixed value in this class, so a slow reply
		// times out after one second.
		task.setTimeout(1000, 1000);

		task.setShowLoading(false);

		task.post(context, flag, json, true, cb);

	}

	public void requestAnchorRoomOptional(String uid, String roomId, ResponseCallback cb) {

		// roomId is optional. A null or empty value leaves the room section out entirely, so only
		// the user and device sections are sent.
		JSONObject object = buildUserJson(uid);

		Anchorinfo sign = null;

		if (!StringUtils.isEmpty(roomId)) {
			sign = new Anchorinfo();
			sign.setRoomId(roomId);
		}

		if (sign != null) {
			try {
				object.put(sign.getShortName(), sign.buildJson2RoomID());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		addDeviceProperties(object);

		String json = object.toString();
		String flag_server = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag_server, json, true,
				cb);

	}

	public void requestRoomSession(String uid, String roomId, String sessionId, ResponseCallback cb) {

		// Sends the user, the session and the room. requestRoomSessionLenient builds the same body
		// but hides the loading view and catches any Exception while building.
		JSONObject object = buildUserJson(uid);

		Session sessionInfo = new Session();

		sessionInfo.setSessionid(sessionId);

		Anchorinfo sign = new Anchorinfo();

		sign.setRoomId(roomId);

		try {

			object.put(sessionInfo.getShortName(), sessionInfo.buildJson2Sessionid());

			object.put(sign.getShortName(), sign.buildJson2RoomID());

		} catch (JSONException e) {

			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true,
				cb);

	}

	/**
	 * 请求房间在线信息
	 *
	 * @param roomId
	 *            房间号
	 *
	 * @param cb
	 */
	public void requestRoomOnlineList(String roomId, ResponseCallback cb) {

		// Room online-info section without a page, sent with the loading view hidden.
		JSONObject object = new JSONObject();

		RoomOnlineInfo sign = new RoomOnlineInfo();

		sign.setRoomid(roomId);
		try {
			object.put(sign.getShortName(), sign.buildJson2GetInfoList());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.setShowLoading(false);

		httpTask.post(context, flag, json, true,
				cb);

	}

	public void requestSessionInfo(String uid, String sessionID,
			ResponseCallback cb) {

		// User-plus-session body with the loading view hidden.
		JSONObject object = buildUserJson(uid);
		Session si = new Session();
		si.setSessionid(sessionID);
		try {
			object.put(si.getShortName(), si.buildJson2Sessionid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addDeviceProperties(object);
		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.setShowLoading(false);

		httpTask.post(context, flag, json, true,
				cb);

	}

	public void requestRoomSessionLenient(String uid, String roomId, String sessionId, ResponseCallback cb) {

		// Catches Exception rather than JSONException, so a runtime failure in either put still
		// sends what was added. The loading view is hidden.
		JSONObject object = buildUserJson(uid);

		Session sessionInfo = new Session();

		sessionInfo.setSessionid(sessionId);

		Anchorinfo sign = new Anchorinfo();

		sign.setRoomId(roomId);

		try {

			object.put(sessionInfo.getShortName(), sessionInfo.buildJson2Sessionid());

			object.put(sign.getShortName(), sign.buildJson2RoomID());

		} catch (Exception e) {

			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.setShowLoading(false);

		httpTask.post(context, flag, json, true,
				cb);

	}

	/**
	 * 根据roomId获取房间信息
	 * @param roomId
	 * @param cb
	 */
	public void requestLiveRoom(String roomId,ResponseCallback cb){
		// Room id in the Live section. The JSON is logged under tag xxx before posting.
		JSONObject object = new JSONObject();

		Live live = new Live();
		live.setRoomId(roomId);

		try {
			object.put(live.getShortName(),live.buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		Logger.d("xxx", new Object[]{json});
		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true,
				cb);

	}
	public void requestAnchorGift(String uid, String roomId,
			ResponseCallback cb) {

		// Sends no user section. uid is set as Anchorinfo's user id and serialized with
		// buildJson2Gift together with the room, and the loading view is hidden.
		JSONObject object = new JSONObject();

		Anchorinfo sign = new Anchorinfo();

		sign.setUserId(uid);

		sign.setRoomId(roomId);

		try {

			object.put(sign.getShortName(), sign.buildJson2Gift());

		} catch (JSONException e) {

			e.printStackTrace();

		}
		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.setShowLoading(false);

		httpTask.post(context, flag, json, true,
				cb);

	}

	/**
	 * @param uid
	 * @param cb
	 */
	public void requestCommonAuth(String uid, ResponseCallback cb) {

		// Sends only the user section and device data, with no session and the loading view
		// hidden.
		JSONObject object = buildUserJson(uid);

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.setShowLoading(false);

		httpTask.post(context, flag, json, true,
				cb);

	}

	/**
	 * @param sessionid
	 * @param uid
	 * @param cb
	 */
	public void requestLogEvent(String sessionid, String uid,
			ResponseCallback cb) {

		// sessionid comes before uid in the parameter list, unlike most methods here. The body is
		// the usual user-plus-session pair, logged under tag xxx.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		try {
			object.put(session.getShortName(),
					session.buildJson2Sessionid());

		} catch (JSONException e) {

			e.printStackTrace();

		}
		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		Logger.d("xxx", new Object[]{json});

		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true,
				cb);

	}
	/**
	 * 得到正在进行的游戏信息
	 * @param gameId
	 * @param cb
	 */
	public void requestGameHitEggInfo(String gameId, ResponseCallback cb) {

		// Sends no user or session section. gameId is a string here and is serialized with
		// buildJson2, whereas requestHitEgg uses the four-argument constructor and buildJson.
		JSONObject object = new JSONObject();

		GameHitEggVo gameHitEggVo = new GameHitEggVo();

		gameHitEggVo.setGameId(gameId);

		try {
			object.put(gameHitEggVo.getShortName(), gameHitEggVo.buildJson2());
		} catch (Exception e) {
			e.printStackTrace();
		}
		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true,
				cb);
	}

	public void requestHitEgg(String uid, String sessionid, String roomId,
			String anchorId, String eggId, String gameId, ResponseCallback cb) {

		// The session is serialized in gift form, and the other values go into GameHitEggVo.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		// The constructor takes anchorId, roomId, gameId, eggId in that order, which differs from
		// this method's parameter order. Swapping them would send the ids under the wrong fields.
		GameHitEggVo gameHitEggVo = new GameHitEggVo(anchorId, roomId, gameId, eggId);

		try {
			object.put(session.getShortName(), session.buildJson2Gift());

			object.put(gameHitEggVo.getShortName(), gameHitEggVo.buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addDeviceProperties(object);

		String json = object.toString();

		Logger.d("xxx", new Object[]{json});

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true,
				cb);
	}

	/**
	 * @param sessionid
	 * @param uid
	 * @param cb
	 */
	public void requestLogEventAlt(String sessionid, String uid,
			ResponseCallback cb) {

		// Same parameter order and body as requestLogEvent, and also logged under tag xxx.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		try {
			object.put(session.getShortName(),
					session.buildJson2Sessionid());

		} catch (JSONException e) {

			e.printStackTrace();

		}
		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		Logger.d("xxx", new Object[]{json});

		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true,
				cb);

	}

	/**
	 * 向服务器发送设备信息
	 *
	 * @param imei
	 * @param uuid
	 */
	public void registerDevice(String imei, String uuid, ResponseCallback cb) {

		// Writes imei and uuid into the shared deviceProperties before building the body. The
		// instance that addDeviceProperties serializes for every later request therefore keeps
		// these values.
		JSONObject object = new JSONObject();

		try {

			deviceProperties.imei = imei;

			deviceProperties.uuid = uuid;

			Code code = new Code();

			// The code uuid is derived from imei, not taken from the uuid parameter. imei is
			// hashed, the raw imei is appended to that hash, and the result is hashed again:
			// hash(hash(imei) + imei).
			String uuid1 = HashUtil.hash(HashUtil.hash(imei) + imei);

			code.setUuid(uuid1);

			object.put(code.getShortName(), code.buildJson2Code());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true,
				cb);

	}

	public void requestSessionBasic(String uid, String sessionid,
			ResponseCallback cb) {

		// User-plus-session body with HttpTask's default options.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		try {
			object.put(session.getShortName(),
					session.buildJson2Sessionid());

		} catch (JSONException e) {

			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true,
				cb);

	}

	public void requestSessionExtra(String uid, String sessionid,
			ResponseCallback cb) {

		// Same user-plus-session body and options as requestSessionBasic.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		try {
			object.put(session.getShortName(),
					session.buildJson2Sessionid());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true,
				cb);

	}

	public void requestSessionTail(String uid, String sessionid,
			ResponseCallback cb) {
		// Same user-plus-session body and options as requestSessionBasic.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		try {
			object.put(session.getShortName(),
					session.buildJson2Sessionid());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true,
				cb);

	}

	public void requestSessionEnd(String uid, String sessionid,
			ResponseCallback cb) {
		// Same user-plus-session body and options as requestSessionBasic.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		try {
			object.put(session.getShortName(),
					session.buildJson2Sessionid());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true,
				cb);

	}

	public void requestUserAccusation(String uid, String sessionid,
			String targetUserId, UserAccusationInfoVo vo, ResponseCallback cb) {
		// The reporter is the user section, and the reported user goes into Anchorinfo through
		// buildJson2GetInfo. The report details come from the caller's UserAccusationInfoVo,
		// serialized whole.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		Anchorinfo anchorinfo = new Anchorinfo();

		anchorinfo.setUserId(targetUserId);

		try {
			object.put(session.getShortName(),
					session.buildJson2Sessionid());

			object.put(anchorinfo.getShortName(), anchorinfo.buildJson2GetInfo());

			object.put(vo.getShortName(), vo.buildJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true,
				cb);

	}

	public void requestBuyGuard(String uid, String anchorId, String roomId,
			String sessionid, int workId, int guardType, int priceType,
			ResponseCallback cb) {
		// Anchor and room use Anchorinfo's gift form. workId, guardType and priceType pass
		// unchanged into GuardVo.
		JSONObject object = buildUserJson(uid);

		Anchorinfo anchorinfo = new Anchorinfo();

		anchorinfo.setUserId(anchorId);

		anchorinfo.setRoomId(roomId);

		Session session = new Session();

		session.setSessionid(sessionid);

		GuardVo vo = new GuardVo();

		vo.setWorkId(workId);
		vo.setGuardType(guardType);
		vo.setPriceType(priceType);

		try {
			object.put(anchorinfo.getShortName(), anchorinfo.buildJson2Gift());

			object.put(session.getShortName(),
					session.buildJson2Sessionid());

			object.put(vo.getShortName(), vo.buildJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true,
				cb);

	}

	public void requestRoomBannedOperation(String uid, String sessionid,
			String targetUserId, String roomId, int type, ResponseCallback cb) {
		// Ban operation whose type the caller chooses, applied to targetUserId in roomId.
		// requestKickUser builds the same body with type fixed at 1 and error tips hidden.
		JSONObject object = buildUserJson(uid);

		RoomBannedOperationVo vo = new RoomBannedOperationVo();

		vo.setUserId(targetUserId);
		vo.setRoomId(roomId);
		vo.setType(type);

		Session session = new Session();

		session.setSessionid(sessionid);

		try {
			object.put(vo.getShortName(), vo.buildJson());

			object.put(session.getShortName(),
					session.buildJson2Sessionid());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true,
				cb);

	}

	/**
	 * 踢出房间
	 */
	public void requestKickUser(String uid, String targetUserId,
			String roomId, String sessionid, ResponseCallback cb) {
		// Builds the same body as requestRoomBannedOperation with type fixed at 1; error tips are
		// hidden for this request.
		JSONObject object = buildUserJson(uid);

		RoomBannedOperationVo vo = new RoomBannedOperationVo();

		vo.setUserId(targetUserId);
		vo.setRoomId(roomId);
		vo.setType(1);

		Session session = new Session();

		session.setSessionid(sessionid);

		try {
			object.put(vo.getShortName(), vo.buildJson());

			object.put(session.getShortName(),
					session.buildJson2Sessionid());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		HttpTask httpTask = new HttpTask();

		httpTask.setShowErrorTip(false);

		httpTask.post(context, flag, json, true,
				cb);

	}

	/**
	 * 禁言, type 为 0 时禁言3小时
	 */
	public void requestGagUser(String uid, String sessionid, String token,
			String targetUserId, String roomId, int type, ResponseCallback cb) {
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		RoomBannedOperationVo vo = new RoomBannedOperationVo();

		vo.setUserId(targetUserId);
		vo.setRoomId(roomId);
		vo.setType(type);

		// Any type other than 0, such as 1 or -1, sends hours 0. The token travels inside the ban
		// section through buildJson2GagRoom, not on the Session.
		if (type == 0) {
			vo.setHours(3);
		} else {
			vo.setHours(0);
		}

		vo.setToken(token);

		try {
			object.put(session.getShortName(),
					session.buildJson2Sessionid());

			object.put(vo.getShortName(), vo.buildJson2GagRoom());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true,
				cb);

	}

	/**
	 * 喇叭
	 */
	public void sendHorn(String uid, String sessionid, String token,
			String anchorId, String roomId, String msg, int type,
			ResponseCallback cb) {
		// The horn message, token, anchor and room all go into RoomBannedOperationVo through
		// buildJson2horn, while type is sent in ToolVo.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		RoomBannedOperationVo vo = new RoomBannedOperationVo();

		vo.setRoomId(roomId);
		vo.setToken(token);
		vo.setAnchorId(anchorId);
		vo.setMsg(msg);

		ToolVo toolVo = new ToolVo();

		toolVo.setType(type);

		try {
			object.put(session.getShortName(),
					session.buildJson2Sessionid());

			object.put(vo.getShortName(), vo.buildJson2horn());

			object.put(toolVo.getShortName(), toolVo.buildJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true,
				cb);

	}

	public void requestUseTool(String uid, String roomId, String sessionid,
			String token, int type, ResponseCallback cb) {
		// The token is on the Session, serialized in gift form. The room goes through
		// buildJson2RoomID and the tool type through ToolVo.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		session.setToken(token);

		Anchorinfo anchorinfo = new Anchorinfo();

		anchorinfo.setRoomId(roomId);

		ToolVo vo = new ToolVo();

		vo.setType(type);

		try {
			object.put(session.getShortName(), session.buildJson2Gift());

			object.put(anchorinfo.getShortName(), anchorinfo.buildJson2RoomID());

			object.put(vo.getShortName(), vo.buildJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true,
				cb);

	}

	public void requestPublish(String uid, String sessionid, String theme,
			String content, int isAnchor, String images, ResponseCallback cb) {
		// images is one caller-formatted string passed through as it is. isAnchor travels in
		// Anchorinfo through buildJson2IsAnchor, and theme and content in PublishVo.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		Anchorinfo anchorinfo = new Anchorinfo();

		anchorinfo.setIsAnchor(isAnchor);

		PublishVo vo = new PublishVo();

		vo.setTheme(theme);
		vo.setContent(content);
		vo.setImages(images);

		try {
			object.put(session.getShortName(),
					session.buildJson2Sessionid());

			object.put(anchorinfo.getShortName(), anchorinfo.buildJson2IsAnchor());

			object.put(vo.getShortName(), vo.buildJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true,
				cb);

	}

	/**
	 * 房间和session信息不参与请求
	 */
	public void requestRoomEnter(String uid, String anchorId, String roomId,
			String sessionid, ResponseCallback cb) {
		// The body holds only the user and device sections, and both loading and error tips are
		// hidden.
		JSONObject object = buildUserJson(uid);

		new Anchorinfo().setRoomId(roomId);

		new Session().setSessionid(sessionid);

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		HttpTask httpTask = new HttpTask();

		httpTask.setShowLoading(false);

		httpTask.setShowErrorTip(false);

		httpTask.post(context, flag, json, true,
				cb);

	}

	public void requestCarport(String sessionid, String token, String uid,
			String anchorId, String anchorLevel, String roomId, int carport,
			ResponseCallback cb) {
		// anchorLevel is a string passed straight to Anchorinfo and serialized with
		// buildJson2Carport together with the anchor and room. carport is the int sent in
		// CarportVo, and the token is on the gift-form Session.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		session.setToken(token);

		Anchorinfo anchorinfo = new Anchorinfo();

		anchorinfo.setUserId(anchorId);
		anchorinfo.setAnchorLevel(anchorLevel);
		anchorinfo.setRoomId(roomId);

		CarportVo vo = new CarportVo();

		vo.setCarport(carport);

		try {
			object.put(session.getShortName(), session.buildJson2Gift());

			object.put(anchorinfo.getShortName(), anchorinfo.buildJson2Carport());

			object.put(vo.getShortName(), vo.buildJson());

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true,
				cb);

	}

	/**
	 * z1 为 true 时类型为3, 否则手机为1, 其他为2
	 */
	public void requestAccountType(String account, String sessionid,
			String token, boolean byMobile, boolean byThirdParty,
			ResponseCallback cb) {
		// Sends no buildUserJson section. The account and a numeric type code go into a
		// userbaseinfo object built by hand, next to the gift-form session.
		JSONObject object = new JSONObject();

		Session session = new Session();

		session.setSessionid(sessionid);

		session.setToken(token);

		try {
			object.put(session.getShortName(), session.buildJson2Gift());

			JSONObject userObject = new JSONObject();

			userObject.put("", account);

			// byThirdParty takes precedence. byThirdParty true gives 3 whatever byMobile is.
			// Otherwise byMobile true gives 1, and both false gives 2.
			userObject.put("", byThirdParty ? 3 : byMobile ? 1 : 2);

			object.put("userbaseinfo", userObject);

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true,
				cb);

	}

	public void uploadPlayHistory(String uid, String sessionid,
			List<PlayHistoryBean> list, ResponseCallback cb) {
		// list must be non-null, and an empty list sends an empty dataList array. Each bean is
		// serialized in iteration order, and the array goes under the literal key dataList with
		// the loading view hidden.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		JSONArray array = new JSONArray();

		for (PlayHistoryBean bean : list) {
			array.put(bean.buildJson());
		}

		try {
			object.put(session.getShortName(),
					session.buildJson2Sessionid());

			object.put("dataList", array);

		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);
		HttpTask httpTask = new HttpTask();

		httpTask.setShowLoading(false);

		httpTask.post(context, flag, json, true,
				cb);

	}

	/**
	 * 文件上传接口
	 * 
	 * @param files
	 * @param uid
	 * @param sessionid
	 * @param cb
	 */
	public void uploadFiles(Map<String, File> files, String uid,
			String sessionid, ResponseCallback cb) {

		// Uploads through UploadManager instead of HttpTask. The URL's encrypt segment is 0, false
		// is also passed to upload, and no device section is added.
		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", false);

		UploadManager manager = new UploadManager();

		manager.upload(context, url, uid, sessionid, files, false, cb);

	}

	/**
	 * @param files
	 * @param uid
	 * @param sessionid
	 * @param cb
	 */
	public void uploadTreeFiles(TreeMap<String, File> files, String uid,
			String sessionid, ResponseCallback cb) {

		// Same as uploadFiles but takes a TreeMap, whose iteration follows sorted key order.
		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", false);

		UploadManager manager = new UploadManager();

		manager.upload(context, url, uid, sessionid, files, false, cb);

	}

	/**
	 * @param files
	 *            上传的文件
	 * @param uid
	 *            用户id
	 * @param sessionid
	 *            实时的授权码
	 * @param cb
	 */
	public void uploadFilesSorted(TreeMap<String, File> files, String uid,
			String sessionid, ResponseCallback cb) {

		// Same URL and UploadManager call as uploadTreeFiles.
		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", false);

		UploadManager manager = new UploadManager();

		manager.upload(context, url, uid, sessionid, files, false, cb);

	}

	/**
	 * 添加设备信息参数
	 *
	 * @param object
	 */
	public void addDeviceProperties(JSONObject object) {

		// Used by nearly every request method here. It rebuilds deviceProperties when it is still
		// null. A JSONException is printed, and any other Exception, including a failed rebuild,
		// is only logged, so the request is then sent without a device section.
		try {

			// The rebuilt instance is kept in the field, so after one successful rebuild the
			// following requests reuse it without building it again.
			if (deviceProperties == null) {
				deviceProperties = new DeviceProperties(
						context);

			}
			object.put(deviceProperties.getShortName(),
					deviceProperties.buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			Logger.e(e.getMessage());
		}

	}

	/**
	 * @param flag
	 * @param uid
	 *            用户的id
	 * @param sessionid
	 *            临时授权码
	 * @param time
	 * @param page
	 * @param cb
	 */
	public void requestRedpacketPage(boolean flag, String uid,
			String sessionid, String time, Page page, ResponseCallback cb) {
		// Red packet listing by createTime: vo carries only time and is sent with a buildJson2
		// page.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		RedpacketSendVo vo = new RedpacketSendVo();

		vo.createTime = time;

		try {
			object.put(session.getShortName(), session.buildJson2Sessionid());

			object.put(RedpacketSendVo.typeKey(), vo.toJson());
			object.put(page.getShortName(), page.buildJson2());
		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = flag ? buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true)
				: buildRequestUrl(
						MelritiaApplication.getInstance().serviceUrl,
						"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true, cb);

	}

	/**
	 * @param flag
	 * @param uid
	 *            用户的id
	 * @param sessionid
	 *            临时授权码
	 * @param time
	 * @param cb
	 */
	public void requestRedpacket(boolean flag, String uid, String sessionid,
			String time, ResponseCallback cb) {

		// Same body as requestRedpacketPage without the page section.
		JSONObject object = buildUserJson(uid);

		Session session = new Session();

		session.setSessionid(sessionid);

		RedpacketSendVo vo = new RedpacketSendVo();

		vo.createTime = time;

		try {
			object.put(session.getShortName(), session.buildJson2Sessionid());

			object.put(RedpacketSendVo.typeKey(), vo.toJson());
		} catch (JSONException e) {

			e.printStackTrace();

		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = flag ? buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true)
				: buildRequestUrl(
						MelritiaApplication.getInstance().serviceUrl,
						"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true, cb);

	}

	/**
	 * 账号加验证码, 是否加密由请求内容决定
	 */
	public void requestCodeByAccount(String account, String verifyCode,
			boolean isWeixinLogin, ResponseCallback cb) {

		// isWeixinLogin does two jobs. It is the mobile flag for buildLoginJson, and it chooses
		// Code's from value: "2" when true and "1" when false.
		JSONObject object = buildLoginJson(account, null, isWeixinLogin);

		Code code = new Code();

		code.setCode(verifyCode);

		if (isWeixinLogin) {
			code.setFrom("2");
		} else {
			code.setFrom("1");
		}

		try {

			object.put(code.getShortName(), code.buildJson());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		// Encryption is decided from the finished JSON, device section included. The same flag
		// goes to the URL segment and to post, so the two cannot disagree.
		boolean isEncrypt = JsonValidator.needEncrypt(json);

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", isEncrypt);

		HttpTask task = new HttpTask();

		task.post(context, url, json, isEncrypt, cb);

	}

	public void requestLoginWithCode(String account, String password,
			String verifyCode, boolean isWeixinLogin, ResponseCallback cb) {

		// Same as requestCodeByAccount but with a password and always encrypted, so JsonValidator
		// is not consulted.
		JSONObject object = buildLoginJson(account, password, isWeixinLogin);

		Code code = new Code();

		code.setCode(verifyCode);

		if (isWeixinLogin) {
			code.setFrom("2");
		} else {
			code.setFrom("1");
		}

		try {

			object.put(code.getShortName(), code.buildJson());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String url = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask task = new HttpTask();

		task.post(context, url, json, true, cb);

	}

	/**
	 * @param roomId
	 * @param flag
	 * @param cb
	 */
	public void requestRoomPageInfo(String roomId, boolean flag,
			ResponseCallback cb) {

		// Sends only the room section and device data; flag turns the loading view on or off.
		JSONObject object = new JSONObject();

		Anchorinfo sign = new Anchorinfo();

		sign.setRoomId(roomId);

		try {
			object.put(sign.getShortName(), sign.buildJson2RoomID());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		addDeviceProperties(object);

		String json = object.toString();

		String flag_server = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				"", true);

		HttpTask httpTask = new HttpTask();

		httpTask.setShowLoading(flag);

		httpTask.post(context, flag_server, json, true,
				cb);

	}

	/**
	 * @param uuid
	 * @param isWeixinLogin
	 * @param verifyCode
	 * @param account
	 * @param cb
	 */
	public void requestUuidCode(String uuid, boolean isWeixinLogin,
			String verifyCode, String account, ResponseCallback cb) {

		// uuid is passed to buildLoginJson as the account, while the account parameter becomes
		// Code's uuid. Keep this argument order when changing callers.
		JSONObject object = buildLoginJson(uuid, null, isWeixinLogin);

		// The device section is added before the code section here, the opposite of the other
		// methods; both end up as separate keys in the same object.
		addDeviceProperties(object);

		Code code = new Code();

		code.setCode(verifyCode);

		if (isWeixinLogin) {
			code.setFrom("2");
		} else {
			code.setFrom("1");
		}

		code.setUuid(account);

		try {
			object.put(code.getShortName(), code.buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String json = object.toString();

		// U17Clone is used as the module path only when isWeixinLogin is true.
		String module = isWeixinLogin ? "U17Clone" : "";

		String flag = buildRequestUrl(
				MelritiaApplication.getInstance().serviceUrl,
				module, true);

		HttpTask httpTask = new HttpTask();

		httpTask.post(context, flag, json, true, cb);
	}

}
