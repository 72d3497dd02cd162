package replacementserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.sciss.jump3r.mp3.MP3Data;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stand-in for the app's backend and its file hosts: a small HTTP server on 127.0.0.1 with a free
 * port. The app reaches it through the "server.host" setting (Defaults.serverUrl), which replaces
 * the host of every server URL. It works on a copy of its data folder: "files/" is served by URL
 * path, "store.json" holds what the actions keep (seeded, then written by requests). Actions come
 * as "?function=<action>" (PHP path), "<action>.action" (Java path) or a "function" field in a
 * POST body (premium path), by GET or POST; multipart uploads are stored under "uploads/". The
 * practice lists (articles, audios, videos) and the speaking games' levels come from the store,
 * for the user's language. It also stands in for the speech-scoring service of the speaking
 * games: it keeps the recording and scores it by the share of its samples that are sound rather
 * than silence. The initial test's question graph and the paid test come from the store, for the
 * user's language; the initial test's answers are stored by user. The results of the words a
 * user played are kept with the user's words; the users' referral codes and the dictionary's
 * meanings come from the store too. Record-and-feedback answers are kept by user (the
 * recording where the file host serves it), with the reviewer's comments once reviewed, and
 * course ownership is checked against the user's purchases.
 */
public class ReplacementServer {

    /**
     * A sample of a 16-bit recording louder than this counts as sound.
     */
    private static final int SILENCE_LEVEL = 1000;

    private final HttpServer server;
    private final File dataDir;
    private final String seedStore;
    private JSONObject store;

