package com.norrano.vid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.norrano.vid.HomeFragment;
import com.norrano.vid.R;
import com.norrano.vid.Utils;

/**
 * The start: the home screen in the container, and the settings screen when the download folder
 * can't be written or the menu asks for it.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new HomeFragment(), "HOME").commit();
        }
        Utils.isFolderWritable(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, PreferencesActivity.class));
        return true;
    }
}
