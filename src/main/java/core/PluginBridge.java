/*
 * Lets page script run plugin methods by name. run looks up the plugin in a static registry,
 * parses the JSON argument, and uses reflection to invoke the plugin's public (JSONObject,
 * WebHost, ChromeClient) method. Replies reach the page as script, and failures go to reject with
 * a message.
 */
package core;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lt.plugin.gid.Gid;
import com.lt.plugin.gtm.Gtm;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's door to the plugins: script calls LtBridge.call(plugin, method, json, id), the method
 * runs on the main thread with the page's activity, and its reply comes back as
 * window.onPluginResult(id, reply).
 */
public class PluginBridge extends BaseHandler {
    public static final String NAME = "LtBridge";
    /**
     * Filled once by the static block and only read afterwards. Its keys are the plugin argument
     * that script passes.
     */
    private static final Map<String, Plugin> PLUGINS = new HashMap<>();

    static {
        PLUGINS.put("gid", new Gid());
        PLUGINS.put("gtm", new Gtm());
    }

    private final WebView webView;

    public PluginBridge(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void call(String plugin, String method, String json, String id) {
        // JavascriptInterface calls arrive off the main thread, hence the post. quote turns the id
        // abc into "abc".
        webView.post(() -> run(plugin, method, json, reply -> webView.evaluateJavascript(
                "window.onPluginResult && window.onPluginResult(" + JSONObject.quote(id) + "," + reply + ")", null)));
    }

    void run(String plugin, String method, String json, ChromeClient chromeClient) {
        Plugin target = PLUGINS.get(plugin);
        try {
            // Null or empty text gives an empty object. The text is parsed before the plugin
            // check.
            JSONObject instruct = json == null || json.isEmpty() ? new JSONObject() : new JSONObject(json);
            if (target == null) throw new NoSuchMethodException(plugin);
            Method m = target.getClass().getMethod(method, JSONObject.class, WebHost.class, ChromeClient.class);
            m.invoke(target, instruct, (WebHost) webView.getContext(), chromeClient);
        } catch (NoSuchMethodException e) {
            reject("no such method: " + plugin + "." + method, chromeClient);
        } catch (JSONException | IllegalAccessException e) {
            reject(e.getMessage(), chromeClient);
        } catch (InvocationTargetException e) {
            // The cause is the plugin's own exception, e.g. "java.lang.IllegalStateException:
            // busy".
            reject(String.valueOf(e.getCause()), chromeClient);
        }
    }
}
