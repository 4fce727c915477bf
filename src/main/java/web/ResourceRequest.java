/*
 * An immutable copy of a request's URL and flags, built from a WebResourceRequest or directly from
 * values.
 */
package web;

import android.webkit.WebResourceRequest;

public class ResourceRequest {
    public final String url;
    public final boolean redirect;
    public final boolean gesture;
    /** Not the main frame. */
    public final boolean frame;

    public ResourceRequest(String url, boolean redirect, boolean gesture, boolean frame) {
        this.url = url;
        this.redirect = redirect;
        this.gesture = gesture;
        this.frame = frame;
    }

    public ResourceRequest(WebResourceRequest request) {
        // frame stores the inverse of isForMainFrame.
        this(request.getUrl().toString(), request.isRedirect(), request.hasGesture(), !request.isForMainFrame());
    }
}
