package com.valtazo.home.managers;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingDataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theCompanionsSettingsReachTheDevice() throws Exception {
        SettingData.setBluetoothOnOff(true);
        SettingData.setVolume(context, 3);
        SettingData.setBrightnessLevel(context, 200);
        SettingData.setAutoBrigthness(context, true);
        SettingData.setWifiConnected(context, false);
        SettingData.setSoundState(context, AudioManager.RINGER_MODE_VIBRATE);

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(200, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertFalse(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }
}
