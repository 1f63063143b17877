/*
 * Startup screen: it gets the runtime permissions, checks location, automatic time and automatic
 * time zone, and then either downloads reference data from the server or reuses what an earlier
 * sync stored. Sync results come back through SyncListener and are written to the local
 * SugarRecord tables on a background task. The "sync_data" and "sync_date" preferences record that
 * a sync finished. Picking a school seeds placeholder students, checks whether a new sync is due
 * and opens the student chooser. readyToExit controls whether the back button offers to exit.
 */
package pitb.lnd.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import com.orm.SugarRecord;
import lib.ui.dialog.DialogUtil;
import pitb.lnd.R;
import pitb.lnd.adapter.SchoolAdapter;
import pitb.lnd.base.BaseLocationActivity;
import pitb.lnd.dto.parse.AppSettings;
import pitb.lnd.dto.parse.GradesList;
import pitb.lnd.dto.parse.Question;
import pitb.lnd.dto.parse.School;
import pitb.lnd.dto.parse.Student;
import pitb.lnd.dto.parse.SubjectsList;
import pitb.lnd.dto.parse.Unsent;
import pitb.lnd.dto.parse.User;
import pitb.lnd.dto.response.BaseResponse;
import pitb.lnd.dto.response.SyncResponse;
import pitb.lnd.network.ApiClient;
import pitb.lnd.network.ApiService;
import pitb.lnd.network.ServerConfig;
import pitb.lnd.network.SyncCallback;
import pitb.lnd.network.SyncListener;
import pitb.lnd.util.AppUtils;
import pitb.lnd.util.Constants;
import pitb.lnd.util.NetworkUtils;
import pitb.lnd.util.SharedPrefs;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import retrofit2.Call;

public class SplashActivity extends BaseLocationActivity implements SyncListener, EasyPermissions.PermissionCallbacks {

