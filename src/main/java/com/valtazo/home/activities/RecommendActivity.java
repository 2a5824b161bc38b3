/*
 * Reuses the rate layout as a "tell a friend" prompt by swapping its text and button label. The
 * action button stores a counter and a timestamp in the "wiser" preferences, opens a plain-text
 * share chooser and finishes. Events go through sendEventAnalytics.
 */
package com.valtazo.home.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtazo.home.R;

public class RecommendActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_us_layout);
        TextView textView = (TextView) findViewById(R.id.rate_us_text);
        textView.setText(R.string.tell_a_friend_dialog_text);
        TextView button = (TextView) findViewById(R.id.rate_us_action_btn);
        button.setText(R.string.share);
        sendScreenAnalytics(getClass().getSimpleName());
    }


    public void onCancel(View view) {
        sendEventAnalytics("RecommendedActivity - cancel clicked");
        finish();
    }

    /**
     * Shares the rate handler's name because the reused layout routes the action button to it.
     */
    public void onRateUs(View view) {
        SharedPreferences preferences = getSharedPreferences("wiser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("tell_a_friend_counter", 3);
        editor.putLong("launcher_since", System.currentTimeMillis());
        // commit writes synchronously, unlike the apply in the rate screen.
        editor.commit();

        sendEventAnalytics("RecommendActivity - recommend clicked");

        String tellAFriendString = getResources().getString(R.string.tell_a_friend_text);
        String subject = getResources().getString(R.string.tell_a_friend_subject);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, tellAFriendString);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.setType("text/plain");
        // createChooser makes the system show an app picker each time, titled with this literal
        // string.
        startActivity(Intent.createChooser(intent, "Recommend to"));
        sendEventAnalytics("RecommendedActivity - share_pressed");
        finish();
    }


}
