package com.valtazo.home.home.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtazo.home.database.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) names.add(c.getString(c.getColumnIndex("name")));
        }
        return names;
    }

    @Test
    public void dbManagerOpensHomeSlidesDbWithTheColumnsTheSlidesRead() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = DBManager.getInstance(context).getDb();

        assertTrue(db.getPath().endsWith("home_slides.db"));
        assertEquals(7, db.getVersion());
        assertEquals(List.of("_id", "contact_lookup", "contact_android_id", "contact_time_added"), columns(db, DBHelper.TBL_FAV_CONTACTS));
        assertEquals(columns(db, DBHelper.TBL_FAV_CONTACTS), columns(db, DBHelper.TBL_FAV_SOS));
        assertEquals(List.of("_id", "package_name", "app_name", "application_time_added", "app_slide_id", "app_class"), columns(db, DBHelper.TBL_FAV_APPS));
        assertEquals(List.of("_id", "setting_type", "setting_slide_id", "setting_time_added"), columns(db, DBHelper.TBL_SETTING));
        assertEquals(List.of("_id", "direction_address", "direction_time_added", "direction_latitude", "direction_longitude",
                "direction_slide_id", "direction_name"), columns(db, DBHelper.TBL_DIRECTION));
        assertEquals(List.of("_id", "reminder_title", "reminder_date", "reminder_time_added", "reminder_time",
                "reminder_slide_id", "reminder_note", "reminder_repeat"), columns(db, DBHelper.TBL_REMINDER));
        assertEquals(List.of("_id", "pkg_name", "photo", "number", "noti_name", "count", "message", "last_modified"),
                columns(db, DBHelper.TBL_NOTIFICATION));
    }

    @Test
    public void upgradeFromVersionOneEndsWithEveryTable() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("home_slides.db"), null);
        old.execSQL("create table people_slides(_id integer primary key autoincrement, contact_lookup text, contact_android_id text, contact_time_added integer)");
        old.execSQL("create table application_slides(_id integer primary key autoincrement, package_name text, app_name text, application_time_added integer)");
        old.execSQL("insert into people_slides(contact_lookup, contact_android_id, contact_time_added) values ('ada', '7', 1)");
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();

        for (String table : new String[]{DBHelper.TBL_FAV_SOS, DBHelper.TBL_SETTING, DBHelper.TBL_REMINDER,
                DBHelper.TBL_NOTIFICATION, DBHelper.TBL_DIRECTION}) {
            assertTrue(table, !columns(db, table).isEmpty());
        }
        assertTrue(columns(db, DBHelper.TBL_FAV_APPS).contains("app_class"));
        // the favourite people stay
        try (Cursor people = db.query(DBHelper.TBL_FAV_CONTACTS, null, null, null, null, null, null)) {
            assertTrue(people.moveToFirst());
            assertEquals("ada", people.getString(people.getColumnIndex(DBHelper.COLUMN_CONTACT_LOOKUP)));
        }
    }
}
