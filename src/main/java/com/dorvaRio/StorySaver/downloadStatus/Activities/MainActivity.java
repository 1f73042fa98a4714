/*
 * Does its setup in onCreate in a set order. It applies the saved language, inflates the layout
 * and routes the four entry rows to this activity's onClick. When ConstantsClass reports
 * notifications enabled, it starts MyNotificationService, and last it requests storage access if
 * writing is not yet granted. onClick maps each row's view id to the screen it opens.
 */
package com.dorvaRio.StorySaver.downloadStatus.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvaRio.StorySaver.downloadStatus.HelperClass.ConstantsClass;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.FilesCommonClass;
import com.dorvaRio.StorySaver.downloadStatus.NotificationService.MyNotificationService;
import com.dorvaRio.StorySaver.downloadStatus.R;

/**
 * The launcher screen: entries for the WhatsApp, Business and GB status screens and Settings. It
 * applies the stored language, starts MyNotificationService when notifications are on and asks
 * for the storage permissions.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    ConstantsClass constantsClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the inflated views take strings in the
        // chosen language; with no stored choice it is "en".
        FilesCommonClass.updateResourcesLegacy(this, getSharedPreferences(ConstantsClass.MY_PREFRNSE_NAME, MODE_PRIVATE)
                .getString(ConstantsClass.SELECTED_LANGUAGE, "en"));
        setContentView(R.layout.activity_main);
        findViewById(R.id.rel_whatsapp).setOnClickListener(this);
        findViewById(R.id.rel_business).setOnClickListener(this);
        findViewById(R.id.rel_gb).setOnClickListener(this);
        findViewById(R.id.rel_settings).setOnClickListener(this);

        constantsClass = new ConstantsClass(this);
        if (constantsClass.getNotificationFun()) {
            // From Android 8.0 (API 26) the service is started with startForegroundService, which
            // expects it to call startForeground soon after; older versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, MyNotificationService.class));
            } else {
                startService(new Intent(this, MyNotificationService.class));
            }
        }

        // Only the write permission is checked, but read and write are requested together, with
        // request code 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onClick(View view) {
        // Ids other than the four rows fall through and do nothing.
        int id = view.getId();
        if (id == R.id.rel_whatsapp) {
            startActivity(new Intent(this, WhatsappActivity.class));
        } else if (id == R.id.rel_business) {
            startActivity(new Intent(this, BusinessActivity.class));
        } else if (id == R.id.rel_gb) {
            startActivity(new Intent(this, GBActivity.class));
        } else if (id == R.id.rel_settings) {
            startActivity(new Intent(this, StatusSaverSettings.class));
        }
    }
}