    private final String TAG = SplashActivity.class.getSimpleName();
    /**
     * False while a sync is running, so onBackPressed ignores back; it turns true when a sync
     * saves or fails and when the school chooser appears.
     */
    private boolean readyToExit = false;
    private ProgressBar progressBar;
    /**
     * Filled by loadSchools, sorted by name, and used by the chooser's label and spinner.
     */
    private ArrayList<School> schools;
    /**
     * The current school chooser; keeping it lets a new chooser dismiss the old one, and lets a
     * sync close it first.
     */
    private Dialog dialog;
    private AppSettings appSettings;
    /**
     * The same five permissions that hasAllPermissions checks one by one; they are requested under
     * request code 123.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Window features must be requested before setContentView, so this has to stay above that
        // call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_activity);
        progressBar = findViewById(R.id.progress_bar);
        if (Constants.debugMode && schools != null) {
            schools.size();
        }
        // Starts the chain of permissions, then device checks, then sync or school list.
        askPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * EasyPermissions calls this annotated method again once every permission asked for under 123
     * is granted, so a grant from the system dialog picks up at checkSetup; this is why
     * onPermissionsGranted is empty.
     */
    @AfterPermissionGranted(123)
    public void askPermission() {
        if (hasAllPermissions()) {
            // Already have permission, do the thing
            checkSetup();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_ask_again),
                    123, PERMISSIONS);
        }
    }

    private boolean hasAllPermissions() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA) &&
                EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO) &&
                EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE) &&
                EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // A permanently denied permission can no longer be asked for by dialog, so the user is
        // sent to the app settings; the return from there is handled in onActivityResult.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            showSettingsDialog();
            showMessage(getResources().getString(R.string.settings_permission_error), 3);
            showAlert(getResources().getString(R.string.settings_permission_error));
        } else {
            showSettingsDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the settings screen, permissions are checked again: any still missing are
        // requested, and with all of them held the checks go on.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (!hasAllPermissions()) {
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_ask_again),
                        123, PERMISSIONS);
            } else {
                checkSetup();
            }
        }
    }

    /**
     * Checks run in order: location enabled, then automatic time, then automatic time zone, and
     * test mode skips the last two. Each failed check shows a dialog that cannot be cancelled; its
     * button opens the matching system settings and finishes this activity, so the checks run
     * again on the next start.
     */
    private void checkSetup() {
        if (AppUtils.isLocationEnabled(this)) {
            startLocationUpdates(this);
            if (AppUtils.isAutoTimeEnabled(context) || Constants.testMode) {
                if (AppUtils.isAutoTimeZoneEnabled(context) || Constants.testMode) {
                    // With a network, a sync starts when none is recorded or the School table is
                    // empty; a recorded sync otherwise goes straight to the school list, with or
                    // without a network. For example, network on, sync_data true and 0 schools
                    // leads to startSync. With no network and no recorded sync, only a message is
                    // shown.
                    if (NetworkUtils.isNetworkAvailable(context)
                            && (!SharedPrefs.getBoolean(SplashActivity.this, "sync_data") || School.count(School.class) <= 0)) {
                        startSync();
                    } else if (SharedPrefs.getBoolean(SplashActivity.this, "sync_data")) {
                        continueSetup();
                    } else if (!NetworkUtils.isNetworkAvailable(context)
                            && !SharedPrefs.getBoolean(SplashActivity.this, "sync_data")) {
                        showMessage(getResources().getString(R.string.internet_not_available_try_again), 3);
                    }
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getResources().getString(R.string.enable_auto_time_zone_clock));
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.enable),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    alertDialog.show();
                }
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getResources().getString(R.string.enable_auto_time));
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.enable),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                startActivity(intent);
                                finish();
                            }
                        });
                alertDialog.show();
            }
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getResources().getString(R.string.enable_location_providers));
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.enable),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            finish();
                        }
                    });
            alertDialog.show();
        }
    }

    private void continueSetup() {
        loadSchools();
    }

    private void loadSchools() {
        checkLanguage();
        // The second argument is Sugar's order-by clause, but the list is sorted again by name
        // below, so the chooser shows it in name order.
        schools = (ArrayList<School>) School.listAll(School.class, "week");
        // With no schools stored, a message is shown and no chooser opens.
        if (schools == null || schools.isEmpty()) {
            showMessage(getResources().getString(R.string.no_school_found_call_pitb), 4);
            return;
        }
        Collections.sort(schools, new SchoolNameComparator());
        showSchoolChooser();
    }

    /**
     * A raw Comparator that casts both arguments to School. String.compareTo is case-sensitive, so
     * "Zeta" sorts before "alpha", since upper-case letters come first.
     */
    public class SchoolNameComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            School p1 = (School) o1;
            School p2 = (School) o2;
            return compareSchools(p1, p2);
        }

        public int compareSchools(School s1,
                                  School s2) {
            return s1.getSchoolName().compareTo(s2.getSchoolName());
        }
    }

    private void showSchoolChooser() {
        // Once the chooser is on screen, back may offer to exit.
        readyToExit = true;
        if (dialog != null) dialog.dismiss();
        dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_school_chooser);
        dialog.setCancelable(true);
        // Cancelling the chooser goes through onBackPressed to the exit dialog, and that dialog's
        // stay option shows the chooser again.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                onBackPressed();
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes first means only width and height change when they are
        // set after show().
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);

        final TextView tvLabel = dialog.findViewById(R.id.tv_choose_school_label);
        final Spinner spinner = dialog.findViewById(R.id.school_spinner);
        Button doneBtn = dialog.findViewById(R.id.doneBtn);
        ImageView sync = dialog.findViewById(R.id.iv_sync);

        tvLabel.setText("Choose School" + " (" + schools.size() + ")");
        spinner.setAdapter(new SchoolAdapter(this, schools));
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                School s = (School) spinner.getSelectedItem();
                AppSettings appSettings = AppSettings.first(AppSettings.class);
                // Seeding runs off the main thread; the task's onPostExecute then calls
                // proceedForSchool on the main thread with the same school.
                new StudentSeedTask(s, appSettings).execute();
            }
        });

        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new android.support.v7.app.AlertDialog.Builder(SplashActivity.this)
                        .setTitle("LND Official")
                        .setMessage("Do you really want to sync application?")
                        .setIcon(R.drawable.ic_launcher)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int whichButton) {
                                // A manual resync needs no Unsent rows and a network.
                                // clearSyncData wipes every synced table and both preferences
                                // before startSync. With unsent rows the user is sent to
                                // UnsentActivity instead.
                                if (Unsent.count(Unsent.class) <= 0) {
                                    if (NetworkUtils.isNetworkAvailable(SplashActivity.this)) {
                                        SplashActivity.this.dialog.dismiss();
                                        clearSyncData();
                                        startSync();
                                    } else {
                                        DialogUtil.warning(SplashActivity.this, getResources().getString(R.string.internet_not_available_try_again)).show();
                                    }
                                } else {
                                    startActivity(new Intent(SplashActivity.this, UnsentActivity.class));
                                    showMessage("Please clear your unsent data to sync your application!!!", 2);
                                }
                            }
                        }).setNegativeButton(getResources().getString(R.string.no), null).show();
            }
        });
    }

    /**
     * Every sync call in this class uses this activity as listener, so the response is cast to
     * SyncResponse. A true status saves the data on a background task; a false one shows the
     * server's message.
     */
    @Override
    public void onSuccess(BaseResponse response) {
        SyncResponse syncResponse = (SyncResponse) response;
        if (syncResponse.isStatus()) {
            new SyncSaveTask().execute(syncResponse);
        } else {
            AppUtils.showAlertDialog(this, getResources().getString(R.string.app_name), response.getMessage(), true);
        }
    }

    /**
     * Ends the sync state by hiding progress and allowing back, and shows the same
     * server-unavailable text whatever the cause; the response's own message is not used.
     */
    @Override
    public void onError(BaseResponse errorResponse) {
        progressBar.setVisibility(View.GONE);
        readyToExit = true;
        AppUtils.showAlertDialog(this, getResources().getString(R.string.app_name), getResources().getString(R.string.server_not_available_try_again), true);
        DialogUtil.error(this, getResources().getString(R.string.server_not_available_try_again)).show();
    }

    private void startSync() {
        progressBar.setVisibility(View.VISIBLE);
        readyToExit = false;
        // A new ApiClient is built for each sync, so it picks up the current ServerConfig.baseUrl.
        ApiService apiService = new ApiClient().getService();
        Call<SyncResponse> call;
        if (Constants.useFixedDeviceId) {
            call = apiService.sync(
                    AppUtils.getRequestHeaders(this),
                    ServerConfig.baseUrl + "sync_questions_live",
                    AppUtils.buildRequestInfo(this)
            );
        } else {
            call = apiService.sync(
                    AppUtils.getRequestHeaders(this),
                    ServerConfig.baseUrl + "sync_questions_live",
                    AppUtils.buildRequestInfo(this)
            );
        }
        // The activity is both the listener and the Context, and 10002 becomes the request code on
        // the response.
        call.enqueue(new SyncCallback<SyncResponse>(this, 10002, this));
    }

    /**
     * Runs on the background thread. AppSettings, Student and User are replaced outright.
     * Subjects, grades, schools and questions are only inserted when no row with the same key
     * exists, so a school whose emis_code is already stored keeps its old fields even if the
     * server sent new ones.
     */
    private void saveSyncData(SyncResponse syncResponse) {
        AppSettings.deleteAll(AppSettings.class);
        Student.deleteAll(Student.class);
        User.deleteAll(User.class);

        for (SubjectsList s : syncResponse.getSubjectsList()) {
            List<SubjectsList> subjectsLists = SubjectsList.find(SubjectsList.class, "subject_id=?", s.getSubjectId());
            if (subjectsLists.size() == 0) {
                s.save();
            }
        }
        // saveInTx writes the whole list in one transaction.
        SugarRecord.saveInTx(syncResponse.getAppSettings());

        for (GradesList s : syncResponse.getGradesList()) {
            List<GradesList> list = GradesList.find(GradesList.class, "grade_id=?", s.getGradeId());
            if (list.size() == 0) {
                s.save();
            }
        }

        for (School s : syncResponse.getSchoolList()) {
            List<School> list = School.find(School.class, "emis_code=?", s.getEmisCode());
            if (list.size() == 0) {
                s.save();
            }
        }

        for (Question s : syncResponse.getQuestions()) {
            // A question's key is the triple of emis_code, student_no and question_order.
            List<Question> list = Question.find(Question.class, "emis_code=? and student_no=? and question_order=?",
                    s.getEmisCode(), s.getStudentNo(), s.getQuestionOrder());
            if (list.size() == 0) {
                s.save();
            }
        }
        SugarRecord.saveInTx(syncResponse.getUser());
    }

    /**
     * Clears every student, then creates one placeholder per configured student, numbered from 1.
     * With a total of 30, ids "1" to "30" are named "Student 1" to "Student 30", not filled and
     * not sent, all under the chosen school's id. A null school or settings leaves the table
     * empty.
     */
    private void seedStudents(School s, AppSettings appSettings) {
        Student.deleteAll(Student.class);
        if (s != null && appSettings != null) {
            for (int i = 1; i <= appSettings.getTotalStudentsNo(); i++) {
                Student student = new Student();
                student.setStudentId(String.valueOf(i));
                student.setSchoolId(s.getSchoolId());
                student.setStudentName("Student " + i);
                student.setFilled(false);
                student.setSent(false);
                student.save();
            }
        }
    }

    /**
     * With no AppSettings row nothing happens. When a sync is due, unsent data sends the user to
     * UnsentActivity; otherwise a network starts a sync and no network shows an alert. When no
     * sync is due, a school marked visited (1) is refused and any other opens the student chooser.
     */
    private void proceedForSchool(School s) {
        appSettings = AppSettings.first(AppSettings.class);
        if (appSettings != null) {
            if (isSyncDue(appSettings)) {
                if (Unsent.count(Unsent.class) > 0) {
                    DialogUtil.errorWithDuration(this, "Send your unsent data first!!!", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(SplashActivity.this, UnsentActivity.class));
                } else {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        DialogUtil.errorWithDuration(this, "Your next sync date is due. Syncing your application!!!", Toast.LENGTH_LONG).show();
                        if (dialog != null) dialog.dismiss();
                        startSync();
                    } else if (!NetworkUtils.isNetworkAvailable(this)) {
                        if (dialog != null) dialog.dismiss();
                        AppUtils.showAlertDialog(this,
                                getResources().getString(R.string.app_name), "Please connect your phone with internet to sync your application to proceed!!!", true);
                    }
                }
            } else {
                if (s.getIsVisited() == 1) {
                    showMessage("You have already visited " + s.getSchoolName() + "(" + s.getEmisCode() + ") school.", 2);
                } else {
                    openStudentChooser(s);
                }
            }
        }
    }

    /**
     * Due (true) when no sync date is stored, when the stored date falls in a different month from
     * today (this also wipes local data through clearSyncData), or when today is after the
     * server's next sync date and the stored date is not today. Failing to parse the next sync
     * date also counts as due. For example, a sync stored late in one month is due on the first of
     * the next month, even before the next sync date.
     */
    private boolean isSyncDue(AppSettings appSettings) {
        try {
            // SimpleDateFormat throws ParseException for text that does not match the pattern; the
            // catch below then falls through to true.
            Date nextSyncDate = new SimpleDateFormat("yyyy-MM-dd").parse(appSettings.getNextSyncDate());
            String syncDate = SharedPrefs.getString(this, "sync_date");
            if (syncDate == null || syncDate.isEmpty()) {
                return true;
            } else {
                Date savedDate = AppUtils.parseDate(syncDate, "yyyy-MM-dd");
                Date currentDate = AppUtils.parseDate(AppUtils.getCurrentDate(), "yyyy-MM-dd");
                Calendar cal1 = Calendar.getInstance();
                Calendar cal2 = Calendar.getInstance();
                cal1.setTime(savedDate);
                cal2.setTime(currentDate);

                if (savedDate != null && currentDate != null) {
                    if (cal1.get(Calendar.MONTH) != cal2.get(Calendar.MONTH)) {
                        clearSyncData();
                        return true;
                    }
                }
                // Both dates are parsed with the day-only pattern, so equals here means the same
                // calendar day.
                if (savedDate.equals(currentDate)) {
                    return false;
                } else if (currentDate.after(nextSyncDate)) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    private void openStudentChooser(School s) {
        DialogUtil.success(context, "School Selected : " + s.getSchoolName().toUpperCase(), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(context, StudentChooserActivity.class);
        Bundle bundle = new Bundle();
        // The School goes to the next screen as a Serializable extra under "data_school"; finish()
        // keeps back from coming here.
        bundle.putSerializable("data_school", s);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never closes this screen directly; while a sync runs it
        // does nothing at all.
        if (readyToExit) {
            showExitDialog(getResources().getString(R.string.exit_application), getResources().getString(R.string.do_want_to_exit));
        }
    }

    private void showExitDialog(String title, String msg) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            if (title != null) alert.setTitle(title);

            alert.setMessage(msg);

            // The positive button carries the btn_no text and reopens the chooser; the negative
            // one carries btn_yes and finishes.
            alert.setPositiveButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    showSchoolChooser();
                }
            });

            alert.setNegativeButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    exitIfNotFinishing();
                }
            });

            alert.setCancelable(false);
            alert.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void exitIfNotFinishing() {
        // Skips finish() when the activity is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Resetting both preferences makes checkSetup treat the app as never synced. Every synced
     * table and Student is wiped, but Unsent is left alone, so callers first make sure it is
     * empty.
     */
    private void clearSyncData() {
        SharedPrefs.putBoolean(SplashActivity.this, false, "sync_data");
        SharedPrefs.putString(SplashActivity.this, "", "sync_date");
        SubjectsList.deleteAll(SubjectsList.class);
        AppSettings.deleteAll(AppSettings.class);
        GradesList.deleteAll(GradesList.class);
        Question.deleteAll(Question.class);
        Student.deleteAll(Student.class);
        School.deleteAll(School.class);
        User.deleteAll(User.class);
    }

    /**
     * Seeds students in the background; proceedForSchool must run in onPostExecute, on the main
     * thread, because it shows dialogs and starts activities.
     */
    class StudentSeedTask extends AsyncTask<Void, Void, Void> {
        private School s;
        private AppSettings appSettings;

        public StudentSeedTask(School school, AppSettings appSettings) {
            this.s = school;
            this.appSettings = appSettings;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            seedStudents(s, appSettings);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            proceedForSchool(s);
        }
    }


    /**
     * Only params[0] is saved.
     */
    class SyncSaveTask extends AsyncTask<SyncResponse, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(SyncResponse... params) {
            saveSyncData(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            readyToExit = true;
            // Sync is marked done with today's date only after saving completes, so if the save is
            // cut short, sync_data stays false and the next launch syncs again.
            SharedPrefs.putBoolean(SplashActivity.this, true, "sync_data");
            SharedPrefs.putString(SplashActivity.this, AppUtils.getCurrentDate(), "sync_date");
            continueSetup();
        }
    }
}
