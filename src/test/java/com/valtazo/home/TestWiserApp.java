package com.valtazo.home;

import com.facebook.soloader.SoLoader;

/**
 * Test harness: Robolectric uses "Test" + the manifest's application class when it exists. Fresco
 * loads native code through SoLoader, which has to be in test mode under Robolectric before
 * WiserApp initialises Fresco.
 */
public class TestWiserApp extends WiserApp {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
