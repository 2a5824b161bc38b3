package com.valtazo.home;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * Test harness: Robolectric has no contacts provider, so tests register this one for
 * ContactsContract.AUTHORITY ({@link #install()}). An in-memory SQLite phone book with one
 * contact per raw contact (contact id = raw contact id, lookup key "lookup" + id), serving the
 * URIs the app reads and writes: contacts (and contacts/lookup/key/id), raw_contacts (and
 * raw_contacts/id/data), data (and data/id, data/phones, data/emails), phone_lookup/number.
 */
public class FakeContactsProvider extends ContentProvider {

    private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    private static final String EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;

    private SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data5 TEXT, data15 BLOB)");
        db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, 'lookup' || r._id AS lookup,"
                + " (SELECT data1 FROM data d WHERE d.contact_id = r._id AND d.mimetype = '"
                + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
                + " (SELECT _id FROM data d WHERE d.contact_id = r._id AND d.mimetype = '"
                + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "') AS photo_id,"
                + " NULL AS photo_uri FROM raw_contacts r");
        db.execSQL("CREATE VIEW data_view AS SELECT d.*, c.lookup AS lookup, c.display_name AS display_name"
                + " FROM data d JOIN contacts c ON c._id = d.contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = "data_view";
        String where = null;
        String arg = null;
        switch (path.get(0)) {
            case "contacts":
                table = "contacts";
                if (path.size() == 4) {
                    where = "_id = ?";
                    arg = path.get(3);
                }
                break;
            case "raw_contacts":
                if (path.size() == 3) {
                    where = "raw_contact_id = ?";
                    arg = path.get(1);
                } else {
                    table = "(SELECT _id, _id AS contact_id FROM raw_contacts)";
                }
                break;
            case "data":
                if (path.size() == 2) {
                    where = path.get(1).equals("phones") || path.get(1).equals("emails") ? "mimetype = ?" : "_id = ?";
                    arg = path.get(1).equals("phones") ? PHONE : path.get(1).equals("emails") ? EMAIL : path.get(1);
                }
                break;
            case "phone_lookup":
                table = "(SELECT contact_id AS _id, lookup, display_name, data1 FROM data_view WHERE mimetype = '" + PHONE + "')";
                where = "data1 = ?";
                arg = path.get(1);
                break;
        }
        if (where != null) {
            selection = selection == null ? where : where + " AND (" + selection + ")";
            String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
            args[0] = arg;
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            selectionArgs = args;
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.getPathSegments().get(0).equals("raw_contacts")) {
            return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
                    db.insert("raw_contacts", "account_type", values));
        }
        values.put("contact_id", values.getAsLong("raw_contact_id"));
        return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insert("data", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("data", values, selection, selectionArgs);
    }

    /**
     * contacts/lookup/key/id removes that contact; data removes the rows selected.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("contacts")) {
            db.delete("data", "contact_id = ?", new String[]{path.get(3)});
            return db.delete("raw_contacts", "_id = ?", new String[]{path.get(3)});
        }
        return db.delete("data", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
