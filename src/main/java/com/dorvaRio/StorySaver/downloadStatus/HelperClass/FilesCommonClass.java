/*
 * Static helpers for the status screens: saving a status file into one of three save folders under
 * a unique time-stamped name and announcing it to the media scanner, sharing one or several files
 * through a chooser, launching the three messaging apps, and small utilities for vibration,
 * locale, connectivity, package checks and circular image loading. The class holds no instance
 * state. What the methods share is the public static folder paths and File constants. The three
 * copy methods run the same steps and differ only in which folder field they read, so assigning a
 * new value to one of those fields moves every later save made by that method.
 */
package com.dorvaRio.StorySaver.downloadStatus.HelperClass;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.snackbar.Snackbar;
import com.dorvaRio.StorySaver.downloadStatus.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.io.FileUtils;

/**
 * Shared helpers for saving, sharing and opening status media. APP_DIR, BAPP_DIR and GBAPP_DIR
 * are the save folders of WhatsApp, Business and GB, set when the class loads, so they hold
 * whichever screen or service starts the process.
 */
public class FilesCommonClass {

    /**
     * Not given a value here, so it stays null until other code assigns it.
     */
    public static String APP_DIR_MULTIPLE;
    /**
     * Only plain path strings are stored here; each copy method builds a File from them and
     * creates the folder on demand.
     */
    public static String APP_DIR = ConstantsClass.SELECTES_DIR + File.separator + "Whatsapp";
    public static String BAPP_DIR = ConstantsClass.SELECTES_DIR + File.separator + "BusinessWhatsapp";
    public static String GBAPP_DIR = ConstantsClass.SELECTES_DIR + File.separator + "GBWhatsapp";


    public static final int MINI_KIND = 1;
    public static final int MICRO_KIND = 3;

    public static final int GRID_COUNT = 2;

    /**
     * Each of these four Files points to a folder directly under the external storage root. The
     * path is worked out once, when the class is initialised.
     */
    public static final File STATUS_DIRECTORY = new File(Environment.getExternalStorageDirectory() + File.separator + ConstantsClass.folder_name);
    public static final File NEW_STATUS_DIRECTORY = new File(Environment.getExternalStorageDirectory() + File.separator + ConstantsClass.folder_new_name);
    public static final File GB_DIRECTORY = new File(Environment.getExternalStorageDirectory() + File.separator + ConstantsClass.gb_folder_name);
    public static final File BUSINESS_DIRECTORY = new File(Environment.getExternalStorageDirectory() + File.separator + ConstantsClass.businss_folder_name);

