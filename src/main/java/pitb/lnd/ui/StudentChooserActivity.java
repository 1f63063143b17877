/*
 * Shows one school's students in a grid, lets the user open a test capture for each student in
 * order, gathers the results that arrive over the event bus, and submits them as one payload.
 * onCreate builds a SchoolInfo from the School passed in the intent. onResume loads settings and
 * students and registers for three event channels, and onEvent then fills schoolTest and
 * conductedTest as results come in. Tapping the finish layout confirms, builds the payload, and
 * either posts it or stores it as an Unsent record; both paths mark the school visited, clear
 * students and reopen the splash screen. The sync menu item replaces the stored reference data in
 * a background task.
 */
package pitb.lnd.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import lib.ui.dialog.DialogUtil;
import pitb.lnd.R;
import pitb.lnd.adapter.StudentAdapter;
import pitb.lnd.base.BaseActivity;
import pitb.lnd.dto.parse.AppSettings;
import pitb.lnd.dto.parse.GradesList;
import pitb.lnd.dto.parse.Question;
import pitb.lnd.dto.parse.School;
import pitb.lnd.dto.parse.Student;
import pitb.lnd.dto.parse.SubjectsList;
import pitb.lnd.dto.parse.Unsent;
import pitb.lnd.dto.parse.User;
import pitb.lnd.dto.request.RequestPayload;
import pitb.lnd.dto.request.SchoolInfo;
import pitb.lnd.dto.request.StudentRecord;
import pitb.lnd.dto.request.SubmissionPayload;
import pitb.lnd.dto.response.BaseResponse;
import pitb.lnd.dto.response.SyncResponse;
import pitb.lnd.event.ChannelListener;
import pitb.lnd.event.EventBus;
import pitb.lnd.event.EventChannel;
import pitb.lnd.event.EventType;
import pitb.lnd.network.ApiClient;
import pitb.lnd.network.ApiService;
import pitb.lnd.network.ServerConfig;
import pitb.lnd.network.SyncCallback;
import pitb.lnd.network.SyncListener;
import pitb.lnd.util.AppUtils;
import pitb.lnd.util.Constants;
import pitb.lnd.util.NetworkUtils;
import pitb.lnd.util.SharedPrefs;
import retrofit2.Call;

