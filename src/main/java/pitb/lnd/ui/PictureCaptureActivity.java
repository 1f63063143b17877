/*
 * Runs one student's test: it loads the student's questions in order, takes the pupil's picture,
 * asks for a language, and then shows one question per page until the last answer. The student
 * comes in through the intent and the questions come from the database; each answer is set on its
 * Question object in memory. After the last answer, with the cheating measure on, the audio
 * recording is stopped and a second picture is taken before the results go out; otherwise the
 * results go out at once. sendResults is the only way out after a complete test: it dispatches the
 * events, marks the stored student as filled and closes the screen.
 */
package pitb.lnd.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import pitb.lnd.R;
import pitb.lnd.adapter.ViewPagerAdapter;
import pitb.lnd.base.BaseActivity;
import pitb.lnd.dto.parse.Question;
import pitb.lnd.dto.parse.Student;
import pitb.lnd.dto.parse.User;
import pitb.lnd.dto.request.StudentRecord;
import pitb.lnd.event.EventBus;
import pitb.lnd.event.EventChannel;
import pitb.lnd.event.EventType;
import pitb.lnd.util.AppUtils;
import pitb.lnd.util.DebugHelper;
import pitb.lnd.util.NoScrollPager;
import pitb.lnd.util.SharedPrefs;

/**
 * Tests one student: the pupil's picture, the language, then one question a page. The answers,
 * the picture and, with the user's cheating measure on, the audio and an anti-cheating picture go
 * back to StudentChooserActivity on the event bus.
 */
public class PictureCaptureActivity extends BaseActivity {
    private static final String TAG = PictureCaptureActivity.class.getSimpleName();
    /**
     * These codes let onActivityResult tell the pupil picture from the anti-cheating picture taken
     * at the end.
     */
    private static final int REQUEST_PICTURE = 1001;
    private static final int REQUEST_ANTI_CHEATING_PICTURE = 1002;

