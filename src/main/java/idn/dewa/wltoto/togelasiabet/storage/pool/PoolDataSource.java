/*
 * Stores and lists pool entries (name, slug, icon URL) in the table defined by PoolDb. The
 * constructor builds a DatabaseHelper, and open must set mDatabase before any insert, delete or
 * query. close releases the helper.
 */
package idn.dewa.wltoto.togelasiabet.storage.pool;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import idn.dewa.wltoto.togelasiabet.storage.DatabaseHelper;

import java.util.ArrayList;

public class PoolDataSource {

    private static final String TAG = PoolDataSource.class.getSimpleName();

    private SQLiteDatabase mDatabase;
    private DatabaseHelper dbHelper;

    public PoolDataSource(Context mContext) {
        dbHelper = new DatabaseHelper(mContext);
    }

    public void open() throws SQLException {
        mDatabase = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * name is UNIQUE, so inserting a pool whose name already exists makes SQLiteDatabase.insert
     * fail and return -1. That result is ignored here, and the row stored first stays.
     */
    public void insertPool(Pool pool) {
        ContentValues values = new ContentValues();
        values.put(PoolDb.KEY_ROW_NAME, pool.getName());
        values.put(PoolDb.KEY_ROW_SLUG, pool.getSlug());
        values.put(PoolDb.KEY_ROW_ICON_URL, pool.getIconUrl());
        mDatabase.insert(PoolDb.TABLE_NAME, null, values);
    }

    /**
     * Removes every row. Because of AUTOINCREMENT, later inserts keep counting up from the highest
     * id used instead of restarting at 1.
     */
    public void deleteAllPool() {
        mDatabase.delete(PoolDb.TABLE_NAME, null, null);
    }

    /**
     * There is no ORDER BY, so the list comes in whatever order SQLite returns. Indexes 0 to 3
     * follow PoolDb.CREATE_TABLE column order.
     */
    public ArrayList<Pool> getPool() {
        ArrayList<Pool> poolList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + PoolDb.TABLE_NAME;
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Pool pool = new Pool();
                pool.setId(Integer.valueOf(cursor.getString(0)));
                pool.setName(cursor.getString(1));
                pool.setSlug(cursor.getString(2));
                pool.setIconUrl(cursor.getString(3));
                poolList.add(pool);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return poolList;
    }

}
