/*
 * Runs as a long-lived started service that watches up to three storage folders, one for each
 * installed package it checks, and posts a notification when a file lands in one of them. onCreate
 * goes foreground on Android O and later, builds the shared ConstantsClass, and then calls
 * startWatching, which attaches a FileObserver to each installed package's folder. Each observer
 * passes its events to the main thread, where flags held in ConstantsClass decide whether to call
 * the matching fireNotification method and vibrate. onStartCommand turns the notification flag
 * back on at every start, and onDestroy stops whichever observers exist.
 */
package com.dorvaRio.StorySaver.downloadStatus.NotificationService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.dorvaRio.StorySaver.downloadStatus.Activities.BusinessActivity;
import com.dorvaRio.StorySaver.downloadStatus.Activities.GBActivity;
import com.dorvaRio.StorySaver.downloadStatus.Activities.MainActivity;
import com.dorvaRio.StorySaver.downloadStatus.Activities.WhatsappActivity;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.ConstantsClass;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.FilesCommonClass;
import com.dorvaRio.StorySaver.downloadStatus.R;

import java.io.File;

public class MyNotificationService extends Service {


    public static String TAG = "MediaListenerService";
    /**
     * These observers are static, so every instance of the service shares them; each onCreate
     * replaces them with new observers, and onDestroy stops whatever they hold at that time.
     */
    public static FileObserver observerWhatsapp;
    public static FileObserver observerBWhatsapp;
    public static FileObserver observerGBWhatsapp;
    /**
     * These paths are set only in startWatching and only for installed packages, so they stay null
     * otherwise; beyond building the observers, they appear only in log lines.
     */
    String pathToWatchwhatsapp;
    String pathToWatchBwhatsapp;
    String pathToWatchGBwhatsapp;
    /**
     * This is the folder watched for the first package when its folder_name path is not a
     * directory.
     */
    String newPathWatchWapp;
    /**
     * The observers' callbacks and onStartCommand read their flags through this object, so it must
     * be assigned before startWatching runs and before any start command arrives.
     */
    ConstantsClass constantsClass;
    SharedPreferences mPreferences;
    SharedPreferences.Editor mEditor;

