/*
 * Provides two static helpers: a color parser that falls back to a default, and a QR scan launcher
 * that waits for the scanner's result through the host's single activity-result listener. The
 * listener is installed before the scan starts, and it is removed once the matching result arrives
 * or the launch fails.
 */
package app.resources2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import core.WebHost;
import web.WebView2;

public final class ColorUtils {
    /**
     * Marks the scanner's result, so the listener ignores results that carry any other request
     * code.
     */
    public static final int SCAN_REQUEST = 22;
    public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";

    private ColorUtils() {
    }

    public static int parseColor(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) return defaultColor;
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    /**
     * Asks a scanner app for a code; a scanned URL opens in the page, other text is shown.
     */
    public static void openQrScanner(WebHost host, WebView2 webView) {
        host.setActivityResultListener((requestCode, resultCode, data) -> {
            if (requestCode != SCAN_REQUEST) return;
            // Frees the host's listener slot so it stops receiving later results.
            host.setActivityResultListener(null);
            String text = data == null ? null : data.getStringExtra("SCAN_RESULT");
            if (URLUtil.isNetworkUrl(text)) {
                webView.loadUrl(text, null);
            } else if (!TextUtils.isEmpty(text)) {
                Toast.makeText(host, text, Toast.LENGTH_LONG).show();
            }
        });
        try {
            host.startActivityForResult(new Intent(SCAN_ACTION), SCAN_REQUEST);
        } catch (ActivityNotFoundException e) {
            // No app handles the scan action, so the listener set above would never be called, and
            // it is dropped.
            host.setActivityResultListener(null);
            Toast.makeText(host, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
