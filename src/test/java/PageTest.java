/*
 * Drives the app's windows under Robolectric by calling their WebViewClient and WebChromeClient
 * hooks directly, then checks what follows: started intents, toasts, views, popups and the
 * requested orientation. Configs are written with single quotes and are either served through
 * config or passed to PageActivity as extras by open. Helpers fake a WebResourceRequest and
 * FileChooserParams, and choose captures the chooser intent that a file request starts. Each test
 * starts from a fresh server set up by AppTestBase.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airjordanshopbigdeels.app.R;
import com.lt.app.AppUtils;
import com.lt.app.MainActivity;
import com.lt.app.WebActivity;

import app.webview.PageActivity;
import app.webview.WebPageController;
import config.PageParams;
import config.PopupConfig;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PageTest extends AppTestBase {
    /**
     * Shared with ShellTest so both build URLs on the same base.
     */
    static final String HOME = ShellTest.HOME;

    /**
     * extra is spliced in before the closing brace and must start with a comma, e.g.
     * config(",'deny':[1]") gives {'url':HOME,'loadStyle':1,'deny':[1]}.
     */
    static String config(String extra) {
        return "{'url':'" + HOME + "','loadStyle':1" + extra + "}";
    }

    /**
     * Searches depth-first and returns the first WebView found, or null when the tree has none.
     */
    static WebView webViewIn(View view) {
        if (view instanceof WebView) return (WebView) view;
        // A leaf that is not a ViewGroup fails the loop test at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private PageActivity open(String page, String popup) {
        // Only the page config has its quotes converted here, so callers convert the popup JSON
        // themselves.
        return Screen.start(PageActivity.class, new Intent().putExtra("config", page.replace('\'', '"')).putExtra("popup", popup));
    }

    private static int iconOf(Activity activity, int id) {
        // The resource id the image's drawable was created from, as Robolectric records it.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void titleBarStyledAndButtonsReachListener() {
        // The status bar is expected to match the bar's background, and lightFontColor gives the
        // title the light text color and the light icon set.
        PageActivity light = open("{'url':'" + HOME + "p','navigationBar':{'title':'Deals','background':'#000000','lightFontColor':true}}", null);
        TextView title = light.findViewById(R.id.mp_title);
        assertEquals("Deals", title.getText().toString());
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
        assertEquals(0xFF000000, light.getWindow().getStatusBarColor());
        assertEquals(R.drawable.ic_mp_home_light, iconOf(light, R.id.mp_home));
        WebView page = webViewIn(light.findViewById(R.id.page_content));
        assertEquals(HOME + "p", shadowOf(page).getLastLoadedUrl());
        // Moving away first makes the home click's reload of the start URL observable.
        page.loadUrl(HOME + "elsewhere");
        light.findViewById(R.id.mp_home).performClick();
        assertEquals(HOME + "p", shadowOf(page).getLastLoadedUrl());
        // more starts a chooser, and close finishes the window.
        light.findViewById(R.id.mp_more).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(light).getNextStartedActivity().getAction());
        light.findViewById(R.id.mp_close).performClick();
        assertTrue(light.isFinishing());

        // Without lightFontColor the icons come from the dark set, and statusPadding pushes the
        // right action down by the status bar height.
        PageActivity dark = open("{'url':'" + HOME + "','statusPadding':true,'navigationBar':{'hiddenHomeButton':true,'hiddenTitle':true}}", null);
        assertEquals(AppUtils.getStatusBarHeight(dark),
                ((ViewGroup.MarginLayoutParams) dark.findViewById(R.id.mp_action_right).getLayoutParams()).topMargin);
        // Keeps the margin check from passing only because zero equals zero.
        assertTrue(AppUtils.getStatusBarHeight(dark) > 0);
        assertEquals(View.GONE, dark.findViewById(R.id.mp_action_left).getVisibility());
        assertEquals(View.GONE, dark.findViewById(R.id.mp_title).getVisibility());
        assertEquals(R.drawable.ic_mp_close_dark, iconOf(dark, R.id.mp_close));
    }

    @Test
    public void popupShownAndHidden() {
        // The popup extra alone shows a popup when the window opens.
        PageActivity activity = open("{'url':'" + HOME + "'}", "{'visible':true,'style':2,'backgroundColor':'#336699'}".replace('\'', '"'));
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        // A second controller on the same content gets its own popup window, which updatePopup
        // shows and hides by the visible flag.
        WebPageController controller = new WebPageController(activity, (ViewGroup) activity.findViewById(R.id.page_content));
        controller.bindPage(new PageParams(), false, null);
        PopupConfig config = new PopupConfig();
        config.visible = true;
        controller.updatePopup(config);
        PopupWindow second = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(second.isShowing());
        config.visible = false;
        controller.updatePopup(config);
        assertFalse(second.isShowing());
    }

    static WebResourceRequest request(String url, boolean redirect, boolean gesture, boolean mainFrame) {
        // A WebResourceRequest with fixed answers for all six of its methods.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return redirect; }
            public boolean hasGesture() { return gesture; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void linksRouteToBrowserNewWindowOrSelf() throws Exception {
        // In Java the regex text '\\\\.pdf$' is \\.pdf$ in the JSON, which parses to the pattern
        // \.pdf$: a literal dot followed by pdf at the end.
        MainActivity app = launch(config(",'allow':[2],'page':{'browser':['\\\\.pdf$'],'self':['/stay']}"));
        WebView web = app.getWebViewOrNull();
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

        // target=browser is honoured even without a gesture, and it opens an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(web, request(HOME + "a?target=browser", false, false, true)));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        // A URL that matches the browser list also goes out, with the link as the intent's data.
        assertTrue(client.shouldOverrideUrlLoading(web, request(HOME + "doc.pdf", false, true, true)));
        assertEquals(Uri.parse(HOME + "doc.pdf"), shadowOf(app).getNextStartedActivity().getData());

        // target=blank with a gesture opens a WebActivity whose referer extra is the current page.
        assertTrue(client.shouldOverrideUrlLoading(web, request(HOME + "b?target=blank", false, true, true)));
        Intent window = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), window.getComponent().getClassName());
        assertEquals(HOME, window.getStringExtra("com.lt.app.k_referer"));

        // Redirects and subframe loads stay in place, even with target=blank.
        assertFalse(client.shouldOverrideUrlLoading(web, request(HOME + "c?target=blank", true, true, true)));
        assertFalse(client.shouldOverrideUrlLoading(web, request(HOME + "d?target=blank", false, true, false)));
        // Matches of the self list and the home URL itself load here, while another path on the
        // same base opens a new window.
        assertFalse(client.shouldOverrideUrlLoading(web, request(HOME + "stay", false, true, true)));
        assertFalse(client.shouldOverrideUrlLoading(web, request(HOME, false, true, true)));
        assertTrue(client.shouldOverrideUrlLoading(web, request(HOME + "other", false, true, true)));
        assertEquals(WebActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With no active network, a navigation shows the no-network toast.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        client.shouldOverrideUrlLoading(web, request(HOME + "e", false, false, true));
        assertEquals(app.getString(R.string.e_no_net), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageEventsDriveProgressTitleAndUrl() throws Exception {
        // ua replaces the app's agent, and uaExt follows it after a space.
        MainActivity app = launch(config(",'ua':'ShopAgent/1','uaExt':'ext/2'"));
        WebView web = app.getWebViewOrNull();
        assertEquals("ShopAgent/1 ext/2", web.getSettings().getUserAgentString());
        ProgressBar bar = app.findViewById(R.id.progressBar);
        // A page start shows the bar at progress 8 before any progress event arrives.
        shadowOf(web).getWebViewClient().onPageStarted(web, HOME + "x", null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(8, bar.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        assertEquals(50, bar.getProgress());
        // The received title appears in the nav bar, and a history update moves the URL tracker.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Sneakers");
        assertEquals("Sneakers", app.getNavBar().titleView.getText().toString());
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, HOME + "x", false);
        assertEquals(HOME + "x", app.getUrlTracker().currentUrl);
    }

    @Test
    public void loadingPopupForLoadStyleTwo() throws Exception {
        // With loadStyle 2, a page start shows a loading popup, and progress 90 hides it.
        MainActivity app = launch(config("").replace("'loadStyle':1", "'loadStyle':2"));
        WebView web = app.getWebViewOrNull();
        web.setRight(320); // Robolectric's WebView is never laid out; on a device it fills the window
        // Gives the view a history entry for the URL it then starts.
        shadowOf(web).pushEntryToHistory(HOME + "y");
        shadowOf(web).getWebViewClient().onPageStarted(web, HOME + "y", null);
        PopupWindow popup = shadowOf(app.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 90);
        assertFalse(popup.isShowing());
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        // With 6 in both options and allow, the swipe layout around the WebView is enabled.
        MainActivity app = launch(config(",'options':[6],'allow':[6]"));
        WebView web = app.getWebViewOrNull();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) web.getParent();
        assertTrue(refresh.isEnabled());
        // The private listener field is read by reflection to fire a refresh as a swipe would. The
        // field name belongs to the library.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Exactly one reload happens, and the spinner is already off.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertFalse(refresh.isRefreshing());
        app.setRefresh(false);
        assertFalse(refresh.isEnabled());
    }

    /**
     * A FileChooserParams with a fixed mode, accept list and capture flag. createIntent uses the
     * first accept type, so at least one is needed.
     */
    static class Params extends WebChromeClient.FileChooserParams {
        final String[] accept;
        final boolean capture;

        Params(boolean capture, String... accept) {
            this.accept = accept;
            this.capture = capture;
        }

        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return accept; }
        public boolean isCaptureEnabled() { return capture; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType(accept[0]); }
    }

    /**
     * result is a one-slot holder the lambda can write to. The returned intent is the chooser
     * started for a result.
     */
    private static Intent choose(MainActivity app, Params params, Uri[][] result) {
        WebView web = app.getWebViewOrNull();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> result[0] = value, params);
        return shadowOf(app).getNextStartedActivityForResult().intent;
    }

    @Test
    public void fileChooserModeFollowsAcceptAndCapture() throws Exception {
        MainActivity app = launch(config(",'deny':[1]"));
        Uri[][] result = {null};
        // An image accept with capture gives an image pick plus a camera intent.
        Intent chooser = choose(app, new Params(true, "image/*"), result);
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", pick.getType());
        android.os.Parcelable[] captures = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) captures[0]).getAction());
        // A result with data answers with that URI.
        shadowOf(app).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photo/1")));
        assertEquals(Uri.parse("content://photo/1"), result[0][0]);
        // a camera that wrote its photo to the output returns no URI: the output answers
        chooser = choose(app, new Params(true, "image/*"), result);
        Uri output = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(app).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertEquals(output, result[0][0]);

        pick = choose(app, new Params(false, "audio/mpeg"), result).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", pick.getType());
        // deny 1 drops the video bit, and an accept list naming only video sets no image bit
        chooser = choose(app, new Params(false, ".mp4"), result);
        assertEquals("*/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        // A cancel answers null.
        shadowOf(app).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(result[0]);
    }

    @Test
    public void fullscreenVideoOrientationFollowsSize() throws Exception {
        MainActivity app = launch(config(""));
        WebView web = app.getWebViewOrNull();
        boolean[] hidden = {false};
        // Opening a custom view leads the app to evaluate a script, and the test answers that
        // script's callback with a size.
        shadowOf(web).getWebChromeClient().onShowCustomView(new View(app), () -> hidden[0] = true);
        idle(300);
        // A height of 1280 over a width of 720 selects sensor portrait.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"w\":720,\"h\":1280}");
        idle(100);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, app.getRequestedOrientation());
        // Back closes the custom view rather than the window. It calls the view's hide callback
        // and returns the orientation to USER.
        app.onBackPressed();
        idle(100);
        assertFalse(app.isFinishing());
        assertTrue(hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, app.getRequestedOrientation());

        shadowOf(web).getWebChromeClient().onShowCustomView(new View(app), () -> { });
        idle(300);
        // An answer with no sizes falls to landscape.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("{}");
        idle(100);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.getRequestedOrientation());
    }

    @Test
    public void windowOpenGetsSecondWindow() throws Exception {
        MainActivity app = launch(config(""));
        WebView web = app.getWebViewOrNull();
        // The transport rides in a message on the main looper, in the form onCreateWindow receives
        // it.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message message = new android.os.Handler(android.os.Looper.getMainLooper()).obtainMessage(1, transport);
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Starting the window from the started intent hands its WebView to the transport, so both
        // refer to the same view.
        WebActivity window = Screen.start(WebActivity.class, intent);
        assertSame(window.getWebViewOrNull(), transport.getWebView());
    }

    @Test
    public void offlineStartTellsAndOpensHome() throws Exception {
        // The first launch runs with the server up, and the second starts with no server and no
        // network.
        launch(config("")).finish();
        server.close();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity app = Screen.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // The toast reports the missing network, and the home URL still loads.
        assertEquals(app.getString(R.string.e_no_net), ShadowToast.getTextOfLatestToast());
        assertEquals(HOME, page(app).getLastLoadedUrl());
        // A fresh server gives AppTestBase's @After a running server to close.
        server = new ConfigServer(ConfigServer.PORT);
    }
}
