package com.valtazo.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.valtazo.home.activities.NewHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command (outside the test run, asserts nothing): launches NewHomeActivity as
 * Android does on a fresh install (permissions granted, no account signed in, local mode), writes
 * PNGs of its window to target/start/ and prints what is on screen, first as it starts, then
 * paging right through every slide.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    private final File dir = new File("target/start");
    private NewHomeActivity activity;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // frames come as the clock moves, so the tiles' scrolling labels (marquee) don't spin forever
        ShadowChoreographer.setPaused(true);
        // Fresco without the native parts the host lacks, so the tiles show their images
        Fresco.shutDown();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());
        // what the phone has before the app runs: its permissions granted, a battery reading
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowSettings.setCanDrawOverlays(true);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, NewHomeActivity.class);
        activity = Robolectric.buildActivity(NewHomeActivity.class, launch).setup().get();
        // names Android can't grant (not in the manifest) come back denied, as on a phone
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = app.checkSelfPermission(request.requestedPermissions[i]);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        settle();
        dir.mkdirs();
        ViewPager pager = activity.findViewById(R.id.home_pager);
        show(pager, "start");
        int dialogs = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog:" + texts(dialog.getWindow().getDecorView()));
                png(dialog.getWindow().getDecorView(), "start-dialog" + ++dialogs);
                dialog.dismiss();
            }
        }
        while (pager.getCurrentItem() > 0) {
            activity.findViewById(R.id.home_left_btn).performClick();
            settle();
        }
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            if (page > 0) {
                activity.findViewById(R.id.home_right_btn).performClick();
                settle();
            }
            show(pager, "page" + page);
        }
    }

    /** Runs the main looper, lets background loads end and draws the window, as a screen does. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(50);
            draw(activity.getWindow().getDecorView());
        }
    }

    private void show(ViewPager pager, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        png(decor, name);
        int page = pager.getCurrentItem();
        System.out.println(name + ": page " + page + " of " + pager.getAdapter().getCount() + ", "
                + ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getClass().getSimpleName()
                + "\n  on screen:" + texts(decor) + "\n  png: " + new File(dir, name + ".png"));
    }

    private Bitmap draw(View view) {
        if (view.getWidth() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void png(View view, String name) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            draw(view).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the views a person sees (shown and inside the window). */
    private String texts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return "";
        }
        String texts = view instanceof TextView && ((TextView) view).getText().length() > 0
                ? " [" + ((TextView) view).getText() + "]" : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return texts;
    }
}
