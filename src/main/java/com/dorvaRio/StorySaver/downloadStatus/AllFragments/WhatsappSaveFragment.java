/*
 * Lists the saved .jpg and .mp4 files of the app folder in a grid and lets the user open, share or
 * delete them. getFiles builds a fresh list on a background AsyncTask, then on the main thread
 * attaches a new FilesAdapter over that list. A tap opens a video or image viewer, and a long
 * press starts a contextual action mode whose selection lives in the adapter. Share and delete map
 * the adapter's selected positions back into savedFilesList, so that list must be the one the
 * shown adapter was built from. onPause keeps the scroll position and onResume ends any selection,
 * reloads the folder and scrolls back.
 */
package com.dorvaRio.StorySaver.downloadStatus.AllFragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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

public class WhatsappSaveFragment extends Fragment {
    private RecyclerView recyclerView;
    private FilesAdapter filesAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;

    /**
     * Each getFiles call replaces this with a new list that the background task fills. Share and
     * delete index it by adapter position, so it only stays valid while the adapter built from the
     * same list is on screen.
     */
    private List<ModelStatusClass> savedFilesList;
    File app_dir;
    RelativeLayout rel_nofiles;
    ImageView back_arrow;

    private ActionMode actionMode;
    private final Handler handler = new Handler();
    private ActionModeCallback actionModeCallback;
    MyProgressBar myProgressBar;
    /**
     * Both fields are filled only by the delete task, just before the files are removed.
     */
    List<Integer> selectedItemPositions;
    List<String> selectedImagesUrl;
    /**
     * Starts at 0, so the first resume scrolls to the top.
     */
    private int lastFirstVisiblePosition;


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
        myProgressBar = new MyProgressBar(getContext());
        // The adapter is attached later, in onPostExecute or a posted runnable on the main thread,
        // so the layout manager set below is already in place by then.
        getFiles();
        recyclerView.setHasFixedSize(true);
        // GridLayoutManager extends LinearLayoutManager, which is what lets onResume and onPause
        // cast to LinearLayoutManager.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), FilesCommonClass.GRID_COUNT));

    }
    private void getFiles() {
        List<ModelStatusClass> found = new ArrayList<>();
        savedFilesList = found;
        // A new callback object is made on each listing; the action mode started later uses
        // whichever one is current.
        actionModeCallback = new ActionModeCallback();
        app_dir = new File(FilesCommonClass.APP_DIR);
        if (app_dir.exists()) {
            rel_nofiles.setVisibility(View.GONE);
            // listFiles returns null if the path is not a directory or cannot be read, and the
            // next check treats that the same as an empty folder.
            final File[] savedFiles = app_dir.listFiles();
            savedFilesList.clear();
            if (savedFiles != null && savedFiles.length > 0) {
                // File ordering compares pathnames, and all entries share one parent, so the grid
                // shows files sorted by name.
                Arrays.sort(savedFiles);

                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        for (File file : savedFiles) {
                            Log.d("TAG", "getFiles: " + file.getAbsolutePath());
                            // The suffix test is case sensitive: "a.jpg" is listed, "a.JPG" and
                            // "a.txt" are skipped.
                            if (file.getAbsolutePath().endsWith(".jpg") || file.getAbsolutePath().endsWith(".mp4")) {
                                ModelStatusClass msc = new ModelStatusClass(file, file.getName(), file.getAbsolutePath());
                                found.add(msc);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        filesAdapter = new FilesAdapter(getContext(), found);
                        recyclerView.setAdapter(filesAdapter);
                        filesAdapter.notifyDataSetChanged();

                        progressBar.setVisibility(View.GONE);
                        // A folder holding only skipped files gives an empty list, so the no-files
                        // view shows even though the folder is not empty.
                        rel_nofiles.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
                        filesAdapter.setOnClickListener(new FilesAdapter.OnClickListener() {
                            @Override
                            public void onItemClick(View view, ModelStatusClass obj, int pos) {

                                ModelStatusClass modelStatusClass = found.get(pos);
                                // While anything is selected, a tap adds or removes that item from
                                // the selection instead of opening it.
                                if (filesAdapter.getSelectedItemCount() > 0) {
                                    enableActionMode(pos);
                                } else {
                                    // Any title containing ".mp4" counts as a video. Everything
                                    // else opens as an image, and that activity receives only the
                                    // position and the "WSave" tag, not a path.
                                    if (modelStatusClass.getTitle().contains(".mp4")) {
                                        Log.d("TAG", "onItemClick:Video ");
                                        Intent intent = new Intent(getContext(), VideoPlayMainActivity.class);
                                        intent.putExtra("videoFull", modelStatusClass.getFile().getAbsolutePath());
                                        startActivity(intent);
                                    } else {
                                        Log.d("TAG", "onItemClick:Image ");

                                        Intent intent = new Intent(getContext(), SaveImagesActivity.class);
                                        intent.putExtra("StringPos", pos);
                                        intent.putExtra("saveExtra", "WSave");

                                        startActivity(intent);
                                    }
                                }
                            }

                            @Override
                            public void onItemLongClick(View view, ModelStatusClass obj, int pos) {
                                // A long press is the way into selection mode when nothing is
                                // selected yet.
                                enableActionMode(pos);
                            }


                        });

                    }


                }.execute();
            } else {
                // The view changes are posted to the main looper rather than applied inline. The
                // grid of an earlier listing goes, so no deleted file stays in it.
                handler.post(() -> {
                    recyclerView.setAdapter(null);
                    progressBar.setVisibility(View.GONE);
                    rel_nofiles.setVisibility(View.VISIBLE);
                });

            }
        } else {
            rel_nofiles.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void enableActionMode(int position) {
        // The mode is started only once; later calls just toggle the item and update the title.
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    private void toggleSelection(int position) {
        filesAdapter.toggleSelection(position);
        int count = filesAdapter.getSelectedItemCount();

        // Finishing runs onDestroyActionMode, which clears the selection and resets actionMode to
        // null.
        if (count == 0) {
            actionMode.finish();
        } else {
            // With three items selected, the title is "3" followed by the selected string.
            actionMode.setTitle(String.valueOf(count) + getResources().getString(R.string.selected));
            actionMode.invalidate();
        }
    }

    @Override
    public void onResume() {
        // The selection is ended before reloading because its positions refer to the list that is
        // about to be replaced.
        if (actionMode != null) {
            actionMode.finish();
        }
        // An exception raised while reloading is printed and swallowed, so the scroll restore
        // below still runs.
        try {
            recyclerView.setAdapter(null);
            getFiles();
            filesAdapter.notifyDataSetChanged();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            // The cast works because the manager set in onViewCreated is a GridLayoutManager.
            if (recyclerView.getLayoutManager() != null)
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPosition(lastFirstVisiblePosition);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (recyclerView.getLayoutManager() != null)
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(lastFirstVisiblePosition, 0);
        }
        super.onResume();
    }

    /**
     * Keeps the grid's first visible item for onResume to scroll back to.
     */
    @Override
    public void onPause() {
        // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION when no item is visible,
        // and that value is stored as is.
        if (recyclerView.getLayoutManager() != null)
            lastFirstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        super.onPause();
    }
    /**
     * Drives the contextual toolbar. The selection itself is kept in filesAdapter, which this
     * callback clears when the mode ends.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            Tool.setSystemBarColor(getActivity());
            mode.getMenuInflater().inflate(R.menu.toolbar_menu_saved_items, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed by invalidate.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.toolbar_delete) {
                // The mode is left open here. The dialog's delayed task reads the adapter's
                // selection before finishing the mode, because finishing clears that selection.
                // Choosing NO leaves both the mode and the selection in place.
                showDeleteDialog(mode);

                return true;
            }
            if (itemId == R.id.toolbar_share) {
                shareImages();
                // Finishing after sharing clears the selection and restores the bar color.
                mode.finish();
                return true;
            }
            if (itemId == R.id.toolbar_cancel) {
                mode.finish();
                return true;
            }
            // Items that are not handled return false.
            return false;

        }

        private void shareImages() {
            List<Integer> selectedItemPositions = filesAdapter.getSelectedItems();

            List<String> selectedImages = new ArrayList<>();
            // Paths are collected in reverse of the order getSelectedItems returns. For example,
            // positions [1, 4] yield the path of item 4, then item 1.
            for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                selectedImages.add(savedFilesList.get(selectedItemPositions.get(i)).getPath());
            }
            FilesCommonClass.shareImages(selectedImages, getContext());
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            filesAdapter.clearSelections();
            // Clearing this reference makes the next enableActionMode start a new mode rather than
            // reuse the finished one.
            actionMode = null;
            Tool.setSystemBarColor(getActivity());
        }
    }

    private void showDeleteDialog(final ActionMode mode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyCustomDialogTheme);
        builder.setTitle(getResources().getString(R.string.alert))
                .setMessage(getResources().getString(R.string.delete))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The progress dialog is shown, and the deletion runs on the main thread
                        // after a 1000 ms delay.
                        myProgressBar.showProgressDialog();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                myProgressBar.hideProgressDialog();
                                // The selection is read while the mode is still open, before
                                // mode.finish clears it.
                                selectedItemPositions=filesAdapter.getSelectedItems();
                                selectedImagesUrl =new ArrayList<>();
                                for(int i1=selectedItemPositions.size()-1;i1>=0;i1--)
                                {
                                    selectedImagesUrl.add(savedFilesList.get(selectedItemPositions.get(i1)).getPath());
                                }
                                try {
                                    for(int i1=0;i1<selectedImagesUrl.size();i1++)
                                    {
                                        File dele_file=new File(selectedImagesUrl.get(i1));
                                        // The boolean result of delete is ignored, so a file that
                                        // fails to delete simply reappears after the reload.
                                        dele_file.delete();
                                    }
                                }catch (Exception e){e.printStackTrace();
                                    Log.e("error_message",e.getMessage());}
                                mode.finish();
                                // Rebuilds the grid from disk. If the folder is now empty, the
                                // posted branch removes the adapter and shows the no-files view.
                                getFiles();
                            }
                        }, 1000);
                    }
                })
                .setNegativeButton("NO", (dialog, which) -> dialog.dismiss());
        builder.create().show();

    }
}
