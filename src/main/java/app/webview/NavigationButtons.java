/*
 * Finds the home, more and close buttons and their left and right action containers in the host's
 * layout, turns clicks on the buttons into ButtonListener codes, and restyles all of them from a
 * PageConfig. Any of these lookups may return null, so every later use is guarded and a layout
 * that lacks some of the views still works. The views are looked up once in the constructor.
 * applyConfig can then run again for each new config. setListener may come before or after
 * applyConfig, because onClick reads the listener only at click time.
 */
package app.webview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airjordanshopbigdeels.app.R;
import com.lt.app.AppUtils;

import config.PageConfig;

import core.WebHost;

public class NavigationButtons implements View.OnClickListener {
    private final WebHost host;
    /**
     * Container around the home button; it is hidden along with the button when the config hides
     * the home button.
     */
    private View leftAction;
    private ImageView homeButton;
    private View rightAction;
    private ImageView moreButton;
    private ImageView closeButton;
    private ButtonListener listener;

    public NavigationButtons(WebHost host) {
        this.host = host;
        findViews();
    }

    /**
     * Runs once from the constructor. Only the three buttons get this object as their click
     * listener; the two containers only receive backgrounds, visibility and margins.
     */
    private void findViews() {
        leftAction = host.findViewById(R.id.mp_action_left);
        homeButton = host.findViewById(R.id.mp_home);
        if (homeButton != null) {
            homeButton.setOnClickListener(this);
        }

        rightAction = host.findViewById(R.id.mp_action_right);
        moreButton = host.findViewById(R.id.mp_more);
        closeButton = host.findViewById(R.id.mp_close);
        if (moreButton != null) {
            moreButton.setOnClickListener(this);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive before setListener, or after it was given null, are dropped.
        if (listener == null) return;
        int type;

        int nId = view.getId();
        if (nId == R.id.mp_more) {
            type = ButtonListener.MORE;
        } else if (nId == R.id.mp_home) {
            type = ButtonListener.HOME;
        } else if (nId == R.id.mp_close) {
            type = ButtonListener.CLOSE;
        } else {
            return;
        }

        listener.onAction(type);
    }

    /**
     * A light font colour selects the light drawable set for both container backgrounds and all
     * three icons; otherwise the dark set is used.
     */
    public void applyConfig(PageConfig config) {
        boolean lightFontColor = config.navigationBar.lightFontColor;
        if (leftAction != null) {
            int nBackground = (lightFontColor) ? R.drawable.mp_bg_light : R.drawable.mp_bg_dark;
            leftAction.setBackgroundResource(nBackground);
        }
        if (rightAction != null) {
            int nBackground = (lightFontColor) ? R.drawable.mp_bg_light : R.drawable.mp_bg_dark;
            rightAction.setBackgroundResource(nBackground);
        }

        if (moreButton != null) {
            int nImage;
            if (lightFontColor) {
                nImage = R.drawable.ic_mp_more_light;
            } else nImage = R.drawable.ic_mp_more_dark;
            moreButton.setImageResource(nImage);
        }
        if (closeButton != null) {
            final int nImage;
            if (lightFontColor) {
                nImage = R.drawable.ic_mp_close_light;
            } else nImage = R.drawable.ic_mp_close_dark;
            closeButton.setImageResource(nImage);
        }

        if (homeButton != null) {
            // Hiding the home button hides its whole left container and leaves the icon unchanged.
            // A later config with the flag cleared sets the icon and makes the container VISIBLE
            // again. None of this runs when the layout has no home button.
            if (config.navigationBar.hiddenHomeButton) {
                if (leftAction != null)
                    leftAction.setVisibility(View.GONE);
            } else {
                final int nImage;
                if (lightFontColor) {
                    nImage = R.drawable.ic_mp_home_light;
                } else nImage = R.drawable.ic_mp_home_dark;
                homeButton.setImageResource(nImage);

                if (leftAction != null)
                    leftAction.setVisibility(View.VISIBLE);
            }
        }

        // Pushes both containers down by the status bar height. The casts require the containers'
        // parents to supply margin layout params. Without status padding, the existing margins are
        // left as they were, not reset.
        if (config.hasStatusPadding()) {
            int nTopMargin = AppUtils.getStatusBarHeight(host);
            if (leftAction != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) (leftAction.getLayoutParams());
                layoutParams.topMargin = nTopMargin;
                leftAction.setLayoutParams(layoutParams);
            }
            if (rightAction != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) (rightAction.getLayoutParams());
                layoutParams.topMargin = nTopMargin;
                rightAction.setLayoutParams(layoutParams);
            }
        }
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }
}
