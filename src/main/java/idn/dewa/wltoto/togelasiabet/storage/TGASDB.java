package idn.dewa.wltoto.togelasiabet.storage;

import android.content.Context;

/**
 * Entry to the notification store. The notification table lives in DatabaseHelper's database, so
 * creating it means opening that database once.
 */
public class TGASDB {

    private final DatabaseHelper dbHelper;

    public TGASDB(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Makes sure the database, and with it the notification table, exists. Every user's rows share
     * that one table, keyed by username.
     */
    public void CreateNotifDb(Context context, String user) throws Exception {
        dbHelper.getWritableDatabase();
        dbHelper.close();
    }
}
