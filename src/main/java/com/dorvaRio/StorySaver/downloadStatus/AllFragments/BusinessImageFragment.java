/*
 * Rebuilds its grid from disk on each onResume. Any open selection ends first; then getStatus
 * either shows the help card, or sorts the status folder's files and filters them on an AsyncTask
 * into a fresh list. That list becomes both imagesList and the new ImageAdapter's data, so adapter
 * positions index directly into imagesList when saving or sharing. Taps open
 * FullScreenImageActivity unless a selection is active. Long presses, and taps during a selection,
 * go through toEnableMyActionMode, and the ActionMode callback runs download, share or cancel and
 * then resets the selection.
 */
package com.dorvaRio.StorySaver.downloadStatus.AllFragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaRio.StorySaver.downloadStatus.Activities.FullScreenImageActivity;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.FilesCommonClass;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.ModelStatusClass;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.Tool;
import com.dorvaRio.StorySaver.downloadStatus.MyAdopters.ImageAdapter;
import com.dorvaRio.StorySaver.downloadStatus.R;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the .jpg statuses of WhatsApp Business's status folder as a two-column grid, or the help
 * card when WhatsApp Business is missing or has no statuses. A long press starts a selection mode
 * that saves the chosen images into FilesCommonClass.BAPP_DIR or shares them.
 */
public class BusinessImageFragment extends Fragment {

