/*
 * Forwards the WebView's progress, title and file-chooser events to a FileChooserClient. Each call
 * passes the WebView2 given at construction rather than the view in the callback. window.open()
 * requests are handed to a new app window through a static slot.
 */
package app.webview;

import android.app.Activity;
import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lt.app.AppUtils;

import web.WebView2;

public class ChromeClient extends WebChromeClient {
    private final WebView2 webView;
    private final FileChooserClient client;

    public ChromeClient(WebView2 webView, FileChooserClient client) {
        this.webView = webView;
        this.client = client;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        client.onProgress(webView, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        client.onTitleChanged(webView, title);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        // The capture flag is added to the chooser intent as an extra so the client can read it.
        // Returning true promises the WebView that filePathCallback will be answered.
        client.openChooser(filePathCallback, params.createIntent().putExtra("k_is_capture_enabled", params.isCaptureEnabled()),
                params.getAcceptTypes());
        return true;
    }

    /**
     * window.open(): the new window takes the message and hands its WebView to it.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        AppUtils.pendingMessage = resultMsg;
        // Opens an internal window with an empty URL and this page's URL as the referer. That
        // window then picks up pendingMessage.
        AppUtils.openUrl((Activity) webView.getContext(), "", webView.getUrl(), false);
        return true;
    }
}
