/*
 * Plugin contract for scanning. scan works against a web host and delivers the decoded text to
 * resolve, or passes the host and a string callback to reject. scanBitmap decodes a given bitmap
 * synchronously to a string.
 */
package com.lt.plugin;

import android.content.Context;
import android.graphics.Bitmap;

import core.WebHost;
import core.BiCallback;
import core.Callback;
import core.Plugin;

import scan.ScanConfig;

public interface IScan extends Plugin {
    void scan(WebHost host, ScanConfig scanConfig, Callback<String> resolve, BiCallback<WebHost, Callback<String>> reject);

    String scanBitmap(Context context, Bitmap bitmap);
}
