/*
 * Receives the file-chooser, navigation and page-progress events of one WebView2 from ChromeClient
 * and PageClient.
 */
package app.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;

import web.ResourceRequest;
import web.WebView2;

/**
 * The WebView's callbacks as WebPageController takes them (ChromeClient and PageClient call it).
 */
public interface FileChooserClient {
    /**
     * wellKnownTypes are the page's accept types; valueCallback must be answered, because
     * ChromeClient tells the WebView it will be.
     */
    void openChooser(ValueCallback<Uri[]> valueCallback, Intent intent, String[] wellKnownTypes);

    /**
     * Returning true stops the WebView from loading the request itself.
     */
    boolean shouldOverride(WebView2 view, ResourceRequest request);

    void onPageStarted(WebView2 view, String url, Bitmap icon);

    void onPageFinished(WebView2 view, String url);

    void onProgress(WebView2 view, int progress);

    void onTitleChanged(WebView2 view, String title);
}
