package web;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's WebView. Scripts run while a page loads wait until it has finished.
 */
public class WebView2 extends WebView {
    /** Set from the load progress (Features.updateLoading). */
    public boolean loading;
    /**
     * Scripts held while loading is true, run in order by finishLoading.
     */
    private final List<String> pendingScripts = new ArrayList<>();

    public interface Callback {
        void onResult(boolean ok, Object response);
    }

    public WebView2(Context context) {
        super(context);
    }

    public View getViewEx() {
        return this;
    }

    /**
     * The config's user agent replaces the app's own when set; uaExt is appended to either.
     */
    public void configure(String appUserAgent, String userAgent, String uaExt) {
        // An empty userAgent counts as unset. For example, app "A", ua "" and ext "x" give "A x".
        String ua = TextUtils.isEmpty(userAgent) ? appUserAgent : userAgent;
        if (!TextUtils.isEmpty(uaExt)) ua = ua + " " + uaExt;
        getSettings().setUserAgentString(ua);
    }

    public void finishLoading() {
        loading = false;
        // The scripts run in the order they were queued, then the list is emptied.
        for (String script : pendingScripts) evaluateJavascript(script, null);
        pendingScripts.clear();
    }

    /**
     * Calls the page's window[function](json). ok is false when the page has no such function;
     * response is what it returned (JSON values, null for none).
     */
    public void callJs(String function, JSONObject json, Callback callback) {
        String fn = "window[" + JSONObject.quote(function) + "]";
        // The result is wrapped in an array to tell "no function" apart from a return of
        // undefined. A missing function yields "null", which JSONArray rejects, so ok is false. A
        // return of undefined yields "[null]", so ok is true with a null response. A return of 5
        // yields "[5]".
        String script = "(function(){if (typeof " + fn + " !== 'function') return null;return [" + fn + "(" + json + ")];})()";
        evaluateJavascript(script, callback == null ? null : value -> {
            try {
                JSONArray result = new JSONArray(value);
                Object response = result.opt(0);
                callback.onResult(true, response == JSONObject.NULL ? null : response);
            } catch (JSONException e) {
                callback.onResult(false, null);
            }
        });
    }

    public void runScript(String url) {
        // Precondition: url starts with "javascript:". The first 11 characters are cut off without
        // checking them.
        String script = url.substring("javascript:".length());
        if (loading) {
            pendingScripts.add(script);
        } else {
            evaluateJavascript(script, null);
        }
    }

    /**
     * Hands this view to a window.open() request.
     */
    public void setTransportWebView(Message message) {
        ((WebView.WebViewTransport) message.obj).setWebView(this);
        // Sent only after setWebView, so the receiver finds the view already in place.
        message.sendToTarget();
    }

    public void clearAllCache() {
        clearCache(true);
        clearHistory();
        clearFormData();
        // null: no callback for when the cookie removal finishes.
        CookieManager.getInstance().removeAllCookies(null);
    }
}
