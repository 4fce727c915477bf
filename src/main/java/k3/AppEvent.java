package k3;

import org.json.JSONObject;

/**
 * An app event for the page, delivered to it as a DOM CustomEvent of this name.
 */
public class AppEvent {
    public final String name;
    /**
     * The payload carried by the event of this name.
     */
    public final JSONObject detail;

    public AppEvent(String name, JSONObject detail) {
        this.name = name;
        this.detail = detail;
    }
}
