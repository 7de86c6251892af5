/*
 * Keeps the navigation data in the database and reads it back for the app.
 */
package idn.dewa.wltoto.togelasiabet.storage.navigation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import idn.dewa.wltoto.togelasiabet.storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class NavigationDataSource {
    private static final String TAG = NavigationDataSource.class.getSimpleName();

    private SQLiteDatabase mDatabase;
    private DatabaseHelper dbHelper;

    public NavigationDataSource(Context mContext){
        dbHelper = new DatabaseHelper(mContext);
    }

    public void open() throws SQLException {
        // Creates the database file and its tables on first use, through DatabaseHelper.onCreate.
        mDatabase = dbHelper.getWritableDatabase();
    }

    public void close(){
        // Closes the helper's open database; open must run again before the next query.
        dbHelper.close();
    }

    public long countAllNavigation(){
        String selectQuery = "SELECT COUNT(*) FROM " + NavigationDb.TABLE_NAME;
        // try-with-resources closes the compiled statement even when the query throws. An empty
        // table gives 0.
        try (SQLiteStatement statement = mDatabase.compileStatement(selectQuery)) {
            return statement.simpleQueryForLong();
        }
    }

    /**
     * The name column is UNIQUE, so inserting a name that already exists fails.
     * SQLiteDatabase.insert then returns -1 instead of throwing, and that result is ignored here.
     */
    public void insertNavigation(Navigation navigation){
        ContentValues values = new ContentValues();
        values.put(NavigationDb.KEY_ROW_NAME, navigation.getName());
        values.put(NavigationDb.KEY_ROW_URL, navigation.getUrl());
        values.put(NavigationDb.KEY_ROW_ICON_URL, navigation.getIconUrl());
        mDatabase.insert(NavigationDb.TABLE_NAME, null, values);
    }

    public void deleteAllNavigation(){
        // Passing a null where clause deletes every row; this does not reset the AUTOINCREMENT
        // counter, so later ids keep counting up.
        mDatabase.delete(NavigationDb.TABLE_NAME, null, null);
    }

    /**
     * Builds one Navigation per row. The column indexes follow the CREATE_TABLE order: 0 is _id, 1
     * is name, 2 is url and 3 is icon_url. An empty table gives an empty list.
     */
    public ArrayList<Navigation> getNavigation(){
        ArrayList<Navigation> naviList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + NavigationDb.TABLE_NAME;
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);

        if(cursor.moveToFirst()){
            while(!cursor.isAfterLast()){
                Navigation navigation = new Navigation();
                // The id is read as text and parsed back into an Integer.
                navigation.setId(Integer.valueOf(cursor.getString(0)));
                navigation.setName(cursor.getString(1));
                navigation.setUrl(cursor.getString(2));
                navigation.setIconUrl(cursor.getString(3));
                naviList.add(navigation);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return naviList;
    }

    public List<String> getNavigationName(){
        List<String> nameList = new ArrayList<>();
        // There is no ORDER BY, so the order of the names is whatever SQLite returns.
        String selectQuery = "SELECT "+ NavigationDb.KEY_ROW_NAME +" FROM " + NavigationDb.TABLE_NAME;
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);

        if(cursor.moveToFirst()){
            while(!cursor.isAfterLast()){
                nameList.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return nameList;
    }

    /**
     * Returns the URL stored for the given name, or "" when no row matches. Because name is UNIQUE
     * there is at most one row, and the loop would keep the last one anyway.
     */
    public String getUrlByName(String name){
        String url = "";
        String selectQuery = "SELECT "+ NavigationDb.KEY_ROW_URL +" FROM " + NavigationDb.TABLE_NAME + " WHERE "+ NavigationDb.KEY_ROW_NAME +" = ?";
        // String.valueOf turns a null name into the text "null", so a null argument looks up that
        // literal name instead of failing.
        Cursor cursor = mDatabase.rawQuery(selectQuery, new String[]{String.valueOf(name)});

        if(cursor.moveToFirst()){
            while(!cursor.isAfterLast()){
                url = cursor.getString(0);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return url;
    }

    /**
     * Works the same way as getUrlByName but returns the icon URL column; it also gives "" when
     * the name is not found.
     */
    public String getIconUrlByName(String name){
        String url = "";
        //icon_url
        String selectQuery = "SELECT "+ NavigationDb.KEY_ROW_ICON_URL +" FROM " + NavigationDb.TABLE_NAME + " WHERE "+ NavigationDb.KEY_ROW_NAME +" = ?";
        Cursor cursor = mDatabase.rawQuery(selectQuery, new String[]{String.valueOf(name)});

        if(cursor.moveToFirst()){
            while(!cursor.isAfterLast()){
                url = cursor.getString(0);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return url;
    }
}
