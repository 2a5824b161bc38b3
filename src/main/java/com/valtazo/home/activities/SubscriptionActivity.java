package com.valtazo.home.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.InAppBilling;
import com.valtazo.home.R;

/**
 * The subscription offer the upsell dialogs open (Utils, Subscribe button). Buying goes through
 * in-app billing; TinyDB "is_subscribed" is written only from billing's answer.
 */
public class SubscriptionActivity extends BaseActivity {

    private static final String SKU = "wiser_plus";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        sendScreenAnalytics(getClass().getSimpleName());

        findViewById(R.id.btnSubscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InAppBilling.purchase(SubscriptionActivity.this, SKU, new InAppBilling.Listener() {
                    @Override
                    public void onResult(boolean subscribed) {
                        tinyDB.putBoolean("is_subscribed", subscribed);
                        if (subscribed) {
                            finish();
                        } else {
                            Toast.makeText(SubscriptionActivity.this, R.string.subscription_not_completed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
