/*
 * Builds toasts and an alert dialog but never shows them, so nothing appears until the caller
 * calls show() on the result. success and errorWithDuration take the caller's duration, while
 * warning and error always use the long one.
 */
package lib.ui.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

/**
 * Toasts for success, warning and error messages, and a plain alert dialog with an OK button.
 * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
 */
public class DialogUtil {

    public static Toast success(Context context, String message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast warning(Context context, String message) {
        return Toast.makeText(context, message, Toast.LENGTH_LONG);
    }

    public static Toast error(Context context, String message) {
        return errorWithDuration(context, message, Toast.LENGTH_LONG);
    }

    public static Toast errorWithDuration(Context context, String message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    /**
     * The OK button has no listener of its own, so tapping it only closes the dialog.
     */
    public static AlertDialog createAlertDialog(Context context, String message) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
