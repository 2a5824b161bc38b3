/*
 * Runs the invite screen, which lists device contacts that have an email address. onCreate adds
 * InviteListFragment to the container under its class-name tag and then starts ListFetcher, which
 * reads contacts on a worker thread. When the read finishes, the list goes into the static
 * ContactListForInvite.list and the fragment found by that tag is told through listLoadListener.
 * Most FragmentHandler methods here are empty or return null. callFragment and replaceFragment
 * change fragments in the container, and inviteNewWiser passes the invite to Utils.inviteUser.
 * Both the back arrow and the back key finish the activity.
 */
package com.valtazo.home.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.parse.ParseUser;
import com.valtazo.home.ParseTools.ParseObjects.ContactListForInvite;
import com.valtazo.home.ParseTools.ParseObjects.Slide;
import com.valtazo.home.R;
import com.valtazo.home.home.application.FragmentHandler;
import com.valtazo.home.home.fragments.ChooseDestinationFragment;
import com.valtazo.home.home.fragments.InviteListFragment;
import com.valtazo.home.home.fragments.MainWisersListFragment;
import com.valtazo.home.util.Utils;
import com.valtazo.home.views.BaseTextView;

import java.util.ArrayList;

public class InviteWiserActivity extends BaseActivity implements FragmentHandler {
    public String TAG = InviteWiserActivity.class.getSimpleName();
    /**
     * Set in onPostExecute to the InviteListFragment found by tag, so that fragment must implement
     * this interface for the cast to hold.
     */
    private listLoadListener listLoadListener;


    protected OnBackPressedListener onBackPressedListener;

    public interface OnBackPressedListener {
        void doBack();
    }

