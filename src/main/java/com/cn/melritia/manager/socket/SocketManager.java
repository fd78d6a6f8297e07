/*
 * Keeps one TCP connection to a chat server and turns the server's JSON messages into listener
 * callbacks and app broadcasts. connect hands a new socket to a worker task. On message 10010 the
 * handler starts the reader thread. Every outgoing frame is written by a SocketSender run on
 * ThreadManager's pool. Calls must follow the order connect, verifyUser, then joinRoom,
 * sendMessage, sendHeartbeat or exitRoom, because verifyUser creates the first sender that the
 * other send methods check for. Replies and failures come back through MessageHandler, which also
 * fires the 15 and 20 second timeouts that matching replies cancel.
 */
package com.cn.melritia.manager.socket;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.SparseArray;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.im.forsocket.ChatMessage;
import com.cn.melritia.entity.im.forsocket.MsgData;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.RoomExitListener;
import com.cn.melritia.manager.callback.RoomJoinCallback;
import com.cn.melritia.manager.callback.SocketStateListener;
import com.cn.melritia.manager.callback.VerifyListener;
import com.cn.melritia.util.AppUtil;
import com.cn.melritia.util.HeartbeatScheduler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketManager extends Service {
	/**
	 * Single process-wide instance built by getInstance; volatile so that the double-checked lock
	 * publishes a fully built object.
	 */
	private static volatile SocketManager instance;
	/**
	 * Appended to every broadcast action this class sends, so receivers must register with the
	 * same suffix.
	 */
	public String actionSuffix;
	private Context context;
	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread
	 * running the constructor and its delayed timeouts run there. SocketReader and SocketSender
	 * call dispatchMessage directly, so their messages run on their own pool threads.
	 */
	private MessageHandler handler;
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private SocketStateListener stateListener;
	/**
	 * 连接验证的callback
	 */
	private VerifyListener verifyListener;
	/**
	 * 加入房间的callback
	 */
	private RoomJoinCallback joinListener;
	/**
	 * 离开房间的callback
	 */
	private RoomExitListener exitListener;
	/**
	 *  消息序号
	 */
	private int seqId = 0;
	/**
	 *  已发送待应答的消息，按seqID缓存
	 */
	private SparseArray<ChatMessage> pendingMessages;
	/**
	 * Reader running on the pool; closeSocket stops it before closing the streams.
	 */
	private SocketReader receiveTask;
	/**
	 * Most recent sender, also used as a flag: only verifyUser creates one unconditionally, and
	 * the other send methods write only when it is non-null.
	 */
	private SocketSender sendTask;
	private SocketConnectTask connectTask;

	public SocketManager(Context context) {
		this.context = context;
		handler = new MessageHandler(this);
		pendingMessages = new SparseArray<ChatMessage>();
		actionSuffix = AppUtil.getActionSuffix(this.context);
	}

	/**
	 * The unsynchronized first check skips the lock once the instance exists; later calls ignore
	 * their context argument.
	 */
	public static SocketManager getInstance(Context context) {
		if (instance == null) {
			synchronized (SocketManager.class) {
				if (instance == null) {
					instance = new SocketManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * Maps the funID of a send that threw in SocketSender to the matching listener failure. Failed
	 * sends of other funIDs, such as 11001 messages and 11004 heartbeats, are only logged by the
	 * handler.
	 */
	private void dispatchCommand(int cmdId) {
		switch (cmdId) {
			case 11007:
				if (exitListener != null) {
					exitListener.onExitFailed();
				}
				break;
			case 11006:
				Logger.debug("发送加入房间消息失败");
				if (joinListener != null) {
					joinListener.onJoinFailed();
				}
				break;
			case 11000:
				if (verifyListener != null) {
					verifyListener.onVerifyFailed();
				}
				break;
		}
	}

	/**
	 * 处理接收的信息
	 */
	private void handleIncoming(String data) {
		ChatMessage entity;
		// On a parse failure the data is read again as a plain JSONObject, so a failed verify
		// reply (funID 12000) still reaches the listener. Any other unparsable data is dropped
		// with no broadcast.
		try {
			Logger.debug(data);
			entity = parseMessage(data);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.debug("收到socket信息解析失败", data);
			try {
				JSONObject jsonObjectContent = new JSONObject(data);
				int type = jsonObjectContent.optInt("funID");
				if (12000 == type) {
					if (verifyListener != null) {
						verifyListener.onVerifyFailed();
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return;
		}
		// The broadcast at the end runs for every parsed message, including unknown funIDs; cases
		// that set no action leave i without action or extras.
		MsgData msg = entity.getData();
		Intent i = new Intent();
		switch (entity.getfunID()) {
			case 12001: // 发送信息的回复
				Logger.debug("应答", data);
				// 私聊回复
				i.setAction("socket.send.msg" + actionSuffix);
				i.putExtra("state", msg.status);
				i.putExtra("decr", msg.decr);
				Logger.debug("缓存本地信息id", pendingMessages.get(entity.getSeqID()),"接收状态",msg.status);
				for(int i1=0;i1<pendingMessages.size();i1++){
					int key=pendingMessages.keyAt(i1);
					Logger.debug(key,pendingMessages.get(key));
				}
				// The cached outgoing message replaces the reply in the broadcast only when the
				// status is 2000. With any other status the entry stays cached and the intent
				// keeps the socket.send.msg action. Example: seqID 5 acknowledged with 2000 gets
				// msgId "5" and the server datetime, then is removed from the cache.
				if (pendingMessages.get(entity.getSeqID()) != null) {
					if(2000==msg.status){
						// 私聊回复，有发送id，且发送id存在，则发送成功，缓存信息，刷新该条发送消息map
						MsgData temMsg = pendingMessages.get(entity.getSeqID()).getData();
						temMsg.setMsgId(String.valueOf(entity.getSeqID()));
						temMsg.setDatetime(msg.datetime);
						i.setAction("socket.get.msg" + actionSuffix);
						i.putExtra("type", 11002);
						i.putExtra("msg", temMsg);
						Logger.debug("私聊信息缓存大小",pendingMessages.size());
						pendingMessages.remove(entity.getSeqID());
					}
				}
				break;
			// Both push funIDs are rebroadcast under the single type 11002.
			case 11002: // 广播信息
			case 21007: // 广播信息
				i.setAction("socket.get.msg" + actionSuffix);
				i.putExtra("type", 11002);
				i.putExtra("msg", msg);
				break;
			case 21001:
				// The entity is passed to ApiClient.acknowledgeChatMessage before the broadcast
				// carries the sender's user id.
				ApiClient.getInstance(context).acknowledgeChatMessage(entity);
				i.setAction("socket.get.msg" + actionSuffix);
				i.putExtra("type", 21001);
				i.putExtra("uid", ""+msg.user.userId );
				break;
			case 21002:
				ApiClient.getInstance(context).acknowledgeChatMessage(entity);
				i.setAction("socket.get.msg" + actionSuffix);
				i.putExtra("type", 21002);
				i.putExtra("uid", ""+msg.user.userId );
				break;
			case 21000:
				// 被服务器踢出，停止心跳并关闭socket
				Logger.debug("exited by the server");
				// Heartbeats stop before the socket closes. Unlike disconnect, this leaves queued
				// handler timeouts in place.
				HeartbeatScheduler.getInstance(context).stopHeartbeat();
				closeSocket();
				try {
					i.setAction("socket.get.msg" + actionSuffix);
					i.putExtra("type",21000);
					// msg.user may be absent here, so uid falls back to an empty string.
					i.putExtra("uid", msg.user == null ? "":""+msg.user.userId);
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
				break;
			case 12000:
				// 连接验证中的接收信息，也标志心跳包的发送
				/**
				 *  如果socket里面服务器一直没有返回的数据的话，15秒后就超时了，
				 *  对这种情况增加一个handler事件，15秒超时后提示连接失败
				 */
				handler.removeMessages(13000);
				Logger.debug("socketManager，登录验证成功，发送心跳包===verificaListener", verifyListener);
				// 发送心跳包
				HeartbeatScheduler.getInstance(context).startHeartbeat();
				i.setAction("socket.get.msg" + actionSuffix);
				i.putExtra("type", 12000);
				if (verifyListener != null) {
					verifyListener.onVerified(entity.getData().token);
				}
				break;
			case 12004: // 心跳包回复
				Logger.debug("发送心跳包成功");
				// removeMessages drops every queued 30005, so one reply cancels all outstanding
				// heartbeat watchdogs, including one posted by scheduleHeartbeatCheck.
				if (handler != null) {
					handler.removeMessages(30005);
				}
				break;
			case 12006: // 加入房间回复
				// Any join reply, success or not, cancels the 15 s join timeout, so a late timeout
				// cannot report failure after the reply.
				handler.removeMessages(30006);
				if(msg.status == 2000){
					if (joinListener != null) {
						joinListener.onJoinSuccess();
					}
				} else {
					Logger.debug("加入房间失败：",msg.status);
					if (joinListener != null) {
						joinListener.onJoinFailed();
					}
				}
				break;
			case 12007: // 退出房间回复
				if(msg.status == 2000){
					if (exitListener != null) {
						exitListener.onExitSuccess();
					}
				} else {
					if (exitListener != null) {
						exitListener.onExitFailed();
					}
				}
				break;
			// A 13000 from the server is handled like the local verify timeout that has the same
			// number.
			case 13000:
				i.setAction("socket.get.msg" + actionSuffix);
				i.putExtra("type", 13000);
				if (verifyListener != null) {
					verifyListener.onVerifyFailed();
				}
				break;
		}
		context.sendBroadcast(i);
	}

	/**
	 * Wraps to 0 after Integer.MAX_VALUE instead of overflowing: 2147483647 becomes 0, never
	 * -2147483648.
	 */
	private void incrementSeqId() {
		if (seqId < Integer.MAX_VALUE) {
			seqId++;
		} else {
			seqId = 0;
		}
	}

	/**
	 *  开始接收socket
	 */
	protected void startReceiving() {
		// Both streams are taken together. If either call throws, the socket is closed and both
		// streams are set to null, which the 10010 handler reads as a connect failure.
		try {
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			// 启动接收线程
			if (inputStream != null) {
				receiveTask = new SocketReader(inputStream, handler);
				ThreadManager.getInstance().execute(receiveTask);
			} else {
				Logger.debug("reader is null can not get the socket msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
			closeSocket();
			inputStream = null;
			outputStream = null;
		}
	}

	public void sendMessage(ChatMessage sendMsg) {
		// The current seqId is stamped and cached before sending, so the 12001 reply with that
		// seqID can find it. The number advances even when no sender exists and nothing is
		// written.
		sendMsg.setSeqID(seqId);
		// msgType为1的消息缓存起来，等待应答
		if (1 == sendMsg.getData().getMsgType()) {
			pendingMessages.put(seqId, sendMsg);
		}
		if (sendTask != null) {
			sendTask = new SocketSender(sendMsg.buildJson().toString(), handler, outputStream, 11001);
			ThreadManager.getInstance().execute(sendTask);
		}
		incrementSeqId();
	}

	/**
	 *  移除所有callback
	 */
	public void removeListeners(String tag) {
		// tag is only logged; all four listeners are cleared regardless, so timeouts that fire
		// later reach no callback.
		Logger.debug("socket==removeListener", tag);
		stateListener = null;
		verifyListener = null;
		joinListener = null;
		exitListener = null;
	}

	/**
	 *  发送退出房间
	 */
	public void exitRoom(String confId, RoomExitListener callback) {
		// The listener is stored before sending so that a 12007 reply or an 11007 send failure
		// reaches it. The token comes from the session, not from a parameter.
		exitListener = callback;
		Logger.debug("exitRoom");
		JSONObject jsonObjectAll = new JSONObject();
		JSONObject jsonObjectContent;
		String data = "";
		try {
			jsonObjectAll.put("funID", 11007);
			jsonObjectContent = new JSONObject();
			jsonObjectContent.put("token", MelritiaApplication.getSession().getToken());
			jsonObjectContent.put("roomId", confId);
			jsonObjectAll.put("seqID", seqId);
			jsonObjectAll.put("data", jsonObjectContent);
			data = jsonObjectAll.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (sendTask != null) {
			sendTask = new SocketSender(data, handler, outputStream, 11007);
			ThreadManager.getInstance().execute(sendTask);
		}
		incrementSeqId();
	}

	/**
	 * 发送进入房间
	 */
	public void joinRoom(String conferenceId, String jsessionId, RoomJoinCallback callback) {
		joinListener = callback;
		Logger.debug("joinRoom", conferenceId, jsessionId);
		JSONObject jsonObjectAll = new JSONObject();
		JSONObject jsonObjectContent;
		String data = "";
		try {
			jsonObjectAll.put("funID", 11006);
			jsonObjectContent = new JSONObject();
			jsonObjectContent.put("token", jsessionId);
			jsonObjectContent.put("roomId", conferenceId);
			jsonObjectAll.put("seqID", seqId);
			jsonObjectAll.put("data", jsonObjectContent);
			data = jsonObjectAll.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The join timeout is armed even when no sender exists yet; in that case onJoinFailed
		// fires after 15000 ms.
		handler.sendEmptyMessageDelayed(30006, 15000L);
		if (sendTask != null) {
			sendTask = new SocketSender(data, handler, outputStream, 11006);
			ThreadManager.getInstance().execute(sendTask);
		}
		incrementSeqId();
	}

	/**
	 *  发送用户验证信息
	 */
	public void verifyUser(String userId, String sessionId, String token, VerifyListener listener) {
		// connect must have been called first, because socket is read directly below. The listener
		// serves the 12000 reply, the 13000 timeout and 11000 send failures.
		verifyListener = listener;
		Logger.debug("socket==verificaUser==verificaListener", verifyListener);
		JSONObject jsonObjectDatas = new JSONObject();
		JSONObject jsonObjectDataContent;
		try {
			jsonObjectDataContent = new JSONObject();
			jsonObjectDataContent.put("token", token);
			jsonObjectDataContent.put("uid", userId);
			jsonObjectDataContent.put("sessionid", sessionId);
			jsonObjectDatas.put("data", jsonObjectDataContent);
			jsonObjectDatas.put("funID", 11000);
			jsonObjectDatas.put("seqID", seqId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Logger.debug("verificaUser data", jsonObjectDatas.toString());
		
		Logger.debug("isConnect", isConnected());
		Logger.debug("isClosed", socket.isClosed());
		Logger.debug("recevicetask isClosed", receiveTask != null ? receiveTask.isStopped() : null);
		Logger.debug("isOutputShutdown", socket.isOutputShutdown());
		Logger.debug("isInputShutdown", socket.isInputShutdown());
		if(inputStream==null){
			Logger.debug("writer==null");
		}
		// 启动线程异步发送
		sendTask = new SocketSender(jsonObjectDatas.toString(), handler, outputStream, 11000);
		// The sender is always created here and writes to the outputStream captured by
		// startReceiving; later send methods test for this object.
		ThreadManager.getInstance().execute(sendTask);
		incrementSeqId();
		// Only a 12000 reply or cancelPendingMessages removes this timeout; otherwise
		// onVerifyFailed fires after 15000 ms.
		handler.sendEmptyMessageDelayed(13000, 15000L);
	}

	/**
	 * A fresh Socket replaces the field on each call. The outcome arrives later through the
	 * handler, so the returned true only means the connect task was submitted.
	 */
	public boolean connect(String hosts, int port, SocketStateListener listener) {
		Logger.debug("socket is null", "重新链接IP", hosts, "port", port);
		socket = new Socket();
		// Nagle's algorithm is turned off so that small frames go out at once; a failure to set it
		// is only logged.
		try {
			socket.setTcpNoDelay(true);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		stateListener = listener;
		connectTask = new SocketConnectTask(hosts, port, socket, handler);
		ThreadManager.getInstance().execute(connectTask);
		return true;
	}

	/**
	 * 解析从socket中获取的信息
	 */
	public ChatMessage parseMessage(String json) throws JSONException {
		return (ChatMessage) JsonUtil.parseJSonObjectNotShortName(ChatMessage.class, json);
	}

	/**
	 * Returns false for a socket never created. Otherwise the socket must be both unclosed and
	 * connected: java.net.Socket keeps reporting isConnected true after close, which is why both
	 * checks are needed.
	 */
	public boolean isConnected() {
		if (socket == null) {
			Logger.debug("socket is null");
			return false;
		}
		boolean b=!socket.isClosed() && socket.isConnected();
		if(!b){
			Logger.debug("socket isClosed",socket.isClosed(),"socket isConnected=",socket.isConnected());
		}
		return !socket.isClosed() && socket.isConnected();
	}

	/**
	 * The reader is stopped before the streams close, so its read exception is not reported as a
	 * failure. The fields keep the closed objects, so isConnected turns false through isClosed.
	 */
	public void closeSocket() {
		Logger.debug("closeSocket");
		try {
			if (receiveTask != null) receiveTask.stop();
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Logger.error("closeSocket exception", e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			Logger.error("closeSocket exception", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 取消handler中所有等待的消息
	 */
	public void cancelPendingMessages() {
		// The named removals are covered by removeCallbacksAndMessages(null), which clears every
		// queued message and callback, including the 13000 verify timeout.
		try{
			if(handler != null){
				handler.removeMessages(10010);
				handler.removeMessages(10011);
				handler.removeMessages(100020);
				handler.removeMessages(100021);
				handler.removeMessages(30004);
				handler.removeMessages(30005);
				handler.removeMessages(30006);
				handler.removeCallbacksAndMessages(null); // 加入全部消息的移除
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 心跳包的发送
	 */
	public void sendHeartbeat() {
		Logger.debug("sendHeartPackage");
		ChatMessage sendMsg = new ChatMessage();
		sendMsg.setfunID(11004);
		sendMsg.setSeqID(seqId);
		String data = sendMsg.buildJson().toString();
		// 确保连接有效，启动20秒计时器
		handler.sendEmptyMessageDelayed(30005, 20000L);
		if (sendTask != null) {
			sendTask = new SocketSender(data, handler, outputStream, 11004);
			ThreadManager.getInstance().execute(sendTask);
		}
		incrementSeqId();
	}

	/**
	 *  200毫秒后触发心跳等待检测
	 */
	public void scheduleHeartbeatCheck() {
		// With only 200 ms, the wait-heart broadcast fires unless a 12004 reply arrives first.
		if (handler != null) {
			// 心跳链条超时检测
			handler.sendEmptyMessageDelayed(30005, 200);
		}
	}

	/**
	 * 断开连接
	 */
	public void disconnect() {
		// 取消全部等待的消息
		cancelPendingMessages();
		// 关闭心跳
		HeartbeatScheduler.getInstance(context).stopHeartbeat();
		// 关闭输入输出流及socket
		closeSocket();
	}


	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Routes socket events and timeouts by the message's what code.
	 */
	public static class MessageHandler extends Handler {

		/**
		 * 用WeakReference持有外部类，避免内存泄漏
		 */
		WeakReference<SocketManager> wr;

		public MessageHandler(SocketManager manager) {
			wr = new WeakReference<SocketManager>(manager);
		}

		/**
		 * dispatchMessage is overridden rather than handleMessage, so any Runnable posted to this
		 * handler is never run; its message only lands in this switch.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			SocketManager socketManager = wr.get();
			if (socketManager == null)
				return;
			switch (msg.what) {
				// 成功连接
				case 10010:
					Logger.debug("socket in");
					// 开始接收数据
					socketManager.startReceiving();
					// startReceiving nulls outputStream when it fails, which turns the connection
					// event into onConnectFailed.
					if (socketManager.stateListener != null) {
						if (socketManager.outputStream != null)
							socketManager.stateListener.onConnected();
						else
							socketManager.stateListener.onConnectFailed();
					}
					break;
				// 接收数据时读信息失败
				case 100021:
					if (socketManager.stateListener != null)
						socketManager.stateListener.onReadFailed();
					break;
				// 重新链接连接失败
				case 10011:
					Logger.error("socket in fail");
					if (socketManager.stateListener != null)
						socketManager.stateListener.onConnectFailed();
					break;
				// 有新的消息
				case 100020:
					socketManager.handleIncoming((String) msg.obj);
					break;
				// 发送message失败
				case 30004:
					Logger.debug("WHAT_SEND_FAIL", msg.obj);
					// 处理发送信息失败的情况
					socketManager.dispatchCommand((int) msg.obj);
					break;
				// 连接有效性检测，20秒
				case 30005:
					Logger.debug("20秒了，还收到不心跳信息");
					try {
						Intent intent = new Intent();
						intent.setAction("socket.wait.heart.package" + socketManager.actionSuffix);
						socketManager.context.sendBroadcast(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// 获取验证用户信息的数据超时
				case 13000:
					Logger.debug("登录验证没有数据返回，超时15秒");
					if (socketManager.verifyListener != null) {
						socketManager.verifyListener.onVerifyFailed();
					}
					break;
				// 进入房间超时
				case 30006:
					Logger.debug("发送加入房间socket，等待超时");
					if (socketManager.joinListener != null) {
						socketManager.joinListener.onJoinFailed();
					}
					break;
			}
		}
	}
}
