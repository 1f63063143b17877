/*
 * Keeps process-wide session state in static fields and reads and writes a set of private
 * SharedPreferences files, each holding one value under a key equal to the file's name. A test
 * that cannot be sent yet goes through saveLocally: the test is stored as a JSON record in its own
 * file, named by a random id, and that id is added to a comma-terminated id list. sendUnsentData
 * later reads that list back and starts one SendTestTask per record. The dictionary and
 * school-list preferences hold JSON that getSubjects, getAllQuestions, getSchools and isFishyIMEI
 * parse. Questions are picked by passing getAllQuestions output to fillQuestionsBySubject, which
 * shuffles the questions and takes one not-yet-asked question per SLO.
 */
package pitb.lnd.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.util.Base64;
import android.util.Log;
import android.view.Display;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Scanner;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import pitb.lnd.async.SendTestTask;
import pitb.lnd.objects.Group;
import pitb.lnd.objects.MathExpression;
import pitb.lnd.objects.Question;
import pitb.lnd.objects.School;
import pitb.lnd.objects.SolvedTest;
import pitb.lnd.objects.Student;
import pitb.lnd.ui.UnsentActivity;

/**
 * Every member is static, so all callers in the process share the same state.
 */
public class Globals {

    /**
     * Holds the current session's solved tests. refreshAppState clears this list and sets it to
     * null, so each reader checks for null first.
     */
    public static ArrayList<SolvedTest> solvedTests;
    public static Bitmap img;
    public static String school_name = "";
    public static String studentLevel = "1";
    /**
     * Together with emis, "-1" means no school is selected; refreshAppState restores both values.
     */
    public static String school_id = "-1";
    public static String emis = "-1";
    public static int studentCount = 0;
    public static String audio = "";
    public static String antiCheatingBmp = "";
    /**
     * NetworkChangeReceiver sets this after its first send. While it stays true, later
     * connectivity broadcasts do not send the unsent records again.
     */
    public static boolean visited = false;
    /**
     * sendUnsentData writes this after each record; it is true while the final id is handled.
     */
    public static boolean last = false;
    public static Location location;
    /**
     * These handles are reassigned on every getter and setter call. They only hold whichever file
     * was opened last and carry no data of their own.
     */
    private static SharedPreferences unsent_ids;
    private static SharedPreferences pref;
    private static SharedPreferences schools;
    private static SharedPreferences sync_date;
    private static SharedPreferences dictionary;
    private static SharedPreferences setup;

    /**
     * Holds the type description of the last Urdu "Words" question picked. Because the field is
     * static it lasts across calls, so two consecutive Urdu word picks must have different type
     * descriptions, even across separate tests.
     */
    private static String prevSubSLOSelected = "";

    /**
     * Clears the record from its own preferences file (see saveUnsentTest). Ids are stored each
     * followed by a comma, so removing val + "," keeps the list well formed. For example, "a,b,"
     * becomes "b,".
     */
    public static void deleteTest(Context context, String val) {
        // Mode 0 is private mode. The record's file and its key both use the id as their name.
        SharedPreferences settings = context.getSharedPreferences(val, 0);
        settings.edit().remove(val).commit();
        String ids = getUnsentTestIds(context);
        // replaceAll treats val as a regex. Ids made by saveLocally are UUID strings of hex digits
        // and hyphens, which carry no special meaning in that position.
        ids = ids.replaceAll(val + ",", "");
        saveUnsentTestId(context, ids);
    }

    /**
     * refreshAppState compares this stored month with Util.getCurrentMonth to decide whether to
     * clear the last sent report ids.
     */
    public static void setLastSubmittedMonth(Context c, String data) {
        SharedPreferences dictionary = c.getSharedPreferences("month", 0);
        SharedPreferences.Editor prefs_editor = dictionary.edit();
        prefs_editor.putString("month", data);
        prefs_editor.commit();
    }

    public static String getLastSubmittedMonth(Context c) {
        SharedPreferences dictionary = c.getSharedPreferences("month", 0);
        String val = dictionary.getString("month", "");
        return val;
    }

