/*
 * Stands in for the online federation backend that the game's Federation class
 * (com.ixlevel.AppKLMF.play.S800x480) sends its requests to: the token service (authorize and
 * refresh), device info, per-user profile storage and the client config service. It runs on this
 * machine only, bound to the loopback address; the game finds it through the FEDERATION-URL
 * setting of its content file.
 *
 * Protocol (form-encoded request bodies, JSON answers):
 *   POST   /authorize       client_id, credential, scope -> access_token, refresh_token, expires_in, scope
 *   POST   /authorize       client_id, grant_type=refresh_token, refresh_token -> new tokens, same scope
 *   POST   /device          device_id, os_version, device_brand, device_model           (scope "auth")
 *   GET    /profile/<cred>  the profile, 404 when the user has none                     (scope "storage")
 *   POST   /profile/<cred>  operation=set|merge with data=<JSON object>, or field=<key> with data=<value>
 *   DELETE /profile/<cred>
 *   GET    /config          profile, name, date; If-None-Match                          (scope "config")
 *                           -> the config file with ETag = MD5 of it, 304 when the ETag matches,
 *                              404 when the asked date is past the config's "expiry"
 * Every request but /authorize carries "Authorization: Bearer <access_token>" (401 when missing or
 * expired, 403 when the token lacks the scope). <cred> "me" is the token's user; a user may only
 * reach their own profile. Tokens, devices and profiles are kept in memory while the server runs;
 * the config is read from its file on each request.
 *
 * Run alone, from the project root: java stubs/com/ixlevel/federation/FederationServer.java [port] [config file]
 * (port 8642 and stubs/federation-config.json by default). From a test: FederationServer.start(8642) ... stop().
 */
