/*
 * Shows the .jpg status images from one of several status folders as a swipeable full-screen
 * pager, and offers share, repost and save on the image under the pager. The launch extra "isFrom"
 * picks the folder, the copy helper (through sourceType) and the starting index. A background
 * thread lists, sorts and filters that folder into imagesList, then posts to the main thread to
 * build the adapter and jump to the clicked index. The page-change listener rebinds the three
 * action buttons on every scroll callback so that they act on the current image. The back arrow
 * and the system back key show a loaded interstitial first, and the ad's close callback finishes
 * the activity.
 */
package com.dorvaRio.StorySaver.downloadStatus.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.FilesCommonClass;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.ModelStatusClass;
import com.dorvaRio.StorySaver.downloadStatus.MyAdopters.ImagePageViewAdapter;
import com.dorvaRio.StorySaver.downloadStatus.Others.ZoomOutPageTransformer;
import com.dorvaRio.StorySaver.downloadStatus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FullScreenImageActivity extends AppCompatActivity {

    ViewPager mViewPager;
    ImagePageViewAdapter adapterView;
    /**
     * Filled by the loader thread and read on the main thread by the adapter and the page
     * listener; each loader clears it first, and the pager is only built in the runnable posted
     * after the fill loop ends.
     */
    private final List<ModelStatusClass> imagesList = new ArrayList<>();
    ImageView repost, save_img, share_img, back_arrows;

    /**
     * Created while the activity is constructed on the main thread, so runnables that the loader
     * threads post to it run on the UI thread, where views may be touched.
     */
    private final Handler handler = new Handler();
    ModelStatusClass clickedImage;
    /**
     * Index into the sorted, .jpg-only imagesList, not into the raw folder listing; it falls back
     * to 0 when the expected extra is missing.
     */
    int clickedImagePos;
    // 3 = WhatsApp, 4 = WhatsApp Business, 5 = GB WhatsApp
    int sourceType;
    /**
     * Passed to the FilesCommonClass copy helpers along with the status being saved.
     */
    private RelativeLayout container;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private InterstitialAd interstitialFacebookAd;
    private AdView adViews;
    FrameLayout container_fb_banner;
    int businessimgpos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Private preferences file named "StatusSaver"; its editor is only obtained further down,
        // after the ads are started.
        mPreferences = getSharedPreferences("StatusSaver", MODE_PRIVATE);
        setContentView(R.layout.activity_full_screen_image);
        container = findViewById(R.id.image_container);
        repost = findViewById(R.id.repost);
        save_img = findViewById(R.id.save_img);
        share_img = findViewById(R.id.share_full_img);
        back_arrows = findViewById(R.id.back_arrow);


        Intent intent = getIntent();
        Log.d("TAG", "onCreate: " + intent);
        // The screen size is measured once here and handed to the page adapter when the list is
        // ready.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayScreenHeight = displayMetrics.heightPixels;
        int displayScreenWidth = displayMetrics.widthPixels;

        // Without extras, or with an "isFrom" value other than the three below, no loader starts:
        // imagesList stays empty, the pager gets no adapter and sourceType stays 0.
        if (intent.getExtras() != null) {
            String sourceinput = intent.getStringExtra("isFrom");
            if ("WIF".equals(sourceinput)) {
                Log.d("TAG", "Whatsapp");
                // Example: isFrom "WIF" with My_Image 2 sets sourceType 3 and opens the pager on
                // the third image of the main status folder, or of the newer folder if the first
                // is missing.
                clickedImagePos = intent.getIntExtra("My_Image", 0);
                sourceType = 3;
                getImagesList(displayScreenHeight, displayScreenWidth);
            } else if ("BIF".equals(sourceinput)) {
                Log.d("TAG", "Business Whatsapp");
                clickedImagePos = intent.getIntExtra("My_Business_Image", 0);
                sourceType = 4;
                getBusinessImagesList(displayScreenHeight, displayScreenWidth);

            } else if ("GBIF".equals(sourceinput)) {
                Log.d("TAG", "GB Whatsapp");
                sourceType = 5;
                clickedImagePos = intent.getIntExtra("My_Gb_Image", 0);
                getGBImagesList(displayScreenHeight, displayScreenWidth);

            }

        }

        // LoadInterstitial has to run before the back-arrow and back-press handlers can fire,
        // because both call mInterstitialAd with no setup of their own.
        LoadFbBannerAd();
        LoadInterstitial();

        // A loaded ad is shown and the finish is left to its onAdClosed callback; otherwise the
        // screen closes at once.
        back_arrows.setOnClickListener(view -> {
            if (mInterstitialAd.isLoaded() && mInterstitialAd != null) {
                mInterstitialAd.show();
            } else {
                finish();
            }
        });

        mEditor = mPreferences.edit();
        mViewPager = findViewById(R.id.view_pager);


        // Button binding is done in onPageScrolled rather than onPageSelected. Until the pager
        // first reports a scroll, the three buttons have no click handlers set here.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The position reported here is the leftmost visible page, so halfway through a
                // swipe from page 2 to page 3 the buttons still act on page 2. Each call replaces
                // the previous listeners with ones bound to this status.
                ModelStatusClass status = imagesList.get(position);
                share_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/jpg");
                        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + status.getFile().getAbsolutePath()));
                        startActivity(Intent.createChooser(share, "Share image"));
                    }
                });

                repost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the branch whose package matches the launch source can fire,
                        // because "isFrom" equals at most one of the three strings. If that
                        // package is not installed, the tap does nothing and shows no toast.
                        PackageManager packageManager = getPackageManager();
                        boolean isInstallWhatsApp = isPackageInstalled("com.whatsapp", packageManager);
                        boolean isInstallWhatsAppbusiness = isPackageInstalled("com.whatsapp.w4b", packageManager);
                        boolean isInstallWhatsAppGB = isPackageInstalled("com.gbwhatsapp", packageManager);

                        // intent is the activity's launch intent, captured from onCreate, so the
                        // source is re-read on each tap.
                        if (isInstallWhatsApp && "WIF".equals(intent.getStringExtra("isFrom"))) {
                            try {
                                Intent mIntent = new Intent();
                                mIntent.setAction(Intent.ACTION_SEND);
                                mIntent.setPackage("com.whatsapp");
                                mIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + status.getFile().getAbsolutePath()));
                                mIntent.setType("image/jpeg");
                                // The read-permission flag goes with the image Uri to the target
                                // app.
                                mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    startActivity(mIntent);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(getApplicationContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Example: launched with "BIF" and with the business package installed,
                        // the current image is sent straight to that package.
                        if (isInstallWhatsAppbusiness && "BIF".equals(intent.getStringExtra("isFrom"))) {
                            try {
                                Intent mIntent = new Intent();
                                mIntent.setAction(Intent.ACTION_SEND);
                                mIntent.setPackage("com.whatsapp.w4b");
                                mIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + status.getFile().getAbsolutePath()));
                                mIntent.setType("image/jpeg");
                                mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    startActivity(mIntent);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(getApplicationContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        if (isInstallWhatsAppGB && "GBIF".equals(intent.getStringExtra("isFrom"))) {
                            try {
                                Intent mIntent = new Intent();
                                mIntent.setAction(Intent.ACTION_SEND);
                                mIntent.setPackage("com.gbwhatsapp");
                                mIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + status.getFile().getAbsolutePath()));
                                mIntent.setType("image/jpeg");
                                mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    startActivity(mIntent);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(getApplicationContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // With sourceType 0 (unrecognised or missing source), none of the branches match
                // and a tap does nothing.
                save_img.setOnClickListener(view -> {
                    // sourceType picks the copy helper for the source app; the success toast is
                    // shown when the helper reports the copy made.
                    if (sourceType == 3) {
                        if (FilesCommonClass.copyFile(status, getApplicationContext(), container))
                            Toast.makeText(getApplicationContext(), "Successfully Downloaded", Toast.LENGTH_LONG).show();

                    } else if (sourceType == 4) {
                        if (FilesCommonClass.BcopyFile(status, getApplicationContext(), container))
                            Toast.makeText(getApplicationContext(), "Successfully Downloaded", Toast.LENGTH_LONG).show();
                    } else if (sourceType == 5) {
                        if (FilesCommonClass.GBcopyFile(status, getApplicationContext(), container))
                            Toast.makeText(getApplicationContext(), "Successfully Downloaded", Toast.LENGTH_LONG).show();

                    }

                });
            }

            // Left empty; the scroll callback above already tracks the current page.
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Creates the Google interstitial, requests one ad and sets its close callback to finish the
     * activity. No further ad is requested after a show, because closing the ad ends the screen.
     */
    private void LoadInterstitial() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitialAd));
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }

    /**
     * A default request with no extra targeting.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The banner view is added to its frame before loading. The load at the end carries the
     * listener, whose only active callback logs the error code.
     */
    private void LoadFbBannerAd() {
        this.adViews = new AdView(this, getString(R.string.fb_banner_fullscren_image), AdSize.BANNER_HEIGHT_50);
        container_fb_banner = findViewById(R.id.fb_banner_full_screen_img);
        container_fb_banner.addView(adViews);
        adViews.loadAd();
        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.d("TAG", "adError: " + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        adViews.loadAd(adViews.buildLoadAdConfig().withAdListener(adListener).build());
    }

    /**
     * Returns true when getPackageInfo finds the package and false when it throws
     * NameNotFoundException; flags 0 ask only for basic package info.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Checks on the calling thread that the GB folder exists, then does the listing on a worker
     * thread so that file I/O stays off the UI thread.
     */
    private void getGBImagesList(int displayScreenHeight, int displayScreenWidth) {
        if (FilesCommonClass.GB_DIRECTORY.exists()) {
            Log.d("TAG", "getImagesListDirectory: ");
            new Thread(() -> {
                // listFiles returns null when the path is not a readable directory; that case and
                // an empty folder both end in the toast in the else branch.
                File[] files = FilesCommonClass.GB_DIRECTORY.listFiles();

                imagesList.clear();
                if (files != null && files.length > 0) {
                    // File ordering compares path names, so for example "a.jpg" comes before
                    // "b.jpg"; clickedImagePos is applied to this sorted order after filtering.
                    Arrays.sort(files);

                    for (File file : files) {
                        ModelStatusClass statuses = new ModelStatusClass(
                                file,
                                file.getName(),
                                file.getAbsolutePath());


                        // Keeps non-video entries whose names end in lowercase ".jpg"; "x.JPG" and
                        // "x.jpeg" are skipped.
                        if (!statuses.isVideo() && statuses.getTitle().endsWith(".jpg")) {
                            Log.d("TAG", "AddgetImagesList: ");
                            imagesList.add(statuses);


                        }
                    }

                    // Adapter and pager work is posted back because views may only be changed on
                    // the main thread.
                    handler.post(() -> {
                        try {


                            adapterView = new ImagePageViewAdapter(this, imagesList, displayScreenHeight, displayScreenWidth);

                            // With true, pages are drawn in reverse order while
                            // ZoomOutPageTransformer animates them.
                            mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
                            mViewPager.setAdapter(adapterView);
                            // If clickedImagePos is at or past the end of imagesList, the get
                            // below throws, the catch only logs it, and clickedImage stays unset
                            // while the pager still shows its pages.
                            mViewPager.setCurrentItem(clickedImagePos);
                            clickedImage = imagesList.get(clickedImagePos);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                } else {
                    handler.post(() -> Toast.makeText(getApplicationContext(), "Dir doest not exists", Toast.LENGTH_SHORT).show());
                }
            }).start();
        } else {
            // Still on the UI thread here, so the toast is shown directly without the handler.
            Toast.makeText(getApplicationContext(), "Cant find WhatsApp Dir", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Tries STATUS_DIRECTORY first and falls back to NEW_STATUS_DIRECTORY. When neither exists,
     * nothing is loaded and, unlike the other two loaders, no toast is shown.
     */
    private void getImagesList(int displayScreenHeight, int displayScreenWidth) {
        if (FilesCommonClass.STATUS_DIRECTORY.exists()) {
            Log.d("TAG", "getImagesListDirectory: ");
            new Thread(() -> {
                File[] files = FilesCommonClass.STATUS_DIRECTORY.listFiles();

                imagesList.clear();
                if (files != null && files.length > 0) {
                    Arrays.sort(files);

                    for (File file : files) {
                        ModelStatusClass statuses = new ModelStatusClass(
                                file,
                                file.getName(),
                                file.getAbsolutePath());


                        if (!statuses.isVideo() && statuses.getTitle().endsWith(".jpg")) {
                            Log.d("TAG", "AddgetImagesList: ");
                            imagesList.add(statuses);


                        }
                    }

                    handler.post(() -> {
                        try {


                            adapterView = new ImagePageViewAdapter(this, imagesList, displayScreenHeight, displayScreenWidth);

                            mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
                            mViewPager.setAdapter(adapterView);
                            // The pager clamps an index past the end to its last page. Example:
                            // with 3 images and position 5 it shows page 2, then the get below
                            // throws and the catch prints the trace.
                            mViewPager.setCurrentItem(clickedImagePos);
                            clickedImage = imagesList.get(clickedImagePos);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                } else {
                    handler.post(() -> Toast.makeText(getApplicationContext(), "Dir doest not exists", Toast.LENGTH_SHORT).show());
                }
            }).start();
        } else if (FilesCommonClass.NEW_STATUS_DIRECTORY.exists()) {
            new Thread(() -> {
                File[] files = FilesCommonClass.NEW_STATUS_DIRECTORY.listFiles();

                imagesList.clear();
                if (files != null && files.length > 0) {
                    Arrays.sort(files);

                    for (File file : files) {
                        ModelStatusClass statuses = new ModelStatusClass(
                                file,
                                file.getName(),
                                file.getAbsolutePath());


                        if (!statuses.isVideo() && statuses.getTitle().endsWith(".jpg")) {
                            Log.d("TAG", "AddgetImagesList: ");
                            imagesList.add(statuses);


                        }
                    }

                    handler.post(() -> {
                        try {


                            adapterView = new ImagePageViewAdapter(this, imagesList, displayScreenHeight, displayScreenWidth);

                            mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
                            mViewPager.setAdapter(adapterView);
                            mViewPager.setCurrentItem(clickedImagePos);
                            clickedImage = imagesList.get(clickedImagePos);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                } else {
                    handler.post(() -> Toast.makeText(getApplicationContext(), "Dir doest not exists", Toast.LENGTH_SHORT).show());
                }
            }).start();
        }
    }

    /**
     * Same flow as the GB loader, but reading BUSINESS_DIRECTORY; saving from this source goes
     * through the business copy helper (sourceType 4).
     */
    private void getBusinessImagesList(int displayScreenHeight, int displayScreenWidth) {

        if (FilesCommonClass.BUSINESS_DIRECTORY.exists()) {
            Log.d("TAG", "getImagesListDirectory: ");
            new Thread(() -> {
                File[] files = FilesCommonClass.BUSINESS_DIRECTORY.listFiles();

                imagesList.clear();
                if (files != null && files.length > 0) {
                    Arrays.sort(files);

                    for (File file : files) {
                        ModelStatusClass statuses = new ModelStatusClass(
                                file,
                                file.getName(),
                                file.getAbsolutePath());


                        if (!statuses.isVideo() && statuses.getTitle().endsWith(".jpg")) {
                            Log.d("TAG", "AddgetImagesList: ");
                            imagesList.add(statuses);


                        }
                    }

                    handler.post(() -> {
                        try {


                            adapterView = new ImagePageViewAdapter(this, imagesList, displayScreenHeight, displayScreenWidth);

                            mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
                            mViewPager.setAdapter(adapterView);
                            mViewPager.setCurrentItem(clickedImagePos);
                            clickedImage = imagesList.get(clickedImagePos);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                } else {
                    handler.post(() -> Toast.makeText(getApplicationContext(), "Dir doest not exists", Toast.LENGTH_SHORT).show());
                }
            }).start();
        } else {
            Toast.makeText(getApplicationContext(), "Cant find WhatsApp Dir", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before the superclass teardown, and only if LoadFbBannerAd
        // created it.
        if (adViews != null) {
            adViews.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the ad is shown, the early return skips the default back handling, so the activity
        // stays behind the ad until it is closed.
        if (mInterstitialAd.isLoaded() && mInterstitialAd != null) {
            mInterstitialAd.show();
            return; // onAdClosed finishes the screen
        } else {
            finish();
        }
        // Reached only on the path where no ad was loaded, after finish has already been
        // requested.
        super.onBackPressed();
    }
}
