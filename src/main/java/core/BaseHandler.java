/*
 * Each resolve and reject overload builds one JSONObject through reply and passes it to the given
 * client's reply method.
 */
package core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a plugin call: {"ok":true[,"data":...]} on success, {"ok":false[,"code":n],"msg":...}
 * on failure.
 */
public abstract class BaseHandler {

    protected void resolve(ChromeClient chromeClient) {
        resolve(null, chromeClient);
    }

    protected void resolve(Object result, ChromeClient chromeClient) {
        // A null result also leaves the key null, so no data field is written.
        chromeClient.reply(reply(true, null, result == null ? null : "data", result));
    }

    protected void reject(String msg, ChromeClient chromeClient) {
        chromeClient.reply(reply(false, null, "msg", msg));
    }

    protected void reject(int code, String msg, ChromeClient chromeClient) {
        chromeClient.reply(reply(false, code, "msg", msg));
    }

    private static JSONObject reply(boolean ok, Integer code, String key, Object value) {
        JSONObject json = new JSONObject();
        try {
            json.put("ok", ok);
            // putOpt skips a null code, so rejections without a code have no code field.
            json.putOpt("code", code);
            // wrap converts collections, maps and arrays to JSON. A null msg is written as
            // "msg":null.
            if (key != null) json.put(key, value == null ? JSONObject.NULL : JSONObject.wrap(value));
        } catch (JSONException e) {
            // A JSONException, for example from a NaN or infinite number result, is rethrown
            // unchecked.
            throw new IllegalArgumentException(e);
        }
        return json;
    }
}
