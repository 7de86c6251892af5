/*
 * Holds the schema of the navigation table as constants and the two static hooks that
 * DatabaseHelper calls to build it. onCreate runs the CREATE TABLE statement when the database is
 * first created. onUpdate drops the table and builds it again, so every stored navigation row is
 * lost on each version change. NavigationDataSource uses the table and column names from here.
 */
package idn.dewa.wltoto.togelasiabet.storage.navigation;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class NavigationDb {

    private static final String TAG = NavigationDb.class.getSimpleName();

    // TABLE
    public static final String TABLE_NAME = "navigation_tb";
    // ROWS
    public static final String KEY_ROW_ID = "_id";
    /**
     * This column is declared UNIQUE: a second insert with the same name is rejected. SQLite still
     * allows more than one NULL name.
     */
    public static final String KEY_ROW_NAME = "name";
    /**
     * Declared with no type, so SQLite gives this column no type affinity and stores each value as
     * given.
     */
    public static final String KEY_ROW_URL = "url";
    public static final String KEY_ROW_ICON_URL = "icon_url";

    /**
     * With AUTOINCREMENT, SQLite does not reuse an id, even after rows are deleted.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + KEY_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_ROW_NAME + " TEXT UNIQUE,"
            + KEY_ROW_URL + ","
            + KEY_ROW_ICON_URL
            + ")";


    public static void onCreate(SQLiteDatabase db){
        Log.i(TAG, "onCreate: "+ CREATE_TABLE);
        db.execSQL(CREATE_TABLE);
    }

    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion){
        Log.i(TAG, "onUpdate: Update Database version from "+ oldVersion +" to "+ newVersion);
        // Dropping before creating keeps CREATE TABLE from failing on an existing table; the
        // stored rows are not carried across.
        db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME);
        db.execSQL(CREATE_TABLE);
    }
}
