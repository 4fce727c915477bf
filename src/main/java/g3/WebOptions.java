package g3;

import android.net.Uri;

import com.google.gson.JsonObject;

import core.StatusBarUtils;

/**
 * A window's options, from the com.lt.app.k_options extra (JSON) or the page URL's query. Int
 * fields: -1 unset, 0 off, 1 on; screenOrientation 1 landscape, 2 portrait.
 */
public class WebOptions {
    public int showTitle = -1;
    public String titleColor;
    public String titleTextColor;
    public String titleText;
    public int fullScreen = -1;
    public String statusBarColor;
    public int statusBarBlackText = -1;
    public int screenOrientation = -1;
    public int refresh = -1;
    public String url;

    /**
     * Null for JSON of another shape, and also for null or empty text.
     */
    public static WebOptions fromJson(String json) {
        return StatusBarUtils.parse(json, WebOptions.class);
    }

    public static WebOptions fromUrl(String url) {
        Uri uri = Uri.parse(url);
        JsonObject json = new JsonObject();
        // Opaque URIs such as "mailto:x" have no query, and getQueryParameterNames would throw on
        // them.
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                // The query never sets url. Values are all strings; Gson reads "1" into the int
                // fields.
                if (!"url".equals(name)) json.addProperty(name, uri.getQueryParameter(name));
            }
        }
        WebOptions options = StatusBarUtils.parse(json.toString(), WebOptions.class);
        // null: a query parameter of an option's name that is not an option
        return options != null ? options : new WebOptions();
    }
}
