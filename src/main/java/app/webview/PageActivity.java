/*
 * Builds a single-page window. It parses the config extra and sets up the title bar with this
 * activity as its button listener. It then binds a WebPageController to the page_content view,
 * using the app config or an empty PageParams before any config exists. The popup is applied in a
 * posted task, and the controller's WebView is destroyed before the activity itself.
 */
package app.webview;

import android.os.Bundle;

import com.airjordanshopbigdeels.app.R;
import com.lt.app.App;

import config.PageConfig;
import config.PageParams;
import config.PopupConfig;
import core.StatusBarUtils;
import core.WebHost;
import g3.ShareLauncher;
import helper.LinkUtils;

/**
 * Shows one page under its title bar, from the "config" extra (PageConfig JSON) and an optional
 * "popup" extra (PopupConfig JSON).
 */
public class PageActivity extends WebHost implements ButtonListener {
    private PageConfig config;
    private WebPageController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        config = StatusBarUtils.parse(getIntent().getStringExtra("config"), PageConfig.class);
        TitleBar titleBar = new TitleBar(this);
        titleBar.applyConfig(config);
        titleBar.setListener(this);

        // Defaults let the page open even when no config was ever fetched or cached.
        PageParams params = App.getConfig() != null ? App.getConfig() : new PageParams();
        controller = new WebPageController(this, findViewById(R.id.page_content));
        controller.bindPage(params, false, LinkUtils.of(config.url));
        controller.showPage(config);
        // a popup needs the window attached
        PopupConfig popup = StatusBarUtils.parse(getIntent().getStringExtra("popup"), PopupConfig.class);
        // Posting to the WebView runs the update after it is attached, not during onCreate.
        controller.getWebView().post(() -> controller.updatePopup(popup));
    }

    @Override
    public void onAction(int type) {
        // Unrecognised button types do nothing.
        if (type == HOME) {
            controller.getWebView().loadUrl(config.url, null);
        } else if (type == MORE) {
            ShareLauncher.share(-1, controller.getWebView(), null, null, true);
        } else if (type == CLOSE) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, while the activity still exists.
        controller.destroyWebView();
        super.onDestroy();
    }
}