    /**
     * This string is overwritten as a whole. refreshAppState resets it to "" when the month
     * changes.
     */
    public static void setLastSentReportIds(Context c, String data) {
        SharedPreferences dictionary = c.getSharedPreferences("last_sent_id", 0);
        SharedPreferences.Editor prefs_editor = dictionary.edit();
        prefs_editor.putString("last_sent_id", data);
        prefs_editor.commit();
    }

    public static String getLastSentReportIds(Context c) {
        SharedPreferences dictionary = c.getSharedPreferences("last_sent_id", 0);
        String val = dictionary.getString("last_sent_id", "");
        return val;
    }

    public static void setSetupComplete(Context c, boolean id) {
        setup = c.getSharedPreferences("setup", 0);
        SharedPreferences.Editor prefs_editor = setup.edit();
        prefs_editor.putBoolean("setup", id);
        prefs_editor.commit();
    }

    /**
     * Returns false until setSetupComplete(c, true) has been called.
     */
    public static boolean isSetupComplete(Context c) {
        setup = c.getSharedPreferences("setup", 0);
        boolean status = setup.getBoolean("setup", false);
        return status;
    }

    /**
     * Stores the raw JSON that getSubjects and getAllQuestions parse, using its subjects_list,
     * grades_list and questions arrays. While this is unset, the getter returns "", those parsers
     * throw, and they return null or an empty list.
     */
    public static void setDictionary(Context c, String data) {
        dictionary = c.getSharedPreferences("dictionary", 0);
        SharedPreferences.Editor prefs_editor = dictionary.edit();
        prefs_editor.putString("dictionary", data);
        prefs_editor.commit();
    }

    public static String getDictionary(Context c) {
        dictionary = c.getSharedPreferences("dictionary", 0);
        String val = dictionary.getString("dictionary", "");
        return val;
    }

    /**
     * Stores the JSON that getSchools reads through "school_list" and isFishyIMEI reads through
     * "isCheatingMeasureEnabled".
     */
    public static void setSchoolList(Context c, String data) {
        schools = c.getSharedPreferences("schools", 0);
        SharedPreferences.Editor prefs_editor = schools.edit();
        prefs_editor.putString("schools", data);
        prefs_editor.commit();
    }

    public static String getSchoolList(Context c) {
        schools = c.getSharedPreferences("schools", 0);
        String val = schools.getString("schools", "");
        return val;
    }

    public static void setLastSyncDate(Context c, String data) {
        sync_date = c.getSharedPreferences("sync_date", 0);
        SharedPreferences.Editor prefs_editor = sync_date.edit();
        prefs_editor.putString("sync_date", data);
        prefs_editor.commit();
    }

    public static String getLastSyncDate(Context c) {
        sync_date = c.getSharedPreferences("sync_date", 0);
        String val = sync_date.getString("sync_date", "");
        return val;
    }

    /**
     * Replaces the entire list, so callers pass the full comma-terminated string. For example,
     * saveLocally passes the old list plus id + ",".
     */
    public static void saveUnsentTestId(Context c, String id) {
        unsent_ids = c.getSharedPreferences("unsent_ids", 0);
        SharedPreferences.Editor prefs_editor = unsent_ids.edit();
        prefs_editor.putString("unsent_ids", id);
        prefs_editor.commit();
    }

    /**
     * Returns "" when nothing is saved. "".split(",") gives one empty id, so sendUnsentData tries
     * one nameless record, that attempt throws, and it is caught.
     */
    public static String getUnsentTestIds(Context c) {
        unsent_ids = c.getSharedPreferences("unsent_ids", 0);
        String val = unsent_ids.getString("unsent_ids", "");
        return val;
    }

    /**
     * Each unsent record gets its own preferences file, named by the record id, with the JSON
     * stored under that same name.
     */
    public static void saveUnsentTest(Context c, String name, String jsonData) {
        pref = c.getSharedPreferences(name, 0);
        SharedPreferences.Editor prefs_editor = pref.edit();
        prefs_editor.putString(name, jsonData);
        prefs_editor.commit();
    }

    public static String getUnsentTest(Context c, String name) {
        pref = c.getSharedPreferences(name, 0);
        String val = pref.getString(name, "");
        return val;
    }

