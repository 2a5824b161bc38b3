/*
 * Wraps a Parse "setting" object whose fields hold battery, sound, wifi, gps, bluetooth,
 * brightness, font size, volume, charging and an id. Each public setter goes through a typed
 * private helper, which writes the field only when the value is absent or different. When it
 * writes, the helper logs the old and new values and raises an in-memory flag. Callers can run
 * many setters, read getSettingsChanged once, then clear the flag with resetSettingsChanged.
 * Getters cast the raw stored value; some turn a missing field into 0 or false, others let the
 * exception reach the caller.
 */
package com.valtazo.home.ParseTools.ParseObjects;

import android.util.Log;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("setting")
public class Setting extends ParseObject {
    private static String TAG = "Setting";
    /**
     * Lives only in this Java instance and is never written with put, so it is not saved and a
     * freshly created object starts false.
     */
    private boolean settingsChanged = false;
    private void setStringValue(String val, String key) {
        if (!has(key) || !get(key).equals(val)) {
            Log.d(TAG, key + " settings changed. Old value/New value: " + get(key) + " / " + val);
            settingsChanged = true;
            put(key, val);
        }
    }
    private void setIntValue(int val, String key) {
        // val is boxed to Integer before equals, so a stored Integer 5 with val 5 counts as
        // unchanged, while a stored value of another Number class never equals it and is
        // rewritten.
        if (!has(key) || !get(key).equals(val)) {
            Log.d(TAG, key + " settings changed. Old value/New value: " + get(key) + " / " + val);
            settingsChanged = true;
            put(key, val);
        }
    }
    private void setBooleanValue(boolean val, String key) {
        if (!has(key) || (getBoolean(key) != val)) {
            Log.d(TAG, key + " settings changed. Old value/New value: " + get(key) + " / " + val);
            settingsChanged = true;
            put(key, val);
        }
    }
    private void setDoubleValue(double val, String key) {
        // Compares numerically through getNumber, so a stored Integer 14 and a new 14.0 count as
        // equal and nothing is written.
        if (!has(key) || getNumber(key).doubleValue() != val) {
            Log.d(TAG, key + " settings changed. Old value/New value: " + get(key) + " / " + val);
            settingsChanged = true;
            put(key, val);

        }
    }

    private void setLongValue(long val, String key) {
        // Also compares numerically through getLong, unlike the equals test in setIntValue.
        if (!has(key) || getLong(key) != val) {
            Log.d(TAG, key + " settings changed. Old value/New value: " + get(key) + " / " + val);
            settingsChanged = true;
            put(key, val);
        }
    }

    public boolean getSettingsChanged() {
        return settingsChanged;
    }

    /**
     * Only clears the flag; values already put stay in the object.
     */
    public void resetSettingsChanged() {
        settingsChanged = false;
    }
    public int getBatteryPercent() {
        return (int) get("batteryPercent");
    }
    public void setBatteryPercent(int batteryPercent) {
        setIntValue(batteryPercent, "batteryPercent");
    }

    /**
     * Writes the wall-clock time in milliseconds to updatedAt; the new time normally differs from
     * the stored one, so each call marks the settings changed.
     */
    public void updatedAt() {
        setLongValue(System.currentTimeMillis(), "updatedAt");
    }

    public long getTimeUpdated() {
        return (long) get("updatedAt");
    }

    public int getSoundState() {
        // A missing field gives null, and unboxing it in the int cast throws NullPointerException,
        // caught here to return 0.
        try {
            return ((int) get("sound"));
        } catch (NullPointerException exc) {
            // value not set yet
            return 0;
        }
    }
    public void setSoundState(int status) {
        setIntValue(status, "sound");
    }

    public boolean isWifiOn(){
        try {
            return (boolean) get("wifi");
        } catch (NullPointerException exc) {
            return false;
        }
    }
    public void setWifi(boolean status) {
        setBooleanValue(status, "wifi");
    }

    /**
     * No try block here, so a missing gps field throws NullPointerException to the caller.
     */
    public boolean isGpsOn(){
        return (boolean) get("gps");
    }
    public void setGps(boolean status) {
        setBooleanValue(status, "gps");
    }

    public boolean isBluetoothOn(){
        try {
            return (boolean) get("bluetooth");
        } catch (NullPointerException exc) {
            return false;
        }
    }
    public void setBluetooth(boolean status) {
        setBooleanValue(status, "bluetooth");
    }

    public int getBrightness(){
        try {
            return ((int) get("brightness"));
        } catch (NullPointerException exc) {
            return 0;
        }
    }
    public void setBrightness(int level) {

            setIntValue(level, "brightness");

    }

    public void setAutoBrightness(boolean auto_brightness) {
        setBooleanValue(auto_brightness, "auto_brightness");
    }

    public boolean isAutoBrightness() {
        try {
            return ((boolean) get("auto_brightness"));
        } catch (NullPointerException exc) {
            return false;
        }
    }

    /**
     * With no stored value, instanceof is false for null and the double cast then throws, so 0 is
     * returned.
     */
    public double getFontSize(){
        // the value may be stored either as an Integer or as a Double
        if (get("fontSize") instanceof Integer) return ((int) get("fontSize"));
        try {
            return (double) get("fontSize");
        } catch (NullPointerException exc) {
            return 0;
        }
    }
    public void setFontSize(double fontSize) {
        setDoubleValue(fontSize, "fontSize");
    }

    public void setDefaultFontSize(double defaultFontSize) {
        setDoubleValue(defaultFontSize, "defaultFontSize");
    }

    public int getVolume() {
        // Checks for null before the cast instead of catching, giving 0 when volume is unset.
        return get("volume")!=null?((int) get("volume")):0;
    }

    public void setVolume(int volume) {
        setIntValue(volume, "volume");
    }
    public String getWiserId() {
        return (String) get("wiser_id");
    }

    public void setWiserId(String id) {
        setStringValue(id, "wiser_id");
    }

    public void setIsCharging(boolean isCharging) {
        setBooleanValue(isCharging, "charging");
    }
}
