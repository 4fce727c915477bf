package com.lt.plugin;

import webview.WebViewWrapper;

import core.Plugin;

/**
 * Plugin hook that configures the wrapped web view.
 */
public interface IPluginWebView extends Plugin {
    void initWebView(WebViewWrapper webView);
}
