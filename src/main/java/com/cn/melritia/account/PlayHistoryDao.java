/*
 * Stores watch-history rows in the PlayHistory table through the shared DatabaseHelper. save adds
 * one row per call, queryHistory reads a user's rows that have a given isSubmit value, and
 * deleteHistory removes all of a user's rows. Each method opens its own database handle and closes
 * it in finally. Exceptions are printed and swallowed, so a failure shows only as missing data.
 * save and deleteHistory are synchronized on the DAO instance; queryHistory is not.
 */
package com.cn.melritia.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.melritia.entity.PlayHistoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 观看记录：进出直播间时保存一条，定时上传后删除
 */
public class PlayHistoryDao {

	/**
	 * Shared helper from DatabaseHelper.getInstance, from which each call takes a fresh database
	 * handle.
	 */
	private DatabaseHelper dbHelper;

	public PlayHistoryDao(Context context) {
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
	 * Adds one row for userId; the bean's own userId is not used.
	 */
	public synchronized void save(String userId, PlayHistoryBean bean) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				// There is no duplicate check, so saving the same visit twice gives two rows.
				ContentValues cv = new ContentValues();
				// The argument decides the owner, and queryHistory and deleteHistory find the row
				// by this value.
				cv.put("userId", userId);
				cv.put("anchorId", bean.getAnchorId());
				cv.put("roomId", bean.getRoomId());
				cv.put("nickName", bean.getNickName());
				cv.put("remark", bean.getRemark());
				cv.put("anchorLevel", bean.getAnchorLevel());
				cv.put("avatar", bean.getAvatar());
				// Copied from the bean; queryHistory filters on this value.
				cv.put("isSubmit", bean.getIsSubmit());
				cv.put("addTime", bean.getAddTime());
				cv.put("stopRoomTime", bean.getStopRoomTime());
				cv.put("videoShowTime", bean.getVideoShowTime());
				cv.put("liveState", bean.getLiveState());
				cv.put("videoPath", bean.getVideoPath());
				cv.put("requestTime", bean.getRequestTime());
				db.insert("PlayHistory", null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
	}

	/**
	 * Rows of userId with the given isSubmit, oldest first. Never null: an error gives the rows
	 * read so far.
	 */
	public List<PlayHistoryBean> queryHistory(String userId, int isSubmit) {
		List<PlayHistoryBean> list = new ArrayList<PlayHistoryBean>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				c = db.query("PlayHistory", null, "userId=? and isSubmit=?",
						new String[]{userId, String.valueOf(isSubmit)}, null, null, "Id");
				while (c.moveToNext()) {
					PlayHistoryBean bean = new PlayHistoryBean();
					// The column names match those that save writes, plus Id. A missing column
					// gives index -1 and a getter error, which ends the loop and returns the rows
					// already added.
					bean.setId(c.getInt(c.getColumnIndex("Id")));
					bean.setUserId(c.getString(c.getColumnIndex("userId")));
					bean.setAnchorId(c.getString(c.getColumnIndex("anchorId")));
					bean.setRoomId(c.getString(c.getColumnIndex("roomId")));
					bean.setNickName(c.getString(c.getColumnIndex("nickName")));
					bean.setRemark(c.getString(c.getColumnIndex("remark")));
					bean.setAnchorLevel(c.getString(c.getColumnIndex("anchorLevel")));
					bean.setAvatar(c.getString(c.getColumnIndex("avatar")));
					bean.setIsSubmit(c.getInt(c.getColumnIndex("isSubmit")));
					bean.setAddTime(c.getString(c.getColumnIndex("addTime")));
					bean.setStopRoomTime(c.getString(c.getColumnIndex("stopRoomTime")));
					bean.setVideoShowTime(c.getString(c.getColumnIndex("videoShowTime")));
					bean.setLiveState(c.getInt(c.getColumnIndex("liveState")));
					bean.setVideoPath(c.getString(c.getColumnIndex("videoPath")));
					bean.setRequestTime(c.getString(c.getColumnIndex("requestTime")));
					list.add(bean);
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

	/**
	 * Removes every row of userId.
	 */
	public synchronized void deleteHistory(String userId) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				// Only userId is matched, so submitted and unsubmitted rows are removed alike.
				db.delete("PlayHistory", "userId=?", new String[]{userId});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
	}
}
