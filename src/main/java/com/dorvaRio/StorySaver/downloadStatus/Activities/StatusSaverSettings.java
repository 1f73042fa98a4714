/*
 * Builds the settings screen. onCreate binds the views, reads the saved preferences and wires each
 * row to a handler, while the activity's own onClick handles the notification and vibration rows.
 * The two checkbox images mirror flags held by ConstantsClass; toggling a row flips the flag and
 * swaps the drawable, and for notifications it also starts or stops MyNotificationService.
 * Choosing a language takes two steps: picking a row stores its index and a language code, and
 * only the Select button applies that code and restarts at MainActivity. Two banner ads load only
 * when FilesCommonClass reports a network, and the native banner is destroyed in onDestroy.
 */
package com.dorvaRio.StorySaver.downloadStatus.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.ConstantsClass;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.FilesCommonClass;
import com.dorvaRio.StorySaver.downloadStatus.NotificationService.MyNotificationService;
import com.dorvaRio.StorySaver.downloadStatus.R;

import java.util.ArrayList;
import java.util.List;

public class StatusSaverSettings extends AppCompatActivity implements View.OnClickListener {
    ConstantsClass constantsClass;
    /**
     * Holds the language dialog most recently created and shown by showSelectLanguages.
     */
    AlertDialog levelDialog;
    ImageView back_img,cb_new_notif, cb_vibration;
    RelativeLayout rel_select_lang;
    RelativeLayout rel_disclaimers, rel_htu, rel_ad_setting;
    LinearLayout privacy, share, rateus, more, lin_new_notifi, lin_vibration;
    /**
     * myPreference is opened in onCreate before initLanguages runs, because initLanguages reads
     * from it. myEditor is the single editor that every preference write in this screen goes
     * through, and each write is followed by apply().
     */
    SharedPreferences myPreference;
    SharedPreferences.Editor myEditor;

    private NativeAdLayout nativeAdLayout;
    private com.facebook.ads.AdView adView;
    private LinearLayout adViewnative;
    /**
     * The language code applied when Select is pressed. It starts as "en", is replaced from saved
     * preferences by initLanguages, and changes again with each row picked in the dialog.
     */
    private String selectedLanguage = "en";
    /**
     * Kept as a field so onAdLoaded can check that a callback belongs to the current instance and
     * onDestroy can release it.
     */
    private NativeBannerAd nativeBannerAd;
FrameLayout container_fb_banner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        back_img = findViewById(R.id.img_back_settings);
        rel_select_lang = findViewById(R.id.rel_languages);
        cb_new_notif = findViewById(R.id.cb_notify);
        cb_vibration = findViewById(R.id.cb_vibration);
        lin_new_notifi = findViewById(R.id.lin_new_notifi);
        lin_vibration = findViewById(R.id.lin_vibration);
        rel_disclaimers = findViewById(R.id.rel_disclaimer);
        rel_ad_setting = findViewById(R.id.rel_native_settng);
        rel_htu = findViewById(R.id.rel_htuse);

        lin_new_notifi.setOnClickListener(this);
        lin_vibration.setOnClickListener(this);

        // Must come before initLanguages below, which reads from this preference file.
        myPreference = getSharedPreferences(ConstantsClass.MY_PREFRNSE_NAME, MODE_PRIVATE);
        myEditor = myPreference.edit();

        share = findViewById(R.id.lin_share);
        rateus = findViewById(R.id.lin_rateus);
        privacy = findViewById(R.id.lin_privacy);
        more = findViewById(R.id.lin_more);
        constantsClass = new ConstantsClass(this);

