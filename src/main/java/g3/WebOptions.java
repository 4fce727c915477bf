package g3;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

/**
 * A window's options, from the com.lt.app.k_options extra (JSON) or the page URL's query. Int
 * fields: -1 unset, 0 off, 1 on; screenOrientation 1 landscape, 2 portrait.
 */
public class WebOptions {
    private static final Gson GSON = new Gson();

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

    public static WebOptions fromJson(String json) {
        return GSON.fromJson(json, WebOptions.class);
    }

    public static WebOptions fromUrl(String url) {
        Uri uri = Uri.parse(url);
        JsonObject json = new JsonObject();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                if (!"url".equals(name)) json.addProperty(name, uri.getQueryParameter(name));
            }
        }
        try {
            return GSON.fromJson(json, WebOptions.class);
        } catch (JsonParseException e) {
            // a query parameter of the same name that is not an option
            return new WebOptions();
        }
    }
}
