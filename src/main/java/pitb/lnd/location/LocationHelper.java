/*
 * Gathers device location from the Play Services fused client, the platform LocationManager, or
 * both, and reports accepted fixes to a LocationCallback. The constructor stores the settings and
 * calls start, which checks provider state and then, by startingMode, connects the client,
 * registers a manager listener, or does both. Fixes from either source pass through
 * chooseBetterLocation and maybeUpdateLocation, which share lastLocation and location. A fix is
 * reported only when it wins against the current one and its coordinates differ. A failed client
 * connection or a null fix falls back to the manager, and stop tears both sources down.
 */
package pitb.lnd.location;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.SimpleDateFormat;
import java.util.Date;

import pitb.lnd.R;

public class LocationHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener {

    private static final String TAG = LocationHelper.class.getSimpleName();

    /**
     * Most recently reported fix; every incoming fix is compared with it, and it is passed first
     * to onLocationFound.
     */
    private Location lastLocation;
    /**
     * The fix reported before lastLocation, passed as previousLocation; null until a second fix is
     * accepted.
     */
    private Location location;
    private LocationCallback callback;
    private Context context;
    /**
     * Read in checkProviders: 1 changes the message shown when both providers are off, 2 requires
     * GPS, 3 requires the network provider; with any other value a message is sent only when both
     * are off.
     */
    private int providerRequirement = 0;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private long interval;
    private long fastestInterval;
    private String timestamp;
    private String provider;
    /**
     * Refreshed on each checkProviders call.
     */
    boolean gpsEnabled;
    boolean networkEnabled;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Picks manager providers in requestLocationManagerUpdates: 2 is GPS only, 1 is network only,
     * and any other value registers both.
     */
    private int providerMode;
    /**
     * Source picked in start: 0 is the fused client, 1 is the manager, 2 is both; any other value
     * starts no source.
     */
    public int startMode;
    /**
     * 0 asks for a single fix and unregisters the manager listener after its first update; any
     * other value asks for continuous updates.
     */
    public int repeatMode;

    /**
     * Starting happens inside the constructor, so the callback can already receive a provider
     * message from checkProviders before the constructor returns.
     */
    public LocationHelper(Context context, int repeatMode, LocationCallback callback, int providerMode, long fastestInterval, long interval, int providerRequirement, int startingMode) {
        this.context = context;
        this.providerMode = providerMode;
        this.providerRequirement = providerRequirement;
        this.interval = interval;
        this.fastestInterval = fastestInterval;
        this.callback = callback;
        this.startMode = startingMode;
        this.repeatMode = repeatMode;

        start(this.startMode);

    }

    /**
     * If Play Services are unavailable, mode 0 starts nothing, while mode 2 still registers the
     * manager listener.
     */
    public void start(int startingMode) {

        if (!isEnabled()) {
            return;
        }

        checkProviders();


        if (startingMode == 0) {
            // 0 = use google location api client
            if (isPlayServicesAvailable()) {
                connectClient();
            }
        } else if (startingMode == 1) {

            // 1 = use location manager
            fallbackToLocationManager();
        } else if (startingMode == 2) {
            // 2 = use both the google location api client and the location manager
            if (isPlayServicesAvailable()) {
                connectClient();
            }
            fallbackToLocationManager();
        }
    }

