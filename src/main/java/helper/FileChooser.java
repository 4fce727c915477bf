/*
 * choose turns the mode bits into MIME types and capture intents, and wraps the pick intent in a
 * chooser that also offers the captures. It installs a one-shot result listener on the host before
 * starting. The listener answers through uris, or with null when the result is not OK. A failed
 * launch clears the listener and answers null.
 */
package helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import core.Callback;
import core.WebHost;

/**
 * Opens a chooser for the mode's kinds and answers with the picked URIs (null when none). Mode
 * bits: 1 capture off, 2 images, 4 audio, 8 video. A photo is taken into a MediaStore row of the
 * app's own, which answers when the camera returns no URI.
 */
public final class FileChooser {
    /**
     * The listener ignores results that carry any other request code.
     */
    public static final int REQUEST_CODE = 21;

    private FileChooser() {
    }

    public static void choose(WebHost host, int mode, Intent intent, Callback<Uri[]> callback) {
        List<String> types = new ArrayList<>();
        List<Intent> captures = new ArrayList<>();
        // When bit 1 is clear, capture is on: mode 2 also offers the camera, while mode 3 only
        // picks images.
        boolean capture = (mode & 1) == 0;
        Uri photo = null;
        if ((mode & 2) != 0) {
            types.add("image/*");
            if (capture) {
                // The row exists before the photo does, so the camera has a URI to write into.
                photo = host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                captures.add(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photo));
            }
        }
        if ((mode & 4) != 0) {
            types.add("audio/*");
            if (capture) captures.add(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION));
        }
        if ((mode & 8) != 0) {
            types.add("video/*");
            if (capture) captures.add(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
        }
        // A given intent is used and changed in place.
        Intent pick = intent != null ? intent : new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType(types.size() == 1 ? types.get(0) : "*/*");
        if (types.size() > 1) pick.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
        Intent chooser = Intent.createChooser(pick, null);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, captures.toArray(new Intent[0]));

        Uri output = photo;
        // Installed before starting so the result cannot be missed. It replaces any listener the
        // host had.
        host.setActivityResultListener((requestCode, resultCode, data) -> {
            if (requestCode != REQUEST_CODE) return;
            // Cleared first so later results no longer reach this callback.
            host.setActivityResultListener(null);
            callback.call(resultCode == Activity.RESULT_OK ? uris(data, output) : null);
        });
        try {
            host.startActivityForResult(chooser, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            host.setActivityResultListener(null);
            callback.call(null);
        }
    }

    /**
     * The result's URIs, else the capture output (null when neither).
     */
    private static Uri[] uris(Intent data, Uri output) {
        Uri[] none = output == null ? null : new Uri[]{output};
        if (data == null) return none;
        ClipData clip = data.getClipData();
        // A multi-select answers with ClipData, which is taken before getData.
        if (clip != null) {
            Uri[] result = new Uri[clip.getItemCount()];
            for (int i = 0; i < result.length; i++) result[i] = clip.getItemAt(i).getUri();
            return result;
        }
        return data.getData() != null ? new Uri[]{data.getData()} : none;
    }
}
