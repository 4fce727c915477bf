/*
 * Base for Robolectric tests. Before each test a ConfigServer starts on its fixed port, and after
 * each test it closes. serve writes a config to a temp file and registers it as app.json, and
 * launch serves it and then starts MainActivity from a launcher intent through Screen. The helpers
 * find views, get the shadow of an activity's WebView and advance the paused main looper.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lt.app.AppActivity;
import com.lt.app.MainActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Serves a config as the config server would, and starts the app's windows from it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ConfigServer server;

    @Before
    public void startServer() throws Exception {
        server = new ConfigServer(ConfigServer.PORT);
    }

    @After
    public void stopServer() {
        server.close();
    }

    protected void serve(String json) throws Exception {
        Path file = Files.createTempFile("app", ".json");
        // So {'a':1} becomes {"a":1}, which means a config cannot hold a literal apostrophe.
        Files.writeString(file, json.replace('\'', '"'));
        server.serve("app.json", file);
    }

    /** The launcher, from the config (single quotes stand for double ones). */
    protected MainActivity launch(String json) throws Exception {
        serve(json);
        return Screen.start(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    protected static ShadowWebView page(AppActivity activity) {
        return shadowOf(activity.getWebViewOrNull());
    }

    protected static void idle(long millis) {
        // Runs the main-looper tasks that fall due within that many milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
