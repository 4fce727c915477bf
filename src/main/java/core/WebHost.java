package core;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

/**
 * An activity that hands its activity results to the one listener a plugin or chooser installs.
 */
public abstract class WebHost extends FragmentActivity {
    /**
     * Only one listener at a time; setting another replaces it.
     */
    private ActivityResultListener activityResultListener;

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public void setActivityResultListener(ActivityResultListener listener) {
        this.activityResultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no listener installed, the result goes no further than super.
        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
