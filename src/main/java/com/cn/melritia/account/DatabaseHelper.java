/*
 * Owns the app's SQLite database file and its schema: it creates the tables on first open and
 * migrates older files one step at a time to schema version 15. Callers get one shared instance
 * through getInstance and take handles from the overridden getters. Each getter adds a reference,
 * so each caller may close its own handle. onCreate builds the base tables and then runs the same
 * column-adding helpers that onUpgrade uses, so new and upgraded files end with the same columns.
 * Each helper wraps its statements in a transaction and logs any failure instead of rethrowing it.
 */
package com.cn.melritia.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cn.display.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Created lazily in getInstance and kept for the life of the process.
	 */
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		// Schema version 15: when a handle is first requested, SQLiteOpenHelper calls onCreate for
		// a missing file and onUpgrade when the stored version is lower. No cursor factory is
		// used.
		super(context, databaseFileName(), null, 15);
	}

	/**
	 * synchronized so that concurrent first calls build only one helper. Storing the application
	 * context means the singleton holds no shorter-lived context.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null)
			instance = new DatabaseHelper(context.getApplicationContext());
		return instance;
	}

	/**
	 * The DAOs close the handle after every call while other threads use the same one: each
	 * handed-out handle holds its own reference, so a close releases only that one.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		// Each call adds one reference that the caller's close releases; a caller that never
		// closes leaves its reference counted.
		db.acquireReference();
		return db;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = super.getReadableDatabase();
		db.acquireReference();
		return db;
	}

	private static String databaseFileName() {
		return "nineshow.db";
	}

	/**
	 * 新增字段表 NewsGiftInfo 注意判断用事务
	 */
	private void addGoddessValueColumn(SQLiteDatabase db) {
		// The transaction lets the helper roll back on failure. Because the Throwable is caught,
		// onCreate or onUpgrade carries on with its next step instead of aborting. SQLite rejects
		// adding a column that already exists, so a second run against the same table ends in the
		// catch block.
		db.beginTransaction();
		try {
			db.execSQL("alter table [NewsGiftInfo] add goddessValue DOUBLE");
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			e.printStackTrace();
			Logger.debug("新增礼物表字段失败");
		} finally {
			db.endTransaction();
		}
	}

	private void addGiftTypeColumn(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.execSQL("alter table [NewsGiftInfo] add giftType INTEGER"); // 礼物类型
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			e.printStackTrace();
			Logger.error("新增礼物表字段失败");
		} finally {
			db.endTransaction();
		}
	}

	private void addIsAnnualColumn(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.execSQL("alter table [NewsGiftInfo] add isAnnual TEXT");
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			e.printStackTrace();
			Logger.error("新增礼物表字段失败");
		} finally {
			db.endTransaction();
		}
	}

	//此处新增了几个字段
	private void addGiftAndPlayColumns(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			// All nine statements share one transaction: if any of them fails, none of the new
			// columns and no ToolVo table are kept.
			db.execSQL("alter table [NewsGiftInfo] add isShowGift INTEGER");// 是否显示礼物
			db.execSQL("alter table [NewsGiftInfo] add isShowMark INTEGER");// 是否显示标识
			db.execSQL("alter table [NewsGiftInfo] add markType INTEGER");// 标识类型
			db.execSQL("alter table [NewsGiftInfo] add markImg TEXT");// 礼物标识图片

			db.execSQL("alter table [PlayHistory] add stopRoomTime TEXT");// 主播停播时间
			db.execSQL("alter table [PlayHistory] add videoShowTime TEXT");// 视频播放时间
			db.execSQL("alter table [PlayHistory] add liveState INTEGER");// 主播开播状态
			db.execSQL("alter table [PlayHistory] add videoPath TEXT");// 视频地址

			// ToolVo is created only through this helper, both on a fresh install and on an
			// upgrade from version 12.
			db.execSQL("CREATE TABLE ToolVo (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "type INTEGER, " + "name TEXT, " + "image TEXT, " + "info TEXT, " + "gold DOUBLE, " + "buyAble INTEGER); ");
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			e.printStackTrace();
			Logger.error("新增礼物表字段失败");
		} finally {
			db.endTransaction();
		}
	}

	private void addRequestTimeAndAccountTable(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.execSQL("alter table [PlayHistory] add requestTime TEXT");// 请求时间
			// AccountList is keyed by userId, so a second row with the same userId is rejected as
			// a primary key conflict.
			db.execSQL("CREATE TABLE AccountList (" +
					"userId TEXT PRIMARY KEY, " +
					"nickName TEXT, " +
					"avatar TEXT, " +
					"fromType INTEGER, " +
					"fromExplain TEXT, " +
					"randomStr TEXT); ");
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			e.printStackTrace();
			Logger.error("新增播放记录表字段、创建用户记录表失败");
		} finally {
			db.endTransaction();
		}
	}

	private void addCarOverdueColumn(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			// Adds the flag that CarStore writes and loadSortedCars filters on. The Car table
			// created by onCreate and by the version 3 upgrade step lacks this column until this
			// helper runs.
			db.execSQL("alter table [Car] add isOverdueShow INTEGER");
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			e.printStackTrace();
			Logger.error("新增座驾表字段失败");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Fresh install path: creates the base tables, then applies the column helpers in the same
	 * order as the upgrade steps. Each helper must run after the table it alters exists. This is
	 * why addGoddessValueColumn follows the creation of NewsGiftInfo and addCarOverdueColumn comes
	 * last, after Car.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 搜索记录历史
		db.execSQL("CREATE TABLE SearchHistory (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "msg TEXT, " + "time DATETIME); ");

		// 观看记录
		db.execSQL("CREATE TABLE PlayHistory (" + "Id INTEGER PRIMARY KEY AUTOINCREMENT, " + "userId TEXT, " + "anchorId TEXT, " + "roomId TEXT, " + "nickName TEXT, " + "remark TEXT, " + "anchorLevel TEXT, "
				+ "avatar TEXT, " + "isSubmit INTEGER, " + "addTime TEXT); ");

		// 座驾列表
		db.execSQL("CREATE TABLE Car (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "carId INTEGER, " + "carName TEXT, " + "carType INTEGER, " + "carSpendGolds DOUBLE, "
				+ "carSpendMoney DOUBLE, " + "carEffectiveDays INTEGER, " + "carComment TEXT, " + "beginTime TEXT, " + "endTime TEXT, " + "status INTEGER, " + "inUse INTEGER, "
				+ "remainDays INTEGER, " + "remainTimes TEXT, " + "imageUrl TEXT); ");

		// 礼物列表
		db.execSQL("CREATE TABLE NewsGiftInfo (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "giftId TEXT, " + "name TEXT, " + "image TEXT, " + "info TEXT, " + "price INTEGER, "
				+ "userPoint DOUBLE, " + "diamond INTEGER, " + "chargeType INTEGER, " + "price2RMB DOUBLE, " + "anchorPoint DOUBLE, " + "renqi DOUBLE); ");

		// 消息表
		db.execSQL("CREATE TABLE MessageImInfo (" + "Id INTEGER PRIMARY KEY AUTOINCREMENT, " + "MsgID TEXT, " + "MsgType INTEGER, " + "TargetID TEXT, " + "Type INTEGER, " + "DateTime DATETIME, " + "Content TEXT, "
				+ "giftId TEXT, " + "giftNum INTEGER, " + "redPacketsId TEXT, " + "Attachment TEXT, " + "Uid TEXT, " + "carId INTEGER, " + "urlMsg TEXT, " + "localUserId TEXT, " + "isSend INTEGER, "
				+ "isRead INTEGER); ");

		// 朋友表
		db.execSQL("CREATE TABLE Friends (" + "Id INTEGER PRIMARY KEY AUTOINCREMENT, " + "userId TEXT, " + "nickname TEXT, " + "avatarUrl TEXT, " + "userLevel TEXT, " + "anchorLevel TEXT, "
				+ "userType INTEGER, " + "isOfficialUser INTEGER, " + "localUserId TEXT, " + "unSysUser INTEGER, " + "updateTime DATETIME); ");

		addGoddessValueColumn(db);

		// 直播间列表
		db.execSQL("CREATE TABLE LiveRoom (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "roomId TEXT, " + "userId TEXT, " + "isAttention INTEGER, " + "attentionCount INTEGER, " + "avatar TEXT, " + "nickname TEXT, "
				+ "userLevel TEXT, " + "anchorLevel TEXT); ");

		// 小素材zip包更新
		db.execSQL("CREATE TABLE ZipInfo (" + "id INTEGER PRIMARY KEY, " + "zipUrl TEXT, " + "fileSize DOUBLE, " + "curSize DOUBLE, " + "isDownloaded INTEGER, " + "md5 TEXT, " + "updateTime TEXT); ");

		addGiftTypeColumn(db);
		addIsAnnualColumn(db);
		addGiftAndPlayColumns(db);
		addRequestTimeAndAccountTable(db);
		addCarOverdueColumn(db);
	}

	/**
	 * Walks the file forward one version at a time. Each block makes the changes for its version
	 * and bumps oldVersion so the next block matches, and the second test in each condition stops
	 * the walk at newVersion. Example: oldVersion 8 with newVersion 15 adds goddessValue, creates
	 * LiveRoom and ZipInfo, then runs the blocks for 10 through 14, ending with isOverdueShow on
	 * Car.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.debug("oldVersion", oldVersion, "newVersion", newVersion);
		// 无表结构变化
		if (1 == oldVersion && 1 != newVersion) {
			// Steps with no schema change only advance oldVersion so that later blocks still
			// match. Removing them would stop the chain for files at those versions.
			oldVersion = 2;
		}
		// 无表结构变化
		if (2 == oldVersion && 2 != newVersion) {
			oldVersion = 3;
		}

		// 新增座驾列表
		if (3 == oldVersion && 3 != newVersion) {
			// The Car table is created here without isOverdueShow; the version 14 step adds that
			// column.
			db.execSQL("CREATE TABLE Car ("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "carId INTEGER, "
					+ "carName TEXT, "
					+ "carType INTEGER, "
					+ "carSpendGolds DOUBLE, "
					+ "carSpendMoney DOUBLE, "
					+ "carEffectiveDays INTEGER, "
					+ "carComment TEXT, "
					+ "beginTime TEXT, "
					+ "endTime TEXT, "
					+ "status INTEGER, "
					+ "inUse INTEGER, "
					+ "remainDays INTEGER, "
					+ "remainTimes TEXT, "
					+ "imageUrl TEXT); ");
			oldVersion = 4;
		}
		// 无表结构变化
		if (4 == oldVersion && 4 != newVersion) {
			oldVersion = 5;
		}
		// 新增礼物表
		if (5 == oldVersion && 5 != newVersion) {
			db.execSQL("CREATE TABLE NewsGiftInfo ("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "giftId TEXT, "
					+ "name TEXT, "
					+ "image TEXT, "
					+ "info TEXT, "
					+ "price INTEGER, "
					+ "userPoint DOUBLE, "
					+ "diamond INTEGER, "
					+ "chargeType INTEGER, "
					+ "price2RMB DOUBLE, "
					+ "anchorPoint DOUBLE, "
					+ "renqi DOUBLE); ");
			oldVersion = 6;
		}

		// 无表结构变化
		if (6 == oldVersion && 6 != newVersion) {
			oldVersion = 7;
		}

		// 新增消息表、朋友表
		if (7 == oldVersion && 7 != newVersion) {
			db.execSQL("CREATE TABLE MessageImInfo ("
					+ "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "MsgID TEXT, "
					+ "MsgType INTEGER, "
					+ "TargetID TEXT, "
					+ "Type INTEGER, "
					+ "DateTime DATETIME, "
					+ "Content TEXT, "
					+ "giftId TEXT, "
					+ "giftNum INTEGER, "
					+ "redPacketsId TEXT, "
					+ "Attachment TEXT, "
					+ "Uid TEXT, "
					+ "carId INTEGER, "
					+ "urlMsg TEXT, "
					+ "localUserId TEXT, "
					+ "isSend INTEGER, "
					+ "isRead INTEGER); ");
			db.execSQL("CREATE TABLE Friends ("
					+ "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "userId TEXT, "
					+ "nickname TEXT, "
					+ "avatarUrl TEXT, "
					+ "userLevel TEXT, "
					+ "anchorLevel TEXT, "
					+ "userType INTEGER, "
					+ "isOfficialUser INTEGER, "
					+ "localUserId TEXT, "
					+ "unSysUser INTEGER, "
					+ "updateTime DATETIME); ");
			oldVersion = 8;
		}

		// 新增字段表 NewsGiftInfo
		if (8 == oldVersion && 8 != newVersion) {
			addGoddessValueColumn(db);
			oldVersion = 9;
		}

		// 新增直播间列表、小素材zip包更新
		if (9 == oldVersion && 9 != newVersion) {
			db.execSQL("CREATE TABLE LiveRoom ("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "roomId TEXT, "
					+ "userId TEXT, "
					+ "isAttention INTEGER, "
					+ "attentionCount INTEGER, "
					+ "avatar TEXT, "
					+ "nickname TEXT, "
					+ "userLevel TEXT, "
					+ "anchorLevel TEXT); ");
			db.execSQL("CREATE TABLE ZipInfo (" + "id INTEGER PRIMARY KEY, " + "zipUrl TEXT, " + "fileSize DOUBLE, " + "curSize DOUBLE, " + "isDownloaded INTEGER, " + "md5 TEXT, " + "updateTime TEXT); ");
			oldVersion = 10;
		}

		// 新增字段表 NewsGiftInfo
		if (10 == oldVersion && 10 != newVersion) {
			addGiftTypeColumn(db);
			oldVersion = 11;
		}

		// 新增字段表 NewsGiftInfo
		if (11 == oldVersion && 11 != newVersion) {
			addIsAnnualColumn(db);
			oldVersion = 12;
		}

		// 新增字段表、新增表：NewsGiftInfo、PlayHistory、ToolVo
		if (12 == oldVersion && 12 != newVersion) {
			addGiftAndPlayColumns(db);
			oldVersion = 13;
		}

		// 新增播放记录表字段、创建用户记录表
		if (13 == oldVersion && 13 != newVersion) {
			addRequestTimeAndAccountTable(db);
			oldVersion = 14;
		}

		// 新增座驾表字段
		if (14 == oldVersion && 14 != newVersion) {
			// This last step does not bump oldVersion because no block follows it; it brings the
			// file to version 15.
			addCarOverdueColumn(db);
		}
	}
}
