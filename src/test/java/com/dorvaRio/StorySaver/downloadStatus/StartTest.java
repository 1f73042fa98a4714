/*
 * Starts MainActivity with the app's launcher intent and clicks four home entries in turn. After
 * each click it checks that the expected screen was started, then builds that screen with the
 * received intent so it must start without error. Afterwards it checks that the three save
 * directories are built from ConstantsClass.SELECTES_DIR. It also checks that home started the
 * notification service and requested exactly two permissions.
 */
package com.dorvaRio.StorySaver.downloadStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;


import com.dorvaRio.StorySaver.downloadStatus.Activities.BusinessActivity;
import com.dorvaRio.StorySaver.downloadStatus.Activities.GBActivity;
import com.dorvaRio.StorySaver.downloadStatus.Activities.MainActivity;
import com.dorvaRio.StorySaver.downloadStatus.Activities.StatusSaverSettings;
import com.dorvaRio.StorySaver.downloadStatus.Activities.WhatsappActivity;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.ConstantsClass;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.FilesCommonClass;
import com.dorvaRio.StorySaver.downloadStatus.NotificationService.MyNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsToTheThreeStatusScreensAndSettings() {
        // The launcher intent only serves as MainActivity's starting intent; the activity class is
        // given directly on the next line.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dorvaRio.StorySaver.downloadStatus");
        Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // entries and screens are paired by index, so clicking entries[i] must start
        // screens.get(i); reordering one list without the other breaks the check.
        int[] entries = {R.id.rel_whatsapp, R.id.rel_business, R.id.rel_gb, R.id.rel_settings};
        List<Class<? extends Activity>> screens = Arrays.asList(WhatsappActivity.class, BusinessActivity.class, GBActivity.class, StatusSaverSettings.class);
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // its own click's intent. A click that starts nothing yields null and an NPE on the
            // next line.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
            // each screen opens as the user would reach it
            Robolectric.buildActivity(screens.get(i), next).setup();
            // Idling runs whatever the newly built screen posted to the main looper, so a failure
            // surfaces in the iteration that caused it.
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The comparison is on File.getPath strings, so the constant must match exactly,
        // separators included.
        assertEquals(new File(ConstantsClass.SELECTES_DIR, "Whatsapp").getPath(), FilesCommonClass.APP_DIR);
        assertEquals(new File(ConstantsClass.SELECTES_DIR, "BusinessWhatsapp").getPath(), FilesCommonClass.BAPP_DIR);
        assertEquals(new File(ConstantsClass.SELECTES_DIR, "GBWhatsapp").getPath(), FilesCommonClass.GBAPP_DIR);
        // The service start recorded during home's setup is read from a separate queue, so the
        // activity intents consumed above do not affect it.
        assertEquals(MyNotificationService.class.getName(),
                shadowOf(home).getNextStartedService().getComponent().getClassName());
        // Only the number of permissions in the last request is checked, not which ones.
        assertTrue(shadowOf(home).getLastRequestedPermission().requestedPermissions.length == 2);
    }
}