    private Student student;
    private List<Question> questions;
    private NoScrollPager pager;
    private Button takePictureButton;
    /**
     * Holds the code of the last capture asked for, so the retry button repeats that same capture
     * rather than always the first one.
     */
    private int pictureRequest;
    /**
     * Read once in onCreate, this flag decides both whether audio is recorded and whether a second
     * picture ends the test.
     */
    private boolean cheatingMeasure;
    private MediaRecorder recorder;
    private File audioFile;
    /**
     * Base64 of the recording, set only by stopRecording after a successful read; while it is
     * null, no audio goes into the results.
     */
    private String audio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_capture);

        // The caller must put the Student under data_student, and its school and student ids
        // select the questions.
        student = (Student) getIntent().getExtras().getSerializable("data_student");
        // question_order is stored as text, so it is ordered as a number here.
        questions = Question.find(Question.class, "school_id=? and student_no=?",
                new String[]{student.getSchoolId(), student.getStudentId()}, null, "CAST(question_order AS INTEGER)", null);
        // With no questions there is nothing to test, so the screen closes before the camera is
        // ever opened.
        if (questions.isEmpty()) {
            showMessage(getString(R.string.no_questions), 2);
            finish();
            return;
        }
        User user = User.first(User.class);
        // Only a flag of exactly 1 turns the measure on; if no User row is stored, the measure
        // stays off.
        cheatingMeasure = user != null && user.getIsCheatingMeasureEnable() == 1;

        pager = findViewById(R.id.pager);
        // Swiping is disabled, so pages change only through nextQuestion when an option is tapped,
        // and no question can be skipped.
        pager.setPagingEnabled(false);
        takePictureButton = findViewById(R.id.btn_take_picture);
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture(pictureRequest);
            }
        });
        // The pupil picture is requested at once; the button is shown again only when a capture
        // comes back without a bitmap.
        takePicture(REQUEST_PICTURE);
    }

    private void takePicture(int requestCode) {
        pictureRequest = requestCode;
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera hands back a small bitmap under "data"; without it the button asks again.
        Bitmap picture = resultCode == RESULT_OK && data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        if (picture == null) {
            takePictureButton.setVisibility(View.VISIBLE);
            showMessage(getString(R.string.picture_required), 2);
            return;
        }
        takePictureButton.setVisibility(View.GONE);
        // Questions are built only after a language is picked, and the language dialog appears
        // only after a valid pupil picture.
        if (requestCode == REQUEST_PICTURE) {
            student.setStudentImage(AppUtils.encodeBitmapToBase64(picture));
            AppUtils.showLanguageDialog(this, this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startQuestions("en");
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startQuestions("ur");
                }
            });
        } else if (requestCode == REQUEST_ANTI_CHEATING_PICTURE) {
            sendResults(AppUtils.encodeBitmapToBase64(picture));
        }
    }

    private void startQuestions(String language) {
        SharedPrefs.putString(this, language, "lang");
        // Any code other than ur selects the English texts.
        boolean urdu = "ur".equals(language);
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        for (int i = 0; i < questions.size(); i++) {
            // Page i holds question i, so the pager's current item doubles as the index into
            // questions in nextQuestion.
            adapter.addView(buildPage(questions.get(i), urdu), i);
        }
        pager.setAdapter(adapter);
        // Recording starts when the pages appear and runs until the last answer, so it covers the
        // whole set of questions.
        if (cheatingMeasure) {
            startRecording();
        }
    }

    private View buildPage(Question question, boolean urdu) {
        View page = getLayoutInflater().inflate(R.layout.page_question, pager, false);
        ((TextView) page.findViewById(R.id.tv_heading)).setText(urdu ? question.getQuestionHeadingUr() : question.getQuestionHeading());
        ((TextView) page.findViewById(R.id.tv_statement)).setText(urdu ? question.getQuestionStatementUr() : question.getQuestionStatement());
        // The statement image view is made visible only when the question carries base64 that
        // decodes to a bitmap.
        Bitmap statementImage = decodeImage(question.getQuestionBase64File());
        if (statementImage != null) {
            ImageView imageView = page.findViewById(R.id.iv_statement);
            imageView.setImageBitmap(statementImage);
            imageView.setVisibility(View.VISIBLE);
        }
        // Only three options, a to c, are bound, and the letter of the tapped button is what
        // becomes the answer.
        bindOption(page, R.id.btn_option_a, question, "a", urdu ? question.getOptionAUr() : question.getOptionA(), question.getOptionABase64File());
        bindOption(page, R.id.btn_option_b, question, "b", urdu ? question.getOptionBUr() : question.getOptionB(), question.getOptionBBase64File());
        bindOption(page, R.id.btn_option_c, question, "c", urdu ? question.getOptionCUr() : question.getOptionC(), question.getOptionCBase64File());
        return page;
    }

    private void bindOption(View page, int buttonId, final Question question, final String option, String text, String base64Image) {
        Button button = page.findViewById(buttonId);
        button.setText(text);
        Bitmap image = decodeImage(base64Image);
        if (image != null) {
            // The option picture is placed above the button text.
            button.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), image), null, null);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Answer and time are set on the Question held in questions, which sendResults
                // sends as it is; nothing is saved to the database at this point.
                question.setAnswer(option);
                question.setTimestamp(AppUtils.getCurrentDateTime());
                nextQuestion();
            }
        });
    }

    private Bitmap decodeImage(String base64) {
        // Null or empty input means no image. Bytes that BitmapFactory cannot decode also give
        // null.
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private void nextQuestion() {
        // For example, with 5 questions a tap on page index 4 gives next 5, which is not below 5,
        // so the test ends here.
        int next = pager.getCurrentItem() + 1;
        if (next < questions.size()) {
            pager.setCurrentItem(next);
        } else if (cheatingMeasure) {
            // The recording is closed before the camera takes over, so audio already holds the
            // finished file when the second picture leads to sendResults.
            stopRecording();
            takePicture(REQUEST_ANTI_CHEATING_PICTURE);
        } else {
            sendResults(null);
        }
    }

    private void startRecording() {
        // Every student's recording goes to the same file name in the cache directory.
        audioFile = new File(getCacheDir(), "anti_cheating_audio.3gp");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(audioFile.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            DebugHelper.logException(TAG, e);
            // If prepare fails, the recorder is released and cleared, so stopRecording returns
            // early and the results carry no audio.
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Stops the recorder and keeps the recording as base64; nothing is kept when no file was
     * written.
     */
    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        recorder.stop();
        recorder.release();
        recorder = null;
        if (audioFile.length() > 0) {
            // The whole file is read into one array sized from its length, which is cast to int.
            byte[] bytes = new byte[(int) audioFile.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(audioFile))) {
                in.readFully(bytes);
                audio = Base64.encodeToString(bytes, Base64.DEFAULT);
            } catch (IOException e) {
                DebugHelper.logException(TAG, e);
            }
        }
    }

    /**
     * Dispatches up to three events in this order: the answers (with audio when there is any), the
     * student with its picture, and then the anti-cheating picture only when one was taken.
     */
    private void sendResults(String antiCheatingImage) {
        StudentRecord record = new StudentRecord();
        // The record carries only the student number and the answered questions; the pupil picture
        // travels separately, inside the Student sent under data_image.
        record.setStudentNo(student.getStudentId());
        record.setQuestions(questions);
        Bundle recordData = new Bundle();
        recordData.putSerializable("data_student", record);
        if (audio != null) {
            recordData.putString("anti_cheating_audio", audio);
        }
        EventBus.getInstance().dispatch(EventChannel.DATA_TRANSFER, EventType.DATA_TRANSFER, recordData);

        Bundle imageData = new Bundle();
        // The whole Student is sent, including the base64 picture set in onActivityResult.
        imageData.putSerializable("data_image", student);
        EventBus.getInstance().dispatch(EventChannel.IMAGE_TRANSFER, EventType.DATA_IMAGE, imageData);

        if (antiCheatingImage != null) {
            Bundle antiCheatingData = new Bundle();
            antiCheatingData.putString("anti_cheating_image", antiCheatingImage);
            EventBus.getInstance().dispatch(EventChannel.ANTI_CHEATING_IMAGE, EventType.DATA_ANTI_CHEATING_IMAGE, antiCheatingData);
        }

        // The Student in the intent is a copy whose row id does not travel, so the stored row is
        // looked up by school and number.
        for (Student stored : Student.find(Student.class, "school_id=? and student_id=?", student.getSchoolId(), student.getStudentId())) {
            // Every row that matches is marked as filled and saved.
            stored.setFilled(true);
            stored.save();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording still running when the screen closes before the last answer is released here
        // and never read.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
