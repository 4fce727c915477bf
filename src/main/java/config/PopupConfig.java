package config;

/**
 * The spinner popup that PageActivity reads from its "popup" extra.
 */
public class PopupConfig {
    public boolean visible;
    /** 1 small spinner, 2 or more large. */
    public int style;
    public String foregroundColor;
    public String backgroundColor;
}