    @Override
    public void onCreate() {
        super.onCreate();
         Log.d(TAG, "onCreate: ");
        // Below Android O the service is never put in the foreground and runs as a plain started
        // service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        }
        // This must come before startWatching, because an event posted by an observer dereferences
        // constantsClass as soon as it runs.
        constantsClass = new ConstantsClass(this);
        startWatching();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command sets the notification flag to true, including the one sent from
        // onTaskRemoved, so a flag turned off elsewhere stays off only until the next start.
        constantsClass.setNotificationFun(true);
        // With START_STICKY, a restart after the process is killed can deliver a null intent, so
        // both the intent and its action are checked before use.
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                // When the action is "ORIO" the service stops itself, but the notification flag
                // was already set to true two lines earlier.
                if (action.equals("ORIO")) {
                    Log.d(TAG, "onStartCommand: STOPSELF");
                    this.stopSelf();
                }
            }
        }

        // START_STICKY asks the system to recreate the service after its process is killed, which
        // runs onCreate and so rebuilds the observers.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved: ");
        // restart the service when the app is swiped away
        Intent restartIntent = new Intent(getApplicationContext(), this.getClass());
        restartIntent.setPackage(getPackageName());
        // If the service is still running, this only causes another onStartCommand call. onCreate,
        // and with it startWatching, runs only if the service had already been destroyed.
        startService(restartIntent);

        super.onTaskRemoved(rootIntent);
    }

    private void startWatching() {
        /*For whatsapp*/

        PackageManager packageManager = getPackageManager();
        // Each of the three lookups gates one observer below; if none of the packages is
        // installed, no observer is created and the service keeps running with only its foreground
        // notification.
        boolean is_installed_whatsapp = isPackageInstalled("com.whatsapp", packageManager);
        boolean is_installed_business = isPackageInstalled("com.whatsapp.w4b", packageManager);
        boolean is_installed_gbwhatsapp = isPackageInstalled("com.gbwhatsapp", packageManager);

        if (is_installed_whatsapp) {
            // The name is appended straight to the storage root here, while the other two paths
            // put File.separator between the root and the folder name.
            pathToWatchwhatsapp = Environment.getExternalStorageDirectory() + ConstantsClass.folder_name;

            File directory = new File(pathToWatchwhatsapp);
            // If this path is not an existing directory, the else branch watches folder_new_name
            // instead, without checking that it exists.
            if (directory.isDirectory()) {
                Log.d("TAG", "startWatching: installed1" + pathToWatchwhatsapp);

                // ALL_EVENTS makes the observer receive every event on the folder, and onEvent
                // gets the changed entry's name relative to the watched folder, not a full path.
                observerWhatsapp = new FileObserver(pathToWatchwhatsapp, FileObserver.ALL_EVENTS) { // set up a file observer to watch this directory on sd card

                    @Override
                    public void onEvent(int event, final String file) {
                        // FileObserver calls onEvent on its own background thread, not on the main
                        // thread.
                        Log.d(TAG, "onEvent: " + event + "\n file=" + file);

                        // Each event gets a new Handler on the main looper, so the flag checks,
                        // the notification and the vibration all run on the main thread, one event
                        // at a time in posting order.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                // The event is matched by equality, so an event whose mask carries
                                // any extra bit, such as the directory flag, does not match. The
                                // notification flag gates all three events.
                                if ((event == FileObserver.CREATE || event == FileObserver.CLOSE_WRITE || event == FileObserver.MOVED_TO) && constantsClass.getNotificationFun()) {
                                    Log.d("TAG", "run: was saves");
                                    Log.d(TAG, "File created [" + pathToWatchwhatsapp + file + "]");
                                    fireNotificationWhatsapp(file); // fire a notification

                                    // Vibration happens only when a notification was just posted,
                                    // so it also depends on the notification flag as well as on
                                    // the vibrator flag.
                                    if (constantsClass.getVibratorFun()) {
                                        FilesCommonClass.MyVibrator(getApplicationContext());
                                    }
                                }
                            }
                        });


                    }
                };
                observerWhatsapp.startWatching(); // START OBSERVING
            } else {
                // This fallback observer handles events in the same way as the one above and posts
                // through the same notification method.
                newPathWatchWapp = Environment.getExternalStorageDirectory() + ConstantsClass.folder_new_name;

                Log.d("TAG", "startWatching: installed1" + pathToWatchwhatsapp);

                observerWhatsapp = new FileObserver(newPathWatchWapp, FileObserver.ALL_EVENTS) { // set up a file observer to watch this directory on sd card

                    @Override
                    public void onEvent(int event, final String file) {
                        Log.d(TAG, "onEvent: " + event + "\n file=" + file);

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                if ((event == FileObserver.CREATE || event == FileObserver.CLOSE_WRITE || event == FileObserver.MOVED_TO) && constantsClass.getNotificationFun()) {
                                    Log.d("TAG", "run: was saves");
                                    Log.d(TAG, "File created [" + pathToWatchwhatsapp + file + "]");
                                    fireNotificationWhatsapp(file); // fire a notification

                                    if (constantsClass.getVibratorFun()) {
                                        FilesCommonClass.MyVibrator(getApplicationContext());
                                    }
                                }
                            }
                        });

                    }
                };
                observerWhatsapp.startWatching(); // START OBSERVING


            }
        }
        /*For Business Whatsapp*/
        if (is_installed_business) {
            pathToWatchBwhatsapp = Environment.getExternalStorageDirectory() + File.separator + ConstantsClass.businss_folder_name;
            Log.d("TAG", "startWatching: installed2" + pathToWatchBwhatsapp);

            // This observer follows the same pattern but sends matching events to
            // fireNotificationBusinessWhatsapp.
            observerBWhatsapp = new FileObserver(pathToWatchBwhatsapp, FileObserver.ALL_EVENTS) { // set up a file observer to watch this directory on sd card

                @Override
                public void onEvent(int event, final String file) {
                    Log.d(TAG, "onEvent: " + event + "\n file=" + file);

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            if ((event == FileObserver.CREATE || event == FileObserver.CLOSE_WRITE || event == FileObserver.MOVED_TO) && constantsClass.getNotificationFun()) {

                                Log.d("TAG", "run: was saves");
                                Log.d("TAG", "EVENTBUSINESS: " + event);
                                Log.d(TAG, "File created [" + pathToWatchBwhatsapp + file + "]");


                                fireNotificationBusinessWhatsapp(file); // fire a notification

                                if (constantsClass.getVibratorFun()) {
                                    FilesCommonClass.MyVibrator(getApplicationContext());
                                }
                            }
                        }
                    });


                }
            };
            observerBWhatsapp.startWatching(); // START OBSERVING

        }
        /*For GB Whatsapp*/
        if (is_installed_gbwhatsapp) {
            pathToWatchGBwhatsapp = Environment.getExternalStorageDirectory() + File.separator + ConstantsClass.gb_folder_name;
            Log.d("TAG", "startWatching: installed3" + pathToWatchGBwhatsapp);

            // This observer follows the same pattern but sends matching events to
            // fireNotificationGBWhatsapp.
            observerGBWhatsapp = new FileObserver(pathToWatchGBwhatsapp, FileObserver.ALL_EVENTS) { // set up a file observer to watch this directory on sd card

                @Override
                public void onEvent(int event, final String file) {
                    Log.d(TAG, "onEvent: " + event + "\n file=" + file);

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            if ((event == FileObserver.CREATE || event == FileObserver.CLOSE_WRITE || event == FileObserver.MOVED_TO) && constantsClass.getNotificationFun()) {
                                Log.d("TAG", "run: was saves");
                                Log.d(TAG, "File created [" + pathToWatchGBwhatsapp + file + "]");
                                Log.d("TAG", "Event is" + event);

                                fireNotificationGBWhatsapp(file); // fire a notification

                                if (constantsClass.getVibratorFun()) {
                                    FilesCommonClass.MyVibrator(getApplicationContext());
                                }
                            }
                        }
                    });


                }
            };
            observerGBWhatsapp.startWatching(); // START OBSERVING


        }


        // This is logged whatever number of observers, from none to three, was started.
        Log.d(TAG, "startWatching:  My Service Started and trying to watch ");

    }


    /**
     * getPackageInfo throws NameNotFoundException for a package the package manager does not
     * report, so an installed package maps to true and a missing one to false; flags of 0 ask for
     * no extra details.
     */
    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {

        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        try {


            Intent notificationIntent = new Intent(this, MainActivity.class);

            // The channel id is the app's package name, so it never clashes with the fixed ids
            // "channel-01" to "channel-03" used by the status notifications.
            String NOTIFICATION_CHANNEL_ID = getApplicationContext().getPackageName();
            String channelName = "Status Saver ";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            chan.setLightColor(Color.BLUE);
            // VISIBILITY_PRIVATE hides the notification's contents on a secure lock screen.
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                chan.setAllowBubbles(true);
            }
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher);
            Notification notification;
            String CONTENT_TITLE = getResources().getString(R.string.app_name);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
            stackBuilder.addNextIntent(notificationIntent);
            // A tap on the service notification opens the home screen.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            notificationBuilder.setContentIntent(pendingIntent);

            notification = notificationBuilder
                    .setContentTitle(CONTENT_TITLE)
                    .setContentText("Notification service running...")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_EVENT)
                    .build();

            // Id 3 keeps this ongoing notification separate from the status notifications, which
            // all use id 1, so they never replace it.
            startForeground(3, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * This builds a tap-to-open notification for the first package's folder. The file name picks
     * whether the opened screen receives the IS_VIDEO extra, and the notification is posted on its
     * own channel.
     */
    private void fireNotificationWhatsapp(String fileName) {
        Log.d(TAG, "fireNotification: ");

        String TITLE = getResources().getString(R.string.app_name);
        String MESSAGE;
        Intent notificationIntent;
        MESSAGE = "You have new status to view...\n" +
                "To view click here";
        // The check is a plain substring test, so "a.mp4" and "clip.mp4.tmp" both add
        // IS_VIDEO=true, while "a.MP4" and "a.jpg" add nothing.
        if (fileName.contains(".mp4")) {
            notificationIntent = new Intent(this, WhatsappActivity.class).putExtra(ConstantsClass.IS_VIDEO, true);
        } else {
            notificationIntent = new Intent(this, WhatsappActivity.class);

        }
        NotificationManager manager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps that one channel, so calling this
            // for every event still leaves a single "channel-01".
            NotificationChannel channel = new NotificationChannel(
                    "channel-01", "Channel Name",
                    NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        builder = new NotificationCompat.Builder(getApplicationContext(), "channel-01")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(TITLE)
                .setContentText(MESSAGE);
        builder.setAutoCancel(true);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addNextIntent(notificationIntent);
        // With FLAG_UPDATE_CURRENT and request code 0, a later event for the same activity reuses
        // this PendingIntent and replaces its extras, so after a video event and then an image
        // event, a tap opens the activity with no IS_VIDEO extra.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        builder.setContentIntent(pendingIntent);

        // All three status methods post with id 1, so each new status notification replaces
        // whichever one is showing, even one from another folder.
        manager.notify(1, builder.build());
    }

    /**
     * This is the same flow as fireNotificationWhatsapp, but it opens BusinessActivity and posts
     * on "channel-02".
     */
    private void fireNotificationBusinessWhatsapp(String fileName) {
        Log.d(TAG, "fireNotification: ");


        String TITLE = getResources().getString(R.string.app_name);
        String MESSAGE;
        Intent notificationIntent;
        MESSAGE = "You have new status to view...\n" +
                "To view click here";
        if (fileName.contains(".mp4")) {
            notificationIntent = new Intent(this, BusinessActivity.class).putExtra(ConstantsClass.IS_VIDEO, true);
        } else {
            notificationIntent = new Intent(this, BusinessActivity.class);

        }
        NotificationManager manager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "channel-02", "BChannel Name",
                    NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        builder = new NotificationCompat.Builder(getApplicationContext(), "channel-02")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(TITLE)
                .setContentText(MESSAGE);
        builder.setAutoCancel(true);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        builder.setContentIntent(pendingIntent);

        manager.notify(1, builder.build());

    }

    /**
     * This is the same flow as fireNotificationWhatsapp, but it opens GBActivity and posts on
     * "channel-03".
     */
    private void fireNotificationGBWhatsapp(String fileName) {
        Log.d(TAG, "fireNotification: ");


        String TITLE = getResources().getString(R.string.app_name);
        String MESSAGE;
        Intent notificationIntent;
        MESSAGE = "You have new status to view...\n" +
                "To view click here";
        if (fileName.contains(".mp4")) {
            notificationIntent = new Intent(this, GBActivity.class).putExtra(ConstantsClass.IS_VIDEO, true);
        } else {
            notificationIntent = new Intent(this, GBActivity.class);

        }
        NotificationManager manager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "channel-03", "GBChannel Name",
                    NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        builder = new NotificationCompat.Builder(getApplicationContext(), "channel-03")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(TITLE)
                .setContentText(MESSAGE);
        builder.setAutoCancel(true);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        builder.setContentIntent(pendingIntent);

        manager.notify(1, builder.build());

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A recreated service starts new observers in onCreate; these stop here.
        if (observerWhatsapp != null) observerWhatsapp.stopWatching();
        // Because the observer fields are static, these calls stop whatever observers the fields
        // currently hold, and a null check covers each package that was not installed.
        if (observerBWhatsapp != null) observerBWhatsapp.stopWatching();
        if (observerGBWhatsapp != null) observerGBWhatsapp.stopWatching();

        Log.d(TAG, "onDestroy: ");
    }

}
