package com.valtazo.home.managers;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Applies the device settings a companion chose (the server's Setting) to this device. Volume is
 * the ring volume in the ring stream's steps, brightness the screen brightness 0-255, sound state
 * an AudioManager ringer mode (0 silent, 1 vibrate, 2 normal). Brightness needs the write-settings
 * permission NewHomeActivity asks for first.
 */
public class SettingData {

    public static void setBluetoothOnOff(boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (on) {
            adapter.enable();
        } else {
            adapter.disable();
        }
    }

    public static void setVolume(Activity activity, int volume) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
    }

    public static void setBrightnessLevel(Activity activity, int level) {
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, level);
    }

    public static void setAutoBrigthness(Activity activity, boolean auto) {
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                auto ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public static void setWifiConnected(Activity activity, boolean on) {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(on);
    }

    public static void setSoundState(Activity activity, int ringerMode) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(ringerMode);
    }
}
