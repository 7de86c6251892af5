/*
 * Holds the notification table's name, column names and CREATE statement, plus the create and
 * upgrade steps that run them on a given database. Only _id and is_read have declared types. The
 * other columns have none, so SQLite stores each value with whatever type it is given.
 */
package idn.dewa.wltoto.togelasiabet.storage.notification;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class NotificationDb {

    public static final String TAG = NotificationDb.class.getSimpleName();

    public static final String TABLE_NAME = "notification_tb";

    public static final String KEY_ROW_ID = "_id";
    public static final String KEY_ROW_MESSAGE_ID = "message_id";
    public static final String KEY_ROW_USERNAME = "username";
    public static final String KEY_ROW_TITLE = "title";
    public static final String KEY_ROW_BODY = "body";
    public static final String KEY_ROW_WEB_BODY = "web_body";
    public static final String KEY_ROW_IS_LINK = "is_link";
    public static final String KEY_ROW_LINK_URI = "link_uri";
    public static final String KEY_ROW_NOTIF_TYPE = "notif_type";
    public static final String KEY_ROW_NOTIF_IMG = "notif_img";
    public static final String KEY_ROW_NOTIF_MESSAGE = "notif_message";
    public static final String KEY_ROW_IS_READ = "is_read";
    public static final String KEY_ROW_DATE = "date";

    /**
     * This column order fixes the cursor indexes that NotificationDataSource reads by position.
     * is_read defaults to 0, so a row inserted without an is_read value counts as unread.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    KEY_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    KEY_ROW_MESSAGE_ID + "," +
                    KEY_ROW_USERNAME + "," +
                    KEY_ROW_TITLE + "," +
                    KEY_ROW_BODY + "," +
                    KEY_ROW_WEB_BODY + "," +
                    KEY_ROW_IS_LINK + "," +
                    KEY_ROW_LINK_URI + "," +
                    KEY_ROW_NOTIF_TYPE + "," +
                    KEY_ROW_NOTIF_IMG + "," +
                    KEY_ROW_NOTIF_MESSAGE + "," +
                    KEY_ROW_IS_READ + " INTEGER DEFAULT 0," +
                    KEY_ROW_DATE +
                    " )";

    public static void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate: " + CREATE_TABLE);
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Any version change drops the table and creates it empty, so every stored notification is
     * lost. oldVersion and newVersion are only logged.
     */
    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpdate: Update Database version from " + oldVersion + " to " + newVersion);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL(CREATE_TABLE);
    }
}
