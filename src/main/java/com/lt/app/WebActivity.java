/*
 * Shows a web page inside an activity and wraps it with a configurable navigation bar, an optional
 * tab bar and toolbar, a drawer, and custom back and exit handling. In single-task mode
 * (isSingleTask true), onCreate loads the app config through App.loadConfig, and
 * onAppConfigLoaded, applyAppConfig and loadPageForUrl then reach initWebPage. Otherwise onCreate
 * calls initWebPage directly with the intent's data URI. initWebPage picks a PageState for the
 * URL, builds the WebPageController and the bars the first time only, then runs applyNavBar and
 * loadUrl. The current WebOptions drive nav bar visibility, colors, title, fullscreen, orientation
 * and refresh through applyWebOptions, which both toggle methods reuse.
 */
package com.lt.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;

import com.airjordanshopbigdeels.app.R;
import com.lt.app.views.LTTabView;

import app.resources2.ColorUtils;

import g3.ActivityHooks;
import g3.NavBarHost;
import g3.NavBarProvider;
import g3.NavVisibilityListener;
import g3.ShareLauncher;
import g3.WebOptions;

import h2.AppStateCallback;

import web.WebView2;

import java.util.Map;

import k3.AppEvent;
import k3.NavItem;
import k3.PageItem;
import k3.PageState;

import config.PageParams;

import helper.CacheUtils;
import helper.LinkUtils;
import helper.ReloadHelper;

import app.webview.AlertBuilder;
import app.webview.DrawerManager;
import app.webview.WebLifecycle;
import app.webview.WebPageController;
import app.webview.WebViewSetup;

import m3.AppServices;
import m3.TaskCloser;

import common.PageViewFactory;
import common.SizeCallback;

import core.StatusBarUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.koushikdutta.ion.Ion;

/**
 * Receives page events from WebPageController and exposes its nav bar through NavBarProvider.
 * Clicks on every nav bar button land in onClick, which dispatches on the view id.
 */
public class WebActivity extends AppActivity implements View.OnClickListener, WebPageController.PageEventListener, NavVisibilityListener, NavBarProvider {
    /**
     * Created in onCreate before either init path runs, so the lifecycle overrides call it without
     * a null check; updateWebLifecycle does check it.
     */
    private WebLifecycle lifecycleHelper;
    private NavBar navBar;
    private WebPageController webController;
    private View drawerLayout;
    /**
     * Stays null until initWebPage builds the controller, which is why loadUrl, finish and
     * onPageExit test it first.
     */
    private WebView2 webView = null;
    /**
     * Set true once the exit dialog is accepted, so the next exitApp call skips the dialog. It is
     * reset when the task is only moved to the back under option 55.
     */
    private boolean exitConfirmed = false;
    /**
     * Filled by selectPage and read by applyNavBar, setTitle, the action menu and onClick for the
     * left, right and more buttons.
     */
    private PageState pageState = null;
    /**
     * Built from the start URL in initWebPage; when its shareSet flag is on, its showShare value
     * overrides pageState.share.
     */
    private LinkUtils navState = null;
    private LTTabView toolbarTab = null;
    private LTTabView tabBar = null;
    /**
     * May come from the intent's options JSON in onCreate; initWebPage derives it from the URL
     * only while it is still null.
     */
    private WebOptions webOptions = null;
    /**
     * Registered lazily by either background-callback setter, so one receiver serves both
     * callbacks; unregistering clears both callbacks too.
     */
    private BroadcastReceiver screenStateReceiver = null;
    private AppStateCallback enterBgCallback = null;
    private AppStateCallback exitBgCallback = null;
    /**
     * Records whether the nav bar was showing when fullscreen was entered, so leaving fullscreen
     * restores it only in that case.
     */
    private boolean navWasVisible = false;

    /**
     * Has three paths. In single-task mode with option 20 and no confirmation yet, it shows a
     * confirm dialog whose OK sets exitConfirmed and calls finish again. In single-task mode with
     * option 55, the task is sent to the background instead of finishing. Otherwise the page is
     * blanked and the activity finished.
     */
    private void exitApp() {
        PageParams conf = App.getConfig();

        if (isSingleTask() && (!exitConfirmed) && (conf != null && conf.hasOption(20))) {

            new AlertBuilder(this).confirm(getString(R.string.exit_confirm),
                    (ok, response) -> {
                        onExitConfirmed(ok, response);
                    });

        } else {
            if (isSingleTask() && conf != null && conf.hasOption(55)) {
                // moveTaskToBack keeps the activity alive, and clearing exitConfirmed makes the
                // next exit ask again.
                moveTaskToBack(true);

                exitConfirmed = false;

                closeTask();
            } else {

                if (webView != null) {
                    // Stopping the load and replacing the page with an empty document ends the
                    // current page's content before the activity goes away.
                    webView.stopLoading();
                    webView.loadData("", "text/html", "UTF-8");
                }

                unregisterScreenReceiver();

                // Calls super.finish because this class overrides finish to route back into
                // exitApp, which would otherwise loop.
                super.finish();

                // Only single-task mode clears the cache under feature 27, runs the task closer
                // and tells App the app is exiting.
                if (isSingleTask()) {
                    onPageExit();
                    closeTask();
                    App.getInstance().onExit();
                }
            }
        }
    }

    /**
     * Ignores a null action and an action with an empty url; otherwise it loads through the app
     * path (appLoad true), not straight into this web view.
     */
    private void openNavAction(NavItem action) {
        if (action != null && !TextUtils.isEmpty(action.url)) {
            loadUrl(action.url, true);
        }
    }

    private void handleBackgroundChange(boolean isEnterBg) {

        // Picks the callback for the broadcast's direction; it may be null if only the other
        // setter was called.
        CacheUtils.dispatch(this, 0, null, isEnterBg ? enterBgCallback : exitBgCallback, true);
    }

