/*
 * show stores the view and the dismiss callback before showing, and onCreateDialog reads them. It
 * detaches the view, makes it the dialog's content, saves the activity's requested orientation and
 * then sets sensor portrait or landscape. onDismiss restores the saved orientation and hands the
 * fragment to the callback.
 */
package dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import core.Callback;

/**
 * Shows a view (a page's fullscreen video) over the whole screen, in portrait or landscape; the
 * window's orientation comes back when it is dismissed.
 */
public class FullscreenDialog extends DialogFragment {
    /**
     * Read in onCreateDialog, so set it before show.
     */
    public boolean portrait;
    private View view;
    private Callback<DialogFragment> onDismiss;
    private int orientation;

    public void show(FragmentManager fm, View view, Callback<DialogFragment> onDismiss) {
        this.view = view;
        this.onDismiss = onDismiss;
        show(fm, "fullscreen");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // A view that has a parent cannot be added elsewhere, so it is taken out first.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        dialog.setContentView(view);
        orientation = requireActivity().getRequestedOrientation();
        requireActivity().setRequestedOrientation(portrait
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // There is no activity once the fragment is detached, and then nothing is restored.
        if (getActivity() != null) getActivity().setRequestedOrientation(orientation);
        if (onDismiss != null) onDismiss.call(this);
    }
}
