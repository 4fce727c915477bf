/*
 * Styles the page's title bar from a PageConfig: the bar background, the title text, colour and
 * visibility, the status bar colour and icon mode, and, through its own NavigationButtons, the
 * navigation buttons. The bar view and the title view may be missing from the layout, so both are
 * null-checked. A listener set here is forwarded to the buttons, which turn clicks into action
 * codes.
 */
package app.webview;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.airjordanshopbigdeels.app.R;

import config.PageConfig;

import core.StatusBarUtils;
import core.WebHost;

public class TitleBar implements View.OnClickListener {
    private final WebHost host;
    private final View navigationBar;
    private TextView titleView;
    private ButtonListener listener;
    private NavigationButtons buttons;

    public TitleBar(WebHost host) {
        this.host = host;
        navigationBar = host.findViewById(R.id.present_navigation_bar);
        findViews();
    }

    private void findViews() {
        titleView = host.findViewById(R.id.mp_title);
        buttons = new NavigationButtons(host);
    }

    @Override
    public void onClick(View view) {
        if (listener == null) return;

        int nId = view.getId();
        if (nId == R.id.mp_home) {
            listener.onAction(ButtonListener.HOME);
        }
    }

    public void applyConfig(PageConfig config) {
        // The same colour fills the bar here and the window's status bar further down, so the two
        // match.
        int nBackground = config.navigationBar.backgroundColor();
        if (navigationBar != null) {
            navigationBar.setBackgroundColor(nBackground);
        }
        boolean lightFontColor = config.navigationBar.lightFontColor;
        if (titleView != null) {
            titleView.setVisibility(config.navigationBar.hiddenTitle ? View.GONE : View.VISIBLE);

            // White text on a light-font config, black otherwise.
            int nFontColor = lightFontColor ? Color.WHITE : Color.BLACK;
            titleView.setTextColor(nFontColor);
        }
        // The title text is set even when the title is hidden, so it is already current if a later
        // config shows it.
        setTitle(config.navigationBar.title);
        buttons.applyConfig(config);

        // The light status bar setting is the inverse of the font flag: a dark font asks for a
        // light status bar.
        StatusBarUtils.setLightStatusBar(host, !lightFontColor);

        Window window = host.getWindow();
        if (window != null) {
            window.setStatusBarColor(nBackground);
        }
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
        buttons.setListener(listener);
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
