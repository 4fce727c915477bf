/*
 * Holds an analytics event's name and its parameter values by key.
 */
package analytics;

import java.util.Map;

public class EventParams {
    public String name;
    public Map<String, Object> values;
}
