package app.webview;

import android.content.res.Configuration;

import web.WebView2;

/**
 * Passes the window's lifecycle on to its page: scripts and media pause while it is hidden.
 */
public class WebLifecycle {
    private WebView2 webView;

    public void update(WebView2 webView) {
        this.webView = webView;
    }

    public void onStart() {
        if (webView != null) webView.resumeTimers();
    }

    public void onResume() {
        if (webView != null) webView.onResume();
    }

    public void onPause() {
        if (webView != null) webView.onPause();
    }

    public void onStop() {
        if (webView != null) webView.pauseTimers();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (webView != null) webView.requestLayout();
    }
}
