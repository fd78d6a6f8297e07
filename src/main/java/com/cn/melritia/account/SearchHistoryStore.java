/*
 * Keeps search keywords in the SearchHistory table through the shared DatabaseHelper. save
 * replaces any equal keyword with a new timestamped row, query reads the newest ones, and clearAll
 * empties the table. Each call opens and closes its own database handle, and exceptions are
 * printed and swallowed.
 */
package com.cn.melritia.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 搜索关键字历史（表SearchHistory），最近搜索的在前
 */
public class SearchHistoryStore {

	private DatabaseHelper dbHelper;

	public SearchHistoryStore(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Errors on close are only printed, so they never reach the caller.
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
	 * Stores the keyword with the current time. An older entry with the same text is removed
	 * first, so each keyword appears once.
	 */
	public synchronized void save(String keyword) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				// Deleting before inserting moves a repeated keyword to the top instead of adding
				// a second row; the match is on exact text.
				db.delete("SearchHistory", "msg=?", new String[]{keyword});
				ContentValues cv = new ContentValues();
				cv.put("msg", keyword);
				// The time has one-second precision. Two saves in the same second tie, and query
				// then orders them by id.
				cv.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
				db.insert("SearchHistory", null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
	}

	/**
	 * At most max keywords, newest first. Never null.
	 */
	public List<String> query(int max) {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				c = db.query("SearchHistory", new String[]{"msg"}, null, null, null, null,
						"time desc, id desc", String.valueOf(max));
				while (c.moveToNext()) {
					list.add(c.getString(0));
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

	public synchronized void clearAll() {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				// A null where clause deletes every row of the table.
				db.delete("SearchHistory", null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
	}
}
