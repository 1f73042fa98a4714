/*
 * Lists the .jpg and .mp4 files in the directory FilesCommonClass.BAPP_DIR as a grid, opening a
 * tapped item in a video or image activity and letting the user select items to share or delete.
 * getFiles lists and filters the directory on a worker thread, then posts back to install a new
 * FilesAdapter over the same list it stores in savedFilesList. Selection lives in the adapter, and
 * its positions index savedFilesList, so the field and the adapter must come from the same
 * getFiles run. A long press, or a tap while something is selected, starts the contextual action
 * mode, whose callback shares, deletes or cancels and clears the selection when it ends. onPause
 * saves the first visible position; onResume relists the directory and scrolls back to it.
 */
package com.dorvaRio.StorySaver.downloadStatus.AllFragments;

import android.annotation.SuppressLint;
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
import androidx.recyclerview.widget.LinearLayoutManager;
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

public class BWhatsappSaveFragment extends Fragment {
    /**
     * Worker-thread results are posted through this handler to the looper of the thread that
     * created the fragment, where views may be touched.
     */
    private final Handler handler = new Handler();
    /**
     * Non-null only while the contextual bar is shown; onDestroyActionMode resets it so
     * enableActionMode knows to start a new one.
     */
    private ActionMode actionMode;
    private ActionModeCallback actionModeCallback;
    FilesAdapter filesAdapter;
    /**
     * Each listing fills a list of its own and gives it to its adapter; this field holds the
     * latest.
     */
    List<ModelStatusClass> savedFilesList = new ArrayList<>();
    /**
     * Filled by the delete confirmation with the adapter's selected positions and their file
     * paths, the paths in reverse order of those positions.
     */
    List<String> selectedImagesUrl;
    List<Integer> selectedItemPositions;
    RelativeLayout rel_nofiles;
    ImageView back_arrow;
    private ProgressBar progressBar;
    MyProgressBar myProgressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    File app_dir;
    /**
     * First visible grid position saved in onPause; zero before any pause.
     */
    private int lastFirstVisiblePosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_whatsapp_save, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.savedRecyclerView);
        rel_nofiles = view.findViewById(R.id.rel_no_files);
        progressBar = view.findViewById(R.id.progressBar);
        myProgressBar=new MyProgressBar(getContext());
        // getFiles attaches its adapter only from a posted callback, which runs after this method
        // returns, so the layout manager set below is already in place.
        getFiles();
        recyclerView.setHasFixedSize(true);
        // GridLayoutManager extends LinearLayoutManager, which is why onPause and onResume can
        // cast it to that type.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), FilesCommonClass.GRID_COUNT));
    }

    /**
     * Rebuilds the list on a background thread and posts the adapter setup back. A directory whose
     * files are all filtered out gives an empty grid with the no-files view.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void getFiles() {
        // A fresh callback per listing; an action mode already running keeps the one it was
        // started with.
        actionModeCallback = new ActionModeCallback();
        app_dir = new File(FilesCommonClass.BAPP_DIR);
        List<ModelStatusClass> found = new ArrayList<>();
        // Stored before the worker fills it, so savedFilesList and the adapter built below share
        // one list object.
        savedFilesList = found;
        // A missing directory skips the thread and shows the no-files view directly.
        if (app_dir.exists()) {
            rel_nofiles.setVisibility(View.GONE);
            new Thread(() -> {
                // listFiles gives null when the path cannot be listed as a directory, which takes
                // the same branch as an empty directory.
                File[] allFiles = app_dir.listFiles();
                if (allFiles != null && allFiles.length > 0) {
                    // Files order by path string, so b.jpg, a.mp4 and c.txt become a.mp4, b.jpg,
                    // c.txt, and the filter below then drops c.txt.
                    Arrays.sort(allFiles);
                    for (File file : allFiles) {
                        // The match is on the path's ending and is case-sensitive, so a name
                        // ending in .JPG is left out.
                        if (file.getAbsolutePath().endsWith(".jpg") || file.getAbsolutePath().endsWith(".mp4")) {
                            ModelStatusClass modelStatusClass = new ModelStatusClass(file, file.getName(), file.getAbsolutePath());
                            found.add(modelStatusClass);
                        }
                    }
                    // Adapter setup and visibility changes touch views, so they are posted back
                    // through handler instead of running on the worker thread.
                    handler.post(() -> {
                        filesAdapter = new FilesAdapter(getContext(), found);
                        recyclerView.setAdapter(filesAdapter);
                        filesAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        rel_nofiles.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
                        filesAdapter.setOnClickListener(new FilesAdapter.OnClickListener() {
                            @Override
                            public void onItemClick(View view, ModelStatusClass obj, int pos) {
                                // pos indexes found directly, because it is the adapter's own
                                // list.
                                ModelStatusClass modelStatusClass=found.get(pos);
                                // Once anything is selected, a tap toggles that item's selection
                                // instead of opening the file.
                                if (filesAdapter.getSelectedItemCount() > 0) {
                                    enableActionMode(pos);
                                } else {
                                    // A title containing .mp4 goes to the video player; anything
                                    // else, here the .jpg files, goes to the image viewer.
                                    if (modelStatusClass.getTitle().contains(".mp4")) {
                                        Log.d("TAG","onItemClick:Video ");
                                        Intent intent = new Intent(getContext(), VideoPlayMainActivity.class);
                                        intent.putExtra("videoFull", modelStatusClass.getFile().getAbsolutePath());
                                        startActivity(intent);
                                    } else {
                                        Log.d("TAG","onItemClick:Image ");
                                        Intent intent = new Intent(getContext(), SaveImagesActivity.class);
                                        // The image viewer gets a source tag and the tapped
                                        // position rather than a file path.
                                        intent.putExtra("saveExtra","BSave");
                                        intent.putExtra("StringPos", pos);
                                        startActivity(intent);
                                    }
                                }
                            }
                            @Override
                            public void onItemLongClick(View view, ModelStatusClass obj, int pos) {
                                enableActionMode(pos);
                            }
                        });
                    });

                } else {
                    handler.post(() -> {
                        recyclerView.setAdapter(null); // no deleted file stays in the grid
                        progressBar.setVisibility(View.GONE);
                        rel_nofiles.setVisibility(View.VISIBLE);
                    });
                }
            }).start();
        } else {
            rel_nofiles.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }
    /**
     * The action mode is started only on the first selection; later calls reuse it and just toggle
     * the item.
     */
    final void enableActionMode(int position) {
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }
    private void toggleSelection(int position) {
        filesAdapter.toggleSelection(position);
        int count = filesAdapter.getSelectedItemCount();
        if (count == 0) {
            // Finishing runs onDestroyActionMode, which clears selections and nulls actionMode, so
            // deselecting the last item closes the bar.
            actionMode.finish();
        } else {
            // With three items selected the title is 3 followed by the selected string resource.
            actionMode.setTitle(String.valueOf(count) + getResources().getString(R.string.selected));
            actionMode.invalidate();
        }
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
            // Returning false tells the framework the menu was not changed on this refresh.
            return false;
        }
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.toolbar_delete:
                    // Delete does not finish the mode here; the confirmation does that after
                    // deleting, so the selection is kept until then and also after a NO answer.
                    showDeleteDialog(mode);
                    return true;

                case R.id.toolbar_share:
                    shareImages();
                    // Finishing after sharing clears the selection.
                    mode.finish();
                    return true;

                case R.id.toolbar_cancel:
                    mode.finish();
                    return true;

                default:
                    return false;
            }
        }

        private void shareImages() {
            List<Integer> selectedItemPositions = filesAdapter.getSelectedItems();
            List<String> selectedImagesUrl = new ArrayList<>();
            // Walking backwards lists the paths in reverse order of the adapter's selected
            // positions.
            for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                selectedImagesUrl.add(savedFilesList.get(selectedItemPositions.get(i)).getPath());
            }
            FilesCommonClass.shareImages(selectedImagesUrl, getContext());
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            filesAdapter.clearSelections();
            // Reset so the next long press or selecting tap starts a new action mode.
            actionMode = null;
            Tool.setSystemBarColor(getActivity());
        }
    }

    @Override
    public void onResume() {
        // Any selection is dropped before relisting, because its positions refer to the list being
        // replaced.
        if (actionMode != null) {
            actionMode.finish();
        }
        // Anything thrown while detaching and relisting, for example filesAdapter still being null
        // on the first resume, is printed and resume continues.
        try {
            // Detaching first leaves the grid empty until the callback posted by getFiles sets the
            // new adapter.
            recyclerView.setAdapter(null);
            getFiles();
            filesAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Scrolls back to the item saved in onPause; if that throws, the catch retries with an
            // explicit zero offset.
            if (recyclerView.getLayoutManager() != null){
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPosition(lastFirstVisiblePosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (recyclerView.getLayoutManager() != null){
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(lastFirstVisiblePosition, 0);
            }
        }
        super.onResume();
    }

    /**
     * Keeps the grid's first visible item for onResume to scroll back to.
     */
    @Override
    public void onPause() {
        if (recyclerView.getLayoutManager() != null)
            lastFirstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        super.onPause();
    }
    private void showDeleteDialog(ActionMode mode) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(),R.style.MyCustomDialogTheme);
        alertDialogBuilder
                .setTitle(getResources().getString(R.string.alert))
                .setMessage(getResources().getString(R.string.delete))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    // Dialog button callbacks run on the main thread, so the Handler created below
                    // posts its delayed task there too.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        myProgressBar.showProgressDialog();
                        // The progress dialog stays up for 1000 ms before the deletion runs.
                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        myProgressBar.hideProgressDialog();
                                        // These positions index savedFilesList, the list the
                                        // current adapter was built on.
                                        selectedItemPositions = filesAdapter.getSelectedItems();
                                        selectedImagesUrl = new ArrayList<>();
                                        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                                            selectedImagesUrl.add(savedFilesList.get(selectedItemPositions.get(i)).getPath());
                                        }
                                        try {
                                            for (int j = 0; j < selectedImagesUrl.size(); j++) {
                                                File file = new File(selectedImagesUrl.get(j));
                                                // A file that is not removed stays on disk and shows
                                                // up again when getFiles relists the directory.
                                                file.delete();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.e("error_message", e.getMessage());
                                        }
                                        // Finishing first clears selections on the old adapter
                                        // before getFiles replaces it with a listing without the
                                        // deleted files.
                                        mode.finish();
                                        getFiles();
                                    }
                                }, 1000);
                    }
                })

                .setNegativeButton("NO",
                        (dialog, id) -> dialog.dismiss());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
