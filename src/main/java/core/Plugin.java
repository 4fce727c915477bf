package core;

/**
 * Marker for the classes whose public (JSONObject, WebHost, ChromeClient) methods page script may
 * call through the PluginBridge.
 */
public interface Plugin {
}
