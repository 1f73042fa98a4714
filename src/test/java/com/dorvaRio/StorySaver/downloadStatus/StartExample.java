/*
 * Sets up fake device state, launches the app from its own launcher intent, and captures the
 * resulting home screen as printed text and a PNG. For each of three status folders it writes a
 * solid-colour 64x64 JPEG and a 64-byte .mp4 file, then registers one package per folder with the
 * shadow package manager. Folders and packages are paired by index. After launch it drains the
 * main looper for about a second, then walks the decor view to print shown texts and renders the
 * view into a bitmap. Native graphics mode and the fixed 360x640dp xhdpi qualifiers give the
 * drawing real pixels at a known size.
 */
package com.dorvaRio.StorySaver.downloadStatus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvaRio.StorySaver.downloadStatus.HelperClass.FilesCommonClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the host's part (status files on the phone, the three apps installed), launches
 * the app from its MAIN/LAUNCHER intent, prints the texts of the home screen and writes a PNG of
 * it to target/start/home.png. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        // The two arrays are parallel: the loop indexes both by folders.length, so packages needs
        // at least as many entries as folders.
        File[] folders = {FilesCommonClass.STATUS_DIRECTORY, FilesCommonClass.BUSINESS_DIRECTORY, FilesCommonClass.GB_DIRECTORY};
        String[] packages = {"com.whatsapp", "com.whatsapp.w4b", "com.gbwhatsapp"};
        for (int i = 0; i < folders.length; i++) {
            folders[i].mkdirs();
            Bitmap status = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            // The red channel steps with the index so the three images differ: i=0 gives
            // rgb(0,120,200) and i=2 gives rgb(80,120,200).
            status.eraseColor(Color.rgb(40 * i, 120, 200));
            try (FileOutputStream out = new FileOutputStream(new File(folders[i], "status" + i + ".jpg"))) {
                status.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The .mp4 holds 64 zero bytes and is not a decodable video; it only makes a file with
            // that extension exist in the folder.
            try (FileOutputStream out = new FileOutputStream(new File(folders[i], "status" + i + ".mp4"))) {
                out.write(new byte[64]);
            }
            // Only the package name is filled in, in both fields; installPackage makes the package
            // visible to later package manager queries in this run.
            PackageInfo app = new PackageInfo();
            app.packageName = packages[i];
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = packages[i];
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        }

        // The activity class is taken from the manifest's MAIN/LAUNCHER entry instead of being
        // named here. If no launcher entry exists, launch is null and getComponent throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Ten rounds of idling plus a 100 ms real sleep give background work about a second to
        // post results before capture. The loop does not check whether that work has finished.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        View root = home.getWindow().getDecorView();
        printTexts(root);
        // setup() has laid out the decor view, so its size is the configured screen; a zero width
        // or height would make createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The relative path resolves against the working directory of the test JVM.
        File png = new File("target/start/home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen written to " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk that prints each shown TextView's text indented by two spaces; Button and
     * other TextView subclasses match too. isShown also checks ancestors, so text under a hidden
     * group is skipped even though the group is still descended.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
