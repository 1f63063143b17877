/*
 * Static helpers used across the app for dialogs, request metadata, encoding, dates and device
 * checks. getRequestHeaders and buildRequestInfo build what network calls send. They read
 * Constants, the stored User and the application's location string, and choose between a fixed
 * device id and the phone's own id. The date helpers format the current local time with fixed
 * patterns, and parseDate turns strings back into dates. The settings checks read system time,
 * time zone and location state, so callers can require them before proceeding.
 */
package pitb.lnd.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import pitb.lnd.R;
import pitb.lnd.base.LNDOfficialApplication;
import pitb.lnd.dto.parse.User;
import pitb.lnd.dto.request.AppDetail;

public class AppUtils {
    final static String TAG = AppUtils.class.getSimpleName();

    /**
     * The OK button always finishes the given activity. When isCancelable is true, back or an
     * outside tap only dismisses the dialog and leaves the activity open.
     */
    public static void showAlertDialog(final Activity activity, String title, String message, boolean isCancelable){
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(isCancelable);
        alertDialog.setButton(activity.getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Each call returns a new map with two entries. "Connection: close" asks the server to close
     * the connection after each response.
     */
    public static Map<String,String> getRequestHeaders(Context context){
        Map<String, String> headers = new HashMap<>();
        headers.put("input_type_local", Constants.inputTypeLocal);
        headers.put("Connection", "close");

        return headers;
    }

    /**
     * The user id is set only when a User row exists with a non-zero id; otherwise the field keeps
     * the AppDetail default. The device id comes from Constants.fixedDeviceId when
     * useFixedDeviceId is set, and from getDeviceId otherwise.
     */
    public static AppDetail buildRequestInfo(Context context) {
        AppDetail appInfo = new AppDetail();

        appInfo.setAppVersion("4.2.1");
        appInfo.setDateTime(getCurrentDateTime());

        if(Constants.useFixedDeviceId){
            appInfo.setImeiNumber(Constants.fixedDeviceId);
        }else{
            appInfo.setImeiNumber(getDeviceId(context));
        }

        User user = User.first(User.class);
        if(user != null && user.getUserId() != 0) {
            appInfo.setUserId(String.valueOf(user.getUserId()));
        }

        appInfo.setLocation(LNDOfficialApplication.getLocationString());
        appInfo.setSource(Constants.platform);

        return appInfo;
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect. Base64.DEFAULT wraps its output
     * with line breaks.
     */
    public static String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        String base64 = Base64.encodeToString(byteArray, Base64.DEFAULT);

        return base64;
    }

    /**
     * Uses the device's default time zone and a 24-hour clock, giving a 19-character string of
     * date and time separated by a space.
     */
    public static String getCurrentDateTime(){
        SimpleDateFormat sdf     = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate = new Date();

        return sdf.format(currentDate);
    }

    public static String getCurrentDate(){
        SimpleDateFormat sdf     = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = new Date();

        return sdf.format(currentDate);
    }

    /**
     * A string that does not parse, including null, is logged and returns null. The pattern is
     * compiled before the try, so a malformed pattern throws to the caller.
     */
    public static Date parseDate(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date parsedDate = null;

        try {
            parsedDate = format.parse(date);
        } catch (Exception e) {
            DebugHelper.logDebugException(e);
        }

        return parsedDate;
    }

    public static void hideKeyboard(Activity activity){
        // With no focused view there is no window token to use, so nothing happens.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        String deviceId = null;

        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            deviceId = telephonyManager.getDeviceId();
        }

        if(deviceId == null || deviceId.length() == 0){
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return deviceId;
    }

    public static boolean isAutoTimeEnabled(Context context) {
        boolean enabled = false;

        // From API 17 these settings live in Settings.Global, and older versions read
        // Settings.System. The value must be 1, and a missing setting counts as 0; the time zone
        // has its own check, isAutoTimeZoneEnabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            enabled = (Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AUTO_TIME, 0) == 1);
        } else {
            enabled = (Settings.System.getInt(context.getContentResolver(),
                    Settings.Global.AUTO_TIME, 0) == 1);
        }
        return enabled;
    }

    public static boolean isLocationEnabled(Context context) {
        // The result is true only when both the GPS and network providers are on; either one alone
        // gives false.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean location;

        if(gps_enabled && network_enabled){
            location = true;
        }else {
            location = false;
        }

        return location;
    }

    public static boolean isAutoTimeZoneEnabled(Context context) {
        // Reads the time zone setting by the same rule as isAutoTimeEnabled: 1 means enabled, and
        // a missing value counts as 0.
        boolean enabled = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            enabled = (Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AUTO_TIME_ZONE, 0) == 1);
        } else {
            enabled = (Settings.System.getInt(context.getContentResolver(),
                    Settings.Global.AUTO_TIME_ZONE, 0) == 1);
        }
        return enabled;
    }

    public static void showLanguageDialog(final Context context, final Activity activity, DialogInterface.OnClickListener englishClickListener, DialogInterface.OnClickListener urduClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The dialog cannot be cancelled, so it closes only through one of its two buttons: the
        // positive one runs englishClickListener, the negative one urduClickListener.
        builder.setCancelable(false);
        builder.setMessage("Select language \u0632\u0628\u0627\u0646 \u0645\u0646\u062A\u062E\u0628 \u06A9\u0631\u06CC\u06BA");

        builder.setPositiveButton("English", englishClickListener);
        builder.setNegativeButton("\u0627\u0631\u062F\u0648", urduClickListener);

        builder.show();
    }


}
