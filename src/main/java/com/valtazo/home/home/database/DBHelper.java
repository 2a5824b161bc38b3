/*
 * Defines the local SQLite schema for slide data (contacts, apps, SOS contacts, settings,
 * reminders, directions and notifications) as table and column name constants plus CREATE
 * statements, and opens it under a fixed file name and version through SQLiteOpenHelper. onCreate
 * builds the contact and app tables directly and hands the other five tables to static create
 * helpers. Each helper first asks tableExists and runs its CREATE only when the table is missing.
 * onUpgrade patches version-1 databases with ALTER and UPDATE statements, then calls the same
 * helpers so any absent table is added. The Context overloads of the helpers reach the database
 * DBManager holds, which the slide data-access classes also use.
 */
package com.valtazo.home.home.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.valtazo.home.database.DBManager;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Contact table; its four column names are reused by the SOS statement, so rows of both tables
     * have the same shape and are read with the same column names.
     */
    public static final String TBL_FAV_CONTACTS = "people_slides";
    public static final String COLUMN_CONTACT_ID = "_id";
    public static final String COLUMN_CONTACT_LOOKUP = "contact_lookup";
    public static final String COLUMN_CONTACT_ANDROID_ID = "contact_android_id";
    public static final String COLUMN_CONTACT_TIME_ADDED = "contact_time_added";
    private static final String TAG = "DBHelper";

    private static final String DATABASE_NAME = "home_slides.db";
    /**
     * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on an existing
     * database, with the stored version as oldVersion.
     */
    private static final int DATABASE_VERSION = 7;

    /**
     * Written as a literal, so its table name has to stay equal to TBL_NOTIFICATION, the name
     * createNotificationTable checks for and onUpgrade drops by.
     */
    public static final String CREATE_NOTIFICATION_STMT = "create table notification_tbl( _id integer primary key autoincrement,"
            + "pkg_name text, photo text, number text, noti_name text, count integer, message text, last_modified bigint);";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs the notification CREATE only when tableExists reports the table missing, so a second
     * call does nothing. Any exception, including one from the existence check, is logged to
     * Crashlytics and swallowed, so callers never see a failure.
     */
    public static void createNotificationTable(SQLiteDatabase db) {
        try {
            if (!tableExists(db, TBL_NOTIFICATION)) {
                Log.d(TAG, "Creating Directions local table");
                db.execSQL("DROP TABLE IF EXISTS TBL_NOTIFICATION");
                db.execSQL(CREATE_NOTIFICATION_STMT);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }


    //Direction Database ---------------------------------------------------
    public static final String TBL_DIRECTION = "direction_slides";
    public static final String COLUMN_DIRECTION_ID = "_id";
    public static final String COLUMN_DIRECTION_ADDRESS = "direction_address";
    public static final String COL_DIRECTION_TIME_ADDED = "direction_time_added";
    public static final String COLUMN_DIRECTION_LATITUDE = "direction_latitude";
    public static final String COLUMN_DIRECTION_LONGITUDE = "direction_longitude";
    public static final String COLUMN_DIRECTION_SLIDE_ID = "direction_slide_id";
    public static final String COLUMN_DIRECTION_NAME = "direction_name";
    /**
     * The double type name gives these columns REAL affinity in SQLite, which is what
     * DirectionSlideDataBase.buildFromDb reads back with getDouble.
     */
    public static final String CREATE_DIRECTION_STMT = "create table "
            + TBL_DIRECTION + "( " + COLUMN_DIRECTION_ID
            + " integer primary key autoincrement, " + COLUMN_DIRECTION_ADDRESS + " text, "
            + COL_DIRECTION_TIME_ADDED + " integer,"
            + COLUMN_DIRECTION_LATITUDE + " double,"
            + COLUMN_DIRECTION_LONGITUDE + " double,"
            + COLUMN_DIRECTION_SLIDE_ID + " text, " + COLUMN_DIRECTION_NAME + " text);";


    /**
     * Context overload for use once the database is open: it takes the handle from DBManager and
     * delegates to the SQLiteDatabase version, which checks for the table and swallows errors the
     * same way.
     */
    public static void createDirectionTable(Context context) {
        createDirectionTable(DBManager.getInstance(context).getDb());
    }

    public static void createDirectionTable(SQLiteDatabase db) {

        try {
            if (!tableExists(db, TBL_DIRECTION)) {
                Log.d(TAG, "Creating Directions local table");
                db.execSQL(CREATE_DIRECTION_STMT);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }



    //SETTINGS Database ---------------------------------------------------
    public static final String TBL_SETTING = "setting_slides";
    public static final String COLUMN_SETTING_ID = "_id";
    public static final String COLUMN_SETTING_TYPE = "setting_type";
    public static final String COLUMN_SETTING_TIME_ADDED = "setting_time_added";
    public static final String COL_SETTING_SLIDE_ID = "setting_slide_id";

    public static final String CREATE_SETTING_STMT = "create table "
            + TBL_SETTING + "( " + COLUMN_SETTING_ID
            + " integer primary key autoincrement, " + COLUMN_SETTING_TYPE + " text, "
            + COL_SETTING_SLIDE_ID + " text, "
            + COLUMN_SETTING_TIME_ADDED + " integer);";


    /**
     * Same existence-checked pattern as the other helpers, so calling it repeatedly leaves one
     * table and raises no error.
     */
    public static void createSettingsTable(Context context) {
        createSettingsTable(DBManager.getInstance(context).getDb());
    }

    public static void createSettingsTable(SQLiteDatabase db) {

        try {
            if (!tableExists(db, TBL_SETTING)) {
                Log.d(TAG, "Creating SETTINGS local table");
                db.execSQL(CREATE_SETTING_STMT);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    //SOS DATA BASE ---------------------------------------------------------------------
    public static final String TBL_FAV_SOS = "sos_slides";
    /**
     * Built from the contact column constants, which lets SOSSlidesDataBase map rows exactly as
     * PeopleSlidesDataBase does.
     */
    private static String CREATE_SOS_STMT = "create table "
            + TBL_FAV_SOS + "( " + COLUMN_CONTACT_ID
            + " integer primary key autoincrement, " + COLUMN_CONTACT_LOOKUP + " text, "
            + COLUMN_CONTACT_ANDROID_ID + " text, "
            + COLUMN_CONTACT_TIME_ADDED + " integer);";

    public static void createSOSTable(Context context) {
        createSOSTable(DBManager.getInstance(context).getDb());
    }

    public static void createSOSTable(SQLiteDatabase db) {

        try {
            if (!tableExists(db, TBL_FAV_SOS)) {
                Log.d(TAG, "Creating SOS local table");
                db.execSQL(CREATE_SOS_STMT);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }



    //Reminder Database ---------------------------------------------------
    public static final String TBL_REMINDER = "reminder_slides";
    public static final String COLUMN_REMINDER_ID = "_id";
    public static final String COLUMN_REMINDER_TITLE = "reminder_title";
    public static final String COLUMN_REMINDER_DATA = "reminder_date";
    public static final String COL_REMINDER_SLIDE_ID = "reminder_slide_id";
    public static final String COLUMN_REMINDER_TIME_ADDED = "reminder_time_added";
    public static final String COLUMN_REMINDER_TIME = "reminder_time";
    public static final String COLUMN_REMINDER_NOTE = "reminder_note";
    public static final String COLUMN_REMINDER_REPEAT = "reminder_repeat";

    /**
     * Date and time are stored as text, while the repeat value and the insertion timestamp are
     * integers. ReminderSildesDataBase orders by reminder_time_added and updates rows by _id plus
     * reminder_slide_id.
     */
    public static final String CREATE_REMINDER_STMT = "create table "
            + TBL_REMINDER + "( " + COLUMN_REMINDER_ID
            + " integer primary key autoincrement, " + COLUMN_REMINDER_TITLE + " text, "
            + COLUMN_REMINDER_DATA + " text, " + COLUMN_REMINDER_TIME_ADDED + " integer,"
            + COLUMN_REMINDER_TIME + " text, "
            + COL_REMINDER_SLIDE_ID + " text, "
            + COLUMN_REMINDER_NOTE + " text, "
            + COLUMN_REMINDER_REPEAT + " integer);";


    public static void createReminderTable(Context context) {
        createReminderTable(DBManager.getInstance(context).getDb());
    }

    public static void createReminderTable(SQLiteDatabase db) {

        try {
            if (!tableExists(db, TBL_REMINDER)) {
                Log.d(TAG, "Creating REMINDER local table");
                db.execSQL(CREATE_REMINDER_STMT);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * The app table has no create helper: only onCreate builds it, and onUpgrade from version 1
     * adds its slide id and class columns.
     */
    public static final String TBL_FAV_APPS = "application_slides";
    public static final String COLUMN_APP_ID = "_id";
    public static final String COL_APP_PKG_NAME = "package_name";
    public static final String COL_APP_NAME = "app_name";
    public static final String COL_APP_TIME_ADDED = "application_time_added";
    public static final String COL_APP_SLIDE_ID = "app_slide_id";
    public static final String COL_APP_CLASS = "app_class";

    public static final String TBL_NOTIFICATION = "notification_tbl";
    public static final String COLUMN_NOTIFICATION_ID = "_id";



    /**
     * Called by SQLiteOpenHelper when the file has no schema yet, and again from onUpgrade's
     * failure path after some tables were dropped. The contact and app tables use plain CREATE
     * TABLE, so this throws if either already exists. The other five go through the helpers, which
     * skip existing tables, so the settings, reminder and direction tables, which onUpgrade does
     * not drop, keep their rows.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.i(TAG, "in create");
        Log.e("DDD", "/" + database.getVersion());
        String CREATE_PEOPLE_STMT = "create table "
                + TBL_FAV_CONTACTS + "( " + COLUMN_CONTACT_ID
                + " integer primary key autoincrement, " + COLUMN_CONTACT_LOOKUP + " text, "
                + COLUMN_CONTACT_ANDROID_ID + " text, "
                + COLUMN_CONTACT_TIME_ADDED + " integer);";
        database.execSQL(CREATE_PEOPLE_STMT);
        String CREATE_APP_STMT = "create table "
                + TBL_FAV_APPS + "( " + COLUMN_APP_ID
                + " integer primary key autoincrement, " + COL_APP_PKG_NAME + " text, "
                + COL_APP_NAME + " text, "
                + COL_APP_TIME_ADDED + " integer,"
                + COL_APP_SLIDE_ID + " text, "
                + COL_APP_CLASS + " TEXT);";
        database.execSQL(CREATE_APP_STMT);
        // The SQLiteDatabase overloads are used so the tables land in the database this callback
        // received, the one being created.
        createSOSTable(database);
        createSettingsTable(database);
        createReminderTable(database);
        createNotificationTable(database);
        createDirectionTable(database);
    }


    /**
     * For oldVersion 1 it adds the app slide id and class columns, drops the notification table
     * and sets every app row's slide id to 0. For any higher old version it only ensures the
     * notification table exists. Both paths then call every create helper. Example: a version 5
     * database gains whichever of the SOS, settings, reminder, notification and direction tables
     * it lacks, and keeps its existing rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        Log.i(TAG, "in onUpgrade");
        Log.e("DDD", oldVersion + "/" + newVersion);
        try {
            // ALTER TABLE ADD throws if the column is already there, which sends control to the
            // catch below and its rebuild.
            if (oldVersion == 1) {

                String ALTER_APP_STMT = "ALTER TABLE "
                        + TBL_FAV_APPS + " ADD "
                        + COL_APP_SLIDE_ID + " int";
                database.execSQL(ALTER_APP_STMT);

                String ALTER_APP_CLASS_STMT = "ALTER TABLE "
                        + TBL_FAV_APPS + " ADD "
                        + COL_APP_CLASS + " TEXT";
                database.execSQL(ALTER_APP_CLASS_STMT);

                // SQLite cannot add a primary key column, so the notification table is rebuilt
                // with its _id column by createNotificationTable below.
                String DROP_NOTIFICATION_STMT = "DROP TABLE IF EXISTS "
                        + TBL_NOTIFICATION;
                database.execSQL(DROP_NOTIFICATION_STMT);
                // Rows carried over from version 1 would otherwise hold null in the newly added
                // column, so all of them get 0.
                String UPDATE_OLD_APP_SLIDE_ID_STMT = " UPDATE "
                        + TBL_FAV_APPS + " set "
                        + COL_APP_SLIDE_ID + " =0";
                database.execSQL(UPDATE_OLD_APP_SLIDE_ID_STMT);

            } else if (oldVersion > 1) {

                createNotificationTable(database);
            }
            // Each helper skips existing tables and swallows its own errors, so an exception
            // reaching the catch can only come from the version-1 statements above.
            createSOSTable(database);
            createSettingsTable(database);
            createReminderTable(database);
            createNotificationTable(database);
            createDirectionTable(database);

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            // upgrade failed: drop the tables and build them again
            database.execSQL("DROP TABLE IF EXISTS " + TBL_FAV_CONTACTS);
            database.execSQL("DROP TABLE IF EXISTS " + TBL_FAV_SOS);
            database.execSQL("DROP TABLE IF EXISTS " + TBL_FAV_APPS);
            database.execSQL("DROP TABLE IF EXISTS " + TBL_NOTIFICATION);
            onCreate(database);
        }
    }

    /**
     * Makes a first open attempt whose exception, if any, is only logged, then returns the result
     * of a second attempt; an error on that second call is thrown to the caller.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            super.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return super.getWritableDatabase();

    }

    /**
     * Counts sqlite_master rows of type table with the given name, binding both values as query
     * arguments. A null name, a null database or a closed database gives false without querying,
     * so the calling helper then tries its CREATE and swallows the resulting error. Example: with
     * sos_slides present the count is 1 and the result is true; after a DROP it is 0 and the
     * result is false.
     */
    private static boolean tableExists(SQLiteDatabase db, String tableName) {
        if (tableName == null || db == null || !db.isOpen()) {
            return false;
        }
        Cursor cursor = db
                .rawQuery(
                        "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                        new String[]{"table", tableName});
        // COUNT(*) yields one row, so this branch only guards against an empty cursor; the cursor
        // is closed on both return paths.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }
}
