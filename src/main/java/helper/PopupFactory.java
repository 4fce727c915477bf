/*
 * Builds an indeterminate ProgressBar tinted with the foreground color and padded, and puts it in
 * a wrap-content PopupWindow over the background color. Showing the popup is left to the caller.
 * The loading popup passes null for both colors.
 */
package helper;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import app.resources2.ColorUtils;

/**
 * Popups holding a spinner: style 1 small, 2 and more large.
 */
public final class PopupFactory {
    private PopupFactory() {
    }

    public static PopupWindow createLoadingPopup(Activity activity, int style) {
        return createStyledPopup(activity, style, null, null);
    }

    public static PopupWindow createStyledPopup(Activity activity, int style, String foregroundColor, String backgroundColor) {
        ProgressBar spinner = new ProgressBar(activity, null,
                style <= 1 ? android.R.attr.progressBarStyleSmall : android.R.attr.progressBarStyleLarge);
        spinner.setIndeterminateTintList(ColorStateList.valueOf(ColorUtils.parseColor(foregroundColor, Color.WHITE)));
        // 16dp in pixels, so density 2.0 gives 32.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        spinner.setPadding(padding, padding, padding, padding);
        PopupWindow popup = new PopupWindow(spinner, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(ColorUtils.parseColor(backgroundColor, 0x99000000)));
        return popup;
    }
}
