/*
 * Tests MainActivity's start-up and menu under Robolectric. It covers the home screen with its
 * folder text and the first-run disclaimer, the jump to PreferencesActivity when the stored
 * download folder can't be written, and the single settings menu item.
 */
package com.norrano.vid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.TextView;

import com.norrano.vid.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The start: the home screen shows the download folder, and the first visit the disclaimer. */
    @Test
    public void startShowsHomeWithDownloadFolderAndDisclaimer() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // With no downloadFolder stored, the folder shown is VidDownload under the primary
        // external storage directory.
        String expected = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VidDownload";
        assertEquals(expected, ((TextView) activity.findViewById(R.id.folder)).getText().toString());
        System.out.println("Home screen, download folder: " + expected);

        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.disclaimer), shadowOf(disclaimer).getMessage().toString());
        // The neutral button stores disclaimerFull false, the value the other tests set up front
        // to skip the dialog.
        disclaimer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getBoolean("disclaimerFull", true));
    }

    @Test
    public void unwritableFolderOpensSettingsAndWritableOneDoesNot() throws Exception {
        // A path under the temporary root that was never created can't be written, so the folder
        // check in onCreate opens the settings screen.
        prefs().edit().putBoolean("disclaimerFull", false)
                .putString("downloadFolder", tmp.getRoot() + "/missing").commit();
        MainActivity unwritable = Robolectric.setupActivity(MainActivity.class);
        Intent started = shadowOf(unwritable).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), started.getComponent().getClassName());

        // The same key pointed at a folder that exists: nothing is started.
        prefs().edit().putString("downloadFolder", tmp.newFolder("VidDownload").getPath()).commit();
        MainActivity writable = Robolectric.setupActivity(MainActivity.class);
        assertNull(shadowOf(writable).getNextStartedActivity());
    }

    @Test
    public void menuSettingsOpensPreferences() throws Exception {
        prefs().edit().putBoolean("disclaimerFull", false)
                .putString("downloadFolder", tmp.newFolder("VidDownload").getPath()).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // RoboMenu provides a Menu to pass to onCreateOptionsMenu; the activity adds one item, and
        // selecting any item opens the preferences.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(activity.getString(R.string.settings), menu.getItem(0).getTitle());
        activity.onOptionsItemSelected(menu.getItem(0));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), started.getComponent().getClassName());
    }
}
