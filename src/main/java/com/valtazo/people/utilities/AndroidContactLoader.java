/*
 * Builds queries against the Android contacts provider and returns the resulting Cursor, which the
 * caller then owns and must close. Every query keeps only contacts in visible groups and sorts
 * them by display name in localized order. Plain listing and lookup by ID query the contacts
 * content URI. Text searches append the search text to the filter URI and add a snippet column
 * that must be null. The picking-mode query first reads the people already in the slide from the
 * app database, then excludes each of them by lookup key and by ID.
 */
package com.valtazo.people.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.valtazo.home.database.PeopleSlidesDataBase;

import java.util.ArrayList;

public class AndroidContactLoader {
    private static final String TAG = "AndroidContactLoader";

    public static Cursor getAllContacts(Context context)  {
    	// Callers reading by index get _ID at 0, LOOKUP_KEY at 1, DISPLAY_NAME at 2,
    	// HAS_PHONE_NUMBER at 3 and PHOTO_ID at 4.
    	final String []PROJECTION ={
			Contacts._ID,
		    Contacts.LOOKUP_KEY,
		    Contacts.DISPLAY_NAME,
		    Contacts.HAS_PHONE_NUMBER,
		    Contacts.PHOTO_ID
    	};
    	String selection = Contacts.IN_VISIBLE_GROUP +" = '1'";

    	String sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
    	ContentResolver cr = context.getContentResolver();
    	Cursor cursor = cr.query(
    			ContactsContract.Contacts.CONTENT_URI,
    			PROJECTION, selection, null, sortOrder);
        return cursor;
    }
    
    public static Cursor getContactByAndroidId(String contactId, Context context)  {
    	final String []PROJECTION ={
			Contacts._ID,
		    Contacts.LOOKUP_KEY,
		    Contacts.DISPLAY_NAME,
		    Contacts.HAS_PHONE_NUMBER,
		    Contacts.PHOTO_ID
    	};
    	// The ? is bound to contactId as an argument, so the ID is never spliced into the SQL;
    	// since _ID is unique, the cursor has at most one row.
    	String selection = Contacts.IN_VISIBLE_GROUP +" = '1' AND "+Contacts._ID+" = ?";
    	String sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
    	ContentResolver cr = context.getContentResolver();
    	Cursor cursor = cr.query(
    			ContactsContract.Contacts.CONTENT_URI,
    			PROJECTION, selection, new String[]{contactId}, sortOrder);
        return cursor;
    }
    
    public static Cursor getAllContactsForPickingMode(Context context, String Query) {
    	
    	ArrayList<String> lookupArray = new ArrayList<String>();
    	ArrayList<String> AndroidIdArray = new ArrayList<String>();
    	// Column 1 of this cursor is read as a lookup key and column 2 as an Android contact ID;
    	// the two lists are filled together, so index i in each refers to the same person.
    	Cursor tempCursor = PeopleSlidesDataBase.getCursorforPeopleInSlide(context);
    	while(tempCursor.moveToNext()){
    		lookupArray.add(tempCursor.getString(1));
    		AndroidIdArray.add(tempCursor.getString(2));//2 represent the Android ID in the cursor
    	}
    	tempCursor.close();
    	String selection = Contacts.IN_VISIBLE_GROUP +" = '1' ";
    	ArrayList<String> selectionArgList = new ArrayList<String>();
    	// Each slide person adds two conditions and two arguments in the same order as the ?
    	// marks. With two people, four != terms are added and the args are [key0, id0, key1, id1];
    	// with none, only the visibility filter applies.
    	for(int i=0;i<lookupArray.size();i++){
    		selection += " AND " +Contacts.LOOKUP_KEY+" != ?";
    		selectionArgList.add(String.valueOf(lookupArray.get(i)));
    		selection += " AND " +Contacts._ID+" != ?";
    		selectionArgList.add(String.valueOf(AndroidIdArray.get(i)));
    	}
    	String[] selectionArgs = selectionArgList.toArray(new String[selectionArgList.size()]);
    	
    	String sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
    	Cursor cursor;
    	
    	
    	// TextUtils.isEmpty treats both null and "" as no search.
    	if(TextUtils.isEmpty(Query)){ // no searching in progress 
    		final String []PROJECTION ={
    			Contacts._ID,
    		    Contacts.LOOKUP_KEY,
    		    Contacts.DISPLAY_NAME,
    		    Contacts.HAS_PHONE_NUMBER,
    		    Contacts.PHOTO_ID
        	};
    		ContentResolver cr = context.getContentResolver();
        	cursor = cr.query(
        			ContactsContract.Contacts.CONTENT_URI,
        			PROJECTION, selection, selectionArgs, sortOrder);
    	}else{
    		// Snippet comes first here, so every other column sits one index later than in the
    		// unfiltered branch.
    		final String []PROJECTION ={
    			"snippet",
    			Contacts._ID,
    		    Contacts.LOOKUP_KEY,
    		    Contacts.DISPLAY_NAME,
    		    Contacts.HAS_PHONE_NUMBER,
    		    Contacts.PHOTO_ID
    		};
    		selection = selection + " AND snippet is null";
    		ContentResolver cr = context.getContentResolver();
			// Uri.encode escapes the text so that spaces or slashes stay inside one path segment
			// of the filter URI.
			Uri uri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(Query));
			cursor = cr.query(
					uri,
	    			PROJECTION, selection, selectionArgs, sortOrder);
    	}
    	
        return cursor;
    }
    
    public static Cursor queryContact(Context context, String value) {
    	final String []PROJECTION ={
    			"snippet",
    			Contacts._ID,
    		    Contacts.LOOKUP_KEY,
    		    Contacts.DISPLAY_NAME,
    		    Contacts.HAS_PHONE_NUMBER,
    		    Contacts.PHOTO_ID
    	};
    	// Unlike the other queries, visibility is bound as the argument "1" instead of written
    	// inline.
    	String selection = Contacts.IN_VISIBLE_GROUP +" =? AND snippet is null";
    	
    	String sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
    	ContentResolver cr = context.getContentResolver();
    	String newName = value;
		Uri uri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(newName));
		Cursor cursor = cr.query(
				uri,
    			PROJECTION, selection, new String[]{"1"}, sortOrder);
        return cursor;
    }
}
