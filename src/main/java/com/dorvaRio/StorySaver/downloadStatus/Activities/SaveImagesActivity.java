package com.dorvaRio.StorySaver.downloadStatus.Activities;

import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.dorvaRio.StorySaver.downloadStatus.HelperClass.FilesCommonClass;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.ModelStatusClass;
import com.dorvaRio.StorySaver.downloadStatus.MyAdopters.ImagePageViewAdapter;
import com.dorvaRio.StorySaver.downloadStatus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pages through the saved files of one app's folder ("saveExtra": WSave, BSave or GBSave) from the
 * position the gallery sent in "StringPos". The files are listed with the gallery's own filter and
 * order, so that position names the same file here.
 */
public class SaveImagesActivity extends AppCompatActivity {

    ViewPager viewPager;
    final List<ModelStatusClass> savedFilesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_images);
        viewPager = findViewById(R.id.view_pager);

        String saveExtra = getIntent().getStringExtra("saveExtra");
        String dir = "BSave".equals(saveExtra) ? FilesCommonClass.BAPP_DIR
                : "GBSave".equals(saveExtra) ? FilesCommonClass.GBAPP_DIR : FilesCommonClass.APP_DIR;
        File[] savedFiles = new File(dir).listFiles();
        if (savedFiles != null) {
            Arrays.sort(savedFiles);
            for (File file : savedFiles) {
                if (file.getAbsolutePath().endsWith(".jpg") || file.getAbsolutePath().endsWith(".mp4")) {
                    savedFilesList.add(new ModelStatusClass(file, file.getName(), file.getAbsolutePath()));
                }
            }
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        viewPager.setAdapter(new ImagePageViewAdapter(this, savedFilesList, displayMetrics.heightPixels, displayMetrics.widthPixels));
        viewPager.setCurrentItem(getIntent().getIntExtra("StringPos", 0));
    }
}
