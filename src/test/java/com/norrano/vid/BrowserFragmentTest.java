/*
 * Drives the browser from MainActivity's browser button to BrowserFragment under Robolectric. The
 * test then goes through the Go button, WebViewClient callbacks called by hand, and the Download
 * button, and checks the intent that Download starts.
 */
package com.norrano.vid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.norrano.vid.activity.MainActivity;
import com.norrano.vid.activity.VideoDownloaderBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {

    @Test
    public void videoLinkOfLoadedPageOpensDownloadScreen() {
        // disclaimerFull false keeps the first-run disclaimer dialog from covering the home
        // screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("disclaimerFull", false).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.fab_browser).performClick();
        // The fragment transaction runs on the main looper, so the looper has to idle before the
        // container holds BrowserFragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BrowserFragment);

        ((EditText) activity.findViewById(R.id.address)).setText("videos.test/page");
        activity.findViewById(R.id.go).performClick();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("http://videos.test/page", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        View download = activity.findViewById(R.id.download);
        // The shadow WebView loads nothing, so the page lifecycle is played by calling the client
        // directly; the stylesheet doesn't match and leaves the button hidden.
        client.onPageStarted(webView, "http://videos.test/page", null);
        client.onLoadResource(webView, "http://videos.test/style.css");
        assertEquals(View.GONE, download.getVisibility());
        client.onLoadResource(webView, "http://cdn.test/clip.mp4");
        // The second video link must not replace the first: the intent data checked below is still
        // clip.mp4.
        client.onLoadResource(webView, "http://cdn.test/other.mp4");
        assertEquals(View.VISIBLE, download.getVisibility());

        download.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDownloaderBrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://cdn.test/clip.mp4", started.getDataString());
        assertEquals("http://videos.test/page", started.getStringExtra("URL"));
    }
}
