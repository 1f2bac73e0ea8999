/*
 * Shows a post's video page in one WebView, with JavaScript switched on for the page's player.
 */
package com.gartafen.smarkbtv;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/* Plays a post's video (extra "videoID": a YouTube video id, or a whole link) in a web view of its embed page. */
public class feedsYoutube extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds_youtube);
        getSupportActionBar().hide();

        String videoID = getIntent().getStringExtra("videoID");
        webView = findViewById(R.id.youtubeView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps pages that the video opens inside this view instead of
        // passing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // The extra must be present. "http" also matches "https" links, and a bare id such as
        // abc123 becomes the embed page for that id.
        if (videoID.startsWith("http")) {
            webView.loadUrl(videoID);
        } else {
            webView.loadUrl("https://www.youtube.com/embed/" + videoID);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after the activity finishes so the closing slide matches the other screens.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
}
