/*
 * Reads and writes the local inbox in two SQLite tables through the shared DatabaseHelper.
 * MessageImInfo holds the messages, and Friends holds one contact row per local user, contact and
 * box. Each method opens its own database handle and closes it in finally. Exceptions are printed
 * and swallowed, so callers get null, zero or an empty list. The write methods are synchronized.
 * boxOf maps the caller's type to a stored box, and getLatestMessage and loadFriends match a
 * message's Uid to a contact's userId to build the inbox rows.
 */
package com.cn.melritia.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.cn.melritia.entity.im.Chat2User;
import com.cn.melritia.entity.im.forsocket.MsgData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 收件箱：联系人表Friends，以及按联系人汇总的最新消息和未读数。
 * 消息本身的读写在MessageDao2。
 * 消息分两个箱：Type 0为通知（站内、管理、邀请礼物），Type 1为聊天和关注。
 * 调用者传的类型：2为私聊，1为系统消息。联系人的unSysUser与其箱号相同。
 */
public class MessageDao {

	/**
	 * Shared helper; each method gets its own database handle from it and closes that handle
	 * before returning.
	 */
	private DatabaseHelper dbHelper;

	public MessageDao(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Errors on close are only printed, so a failing close does not replace the result a caller is
	 * about to return.
	 */
	private void closeDatabase(SQLiteDatabase db) {
		if (db != null) {
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 调用者的类型（2私聊，其他为系统消息）对应的箱号
	 */
	private int boxOf(int type) {
		// E.g. type 2 gives box 1, and type 1, 0 or any other value gives box 0.
		return type == 2 ? 1 : 0;
	}

	/**
	 * Same pattern as the DateTime column of MessageImInfo.
	 */
	private String formatTime(long time) {
		// Locale.US keeps the digits ASCII whatever the device locale. The zero-padded pattern
		// therefore sorts as text in time order, which the "updateTime desc" and "updateTime asc"
		// orders rely on.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}

	/**
	 * Called after every saveFriend, including one that failed.
	 */
	public void onSaveComplete() {
	}

	/**
	 * Stores a received message in box msgType (see MessageDao2.toContentValues) and keeps its
	 * sender in Friends, which gives the inbox lists their name and avatar.
	 */
	public synchronized void saveMessage(MsgData message, int msgType, String localUserId) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				// A new MessageDao2 over the same helper builds the row, so the column values of
				// MessageImInfo are decided there.
				db.insert("MessageImInfo", null, new MessageDao2(dbHelper).toContentValues(message, msgType, localUserId));
				// A message without a user is still stored but leaves Friends unchanged. With a
				// user, that contact's row for this box takes the message time as its updateTime.
				if (message.getUser() != null) {
					storeFriend(db, localUserId, message.getUser(), msgType, message.getDatetime());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
	}

	/**
	 * Keeps message.user as a chat contact of localUserId, then calls onSaveComplete.
	 */
	public synchronized void saveFriend(String localUserId, MsgData message) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// A null user skips the write, but onSaveComplete still runs in finally.
			if (db.isOpen() && message.getUser() != null) {
				// Stored in box 1, the chat box, for every message passed here.
				storeFriend(db, localUserId, message.getUser(), 1, message.getDatetime());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
			// Runs in finally, after the database is closed, so callers are told about failed
			// saves too.
			onSaveComplete();
		}
	}

	/**
	 * One row per local user, contact and box: an existing row is updated, otherwise one is
	 * added.
	 */
	private void storeFriend(SQLiteDatabase db, String localUserId, Chat2User user, int box, long time) {
		ContentValues cv = new ContentValues();
		cv.put("userId", user.getUserId());
		cv.put("nickname", user.getNickname());
		cv.put("avatarUrl", user.getAvatar());
		cv.put("userLevel", user.getUserLevel());
		cv.put("anchorLevel", user.getAnchorLevel());
		cv.put("userType", user.getUserType());
		// Stored as 0 or 1; cursorToUser reads 1 back as true.
		cv.put("isOfficialUser", user.isIfOfficialUser() ? 1 : 0);
		cv.put("localUserId", localUserId);
		cv.put("unSysUser", box);
		cv.put("updateTime", formatTime(time));
		// Updating first and inserting only when no row matched keeps one row per local user,
		// contact and box. Both callers are synchronized, so two saves of the same contact through
		// one MessageDao cannot both insert.
		int rows = db.update("Friends", cv, "localUserId=? and userId=? and unSysUser=?",
				new String[]{localUserId, user.getUserId(), String.valueOf(box)});
		if (rows == 0) {
			db.insert("Friends", null, cv);
		}
	}

	/**
	 * Builds a contact from the cursor's current Friends row. The cursor must already sit on a
	 * row, and the column names match those that storeFriend writes.
	 */
	private Chat2User cursorToUser(Cursor c) {
		Chat2User user = new Chat2User();
		user.setUserId(c.getString(c.getColumnIndex("userId")));
		user.setNickname(c.getString(c.getColumnIndex("nickname")));
		user.setAvatar(c.getString(c.getColumnIndex("avatarUrl")));
		user.setUserLevel(c.getString(c.getColumnIndex("userLevel")));
		user.setAnchorLevel(c.getString(c.getColumnIndex("anchorLevel")));
		user.setUserType(c.getInt(c.getColumnIndex("userType")));
		user.setIfOfficialUser(c.getInt(c.getColumnIndex("isOfficialUser")) == 1);
		return user;
	}

	/**
	 * Copies one MessageImInfo row into message; timestamp is the stored DateTime text.
	 */
	private void fillMessage(MsgData message, Cursor c) {
		message.setMsgId(c.getString(c.getColumnIndex("MsgID")));
		message.setMsgType(c.getInt(c.getColumnIndex("MsgType")));
		message.setType(c.getInt(c.getColumnIndex("Type")));
		message.setTargetId(c.getString(c.getColumnIndex("TargetID")));
		message.setContent(c.getString(c.getColumnIndex("Content")));
		message.setIsSend(c.getInt(c.getColumnIndex("isSend")) == 1);
		message.setIsRead(c.getInt(c.getColumnIndex("isRead")) == 1);
		message.timestamp = c.getString(c.getColumnIndex("DateTime"));
		try {
			// A DateTime text that does not parse stays in timestamp, and datetime keeps its
			// previous value.
			message.setDatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(message.timestamp).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当前用户的全部未读消息数
	 */
	public int queryUnreadCount(String localUserId) {
		SQLiteDatabase db = null;
		int count = 0;
		try {
			db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				// Counts unread rows of both boxes together; isRead is matched as the text "0".
				count = (int) DatabaseUtils.queryNumEntries(db, "MessageImInfo", "localUserId=? and isRead=?",
						new String[]{localUserId, "0"});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
		return count;
	}

	/**
	 * The newest message of the box for type (2 private chat, otherwise system) with its sender
	 * and the unread count of that box, or null when the box is empty.
	 */
	public MsgData getLatestMessage(String localUserId, int type) {
		String box = String.valueOf(boxOf(type));
		MsgData message = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				// Sorts newest first by DateTime text, with Id breaking ties between messages
				// stored in the same second; the limit of "1" keeps only the newest.
				c = db.query("MessageImInfo", null, "localUserId=? and Type=?", new String[]{localUserId, box},
						null, null, "DateTime desc, Id desc", "1");
				if (c.moveToFirst()) {
					message = new MsgData();
					fillMessage(message, c);
					String uid = c.getString(c.getColumnIndex("Uid"));
					// Closed before c is reused for the Friends query, so the first cursor is not
					// left open. The finally closes whichever cursor c holds last.
					c.close();
					c = db.query("Friends", null, "localUserId=? and userId=? and unSysUser=?",
							new String[]{localUserId, uid, box}, null, null, null, "1");
					if (c.moveToFirst()) {
						message.user = cursorToUser(c);
					} else {
						// 没有联系人信息时用uid作昵称
						message.user = new Chat2User();
						message.user.setUserId(uid);
						message.user.setNickname(uid);
					}
					// The unread count covers the whole box, not only this sender.
					message.unReadCount = DatabaseUtils.queryNumEntries(db, "MessageImInfo",
							"localUserId=? and Type=? and isRead=?", new String[]{localUserId, box, "0"});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			closeDatabase(db);
		}
		return message;
	}

	/**
	 * 私聊联系人（按最近联系时间倒序），user之外的字段为空
	 */
	public List<MsgData> getFriendList(String localUserId) {
		List<MsgData> friends = new ArrayList<MsgData>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				// Only box 1, the chat contacts, is read, ordered by updateTime text.
				c = db.query("Friends", null, "localUserId=? and unSysUser=?", new String[]{localUserId, "1"},
						null, null, "updateTime desc");
				while (c.moveToNext()) {
					MsgData friend = new MsgData();
					friend.user = cursorToUser(c);
					friends.add(friend);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			closeDatabase(db);
		}
		return friends;
	}

	/**
	 * One page of contacts of the box for type (2 private chat, otherwise system), each with the
	 * newest message exchanged with that contact and its unread count. pageIndex is zero-based;
	 * newestFirst orders by the last contact time, newest or oldest first.
	 */
	public List<MsgData> loadFriends(String localUserId, int pageIndex, int pageSize, boolean newestFirst, int type) {
		String box = String.valueOf(boxOf(type));
		List<MsgData> list = new ArrayList<MsgData>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				// The limit is "offset,count": pageIndex 2 with pageSize 20 gives "40,20", which
				// is rows 41 to 60.
				c = db.query("Friends", null, "localUserId=? and unSysUser=?", new String[]{localUserId, box},
						null, null, newestFirst ? "updateTime desc" : "updateTime asc",
						pageIndex * pageSize + "," + pageSize);
				while (c.moveToNext()) {
					MsgData item = new MsgData();
					item.user = cursorToUser(c);
					list.add(item);
				}
				// The contact cursor is closed before the per-contact queries, and setting c to
				// null keeps the finally from closing it a second time.
				c.close();
				c = null;
				for (MsgData item : list) {
					String[] args = new String[]{localUserId, box, item.user.getUserId()};
					// Each contact costs two more queries, one for its newest message in this box
					// and one for its unread count, so a page of n contacts runs 2n+1 queries.
					c = db.query("MessageImInfo", null, "localUserId=? and Type=? and Uid=?", args,
							null, null, "DateTime desc, Id desc", "1");
					// A contact with no stored message keeps empty message fields, and its unread
					// count comes out 0.
					if (c.moveToFirst()) {
						fillMessage(item, c);
					}
					c.close();
					c = null;
					item.unReadCount = DatabaseUtils.queryNumEntries(db, "MessageImInfo",
							"localUserId=? and Type=? and Uid=? and isRead=?",
							new String[]{localUserId, box, item.user.getUserId(), "0"});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			closeDatabase(db);
		}
		return list;
	}
}
