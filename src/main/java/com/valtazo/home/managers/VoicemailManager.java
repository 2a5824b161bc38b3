package com.valtazo.home.managers;

import android.content.Context;
import android.database.Cursor;
import android.provider.VoicemailContract.Voicemails;

/**
 * Simple class that queries the voicemail provider.
 */
public class VoicemailManager {

    /**
     * Column 0 is read by index below, so _ID must stay the first entry.
     */
    private static final String[] FULL_PROJECTION = {
            Voicemails._ID,
            Voicemails.HAS_CONTENT,
            Voicemails.NUMBER,
            Voicemails.DURATION,
            Voicemails.DATE,
            Voicemails.SOURCE_PACKAGE,
            Voicemails.SOURCE_DATA,
            Voicemails.IS_READ};

    public static int getUnreadVoicemailCount(Context context) {
        Cursor cursor = context.getContentResolver().query(
                Voicemails.CONTENT_URI,
                FULL_PROJECTION,
                Voicemails.SOURCE_DATA,
                null,
                null);

        // Stays 0 when the provider returns no cursor or no rows.
        int newCount = 0;

        if (cursor != null) {
            // only the first column of the first row is read
            if (cursor.moveToNext()) {
                newCount = cursor.getInt(0);
            }
            cursor.close();
        }

        return newCount;
    }
}
