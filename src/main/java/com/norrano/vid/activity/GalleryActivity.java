/*
 * Shows VideoListFragment in the container, under the tag FOLDER.
 */
package com.norrano.vid.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norrano.vid.R;
import com.norrano.vid.VideoListFragment;

/**
 * Opened from the finished-download notification: the downloaded-videos list.
 */
public class GalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start: after recreation the fragment manager restores the list, and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new VideoListFragment(), "FOLDER").commit();
        }
    }
}
