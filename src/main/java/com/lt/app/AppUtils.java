/*
 * Provides static helpers shared by the app's windows: building WebViews, opening URLs in the
 * browser or a new WebActivity, toasts, error dialogs and status bar values. Two static slots
 * carry state between windows. pendingMessage holds a window.open() request for the window being
 * opened. forwardUrl leaves a URL in CacheUtils for MainActivity.
 */
package com.lt.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import helper.CacheUtils;
import web.WebView2;

public final class AppUtils {
    /** A window.open() request waiting for the window that opens for it. */
    public static Message pendingMessage;

    private AppUtils() {
    }

    public static WebView2 createWebView(Activity activity) {
        return new WebView2(activity);
    }

    /**
     * Opens url in the browser (external) or in a new window of the app.
     */
    public static void openUrl(Activity activity, String url, String referer, boolean external) {
        Intent intent;
        if (external) {
            // Uri.parse doesn't validate, so a URL that no app handles makes startActivity throw
            // ActivityNotFoundException.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            // The URL travels as the intent's data and the referer as an extra.
            intent = new Intent(activity, WebActivity.class).setData(Uri.parse(url)).putExtra("com.lt.app.k_referer", referer);
        }
        activity.startActivity(intent);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static boolean isValidUrl(String url) {
        // Only http, https and file URLs pass; content:, javascript: and other schemes give false.
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url) || URLUtil.isFileUrl(url);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An id of 0 means the platform has no such dimension, so the height is 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void showError(Activity activity, String title, String message, DialogInterface.OnDismissListener onDismiss) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(onDismiss)
                .show();
    }

    /**
     * Hands url to the app's window, which opens it when it resumes.
     */
    public static void forwardUrl(Activity activity, String url) {
        CacheUtils.pendingUrl = url;
        // NEW_TASK lets the call start MainActivity from any window's task.
        activity.startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The view's context must be an Activity, or the cast throws.
     */
    public static void setStatusBarColor(View view, int color) {
        ((Activity) view.getContext()).getWindow().setStatusBarColor(color);
    }
}
