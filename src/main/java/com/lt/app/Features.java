package com.lt.app;

import android.app.Activity;
import android.app.ActivityManager;

import com.airjordanshopbigdeels.app.R;

import config.PageParams;
import web.WebView2;

public final class Features {
    private static boolean startedUp;

    private Features() {
    }

    public static void updateLoading(WebView2 webView) {
        // Anything below 100 percent progress counts as loading.
        webView.loading = webView.getProgress() < 100;
    }

    /**
     * The first app window of a run opens its page once the startup step has answered.
     */
    public static boolean waitsForStartup() {
        return !startedUp;
    }

    /**
     * A first run (no config yet cached) starts up whatever the feature check says.
     */
    public static boolean isStartupForced() {
        return App.getCachedConfig() == null;
    }

    public static void applyConfig(Activity activity, PageParams config) {
        // Once set, this stays true for the rest of the process, since nothing here resets it.
        startedUp = true;
        applyCachedConfig(activity, config);
    }

    /**
     * The recent-apps entry takes the config's title.
     */
    public static void applyCachedConfig(Activity activity, PageParams config) {
        activity.setTaskDescription(new ActivityManager.TaskDescription(config.title));
    }

    /**
     * Runs open once the user has been told that there is no network.
     */
    public static void prepare(Activity activity, PageParams config, Runnable open) {
        AppUtils.showToast(activity, R.string.e_no_net);
        // Called on the UI thread, open runs at once, before the toast has shown.
        activity.runOnUiThread(open);
    }
}