    private void connectClient() {
        // with repeatMode 0 one update is asked for, otherwise the configured intervals are used
        if (repeatMode == 0)
        {
            locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setNumUpdates(1);
        } else {
            locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(interval).setFastestInterval(fastestInterval);
        }
        // The client is built once and reused across start calls, with this helper as its
        // connection, failure and update listener.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
        }
        connect();

    }

    @Override
    public void onConnected(Bundle bundle) {
        requestLocationUpdates();
    }

    @Override
    public void onLocationChanged(Location location) {

        // no fix delivered by the api client, use the location manager instead
        if (location == null) {

            fallbackToLocationManager();
        } else {
            // chooseBetterLocation may return the current fix, which maybeUpdateLocation then
            // drops because its coordinates match.
            Location better = chooseBetterLocation(location, lastLocation);
            maybeUpdateLocation(better, lastLocation);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Error type 1 marks a client connection failure; isPlayServicesAvailable uses type 0 for
        // an update-required result.
        callback.onError(1, connectionResult);

        // since google play service api client failed to connect, use location manager
        fallbackToLocationManager();
    }


    /**
     * Reports a fix only when there is none yet or its latitude or longitude differ exactly; a fix
     * at the same coordinates but newer or more accurate is not reported.
     */
    private void maybeUpdateLocation(Location newLocation, Location lastLocation) {
        if (newLocation != null) {
            if (lastLocation == null || lastLocation.getLatitude() != newLocation.getLatitude() || lastLocation.getLongitude() != newLocation.getLongitude()) {
                updateLocation(newLocation, lastLocation);
            }
        }
    }

    private void updateLocation(Location newLocation, Location lastLocation) {


        // The current fix moves into location before the new one replaces it, so the callback
        // receives new and previous in that order.
        location = lastLocation;
        this.lastLocation = newLocation;

        // Uses the default locale and time zone; for example a fix time of 0 ms read in UTC gives
        // 1970-01-01 00:00:00.
        timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(this.lastLocation.getTime()));
        provider = newLocation.getProvider();
        callback.onLocationFound(this.lastLocation, this.location, timestamp, newLocation.getProvider());
    }


    private void fallbackToLocationManager() {

        // The listener is built once and registered for the providers chosen by providerMode; a
        // second call registers the same one again, so stop() removes it.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationListener == null)
            createLocationListener();
        requestLocationManagerUpdates();

    }

    /**
     * Registers the listener with a minimum time and distance of 0, so updates arrive as often as
     * each provider delivers them. locationManager must already be set, which
     * fallbackToLocationManager and checkProviders do. Exceptions, such as a SecurityException
     * without location permission, are only logged.
     */
    public void requestLocationManagerUpdates() {
        if (!isEnabled()) {
            return;
        }
        try {
            if (providerMode == 2) // GPS_PROVIDER
            {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            } else if (providerMode == 1) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);

            } else {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);


            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void createLocationListener() {


        // The three provider status callbacks are empty, so a provider being switched on or off
        // changes nothing here.
        locationListener = new LocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {


            }

            @Override
            public void onLocationChanged(Location location) { // if no location is delivered, fall back to the last known
                // network location.

                if (location == null) {
                    // getLastKnownLocation also overwrites the provider field with the network
                    // provider name.
                    location = getLastKnownLocation();
                    if (location != null) {
                        maybeUpdateLocation(location, lastLocation);
                    }
                } else {
                    Location better = chooseBetterLocation(location, lastLocation);
                    maybeUpdateLocation(better, lastLocation);
                }


                // stop listening location here if one time mode is on
                if (repeatMode == 0 && locationManager != null) {
                    locationManager.removeUpdates(locationListener);
                    // With locationManager cleared, a later stop skips removeUpdates for the
                    // manager.
                    locationManager = null;
                }

            }
        };
    }


    /**
     * Needs a connected apiClient and a built locationRequest; connectClient builds the request
     * before connecting, and onConnected calls this only after connection.
     */
    protected void requestLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

    }

    /**
     * connect on the client returns before the connection completes, so isConnected is usually
     * false here and updates come from onConnected; if the client is already connected, updates
     * are requested at once.
     */
    public void connect() {
        apiClient.connect();
        if (apiClient.isConnected()) {
            requestLocationUpdates();
        }
    }

    /**
     * Disconnects the client when connected and unregisters the manager listener; the listener
     * object is kept, so a later fallback reuses it.
     */
    public void stop() {
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                apiClient.disconnect();
            }
        }


        if (locationManager != null) {
            if (locationListener != null) {
                if (!isEnabled()) {
                    return;
                }
                try {
                    locationManager.removeUpdates(locationListener);
                    locationManager = null;
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Reassigns locationManager, refreshes both flags and sends at most one message. For example,
     * with providerRequirement 2, GPS off and network on, the location_provider text is sent; with
     * 0 and only GPS off, nothing is sent.
     */
    public void checkProviders() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        //both providers not available
        if (!gpsEnabled && !networkEnabled) {
            if (providerRequirement == 1) {
                callback.onMessage(context.getResources().getString(R.string.location_not_fetched_enable));
            } else {
                callback.onMessage(context.getResources().getString(R.string.location_provider));

            }
        } else if (!gpsEnabled && providerRequirement == 2) {
            callback.onMessage(context.getResources().getString(R.string.location_provider));

        } else if (!networkEnabled && providerRequirement == 3) {
            callback.onMessage(context.getResources().getString(R.string.location_provider));

        }
    }


    /**
     * Reads only the network provider's cached fix. Returns null when neither fine nor coarse
     * permission is granted on API 23 and later, or when the lookup throws.
     */
    public Location getLastKnownLocation() {
        Location loc = null;
        provider = LocationManager.NETWORK_PROVIDER;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    ) {
                return null;
            }
        }

        try {
            loc = locationManager.getLastKnownLocation(provider);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return loc;
    }


    /**
     * An update-required result is reported through onError(0, null) and counts as unavailable;
     * any other code except success returns false with no callback.
     */
    public boolean isPlayServicesAvailable() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) // play service require update
        {
            callback.onError(0, null);
            return false;
        } else return resultCode == ConnectionResult.SUCCESS;
    }


    protected Location chooseBetterLocation(Location newLocation, Location lastLocation) {
        if (lastLocation == null) {
            // A new location is always better than no location
            return newLocation;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = newLocation.getTime() - lastLocation.getTime();
        // Two minutes is 120000 ms; a new fix taken 150000 ms after the current one wins at once,
        // before accuracy is compared.
        boolean isSignificantlyNewer = timeDelta > 2 * 60 * 1000;
        boolean isSignificantlyOlder = timeDelta < -2 * 60 * 1000;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        // because the user has likely moved.
        if (isSignificantlyNewer) {
            return newLocation;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return lastLocation;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (newLocation.getAccuracy() - lastLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // A newer fix from the same provider still wins when it is up to 200 m worse, for example
        // 150 against 20 gives 130.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = providersEqual(newLocation.getProvider(),
                lastLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return newLocation;
        } else if (isNewer && !isLessAccurate) {
            return newLocation;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return newLocation;
        }
        // Otherwise the current fix stays, for example against a newer fix from another provider
        // that is 50 m less accurate.
        return lastLocation;
    }


    /**
     * Checks whether two providers are the same
     */
    private boolean providersEqual(String provider1, String provider2) {
        // Two null providers count as equal.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    private boolean isEnabled() {
        return true;
    }


    //===================================================================================
    //============================= STATIC FUNCTIONS ====================================
    //===================================================================================
    public static void showLocationSettingsDialog(final Context context, String msg) {
        // The dialog cannot be cancelled, so the user must tap a button. Settings opens the system
        // location source screen in a new task, and Cancel finishes the context, which must be an
        // Activity for that cast.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(context.getResources().getString(R.string.setting), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                    })
                    .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity) context).finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * Opens this app's details page in system settings, named by a package: URI; the flags keep
     * that screen out of the back stack and out of recents.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Shows a dialog that cannot be cancelled, with Settings and Cancel listeners supplied by the
     * caller; a BadTokenException, raised when the window token is no longer valid, is only
     * printed.
     */
    public static void showErrorDialog(Context context, String errorMessage, DialogInterface.OnClickListener settingClickListener, DialogInterface.OnClickListener cancelClickListener) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Error");
            alertDialog.setMessage(errorMessage);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.setting), settingClickListener);
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel), cancelClickListener);
            alertDialog.show();
        } catch (android.view.WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks fine location only, so a grant of coarse location alone returns false.
     */
    public static boolean hasLocationPermission(Context context) {
        return !(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * context must be an Activity. When the system says a rationale should be shown, only the
     * message is posted and no request is made; otherwise fine location is requested and the
     * result reaches the activity's onRequestPermissionsResult with code 2000.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestLocationPermission(Context context, PermissionCallback permissionCallback) {


        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION)) {

            permissionCallback.onPermissionMessage("Location permission is compulsory for Accessing location.");
        } else {
            ((Activity) context).requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    2000);
        }


    }

}
