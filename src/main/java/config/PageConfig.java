package config;

import android.graphics.Color;

import app.resources2.ColorUtils;

/**
 * A page shown by PageActivity, sent as JSON with these field names.
 */
public class PageConfig {
    public String url;
    public boolean multipleWindow = true;
    public boolean statusPadding;
    public Page page = new Page();
    public NavigationBar navigationBar = new NavigationBar();

    public static class Page {
        public boolean enablePullRefresh = true;
    }

    public static class NavigationBar {
        public String title;
        public String background;
        public boolean lightFontColor;
        public boolean hiddenHomeButton;
        public boolean hiddenTitle;

        public int backgroundColor() {
            // A missing or malformed background gives black when the font is light, white
            // otherwise.
            return ColorUtils.parseColor(background, lightFontColor ? Color.BLACK : Color.WHITE);
        }
    }

    /**
     * The bar's buttons sit below the status bar when the page draws under it.
     */
    public boolean hasStatusPadding() {
        return statusPadding;
    }
}
