package k3;

import java.util.List;
import java.util.regex.Pattern;

/**
 * What the nav bar shows on a page, and where the page's links open. The link lists hold regular
 * expressions searched in the URL.
 */
public class PageState implements Cloneable {
    public List<NavItem> actions;
    public NavItem left;
    public NavItem right;
    public Boolean share;
    public Boolean showTitle;
    public List<String> browser;
    public List<String> blank;
    public List<String> self;

    @Override
    public PageState clone() {
        try {
            return (PageState) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The item's settings win where it has them.
     */
    public void apply(PageState item) {
        // Fields are replaced, not merged: an item's list replaces the whole list.
        if (item.actions != null) actions = item.actions;
        if (item.left != null) left = item.left;
        if (item.right != null) right = item.right;
        if (item.share != null) share = item.share;
        if (item.showTitle != null) showTitle = item.showTitle;
        if (item.browser != null) browser = item.browser;
        if (item.blank != null) blank = item.blank;
        if (item.self != null) self = item.self;
    }

    /**
     * Fills the defaults: no share button, title shown.
     */
    public void prepare() {
        // Only unset fields get defaults; values already set are kept.
        if (share == null) share = false;
        if (showTitle == null) showTitle = true;
    }

    public boolean opensInBrowser(String url) {
        return matches(browser, url);
    }

    public boolean opensInNewWindow(String url) {
        return matches(blank, url);
    }

    public boolean opensInSelf(String url) {
        return matches(self, url);
    }

    static boolean matches(List<String> patterns, String url) {
        if (patterns == null || url == null) return false;
        for (String p : patterns) {
            if (Pattern.compile(p).matcher(url).find()) return true;
        }
        return false;
    }
}
