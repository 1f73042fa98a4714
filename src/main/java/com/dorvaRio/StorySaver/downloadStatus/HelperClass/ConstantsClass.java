/*
 * Holds shared string constants, which are preference keys and status folder paths, plus a small
 * wrapper over the private "myPrefs" SharedPreferences that stores the notification and vibration
 * switches. An instance must be built with a Context before its getters and setters are used.
 */
package com.dorvaRio.StorySaver.downloadStatus.HelperClass;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class ConstantsClass {

    public static final String IS_VIDEO= "video";
    public static final String VIDEO_FROM_DOWNLOADS = "isFromDownload";


    public static final String MY_PREFRNSE_NAME="myPrefs";
    SharedPreferences msharedPreferences;
    SharedPreferences.Editor meditor;
    Context ctx;

    public static final String IS_NOTIFICATION="isNotification";
    public static final String IS_VIBRATION="isVibration";

    public static final String SELECTED_LANGUAGE= "Locale.Helper.Selected.Language";

    public static final String WHICH_LANGUAGE="which_language";

    /**
     * IS_VIDEO, IS_VIDEO1 and IS_VIDEO2 all hold "video", so any of them reads or writes the same
     * key.
     */
    public static final String IS_VIDEO1= "video";
    public static final String IS_VIDEO2 = "video";

    public ConstantsClass(Context context){
        this.ctx=context;
        msharedPreferences=context.getSharedPreferences(MY_PREFRNSE_NAME, Context.MODE_PRIVATE);
    }
    public void setNotificationFun(boolean isNotification){
        // Each setter opens a new editor and uses apply, which writes to disk asynchronously.
        meditor=msharedPreferences.edit();
        meditor.putBoolean(IS_NOTIFICATION,isNotification);
        meditor.apply();

    }
    public boolean getNotificationFun(){
        // Both getters default to true until a value has been stored.
        return msharedPreferences.getBoolean(IS_NOTIFICATION,true);
    }
    public void setVibratorFun(boolean isVibration){
        meditor=msharedPreferences.edit();
        meditor.putBoolean(IS_VIBRATION,isVibration);
        meditor.apply();

    }
    public boolean getVibratorFun(){
        return msharedPreferences.getBoolean(IS_VIBRATION,true);
    }




    public static String folder_new_name = "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses";


    /**
     * This path starts with a separator while the business and GB paths do not, so callers that
     * join them to a root must handle the two forms differently.
     */
    public static final String folder_name = "/WhatsApp/Media/.Statuses";

    public static final String businss_folder_name = "WhatsApp Business/Media/.Statuses";

    public static String IS_SERVICE_RUNNING = "isServiceRunning";

    public static final String gb_folder_name = "GBWhatsApp/Media/.Statuses";

    /**
     * This value is computed once, when the class is first loaded.
     */
    public static final String SELECTES_DIR = Environment.getExternalStorageDirectory() + File.separator + "MultipleStatusSaver";

}
