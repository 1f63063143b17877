/*
 * Application entry point. It loads a native library and fills the server base URL and a local
 * input-type constant from native methods, then starts Sugar ORM and ACRA crash reporting. It also
 * keeps itself and the latest location fix in static fields for app-wide access.
 */
package pitb.lnd.base;

import android.app.Application;
import android.location.Location;

import com.orm.SugarContext;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import pitb.lnd.R;
import pitb.lnd.network.ServerConfig;
import pitb.lnd.util.Constants;

/**
 * Crash reports carry the listed fields and the user sees a toast. The socket timeout is 300000
 * ms, which is five minutes.
 */
@ReportsCrashes(
        customReportContent = {ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA, ReportField.AVAILABLE_MEM_SIZE, ReportField.TOTAL_MEM_SIZE, ReportField.BUILD_CONFIG, ReportField.REPORT_ID, ReportField.USER_APP_START_DATE, ReportField.BRAND, ReportField.INSTALLATION_ID, ReportField.STACK_TRACE, ReportField.LOGCAT},
        formUri = "https://reports.example/ajax/crash_reporting",
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text,
        socketTimeout = 300000)

public class LNDOfficialApplication extends Application {
    public static final String TAG = LNDOfficialApplication.class.getSimpleName();
    public static Location currentLocation;
    public static LNDOfficialApplication instance;

    static {
        // Runs when the class loads, before onCreate, so link and head can be called there.
        System.loadLibrary("native-lib");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The native values are set first. Any exception skips the remaining steps, so a failing
        // native call also leaves Sugar and ACRA uninitialised.
        try {
            instance = this;
            ServerConfig.baseUrl =  link();
            Constants.inputTypeLocal = head();
            SugarContext.init(this);
            ACRA.init(this);
        } catch (Exception e) {

        }
    }

    public static native String link();

    public native static String head();

    public static String getLocationString() {
        // Example: latitude 31.5 and longitude 74.3 give "31.5,74.3". With no fix the result is an
        // empty string.
        if (currentLocation != null) {
            return (String.valueOf(currentLocation.getLatitude())) + "," + (String.valueOf(currentLocation.getLongitude()));
        }
        return "";
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Closes the Sugar ORM context opened in onCreate.
        SugarContext.terminate();
    }
}
