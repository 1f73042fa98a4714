/*
 * Robolectric tests that register fake packages and write a status folder, go from the home screen
 * to the Business or GB screen, then wait for grids that background tasks fill before tapping
 * items and checking the intents those taps start. One test also checks the help card shown over
 * an empty folder, and another checks which files saving writes, from full screen and from a
 * selection. AsyncTask work is queued in BG and runs only inside idle, so every wait polls both
 * that queue and the main looper.
 */
package com.dorvaRio.StorySaver.downloadStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvaRio.StorySaver.downloadStatus.Activities.FullScreenImageActivity;
import com.dorvaRio.StorySaver.downloadStatus.Activities.FullScreenVideoActivity;
import com.dorvaRio.StorySaver.downloadStatus.Activities.MainActivity;
import com.dorvaRio.StorySaver.downloadStatus.AllFragments.BusinessImageFragment;
import com.dorvaRio.StorySaver.downloadStatus.AllFragments.BusinessVideoFragment;
import com.dorvaRio.StorySaver.downloadStatus.AllFragments.GBImageFragment;
import com.dorvaRio.StorySaver.downloadStatus.AllFragments.GBVideoFragment;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.ConstantsClass;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.FilesCommonClass;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BusinessAndGBScreensTest {
    // AsyncTask work is queued and runs when the test idles, after the main thread's current work,
    // the order a phone gives when the worker thread is slower than the main thread
    private static final PausedExecutorService BG = new PausedExecutorService();

    /**
     * Runs before each test, so every AsyncTask the screens start goes into BG instead of running
     * at once.
     */
    @Before
    public void deferAsyncTasks() {
        ShadowPausedAsyncTask.overrideExecutor(BG);
    }

    /**
     * Registers a package with the shadow package manager, so checks for an installed app find it;
     * unlike launchable, it adds no launcher activity.
     */
    private static ShadowPackageManager install(String pkg) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(pi);
        return pm;
    }

    /** An installed app with a launcher activity, so getLaunchIntentForPackage finds it. */
    private static ComponentName launchable(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager pm = install(pkg);
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, launcher);
        return main;
    }

    /**
     * Deletes the folder and recreates it with one file per name, each file's text being its own
     * name; with no names it leaves an empty folder.
     */
    private static void statuses(File dir, String... names) throws Exception {
        FileUtils.deleteQuietly(dir);
        dir.mkdirs();
        for (String n : names) FileUtils.writeStringToFile(new File(dir, n), n, "UTF-8");
    }

    /**
     * Each round runs all queued background work, then the main looper, then sleeps 50 ms, for up
     * to 100 rounds or until done reports true. A final main-looper idle delivers what the last
     * round posted. Running out of rounds is not an error here, so callers assert afterwards.
     */
    private static void idle(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            BG.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds and sets up the activity the intent names, loading its class by name because the
     * started intent carries only the component.
     */
    @SuppressWarnings("unchecked")
    private static Activity start(Intent next) throws Exception {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    /** Home screen, tap the entry, then the screen it starts (with the "video" extra when asked). */
    private static FragmentActivity open(int entry, boolean video) throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(entry).performClick();
        // The extra is added to the captured intent before the activity is built, so it is already
        // present when setup runs onCreate.
        return (FragmentActivity) start(shadowOf(home).getNextStartedActivity().putExtra("video", video));
    }

    /**
     * FragmentPagerAdapter tags each page it adds as android:switcher:<pager id>:<position>, so
     * this finds the live fragment without going through the adapter.
     */
    private static Fragment page(FragmentActivity a, int pos) {
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_wapp + ":" + pos);
    }

    /** Waits for the grid to hold n items, lays it out and returns the item at pos. */
    private static View item(Activity a, int grid, int n, int pos) throws Exception {
        RecyclerView rv = a.findViewById(grid);
        idle(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
        assertEquals(n, rv.getAdapter().getItemCount());
        // Robolectric does not lay views out by itself, so the grid is given a 720 by 1280 size
        // and a layout pass; without them no view holder exists and the lookup below returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The action-mode bar's button for a menu item, as the user sees and taps it. */
    private static View menuButton(View v, int id) {
        if (v instanceof ActionMenuItemView && ((ActionMenuItemView) v).getItemData().getItemId() == id) return v;
        // Searches the children depth first and returns the first match.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = menuButton(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Shared checks for one status screen, with the expected fragments and intent extras passed
     * in. d.txt is neither an image nor a video, so the image grid holds 2 items and the video
     * grid holds 1.
     */
    private static void screen(int entry, Class<?> images, Class<?> videos, String isFrom, String posKey, String isFromVid, File dir) throws Exception {
        statuses(dir, "a.jpg", "b.mp4", "c.jpg", "d.txt");
        FragmentActivity a = open(entry, false);
        assertEquals(0, ((ViewPager) a.findViewById(R.id.viewpager_wapp)).getCurrentItem());
        assertTrue(images.isInstance(page(a, 0)));
        assertTrue(videos.isInstance(page(a, 1)));

        item(a, R.id.recyclerViewImage, 2, 1).performClick();
        Intent img = shadowOf(a).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), img.getComponent().getClassName());
        assertEquals(isFrom, img.getStringExtra("isFrom"));
        // The image intent carries the tapped position, 1, under the screen's own key.
        assertEquals(1, img.getIntExtra(posKey, -1));

        item(a, R.id.recyclerViewVideo, 1, 0).performClick();
        Intent vid = shadowOf(a).getNextStartedActivity();
        assertEquals(FullScreenVideoActivity.class.getName(), vid.getComponent().getClassName());
        assertEquals(isFromVid, vid.getStringExtra("isFromVid"));
        // The video intent carries the file's absolute path rather than a position.
        assertEquals(new File(dir, "b.mp4").getAbsolutePath(), vid.getStringExtra("StringIneedVideo"));

        // Opened with video set to true, the screen starts on page 1, the video tab.
        assertEquals(1, ((ViewPager) open(entry, true).findViewById(R.id.viewpager_wapp)).getCurrentItem());
    }

    @Test
    public void businessScreenListsAndOpensBusinessStatuses() throws Exception {
        install("com.whatsapp.w4b");
        screen(R.id.rel_business, BusinessImageFragment.class, BusinessVideoFragment.class, "BIF", "My_Business_Image", "BVID", FilesCommonClass.BUSINESS_DIRECTORY);
    }

    @Test
    public void gbScreenListsAndOpensGBStatusesAndItsHelpCardOpensGB() throws Exception {
        // Both apps get launcher activities, so the checks below prove that the card picks the GB
        // package rather than any app that can be launched.
        ComponentName gb = launchable("com.gbwhatsapp");
        launchable("com.whatsapp"); // the first commit opened this one instead

        statuses(FilesCommonClass.GB_DIRECTORY); // installed, no statuses yet: both tabs show the help card
        FragmentActivity a = open(R.id.rel_gb, false);
        // Polls until page 1's card shows, then checks on both pages that the card's open button
        // starts GB's launcher component.
        idle(() -> page(a, 1).requireView().findViewById(R.id.cardViewHelp).getVisibility() == View.VISIBLE);
        for (int pos = 0; pos < 2; pos++) {
            View card = page(a, pos).requireView().findViewById(R.id.cardViewHelp);
            assertEquals(View.VISIBLE, card.getVisibility());
            card.findViewById(R.id.open_whats_app).performClick();
            assertEquals(gb, shadowOf(a).getNextStartedActivity().getComponent());
        }

        // The same folder is then filled with statuses and the shared checks run on it.
        screen(R.id.rel_gb, GBImageFragment.class, GBVideoFragment.class, "GBIF", "My_Gb_Image", "GBVID", FilesCommonClass.GB_DIRECTORY);
    }

    @Test
    public void savesFromFullScreenAndSelectionGoIntoThatAppsFolder() throws Exception {
        install("com.whatsapp.w4b");
        install("com.gbwhatsapp");
        FileUtils.deleteQuietly(new File(ConstantsClass.SELECTES_DIR));
        // Each row holds the home-screen entry, the status folder to fill and the folder that the
        // saves must land in.
        Object[][] apps = {{R.id.rel_business, FilesCommonClass.BUSINESS_DIRECTORY, FilesCommonClass.BAPP_DIR},
                {R.id.rel_gb, FilesCommonClass.GB_DIRECTORY, FilesCommonClass.GBAPP_DIR}};
        for (Object[] app : apps) {
            statuses((File) app[1], "a.jpg", "b.mp4");
            FragmentActivity a = open((Integer) app[0], false);

            item(a, R.id.recyclerViewImage, 1, 0).performClick();
            Activity image = start(shadowOf(a).getNextStartedActivity());
            ViewPager pager = image.findViewById(R.id.view_pager);
            // Save is pressed only once the full-screen pager has its adapter.
            idle(() -> pager.getAdapter() != null);
            image.findViewById(R.id.save_img).performClick();
            image.findViewById(R.id.save_img).performClick(); // twice in a second: two copies

            item(a, R.id.recyclerViewVideo, 1, 0).performClick();
            // One save from the full-screen video gives the single VID file.
            start(shadowOf(a).getNextStartedActivity()).findViewById(R.id.save_img).performClick();

            for (int grid : new int[]{R.id.recyclerViewImage, R.id.recyclerViewVideo}) {
                // A long press starts the selection; the wait covers the time until the action
                // mode's bar holds the download button.
                item(a, grid, 1, 0).performLongClick();
                View decor = a.getWindow().getDecorView();
                idle(() -> menuButton(decor, R.id.toolbar_download) != null);
                menuButton(decor, R.id.toolbar_download).performClick();
            }

            String[] saved = new File((String) app[2]).list();
            Arrays.sort(saved);
            String s = Arrays.toString(saved);
            // String order puts upper case before lower case and '.' before '_', so the five names
            // sort as the two IMG copies (the second gets _1 when both fall in the same second),
            // the VID copy, and then a.jpg and b.mp4 from the two selection downloads.
            assertTrue(s, s.matches("\\[IMG_\\d{8}_\\d{6}\\.jpg, IMG_\\d{8}_\\d{6}(_1)?\\.jpg, VID_\\d{8}_\\d{6}\\.mp4, a\\.jpg, b\\.mp4]"));
        }
    }
}
