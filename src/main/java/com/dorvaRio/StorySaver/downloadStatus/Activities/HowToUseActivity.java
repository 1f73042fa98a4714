/*
 * Shows a fixed layout of instructions; the back arrow simply finishes the activity and returns to
 * the previous screen.
 */
package com.dorvaRio.StorySaver.downloadStatus.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvaRio.StorySaver.downloadStatus.R;

/**
 * The steps of using the app, with a back arrow.
 */
public class HowToUseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use);
        findViewById(R.id.back_arrow).setOnClickListener(view -> finish());
    }
}
