/*
 * Adds location tracking to the base screen. startLocationUpdates checks the runtime location
 * permission where needed, then creates a LocationHelper that reports fixes back through the
 * LocationCallback methods. Each fix is stored both on this activity and in the application-wide
 * static field. A permission result with request code 2000 either restarts the tracker or offers
 * the app settings. onStop stops the tracker if one was created.
 */
package pitb.lnd.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import pitb.lnd.location.LocationCallback;
import pitb.lnd.location.LocationHelper;
import pitb.lnd.location.PermissionCallback;

public class BaseLocationActivity extends BaseActivity implements LocationCallback{
    public LocationHelper locationTracker;
    private static final String TAG = BaseLocationActivity.class.getSimpleName();
    /**
     * Latest fix for this screen. It is null until the first callback.
     */
    public Location currentLocation ;
    @Override
    public void onLocationFound(Location location, Location previousLocation, String timestamp, String provider) {
        // This shared copy lets code without an activity reference, such as getLocationString,
        // read the latest fix.
        LNDOfficialApplication.currentLocation = location;
        currentLocation = location;
        Log.v(TAG, "LND Official" + "{" + "mCurrentLocation=" + LNDOfficialApplication.currentLocation.toString() + LNDOfficialApplication.currentLocation.toString() + "}");

    }

    @Override
    public void onMessage(String message) {
        LocationHelper.showLocationSettingsDialog(this, message);
    }

    @Override
    public void onError(int code, ConnectionResult connectionResult) {
        // Code 0 is ignored. Code 1 calls connectionResult.startResolutionForResult(this, 9000) only
        // when connectionResult.hasResolution() is true.
        switch (code) {
            case 0:

                break;
            case 1:
                if (connectionResult.hasResolution()) {
                    try {
                        // Start an Activity that tries to resolve the error
                        connectionResult.startResolutionForResult(this, 9000);
                    } catch (IntentSender.SendIntentException e) {
                        // Log the error
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    public void startLocationUpdates(Context context) {
        try {
            // Runtime permission checks apply from Android 6.0. On older versions the permission
            // is granted at install, so the tracker is built directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!LocationHelper.hasLocationPermission(context)) {
                    LocationHelper.requestLocationPermission(context, new PermissionCallback() {
                        @Override
                        public void onPermissionMessage(String permissionMessage) {
                            // When the helper reports a permission message, the user is sent to
                            // the app settings screen.
                            LocationHelper.openAppSettings(context);
                        }
                    });
                } else {
                    // These are the same constructor arguments as the pre-6.0 branch, so tracking
                    // is set up the same way on every version.
                    locationTracker = new LocationHelper(context, 0, this, 0, 2000L, 1000L, 1, 2);
                }
            } else {
                locationTracker = new LocationHelper(context, 0, this, 0, 2000L, 1000L, 1, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Null when updates were never started or the permission was missing.
        if(locationTracker!=null)
        locationTracker.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Results for other request codes are ignored here.
        if (requestCode == 2000) {
            // An empty result array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Calling startLocationUpdates again now finds the permission granted and builds
                // the tracker.
                startLocationUpdates(this);
            } else {
                LocationHelper.showErrorDialog(this, "Location permission is compulsory for Accessing location.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LocationHelper.openAppSettings(BaseLocationActivity.this);
                    }
                }, null);
            }
        }
    }
}
