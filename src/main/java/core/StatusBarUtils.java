/*
 * Static helpers around the page host: a builder for JSON replies, Gson parsing that answers null
 * on malformed JSON, status bar icon appearance, receiver registration that differs by API level,
 * and resolution of scheme-less URLs against the configured home URL. The Gson instance is the
 * only shared state.
 */
package core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.view.WindowInsetsControllerCompat;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lt.app.App;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class StatusBarUtils {
    private static final Gson GSON = new Gson();

    private StatusBarUtils() {
    }

    public static final class ResultBuilder {
        private final Map<String, Object> values;

        /**
         * size is only the initial capacity, not a limit.
         */
        private ResultBuilder(int size) {
            values = new LinkedHashMap<>(size);
        }

        public ResultBuilder put(String key, Object value) {
            // wrap turns collections, arrays and maps into JSON types. Putting a key again
            // replaces its value.
            values.put(key, JSONObject.wrap(value));
            return this;
        }

        public JSONObject build() {
            return new JSONObject(values);
        }
    }

    public static ResultBuilder create(int size) {
        return new ResultBuilder(size);
    }

    /**
     * Maps JSON onto the fields of type; null when the text is not JSON of that shape.
     */
    public static <T> T parse(String json, Class<T> type) {
        try {
            // Gson throws JsonSyntaxException, a JsonParseException, for malformed text, so that
            // case becomes null.
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * A light status bar has dark icons.
     */
    public static void setLightStatusBar(Activity host, boolean light) {
        new WindowInsetsControllerCompat(host.getWindow(), host.getWindow().getDecorView()).setAppearanceLightStatusBars(light);
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        // From API 33, the flag keeps other apps from sending to this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * A URL without a scheme is resolved against the app's home page.
     */
    public static String resolveUrl(Context context, String url) {
        // A scheme is a letter, then letters, digits, +, . or -, then a colon, so mailto:x or
        // tel:1 come back as given. Anything else is resolved like a relative link on the
        // configured home URL, and is returned unchanged when there is none.
        if (url.matches("(?s)[a-zA-Z][a-zA-Z0-9+.-]*:.*") || App.getConfig() == null || App.getConfig().url == null) {
            return url;
        }
        return URI.create(App.getConfig().url).resolve(url).toString();
    }
}
