/*
 * Opens the single SQLite file for the app and hands schema work to the three table classes. When
 * the file is first created, onCreate asks each table class to build its table. When
 * DATABASE_VERSION is raised, onUpgrade passes the old and new versions to each table class.
 */
package idn.dewa.wltoto.togelasiabet.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import idn.dewa.wltoto.togelasiabet.storage.navigation.NavigationDb;
import idn.dewa.wltoto.togelasiabet.storage.notification.NotificationDb;
import idn.dewa.wltoto.togelasiabet.storage.pool.PoolDb;

/**
 * Stores the app's navigation entries (name, URL, icon URL) in a SQLite table and reads them back.
 * The constructor only builds a DatabaseHelper. open must run before any other method, because
 * each query goes through mDatabase, which stays null until open assigns the writable database.
 * The methods can add rows, clear the table, count rows, list whole rows or names, and look up a
 * URL or icon URL by name. Each cursor is closed before its result is returned.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on databases that already exist;
     * for NavigationDb that drops and rebuilds its table.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "bolagila.db";

    public DatabaseHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        NotificationDb.onCreate(db);
        NavigationDb.onCreate(db);
        PoolDb.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NotificationDb.onUpdate(db, oldVersion, newVersion);
        NavigationDb.onUpdate(db, oldVersion, newVersion);
        PoolDb.onUpdate(db, oldVersion,newVersion);
    }
}
