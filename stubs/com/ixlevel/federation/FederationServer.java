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
 * the config is read on each request from stubs/federation-config.json, or from the file that the
 * system property federation.config names. It runs in the test JVM:
 * FederationServer.start(8642) ... stop().
 */
package com.ixlevel.federation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class FederationServer implements HttpHandler {
    /** Seconds an access token stays valid. */
    static final long TOKEN_LIFETIME = 3600;

    private static FederationServer s_running;

    private final HttpServer m_server;
    private final File m_configFile = new File("stubs/federation-config.json");
    private final SecureRandom m_random = new SecureRandom();
    private final Map<String, Grant> m_accessTokens = new HashMap<>();
    private final Map<String, Grant> m_refreshTokens = new HashMap<>();
    /** credential -> device id -> device info */
    private final Map<String, Map<String, JSONObject>> m_devices = new HashMap<>();
    /** credential -> profile */
    private final Map<String, JSONObject> m_profiles = new HashMap<>();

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

    /** Starts the server on the loopback address, serving stubs/federation-config.json. */
    public static synchronized void start(int port) throws IOException {
        if (s_running != null) {
            throw new IllegalStateException("federation server already running");
        }
        s_running = new FederationServer(port);
    }

    /** Stops the server; what it kept in memory is dropped. */
    public static synchronized void stop() {
        if (s_running != null) {
            s_running.m_server.stop(0);
            s_running = null;
        }
    }

    private FederationServer(int port) throws IOException {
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
        } catch (RuntimeException | JSONException e) {
            Send(ex, 500, ErrorBody(e.toString()));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- tokens

    private void Authorize(HttpExchange ex) throws IOException, JSONException {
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
        Send(ex, 200, new JSONObject().put("access_token", accessToken).put("refresh_token", refreshToken)
                .put("expires_in", TOKEN_LIFETIME).put("scope", grant.m_scope).toString());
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

    private void Device(HttpExchange ex) throws IOException, JSONException {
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
        JSONObject device = new JSONObject().put("id", deviceId).put("os_version", JSONObject.wrap(form.get("os_version")))
                .put("brand", JSONObject.wrap(form.get("device_brand"))).put("model", JSONObject.wrap(form.get("device_model")))
                .put("client_id", grant.m_clientId).put("modified", Timestamp());
        m_devices.computeIfAbsent(grant.m_credential, k -> new LinkedHashMap<>()).put(deviceId, device);
        Send(ex, 200, device.toString());
    }

    // ---------------------------------------------------------------- profiles

    private void Profile(HttpExchange ex, String credential, String method) throws IOException, JSONException {
        Grant grant = Check(ex, "storage");
        if (grant == null) {
            return;
        }
        if (!credential.equals("me") && !credential.equals(grant.m_credential)) {
            Send(ex, 403, ErrorBody("not your profile"));
            return;
        }
        String user = grant.m_credential;
        JSONObject profile = m_profiles.get(user);
        switch (method) {
            case "GET":
                if (profile == null) {
                    Send(ex, 404, ErrorBody("no profile"));
                } else {
                    Send(ex, 200, profile.toString());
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
        String operation = form.getOrDefault("operation", "set");
        if (data == null) {
            Send(ex, 400, ErrorBody("data missing"));
            return;
        }
        // a field or a merge changes the kept profile; "created" stays the first one
        Object created = profile != null ? profile.get("created") : Timestamp();
        JSONObject updated = profile != null ? profile : new JSONObject();
        if (field != null) {
            // one field; its value is JSON when it all parses as such, else the plain string
            try {
                JSONTokener tokens = new JSONTokener(data);
                Object value = tokens.nextValue();
                updated.put(field, tokens.nextClean() != 0 || value instanceof String && !data.trim().startsWith("\"") ? data : value);
            } catch (JSONException e) {
                updated.put(field, data);
            }
        } else {
            JSONObject values;
            try {
                values = new JSONObject(data);
            } catch (JSONException e) {
                Send(ex, 400, ErrorBody("data is not a JSON object"));
                return;
            }
            if (operation.equals("merge")) {
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    updated.put(key, values.get(key));
                }
            } else if (operation.equals("set")) {
                updated = values;
            } else {
                Send(ex, 400, ErrorBody("unknown operation " + operation));
                return;
            }
        }
        // fields the server owns
        updated.put("credential", user).put("created", created).put("modified", Timestamp());
        m_profiles.put(user, updated);
        Send(ex, 200, updated.toString());
    }

    // ---------------------------------------------------------------- client config

    private void Config(HttpExchange ex) throws IOException, JSONException {
        if (Check(ex, "config") == null) {
            return;
        }
        File configFile = new File(System.getProperty("federation.config", m_configFile.getPath()));
        if (!configFile.isFile()) {
            Send(ex, 404, ErrorBody("no config file " + configFile));
            return;
        }
        byte[] content = Files.readAllBytes(configFile.toPath());
        Map<String, String> query = ParseForm(ex.getRequestURI().getRawQuery());
        String date = query.get("date");
        if (date != null) {
            // a config for a later time: this one only serves up to its expiry
            Object config = new JSONTokener(new String(content, StandardCharsets.UTF_8)).nextValue();
            Object expiry = config instanceof JSONObject ? ((JSONObject) config).opt("expiry") : null;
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
        Send(ex, 200, content);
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
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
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
        return "{\"error\":" + JSONObject.quote(message) + "}";
    }

    /** A JSON answer, written as the game's parser reads it: on one line, '/' not escaped. */
    private static void Send(HttpExchange ex, int code, String body) throws IOException {
        Send(ex, code, body.replace("\\/", "/").getBytes(StandardCharsets.UTF_8));
    }

    private static void Send(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