package com.ixlevel.federation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class FederationServer implements HttpHandler {
    static final int DEFAULT_PORT = 8642;
    static final String DEFAULT_CONFIG = "stubs/federation-config.json";
    /** Seconds an access token stays valid. */
    static final long TOKEN_LIFETIME = 3600;

    private static FederationServer s_running;

    private final HttpServer m_server;
    private final File m_configFile;
    private final SecureRandom m_random = new SecureRandom();
    private final Map<String, Grant> m_accessTokens = new HashMap<>();
    private final Map<String, Grant> m_refreshTokens = new HashMap<>();
    /** credential -> device id -> device info */
    private final Map<String, Map<String, Map<String, Object>>> m_devices = new HashMap<>();
    /** credential -> profile */
    private final Map<String, Map<String, Object>> m_profiles = new HashMap<>();

    /** What a token was issued for. */
    static final class Grant {
        final String m_credential;
        final String m_clientId;
        final String m_scope;
        final long m_expiresAt;

        Grant(String credential, String clientId, String scope, long expiresAt) {
            m_credential = credential;
            m_clientId = clientId;
            m_scope = scope;
            m_expiresAt = expiresAt;
        }

        boolean HasScope(String scope) {
            return Arrays.asList(m_scope.split(" ")).contains(scope);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String config = args.length > 1 ? args[1] : DEFAULT_CONFIG;
        start(port, new File(config));
        System.out.println("Federation server stand-in on http://localhost:" + port + " serving " + config);
    }

    /** Starts the server on the loopback address, serving stubs/federation-config.json. */
    public static synchronized void start(int port) throws IOException {
        start(port, new File(DEFAULT_CONFIG));
    }

    private static synchronized void start(int port, File config) throws IOException {
        if (s_running != null) {
            throw new IllegalStateException("federation server already running");
        }
        s_running = new FederationServer(port, config);
    }

    /** Stops the server; what it kept in memory is dropped. */
    public static synchronized void stop() {
        if (s_running != null) {
            s_running.m_server.stop(0);
            s_running = null;
        }
    }

    private FederationServer(int port, File config) throws IOException {
        m_configFile = config;
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        m_server.createContext("/", this);
        m_server.start();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            synchronized (this) {
                if (path.equals("/authorize") && method.equals("POST")) {
                    Authorize(ex);
                } else if (path.equals("/device") && method.equals("POST")) {
                    Device(ex);
                } else if (path.startsWith("/profile/")) {
                    Profile(ex, path.substring("/profile/".length()), method);
                } else if (path.equals("/config") && method.equals("GET")) {
                    Config(ex);
                } else {
                    Send(ex, 404, ErrorBody("unknown request " + method + " " + path));
                }
            }
        } catch (RuntimeException e) {
            Send(ex, 500, ErrorBody(e.toString()));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- tokens

    private void Authorize(HttpExchange ex) throws IOException {
        Map<String, String> form = ParseForm(ReadBody(ex));
        String clientId = form.get("client_id");
        if (clientId == null || clientId.isEmpty()) {
            Send(ex, 400, ErrorBody("client_id missing"));
            return;
        }
        Grant grant;
        if ("refresh_token".equals(form.get("grant_type"))) {
            Grant old = form.get("refresh_token") != null ? m_refreshTokens.remove(form.get("refresh_token")) : null;
            if (old == null) {
                Send(ex, 401, ErrorBody("invalid_grant"));
                return;
            }
            // a refresh keeps the scope granted at authorize
            grant = new Grant(old.m_credential, clientId, old.m_scope, Now() + TOKEN_LIFETIME * 1000);
        } else {
            String credential = form.get("credential");
            String scope = form.get("scope") != null ? form.get("scope").trim().replaceAll(" +", " ") : "";
            if (credential == null || credential.isEmpty()) {
                Send(ex, 400, ErrorBody("credential missing"));
                return;
            }
            if (scope.isEmpty()) {
                Send(ex, 400, ErrorBody("invalid_scope"));
                return;
            }
            grant = new Grant(credential, clientId, scope, Now() + TOKEN_LIFETIME * 1000);
        }
        String accessToken = NewToken();
        String refreshToken = NewToken();
        m_accessTokens.put(accessToken, grant);
        m_refreshTokens.put(refreshToken, grant);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("access_token", accessToken);
        answer.put("refresh_token", refreshToken);
        answer.put("expires_in", new BigDecimal(TOKEN_LIFETIME));
        answer.put("scope", grant.m_scope);
        Send(ex, 200, Json.Write(answer));
    }

    /** The grant of the request's access token, or null once 401/403 has been answered. */
    private Grant Check(HttpExchange ex, String scope) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Grant grant = null;
        if (auth != null && auth.startsWith("Bearer ")) {
            grant = m_accessTokens.get(auth.substring("Bearer ".length()).trim());
        }
        if (grant != null && grant.m_expiresAt <= Now()) {
            m_accessTokens.values().remove(grant);
            grant = null;
        }
        if (grant == null) {
            Send(ex, 401, ErrorBody("invalid or expired access token"));
            return null;
        }
        if (!grant.HasScope(scope)) {
            Send(ex, 403, ErrorBody("token lacks scope " + scope));
            return null;
        }
        return grant;
    }

    // ---------------------------------------------------------------- device info

    private void Device(HttpExchange ex) throws IOException {
        Grant grant = Check(ex, "auth");
        if (grant == null) {
            return;
        }
        Map<String, String> form = ParseForm(ReadBody(ex));
        String deviceId = form.get("device_id");
        if (deviceId == null || deviceId.isEmpty()) {
            Send(ex, 400, ErrorBody("device_id missing"));
            return;
        }
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("id", deviceId);
        device.put("os_version", form.get("os_version"));
        device.put("brand", form.get("device_brand"));
        device.put("model", form.get("device_model"));
        device.put("client_id", grant.m_clientId);
        device.put("modified", Timestamp());
        m_devices.computeIfAbsent(grant.m_credential, k -> new LinkedHashMap<>()).put(deviceId, device);
        Send(ex, 200, Json.Write(device));
    }

    // ---------------------------------------------------------------- profiles

    private void Profile(HttpExchange ex, String credential, String method) throws IOException {
        Grant grant = Check(ex, "storage");
        if (grant == null) {
            return;
        }
        if (!credential.equals("me") && !credential.equals(grant.m_credential)) {
            Send(ex, 403, ErrorBody("not your profile"));
            return;
        }
        String user = grant.m_credential;
        Map<String, Object> profile = m_profiles.get(user);
        switch (method) {
            case "GET":
                if (profile == null) {
                    Send(ex, 404, ErrorBody("no profile"));
                } else {
                    Send(ex, 200, Json.Write(profile));
                }
                return;
            case "DELETE":
                m_profiles.remove(user);
                Send(ex, 200, "{}");
                return;
            case "POST":
                break;
            default:
                Send(ex, 405, ErrorBody("method not allowed"));
                return;
        }
        Map<String, String> form = ParseForm(ReadBody(ex));
        String data = form.get("data");
        String field = form.get("field");
        String operation = form.get("operation") != null ? form.get("operation") : "set";
        if (data == null) {
            Send(ex, 400, ErrorBody("data missing"));
            return;
        }
        Map<String, Object> updated = new LinkedHashMap<>();
        if (field != null) {
            // one field; its value is JSON when it parses as such, else a plain string
            if (profile != null) {
                updated.putAll(profile);
            }
            Object value;
            try {
                value = Json.Parse(data);
            } catch (IllegalArgumentException e) {
                value = data;
            }
            updated.put(field, value);
        } else {
            Object parsed;
            try {
                parsed = Json.Parse(data);
            } catch (IllegalArgumentException e) {
                parsed = null;
            }
            if (!(parsed instanceof Map)) {
                Send(ex, 400, ErrorBody("data is not a JSON object"));
                return;
            }
            if (operation.equals("merge")) {
                if (profile != null) {
                    updated.putAll(profile);
                }
            } else if (!operation.equals("set")) {
                Send(ex, 400, ErrorBody("unknown operation " + operation));
                return;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> values = (Map<String, Object>) parsed;
            updated.putAll(values);
        }
        // fields the server owns
        updated.put("credential", user);
        updated.put("created", profile != null && profile.get("created") != null ? profile.get("created") : Timestamp());
        updated.put("modified", Timestamp());
        m_profiles.put(user, updated);
        Send(ex, 200, Json.Write(updated));
    }

    // ---------------------------------------------------------------- client config

    private void Config(HttpExchange ex) throws IOException {
        if (Check(ex, "config") == null) {
            return;
        }
        if (!m_configFile.isFile()) {
            Send(ex, 404, ErrorBody("no config file " + m_configFile));
            return;
        }
        byte[] content = Files.readAllBytes(m_configFile.toPath());
        Map<String, String> query = ParseForm(ex.getRequestURI().getRawQuery());
        String date = query.get("date");
        if (date != null) {
            // a config for a later time: this one only serves up to its expiry
            Object config = Json.Parse(new String(content, StandardCharsets.UTF_8));
            Object expiry = config instanceof Map ? ((Map<?, ?>) config).get("expiry") : null;
            long asked = ParseDate(date);
            long expires = expiry != null ? ParseDate(expiry.toString()) : -1;
            if (asked < 0) {
                Send(ex, 400, ErrorBody("bad date " + date));
                return;
            }
            if (expires >= 0 && asked >= expires) {
                Send(ex, 404, ErrorBody("no config after " + expiry));
                return;
            }
        }
        String etag = "\"" + Md5(content) + "\"";
        ex.getResponseHeaders().set("ETag", etag);
        String ifNoneMatch = ex.getRequestHeaders().getFirst("If-None-Match");
        if (ifNoneMatch != null) {
            for (String tag : ifNoneMatch.split(",")) {
                tag = tag.trim();
                if (tag.startsWith("W/")) {
                    tag = tag.substring(2);
                }
                if (tag.equals(etag) || tag.equals("*") || ("\"" + tag + "\"").equals(etag)) {
                    ex.sendResponseHeaders(304, -1);
                    return;
                }
            }
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, content.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(content);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static long Now() {
        return System.currentTimeMillis();
    }

    private static String Timestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** "yyyy-M-d H:m:sZ" (fields need not be padded) as UTC milliseconds, -1 when malformed. */
    static long ParseDate(String text) {
        String[] parts = text.trim().split("[^0-9]+");
        if (parts.length < 6) {
            return -1;
        }
        try {
            java.util.Calendar cal = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.clear();
            cal.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]),
                    Integer.parseInt(parts[3]), Integer.parseInt(parts[4]), Integer.parseInt(parts[5]));
            return cal.getTimeInMillis();
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private String NewToken() {
        byte[] bytes = new byte[16];
        m_random.nextBytes(bytes);
        return Hex(bytes);
    }

    static String Md5(byte[] content) {
        try {
            return Hex(MessageDigest.getInstance("MD5").digest(content));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String Hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String ReadBody(HttpExchange ex) throws IOException {
        InputStream is = ex.getRequestBody();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = is.read(buffer); n != -1; n = is.read(buffer)) {
            data.write(buffer, 0, n);
        }
        return data.toString(StandardCharsets.UTF_8);
    }

    /** name=value pairs joined by '&', percent-encoded (forms and query strings). */
    static Map<String, String> ParseForm(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String ErrorBody(String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("error", message);
        return Json.Write(error);
    }

    private static void Send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /**
     * Plain JSON: objects as LinkedHashMap, arrays as ArrayList, numbers as BigDecimal, strings,
     * booleans and null. Write gives one line without spaces, the form the game's parser reads.
     */
    static final class Json {
        private final String m_text;
        private int m_pos;

        private Json(String text) {
            m_text = text;
        }

        static Object Parse(String text) {
            Json json = new Json(text);
            Object value = json.Value();
            json.Space();
            if (json.m_pos != text.length()) {
                throw json.Fail("trailing text");
            }
            return value;
        }

        private IllegalArgumentException Fail(String what) {
            return new IllegalArgumentException("JSON: " + what + " at " + m_pos);
        }

        private void Space() {
            while (m_pos < m_text.length() && Character.isWhitespace(m_text.charAt(m_pos))) {
                m_pos++;
            }
        }

        private boolean Take(char c) {
            Space();
            if (m_pos < m_text.length() && m_text.charAt(m_pos) == c) {
                m_pos++;
                return true;
            }
            return false;
        }

        private Object Value() {
            Space();
            if (m_pos >= m_text.length()) {
                throw Fail("value expected");
            }
            char c = m_text.charAt(m_pos);
            if (c == '{') {
                m_pos++;
                Map<String, Object> map = new LinkedHashMap<>();
                if (Take('}')) {
                    return map;
                }
                do {
                    Space();
                    if (m_pos >= m_text.length() || m_text.charAt(m_pos) != '"') {
                        throw Fail("key expected");
                    }
                    String key = ReadString();
                    if (!Take(':')) {
                        throw Fail("':' expected");
                    }
                    map.put(key, Value());
                } while (Take(','));
                if (!Take('}')) {
                    throw Fail("'}' expected");
                }
                return map;
            }
            if (c == '[') {
                m_pos++;
                List<Object> list = new ArrayList<>();
                if (Take(']')) {
                    return list;
                }
                do {
                    list.add(Value());
                } while (Take(','));
                if (!Take(']')) {
                    throw Fail("']' expected");
                }
                return list;
            }
            if (c == '"') {
                return ReadString();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (m_text.startsWith(word, m_pos)) {
                    m_pos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = m_pos;
            while (m_pos < m_text.length() && "+-0123456789.eE".indexOf(m_text.charAt(m_pos)) >= 0) {
                m_pos++;
            }
            try {
                return new BigDecimal(m_text.substring(start, m_pos));
            } catch (NumberFormatException e) {
                m_pos = start;
                throw Fail("value expected");
            }
        }

        private String ReadString() {
            StringBuilder sb = new StringBuilder();
            m_pos++; // opening quote
            while (m_pos < m_text.length()) {
                char c = m_text.charAt(m_pos++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                if (m_pos >= m_text.length()) {
                    break;
                }
                char e = m_text.charAt(m_pos++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (m_pos + 4 > m_text.length()) {
                            throw Fail("bad escape");
                        }
                        sb.append((char) Integer.parseInt(m_text.substring(m_pos, m_pos + 4), 16));
                        m_pos += 4;
                        break;
                    default: sb.append(e); break;
                }
            }
            throw Fail("unterminated string");
        }

        static String Write(Object value) {
            StringBuilder sb = new StringBuilder();
            Write(sb, value);
            return sb.toString();
        }

        private static void Write(StringBuilder sb, Object value) {
            if (value instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    WriteString(sb, e.getKey().toString());
                    sb.append(':');
                    Write(sb, e.getValue());
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<?>) value) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    Write(sb, o);
                }
                sb.append(']');
            } else if (value instanceof BigDecimal) {
                sb.append(((BigDecimal) value).toString());
            } else if (value instanceof Boolean || value == null) {
                sb.append(value);
            } else {
                WriteString(sb, value.toString());
            }
        }

        private static void WriteString(StringBuilder sb, String s) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
