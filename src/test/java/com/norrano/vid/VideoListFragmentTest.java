/*
 * Tests VideoListFragment through the two screens that host it: MainActivity, via fab_settings,
 * and GalleryActivity. Each test points downloadFolder at a temporary folder and fills it with
 * empty .mp4 files whose modification times set the list order. The checks cover the two-column
 * grid, newest-first sorting, swipe refresh with its toast, the play intent on a tap, and the
 * scroll position kept across pause and resume.
 */
package com.norrano.vid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norrano.vid.activity.GalleryActivity;
import com.norrano.vid.activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoListFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The folder the fragment lists; it is stored as downloadFolder before any activity starts.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        folder = tmp.newFolder("VidDownload");
        // Both keys are written before setupActivity: disclaimerFull false keeps the first-run
        // dialog away, and downloadFolder makes the fragment list the temporary folder.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("disclaimerFull", false).putString("downloadFolder", folder.getPath()).commit();
    }

    private void video(String name, long modified) throws Exception {
        File file = new File(folder, name);
        file.createNewFile();
        // The modification time decides the order, so the files can stay empty; 1_100_000_000_000
        // sorts above 1_000_000_000_000.
        file.setLastModified(modified);
    }

    private String cell(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for cells that aren't laid out, so after a
        // data change the list is laid out before this is called.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsFolderNewestFirstRefreshesAndPlaysOnTap() throws Exception {
        video("old.mp4", 1_000_000_000_000L);
        video("new.mp4", 1_100_000_000_000L);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.fab_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals("Saved Stories: 1", cell(list, 0, R.id.name));
        assertEquals("new.mp4", cell(list, 0, R.id.filename));
        assertEquals("old.mp4", cell(list, 1, R.id.filename));

        video("newest.mp4", 1_200_000_000_000L);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called the way a swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRecyclerView))).onRefresh();
        // Advances the main looper two seconds, so work that the refresh posts with a delay can
        // run before the list and the toast are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, list.getAdapter().getItemCount());
        // The new count is known at once, but the new cells only get view holders after a measure
        // and layout pass.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("newest.mp4", cell(list, 0, R.id.filename));
        assertEquals(activity.getString(R.string.refreshed), ShadowToast.getTextOfLatestToast());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(Uri.fromFile(new File(folder, "newest.mp4")), play.getData());
    }

    @Test
    public void galleryActivityShowsDownloadedVideos() throws Exception {
        video("clip.mp4", 1_000_000_000_000L);
        GalleryActivity activity = Robolectric.setupActivity(GalleryActivity.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VideoListFragment);
        assertEquals("clip.mp4", cell((RecyclerView) activity.findViewById(R.id.recycler_view), 0, R.id.filename));
    }

    @Test
    public void scrollPositionStoredOnPauseComesBackOnResume() throws Exception {
        // Sixty files, each one second newer than the last, make the grid taller than the screen,
        // so scrolling to 50 moves the first visible position.
        for (int i = 0; i < 60; i++) video("v" + i + ".mp4", 1_000_000_000_000L + i * 1000L);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        GridLayoutManager layout = (GridLayoutManager) list.getLayoutManager();
        list.scrollToPosition(50);
        shadowOf(Looper.getMainLooper()).idle();
        int shown = layout.findFirstVisibleItemPosition();
        assertNotEquals(0, shown);

        // Pause stores the position; scrolling to 0 afterwards shows that resume brings back the
        // stored value rather than the list keeping its own.
        controller.pause();
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, layout.findFirstVisibleItemPosition());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, layout.findFirstVisibleItemPosition());
    }
}
