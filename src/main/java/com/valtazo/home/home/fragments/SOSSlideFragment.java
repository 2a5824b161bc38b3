/*
 * Runs the SOS slide of the home screen: it lists emergency contacts, lets the user add or remove
 * them, and on an SOS texts each contact the current location and then phones them one by one.
 * Contacts live in a local SOS table when the slide is local and in a server-side slide object
 * otherwise. Both paths produce Item objects whose Bundle carries the photo URI, ids and first
 * phone number. Location comes from the fused provider and is kept in mLocation for the text. A
 * call-state listener drives the calling: after each call ends it checks the call log and dials
 * the next number while the last outgoing call lasted zero seconds, and a timer ends each call
 * after 20 seconds.
 */
package com.valtazo.home.home.fragments;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_CALL_LOG;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.valtazo.home.ParseTools.ComplicatedCallBack;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.Invitation;
import com.valtazo.home.ParseTools.ParseObjects.ParseContact;
import com.valtazo.home.ParseTools.ParseObjects.Slide;
import com.valtazo.home.ParseTools.SimpleCallback;
import com.valtazo.home.R;
import com.valtazo.home.activities.BaseActivity;
import com.valtazo.home.activities.SOSListActivity;
import com.valtazo.home.activities.SingleContactActivity;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.home.database.DBHelper;
import com.valtazo.home.home.database.SOSSlidesDataBase;
import com.valtazo.home.home.utilities.ContactUtils;
import com.valtazo.home.people.utilities.BitmapCache;
import com.valtazo.home.people.utilities.ContactPhotoLoader;
import com.valtazo.home.permissions.PermissionResult;
import com.valtazo.home.util.Utils;
import com.valtazo.home.views.RoundedImageWithText;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SOSSlideFragment extends EditableHomeSFragment {
    /**
     * Bundle keys shared by item extras and by the intents sent to the contact screen; PARAM_PHOTO
     * holds downloaded image bytes rather than a path.
     */
    private static final String PARAM_PHOTO = "imageFile";
    private static final String PARAM_PHOTO_URI = "photo_uri";
    private static final String PARAM_ANDROID_ID = "android_id";
    private static final String PARAM_LOOKUP_ID = "lookup_key";
    private static final String PARAM_NUMBERS = "numbers";
    private static final String PARAM_PARSE_ID = "parseId";

    /**
     * Request code for the contact picker; onActivityResult matches it, and code 99 triggers a
     * plain refresh instead.
     */
    private static final int PEOPLE_PICK_MODE = 10;
    static final String TAG = SOSSlideFragment.class.toString();
    private String mSlideId = "";
    private String mSlideType = "0";
    /**
     * Duration column of the newest outgoing call in the call log, as text; null means it has not
     * been read yet or no outgoing call was found.
     */
    private String lastCallDuration;
    private PhoneStateChangeListener pscl;
    private TelephonyManager tm;
    /**
     * Index into numbers of the next contact to dial during an SOS run. It is static, so every
     * instance of this fragment shares it, and onSOSCalling resets it to zero.
     */
    public static int callCount;
    private Runnable runnable;
    private Handler handler = new Handler();
    /**
     * Contacts from a status-1 slide answer, compared against later answers so that an unchanged
     * list is not rebuilt.
     */
    private ArrayList<ParseContact> cachedContacts;
    /**
     * Current slide items. onAddClicked counts them for the subscription limit and onSOSCalling
     * reads phone numbers from them, so each loader replaces or refills this list.
     */
    private ArrayList<EditableHomeItem> itemsArray = new ArrayList<>();
    private CountDownTimer countDownTimer;
    /**
     * Latest known position, set by the last-location lookup or by the update callback; sendSMS
     * sends nothing while it is null.
     */
    private Location mLocation;
    private Dialog customDialog;
    private String mSlideNo, mSlideName;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    /**
     * Phone numbers of the items at the moment SOS was started, dialed in order by the call-state
     * listener.
     */
    ArrayList<String> numbers;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The superclass call comes first because it builds mRootView and the header views that
        // initSlide writes to.
        super.onCreateView(inflater, container, savedInstanceState);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        mSlideParseId = getArguments().getString("parseSlideId");
        Log.d("slideAddBug", "sos slide, mSlideParseId: " + mSlideParseId);
        initSlide();
        String[] permissions = new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};

        // Location is fetched only once both location permissions are held. When the user denies
        // them nothing is retried here, so mLocation stays null and the SOS texts are skipped.
        if (((BaseActivity) getActivity()).isPermissionsGranted(getActivity(), permissions)) {
            getLastLocation();
            initLocation();
        } else {
            ((BaseActivity) getActivity()).askCompactPermissions(permissions, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    getLastLocation();
                    initLocation();
                }

                @Override
                public void permissionDenied() {

                }

                @Override
                public void permissionForeverDenied() {

                }
            });
        }

        sendScreenAnalytics(this.getClass().getSimpleName());
        // Creates the SOS table before any loader queries it.
        DBHelper.createSOSTable(mContext);

        return mRootView;
    }

    private void initLocation() {
        // Only the last fix of each batch is kept. startLocationUpdates registers this callback
        // and does nothing until this field has been set.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }

                mLocation = locationResult.getLastLocation();

            }
        };
    }

    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        // One-off read of the cached fix; a null answer keeps any earlier value of mLocation.
        if (getActivity() == null) {
            return;
        }

        // The task library drops an activity-bound listener when that activity stops, so a late
        // answer does not reach a stopped screen.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            mLocation = location;
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled picker leaves the slide unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PEOPLE_PICK_MODE) {
                // Leaves edit mode so that taps on the updated list open contacts instead of
                // deleting them, because onItemsClicked checks this toggle.
                if (mEditToggleButton.isChecked()) {
                    mEditToggleButton.setChecked(false);
                }
                final String lookupKey = data.getStringExtra("lookup");
                final String androidId = data.getStringExtra(PARAM_ANDROID_ID);
                // The picker returns the slide's local id, type and name, which replace the values
                // from initSlide; getParseId then reports this local id.
                mSlideId = data.getStringExtra("local_id");
                mSlideType = data.getStringExtra("slide_type");
                mSlideName = data.getStringExtra("slide_name");

                Log.d("slideAddBug", "mSlideParseId: " + mSlideParseId);

                if(mSlideParseId == null){
                    Log.d("push","the slide id is null");
                }

                final Contact contact = ContactUtils.
                        buildContactFromDb(androidId, lookupKey, getActivity());


                Log.w("slideAddBug", " sos local mSlideId: " + getArguments().get("localSlideId"));
                Log.w("slideAddBug", " sos local mSlideId: " + mSlideId);

                // The contact is written to the local SOS table only when the fragment was created
                // with local slide id "0". The server path below may delete this row again when
                // the save fails or the contact is a duplicate.
                if ("0".equals(getArguments().get("localSlideId"))) {
                    SOSSlidesDataBase.insertItem(contact, mContext);
                }

                Log.d("alex", "is local: " + isLocal());

                // A local slide is simply reloaded from the table; otherwise the contact is
                // mirrored into a server contact and attached to the slide.
                if (isLocal()) {
                    super.reloadItemsFromDb();
                } else {
                    setRefreshing(true);
                    // The server contact is keyed by the current user's id and the device lookup
                    // key, the pair the lookup below uses to find an existing copy.
                    final ParseContact con = new ParseContact();
                    con.setWiserId(ParseUser.getCurrentUser().getObjectId());
                    con.setEmail(contact.getEmail());
                    con.setName(contact.getDisplayName());
                    ParseApi.setPhoneNumbers(con, contact.getMobileNumber(), contact.getHomeNumber());

                    // The image file is built from the local photo URI through the content
                    // resolver only when the device contact has a photo.
                    if (contact.getPhotoUri() != null) {
                        con.setmPhotoUri(contact.getPhotoUri());
                        con.setImageFile(con.getObjectId(), con.getmPhotoUri(), getActivity().getContentResolver());
                    }
                    con.setLookUpId(contact.getLookupKey());
                    con.setmAndroidId(contact.getAndroidID());

                    // An existing server contact is reused. A new one is saved first, and if the
                    // save fails the user sees an alert and the local row is removed, so the two
                    // stores agree.
                    ParseApi.getContactBywiserIdAndLookupId(con, new SimpleCallback<ParseContact>() {
                        @Override
                        public void onDone(ParseContact pobj) {
                            if (pobj == null) {
                                con.mySaveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e != null) {
                                            Log.e(TAG, "error adding contact to slide, result was null");
                                            Utils.showAlert(getActivity(), getString(R.string.email_validation_error), getResources().getColor(R.color.sos_slide_title_color));
                                            SOSSlidesDataBase.deleteItem(contact.getLookupKey(), mContext);
                                        } else {
                                            Log.d(TAG, "added: " + con.getName());
                                            addContactToSlide(con);
                                        }
                                    }
                                });

                            } else {
                                addContactToSlide(pobj);
                            }
                        }
                    });

                }
                // After a contact is added the tip is hidden and the edit toggle is shown, and the
                // localChangesMade flag records that the slide was edited.
                mTipTextView.setVisibility(View.GONE);
                mEditToggleButton.setVisibility(View.VISIBLE);
                PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .edit().putBoolean("localChangesMade", true).commit();
            } else if (requestCode == 99) {
                Log.d("refreshTest", "refreshing");
                refreshSlide();
            }
        }
    }

    /**
     * Attaches a saved server contact to this slide, then notifies companions and refreshes. A
     * "contactsExists" answer shows an alert and removes the local row added in onActivityResult;
     * a null answer ends the flow silently.
     */
    public void addContactToSlide(ParseContact con) {
        sendAnalytics("SOSSlide - added contact to SOS");
        ParseApi.addContactToSlide(con, mSlideParseId, new SimpleCallback<String>() {
            @Override
            public void onDone(String pobj) {
                if (pobj != null) {
                    if (pobj.equals("contactsExists")) {
                        Utils.showAlert(getActivity(), getString(R.string.this_contact_already_exists_in_this_slide), getResources().getColor(R.color.sos_slide_title_color));
                        SOSSlidesDataBase.deleteItem(con.getLookUpId(), mContext);
                        return;
                    }
                } else {
                    return;
                }
                Log.d("alex", "add contact result: " + pobj);
                // Each invitation with status 0 gets an update push carrying mSlideId; the pushes
                // are attempted only while the network is reachable.
                if (Utils.isNetworkAvailable(getActivity()))
                    ParseApi.getInvitatioData(new SimpleCallback<ArrayList<Invitation>>() {
                        @Override
                        public void onDone(ArrayList<Invitation> pobj) {
                            if (pobj != null && pobj.size() > 0) {

                                for (final Invitation invitation : pobj) {
                                    if (invitation.getStatus().intValue() == 0) {
                                        JSONObject object = ParseApi.createUpdateRequestObject(mSlideId, 1, "", getString(R.string.wiser_updated), true);
                                        ParseApi.push(invitation.getCompanionID(), null, object, new SimpleCallback<String>() {
                                            @Override
                                            public void onDone(String pobj) {
                                                Log.d(TAG, "push sent: " + pobj + ", to: " + invitation.getCompanionID());
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
                Log.d("saveOfflineTest", "check network");
                // The refresh reloads the slide from the server, so it is skipped offline.
                if (Utils.isNetworkAvailable(getActivity())) {
                    Log.i("saveOfflineTest", "refresh");
                    refreshSlide();
                }
            }
        });
    }

    @Override
    protected ArrayList<EditableHomeItem> loadItemsInBg() {
        if (getActivity() == null) {
            return null;
        }

        Cursor cur;
        try {
            cur = SOSSlidesDataBase.getCursorforSOSInSlide(mContext);
        } catch (NullPointerException e) {
            return null;
        }
        // itemsArray is refilled alongside the returned list, which keeps the count used by
        // onAddClicked and the numbers used by onSOSCalling in line with the local table.
        itemsArray.clear();
        ArrayList<EditableHomeItem> items = new ArrayList<>(cur.getCount());
        while (cur.moveToNext()) {
            Contact contact = SOSSlidesDataBase.cursorToItem(cur);
            // Each stored row is rebuilt from the device contacts, so names, photos and numbers
            // reflect the current address book.
            Contact c = ContactUtils.
                    buildContactFromDbForHomeSOSSlide(contact.getLookupKey(),
                            contact.getAndroidID(), mContext);
            // An entry whose rebuilt contact has no lookup key is handed to deleteItem and left
            // out of the list.
            if (c.getLookupKey() == null) {
                SOSSlidesDataBase.deleteItem(c.getLookupKey(), mContext);
                continue;
            }
            Item item = new Item();
            String title = c.getDisplayName();
            // Only the first word is shown, so "Ann Marie Lee" becomes "Ann". A name that starts
            // with a space has indexOf 0, fails the > 0 test and is kept whole.
            if (!TextUtils.isEmpty(title) && title.indexOf(" ") > 0) {
                String[] titleParts = {title.substring(0, title.indexOf(" "))};
                title = titleParts[0];
            }
            item.title = title;
            final Bundle b = new Bundle();
            b.putString(PARAM_PHOTO_URI, c.getPhotoUri());
            b.putString(PARAM_ANDROID_ID, c.getAndroidID());
            b.putString(PARAM_LOOKUP_ID, c.getLookupKey());
            // Only the mobile number is stored, and onSOSCalling texts and dials this number.
            b.putString(PARAM_NUMBERS, c.getMobileNumber());
            item.bundle = b;
            items.add(item);
            itemsArray.add(item);
        }
        cur.close();
        if (items == null) {
            return new ArrayList<>();
        }

        return items;
    }

    private ContactPhotoLoader loader;

    @Override
    protected void loadItemsFromParseInBg(final SimpleCallback<ArrayList<EditableHomeItem>> callback) {
        Log.d("refresh", "load items from back with id contacts: " + mSlideParseId);
        itemsArray = new ArrayList<>();
        if (getActivity() == null) {
            return;
        }

        // cachedContacts is emptied before the request, so a comparison only sees a cache filled
        // by an earlier answer to this same request.
        cachedContacts = new ArrayList<>();
        // Without a server slide id, the callback gets an empty list at once.
        if (getArguments().getString("parseSlideId") == null) {
            Log.d("push", "Slide ID was null empty list was returned");
            callback.onDone(itemsArray);
            return;
        }
        ParseApi.getSlide(getActivity(), mSlideParseId, new ComplicatedCallBack<Slide>() {
            @Override
            public void onDone(Slide result, int status, boolean isFirstTime) {
                // Answers that arrive after the fragment has left its activity are dropped.
                if (!isAdded()) {
                    return;
                }
                // A missing slide with a known id is treated as deleted on the server, and the
                // host removes this slide; no callback is made in that case.
                if (result == null && mSlideParseId != null) {
                    Log.e("cachTest", "slide is null and id is not");
                    mActivityListener.deleteCurrentSlide(mSlideParseId);
                    return;
                }

                if (result == null) {
                    callback.onDone(null);
                    Log.e("cachTest", "slide apps is null");
                    return;
                }

                // A slide named "error" ends the load without a callback.
                if (result.getName().equals("error")) {
                    Log.e("cachTest", "slide apps is ERROR");
                    return;
                }
                List<ParseContact> contacts = result.getList("contacts");

                if (contacts == null) {
                    contacts = new ArrayList<ParseContact>();
                }

                List<ParseContact> checkedContacts = ParseApi.verifyListIntegrity(contacts);
                // contacts missing a wiser id or lookup id are added to the device
                for (ParseContact contact : checkedContacts) {
                    if (contact.get("wiserId") == null || contact.getLookUpId() == null) {
                        ParseApi.addNonLocalContactsToDevice(getActivity(), contact);
                    }
                }
                Log.i("cachTest", "response: " + status);
                Log.i("cachTest", "contacts: " + checkedContacts.size());

                boolean same=true;
                // Example: the cache holds 2 contacts and the next answer has the same 2, so same
                // stays true and the method returns. With 3 contacts the sizes differ and the list
                // is rebuilt. Two empty lists also count as the same, but the > 0 test lets them
                // through, so the callback still receives an empty list.
                if (status == 1) {
                    cachedContacts = Utils.copyList((ArrayList<ParseContact>) checkedContacts);
                } else {
                    if(cachedContacts.size() == checkedContacts.size()){
                        same = true;
                    }else {
                        same = false;
                    }
                    Log.d("slideResfresh","same: " + same);
                    // Contacts are compared position by position, so the same contacts in another
                    // order count as a change.
                    for (int i = 0; i < cachedContacts.size(); i++) {

                        if (same) {
                            Log.d("slideResfresh","cachedContacts: " + cachedContacts.get(i).getmPhotoUri());
                            Log.d("slideResfresh","contacts: " + checkedContacts.get(i).getmPhotoUri());
                            Log.d("slideResfresh","is " + checkedContacts.get(i).getName() + " equal: " + cachedContacts.get(i).getName() + " - " + checkedContacts.get(i).equalContactWithFields(cachedContacts.get(i)));
                            if (!checkedContacts.get(i).equalContact(cachedContacts.get(i))) {
                                same = false;
                            }
                        } else {
                            break;
                        }
                    }
                    Log.d("slideResfresh","same: " + same);
                    if (same && checkedContacts.size()>0) {
                        return;
                    }
                }
                Log.d("slideResfresh","getSlideDetails");
                getSlideDetails(checkedContacts, callback);
            }
        });
    }

    @Override
    protected void loadItemsOfflineFromParseInBg(final SimpleCallback<ArrayList<EditableHomeItem>> callback,
                                                 final ParseObject changedContact, final boolean isAdded) {
        final ParseContact contact = (ParseContact) changedContact;
        Log.d("loadItemsOffline", "loadItemsOfflineFromParseInBg changedContact: " + contact.getName());
        // Working on a copy leaves lists already handed to callbacks unchanged by the add or
        // remove below.
        itemsArray = new ArrayList<>(itemsArray);
        if (getActivity() == null) {
            return;
        }

            if (getArguments().getString("parseSlideId") == null) {
                Log.d("push", "Slide ID was null empty list was returned");
                callback.onDone(itemsArray);
                return;
            }
            // The slide's contacts are fetched, but only a null check is made on the answer. A
            // null result ends the update without a callback, and the returned list itself is
            // never read.
            ParseApi.getContactsBySlide(getActivity(), getArguments().getString("parseSlideId"), new SimpleCallback<List<ParseContact>>() {
                @Override
                public void onDone(final List<ParseContact> result) {
                    if (result != null) {
                        if (isAdded) {
                            Log.d("imageTest", "getSlideDetails 293");
                            Log.d("imageTest", "parseSlideId: " + getArguments().getString("parseSlideId"));
                            Item item = new Item();
                            String title = contact.getName();
                            if (!TextUtils.isEmpty(title) && title.indexOf(" ") > 0) {
                                String[] titleParts = {title.substring(0, title.indexOf(" "))};
                                title = titleParts[0];
                            }
                            item.title = title;
                            final Bundle b = new Bundle();
                            b.putString(PARAM_PHOTO_URI, contact.getmPhotoUri());
                            b.putString(PARAM_ANDROID_ID, contact.getmAndroidId());
                            b.putString(PARAM_LOOKUP_ID, contact.getLookUpId());
                            b.putString(PARAM_PARSE_ID, contact.getObjectId());
                            // Only the first stored phone number is kept for texting and calling;
                            // a contact with no number gets no number key.
                            if (contact.getPhoneNumbers().size() > 0) {
                                b.putString(PARAM_NUMBERS, contact.getPhoneNumbers().get(0));
                            }
                            // The image bytes arrive later in the same Bundle, possibly after the
                            // callback has already received the list. Anything reading the photo
                            // key sees them only once the download has finished.
                            if (contact.getImageFile() != null) contact.getImageFile().getDataInBackground(new GetDataCallback() {
                                @Override
                                public void done(byte[] data, ParseException e) {
                                    if (e == null) {
                                        b.putByteArray(PARAM_PHOTO, data);
                                    } else {
                                        e.printStackTrace();
                                        Log.e("errorcode", e.getCode() + "");
                                        Crashlytics.logException(e);
                                    }
                                }
                            });
                            item.bundle = b;
                            itemsArray.add(item);
                            callback.onDone(itemsArray);
                            Log.e("push", "got contact: " + title + " from server");
                        } else {
                            // Removal matches each item's stored server id against the changed
                            // contact's object id; if several items match, the last one found is
                            // removed.
                            EditableHomeItem deleteItem = null;
                            for (EditableHomeItem  e: itemsArray) {
                                if(e.getExtra().get("parseId")
                                        .equals(changedContact.getObjectId())){
                                    deleteItem = e;
                                }
                            }
                            if(deleteItem!=null) {
                                itemsArray.remove(deleteItem);
                            }
                            callback.onDone(itemsArray);
                        }
                    }
                }
            });


    }


    /**
     * Turns server contacts into items, replacing itemsArray, and always calls back, with an empty
     * list when there are none. Unlike the local and single-contact paths, it uses the full name
     * as the title.
     */
    private void getSlideDetails(List<ParseContact> result, final SimpleCallback<ArrayList<EditableHomeItem>> callback) {

        sendAnalytics("SOSSlide - sos loading");
        Log.d("cachTest", "getSlideDetails contacts: " + mSlideParseId);
        itemsArray = new ArrayList<>();

        if (result.size() > 0) {
            for (final ParseContact contact : result) {
                Item item = new Item();
                String title = contact.getName();
                item.title = title;
                final Bundle b = new Bundle();
                b.putString(PARAM_PHOTO_URI, contact.getmPhotoUri());
                b.putString(PARAM_ANDROID_ID, contact.getmAndroidId());
                b.putString(PARAM_LOOKUP_ID, contact.getLookUpId());
                b.putString(PARAM_PARSE_ID, contact.getObjectId());
                if (contact.getPhoneNumbers().size() > 0) {
                    b.putString(PARAM_NUMBERS, contact.getPhoneNumbers().get(0));
                }
                Log.i("slideRefresh", "contact.getmPhotoUri(): " + contact.getmPhotoUri());
                Log.i("slideRefresh", "contact : " + contact.getName());
                // A failed download is printed, logged with its code and reported to Crashlytics;
                // the item then has no photo bytes and is shown with its URI or the default
                // avatar.
                ParseFile file = contact.getImageFile();
                if (file != null) {
                    file.getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] data, ParseException e) {
                            if (e == null) {
                                b.putByteArray(PARAM_PHOTO, data);
                            } else {
                                e.printStackTrace();
                                Log.e("errorcode", e.getCode() + "");
                                Crashlytics.logException(e);
                            }
                        }
                    });
                }
                item.bundle = b;
                itemsArray.add(item);
                Log.e("cacheTest", "got contact: " + title + " from server");
            }
        }
        Log.w("callbackTest", "sos callback called");
        callback.onDone(itemsArray);
    }


    @Override
    protected void onAddClicked() {
        // Free users may keep only one SOS contact. With one or more items and no subscription
        // flag, the upgrade dialog is shown instead of the picker.
        if (itemsArray.size() >= 1 && !tinyDB.getBoolean("is_subscribed", false)) {
            Utils.showWiserPLUSSOSDialog(getActivity());
        } else {
            // While a refresh is running the picker is not opened.
            if (isRefreshing()) {
                Utils.stopWiserService(getActivity());
                return;
            }
            // isFirstRun defaults to true, so until that preference is written the picker gets
            // local id "0" and the applications slide name. After that it gets this slide's
            // current id and name.
            boolean isFirstRun = PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getBoolean("isFirstRun", true);
            Intent in = new Intent(mContext, SOSListActivity.class);
            in.putExtra("pick_mode", true);
            if (isFirstRun) {
                in.putExtra("local_id", "0");
                in.putExtra("slide_name", getString(R.string.home_item_applications));
            } else {
                in.putExtra("local_id", mSlideId);
                in.putExtra("slide_name", mSlideName);
            }

            // Type 9 is the same value initSlide stores in mSlideType.
            in.putExtra("slide_type", String.valueOf(9));
            startActivityForResult(in, PEOPLE_PICK_MODE);
        }
        // The service is stopped once on every path, because the refreshing branch stops it before
        // it returns.
        Utils.stopWiserService(getActivity());

    }

    @Override
    public String getParseId() {
        Log.d("push", "id: " + mSlideId);
        return mSlideId;
    }

    @Override
    protected void onSOSCalling() {
        sendAnalytics("SOSSlide - sos calling all contacts");
        lastCallDuration = null;
        numbers = new ArrayList<>();
        for (EditableHomeItem item : itemsArray) {
            numbers.add(item.getExtra().getString(PARAM_NUMBERS));
        }
        for (String num : numbers) {
            // Each text is sent only when a location is already known; otherwise sendSMS only sets
            // up the location callback.
            sendSMS("" + num);
        }
        callCount = 0;
        pscl = new PhoneStateChangeListener();
        tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // Calls start from the listener, not here. Its isCalling flag starts true, so the first
        // idle report places the call to the first number.
        tm.listen(pscl, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void startTimer() {
        // Counts down 20000 ms with 1000 ms ticks. The ticks do nothing, and at 20 seconds
        // whatever call is active is ended, which produces the idle state the listener reacts to.
        countDownTimer = new CountDownTimer(20000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                declinePhone();
                countDownTimer.cancel();
            }
        };
        countDownTimer.start();


    }

    // Ends the current call through the hidden ITelephony interface via reflection
    private void declinePhone() {

        // A proxy for the hidden ServiceManager is built around a fresh local Binder. The "phone"
        // service binder is fetched from it and wrapped by the first nested class of ITelephony,
        // and endCall is invoked on the result. Any failure, such as a missing class or a refused
        // call, is only printed, and the call keeps running.
        try {

            String serviceManagerName = "android.os.ServiceManager";
            String serviceManagerNativeName = "android.os.ServiceManagerNative";
            String telephonyName = "com.android.internal.telephony.ITelephony";

            Class<?> telephonyClass;
            Class<?> telephonyStubClass;
            Class<?> serviceManagerClass;
            Class<?> serviceManagerNativeClass;

            Method telephonyEndCall;
            Object telephonyObject;
            Object serviceManagerObject;

            telephonyClass = Class.forName(telephonyName);
            telephonyStubClass = telephonyClass.getClasses()[0];
            serviceManagerClass = Class.forName(serviceManagerName);
            serviceManagerNativeClass = Class.forName(serviceManagerNativeName);

            Method getService_Temp = serviceManagerClass.getMethod("getService", String.class);
            Method tempInterfaceMethod = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);
            Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");

            serviceManagerObject = tempInterfaceMethod.invoke(null, tmpBinder);
            IBinder retbinder = (IBinder) getService_Temp.invoke(serviceManagerObject, "phone");
            Method serviceMethod = telephonyStubClass.getMethod("asInterface", IBinder.class);

            telephonyObject = serviceMethod.invoke(null, retbinder);
            telephonyEndCall = telephonyClass.getMethod("endCall");
            telephonyEndCall.invoke(telephonyObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears lastCallDuration and reads it again from the call log. With the permission already
     * held the read happens at once; otherwise it happens only after the user grants it, and the
     * call listener sees null until then.
     */
    public void LastCallDuration() {
        lastCallDuration = null;
        if (getActivity() == null) {
            return;
        }

        if (((BaseActivity) getActivity()).isPermissionGranted(getActivity(), READ_CALL_LOG)) {
            readCallLog();
        } else {
            ((BaseActivity) getActivity()).askCompactPermission(READ_CALL_LOG, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    readCallLog();
                }

                @Override
                public void permissionDenied() {

                }

                @Override
                public void permissionForeverDenied() {

                }
            });
        }

    }

    private void readCallLog() {
        // Rows come newest first. The first outgoing row sets lastCallDuration and later rows are
        // skipped. Newer incoming or missed rows are passed over, so the result is always the
        // newest outgoing call.
        Cursor mCallCursor = getActivity().
                getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, android.provider.CallLog.Calls.DATE + " DESC");
        while (mCallCursor.moveToNext()) {
            if (lastCallDuration == null) {
                int duration = mCallCursor.getColumnIndex(CallLog.Calls.DURATION);
                int type = mCallCursor.getColumnIndex(CallLog.Calls.TYPE);
                int mnumber = mCallCursor.getColumnIndex(CallLog.Calls.NUMBER);
                int date = mCallCursor.getColumnIndex(CallLog.Calls.DATE);
                String Number = mCallCursor.getString(mnumber);
                int callType = Integer.parseInt(mCallCursor.getString(type));
                String callDate = mCallCursor.getString(date);
                Date callDayTime = new Date(Long.valueOf(callDate));
                long callDayT = callDayTime.getTime();
                switch (callType) {
                    case android.provider.CallLog.Calls.OUTGOING_TYPE:
                        lastCallDuration = mCallCursor.getString(duration);
                        break;
                }
            }
        }
        mCallCursor.close();
    }


    /**
     * With no fix yet, the location callback is created and the text to this number is dropped, so
     * an SOS started before any fix sends no texts.
     */
    private void sendSMS(String phoneNumber) {
        sendAnalytics("SOSSlide - sos send sms");

        if (mLocation == null) {
            initLocation();
            return;
        }
        // The message is the alert string plus a maps query link built from latitude and
        // longitude, for example ending in ?q=52.5,13.4. divideMessage splits it into parts that
        // each fit a single SMS, and the parts go out as one multipart text.
        String sms = getString(R.string.alert_message) + " http://maps.google.com/?q=" + mLocation.getLatitude() + "," + mLocation.getLongitude();
        SmsManager smsM = SmsManager.getDefault();
        ArrayList<String> parts = smsM.divideMessage(sms);
        smsM.sendMultipartTextMessage(phoneNumber, null, parts, null, null);
    }

    @Override
    protected void onItemsClicked(final Bundle data) {


        if (mEditToggleButton.isChecked()) {
            // isDeleting blocks further deletes until the current one has finished, so fast
            // repeated taps remove one contact at a time.
            if (!isDeleting) {
            isDeleting = true;
            sendAnalytics("SOSSlide - sos deleted");
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .edit().putBoolean("localChangesMade", true).commit();
            Log.d("showPopTest", "changes made 398? " + PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getBoolean("localChangesMade", false));
            // A local slide deletes the table row and reloads. A server slide first removes the
            // contact by lookup key, then deletes the local row, notifies companions with status 0
            // invitations and refreshes.
            if (isLocal()) {
                SOSSlidesDataBase.deleteItem(data.getString(PARAM_LOOKUP_ID), mContext);
                isDeleting = false;
                reloadItemsFromDb();
            } else {
                ParseApi.removeContactFromSlide(data.getString(PARAM_LOOKUP_ID), mSlideParseId, new SimpleCallback<String>() {
                    @Override
                    public void onDone(String pobj) {

                        SOSSlidesDataBase.deleteItem(data.getString(PARAM_LOOKUP_ID), mContext);
                        isDeleting = false;
                        ParseApi.getInvitatioData(new SimpleCallback<ArrayList<Invitation>>() {
                            @Override
                            public void onDone(ArrayList<Invitation> pobj) {
                                if (pobj != null && pobj.size() > 0) {

                                    for (final Invitation invitation : pobj) {
                                        if (invitation.getStatus().intValue() == 0) {
                                            JSONObject object = ParseApi.createUpdateRequestObject(mSlideId, 1, "", getString(R.string.wiser_updated), true);
                                            ParseApi.push(invitation.getCompanionID(), null, object, new SimpleCallback<String>() {
                                                @Override
                                                public void onDone(String pobj) {
                                                    Log.d(TAG, "push sent: " + pobj + ", to: " + invitation.getCompanionID());
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        });
                        refreshSlide();
                    }
                });

            }
            }
        } else {
            final Intent in = new Intent(mContext, SingleContactActivity.class);
            in.putExtra(PARAM_LOOKUP_ID, data.getString(PARAM_LOOKUP_ID));
            in.putExtra(PARAM_ANDROID_ID, data.getString(PARAM_ANDROID_ID));
            in.putExtra(PARAM_PARSE_ID, data.getString(PARAM_PARSE_ID));
            in.putExtra("homeScreenIcon", false);
            // NEW_TASK together with CLEAR_TASK starts the detail screen in a fresh task, clearing
            // whatever that task held; a start rejected with IllegalStateException is logged to
            // Crashlytics.
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            try {
                startActivity(in);
            } catch (IllegalStateException i) {
                Crashlytics.logException(i);
            }

        }
        Utils.stopWiserService(getActivity());
    }


    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).initInApp();
        if (pulsator != null) {
            pulsator.stop();
        }
        if(mLocation == null){
            String[] permissions = new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};

            if (((BaseActivity) getActivity()).isPermissionsGranted(getActivity(), permissions)) {
                startLocationUpdates();
            }

        }
    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        // Updates are requested every 30 s, and at most every 10 s, with high accuracy.
        // mLocationCallback must already exist, which requires initLocation to have run.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(30000);
        mLocationRequest.setFastestInterval(10000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if (mFusedLocationClient != null && mLocationCallback != null) {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback,
                    null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    private void stopLocationUpdates() {
        if (mFusedLocationClient != null && mLocationCallback != null) {

            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (tm != null && pscl != null) {
            tm.listen(pscl, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    protected void configureViewItem(final RoundedImageWithText view) {
        if (isDetached()) {
            return;
        }
        if (isLocal()) {
            try {
                Bundle b = (Bundle) view.getTag();
                String path = b.getString(PARAM_PHOTO_URI);
                if (!TextUtils.isEmpty(path)) {
                    Utils.setImageURI(Uri.parse(path), view.getImage());
                } else {
                    Utils.setImageURI(R.drawable.avatar_male2, view.getImage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } else {
            try {
                final Bundle tagBundle = (Bundle) view.getTag();
                final String photoUri = tagBundle.getString(PARAM_PHOTO_URI);

                Log.d("hasUri", "photoUri: " + photoUri);
                if (photoUri != null) {
                    // When the server contact has no image file yet, one is built from the local
                    // photo URI and saved. When it has one, its URL is loaded into the view once
                    // the answer arrives.
                    ParseApi.getContact(tagBundle.getString(PARAM_PARSE_ID), new SimpleCallback<ParseContact>() {
                        @Override
                        public void onDone(final ParseContact result) {
                            if (getActivity() != null
                                    && result.getImageFile() == null) {
                                result.setImageFile(result.getObjectId(), photoUri, getActivity().getContentResolver());
                                result.mySaveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            Log.d("imageTest", "Success");
                                        } else {
                                            Log.d("imageTest", e.getMessage());

                                        }
                                    }
                                });
                            } else {
                                if (getActivity() != null
                                        && result.getImageFile().getUrl() != null) {
                                    Utils.setImageURI(Uri.parse(result.getImageFile().getUrl()), view.getImage());
                                }
                            }

                        }
                    });
                }
                // The default avatar and then the local URI, or without one the downloaded photo,
                // are shown right away. The server answer above may replace them later.
                Utils.setImageURI(R.drawable.avatar_male2, view.getImage());
                BitmapCache bitmapCache = BitmapCache.getInstance();
                if(photoUri != null){
                    Utils.setImageURI(Uri.parse(photoUri), view.getImage());

                }else {
                    // Without a local URI, the downloaded bytes are decoded through the shared
                    // bitmap cache; while the download has not finished, the default avatar stays.
                    final byte[] f = tagBundle.getByteArray(PARAM_PHOTO);
                    if (f != null) {
                        bitmapCache.loadByteArrayToBitmapAndSaveInCache(new BitmapCache.BitmapWorkerListener() {
                            @Override
                            public void onJobDone(ImageView imageView, Bitmap result) {
                                imageView.setImageBitmap(result);
                            }
                        }, view.getImage(), tagBundle.getString(PARAM_PHOTO_URI), f);
                    } else {
                        Utils.setImageURI(R.drawable.avatar_male2, view.getImage());
                    }
                }
            } catch (Exception e) {
                Log.d("Caught Exception: ", e.getMessage());
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }


    /**
     * Opens the URI through the content resolver and decodes the stream; a missing file or a null
     * stream yields null.
     */
    public static Bitmap getContactBitmapFromURI(Context context, Uri uri) {
        InputStream input = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (input == null) {
            return null;
        }
        return BitmapFactory.decodeStream(input);
    }

    /**
     * Reads the slide's display arguments. slide_name falls back to the SOS string, the header
     * title is always the SOS string, and mSlideId starts as the server slide id.
     */
    private void initSlide() {
        mSlideName = (String) getArguments().get("slide_name");
        if (mSlideName == null) {
            mSlideName = getString(R.string.sos);
        }
        mTitle.setText(R.string.sos);
        mSlideNo = (String) getArguments().get("slide_no");
        mSubTitle.setText(mSlideNo);
        setHeaderBackground(R.color.sos_slide_title_color);

        mSlideId = getArguments().getString("parseSlideId");
        mSlideType = String.valueOf(9);
    }


    @Override
    protected String getToolTipText() {
        // A detached fragment returns an empty tip instead of reading resources from a host it no
        // longer has.
        if (isDetached()) {
            return "";
        }
        return getResources().getString(R.string.sos_text_2);
    }

    /**
     * Plain holder for one slide entry: title is the shown name, and bundle holds the extras read
     * back on click, in configureViewItem and during SOS.
     */
    public class Item implements EditableHomeItem {
        public String title;
        public Bundle bundle;

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public Bundle getExtra() {
            return bundle;
        }

    }

    /**
     * Drives the sequential dialing. isCalling marks that a call is in progress or that dialing
     * has not started yet, so only an idle report after such a state schedules the next step.
     */
    private class PhoneStateChangeListener extends PhoneStateListener {
        private boolean isCalling = true;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (isCalling) {
                        // after a call ends, dial the next number unless the last outgoing call was answered
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // The call log is read only after at least one call has been
                                // placed.
                                if (callCount > 0) {
                                    LastCallDuration();
                                }
                                boolean dialed = false;
                                try {
                                    // Example with three numbers: the first idle report dials
                                    // index 0. If that call's logged duration is "0" or unknown,
                                    // index 1 is dialed next; if it is "45", nothing is dialed and
                                    // the listener is unregistered. After index 2, get(3) throws,
                                    // which is caught and ends the run the same way.
                                    if (callCount == 0 || lastCallDuration == null || lastCallDuration.equals("0")) {
                                        Intent intent = new Intent(Intent.ACTION_CALL);
                                        intent.setData(Uri.parse("tel:" + numbers.get(callCount)));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        callCount++;
                                        startTimer();
                                        dialed = true;
                                    }
                                } catch (IndexOutOfBoundsException ignored) {
                                }

                                // Clearing isCalling makes the listener ignore further idle
                                // reports until an off-hook state sets it again.
                                tm.listen(pscl, dialed ? PhoneStateListener.LISTEN_CALL_STATE : PhoneStateListener.LISTEN_NONE);
                                isCalling = false;
                            }
                        };
                        // The step runs 1500 ms after the idle report; the runnable stored here is
                        // the one onDestroyView removes.
                        handler.postDelayed(runnable, 1500);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // While a call is active, audio switches to in-call mode with the speaker on,
                    // and isCalling is set so that the next idle report counts as the end of this
                    // call.
                    AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setSpeakerphoneOn(true);
                    isCalling = true;
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }


    @Override
    protected int getNumOfItemsInSlide() {
        // Fixed number of item slots this slide reports to the base class.
        return 4;
    }


    @Override
    protected void listItemsLoaded() {
    }
}
