/*
 * Drives the app's launcher (MainActivity) and second window (WebActivity) under Robolectric, each
 * started from a config the test serves. It checks what the config switches on: loaded URL and
 * headers, nav bar buttons, tabs, window flags, back and exit handling, web options and background
 * callbacks. Most tests build their config by string replacement on CONFIG, so each variant keeps
 * the same home page and shape. Checks read the shadow WebView's record of the last loaded URL and
 * the last evaluated script. Tests answer that script's callback by hand to play the page's part.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.airjordanshopbigdeels.app.R;
import com.lt.app.MainActivity;
import com.lt.app.WebActivity;
import com.lt.app.views.LTTabView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ShellTest extends AppTestBase {
    static final String HOME = "https://shop.example.com/";
    /**
     * Single-quoted JSON. tab and tb are arrays encoded as strings, and their inner quotes are
     * escaped so they survive inside the single-quoted value. Tests swap pieces of this text by
     * exact match, such as "[1,7,14]" for options or "'title':'Shop'". String.replace leaves the
     * text unchanged when nothing matches, so an edited fragment makes those tests run on the base
     * config.
     */
    static final String CONFIG = "{'url':'" + HOME + "','title':'Shop','options':[1,7,14],'features':[0,24],"
            + "'tab':'[{\\'title\\':\\'Home\\',\\'url\\':\\'/\\'},{\\'title\\':\\'Cart\\',\\'url\\':\\'/cart\\'}]',"
            + "'tb':'[{\\'title\\':\\'Sale\\',\\'url\\':\\'/sale\\'}]',"
            + "'page':{'share':true,'actions':[{'title':'Orders','url':'/orders'}]}}";

    @Test
    public void appModeLoadsConfigAndHomePage() throws Exception {
        MainActivity app = launch(CONFIG);
        // The home page loads with no extra HTTP headers.
        assertEquals(HOME, page(app).getLastLoadedUrl());
        assertTrue(page(app).getLastAdditionalHttpHeaders().isEmpty());
        assertEquals("Shop", app.getNavBar().titleView.getText().toString());
        assertEquals(View.VISIBLE, view(app, R.id.nav_share).getVisibility());
        assertEquals(View.VISIBLE, view(app, R.id.nav_qr).getVisibility());
        // With this config both FLAG_KEEP_SCREEN_ON and FLAG_SECURE are set on the window.
        int flags = app.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        LTTabView tabs = view(app, R.id.tab);
        assertEquals(2, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        idle(100);
        assertEquals(HOME + "cart", page(app).getLastLoadedUrl());
        ((LTTabView) view(app, R.id.toolbar)).getChildAt(0).performClick();
        idle(100);
        // The tb entry forms the toolbar, whose /sale item resolves the same way.
        assertEquals(HOME + "sale", page(app).getLastLoadedUrl());
    }

    @Test
    public void navLogoReplacesTitle() throws Exception {
        // The logo is a file URI of a temporary copy of a bundled drawable. The source path is
        // relative, so the test must run with the module directory as its working directory.
        java.nio.file.Path logo = java.nio.file.Files.createTempFile("logo", ".png");
        java.nio.file.Files.copy(java.nio.file.Path.of("src/main/res/drawable/ic_mp_home_dark.png"), logo,
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        MainActivity app = launch(CONFIG.replace("'title':'Shop'", "'navLogo':'" + logo.toUri() + "'"));
        View logoView = view(app, R.id.nav_logo);
        // The logo shows only after it has loaded, so the test waits for it.
        Screen.idleUntil(() -> logoView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, logoView.getVisibility());
        // A logo takes the title's place and leaves the title text empty.
        assertEquals("", app.getNavBar().titleView.getText().toString());
    }

    @Test
    public void configErrorAndNetworkErrorShowAndClose() throws Exception {
        // A config with isOk false shows its msg in a dialog, and dismissing that dialog finishes
        // the launcher.
        MainActivity app = launch("{'isOk':false,'msg':'App suspended'}");
        assertEquals("App suspended", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle(100);
        assertTrue(app.isFinishing());

        // With the config server closed, the next launch fails its fetch and shows network_error.
        server.close();
        MainActivity offline = Screen.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(offline.getString(R.string.network_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // A new server is opened on the same port so the field holds a live server again.
        server = new ConfigServer(ConfigServer.PORT);
    }

    @Test
    public void secondWindowOpensIntentUrlAndClosesThroughPage() throws Exception {
        // Inserts a pages list ahead of the 'page' key. Its entry for /item/ has no actions, and
        // the window opened below, whose URL starts with that path, is expected to hide nav_more.
        launch(CONFIG.replace("'page'", "'pages':[{'url':'/item/','actions':[]}],'page'"));
        WebActivity window = Screen.start(WebActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(HOME + "item/1?refresh=0"))
                .putExtra("com.lt.app.k_referer", HOME));
        // The intent URL loads unchanged, query included, and the k_referer extra becomes the
        // Referer header.
        assertEquals(HOME + "item/1?refresh=0", page(window).getLastLoadedUrl());
        assertEquals(HOME, page(window).getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals(View.GONE, view(window, R.id.nav_more).getVisibility());
        assertEquals(View.VISIBLE, view(window, R.id.nav_share).getVisibility());
        // With refresh=0 in the URL, the WebView's parent view is disabled.
        assertFalse(((View) window.getWebViewOrNull().getParent()).isEnabled());
        // Back asks the page through an onClose script; the test plays the page by answering its
        // callback.
        view(window, R.id.nav_back).performClick();
        assertTrue(page(window).getLastEvaluatedJavascript().contains("onClose"));
        // A [false] answer keeps the window open, while the null answer below lets it finish.
        page(window).getLastEvaluatedJavascriptCallback().onReceiveValue("[false]");
        assertFalse(window.isFinishing());
        window.finish();
        page(window).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertTrue(window.isFinishing());
    }

    @Test
    public void navButtonsAct() throws Exception {
        // Adds left and right nav buttons to the page section; the right url has a colon in its
        // query.
        MainActivity app = launch(CONFIG.replace("'share':true", "'share':true,'left':{'url':'/left'},'right':{'url':'/search?q=air:max'}"));
        view(app, R.id.nav_share).performClick();
        // Share starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        view(app, R.id.nav_qr).performClick();
        // The QR button starts a scan for result, and an OK result carrying SCAN_RESULT loads that
        // URL in the page.
        shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://scanned.example.com/"));
        assertEquals("https://scanned.example.com/", page(app).getLastLoadedUrl());

        view(app, R.id.nav_home).performClick();
        assertEquals(HOME, page(app).getLastLoadedUrl());
        view(app, R.id.nav_rightbtn).performClick();
        // The right button starts an activity with the url as given, still relative. A window
        // started from that intent resolves it against the home page.
        Intent right = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("/search?q=air:max"), right.getData());
        assertEquals(HOME + "search?q=air:max", page(Screen.start(WebActivity.class, right)).getLastLoadedUrl());

        view(app, R.id.nav_more).performClick();
        // The more button shows a popup window.
        assertNotNull(shadowOf(app.getApplication()).getLatestPopupWindow());

        androidx.drawerlayout.widget.DrawerLayout drawer = view(app, R.id.drawer_layout);
        view(app, R.id.nav_drawer).performClick();
        // Here the drawer's open animation advances only through computeScroll, hence settle.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
        // Back closes the open drawer instead of finishing the launcher.
        app.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.START) || app.isFinishing());
    }

    /** Runs the drawer's slide, which a device runs while drawing. */
    private static void settle(View drawer) {
        // 40 rounds of 20 ms give the slide 800 ms of looper time, and each round advances the
        // drawer's scroller once.
        for (int i = 0; i < 40; i++) {
            idle(20);
            drawer.computeScroll();
        }
    }

    @Test
    public void backPressFollowsOptions() throws Exception {
        // Each block relaunches with a single option and checks back. With [21], the first press
        // shows the exit toast and only the second one finishes.
        MainActivity app = launch(CONFIG.replace("[1,7,14]", "[21]"));
        app.onBackPressed();
        assertEquals(app.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(app.isFinishing());
        app.onBackPressed();
        assertTrue(app.isFinishing());

        // With [57], back leaves the launcher open.
        app = launch(CONFIG.replace("[1,7,14]", "[57]"));
        app.onBackPressed();
        assertFalse(app.isFinishing());

        app = launch(CONFIG.replace("[1,7,14]", "[22]"));
        // With [22] and history, back asks the page through onBackPressed, and a [true] answer
        // makes the WebView go back once. Without history, back finishes.
        page(app).setCanGoBack(true);
        app.onBackPressed();
        assertTrue(page(app).getLastEvaluatedJavascript().contains("onBackPressed"));
        page(app).getLastEvaluatedJavascriptCallback().onReceiveValue("[true]");
        assertEquals(1, page(app).getGoBackInvocations());
        page(app).setCanGoBack(false);
        app.onBackPressed();
        assertTrue(app.isFinishing());

        app = launch(CONFIG.replace("[1,7,14]", "[23]"));
        // With [23], a [false] answer skips goBack, and the next press finishes.
        page(app).setCanGoBack(true);
        app.onBackPressed();
        page(app).getLastEvaluatedJavascriptCallback().onReceiveValue("[false]");
        assertEquals(0, page(app).getGoBackInvocations());
        app.onBackPressed();
        assertTrue(app.isFinishing());

        app = launch(CONFIG.replace("[1,7,14]", "[24]"));
        // With [24], back finishes even though the WebView can go back.
        page(app).setCanGoBack(true);
        app.onBackPressed();
        assertTrue(app.isFinishing());
    }

    @Test
    public void exitFollowsOptionsAndFeatures() throws Exception {
        // With [20], finish() waits on a confirmation dialog, and only its positive button
        // finishes.
        MainActivity app = launch(CONFIG.replace("[1,7,14]", "[20]"));
        app.finish();
        assertFalse(app.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(app.isFinishing());

        // With [55], finish() moves the task to back instead of finishing.
        app = launch(CONFIG.replace("[1,7,14]", "[55]"));
        app.finish();
        assertFalse(app.isFinishing());
        assertTrue(shadowOf(app).isTaskMovedToBack());

        // Adding feature 3 to [55] makes finish() both move the task to back and finish.
        app = launch(CONFIG.replace("[1,7,14]", "[55]").replace("[0,24]", "[3]"));
        app.finish();
        assertTrue(shadowOf(app).isTaskMovedToBack() && app.isFinishing());

        // With feature 27, finishing clears the WebView cache and loads empty data.
        app = launch(CONFIG.replace("[0,24]", "[27]"));
        app.finish();
        assertTrue(app.isFinishing() && page(app).wasClearCacheCalled());
        assertEquals("", page(app).getLastLoadData().data);
    }

    @Test
    public void webOptionsFromExtraAndToggles() throws Exception {
        launch(CONFIG);
        // The k_options extra is double-quoted JSON, made here from single-quoted text. showTitle
        // 0 hides the nav bar, and screenOrientation 1 gives landscape.
        WebActivity window = Screen.start(WebActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(HOME + "?titleText=Deals"))
                .putExtra("com.lt.app.k_options", "{'showTitle':0,'screenOrientation':1}".replace('\'', '"')));
        assertEquals(View.GONE, view(window, R.id.navigationBar).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, window.getRequestedOrientation());
        // applyWebOptions loads its url relative to the home page.
        window.applyWebOptions(g3.WebOptions.fromJson("{'url':'/opt'}".replace('\'', '"')));
        assertEquals(HOME + "opt", page(window).getLastLoadedUrl());

        // titleText and titleColor come from the URL's query; %23FF0000 decodes to #FF0000.
        window = Screen.start(WebActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(HOME + "?titleText=Deals&titleColor=%23FF0000")));
        assertEquals("Deals", ((TextView) window.getNavBar().titleView).getText().toString());
        // Going full screen hides the nav bar, sets FLAG_FULLSCREEN and fires an immersivestart
        // CustomEvent in the page; a second toggle brings the bar back.
        window.toggleFullScreen();
        assertEquals(View.GONE, view(window, R.id.navigationBar).getVisibility());
        assertTrue((window.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(page(window).getLastEvaluatedJavascript().contains("new CustomEvent(\"immersivestart\""));
        window.toggleFullScreen();
        assertEquals(View.VISIBLE, view(window, R.id.navigationBar).getVisibility());
        // From this window's starting orientation, one toggle gives landscape.
        window.toggleOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, window.getRequestedOrientation());
    }

    @Test
    public void backgroundCallbacksAndPendingUrl() throws Exception {
        // Serves the config and starts MainActivity through a controller so the test can drive its
        // lifecycle by hand.
        serve(CONFIG);
        org.robolectric.android.controller.ActivityController<MainActivity> main = Screen.controller(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        MainActivity app = main.get();
        // The counters live in an array because lambdas can capture only effectively final
        // variables. calls[0] counts entering the background and calls[1] counts leaving it.
        int[] calls = {0, 0};
        app.setEnterBgCallback((code, data, keep) -> calls[0]++);
        app.setExitBgCallback((code, data, keep) -> calls[1]++);
        org.robolectric.android.controller.ActivityController<MainActivity> twin =
                org.robolectric.Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(HOME + "deep")));
        // A second launcher that is not the task root finishes itself during create. Its deep URL
        // then loads in the running launcher once that launcher resumes.
        shadowOf(twin.get()).setIsTaskRoot(false);
        twin.create();
        assertTrue(twin.get().isFinishing());
        main.pause().resume();
        assertEquals(HOME + "deep", page(app).getLastLoadedUrl());

        // Pause and stop fire the enter-background callback once. Restart and resume then fire the
        // exit callback once, each after idle(100) runs the posted work.
        main.pause().stop();
        idle(100);
        assertEquals(1, calls[0]);
        main.restart().resume();
        idle(100);
        assertEquals(1, calls[1]);
    }
}