        initLanguages();
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatusSaverSettings.this.finish();
                StatusSaverSettings.super.onBackPressed();
            }
        });

        rel_select_lang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectLanguages();
            }
        });

        rel_disclaimers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDiscDialogue();

            }
        });

        rel_htu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            startActivity(new Intent(getApplicationContext(),HowToUseActivity.class));
            }
        });

        // The checkbox images start from the flags stored by ConstantsClass, so they show the last
        // saved state; onClick keeps them in step after that.
        if (constantsClass.getNotificationFun()) {
            cb_new_notif.setImageResource(R.drawable.check);
        } else {
            cb_new_notif.setImageResource(R.drawable.check_empty);
        }

        if (constantsClass.getVibratorFun()) {
            cb_vibration.setImageResource(R.drawable.check);
        } else {
            cb_vibration.setImageResource(R.drawable.check_empty);
        }

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareMyApp();
            }
        });

        rateus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RateUs();
            }
        });
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyPrivacyPolicy();
            }
        });

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // More has no catch of its own, so any exception from starting its view intent,
                // such as no activity being able to handle it, is printed here; RateUs catches
                // inside itself instead.
                try {
                    More();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Both ad loads are skipped when there is no network. The ad views only become visible
        // from their load callbacks, so offline they keep the visibility the layout gives them.
        if (FilesCommonClass.isNetworkAvailable(StatusSaverSettings.this)) {
            LoadMediationBannerAd();
            LoadNativeBannerAd();
        }

    }

    /**
     * Creates a native banner with the placement id from resources and loads it with a listener.
     * Only onAdLoaded acts: it fills the container through inflateAd and then reveals
     * rel_ad_setting. Errors and the other callbacks leave the section as it is.
     */
    private void LoadNativeBannerAd() {

        // Create a native banner ad instance
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_native_ad_settings));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native banner ad is loaded and ready to be displayed
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    // Ignores the callback when the field has been cleared or when it refers to a
                    // different ad than the one this activity currently holds.
                    return;
                }
                // Inflate Native Banner Ad into Container
                inflateAd(nativeBannerAd);
                // The settings ad section is made visible only here, after its views have been
                // filled.
                rel_ad_setting.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native banner ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native banner ad impression
            }
        };

        // load the ad
        nativeBannerAd.loadAd(
                nativeBannerAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
    }

    /**
     * Inflates native_ad_setting into native_banner_ad_container and puts the AdChoices view first
     * in its container. It then fills the text views from the ad's metadata and registers the
     * title and call-to-action as click targets, with the MediaView showing the ad icon.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd) {
        // Unregister last ad
        nativeBannerAd.unregisterView();
        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // attachToRoot is false, so the inflated layout is returned as a LinearLayout and is added
        // explicitly on the next line.
        adViewnative = (LinearLayout) inflater.inflate(R.layout.native_ad_setting, nativeAdLayout, false);
        nativeAdLayout.addView(adViewnative);

        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = adViewnative.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, nativeAdLayout);
        // Clearing the container first means it holds a single options view.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adViewnative.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adViewnative.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adViewnative.findViewById(R.id.native_ad_sponsored_label);
        MediaView nativeAdIconView = adViewnative.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adViewnative.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(adViewnative, nativeAdIconView, clickableViews);
    }

    /**
     * Loads a default AdRequest into the adView from the layout; the view is made visible once a
     * load succeeds.
     */
    private void LoadMediationBannerAd() {
        com.google.android.gms.ads.AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showDiscDialogue() {
        Dialog disclaimers = new Dialog(StatusSaverSettings.this);
        disclaimers.setContentView(R.layout.disclaimer_dialogues);
        // Not cancelable, so back presses and outside taps do not close it; only a click on ok_txt
        // dismisses it.
        disclaimers.setCancelable(false);
      TextView ok_txt=disclaimers.findViewById(R.id.ok_txt);

          ok_txt.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  disclaimers.dismiss();
              }
          });
        disclaimers.show();

    }

    /**
     * Opens the app's store page with ACTION_VIEW; any exception from startActivity is printed
     * instead of being propagated.
     */
    private void RateUs() {
        try {
            Intent rateUs = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.dorvaRio.StorySaver.downloadStatus"));
            startActivity(rateUs);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void More() {
        Intent moreApps = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/search?q=pub%3ASample%20Publisher&c=apps"));
        startActivity(moreApps);
    }

    private void ShareMyApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The same body is used as both subject and text, and its store link is built from
        // getPackageName so it names the installed package.
        String body = "\nLet me recommend you this application\n\nStatus Saver \n\n" +
                "https://play.google.com/store/apps/details?id=" + getPackageName() + " \n\n";
        share.putExtra(Intent.EXTRA_SUBJECT, body);
        share.putExtra(Intent.EXTRA_TEXT, body);
        // createChooser shows the app picker with the title given here.
        startActivity(Intent.createChooser(share, "Share using"));
    }

    private void MyPrivacyPolicy() {
        Intent privacyPolicy = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://privacy.example/privacy.html"));
        startActivity(privacyPolicy);
    }

    /**
     * Restores the language code saved by the Select button, falling back to "en" when none is
     * stored.
     */
    private void initLanguages() {
        selectedLanguage = myPreference.getString(ConstantsClass.SELECTED_LANGUAGE, "en");
    }

    /**
     * Shows a single-choice list whose preselected row is the index stored under WHICH_LANGUAGE,
     * or 0 (English) if none is stored. Tapping a row saves its index at once and sets
     * selectedLanguage. The code itself is saved under SELECTED_LANGUAGE and applied only by
     * Select, so dismissing the dialog leaves the stored index changed while SELECTED_LANGUAGE
     * keeps its previous code.
     */
    private void showSelectLanguages() {
        // The order of this list must match the switch below, where position i maps to a code: for
        // example, position 7 (Indonesian) stores index 7 and the code "in".
        final String[] languages = {"English", "French", "Espanol", "German", "Russian", "Italian",
                "Hindi", "Indonesian","Telegu","Tamil","Arabic"};

        AlertDialog.Builder builder = new AlertDialog.Builder(StatusSaverSettings.this);
        builder.setTitle("Select Language");
        builder.setSingleChoiceItems(languages, myPreference.getInt(ConstantsClass.WHICH_LANGUAGE, 0), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The list has 11 rows and cases 0 to 10 cover each of them; any other index
                // matches no case and changes nothing.
                switch (i) {
                    case 0:
                        myEditor.putInt(ConstantsClass.WHICH_LANGUAGE, 0).apply();
                        selectedLanguage = "en";
                        break;
                    case 1:
                        myEditor.putInt(ConstantsClass.WHICH_LANGUAGE, 1).apply();
                        selectedLanguage = "fr";
                        break;
                    case 2:
                        myEditor.putInt(ConstantsClass.WHICH_LANGUAGE, 2).apply();
                        selectedLanguage = "es";
                        break;
                    case 3:
                        myEditor.putInt(ConstantsClass.WHICH_LANGUAGE, 3).apply();
                        selectedLanguage = "de";
                        break;
                    case 4:
                        myEditor.putInt(ConstantsClass.WHICH_LANGUAGE, 4).apply();
                        selectedLanguage = "ru";
                        break;
                    case 5:
                        myEditor.putInt(ConstantsClass.WHICH_LANGUAGE, 5).apply();
                        selectedLanguage = "it";
                        break;
                    case 6:
                        myEditor.putInt(ConstantsClass.WHICH_LANGUAGE, 6).apply();
                        selectedLanguage = "hi";
                        break;
                    case 7:
                        myEditor.putInt(ConstantsClass.WHICH_LANGUAGE, 7).apply();
                        selectedLanguage = "in";
                        break;
                        case 8:
                        myEditor.putInt(ConstantsClass.WHICH_LANGUAGE, 8).apply();
                        selectedLanguage = "te";
                        break;
                        case 9:
                        myEditor.putInt(ConstantsClass.WHICH_LANGUAGE, 9).apply();
                        selectedLanguage = "ta";
                        break;
                        case 10:
                        myEditor.putInt(ConstantsClass.WHICH_LANGUAGE, 10).apply();
                        selectedLanguage = "ar";
                        break;

                }
            }
        });

        builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Applies selectedLanguage through FilesCommonClass and stores it so initLanguages
                // restores it later. It then opens MainActivity, and finishAffinity finishes this
                // activity and the ones below it in the task.
                FilesCommonClass.updateResourcesLegacy(StatusSaverSettings.this, selectedLanguage);
                myEditor.putString(ConstantsClass.SELECTED_LANGUAGE, selectedLanguage).apply();
                try {
                    Intent intent = new Intent(StatusSaverSettings.this, MainActivity.class);
                    startActivity(intent);
                    finishAffinity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        levelDialog = builder.create();
        levelDialog.setCancelable(true);
        levelDialog.show();
    }

    /**
     * Handles only the two toggle rows registered in onCreate. Each click reads the current flag,
     * writes its opposite, and swaps the checkbox image to match.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.lin_new_notifi) {
                if (constantsClass.getNotificationFun()) {
                    cb_new_notif.setImageResource(R.drawable.check_empty);
                    constantsClass.setNotificationFun(false);

                    // Turning notifications off also stops MyNotificationService.
                    Intent i = new Intent(StatusSaverSettings.this, MyNotificationService.class);
                    stopService(i);

                } else {
                    cb_new_notif.setImageResource(R.drawable.check);
                    constantsClass.setNotificationFun(true);

                    // From API 26 (O), a service started while the app may be in the background
                    // has to go through startForegroundService; older versions use startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(this, MyNotificationService.class));
                    } else {
                        startService(new Intent(this, MyNotificationService.class));
                    }

                }

        } else if (id == R.id.lin_vibration) {
                // The vibration row only flips the stored flag and the image; nothing is started
                // or stopped here.
                if (constantsClass.getVibratorFun()) {
                    cb_vibration.setImageResource(R.drawable.check_empty);
                    constantsClass.setVibratorFun(false);
                } else {
                    cb_vibration.setImageResource(R.drawable.check);
                    constantsClass.setVibratorFun(true);
                }

        }
    }

    @Override
    protected void onDestroy() {
        // The native banner is released with the screen that shows it.
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        super.onDestroy();
    }
}
