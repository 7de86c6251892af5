/*
 * Reads and writes notification rows in the SQLite table described by NotificationDb, kept per
 * username. The constructor builds a DatabaseHelper, and open puts a writable database into
 * mDatabase. Every count, insert, query and update method uses that handle, so open must run
 * before them, and close ends the session. Count methods compile a statement that returns one
 * value and read it as a long. List methods walk a cursor and copy each row into a Notification by
 * column position, and their ordering puts unread rows (is_read 0) first.
 */
package idn.dewa.wltoto.togelasiabet.storage.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import idn.dewa.wltoto.togelasiabet.storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class NotificationDataSource {

    public static final String TAG = NotificationDataSource.class.getSimpleName();

    /**
     * Null until open runs; every method below reads it.
     */
    private SQLiteDatabase mDatabase;
    private DatabaseHelper dbHelper;

    public NotificationDataSource(Context mContext) {
        dbHelper = new DatabaseHelper(mContext);
    }

    public void open() throws SQLException {
        mDatabase = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Counts rows for every user, read or not.
     */
    public long countAllNotif() {
        String selectQuery = "SELECT COUNT(*) FROM " + NotificationDb.TABLE_NAME;
        try (SQLiteStatement statement = mDatabase.compileStatement(selectQuery)) {
            return statement.simpleQueryForLong();
        }
    }

    /**
     * Counts one user's unread rows. String.valueOf turns a null username into the text "null", so
     * null matches only rows holding that literal text, not rows whose username is NULL.
     */
    public long countAllUnreadNotif(String username) {
        String selectQuery = "SELECT COUNT(" + NotificationDb.KEY_ROW_IS_READ + ") FROM " + NotificationDb.TABLE_NAME +
                " WHERE " + NotificationDb.KEY_ROW_IS_READ + "=0 AND " + NotificationDb.KEY_ROW_USERNAME + "=?";
        try (SQLiteStatement statement = mDatabase.compileStatement(selectQuery)) {
            statement.bindString(1, String.valueOf(username));
            return statement.simpleQueryForLong();
        }
    }

    /**
     * Counts one user's unread rows whose notif_type equals any entry of notifTypeList.
     * Placeholder 1 is the username, and the types bind from position 2 on. For example,
     * ["promo","bonus"] builds IN (?, ?) and binds the user at 1, promo at 2 and bonus at 3.
     */
    public long countAllUnreadNotifByPromo(String username, List<String> notifTypeList) {
        // one placeholder per notification type
        String additionQuery = "?";
        // Starts at 1 because the first placeholder is already in the string, so n types give n
        // placeholders.
        for (int i = 1; i < notifTypeList.size(); i++) {
            additionQuery += ", ?";
        }
        String selectQuery = "SELECT COUNT(" + NotificationDb.KEY_ROW_IS_READ + ") FROM " + NotificationDb.TABLE_NAME +
                " WHERE " + NotificationDb.KEY_ROW_IS_READ + "=0 AND " + NotificationDb.KEY_ROW_USERNAME + "=?" +
                " AND " + NotificationDb.KEY_ROW_NOTIF_TYPE + " IN (" + additionQuery + ")";
        try (SQLiteStatement statement = mDatabase.compileStatement(selectQuery)) {
            statement.bindString(1, String.valueOf(username));
            for (int i = 0; i < notifTypeList.size(); i++) {
                statement.bindString(i + 2, String.valueOf(notifTypeList.get(i)));
            }
            return statement.simpleQueryForLong();
        }
    }

    /**
     * Counts unread rows whose notif_type ends with notifType, because the leading % lets LIKE
     * match any prefix. For example, "bonus" matches both "bonus" and "daily_bonus". A % or _
     * inside notifType also acts as a wildcard, and SQLite's LIKE ignores ASCII case by default.
     */
    public long countAllUnreadNotifByType(String username, String notifType) {
        String selectQuery = "SELECT COUNT(" + NotificationDb.KEY_ROW_IS_READ + ") FROM " + NotificationDb.TABLE_NAME +
                " WHERE " + NotificationDb.KEY_ROW_IS_READ + "=0 AND " + NotificationDb.KEY_ROW_USERNAME + "=?" +
                " AND " + NotificationDb.KEY_ROW_NOTIF_TYPE + " LIKE ?";
        try (SQLiteStatement statement = mDatabase.compileStatement(selectQuery)) {
            statement.bindString(1, String.valueOf(username));
            statement.bindString(2, "%" + notifType);
            return statement.simpleQueryForLong();
        }
    }

    /**
     * Copies every field except the id into a new row. AUTOINCREMENT assigns _id, and the row id
     * that insert returns is not used.
     */
    public void insertNotification(Notification notif) {
        ContentValues values = new ContentValues();
        values.put(NotificationDb.KEY_ROW_MESSAGE_ID, notif.getMessageId());
        values.put(NotificationDb.KEY_ROW_USERNAME, notif.getUsername());
        values.put(NotificationDb.KEY_ROW_TITLE, notif.getTitle());
        values.put(NotificationDb.KEY_ROW_BODY, notif.getBody());
        values.put(NotificationDb.KEY_ROW_WEB_BODY, notif.getWebBody());
        values.put(NotificationDb.KEY_ROW_IS_LINK, notif.getIsLink());
        values.put(NotificationDb.KEY_ROW_LINK_URI, notif.getLinkUri());
        values.put(NotificationDb.KEY_ROW_NOTIF_TYPE, notif.getNotifType());
        values.put(NotificationDb.KEY_ROW_NOTIF_IMG, notif.getNotifImage());
        values.put(NotificationDb.KEY_ROW_NOTIF_MESSAGE, notif.getNotifMessage());
        values.put(NotificationDb.KEY_ROW_IS_READ, notif.getIsRead());
        values.put(NotificationDb.KEY_ROW_DATE, notif.getDate());
        mDatabase.insert(NotificationDb.TABLE_NAME, null, values);
    }

    /**
     * Returns each distinct username stored, in no set order. All NULL usernames come back as a
     * single null entry.
     */
    public List<String> getAllUser() {
        List<String> userList = new ArrayList<>();
        String selectQuery = "SELECT DISTINCT " + NotificationDb.KEY_ROW_USERNAME + " FROM " + NotificationDb.TABLE_NAME;
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                userList.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return userList;
    }

    /**
     * Returns all of one user's rows, unread first, then ordered by ascending date value within
     * each group.
     */
    public List<Notification> getNotif(String username) {
        List<Notification> notifList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + NotificationDb.TABLE_NAME + " WHERE " + NotificationDb.KEY_ROW_USERNAME + "=?" +
                " ORDER BY " + NotificationDb.KEY_ROW_IS_READ + ", " + NotificationDb.KEY_ROW_DATE;
        Cursor cursor = mDatabase.rawQuery(selectQuery, new String[]{String.valueOf(username)});
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Notification notif = new Notification();
                // Cursor positions follow the column order of NotificationDb.CREATE_TABLE, from
                // _id at 0 to date at 12, so adding or reordering columns there shifts these
                // indexes. _id is read as text and parsed back to an Integer.
                notif.setId(Integer.valueOf(cursor.getString(0)));
                notif.setMessageId(cursor.getString(1));
                notif.setUsername(cursor.getString(2));
                notif.setTitle(cursor.getString(3));
                notif.setBody(cursor.getString(4));
                notif.setWebBody(cursor.getString(5));
                notif.setLinkUri(cursor.getString(7));
                notif.setNotifImage(cursor.getString(9));
                notif.setNotifMessage(cursor.getString(10));
                // is_link and is_read become true only when the stored value is 1; any other value
                // gives false.
                notif.setIsLink(cursor.getInt(6) == 1);
                notif.setIsRead(cursor.getInt(11) == 1);
                notif.setDate(cursor.getString(12));
                notifList.add(notif);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return notifList;
    }

    /**
     * Lists one user's rows whose notif_type is one of up to three values, unread first, then
     * newest date first. notifType must have at least three entries. For example, {"promo","",""}
     * gives IN (?) with args {user, promo}, while {"promo","event","bonus"} gives IN (?, ?, ?)
     * with four args.
     */
    public ArrayList<Notification> getNotifPromo(String username, String[] notifType) {
        ArrayList<Notification> notifList = new ArrayList<>();
        String additionQuery = "";
        String[] selectionArgs = {String.valueOf(username), String.valueOf(notifType[0])};
        // All three types are used only when entries 1 and 2 are both non-empty. If just one of
        // them is empty, both are dropped, not only the empty one.
        if (!"".equals(notifType[1]) && !"".equals(notifType[2])) {
            additionQuery = ", ?, ?";
            selectionArgs = new String[]{String.valueOf(username), String.valueOf(notifType[0]),
                    String.valueOf(notifType[1]), String.valueOf(notifType[2])};
        }
        String selectQuery = "SELECT * FROM " + NotificationDb.TABLE_NAME + " WHERE " + NotificationDb.KEY_ROW_USERNAME +
                "=? AND " + NotificationDb.KEY_ROW_NOTIF_TYPE + " IN (?" + additionQuery +
                ") ORDER BY " + NotificationDb.KEY_ROW_IS_READ + ", " + NotificationDb.KEY_ROW_DATE + " DESC";
        Cursor cursor = mDatabase.rawQuery(selectQuery, selectionArgs);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Notification notif = new Notification();
                notif.setId(Integer.valueOf(cursor.getString(0)));
                notif.setMessageId(cursor.getString(1));
                notif.setUsername(cursor.getString(2));
                notif.setTitle(cursor.getString(3));
                notif.setBody(cursor.getString(4));
                notif.setWebBody(cursor.getString(5));
                notif.setLinkUri(cursor.getString(7));
                notif.setNotifImage(cursor.getString(9));
                notif.setNotifMessage(cursor.getString(10));
                notif.setIsLink(cursor.getInt(6) == 1);
                notif.setIsRead(cursor.getInt(11) == 1);
                notif.setDate(cursor.getString(12));
                notifList.add(notif);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return notifList;
    }

    /**
     * Lists one user's rows whose notif_type ends with notifType, using the same suffix LIKE
     * pattern as countAllUnreadNotifByType. Rows come unread first, then by date descending.
     */
    public ArrayList<Notification> getNotifByType(String username, String notifType) {
        ArrayList<Notification> notifList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + NotificationDb.TABLE_NAME + " WHERE " + NotificationDb.KEY_ROW_USERNAME +
                "=? AND " + NotificationDb.KEY_ROW_NOTIF_TYPE + " LIKE ? ORDER BY " +
                NotificationDb.KEY_ROW_IS_READ + ", " + NotificationDb.KEY_ROW_DATE + " DESC";
        Cursor cursor = mDatabase.rawQuery(selectQuery, new String[]{String.valueOf(username), "%" + notifType});
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Notification notif = new Notification();
                notif.setId(Integer.valueOf(cursor.getString(0)));
                notif.setMessageId(cursor.getString(1));
                notif.setUsername(cursor.getString(2));
                notif.setTitle(cursor.getString(3));
                notif.setBody(cursor.getString(4));
                notif.setWebBody(cursor.getString(5));
                notif.setLinkUri(cursor.getString(7));
                notif.setNotifImage(cursor.getString(9));
                notif.setNotifMessage(cursor.getString(10));
                notif.setIsLink(cursor.getInt(6) == 1);
                notif.setIsRead(cursor.getInt(11) == 1);
                notif.setDate(cursor.getString(12));
                notifList.add(notif);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return notifList;
    }

    /**
     * Marks every row with this message_id as read, for all users, since message_id has no unique
     * constraint. Nothing changes and no error is raised if no row matches.
     */
    public void updateIsRead(String messageId) {
        ContentValues values = new ContentValues();
        values.put(NotificationDb.KEY_ROW_IS_READ, 1);
        mDatabase.update(NotificationDb.TABLE_NAME, values, NotificationDb.KEY_ROW_MESSAGE_ID + "=?",
                new String[]{String.valueOf(messageId)});
    }

}
