/*
 * Base screen for the app's activities. On creation it stores itself as the context and caches the
 * screen size in pixels. It then offers shared helpers: toasts, a blocking alert that closes the
 * task, a non-cancellable progress spinner, and a reusable dialog that leads to the app's system
 * settings page. Helpers that use the context or the screen size rely on onCreate having run
 * first.
 */
package pitb.lnd.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.widget.Toast;

import lib.ui.dialog.DialogUtil;
import pitb.lnd.R;
import pitb.lnd.util.AppUtils;
import pitb.lnd.util.SharedPrefs;
import pub.devrel.easypermissions.AppSettingsDialog;

public class BaseActivity extends AppCompatActivity {
    protected Context context;
    /**
     * Evaluated per instance, so it holds the name of the runtime subclass, not BaseActivity.
     */
    protected String className = this.getClass().getName();
    /**
     * Built once by showSettingsDialog and reused on later calls.
     */
    private AlertDialog alertDialog;
    /**
     * Public so callers can dismiss it. Each showProgress call overwrites the reference.
     */
    public ProgressDialog progressDialog;

    /**
     * Pixel size of the default display, read once in onCreate.
     */
    public int displayWidth, displayHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything else so that helpers such as showProgress have a context to use.
        this.context = this;
        loadDisplayMetrics();
    }

    private void loadDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        displayHeight = displayMetrics.heightPixels;
        displayWidth = displayMetrics.widthPixels;
    }

    /**
     * type picks a success (1), warning (2), error (3) or plain (4) toast. Any other value shows
     * nothing, and failures are only printed.
     */
    public void showMessage(String message, int type) {
        try {
            switch (type) {
                case 1:
                    DialogUtil.success(this, message, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    DialogUtil.warning(this, message).show();
                    break;
                case 3:
                    DialogUtil.error(this, message).show();
                    break;
                case 4:
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so OK is the only way out. OK hides the keyboard before
        // finishing every activity of the task.
        builder.setMessage(message).setCancelable(false).setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.hideKeyboard(BaseActivity.this);
                ActivityCompat.finishAffinity(BaseActivity.this);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so the caller must dismiss
     * progressDialog when the work ends.
     */
    public void showProgress(String message) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void checkLanguage() {
        SharedPrefs.getString(this, "lang").equals("ur");
    }

    public void showSettingsDialog() {
        try {
            // The dialog is built only on the first call. Later calls show the same one again only
            // if it is hidden, so repeated calls never stack dialogs.
            if (alertDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.rationale_ask_again))
                        .setCancelable(false)
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Cancel closes only this activity, not the whole task.
                                        finish();
                                    }
                                })
                        .setPositiveButton(getString(R.string.setting),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Opens this app's details page in system settings, under
                                        // EasyPermissions' settings request code.
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivityForResult(intent, AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE);
                                    }
                                });
                alertDialog = builder.create();
                alertDialog.show();
            } else if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
        } catch (Exception e) {
            // Any failure while building or showing the dialog is only printed.
            e.printStackTrace();
        }
    }
}
