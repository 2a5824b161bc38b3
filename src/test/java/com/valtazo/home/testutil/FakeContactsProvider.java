package com.valtazo.home.testutil;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Test fixture: Robolectric has no contacts provider, so this small in-memory one answers the
 * ContactsContract URIs the program uses (raw contacts, data rows, phones, e-mails, contacts by
 * lookup URI, contacts filtered by the start of a word of their name, phone lookup by number). One raw contact per contact: contact id = raw contact id,
 * lookup key "lookup" + id; every contact is in a visible group, has_phone_number tells whether it
 * has a phone row; its last-updated timestamp is the time its newest data row was written.
 * Register it with Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY).
 */
public class FakeContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1, CONTACT_LOOKUP = 2, RAW_CONTACTS = 3, RAW_CONTACT_DATA = 4,
            DATA = 5, DATA_ID = 6, PHONES = 7, EMAILS = 8, PHONE_LOOKUP = 9, CONTACTS_FILTER = 10;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/lookup/*/#", CONTACT_LOOKUP);
        MATCHER.addURI(a, "contacts/filter/*", CONTACTS_FILTER);
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "raw_contacts/#/data", RAW_CONTACT_DATA);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/emails", EMAILS);
        MATCHER.addURI(a, "data/#", DATA_ID);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data5 TEXT, data15 BLOB, updated INTEGER)");
        db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, 'lookup' || r._id AS lookup,"
                + " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
                + " (SELECT _id FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "') AS photo_id,"
                + " NULL AS photo_uri, CAST(EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "') AS INTEGER) AS has_phone_number,"
                + " (SELECT MAX(updated) FROM data WHERE raw_contact_id = r._id) AS contact_last_updated_timestamp,"
                + " CAST(1 AS INTEGER) AS in_visible_group FROM raw_contacts r");
        db.execSQL("CREATE VIEW raw_contacts_v AS SELECT _id, _id AS contact_id FROM raw_contacts");
        db.execSQL("CREATE VIEW data_v AS SELECT d.*, c._id AS contact_id, c.lookup AS lookup, c.display_name AS display_name,"
                + " c.photo_id AS photo_id, c.photo_uri AS photo_uri FROM data d JOIN contacts c ON c._id = d.raw_contact_id");
        db.execSQL("CREATE VIEW phone_lookup_v AS SELECT contact_id AS _id, lookup, display_name, photo_uri, data1 FROM data_v"
                + " WHERE mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return query("contacts", null, null, projection, selection, selectionArgs, sortOrder);
            case CONTACTS_FILTER:
                return query("contacts", "' ' || display_name LIKE '% ' || ? || '%'", uri.getLastPathSegment(), projection, selection, selectionArgs, sortOrder);
            case CONTACT_LOOKUP:
                return query("contacts", "_id = ?", uri.getLastPathSegment(), projection, selection, selectionArgs, sortOrder);
            case RAW_CONTACTS:
                return query("raw_contacts_v", null, null, projection, selection, selectionArgs, sortOrder);
            case RAW_CONTACT_DATA:
                return query("data_v", "raw_contact_id = ?", uri.getPathSegments().get(1), projection, selection, selectionArgs, sortOrder);
            case DATA:
                return query("data_v", null, null, projection, selection, selectionArgs, sortOrder);
            case DATA_ID:
                return query("data_v", "_id = ?", uri.getLastPathSegment(), projection, selection, selectionArgs, sortOrder);
            case PHONES:
                return query("data_v", "mimetype = ?", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, projection, selection, selectionArgs, sortOrder);
            case EMAILS:
                return query("data_v", "mimetype = ?", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, projection, selection, selectionArgs, sortOrder);
            case PHONE_LOOKUP:
                return query("phone_lookup_v", "data1 = ?", uri.getLastPathSegment(), projection, selection, selectionArgs, sortOrder);
            default:
                return null;
        }
    }

    private Cursor query(String view, String where, String whereArg, String[] projection, String selection,
                         String[] selectionArgs, String sortOrder) {
        ArrayList<String> args = new ArrayList<>();
        if (where != null) {
            args.add(whereArg);
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        String all = where == null ? selection : selection == null ? where : where + " AND (" + selection + ")";
        return db.query(view, projection, all, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = MATCHER.match(uri) == RAW_CONTACTS ? "raw_contacts" : "data";
        if (table.equals("data")) {
            values = new ContentValues(values);
            values.put("updated", System.currentTimeMillis());
        }
        return ContentUris.withAppendedId(uri, db.insert(table, "_id", values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        values = new ContentValues(values);
        values.put("updated", System.currentTimeMillis());
        return db.update("data", values, "_id IN (SELECT _id FROM data_v WHERE " + selection + ")", selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] id = {uri.getLastPathSegment()};
        db.delete("data", "raw_contact_id = ?", id);
        return db.delete("raw_contacts", "_id = ?", id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
