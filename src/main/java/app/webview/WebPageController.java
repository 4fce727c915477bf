/*
 * Builds and drives one web page view. The constructor creates a WebView2, may wrap it in a
 * SwipeRefreshLayout, and inserts the result at the front of the given container. bindPage stores
 * the PageParams that the refresh handler, link routing and file chooser read, and installs the
 * chrome and page clients; until it runs, pageParams is null. The clients route link clicks, show
 * a progress bar or loading popup during loads, hand file picks to FileChooser, report page events
 * to the PageEventListener and host fullscreen video in a FullscreenDialog. The remaining methods
 * let the owner load a URL, toggle refresh, show a styled popup and send events into the page.
 */
package app.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airjordanshopbigdeels.app.R;
import com.lt.app.App;
import com.lt.app.AppActivity;
import com.lt.app.AppUtils;
import com.lt.app.Features;

import dialog.FullscreenDialog;

import helper.CacheUtils;
import helper.PopupFactory;
import helper.LinkUtils;
import helper.FileChooser;
import helper.ReloadHelper;

import web.WebView2;
import web.ResourceRequest;

import java.util.List;

import config.PageConfig;
import config.PageParams;
import config.PopupConfig;

import common.PageViewFactory;
import common.MediaTypes;
import core.WebHost;
import common.SizeCallback;

import k3.AppEvent;

import org.json.JSONObject;

public class WebPageController {
    private PageParams pageParams;
    /**
     * Set by bindPage. Together with page flag 6 and an unchanged URL, it sends a pull refresh
     * through ReloadHelper.
     */
    private boolean reloadAllowed;
    final private WebView2 webView;
    /**
     * Null when pull-to-refresh is off. Every use checks for that except reloadPage, which is only
     * reachable as this layout's refresh listener.
     */
    private final SwipeRefreshLayout refreshLayout;
    /**
     * Either the refresh layout or the bare web view; this is what goes into the container and
     * into the view holder.
     */
    private final View contentView;
    private final PageViewFactory.Args args;
    private boolean multipleWindow = true;
    private PopupWindow popupWindow = null;
    /**
     * Written by the chrome client, which creates the dialog, and by dismissFullscreen; both
     * dismiss paths set it back to null.
     */
    private FullscreenDialog fullscreenDialog;

    public WebPageController(WebHost host, ViewGroup contentLayout) {
        this(new PageViewFactory.Args(host, contentLayout));
    }

    public WebPageController(PageViewFactory.Args args) {
        this.args = args;
        this.webView = AppUtils.createWebView(args.activity);

        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        View view = webView.getViewEx();
        // Scrollbar hiding comes from boolean resources, so it is fixed for the build rather than
        // chosen per page.
        if (args.activity.getResources().getBoolean(R.bool.hideVScroll)) {
            view.setVerticalScrollBarEnabled(false);
        }
        if (args.activity.getResources().getBoolean(R.bool.hideHScroll)) {
            view.setHorizontalScrollBarEnabled(false);
        }

        // An explicit pullToRefresh value wins. Only when it is null does App.isEnabled(3, true)
        // decide.
        if ((args.pullToRefresh != null && args.pullToRefresh)
                || (args.pullToRefresh == null && App.isEnabled(3, true))) {
            refreshLayout = new SwipeRefreshLayout(args.activity);
            refreshLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            // The web view becomes the refresh layout's child, and the wrapper takes its place as
            // the content view.
            refreshLayout.addView(view);
            view = refreshLayout;
        } else refreshLayout = null;

        contentView = view;

        if (null != args.container) {
            // Index 0 puts the page below any views the container already holds, so those are
            // drawn on top of it.
            args.container.addView(contentView, 0);
        }
    }

    private void notifyHost(String url) {
        // Only an AppActivity context has a notifier; with any other context the URL is dropped.
        if (webView.getContext() instanceof AppActivity) {
            AppActivity host = (AppActivity) webView.getContext();
            host.getNotifier().send(url);
        }
    }

    private void clearCacheIfNeeded() {
        // Page flag 8 clears the web view cache every time a page is bound.
        if (pageParams.allows(8)) {
            CacheUtils.clearCache(webView);
        }
    }

