/*
 * Tests location handling at two levels. Through the running app, a fix simulated on Robolectric's
 * LocationManager must reach the request info AppUtils builds, and a granted location permission
 * must create locationTracker. Directly, LocationHelper.chooseBetterLocation is checked on fixes
 * made by fix(). The last test checks that stopping the tracker after a failed Play Services
 * connection leaves no LocationManager request.
 */
package pitb.lnd.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import pitb.lnd.AppTestBase;
import pitb.lnd.base.BaseLocationActivity;
import pitb.lnd.base.LNDOfficialApplication;
import pitb.lnd.stub.AndroidHost;
import pitb.lnd.util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LocationManager fixes reach the requests; LocationHelper's choice of the better fix. */
public class LocationTest extends AppTestBase {

    /**
     * fix() varies provider, time, accuracy and latitude; longitude stays fixed, so the location
     * string can be matched exactly.
     */
    private static Location fix(String provider, long time, float accuracy, double latitude) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        location.setLatitude(latitude);
        location.setLongitude(74.3587);
        return location;
    }

    @Test
    public void locationManagerFixReachesRequestAppDetails() throws Exception {
        launchToChooser();
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, System.currentTimeMillis(), 20, 31.5204));
        // The simulated fix is delivered through the looper, so the test waits for the
        // application's location string to fill.
        await(() -> !LNDOfficialApplication.getLocationString().isEmpty());
        // Only fields marked with @Expose are serialized; the location shows up as
        // "latitude,longitude".
        String appDetails = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(AppUtils.buildRequestInfo(app()));
        assertTrue(appDetails, appDetails.contains("\"location\":\"31.5204,74.3587\""));
    }

    @Test
    public void locationPermissionAskedWithCode2000StartsTrackingWhenGranted() throws Exception {
        BaseLocationActivity splash = (BaseLocationActivity) AndroidHost.launch();
        // startLocationUpdates opens the permission prompt; granting it is what creates the
        // tracker.
        splash.startLocationUpdates(splash);
        AndroidHost.answerPermissionPrompt(splash, true);
        assertNotNull(splash.locationTracker);
    }

    @Test
    public void betterFixIsNewerOrMoreAccurate() {
        LocationHelper helper = new LocationHelper(app(), 0, new LocationCallback() {
            public void onLocationFound(Location last, Location previous, String timestamp, String provider) { }
            public void onError(int errorType, ConnectionResult errorCode) { }
            public void onMessage(String message) { }
        }, 0, 0, 0, 1, 3);
        long now = 1_000_000_000L;
        // last is a gps fix at 50 m. A network fix 150 000 ms newer wins even at 900 m, and one
        // 150 000 ms older loses even at 1 m.
        Location last = fix("gps", now, 50, 1);
        Location muchNewer = fix("network", now + 150_000, 900, 2);
        assertSame(muchNewer, helper.chooseBetterLocation(muchNewer, last));
        Location muchOlder = fix("network", now - 150_000, 1, 2);
        assertSame(last, helper.chooseBetterLocation(muchOlder, last));
        // A fix 1000 ms older but more accurate, 10 m against 50 m, still wins.
        Location moreAccurate = fix("network", now - 1000, 10, 2);
        assertSame(moreAccurate, helper.chooseBetterLocation(moreAccurate, last));
        // A fix 1000 ms newer and 150 m worse (200 against 50) wins from the same provider, gps,
        // but loses from network.
        Location newerSameProviderBitWorse = fix("gps", now + 1000, 200, 2);
        assertSame(newerSameProviderBitWorse, helper.chooseBetterLocation(newerSameProviderBitWorse, last));
        Location newerOtherProviderWorse = fix("network", now + 1000, 200, 2);
        assertSame(last, helper.chooseBetterLocation(newerOtherProviderWorse, last));
        // 1000 ms newer but 250 m worse (300 against 50) loses even from the same provider.
        Location newerMuchWorse = fix("gps", now + 1000, 300, 2);
        assertSame(last, helper.chooseBetterLocation(newerMuchWorse, last));
        // With no previous fix the candidate itself is returned.
        assertSame(last, helper.chooseBetterLocation(last, null));
    }

    @Test
    public void failedPlayServicesConnectionLeavesNoListenerAfterStop() throws Exception {
        BaseLocationActivity splash = (BaseLocationActivity) launchGranted();
        splash.locationTracker.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        splash.locationTracker.stop();
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The connection failed after tracking had started with permission granted; after stop()
        // neither provider holds a request.
        assertEquals(0, shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).size()
                + shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
    }
}
