/*
 * Interface through which LocationHelper reports each accepted fix with the previous one, plus
 * error codes and user-facing messages.
 */
package pitb.lnd.location;

import android.location.Location;

import com.google.android.gms.common.ConnectionResult;

public interface LocationCallback {
    void onLocationFound(Location lastLocation, Location previousLocation, String timestamp, String provider);

    void onError(int errorType, ConnectionResult errorCode);

    void onMessage(String message);
}
