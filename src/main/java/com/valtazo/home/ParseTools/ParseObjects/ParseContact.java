/*
 * Wraps a contact as a Parse object of class "contact". The Cursor constructor reads one
 * phone-book row plus that contact's phone and email rows. The static converters and
 * updateFromContact move data between this object and the app's Contact model. Phone numbers are
 * stored as one JSON string under "phoneJson", written by setPhoneNumbers and parsed back by
 * getPhoneNumbers, in the order home then mobile. The string field setters all go through
 * setStringValue, which raises the contactChanged flag only on a real change; the equality checks
 * compare either the lookup key alone or every stored field.
 */
package com.valtazo.home.ParseTools.ParseObjects;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.valtazo.home.datamodel.Contact;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ParseClassName("contact")
public class ParseContact extends ParseObject {

    private final static String TAG = "ParseContactClass";
    /**
     * Dirty flag, set by setStringValue whenever a stored value actually changes, read by
     * getContactChanged and cleared only by resetSettingsChanged; saving does not clear it.
     */
    private boolean contactChanged = false;
    /**
     * Guards the reads of name and lookup id, and the fetch in getmAndroidId, so those reads do
     * not run at the same time on one instance.
     */
    private final Object lock = new Object();

    /**
     * Parse builds subclass instances through a public no-argument constructor, so this one must
     * stay.
     */
    public ParseContact() {}


