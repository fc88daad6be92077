/*
 * Tests VideoDownloaderBrowserActivity end to end. It covers how the link arrives (view intent,
 * shared text, empty text), the countdown after Start, and the choice between queuing a
 * DownloadManager request and fetching in-process. The in-process route runs against a local
 * HttpServer whose handlers reply with their own path as the body, so a saved file's contents show
 * which URLs were fetched and in what order. Outcomes are read from the shadow
 * NotificationManager, the shadow DownloadManager and toasts.
 */
package com.norrano.vid.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrano.vid.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloaderBrowserActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The temporary folder stored as downloadFolder; saved files are read back from it.
     */
    private File folder;
    /**
     * Started only by tests that serve files; tearDown stops it so the port is freed.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        folder = tmp.newFolder("VidDownload");
        // Both disclaimer flags are false, so neither the first-run dialog nor the per-download
        // dialog appears; one test sets disclaimerDownload back to true.
        prefs().edit().putBoolean("disclaimerFull", false).putBoolean("disclaimerDownload", false)
                .putString("downloadFolder", folder.getPath()).commit();
        // the AsyncTasks run at once, on the thread that starts them
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        if (server != null) server.stop(0);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private VideoDownloaderBrowserActivity open(Intent intent) {
        // The class is set on the caller's intent, so its action, data and extras reach the
        // activity as given.
        intent.setClass(RuntimeEnvironment.getApplication(), VideoDownloaderBrowserActivity.class);
        return Robolectric.buildActivity(VideoDownloaderBrowserActivity.class, intent).setup().get();
    }

    private VideoDownloaderBrowserActivity open(String link) {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /** Start, then the 3 s countdown runs out. */
    private void start(VideoDownloaderBrowserActivity activity) {
        activity.findViewById(R.id.startBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void directLinkIsQueuedInDownloadManagerForFolderAndName() {
        VideoDownloaderBrowserActivity activity = open("http://videos.test/clip.mp4");
        assertEquals(folder.getPath(), ((TextView) activity.findViewById(R.id.textSaveFolder)).getText().toString());
        start(activity);

        assertEquals(1, downloads().getRequestCount());
        DownloadManager.Request request = downloads().getRequest(0);
        assertEquals(Uri.parse("http://videos.test/clip.mp4"), shadowOf(request).getUri());
        String destination = shadowOf(request).getDestination().toString();
        // The saved name is eight digits, a dot and six digits (the yyyyMMdd.HHmmss form the
        // overwrite test builds), then the link's .mp4 extension.
        assertTrue(destination, destination.matches("file://" + folder.getPath() + "/\\d{8}\\.\\d{6}\\.mp4"));
        // Queuing the request finishes the activity.
        assertTrue(activity.isFinishing());
    }

    private void serve(String... paths) throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String path : paths) {
            byte[] body = path.getBytes("UTF-8");
            server.createContext(path, exchange -> {
                // Contexts match by path prefix, so a longer path that lands here gets 404; a path
                // with no context gets the server's own 404. Either way, the first segment that
                // isn't served ends a segmented fetch.
                boolean found = exchange.getRequestURI().getPath().equals(path);
                // A length of -1 means the response has no body.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                if (found) exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        server.start();
    }

    @Test
    public void linkThatDownloadManagerRefusesIsStreamedWithProgressNotification() throws Exception {
        serve("/clip.mp4");
        // DownloadManager takes only lower-case http and https
        start(open("HTTP://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4"));
        // A second idle runs main-looper work queued during the fetch before the file and the
        // notification are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, downloads().getRequestCount());
        // The file holds the path the server echoed, which shows the link was fetched in-process
        // rather than queued.
        assertEquals("/clip.mp4", new String(Files.readAllBytes(folder.listFiles()[0].toPath()), "UTF-8"));

        Notification progress = notifications().getAllNotifications().get(0);
        Context context = RuntimeEnvironment.getApplication();
        View shown = progress.contentView.apply(context, new FrameLayout(context));
        String text = ((TextView) shown.findViewById(R.id.status_text)).getText().toString();
        // The notification's RemoteViews are inflated to read status_text, which ends in " - 100
        // %" once the whole body has arrived.
        assertTrue(text, text.startsWith(context.getString(R.string.downloading)) && text.endsWith(" - 100 %"));
    }

    @Test
    public void failedStreamedDownloadsSaySoAndScanNothing() throws Exception {
        serve("/other.mp4");
        String base = "127.0.0.1:" + server.getAddress().getPort();
        String problem = RuntimeEnvironment.getApplication().getString(R.string.downloadProblem);
        // the in-process fallback, then an mp4 stream
        for (String link : new String[]{"HTTP://" + base + "/clip.mp4", "http://" + base + "/cdn13.com/a.mp4"}) {
            start(open(link));
            shadowOf(Looper.getMainLooper()).idle();
            // Only /other.mp4 is served, so both links get 404 and each must end with the
            // downloadProblem toast.
            assertEquals(link, problem, ShadowToast.getTextOfLatestToast());
        }
        // No broadcast of any kind, so a failed fetch asks for no media scan.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    /** Downloads the link into a new folder and gives what its one file holds. */
    private String fetch(String link) throws Exception {
        File into = tmp.newFolder();
        prefs().edit().putString("downloadFolder", into.getPath()).commit();
        start(open(link));
        shadowOf(Looper.getMainLooper()).idle();
        // Zero requests: the link was handled in-process, not by DownloadManager.
        assertEquals(0, downloads().getRequestCount());
        return new String(Files.readAllBytes(into.listFiles()[0].toPath()), "UTF-8");
    }

    @Test
    public void segmentedLinksAreFetchedSegmentBySegmentUntilOneFails() throws Exception {
        serve("/s/p0.ts", "/s/p1.ts", "/s/p2.ts", "/s/seg-1-v1.ts", "/s/seg-2-v1.ts", "/video/frag(1).ts", "/video/frag(2).ts");
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        // Starting at p0, each next index is fetched until p3 gets 404, and the segments are
        // appended in order into one file.
        assertEquals("/s/p0.ts/s/p1.ts/s/p2.ts", fetch(base + "/s/p0.ts"));
        // one notification in one channel, updated in place until it opens the gallery
        assertEquals(1, notifications().size());
        assertEquals(1, notifications().getNotificationChannels().size());
        // contentIntent is a PendingIntent; its saved intent shows the notification opens
        // GalleryActivity.
        Intent gallery = shadowOf(notifications().getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());

        // The counted number can sit inside a name, as in seg-1-v1, or in parentheses, as in
        // frag(1); both count up the same way.
        assertEquals("/s/seg-1-v1.ts/s/seg-2-v1.ts", fetch(base + "/s/seg-1-v1.ts"));
        assertEquals("/video/frag(1).ts/video/frag(2).ts", fetch(base + "/video/frag(1).ts"));
    }

    @Test
    public void existingFileAsksBeforeOverwritingAndYesDownloads() throws Exception {
        VideoDownloaderBrowserActivity activity = open("http://videos.test/clip.mp4");
        // a typed name is saved under the time-stamp name of the second of the click
        ((TextView) activity.findViewById(R.id.editFileName)).setText("typed");
        // Files for this second and the next are created ahead of time, so the click finds an
        // existing name even if the clock ticks over.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd.HHmmss");
        Date now = Calendar.getInstance().getTime();
        new File(folder, format.format(now) + ".mp4").createNewFile();
        new File(folder, format.format(new Date(now.getTime() + 1000)) + ".mp4").createNewFile();
        activity.findViewById(R.id.startBtn).performClick();

        // An existing target makes Start ask first, with the title R.string.exist; the positive
        // button queues the request.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.exist), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void downloadDisclaimerWithBoxTickedIsNotShownAgainAndDownloads() {
        prefs().edit().putBoolean("disclaimerDownload", true).commit();
        VideoDownloaderBrowserActivity activity = open("http://videos.test/clip.mp4");
        activity.findViewById(R.id.startBtn).performClick();

        Dialog disclaimer = ShadowDialog.getLatestDialog();
        ((CheckBox) disclaimer.findViewById(R.id.checkRemind)).setChecked(true);
        // Ticking checkRemind before Button01 stores disclaimerDownload false, and the request is
        // queued without the main looper being idled.
        disclaimer.findViewById(R.id.Button01).performClick();
        assertFalse(prefs().getBoolean("disclaimerDownload", true));
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void emptyLinkShowsErrorWhoseCloseFinishes() {
        // ACTION_SEND with an empty EXTRA_TEXT carries no link, so the activity shows the
        // noVideoLink error instead of the download form, and closing that error finishes it.
        VideoDownloaderBrowserActivity activity = open(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, ""));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.noVideoLink), shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharedLinkDownloads() {
        VideoDownloaderBrowserActivity activity = open(new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, "http://videos.test/shared.mp4"));
        start(activity);
        assertEquals(Uri.parse("http://videos.test/shared.mp4"), shadowOf(downloads().getRequest(0)).getUri());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storagePermissionIsAskedAndDenialSaysSo() {
        VideoDownloaderBrowserActivity activity = open("http://videos.test/clip.mp4");
        // Opening asks for WRITE_EXTERNAL_STORAGE with request code 1; the test feeds the denial
        // back by calling onRequestPermissionsResult directly, and it must toast
        // permission_denied.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startDownloadRoutesDirectLinksToDownloadManagerAndSegmentedOnesToGetDataDownload() {
        // This test starts no server, so only the DownloadManager request count tells the two
        // routes apart: each direct link adds one request, and segmented ones add none.
        String[] direct = {"http://127.0.0.1:9/clip.mp4", "http://127.0.0.1:9/tsyndicate.com/p0.ts",
                "http://127.0.0.1:9/cdn13.com/seg-2.mp4", "http://127.0.0.1:9/frag(1).mp4", "http://127.0.0.1:9/p0.mp4"};
        // The pairs mark the boundaries: frag(1).mp4 is direct but video/frag(1) is segmented,
        // p0.mp4 and p0.ts are direct but p1.ts is segmented, and under the same host folder
        // seg-2.mp4 is direct while a.mp4 is segmented.
        String[] segmented = {"http://127.0.0.1:9/p1.ts", "http://127.0.0.1:9/seg-1-a.ts",
                "http://127.0.0.1:9/video/frag(1)", "http://127.0.0.1:9/cdn13.com/a.mp4"};
        int queued = 0;
        for (String link : direct) {
            start(open(link));
            // The count goes up by one for each direct link, and a failure message names the link.
            assertEquals(link, ++queued, downloads().getRequestCount());
        }
        for (String link : segmented) {
            start(open(link));
            assertEquals(link, queued, downloads().getRequestCount());
        }
    }
}