    /**
     * The context is cast to Activity, so any other context throws ClassCastException.
     * Display.getSize needs API 13, so on older devices the NoSuchMethodError falls back to the
     * deprecated getWidth. The starting value of 100 is overwritten on both paths.
     */
    @TargetApi(13)
    public static int getScreenWidth(Context c) {
        Display display = ((Activity) c).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int width = 100;
        try {
            display.getSize(size);
            width = size.x;
        } catch (Exception | NoSuchMethodError e) {
            width = display.getWidth();
        }

        return width;
    }

    /**
     * Resets the selected school and the session's tests before a new session. If the stored month
     * differs from the current one (this includes when no month has been stored yet), the last
     * sent report ids are cleared as well.
     */
    public static void refreshAppState(Context context) {
        school_id = "-1";
        emis = "-1";
        studentCount = 0;
        school_name = "";
        img = null;
        if (solvedTests != null) {
            solvedTests.clear();
            solvedTests = null;
        }
        String currentMonth = Util.getCurrentMonth();
        //check if its a different month, then flush out all saved ids
        if (!currentMonth.equals(getLastSubmittedMonth(context)))
            setLastSentReportIds(context, "");

    }

    /**
     * Returns null rather than an empty list when parsing fails, which includes the case where no
     * school list has been stored. A missing id, name or emis key in any entry also gives null.
     */
    public static ArrayList<School> getSchools(Context context) {
        ArrayList<School> data = new ArrayList<School>();
        try {
            JSONObject schools = new JSONObject(getSchoolList(context));
            JSONArray arr = schools.getJSONArray("school_list");
            for (int i = 0; i < arr.length(); i++) {
                School object = new School();
                object.setId(arr.getJSONObject(i).getString("id"));
                object.setName(arr.getJSONObject(i).getString("name"));
                object.setEmis(arr.getJSONObject(i).getString("emis"));
                data.add(object);
            }
        } catch (Exception e) {
            data = null;
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Builds one entry for each grade and subject pair, with grades as the outer loop. For
     * example, grades [1,2] and subjects [A,B,C] give 6 entries in the order 1A,1B,1C,2A,2B,2C.
     * Returns null on any parse error.
     */
    public static ArrayList<Student> getSubjects(Context context) {
        ArrayList<Student> data = new ArrayList<Student>();
        try {
            JSONObject dictionary = new JSONObject(getDictionary(context));
            JSONArray subjects = dictionary.getJSONArray("subjects_list");
            JSONArray grades = dictionary.getJSONArray("grades_list");
            for (int i = 0; i < grades.length(); i++) {
                for (int j = 0; j < subjects.length(); j++) {
                    Student object = new Student();
                    object.setName(subjects.getJSONObject(j).getString("subjects"));
                    object.setGrade(grades.getJSONObject(i).getString("grades"));
                    data.add(object);
                }
            }
        } catch (Exception e) {
            data = null;
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Keeps only the entries whose question_level equals level exactly as a string. Unlike the
     * other parsers, an error here returns the entries collected so far rather than null, so a
     * record that is missing a key stops the scan at that point.
     */
    public static ArrayList<Question> getAllQuestions(Context context, String level) {
        ArrayList<Question> data = new ArrayList<>();
        try {
            JSONObject dictionary = new JSONObject(getDictionary(context));
            JSONArray arr = dictionary.getJSONArray("questions");
            for (int i = 0; i < arr.length(); i++) {
                String questionLevel = arr.getJSONObject(i).getString("question_level");
                if (questionLevel.equals(level)) {
                    Question object = new Question();
                    object.setQuestion_level(questionLevel);
                    object.setId(arr.getJSONObject(i).getString("id"));
                    object.setQuestion(arr.getJSONObject(i).getString("description"));
                    object.setComprehension(arr.getJSONObject(i).getString("comprehension"));
                    object.setSubject(arr.getJSONObject(i).getString("subject"));
                    object.setOption1(arr.getJSONObject(i).getString("option_a"));
                    object.setOption2(arr.getJSONObject(i).getString("option_b"));
                    object.setOption3(arr.getJSONObject(i).getString("option_c"));
                    object.setImage(arr.getJSONObject(i).getString("url"));
                    object.setType(arr.getJSONObject(i).getString("type"));
                    object.setSlo(arr.getJSONObject(i).getString("slo_id"));
                    object.setSubSlo(arr.getJSONObject(i).getString("sub_slo_id"));
                    object.setTypeDescription(arr.getJSONObject(i).getString("type_description"));
                    data.add(object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Matches subjects without regard to case. Shuffling makes each call pick different questions.
     * The chosen questions are appended to the caller's newList, which is also returned, and the
     * return value is null after any exception. Picked questions stay marked as asked inside
     * allQuestions, because data holds the same objects.
     */
    public static ArrayList<Question> fillQuestionsBySubject(String subject, ArrayList<Question> allQuestions, ArrayList<Question> newList) {
        ArrayList<Question> data = new ArrayList<Question>();
        try {
            for (int i = 0; i < allQuestions.size(); i++) {
                String val = allQuestions.get(i).getSubject().toLowerCase();
                if (subject.equalsIgnoreCase(val)) {
                    data.add(allQuestions.get(i));
                }
            }
            Collections.shuffle(data);
            //1. identify different slos
            ArrayList<String> slos = identifySlos(data);
            for (int i = 0; i < slos.size(); i++)
                fillUniqueQuestionsBySlo(data, newList, slos.get(i), 1);
        } catch (Exception e) {
            e.printStackTrace();
            newList = null;
        }
        return newList;
    }


    /**
     * Scans data in order and takes questions that match slo and are not yet asked, marking each
     * one it takes. An Urdu "Words" question is taken only if its type description differs from
     * prevSubSLOSelected. Returns true once count questions are taken, and false if the list runs
     * out first. With count 1, it stops at the first question taken.
     */
    private static boolean fillUniqueQuestionsBySlo(ArrayList<Question> data, ArrayList<Question> newList, String slo, int count) {
        boolean done = false;
        int counter = 0;

        for (int i = 0; i < data.size(); i++) {

            if (data.get(i).getSlo().equals(slo) && !data.get(i).isAlreadyAsked()) {
                //check if it's Urdu words list
                if (data.get(i).getSubject().equalsIgnoreCase("Urdu") && data.get(i).getType().equalsIgnoreCase("Words")) {
                    if (!prevSubSLOSelected.equalsIgnoreCase(data.get(i).getTypeDescription())) {
                        prevSubSLOSelected = data.get(i).getTypeDescription();
                        data.get(i).setAlreadyAsked(true);
                        newList.add(data.get(i));
                        counter++;
                    }
                } else {
                    data.get(i).setAlreadyAsked(true);
                    newList.add(data.get(i));
                    counter++;
                }
            }
            if (counter == count) {
                done = true;
                break;
            }
        }
        return done;
    }

    /**
     * Unlike fillUniqueQuestionsBySlo, this does not check or set the already-asked flag. It takes
     * the first count questions whose slo matches.
     */
    private static void fillQuestionsBySlo(ArrayList<Question> data, ArrayList<Question> newList, String slo, int count) {
        int counter = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getSlo().equals(slo)) {
                newList.add(data.get(i));
                counter++;
            }
            if (counter == count) {
                break;
            }
        }
    }

    /**
     * Collects distinct SLO ids in the order they first appear and skips "0". Because the input is
     * shuffled first, the SLO order is random as well.
     */
    private static ArrayList<String> identifySlos(ArrayList<Question> questions) {
        ArrayList<String> data = new ArrayList<String>();
        for (int i = 0; i < questions.size(); i++) {
            if (!data.contains(questions.get(i).getSlo()))
                if (!questions.get(i).getSlo().equals("0")) {
                    data.add(questions.get(i).getSlo());
                }
        }
        return data;
    }


    /**
     * Appends the first count questions whose type equals type exactly.
     */
    private static void fillQuestionsByGroup(ArrayList<Question> data, ArrayList<Question> newList, String type, int count) {
        int counter = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getType().equals(type)) {
                newList.add(data.get(i));
                counter++;
            }
            if (counter == count) {
                break;
            }
        }
    }

    /**
     * Creates one Group per distinct type, using the slo of the first question seen with that
     * type.
     */
    private static ArrayList<Group> identifyGroups(ArrayList<Question> questions) {
        ArrayList<Group> data = new ArrayList<Group>();
        for (int i = 0; i < questions.size(); i++) {

            if (!isDuplicateGroup(questions.get(i).getType(), data)) {
                Group model = new Group(questions.get(i).getType(), questions.get(i).getSlo());
                data.add(model);
            }
        }
        return data;
    }

    private static boolean isDuplicateGroup(String type, ArrayList<Group> groups) {
        boolean exists = false;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getName().equals(type)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * The operator is chosen by a fixed order of checks, +, -, *, / and then %. For example, "12 -
     * 3" becomes "12-3" with operator "-". Splitting "2-3" gives ["2","3"], and the first
     * character is added back to make "12". For "-5+3", the operator is "+" and the first value
     * becomes "-5". Returns null on any exception.
     */
    public static MathExpression getMathematicalExpression(String val) {
        try {
            String new_val = val.replaceAll(" ", "");
            MathExpression model = new MathExpression();
            String operator = "";
            if (new_val.contains("+")) {
                operator = "+";
            } else if (new_val.contains("-")) {
                operator = "-";
            } else if (new_val.contains("*")) {
                operator = "*";
            } else if (new_val.contains("/")) {
                operator = "/";
            } else if (new_val.contains("%")) {
                operator = "%";
            }
            // The first character always belongs to the first operand, so a leading minus is its
            // sign and not the operator.
            String[] values = new_val.substring(1).split(Pattern.quote(operator));
            values[0] = new_val.charAt(0) + values[0];
            model.setOperator(operator);
            model.setVal1(values[0]);
            model.setVal2(values[1]);
            return model;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Non-digit runs act as delimiters, so the method returns the first run of digits and drops
     * any sign. For example, "ab42x7" gives 42 and "-5" gives 5. It returns -1 when there are no
     * digits, or when the run exceeds the int range, as with "2147483648".
     */
    public static int getInteger(String val, String index) {
        int number = 0;
        try {
            Scanner s = new Scanner(val).useDelimiter("[^0-9]+");
            number = s.nextInt();
        } catch (Exception e) {
            e.printStackTrace();
            number = -1;
        }
        return number;
    }


    /**
     * A signed number such as "-5" also counts as containing an operator.
     */
    public static boolean hasMathOp(String val) {
        if (val.contains("+") || val.contains("-"))
            return true;
        else if (val.contains("*") || val.contains("/"))
            return true;
        else if (val.contains("%"))
            return true;
        else
            return false;
    }

    /**
     * Sends any unsent records saved as a pref
     *
     * @param context
     */
    public static void sendUnsentData(Context context) {
        Log.e("Sending unsent records", "here");

        try {
            // Each record has its own try, so an unreadable record is skipped and the records
            // after it are still sent.
            String[] unsent_ids = getUnsentTestIds(context).split(",");
            if (unsent_ids != null) {

                for (int i = 0; i < unsent_ids.length; i++) {
                    try {
                        // The keys read here are the ones saveLocally writes, and a missing key
                        // throws into this record's catch.
                        String res = getUnsentTest(context, unsent_ids[i]);
                        JSONObject obj = new JSONObject(res);
                        String test = obj.getString("data");
                        String encodedImage = obj.getString("bitmap");
                        String audio = obj.getString("audio");
                        String antiCheatingBmp = obj.getString("antiCheatingBmp");
                        String school_name = obj.getString("school_name");
                        String school_id = obj.getString("school_id");
                        String emis = obj.getString("emis");
                        String timeStamp = obj.getString("timestamp");
                        // The picture is decoded back from the base64 PNG that saveLocally stored.
                        byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
                        Bitmap bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        // execute() starts the task asynchronously, so this loop finishes before
                        // any record has been sent.
                        new SendTestTask(context, test, bmp, audio, antiCheatingBmp, false, unsent_ids[i], school_name,
                                school_id, emis, timeStamp).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // After the loop, this flag is true whenever at least one id was handled.
                    if (i == unsent_ids.length - 1)
                        last = true;
                    else
                        last = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
    *
    * Creates a formatted json array from solved tests(multiple students)
    *
    * */
    public static String getFormattedJSON() {
        //create students json objects
        String students = "";
        // Joins each student's answers JSON with commas inside brackets. For example, two students
        // give "[{...},{...}]". When there are no tests it returns "", not "[]".
        if (solvedTests != null && !solvedTests.isEmpty()) {
            for (int i = 0; i < solvedTests.size(); i++) {
                students += solvedTests.get(i).getAnswersJSON();
                if (i != solvedTests.size() - 1)
                    students += ",";
            }

            //create final array
            students = "[" + students + "]";
        }
        return students;
    }

    /*
 *
 * A random student is selected for assertion
 */
    public static Bitmap getRandomStudentPicture() {
        Bitmap picture = null;
        if (solvedTests != null && !solvedTests.isEmpty()) {
            // The shuffle reorders solvedTests in place, so a later getFormattedJSON lists the
            // students in this new order.
            Collections.shuffle(solvedTests);
            picture = solvedTests.get(0).getStudentPicture();
        }
        return picture;
    }

    /**
     * Saves the test information locally
     *
     * @param context
     * @param jsonData
     * @param bitmap
     */
    public static void saveLocally(Context context, String jsonData, Bitmap bitmap, String antiCheatingBmp, String audio,
                                   String school, String school_id, String emis) {
        // A null bitmap throws at compress, the exception is caught, and nothing is saved.
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            String encodedImage = android.util.Base64.encodeToString(imageBytes, Base64.DEFAULT);
            // The record id is unique even for two tests saved within the same second.
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
            String id = UUID.randomUUID().toString();
            JSONObject json = new JSONObject();
            json.put("data", jsonData);
            Log.e("json", jsonData + ";");
            json.put("timestamp", timeStamp);
            json.put("bitmap", encodedImage);
            json.put("audio", audio);
            json.put("school_name", school);
            json.put("school_id", school_id);
            json.put("emis", emis);
            json.put("antiCheatingBmp", antiCheatingBmp);
            // The record is committed before its id is appended to the list, so any listed id
            // already has its record written.
            saveUnsentTest(context, id, json.toString());//save the test information
            saveUnsentTestId(context, getUnsentTestIds(context) + id + ",");//record the id for later sending

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null as soon as any question has an empty answer or an answer time of 0. For
     * example, with three questions where the second is unanswered, it stops after building two
     * answers. After an exception, the returned object holds only its id.
     */
    public static String getStudentJSON(ArrayList<Question> questions, int studentCount) {
        JSONArray answers = new JSONArray();
        JSONObject studentJson = new JSONObject();
        try {
            studentJson.put("id", studentCount);
            for (int i = 0; i < questions.size(); i++) {
                JSONObject answer = new JSONObject();
                answer.put("timestamp", questions.get(i).getAnswerTime());
                answer.put("question_id", questions.get(i).getId());
                answer.put("answer", questions.get(i).getUserAnswer());
                answers.put(i, answer);
                Log.e("questions", answer + ";;");
                if (questions.get(i).getUserAnswer().length() == 0 || questions.get(i).getAnswerTime() == 0)
                    return null;
            }
            studentJson.put("questions", answers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return studentJson.toString();
    }

    /**
     * The context must be an Activity, because of the cast below.
     */
    public static void showUnsentDialog(Context context) {
        Intent intent = new Intent(context, UnsentActivity.class);
        ((Activity) context).startActivity(intent);
    }

    /**
     * Returns true only when the stored school-list JSON has isCheatingMeasureEnabled equal to
     * "1". It returns false when the list is empty, unparsable or missing that key.
     */
    public static boolean isFishyIMEI(Context context) {
        boolean fishy = false;
        try {
            JSONObject obj = new JSONObject(getSchoolList(context));
            if (obj.getString("isCheatingMeasureEnabled").equals("1"))
                fishy = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fishy;
    }


}
