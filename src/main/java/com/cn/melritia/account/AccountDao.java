/*
 * Stores the accounts a user can switch between in the SQLite table AccountList, one row per
 * userId with nickName, avatar, fromType, fromExplain and randomStr. Each public method opens the
 * database through the helper, runs one read or write, and closes the database in a finally block
 * through closeDatabase. saveAccount is an upsert: it calls loadAccounts, then either inserts or
 * calls updateAccount. updateAccount is the only method that works on a database handed in by its
 * caller. Exceptions are printed and swallowed, so callers get an empty list or an unchanged table
 * rather than an error.
 */
package com.cn.melritia.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.melritia.entity.SwitchAccountVo;

import java.util.ArrayList;
import java.util.List;

public class AccountDao {

    /**
     * Helper obtained once in the constructor; each method asks it for a readable or writable
     * database and closes that database before returning.
     */
    private DatabaseHelper dbHelper;

    public AccountDao(Context context) {
        this.dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * A failing close is printed and not rethrown, so it never replaces the outcome of the work
     * done before it.
     */
    private void closeDatabase(SQLiteDatabase sqLiteDatabase){
        if(sqLiteDatabase!=null){
            try {
                sqLiteDatabase.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns one SwitchAccountVo per row, in the order the query yields them. An empty table
     * gives an empty list, and a read error part-way gives the rows read so far; the returned list
     * is never null.
     */
    public List<SwitchAccountVo> loadAccounts() {
        List<SwitchAccountVo> list = new ArrayList<SwitchAccountVo>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.query("AccountList", null, null, null, null, null, null);
        try {
            // If the database is not open, the cursor is never read and the empty list is returned
            // after cleanup.
            if (db.isOpen()) {
                while (cursor.moveToNext()) {
                    SwitchAccountVo vo = new SwitchAccountVo();

                    // Columns are found by name, so their position in the table does not matter.
                    String userId = cursor.getString(cursor.getColumnIndex("userId"));
                    String nickName = cursor.getString(cursor.getColumnIndex("nickName"));
                    String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                    int fromType =  cursor.getInt(cursor.getColumnIndex("fromType"));
                    String fromExplain = cursor.getString(cursor.getColumnIndex("fromExplain"));
                    String randomStr = cursor.getString(cursor.getColumnIndex("randomStr"));

                    vo.setUserId(userId);
                    vo.setNickName(nickName);
                    vo.setAvatar(avatar);
                    vo.setFromType(fromType);
                    vo.setFromExplain(fromExplain);
                    vo.setRandomStr(randomStr);
                    list.add(vo);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return list;
    }

    /**
     * Overwrites every column except userId for the row whose userId matches; a userId with no row
     * changes nothing. It neither opens nor closes db, which stays owned by the caller.
     */
    public void updateAccount(SQLiteDatabase db,SwitchAccountVo vo) {
        String sql = "UPDATE AccountList SET nickName = ? " +
                " , avatar = ? " +
                " , fromType = ? " +
                " , fromExplain = ? " +
                " , randomStr = ? " +
                " WHERE userId = ?";
        db.execSQL(sql, new Object[]{vo.getNickName(), vo.getAvatar() , vo.getFromType() , vo.getFromExplain() , vo.getRandomStr() , vo.getUserId()});
    }

    /**
     * Synchronized on this AccountDao, so two saves through the same instance cannot both find the
     * userId missing and both insert it.
     */
    public synchronized void saveAccount(SwitchAccountVo vo) {
        SQLiteDatabase db = null;
        // Runs before the writable database is opened, because loadAccounts closes the database it
        // used when it finishes.
        List<SwitchAccountVo> voList = loadAccounts();
        try {
            db = dbHelper.getWritableDatabase();
            if(db.isOpen()){
                boolean exist = false;
                // Linear scan over the stored rows; a matching userId selects the update path
                // instead of an insert.
                for(SwitchAccountVo account : voList){
                    if(account.getUserId().equals(vo.getUserId())){
                        exist = true;
                        break;
                    }
                }
                ContentValues values = new ContentValues();
                values.put("userId", vo.getUserId());
                values.put("nickName", vo.getNickName());
                values.put("avatar", vo.getAvatar());
                values.put("fromType", vo.getFromType());
                values.put("fromExplain", vo.getFromExplain());
                values.put("randomStr", vo.getRandomStr());
                if(exist){
                    updateAccount(db, vo);
                    // Returning here still runs the finally block, so the database is closed on
                    // the update path too.
                    return;
                }
                db.insert("AccountList", null, values);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDatabase(db);
        }
    }

    public void removeAccount(String userId) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if(db.isOpen()){
                // Removes every row with this userId; an unknown userId deletes nothing and raises
                // no error.
                db.delete("AccountList", "userId = ?", new String[]{userId});
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDatabase(db);
        }
    }


    /**
     * Changes only randomStr for the matching row and leaves the other columns as they are.
     */
    public void updateRandomStr(String userId, String randomStr) {
        String sql = "UPDATE AccountList SET randomStr = ? " +
                " WHERE userId = ?";
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db.isOpen()) {
                db.execSQL(sql, new Object[]{randomStr, userId});
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDatabase(db);
        }
    }

    /**
     * Changes nickName and avatar together for the matching row and keeps the other columns.
     */
    public void updateNickAndAvatar(String userId, String nickName, String avatar){
        String sql = "UPDATE AccountList SET nickName = ? " +
                " , avatar = ? " +
                " WHERE userId = ?";
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db.isOpen()) {
                db.execSQL(sql, new Object[]{nickName, avatar, userId});
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDatabase(db);
        }
    }
}
