package com.valtazo.home;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    private final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();

    private String receiverOf(Intent intent) {
        List<ResolveInfo> found = pm.queryBroadcastReceivers(intent, 0);
        assertEquals(intent.toString(), 1, found.size());
        return found.get(0).activityInfo.name;
    }

    @Test
    public void systemAndAppBroadcastsReachTheirReceivers() {
        assertEquals("com.valtazo.home.receivers.OnBootReceiver", receiverOf(new Intent(Intent.ACTION_BOOT_COMPLETED)));
        assertEquals("com.valtazo.home.receivers.NewDataAddedReceiver",
                receiverOf(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat"))));
        assertEquals("com.valtazo.home.receivers.NotificationDismissedReceiver", receiverOf(new Intent("com.valtazo.Services.DELETE")));
        assertEquals("com.valtazo.home.receivers.ParseBroadcastReceiver", receiverOf(new Intent("com.parse.push.intent.RECEIVE")));
    }

    @Test
    public void theNotificationListenerIsBoundOnlyByTheSystem() {
        List<ResolveInfo> found = pm.queryIntentServices(new Intent("android.service.notification.NotificationListenerService"), 0);
        assertEquals(1, found.size());
        assertEquals("com.valtazo.home.home.services.WISERNotifications", found.get(0).serviceInfo.name);
        assertEquals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", found.get(0).serviceInfo.permission);
    }

    @Test
    public void fakeHomeAnswersHomeOnlyWhileEnabled() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ComponentName fakeHome = new ComponentName("com.valtazo.home", "com.valtazo.home.activities.FakeHome");
        assertTrue(namesOf(pm.queryIntentActivities(home, 0)).indexOf(fakeHome.getClassName()) < 0);

        pm.setComponentEnabledSetting(fakeHome, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        assertTrue(namesOf(pm.queryIntentActivities(home, 0)).contains(fakeHome.getClassName()));
    }

    private static List<String> namesOf(List<ResolveInfo> infos) {
        List<String> names = new java.util.ArrayList<>();
        for (ResolveInfo info : infos) names.add(info.activityInfo.name);
        return names;
    }
}
