/*
 * Stores chat messages in the MessageImInfo table, keyed by the local user id and the peer's Uid.
 * toContentValues flattens a MsgData, including its nested gift, red-packet, user, car and URL
 * fields, into a row for saveMessage, and cursorToMessages rebuilds MsgData objects for
 * getMessagesByLocalUser and getMessagesPage. markAsRead and markMessagesRead flip isRead flags
 * with UPDATE statements. Timestamps go through the text pattern "yyyy-MM-dd HH:mm:ss" in both
 * directions, so milliseconds are lost on the round trip.
 */
package com.cn.melritia.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.melritia.entity.Gift;
import com.cn.melritia.entity.im.Chat2Content;
import com.cn.melritia.entity.im.Chat2User;
import com.cn.melritia.entity.im.forsocket.MsgData;
import com.cn.nineshowslibrary.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageDao2 {

	public MessageDao2(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}
	
	/**
	 * Lets a caller supply a helper it already holds instead of going through
	 * DatabaseHelper.getInstance.
	 */
	public MessageDao2(DatabaseHelper dbHelper2) {
		this.dbHelper = dbHelper2;
	}
	
	private DatabaseHelper dbHelper;
	
	
	/**
	 * 通过当前用户ID取得所有聊天消息
	 */
	public synchronized List<MsgData> getMessagesByLocalUser(String lUserId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<MsgData> messageLstTmp = new ArrayList<MsgData>();
		try {
			db = dbHelper.getReadableDatabase();
			if ( db.isOpen() ) {
				// No ordering is given, so rows come back in whatever order SQLite returns for
				// this local user across all peers.
				cursor = db.query("MessageImInfo", null, "localUserId=?", new String[]{lUserId} , null, null, null, null);				
				messageLstTmp = cursorToMessages(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null){
				cursor.close();
			}
			closeDatabase(db);
		}
		return messageLstTmp;
	}
	
	/**
	 * 分页查找聊天记录
	 */
	public synchronized List<MsgData> getMessagesPage(String lUserId, String Uid, int pageNo, int pageSize) {
		ArrayList<MsgData> messageLstTmp = new ArrayList<MsgData>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			if ( db.isOpen() ) {
				
				StringBuffer sbSQL = new StringBuffer();
				sbSQL.append("localUserId");
				sbSQL.append("=?");
				sbSQL.append(" and ");
				sbSQL.append("Uid");
				sbSQL.append("=? ");
				
				
				// pageNo counts from zero and the limit string is "offset,count": pageNo 2 with
				// pageSize 20 gives "40,20", the 41st to 60th newest messages. The fixed-width
				// date text sorts in the same order as time.
				cursor = db.query("MessageImInfo", null, sbSQL.toString(), new String[]{lUserId,  Uid} , null, null, "DateTime desc", pageNo*pageSize + "," + pageSize);
				// cursorToMessages builds an ArrayList, so this cast holds.
				messageLstTmp = (ArrayList<MsgData>) cursorToMessages(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null){
				cursor.close();
			}
			closeDatabase(db);
		}
		return messageLstTmp;
	}
	
	/**
	 * Consumes the cursor from its current position to the end, producing one MsgData per row.
	 */
	private List<MsgData> cursorToMessages(Cursor cursor) {
		List<MsgData> messages = new ArrayList<MsgData>();
		while (cursor.moveToNext()) {
			MsgData message = new MsgData();
			message.setMsgId(cursor.getString(cursor.getColumnIndex("MsgID")));
			message.setMsgType(cursor.getInt(cursor.getColumnIndex("MsgType")));
			message.setTargetId(cursor.getString(cursor.getColumnIndex("TargetID")));
			message.setType(cursor.getInt(cursor.getColumnIndex("Type")));
			
			String sDate = cursor.getString(cursor.getColumnIndex("DateTime"));
			// Locale.US keeps the digits and separators matching the pattern toContentValues
			// wrote, whatever the device locale.
			SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			try {
				// On a ParseException the datetime stays unset and the row is still added.
				Date temp = dfs.parse(sDate);
				message.setDatetime(temp.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			message.setContent(cursor.getString(cursor.getColumnIndex("Content")));
			
			
			
			//chat2Content gift下面字段
			try {
				// chat2Content and user are always created, so callers never see them null. Empty
				// giftNum or carId become 0, but non-numeric text throws, leaving the later fields
				// in this block unset; for example, carId "abc" leaves urlNoticeStr unset.
				message.chat2Content = new Chat2Content();
				message.user = new Chat2User();
				Gift gift = new Gift();
				String giftId = cursor.getString(cursor.getColumnIndex("giftId"));
				String giftNum = cursor.getString(cursor.getColumnIndex("giftNum"));
				gift.setGiftId(giftId);
				gift.setNum(StringUtils.isEmpty(giftNum)?0:Integer.parseInt(giftNum));
				message.chat2Content.gift = gift;
				message.chat2Content.redPacketsId = cursor.getString(cursor.getColumnIndex("redPacketsId"));
				
				message.setAttachment(cursor.getString(cursor.getColumnIndex("Attachment")));
				message.user.setUserId(cursor.getString(cursor.getColumnIndex("Uid")));
				String carId = cursor.getString(cursor.getColumnIndex("carId"));
				message.user.setCarId(StringUtils.isEmpty(carId)?0:Integer.parseInt(carId));				
				message.chat2Content.urlNoticeStr = cursor.getString(cursor.getColumnIndex("urlMsg"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Only the value 1 counts as true, matching the "1" and "0" that toContentValues
			// writes.
			int temp = cursor.getInt(cursor.getColumnIndex("isSend"));
			if(1 == temp){
				message.setIsSend(true);
			}else {
				message.setIsSend(false);
			}
			
			int temp2 = cursor.getInt(cursor.getColumnIndex("isRead"));
			if(1 == temp2){
				message.setIsRead(true);
			}else {
				message.setIsRead(false);
			}
			
			messages.add(message);
		}
		return messages;
	}
	
	public synchronized void saveMessage(MsgData message, int msgType, String LocalUserId) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if ( db.isOpen() ) {				
				db.insert("MessageImInfo", null, toContentValues(message, msgType, LocalUserId));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
	}
	
	/**
	 * The msgType argument fills the Type column, separate from message.getMsgType() stored under
	 * MsgType.
	 */
	public synchronized ContentValues toContentValues(MsgData message, int msgType, String LocalUserId) {
		ContentValues values = new ContentValues();
		values.put("MsgID", message.getMsgId());
		values.put("MsgType", message.getMsgType());
		values.put("TargetID", message.getTargetId());
		values.put("Type", msgType);
		
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date temp = new Date(message.getDatetime());
		String str=dfs.format(temp);
		
		
		values.put("DateTime", str);
		values.put("Content", message.getContent());
		
		values.put("Attachment", message.getAttachment());
		
		values.put("localUserId", LocalUserId);
		
		//chat2Content gift下面字段
		try {
			Chat2Content chat2Content = message.getChat2Content();
			Gift gift = null;
			if(chat2Content!=null)
			{
				gift = chat2Content.getGift();
			}
			Chat2User user = message.getUser();
			values.put("giftId", gift==null?"":gift.getGiftId());
			values.put("giftNum", gift==null?0:gift.getNum());
			values.put("redPacketsId", chat2Content==null?"":chat2Content.getRedPacketsId());
			values.put("Uid", user==null?"":user.getUserId());
			values.put("carId", user==null?0:user.getCarId());
			values.put("urlMsg", chat2Content==null?"":chat2Content.getUrlNoticeStr());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		
		if(message.isSend()){
			values.put("isSend", "1");
		}else {
			values.put("isSend", "0");
		}
		
		
		if(message.isRead()){
			values.put("isRead", "1");
		}else {
			values.put("isRead", "0");
		}
		
		return values;
	}
	
	/**
	 * 把某个朋友的信息设置为已读
	 */
	public synchronized void markAsRead(String loginUserId, String uid) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if ( db.isOpen() ) {							
				// Marks every row between this local user and this peer as read, whether the
				// message was sent or received.
				db.execSQL("UPDATE MessageImInfo SET isRead = ?  WHERE localUserId = ? and Uid = ?"
			             , new Object[]{1, loginUserId, uid});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
	}
	
	/**
	 * 把某个用户Type为0的消息改成已读
	 */
	public synchronized void markMessagesRead(String localUserId) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if ( db.isOpen() ) {							
				// Covers all peers of the local user, touching only rows whose Type column is 0.
				db.execSQL("UPDATE MessageImInfo SET isRead = ?  WHERE localUserId = ? and Type = ?", new Object[]{1, localUserId, "0"});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
	}
	
	private void closeDatabase(SQLiteDatabase db) {
		try {
			if (db != null){
				db.close();
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}	

}
