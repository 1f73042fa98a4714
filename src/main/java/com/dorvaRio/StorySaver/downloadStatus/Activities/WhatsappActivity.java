/*
 * Hosts the status browser: three tabs (Images, Videos and Gallery) over a ViewPager whose pages
 * come from WhastappViewPagerAdopterFragments, with listeners keeping tabs and pages in sync both
 * ways. An IS_VIDEO extra set to true opens the Videos page first. The toolbar icon launches the
 * checked messaging app when its package is installed. Both the back arrow and the back button
 * open MainActivity and finish. A static field exposes the live instance to other code, and a
 * banner ad is loaded into its container and destroyed with the activity.
 */
package com.dorvaRio.StorySaver.downloadStatus.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.ConstantsClass;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.FilesCommonClass;
import com.dorvaRio.StorySaver.downloadStatus.MyAdopters.WhastappViewPagerAdopterFragments;
import com.dorvaRio.StorySaver.downloadStatus.R;

public class WhatsappActivity extends AppCompatActivity {
    ViewPager viewPager;
    TabLayout tabLayout;
    SharedPreferences myPrefrences;
    ImageView toolbar_bck, wapp_icons;
    WhastappViewPagerAdopterFragments viewPageAdopterFragments;
    /**
     * Kept as a field so onDestroy can destroy the banner.
     */
    private AdView adViews;
    FrameLayout container_fb_banner;

    /**
     * Assigned on every onCreate, so it refers to the most recently created instance, and cleared
     * when that instance is destroyed.
     */
    public static Activity whatsAppActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp);
        whatsAppActivity = this;

        toolbar_bck = findViewById(R.id.toolbar_bck_img);
        wapp_icons = findViewById(R.id.wapp_icon);

        // Must run before the IS_VIDEO check below, which needs the viewPager assigned here.
        setViewPagerwithAdopter();
        myPrefrences = getSharedPreferences(ConstantsClass.MY_PREFRNSE_NAME, Context.MODE_PRIVATE);

        if (getIntent() != null && getIntent().getBooleanExtra(ConstantsClass.IS_VIDEO, false)) {
            // Page 1 is the second tab added in setViewPagerwithAdopter, Videos.
            viewPager.setCurrentItem(1);
        }

        wapp_icons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the package is not installed, a toast is shown instead of launching the app.
                if (FilesCommonClass.appInstalledOrNot("com.whatsapp", WhatsappActivity.this)) {
                    FilesCommonClass.openWhatsApp(WhatsappActivity.this);

                } else {
                    Toast.makeText(getApplicationContext(), "Your Whatsapp is not installed!", Toast.LENGTH_LONG).show();
                }
            }
        });

        toolbar_bck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens MainActivity explicitly rather than popping back, the same as
                // onBackPressed.
                startActivity(new Intent(getApplicationContext(),MainActivity.class));
                finish();

            }
        });
        LoadFbBannerAd();


    }

    /**
     * Tabs are added in a fixed order, and tab positions 0, 1 and 2 are used directly as page
     * indices, so this order must match the adapter's pages.
     */
    private void setViewPagerwithAdopter() {
        viewPager = findViewById(R.id.viewpager_wapp);
        tabLayout = findViewById(R.id.tablayout);
        tabLayout.addTab(tabLayout.newTab().setText("Images"));
        tabLayout.addTab(tabLayout.newTab().setText("Videos"));
        tabLayout.addTab(tabLayout.newTab().setText("Gallery"));

        viewPageAdopterFragments = new WhastappViewPagerAdopterFragments(getSupportFragmentManager());
        viewPager.setAdapter(viewPageAdopterFragments);
        // Swiping pages updates the selected tab through TabLayoutOnPageChangeListener, and the
        // tab listener below moves the pager, so the two stay in step.
        viewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Creates a 50dp-high banner with the placement id from resources, adds it to its container
     * and requests an ad. The listener's callbacks are empty, so a failed load only leaves the
     * container without an ad.
     */
    private void LoadFbBannerAd() {
        // Instantiate an AdView object.
        adViews = new AdView(this, getString(R.string.fb_banner_whatsapp_activity), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        container_fb_banner = findViewById(R.id.fb_banner_container_whtsapp);

        // Add the ad view to your activity layout
        container_fb_banner.addView(adViews);

        // Request an ad
        adViews.loadAd();

        // Create an AdListener to listen for ad callbacks.
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad failed to load.
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad has been loaded successfully.
            }

            @Override
            public void onAdClicked(Ad ad) {
                // When the user clicks on an ad.

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged.
            }
        };

        // load the ad
        adViews.loadAd(adViews.buildLoadAdConfig().withAdListener(adListener).build());
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes, instead of returning to whatever screen
        // opened this one.
        startActivity(new Intent(getApplicationContext(),MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        if (adViews != null) {
            adViews.destroy();
        }
        // The identity check stops an older instance's onDestroy from clearing the field after a
        // newer instance has set it.
        if (whatsAppActivity == this) whatsAppActivity = null;
        super.onDestroy();
    }
}
