package com.cn.melritia.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.melritia.entity.ZipInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 小素材zip包的下载记录，id是服务器给的id
 */
public class ZipInfoDao {

	private DatabaseHelper dbHelper;

	public ZipInfoDao(Context context) {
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
	 * A new package, not yet downloaded.
	 */
	public synchronized void insertZip(ZipInfo info) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				ContentValues cv = new ContentValues();
				cv.put("id", info.getId());
				cv.put("zipUrl", info.getZipUrl());
				cv.put("fileSize", info.getFileSize());
				cv.put("curSize", 0);
				cv.put("isDownloaded", 0);
				cv.put("md5", info.getMd5());
				cv.put("updateTime", info.getUpdateTime());
				db.insert("ZipInfo", null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
	}

	/**
	 * The server changed the package: the new address, md5 and time are stored and it is marked
	 * as not downloaded, so it is fetched again.
	 */
	public synchronized void updateZip(ZipInfo info) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				db.execSQL("UPDATE ZipInfo SET zipUrl = ?, md5 = ?, updateTime = ?, curSize = ?, isDownloaded = ? WHERE id = ?",
						new Object[]{info.getZipUrl(), info.getMd5(), info.getUpdateTime(), 0, 0, info.getId()});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
	}

	/**
	 * Records the file size and the download state of package id.
	 */
	public synchronized void setDownloadState(long fileSize, int isDownloaded, int id) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				db.execSQL("UPDATE ZipInfo SET fileSize = ?, isDownloaded = ? WHERE id = ?",
						new Object[]{fileSize, isDownloaded, id});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
	}

	/**
	 * Called after each download attempt: records the file size and sets the downloaded part
	 * back to 0. The downloaded flag is left as it is.
	 */
	public synchronized void resetDownloadState(long fileSize, int id) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				db.execSQL("UPDATE ZipInfo SET fileSize = ?, curSize = ? WHERE id = ?",
						new Object[]{fileSize, 0, id});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
	}

	public List<ZipInfo> loadAllZips() {
		return query(null, null);
	}

	/**
	 * Packages whose isDownloaded equals the given state; 0 gives those still to download.
	 */
	public List<ZipInfo> loadZips(int isDownloaded) {
		return query("isDownloaded=?", new String[]{String.valueOf(isDownloaded)});
	}

	private List<ZipInfo> query(String selection, String[] args) {
		List<ZipInfo> list = new ArrayList<ZipInfo>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				c = db.query("ZipInfo", null, selection, args, null, null, "id");
				while (c.moveToNext()) {
					ZipInfo info = new ZipInfo();
					info.setId(c.getInt(c.getColumnIndex("id")));
					info.setZipUrl(c.getString(c.getColumnIndex("zipUrl")));
					info.setFileSize(c.getLong(c.getColumnIndex("fileSize")));
					info.setCurSize(c.getLong(c.getColumnIndex("curSize")));
					info.setMd5(c.getString(c.getColumnIndex("md5")));
					info.setUpdateTime(c.getString(c.getColumnIndex("updateTime")));
					list.add(info);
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