    /**
     * Points at the same list the current adapter shows, so adapter positions index straight into
     * it; getStatus replaces it on every refresh.
     */
    private List<ModelStatusClass> imagesList = new ArrayList<>();
    private ImageAdapter imageAdapter;
    private RecyclerView recyclerView;
    LinearLayout install_now_lin;
    RelativeLayout install_now;
    private CardView cardHelp;
    private RelativeLayout container;
    /**
     * Null whenever no selection is active; toEnableMyActionMode starts a mode and
     * onDestroyActionMode clears this field.
     */
    private ActionMode actionMode;
    /**
     * One callback instance is reused for every action mode this fragment starts.
     */
    private final ModeActionCallback actionModeCallback = new ModeActionCallback();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iamge_g_b, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recyclerViewImage);
        cardHelp = view.findViewById(R.id.cardViewHelp);
        container = view.findViewById(R.id.image_container);
        install_now = view.findViewById(R.id.rel_btn_install);
        install_now_lin = view.findViewById(R.id.lin_install_now);
        // Empty VM policy so file:// URIs can be handed to other apps
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), FilesCommonClass.GRID_COUNT));
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Swaps the grid for the help card. Its button opens WhatsApp Business when installed;
     * otherwise it reveals the install row, whose button opens the app's store page. Any exception
     * from that launch, such as no app able to open the link, is printed and ignored.
     */
    private void showHelp() {
        cardHelp.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        Button openWhatsApp = cardHelp.findViewById(R.id.open_whats_app);
        openWhatsApp.setOnClickListener(view -> {
            if (FilesCommonClass.appInstalledOrNot("com.whatsapp.w4b", getContext())) {
                FilesCommonClass.openBusinessWhatsApp(getContext());
            } else {
                install_now_lin.setVisibility(View.VISIBLE);
                // Set again on each help-button press; the latest listener replaces the previous
                // one.
                install_now.setOnClickListener(v -> {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp.w4b")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private void getStatus() {
        File[] statusFiles = FilesCommonClass.BUSINESS_DIRECTORY.listFiles();
        // The help card shows in three cases: the app is not installed, listFiles returned null
        // because the folder is missing or unreadable, or the folder is empty.
        if (!FilesCommonClass.appInstalledOrNot("com.whatsapp.w4b", getContext()) || statusFiles == null || statusFiles.length == 0) {
            showHelp();
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        cardHelp.setVisibility(View.GONE);
        // File sorts by path name, the order FullScreenImageActivity pages in.
        Arrays.sort(statusFiles);
        List<ModelStatusClass> statuses = new ArrayList<>();
        // imagesList points at the new list before it is filled, so selection positions and the
        // adapter refer to one list. The list is filled on a worker thread and reaches the adapter
        // only in onPostExecute.
        imagesList = statuses;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                for (File file : statusFiles) {
                    ModelStatusClass modelStatusClass = new ModelStatusClass(file, file.getName(), file.getAbsolutePath());
                    // Keeps non-video files whose name ends in ".jpg"; for example, "a.jpeg" or
                    // "a.png" is skipped.
                    if (!modelStatusClass.isVideo() && modelStatusClass.getTitle().endsWith(".jpg")) {
                        statuses.add(modelStatusClass);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                imageAdapter = new ImageAdapter(statuses, container);
                recyclerView.setAdapter(imageAdapter);
                imageAdapter.setOnClickListener(new ImageAdapter.OnClickListener() {
                    @Override
                    public void onItemClick(View view, int position, ArrayList<ModelStatusClass> statusList) {
                        // While any item is selected, a tap extends or shrinks the selection.
                        // Otherwise it opens the full-screen viewer with the "BIF" tag and the
                        // tapped position in this sorted, filtered list.
                        if (imageAdapter.getSelectedItemCount() > 0) {
                            toEnableMyActionMode(position);
                        } else {
                            Intent intent = new Intent(getContext(), FullScreenImageActivity.class);
                            intent.putExtra("My_Business_Image", position);
                            intent.putExtra("isFrom", "BIF");
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        toEnableMyActionMode(position);
                    }
                });
            }
        }.execute();
    }

    /**
     * The list is rebuilt on every resume, so statuses that arrived while the screen was away show
     * up; a selection refers to the old list, so it ends first.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (actionMode != null) {
            actionMode.finish();
        }
        getStatus();
    }

    /**
     * Starts the action mode on the first selection, then toggles the item. If the count drops to
     * zero, the mode finishes, which clears selections through onDestroyActionMode. Otherwise the
     * title becomes the count followed by the "selected" string; for example, three items give "3"
     * plus that text.
     */
    private void toEnableMyActionMode(int position) {
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        }
        imageAdapter.toggleSelection(position);
        int count = imageAdapter.getSelectedItemCount();
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(count + getResources().getString(R.string.selected));
            actionMode.invalidate();
        }
    }

    private List<String> selectedPaths() {
        List<String> paths = new ArrayList<>();
        // Maps each selected adapter position to the path at that index of imagesList.
        for (int position : imageAdapter.getSelectedItems()) {
            paths.add(imagesList.get(position).getPath());
        }
        return paths;
    }

    /**
     * Copies each selected image into BAPP_DIR under its own name.
     */
    private void downloadImages() {
        for (String path : selectedPaths()) {
            try {
                // The copy keeps the source file name, so saving the same status again overwrites
                // the earlier copy, and the media-scan broadcast lets gallery apps index the new
                // file. A failed copy is printed and the loop moves on to the next file; a toast
                // appears for each file saved.
                File saved = new File(FilesCommonClass.BAPP_DIR, new File(path).getName());
                FileUtils.copyFile(new File(path), saved);
                getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saved)));
                Toast.makeText(getContext(), "Picture Saved", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    class ModeActionCallback implements ActionMode.Callback {
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.toolbar_menu, menu);
            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed on invalidate.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Download, share and cancel all end the mode; any other id returns false and leaves
            // the selection open.
            int itemId = item.getItemId();
            if (itemId == R.id.toolbar_download) {
                downloadImages();
            } else if (itemId == R.id.toolbar_share) {
                FilesCommonClass.shareImages(selectedPaths(), getContext());
            } else if (itemId != R.id.toolbar_cancel) {
                return false;
            }
            mode.finish();
            return true;
        }

        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the adapter's selection and nulling actionMode lets the next long press
            // start a fresh mode; the system bar colour is then restored.
            imageAdapter.clearSelections();
            actionMode = null;
            Tool.setSystemBarColor(getActivity());
        }
    }
}
