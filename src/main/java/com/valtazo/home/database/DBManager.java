/*
 * Opens a writable SQLite database through DBHelper the first time getInstance is called, then
 * returns the same instance on every later call. The context passed to later calls is ignored.
 */
package com.valtazo.home.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valtazo.home.home.database.DBHelper;

public class DBManager {

    private static DBManager mInstance;
    private SQLiteDatabase mDb;
    private Context mContext;

    private DBManager(Context context) {

        DBHelper dbHelper = new DBHelper(context);
        mDb = dbHelper.getWritableDatabase();
    }

    public static DBManager getInstance(Context context) {

        if(mInstance == null) {
            mInstance = new DBManager(context);
        }

        return mInstance;
    }

    public SQLiteDatabase getDb() {
        return mDb;
    }

}