    private void updateRefreshState(LinkUtils linkUtils) {
        if (refreshLayout == null) return;

        boolean bEnabled;
        // A LinkUtils override takes precedence. Otherwise swipe refresh is on unless the page
        // allows flag 3. Example: with no override and allows(3) false, refresh is enabled. The
        // refresh listener is attached again on each bind.
        if (linkUtils != null && linkUtils.hasOverride) {
            bEnabled = linkUtils.enabled;
        } else {
            bEnabled = !pageParams.allows(3);
        }
        refreshLayout.setEnabled(bEnabled);
        refreshLayout.setOnRefreshListener(this::reloadPage);
    }

    /**
     * Builds one FileChooserClient and hands it to both ChromeClient and PageClient, so link
     * routing, loading callbacks and file picks all come from the same object.
     */
    private void setupClients() {
        boolean bShowProgressBar = args.showOverlay == null || args.showOverlay;
        int loadStyle = pageParams.loadStyle;
        // At most one loading indicator is chosen. Load style 1 uses the host's progress bar, any
        // style above 1 uses a popup built for that style, and style 0 or below, or showOverlay
        // false, uses neither. Example: loadStyle 2 with showOverlay null gives a popup and no
        // bar.
        final ProgressBar progressBar = (loadStyle == 1 && bShowProgressBar) ? args.progressBar : null;
        final PopupWindow loadingPopup = (loadStyle > 1 && bShowProgressBar) ? PopupFactory.createLoadingPopup(args.activity, loadStyle) : null;

        // One fade-out animation is shared by every load. fillAfter keeps the bar faded once the
        // animation ends, and onPageStarted clears the animation before showing the bar again.
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(700L);
        fadeOut.setFillAfter(true);

        FileChooserClient chromeClient = new FileChooserClient() {
            @Override
            public void openChooser(ValueCallback<Uri[]> valueCallback, Intent intent, String[] wellKnownTypes) {
                // Without an activity no chooser can open, so the callback is still answered with
                // null rather than left pending.
                if (args.activity == null) {
                    if (valueCallback != null) {
                        valueCallback.onReceiveValue(null);
                    }
                    return;
                }

                // nMode is a bit set passed to FileChooser. Bits 2, 4 and 8 come from the accepted
                // media kinds and the page flags; bit 1 comes from the capture check below.
                int nMode = 0;

                boolean bFileChooserEnabled = App.isEnabled(18, true);
                if (bFileChooserEnabled) {
                    // The intent's MIME type and the page's accepted types are joined into one
                    // string for MediaTypes.parse, while the intent itself is given the accepted
                    // types separated by commas.
                    String extra = intent != null ? intent.getType() : "";
                    if (wellKnownTypes != null && wellKnownTypes.length > 0) {
                        extra += String.join(";", wellKnownTypes);
                        if (intent != null) {
                            intent.setType(String.join(",", wellKnownTypes));
                        }
                    }
                    List<MediaTypes.Kind> kinds = MediaTypes.parse(extra);
                    // Bit 2 is set when the kinds contain neither video nor audio, or do contain
                    // an image, and the page does not allow flag 18. Example: [Video] alone leaves
                    // it clear; [Video, Image] sets it.
                    if ((!(kinds.contains(MediaTypes.Kind.Video) || kinds.contains(MediaTypes.Kind.Audio))
                            || kinds.contains(MediaTypes.Kind.Image)) && !pageParams.allows(18)) {
                        nMode |= 2;
                    }

                    // Video adds bit 8 and audio adds bit 4, unless the page denies flag 1 or flag
                    // 2 respectively. None of the kind-based bits are set when App.isEnabled(18,
                    // true) is false.
                    if (!pageParams.denies(1)) {
                        if (kinds.contains(MediaTypes.Kind.Video)) {
                            nMode |= 8;
                        }
                    }
                    if (!pageParams.denies(2)) {
                        if (kinds.contains(MediaTypes.Kind.Audio)) {
                            nMode |= 4;
                        }
                    }
                }

                // Bit 1 is set by default. It is cleared when the intent's k_is_capture_enabled
                // extra is true, or when the page allows flag 19.
                int nCapture = 1;
                if (intent != null && intent.getBooleanExtra("k_is_capture_enabled", false)) {
                    nCapture = 0;
                } else if (pageParams.allows(19)) {
                    nCapture = 0;
                }
                nMode |= nCapture;

                // The picked value goes straight back to the web view's callback, which is
                // null-checked.
                FileChooser.choose(args.activity, nMode, intent, (value) -> {
                    if (valueCallback != null) {
                        valueCallback.onReceiveValue(value);
                    }
                });
            }

            @Override
            public boolean shouldOverride(WebView2 view, ResourceRequest request) {
                if (args.skipOverride != null && args.skipOverride) return false;

                // A request for the URL already shown always loads in place.
                if (!TextUtils.isEmpty(request.url) && request.url.equals(view.getUrl())) {
                    return false;
                }

                String targetFrame = LinkUtils.getTarget(request.url);

                // Links that are neither targeted at the browser nor matched by the page's browser
                // rules stay in the app. Everything else reaches the final openUrl call, whose
                // last argument is true.
                if (!"browser".equals(targetFrame) && !pageParams.page.opensInBrowser(request.url)) {
                    // The no-network toast is only a notice; routing carries on either way.
                    if (!App.getSettings().isNetworkAvailable() && !pageParams.denies(18)) {
                        AppUtils.showToast(args.activity, R.string.e_no_net);
                    }
                    // Only top-level, user-gesture, non-redirect navigations can open a new
                    // window. Redirects, loads without a gesture and subframe loads always stay in
                    // place.
                    if (!request.redirect && request.gesture && !request.frame) {
                        // Checked in order: a blank target or new-window rule, then a self target
                        // or self rule, then page flag 2, which sends every remaining such click
                        // to a new window. A URL matching both the new-window and self rules
                        // therefore opens a new window.
                        if ("blank".equals(targetFrame) || pageParams.page.opensInNewWindow(request.url)) {
                            AppUtils.openUrl(args.activity, request.url, view.getUrl(), false);
                            return true;
                        }
                        if ("self".equals(targetFrame) || pageParams.page.opensInSelf(request.url)) {
                            return false;
                        }
                        if (pageParams.allows(2)) {
                            AppUtils.openUrl(args.activity, request.url, view.getUrl(), false);
                            return true;
                        }
                    }
                    return false;
                }

                AppUtils.openUrl(args.activity, request.url, view.getUrl(), true);
                return true;
            }

            @Override
            public void onPageStarted(WebView2 view, String url, Bitmap icon) {
                // A finishing activity gets no callbacks. The listener hears every other start,
                // but indicators appear only for URLs beginning with http.
                if (args.activity.isFinishing()) return;
                if (listener != null) {
                    listener.onPageStarted(webView, url);
                }
                if (TextUtils.isEmpty(url) || !url.startsWith("http")) return;

                if (progressBar != null) {
                    // Starting at 8 gives a visible sliver before the first progress report.
                    // clearAnimation cancels any fade still running from the previous load.
                    progressBar.setProgress(8);
                    progressBar.clearAnimation();
                    progressBar.setVisibility(View.VISIBLE);
                } else if (!args.activity.isFinishing()) {
                    if (loadingPopup != null && !loadingPopup.isShowing() && AppUtils.isValidUrl(url)) {
                        // A load that starts while the web view still has zero width shows no
                        // popup at all, and onProgress never shows it later.
                        if (webView.getViewEx().getWidth() > 0) {
                            loadingPopup.showAtLocation(webView.getViewEx(), Gravity.CENTER, 0, 0);
                        }
                    }
                }
            }

            @Override
            public void onPageFinished(WebView2 view, String url) {
                if (listener != null) {
                    listener.onPageFinished(webView, url);
                }
                Features.updateLoading(webView);

                // Whichever indicator setupClients chose is retired: the bar fades out, or the
                // popup is dismissed if it is still showing.
                if (progressBar != null) {
                    progressBar.startAnimation(fadeOut);
                } else if (loadingPopup != null && loadingPopup.isShowing()) {
                    loadingPopup.dismiss();
                }

                webView.finishLoading();
            }

            @Override
            public void onProgress(WebView2 view, int progress) {
                Features.updateLoading(webView);

                String url = view.getUrl();
                if (TextUtils.isEmpty(url) || !url.startsWith("http")) return;

                if (progressBar != null) {
                    // Progress is clamped to at least 8, so the bar never drops below its starting
                    // value, and at 100 it fades as it does on finish. Example: a report of 3
                    // shows 8.
                    progressBar.setProgress(Math.max(progress, 8));
                    if (progress == 100) {
                        progressBar.startAnimation(fadeOut);
                    }
                } else {
                    if (loadingPopup != null && loadingPopup.isShowing()) {
                        // The popup closes as soon as progress passes 80, without waiting for
                        // onPageFinished.
                        if (progress > 80)
                            loadingPopup.dismiss();
                    }
                }
            }

            @Override
            public void onTitleChanged(WebView2 view, String title) {
                if (listener != null) {
                    listener.onTitleChanged(view, title);
                }
                Features.updateLoading(webView);
            }

        };

        webView.setWebChromeClient(new ChromeClient(webView, chromeClient) {
            // Kept from showing until hiding, so the web view can be told once the custom view is
            // gone.
            private WebChromeClient.CustomViewCallback customViewCallback = null;

            // Missing, empty or malformed JSON, or a missing key, gives 0 for that dimension, and
            // the callback always receives a Size. Example: "{}" yields 0x0.
            private static void parseSize(SizeCallback callback, String param) {
                int width = 0;
                int height = 0;

                if (!TextUtils.isEmpty(param)) {
                    try {
                        JSONObject json = new JSONObject(param);
                        width = json.optInt("w");
                        height = json.optInt("h");
                    } catch (Exception ignored) {
                    }
                }
                callback.onSize(new Size(width, height));
            }

            private void showFullscreenAfterSize(View view, WebChromeClient.CustomViewCallback callback) {
                // The dialog's orientation depends on the video's own size, so the dialog is only
                // built after the page reports that size.
                querySize((size) -> onSizeKnown(view, callback, size));
            }

            private void onSizeKnown(View view, WebChromeClient.CustomViewCallback customViewCallback, Size size) {
                // Portrait only when the video is strictly taller than wide; a square or an
                // unknown 0x0 size gives portrait false. Example: 720x1280 is portrait.
                boolean bPortrait = size.getHeight() > size.getWidth();
                showFullscreen(view, bPortrait, customViewCallback);
            }

            private void showFullscreen(View view, boolean portrait, WebChromeClient.CustomViewCallback callback) {
                if (args.activity != null) {
                    fullscreenDialog = new FullscreenDialog();
                    fullscreenDialog.portrait = portrait;
                    // Dismissing the dialog from its own side runs onHideCustomView, so both exit
                    // paths release the custom view the same way.
                    fullscreenDialog.show(args.activity.getSupportFragmentManager(), view, (e) -> onDialogDismissed(e));
                    // The callback is stored only when the dialog was actually shown.
                    this.customViewCallback = callback;
                }
            }

            private void onDialogDismissed(DialogFragment e) {
                onHideCustomView();
            }

            private void querySize(SizeCallback<Size> callback) {
                // Reports the size of a fullscreen <video> element as {w, h}, or {} otherwise
                final String javascript = "javascript:(function() {\n" +
                        "    var res = {};\n" +
                        "    try {\n" +
                        "        var e = document.fullscreenElement;\n" +
                        "        if (e && e.tagName && 'VIDEO' == e.tagName.toUpperCase()) {\n" +
                        "            res = {\n" +
                        "                w: e.videoWidth,\n" +
                        "                h: e.videoHeight\n" +
                        "            };\n" +
                        "        }\n" +
                        "    } catch {}\n" +
                        "    return res;\n" +
                        "})()";
                // evaluateJavascript returns the script's result as a JSON string, which parseSize
                // reads.
                webView.evaluateJavascript(javascript, (param) -> {
                    parseSize(callback, param);
                });
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // A null view is ignored. Otherwise the fullscreen steps are posted to the main
                // thread 300 ms later, and only then is the page's fullscreen element queried.
                if (view == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    showFullscreenAfterSize(view, callback);
                }, 300L);
            }

            @Override
            public void onHideCustomView() {
                // Both the dialog and the stored callback are nulled after use, so a repeat call,
                // such as one from the dismiss listener, does no more than call super.
                if (fullscreenDialog != null) {
                    fullscreenDialog.dismiss();
                    fullscreenDialog = null;
                }

                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }

                super.onHideCustomView();
            }
        });

        webView.setWebViewClient(new PageClient(webView, chromeClient) {
            @Override
            public void onUrlChanged(WebView2 view, String url, boolean redirect) {
                notifyHost(url);
            }
        });

        // WebViewSetup runs unless the args opt out, reading the pageParams that was just bound.
        if (args.setupWebView == null || args.setupWebView) {
            WebViewSetup.setup(webView, pageParams);
        }
    }

    /**
     * Runs as the swipe listener, and the spinner is stopped on every path. The reload goes
     * through ReloadHelper only when bindPage allowed reloads, page flag 6 is set and the web view
     * still shows the bound URL; otherwise it is a plain reload.
     */
    private void reloadPage() {
        if (!AppUtils.isValidUrl(webView.getUrl())) {
            refreshLayout.setRefreshing(false);
            return;
        }
        if (reloadAllowed && pageParams.allows(6)
                && pageParams.url.equals(webView.getUrl())) {
            ReloadHelper.reloadSafely(webView::reload, webView);
        } else {
            webView.reload();
        }
        refreshLayout.setRefreshing(false);
    }

    public void bindPage(PageParams pageParams, boolean reloadAllowed, LinkUtils linkUtils) {
        // pageParams must be stored first, because updateRefreshState and setupClients read it.
        // Calling bindPage again installs fresh clients and a fresh loading indicator.
        this.pageParams = pageParams;
        this.reloadAllowed = reloadAllowed;
        webView.configure(App.getSettings().getUserAgent(reloadAllowed), pageParams.ua, pageParams.uaExt);
        clearCacheIfNeeded();
        updateRefreshState(linkUtils);
        setupClients();
    }

    public void showPage(PageConfig config) {
        // The config's pull-refresh flag overrides whatever bindPage enabled.
        if (refreshLayout != null) {
            refreshLayout.setEnabled(config.page.enablePullRefresh);
        }
        multipleWindow = config.multipleWindow;
        webView.loadUrl(config.url, null);
    }

    public void destroyWebView() {
        webView.destroy();
    }

    public View getContentView() {
        return contentView;
    }

    public WebView2 getWebView() {
        return webView;
    }

    /**
     * Returns true when a fullscreen video dialog was open and has now been closed, letting the
     * caller consume the event.
     */
    public boolean dismissFullscreen() {
        if (fullscreenDialog != null) {
            fullscreenDialog.dismiss();
            fullscreenDialog = null;
            return true;
        }
        return false;
    }

    public void updatePopup(PopupConfig popupConfig) {
        // A null config changes nothing.
        if (popupConfig == null) return;

        boolean visible = popupConfig.visible;
        // A visible config shows a new styled popup only when none is already showing, so repeated
        // visible updates keep the first popup and its style. A hidden config dismisses the popup
        // and forgets it.
        if (visible) {
            if (popupWindow != null && popupWindow.isShowing()) {
                return;
            }

            popupWindow = PopupFactory.createStyledPopup(args.activity,
                    popupConfig.style, popupConfig.foregroundColor, popupConfig.backgroundColor);
            popupWindow.showAtLocation(webView.getViewEx(), Gravity.CENTER, 0, 0);
        } else if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    /**
     * Delivers the event to the page as a DOM CustomEvent on window.
     */
    public void dispatchEvent(AppEvent event) {
        // The name is JSON-quoted, but the detail is inserted as raw script, so it must already be
        // a JavaScript expression. Example: name tap with detail {"x":1} runs
        // window.dispatchEvent(new CustomEvent("tap", {detail: {"x":1}})).
        webView.evaluateJavascript("window.dispatchEvent(new CustomEvent(" + JSONObject.quote(event.name)
                + ", {detail: " + event.detail + "}))", null);
    }

    public void setListener(PageEventListener listener) {
        // The clients read this field when each event fires, so the listener can be set before or
        // after bindPage.
        this.listener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    public PageViewFactory.ViewHolder createViewHolder() {
        // Wraps the same content view and web view that this controller owns.
        return new PageViewFactory.ViewHolder(contentView, webView);
    }

    /**
     * Callbacks forwarded from the chrome client; each is skipped while no listener is set, and
     * onPageStarted is also skipped once the activity is finishing.
     */
    public interface PageEventListener {
        void onPageFinished(WebView2 view, String url);

        void onTitleChanged(WebView2 view, String title);

        void onPageStarted(WebView2 view, String url);
    }

    private PageEventListener listener;
}
