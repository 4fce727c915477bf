/*
 * Stand-in for the device: starts one of the app's activities in Robolectric from the intent a
 * device would send, then prints what the screen shows. Input comes as system properties:
 *   -Dscreen=main -Dconfig=FILE              the launcher, its config served by ConfigServer
 *   -Dscreen=web -Dconfig=FILE -Durl=URL [-Doptions=JSON]   a second window (the launcher's
 *                                            config loaded first, as the app would have)
 *   -Dscreen=page -Dpage=JSON [-Dpopup=JSON] the page activity
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lt.app.App;
import com.lt.app.MainActivity;
import com.lt.app.WebActivity;

import app.webview.PageActivity;

import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Screen {

    @Test
    public void show() throws Exception {
        String screen = System.getProperty("screen", "main");
        String config = System.getProperty("config");
        try (ConfigServer server = new ConfigServer(ConfigServer.PORT)) {
            if (config != null) server.serve("app.json", Path.of(config).toAbsolutePath());
            Activity activity;
            if (screen.equals("main")) {
                activity = start(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            } else if (screen.equals("web")) {
                loadConfig();
                activity = start(WebActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("url")))
                        .putExtra("com.lt.app.k_options", System.getProperty("options")));
            } else {
                activity = start(PageActivity.class, new Intent().putExtra("config", System.getProperty("page"))
                        .putExtra("popup", System.getProperty("popup")));
            }
            System.out.println(describe(activity));
        }
    }

    /** Waits (up to 10 s) for App.loadConfig, as the launcher does. */
    public static void loadConfig() {
        Object[] done = {null};
        App.loadConfig(c -> done[0] = Boolean.TRUE);
        idleUntil(() -> done[0] != null);
    }

    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the activity and lets it settle: its config loaded, its delayed loads run. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    public static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        T activity = controller.get();
        View root = activity.findViewById(com.airjordanshopbigdeels.app.R.id.root);
        idleUntil(() -> root == null || root.getVisibility() == View.VISIBLE || ShadowDialog.getLatestDialog() != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return controller;
    }

    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("screen of " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : "") + ":\n");
        views(activity.getWindow().getDecorView(), "  ", out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog: ").append(dialog instanceof AlertDialog
                    ? shadowOf((AlertDialog) dialog).getMessage() : dialog.getClass().getSimpleName()).append('\n');
        }
        android.widget.PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) out.append("popup: ").append(popup.getContentView().getClass().getSimpleName()).append('\n');
        if (ShadowToast.getLatestToast() != null) out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) out.append("started: ").append(started).append('\n');
        return out.toString();
    }

    private static void views(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        out.append(indent).append(view.getClass().getSimpleName()).append(id.isEmpty() ? "" : " #" + id);
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof WebView) {
            out.append(" loads ").append(shadowOf((WebView) view).getLastLoadedUrl())
                    .append(" ua=").append(((WebView) view).getSettings().getUserAgentString());
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
