/*
 * Holds the app's global mutable settings: device-id and mode flags, theme color, platform tag and
 * header value.
 */
package pitb.lnd.util;

public class Constants {
    public static boolean useFixedDeviceId;
    public static boolean debugMode;
    public static boolean testMode;

    public static String fixedDeviceId = "";
    public static String themeColor = "#15A7E0";
    public static String platform = "android";
    public static String inputTypeLocal = "";

}
