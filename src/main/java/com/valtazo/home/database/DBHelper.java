/*
 * Defines the SQLite schema for the home slides: a favourite contacts table, a favourite apps
 * table split by slide id, and a notification table. onCreate builds all three on a fresh install.
 * onUpgrade walks an older schema forward one step at a time, and if a step fails it drops and
 * rebuilds the contacts and apps tables instead. Callers open the database through
 * getWritableDatabase, which tries again once after a printed failure.
 */
package com.valtazo.home.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "home_slides.db";
	/**
	 * Raising this number makes the framework call onUpgrade with the stored version, so each
	 * increase needs a matching case there.
	 */
	private static final int DATABASE_VERSION = 3;

	public static final String TBL_FAV_CONTACTS = "people_slides";
	public static final String TBL_NOTIFICATION = "notification_tbl";
	
	public static final String COLUMN_CONTACT_ID = "_id";
	public static final String COLUMN_CONTACT_LOOKUP = "contact_lookup";
	public static final String COLUMN_CONTACT_ANDROID_ID = "contact_android_id";
	public static final String COLUMN_CONTACT_TIME_ADDED = "contact_time_added";

	public static final String TBL_FAV_APPS = "application_slides";
	
	public static final String COL_APP_PKG_NAME = "package_name";
	public static final String COL_APP_NAME = "app_name";
	public static final String COL_APP_TIME_ADDED = "application_time_added";
	public static final String COL_APP_SLIDE_ID = "app_slide_id";
	public static final String COL_APP_CLASS = "app_class";
	private static final String CREATE_PEOPLE_STMT = "create table "
			+ TBL_FAV_CONTACTS
			+ "( "
			+ COLUMN_CONTACT_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_CONTACT_LOOKUP + " text, " 
			+ COLUMN_CONTACT_ANDROID_ID + " text, " 
			+ COLUMN_CONTACT_TIME_ADDED + " integer);";
	
	/**
	 * The table declares no key, so the schema itself allows more than one row for the same
	 * package and slide.
	 */
	private static final String CREATE_APP_STMT = "create table "
            + TBL_FAV_APPS
            + "( "
            + COL_APP_PKG_NAME + " text, "
            + COL_APP_NAME + " text, " 
            + COL_APP_TIME_ADDED + " integer,"
            + COL_APP_SLIDE_ID + " int, "
            + COL_APP_CLASS+ " TEXT);";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {		
		database.execSQL(CREATE_PEOPLE_STMT);
		database.execSQL(CREATE_APP_STMT);
		createNotificationTable(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// init all migrations (we handle all the cases without break on purpose (unless adding "return" statements))
		switch (oldVersion) {
		// The cases fall through on purpose: a version 1 database gets the slide-column migration
		// and then the notification step, while a version 2 database gets only the notification
		// step.
		case 1:
			try {
				String sql = "ALTER TABLE " + TBL_FAV_APPS + " ADD " + COL_APP_SLIDE_ID + " int";
				db.execSQL(sql);
				sql = "ALTER TABLE " + TBL_FAV_APPS + " ADD " + COL_APP_CLASS + " TEXT";
				db.execSQL(sql);	
				// Rows that existed before the slide column get slide id 0 instead of null.
				sql = " UPDATE " + TBL_FAV_APPS + " set " +COL_APP_SLIDE_ID + " =0";
				db.execSQL(sql);
			} catch (Exception e) {
				// If any step fails, the two tables are dropped and rebuilt empty by onCreate, and
				// the return skips the later cases so onCreate's notification table is not created
				// a second time.
				db.execSQL("DROP TABLE IF EXISTS " + TBL_FAV_CONTACTS);
				db.execSQL("DROP TABLE IF EXISTS " + TBL_FAV_APPS);			
				onCreate(db);
				return;
			}
		case 2:
			try {
				createNotificationTable(db);
			} catch (Exception e) {
				db.execSQL("DROP TABLE IF EXISTS " + TBL_FAV_CONTACTS);
				db.execSQL("DROP TABLE IF EXISTS " + TBL_FAV_APPS);			
				onCreate(db);
				return;
			}
		default:
			break;
		}
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		// An exception from the first open is only printed; the second call's result is returned,
		// so a failure that repeats is thrown to the caller.
		try {
			super.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return super.getWritableDatabase();
	}
	
	/**
	 * Used by both onCreate and the version 2 upgrade step; its column names are literals, with no
	 * constants in this class.
	 */
	private void createNotificationTable(SQLiteDatabase db){
		db.execSQL(
				"CREATE TABLE " + TBL_NOTIFICATION + "( " + 
					"pkg_name text, " +
					"count integer, " +
					"message text, " +
					"last_modified bigint" +
				");"
		);
	}
}
