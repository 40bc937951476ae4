// Stand-in for the vendor's meeting server (it can't be had here): answers the app's five JSON-RPC
// calls on 127.0.0.1, with its users and meetings read from a data file (meetings.json beside it).
// auth.skey answers in plain JSON; client/dispatch bodies and answers are AES/ECB/PKCS5 in Base64,
// under the 16 characters that the session key yields (as the app's LoginRepository derives them).
package meetingserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MeetingServer {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final HttpServer server;
    private final List<String> sessionKeys = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> userByToken = new ConcurrentHashMap<>();

    private MeetingServer(File dataFile, int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1 at port (0: any free port). */
    public static MeetingServer start(File dataFile, int port) throws IOException {
        return new MeetingServer(dataFile, port);
    }

    /** The base URL the app's HTTP client is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/auth.skey")) {
            String skey = randomText(32);
            while (skey.replaceAll("[^0-9]", "").length() < 2) {
                skey = randomText(32);
            }
            sessionKeys.add(skey);
            JsonObject result = new JsonObject();
            result.addProperty("skey", skey);
            reply(exchange, 200, answer(JsonParser.parseString(body).getAsJsonObject(), result, null).toString());
        } else if (path.equals("/client/dispatch")) {
            for (String skey : sessionKeys) {
                String key = sessionKey(skey);
                String plain = decrypt(body, key);
                if (plain != null && plain.startsWith("{")) {
                    JsonObject request = JsonParser.parseString(plain).getAsJsonObject();
                    reply(exchange, 200, encrypt(dispatch(request, exchange.getRequestHeaders().getFirst("token")).toString(), key));
                    return;
                }
            }
            reply(exchange, 200, answer(new JsonObject(), null, error(401, "会话无效")).toString());
        } else {
            reply(exchange, 404, "");
        }
    }

    private JsonObject dispatch(JsonObject request, String token) {
        String method = request.get("method").getAsString();
        JsonObject params = request.has("params") ? request.getAsJsonObject("params") : new JsonObject();
        JsonObject result = new JsonObject();
        switch (method) {
            case "contact.loginVerirf": {
                JsonObject user = find("users", "loginKey", text(params, "loginKey"));
                if (user == null) return answer(request, null, error(401, "登录凭证无效"));
                String newToken = randomText(24);
                userByToken.put(newToken, user);
                result.addProperty("token", newToken);
                return answer(request, result, null);
            }
            case "contact.getUserInfo": {
                JsonObject user = token == null ? null : userByToken.get(token);
                if (user == null) return answer(request, null, error(401, "未登录"));
                JsonObject detail = new JsonObject();
                detail.addProperty("nid", user.get("nid").getAsString());
                detail.addProperty("name", user.get("name").getAsString());
                result.add("user", detail);
                return answer(request, result, null);
            }
            case "meeting.anonymousJoin":
                return join(request, text(params, "cid"), text(params, "passwd"));
            case "meeting.join":
                if (find("users", "nid", text(params, "nid")) == null) return answer(request, null, error(401, "用户不存在"));
                return join(request, text(params, "cid"), text(params, "meetPasswd"));
            default:
                return answer(request, null, error(-32601, "方法不存在: " + method));
        }
    }

    private JsonObject join(JsonObject request, String cid, String passwd) {
        JsonObject meeting = find("meetings", "cid", cid);
        if (meeting == null) return answer(request, null, error(404, "会议不存在"));
        if (!meeting.get("passwd").getAsString().equals(passwd == null ? "" : passwd)) {
            return answer(request, null, error(403, "会议密码错误"));
        }
        JsonObject result = new JsonObject();
        result.addProperty("url", "http://127.0.0.1:" + server.getAddress().getPort());
        result.addProperty("ctoken", randomText(24));
        result.addProperty("name", meeting.get("name").getAsString());
        return answer(request, result, null);
    }

    private JsonObject find(String list, String field, String value) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            JsonObject item = element.getAsJsonObject();
            if (value != null && value.equals(item.get(field).getAsString())) return item;
        }
        return null;
    }

    private static String text(JsonObject params, String name) {
        JsonElement value = params.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        return error;
    }

    private static JsonObject answer(JsonObject request, JsonObject result, JsonObject error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("jsonrpc", "2.0");
        answer.add("id", request.get("id"));
        if (result != null) answer.add("result", result);
        if (error != null) answer.add("error", error);
        return answer;
    }

    /** 16 characters of the session key, from the value of its second-last digit on. */
    static String sessionKey(String skey) {
        int count = 0;
        for (int i = skey.length() - 1; i >= 0; i--) {
            if (Character.isDigit(skey.charAt(i)) && ++count == 2) {
                int start = skey.charAt(i) - '0';
                return skey.substring(start, start + 16);
            }
        }
        throw new IllegalArgumentException("a session key has at least two digits");
    }

    private static String encrypt(String text, String key) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String base64, String key) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    private String randomText(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) text.append(CHARS.charAt(random.nextInt(CHARS.length())));
        return text.toString();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
