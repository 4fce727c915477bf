package m3;

import android.app.Activity;

import common.SizeCallback;

public final class AppServices {
    /** The feature code of the app's startup step. */
    public static final int STARTUP = 0;

    private AppServices() {
    }

    /**
     * Runs the startup step: a forced startup skips the feature check. The answer reaches the
     * callback, if any, on the main thread.
     */
    public static void requestStartup(Activity activity, boolean forced, FeatureCheck<Integer, Boolean> check, SizeCallback<Boolean> callback) {
        // Short-circuit: when forced is true, check is never called.
        boolean allowed = forced || check.check(STARTUP);
        if (callback != null) {
            // runOnUiThread runs the callback at once if already on the main thread.
            activity.runOnUiThread(() -> callback.onSize(allowed));
        }
    }

    /**
     * Closing the task removes it from the recent apps too.
     */
    public static TaskCloser getTaskCloser() {
        return Activity::finishAndRemoveTask;
    }
}
