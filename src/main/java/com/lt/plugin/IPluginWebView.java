/*
 * Plugin contract that is handed a WebView2 instance to configure.
 */
package com.lt.plugin;

import web.WebView2;

import core.Plugin;

public interface IPluginWebView extends Plugin {
    void initWebView(WebView2 webView);
}
