/*
 * Builds WhatsApp Business's status browser from a shared layout. Three tabs are added and tied to
 * a ViewPager fed by BusinessViewPagerAdopterFragments, with a listener on each side so that
 * swiping and tapping stay in step. An intent flag can move the pager straight to the second page.
 * The toolbar app icon launches WhatsApp Business only after checking that package
 * com.whatsapp.w4b is installed. Every exit goes through onBackPressed, which opens MainActivity
 * afresh.
 */
package com.dorvaRio.StorySaver.downloadStatus.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.ConstantsClass;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.FilesCommonClass;
import com.dorvaRio.StorySaver.downloadStatus.MyAdopters.BusinessViewPagerAdopterFragments;
import com.dorvaRio.StorySaver.downloadStatus.R;

/**
 * WhatsApp Business statuses in Images, Videos and Gallery tabs, on WhatsappActivity's layout.
 * Both the toolbar back icon and the back button return to MainActivity.
 */
public class BusinessActivity extends AppCompatActivity {
    ViewPager viewPager;
    TabLayout tabLayout;
    ImageView toolbar_bck, wapp_icons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the plain WhatsApp screen's layout, so the view ids below are shared with
        // WhatsappActivity and GBActivity.
        setContentView(R.layout.activity_whatsapp);
        toolbar_bck = findViewById(R.id.toolbar_bck_img);
        wapp_icons = findViewById(R.id.wapp_icon);

        viewPager = findViewById(R.id.viewpager_wapp);
        tabLayout = findViewById(R.id.tablayout);
        // Tab order must follow the adapter's page order, because the sync listeners link tabs and
        // pages only by index; Videos is index 1.
        tabLayout.addTab(tabLayout.newTab().setText("Images"));
        tabLayout.addTab(tabLayout.newTab().setText("Videos"));
        tabLayout.addTab(tabLayout.newTab().setText("Gallery"));
        viewPager.setAdapter(new BusinessViewPagerAdopterFragments(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // A true "video" extra opens page 1, the Videos tab.
        if (getIntent().getBooleanExtra(ConstantsClass.IS_VIDEO, false)) {
            viewPager.setCurrentItem(1);
        }

        wapp_icons.setOnClickListener(view -> {
            if (FilesCommonClass.appInstalledOrNot("com.whatsapp.w4b", this)) {
                FilesCommonClass.openBusinessWhatsApp(this);
            } else {
                Toast.makeText(getApplicationContext(), "Your Business Whatsapp is not installed!", Toast.LENGTH_LONG).show();
            }
        });
        toolbar_bck.setOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity instead of popping the stack, then finishes so this screen is not
        // left behind it.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }
}