    /**
     * When Features.waitsForStartup is true, the page load waits for the startup callback passed
     * to AppServices.requestStartup, which goes to onFeatureResult. Otherwise the callback is null
     * and the page loads right after Features.applyConfig. Either way the page comes from
     * config.url through loadPageForUrl.
     */
    private void applyAppConfig(PageParams config) {
        boolean waitsForStartup = Features.waitsForStartup();
        boolean startupForced = Features.isStartupForced();
        SizeCallback<Boolean> callback = waitsForStartup ? (o) -> onFeatureResult(config, o) : null;


        AppServices.requestStartup(this, startupForced, WebActivity::isFeatureEnabled, callback);

        Features.applyConfig(this, config);
        if (!waitsForStartup)
            loadPageForUrl(config.url);

    }

    private void registerScreenReceiver() {
        // Returns early if a receiver already exists, so calling both background setters registers
        // only one receiver.
        if (this.screenStateReceiver != null) return;

        this.screenStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Defaults to true, so a broadcast without the extra counts as entering the
                // background.
                boolean enterBg = intent.getBooleanExtra("ym_app_enter_bg", true);

                handleBackgroundChange(enterBg);
            }
        };

        StatusBarUtils.registerReceiver(this, screenStateReceiver, "ym_app_state_changed");

    }

    /**
     * Skips a null action or a null button. The empty-string tag marks the button as configured,
     * and NavBar.setBackVisible ignores the left button until that tag exists. With show false,
     * the button starts hidden.
     */
    private void setupNavButton(NavItem act, ImageButton btn, boolean show) {
        if (act == null || btn == null)
            return;
        btn.setTag("");
        btn.setOnClickListener(this);

        btn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void unregisterScreenReceiver() {
        // Can be called more than once: after the first call the field is null and later calls
        // return here.
        if (this.screenStateReceiver == null) {
            return;
        }
        unregisterReceiver(screenStateReceiver);
        this.screenStateReceiver = null;
        this.enterBgCallback = null;
        this.exitBgCallback = null;

    }

    /**
     * Synchronized. The views are built only while webController is null; later calls only
     * reselect the page state, reapply the nav bar and load the URL. If the config is null it
     * returns after setting webOptions and navState, and nothing is loaded.
     */
    private synchronized void initWebPage(String defaultUrl) {

        if (webOptions == null) {
            webOptions = WebOptions.fromUrl(defaultUrl);
        }
        navState = LinkUtils.of(defaultUrl);

        PageParams conf = App.getConfig();

        if (conf == null)
            return;

        if (conf.hasOption(14)) {//keep-screen-on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }


        // Must run before applyNavBar, which reads pageState.
        selectPage(defaultUrl);


        if (webController == null) {
            // args.container, the page container, is reused below when layout rules are added for
            // the tab bar and toolbar.
            PageViewFactory.Args args = new PageViewFactory.Args(this, findViewById(com.google.android.material.R.id.content));
            args.progressBar = findViewById(R.id.progressBar);
            webController = new WebPageController(args);
            webController.setListener(this);
            webController.bindPage(conf, isSingleTask(), navState);

            // With option 54 allowed and feature 24 set, FLAG_SECURE stops the window content from
            // showing in screenshots or on non-secure displays.
            if (isOptionAllowed(54, true) && conf.hasFeature(24)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }


            applyNavBarColor(conf.bg);
            ViewGroup root = this.findViewById(R.id.root);

            root.setVisibility(View.VISIBLE);

            float scale = getResources().getDisplayMetrics().density;
            // The toolbar needs single-task mode, option 29 allowed, feature 0 and a non-empty
            // conf.tb. Its height is 36 dp converted by density, for example 36 × 3.0 = 108 px.
            if (isSingleTask() &&
                    isOptionAllowed(29, true) &&
                    (conf.hasFeature(0) && !TextUtils.isEmpty(conf.tb))) {
                int h = 36;

                toolbarTab = (LTTabView) View.inflate(this, R.layout.toolbar, null);

                RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (h * scale));

                toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Index 0 only fixes child order; the position comes from ALIGN_PARENT_BOTTOM.
                root.addView(toolbarTab, 0, toolbarParams);

                toolbarTab.setLTTabViewListener((url) -> {
                    onToolbarSelected(url);
                });

                toolbarTab.setContent(conf.tb);
            }


            // The tab bar needs a non-empty conf.tab. Its height is conf.tabh dp, or 49 dp when
            // tabh is 0 or less; at density 2.0 that gives 98 px.
            if (isSingleTask() && (!TextUtils.isEmpty(conf.tab))) {

                boolean navTab = conf.hasOption(63);
                int h = conf.tabh > 0 ? conf.tabh : 49;

                tabBar = (LTTabView) View.inflate(this, R.layout.tabbar, null);
                RelativeLayout.LayoutParams tabParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (h * scale));

                // Option 63 puts the tab bar at the top, below the nav bar only when option 2 is
                // set. Otherwise it goes at the bottom, above the toolbar if one was added.
                if (navTab) {
                    if (conf.hasOption(2)) {
                        tabParams.addRule(RelativeLayout.BELOW, R.id.navigationBar);
                    }
                } else {

                    if (toolbarTab != null) {
                        tabParams.addRule(RelativeLayout.ABOVE, R.id.toolbar);
                    } else {
                        tabParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                }
                root.addView(tabBar, 0, tabParams);


                tabBar.setLTTabViewListener((url) -> onTabSelected(url));

                tabBar.setContent(conf.tab);
                RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) args.container.getLayoutParams();

                // In top mode the container sits below the view with id tab; in bottom mode it
                // sits above it. In top mode with a toolbar it also keeps clear of the toolbar.
                containerParams.addRule(navTab ? RelativeLayout.BELOW : RelativeLayout.ABOVE, R.id.tab);

                if (navTab && toolbarTab != null) {
                    containerParams.addRule(RelativeLayout.ABOVE, R.id.toolbar);

                }
                args.container.setLayoutParams(containerParams);

            } else {

                // With no tab bar, the container only needs to stay above the toolbar.
                if (toolbarTab != null) {

                    RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) args.container.getLayoutParams();

                    containerParams.addRule(RelativeLayout.ABOVE, R.id.toolbar);
                    args.container.setLayoutParams(containerParams);
                }
            }


            webView = webController.getWebView();

            Message createMessage = AppUtils.pendingMessage;

            // A pending message stored in AppUtils.pendingMessage goes to this new web view
            // through setTransportWebView, then is cleared so no later page receives it.
            if (createMessage != null) {
                webView.setTransportWebView(createMessage);

                AppUtils.pendingMessage = null;
            }

            WebViewSetup.setBackground(webView, Color.WHITE);

            // The root flag picks the title layout variant and whether the title is placed between
            // the left and right button groups.
            this.navBar = new NavBar(findViewById(R.id.navigationBar), isSingleTask());


            if (isSingleTask()) {

                // The drawer is attached only in single-task mode, and the drawer button appears
                // only when DrawerManager reports a current drawer.
                DrawerManager.attach(drawerLayout, webView);

                if (DrawerManager.current() != null) {
                    navBar.drawerButton.setVisibility(View.VISIBLE);
                    navBar.drawerButton.setOnClickListener(this);

                }

                // The intent URL found here is loaded 800 ms later, so it lands after the default
                // URL loaded at the end of this method.
                handleIntentUrl(getIntent(), true);
            }
        }

        // Runs on every call, not only the first, so repeat calls rewire the nav bar for the newly
        // selected pageState.
        applyNavBar();


        // Records the start URL before loading it through the web view path (appLoad false).
        getUrlTracker().setStartUrl(defaultUrl);
        loadUrl(defaultUrl, false);


    }

    private void fetchAndLoadPage(String targetUrl) {
        // Features.prepare gets the open as a callback, so the page opens only when preparation
        // calls back.
        Features.prepare(this, App.getConfig(), () -> openUrlFromApp(targetUrl));
    }


    private void loadAppConfig() {
        // Applies the cached config first so it takes effect at once; the fresh config then
        // arrives in onAppConfigLoaded.
        PageParams config = App.getCachedConfig();

        if (config != null) {
            Features.applyCachedConfig(this, config);
        }


        App.loadConfig(this::onAppConfigLoaded);

    }


    private void openUrlInWeb(String url) {

        initWebPage(url);


        // Notifies ActivityHooks after the page has been set up.
        ActivityHooks.onPageOpened(this);
    }

    /**
     * Kept as fields so every JS call reuses the same callback instances.
     */
    private WebView2.Callback onCloseCallback = (ok, response) -> onExitCallback(ok, response);
    private WebView2.Callback onBackCallback = (ok, response) -> onBackCallbackResult(ok, response);


    /**
     * Asks the page's onBackPressed JS handler, passing the current URL. onBackCallbackResult goes
     * back in history unless the page answers Boolean false.
     */
    private void goBackInWeb() {

        JSONObject json = new JSONObject();
        try {
            json.put("url", webView.getUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.callJs("onBackPressed", json, onBackCallback);
    }

    /**
     * Gives the page's onClose handler the current URL; onExitCallback exits unless the page
     * answers Boolean false.
     */
    private void notifyWebClose() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", webView.getUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.callJs("onClose", json, onCloseCallback);

    }

    private void onExitConfirmed(boolean ok, String response) {
        // On cancel, exitConfirmed stays false and nothing else happens.
        if (ok) {

            exitConfirmed = true;
            // Goes back through finish into exitApp, which now skips the dialog because
            // exitConfirmed is true.
            finish();
        }
    }

    private void onFeatureResult(PageParams conf, Boolean ok) {
        // The startup result is ignored; the config URL loads either way.
        loadPageForUrl(conf.url);
    }

    private void onTabSelected(String url) {

        // runOnUiThread makes sure the load touches the web view on the main thread, whichever
        // thread the tab listener fires on.
        this.runOnUiThread(() -> loadUrlNow(url));

    }

    private void onToolbarLoad(String url) {
        loadUrl(url, false);
    }

    private void onToolbarSelected(String url) {
        this.runOnUiThread(() -> onToolbarLoad(url));
    }

    private void loadUrlNow(String url) {
        loadUrl(url, false);
    }

    private void openUrlFromApp(String u) {

        openUrlInWeb(u);
    }

    private void onNetworkErrorDismiss(DialogInterface dlg) {
        // Dismissing the network error dialog closes the activity through the overridden finish.
        finish();
    }

    private void onAppConfigLoaded(PageParams config) {
        // Three outcomes: no config shows a network error, a config that is not ok shows its own
        // message, and any other config is applied.
        if (config == null) {
            AppUtils.showError(this, null, getString(R.string.network_error), this::onNetworkErrorDismiss);
        } else if (!config.isOk) {
            AppUtils.showError(this, null, config.msg, this::onAppErrorDismiss);
        } else {

            applyAppConfig(config);
        }
    }

    private void onAppErrorDismiss(DialogInterface dlg) {
        finish();
    }

    /**
     * Scales the logo to 44 dp tall while keeping its aspect ratio, then adds the view's padding.
     * For example, at density 2.0 the height is 88 px, and a 200×100 bitmap gets width 88 / 100 ×
     * 200 = 176 px before padding. A failed load gives a null bitmap and changes nothing.
     */
    private void showNavLogo(ImageView logo, Exception ex, Bitmap bm) {
        if (bm == null) return;
        float defaultLogoSize = 44;
        float density = getResources().getDisplayMetrics().density;
        defaultLogoSize *= density;
        float logoWidth = bm.getWidth(), logoHeight = bm.getHeight();
        logoWidth = defaultLogoSize / logoHeight * logoWidth;

        logoHeight = (defaultLogoSize) + (logo.getPaddingTop() + logo.getPaddingBottom());
        logoWidth += logo.getPaddingLeft() + logo.getPaddingRight();
        ViewGroup.LayoutParams params = logo.getLayoutParams();
        params.width = (int) logoWidth;
        params.height = (int) logoHeight;

        logo.setLayoutParams(params);
        logo.setImageBitmap(bm);
        logo.setVisibility(View.VISIBLE);

    }

    /**
     * Static so it can serve as a method reference for AppServices.requestStartup; it passes true
     * as the second argument to App.isFeatureOn.
     */
    private static Boolean isFeatureEnabled(Integer code) {
        return App.isFeatureOn(code, true);
    }

    private void reloadOrLoad(String url, Map<String, String> headers) {
        // Reloads instead of loading again when the web view already shows this URL.
        if (url.equals(webView.getUrl())) {
            webView.reload();
        } else
            webView.loadUrl(url, headers);
    }

    private void onExitCallback(boolean success, Object response) {

        // Only an explicit Boolean false from the page stops the exit. A failed call, a
        // non-Boolean answer or true all exit.
        if (!success || !(response instanceof Boolean) || ((Boolean) response)) {

            exitApp();
        }
    }

    private void onBackCallbackResult(boolean success, Object response) {

        // Same rule as onExitCallback: only an explicit Boolean false keeps the page from going
        // back.
        if (!success || !(response instanceof Boolean) || ((Boolean) response)) {

            webView.goBack();
        }
    }

    private boolean onActionMenuItem(MenuItem item) {
        // The menu item's order equals the action's index, as set in showActionMenu.
        int act = item.getOrder();
        openNavAction(pageState.actions.get(act));


        return true;
    }

    private void loadNavImage(String url, ImageView logoView) {
        // Does nothing for an empty URL or a missing view; otherwise Ion loads the bitmap
        // asynchronously and hands it to showNavLogo.
        if (!(TextUtils.isEmpty(url)) && logoView != null) {

            Ion.with(this).load(url).asBitmap().setCallback(
                    (exception, bitmap) -> showNavLogo(logoView, exception, bitmap));

        }
    }

    private void loadPageForUrl(String url) {
        // App's needsPreload decides whether features are prepared first or the page opens
        // directly.
        if (App.getInstance().needsPreload()) {
            fetchAndLoadPage(url);
        } else
            openUrlInWeb(url);
    }

    /**
     * Does nothing before the web view exists or for an empty URL. A javascript: URL runs as
     * script. With appLoad, the URL goes to AppUtils.openUrl along with the current page URL.
     * Otherwise it loads in this web view with request headers built from the intent's referer
     * extra.
     */
    private void loadUrl(String url, boolean appLoad) {
        if (webView == null) return;
        if (TextUtils.isEmpty(url))
            return;

        if (URLUtil.isJavaScriptUrl(url)) {

            webView.runScript(url);
            return;
        }

        if (appLoad) {
            AppUtils.openUrl(this, url, webView.getUrl(), false);

        } else {
            String referer = getIntent().getStringExtra("com.lt.app.k_referer");

            Map<String, String> headers = App.getInstance().getRequestHeaders(referer);


            String resolved = StatusBarUtils.resolveUrl(this, url);

            // The home URL in single-task mode with option 6 is loaded through
            // ReloadHelper.reloadSafely. The test compares the raw URL with the config URL, but
            // the resolved URL is the one loaded.
            if (isSingleTask() && App.getConfig() != null && App.getConfig().hasOption(6) && url.equals(App.getConfig().url)) {

                ReloadHelper.reloadSafely(() -> reloadOrLoad(resolved, headers), webView);

            } else if (resolved.equals(webView.getUrl())) {
                webView.reload();

            } else {

                webView.loadUrl(resolved, headers);

            }

        }

    }

    private void applyNavBarColor(String color) {
        // An empty color makes the system navigation bar translucent; any other value is parsed,
        // falling back to black.
        if (TextUtils.isEmpty(color)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            int c = ColorUtils.parseColor(color, Color.BLACK);
            getWindow().setNavigationBarColor(c);
        }
    }

    /**
     * Does nothing without a config. It wires every nav button to onClick but shows only the ones
     * the config and page state enable, then reapplies webOptions so options override those
     * defaults.
     */
    private void applyNavBar() {
        PageParams conf = App.getConfig();
        if (conf == null) {
            return;
        }

        // Gives the bar an elevation of 1 dp, converted by density.
        ViewCompat.setElevation(navBar.layout, getResources().getDisplayMetrics().density * 1.0F);
        if (isSingleTask()) {
            // Passing null lets setTitle show the configured title, or nothing when a logo is
            // configured.
            setTitle(null);

            // The left button starts hidden; onPageFinished shows it once the web view has
            // history.
            setupNavButton(pageState.left, navBar.leftButton, false);
            if (conf.hasOption(1)) {
                navBar.qrButton.setOnClickListener(this);
                navBar.qrButton.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(conf.navLogo)) {

                loadNavImage(conf.navLogo, navBar.logoView);
            }

            if (conf.hasOption(7)) {
                navBar.homeButton.setOnClickListener(this);
                navBar.homeButton.setVisibility(View.VISIBLE);
            }

        } else {

            navBar.backButton.setVisibility(View.VISIBLE);
            navBar.backButton.setOnClickListener(this);

        }

        navBar.shareButton.setOnClickListener(this);

        // navState's share setting overrides pageState's only when shareSet is true.
        boolean showShare = navState.shareSet ? navState.showShare : pageState.share;
        if (showShare) {
            navBar.shareButton.setVisibility(View.VISIBLE);
        }

        navBar.moreButton.setOnClickListener(this);
        if (pageState.actions != null && !pageState.actions.isEmpty()) {
            navBar.moreButton.setVisibility(View.VISIBLE);
        }


        setupNavButton(pageState.right, navBar.rightButton, true);

        applyWebOptions(webOptions);
    }

    private void updateWebLifecycle() {


        // Called after each page finishes and in onDestroy; skipped while either object is
        // missing.
        if (lifecycleHelper != null && webView != null) {

            lifecycleHelper.update(webView);
        }
    }


    /**
     * Holds the nav bar's child views, looked up by id, and a title view inflated into the bar. It
     * implements NavBarHost so other code can show, hide and color the bar.
     */
    public static class NavBar implements NavBarHost {

        public final ImageButton qrButton;
        final ImageView logoView;
        final ImageButton backButton;
        final ImageButton homeButton;
        final ImageButton shareButton;
        final ImageButton moreButton;
        final ImageButton drawerButton;
        final ImageButton leftButton;
        final ImageButton rightButton;
        final ViewGroup layout;
        public final TextView titleView;


        NavBar(RelativeLayout bar, boolean root) {
            this.layout = bar;
            qrButton = bar.findViewById(R.id.nav_qr);
            logoView = bar.findViewById(R.id.nav_logo);
            backButton = bar.findViewById(R.id.nav_back);
            homeButton = bar.findViewById(R.id.nav_home);
            shareButton = bar.findViewById(R.id.nav_share);
            moreButton = bar.findViewById(R.id.nav_more);
            drawerButton = bar.findViewById(R.id.nav_drawer);

            leftButton = bar.findViewById(R.id.nav_leftbtn);

            rightButton = bar.findViewById(R.id.nav_rightbtn);

            // Single-task mode uses the root title layout spanning the whole bar. Otherwise the
            // title is placed between the nav_left and nav_right groups.
            titleView = (TextView) View.inflate(bar.getContext(), root ? R.layout.nav_title_root : R.layout.nav_title, null);

            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            if (!root) {

                titleParams.addRule(RelativeLayout.LEFT_OF, R.id.nav_right);
                titleParams.addRule(RelativeLayout.RIGHT_OF, R.id.nav_left);
            }
            titleView.setLayoutParams(titleParams);
            bar.addView(titleView);


        }

        @Override
        public void setVisible(boolean visible) {
            // GONE, not INVISIBLE, so the bar gives up its space when hidden.
            layout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setBarColor(int color) {
            layout.setBackgroundColor(color);
        }

        @Override
        public void setTintColor(int color) {
            // Applies the same tint to the title text and every button.
            titleView.setTextColor(color);
            backButton.setColorFilter(color);
            qrButton.setColorFilter(color);
            homeButton.setColorFilter(color);
            leftButton.setColorFilter(color);
            rightButton.setColorFilter(color);
            moreButton.setColorFilter(color);
            shareButton.setColorFilter(color);
            drawerButton.setColorFilter(color);
        }

        void setBackVisible(boolean visible) {
            // A null tag means setupNavButton never configured the left button, so it stays as it
            // is. Visibility changes only when it differs from the requested state.
            if (leftButton == null || leftButton.getTag() == null) return;
            if (leftButton.getVisibility() == View.VISIBLE) {
                if (!visible) leftButton.setVisibility(View.GONE);
            } else if (visible) leftButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Built on first use from the current pageState.actions and reused on every later show.
     */
    PopupMenu actionMenu = null;

    private void showActionMenu() {

        // A null or empty action list shows a toast instead of a menu.
        if (pageState.actions == null || pageState.actions.size() == 0) {
            Toast.makeText(this, "No Action Defined", Toast.LENGTH_LONG).show();
            return;
        }
        if (actionMenu == null) {
            actionMenu = new PopupMenu(this, navBar.moreButton);
            Menu menu = actionMenu.getMenu();
            for (int i = 0; i < pageState.actions.size(); i++) {
                NavItem item = pageState.actions.get(i);
                // Item id and order are both the list index, which lets onActionMenuItem map a
                // click back to its action.
                menu.add(0, i, i, item.title);

            }
            actionMenu.setOnMenuItemClickListener(this::onActionMenuItem);
        }
        actionMenu.show();
    }

    @Override
    public void finish() {
        // Single-task mode, or having no web view, exits directly. Otherwise the page's onClose
        // handler is asked first and exitApp runs unless it answers false.
        if (isSingleTask() || webView == null) {

            exitApp();
        } else {

            notifyWebClose();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        lifecycleHelper.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single-task instance that is not the task root forwards its data URI and closes
        // through super.finish, skipping exitApp.
        if (isSingleTask() && !isTaskRoot()) {

            Uri uri = getIntent().getData();
            if (uri != null) {

                AppUtils.forwardUrl(this, uri.toString());
            }
            super.finish();
            return;
        }

        setContentView(R.layout.activity_web);

        drawerLayout = findViewById(R.id.drawer_layout);


        // Options passed as a JSON intent extra become webOptions before any page setup.
        String pageOpts = getIntent().getStringExtra("com.lt.app.k_options");

        if (!TextUtils.isEmpty(pageOpts)) {
            webOptions = WebOptions.fromJson(pageOpts);
        }

        lifecycleHelper = new WebLifecycle();
        if (isSingleTask()) {

            loadAppConfig();
        } else {
            Uri uri = getIntent().getData();
            // The empty string stands for no data URI; initWebPage then has no URL to load.
            String url = "";
            if (uri != null) {
                url = uri.toString();
            }
            initWebPage(url);
        }

    }

    @Override
    protected void onDestroy() {
        // Updates the lifecycle helper before the controller destroys the web view, and drops the
        // screen receiver.
        updateWebLifecycle();
        unregisterScreenReceiver();
        if (webController != null) {

            webController.destroyWebView();
        }

        super.onDestroy();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes false because this is a later intent, not the creating one.
        handleIntentUrl(intent, false);
    }

    @Override
    protected void onPause() {

        // Each lifecycle override forwards to the lifecycle helper.
        lifecycleHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        lifecycleHelper.onResume();

        // A static pending URL from CacheUtils is loaded on resume and then cleared so it loads
        // only once.
        if (!TextUtils.isEmpty(CacheUtils.pendingUrl)) {
            loadUrl(CacheUtils.pendingUrl, false);
            CacheUtils.pendingUrl = null;
        }
    }

    @Override
    protected void onStart() {

        lifecycleHelper.onStart();

        super.onStart();
    }


    @Override
    protected void onStop() {

        lifecycleHelper.onStop();
        super.onStop();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    public void setTitle(CharSequence title) {
        if (isSingleTask()) {

            PageParams conf = App.getConfig();

            if (conf != null) {

                if (!TextUtils.isEmpty(conf.navLogo)) {
                    return;
                }
                if (!TextUtils.isEmpty(conf.title)) {

                    navBar.titleView.setText(conf.title);
                    return;
                }

            }
        }


        if (pageState.showTitle) {

            String webTitle = title == null ? "" : title.toString();

            if (webTitle.startsWith("http:")
                    || webTitle.startsWith("https:")
                    || webTitle.startsWith("file:")
                    || (webView.getUrl() != null && webView.getUrl().endsWith(webTitle))
            ) {
                return;
            }
            navBar.titleView.setText(webTitle);
        }
    }


    @Override
    public void onPageStarted(WebView2 view, String url) {
    }

    /**
     * With feature 27, the web view's cache is cleared when the app exits.
     */
    void onPageExit() {
        PageParams conf = App.getConfig();
        if (conf != null && conf.hasFeature(27) && webView != null) {
            webView.clearAllCache();
        }
    }

    @Override
    public void setShareVisible(boolean visible) {
        setViewVisible(visible, navBar.shareButton);
    }


    /**
     * Runs the task closer from AppServices only when feature 3 is set and a closer exists.
     */
    void closeTask() {


        PageParams conf = App.getConfig();
        if (conf != null && conf.hasFeature(3)) {
            TaskCloser closer = AppServices.getTaskCloser();
            if (closer != null) {
                closer.close(this);
            }

        }

    }

    /**
     * When feature 1 is off, every request is forced to hide the view, and a toast explains it
     * when webOptions.showTitle is 1.
     */
    void setViewVisible(boolean visible, View action) {
        if (!App.isFeatureOn(1, true)) {
            visible = false;
            if (webOptions.showTitle == 1)
                Toast.makeText(this, R.string.m_n_nav, Toast.LENGTH_LONG).show();
        }
        action.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTabContent(String txt) {
        // Does nothing when the tab bar was never created.
        if (tabBar != null)
            tabBar.selectItem(txt);
    }


    public void setToolbarContent(String txt) {
        if (toolbarTab != null)
            toolbarTab.selectItem(txt);
    }


    /**
     * With isExit true, it finishes at once, skipping the exit dialog and the page's onClose
     * handler. With false, it goes through the normal finish.
     */
    public void finishFromCallback(boolean isExit) {
        if (isExit) {

            unregisterScreenReceiver();

            super.finish();

            if (isSingleTask()) {

                onPageExit();
                closeTask();
                App.getInstance().onExit();
            }
        } else {
            finish();
        }

    }

    /**
     * Clears the decor view listeners first so listeners from an earlier immersive call cannot
     * reapply the flags after leaving. The flag changes are posted to the UI thread, and any
     * exception there is only logged.
     */
    public void setImmersiveMode(boolean immersive) {
        final Window window = getWindow();
        final View decorView = window.getDecorView();

        decorView.setOnFocusChangeListener(null);
        decorView.setOnSystemUiVisibilityChangeListener(null);

        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (immersive) {

                        // Lets the base activity react before the immersive flags are set.
                        WebActivity.this.onImmersiveStart();

                        final int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                                View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                        decorView.setSystemUiVisibility(uiFlags);

                        // Re-apply the immersive flags whenever focus or system UI visibility changes
                        final View.OnFocusChangeListener focuslistener = new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    decorView.setSystemUiVisibility(uiFlags);
                                }
                            }
                        };
                        decorView.setOnFocusChangeListener(focuslistener);

                        final View.OnSystemUiVisibilityChangeListener uivisilistener = new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {

                                decorView.setSystemUiVisibility(uiFlags);
                            }
                        };
                        decorView.setOnSystemUiVisibilityChangeListener(uivisilistener);
                    } else {
                        // Leaving immersive mode also clears the translucent status and navigation
                        // flags.
                        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        decorView.setOnSystemUiVisibilityChangeListener(null);
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Returns true only when the window has FLAG_FULLSCREEN and each bar that exists is GONE; a
     * missing bar does not count against it.
     */
    public boolean isNavHidden() {
        int flag = this.getWindow().getAttributes().flags;

        boolean hide = ((flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (hide) {
            if (toolbarTab != null) {
                hide = toolbarTab.getVisibility() == View.GONE;
            }
        }
        if (hide) {
            if (tabBar != null) {
                hide = tabBar.getVisibility() == View.GONE;
            }
        }
        if (hide) {
            if (navBar != null)
                hide = navBar.layout.getVisibility() == View.GONE;
        }

        return hide;
    }

    /**
     * Reads the current configuration, so it reflects the orientation at the moment of the call.
     */
    public boolean isPortrait() {
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }


    /**
     * Reports single-task mode under the name the interface expects.
     */
    public boolean isAppMode() {

        return isSingleTask();
    }

    /**
     * One handler for all nav buttons; back goes through the overridden finish, and home reloads
     * the config URL when it is set.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.nav_share:
                // Shares the current web view's page.
                ShareLauncher.share(-1, webView, null, null, true);
                break;
            case R.id.nav_qr:
                ColorUtils.openQrScanner(this, webView);
                break;
            case R.id.nav_leftbtn:
                openNavAction(pageState.left);
                break;
            case R.id.nav_rightbtn:
                openNavAction(pageState.right);
                break;
            case R.id.nav_back:
                this.finish();
                break;
            case R.id.nav_home:
                PageParams conf = App.getConfig();
                if (conf != null && !TextUtils.isEmpty(conf.url))
                    loadUrl(conf.url, false);

                break;

            case R.id.nav_more:

                showActionMenu();

                break;

            case R.id.nav_drawer:

                if (DrawerManager.current() != null)
                    DrawerManager.current().toggle();

                break;

            default:
                break;

        }

    }

    @Override
    public void onBackPressed() {
        // Runs in order: close the drawer, leave web fullscreen, swallow the press under option
        // 57, apply the single-task options 21 to 24, go back in web history, and finally fall
        // back to the default behavior.
        if (isSingleTask() && DrawerManager.current() != null && DrawerManager.current().closeDrawer()) {
            return;
        }
        if (this.webController != null && this.webController.dismissFullscreen()) {
            return;

        }

        PageParams conf = App.getConfig();
        if (conf != null && conf.hasOption(57)) {
            return;
        }


        if (isSingleTask() && conf != null && webView != null) {

            // Option 21 applies only when there is no history. The first press shows a toast and
            // stores the time, and a second press within 800 ms exits. For example, presses at 0
            // and 500 ms exit, while presses at 0 and 900 ms just show the toast again.
            if (conf.hasOption(21) && !webView.canGoBack()) {
                if (System.currentTimeMillis() - lastBackPressTime > 800) {
                    lastBackPressTime = System.currentTimeMillis();
                    if (exitToast != null) {
                        exitToast.cancel();
                    }
                    exitToast = Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT);
                    exitToast.show();
                } else {
                    finish();
                }
                return;
            }

            // Option 22 exits at once when there is no history.
            if (conf.hasOption(22) && !webView.canGoBack()) {
                finish();
                return;
            }

            // Option 23 applies even when there is history. The first press goes back or shows the
            // toast, and a second press within 800 ms exits even with history left.
            if (conf.hasOption(23)) {
                if (System.currentTimeMillis() - lastBackPressTime > 800) {
                    lastBackPressTime = System.currentTimeMillis();
                    if (webView.canGoBack()) {
                        goBackInWeb();
                    } else {
                        if (exitToast != null) {
                            exitToast.cancel();
                        }
                        exitToast = Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT);
                        exitToast.show();
                    }
                } else {
                    finish();
                }
                return;
            }

            // Option 24 exits on any back press.
            if (conf.hasOption(24)) {
                finish();
                return;
            }
        }



        // Web history is walked through the page's onBackPressed handler, which can veto going
        // back.
        if (webView != null && webView.canGoBack()) {
            goBackInWeb();
            return;
        }
        super.onBackPressed();

    }

    /**
     * Shared by options 21 and 23, so their 800 ms windows use one timestamp.
     */
    long lastBackPressTime = 0;
    Toast exitToast = null;

    @Override
    public void setRefresh(boolean enabled) {
        // When feature 3 is off, refresh is forced off and a toast explains it.
        if (!App.isFeatureOn(3, true)) {
            enabled = false;

            Toast.makeText(this, R.string.m_n, Toast.LENGTH_LONG).show();
        }
        if (webController != null)
            webController.setRefreshEnabled(enabled);
    }

    /**
     * Returns false in this class; being protected, a subclass can override it to turn on
     * single-task behavior.
     */
    protected boolean isSingleTask() {
        return false;
    }

    @Override
    public void setMoreVisible(boolean visible) {

        setViewVisible(visible, navBar.moreButton);
    }

    @Override
    public void setNavBarVisible(boolean visible) {
        setViewVisible(visible, navBar.layout);
    }

    @Override
    public void onTitleChanged(WebView2 view, String title) {

        // A fixed titleText in webOptions wins over the page's own title.
        if (webOptions == null || TextUtils.isEmpty(webOptions.titleText)) {
            setTitle(title);
        }
    }

    @Override
    public void onPageFinished(WebView2 view, String url) {


        // Keeps the left button in step with the web view's history after each page.
        if (isSingleTask() && navBar != null && view != null) {
            navBar.setBackVisible(view.canGoBack());
        }

        updateWebLifecycle();

    }


    @Override
    public void setExitBgCallback(AppStateCallback callback) {
        // The receiver is registered before the callback is stored; registering twice is prevented
        // inside registerScreenReceiver.
        this.registerScreenReceiver();
        this.exitBgCallback = callback;
    }

    @Override
    public void setEnterBgCallback(AppStateCallback callback) {
        registerScreenReceiver();
        this.enterBgCallback = callback;
    }

    /**
     * Returns the webview being presented
     */
    @Override
    public WebView getWebViewOrNull() {
        return webView;
    }

    @Override
    public void dispatchAppEvent(final AppEvent event) {
        if (webController != null) {
            webController.dispatchEvent(event);
        }
    }

    /**
     * Stores the options as current. Most int fields are three-state: 1 turns a feature on, 0
     * turns it off, and any other value leaves it unchanged. showTitle treats every value of 1 or
     * more as on.
     */
    public void applyWebOptions(WebOptions options) {
        if (options == null) return;

        this.webOptions = options;
        if (options.showTitle >= 1) {
            setNavBarVisible(true);
        } else if (options.showTitle == 0) {

            setNavBarVisible(false);
        }

        if (!TextUtils.isEmpty(options.titleColor)) {
            this.navBar.setBarColor(ColorUtils.parseColor(options.titleColor, Color.BLACK));
        }
        if (!TextUtils.isEmpty(options.titleTextColor)) {
            this.navBar.setTintColor(ColorUtils.parseColor(options.titleTextColor, Color.WHITE));
        }

        if (!TextUtils.isEmpty(options.titleText)) {
            setTitle(options.titleText);
        } else if (webView != null) {
            setTitle(webView.getTitle());

        }


        // setImmersiveMode does its flag work on the UI thread via runOnUiThread.
        if (options.fullScreen == 1) {
            setImmersiveMode(true);
        } else if (options.fullScreen == 0) {
            setImmersiveMode(false);

        }


        if (!TextUtils.isEmpty(options.statusBarColor)) {
            int color = ColorUtils.parseColor(options.statusBarColor, Color.BLACK);
            AppUtils.setStatusBarColor(drawerLayout, color);
        }

        if (options.statusBarBlackText == 1) {

            StatusBarUtils.setLightStatusBar(this, true);

        } else if (options.statusBarBlackText == 0) {

            StatusBarUtils.setLightStatusBar(this, false);
        }

        // screenOrientation 1 switches to landscape, 2 to portrait
        int orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
        if (options.screenOrientation == 1) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (options.screenOrientation == 2) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        }

        // Orientation is requested only when it changes, and the drawer layout height is then
        // reset to MATCH_PARENT.
        if (this.getRequestedOrientation() != orientation) {
            this.setRequestedOrientation(orientation);
            if (this.drawerLayout != null) {
                ViewGroup.LayoutParams params = drawerLayout.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                drawerLayout.setLayoutParams(params);

            }
        }

        if (options.refresh == 1) {
            setRefresh(true);
        } else if (options.refresh == 0) {
            setRefresh(false);
        }

        // The URL is used once and then cleared, so reapplying the same options, for example from
        // the toggle methods, does not reload it.
        if (!TextUtils.isEmpty(options.url)) {
            loadUrl(options.url, false);
            options.url = null;

        }

    }


    @Override
    public ViewGroup getContentView() {
        return findViewById(com.google.android.material.R.id.content);
    }


    /**
     * Enters fullscreen when isNavHidden is false and leaves it otherwise, hiding or showing the
     * tab bar and toolbar to match. With feature 1 on, entering records whether the nav bar was
     * visible and hides it, and leaving shows it only if it was visible. For example, visible →
     * fullscreen gives showTitle 0, and toggling back gives showTitle 1.
     */
    public void toggleFullScreen() {

        int screen = isNavHidden() ? 0 : 1;

        if (this.webOptions == null) {
            this.webOptions = new WebOptions();
        }
        this.webOptions.fullScreen = screen;

        if (App.isFeatureOn(1, true)) {
            if (screen != 0) {
                this.navWasVisible = (this.navBar != null && (navBar.layout.getVisibility() == View.VISIBLE));
                this.webOptions.showTitle = 0;
            } else if (navWasVisible) {

                this.webOptions.showTitle = 1;
            }
        }
        if (toolbarTab != null) {
            toolbarTab.setVisibility(screen != 0 ? View.GONE : View.VISIBLE);
        }
        if (tabBar != null) {
            tabBar.setVisibility(screen != 0 ? View.GONE : View.VISIBLE);
        }

        this.applyWebOptions(webOptions);
    }

    public void toggleOrientation() {

        if (this.webOptions == null) {
            this.webOptions = new WebOptions();
        }

        // Portrait switches to landscape (1); any other orientation switches to portrait (2).
        int orientation = isPortrait() ? 1 : 2;
        this.webOptions.screenOrientation = orientation;
        this.applyWebOptions(webOptions);

    }

    @Override
    public NavBar getNavBar() {
        return navBar;
    }

    /**
     * In single-task mode, the home-page extra loads the config URL right away. Otherwise the URL
     * comes from the data URI when useIntentData is set, or else from the url extra. Only http,
     * https and file URLs are loaded, 800 ms later on the main looper.
     */
    protected void handleIntentUrl(Intent intent, boolean onCreate) {
        if (intent == null) return;

        boolean loadHomePage = intent.getBooleanExtra("com.lt.app.k_loadhomepage", false);

        if (loadHomePage && isSingleTask()) {
            loadUrl(App.getConfig().url, false);
            return;
        }

        String url;
        if (useIntentData && intent.getData() != null) {
            url = intent.getData().toString();
        } else {
            url = intent.getStringExtra("url");
        }


        if (!TextUtils.isEmpty(url) && (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url) || URLUtil.isFileUrl(url))) {

            new Handler(Looper.getMainLooper()).postDelayed(() -> loadUrlDelayed(url), 800L);
        }

    }

    private void loadUrlDelayed(String url) {

        loadUrl(url, false);
    }

    @Override
    public View getDrawerLayout() {
        return this.drawerLayout;
    }

    /**
     * Uses the first PageItem that matches the URL, applied to a clone of conf.page so the shared
     * default is left unchanged. Without a match, it keeps any pageState from an earlier call,
     * else uses conf.page itself, else a new PageState. prepare always runs on the result.
     */
    void selectPage(String url) {
        PageParams conf = App.getConfig();
        if (conf == null) return;
        if (conf.page != null) {
            if (conf.pages != null && !conf.pages.isEmpty()) {

                for (PageItem item : conf.pages) {

                    if (item.matches(url)) {

                        this.pageState = conf.page.clone();
                        this.pageState.apply(item);
                        break;
                    }
                }
            }
            if (this.pageState == null) this.pageState = conf.page;
        }
        if (this.pageState == null) {
            this.pageState = new PageState();
        }
        this.pageState.prepare();


    }

}
