/*
 * Drives the status screen reached from the home entry: tabs and toolbar buttons, the image grid
 * and its help card, long-press selection with the action-mode menu, and the full-screen image and
 * video viewers. @Before empties the status folder and the save folder APP_DIR. Each test writes
 * status files whose content is their own name, and may register com.whatsapp with a launcher
 * activity in the shadow package manager. next() removes started intents from a queue, so
 * assertions read them in the order clicks produce them. waitFor polls the main looper for results
 * that arrive later, and saved() reads back the single saved file as name=content.
 */
package com.dorvaRio.StorySaver.downloadStatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvaRio.StorySaver.downloadStatus.Activities.*;
import com.dorvaRio.StorySaver.downloadStatus.AllFragments.WhatsappImageFragment;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.FilesCommonClass;
import com.dorvaRio.StorySaver.downloadStatus.MyAdopters.ImageAdapter;
import com.google.android.material.tabs.TabLayout;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WhatsappScreenTest {
    /**
     * The status folder was fixed when FilesCommonClass loaded, so it stays the same for every
     * test in the class.
     */
    private static final File DIR = FilesCommonClass.STATUS_DIRECTORY;
    /**
     * Taken per test instance, so each test registers its packages on that test's package manager.
     */
    private final ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

    @Before
    public void folders() throws Exception {
        // Robolectric gives each test a new external storage, but the status folders were fixed when
        // FilesCommonClass loaded: keep the device's one storage so FileProvider's external-path holds them.
        ShadowEnvironment.setExternalStorageDirectory(DIR.getParentFile().getParentFile().getParentFile().toPath());
        // Files on disk survive between tests, so earlier statuses and saved copies are removed
        // here. The status folder is recreated empty, while APP_DIR stays absent until the app
        // creates it on a save.
        FileUtils.deleteQuietly(DIR);
        FileUtils.deleteQuietly(new File(FilesCommonClass.APP_DIR));
        DIR.mkdirs();
    }

    private static void status(String... names) throws Exception {
        // Each file's content equals its name, so saved() shows which status was copied:
        // "b.jpg=b.jpg" means the copy holds b.jpg's bytes.
        for (String n : names) FileUtils.writeStringToFile(new File(DIR, n), n, "UTF-8");
    }

    /**
     * Besides installing the package, this registers com.whatsapp.Main with a MAIN/LAUNCHER filter
     * so that a launch-intent lookup for the package resolves. Without the filter the package
     * would be installed but have no launchable activity.
     */
    private void installWhatsApp() throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.whatsapp";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = "com.whatsapp";
        pm.installPackage(pi);
        ComponentName main = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, f);
    }

    private static Intent next() {
        // Each call removes and returns the oldest started intent, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Launcher -> R.id.rel_whatsapp -> WhatsappActivity, optionally with the "video" extra. */
    private static WhatsappActivity open(boolean video) {
        // Building home may start intents of its own; the empty-bodied loop drains them so the
        // next() after the click returns exactly that click's intent.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (next() != null) ;
        home.findViewById(R.id.rel_whatsapp).performClick();
        // The click's own intent is reused with the "video" extra added. The tests show that true
        // opens the screen on tab 1 and false on tab 0.
        Intent i = next().putExtra("video", video);
        return Robolectric.buildActivity(WhatsappActivity.class, i).setup().get();
    }

    private static <A extends Activity> A build(Class<A> c, Intent i) {
        // A click that started a different screen fails here instead of building the wrong class.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // At most 100 rounds, each advancing the looper 20 ms and sleeping 20 ms of real time, so
        // roughly two seconds of wall time. The final assertTrue fails if the condition never
        // held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Requires exactly n items. With statuses a.jpg, b.jpg, c.mp4 and d.png, the image grid is
     * expected to hold 2.
     */
    private static RecyclerView grid(Activity a, int id, int n) throws Exception {
        RecyclerView rv = a.findViewById(id);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
        return rv;
    }

    private static View item(RecyclerView rv, int pos) throws Exception {
        // A view holder exists only once its position has been laid out, so this waits for it
        // rather than reading it at once.
        waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The action-mode menu as drawn in the window: the view of the menu item with that id. */
    private static View actionItem(View v, int id) {
        // Returns the first match in depth-first child order, or null. If the action mode is not
        // showing, the caller's performClick then throws an NPE.
        if (v instanceof ActionMenuItemView && ((ActionMenuItemView) v).getItemData().getItemId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = actionItem(((ViewGroup) v).getChildAt(i), id);
                if (r != null) return r;
            }
        }
        return null;
    }

    private static String saved() throws Exception {
        // listFiles returns null when APP_DIR does not exist, so calling saved() before any save
        // fails. Exactly one saved file is required.
        File[] files = new File(FilesCommonClass.APP_DIR).listFiles();
        assertEquals(1, files.length);
        return files[0].getName() + "=" + FileUtils.readFileToString(files[0], "UTF-8");
    }

    @Test
    public void screenShowsTabsOpensVideosByExtraOpensWhatsAppAndGoesBackHome() throws Exception {
        WhatsappActivity wa = open(false);
        TabLayout tabs = wa.findViewById(R.id.tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Images Videos Gallery", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        assertEquals(0, ((ViewPager) wa.findViewById(R.id.viewpager_wapp)).getCurrentItem());

        // Before com.whatsapp is installed the icon only shows a toast, and assertNull confirms
        // that nothing was started. After installation the same click starts an intent in that
        // package.
        wa.findViewById(R.id.wapp_icon).performClick();
        assertEquals("Your Whatsapp is not installed!", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        installWhatsApp();
        wa.findViewById(R.id.wapp_icon).performClick();
        assertEquals("com.whatsapp", next().getComponent().getPackageName());

        // Back starts MainActivity and finishes this screen. The system back press at the end of
        // the test behaves the same way.
        wa.findViewById(R.id.toolbar_bck_img).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(wa.isFinishing());

        // With the extra set to true, the pager and the tab strip both start on the videos
        // position, 1.
        WhatsappActivity videos = open(true);
        assertEquals(1, ((ViewPager) videos.findViewById(R.id.viewpager_wapp)).getCurrentItem());
        assertEquals(1, ((TabLayout) videos.findViewById(R.id.tablayout)).getSelectedTabPosition());
        videos.onBackPressed();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(videos.isFinishing());
    }

    @Test
    public void imageGridListsJpgsOnlyElseShowsHelpCard() throws Exception {
        installWhatsApp();                  // installed, but no statuses: help card, whose button opens WhatsApp
        WhatsappActivity wa = open(false);
        // With the package installed but no statuses, the help card shows, and its button starts
        // an intent in com.whatsapp.
        assertEquals(View.VISIBLE, helpCard(wa).getVisibility());
        helpCard(wa).findViewById(R.id.open_whats_app).performClick();
        assertEquals("com.whatsapp", next().getComponent().getPackageName());

        // Only the two .jpg files count; c.mp4 and d.png stay out of the image grid. The help card
        // hides once the grid has items.
        status("a.jpg", "b.jpg", "c.mp4", "d.png");
        wa = open(false);
        grid(wa, R.id.recyclerViewImage, 2);
        assertEquals(View.GONE, helpCard(wa).getVisibility());

        pm.deletePackage("com.whatsapp");   // WhatsApp missing: help card, whose button offers the install
        wa = open(false);
        View card = helpCard(wa);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.GONE, wa.findViewById(R.id.recyclerViewImage).getVisibility());
        // With the package absent, the first button click starts nothing and reveals
        // lin_install_now. The install button then starts an intent whose data is the store page
        // for com.whatsapp.
        card.findViewById(R.id.open_whats_app).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.lin_install_now).getVisibility());
        card.findViewById(R.id.rel_btn_install).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp"), next().getData());
    }

    /**
     * Picks the first attached WhatsappImageFragment; get() throws if none is attached yet.
     */
    private static View helpCard(FragmentActivity a) {
        return a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof WhatsappImageFragment)
                .findFirst().get().getView().findViewById(R.id.cardViewHelp);
    }

    @Test
    public void longPressSelectsAndActionModeSavesSharesOrCancels() throws Exception {
        status("a.jpg", "b.jpg");
        installWhatsApp();
        WhatsappActivity wa = open(false);
        RecyclerView rv = grid(wa, R.id.recyclerViewImage, 2);
        ImageAdapter adapter = (ImageAdapter) rv.getAdapter();
        View decor = wa.getWindow().getDecorView();

        // A long press on position 1 (b.jpg) starts selection. Download saves just that file and
        // clears the selection.
        item(rv, 1).performLongClick();
        assertEquals(1, adapter.getSelectedItemCount());
        actionItem(decor, R.id.toolbar_download).performClick();
        assertEquals("b.jpg=b.jpg", saved());
        assertEquals(0, adapter.getSelectedItemCount());

        item(rv, 0).performLongClick();
        // assertNull confirms that a tap during selection adds to the selection without opening
        // the viewer.
        item(rv, 1).performClick();         // a tap while selecting adds to the selection
        assertEquals(2, adapter.getSelectedItemCount());
        assertNull(next());
        // With two items selected, share wraps ACTION_SEND_MULTIPLE in a chooser. The URIs follow
        // grid order, so index 1 ends with b.jpg.
        actionItem(decor, R.id.toolbar_share).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertTrue(uris.get(1).toString().endsWith("b.jpg"));

        item(rv, 0).performLongClick();
        // Cancel clears the selection without starting anything or saving. saved() still finds
        // only the earlier b.jpg copy.
        actionItem(decor, R.id.toolbar_cancel).performClick();
        assertEquals(0, adapter.getSelectedItemCount());
        assertNull(next());
        assertEquals("b.jpg=b.jpg", saved());
    }

    @Test
    public void tappedImageOpensFullScreenWhereSaveShareAndRepostUseIt() throws Exception {
        status("a.jpg", "b.jpg", "c.mp4");
        installWhatsApp();
        WhatsappActivity wa = open(false);
        // c.mp4 is excluded from the image grid, so position 1 is b.jpg and the intent carries
        // index 1.
        item(grid(wa, R.id.recyclerViewImage, 2), 1).performClick();
        Intent i = next();
        assertEquals("WIF", i.getStringExtra("isFrom"));
        assertEquals(1, i.getIntExtra("My_Image", -1));

        FullScreenImageActivity full = build(FullScreenImageActivity.class, i);
        ViewPager pager = full.findViewById(R.id.view_pager);
        View save = full.findViewById(R.id.save_img);
        // The pager adapter and the save listener are both set up after setup() returns, so the
        // test waits for both before clicking.
        waitFor(() -> pager.getAdapter() != null && save.hasOnClickListeners());
        assertEquals(1, pager.getCurrentItem());

        save.performClick();
        // The saved name is IMG_, then eight digits, an underscore, six digits and .jpg. The
        // copied content must be b.jpg.
        assertTrue(saved().matches("IMG_\\d{8}_\\d{6}\\.jpg=b\\.jpg"));
        save.performClick(); // again within the second: a copy of its own, not over the first
        assertEquals(2, new File(FilesCommonClass.APP_DIR).list().length);
        // Share sends a file Uri of the original status b.jpg, not of the saved copy.
        full.findViewById(R.id.share_full_img).performClick();
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(new File(DIR, "b.jpg")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Repost targets the com.whatsapp package directly with the same file Uri.
        full.findViewById(R.id.repost).performClick();
        Intent repost = next();
        assertEquals("com.whatsapp", repost.getPackage());
        assertEquals(Uri.fromFile(new File(DIR, "b.jpg")), repost.getParcelableExtra(Intent.EXTRA_STREAM));

        // the single-image share helper hands on a stream that the receiving app can open
        FilesCommonClass.shareImage(new File(DIR, "b.jpg").getPath(), full);
        // Reading the stream back through the content resolver must yield b.jpg's content, the
        // text "b.jpg".
        Uri stream = next().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("b.jpg", IOUtils.toString(full.getContentResolver().openInputStream(stream), "UTF-8"));
    }

    @Test
    public void tappedVideoOpensFullScreenVideoThatPlaysAndSavesIt() throws Exception {
        status("a.jpg", "c.mp4", "d.mp4");
        installWhatsApp();
        WhatsappActivity wa = open(false);
        ((TabLayout) wa.findViewById(R.id.tablayout)).getTabAt(1).select();
        // The video grid lists c.mp4 and d.mp4, so position 1 is d.mp4.
        item(grid(wa, R.id.recyclerViewVideo, 2), 1).performClick();
        Intent i = next();
        String path = new File(DIR, "d.mp4").getAbsolutePath();
        // The extra carries the file's absolute path, and the VideoView is expected to receive
        // that same path as its URI string.
        assertEquals(path, i.getStringExtra("StringIneedVideo"));
        assertEquals("WVID", i.getStringExtra("isFromVid"));

        FullScreenVideoActivity full = build(FullScreenVideoActivity.class, i);
        VideoView video = full.findViewById(R.id.play_video);
        assertEquals(path, shadowOf(video).getVideoURIString());
        // Robolectric never prepares media, so the test calls the registered prepared listener
        // directly with a null player. isPlaying then shows that the listener started playback.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());

        full.findViewById(R.id.save_img).performClick();
        // The saved name is VID_, then eight digits, an underscore, six digits and .mp4. The
        // copied content must be d.mp4.
        assertTrue(saved().matches("VID_\\d{8}_\\d{6}\\.mp4=d\\.mp4"));
    }
}