    private BaseTextView actionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_wiser);
        sendScreenAnalytics(getClass().getSimpleName());
        actionBarTitle = (BaseTextView) findViewById(R.id.action_bar_wiser_name);
        actionBarTitle.setText(getString(R.string.invite_companion));
        // Added off the back stack, under the tag ListFetcher looks it up by.
        getSupportFragmentManager().beginTransaction().add(R.id.inviteContainer, InviteListFragment.newInstance(), InviteListFragment.class.getSimpleName()).commit();
        // The listener finishes on the first touch event it receives, which is the press itself,
        // and returns false so the event is not consumed.
        findViewById(R.id.action_bar_back_arrow).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });
        // Started after the fragment transaction is committed, so the tag lookup in onPostExecute
        // has a fragment to find.
        new ListFetcher().execute();
        sendEventAnalytics(InviteWiserActivity.class.getSimpleName());
    }

    /**
     * Called from ListFetcher.doInBackground, off the main thread. Without READ_CONTACTS it
     * returns an empty list. Otherwise it runs one email query per contact and keeps only contacts
     * with an email. If a contact has two email rows, a then b, the inner loop overwrites email
     * and the record keeps b.
     */
    public ArrayList<EmailName> getNameEmailDetails() {
        boolean contactsPermissionGranted = isPermissionGranted(this, Manifest.permission.READ_CONTACTS);
        ArrayList<EmailName> emlRecs = new ArrayList<EmailName>();
        if (contactsPermissionGranted) {
            ContentResolver cr = getContentResolver();
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null);

            // With zero rows the loop is skipped and the empty list is returned.
            if (cur.getCount() > 0) { // thats mean some resutl has been found
                // cur being the cursor run through the result and check if
                // cur.moveToNext (make sure that the next data set is exist).
                while (cur.moveToNext()) {
                    EmailName emlRec = new EmailName();
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    // using the ID from the global contact data to find the Email address
                    Cursor cur1 = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                    String email = null;
                    while (cur1.moveToNext()) {
                        email = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    }
                    // Closed on every pass, since one of these cursors is opened for each contact.
                    cur1.close();
                    if (email != null) {
                        emlRec.setEmail(email);
                    }
                    // Showing other details such as DISPLAY_NAME, and PHOTO_URI
                    String disName = cur.getString(
                            cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    if (disName != null) {
                        emlRec.setName(disName);
                    }
                    String disImageUri = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.PHOTO_URI));
                    if (disImageUri != null) {
                        emlRec.setImageUri(disImageUri);
                    }
                    // This is the only filter, so each returned record has a non-null email, while
                    // its name and image URI may still be null.
                    if (emlRec.getEmail() != null) {
                        emlRecs.add(emlRec);
                        Log.d(TAG, "adding: " + emlRec.getName() + ", email: " + emlRec.getEmail());
                    }

                }
            }
        }
        return emlRecs;
    }

    @Override
    public void doGmailLogin() {

    }

    @Override
    public GoogleApiClient getGoogleApiClient() {
        return null;
    }

    @Override
    public void showInviteDialog(ParseUser user, String wiserId) {

    }

    @Override
    public void dismissInviteDialog() {

    }

    @Override
    public void showSlideChooserDialog() {

    }

    @Override
    public void showDirectionBuilder(String originAddress, String destinationAddress, final ChooseDestinationFragment.ProgressBarVisibilityListener progressBarVisibilityListener) {

    }

    @Override
    public void initializeAdapterFromParse() {

    }

    @Override
    public void removeSlide(Slide slide) {

    }

    @Override
    public void addSlide(int slideTypeId, String slideImagePath) {

    }

    @Override
    public ArrayList<Slide> getCurrentSlides() {
        return null;
    }

    @Override
    public void refreshPagerSlides(String wiserId, Slide slide, String fragmentTag, int position) {

    }

    @Override
    public void refreshSlideData(String slideId, int slidePosition) {

    }

    /**
     * With a tag, the transaction is pushed on the back stack under that tag. A null tag adds the
     * fragment with no back-stack entry.
     */
    @Override
    public void callFragment(int container, Fragment fragmentToAdd, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction().add(container, fragmentToAdd, tag);
        if (tag != null) {
            fragmentTransaction.addToBackStack(tag).commit();
        } else {
            fragmentTransaction.commit();
        }

    }


    /**
     * Swaps the content of inviteContainer, tagged with the fragment's class name. Every fragment
     * except MainWisersListFragment gets the slide-in animation. commitAllowingStateLoss lets the
     * swap go through after state is saved. An IllegalStateException is logged to Crashlytics and
     * not rethrown.
     */
    @Override
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (!(fragment instanceof MainWisersListFragment)) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.fade_out_fast);
        }
        fragmentTransaction.replace(R.id.inviteContainer, fragment, fragment.getClass().getSimpleName());
        try {
            fragmentTransaction.commitAllowingStateLoss();

        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
            e.printStackTrace();

        }
    }

    @Override
    public String getCurrentWiserId() {
        return null;
    }

    @Override
    public void removeFragment(Fragment toBeRemoved) {

    }

    @Override
    public void showSlideRemoverDialog(ArrayList<Slide> currentSlides) {

    }

    @Override
    public void inviteNewWiser(String email, String phoneNumber, String wiserName, String defaultMessage) {
        Utils.inviteUser(this, email, phoneNumber, wiserName, defaultMessage);
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }


    @Override
    public void hideFoftKeaboard(View view) {

    }

    @Override
    public void refreshLocalSlide() {

    }

    @Override
    public void showWiserMenuChooserDialog() {

    }

    /**
     * Finishes directly, so back-stack entries added by callFragment are not popped one by one
     * first.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Plain holder for one contact row, filled by getNameEmailDetails. Fields are set only when
     * the queried value is non-null.
     */
    public class EmailName {
        public void setEmail(String email) {
            this.email = email;
        }

        String email;
        String name;

        public void setName(String name) {
            this.name = name;
        }

        public void setImageUri(String imageUri) {
            this.imageUri = imageUri;
        }

        String imageUri;

        public String getImageUri() {
            return imageUri;
        }

        public String getEmail() {
            return email;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * doInBackground runs on a worker thread. onPreExecute and onPostExecute run on the main
     * thread, where the fragment manager is touched.
     */
    private class ListFetcher extends AsyncTask<Void, Void, ArrayList<EmailName>> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(InviteWiserActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Fetching contacts");
            progressDialog.setCancelable(false);


        }

        @Override
        protected ArrayList<EmailName> doInBackground(Void... params) {
            ArrayList<EmailName> list = getNameEmailDetails();
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<EmailName> emailNames) {
            // Stored in the static field even when the fragment lookup below returns null.
            ContactListForInvite.list = emailNames;

            // Looks up the tag under which onCreate added the fragment. A replaced or removed
            // fragment yields null, and no callback is made.
            InviteListFragment fragment = (InviteListFragment) getSupportFragmentManager().findFragmentByTag(InviteListFragment.class.getSimpleName());
            if (fragment != null) {
                listLoadListener = fragment;
                listLoadListener.onContactDataFetched();
            }
            super.onPostExecute(emailNames);
        }
    }

    /**
     * Callback the list fragment implements to learn that ContactListForInvite.list has been
     * filled.
     */
    public interface listLoadListener {
        void onContactDataFetched();
    }
}
