package com.valtazo.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.parse.Parse;
import com.parse.ParseObject;
import com.valtazo.home.ParseTools.ParseObjects.Slide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WiserAppTest {

    @Test
    public void startsWithParseAndFresco() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WiserApp);
        assertNotNull(Parse.getApplicationContext());
        assertTrue(ParseObject.create("slide") instanceof Slide);
        assertTrue(Fresco.hasBeenInitialized());
    }
}
