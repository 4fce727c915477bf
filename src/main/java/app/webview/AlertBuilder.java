package app.webview;

import android.app.Activity;
import android.app.AlertDialog;

import core.BiCallback;

public class AlertBuilder {
    private final Activity activity;

    public AlertBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks OK or Cancel; the callback gets the choice and the label of the button pressed.
     */
    public void confirm(String message, BiCallback<Boolean, String> callback) {
        // The labels come from the platform's strings, so the callback's label matches the
        // button's text.
        String ok = activity.getString(android.R.string.ok);
        String cancel = activity.getString(android.R.string.cancel);
        // Dismissing without a button (back or an outside tap) never calls the callback.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(ok, (d, w) -> callback.call(true, ok))
                .setNegativeButton(cancel, (d, w) -> callback.call(false, cancel))
                .show();
    }
}
