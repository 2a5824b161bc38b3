/*
 * Shows a live clock: the 12-hour hour, minutes, zero-padded seconds, AM/PM marker and a date line
 * with the weekday. onCreateView looks up the text views and starts a one-second CountDownTimer
 * whose ticks rewrite them all from the current time. onDestroyView cancels the timer, so ticks
 * never reach views that have been torn down.
 */
package com.valtazo.home.home.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtazo.home.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ClockDateFragment extends BaseFragment {
    private View mRootView;
    private CountDownTimer mTimer;
    TextView tvHour, tvMinutes, tvSec, tvDate,tvAMPM;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_clock_date, container, false);
        init();
        this.sendScreenAnalytics(this.getClass().getSimpleName());
        this.sendEventAnalytics("ClockDateScreen");
        return mRootView;
    }
    private void init(){
        tvHour = (TextView) mRootView.findViewById(R.id.tvHour);
        tvMinutes = (TextView) mRootView.findViewById(R.id.tvMinutes);
        tvSec = (TextView) mRootView.findViewById(R.id.tvSec);
        tvDate = (TextView) mRootView.findViewById(R.id.tvdate);
        tvAMPM= (TextView) mRootView.findViewById(R.id.tvAMPM);
        // A TextView has to be selected for marquee ellipsizing to scroll, which lets a long date
        // line move instead of being cut off.
        tvDate.setSelected(true);
        show();
    }
    private void show() {

            // Ticks every 1000 ms over 1,000,000,000 ms, about 11.6 days. onFinish starts a new
            // timer, so updates continue until the view is destroyed.
            mTimer = new CountDownTimer(1000000000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    Calendar c = Calendar.getInstance();
                    // hh gives a 12-hour, two-digit hour, so 13:05 shows as 01 with PM coming from
                    // the a pattern.
                    SimpleDateFormat timeFormat = new SimpleDateFormat("hh");
                    SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
                    SimpleDateFormat amPmFormat = new SimpleDateFormat("a");
                    tvHour.setText(timeFormat.format(c.getTime()));
                    tvMinutes.setText(minuteFormat.format(c.getTime()));
                    tvAMPM.setText(amPmFormat.format(c.getTime()));
                    // Seconds below ten get a leading zero, so 7 becomes 07 and matches the
                    // two-digit hour and minute fields.
                    tvSec.setText((c.get(Calendar.SECOND) < 10) ? "0" + c.get(Calendar.SECOND) :
                            "" + c.get(Calendar.SECOND));
                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE"); // the day of the week spelled out completely
                    String dayOfTheWeek = simpleDateformat.format(new Date());

                    // Builds month name, day, year, four spaces and then the weekday, with the
                    // month name in the device's default locale.
                    tvDate.setText(c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.YEAR) + "    " + dayOfTheWeek);

                }

                @Override
                public void onFinish() {
                    show();
                }

            }.start();
        }

    @Override
    public void onDestroyView() {
        // Cancelling stops further ticks. Clearing the field means a later show starts a fresh
        // timer and never reuses this one.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroyView();
    }

}