public class StudentChooserActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        ChannelListener,
        SyncListener {

    private GridView gridView;
    private AppSettings appSettings;
    private List<Student> students;
    private StudentAdapter adapter;
    private School school;
    /**
     * Collects each StudentRecord received on DATA_TRANSFER. It is created only when a School
     * arrives in the intent, so it stays null otherwise.
     */
    private SchoolInfo schoolTest;
    /**
     * Accumulates the whole submission: the image, audio and anti-cheating picture from events,
     * then the RequestPayload attached by buildTestSubmission just before it is sent or saved.
     */
    private SubmissionPayload conductedTest;
    private LinearLayout finishLayout;
    private final String logTag = StudentChooserActivity.class.getSimpleName();
    /**
     * Request code for the overlay-permission settings screen, matched again in onActivityResult.
     */
    private final int requestCode = 101;

    public StudentChooserActivity() {
        // Built at construction so event handlers can write into it before any submission payload
        // exists.
        conductedTest = new SubmissionPayload();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole test session on this screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //hide the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.student_chooser);
        setupActionBar();

        // Settings.canDrawOverlays exists only from API 23, hence the version check here and
        // inside the method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestOverlayPermission(this);

        finishLayout = findViewById(R.id.ll_finish);
        finishLayout.setOnClickListener(this);

        // Reads the school chosen on the previous screen. Without this extra, school and
        // schoolTest stay null and hasTestedStudent later blocks submission.
        if (getIntent() != null && getIntent().getExtras() != null) {
            school = (School) getIntent().getExtras().getSerializable("data_school");
        }

        if (school != null) {
            schoolTest = new SchoolInfo();
            schoolTest.setStudents(new ArrayList<StudentRecord>());
            schoolTest.setSchoolId(school.getSchoolId());
            // The school name and EMIS code are copied together and only when the EMIS code is
            // present; otherwise both stay unset on schoolTest.
            if (school.getEmisCode() != null) {
                schoolTest.setEmisCode(school.getEmisCode());
                schoolTest.setSchoolName(school.getSchoolName());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings and students are reloaded on every resume, so the grid reflects records changed
        // while another screen was in front.
        appSettings = AppSettings.first(AppSettings.class);
        students = Student.listAll(Student.class);
        // A missing settings row or a total of zero students shows a message and leaves the grid
        // without an adapter, so no student can be tapped.
        if (appSettings == null || appSettings.getTotalStudentsNo() == 0) {
            showMessage(getResources().getString(R.string.no_students), 4);
        } else {
            initGridView();
        }

        // Results from the capture screens arrive on these three channels and are handled in
        // onEvent.
        EventBus.getInstance().register(this, EventChannel.DATA_TRANSFER);
        EventBus.getInstance().register(this, EventChannel.IMAGE_TRANSFER);
        EventBus.getInstance().register(this, EventChannel.ANTI_CHEATING_IMAGE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this, EventChannel.DATA_TRANSFER);
        EventBus.getInstance().unregister(this, EventChannel.IMAGE_TRANSFER);
        EventBus.getInstance().unregister(this, EventChannel.ANTI_CHEATING_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the overlay settings screen checks the permission again, so that screen
        // reopens until the permission is granted.
        if (requestCode == this.requestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestOverlayPermission(this);
            }
        }
    }

    private void initGridView() {
        gridView = findViewById(R.id.gridView);
        gridView.setOnItemClickListener(this);

        // A new adapter is built over the list loaded in onResume each time the grid is
        // initialised.
        adapter = new StudentAdapter(this, students);
        gridView.setAdapter(adapter);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_finish) {
            confirmSubmit();
        }
    }

    private void setupActionBar() {
        // Color.parseColor throws if Constants.themeColor is not a valid colour string.
        ColorDrawable cd = new ColorDrawable(Color.parseColor(Constants.themeColor));
        getSupportActionBar().setBackgroundDrawable(cd);
        String title = getResources().getString(R.string.title_actionbar).toUpperCase();
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setIcon(R.drawable.header_icon);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sync:
                new AlertDialog.Builder(this)
                        .setTitle("LND Official")
                        .setMessage("Do you really want to sync application?")
                        .setIcon(R.drawable.ic_launcher)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Sync goes ahead only when no Unsent record is stored and the
                                // network is available; otherwise the user is told which condition
                                // failed.
                                if (Unsent.count(Unsent.class) <= 0) {
                                    if (NetworkUtils.isNetworkAvailable(StudentChooserActivity.this))
                                        syncData();
                                    else
                                        DialogUtil.createAlertDialog(StudentChooserActivity.this, getResources().getString(R.string.internet_not_available_try_again)).show();
                                } else
                                    showMessage("Please clear your unsent data to sync your application!!!", 2);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), null).show();
                return true;
            case R.id.unsent:
                // The unsent screen opens only when at least one Unsent record exists.
                if (Unsent.count(Unsent.class) > 0) {
                    startActivity(new Intent(this, UnsentActivity.class));
                } else
                    showMessage(getResources().getString(R.string.no_unsent_data), 2);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
        // Counts the students already marked filled and refuses any tapped position above that
        // count, so tests are taken in grid order. Example: with 2 filled students, positions 0 to
        // 2 pass and position 3 shows the order message. Of the allowed positions, an unsent and
        // unfilled student opens capture, an unsent filled one reports that the test was taken,
        // and a sent student gets no response.
        if (position > Student.find(Student.class, "is_filled=?", String.valueOf(1)).size()) {
            showMessage("Please select students in order from 1 to " + appSettings.getTotalStudentsNo() + ".", 2);
        } else if (!students.get(position).isSent() && !students.get(position).isFilled()) {
            openPictureCapture(position);
        } else if (!students.get(position).isSent() && students.get(position).isFilled()) {
            showMessage("Student " + (position + 1) + " test already taken!!!", 2);
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(getResources().getString(R.string.do_you_want_to_exit));
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.btn_yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.btn_no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }

    private void syncData() {
        // This progress dialog is dismissed in onSuccess, in onError, or after SyncTask finishes.
        showProgress("Syncing...");
        ApiService apiService = new ApiClient().getService();
        // The request carries the headers and request info built by AppUtils. Its result reaches
        // this activity's onSuccess or onError through SyncCallback.
        Call<SyncResponse> syncResponseCall = Constants.useFixedDeviceId ?
                apiService.sync(AppUtils.getRequestHeaders(this), ServerConfig.baseUrl + "sync_questions_live", AppUtils.buildRequestInfo(this)) :
                apiService.sync(AppUtils.getRequestHeaders(this), ServerConfig.baseUrl + "sync_questions_live", AppUtils.buildRequestInfo(this));
        syncResponseCall.enqueue(new SyncCallback<>(this, 10002, this));
    }

    @Override
    public void onSuccess(BaseResponse baseResponse) {
        // The cast holds because this activity is the listener only for the sync call; submission
        // uses its own anonymous listener.
        SyncResponse syncResponse = (SyncResponse) baseResponse;
        if (syncResponse.isStatus()) {
            // Storage replacement runs off the main thread, and the progress dialog stays up until
            // SyncTask's onPostExecute.
            new SyncTask().execute(syncResponse);
        } else {
            if (progressDialog != null) progressDialog.dismiss();
            showMessage(baseResponse.getMessage(), 2);
            // A 404 status code sets the sync_data preference and closes every activity in the
            // task through finishAffinity.
            if (baseResponse.getStatusCode() == 404L) {
                SharedPrefs.putBoolean(this, true, "sync_data");
                finishAffinity();
            }
        }
    }

    @Override
    public void onError(BaseResponse baseResponse) {
        if (progressDialog != null) progressDialog.dismiss();
        Log.e(logTag, baseResponse.getMessage());
        showMessage(baseResponse.getMessage(), 3);
    }

    private void replaceSyncData(SyncResponse syncResponse) {
        // Deletes run first so the saved lists fully replace the old rows instead of merging with
        // them.
        SubjectsList.deleteAll(SubjectsList.class);
        AppSettings.deleteAll(AppSettings.class);
        GradesList.deleteAll(GradesList.class);
        Question.deleteAll(Question.class);
        Student.deleteAll(Student.class);
        School.deleteAll(School.class);
        User.deleteAll(User.class);

        AppSettings.saveInTx(syncResponse.getSubjectsList());
        AppSettings.saveInTx(syncResponse.getAppSettings());
        AppSettings.saveInTx(syncResponse.getGradesList());
        AppSettings.saveInTx(syncResponse.getSchoolList());
        AppSettings.saveInTx(syncResponse.getQuestions());
        AppSettings.saveInTx(syncResponse.getUser());
    }

    /**
     * Runs replaceSyncData on a background thread. Afterwards, on the main thread, it dismisses
     * progress and restarts from the splash screen.
     */
    private class SyncTask extends AsyncTask<SyncResponse, Void, Void> {
        @Override
        protected Void doInBackground(SyncResponse... params) {
            // onSuccess passes exactly one response, so only params[0] is read.
            replaceSyncData(params[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null) progressDialog.dismiss();
            goToSplash();
        }
    }

    /**
     * finish removes this screen, so going back from the splash screen does not return here.
     */
    private void goToSplash() {
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    public void onEvent(EventChannel channel, EventType event, Bundle data) {
        // Each channel accepts only its matching event type with a non-null bundle; every other
        // combination is ignored.
        switch (channel) {
            case DATA_TRANSFER:
                if (event == EventType.DATA_TRANSFER && data != null) {
                    //Receive the submitted student record
                    StudentRecord student = (StudentRecord) data.getSerializable("data_student");
                    String audio = data.getString("anti_cheating_audio");

                    if (student != null) {
                        Log.e("student", student.toString());
                        //Add the student to the school's list
                        schoolTest.getStudents().add(student);
                        conductedTest.setAudio(audio == null ? "" : audio);
                    }
                }
                break;

            case IMAGE_TRANSFER:
                if (event == EventType.DATA_IMAGE && data != null) {
                    Student s = (Student) data.getSerializable("data_image");
                    // Only the first image received is kept; later images are ignored while one is
                    // already set.
                    if (conductedTest.getImage() == null || conductedTest.getImage().length() == 0)
                        conductedTest.setImage(s.getStudentImage());
                }
                break;

            case ANTI_CHEATING_IMAGE:
                if (event == EventType.DATA_ANTI_CHEATING_IMAGE && data != null) {
                    String antiCheatingPic = data.getString("anti_cheating_image");
                    // A null picture is stored as an empty string, and each new event replaces the
                    // previous picture.
                    conductedTest.setAntiCheatingImg(antiCheatingPic == null ? "" : antiCheatingPic);
                }
                break;
        }
    }

    private boolean hasTestedStudent() {
        // A null or empty student list shows an alert and returns false, so confirmSubmit shows no
        // confirmation.
        if (schoolTest == null || schoolTest.getStudents() == null || schoolTest.getStudents().size() == 0) {
            DialogUtil.createAlertDialog(this, "Please take test of at least one student to complete the survey!!!")
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Posts conductedTest, which buildTestSubmission must fill first. The finish layout's
     * listener, removed in confirmSubmit, is restored in both callbacks so the layout can be
     * tapped again.
     */
    private synchronized void submitConductedTest() {
        try {
            ApiService apiService = new ApiClient().getService();
            //POST API call
            Call<BaseResponse> call = Constants.useFixedDeviceId ?
                    apiService.postConductedTest(AppUtils.getRequestHeaders(context), ServerConfig.baseUrl + "save_answers_live", conductedTest) :
                    apiService.postConductedTest(AppUtils.getRequestHeaders(context), ServerConfig.baseUrl + "save_answers_live", conductedTest);
            call.enqueue(new SyncCallback<>(new SyncListener() {
                @Override
                public void onSuccess(BaseResponse baseResponse) {
                    finishLayout.setOnClickListener(StudentChooserActivity.this);
                    // A non-blank next sync date from the server is stored on the first
                    // AppSettings row, even when the submission status is false.
                    if (baseResponse.getNextSyncDate() != null && baseResponse.getNextSyncDate().trim().length() > 0) {

                        AppSettings appSettings = AppSettings.first(AppSettings.class);
                        if (appSettings != null) {
                            appSettings.setNextSyncDate(baseResponse.getNextSyncDate());
                            appSettings.save();
                        }
                    }

                    if (progressDialog != null) progressDialog.dismiss();
                    if (baseResponse.isStatus()) {
                        showMessage(baseResponse.getMessage(), 1);
                        //Get and update the school visited
                        School school = School.find(School.class, "school_id=?", StudentChooserActivity.this.school.getSchoolId()).get(0);
                        school.setIsVisited(1);
                        school.save();

                        // Student rows are cleared only on a true status. On a false status they
                        // stay, and the user can submit again.
                        Student.deleteAll(Student.class);

                        reopenSplash();
                    } else
                        showMessage(baseResponse.getMessage(), 2);
                }

                @Override
                public void onError(BaseResponse baseResponse) {
                    finishLayout.setOnClickListener(StudentChooserActivity.this);
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    // A failed request falls back to storing the payload as Unsent, the same path
                    // used when there is no network.
                    saveUnsentLocally();
                    showMessage(getResources().getString(R.string.server_not_available_try_again), 3);
                }
            }, 10000, context));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Wraps the current request info and the collected schoolTest in a RequestPayload and attaches
     * it to conductedTest. saveUnsentLocally reads the school name and EMIS code back from it, so
     * this must run first.
     */
    private void buildTestSubmission() {

        RequestPayload payload = new RequestPayload();
        payload.setAppDetail(AppUtils.buildRequestInfo(this));
        payload.setSchool(schoolTest);
        conductedTest.setData(payload);
    }

    private void reopenSplash() {
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    /**
     * Serialises conductedTest with Gson into an Unsent record holding the submit URL, current
     * time, school name and EMIS code. It then marks the school visited and clears students,
     * exactly as a successful submission does.
     */
    private void saveUnsentLocally() {
        Unsent unsent = new Unsent();
        if (Constants.useFixedDeviceId) {
            unsent.setSubmitUrl(ServerConfig.baseUrl + "save_answers_live");
        } else {
            unsent.setSubmitUrl(ServerConfig.baseUrl + "save_answers_live");
        }
        String json = new Gson().toJson(conductedTest);
        unsent.setJsonData(json);
        unsent.setDateTime(AppUtils.getCurrentDateTime());
        // getData is set only by buildTestSubmission, so this line depends on that call having
        // run.
        unsent.setTag(conductedTest.getData().getSchool().getSchoolName());
        unsent.setTagEMIS(conductedTest.getData().getSchool().getEmisCode());
        unsent.save();

        //Get and update the school visited
        School school = School.find(School.class, "school_id=?", this.school.getSchoolId()).get(0);
        school.setIsVisited(1);
        school.save();

        Student.deleteAll(Student.class);
        // The splash screen is started before the progress dialog is dismissed.
        reopenSplash();
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * Opens the system overlay-permission screen for this package when overlay drawing is not yet
     * allowed. The return comes back through onActivityResult with requestCode.
     */
    public void requestOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                startActivityForResult(intent, this.requestCode);
            }
        }
    }

    private void confirmSubmit() {

        if (hasTestedStudent()) {
            new AlertDialog.Builder(StudentChooserActivity.this)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage("Do you really want to submit the conducted test?")
                    .setIcon(R.drawable.ic_launcher)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Removing the click listener prevents a second submission while this
                            // one is in flight; both network callbacks restore it.
                            finishLayout.setOnClickListener(null);
                            dialog.dismiss();
                            showProgress("Submitting your conducted school test...");

                            // The payload is built before the network check because both branches
                            // need it: one posts it, the other stores it.
                            buildTestSubmission();
                            if (NetworkUtils.isNetworkAvailable(StudentChooserActivity.this)) {
                                submitConductedTest();
                            } else {
                                saveUnsentLocally();
                                showMessage(getResources().getString(R.string.data_saved_locally), 2);
                            }
                        }
                    }).setNegativeButton(android.R.string.no, null).show();
        }
    }

    /**
     * startActivity returns no result here; data for the submission comes back through onEvent
     * instead.
     */
    private void openPictureCapture(int position) {
        Intent intent = new Intent(this, PictureCaptureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data_student", students.get(position));
        intent.putExtras(bundle);

        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
