package com.dorvaRio.StorySaver.downloadStatus.HelperClass;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.dorvaRio.StorySaver.downloadStatus.R;

/**
 * Puts the status bar back to the app's dark colour, for example after a selection mode ends.
 */
public class Tool {

    public static void setSystemBarColor(Activity act) {
        Window window = act.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(act.getResources().getColor(R.color.colorPrimaryDark));
    }
}
