package com.valtazo.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.soloader.SoLoader;
import com.parse.Parse;
import com.valtazo.home.ParseTools.ParseObjects.ContactListForInvite;
import com.valtazo.home.ParseTools.ParseObjects.User;
import com.valtazo.home.ParseTools.TaskManager;
import com.valtazo.home.Services.WakefulIntentService;
import com.valtazo.home.activities.ContactListActivity;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.activities.SOSListActivity;
import com.valtazo.home.database.DBManager;
import com.valtazo.home.home.application.CachedImageDownloader;
import com.valtazo.home.home.fragments.HelperFragment;
import com.valtazo.home.home.fragments.HomeMenuFragment;
import com.valtazo.home.home.fragments.MainWisersListFragment;
import com.valtazo.home.home.fragments.SOSSlideFragment;
import com.valtazo.home.home.fragments.SlideRemoverFragment;
import com.valtazo.home.managers.NotificationManger;
import com.valtazo.home.people.CurrentContact;
import com.valtazo.home.people.utilities.BitmapCache;
import com.valtazo.home.people.utilities.ImageFactory;
import com.valtazo.home.receivers.ContactChangeObserver;
import com.valtazo.home.util.Utils;
import com.valtazo.home.util.WiserListCache;
import com.valtazo.home.utilities.PeopleConnector;
import com.valtazo.home.utilities.VibrationManager;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Test harness: Robolectric uses "Test" + the manifest's application class when it exists, and
 * makes one for every test. Fresco loads native code through SoLoader, which has to be in test mode
 * under Robolectric before WiserApp initialises Fresco.
 * <p>
 * Robolectric keeps the classes (and so their static state) of one JVM for all tests; each test
 * starts here as a fresh install in a new process would: Parse started anew for this application
 * (no current user, its saveEventually queue made with the network permission Android grants at
 * install), the program's singletons and statics as a new process has them, and the timers of
 * earlier tests' home activities stopped.
 */
public class TestWiserApp extends WiserApp {

    private static final List<Activity> homes = new ArrayList<>();

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        newProcess();
        super.onCreate();
        registerActivityLifecycleCallbacks(new TimersOfHome());
    }

    private void newProcess() {
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // the earlier test's saveEventually queue stops its thread; Parse.destroy is the SDK's own reset for tests
        Object queue = ReflectionHelpers.getStaticField(Parse.class, "eventuallyQueue");
        if (queue != null) {
            ReflectionHelpers.callInstanceMethod(queue, "pause");
            // one made without the permission (by a task of a test already torn down) has no listener for destroy to remove
            if (ReflectionHelpers.getField(queue, "notifier") == null) {
                ReflectionHelpers.setStaticField(Parse.class, "eventuallyQueue", null);
            }
        }
        ReflectionHelpers.callStaticMethod(Parse.class, "destroy");
        for (Activity home : homes) {
            for (String name : new String[]{"timerTask", "timerTaskGlow"}) {
                TimerTask timer = ReflectionHelpers.getField(home, name);
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
        homes.clear();
        NewHomeActivity.verfiedList.clear();
        ReflectionHelpers.setField(ContactChangeObserver.getInstance(), "lastTimeofUpdate", 0L);
        clear(WiserApp.class, "mContext");
        clear(DBManager.class, "mInstance");
        clear(NotificationManger.class, "sInstance");
        clear(WiserListCache.class, "sInstance");
        clear(PeopleConnector.class, "sPeopleConnector");
        clear(CachedImageDownloader.class, "sInstance");
        clear(BitmapCache.class, "sInstance");
        clear(ImageFactory.class, "sBitmapFromBase64");
        clear(CurrentContact.class, "mCurrentContact");
        clear(VibrationManager.class, "myVib", "mContext");
        clear(WakefulIntentService.class, "lockStatic");
        clear(Utils.class, "activity", "dialog", "isActivityFound", "runnable");
        clear(NewHomeActivity.class, "prefs", "mGoogleApiClient", "popUpDialog", "dialog", "ringtone");
        clear(HomeMenuFragment.class, "homeMenuFragment");
        clear(MainWisersListFragment.class, "fragment");
        clear(HelperFragment.class, "parseUser");
        ReflectionHelpers.setStaticField(SlideRemoverFragment.class, "mSlides", new ArrayList<>());
        clear(SOSSlideFragment.class, "callCount");
        clear(ContactListActivity.class, "mSearchMode", "mPickMode", "slideId", "slideType", "slideName");
        clear(SOSListActivity.class, "mSearchMode", "mPickMode", "slideId", "slideType", "slideName");
        clear(User.class, "email", "name", "parseId", "googleId", "imageUrl", "coverUrl");
        clear(ContactListForInvite.class, "list");
        clear(TaskManager.class, "taskCounter");
    }

    /** Sets the static fields to what a new process starts them with (null, 0, false). */
    private static void clear(Class<?> type, String... names) {
        for (String name : names) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                Class<?> kind = field.getType();
                field.set(null, kind == boolean.class ? Boolean.FALSE : kind == int.class ? Integer.valueOf(0) : null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Keeps each home activity, whose glow and battery timers run on threads of their own. */
    private static class TimersOfHome implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof NewHomeActivity) {
                homes.add(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
