/*
 * Hosts a DirectoryChooserFragment that opens at the saved download folder and writes the user's
 * pick back under "downloadFolder" in the default shared preferences. onCreate adds the chooser
 * into R.id.container only on a fresh start, and the fragment reports back through the two onEvent
 * callbacks. A chosen directory is saved and the app returns to MainActivity, dropping activities
 * stacked above it; a cancel changes nothing.
 */
package com.norrano.vid.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.norrano.vid.R;
import com.turhanoz.android.reactivedirectorychooser.event.OnDirectoryCancelEvent;
import com.turhanoz.android.reactivedirectorychooser.event.OnDirectoryChosenEvent;
import com.turhanoz.android.reactivedirectorychooser.ui.DirectoryChooserFragment;
import com.turhanoz.android.reactivedirectorychooser.ui.OnDirectoryChooserFragmentInteraction;

import java.io.File;

public class ReactiveDirectoryChooserActivity extends AppCompatActivity implements OnDirectoryChooserFragmentInteraction {
        File currentRootDirectory = Environment.getExternalStorageDirectory();

@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // after a rotation the system restores the chooser it had
        if (savedInstanceState == null)
                addDirectoryChooserFragment();
        }

/**
 * Launch an instance of DirectoryChooserFragment
 */
void addDirectoryChooserFragment() {
        final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		String downloadFolder = settings.getString("downloadFolder",
				Environment.getExternalStorageDirectory().getAbsolutePath() + "/VidDownload");
    	// Added to the back stack under the tag "RDC", so Back first removes the chooser before
    	// leaving the activity.
    	getSupportFragmentManager().beginTransaction()
        .addToBackStack("RDC")
        .add(R.id.container, DirectoryChooserFragment.newInstance(new File(downloadFolder)), "RDC").commit();
        }

/**
 * Launch an instance of DirectoryChooserFragment using floating fragment technique
 */
void addDirectoryChooserAsFloatingFragment() {
	 final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		String downloadFolder = settings.getString("downloadFolder",
				Environment.getExternalStorageDirectory().getAbsolutePath() + "/VidDownload");
        // Opens at the same start folder as addDirectoryChooserFragment, but shown as a dialog
        // rather than inside the container.
        DirectoryChooserFragment frag = DirectoryChooserFragment.newInstance(new File(downloadFolder));
        frag.show(getSupportFragmentManager().beginTransaction(), "RDC");
        }

        /**
 * Stores the chosen directory as the download folder and returns to MainActivity.
 */
@Override
public void onEvent(OnDirectoryChosenEvent event){
        File chosenDir = event.getFile();
    
	final SharedPreferences downloadPath = PreferenceManager
			.getDefaultSharedPreferences(ReactiveDirectoryChooserActivity.this);
	SharedPreferences.Editor editor = downloadPath.edit();
	// toString gives the directory's path as the File holds it, and that string becomes the new
	// download folder.
	editor.putString("downloadFolder", chosenDir.toString());
	// commit writes synchronously, so MainActivity sees the new folder when it starts.
	editor.commit();

	Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	// CLEAR_TOP brings an existing MainActivity forward and removes the activities above it in the
	// task.
	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	startActivity(intent);
	finish();
        }


/**
 * Cancelling leaves the stored folder unchanged and keeps this activity open.
 */
@Override
public void onEvent(OnDirectoryCancelEvent directoryCancelEvent) {

}
        }
