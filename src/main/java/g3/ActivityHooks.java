package g3;

import android.app.Activity;

public final class ActivityHooks {
    private ActivityHooks() {
    }

    /**
     * The first page opened is the app's content being shown.
     */
    public static void onPageOpened(Activity activity) {
        // Tells the platform startup is done, for its fully drawn timing.
        activity.reportFullyDrawn();
    }
}
