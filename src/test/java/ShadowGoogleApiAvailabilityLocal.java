/*
 * Makes GoogleApiAvailability report Play services as available in tests that install it through
 * @Config(shadows = ...), so the gid plugin gets past its availability check.
 */
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Play services present, which Robolectric's own answer (SERVICE_INVALID) is not. */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailabilityLocal {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
