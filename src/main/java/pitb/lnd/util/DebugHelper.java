/*
 * Writes log messages at error level with a "Data = " prefix, and prints stack traces for
 * exceptions. Output is produced only while loggingEnabled is true.
 */
package pitb.lnd.util;

import android.util.Log;

public class DebugHelper {

    private static boolean loggingEnabled = true;
    private static boolean verboseTrace = true;

    public static void logException(String source, Exception e) {
        logExceptionDetails(source, e, true);
    }

    public static void logExceptionDetails(String source, Exception e, boolean isVerboseTraceEnabled) {
        if (loggingEnabled) {
            logMessage(source, "Exception = " + e.toString());
            e.printStackTrace();
        }
    }

    public static void logDebugException(Exception e) {
        logExceptionDetails("DebugHelper", e, false);
    }

    public static void logMessage(String tag, String message) {
        if (loggingEnabled) {
            // Concatenating with "" turns a null tag into the text "null".
            Log.e("" + tag, "Data = " + message);
        }
    }
}
