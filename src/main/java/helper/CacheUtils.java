package helper;

import android.content.Context;
import android.os.Handler;

import h2.AppStateCallback;
import web.WebView2;

public final class CacheUtils {
    /** A URL to open when the app's window next resumes. */
    public static String pendingUrl;

    private CacheUtils() {
    }

    /**
     * Hands the state to the callback on the main thread.
     */
    public static void dispatch(Context context, int code, Object data, AppStateCallback callback, boolean keep) {
        if (callback == null) return;
        // A new Handler on the main looper. The call always runs later, even when dispatch was
        // called on the main thread.
        new Handler(context.getMainLooper()).post(() -> callback.onAppState(code, data, keep));
    }

    public static void clearCache(WebView2 webView) {
        webView.clearCache(true);
    }
}
