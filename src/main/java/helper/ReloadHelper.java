package helper;

import web.WebView2;

public final class ReloadHelper {
    private ReloadHelper() {
    }

    /**
     * Option 6: the home page is reloaded only once the load under way is stopped.
     */
    public static void reloadSafely(Runnable reload, WebView2 webView) {
        // Order matters: reload runs only after the current load is stopped.
        webView.stopLoading();
        reload.run();
    }
}
