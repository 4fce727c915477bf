/*
 * Closes the given activity in whatever way the implementation chooses.
 */
package m3;

import android.app.Activity;

public interface TaskCloser {
    void close(Activity activity);
}
