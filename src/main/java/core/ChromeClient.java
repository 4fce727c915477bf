package core;

import org.json.JSONObject;

/**
 * The reply channel of one plugin call: the reply reaches the page script that made the call.
 */
public interface ChromeClient {
    /**
     * PluginBridge pastes the reply's JSON text straight into a script call.
     */
    void reply(JSONObject reply);
}
