package com.valtazo.home.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.valtazo.home.R;
import com.valtazo.home.dialer.CallRecord;
import com.valtazo.home.home.fragments.CallHistoryFragment;
import com.valtazo.home.home.fragments.DialerFragment;

import java.util.ArrayList;

/**
 * The dialer screen (the home slide's dialer tile, a companion without a phone number; no extras):
 * the call history above the keypad. A dialled number, or the row of a number that is not in the
 * contacts, is called; the row of a known contact opens its card (CallHistoryFragment).
 */
public class DialerActivity extends BaseActivity implements DialerFragment.callBack, CallHistoryFragment.callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded on every return, so a call just made is in the list.
        ((CallHistoryFragment) getSupportFragmentManager().findFragmentById(R.id.dialer_call_history))
                .onCallListLoaded(loadCalls());
    }

    @Override
    public void onCallClicked(String phoneNumber) {
        // An empty number places no call.
        if (!TextUtils.isEmpty(phoneNumber)) {
            onKnownNumberCallClicked(phoneNumber);
        }
    }

    @Override
    public void onKnownNumberCallClicked(String number) {
        try {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
        } catch (SecurityException ex) {
            Toast.makeText(this, "Permission to make calls has not been granted.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The call log, newest first. A number found in the contacts makes a contact row with the
     * contact's name, any other number a number row, a hidden number an unknown row.
     */
    private ArrayList<CallRecord> loadCalls() {
        ArrayList<CallRecord> calls = new ArrayList<>();
        Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE}, null, null,
                CallLog.Calls.DATE + " DESC");
        if (cursor == null) {
            return calls;
        }
        while (cursor.moveToNext()) {
            CallRecord record = new CallRecord();
            record.phoneNumber = cursor.getString(0);
            record.direction = cursor.getInt(1);
            record.timeStamp = cursor.getLong(2);
            record.timeString = DateUtils.formatDateTime(this, record.timeStamp,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
            if (TextUtils.isEmpty(record.phoneNumber)) {
                record.type = CallRecord.TYPE_UNKNOWN;
                record.displayName = getString(R.string.unknown_number);
            } else {
                record.displayName = getContactName(record.phoneNumber);
                record.type = record.displayName != null ? CallRecord.TYPE_KNOWN_CONTACT : CallRecord.TYPE_KNOWN_NUMBER;
                if (record.displayName == null) {
                    record.displayName = record.phoneNumber;
                }
            }
            calls.add(record);
        }
        cursor.close();
        return calls;
    }

    private String getContactName(String number) {
        String name = null;
        Cursor cursor = getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }
}
