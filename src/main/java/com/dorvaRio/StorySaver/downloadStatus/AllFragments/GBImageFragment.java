/*
 * Shows the .jpg status images found in FilesCommonClass.GB_DIRECTORY as a grid, and lets the user
 * select several of them to copy into FilesCommonClass.GBAPP_DIR or to share. If the package
 * checked by appInstalledOrNot is missing, a help card with install and open buttons takes the
 * grid's place. onViewCreated calls getStatus, which scans the folder on a background task and
 * then sets up the adapter and its click handling. onResume reloads the list, and onPause saves
 * the scroll position. imagesList is the same list object the adapter holds, so selected adapter
 * positions index straight into it.
 */
package com.dorvaRio.StorySaver.downloadStatus.AllFragments;

import android.annotation.SuppressLint;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaRio.StorySaver.downloadStatus.Activities.FullScreenImageActivity;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.FilesCommonClass;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.ModelStatusClass;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.Tool;
import com.dorvaRio.StorySaver.downloadStatus.MyAdopters.ImageAdapter;
import com.dorvaRio.StorySaver.downloadStatus.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GBImageFragment extends Fragment {

    /**
     * Points at the very list handed to ImageAdapter, so it shares the adapter's positions. It is
     * rebuilt on each getStatus call.
     */
    private List<ModelStatusClass> imagesList;
    private ImageAdapter imageAdapter;
    private RecyclerView recyclerView;
    LinearLayout install_now_lin;
    RelativeLayout install_now;
    private CardView cardHelp;
    /**
     * Written in onPause and read in onResume. It can be -1 (RecyclerView.NO_POSITION) if nothing
     * was visible.
     */
    private int lastFirstVisiblePosition;
    private RelativeLayout container;
    /**
     * Non-null only while selection mode is showing. onDestroyActionMode sets it back to null, so
     * the next long press starts a fresh mode.
     */
    private ActionMode actionMode;
    private GBImageFragment.ModeActionCallback actionModeCallback;
    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment.
     */
    private final Handler handler = new Handler();

    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iamge_g_b, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recyclerViewImage);
        cardHelp = view.findViewById(R.id.cardViewHelp);
        container = view.findViewById(R.id.image_container);
        install_now = view.findViewById(R.id.rel_btn_install);
        install_now_lin = view.findViewById(R.id.lin_install_now);
        // Installs a VM policy built with no detections enabled, which replaces any VM policy set
        // before for the whole process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Log.d("TAG", "onViewCreated: ");
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), FilesCommonClass.GRID_COUNT));
        recyclerView.setHasFixedSize(true);
        // The help card and the grid are shown one at a time: the grid only when the package is
        // installed, otherwise the card.
        if (FilesCommonClass.appInstalledOrNot("com.gbwhatsapp", getContext())) {
            recyclerView.setVisibility(View.VISIBLE);
            cardHelp.setVisibility(View.GONE);
            getStatus();
        } else {
            cardHelp.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            Button openWhatsApp = cardHelp.findViewById(R.id.open_whats_app);
            openWhatsApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Installation is checked again at click time, because the user may have
                    // installed the app since the view was built.
                    if (FilesCommonClass.appInstalledOrNot("com.gbwhatsapp", getContext())) {
                        FilesCommonClass.openGBWhatsApp(getContext());
                    } else {
                        install_now_lin.setVisibility(View.VISIBLE);
                        install_now.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://androidapksfree.com/gb-whatsapp/com-gbwhatsapp/"));
                                    startActivity(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                }
            });
        }

    }

    @SuppressLint({"NewApi", "StaticFieldLeak"})
    private void getStatus() {
        // statuses and imagesList are one list. The background task fills it through statuses, and
        // the rest of the fragment reads it through imagesList.
        List<ModelStatusClass> statuses = new ArrayList<>();
        imagesList = statuses;
        actionModeCallback = new GBImageFragment.ModeActionCallback();
        // If the directory does not exist, nothing here runs: neither the grid nor the help card
        // is changed.
        if (FilesCommonClass.GB_DIRECTORY.exists()) {
            File[] statusFiles = FilesCommonClass.GB_DIRECTORY.listFiles();
            if (statusFiles != null && statusFiles.length > 0) {
                imagesList.clear();
                // File.compareTo sorts by abstract pathname, so the grid follows file-name order,
                // for example a.jpg before b.jpg.
                Arrays.sort(statusFiles);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        for (File file : statusFiles) {
                            ModelStatusClass modelStatusClass = new ModelStatusClass(
                                    file,
                                    file.getName(),
                                    file.getAbsolutePath()
                            );
                            // The check is case-sensitive: from a.jpg, b.mp4 and c.JPG, only a.jpg
                            // is kept.
                            if (!modelStatusClass.isVideo() && modelStatusClass.getTitle().endsWith(".jpg")) {
                                statuses.add(modelStatusClass);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void unused) {
                        super.onPostExecute(unused);
                        Log.d("TAG", "getStatus: ");
                        // Runs on the UI thread once the scan ends. The adapter gets the same
                        // list, so onItemClick positions match imagesList.
                        imageAdapter = new ImageAdapter(statuses, GBImageFragment.this.container);
                        recyclerView.setAdapter(imageAdapter);
                        imageAdapter.notifyDataSetChanged();
                        imageAdapter.setOnClickListener(new ImageAdapter.OnClickListener() {
                            @Override
                            public void onItemClick(View view, int position, ArrayList<ModelStatusClass> statusList) {
                                // While any item is selected, a tap toggles that item instead of
                                // opening the full-screen view.
                                if (GBImageFragment.this.imageAdapter.getSelectedItemCount() > 0) {
                                    toEnableMyActionMode(position);
                                } else {
                                    Intent intent = new Intent(getContext(), FullScreenImageActivity.class);
                                    // Only the position and the "GBIF" source tag are sent.
                                    // FullScreenImageActivity must rebuild the list from these
                                    // extras.
                                    intent.putExtra("My_Gb_Image", position);
                                    intent.putExtra("isFrom", "GBIF");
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

            } else {
                // Reached when listFiles returns null or an empty array. The help card and button
                // wiring here are the same as in onViewCreated.
                handler.post(() -> {
                    cardHelp.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    Button openWhatsApp = cardHelp.findViewById(R.id.open_whats_app);
                    openWhatsApp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (FilesCommonClass.appInstalledOrNot("com.gbwhatsapp", getContext())) {
                                FilesCommonClass.openGBWhatsApp(getContext());
                            } else {
                                install_now_lin.setVisibility(View.VISIBLE);
                                install_now.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://androidapksfree.com/gb-whatsapp/com-gbwhatsapp/"));
                                            startActivity(i);
                                        } catch (Exception e) {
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

    @Override
    public void onResume() {
        try {
            // Clears the old grid right away. The new adapter is attached only later, in
            // onPostExecute, after the background scan.
            recyclerView.setAdapter(null);
            getStatus();
            // This still acts on the adapter from the previous load, since getStatus replaces it
            // asynchronously. If no adapter exists yet, the resulting exception is caught and
            // printed.
            imageAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The cast works because GridLayoutManager extends LinearLayoutManager. The grid may
            // be empty at this point, since reloading is still running.
            if (recyclerView.getLayoutManager() != null)
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPosition(lastFirstVisiblePosition);
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback used when the first scroll attempt throws. An offset of 0 puts the saved
            // item at the top edge.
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
        if (recyclerView.getLayoutManager() != null)
            lastFirstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        super.onPause();
    }

    /**
     * The host must be an AppCompatActivity for this cast. The action mode is started only on the
     * first selection, and every call toggles the given item.
     */
    private void toEnableMyActionMode(int i) {
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        }
        mytoggleSelectionMode(i);
    }

    /**
     * Reads the selection and maps each position to its file path through imagesList, going from
     * the last selected position to the first.
     */
    private void shareImages() {
        List<Integer> selectedItemPositions = imageAdapter.getSelectedItems();
        List<String> selectedImagesUrl = new ArrayList<>();
        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
            selectedImagesUrl.add(imagesList.get(selectedItemPositions.get(i)).getPath());
        }
        FilesCommonClass.shareImages(selectedImagesUrl, getContext());
    }

    /**
     * Must run before the action mode finishes, because onDestroyActionMode clears the adapter's
     * selection.
     */
    private void downloadImages() {
        List<Integer> selectedItemPositions = imageAdapter.getSelectedItems();
        Log.d("TAG", "downloadImages: "+selectedItemPositions);
        for (int i = 0; i < selectedItemPositions.size(); i++) {
            // Each selected file is copied separately, so every successful copy shows its own
            // "Picture Saved" toast.
            copyFileOrDirectory(imagesList.get(selectedItemPositions.get(i)).getPath(), FilesCommonClass.GBAPP_DIR);
        }
    }


    /**
     * Directories are copied recursively: a file inside src ends up at dstDir/srcName/fileName.
     * Any exception, including an IOException thrown by MycopyFile, is caught and printed here. A
     * null listing makes files.length throw, and that is caught here too.
     */
    public void copyFileOrDirectory(String srcDir, String dstDir) {

        try {
            File src = new File(srcDir);
            // The destination keeps the source's name, so a file already at that name is
            // overwritten by MycopyFile.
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
     * Creates the destination's parent folders and the file if needed, copies the bytes, and then
     * asks the media scanner to index the result.
     */
    public void MycopyFile(File src, File dst) throws IOException {

        FileChannel inChannel = null;
        FileChannel outChannel = null;


        try {
            if (!dst.getParentFile().exists())
                dst.getParentFile().mkdirs();

            if (!dst.exists()) {
                dst.createNewFile();
            }

            try {
                inChannel = new FileInputStream(src).getChannel();
                outChannel = new FileOutputStream(dst).getChannel();
                // Copies from position 0 for the source's full size, as measured when the copy
                // starts.
                outChannel.transferFrom(inChannel, 0, inChannel.size());
                Toast.makeText(getContext(), "Picture Saved", Toast.LENGTH_SHORT).show();

                // From API 19 on, only the new file is scanned. Older releases get a media-mounted
                // broadcast for the whole external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(Uri.fromFile(dst));
                    getContext().sendBroadcast(mediaScanIntent);
                } else {
                    getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }


            } finally {
                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();
            }
        } catch (Throwable throwable) {

            if (outChannel != null)
                outChannel.close();
            if (inChannel != null)
                inChannel.close();

            throw throwable;
        }
    }


    /**
     * Toggles one item and updates the mode title. When the count drops to 0, the mode is
     * finished, which clears the selection through onDestroyActionMode.
     */
    private void mytoggleSelectionMode(int i) {

        imageAdapter.toggleSelection(i);
        final int checkedCount = imageAdapter.getSelectedItemCount();
        if (checkedCount == 0) {
            actionMode.finish();

        } else {
            // The count is joined directly to the string resource. For example, with 3 selected
            // the title is "3" followed by R.string.selected.
            actionMode.setTitle(String.valueOf(checkedCount) + getResources().getString(R.string.selected));

            actionMode.invalidate();
        }
    }

    class ModeActionCallback implements ActionMode.Callback {
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.toolbar_menu, menu);
            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed, so invalidate()
            // refreshes nothing in the menu.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.toolbar_download) {
                downloadImages();
                // Each handled action finishes the mode, which ends selection and resets the title
                // and state.
                mode.finish();
                return true;
            } else if (itemId == R.id.toolbar_share) {
                shareImages();
                mode.finish();
                return true;
            } else if (itemId == R.id.toolbar_cancel) {
                mode.finish();
                return true;
            }
            return false;
        }

        public void onDestroyActionMode(ActionMode mode) {

            GBImageFragment.this.imageAdapter.clearSelections();
            actionMode = null;
            // Resets the system bar color through Tool once the contextual bar goes away.
            Tool.setSystemBarColor(getActivity());
        }
    }

}
