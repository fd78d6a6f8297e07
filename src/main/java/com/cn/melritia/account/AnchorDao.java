/*
 * Keeps one anchor's live-room details in the LiveRoom table through the shared DatabaseHelper.
 * saveAnchorInfo empties the table through clearAnchorInfo and then inserts a single row, and
 * getAnchorInfo maps the stored rows back into one Anchorinfo. Each method takes its own database
 * handle and closes it in finally via closeDatabase. Failures are printed and swallowed, so
 * callers get an unfilled Anchorinfo or a silent no-op instead of an exception.
 */
package com.cn.melritia.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.melritia.entity.Anchorinfo;

public class AnchorDao {
	
	public AnchorDao(Context context) {

		dbHelper = DatabaseHelper.getInstance(context);
	}
	
	private DatabaseHelper dbHelper;
	
	/**
	 * Always returns a non-null Anchorinfo; on an empty table or a failed query it is the freshly
	 * constructed object with nothing set.
	 */
	public synchronized Anchorinfo getAnchorInfo() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Anchorinfo anchorinfo = new Anchorinfo();
		try {
			db = dbHelper.getReadableDatabase();			
			cursor = db.query("LiveRoom", null, null, null, null, null, null);				
			if ( db.isOpen() ) {
				// Each row overwrites the same object, so if two rows exist the second row's
				// values are returned.
				while (cursor.moveToNext()) {
					anchorinfo.setRoomId(cursor.getString(cursor.getColumnIndex("roomId")));
					anchorinfo.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
					anchorinfo.setAttention(cursor.getInt(cursor.getColumnIndex("isAttention")));
					anchorinfo.setAttentionCount(cursor.getInt(cursor.getColumnIndex("attentionCount")));
					anchorinfo.setIcon(cursor.getString(cursor.getColumnIndex("avatar")));
					anchorinfo.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
					anchorinfo.setUserLevel(cursor.getString(cursor.getColumnIndex("userLevel")));
					anchorinfo.setAnchorLevel(cursor.getString(cursor.getColumnIndex("anchorLevel")));
				}
			}
			// The finally block still closes the cursor and handle after this return; the later
			// return covers the exception path.
			return anchorinfo;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null){
				cursor.close();
			}
			closeDatabase(db);
		}
		return anchorinfo;
	}
	
	/**
	 * Replaces the table contents with this one record; the delete and the insert run as separate
	 * operations, so a failed insert leaves the table empty.
	 */
	public synchronized void saveAnchorInfo(Anchorinfo anchorinfo) {
		SQLiteDatabase db = null;
		//保存前清除表中以前数据
		clearAnchorInfo();
		// clearAnchorInfo has already opened and closed its own handle, so a second writable
		// handle is taken here for the insert.
		try {
			db = dbHelper.getWritableDatabase();
			if ( db.isOpen() ) {				
				ContentValues values = new ContentValues();
				values.put("roomId", anchorinfo.getRoomId());
				values.put("userId", anchorinfo.getUserId());
				values.put("isAttention", anchorinfo.getAttention());
				values.put("attentionCount", anchorinfo.getAttentionCount());
				values.put("avatar", anchorinfo.getIcon());
				values.put("nickname", anchorinfo.getNickName());
				values.put("userLevel", anchorinfo.getUserLevel());
				values.put("anchorLevel", anchorinfo.getAnchorLevel());
				db.insert("LiveRoom", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
	}
	
	public void clearAnchorInfo() {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if ( db.isOpen() ) {
				db.delete("LiveRoom", null, null);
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
