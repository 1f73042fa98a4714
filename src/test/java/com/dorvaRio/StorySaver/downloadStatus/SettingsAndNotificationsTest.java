/*
 * Robolectric tests for the settings screen and the status-notification service. openSettings
 * reaches settings from the home screen; the tests click its rows and read the results back
 * through ConstantsClass, the shared preferences, started and stopped services and started
 * intents. The service tests feed FileObserver events into the service's static observers and also
 * create real files, then read notification id 1 and the time the vibrator recorded to see what
 * each event caused.
 */
package com.dorvaRio.StorySaver.downloadStatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvaRio.StorySaver.downloadStatus.Activities.*;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.ConstantsClass;
import com.dorvaRio.StorySaver.downloadStatus.NotificationService.MyNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndNotificationsTest {

    /**
     * The test application, used below for preferences, the package manager and system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Settings as the user reaches it: launcher, then the settings entry. */
    private Activity openSettings() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.rel_settings).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        shadowOf(home).clearStartedServices(); // the launcher's own start of the service
        return Robolectric.buildActivity(StatusSaverSettings.class, next).setup().get();
    }

    private Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Returns the resource id that the cb_notify image's drawable was made from, so a test can
     * tell check apart from check_empty.
     */
    private int checkImage(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.cb_notify)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void notificationAndVibrationRowsFlipTheirFlagsImageAndService() {
        Activity s = openSettings();
        ConstantsClass c = new ConstantsClass(app);
        // With fresh preferences, notifications start on, which the check image shows.
        assertEquals(R.drawable.check, checkImage(s));

        s.findViewById(R.id.lin_new_notifi).performClick();
        assertFalse(c.getNotificationFun());
        assertEquals(R.drawable.check_empty, checkImage(s));
        // Turning notifications off also stops the service.
        assertEquals(MyNotificationService.class.getName(),
                shadowOf(s).getNextStoppedService().getComponent().getClassName());

        s.findViewById(R.id.lin_new_notifi).performClick();
        assertTrue(c.getNotificationFun());
        assertEquals(R.drawable.check, checkImage(s));
        // Turning them back on starts the service again.
        assertEquals(MyNotificationService.class.getName(),
                shadowOf(s).getNextStartedService().getComponent().getClassName());

        s.findViewById(R.id.lin_vibration).performClick();
        assertFalse(c.getVibratorFun());
        s.findViewById(R.id.lin_vibration).performClick();
        // The vibration row flips its own flag on each tap.
        assertTrue(c.getVibratorFun());
    }

    @Test
    public void chosenLanguageIsStoredRestartsFromHomeAndAppliesOnStart() {
        Activity s = openSettings();
        s.findViewById(R.id.rel_languages).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = d.getListView();
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1)); // "French"
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog delivers button clicks through a Handler

        android.content.SharedPreferences p = app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        assertEquals("fr", p.getString(ConstantsClass.SELECTED_LANGUAGE, null));
        // Both the language code and the list index are stored; the index lets the dialog check
        // the same entry when it is reopened.
        assertEquals(1, p.getInt("which_language", -1));
        Intent restart = shadowOf(s).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        Locale.setDefault(Locale.ENGLISH); // a fresh process: only the stored choice can give fr
        Activity home = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("fr", Locale.getDefault().getLanguage());
        // Both the default Locale and the activity's configuration come from the stored fr.
        assertEquals("fr", home.getResources().getConfiguration().locale.getLanguage());

        // reopened, the dialog checks French; Select alone keeps it
        Activity again = openSettings();
        again.findViewById(R.id.rel_languages).performClick();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, d.getListView().getCheckedItemPosition());
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fr", p.getString(ConstantsClass.SELECTED_LANGUAGE, null));
    }

    @Test
    public void disclaimerHowToUseAndOutboundLinks() {
        Activity s = openSettings();
        s.findViewById(R.id.rel_disclaimer).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.ok_txt).performClick();
        // The OK text closes the disclaimer dialog.
        assertFalse(d.isShowing());

        Intent howTo = click(s, R.id.rel_htuse);
        assertEquals(HowToUseActivity.class.getName(), howTo.getComponent().getClassName());
        // The screen is built only to check that it starts from that intent without failing.
        Robolectric.buildActivity(HowToUseActivity.class, howTo).setup();

        Intent chooser = click(s, R.id.lin_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));

        Intent rate = click(s, R.id.lin_rateus);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate us opens a view intent on play.google.com; for the privacy and more-apps rows only
        // the action is checked.
        assertEquals("play.google.com", rate.getData().getHost());
        assertEquals(Intent.ACTION_VIEW, click(s, R.id.lin_privacy).getAction());
        assertEquals(Intent.ACTION_VIEW, click(s, R.id.lin_more).getAction());
    }

    @Test
    public void newStatusNotifiesThatAppsScreenVideosForMp4AndVibratesOnlyWhenOn() throws Exception {
        for (String pkg : new String[]{"com.whatsapp", "com.whatsapp.w4b", "com.gbwhatsapp"}) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkg;
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(pi);
        }
        // The service watches folders under this test's storage root; Robolectric's FileObserver,
        // unlike the device's, throws for a missing folder, so all three are there.
        File root = Environment.getExternalStorageDirectory();
        for (String dir : new String[]{ConstantsClass.folder_name, ConstantsClass.businss_folder_name, ConstantsClass.gb_folder_name})
            new File(root, dir).mkdirs();
        // The service is created without a start command; the observers used below are static
        // fields on the service.
        ServiceController<MyNotificationService> service = Robolectric.buildService(MyNotificationService.class).create();
        ConstantsClass c = new ConstantsClass(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        FileObserver[] observers = {MyNotificationService.observerWhatsapp,
                MyNotificationService.observerBWhatsapp, MyNotificationService.observerGBWhatsapp};
        Class<?>[] screens = {WhatsappActivity.class, BusinessActivity.class, GBActivity.class};
        // Vibration is off for the first pass, so the vibrator must record 0 ms.
        c.setVibratorFun(false);
        for (int i = 0; i < 3; i++) {
            // image first: Robolectric's FLAG_UPDATE_CURRENT adds extras but never drops them
            for (String file : new String[]{"y.jpg", "x.mp4"}) {
                observers[i].onEvent(FileObserver.CREATE, file); // as the system reports a new file
                shadowOf(Looper.getMainLooper()).idle();
                // The last saved intent of notification 1's content intent is the screen that a
                // tap opens; each event is read back from the same notification id.
                Intent[] tap = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntents();
                Intent target = tap[tap.length - 1];
                assertEquals(screens[i].getName(), target.getComponent().getClassName());
                // An mp4 sets video to true, so the app's screen opens on its video tab; a jpg
                // leaves it false.
                assertEquals(file.endsWith(".mp4"), target.getBooleanExtra("video", false));
            }
        }
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        // switched off in Settings: the observers stay, but no event they react to posts or vibrates
        c.setVibratorFun(true);
        Activity s = openSettings();
        s.findViewById(R.id.lin_new_notifi).performClick();
        nm.cancelAll();
        int[] events = {FileObserver.CREATE, FileObserver.CLOSE_WRITE, FileObserver.MOVED_TO};
        // Each observer gets a different event kind, so CREATE, CLOSE_WRITE and MOVED_TO are all
        // tried while notifications are off.
        for (int i = 0; i < 3; i++) observers[i].onEvent(events[i], "w.jpg");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(1));
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        s.findViewById(R.id.lin_new_notifi).performClick();
        observers[0].onEvent(FileObserver.CREATE, "z.jpg");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(nm).getNotification(1));
        // Back on, the next event both posts a notification and vibrates, since vibration is now
        // on.
        assertTrue(shadowOf(vibrator).getMilliseconds() > 0);

        // a real file reaches the watcher; once the service is destroyed, the next one posts nothing
        nm.cancelAll();
        File folder = new File(root, ConstantsClass.folder_name);
        new File(folder, "u.jpg").createNewFile();
        // The real observer reports from its own thread, so this polls up to 100 times at 20 ms
        // each.
        for (int i = 0; i < 100 && shadowOf(nm).getNotification(1) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(shadowOf(nm).getNotification(1));
        nm.cancelAll();
        service.destroy();
        new File(folder, "v.jpg").createNewFile();
        // A second of waiting gives a watcher that is still running time to report v.jpg, so the
        // null result shows the destroyed service posted nothing.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void orioActionStopsTheServiceAndAStickyRestartDoesNot() {
        MyNotificationService service = Robolectric.buildService(MyNotificationService.class).create().get();
        // A null intent is how Android restarts a sticky service, and on it the service keeps
        // running.
        service.onStartCommand(null, 0, 1);
        assertFalse(shadowOf(service).isStoppedBySelf());
        service.onStartCommand(new Intent("ORIO"), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
