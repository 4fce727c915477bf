/*
 * Each flag pair separates presence from value: shareSet and hasOverride say the parameter is
 * there, while showShare and enabled say it equals "1".
 */
package helper;

import android.net.Uri;

/**
 * What a link's query says of the window it opens: target=browser|blank|self, share=0|1 and
 * refresh=0|1.
 */
public class LinkUtils {
    public boolean shareSet;
    public boolean showShare;
    public boolean hasOverride;
    public boolean enabled;

    public static LinkUtils of(String url) {
        LinkUtils link = new LinkUtils();
        String share = query(url, "share");
        // share=0 gives shareSet true and showShare false.
        link.shareSet = share != null;
        link.showShare = "1".equals(share);
        String refresh = query(url, "refresh");
        link.hasOverride = refresh != null;
        link.enabled = "1".equals(refresh);
        return link;
    }

    public static String getTarget(String url) {
        return query(url, "target");
    }

    private static String query(String url, String name) {
        Uri uri = Uri.parse(url == null ? "" : url);
        // Opaque URIs such as mailto:x have no query and answer null.
        return uri.isHierarchical() ? uri.getQueryParameter(name) : null;
    }
}