    /**
     * Returns whether the copy was made; a failed one shows a Snackbar.
     */
    public static boolean copyFile(ModelStatusClass data, Context context, RelativeLayout rootlayout) {
        // Built from APP_DIR on every call, so a changed APP_DIR takes effect on the next save.
        File folder = new File(APP_DIR);
        if (!folder.exists()) {
            // A failed mkdirs only shows a Snackbar. The copy is still attempted, and its failure
            // shows one too.
            if (!folder.mkdirs())
                Snackbar.make(rootlayout, "Something went wrong", Snackbar.LENGTH_SHORT).show();
        }
        // Second-level precision, giving names like IMG_yyyyMMdd_HHmmss.jpg. A later save in the same
        // second gets IMG_yyyyMMdd_HHmmss_1.jpg and so on, so it never overwrites an earlier copy.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The extension comes from isVideo alone and not from the source file's own name, so every
        // non-video copy gets a .jpg name.
        String mediaFileName = data.isVideo() ? "VID_" + timeStamp + ".mp4" : "IMG_" + timeStamp + ".jpg";
        File destFile = new File(folder + File.separator + mediaFileName);
        // The counter always starts from the base name. If IMG_x.jpg and IMG_x_1.jpg both exist,
        // n=2 gives IMG_x_2.jpg rather than IMG_x_1_2.jpg. replace changes every '.', but the name
        // only holds the extension dot.
        for (int n = 1; destFile.exists(); n++)
            destFile = new File(folder + File.separator + mediaFileName.replace(".", "_" + n + "."));
        try {
            FileUtils.copyFile(data.getFile(), destFile);
            // The two-argument Commons IO copyFile keeps the source's modification date. This line
            // replaces it with the save time.
            destFile.setLastModified(System.currentTimeMillis());
            try {
                // From KITKAT onward, only the new file is scanned. Older versions broadcast
                // MEDIA_MOUNTED for the whole external storage root instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(destFile));
                    context.sendBroadcast(intent);
                } else {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException ex) {
            // Only an IOException from the copy leads to false, so callers can tell a failed save
            // from a successful one.
            ex.printStackTrace();
            Snackbar.make(rootlayout, "Something went wrong", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Same steps as copyFile but into BAPP_DIR. Name collisions are checked per folder, so the
     * same time-stamped name can exist in more than one save folder.
     */
    public static boolean BcopyFile(ModelStatusClass data, Context context, RelativeLayout rootlayout) {
        File b_folder = new File(BAPP_DIR);
        if (!b_folder.exists()) {
            if (!b_folder.mkdirs())
                Snackbar.make(rootlayout, "Something went wrong", Snackbar.LENGTH_SHORT).show();
        }
        String b_timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String b_mediaFileName = data.isVideo() ? "VID_" + b_timeStamp + ".mp4" : "IMG_" + b_timeStamp + ".jpg";
        File b_destFile = new File(b_folder + File.separator + b_mediaFileName);
        for (int n = 1; b_destFile.exists(); n++)
            b_destFile = new File(b_folder + File.separator + b_mediaFileName.replace(".", "_" + n + "."));


        try {
            FileUtils.copyFile(data.getFile(), b_destFile);
            b_destFile.setLastModified(System.currentTimeMillis());
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(b_destFile));
                    context.sendBroadcast(intent);
                } else {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            Snackbar.make(rootlayout, "Something went wrong", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * Same steps as copyFile but into GBAPP_DIR, with its own per-folder collision counter.
     */
    public static boolean GBcopyFile(ModelStatusClass data, Context context, RelativeLayout rootlayout) {
        File gb_folder = new File(GBAPP_DIR);
        if (!gb_folder.exists()) {
            if (!gb_folder.mkdirs())
                Snackbar.make(rootlayout, "Something went wrong", Snackbar.LENGTH_SHORT).show();
        }
        String gb_timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String gb_mediaFileName = data.isVideo() ? "VID_" + gb_timeStamp + ".mp4" : "IMG_" + gb_timeStamp + ".jpg";

        File gb_destFile = new File(gb_folder + File.separator + gb_mediaFileName);
        for (int n = 1; gb_destFile.exists(); n++)
            gb_destFile = new File(gb_folder + File.separator + gb_mediaFileName.replace(".", "_" + n + "."));

        try {
            FileUtils.copyFile(data.getFile(), gb_destFile);
            gb_destFile.setLastModified(System.currentTimeMillis());
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(gb_destFile));
                    context.sendBroadcast(intent);
                } else {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            Snackbar.make(rootlayout, "Something went wrong", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;

    }

    /**
     * Serves as the channel id both when the channel is created and in the notification builder.
     * The two must match, or on O and later the notification has no channel to post to.
     */
    private static final String CHANNEL_NAME = "StatusSaver";

    /**
     * Builds a tappable notification that opens the saved file in a viewer for its media type,
     * then shows a toast.
     */
    private static void showNotification(Context context,RelativeLayout rootlayout, File file, ModelStatusClass data) {
        // The channel has to exist before a notification is posted on O and later. Creating it
        // again with the same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            makeNotificationChannel(context);
        }
        // The provider authority is written out here, while the share methods build theirs from
        // the package name. getUriForFile throws IllegalArgumentException if no provider with this
        // authority covers the file.
        Uri uri = FileProvider.getUriForFile(context, "com.dorvaRio.StorySaver.downloadStatus.provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (data.isVideo()) {
            intent.setDataAndType(uri, "video/*");

        } else {
            intent.setDataAndType(uri, "image/*");
        }
        // Without the read grant, the viewing app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_NAME);
        builder.setSmallIcon(R.drawable.ic_file_download_black)
                .setContentTitle(file.getName())
                .setContentText("File Saved to"+APP_DIR).setAutoCancel(true).setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A random id keeps each notification from replacing an earlier one.
        notificationManager.notify(new Random().nextInt(), builder.build());
        Toast.makeText(context, "Successfully Downloaded", Toast.LENGTH_LONG).show();
    }


    /**
     * Glide loads resId as a resource id rather than a web address. Load errors are swallowed and
     * the view is left unchanged.
     */
    public static void displayImageRound(final Context ctx, final ImageView img, int resId) {
        try {
            Glide.with(ctx).asBitmap()
                    .load(resId).centerCrop().into(new BitmapImageViewTarget(img) {
                @Override
                protected void setResource(Bitmap resource) {
                    final RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(ctx.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    img.setImageDrawable(circularBitmapDrawable);
                }
            });
        } catch (Exception e) {
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void makeNotificationChannel(Context context) {
        // "Saved" is the name users see in settings, and CHANNEL_NAME is the internal id.
        CharSequence name = "Saved";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(CHANNEL_NAME, name, importance);
        channel.setShowBadge(true);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    public static void openWhatsApp(Context context) {
        try {
            // getLaunchIntentForPackage returns null when the package has no launch activity. The
            // exception that follows is caught and printed, so nothing opens and nothing is shown.
            Intent sendIntent = context.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
            context.startActivity(sendIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openBusinessWhatsApp(Context context) {
        try {
            // Same as openWhatsApp for the business package.
            Intent sendIntent = context.getPackageManager().getLaunchIntentForPackage("com.whatsapp.w4b");
            context.startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openGBWhatsApp(Context context) {
        try {
            // Same as openWhatsApp for the GB package.
            Intent sendIntent = context.getPackageManager().getLaunchIntentForPackage("com.gbwhatsapp");
            context.startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends every path in one ACTION_SEND_MULTIPLE chooser. An empty list still opens the chooser,
     * with an empty stream list.
     */
    public static void shareImages(List<String> paths, Context context) {

        ArrayList<Uri> filesToSend = new ArrayList<>();
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        // Below KITKAT, plain file URIs are sent. From KITKAT onward, FileProvider content URIs
        // are sent, with authority packageName + ".provider".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            for (String path : paths) {
                filesToSend.add(Uri.fromFile(new File(path)));
            }
        } else {
            for (String path : paths) {
                File file = new File(path);
                filesToSend.add(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));
            }
            // The grants let the receiving app open the content URIs. File URIs on older versions
            // need no grant.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // The type is image/jpg for every path, whatever each file's real format is.
        shareIntent.setType("image/jpg");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesToSend);
        context.startActivity(Intent.createChooser(shareIntent, "Share using"));


    }

    public static void shareVideos(List<String> paths, Context context) {

        ArrayList<Uri> filesToSend = new ArrayList<>();
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        // sdk<19 use uri from file//, sdk>=19 use uri form fileprovider.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            for (String path : paths) {
                filesToSend.add(Uri.fromFile(new File(path)));
            }
        } else {
            for (String path : paths) {
                File file = new File(path);
                filesToSend.add(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));
            }
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        shareIntent.setType("video/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesToSend);
        context.startActivity(Intent.createChooser(shareIntent, "Share using"));


    }

    public static void MyVibrator(Context context) {

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The check is strictly greater than O, so API 26 itself takes the older vibrate(long)
        // path. Both branches vibrate for 500 ms.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(500);
        }
    }


    public static void shareImage(String path, Context context) {
        Log.d("TAG", "shareImage: " + path);

        // The type is picked from the extension, ignoring case. For example, "a.PNG" gives
        // image/png, and "a.mp4" or "a.jpeg" gives image/jpeg.
        boolean isPng = path.toLowerCase().endsWith(".png");
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (isPng)
                sharingIntent.setType("image/png");
            else

                sharingIntent.setType("image/jpeg");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path)));
            context.startActivity(Intent.createChooser(sharingIntent, "Share Image"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true when PackageManager knows packageName and false on NameNotFoundException.
     */
    public static boolean appInstalledOrNot(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            // The flag only controls which details are filled in. Only whether the lookup throws
            // decides the result.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static Context updateResourcesLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        // This changes the default for the whole process. It also affects the Locale.getDefault()
        // used by the copy methods' timestamp formatting.
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        // This changes the Resources' own configuration object, and updateConfiguration then
        // applies it. The same context is returned, not a new one.
        configuration.locale = locale;


        resources.updateConfiguration(configuration, resources.getDisplayMetrics());


        return context;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active. That case, and a network
        // that exists but is not connected, both give false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


}
