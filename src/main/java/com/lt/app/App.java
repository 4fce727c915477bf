/*
 * Serves as the Application: it holds the single instance, the settings and the app config, and
 * counts started activities to broadcast foreground and background changes. The config is fetched
 * on one background thread from the config_url string and parsed. On the main thread it is then
 * kept in memory and in the "app" preferences when its isOk flag is set. getConfig falls back to
 * that stored copy. Feature flags are read from whichever config is current, or from the caller's
 * default when there is none. The static accessors need onCreate to have run first.
 */
package com.lt.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.airjordanshopbigdeels.app.R;
import com.google.firebase.FirebaseApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.SizeCallback;
import config.PageParams;
import core.StatusBarUtils;

public class App extends Application {
    /**
     * A single thread, so config fetches run one at a time in the order they were requested.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static App instance;
    /**
     * This run's config; it is null until it is loaded or read from preferences, and null again
     * after onExit.
     */
    private static PageParams config;
    private Settings settings;
    /**
     * Number of activities between onStart and onStop, changed only by the lifecycle callbacks on
     * the main thread.
     */
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        settings = new Settings(this);
        FirebaseApp.initializeApp(this);
        registerActivityLifecycleCallbacks(new StateTracker());
    }

    public static App getInstance() {
        return instance;
    }

    public static Settings getSettings() {
        // Throws NullPointerException if called before onCreate has set instance.
        return instance.settings;
    }

    /**
     * The config loaded in this run, else the last good one.
     */
    public static PageParams getConfig() {
        // Read lazily from preferences; a null result is not kept and is retried on the next call.
        if (config == null) config = getCachedConfig();
        return config;
    }

    public static PageParams getCachedConfig() {
        String json = prefs().getString("config", null);
        return json == null ? null : StatusBarUtils.parse(json, PageParams.class);
    }

    /**
     * Fetches the config from the config_url setting; the callback gets it on the main thread.
     * When it can't be fetched, the callback gets the last good config, or null when none is cached.
     */
    public static void loadConfig(SizeCallback<PageParams> callback) {
        String address = instance.getString(R.string.config_url);
        // Created on the caller's thread but bound to the main looper, so the callback always runs
        // on the UI thread.
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            String json;
            try {
                json = fetch(address);
            } catch (IOException e) {
                json = null;
            }
            // Copied into an effectively final variable so that the posted lambda can capture it.
            String body = json;
            PageParams result = json == null ? null : StatusBarUtils.parse(json, PageParams.class);
            main.post(() -> {
                // Only configs with isOk are kept; a parsed config with isOk false still reaches
                // the callback but is not stored.
                if (result != null && result.isOk) {
                    config = result;
                    prefs().edit().putString("config", body).apply();
                }
                // When a body was fetched, the callback gets that fetch's parse result, even one
                // with isOk false. Only a failed fetch falls back to getConfig().
                callback.onSize(body == null ? getConfig() : result);
            });
        });
    }

    private static String fetch(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // Codes below 400 read the body. A 4xx response reads the error stream, so its body is
        // still parsed as config.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            // 5xx responses and a missing stream count as failures, which sends loadConfig to the
            // cached config.
            if (connection.getResponseCode() >= 500 || in == null) throw new IOException("HTTP " + connection.getResponseCode());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            // Decoded as UTF-8, whatever charset the response declares.
            return out.toString(StandardCharsets.UTF_8.name());
        } finally {
            connection.disconnect();
        }
    }

    private static SharedPreferences prefs() {
        // Reads and writes of the cached config go through the same private "app" file.
        return instance.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public static boolean isFeatureOn(int code, boolean defaultValue) {
        PageParams conf = getConfig();
        // With no config at all, the caller's default decides. Otherwise an entry in off wins over
        // on, and an entry in on forces true.
        return conf == null ? defaultValue : conf.isOn(code, defaultValue);
    }

    public static boolean isEnabled(int code, boolean defaultValue) {
        return isFeatureOn(code, defaultValue);
    }

    /**
     * Leaving the app drops this run's config: the next start loads it again.
     */
    public void onExit() {
        config = null;
    }

    /**
     * Without a network the page opens from what the WebView has cached, once the user is told.
     */
    public boolean needsPreload() {
        return !settings.isNetworkAvailable();
    }

    public Map<String, String> getRequestHeaders(String referer) {
        Map<String, String> headers = new HashMap<>();
        // A null or empty referer gives an empty map.
        if (!TextUtils.isEmpty(referer)) headers.put("Referer", referer);
        return headers;
    }

    public static class Settings {
        private final Context context;

        Settings(Context context) {
            this.context = context;
        }

        public boolean isNetworkAvailable() {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null value means there is no active network, which counts as offline.
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }

        /**
         * The WebView's own user agent; the app window's names the app too.
         */
        public String getUserAgent(boolean appWindow) {
            String ua = WebSettings.getDefaultUserAgent(context);
            // The package name is appended after a space.
            return appWindow ? ua + " " + context.getPackageName() : ua;
        }
    }

    /**
     * Broadcasts ym_app_state_changed when the app's last activity stops or its first starts.
     */
    private class StateTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            // The comparison uses the old count: going from 0 to 1 means the app comes to the
            // foreground, so ym_app_enter_bg is false.
            if (startedActivities++ == 0) sendState(false);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Reaching 0 means no activity is started any more, so ym_app_enter_bg is true.
            if (--startedActivities == 0) sendState(true);
        }

        private void sendState(boolean enterBackground) {
            // setPackage limits delivery to receivers in this app.
            sendBroadcast(new Intent("ym_app_state_changed").setPackage(getPackageName()).putExtra("ym_app_enter_bg", enterBackground));
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
