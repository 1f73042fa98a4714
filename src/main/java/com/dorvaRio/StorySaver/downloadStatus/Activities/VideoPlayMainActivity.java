/*
 * Plays a single video full screen. onCreate reads the URI string passed as the "videoFull" extra,
 * attaches a MediaController to the VideoView and starts playback once the player is prepared. The
 * activity finishes itself when playback completes, which returns the user to the previous screen.
 */
package com.dorvaRio.StorySaver.downloadStatus.Activities;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvaRio.StorySaver.downloadStatus.R;

public class VideoPlayMainActivity extends AppCompatActivity {

    VideoView play_video;
    Context context;
    MediaController mediaController;
    AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, because window features must be set before content is
        // added.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        // Status bar colouring needs API 21, and this flag lets the window draw the bar background
        // so setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        setContentView(R.layout.activity_video_play_main);

        context = this;
        play_video = findViewById(R.id.play_video);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        String videoFullPath =  getIntent().getStringExtra("videoFull");

        // The extra has to be a URI or path string that Uri.parse can read.
        play_video.setVideoURI(Uri.parse(videoFullPath));

        mediaController = new MediaController(context);
        mediaController.setAnchorView(play_video);
        mediaController.setMediaPlayer(play_video);
        play_video.setMediaController(mediaController);
        play_video.requestFocus();

        play_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Playback starts on its own once the source is prepared; the size listener
                // registered next does nothing.
                play_video.start();
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
                    {}
                });
            }
        });

        // Finishing on completion closes the player after a single play-through.
        play_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
    }
}
