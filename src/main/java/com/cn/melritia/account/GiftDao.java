/*
 * Caches the gift catalogue in the NewsGiftInfo table. saveGifts replaces the whole table inside
 * one transaction, and getGifts, getGiftImages and getGiftMap read it back as a list, an
 * id-to-image map or an id-to-Gift map, sharing cursorToGift for the row mapping. Each call takes
 * its own handle from the shared DatabaseHelper and closes it in finally. Exceptions are printed,
 * and the caller receives whatever was collected before the failure, often an empty collection.
 */
package com.cn.melritia.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.melritia.entity.Gift;
import com.cn.nineshowslibrary.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftDao {
	
	public GiftDao(Context context) {

		dbHelper = DatabaseHelper.getInstance(context);
	}
	
	private DatabaseHelper dbHelper;
	
	/**
	 * With giftPageFlag set, every row is read; otherwise only rows with isShowGift 1 and the
	 * given giftType. For example, giftPageFlag true over rows with ids "", A and B yields A, B
	 * and a trailing Gift("1000000").
	 */
	public List<Gift> getGifts(boolean giftPageFlag,int type) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<Gift> gifts = new ArrayList<Gift>();
		try {
			db = dbHelper.getReadableDatabase();
			if(giftPageFlag){
				cursor = db.query("NewsGiftInfo", null, null, null, null, null, null);				
			}else{
				// Selection arguments are strings, so the int type is turned into text for the
				// binding.
				cursor = db.query("NewsGiftInfo", null, "isShowGift=? and giftType=?", new String[] { "1",
						type + "" }, null, null, null);				
			}
			if ( db.isOpen() ) {
				while (cursor.moveToNext()) {
					Gift gift = cursorToGift(cursor);
					gifts.add(gift);
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null){
				cursor.close();
			}
			closeDatabase(db);
		}
		
		// Only the first element's id is checked, and an empty result stays empty with no appended
		// entry.
		if((giftPageFlag || type == 0)&& gifts.size()>0){

			if(StringUtils.isEmpty(gifts.get(0).getGiftId())){
				gifts.remove(0);
			}
			gifts.add(new Gift("1000000"));
		}
		
		return gifts;
	}
	
	/**
	 * Has no body; saveGifts calls it from finally, so anything added here runs after every save
	 * attempt, successful or not.
	 */
	public void notifyChanged() {
		
	}
	
	/**
	 * Works on the caller's handle without opening or closing it; inside saveGifts the delete
	 * belongs to the open transaction and is undone if that transaction ends unmarked.
	 */
	public void clearTable(SQLiteDatabase db) {
		try {
			db.delete("NewsGiftInfo", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void saveGifts(List<Gift> gifts) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if ( db.isOpen() ) {
				// The clear and all inserts form one unit, so readers never see a half-replaced
				// catalogue once it commits.
				db.beginTransaction();
				clearTable(db);
				for (Gift gift : gifts) {
					ContentValues values = new ContentValues();
					values.put("giftId", gift.getGiftId());
					values.put("name", gift.getName());
					values.put("image", gift.getImage());
					values.put("info", gift.getInfo());				
					values.put("price", gift.getPrice());
					values.put("userPoint", gift.getUserPoint());
					values.put("diamond", gift.getDiamond());
					values.put("chargeType", gift.getChargeType());
					values.put("price2RMB", gift.getPrice2RMB());
					values.put("anchorPoint", gift.getAnchorPoint());
					values.put("renqi", gift.getRenqi());
					values.put("goddessValue", gift.getGoddessValue());
					values.put("giftType", gift.getGiftType());
					values.put("isAnnual", gift.getIsAnnual());
					values.put("isShowGift", gift.getIsShowGift());
					values.put("isShowMark", gift.getIsShowMark());
					values.put("markType", gift.getMarkType());
					values.put("markImg", gift.getMarkImg());
					// SQLiteDatabase.insert returns -1 on a failed row rather than throwing, so
					// that row is skipped and the rest still commit.
					db.insert("NewsGiftInfo", null, values);
				}
				db.setTransactionSuccessful();
				// After this commit inTransaction is false, so finally does not end it twice; an
				// exception before here leaves finally to end it unmarked, restoring the old rows.
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
			closeDatabase(db);
			notifyChanged();
		}
	}
	
	/**
	 * Reads every row regardless of isShowGift; with duplicate giftIds the HashMap keeps the last
	 * row's image.
	 */
	public Map<String, String> getGiftImages() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Map<String, String> gifts = new HashMap<String, String>();
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query("NewsGiftInfo", null, null, null, null, null, null);
			if ( db.isOpen() ) {
				while (cursor.moveToNext()) {
					gifts.put(cursor.getString(cursor.getColumnIndex("giftId")), cursor.getString(cursor.getColumnIndex("image")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null){
				cursor.close();
			}
			closeDatabase(db);
		}
		return gifts;
	}
	
	/**
	 * Same keying as getGiftImages, with the full Gift built by cursorToGift as the value.
	 */
	public Map<String, Gift> getGiftMap() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Map<String, Gift> gifts = new HashMap<String, Gift>();
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query("NewsGiftInfo", null, null, null, null, null, null);
			if ( db.isOpen() ) {
				while (cursor.moveToNext()) {
					gifts.put(cursor.getString(cursor.getColumnIndex("giftId")), cursorToGift(cursor));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null){
				cursor.close();
			}
			closeDatabase(db);
		}
		return gifts;
	}
	
	/**
	 * Reads only the cursor's current row and never moves it; callers advance the cursor.
	 */
	private Gift cursorToGift(Cursor cursor) {
		Gift gift = new Gift();
		String giftId = cursor.getString(cursor.getColumnIndex("giftId"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		String image = cursor.getString(cursor.getColumnIndex("image"));
		String info = cursor.getString(cursor.getColumnIndex("info"));
		int price = cursor.getInt(cursor.getColumnIndex("price"));
		long userPoint = cursor.getLong(cursor.getColumnIndex("userPoint"));
		int diamond = cursor.getInt(cursor.getColumnIndex("diamond"));
		int chargeType = cursor.getInt(cursor.getColumnIndex("chargeType"));
		long price2RMB = cursor.getLong(cursor.getColumnIndex("price2RMB"));
		long anchorPoint = cursor.getLong(cursor.getColumnIndex("anchorPoint"));
		long renqi = cursor.getLong(cursor.getColumnIndex("renqi"));
		long goddessValue = cursor.getLong(cursor.getColumnIndex("goddessValue"));
		int giftType = cursor.getInt(cursor.getColumnIndex("giftType"));
		String isAnnual = cursor.getString(cursor.getColumnIndex("isAnnual"));
		int markType = cursor.getInt(cursor.getColumnIndex("markType"));
		int isShowMark = cursor.getInt(cursor.getColumnIndex("isShowMark"));
		String markImg = cursor.getString(cursor.getColumnIndex("markImg"));
		int isShowGift = cursor.getInt(cursor.getColumnIndex("isShowGift"));
		gift.setGiftId(giftId);
		gift.setName(name);
		gift.setImage(image);
		gift.setInfo(info);
		gift.setPrice(price);
		gift.setUserPoint(userPoint);
		gift.setDiamond(diamond);
		gift.setChargeType(chargeType);
		gift.setPrice2RMB(price2RMB);
		gift.setAnchorPoint(anchorPoint);
		gift.setRenqi(renqi);
		gift.setGoddessValue(goddessValue);
		gift.setGiftType(giftType);
		gift.setIsAnnual(isAnnual);
		gift.setMarkType(markType);
		gift.setMarkImg(markImg);
		gift.setIsShowMark(isShowMark);
		gift.setIsShowGift(isShowGift);
		return gift;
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
