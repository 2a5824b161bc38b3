package com.valtazo.home.home.application;

import android.content.Context;
import android.database.Cursor;

import com.valtazo.home.ParseTools.ParseObjects.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ApplicationSlideManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static App app(String packageName) {
        App app = new App();
        app.setPackageName(packageName);
        app.setLabel(packageName);
        app.setClassName(packageName + ".Main");
        return app;
    }

    private List<String> packagesIn(String slideId) {
        List<String> packages = new ArrayList<>();
        Cursor cursor = ApplicationSlideManager.getCursorforAppsInSlide(context, slideId);
        while (cursor.moveToNext()) {
            packages.add(App.buildFromDb(cursor).getPackageName());
        }
        cursor.close();
        return packages;
    }

    @Test
    public void storesListsAndDeletesTheAppsOfOneSlide() {
        ApplicationSlideManager.insertItem(app("com.example.mail"), "0", context);
        ApplicationSlideManager.insertItem(app("com.example.maps"), "0", context);
        ApplicationSlideManager.insertItem(app("com.example.mail"), "1", context);
        assertEquals(List.of("com.example.mail", "com.example.maps"), packagesIn("0"));

        ApplicationSlideManager.deleteItem("com.example.mail", context, "0");

        assertEquals(List.of("com.example.maps"), packagesIn("0"));
        assertEquals(List.of("com.example.mail"), packagesIn("1"));
    }

    @Test
    public void anAppIsStoredOnceInASlide() {
        ApplicationSlideManager.insertItem(app("com.example.mail"), "0", context);
        ApplicationSlideManager.insertItem(app("com.example.mail"), "0", context);

        assertEquals(List.of("com.example.mail"), packagesIn("0"));
    }
}
