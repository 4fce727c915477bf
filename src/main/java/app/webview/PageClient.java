/*
 * Forwards navigation events to a FileChooserClient and reports URL changes through onUrlChanged.
 * onUrlChanged does nothing here, and subclasses can override it.
 */
package app.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import web.ResourceRequest;
import web.WebView2;

public class PageClient extends WebViewClient {
    private final WebView2 webView;
    private final FileChooserClient client;
    /**
     * Whether the last overriding check was for a redirect; it is read and reset on the next
     * history update.
     */
    private boolean redirect;

    public PageClient(WebView2 webView, FileChooserClient client) {
        this.webView = webView;
        this.client = client;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Remembered so the URL change that follows can be tagged as a redirect.
        redirect = request.isRedirect();
        return client.shouldOverride(webView, new ResourceRequest(request));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        client.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        client.onPageFinished(webView, url);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        onUrlChanged(webView, url, redirect);
        // Reset so that a later history update without a preceding check, such as a reload, is not
        // reported as a redirect.
        redirect = false;
    }

    /**
     * The page's URL changed; redirect tells whether a redirect led there.
     */
    public void onUrlChanged(WebView2 view, String url, boolean redirect) {
    }
}
