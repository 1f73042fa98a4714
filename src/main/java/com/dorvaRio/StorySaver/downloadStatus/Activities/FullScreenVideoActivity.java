/*
 * Plays one status file and offers three actions on it. The path from the intent feeds the
 * VideoView, the share and repost intents, and a ModelStatusClass that the save helpers take
 * together with the container view. The isFromVid tag is read once and makes two choices the same
 * way: which messenger package repost targets, and which copy helper saves. Any value other than
 * BVID or GBVID, including none, falls back to plain WhatsApp.
 */
package com.dorvaRio.StorySaver.downloadStatus.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvaRio.StorySaver.downloadStatus.HelperClass.FilesCommonClass;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.ModelStatusClass;
import com.dorvaRio.StorySaver.downloadStatus.R;

import java.io.File;

/**
 * Plays the status video whose path comes in "StringIneedVideo", with share, repost and save. The
 * "isFromVid" extra (WVID, BVID or GBVID) picks the source app and its save folder.
 */
public class FullScreenVideoActivity extends AppCompatActivity {

    VideoView videoView;
    ImageView repost, save_img, share_img, back_arrows;
    private RelativeLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_video);
        container = findViewById(R.id.videos_container);
        videoView = findViewById(R.id.play_video);
        repost = findViewById(R.id.repost);
        save_img = findViewById(R.id.save_img);
        share_img = findViewById(R.id.share_full_img);
        back_arrows = findViewById(R.id.back_arrow);

        String path = getIntent().getStringExtra("StringIneedVideo");
        String isFromVid = getIntent().getStringExtra("isFromVid");
        // The path extra must be present: without it path is null and new File throws
        // NullPointerException.
        File file = new File(path);
        ModelStatusClass status = new ModelStatusClass(file, file.getName(), path);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(path));
        // setVideoURI prepares the source asynchronously, so playback starts from the prepared
        // callback rather than right after it.
        videoView.setOnPreparedListener(mp -> videoView.start());

        back_arrows.setOnClickListener(view -> finish());

        share_img.setOnClickListener(view -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("video/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
            startActivity(Intent.createChooser(share, "Share video"));
        });

        repost.setOnClickListener(view -> {
            // For example, isFromVid "GBVID" gives com.gbwhatsapp, and a null tag gives
            // com.whatsapp, since equals is called on the literal and never on the null value.
            String packageName = "BVID".equals(isFromVid) ? "com.whatsapp.w4b"
                    : "GBVID".equals(isFromVid) ? "com.gbwhatsapp" : "com.whatsapp";
            if (FilesCommonClass.appInstalledOrNot(packageName, this)) {
                Intent mIntent = new Intent(Intent.ACTION_SEND);
                mIntent.setPackage(packageName);
                mIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
                mIntent.setType("video/*");
                // Lets the target app read the shared file URI.
                mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(mIntent);
            } else {
                Toast.makeText(getApplicationContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
            }
        });

        save_img.setOnClickListener(view -> {
            boolean saved;
            if ("BVID".equals(isFromVid)) {
                saved = FilesCommonClass.BcopyFile(status, getApplicationContext(), container);
            } else if ("GBVID".equals(isFromVid)) {
                saved = FilesCommonClass.GBcopyFile(status, getApplicationContext(), container);
            } else {
                saved = FilesCommonClass.copyFile(status, getApplicationContext(), container);
            }
            // Only a true result from the helper shows the toast; a false result shows nothing
            // here.
            if (saved)
                Toast.makeText(getApplicationContext(), "Successfully Downloaded", Toast.LENGTH_LONG).show();
        });
    }
}