    /**
     * Reads the row the cursor is currently positioned on, so the caller must move the cursor
     * first. It then runs two more queries keyed by the lookup key, one for phone numbers and one
     * for emails. Any failure is logged to Crashlytics instead of thrown, which can leave the
     * object with only some fields set.
     */
    public ParseContact(Cursor contactRow, Context context) {

        try {
            ContentResolver cr = context.getContentResolver();
            String homeNumber = null, mobileNumber = null, email = null;

            // An empty or null cursor leaves every field unset, including phoneJson.
            if (contactRow != null && contactRow.getCount() > 0) {

                try {
                    // getStringValue returns "" for a missing column, but setStringValue still
                    // stores that "", because only null values are skipped.
                    this.setmAndroidId(getStringValue(contactRow, getCursorColumnIndex(contactRow, ContactsContract.Contacts._ID)));

                    setName(getStringValue(contactRow, getCursorColumnIndex(contactRow, ContactsContract.Contacts.DISPLAY_NAME)));
                    String lookUpId = getStringValue(contactRow, getCursorColumnIndex(contactRow, ContactsContract.Contacts.LOOKUP_KEY));
                    // An empty key is not stored, yet the phone and email queries below still run
                    // with it and then simply match no rows.
                    if(lookUpId != null && !lookUpId.isEmpty()) {
                        this.setLookUpId(lookUpId);
                    }
                    this.setmPhotoUri(getStringValue(contactRow, getCursorColumnIndex(contactRow, ContactsContract.Contacts.PHOTO_URI)));
                    // the phone book's last edit, which getLastEdited compares with the server's updatedAt
                    int lastUpdated = getCursorColumnIndex(contactRow, ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP);
                    if (lastUpdated > -1) this.put("setLastEdited", new Date(contactRow.getLong(lastUpdated)));

                    // Sorting by TYPE ascending sets the order in which the switch below sees the
                    // numbers. With the platform type codes, custom comes first, then home, mobile
                    // and work, so a real home number fills homeNumber before the other types can.
                    Cursor phoneCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?",
                            new String[]{lookUpId}, ContactsContract.CommonDataKinds.Phone.TYPE + " ASC");
                    int phoneType = 0;

                    if (phoneCur != null) {
                        final int phoneTypeColumnIndex = phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                        while (phoneCur.moveToNext()) {

                            final String phoneNo = phoneCur.getString(phoneCur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                            phoneType = phoneCur.getInt(phoneTypeColumnIndex);

                            // For the fallback types, the number first fills homeNumber if it is
                            // empty; the three-argument getValueIfEmpty then keeps that same
                            // number out of mobileNumber. Example: a work "111" and then an other
                            // "222", with no home or mobile number, give home "111" on the first
                            // row, leave mobile unset because "111" equals home, and set mobile to
                            // "222" on the second row.
                            switch (phoneType) {
                                case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                                    homeNumber = getValueIfEmpty(homeNumber, phoneNo);
                                    mobileNumber = getValueIfEmpty(homeNumber, mobileNumber, phoneNo);
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                    homeNumber = getValueIfEmpty(homeNumber, phoneNo);
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                    // A mobile-type number always overwrites, so when there are
                                    // several mobile rows the last one wins; a home-type number
                                    // only fills an empty slot.
                                    mobileNumber = phoneNo;
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                    homeNumber = getValueIfEmpty(homeNumber, phoneNo);
                                    mobileNumber = getValueIfEmpty(homeNumber, mobileNumber, phoneNo);
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                                    homeNumber = getValueIfEmpty(homeNumber, phoneNo);
                                    mobileNumber = getValueIfEmpty(homeNumber, mobileNumber, phoneNo);
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                                    homeNumber = getValueIfEmpty(homeNumber, phoneNo);
                                    mobileNumber = getValueIfEmpty(homeNumber, mobileNumber, phoneNo);
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                                    homeNumber = getValueIfEmpty(homeNumber, phoneNo);
                                    mobileNumber = getValueIfEmpty(homeNumber, mobileNumber, phoneNo);
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                    homeNumber = getValueIfEmpty(homeNumber, phoneNo);
                                    mobileNumber = getValueIfEmpty(homeNumber, mobileNumber, phoneNo);
                                    break;
                                default:
                                    break;
                            }
                        }

                        phoneCur.close();
                    }


                    String[] projection = new String[]{
                            ContactsContract.CommonDataKinds.Email.DATA,
                            ContactsContract.CommonDataKinds.Email.TYPE
                    };

                    Cursor emailCursor = cr.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            projection,
                            ContactsContract.CommonDataKinds.Email.LOOKUP_KEY + " = ?",
                            new String[]{lookUpId},
                            null
                    );

                    // iterate over emails found and set string
                    while (emailCursor.moveToNext()) {

                        String emailAddress = emailCursor.getString(
                                emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                        int emailType = emailCursor.getInt(
                                emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));

                        // prefer home, if a home address is found, or an address is found and home hasnt been found
                        if(emailType == ContactsContract.CommonDataKinds.Email.TYPE_HOME || TextUtils.isEmpty(email)) {
                            // The first address seen is taken, and any later home-type address
                            // replaces it. Example: a work address then a home address end as the
                            // home address; with two home addresses the later one wins.
                            email = emailAddress;
                        }
                    }
                    emailCursor.close();
                } catch (Exception e) {
                    // The phone list and email gathered before the failure are still stored by the
                    // lines below the catch.
                    Log.w("contactChangeTest", "Exception while extracting contact from cursor");
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

                // The list always has two entries, home at index 0 and mobile at index 1, either
                // of which may be null. getPhoneNumbers reads a null back as "".
                ArrayList<String> phoneList = new ArrayList<>();
                phoneList.add(homeNumber);
                phoneList.add(mobileNumber);
                this.setPhoneNumbers(phoneList);
                setEmail(email);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * A missing column, shown by index -1, gives "" rather than null.
     */
    private String getStringValue(Cursor contactRow, int columnIndex) {
        if(contactRow == null) {
            return "";
        }

        if(columnIndex > -1) {
            return contactRow.getString(columnIndex);
        }

        return "";
    }

    /**
     * Returns -1 for an absent column, which callers test before reading; it only logs the miss.
     */
    private int getCursorColumnIndex(Cursor contactRow, String stringColumn) {
        int columnIndex = contactRow.getColumnIndex(stringColumn);

        if(columnIndex == -1) {
            Log.d(TAG, "Index from cursor not found for : " + stringColumn);
        }
        return columnIndex;
    }

    /**
     * Keeps the current value unless it is null or empty, in which case the candidate is returned.
     */
    private String getValueIfEmpty(String firstValue, String secondValue) {
        if(TextUtils.isEmpty(firstValue)) {
            return secondValue;
        }
        return firstValue;
    }

    /**
     * Called with (homeNumber, mobileNumber, phoneNo): if phoneNo is the number just placed in
     * home, mobile stays as it was; otherwise phoneNo fills mobile only when mobile is empty.
     * phoneNo must not be null, since equals is called on it.
     */
    private String getValueIfEmpty(String mobileValue, String firstValue, String secondValue) {
        if(secondValue.equals(mobileValue)) {
            return firstValue;
        }

        if(TextUtils.isEmpty(firstValue)) {
            return secondValue;
        }
        return firstValue;
    }

    /**
     * Only adds a debug log before Parse's saveInBackground; the contactChanged flag is left as it
     * is.
     */
    public final void mySaveInBackground(SaveCallback saveCallback) {
        Log.d(TAG, "saveInBackground called");
        saveInBackground(saveCallback);
    }



    /**
     * A null value is ignored, so a setter can never clear a field. An equal value leaves both the
     * stored value and the dirty flag untouched.
     */
    private void setStringValue(String key, String value) {
        if (value != null && (!this.has(key) || !this.get(key).equals(value))) {
            contactChanged = true;
            this.put(key, value);
        }
    }

    private void setDateValue(String key, Date value) {
        if (!this.has(key) || this.getDate(key) != value) {
            contactChanged = true;
            this.put(key, value);
        }
    }

    public boolean getContactChanged() {
        return contactChanged;
    }

    /**
     * Clears the dirty flag, normally once the changes have been handled.
     */
    public void resetSettingsChanged() {
        contactChanged = false;
    }


    /**
     * Copies fields into a new Contact. Phone numbers go through setupPhoneNumbersOrder, which
     * decides which stored number becomes mobile and which becomes home. The Parse objectId
     * becomes the Contact's parse id.
     */
    public static Contact getContactFromParseContact(ParseContact p) {
        Contact contactToReturn = new Contact();

        contactToReturn.setAndroidID(p.getmAndroidId());
        if(p != null && p.getName() != null) {
            contactToReturn.setDisplayName(p.getName());
        }
        contactToReturn.setEmail(p.getEmail());
        contactToReturn.setLookupKey(p.getLookUpId());
        contactToReturn = setupPhoneNumbersOrder(contactToReturn, p);
        Log.i("numbersTest", "-----------------------");
        Log.d("numbersTest", "phonenUMBERS mobile: " + contactToReturn.getMobileNumber());
        Log.d("numbersTest", "phonenUMBERS home: " + contactToReturn.getHomeNumber());

        contactToReturn.setPhotoUri(p.getmPhotoUri());
        contactToReturn.setParseId(p.getObjectId());

        return contactToReturn;
    }


    /**
     * Builds an unsaved ParseContact with no objectId. Null home or mobile numbers are replaced by
     * "" on the passed Contact itself, so the caller's object is changed too.
     */
    public static ParseContact getParseContactFromContact(Contact c) {
        ParseContact p = new ParseContact();
        p.setmAndroidId(c.getAndroidID());
        p.setName(c.getDisplayName());
        p.setEmail(c.getEmail());
        p.setLookUpId(c.getLookupKey());
        ArrayList<String> phoneList = new ArrayList<String>();

        if(c.getHomeNumber() == null) {
            c.setHomeNubmer("");
        }

        if(c.getMobileNumber() == null) {
            c.setMobileNumber("");
        }

        // The same [home, mobile] order as the Cursor constructor, which setupPhoneNumbersOrder
        // relies on.
        phoneList.add(c.getHomeNumber());
        phoneList.add(c.getMobileNumber());

        p.setPhoneNumbers(phoneList);
        p.setmPhotoUri(c.getPhotoUri());

        return p;
    }

    /**
     * Leaves the android id and lookup id as they are. A null name or email keeps the old value
     * because the setters skip nulls.
     */
    public void updateFromContact(Contact c) {
        this.setName(c.getDisplayName());
        this.setEmail(c.getEmail());
        ArrayList<String> phoneList = new ArrayList<String>();

        if(c.getHomeNumber() == null) {
            c.setHomeNubmer("");
        }

        if(c.getMobileNumber() == null) {
            c.setMobileNumber("");
        }


        phoneList.add(c.getHomeNumber());
        phoneList.add(c.getMobileNumber());

        this.setPhoneNumbers(phoneList);

        this.setmPhotoUri(c.getPhotoUri());

    }

    /**
     * Reads the date stored under "setLastEdited". When it was never set, it returns epoch 0, so
     * any real timestamp compares as newer.
     */
    public Date getLastEdited() {
        Date returnDate = (Date) this.get("setLastEdited");

        if(returnDate == null) {
            returnDate = new Date((long) 0);
        }

        return returnDate;
    }

    /**
     * getPhoneNumbers builds a fresh list on each call, so the reordering here never touches the
     * stored JSON.
     */
    private static Contact setupPhoneNumbersOrder(Contact c, ParseContact p) {
        ArrayList<String> phoneNumberArray = p.getPhoneNumbers();
        boolean prefixFound = false;

        // move the first number starting with "05" to the front
        if(p.getPhoneNumbers() != null && p.getPhoneNumbers().size() > 0) {
            // Example: stored ["031234", "0501234"]; the mobile-position number starts with "05",
            // so it moves to the front, giving mobile "0501234" and home "031234". If home is the
            // one starting with "05", it stays first and is returned as mobile.
            for(String phoneNumber : phoneNumberArray) {
                if(phoneNumber.startsWith("05")) {
                    phoneNumberArray.remove(phoneNumber);
                    phoneNumberArray.add(0, phoneNumber);
                    prefixFound = true;
                    // The loop stops right after the list is changed; continuing the for-each
                    // after remove and add would throw ConcurrentModificationException.
                    break;
                }
            }
        }

        // without such a number the stored order is home then mobile, so put mobile first
        if(!prefixFound && phoneNumberArray.size() > 1) {
            // Example: stored ["031234", "041234"] with no "05" prefix becomes ["041234",
            // "031234"], so index 0, read as mobile below, is the stored mobile number.
            Collections.swap(phoneNumberArray, 0, 1);
        }

        try {
            if(phoneNumberArray.size() > 1) {
                // Index 1 becomes home and index 0 becomes mobile. A one-element list sets only
                // mobile, and an empty list sets neither.
                c.setHomeNubmer(phoneNumberArray.get(1));
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        try {
            if(phoneNumberArray.size() > 0) {
                c.setMobileNumber(phoneNumberArray.get(0));
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            Crashlytics.logException(e);

        }

        return c;
    }


    /**
     * Writes {"phoneArray": [...]} as a single string. Index i of the JSON array matches index i
     * of the list, so the home-then-mobile order is kept.
     */
    public void setPhoneNumbers(ArrayList<String> phoneArray) {

        // add the array to key value pair json object
        JSONObject jsonObject = new JSONObject();
        JSONArray arr = new JSONArray();

        for(int i = 0; i < phoneArray.size(); i++) {
            try {
                arr.put(i, phoneArray.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        try {
            jsonObject.put("phoneArray", arr);
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // It goes through setPhoneJson, so an identical list re-serialised to the same text does
        // not raise the dirty flag.
        this.setPhoneJson(jsonObject.toString());
    }

    public List<Slide> getSlides() {
        return this.getList("slide");
    }

    public void setSlides(ArrayList<Slide> slides) {
        this.put("slide", slides);
    }

    public String getmPhotoUri() {
        return (String) this.get("photoUri");
    }

    /**
     * Returns "0" when the fetch fails with ParseException or IllegalStateException. It returns
     * null when the fetched object has no androidId.
     */
    public String getmAndroidId() {

        String androidId = "0";

        synchronized(lock) {

            try {
                // fetchIfNeeded may load the object from the server first, which blocks this
                // thread, so calls such as toString and debug can block as well.
                androidId = (String) this.fetchIfNeeded().get("androidId");
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                // keep the default id
            }
        }
        return androidId;
    }

    public void setmAndroidId(String androidId) {
        setStringValue("androidId", androidId);
    }

    public void setmPhotoUri(String photoUri) {
        setStringValue("photoUri", photoUri);
    }

    public String getLookUpId() {
        synchronized(lock) {
            return (String) this.get("lookupId");
        }
    }

    public String getWiserId() {
        return (String) this.get("objectId");
    }

    public void setWiserId(String wiserId) {
        setStringValue("wiserId", wiserId);
    }

    /**
     * A null key is ignored, so an existing lookup id is never cleared.
     */
    public void setLookUpId(String lookUpId) {
        if(lookUpId != null) {
            setStringValue("lookupId", lookUpId);
        }
    }

    public String getName() {
        synchronized (lock) {
            return (String) this.get("name");
        }
    }

    public void setName(String name) {
        if(name != null) {
            setStringValue("name", name);
        }
    }

    public String getPhoneJson() {
        return (String) this.get("phoneJson");
    }

    public void setPhoneJson(String phoneJson) {

        if(phoneJson != null) {
            setStringValue("phoneJson", phoneJson);
        }
    }

    public String getEmail() {
        return (String) this.get("email");
    }

    public void setEmail(String email) {
        setStringValue("email", email);
    }

    /**
     * Always returns a new list, empty when there is no JSON or when it cannot be parsed. Parse
     * failures are logged, not thrown.
     */
    public ArrayList<String> getPhoneNumbers() {
        ArrayList<String> phoneArray = new ArrayList<String>();
        try {
            String jsonString = this.getPhoneJson();
            if(jsonString != null) {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray jArray = jsonObject.getJSONArray("phoneArray");

                for(int i = 0; i < jArray.length(); i++) {
                    // JSON null entries, such as numbers stored as null by the constructor, come
                    // back as "". The list therefore holds no nulls, which equalLists needs for
                    // sorting.
                    phoneArray.add(jArray.isNull(i) ? "" : jArray.get(i).toString());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } catch(NullPointerException npe) {
            npe.printStackTrace();
            Crashlytics.logException(npe);
        }

        return phoneArray;
    }

    /**
     * Identity is the lookup key alone: false for a null argument or a null argument key, and
     * otherwise a string comparison with this object's key.
     */
    public boolean equalContact(ParseContact object) {

        if (object == null) {
            return false;
        }

        if(object.getLookUpId() == null) {
            return false;
        }

        if (this.getLookUpId().equals(object.getLookUpId())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every compared field must match, null matching only null. Phone numbers are compared without
     * regard to order.
     */
    public boolean equalContactWithFields(ParseContact object) {

        if (object == null) {
            return false;
        }

        String objectName = object.getName();
        String objectLookupId = object.getLookUpId();
        String objectEmail = object.getEmail();
        ArrayList<String> objectPhoneArray = object.getPhoneNumbers();
        String objectPhotoUri = object.getmPhotoUri();

        Log.w("slideResfresh", "objectName: " + objectName);
        Log.w("slideResfresh", "ThisName: " + this.getName());
        Log.w("slideResfresh", "ObjectLookupId: " + objectLookupId);
        Log.w("slideResfresh", "ThisLookupId: " + this.getLookUpId());
        Log.w("slideResfresh", "ObjectEmail: " + objectEmail);
        Log.w("slideResfresh", "ThisEmail: " + this.getEmail());
        Log.w("slideResfresh", "ObjectPhotoUri: " + objectPhotoUri);
        Log.w("slideResfresh", "ThisPhotoUri: " + this.getmPhotoUri());


        return isMatch(objectName, this.getName()) && isMatch(objectLookupId, this.getLookUpId()) &&
                isMatch(objectEmail, this.getEmail()) && equalLists(objectPhoneArray, this.getPhoneNumbers()) &&
                isMatch(objectPhotoUri, this.getmPhotoUri());
    }

    // if objectValue and thisValue are null then they are equal - return true
    // if one is null and the other is not then they arent equal - return false
    // if they are both not null then do a string compare - return true if strings are the same
    private boolean isMatch(String objectValue, String thisValue) {

        if(objectValue == null && thisValue == null) {
            return true;
        } else if((objectValue == null && thisValue != null) || (objectValue != null && thisValue == null)) {
            return false;
        } else {
            return (objectValue.equals(thisValue));
        }
    }

    /**
     * Example: ["a", "b"] and ["b", "a"] are equal because sorted copies are compared. Lists of
     * different sizes are never equal, and duplicates count.
     */
    public boolean equalLists(List<String> objectPhones, List<String> thisPhones)
    {
        if(objectPhones == null && thisPhones == null) {
            return true;
        }

        if((objectPhones == null && thisPhones != null) || (objectPhones != null && thisPhones == null)) {
            return false;
        } else if(objectPhones.size() != thisPhones.size()) {
            return false;
        }

        // Copies are sorted so the callers' lists keep their order.
        ArrayList<String> objectPhoneList = new ArrayList<String>(objectPhones);
        ArrayList<String> thisPhoneList = new ArrayList<String>(thisPhones);
        Collections.sort(objectPhoneList);
        Collections.sort(thisPhoneList);
        return objectPhoneList.equals(thisPhoneList);
    }

    public String toString() {
        return this.getName() + ", id: " + this.getLookUpId() + ", objectId: " + this.getObjectId() + ", androidId: " + this.getmAndroidId();
    }

    public void debug() {
        System.out.println("name: " + this.getName());
        System.out.println("objectId: " + this.getObjectId());
        System.out.println("lookupId: " + this.getLookUpId());
        System.out.println("androidId: " + this.getmAndroidId());
    }

    /**
     * Uses the lookup id as the image file name.
     */
    public void setImageFile(ContentResolver contentResolver) {
        setImageFile(this.getLookUpId(), this.getmPhotoUri(), contentResolver);
    }

    /**
     * Decodes the image at photoUri and stores PNG bytes under "imageFile" as fileName plus
     * ".png". The file is not saved here. A null uri or unreadable image leaves imageFile
     * unchanged.
     */
    public void setImageFile(String fileName, String photoUri, ContentResolver contentResolver) {
        Bitmap photo = null;
        try {
            photo = MediaStore.Images.Media.getBitmap(contentResolver, Uri.parse(photoUri));
        } catch (IOException e) {
            e.printStackTrace();
        } catch(NullPointerException npe) {
            npe.printStackTrace();
        }
        if (photo != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            photo = Bitmap.createScaledBitmap(photo, 100, 100, true);
            byte[] byteArray = stream.toByteArray();
            this.put("imageFile", new ParseFile(fileName + ".png" , byteArray));
        }
    }

    public void setContactImageFile(String fileName, String photoUri, final ContentResolver contentResolver) {
        Bitmap photo = null;
        try {
            photo = MediaStore.Images.Media.getBitmap(contentResolver, Uri.parse(photoUri));
        } catch (IOException e) {
            e.printStackTrace();
        } catch(NullPointerException npe) {
            npe.printStackTrace();
        }
        if (photo != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            final ParseFile imageFile = new ParseFile(fileName, byteArray);
            // The unsaved file is attached at once, and the callback below attaches it again only
            // after its upload succeeds; an upload failure is only printed.
            this.put("imageFile", imageFile);

            imageFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(com.parse.ParseException e) {

                    if(e == null) {
                        ParseContact.this.put("imageFile", imageFile);
                    } else {
                        e.printStackTrace();
                    }

                }

            });
        }
    }



    /**
     * Same PNG encoding as the file-loading variants but takes a ready bitmap and names the file
     * by the lookup id with no extension.
     */
    public void setImageBitmapToContact(Bitmap photo, String lookupId) {
        if (photo != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            photo = Bitmap.createScaledBitmap(photo, 100, 100, true);
            byte[] byteArray = stream.toByteArray();
            final ParseFile imageFile = new ParseFile(lookupId, byteArray);
            this.put("imageFile", imageFile);

            imageFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(com.parse.ParseException e) {

                    if(e == null) {
                        ParseContact.this.put("imageFile", imageFile);
                    } else {
                        e.printStackTrace();
                    }

                }

            });
        }
    }

    /**
     * Takes a Uri instead of a string. An IOException or OutOfMemoryError while decoding is logged
     * to Crashlytics and leaves imageFile unchanged.
     */
    public void setImageFile(String fileName, Uri photoUri, final ContentResolver contentResolver) {
        Bitmap photo = null;
        try {
            photo = MediaStore.Images.Media.getBitmap(contentResolver, photoUri);
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } catch (OutOfMemoryError error) {
            Crashlytics.logException(error);
        }
        if (photo != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            photo = Bitmap.createScaledBitmap(photo, 100, 100, true);
            byte[] byteArray = stream.toByteArray();
            final ParseFile imageFile = new ParseFile(fileName, byteArray);
            this.put("imageFile", imageFile);

            imageFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(com.parse.ParseException e) {

                    if(e == null) {
                        ParseContact.this.put("imageFile", imageFile);
                    } else {
                        e.printStackTrace();
                    }

                }

            });
        }
    }

    /**
     * The bitmap is scaled to 50 by 50 before PNG encoding, so the stored bytes are that size.
     * Nothing happens when no file exists at filePath.
     */
    public void setImageFileFromPath(String fileName, String filePath) {
        File imgFile = new  File(filePath);

        if(imgFile.exists()) {
            Bitmap photo = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()), 50, 50, true);

            if (photo != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                final ParseFile imageFile = new ParseFile(fileName, byteArray);
                this.put("imageFile", imageFile);

                imageFile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(com.parse.ParseException e) {

                        if(e == null) {
                            ParseContact.this.put("imageFile", imageFile);
                        } else {
                            e.printStackTrace();
                        }

                    }

                });
            }
        }
    }

    public ParseFile getImageFile() {
        return (ParseFile)this.get("imageFile");
    }

    /**
     * A null file is ignored so updateContact cannot clear an existing image. This put does not
     * raise the dirty flag.
     */
    public void setImageFile(ParseFile imageFile) {
        if(imageFile != null) {
            this.put("imageFile", imageFile);
        }
    }

    /**
     * Copies email, photo uri, phone JSON, image and name from another instance. Null values in
     * the source keep this object's values, and the lookup id and android id are not copied.
     */
    public void updateContact(ParseContact parseContact) {
        this.setEmail(parseContact.getEmail());
        this.setmPhotoUri(parseContact.getmPhotoUri());
        this.setPhoneJson(parseContact.getPhoneJson());
        this.setImageFile(parseContact.getImageFile());
        this.setName(parseContact.getName());
    }
}
