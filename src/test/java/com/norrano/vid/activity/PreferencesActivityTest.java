/*
 * Tests PreferencesActivity by tapping rows of its preference list. hidegallery renames the
 * download folder to a dot-prefixed name and back, folder opens ReactiveDirectoryChooserActivity,
 * and customRate and customMore open store pages. The click helper finds a row by its preference
 * key, so the tests don't depend on row order.
 */
package com.norrano.vid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private PreferencesActivity open() {
        PreferencesActivity activity = Robolectric.setupActivity(PreferencesActivity.class);
        // Idles so that work the activity posts during setup has run before any row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the row of the preference with this key. */
    private void click(PreferencesActivity activity, String key) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                // The row is clicked through the list's item-click path, the same path a tap on
                // the preference screen takes.
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        // A key that isn't in the list fails the test, with that key as the message.
        throw new AssertionError(key);
    }

    @Test
    public void hideGalleryRenamesFolderToDottedNameAndBack() throws Exception {
        File shown = tmp.newFolder("VidDownload");
        new File(shown, "clip.mp4").createNewFile();
        // The hidden name is the same folder name with a leading dot, in the same parent folder.
        File hidden = new File(tmp.getRoot(), ".VidDownload");
        prefs().edit().putString("downloadFolder", shown.getPath()).commit();

        PreferencesActivity activity = open();
        click(activity, "hidegallery");
        assertTrue(new File(hidden, "clip.mp4").exists());
        assertEquals(hidden.getPath(), prefs().getString("downloadFolder", null));
        // Hiding moves the files with the folder, stores the new path and closes the screen; a
        // second tap on a newly opened screen brings back both the file and the path.
        assertTrue(activity.isFinishing());

        click(open(), "hidegallery");
        assertTrue(new File(shown, "clip.mp4").exists());
        assertEquals(shown.getPath(), prefs().getString("downloadFolder", null));
    }

    @Test
    public void folderOpensChooserRateOpensStoreOnceAndMoreOpensDeveloperPage() {
        PreferencesActivity activity = open();
        click(activity, "folder");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReactiveDirectoryChooserActivity.class.getName(), chooser.getComponent().getClassName());

        click(activity, "customRate");
        assertEquals("market://details?id=com.norrano.vid", shadowOf(activity).getNextStartedActivity().getDataString());
        // The rate row starts only one activity: the next read of started activities is null.
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(activity, "customMore");
        assertEquals("https://play.google.com/store/apps/developer?id=AppPublisher",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
