/*
 * Decides whether to give a short vibration by mapping a vibrate-mode string to yes or no,
 * consulting the ringer mode for the silent setting. UIUVibrate stores the context in a static
 * field before calling getVibrateMode, which needs it only for the ringer check.
 */
package com.valtazo.home.utilities;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class VibrationManager {


    public static final String VIBRATE_MODE = "Vibrate_Mode";
    public static final String VIBRATE_ALWAYS_MODE = "Vibrate_Always_Mode";
    public static final String VIBRATE_SILENT_MODE = "Vibrate_Silent_Mode";

    public static final String VIBRATE_NEVER_MODE = "Vibrate_Never_Mode";

    public static final String SHARED_VIBRATE_PREFRENCE_NAME = "Share_Vibrate_Prefrence_Name";


    public static Vibrator myVib;
    private static long vibrateTime = 100;
    /**
     * If getVibrateMode reaches the ringer check before any UIUVibrate call, this is null; the
     * resulting exception is caught and the method returns false.
     */
    private static Context mContext;

    public static void UIUVibrate(Context context) {

        mContext = context;

        if (getVibrateMode()) {
            myVib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            myVib.vibrate(vibrateTime);
        }
    }
    /**
     * Never-mode returns false and always-mode true; silent-mode yields true only when the ringer
     * is silent. Any other mode string, or any exception, gives false.
     */
    public static boolean getVibrateMode()  {
        boolean vibrate = false;
        try {
            String prefMode = "";
            Log.i("VibrationManager", "Vibrate Mode: " + prefMode);

            if (prefMode.equals(VIBRATE_NEVER_MODE)) {
                return false;
            } else if (prefMode.equals(VIBRATE_ALWAYS_MODE)) {
                return true;
            } else if (prefMode.equals(VIBRATE_SILENT_MODE)) {
                AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                switch (am.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:

                        // Falls through into the normal case, which only breaks.
                        vibrate = true;
                    case AudioManager.RINGER_MODE_NORMAL:
                        //Normal mode
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        //vibrate mode
                        break;
                }


            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            Log.e("StatsManager", "Error in getCollectStaticMode");

        }

        return vibrate;

    }

}
