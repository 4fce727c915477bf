package config;

import java.util.List;

import k3.PageItem;
import k3.PageState;

/**
 * The app's config, as the config server sends it (JSON with these field names). The flag lists
 * hold integer codes.
 */
public class PageParams {
    /**
     * Defaults to true, and App.loadConfig keeps a fetched config only when this is true.
     */
    public boolean isOk = true;
    public String msg;
    public String url;
    public String title;
    public String navLogo;
    public String bg;
    public String tb;
    public String tab;
    public int tabh;
    public String ua;
    public String uaExt;
    public int loadStyle;
    public PageState page = new PageState();
    public List<PageItem> pages;
    public List<Integer> options;
    public List<Integer> features;
    public List<Integer> allow;
    public List<Integer> deny;
    /** Switches that override the callers' defaults (App.isFeatureOn). */
    public List<Integer> on;
    public List<Integer> off;

    public boolean hasOption(int code) {
        // A missing list means no codes, so this gives false rather than an error.
        return options != null && options.contains(code);
    }

    public boolean hasFeature(int code) {
        return features != null && features.contains(code);
    }

    public boolean allows(int code) {
        return allow != null && allow.contains(code);
    }

    public boolean denies(int code) {
        return deny != null && deny.contains(code);
    }

    public boolean isOn(int code, boolean defaultValue) {
        // off beats on, so a code in both lists is off. For example, off=[3] and on=[3] make
        // isOn(3, true) false.
        if (off != null && off.contains(code)) return false;
        return (on != null && on.contains(code)) || defaultValue;
    }
}
