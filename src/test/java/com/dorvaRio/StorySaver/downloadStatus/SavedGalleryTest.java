/*
 * Robolectric tests for each app's Gallery tab. open goes from the home screen to page 2 over an
 * empty save folder and checks the no-files view, then writes files while the screen is paused, so
 * resuming lists them. The tests then tap grid items and check the viewer or player that opens, or
 * select items with a long press and further taps and then share or delete them through the action
 * mode and a confirm dialog. The helpers poll the main looper with short sleeps, because listings
 * arrive on later looper turns and deletion waits on a delay.
 */
package com.dorvaRio.StorySaver.downloadStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvaRio.StorySaver.downloadStatus.Activities.MainActivity;
import com.dorvaRio.StorySaver.downloadStatus.Activities.SaveImagesActivity;
import com.dorvaRio.StorySaver.downloadStatus.Activities.VideoPlayMainActivity;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.ConstantsClass;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.FilesCommonClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SavedGalleryTest {

    /** The screen that open() reached, to pause and resume it. */
    private static ActivityController<Activity> screen;

    @Test
    public void whatsappGalleryListsSavedMediaOpensImagesAndPlaysVideos() throws Exception {
        File dir = new File(FilesCommonClass.APP_DIR);
        Activity wapp = open(R.id.rel_whatsapp, dir, "a.jpg", "b.mp4", "c.txt", "d.jpg");
        RecyclerView grid = grid(wapp, 3);

        // d.jpg is third in the grid, after the skipped c.txt
        Intent image = tap(grid, 2, wapp);
        assertEquals(SaveImagesActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("WSave", image.getStringExtra("saveExtra"));
        // The viewer pages through all three grid items and opens on the tapped one.
        assertViewerAt(image, 2, 3);

        Intent video = tap(grid, 1, wapp);
        assertEquals(VideoPlayMainActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(new File(dir, "b.mp4").getAbsolutePath(), video.getStringExtra("videoFull"));
        // Building the player from the captured intent checks that it plays the path it was given.
        Activity player = Robolectric.buildActivity(VideoPlayMainActivity.class, video).setup().get();
        VideoView view = player.findViewById(R.id.play_video);
        assertEquals(new File(dir, "b.mp4").getAbsolutePath(), shadowOf(view).getVideoURIString());
        assertFalse(player.isFinishing());
        // Calls the completion listener directly, as the end of playback would, and the screen
        // then finishes.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void selectionSharesAndDeletesOnlyTheChosenFilesAfterYes() throws Exception {
        // Robolectric gives each test new external storage, but the save folders (static finals) keep
        // the first one; FileProvider's external-path root must hold them, as on a device
        ShadowEnvironment.setExternalStorageDirectory(new File(ConstantsClass.SELECTES_DIR).getParentFile().toPath());
        File dir = new File(FilesCommonClass.APP_DIR);
        Activity wapp = open(R.id.rel_whatsapp, dir, "a.jpg", "b.mp4", "c.jpg");
        RecyclerView grid = grid(wapp, 3);

        // long press starts the selection, a further tap adds to it
        select(grid, wapp, 0, 2);
        // the action mode's menu items are laid out as buttons in the activity's window
        wapp.findViewById(R.id.toolbar_share).performClick();
        Intent chooser = shadowOf(wapp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Exactly the two selected files go into the share.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        select(grid, wapp, 0, 2);
        confirmDelete(wapp, DialogInterface.BUTTON_NEGATIVE);
        // Cancel leaves all three files in place.
        assertEquals(3, dir.list().length);

        confirmDelete(wapp, DialogInterface.BUTTON_POSITIVE);
        // Yes does not delete at once: the files go only after the main looper's clock passes a
        // delay, which 1100 ms covers. After that only b.mp4, the unselected item, remains.
        assertEquals(3, dir.list().length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(new File(dir, "b.mp4").exists());
        assertEquals(1, dir.list().length);
        // The last item is deleted through the grid, which leaves the folder empty for the next
        // test.
        deleteAll(wapp, grid(wapp, 1));
    }

    @Test
    public void businessAndGbGalleriesListTheirOwnFolders() throws Exception {
        String[] dirs = {FilesCommonClass.BAPP_DIR, FilesCommonClass.GBAPP_DIR};
        int[] entries = {R.id.rel_business, R.id.rel_gb};
        String[] extras = {"BSave", "GBSave"};
        for (int k = 0; k < 2; k++) {
            saved(FilesCommonClass.APP_DIR, "x.jpg");
            saved(dirs[1 - k], "x.jpg"); // a mix-up of folders changes the count
            // Four files give three items, so one of the four is not listed.
            Activity app = open(entries[k], new File(dirs[k]), "a.jpg", "b.png", "c.mp4", "d.jpg");
            Intent image = tap(grid(app, 3), 2, app);
            assertEquals(SaveImagesActivity.class.getName(), image.getComponent().getClassName());
            assertEquals(extras[k], image.getStringExtra("saveExtra"));
            assertViewerAt(image, 2, 3);

            // a new save, then the screen comes back: each listing fills its own list, so the
            // one the grid was given stays as it was and two listings never add into one list
            RecyclerView.Adapter<?> shown = grid(app, 3).getAdapter();
            screen.pause();
            new File(dirs[k], "e.jpg").createNewFile();
            screen.resume();
            // After resume the grid lists the folder again and shows the new e.jpg as a fourth
            // item.
            RecyclerView rv = grid(app, 4);
            assertEquals(3, shown.getItemCount());
            // b.png is removed directly rather than through the grid, so that deleteAll ends with
            // an empty folder.
            new File(dirs[k], "b.png").delete();
            deleteAll(app, rv);
        }
    }

    /** Empties the folder, then writes the named files into it. */
    private static void saved(String path, String... names) throws Exception {
        File dir = new File(path);
        dir.mkdirs();
        for (File f : dir.listFiles()) f.delete();
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // Three bytes make each file non-empty.
                out.write(new byte[]{1, 2, 3});
            }
        }
    }

    /**
     * From the launcher to the app's Gallery tab, over an empty save folder: the no-files view shows.
     * Then the files are saved while the screen is paused; on resume the gallery lists them.
     */
    @SuppressWarnings("unchecked")
    private static Activity open(int entry, File dir, String... names) throws Exception {
        saved(dir.getPath());
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(entry).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        screen = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
        Activity a = screen.get();
        ((ViewPager) a.findViewById(R.id.viewpager_wapp)).setCurrentItem(2);
        // Polls up to 40 rounds of about 50 ms each for the empty listing to bring up the no-files
        // view.
        for (int i = 0; i < 40 && a.findViewById(R.id.rel_no_files).getVisibility() != View.VISIBLE; i++) idle(1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rel_no_files).getVisibility());
        shadowOf(a).clearNextStartedActivities(); // the screen's permission request
        saved(dir.getPath(), names);
        // The pause and resume make the screen list the folder again, now that it holds the files.
        screen.pause().resume();
        return a;
    }

    private static RecyclerView grid(Activity a, int n) throws Exception {
        RecyclerView rv = a.findViewById(R.id.savedRecyclerView);
        // Polls up to 100 rounds until the adapter exists and holds n items.
        for (int i = 0; i < 100 && (rv.getAdapter() == null || rv.getAdapter().getItemCount() != n); i++) idle(1);
        idle(4); // a later listing must not add to this one
        assertEquals(n, rv.getAdapter().getItemCount());
        // With items shown, the no-files view must be gone.
        assertEquals(View.GONE, a.findViewById(R.id.rel_no_files).getVisibility());
        return rv;
    }

    private static Intent tap(RecyclerView grid, int pos, Activity a) {
        grid.findViewHolderForAdapterPosition(pos).itemView.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static void select(RecyclerView grid, Activity a, int first, int next) throws Exception {
        idle(1);
        grid.findViewHolderForAdapterPosition(first).itemView.performLongClick();
        idle(1);
        // During a selection a tap adds the item instead of starting an activity, so no intent is
        // recorded.
        assertEquals(null, tap(grid, next, a));
        idle(1);
    }

    private static void confirmDelete(Activity a, int button) throws Exception {
        // The delete button opens a confirm dialog rather than deleting.
        a.findViewById(R.id.toolbar_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        idle(1);
    }

    /** Selects every item and deletes it: the emptied folder leaves no item in the grid. */
    private static void deleteAll(Activity a, RecyclerView grid) throws Exception {
        // The long press selects item 0 and the taps add positions 1 to n-1, so with n = 3 all
        // three items are chosen.
        int n = grid.getAdapter().getItemCount();
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        for (int i = 1; i < n; i++) tap(grid, i, a);
        confirmDelete(a, DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        for (int i = 0; i < 40 && a.findViewById(R.id.rel_no_files).getVisibility() != View.VISIBLE; i++) idle(1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rel_no_files).getVisibility());
        // The adapter may be dropped once the folder is empty, so a null adapter counts as zero
        // items.
        assertEquals(0, grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount());
    }

    /**
     * pos is checked twice: as the StringPos extra that was sent and as the page the viewer
     * actually shows.
     */
    private static void assertViewerAt(Intent image, int pos, int count) {
        assertEquals(pos, image.getIntExtra("StringPos", -1));
        Activity viewer = Robolectric.buildActivity(SaveImagesActivity.class, image).setup().get();
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals(count, pager.getAdapter().getCount());
        assertEquals(pos, pager.getCurrentItem());
    }

    /**
     * Each round runs the main looper, then sleeps 50 ms so work on other threads can post results
     * in time for the next round.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
