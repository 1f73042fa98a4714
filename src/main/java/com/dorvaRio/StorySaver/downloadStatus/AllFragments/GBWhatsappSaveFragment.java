/*
 * Lists the saved .jpg and .mp4 files in FilesCommonClass.GBAPP_DIR in a grid and lets the user
 * open, share or delete them. getFiles runs from onViewCreated and again from every onResume. It
 * scans the directory on a new thread into a fresh list, then posts to the main thread to build a
 * FilesAdapter over that list and attach the click handling. A tap opens a video player or an
 * image viewer unless something is selected. A long tap starts a support action mode whose
 * callback shares the selection, or deletes it after confirmation and then reloads. Selected
 * positions index into savedFilesList, which each reload replaces.
 */
package com.dorvaRio.StorySaver.downloadStatus.AllFragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorvaRio.StorySaver.downloadStatus.Activities.SaveImagesActivity;
import com.dorvaRio.StorySaver.downloadStatus.Activities.VideoPlayMainActivity;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.FilesCommonClass;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.ModelStatusClass;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.MyProgressBar;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.Tool;
import com.dorvaRio.StorySaver.downloadStatus.MyAdopters.FilesAdapter;
import com.dorvaRio.StorySaver.downloadStatus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GBWhatsappSaveFragment extends Fragment {
    ImageView back_arrow;
    /**
     * The empty-state view, shown when the directory is missing, has no entries, or has no
     * matching files.
     */
    RelativeLayout rel_nofiles;
    private RecyclerView recyclerView;
    /**
     * Each reload fills a new list and wraps it in a new adapter; this field holds the latest.
     */
    List<ModelStatusClass> savedFilesList = new ArrayList<>();
    /**
     * Hidden once the outcome of a scan is known, in every branch of getFiles.
     */
    private ProgressBar progressBar;
    File app_dir;
    FilesAdapter filesAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The dialog shown during the one-second pause before a delete.
     */
    MyProgressBar myProgressBar;
    /**
     * Created on the main thread with the fragment; the scanning thread posts its UI updates
     * through it.
     */
    private final Handler handler = new Handler();
    private ActionModeCallback actionModeCallback;
    private ActionMode actionMode;
    /**
     * Filled only by the delete dialog; the share path uses its own local lists.
     */
    List<Integer> selectedItemPositions;
    List<String> selectedImagesUrl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_whatsapp_save, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.savedRecyclerView);
        rel_nofiles = view.findViewById(R.id.rel_no_files);
        progressBar = view.findViewById(R.id.progressBar);
        myProgressBar=new MyProgressBar(getContext());
        getFiles();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), FilesCommonClass.GRID_COUNT));
    }

    /**
     * savedFilesList points to the new, still-empty list as soon as a reload starts, while the
     * previous adapter stays on screen until the posted block replaces it.
     */
    private void getFiles() {
        actionModeCallback = new ActionModeCallback();

        app_dir = new File(FilesCommonClass.GBAPP_DIR);
        List<ModelStatusClass> found = new ArrayList<>();
        savedFilesList = found;
        if (app_dir.exists()) {
            rel_nofiles.setVisibility(View.GONE);
            // Listing and filtering run off the main thread; only the posted blocks touch views.
            new Thread(()->{
                final File[] statusFiles = app_dir.listFiles();
                if (statusFiles != null && statusFiles.length > 0) {
                    Arrays.sort(statusFiles);

                   for (File file: statusFiles) {
                            // endsWith is case-sensitive, so only names ending exactly in ".jpg"
                            // or ".mp4" are shown; "a.JPG" would be skipped.
                            if (file.getAbsolutePath().endsWith(".jpg") || file.getAbsolutePath().endsWith(".mp4")) {
                                ModelStatusClass modelStatusClass = new ModelStatusClass(file, file.getName(), file.getAbsolutePath());
                                found.add(modelStatusClass);
                            }
                    }
                    // The listener captures found, the same list this adapter shows, so a tapped
                    // position always maps to the entry the user sees.
                    handler.post(() -> {

                        filesAdapter = new FilesAdapter(getContext(), found);
                         recyclerView.setAdapter(filesAdapter);
                        filesAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        // The directory can hold files without any match, so the empty state is
                        // chosen from the filtered list rather than from the listing.
                        rel_nofiles.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);

                        filesAdapter.setOnClickListener(new FilesAdapter.OnClickListener() {
                            @Override
                            public void onItemClick(View v, ModelStatusClass file, int pos) {
                                ModelStatusClass modelStatusClass = found.get(pos);
                                if (filesAdapter.getSelectedItemCount() > 0) {
                                    enableActionMode(pos);

                                } else {
                                    // The type is chosen from the title. "clip.mp4" opens the
                                    // player with its absolute path, while any other name opens
                                    // the image viewer with the position and a source tag, not a
                                    // path.
                                    if (modelStatusClass.getTitle().contains(".mp4")) {
                                        Log.d("TAG", "onItemClick:Video ");
                                        Intent intent = new Intent(getContext(), VideoPlayMainActivity.class);
                                        intent.putExtra("videoFull", modelStatusClass.getFile().getAbsolutePath());
                                        startActivity(intent);
                                    } else {
                                        Log.d("TAG", "onItemClick:Image ");
                                        Intent intent = new Intent(getContext(), SaveImagesActivity.class);
                                        intent.putExtra("saveExtra", "GBSave");
                                        intent.putExtra("StringPos", pos);
                                        startActivity(intent);
                                    }
                                }

                            }

                            @Override
                            public void onItemLongClick(View v, ModelStatusClass file, int pos) {
                                enableActionMode(pos);
                            }
                        });

                    });
                } else {
                    handler.post(()->{
                        recyclerView.setAdapter(null); // no deleted file stays in the grid
                        progressBar.setVisibility(View.GONE);
                        rel_nofiles.setVisibility(View.VISIBLE);
                    });
                }

            }).start();

        } else {
            // With no directory there is nothing to scan, so the empty state is shown at once on
            // the calling thread.
            rel_nofiles.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        }
    }


    /**
     * The first selection starts the action mode; each call then toggles the given position.
     */
    final void enableActionMode(int position) {
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    /**
     * A toggle that leaves nothing selected ends the mode; otherwise the title shows the count,
     * for example "2" followed by the selected string.
     */
    private void toggleSelection(int position) {
        filesAdapter.toggleSelection(position);
        int count = filesAdapter.getSelectedItemCount();

        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count) + getResources().getString(R.string.selected));
            actionMode.invalidate();
        }
    }

    @Override
    public void onResume() {
        // Reloading on every resume picks up files saved or removed while the fragment was hidden.
        getFiles();
        super.onResume();
    }

    /**
     * On YES, the paths are read from the selection, the files are deleted, the mode is finished,
     * and the grid is reloaded, in that order. finish() clears the selection, so the paths have to
     * be collected before it. NO only closes the dialog, leaving the mode and the selection as
     * they were.
     */
    private void showDeleteDialog(final ActionMode mode) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.MyCustomDialogTheme);
        alertDialog
                .setTitle(getResources().getString(R.string.alert))
                .setMessage(getResources().getString(R.string.delete))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        myProgressBar.showProgressDialog();
                        // A new Handler on the dialog's click thread delays the delete by 1000 ms
                        // while the progress dialog shows.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myProgressBar.hideProgressDialog();
                                selectedItemPositions = filesAdapter.getSelectedItems();
                                selectedImagesUrl = new ArrayList<>();

                                for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {

                                    int pos = selectedItemPositions.get(i);
                                    selectedImagesUrl.add(savedFilesList.get(pos).getPath());

                                }

                                try {
                                    for (int i = 0; i < selectedImagesUrl.size(); i++) {
                                        new File(selectedImagesUrl.get(i)).delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("error_message", e.getMessage());
                                }
                                mode.finish();
                                getFiles();
                            }
                        }, 1000);

                    }
                })
                .setNegativeButton("NO", (dialog, id) -> dialog.dismiss());
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            Tool.setSystemBarColor(getActivity());
            mode.getMenuInflater().inflate(R.menu.toolbar_menu_saved_items, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            // Delete does not finish the mode here; showDeleteDialog finishes it only after the
            // user confirms.
            if (itemId == R.id.toolbar_delete) {
                showDeleteDialog(mode);
                return true;
            }
            if (itemId == R.id.toolbar_share) {
                shareImages();
                mode.finish();
                return true;
            }
            if (itemId == R.id.toolbar_cancel) {
                mode.finish();
                return true;
            }
            return false;
        }

        /**
         * Paths are gathered from the last selected position to the first, as in the delete
         * dialog, before FilesCommonClass.shareImages receives them.
         */
        private void shareImages() {
            List<Integer> selectedItemPositions = filesAdapter.getSelectedItems();
            List<String> selectedImagesUrl = new ArrayList<>();
            for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                int pos = selectedItemPositions.get(i);
                selectedImagesUrl.add(savedFilesList.get(pos).getPath());
            }
            FilesCommonClass.shareImages(selectedImagesUrl, getContext());
        }

        /**
         * Clearing the adapter's selection here also runs after share, cancel and a confirmed
         * delete, because each of them calls finish().
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            filesAdapter.clearSelections();
            actionMode = null;
            Tool.setSystemBarColor(getActivity());
        }
    }

}
