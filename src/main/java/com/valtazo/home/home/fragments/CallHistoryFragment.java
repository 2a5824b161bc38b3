/*
 * Shows a list of call records and turns a tap on a row into an action. The host calls
 * onCallListLoaded with the records, which builds a fresh historyAdapter; the adapter is attached
 * at once if the list view exists, or later in onCreateView. Each record's type field drives both
 * the row layout and the click handling: type 0 rows get a contact photo and open the contact
 * screen on tap, type 1 rows hand their number to the host activity's callback, and types 3 and 4
 * are single-text separator and placeholder rows. The host activity must implement callback, or
 * onAttach throws.
 */
package com.valtazo.home.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valtazo.home.R;
import com.valtazo.home.activities.SingleContactActivity;
import com.valtazo.home.dialer.CallRecord;
import com.valtazo.home.people.utilities.ContactPhotoLoader;
import com.valtazo.home.util.Utils;
import com.valtazo.home.views.CustomTextView;

import java.util.ArrayList;

public class CallHistoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Implemented by the host activity; onItemClick hands it the phone number of a tapped type 1
     * row.
     */
    public interface callback {
        void onKnownNumberCallClicked(String number);
    }

    private ListView mList;
    private View mRootView;
    private historyAdapter mAdapter;
    private callback mListener;
    /**
     * Created once on the first attach and kept across later attaches.
     */
    private ContactPhotoLoader mContactPhotoLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.call_history_fragment, null);
        mList = (ListView) mRootView.findViewById(R.id.call_log_list);
        sendScreenAnalytics(this.getClass().getSimpleName());

        // onCallListLoaded may run before the view exists, so an adapter built then is attached
        // here once the list is inflated.
        if (mAdapter != null) {
            mList.setAdapter(mAdapter);
        }

        mList.setOnItemClickListener(this);

        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (mContactPhotoLoader == null) {
            mContactPhotoLoader = new ContactPhotoLoader(activity, activity.getBaseContext(), R.drawable.avatar_male2);
        }

        // Attaching to an activity that does not implement callback fails fast with
        // IllegalStateException.
        if (activity instanceof callback) {
            mListener = (callback) activity;
        } else {
            throw new IllegalStateException("Call history fragment requires callback activity");
        }
    }

    public void onCallListLoaded(ArrayList<CallRecord> calls) {
        mAdapter = new historyAdapter();
        mAdapter.setCalls(calls);
        // Before onCreateView the list is null; the adapter is then only stored and gets attached
        // when the view is created.
        if (mList != null) {
            mList.setAdapter(mAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on the record's type field as returned by the adapter; rows of types 2, 3 and
        // 4 match no case, so tapping them does nothing.
        switch (parent.getAdapter().getItemViewType(position)) {
            case 0: {
                Context context = parent.getContext();
                CallRecord record = ((CallRecord) parent.getItemAtPosition(position));

                // These stay empty when no contact matches the number, and the contact screen is
                // then started with empty extras.
                String contactId = "";
                String lookupKey = "";

                // PhoneLookup filters contacts by the encoded phone number, returning the lookup
                // key and row id of any match.
                Uri lookupUri = Uri.withAppendedPath(
                        ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(record.phoneNumber));
                Cursor cursor =
                        context.getContentResolver().query(lookupUri, new String[]{"lookup", "_id"}, null, null, null);

                if (cursor != null && cursor.moveToNext()) {
                    lookupKey = cursor.getString(cursor.getColumnIndex("lookup"));
                    contactId = cursor.getString(cursor.getColumnIndex("_id"));
                    cursor.close();
                }

                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, Uri.encode("" + lookupKey));
                // Runs the same number lookup again; when it finds a row, its id and lookup key
                // overwrite the values read above.
                Cursor c = context.getContentResolver().query(lookupUri, new String[]{"_id", "lookup"}, null, null, null);
                if (c.moveToNext()) {
                    contactId = c.getString(c.getColumnIndex("_id"));
                    lookupKey = c.getString(c.getColumnIndex("lookup"));
                }

                // The contact id and lookup key travel as string extras, alongside a flag marking
                // the launch as coming from this screen.
                Intent i = new Intent(context, SingleContactActivity.class);
                i.putExtra("android_id", contactId);
                i.putExtra("lookup_key", lookupKey);
                i.putExtra("homeScreenIcon", true);
                context.startActivity(i);
                sendEventAnalytics("CallHistory - Clicked known Number");
                break;
            }
            // The number goes to the activity's callback only when a listener is set; the
            // analytics event is sent either way.
            case 1: {
                if (mListener != null) {
                    CallRecord record = ((CallRecord) parent.getItemAtPosition(position));
                    mListener.onKnownNumberCallClicked(record.phoneNumber);
                }
                sendEventAnalytics("CallHistory - Clicked Unknown Number");
                break;
            }
        }
    }

    /**
     * Caches the child views of a call row so a recycled row does not repeat the findViewById
     * calls.
     */
    private class ViewHolder {
        public TextView name;
        public TextView number;
        public TextView direction;
        public TextView time;
        public ImageView direction_icon;
        public SimpleDraweeView avatar;
    }

    public class historyAdapter extends BaseAdapter {

        private ArrayList<CallRecord> calls;

        /**
         * The list is kept by reference, not copied, and notifyDataSetChanged makes an attached
         * ListView redraw with it.
         */
        public void setCalls(ArrayList<CallRecord> calls) {
            this.calls = calls;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // calls must be set before the ListView asks for a count; onCallListLoaded sets it
            // before attaching the adapter.
            return calls.size();
        }

        @Override
        public Object getItem(int i) {
            return calls.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            // Record types run from 0 to 4, so five view types let the ListView keep a separate
            // recycle pool for each layout.
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            return calls.get(position).type;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Holder stays null for separator and placeholder rows, which have no call row fields
            // to bind.
            ViewHolder holder = null;

            int type = getItemViewType(position);

            // type 3 is a section separator, type 4 a place holder; the rest are call rows
            if (view == null) {
                if (3 == type) {
                    view = getActivity().getLayoutInflater().inflate(R.layout.call_log_seperator, null);
                } else if (4 == type) {
                    view = getActivity().getLayoutInflater().inflate(R.layout.call_log_place_holder, null);
                } else {
                    view = getActivity().getLayoutInflater().inflate(R.layout.call_record_row, null);
                    holder = new ViewHolder();
                    holder.name = (TextView) view.findViewById(R.id.call_row_display_name);
                    holder.number = (TextView) view.findViewById(R.id.call_row_phone_number);
                    holder.direction = (TextView) view.findViewById(R.id.call_row_direction);
                    holder.avatar = (SimpleDraweeView) view.findViewById(R.id.call_row_avatar);
                    holder.time = (TextView) view.findViewById(R.id.call_row_time);
                    holder.direction_icon = (ImageView) view.findViewById(R.id.call_row_type_icon);
                    view.setTag(holder);

                    // Types 1 and 2 hide the number line. This runs only when a row is inflated,
                    // and recycled views come from the same type's pool, so they already have it
                    // hidden.
                    switch (getItemViewType(position)) {
                        case 1:
                        case 2:
                            holder.number.setVisibility(View.GONE);
                            break;
                    }
                }
            } else {
                holder = (ViewHolder) view.getTag();
            }

            CallRecord record = calls.get(position);

            if (type != 3 && type != 4) {
                holder.name.setText(record.displayName);
                holder.number.setText(record.phoneNumber);
                holder.time.setText(record.timeString);

                // Only incoming and outgoing get their own icon and label; any other CallLog
                // direction is shown as missed.
                int direction;
                if (record.direction == CallLog.Calls.INCOMING_TYPE) {
                    holder.direction_icon.setImageResource(R.drawable.incoming_call_icon);
                    direction = R.string.incoming_call;
                } else if (record.direction == CallLog.Calls.OUTGOING_TYPE) {
                    holder.direction_icon.setImageResource(R.drawable.ougoing_call_icon);
                    direction = R.string.outgoing_call;
                } else {
                    holder.direction_icon.setImageResource(R.drawable.missed_call_icon);
                    direction = R.string.missed_call;
                }
                holder.direction.setText(direction);
                // Only type 0 rows look for a contact photo; every other call row shows the
                // default avatar.
                if (record.type == 0) {
                    if (record.phoneNumber.equalsIgnoreCase("") && record.phoneNumber.equalsIgnoreCase(null)) {
                        Utils.setImageURI(R.drawable.avatar_male2, holder.avatar);
                    } else {
                        // When no contact id is found, the avatar is not set here and keeps
                        // whatever image the view already had.
                        String contactId = Utils.getContactIdFromNumber(getActivity(), record.phoneNumber);
                        if (!contactId.equalsIgnoreCase("")) {
                            // A contact without a photo gets a null URI and falls back to the
                            // default avatar.
                            Uri uri = Utils.getPhotoUri(getActivity(), Long.valueOf(contactId));

                            if (uri == null) {
                                Utils.setImageURI(R.drawable.avatar_male2, holder.avatar);
                            } else {
                                Utils.setImageURI(uri, holder.avatar);
                            }
                        }
                    }
                } else {
                    Utils.setImageURI(R.drawable.avatar_male2, holder.avatar);
                }
            } else if (type == 3 || type == 4) {
                // The separator and placeholder layouts are cast to CustomTextView, so their root
                // view must be that type; the record's displayName is their text.
                CustomTextView section_title = (CustomTextView) view;
                section_title.setText(record.displayName);
            }

            return view;
        }
    }
}
