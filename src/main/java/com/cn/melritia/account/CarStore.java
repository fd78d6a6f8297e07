/*
 * Persists the car list in the Car table of the shared SQLite database and reads it back in three
 * shapes. saveCars replaces every row inside one transaction. loadAllCars, loadSortedCars and
 * loadAvailableCars each run a full-table query and map each row into a CarVo; the last two then
 * filter the cars and group them by inUse and status. Every method takes its own handle from the
 * DatabaseHelper singleton and closes it when done, so no connection state is kept between calls.
 * Errors are printed and swallowed, so callers never see an exception and readers may get an empty
 * list.
 */
package com.cn.melritia.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.melritia.entity.CarVo;

import java.util.ArrayList;
import java.util.List;

public class CarStore {

	/**
	 * Shared singleton helper; every handle it hands out carries an extra reference that
	 * closeQuietly releases.
	 */
	private DatabaseHelper dbHelper;

	public CarStore(Context context) {
		// getInstance keeps only the application context, so passing an Activity here does not tie
		// the singleton to it.
		dbHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Closing a handle taken from dbHelper releases only this caller's extra reference and leaves
	 * the shared connection open for other threads. Exceptions from close are printed rather than
	 * thrown, so cleanup in a finally block cannot replace the method's outcome.
	 */
	private void closeQuietly(SQLiteDatabase db) {
		if (db != null) {
			try {
				db.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Empty hook that saveCars runs from its finally block after every save attempt, whether or
	 * not the rows were written.
	 */
	public void onCarsSaved() {
	}

	/**
	 * Deletes every Car row. It runs inside saveCars' transaction and swallows its own exception,
	 * so a failed delete does not stop the inserts or the commit that follow.
	 */
	public void clearCars(SQLiteDatabase db) {
		try {
			db.delete("Car", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the whole table with the given list, with the delete and all inserts in one
	 * transaction. synchronized keeps two saves on this store from interleaving their delete and
	 * insert steps. An empty list leaves the table empty. A null list throws in the loop, so the
	 * transaction ends without being marked successful and rolls back, keeping the old rows.
	 */
	public synchronized void saveCars(List<CarVo> cars) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				db.beginTransaction();
				try {
				clearCars(db);
				for (CarVo car : cars) {
					ContentValues cv = new ContentValues();
					// Column names must match the Car table built in DatabaseHelper, including
					// isOverdueShow, which exists only after that helper's column-adding step has
					// run.
					cv.put("carId", car.getCarId());
					cv.put("carName", car.getCarName());
					cv.put("carType", car.getCarType());
					cv.put("carSpendGolds", car.getCarSpendGolds());
					cv.put("carSpendMoney", car.getCarSpendMoney());
					cv.put("carEffectiveDays", car.getCarEffectiveDays());
					cv.put("carComment", car.getCarComment());
					cv.put("beginTime", car.getBeginTime());
					cv.put("endTime", car.getEndTime());
					cv.put("status", car.getStatus());
					cv.put("inUse", car.getInUse());
					cv.put("remainDays", car.getRemainDays());
					cv.put("remainTimes", car.getRemainTimes());
					cv.put("imageUrl", car.getImageUrl());
					cv.put("isOverdueShow", car.getIsOverdueShow());
					// insert reports a failed row by returning -1 rather than throwing, so such a
					// row is skipped and the remaining rows are still committed.
					db.insert("Car", null, cv);
				}
				// endTransaction commits only if this line was reached; any exception before it
				// makes endTransaction roll back the delete and the inserts.
				db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(db);
			onCarsSaved();
		}
	}

	/**
	 * Returns the displayable cars in groups: cars in use first, then unused cars with status 1,
	 * then status 0, then all other statuses. Rows with carType 1 are dropped when status is 3, or
	 * when status is 2 and isOverdueShow is 0. Each group keeps the query's row order, and the
	 * query has no ORDER BY.
	 */
	public List<CarVo> loadSortedCars() {
		List<CarVo> carList = new ArrayList<CarVo>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = dbHelper.getReadableDatabase();
			// Full-table read with no selection or ordering; each column index is looked up by
			// name on every row.
			c = db.query("Car", null, null, null, null, null, null);
			List<CarVo> findCarVoList = new ArrayList<CarVo>();
			List<CarVo> findInUseCarVoList = new ArrayList<CarVo>();
			List<CarVo> findChargeCarVoList = new ArrayList<CarVo>();
			List<CarVo> findNormalCarVoList = new ArrayList<CarVo>();
			List<CarVo> findOverdueCarVoList = new ArrayList<CarVo>();
			if (db.isOpen()) {
				while (c.moveToNext()) {
					CarVo car = new CarVo();
					int type = c.getInt(c.getColumnIndex("carType"));// 座驾类型
					int status = c.getInt(c.getColumnIndex("status"));// 状态
					int isOverdueShow = c.getInt(c.getColumnIndex("isOverdueShow"));
					car.setCarId(c.getInt(c.getColumnIndex("carId")));
					car.setCarName(c.getString(c.getColumnIndex("carName")));
					car.setCarType(type);
					car.setCarSpendGolds(c.getDouble(c.getColumnIndex("carSpendGolds")));
					car.setCarSpendMoney(c.getDouble(c.getColumnIndex("carSpendMoney")));
					car.setCarEffectiveDays(c.getInt(c.getColumnIndex("carEffectiveDays")));
					car.setCarComment(c.getString(c.getColumnIndex("carComment")));
					car.setBeginTime(c.getString(c.getColumnIndex("beginTime")));
					car.setEndTime(c.getString(c.getColumnIndex("endTime")));
					car.setStatus(status);
					car.setInUse(c.getInt(c.getColumnIndex("inUse")));
					car.setRemainDays(c.getInt(c.getColumnIndex("remainDays")));
					car.setRemainTimes(c.getString(c.getColumnIndex("remainTimes")));
					car.setImageUrl(c.getString(c.getColumnIndex("imageUrl")));
					car.setIsOverdueShow(isOverdueShow);
					// 类型为1时，跳过状态为3、或状态为2且isOverdueShow为0的座驾
					if (1 == type && (3 == status || (2 == status && (0 == isOverdueShow)))) {
						continue;
					}
					// Example: a row with carType 1, status 2 and isOverdueShow 1 passes the
					// filter and, if not in use, reaches the overdue group through the switch's
					// default branch. The same row with isOverdueShow 0 never gets here.
					findCarVoList.add(car);
				}
				// inUse is checked before status, so a car in use with status 0 goes to the in-use
				// group, not the status-0 group.
				for (CarVo carVo : findCarVoList) {
					//正在使用中
					if (1 == carVo.getInUse()) {
						findInUseCarVoList.add(carVo);
						continue;
					}
					//未使用
					switch (carVo.getStatus()) {
					case 0:
						findChargeCarVoList.add(carVo);
						break;
					case 1:
						findNormalCarVoList.add(carVo);
						break;
					default:
						findOverdueCarVoList.add(carVo);
						break;
					}
				}
				// The result list is filled only here, after the whole cursor has been read, so an
				// exception while reading returns an empty list.
				carList.addAll(findInUseCarVoList);
				carList.addAll(findNormalCarVoList);
				carList.addAll(findChargeCarVoList);
				carList.addAll(findOverdueCarVoList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			closeQuietly(db);
		}
		return carList;
	}

	/**
	 * 显示所有座驾
	 */
	public List<CarVo> loadAllCars() {
		// Maps every Car row into a CarVo with no filtering or grouping. Unlike the other loaders
		// it adds each car as soon as it is read, so an exception midway returns the cars read up
		// to that point.
		SQLiteDatabase db = null;
		List<CarVo> carList = new ArrayList<CarVo>();
		Cursor c = null;
		try {
			db = dbHelper.getReadableDatabase();
			c = db.query("Car", null, null, null, null, null, null);
			if (db.isOpen()) {
				while (c.moveToNext()) {
					CarVo car = new CarVo();
					int type = c.getInt(c.getColumnIndex("carType"));// 座驾类型
					int status = c.getInt(c.getColumnIndex("status"));// 状态
					int isOverdueShow = c.getInt(c.getColumnIndex("isOverdueShow"));
					car.setCarId(c.getInt(c.getColumnIndex("carId")));
					car.setCarName(c.getString(c.getColumnIndex("carName")));
					car.setCarType(type);
					car.setCarSpendGolds(c.getDouble(c.getColumnIndex("carSpendGolds")));
					car.setCarSpendMoney(c.getDouble(c.getColumnIndex("carSpendMoney")));
					car.setCarEffectiveDays(c.getInt(c.getColumnIndex("carEffectiveDays")));
					car.setCarComment(c.getString(c.getColumnIndex("carComment")));
					car.setBeginTime(c.getString(c.getColumnIndex("beginTime")));
					car.setEndTime(c.getString(c.getColumnIndex("endTime")));
					car.setStatus(status);
					car.setInUse(c.getInt(c.getColumnIndex("inUse")));
					car.setRemainDays(c.getInt(c.getColumnIndex("remainDays")));
					car.setRemainTimes(c.getString(c.getColumnIndex("remainTimes")));
					car.setImageUrl(c.getString(c.getColumnIndex("imageUrl")));
					car.setIsOverdueShow(isOverdueShow);
					carList.add(car);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			closeQuietly(db);
		}
		return carList;
	}

	/**
	 * 显示顺序：正在使用的座驾、状态为1的座驾、状态为0的座驾；
	 * 跳过类型为1且状态为3的座驾，其他状态的未使用座驾不显示
	 */
	public List<CarVo> loadAvailableCars() {
		// Unlike loadSortedCars, this method never reads isOverdueShow, so that field stays unset
		// on the returned cars. It also drops unused cars whose status is other than 0 or 1.
		// Example: carType 1 with status 2 passes the filter, but unless inUse is 1 the switch's
		// default branch drops it.
		SQLiteDatabase db = null;
		List<CarVo> carList = new ArrayList<CarVo>();
		Cursor c = null;
		try {
			db = dbHelper.getReadableDatabase();
			c = db.query("Car", null, null, null, null, null, null);
			List<CarVo> findCarVoList = new ArrayList<CarVo>();
			List<CarVo> findInUseCarVoList = new ArrayList<CarVo>();
			List<CarVo> findChargeCarVoList = new ArrayList<CarVo>();
			List<CarVo> findNormalCarVoList = new ArrayList<CarVo>();
			if (db.isOpen()) {
				while (c.moveToNext()) {
					CarVo car = new CarVo();
					int type = c.getInt(c.getColumnIndex("carType"));// 座驾类型
					int status = c.getInt(c.getColumnIndex("status"));// 状态
					car.setCarId(c.getInt(c.getColumnIndex("carId")));
					car.setCarName(c.getString(c.getColumnIndex("carName")));
					car.setCarType(type);
					car.setCarSpendGolds(c.getDouble(c.getColumnIndex("carSpendGolds")));
					car.setCarSpendMoney(c.getDouble(c.getColumnIndex("carSpendMoney")));
					car.setCarEffectiveDays(c.getInt(c.getColumnIndex("carEffectiveDays")));
					car.setCarComment(c.getString(c.getColumnIndex("carComment")));
					car.setBeginTime(c.getString(c.getColumnIndex("beginTime")));
					car.setEndTime(c.getString(c.getColumnIndex("endTime")));
					car.setStatus(status);
					car.setInUse(c.getInt(c.getColumnIndex("inUse")));
					car.setRemainDays(c.getInt(c.getColumnIndex("remainDays")));
					car.setRemainTimes(c.getString(c.getColumnIndex("remainTimes")));
					car.setImageUrl(c.getString(c.getColumnIndex("imageUrl")));
					if (1 == type && 3 == status) {
						continue;
					}
					findCarVoList.add(car);
				}
				for (CarVo carVo : findCarVoList) {
					//正在使用中
					if (1 == carVo.getInUse()) {
						findInUseCarVoList.add(carVo);
						continue;
					}
					//未使用
					switch (carVo.getStatus()) {
					case 0:
						findChargeCarVoList.add(carVo);
						break;
					case 1:
						findNormalCarVoList.add(carVo);
						break;
					default:
						break;
					}
				}
				//添加展示顺序
				carList.addAll(findInUseCarVoList);
				carList.addAll(findNormalCarVoList);
				carList.addAll(findChargeCarVoList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			closeQuietly(db);
		}
		return carList;
	}
}
