/*
 * Answers two JSON endpoints over the JDK's built-in HTTP server, giving 404 for other paths and
 * 400 when handling throws a RuntimeException. A sync finds the user by the IMEI in the
 * app_details form part and builds the user, settings, schools, per-student question lists,
 * subjects and grades from the loaded data file. A save checks that the submission's school is one
 * of that user's and has students. It then keeps the submission in the public list, appends it as
 * one line to submissions.jsonl and marks the school visited, which later syncs report. Both are
 * synchronized, so they never run at once.
 */
package pitb.lnd.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's server (stubs/, not the real one): answers sync_questions_live and
 * save_answers_live under /lnd/ from the data file (stubs/lnd-data.json) and the submissions it
 * has accepted. Accepted submissions are kept in memory and appended, one JSON line each, to
 * submissions.jsonl in the folder given at start.
 *
 * Run alone: java pitb.lnd.stub.LndServer [port] [data file] [submissions folder]
 */
public class LndServer {
    public static final String PATH = "/lnd/";

    private final HttpServer server;
    private final JsonObject data;
    private final File submissionsFolder;
    /** Accepted submissions, each the "data" part as sent. */
    public final List<JsonObject> submissions = new ArrayList<>();
    /** School ids visited, by user id. */
    private final Map<String, Set<String>> visited = new HashMap<>();

    public LndServer(int port, String dataFile, File submissionsFolder) throws IOException {
        this.data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        this.submissionsFolder = submissionsFolder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String dataFile = args.length > 1 ? args[1] : "stubs/lnd-data.json";
        File folder = new File(args.length > 2 ? args[2] : "target/stub-submissions");
        LndServer server = new LndServer(port, dataFile, folder).start();
        System.out.println("LND server replacement on " + server.baseUrl());
    }

    public LndServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + PATH;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject answer;
        try {
            if (path.equals(PATH + "sync_questions_live")) {
                answer = sync(parts(exchange).get("app_details"));
            } else if (path.equals(PATH + "save_answers_live")) {
                answer = save(parts(exchange).get("data"));
            } else {
                send(exchange, 404, "{\"status\":false,\"status_code\":404,\"message\":\"Not found\"}");
                return;
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"status\":false,\"status_code\":400,\"message\":\"Bad request\"}");
            return;
        }
        send(exchange, 200, answer.toString());
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The multipart/form-data parts of the request, by name, each parsed as JSON. */
    private static Map<String, JsonObject> parts(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, JsonObject> parts = new HashMap<>();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String partName = part.substring(name + 6, part.indexOf('"', name + 6));
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            parts.put(partName, new JsonParser().parse(content).getAsJsonObject());
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private JsonObject findUser(JsonObject appDetail) {
        if (appDetail == null || !appDetail.has("imei_number")) {
            return null;
        }
        String imei = appDetail.get("imei_number").getAsString();
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("imei").getAsString().equals(imei)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject status(boolean status, int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("status_code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private String nextSyncDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, settings().get("next_sync_days").getAsInt());
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private JsonObject settings() {
        return data.getAsJsonObject("settings");
    }

    private synchronized Set<String> visitedBy(JsonObject user) {
        return visited.computeIfAbsent(user.get("user_id").getAsString(), k -> new HashSet<>());
    }

    private synchronized JsonObject sync(JsonObject appDetail) {
        JsonObject user = findUser(appDetail);
        if (user == null) {
            return status(false, 404, "This device's IMEI is not registered.");
        }
        JsonObject answer = status(true, 200, "Data synced successfully.");
        String nextSyncDate = nextSyncDate();
        answer.addProperty("next_sync_date", nextSyncDate);

        JsonArray schools = user.getAsJsonArray("schools");
        Set<String> visitedIds = visitedBy(user);
        JsonObject userAnswer = new JsonObject();
        for (String key : new String[]{"user_id", "user_name", "is_cheating_measure_enabled"}) {
            userAnswer.add(key, user.get(key));
        }
        userAnswer.add("user_imei", user.get("imei"));
        userAnswer.addProperty("total_schools_assigned", schools.size());
        userAnswer.addProperty("total_schools_visited", visitedIds.size());
        answer.add("user", userAnswer);

        JsonObject appSettings = new JsonObject();
        for (String key : new String[]{"total_students_no", "app_version", "input_type"}) {
            appSettings.add(key, settings().get(key));
        }
        appSettings.addProperty("next_sync_date", nextSyncDate);
        answer.add("app_settings", appSettings);

        JsonArray schoolList = new JsonArray();
        JsonArray questions = new JsonArray();
        JsonArray bank = data.getAsJsonArray("questions");
        int students = settings().get("total_students_no").getAsInt();
        for (JsonElement element : schools) {
            JsonObject school = element.getAsJsonObject().deepCopy();
            String schoolId = school.get("school_id").getAsString();
            school.addProperty("is_visited", visitedIds.contains(schoolId) ? 1 : 0);
            schoolList.add(school);
            // Student n takes the whole bank, starting at question n and going round.
            for (int student = 1; student <= students; student++) {
                for (int order = 1; order <= bank.size(); order++) {
                    JsonObject question = bank.get((student - 1 + order - 1) % bank.size()).getAsJsonObject().deepCopy();
                    question.addProperty("school_id", schoolId);
                    question.add("emis_code", school.get("emis_code"));
                    question.addProperty("student_no", String.valueOf(student));
                    question.addProperty("question_order", String.valueOf(order));
                    questions.add(question);
                }
            }
        }
        answer.add("school_list", schoolList);
        answer.add("questions", questions);
        answer.add("subjects_list", data.get("subjects"));
        answer.add("grades_list", data.get("grades"));
        return answer;
    }

    private synchronized JsonObject save(JsonObject submission) throws IOException {
        JsonObject payload = submission == null ? null : submission.getAsJsonObject("data");
        JsonObject user = payload == null ? null : findUser(payload.getAsJsonObject("app_detail"));
        if (user == null) {
            return status(false, 404, "This device's IMEI is not registered.");
        }
        JsonObject school = payload.getAsJsonObject("school");
        String schoolId = school == null || !school.has("school_id") ? "" : school.get("school_id").getAsString();
        boolean assigned = false;
        for (JsonElement element : user.getAsJsonArray("schools")) {
            assigned |= element.getAsJsonObject().get("school_id").getAsString().equals(schoolId);
        }
        if (!assigned) {
            return status(false, 400, "This school is not assigned to you.");
        }
        if (!school.has("students") || school.getAsJsonArray("students").size() == 0) {
            return status(false, 400, "The submission has no students.");
        }
        submissions.add(submission);
        submissionsFolder.mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(submissionsFolder, "submissions.jsonl"), true), StandardCharsets.UTF_8)) {
            out.write(new Gson().toJson(submission) + "\n");
        }
        visitedBy(user).add(schoolId);
        JsonObject answer = status(true, 200, "Test submitted successfully.");
        answer.addProperty("next_sync_date", nextSyncDate());
        return answer;
    }
}
