package com.lt.app;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import core.WebHost;
import h2.AppStateCallback;
import k3.AppEvent;

/**
 * A window of the app: what plugins and the page controller ask of it.
 */
public abstract class AppActivity extends WebHost {
    /** Whether an intent's data URI, rather than its "url" extra, names the page to open. */
    protected boolean useIntentData = true;
    private final UrlTracker urlTracker = new UrlTracker();

    public interface Notifier {
        void send(String url);
    }

    /**
     * The window's first URL and the one it shows now.
     */
    public static class UrlTracker {
        public String startUrl;
        public String currentUrl;

        public void setStartUrl(String url) {
            startUrl = url;
            // Setting a new start URL also resets the current URL.
            currentUrl = url;
        }
    }

    public UrlTracker getUrlTracker() {
        return urlTracker;
    }

    /**
     * Tells the window that its page's URL changed.
     */
    public Notifier getNotifier() {
        // Each call returns a new notifier, but all of them write to this window's tracker.
        return url -> urlTracker.currentUrl = url;
    }

    public boolean isOptionAllowed(int code, boolean defaultValue) {
        // This follows App.isFeatureOn: the config's off list wins, then on, then defaultValue.
        return App.isFeatureOn(code, defaultValue);
    }

    /**
     * The page is told when the window goes full screen.
     */
    protected void onImmersiveStart() {
        // Sends an AppEvent named immersivestart with no data.
        dispatchAppEvent(new AppEvent("immersivestart", null));
    }

    public abstract void setRefresh(boolean enabled);

    public abstract void setExitBgCallback(AppStateCallback callback);

    public abstract void setEnterBgCallback(AppStateCallback callback);

    public abstract WebView getWebViewOrNull();

    public abstract void dispatchAppEvent(AppEvent event);

    public abstract ViewGroup getContentView();

    public abstract View getDrawerLayout();
}
