/*
 * Tests ReactiveDirectoryChooserActivity through the chooser fragment it adds under the tag RDC,
 * reaching the fragment's views by child index: 0 is the path text, 1 the button row, 2 the folder
 * list. setUp stores a temporary folder holding one subfolder as downloadFolder before the
 * activity starts, so the chooser opens there.
 */
package com.norrano.vid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReactiveDirectoryChooserActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File folder;
    private ReactiveDirectoryChooserActivity activity;
    private ViewGroup chooser;

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Before
    public void setUp() throws Exception {
        folder = tmp.newFolder("VidDownload");
        new File(folder, "sub").mkdir();
        prefs().edit().putString("downloadFolder", folder.getPath()).commit();
        activity = Robolectric.setupActivity(ReactiveDirectoryChooserActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment's view is read after idling, once the transaction that adds it has run.
        chooser = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("RDC").getView();
    }

    /** The chooser's buttons: Up, Choose, Cancel. */
    private void press(int button) {
        ((ViewGroup) chooser.getChildAt(1)).getChildAt(button).performClick();
    }

    @Test
    public void opensAtStoredFolderAndChoosingSubFolderStoresItAndReturnsHome() {
        assertEquals(folder.getPath(), ((TextView) chooser.getChildAt(0)).getText().toString());
        ListView folders = (ListView) chooser.getChildAt(2);
        assertEquals("sub", folders.getAdapter().getItem(0));
        // Tapping row 0 selects sub; Choose, button 1, then stores sub as downloadFolder and
        // starts MainActivity.
        folders.performItemClick(null, 0, 0);
        press(1);

        assertEquals(new File(folder, "sub").getPath(), prefs().getString("downloadFolder", null));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void cancelLeavesTheSetting() {
        // Cancel, button 2, stores nothing, starts nothing and leaves the activity open.
        press(2);
        assertEquals(folder.getPath(), prefs().getString("downloadFolder", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rotationKeepsOneChooser() {
        // recreate destroys and rebuilds the activity as a configuration change would; one
        // fragment and one back-stack entry afterwards show the restored chooser isn't added a
        // second time.
        ReactiveDirectoryChooserActivity rotated = Robolectric.buildActivity(ReactiveDirectoryChooserActivity.class)
                .setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rotated.getSupportFragmentManager().getFragments().size());
        assertEquals(1, rotated.getSupportFragmentManager().getBackStackEntryCount());
    }
}
