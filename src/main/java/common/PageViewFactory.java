/*
 * Provides two plain holders: Args gathers what a WebPageController is built from, and ViewHolder
 * pairs a view with a WebView2.
 */
package common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import core.WebHost;
import web.WebView2;

public final class PageViewFactory {
    private PageViewFactory() {
    }

    /**
     * What a WebPageController is built from; a null Boolean leaves the choice to the controller.
     */
    public static class Args {
        /**
         * The host is fixed at construction, while every other field can be set afterwards.
         */
        public final WebHost activity;
        public ViewGroup container;
        public ProgressBar progressBar;
        /**
         * These four Booleans stay null unless the caller sets them.
         */
        public Boolean pullToRefresh;
        public Boolean showOverlay;
        public Boolean skipOverride;
        public Boolean setupWebView;

        public Args(WebHost host, ViewGroup container) {
            this.activity = host;
            this.container = container;
        }
    }

    public static class ViewHolder {
        public final View view;
        public final WebView2 webView;

        public ViewHolder(View view, WebView2 webView) {
            this.view = view;
            this.webView = webView;
        }
    }
}
