/*
 * Shows the video files found in FilesCommonClass.GB_DIRECTORY in a grid and lets the user play,
 * copy or share them. onViewCreated checks whether a given package is installed; if it is,
 * getStatus lists the directory, wraps each file in a ModelStatusClass on an AsyncTask, keeps the
 * ones whose isVideo() is true, and binds a VideoAdapter on the main thread. A tap opens
 * FullScreenVideoActivity unless something is already selected. A long tap starts a support action
 * mode whose callback copies the selected files into GBAPP_DIR or shares them. Adapter positions
 * index straight into videoList, and the selection state lives in the adapter, so the list and the
 * adapter must stay in step.
 */
package com.dorvaRio.StorySaver.downloadStatus.AllFragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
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

import com.dorvaRio.StorySaver.downloadStatus.Activities.FullScreenVideoActivity;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.FilesCommonClass;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.ModelStatusClass;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.Tool;
import com.dorvaRio.StorySaver.downloadStatus.MyAdopters.VideoAdapter;
import com.dorvaRio.StorySaver.downloadStatus.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GBVideoFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Filled by getStatus; adapter positions index into it when playing, copying or sharing.
     */
    private List<ModelStatusClass> videoList;
    private ModeActionCallback actionModeCallback;
    /**
     * Non-null only while the selection bar is shown; onDestroyActionMode resets it so the next
     * long tap starts a new mode.
     */
    private ActionMode actionMode;
    private VideoAdapter videoAdapter;
    private CardView cardHelp;
    private RelativeLayout container;
    /**
     * Bound to the looper of the thread that creates the fragment and used to post the
     * empty-directory UI.
     */
    private final Handler handler = new Handler();
    RelativeLayout install_now;
    LinearLayout install_now_lin;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_g_b_video, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recyclerViewVideo);
        cardHelp = view.findViewById(R.id.cardViewHelp);
        container = view.findViewById(R.id.videos_container);
        install_now=view.findViewById(R.id.rel_btn_install);
        install_now_lin=view.findViewById(R.id.lin_install_now);
        // Empty VM policy so file:// URIs can be handed to other apps
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        recyclerView.setHasFixedSize(true);
        // The column count comes from FilesCommonClass.GRID_COUNT, so every status grid has the
        // same width.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), FilesCommonClass.GRID_COUNT));
        // If the package is installed the grid is loaded; otherwise the help card is shown, and
        // its button either opens the app or reveals the install row.
        if (FilesCommonClass.appInstalledOrNot("com.gbwhatsapp",getContext())) {
            recyclerView.setVisibility(View.VISIBLE);
            cardHelp.setVisibility(View.GONE);
            getStatus();
        } else {
            cardHelp.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
          Button btn_open=cardHelp.findViewById(R.id.open_whats_app);
            btn_open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked again on click because the app may have been installed after the
                    // view was created.
                    if (FilesCommonClass.appInstalledOrNot("com.gbwhatsapp",getContext())) {
                        FilesCommonClass.openGBWhatsApp(getContext());
                    }else{
                        install_now_lin.setVisibility(View.VISIBLE);
                        // The install row only gets its listener after a click that found the app
                        // missing, at the moment the row is made visible.
                        install_now.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Catches the failure to start an activity, for example when no
                                // app handles ACTION_VIEW, so the tap does nothing instead of
                                // crashing.
                                try {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://androidapksfree.com/gb-whatsapp/com-gbwhatsapp/"));
                                    startActivity(i);
                                }catch (Exception e){
                                    e.printStackTrace();

                                }
                            }
                        });
                    }

                }
            });
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Rebuilds videoList and the action-mode callback on each call. When GB_DIRECTORY does not
     * exist, the method returns without setting an adapter, so the grid that onViewCreated made
     * visible stays empty.
     */
    private void getStatus() {
        videoList = new ArrayList<>();
        actionModeCallback = new ModeActionCallback();
        if (FilesCommonClass.GB_DIRECTORY.exists()) {
            final File[] statusFiles = FilesCommonClass.GB_DIRECTORY.listFiles();
            videoList.clear();
            // listFiles returns null on an I/O error or when the path is not a directory, so both
            // null and zero entries take the help-card branch.
            if (statusFiles != null && statusFiles.length > 0) {
                // File ordering compares path names, so the grid is sorted by name; for example
                // "a.mp4" comes before "b.mp4".
                Arrays.sort(statusFiles);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Every listed file is wrapped, but only the ones isVideo accepts enter
                        // videoList; the rest are dropped here.
                        for (File file : statusFiles) {
                            ModelStatusClass modelStatusClass = new ModelStatusClass(file, file.getName(), file.getAbsolutePath());
                            if (modelStatusClass.isVideo()) {
                                videoList.add(modelStatusClass);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // onPostExecute runs on the main thread after the loop has finished, so
                        // the adapter only ever sees the complete list.
                        videoAdapter = new VideoAdapter(videoList,container);
                        recyclerView.setAdapter(videoAdapter);
                        videoAdapter.notifyDataSetChanged();
                        videoAdapter.setOnClickListener(new VideoAdapter.OnClickListener() {
                            @Override
                            public void onItemClick(View v, ModelStatusClass file, int pos) {

                                ModelStatusClass modelStatusClass = videoList.get(pos);
                                // While at least one item is selected, a tap toggles that item
                                // instead of opening the player.
                                if (videoAdapter.getSelectedItemCount() > 0) {
                                    enableActionMode(pos);
                                } else {


                                    Intent intent = new Intent(getActivity(), FullScreenVideoActivity.class);
                                    // The player receives the absolute path and a source tag under
                                    // the keys it reads.
                                    intent.putExtra("StringIneedVideo",modelStatusClass.getFile().getAbsolutePath());
                                    intent.putExtra("isFromVid", "GBVID");
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onItemLongClick(View v, ModelStatusClass file, int pos) {
                                enableActionMode(pos);
                            }
                        });
                    }
                }.execute();


            } else {
                // The help card is posted through the handler instead of being changed inline; its
                // button repeats the installed-or-not check used in onViewCreated.
                handler.post(() -> {
                    cardHelp.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    Button button=cardHelp.findViewById(R.id.open_whats_app);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (FilesCommonClass.appInstalledOrNot("com.gbwhatsapp",getContext())) {
                                FilesCommonClass.openGBWhatsApp(getContext());

                            }else{
                                install_now_lin.setVisibility(View.VISIBLE);
                                install_now.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        try {
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://androidapksfree.com/gb-whatsapp/com-gbwhatsapp/"));
                                            startActivity(i);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }

                        }
                    });

                });
            }

        }
    }

    /**
     * Paths are collected from the last selected position to the first; for example, selections
     * [1, 4] give the path of item 4, then item 1.
     */
    private void shareImages() {
        List<Integer> selectedItemPositions = videoAdapter.getSelectedItems();
        List<String> selectedVideoUrl = new ArrayList<>();
        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
            int pos = selectedItemPositions.get(i);
            selectedVideoUrl.add(videoList.get(pos).getPath());
        }
        FilesCommonClass.shareVideos(selectedVideoUrl, getContext());
    }

    /**
     * Copies each selected file by name into GBAPP_DIR. A file there with the same name is
     * overwritten, because MycopyFile opens the destination without append.
     */
    private void downloadImages() {
        List<Integer> selectedItemPositions = videoAdapter.getSelectedItems();
        Log.d("TAG", "downloadImages: " + selectedItemPositions);

        for (int i = 0; i < selectedItemPositions.size(); i++) {
            int pos = selectedItemPositions.get(i);

            copyFileOrDirectory(videoList.get(pos).getPath(), FilesCommonClass.GBAPP_DIR);
        }
    }

    /**
     * A directory is copied by recursing into each child with dst as the new target, so the tree
     * is kept; for example, /x/dir/a.mp4 lands at dstDir/dir/a.mp4. Any exception is printed and
     * swallowed, so a failed copy ends only that call.
     */
    public void copyFileOrDirectory(String srcDir, String dstDir) {
        try {
            File src = new File(srcDir);
            File dst = new File(dstDir, src.getName());
            if (src.isDirectory()) {
                String files[] = src.list();
                int filesLength = files.length;
                for (int i = 0; i < filesLength; i++) {
                    String src1 = (new File(src, files[i]).getPath());
                    String dst1 = dst.getPath();
                    copyFileOrDirectory(src1, dst1);
                }
            } else {
                MycopyFile(src, dst);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the parent folders and an empty destination, then copies source.size() bytes
     * starting at position 0. A Toast appears for each copied file, and the media store is told
     * about the new file.
     */
    public void MycopyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
            Toast.makeText(getContext(), "Videos Saved", Toast.LENGTH_SHORT).show();
            // From KitKat on, only the new file is scanned; on older releases a media-mounted
            // broadcast for the whole external storage is sent instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(Uri.fromFile(destFile));
                getContext().sendBroadcast(mediaScanIntent);

            } else {
                getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));

            }
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Download and share read the adapter's selection before calling mode.finish(). finish() leads
     * to onDestroyActionMode, which clears the selection, so reversing that order would act on
     * nothing. onPrepareActionMode returns false because the menu never changes after it is
     * inflated.
     */
    private class ModeActionCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.toolbar_menu, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.toolbar_download) {
                downloadImages();
                mode.finish();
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

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            videoAdapter.clearSelections();
            actionMode = null;
            Tool.setSystemBarColor(getActivity());
        }
    }

    /**
     * The first selection starts the action mode; every selection, including the first, then goes
     * through the toggle.
     */
    private void enableActionMode(int position) {
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        }
        mytoggleSelectionMode(position);
    }

    /**
     * When the toggle leaves no item selected the mode is finished; otherwise the title shows the
     * count, for example "3" followed by the selected string.
     */
    private void mytoggleSelectionMode(int position) {
        videoAdapter.toggleSelection(position);
        int count = videoAdapter.getSelectedItemCount();

        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count) + getResources().getString(R.string.selected));
            actionMode.invalidate();
        }
    }
}
