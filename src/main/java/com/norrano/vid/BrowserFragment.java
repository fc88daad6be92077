/*
 * Wires a WebView, an address field and two buttons together in onCreateView, with videoUrl as the
 * state they share. The WebViewClient clears videoUrl and hides Download each time a page starts,
 * then keeps the first matching resource URL and shows the button. Go only loads the typed
 * address. Download passes videoUrl and the current page URL to VideoDownloaderBrowserActivity.
 */
package com.norrano.vid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.norrano.vid.activity.VideoDownloaderBrowserActivity;

/**
 * A browser whose pages stay inside the WebView. The first video link that the current page loads
 * shows the Download button, which opens the download screen for it.
 */
public class BrowserFragment extends Fragment {
    private WebView webView;
    private View download;
    /**
     * Cleared at every page start and set by the first matching resource of that page; Download is
     * shown when it is set and hidden when it is cleared.
     */
    private String videoUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_browser, container, false);
        final EditText address = rootView.findViewById(R.id.address);
        download = rootView.findViewById(R.id.download);
        webView = rootView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load clicked links itself, so navigation stays
                // here and each new page goes through onPageStarted.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                videoUrl = null;
                download.setVisibility(View.GONE);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // the forms that startDownload and GetDataDownload handle
                if (videoUrl == null && (url.contains(".mp4") || url.contains(".ts"))) {
                    // The null check keeps the first match: if clip.mp4 and then other.mp4 load,
                    // clip.mp4 stays.
                    videoUrl = url;
                    download.setVisibility(View.VISIBLE);
                }
            }
        });
        rootView.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = address.getText().toString().trim();
                if (!url.contains("://")) {
                    url = "http://" + url;
                }
                webView.loadUrl(url);
            }
        });
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VideoDownloaderBrowserActivity.class);
                intent.setData(Uri.parse(videoUrl));
                // The extra carries the page the link was found on; the link itself travels as the
                // intent's data.
                intent.putExtra("URL", webView.getUrl());
                startActivity(intent);
            }
        });
        return rootView;
    }
}
