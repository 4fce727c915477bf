/*
 * Applies the settings the app's pages need to a WebView2 and sets its background.
 */
package app.webview;

import android.webkit.WebSettings;

import config.PageParams;
import core.PluginBridge;
import web.WebView2;

public final class WebViewSetup {
    private WebViewSetup() {
    }

    /**
     * Script, storage, window.open() and the plugin bridge for the app's pages.
     */
    public static void setup(WebView2 webView, PageParams params) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        // Together with multiple-window support, this lets scripts call window.open() without a
        // user gesture; ChromeClient.onCreateWindow then receives the request.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Compatibility mode lets some HTTP content load on HTTPS pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // The bridge becomes visible to pages loaded after this call.
        webView.addJavascriptInterface(new PluginBridge(webView), PluginBridge.NAME);
    }

    public static void setBackground(WebView2 webView, int color) {
        webView.setBackgroundColor(color);
    }
}
