package replacementserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
 * practice lists (articles, audios, videos) come from the store, for the user's language; so do
 * the users' referral codes and the dictionary's meanings.
 */
public class ReplacementServer {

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
            default:
                return null;
        }
        save();
        return answer;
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
     * scoring path with a JSON success, the others with "true".
     */
    private synchronized String upload(String path, Map<String, String> params, Map<String, byte[]> files) throws IOException, JSONException {
        File uploads = new File(dataDir, "uploads");
        uploads.mkdirs();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            Files.write(new File(uploads, new File(file.getKey()).getName()).toPath(), file.getValue());
        }
        if (path.endsWith("/test")) {
            return new JSONObject().put("status", "success").put("text", params.get("question")).toString();
        }
        return "true";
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
