package com.valtazo.home.Services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valtazo.home.R;
import com.valtazo.home.activities.NewHomeActivity;

/**
 * A floating home button drawn over the app in front (needs the draw-over-apps permission that
 * NewHomeActivity.callWiserHomeService asks for). A tap brings NewHomeActivity back; the button
 * goes when the service stops (NewHomeActivity.onStart, Utils.stopWiserService, ...).
 */
public class WiserHomeService extends Service {

    private WindowManager mWindowManager;
    private ImageView mHomeButton;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mHomeButton = new ImageView(this);
        mHomeButton.setImageResource(R.drawable.wiser_icon);
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WiserHomeService.this, NewHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mWindowManager.addView(mHomeButton, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWindowManager.removeView(mHomeButton);
    }
}
