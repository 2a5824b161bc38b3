package com.valtazo.home.receivers;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.parse.ParseUser;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.ParseContact;
import com.valtazo.home.ParseTools.SimpleCallback;
import com.valtazo.home.activities.BaseActivity;
import com.valtazo.home.people.utilities.AndroidContactLoader;
import com.valtazo.home.permissions.PermissionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device contacts in the background, then fetches the current user's server contacts and
 * runs SyncContactsTask to add or update, remove, then delete duplicates, in that order.
 */
public class UpdateContactsInServer extends AsyncTask<Void, Void, ArrayList<ParseContact>> {

    private static final String TAG = UpdateContactsInServer.class.getSimpleName();

    Cursor cursor;

    @Override
    protected ArrayList<ParseContact> doInBackground(Void... events) {
        final ArrayList<ParseContact> mPeopleList = new ArrayList<ParseContact>();

        Log.i("contactChangeTest", "doInBackground");
        // context must be a BaseActivity; this cast sits outside the try, so a ClassCastException
        // here is not caught.
        if(((BaseActivity) context).isPermissionGranted(context, Manifest.permission.READ_CONTACTS)) {
            cursor = AndroidContactLoader.getAllContacts(context);
        }else {
            ((BaseActivity) context).askCompactPermission(Manifest.permission.READ_CONTACTS, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    //permission granted
                    cursor = AndroidContactLoader.getAllContacts(context);
                }

                @Override
                public void permissionDenied() {
                    //permission denied
                }

                @Override
                public void permissionForeverDenied() {
                    //permission forever denied
                }
            });
        }


        // If permission was requested above, cursor is only assigned when the callback fires, and
        // an empty list is returned while it is still null.
        try {
            if (cursor != null) {
                // looping through all rows and adding to list
                while (cursor.moveToNext()) {
                    ParseContact contact = new ParseContact(cursor, context);
                    // The contact gets the user's id only when someone is logged in.
                    if (ParseUser.getCurrentUser() != null) {
                        contact.setWiserId(ParseUser.getCurrentUser().getObjectId());
                    }
                    // Adding contact to list
                    mPeopleList.add(contact);
                }
                // This throws when no user is logged in; the catch below still leads to returning
                // the full list.
                Log.d("contactChangeTest", "user?: "+ ParseUser.getCurrentUser().getObjectId());
            }

            // return people list
            return mPeopleList;

        } catch (Exception e) {
            e.printStackTrace();
        } catch (IncompatibleClassChangeError e) {
        } finally {
            // Runs on every path, including the early return, so the cursor is always closed once
            // read.
            if (cursor != null) {
                cursor.close();
            }
        }
        return mPeopleList;
    }

    private Context context;

    public UpdateContactsInServer(Context context){
        this.context = context;
    }

    @Override
    protected void onPostExecute(final ArrayList<ParseContact> localList) {
        try {

            // A NullPointerException from a missing user is swallowed below, so no sync starts in
            // that case.
            ParseApi.getAllWiserContacts(ParseUser.getCurrentUser().getObjectId(), new SimpleCallback<List<ParseContact>>() {
                @Override
                public void onDone(List<ParseContact> parseList) {
                    if(parseList!=null) {
                        SyncContactsTask task = new SyncContactsTask(context);
                        // The server list goes first and the local list second, matching params[0]
                        // and params[1] in SyncContactsTask. SERIAL_EXECUTOR runs one sync task at
                        // a time.
                        task.executeOnExecutor(SERIAL_EXECUTOR, (ArrayList<ParseContact>) parseList, localList);
                    }else{
                        Log.d("contactChangeTest","parseList is null");
                        ContactChangeObserver.getInstance().setFinishedWorking();
                    }
                }
            });

        }catch (NullPointerException e){

        }

    }

    /**
     * Server contacts with no local match under equalContact are removed. The duplicate pass runs
     * next either way: after the removal callback, or at once when there is nothing to remove.
     */
    private void syncRemovedContacts(final List<ParseContact> parseList, final ArrayList<ParseContact> localList) {
        ArrayList<ParseContact> removeList = new ArrayList<>();

        for (ParseContact parseContact: parseList){
            boolean found = false;
            for (ParseContact localContact : localList) {
                if (localContact.equalContact(parseContact)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                removeList.add(parseContact);
            }
        }


        if(removeList.size() > 0) {
            ParseApi.removeAllContacts(removeList, new SimpleCallback<String>() {
                @Override
                public void onDone(String s) {
                    syncRemovedDoubleContacts(parseList, localList);
                }
            });
        }else{
            syncRemovedDoubleContacts(parseList, localList);
        }
    }

    /**
     * For each local contact, collects the server entries matching under equalContactWithFields.
     */
    private void syncRemovedDoubleContacts(final List<ParseContact> parseList, final ArrayList<ParseContact> localList) {
        for (ParseContact participant : localList) {
            ArrayList<ParseContact> l = new ArrayList<>();
            for(ParseContact contact: parseList){
                if (participant.equalContactWithFields(contact)) {
                    l.add(contact);
                }
            }
            Log.e("DoubleContacts", "/"+l.size());

            // keep the first duplicate, delete the rest
            for (int i = l.size()-1; i>0; i--){
                l.get(i).deleteInBackground();
            }
        }
    }

    private void syncUpdatedContacts(List<ParseContact> parseList, ArrayList<ParseContact> localList) {
        ArrayList<ParseContact> updatedList = new ArrayList<>();

        boolean found;
        for (ParseContact participant : localList) {
            found = false;
            for (ParseContact localContact : parseList) {
                if (participant.equalContact(localContact)
                        && participant.getLastEdited().getTime() > localContact.getUpdatedAt().getTime()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                updatedList.add(participant);
            }
        }
    }

    /**
     * A local contact with no server match is added. A matched server copy is updated only when
     * the local lastEdited is later than the server updatedAt, e.g. 2000 ms against 1500 ms.
     */
    private void syncAddedContacts(final List<ParseContact> parseList, final ArrayList<ParseContact> localList) {
        ArrayList<ParseContact> updatedList = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();

        boolean found;
        for (ParseContact participant : localList) {
            found = false;
            for (ParseContact localContact : parseList) {
                if (participant.equalContact(localContact)) {
                    found = true;
                    if (participant.getLastEdited().getTime() > localContact.getUpdatedAt().getTime()) {
                        Log.d("Edit", "-"+localContact.getName());
                        localContact.updateContact(participant);
                        updatedList.add(localContact);
                    }
                    // Only the first matching server contact is compared; any further matches are
                    // left to the duplicate pass.
                    break;
                }
            }
            if (!found) {
                Log.d("Add", "-"+participant.getName());
               updatedList.add(participant);
            }
        }
        for(ParseContact contact: updatedList){
            // Image files are attached only to contacts that have a photo URI.
            if (contact.getmPhotoUri()!=null) {
                contact.setImageFile(contentResolver);
            }
        }
        //save all updated or added contacts
        if(updatedList.size()>0) {
            ParseApi.saveAllContacts(updatedList, new SimpleCallback<String>() {
                @Override
                public void onDone(String s) {
                    syncRemovedContacts(parseList, localList);
                }
            });
        }else{
            syncRemovedContacts(parseList, localList);
        }
    }

    /**
     * Runs the add, remove and duplicate chain off the main thread. It returns null, and
     * onPostExecute adds nothing.
     */
    class SyncContactsTask extends AsyncTask<ArrayList<ParseContact>, Void, List<ParseContact>> {

        private static final String TAG = "SyncContactsTask";

        private final Context context;

        public SyncContactsTask(Context context) {
            this.context = context;
        }

        @Override
        protected List<ParseContact> doInBackground(ArrayList<ParseContact>... params) {
            final List<ParseContact> parseList = params[0];
            final ArrayList<ParseContact> localList = params[1];

            syncAddedContacts(parseList, localList);


            return null;
        }


        @Override
        protected void onPostExecute(List<ParseContact> contacts) {
            super.onPostExecute(contacts);

        }

    }
}
