package k3;

import java.util.Collections;

/**
 * The settings of the pages whose URL the expression url finds a match in.
 */
public class PageItem extends PageState {
    public String url;

    public boolean matches(String pageUrl) {
        // A null url matches nothing. The pattern is compiled again on every call.
        return url != null && matches(Collections.singletonList(url), pageUrl);
    }
}
