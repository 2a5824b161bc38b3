package com.valtazo.home.activities;

import android.app.Application;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.valtazo.home.R;
import com.valtazo.home.util.TinyDB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    @After
    public void unpaid() {
        InAppBilling.setPaidForTest(false);
    }

    @Test
    public void subscribeGoesThroughBillingWhichLeavesTheAppUnsubscribed() {
        Application app = RuntimeEnvironment.getApplication();
        new TinyDB(app).putBoolean("is_subscribed", true);
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        assertEquals(app.getString(R.string.subscription_title), ((TextView) activity.findViewById(R.id.subscription_title)).getText().toString());

        activity.findViewById(R.id.btnSubscribe).performClick();

        assertFalse(new TinyDB(app).getBoolean("is_subscribed"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPaidAnswerSubscribesAndCloses() {
        InAppBilling.setPaidForTest(true);
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();

        activity.findViewById(R.id.btnSubscribe).performClick();

        assertTrue(new TinyDB(RuntimeEnvironment.getApplication()).getBoolean("is_subscribed"));
        assertTrue(activity.isFinishing());
    }
}
