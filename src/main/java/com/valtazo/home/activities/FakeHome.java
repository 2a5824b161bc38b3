/*
 * Declares an Activity subclass with no members, relying entirely on inherited behavior.
 */
package com.valtazo.home.activities;

import android.app.Activity;

public class FakeHome extends Activity {}