    /**
     * Every request the actions received, as {path, action, params}, oldest first.
     */
    public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<>());

    /**
     * Starts the server on a free port, serving the given data folder.
     */
    public ReplacementServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        try {
            File storeFile = new File(dataDir, "store.json");
            seedStore = storeFile.isFile() ? new String(Files.readAllBytes(storeFile.toPath()), StandardCharsets.UTF_8) : "{}";
            store = new JSONObject(seedStore);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on a copy of the seeded data folder (stubs/server/data), so that what
     * requests store leaves the seed as it is.
     */
    public static ReplacementServer startWithSeedData() throws IOException {
        File seed = new File(System.getProperty("replacementserver.seed", "stubs/server/data"));
        File copy = Files.createTempDirectory("replacement-server").toFile();
        try (Stream<Path> paths = Files.walk(seed.toPath())) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = copy.toPath().resolve(seed.toPath().relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
        return new ReplacementServer(copy);
    }

    /**
     * Returns the value of the app's "server.host" setting that points it at this server.
     */
    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Returns the folder whose "files" folder holds what the server serves by path.
     */
    public File getDataDir() {
        return dataDir;
    }

    /**
     * Returns the part of the store that the name holds, made empty when missing.
     */
    public synchronized JSONObject stored(String name) {
        JSONObject part = store.optJSONObject(name);
        if (part == null) {
            part = new JSONObject();
            put(store, name, part);
        }
        return part;
    }

    /**
     * Returns the list that the store holds under the name, made empty when missing.
     */
    public synchronized JSONArray storedArray(String name) {
        JSONArray list = store.optJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            put(store, name, list);
        }
        return list;
    }

    /**
     * Returns the params of the latest request of the action, or null.
     */
    public JSONObject lastRequest(String action) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (action.equals(requests.get(i).optString("action"))) {
                    return requests.get(i).optJSONObject("params");
                }
            }
        }
        return null;
    }

    /**
     * Forgets what requests stored and sent since the start.
     */
    public synchronized void reset() {
        try {
            store = new JSONObject(seedStore);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        requests.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            parseForm(uri.getRawQuery(), params);
            if (contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), params, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String action = path.endsWith(".action") ? path.substring(path.lastIndexOf('/') + 1, path.length() - 7) : params.get("function");
            if (action == null && files.isEmpty()) {
                File file = new File(new File(dataDir, "files"), path);
                if (file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, new byte[0]);
                }
                return;
            }
            JSONObject request = new JSONObject();
            put(request, "path", path);
            put(request, "action", action == null ? "upload" : action);
            put(request, "params", new JSONObject(params));
            requests.add(request);
            String answer = files.isEmpty() ? answer(action, params) : upload(path, params, files);
            if (answer == null) {
                send(exchange, 404, new byte[0]);
            } else {
                send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0]);
        } finally {
            exchange.close();
        }
    }

    /**
     * Does the action's work on the store and returns its answer; null for an unknown action.
     */
    private synchronized String answer(String action, Map<String, String> params) throws JSONException, IOException {
        String answer;
        switch (action) {
            case "enrollUser": {
                JSONObject courses = child(stored("enrollments"), params.get("email"));
                courses.put(params.get("courseName"), Integer.parseInt(params.get("isEnroll")));
                answer = new JSONObject().put("success", "updated").toString();
                break;
            }
            case "updateCoursePaymentStatus": {
                JSONObject courses = child(stored("coursePayments"), params.get("email"));
                courses.put(params.get("courseName"), Integer.parseInt(params.get("paymentStatus")));
                answer = new JSONObject().put("success", "updated").toString();
                break;
            }
            case "getUserCreditBalance": {
                answer = new JSONObject().put("success", String.valueOf(stored("credits").optDouble(params.get("email"), 0))).toString();
                break;
            }
            case "purchaseProductWithCredits": {
                JSONObject credits = stored("credits");
                double balance = credits.optDouble(params.get("email"), 0);
                double amount = Double.parseDouble(params.get("amount"));
                if (amount > balance) {
                    answer = new JSONObject().put("error", "Not enough credits").toString();
                    break;
                }
                credits.put(params.get("email"), balance - amount);
                JSONArray purchases = storedArray("creditPurchases");
                String paymentId = "CR" + (purchases.length() + 1);
                purchases.put(new JSONObject().put("email", params.get("email")).put("product", params.get("product"))
                        .put("amount", amount).put("paymentId", paymentId).put("isTestPayment", params.get("isTestPayment")));
                answer = new JSONObject().put("success", "updated").put("paymentId", paymentId).toString();
                break;
            }
            case "applyDiscountCouponCode": {
                // The payment options screen sends a productPlan and reads objects; the credits
                // screen sends none and reads the percent, or the error as text.
                JSONObject coupon = stored("coupons").optJSONObject(String.valueOf(params.get("couponCode")).toUpperCase());
                boolean options = params.containsKey("productPlan");
                if (coupon == null || (!options && !"PERCENTAGE".equals(coupon.getString("type")))) {
                    answer = options ? new JSONObject().put("error", new JSONObject().put("text", "This coupon code is not valid")).toString()
                            : new JSONObject().put("error", "This coupon code is not valid").toString();
                } else if (!options) {
                    answer = new JSONObject().put("success", coupon.getString("discount")).toString();
                } else if ("PRO".equals(coupon.getString("type"))) {
                    answer = new JSONObject().put("success", "updated").put("validTillPro", coupon.getString("validTillPro")).toString();
                } else {
                    answer = new JSONObject().put("success", new JSONObject().put("recordId", coupon.getString("recordId"))
                            .put("couponTypeString", coupon.getString("type")).put("discount", coupon.optString("discount"))
                            .put("amount", coupon.optString("amount")).put("package", "")).toString();
                }
                break;
            }
            case "updateCompletedTaskForAndroid": {
                JSONObject user = child(stored("completedTasks"), params.get("userId"));
                String pair = params.get("nativeLanguageId") + "_to_" + params.get("learningLanguageId");
                JSONArray tasks = user.optJSONArray(pair) == null ? new JSONArray() : user.getJSONArray(pair);
                String sent = params.get("completedTask");
                JSONArray ids = sent.startsWith("[") ? new JSONArray(sent) : new JSONArray().put(sent);
                for (int i = 0; i < ids.length(); i++) {
                    if (!tasks.toString().contains("\"" + ids.getString(i) + "\"")) {
                        tasks.put(ids.getString(i));
                    }
                }
                user.put(pair, tasks);
                answer = new JSONObject().put("success", 1).toString();
                break;
            }
            case "getCompletedTaskForAndroid": {
                JSONObject user = child(stored("completedTasks"), params.get("userId"));
                JSONObject languages = stored("languages");
                JSONObject byName = new JSONObject();
                for (String pair : keys(user)) {
                    String[] ids = pair.split("_to_");
                    byName.put(languages.optString(ids[0], ids[0]) + "_to_" + languages.optString(ids[1], ids[1]), user.getJSONArray(pair));
                }
                answer = new JSONObject().put("completed_task", byName.toString()).toString();
                break;
            }
            case "saveDayProgressForAndroid": {
                String key = params.get("userId") + ("true".equals(params.get("b2b")) ? "_" + params.get("organization") : "");
                stored("dayProgress").put(key, Integer.parseInt(params.get("completedLevelId")));
                answer = new JSONObject().put("success", 1).toString();
                break;
            }
            case "isAdFreeSubscribed": {
                JSONArray purchases = stored("purchases").optJSONArray(params.get("email"));
                boolean adFree = purchases != null && purchases.toString().contains("\"com.sylenex.managed.hindi.adfree\"");
                answer = new JSONObject().put("success", adFree ? 1 : 0).toString();
                break;
            }
            case "getPurchases": {
                JSONArray purchases = stored("purchases").optJSONArray(params.get("email"));
                answer = new JSONObject().put("data", purchases == null ? new JSONArray() : purchases).toString();
                break;
            }
            case "fetchCertifiedTestHistory": {
                JSONArray tests = stored("certifiedTests").optJSONArray(params.get("email"));
                StringBuilder html = new StringBuilder();
                for (int i = 0; tests != null && i < tests.length(); i++) {
                    JSONObject test = tests.getJSONObject(i);
                    html.append("<b>").append(test.getString("name")).append("</b>: ").append(test.getString("score")).append("<br>");
                }
                answer = html.toString();
                break;
            }
            case "getArticleTitle":
            case "getAudioDetails":
            case "getVideoDetails": {
                JSONArray all = storedArray(action.equals("getArticleTitle") ? "articles" : action.equals("getAudioDetails") ? "audios" : "videos");
                JSONArray rows = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).optString("language").equals(params.get("language"))) {
                        rows.put(all.getJSONObject(i));
                    }
                }
                answer = new JSONObject().put("success", rows).toString();
                break;
            }
            case "getReadNListenGameList": {
                JSONObject games = stored("readNListenGames").optJSONObject(String.valueOf(params.get("language")));
                answer = games == null ? new JSONObject().put("error", "No games in " + params.get("language")).toString()
                        : new JSONObject().put("success", games).toString();
                break;
            }
            case "getInitialTestJSON": {
                JSONObject test = stored("initialTests").optJSONObject(String.valueOf(params.get("User_Lang")));
                JSONObject success = test == null ? new JSONObject().put("type", "0") : new JSONObject().put("type", "1").put("json", test);
                answer = new JSONObject().put("success", success).toString();
                break;
            }
            case "saveInitialTestUserResponse": {
                stored("initialTestResponses").put(params.get("user_email"), new JSONArray(params.get("responses")));
                answer = new JSONObject().put("success", 1).toString();
                break;
            }
            case "getTestData": {
                JSONObject test = stored("paidTests").optJSONObject(String.valueOf(params.get("language")));
                answer = (test == null ? new JSONObject().put("error", "no test") : new JSONObject().put("success", test)).toString();
                break;
            }
            case "saveUserWord": {
                JSONObject words = child(stored("userWords"), params.get("email"));
                JSONObject sent = new JSONObject(params.get("wordList"));
                for (String word : keys(sent)) {
                    words.put(word, sent.getString(word));
                }
                answer = new JSONObject().put("success", 1).toString();
                break;
            }
            case "getUserCode": {
                JSONObject codes = stored("userCodes");
                String email = params.get("email");
                if (email == null || email.isEmpty()) {
                    answer = new JSONObject().put("error", "No user given").toString();
                    break;
                }
                if (!codes.has(email)) {
                    String letters = email.replaceAll("@.*", "").replaceAll("[^A-Za-z]", "").toUpperCase();
                    codes.put(email, letters.substring(0, Math.min(4, letters.length())) + (101 + codes.length()));
                }
                answer = new JSONObject().put("success", codes.getString(email)).toString();
                break;
            }
            case "saveReferralRequest": {
                if (!codeIsKnown(params.get("referralId"))) {
                    answer = new JSONObject().put("status", "error").put("error", "Unknown referral code").toString();
                    break;
                }
                JSONObject request = new JSONObject();
                for (String name : new String[]{"referralId", "uid", "uname", "source"}) {
                    request.put(name, params.get(name));
                }
                storedArray("referralRequests").put(request);
                answer = new JSONObject().put("status", "success").toString();
                break;
            }
            case "acceptReferralRequestNew": {
                JSONObject accepted = stored("acceptedReferrals");
                String code = params.get("helloCode");
                if (!codeIsKnown(code)) {
                    answer = new JSONObject().put("error", "Invalid code").toString();
                } else if (accepted.has(params.get("email"))) {
                    answer = new JSONObject().put("error", "A friend's code was already accepted").toString();
                } else {
                    accepted.put(params.get("email"), code);
                    answer = new JSONObject().put("success", "Code accepted").toString();
                }
                break;
            }
            case "getWordDataNew": {
                JSONArray entries = stored("dictionary").optJSONArray(params.get("language"));
                boolean reverse = "true".equals(params.get("isReverse"));
                JSONObject found = null;
                for (int i = 0; entries != null && i < entries.length() && found == null; i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    if (entry.getString(reverse ? "meaning" : "word").equalsIgnoreCase(params.get("word"))) {
                        found = entry;
                    }
                }
                if (found == null) {
                    answer = new JSONObject().put("error", "No meaning found").toString();
                } else {
                    String meaning = URLEncoder.encode(found.getString(reverse ? "word" : "meaning"), StandardCharsets.UTF_8);
                    answer = new JSONObject().put("success", new JSONObject().put("meaning", meaning).put("data", found.optJSONObject("data"))).toString();
                }
                break;
            }
            case "checkCourseAvailability": {
                JSONArray purchases = stored("purchases").optJSONArray(params.get("email"));
                boolean owned = false;
                for (int i = 0; purchases != null && i < purchases.length(); i++) {
                    owned |= purchases.getString(i).equals(params.get("courseName"));
                }
                answer = new JSONObject().put("success", owned).toString();
                break;
            }
            case "getUserAllData": {
                JSONArray rows = stored("recordFeedback").optJSONArray(params.get("email"));
                answer = new JSONObject().put("status", 1).put("success", rows == null ? new JSONArray() : rows).toString();
                break;
            }
            case "getRecordAndFeedbackData": {
                JSONObject row = recordFeedbackRow(params.get("email"), params.get("id"), params.get("question"));
                answer = (row == null ? new JSONObject().put("status", 0).put("error", "No answer submitted")
                        : new JSONObject().put("status", 1).put("success", row)).toString();
                break;
            }
            case "saveRecordAndFeedbackData": {
                String email = params.get("email");
                JSONObject row = recordFeedbackRow(email, params.get("id"), params.get("question"));
                if (row == null) {
                    row = new JSONObject().put("ID", params.get("id")).put("QUESTION_NUMBER", params.get("question"));
                    JSONObject byUser = stored("recordFeedback");
                    if (byUser.optJSONArray(email) == null) {
                        byUser.put(email, new JSONArray());
                    }
                    byUser.getJSONArray(email).put(row);
                }
                java.text.SimpleDateFormat gmt = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
                gmt.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
                row.put("STATUS", params.get("status")).put("CREATED_AT", gmt.format(new java.util.Date()))
                        .put("PATH", "Interview/RecordFeedBack/" + email + "/" + params.get("id") + "/audio_" + params.get("question") + ".mp3");
                row.remove("COMMENTS");
                answer = new JSONObject().put("success", "inserted").toString();
                break;
            }
            case "addFriendByHellocode": {
                String code = params.get("friend_hellocode");
                if (!codeIsKnown(code) || code.equals(params.get("hellocode"))) {
                    answer = new JSONObject().put("error", new JSONObject().put("error", "No one else has the code " + code)).toString();
                    break;
                }
                JSONObject following = stored("following");
                JSONArray codes = following.optJSONArray(params.get("hellocode")) == null ? new JSONArray() : following.getJSONArray(params.get("hellocode"));
                boolean added = !codes.toString().contains("\"" + code + "\"");
                if (added) {
                    codes.put(code);
                }
                following.put(params.get("hellocode"), codes);
                answer = new JSONObject().put("success", new JSONObject().put("status", added)).toString();
                break;
            }
            case "searchUserProfile": {
                JSONArray profiles = storedArray("profiles");
                String word = String.valueOf(params.get("searchWord")).toLowerCase();
                List<JSONObject> found = new ArrayList<>();
                for (int i = 0; i < profiles.length(); i++) {
                    JSONObject profile = profiles.getJSONObject(i);
                    if (!profile.optString("email").equals(params.get("email")) && profile.optString("name").toLowerCase().contains(word)) {
                        found.add(profile);
                    }
                }
                // People of the user's city come first.
                String city = params.get("city");
                found.sort((a, b) -> Boolean.compare(!a.optString("city").equals(city), !b.optString("city").equals(city)));
                int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : found.size();
                answer = new JSONObject().put("success", new JSONArray(found.subList(0, Math.min(limit, found.size())))).toString();
                break;
            }
            case "acceptFriendRequest": {
                JSONArray pending = child(stored("friendRequests"), "pending").optJSONArray(params.get("email"));
                String friend = params.get("friend_email");
                int index = -1;
                for (int i = 0; pending != null && i < pending.length(); i++) {
                    if (pending.getString(i).equals(friend)) {
                        index = i;
                    }
                }
                if (index < 0) {
                    answer = new JSONObject().put("status", "false").toString();
                    break;
                }
                pending.remove(index);
                JSONObject reply = new JSONObject().put("status", "true");
                if ("1".equals(params.get("flag"))) {
                    JSONObject friends = child(stored("friendRequests"), "friends");
                    friends.put(params.get("email"), (friends.optJSONArray(params.get("email")) == null ? new JSONArray() : friends.getJSONArray(params.get("email"))).put(friend));
                    JSONArray profiles = storedArray("profiles");
                    for (int i = 0; i < profiles.length(); i++) {
                        if (profiles.getJSONObject(i).optString("email").equals(friend)) {
                            reply.put("coins", String.valueOf(profiles.getJSONObject(i).optInt("coins")));
                        }
                    }
                }
                answer = reply.toString();
                break;
            }
            case "getUserSessionHistory": {
                JSONArray sessions = stored("teacherSessions").optJSONArray(params.get("email"));
                answer = new JSONObject().put("success", sessions == null ? new JSONArray() : sessions).toString();
                break;
            }
            case "sendMessageToSupport": {
                // The helpline chat's messages to the support team, kept per hello code in order.
                JSONArray messages = stored("supportMessages").optJSONArray(params.get("user_helloCode"));
                if (messages == null) {
                    messages = new JSONArray();
                    stored("supportMessages").put(params.get("user_helloCode"), messages);
                }
                messages.put(new JSONObject().put("msgtype", params.get("msgtype")).put("message", params.get("message")).put("ct", params.get("ct")));
                answer = new JSONObject().put("success", true).toString();
                break;
            }
            case "pullBroadcast": {
                // The broadcasts of a type (wod, wod_example, thematic) that the data folder holds.
                JSONArray broadcasts = stored("broadcasts").optJSONArray(params.get("type"));
                answer = new JSONObject().put("success", broadcasts == null ? new JSONArray() : broadcasts).toString();
                break;
            }
            case "notifyMeAvailability": {
                // Whom to tell when the premium chat's teacher is available.
                stored("notifyMe").put(params.get("user_email"), new JSONObject().put("gcmId", params.get("gcmId")).put("language", params.get("language")));
                answer = new JSONObject().put("success", true).toString();
                break;
            }
            case "storeUserFeedback": {
                String response = params.get("user_response");
                if (!"true".equals(response) && !"false".equals(response)) {
                    answer = new JSONObject().put("error", "user_response must be true or false").toString();
                    break;
                }
                stored("premiumFeedback").put(params.get("question_id"), new JSONObject().put("user", params.get("user_email")).put("helpful", Boolean.parseBoolean(response)));
                answer = new JSONObject().put("success", true).toString();
                break;
            }
            case "getWebinarDataById": {
                JSONObject webinar = webinar(params.get("id"));
                if (webinar == null) {
                    answer = new JSONObject().put("error", "No webinar " + params.get("id")).toString();
                    break;
                }
                JSONObject data = new JSONObject(webinar.toString());
                JSONArray booked = stored("webinarBookings").optJSONArray(data.getString("id"));
                boolean purchased = booked != null && booked.toString().contains("\"" + params.get("email") + "\"");
                data.put("bookedSeats", String.valueOf(booked == null ? 0 : booked.length()));
                data.put("purchased", purchased);
                // The joining link is given only to those who booked.
                if (!purchased) {
                    data.remove("url");
                }
                answer = new JSONObject().put("success", data).toString();
                break;
            }
            case "bookWebinar": {
                JSONObject webinar = webinar(params.get("id"));
                String email = params.get("email");
                if (webinar == null) {
                    answer = new JSONObject().put("error", "No webinar " + params.get("id")).toString();
                    break;
                }
                JSONArray booked = stored("webinarBookings").optJSONArray(webinar.getString("id")) == null ? new JSONArray() : stored("webinarBookings").getJSONArray(webinar.getString("id"));
                double credits = stored("credits").optDouble(email, 0);
                double price = Double.parseDouble(webinar.getString("credits"));
                if (booked.toString().contains("\"" + email + "\"")) {
                    answer = new JSONObject().put("success", new JSONObject().put("url", webinar.optString("url"))).toString();
                } else if (booked.length() >= Integer.parseInt(webinar.getString("capacity"))) {
                    answer = new JSONObject().put("error", "No seat available").toString();
                } else if (credits < price) {
                    answer = new JSONObject().put("error", "Not enough credits").toString();
                } else {
                    stored("credits").put(email, credits - price);
                    stored("webinarBookings").put(webinar.getString("id"), booked.put(email));
                    answer = new JSONObject().put("success", new JSONObject().put("url", webinar.optString("url"))).toString();
                }
                break;
            }
            case "getMultiplayerGameData":
            case "getTournamentGameData": {
                JSONObject users = stored("multiplayerUsers");
                String opponent = params.get("opponent_helloCode");
                if (opponent == null) {
                    for (String code : keys(users)) {
                        if (opponent == null && !code.equals(params.get("helloCode"))) {
                            opponent = code;
                        }
                    }
                }
                JSONObject set = questionSet(params.get("gameType"));
                if (opponent == null || !users.has(opponent) || set == null) {
                    answer = new JSONObject().put("error", new JSONObject().put("text", "No opponent available, Please try again after sometime")).toString();
                    break;
                }
                JSONObject user = users.getJSONObject(opponent);
                JSONObject time = new JSONObject();
                JSONArray questions = set.getJSONArray("questions");
                for (int i = 0; i < questions.length(); i++) {
                    JSONObject question = questions.getJSONObject(i);
                    // The seeded opponents have no plays of their own: they answer right in half the question's time.
                    time.put(question.getString("question_id"), new JSONObject().put("time", question.getInt("time") / 2)
                            .put("response", question.getString("right_answer")));
                }
                JSONObject games = stored("multiplayerGames");
                String id = "g" + (games.length() + 1);
                games.put(id, new JSONObject().put("helloCode", params.get("helloCode")).put("opponent", opponent)
                        .put("content_id", set.getString("content_id")).put("gameType", params.get("gameType")).put("rematch", params.get("rematch")));
                JSONObject player = profile(user).put("averageScore", user.optString("averageScore")).put("time", time);
                JSONObject success = new JSONObject().put("id", id).put("helloCode", opponent).put("content_id", set.getString("content_id"))
                        .put("player", player).put("questions", questions);
                if (action.equals("getTournamentGameData")) {
                    success.put("lobbyId", "lobby_" + params.get("tournamentId"));
                }
                answer = new JSONObject().put("success", success).toString();
                break;
            }
            case "challengeAFriend": {
                JSONObject users = stored("multiplayerUsers");
                JSONObject set = questionSet(params.get("gameType"));
                if (!users.has(String.valueOf(params.get("to"))) || set == null) {
                    answer = new JSONObject().put("error", new JSONObject().put("text", "This friend can't be challenged")).toString();
                    break;
                }
                JSONObject challenges = stored("multiplayerChallenges");
                String challengeId = String.valueOf(challenges.length() + 1);
                java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
                format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
                challenges.put(challengeId, new JSONObject().put("from", params.get("from")).put("to", params.get("to"))
                        .put("type", params.getOrDefault("type", "invite")).put("gameType", params.get("gameType"))
                        .put("content_id", set.getString("content_id")).put("createdAt", format.format(new java.util.Date())));
                JSONObject success = new JSONObject().put("challengeId", challengeId).put("id", "c" + challengeId)
                        .put("content_id", set.getString("content_id")).put("player", profile(users.getJSONObject(params.get("to"))))
                        .put("questions", set.getJSONArray("questions"));
                answer = new JSONObject().put("success", success).toString();
                break;
            }
            case "getChallengeStatus": {
                JSONObject challenge = stored("multiplayerChallenges").optJSONObject(String.valueOf(params.get("id")));
                String me = params.get("helloCode");
                if (challenge == null || !(challenge.optString("from").equals(me) || challenge.optString("to").equals(me))) {
                    answer = new JSONObject().put("error", new JSONObject().put("text", "No such challenge")).toString();
                    break;
                }
                boolean isSender = challenge.optString("from").equals(me);
                String other = challenge.optString(isSender ? "to" : "from");
                String myScore = challenge.optString(isSender ? "fromScore" : "toScore");
                String otherScore = challenge.optString(isSender ? "toScore" : "fromScore");
                JSONObject user = stored("multiplayerUsers").optJSONObject(other);
                JSONObject profile = profile(user == null ? new JSONObject() : user);
                JSONObject success = new JSONObject().put("createdAt", challenge.getString("createdAt"));
                if (myScore.isEmpty()) {
                    JSONObject set = questionSet(challenge.optString("gameType"));
                    success.put("status", isSender ? "pending_sender" : "pending").put("id", "c" + params.get("id"))
                            .put("content_id", challenge.getString("content_id")).put("helloCode", other)
                            .put("player", profile.put("time", new JSONObject())).put("questions", set.getJSONArray("questions"));
                } else {
                    success.put("status", otherScore.isEmpty() ? "pending_opponent" : "completed").put("my_score", myScore)
                            .put("opponent_name", profile.getString("name")).put("opponent_location", profile.getString("location"))
                            .put("opponent_rank", profile.getString("rank")).put("opponent_image", profile.getString("image"))
                            .put("opponent_helloCode", other);
                    if (!otherScore.isEmpty()) {
                        success.put("opponent_score", otherScore);
                    }
                }
                answer = new JSONObject().put("success", success).toString();
                break;
            }
            case "saveMultiplayerGameData":
            case "saveTournamentGameData": {
                // A played match: its score and answers are kept with its game, challenge or
                // tournament, and added to the player's standing on the leaderboard.
                String me = params.get("helloCode");
                int score = Integer.parseInt(params.getOrDefault("score", "0"));
                JSONObject play = new JSONObject().put("helloCode", me).put("content_id", params.get("content_id"))
                        .put("score", score).put("time", new JSONObject(params.getOrDefault("data", "{}")));
                JSONObject success = new JSONObject().put("id", params.get("id"));
                JSONObject challenge = stored("multiplayerChallenges").optJSONObject(String.valueOf(params.get("challengeId")));
                if (action.equals("saveTournamentGameData")) {
                    JSONObject tournament = tournament(params.get("tournamentId"));
                    if (tournament == null) {
                        answer = new JSONObject().put("error", new JSONObject().put("text", "No such tournament")).toString();
                        break;
                    }
                    JSONArray lobby = tournament.getJSONArray("players");
                    JSONObject row = null;
                    for (int i = 0; i < lobby.length(); i++) {
                        if (lobby.getJSONObject(i).optString("helloCode").equals(me)) {
                            row = lobby.getJSONObject(i);
                        }
                    }
                    if (row == null) {
                        lobby.put(row = new JSONObject().put("helloCode", me).put("name", params.get("name")).put("score", "0"));
                    }
                    // A player's place in the tournament is their best play.
                    row.put("score", String.valueOf(Math.max(score, row.optInt("score"))));
                } else if (challenge != null) {
                    boolean isSender = challenge.optString("from").equals(me);
                    challenge.put(isSender ? "fromScore" : "toScore", String.valueOf(score)).put(isSender ? "fromPlay" : "toPlay", play);
                    String otherScore = challenge.optString(isSender ? "toScore" : "fromScore");
                    success.put("status", otherScore.isEmpty() ? "pending_opponent" : "completed").put("my_score", String.valueOf(score));
                    if (!otherScore.isEmpty()) {
                        success.put("opponent_score", otherScore);
                    }
                } else if (stored("multiplayerGames").has(String.valueOf(params.get("id")))) {
                    stored("multiplayerGames").getJSONObject(params.get("id")).put("play", play);
                } else {
                    answer = new JSONObject().put("error", new JSONObject().put("text", "No such game")).toString();
                    break;
                }
                JSONObject users = stored("multiplayerUsers");
                JSONObject user = users.optJSONObject(me);
                if (user == null) {
                    users.put(me, user = new JSONObject().put("name", params.get("name")).put("image", "")
                            .put("city", params.getOrDefault("User_City", "")).put("country", params.getOrDefault("User_Country", "")));
                }
                int games = user.optInt("games") + 1;
                int total = user.optInt("totalScore") + score;
                user.put("games", games).put("totalScore", String.valueOf(total)).put("averageScore", String.valueOf(total / games));
                answer = new JSONObject().put("success", success).toString();
                break;
            }
            case "getMultiplayerGameLeaderboardTopView": {
                // One board for every time: rows are the seeded users ranked by totalScore
                // (total) and averageScore (average), cut to the requester's city or country.
                JSONObject users = stored("multiplayerUsers");
                String me = String.valueOf(params.get("helloCode"));
                JSONObject mine = users.optJSONObject(me);
                String cut = String.valueOf(params.get("cut"));
                String place = cut.equals("city") ? (mine != null ? mine.optString("city") : params.getOrDefault("User_City", ""))
                        : cut.equals("country") ? (mine != null ? mine.optString("country") : params.getOrDefault("User_Country", "")) : "";
                int limit = Integer.parseInt(params.getOrDefault("limit", "5"));
                JSONObject success = new JSONObject();
                for (String mode : new String[] {"total", "average"}) {
                    java.util.List<String> codes = new java.util.ArrayList<>();
                    for (String code : keys(users)) {
                        if (place.isEmpty() || place.equals(users.getJSONObject(code).optString(cut))) {
                            codes.add(code);
                        }
                    }
                    String key = mode + "Score";
                    codes.sort((a, b) -> Integer.compare(users.optJSONObject(b).optInt(key), users.optJSONObject(a).optInt(key)));
                    JSONArray rows = new JSONArray();
                    for (int i = 0; i < codes.size(); i++) {
                        if (i < limit || codes.get(i).equals(me)) {
                            JSONObject user = users.getJSONObject(codes.get(i));
                            rows.put(new JSONObject().put("helloCode", codes.get(i)).put("name", user.optString("name"))
                                    .put("image", user.optString("image")).put("score", user.optString(key))
                                    .put("city", user.optString("city")).put("country", user.optString("country"))
                                    .put("rank", String.valueOf(i + 1)));
                        }
                    }
                    success.put(mode, rows);
                }
                answer = new JSONObject().put("success", success).toString();
                break;
            }
            case "getUserGameInfo": {
                JSONObject users = stored("multiplayerUsers");
                JSONObject user = users.optJSONObject(String.valueOf(params.get("helloCode")));
                if (user == null) {
                    answer = new JSONObject().put("error", new JSONObject().put("text", "No games played yet")).toString();
                    break;
                }
                int sum = 0;
                for (String code : keys(users)) {
                    sum += users.getJSONObject(code).optInt("averageScore");
                }
                answer = new JSONObject().put("success", new JSONObject().put("rank", user.optInt("rank")).put("score", user.optInt("totalScore"))
                        .put("all_avg_score", String.valueOf(sum / users.length()))).toString();
                break;
            }
            case "getFriendList": {
                // The people the user follows (addFriendByHellocode) who play the multiplayer games.
                JSONArray codes = stored("following").optJSONArray(String.valueOf(params.get("helloCode")));
                JSONArray friends = new JSONArray();
                for (int i = 0; codes != null && i < codes.length(); i++) {
                    JSONObject user = stored("multiplayerUsers").optJSONObject(codes.getString(i));
                    if (user != null) {
                        friends.put(new JSONObject(user.toString()).put("helloCode", codes.getString(i)));
                    }
                }
                answer = new JSONObject().put("success", friends).toString();
                break;
            }
            case "getMultiplayerGamePlayers": {
                // Suggested opponents: the other players, ten a page.
                JSONObject users = stored("multiplayerUsers");
                JSONArray players = new JSONArray();
                List<String> codes = keys(users);
                codes.remove(params.get("helloCode"));
                int page = Integer.parseInt(params.getOrDefault("page", "0"));
                for (String code : codes.subList(Math.min(codes.size(), page * 10), Math.min(codes.size(), page * 10 + 10))) {
                    players.put(new JSONObject(users.getJSONObject(code).toString()).put("helloCode", code));
                }
                answer = new JSONObject().put("success", players).toString();
                break;
            }
            case "getUserTicketsSummary": {
                JSONObject prices = stored("multiplayerPrices").optJSONObject(String.valueOf(params.get("gameType")));
                if (prices == null) {
                    answer = new JSONObject().put("error", new JSONObject().put("text", "No such game")).toString();
                    break;
                }
                answer = new JSONObject().put("success", new JSONObject().put("tickets", stored("multiplayerTickets").optInt(String.valueOf(params.get("helloCode"))))
                        .put("won", prices.getInt("won")).put("entry", prices.getInt("entry"))).toString();
                break;
            }
            case "getUserTicketPricing": {
                answer = new JSONObject().put("success", storedArray("multiplayerTicketPacks")).toString();
                break;
            }
            case "getTournamentAttributes": {
                answer = new JSONObject().put("success", new JSONObject().put("prices", stored("multiplayerPrices"))).toString();
                break;
            }
            case "getTournaments": {
                JSONArray tournaments = new JSONArray();
                JSONArray all = storedArray("multiplayerTournaments");
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).optString("gameType").equals(params.get("gameType"))) {
                        JSONObject tournament = new JSONObject(all.getJSONObject(i).toString());
                        tournament.remove("players");
                        tournaments.put(tournament);
                    }
                }
                answer = new JSONObject().put("success", tournaments).toString();
                break;
            }
            case "getMultiplayerGameLeaderboard": {
                // A tournament's board: its players by score; it ends at the end of the day (GMT).
                JSONObject tournament = tournament(params.get("tournamentId"));
                if (tournament == null) {
                    answer = new JSONObject().put("error", new JSONObject().put("text", "No such tournament")).toString();
                    break;
                }
                List<JSONObject> players = new ArrayList<>();
                JSONArray lobby = tournament.getJSONArray("players");
                for (int i = 0; i < lobby.length(); i++) {
                    players.add(lobby.getJSONObject(i));
                }
                players.sort((a, b) -> Integer.compare(b.optInt("score"), a.optInt("score")));
                JSONArray rows = new JSONArray();
                String myRank = "-";
                for (int i = 0; i < players.size(); i++) {
                    rows.put(new JSONObject(players.get(i).toString()).put("rank", String.valueOf(i + 1)));
                    if (players.get(i).optString("helloCode").equals(params.get("helloCode"))) {
                        myRank = String.valueOf(i + 1);
                    }
                }
                long now = System.currentTimeMillis() / 1000;
                answer = new JSONObject().put("success", new JSONObject().put("tournamentId", tournament.getString("id"))
                        .put("entry", tournament.getInt("entry")).put("lobbySize", String.valueOf(players.size())).put("myRank", myRank)
                        .put("timeLeft", 86400 - now % 86400).put("rows", rows)).toString();
                break;
            }
            default:
                return null;
        }
        save();
        return answer;
    }

    /**
     * Scores a speaking game's recording as the scoring service answers: the percent of its
     * samples that are sound (16-bit samples louder than SILENCE_LEVEL), tips and the question's
     * sentence marked green (50 or more) or red. Each score is kept in "speechScores". A
     * recording that is neither WAV nor MP3 gets an error.
     */
    private String scoreSpeech(String fileName, byte[] audio, Map<String, String> params) throws IOException, JSONException {
        File folder = new File(dataDir, "uploads/" + params.get("dataSource") + "/level" + params.get("level"));
        folder.mkdirs();
        Files.write(new File(folder, new File(fileName).getName()).toPath(), audio);
        int[] sound = countSound(audio);
        if (sound == null) {
            return new JSONObject().put("error", "The recording is neither WAV nor MP3").toString();
        }
        int score = sound[1] == 0 ? 0 : sound[0] * 100 / sound[1];
        JSONArray tips = new JSONArray();
        if (score < 50) {
            tips.put("Most of your recording was silence: speak up, close to the phone.");
            tips.put("Hold the mic from your first word to your last.");
        } else {
            tips.put("Clear and steady: well done.");
        }
        String sentence = questionText(params.get("dataSource"), params.get("level"), params.get("questionId"));
        String html = "<font color=\"" + (score >= 50 ? "#2E9E5B" : "#D83A3A") + "\">" + sentence + "</font>";
        storedArray("speechScores").put(new JSONObject().put("email", params.get("email")).put("dataSource", params.get("dataSource"))
                .put("level", params.get("level")).put("questionId", params.get("questionId")).put("dialog", params.get("dialog"))
                .put("file", fileName).put("score", score));
        save();
        JSONObject success = new JSONObject().put("scoreDetails", new JSONObject().put("Total", new JSONObject().put("score", score)))
                .put("tips", tips).put("questionHTML", html);
        return new JSONObject().put("success", success).toString();
    }

    /**
     * Returns {samples louder than SILENCE_LEVEL, all samples} of a WAV recording (16-bit), or of
     * an MP3 one as the LAME port decodes it; null for another file.
     */
    private static int[] countSound(byte[] audio) {
        int[] counts = new int[2];
        int dataStart = wavDataStart(audio);
        if (dataStart >= 0) {
            for (int i = dataStart; i + 1 < audio.length; i += 2) {
                count((short) ((audio[i] & 0xff) | (audio[i + 1] << 8)), counts);
            }
            return counts;
        }
        MPGLib decoder = new MPGLib();
        Common common = new Common();
        Interface decoderInterface = new Interface();
        decoderInterface.setModules(new VBRTag(), common);
        decoder.setModules(decoderInterface, common);
        MPGLib.mpstr_tag stream = decoder.hip_decode_init();
        short[] left = new short[2 * 1152];
        short[] right = new short[2 * 1152];
        MP3Data frame = new MP3Data();
        // The first call takes the whole file and may only read its header; each later call gives
        // the next frame's samples, and none when no frame is left.
        int count = decoder.hip_decode1_headers(stream, audio, audio.length, left, right, frame);
        do {
            for (int i = 0; i < count; i++) {
                count(left[i], counts);
            }
            count = decoder.hip_decode1_headers(stream, audio, 0, left, right, frame);
        } while (count > 0);
        decoder.hip_decode_exit(stream);
        return counts[1] == 0 ? null : counts;
    }

    private static void count(short sample, int[] counts) {
        if (Math.abs(sample) > SILENCE_LEVEL) {
            counts[0]++;
        }
        counts[1]++;
    }

    /**
     * Returns where the samples of a RIFF/WAV file start, or -1 when it is no WAV file.
     */
    private static int wavDataStart(byte[] audio) {
        if (audio.length < 12 || !new String(audio, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")) {
            return -1;
        }
        for (int at = 12; at + 8 <= audio.length; ) {
            String chunk = new String(audio, at, 4, StandardCharsets.ISO_8859_1);
            int size = (audio[at + 4] & 0xff) | (audio[at + 5] & 0xff) << 8 | (audio[at + 6] & 0xff) << 16 | (audio[at + 7] & 0xff) << 24;
            if (chunk.equals("data")) {
                return at + 8;
            }
            at += 8 + size;
        }
        return -1;
    }

    /**
     * Returns the sentence of the question in the stored levels of the speaking game of the data
     * source (game_B: listen and repeat, else read and repeat) or, failing that, of the other one
     * (the listen game also plays the read game's synced levels); "" when there is none.
     */
    private String questionText(String dataSource, String level, String questionId) throws JSONException {
        boolean listen = "game_B".equals(dataSource);
        for (String games : new String[]{listen ? "listenNRepeatGames" : "readNListenGames", listen ? "readNListenGames" : "listenNRepeatGames"}) {
            String text = questionText(stored(games), level, questionId);
            if (!text.isEmpty()) {
                return text;
            }
        }
        return "";
    }

    private static String questionText(JSONObject languages, String level, String questionId) throws JSONException {
        for (String language : keys(languages)) {
            JSONObject levelData = languages.getJSONObject(language).getJSONObject("data").optJSONObject(String.valueOf(level));
            JSONArray questions = levelData == null ? null : levelData.optJSONArray("questions");
            for (int i = 0; questions != null && i < questions.length(); i++) {
                if (String.valueOf(questions.getJSONObject(i).optInt("qid")).equals(questionId)) {
                    return questions.getJSONObject(i).getString("Question_text");
                }
            }
        }
        return "";
    }

    /**
     * Returns the user's stored record-and-feedback answer to the question of the task, or null.
     * A reviewed answer (STATUS "reviewed") carries the reviewer's COMMENTS.
     */
    private JSONObject recordFeedbackRow(String email, String id, String question) throws JSONException {
        JSONArray rows = stored("recordFeedback").optJSONArray(email);
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.optString("ID").equals(id) && row.optString("QUESTION_NUMBER").equals(question)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Returns true when the referral code is one that getUserCode gave.
     */
    private boolean codeIsKnown(String code) throws JSONException {
        JSONObject codes = stored("userCodes");
        for (String email : keys(codes)) {
            if (codes.getString(email).equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the uploaded files under uploads/ and answers as the upload scripts do: the speech
     * scoring path with a JSON success, the others with "true". A speaking game's recording (one
     * with a "questionId") is scored by scoreSpeech.
     */
    private synchronized String upload(String path, Map<String, String> params, Map<String, byte[]> files) throws IOException, JSONException {
        if (path.endsWith("/test") && params.containsKey("questionId")) {
            Map.Entry<String, byte[]> recording = files.entrySet().iterator().next();
            return scoreSpeech(recording.getKey(), recording.getValue(), params);
        }
        File uploads = new File(dataDir, "uploads");
        uploads.mkdirs();
        // A record-and-feedback answer is also kept where the file host serves it for download.
        File served = new File(dataDir, "files/language-practice/Interview/RecordFeedBack/" + params.get("userId") + "/" + params.get("id"));
        boolean recordFeedback = path.endsWith("/uploadResumeToS3.php") && "RecordFeedBack".equals(params.get("testId"));
        if (recordFeedback) {
            served.mkdirs();
        }
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            Files.write(new File(uploads, new File(file.getKey()).getName()).toPath(), file.getValue());
            if (recordFeedback) {
                Files.write(new File(served, new File(file.getKey()).getName()).toPath(), file.getValue());
            }
        }
        if (path.endsWith("/test")) {
            return new JSONObject().put("status", "success").put("text", params.get("question")).toString();
        }
        return "true";
    }

    /**
     * Returns the stored webinar of the id, or null.
     */
    private JSONObject webinar(String id) throws JSONException {
        JSONArray webinars = storedArray("webinars");
        for (int i = 0; i < webinars.length(); i++) {
            if (webinars.getJSONObject(i).optString("id").equals(id)) {
                return webinars.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Returns the stored multiplayer tournament of the id, or null.
     */
    private JSONObject tournament(String id) throws JSONException {
        JSONArray tournaments = storedArray("multiplayerTournaments");
        for (int i = 0; i < tournaments.length(); i++) {
            if (tournaments.getJSONObject(i).optString("id").equals(id)) {
                return tournaments.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Returns the first question set of the multiplayer game type, or null.
     */
    private JSONObject questionSet(String gameType) {
        JSONArray sets = stored("multiplayerQuestionSets").optJSONArray(String.valueOf(gameType));
        return sets == null || sets.length() == 0 ? null : sets.optJSONObject(0);
    }

    /**
     * Returns the public profile of a multiplayer user: {name, image, rank, location "city, country"}.
     */
    private static JSONObject profile(JSONObject user) throws JSONException {
        String city = user.optString("city");
        String country = user.optString("country");
        String location = city.isEmpty() ? country : country.isEmpty() ? city : city + ", " + country;
        return new JSONObject().put("name", user.optString("name")).put("image", user.optString("image"))
                .put("rank", user.optString("rank")).put("location", location);
    }

    private void save() throws IOException {
        Files.write(new File(dataDir, "store.json").toPath(), store.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject child(JSONObject parent, String key) throws JSONException {
        if (parent.optJSONObject(key) == null) {
            parent.put(key, new JSONObject());
        }
        return parent.getJSONObject(key);
    }

    private static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Reads the parts of a multipart body leniently: a part without a name is skipped.
     */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) {
                continue;
            }
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            int fileNameStart = part.indexOf("filename=\"");
            if (fileNameStart >= 0 && fileNameStart < headerEnd) {
                files.put(part.substring(fileNameStart + 10, part.indexOf('"', fileNameStart + 10)), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
