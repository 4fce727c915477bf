package app.webview;

import android.content.res.Configuration;
import android.webkit.CookieManager;

import web.WebView2;

/**
 * Passes the window's lifecycle on to its page: the page pauses with the window, and its cookies
 * are saved when the window is hidden.
 */
public class WebLifecycle {
    private WebView2 webView;

    /**
     * Takes the window's current page. With null, every call below does nothing except the cookie
     * flush.
     */
    public void update(WebView2 webView) {
        this.webView = webView;
    }

    /**
     * Timers are global to all WebViews: they run again when any window starts.
     */
    public void onStart() {
        if (webView != null) webView.resumeTimers();
    }

    public void onResume() {
        if (webView != null) webView.onResume();
    }

    public void onPause() {
        // Only this page pauses; nothing here pauses the global timers.
        if (webView != null) webView.onPause();
    }

    public void onStop() {
        // The flush covers all WebViews and runs with or without a page.
        CookieManager.getInstance().flush();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (webView != null) webView.requestLayout();
    }
}
