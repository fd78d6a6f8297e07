/*
 * Keeps the backpack tool list in the ToolVo table. saveTools replaces every row with the given
 * list in one transaction, and getTools reads the rows back, ordered by id, into new ToolVo
 * objects. Each call opens a database from the shared DatabaseHelper and closes it before
 * returning. Both methods catch and print any exception instead of throwing it.
 */
package com.cn.melritia.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.melritia.entity.ToolVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 背包道具表ToolVo：每次保存整表替换
 */
public class ToolDao {

	private DatabaseHelper dbHelper;

	public ToolDao(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}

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
	 * Called after every save attempt, including one that failed.
	 */
	public void onToolsSaved() {
	}

	/**
	 * Replaces the whole table with the given list inside one transaction.
	 */
	public synchronized void saveTools(List<ToolVo> tools) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				// The delete and all inserts commit together. If any step throws,
				// setTransactionSuccessful is skipped and endTransaction rolls back, so the old
				// rows stay. An empty list leaves the table empty.
				db.beginTransaction();
				try {
					db.delete("ToolVo", null, null);
					for (ToolVo tool : tools) {
						ContentValues cv = new ContentValues();
						cv.put("type", tool.getType());
						cv.put("name", tool.getName());
						cv.put("image", tool.getImage());
						cv.put("info", tool.getInfo());
						cv.put("gold", tool.getGold());
						cv.put("buyAble", tool.getBuyAble());
						db.insert("ToolVo", null, cv);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block also runs after a failed save, so the database is closed and
			// onToolsSaved is called every time.
			closeDatabase(db);
			onToolsSaved();
		}
	}

	/**
	 * All stored tools in insert order; an error gives an empty or partial list.
	 */
	public List<ToolVo> getTools() {
		List<ToolVo> tools = new ArrayList<ToolVo>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				// Ordering by id returns the rows in the order saveTools inserted them.
				c = db.query("ToolVo", null, null, null, null, null, "id");
				while (c.moveToNext()) {
					ToolVo tool = new ToolVo();
					tool.setType(c.getInt(c.getColumnIndex("type")));
					tool.setName(c.getString(c.getColumnIndex("name")));
					tool.setImage(c.getString(c.getColumnIndex("image")));
					tool.setInfo(c.getString(c.getColumnIndex("info")));
					tool.setGold(c.getLong(c.getColumnIndex("gold")));
					tool.setBuyAble(c.getInt(c.getColumnIndex("buyAble")));
					tools.add(tool);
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
		return tools;
	}
}
