/*
 * Queues authenticated requests to a federation backend in a fixed pool of slots, and builds the
 * identity strings those requests use. Each public service call first runs Janus_Authorize with
 * its scope, which may queue an authorize or token-refresh request ahead of the caller's own
 * request. AddRequest then writes the request into the first free slot of the parallel s_request
 * arrays; a free slot has type -1. All state is static and shared, the pool arrays must be sized
 * and filled with -1 before any call, and slot lookup and insertion are synchronized on the class.
 * Helpers also build the client id from app properties, percent-encode special characters and
 * derive a per-device anonymous name.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import com.solsatra.android.wrapper.DataSharing;
import com.solsatra.android.wrapper.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.HttpConnectionImpl;

/**
 * Every member is static, so all callers share one access token, one accumulated scope list and
 * one request pool.
 */
public class Federation {
    private static String s_GGI;
    private static String s_accessToken;
    /**
     * Janus_Authorize compares this with GLLib.GetRealTime to decide whether the token must be
     * refreshed.
     */
    private static long s_accessToken_Timestamp;
    /**
     * Each scope is stored with one trailing space, for example "auth storage ", which is the form
     * IsScopeAccumulated searches for.
     */
    private static String s_accumulatedScope;
    private static String s_adsAgency;
    /**
     * Caches the result of GetClientId; while it is null, the next call rebuilds it.
     */
    private static String s_clientId;
    private static String s_crmIapUrl;
    private static String s_downloadSource;
    private static Hashtable s_headerResult;
    private static boolean s_isFederationInited;
    /**
     * Set on every successful AddRequest to mark that the pool contents changed.
     */
    private static boolean s_isRequestsSortNeeded;
    private static long s_lastResponseTimestamp;
    private static String s_pandoraUrl;
    private static String s_platform;
    private static String s_projectId;
    private static String s_refreshToken;
    private static String s_requestResult;
    private static String s_tapjoyUrl;
    private static String s_version;
    private static final String[] LOCATION_CODENAME = {"message", "asset", "auth", "leaderboard", "social", "storage",
            "lobby", "matchmaker", "gllive", "bridge", "config", "chat", ""};
    private static int s_pegasusAliveTimer = 10000;
    private static String s_pegasusTag = "";
    private static int s_eveRequestState = -1;
    private static int s_connectionsAmount = 10;
    private static int s_lastResponseCode = 200;
    /**
     * EncodeChar swaps these for '%' plus the lowercase hex of the character code, so ' ' becomes
     * %20 and ':' becomes %3a.
     */
    private static char[] s_specialChars = {' ', '{', '}', ':', '*', ',', '|', '"', '+', '-', '/', '$', '='};

    // Request pool, one entry per slot; allocated by Initialize
    private static int[] s_requestType;
    /**
     * Holds the parameter array of each queued request; the same index across these arrays
     * describes one request.
     */
    private static Object[] s_requestParams;
    private static Object[] s_requestCallbackTag;
    private static Object[] s_requestHeaderKeys;
    private static Object[] s_requestHeaderValues;
    private static Object[] s_requestMethod;
    /**
     * Has entries only for the first s_connectionsAmount slots, which AddRequest checks before
     * writing.
     */
    private static long[] s_connectionsBusyTill;
    /**
     * Address of the federation server, the FEDERATION-URL setting of the content file.
     */
    private static String s_serverUrl;
    /**
     * A request still unanswered after this many GetRealTime units has its connection closed and
     * ends with an error.
     */
    private static final int CONNECTION_TIMEOUT = 20000;
    /**
     * How long an answer waits for its Hestia or UserProfile thread to enter Acquire.
     */
    private static final int HANDOVER_TIMEOUT = 10000;
    /**
     * Response code given to the waiting thread when no HTTP answer came (server unreachable, timeout).
     */
    private static final int NO_RESPONSE = -1;

    /**
     * The token request, when one is needed, is queued before the config request, so it takes an
     * earlier free slot than the request that depends on it.
     */
    public static void Hestia_GetClientConfig(String gameId, String osVersion, String deviceBrand, String deviceModel, String deviceName, String callbackTag) {
        Janus_Authorize("config");
        AddRequest(FederationRequest.hestiaGetClientConfig, new String[]{gameId, osVersion, deviceBrand, deviceModel}, null, new String[]{deviceName}, null, callbackTag);
    }

    /**
     * Searches for the scope plus a space, so with "auth storage " the value "storage" matches but
     * "stor" does not.
     */
    private static boolean IsScopeAccumulated(String sc) {
        return s_accumulatedScope.indexOf(new StringBuffer().append(sc).append(" ").toString()) != -1;
    }

    public static void Janus_SetDeviceInfo(String deviceId, String osVersion, String deviceBrand, String deviceModel, String callbackTag) {
        Janus_Authorize("auth");
        AddRequest(FederationRequest.janusSetDeviceInfo, new String[]{deviceId, osVersion, deviceBrand, deviceModel}, null, callbackTag);
    }

    /**
     * Decides whether a token request must be queued before the caller's request, and adds the
     * scope to the shared list.
     */
    private static void Janus_Authorize(String scope) {
        GLLib.Dbg("You didn't set device id. Please note that it's optional to set device id (for backward compatiblity) but is required for all new games.");
        boolean isScopeAccumulated = IsScopeAccumulated(scope.trim());
        long now = GLLib.GetRealTime();
        // A token older than 30000 GetRealTime units is dropped and a refresh is queued with
        // s_refreshToken, unless a token request is already pending; either way the method returns
        // here, so the new scope is not added on this call.
        if ((s_accessToken == null || now - s_accessToken_Timestamp <= 30000) ? false : true) {
            if (!Janus_IsTokenRequested()) {
                s_accessToken = null;
                AddRequest(FederationRequest.janusRefreshAccessToken, new String[]{null, "refresh_token", s_refreshToken}, null, "");
                return;
            }
            return;
        }
        // Nothing is queued when the current token already covers the scope, or when an authorize
        // or refresh request is still waiting in the pool.
        if ((isScopeAccumulated && s_accessToken != null) || Janus_IsTokenRequested()) {
            return;
        }
        if (!isScopeAccumulated) {
            if (scope == null) {
                s_accumulatedScope = "";
            } else if (!IsScopeAccumulated(scope)) {
                s_accumulatedScope = new StringBuffer().append(s_accumulatedScope).append(scope).append(" ").toString();
            }
        }
        // The authorize request carries every accumulated scope, so after "auth" and then
        // "storage" it asks for "auth storage".
        AddRequest(FederationRequest.janusAuthorize, new String[]{GetUserCredential(), null, s_accumulatedScope.trim(), null, null, null, null, null, null}, null, "");
    }

    /**
     * Stops Janus_Authorize from queuing a second token request while one of either type is
     * waiting in a slot.
     */
    private static final boolean Janus_IsTokenRequested() {
        return RequestPool_FindSlotIndex(FederationRequest.janusAuthorize) != -1 || RequestPool_FindSlotIndex(FederationRequest.janusRefreshAccessToken) != -1;
    }

    public static long GetLastResponseTimestamp() {
        return s_lastResponseTimestamp;
    }

    public static String Eve_GetDatacenter() {
        return null;
    }

    public static String Eve_GetPandoraUrl() {
        return s_pandoraUrl;
    }

    public static String Eve_GetTapjoyUrl() {
        return s_tapjoyUrl;
    }

    public static void Seshat_SetProfile(String gameName, String int_config, String string_config, String lbid, String gicid, String callbackTag) {
        Janus_Authorize("storage");
        AddRequest(FederationRequest.seshatSetProfile, new String[]{gameName, int_config, string_config, lbid, gicid}, null, callbackTag);
    }

    public static void Seshat_GetProfile(String fields, String lbid, String gicid, String callbackTag) {
        Janus_Authorize("storage");
        AddRequest(FederationRequest.seshatGetProfile, new String[]{fields, lbid, gicid}, null, callbackTag);
    }

    public static void Seshat_DeleteProfile(String callbackTag) {
        Janus_Authorize("storage");
        AddRequest(FederationRequest.seshatDeleteProfile, null, null, callbackTag);
    }

    /**
     * The mode from Utils.getConfig_HDIDFV_Update picks the id source. Mode 2 first reuses the
     * name stored in DataSharing and falls back to HDIDFV, mode 1 uses HDIDFV, and other modes try
     * the Android id, serial, serial number and MAC in turn, each only while the value so far is
     * empty.
     */
    public static String CreateAnonymousName() {
        String deviceId = "";
        int config_HDIDFVUpdate = Utils.getConfig_HDIDFV_Update();
        String package_name = Utils.getPackageName();
        // The game name is the package name after its fixed prefix; a shorter package name makes
        // substring throw.
        String str_game_name = package_name.substring("com.solsatra.android.".length(), package_name.length());
        String _anonymousName = "";
        String data_sharing_str_key = new StringBuffer().append(str_game_name).append("_fed_anon_name").toString();
        if (config_HDIDFVUpdate == 2) {
            // DataSharing is set up with the app context the first time it is needed, before the
            // shared value is read.
            if (DataSharing.getContext() == null) {
                DataSharing.init(Utils.getContext());
            }
            _anonymousName = DataSharing.getSharedValue(data_sharing_str_key);
            if (_anonymousName != null && !_anonymousName.equals("")) {
                return _anonymousName;
            }
            deviceId = Utils.getHDIDFV();
        } else if (config_HDIDFVUpdate == 1) {
            deviceId = Utils.getHDIDFV();
        } else {
            if ("".equals("")) {
                deviceId = Utils.getAndroidId();
            }
            if (deviceId.equals("")) {
                deviceId = Utils.getSerial();
            }
            if (deviceId.equals("")) {
                deviceId = Utils.getSerialNo();
            }
            if (deviceId.equals("")) {
                deviceId = Utils.getMAC();
            }
        }
        // The id and the game name are hashed together with MD5, and only the first 16 hex
        // characters are kept.
        String str_id_seed = new StringBuffer().append(deviceId).append(str_game_name).toString();
        GLLib.MD5_Init();
        try {
            GLLib.MD5_Update(str_id_seed, null);
            str_id_seed = GLLib.MD5_AsHex().substring(0, 16);
            if (config_HDIDFVUpdate == 1) {
                str_id_seed = new StringBuffer().append("android_").append(str_id_seed).toString();
            } else if (config_HDIDFVUpdate == 2) {
                // Mode 2 gives "android_v2_" plus the game name, "_", ten random digits, "_" and
                // the last 8 of the 16 hex characters.
                StringBuffer sb = new StringBuffer();
                sb.append("android_v2_");
                sb.append(str_game_name);
                sb.append("_");
                String str_prefix = sb.toString();
                Random random = new Random();
                for (int i = 0; i < 10; i++) {
                    str_prefix = new StringBuffer().append(str_prefix).append("0123456789".charAt(random.nextInt("0123456789".length()))).toString();
                }
                str_id_seed = new StringBuffer().append(str_prefix).append("_").append(str_id_seed.substring(8)).toString();
            }
            _anonymousName = GLLib.Base64_Encode(str_id_seed.getBytes());
            // Mode 2 stores the name because the random digits would give a new name on each call.
            // Mode 0 cuts the result to 16 characters; 16 hex characters encode to 24 Base64
            // characters, so it always cuts.
            if (config_HDIDFVUpdate == 2) {
                DataSharing.setSharedValue(data_sharing_str_key, _anonymousName);
            } else if (config_HDIDFVUpdate == 0 && _anonymousName.length() > 16) {
                _anonymousName = _anonymousName.substring(0, 16);
            }
        } catch (UnsupportedEncodingException e) {
            _anonymousName = null;
        }
        return _anonymousName;
    }

    /**
     * Linear scan that returns the lowest slot holding this type; passing -1 finds the first free
     * slot.
     */
    private static synchronized int RequestPool_FindSlotIndex(int RequestType) {
        for (int i = 0; i < s_requestType.length; i++) {
            if (s_requestType[i] == RequestType) {
                return i;
            }
        }
        return -1;
    }

    private static synchronized void AddRequest(int p_Type, Object[] p_Parameters, String[] p_HeaderKeys, String p_callbackTag) {
        AddRequest(p_Type, p_Parameters, p_HeaderKeys, null, null, p_callbackTag);
    }

    /**
     * When no slot is free, the request is dropped without any signal to the caller.
     */
    private static synchronized void AddRequest(int p_Type, Object[] p_Parameters, String[] p_HeaderKeys, String[] p_HeaderValues, String p_Method, String p_callbackTag) {
        int mgrSlot = RequestPool_FindSlotIndex(-1);
        if (mgrSlot != -1) {
            s_requestType[mgrSlot] = p_Type;
            s_requestParams[mgrSlot] = p_Parameters;
            s_requestCallbackTag[mgrSlot] = p_callbackTag;
            s_requestHeaderKeys[mgrSlot] = p_HeaderKeys;
            s_requestHeaderValues[mgrSlot] = p_HeaderValues;
            s_requestMethod[mgrSlot] = null;
            // Queuing a request clears the last response code and result, so stale values from an
            // earlier request are not read back.
            s_lastResponseCode = 200;
            s_requestResult = "";
            if (mgrSlot < s_connectionsAmount) {
                // Zero marks this connection slot as free at once.
                s_connectionsBusyTill[mgrSlot] = 0;
            }
            s_isRequestsSortNeeded = true;
        }
    }

    public static Hashtable GetResponseHeader() {
        return s_headerResult;
    }

    public static String GetDeviceId() {
        return null;
    }

    public static boolean IsInitialized() {
        return s_isFederationInited;
    }

    public static String GetUserCredential() {
        return new StringBuffer().append((String) null).append(":").append(GetUserName()).toString();
    }

    public static String GetUserName() {
        return null;
    }

    /**
     * Built once and cached. App properties are read only while s_projectId is null, and each one
     * only if it is still unset.
     */
    public static String GetClientId() {
        if (s_clientId == null) {
            if (s_projectId == null) {
                if (s_projectId == null) {
                    s_projectId = GLLib.GetAppProperty("GAME-PRODUCT-ID");
                    s_clientId = null;
                }
                if (s_GGI == null) {
                    s_GGI = GLLib.GetAppProperty("GAME-GGI");
                    s_clientId = null;
                }
                if (s_version == null) {
                    s_version = GLLib.GetAppProperty("MIDlet-Version");
                    s_clientId = null;
                }
                if (s_platform == null) {
                    s_platform = GLLib.GetAppProperty("GAME-PLATFORM");
                    s_clientId = null;
                }
                if (s_downloadSource == null) {
                    s_downloadSource = GLLib.GetAppProperty("GAME-SHOP");
                    s_clientId = null;
                }
            }
            // The format is projectId:GGI:version:platform, and ":shop" is added only when the
            // download source is non-empty.
            s_clientId = new StringBuffer().append("").append(s_projectId).append(":").append(s_GGI).append(":").append(s_version).append(":").append(s_platform).toString();
            if (s_downloadSource != null && !"".equals(s_downloadSource)) {
                s_clientId = new StringBuffer().append(s_clientId).append(":").append(s_downloadSource).toString();
            }
        }
        return s_clientId;
    }

    private static String EncodeChar(char ch) {
        for (int i = 0; i < s_specialChars.length; i++) {
            if (s_specialChars[i] == ch) {
                return new StringBuffer().append("%").append(Integer.toHexString(ch)).toString();
            }
        }
        return String.valueOf(ch);
    }

    /**
     * Encodes one character at a time, so "a b:c" becomes "a%20b%3ac"; characters outside
     * s_specialChars pass through unchanged.
     */
    public static String GetEncodedUrl(String url) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < url.length(); i++) {
            sb.append(EncodeChar(url.charAt(i)));
        }
        return sb.toString();
    }

    public static String GetProjectId() {
        return s_projectId;
    }

    public static String Eve_GetCRMIAPUrl() {
        return s_crmIapUrl;
    }

    public static String GetAccessToken() {
        return s_accessToken;
    }

    public static String GetAdsAgency() {
        return s_adsAgency;
    }

    /**
     * Allocates the request pool (every slot free), reads the server address from the content
     * file and starts the thread that sends the queued requests. Called once by cGame.Init; later
     * calls do nothing.
     */
    public static void Initialize() {
        synchronized (Federation.class) {
            if (s_isFederationInited) {
                return;
            }
            s_requestType = new int[s_connectionsAmount];
            for (int i = 0; i < s_requestType.length; i++) {
                s_requestType[i] = -1;
            }
            s_requestParams = new Object[s_connectionsAmount];
            s_requestCallbackTag = new Object[s_connectionsAmount];
            s_requestHeaderKeys = new Object[s_connectionsAmount];
            s_requestHeaderValues = new Object[s_connectionsAmount];
            s_requestMethod = new Object[s_connectionsAmount];
            s_connectionsBusyTill = new long[s_connectionsAmount];
            s_accumulatedScope = "";
            s_headerResult = new Hashtable();
            s_serverUrl = GLLib.GetAppProperty("FEDERATION-URL");
            if (s_serverUrl != null) {
                s_serverUrl = s_serverUrl.trim();
                while (s_serverUrl.endsWith("/")) {
                    s_serverUrl = s_serverUrl.substring(0, s_serverUrl.length() - 1);
                }
            }
            s_isFederationInited = true;
        }
        FederationThread sender = new FederationThread();
        sender.setDaemon(true);
        sender.start();
    }

    /**
     * Sends the queued requests one at a time, for as long as the game runs.
     */
    static final class FederationThread extends Thread {
        FederationThread() {
            super("Federation");
        }

        public final void run() {
            while (true) {
                int slot = RequestPool_NextSlot();
                if (slot == -1) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                    }
                } else {
                    Request_Send(slot);
                }
            }
        }
    }

    /**
     * The lowest slot holding a request, except that a token request goes first: the requests
     * queued behind it need the token it brings.
     */
    private static synchronized int RequestPool_NextSlot() {
        int slot = RequestPool_FindSlotIndex(FederationRequest.janusAuthorize);
        if (slot == -1) {
            slot = RequestPool_FindSlotIndex(FederationRequest.janusRefreshAccessToken);
        }
        for (int i = 0; slot == -1 && i < s_requestType.length; i++) {
            if (s_requestType[i] != -1) {
                slot = i;
            }
        }
        return slot;
    }

    /**
     * Sends the request of one slot to the server and keeps its answer: response code, body,
     * headers, server time and, for the token requests, the tokens. The slot is then freed and the
     * answer handed to the Hestia or UserProfile thread waiting for it.
     */
    private static void Request_Send(int slot) {
        int type;
        Object[] params;
        String callbackTag;
        String[] headerKeys;
        String[] headerValues;
        String method;
        synchronized (Federation.class) {
            type = s_requestType[slot];
            params = (Object[]) s_requestParams[slot];
            callbackTag = (String) s_requestCallbackTag[slot];
            headerKeys = (String[]) s_requestHeaderKeys[slot];
            headerValues = (String[]) s_requestHeaderValues[slot];
            method = (String) s_requestMethod[slot];
            if (slot < s_connectionsAmount) {
                s_connectionsBusyTill[slot] = GLLib.GetRealTime() + CONNECTION_TIMEOUT;
            }
        }
        if (params == null) {
            params = new Object[0];
        }

        // Build the HTTP request: path, query or form body, and headers.
        String path;
        StringBuffer query = new StringBuffer();
        StringBuffer form = null;
        Hashtable headers = new Hashtable();
        switch (type) {
            case FederationRequest.janusAuthorize:
            case FederationRequest.janusRefreshAccessToken:
                // {credential, grant type, scope or refresh token, ...}
                path = "/authorize";
                form = new StringBuffer();
                Request_AddField(form, "client_id", GetClientId());
                Request_AddField(form, "credential", Request_Param(params, 0));
                Request_AddField(form, "grant_type", Request_Param(params, 1));
                Request_AddField(form, type == FederationRequest.janusAuthorize ? "scope" : "refresh_token", Request_Param(params, 2));
                break;
            case FederationRequest.janusSetDeviceInfo:
                // {device id, OS version, device brand, device model}
                path = "/device";
                form = new StringBuffer();
                Request_AddField(form, "device_id", Request_Param(params, 0));
                Request_AddField(form, "os_version", Request_Param(params, 1));
                Request_AddField(form, "device_brand", Request_Param(params, 2));
                Request_AddField(form, "device_model", Request_Param(params, 3));
                break;
            case FederationRequest.seshatGetProfile:
                // {credential ("me" is the token's user), leaderboard id, gic id}
                path = new StringBuffer().append("/profile/").append(Request_PathPart(Request_Param(params, 0))).toString();
                Request_AddField(query, "lbid", Request_Param(params, 1));
                Request_AddField(query, "gicid", Request_Param(params, 2));
                break;
            case FederationRequest.seshatSetProfile:
                // {credential, field name or null for the whole profile, data, event id, "set" or "merge"}
                path = new StringBuffer().append("/profile/").append(Request_PathPart(Request_Param(params, 0))).toString();
                form = new StringBuffer();
                Request_AddField(form, "field", Request_Param(params, 1));
                Request_AddField(form, "data", Request_Param(params, 2));
                Request_AddField(form, "event_id", Request_Param(params, 3));
                Request_AddField(form, "operation", Request_Param(params, 4));
                break;
            case FederationRequest.seshatDeleteProfile:
                path = "/profile/me";
                if (method == null) {
                    method = "DELETE";
                }
                break;
            case FederationRequest.hestiaGetClientConfig:
                // {game id, profile, config name, date}; the one header value is the stored ETag
                path = "/config";
                Request_AddField(query, "game", Request_Param(params, 0));
                Request_AddField(query, "profile", Request_Param(params, 1));
                Request_AddField(query, "name", Request_Param(params, 2));
                Request_AddField(query, "date", Request_Param(params, 3));
                if (headerKeys == null && headerValues != null && headerValues.length > 0 && headerValues[0] != null) {
                    headers.put("If-None-Match", headerValues[0]);
                }
                break;
            default:
                path = "/";
                break;
        }
        if (headerKeys != null && headerValues != null) {
            for (int i = 0; i < headerKeys.length && i < headerValues.length; i++) {
                if (headerKeys[i] != null && headerValues[i] != null) {
                    headers.put(headerKeys[i], headerValues[i]);
                }
            }
        }
        String accessToken = s_accessToken;
        if (accessToken != null && type != FederationRequest.janusAuthorize && type != FederationRequest.janusRefreshAccessToken) {
            headers.put("Authorization", new StringBuffer().append("Bearer ").append(accessToken).toString());
        }
        if (method == null) {
            method = form != null ? "POST" : "GET";
        }
        StringBuffer url = new StringBuffer().append(s_serverUrl).append(path);
        if (query.length() > 0) {
            url.append("?").append(query.toString());
        }

        // Send it on its own connection thread, closed when it takes longer than CONNECTION_TIMEOUT.
        FederationConnection connection = new FederationConnection(url.toString(), method, form != null ? form.toString() : null, headers);
        connection.start();
        try {
            connection.join(CONNECTION_TIMEOUT);
            if (connection.isAlive()) {
                GLLib.Dbg(new StringBuffer().append("Federation: no answer in time from ").append(url).toString());
                connection.Cancel();
                connection.join(1000);
            }
        } catch (InterruptedException e) {
            connection.Cancel();
        }
        int code = NO_RESPONSE;
        String body = "";
        Hashtable responseHeaders = new Hashtable();
        long date = 0;
        synchronized (connection) {
            if (connection.m_done) {
                code = connection.m_responseCode;
                body = connection.m_responseBody;
                responseHeaders = connection.m_responseHeaders;
                date = connection.m_date;
            } else {
                connection.m_cancelled = true;
            }
        }

        synchronized (Federation.class) {
            s_lastResponseCode = code;
            s_requestResult = body;
            if (date > 0) {
                s_lastResponseTimestamp = date;
            }
            if ((type == FederationRequest.janusAuthorize || type == FederationRequest.janusRefreshAccessToken) && code >= 200 && code < 300) {
                JSonObject tokens = new JSonObject(body);
                Object token = tokens.GetValue("access_token");
                if (token != null && token.toString().length() > 0) {
                    s_accessToken = token.toString();
                    s_accessToken_Timestamp = GLLib.GetRealTime();
                    Object refreshToken = tokens.GetValue("refresh_token");
                    if (refreshToken != null) {
                        s_refreshToken = refreshToken.toString();
                    }
                }
            }
            // The slot is freed only now, so Janus_Authorize sees the token request as pending
            // until its token is kept.
            s_requestType[slot] = -1;
            s_requestParams[slot] = null;
            s_requestCallbackTag[slot] = null;
            s_requestHeaderKeys[slot] = null;
            s_requestHeaderValues[slot] = null;
            s_requestMethod[slot] = null;
            if (slot < s_connectionsAmount) {
                s_connectionsBusyTill[slot] = 0;
            }
        }
        Request_HandOver(type, callbackTag, code, body, responseHeaders);
    }

    /**
     * Gives the answer to the thread waiting in Hestia.Acquire or UserProfile.Acquire: error 0 for
     * a 2xx code, else the code (304 not modified, 404 no profile, NO_RESPONSE when the server
     * could not be reached). Acquire clears its request id and tag before it waits, so the answer
     * waits for that (a bounded time) and is not lost to the clearing. Token requests have no
     * waiting thread. Hestia reads the headers of its answer after Acquire, so they are kept with
     * its answer, once its previous one has been taken, and no other answer replaces them.
     */
    private static void Request_HandOver(int type, String callbackTag, int code, String body, Hashtable headers) {
        int error = (code >= 200 && code < 300) ? 0 : code;
        if (callbackTag == null) {
            callbackTag = "";
        }
        long giveUp = GLLib.GetRealTime() + HANDOVER_TIMEOUT;
        if (type == FederationRequest.seshatGetProfile || type == FederationRequest.seshatSetProfile || type == FederationRequest.seshatDeleteProfile) {
            while (!(UserProfile.s_requestId == -1 && "".equals(UserProfile.s_tag)) && GLLib.GetRealTime() < giveUp) {
                Request_Pause();
            }
            UserProfile.s_result = body;
            UserProfile.s_error = error;
            UserProfile.s_tag = callbackTag;
            UserProfile.s_requestId = type;
        } else if (type == FederationRequest.hestiaGetClientConfig || (type == FederationRequest.janusSetDeviceInfo && callbackTag.startsWith("hestia"))) {
            Hestia hestia = Hestia.GetInstance();
            while (!(hestia.m_requestId == -1 && "".equals(hestia.m_tag)) && GLLib.GetRealTime() < giveUp) {
                Request_Pause();
            }
            s_headerResult = headers;
            hestia.m_result = body;
            Hestia.s_error = error;
            hestia.m_tag = callbackTag;
            hestia.m_requestId = type;
        }
    }

    private static void Request_Pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
        }
    }

    private static String Request_Param(Object[] params, int index) {
        return index < params.length && params[index] != null ? params[index].toString() : null;
    }

    /**
     * Appends name=value, percent-encoded, to a query or form body; a null value is left out.
     */
    private static void Request_AddField(StringBuffer sb, String name, String value) {
        if (value == null) {
            return;
        }
        if (sb.length() > 0) {
            sb.append("&");
        }
        try {
            sb.append(name).append("=").append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            sb.append(name).append("=").append(GetEncodedUrl(value));
        }
    }

    private static String Request_PathPart(String value) {
        if (value == null) {
            value = "me";
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return GetEncodedUrl(value);
        }
    }

    /**
     * One request on the wrapper's HttpConnectionImpl. Cancel closes the connection so that a
     * server that stops answering cannot hold the request for ever.
     */
    static final class FederationConnection extends Thread {
        private final String m_url;
        private final String m_method;
        private final String m_body;
        private final Hashtable m_headers;
        private HttpConnectionImpl m_connection;
        boolean m_done;
        boolean m_cancelled;
        int m_responseCode = NO_RESPONSE;
        String m_responseBody = "";
        Hashtable m_responseHeaders = new Hashtable();
        long m_date;

        FederationConnection(String url, String method, String body, Hashtable headers) {
            super("Federation connection");
            setDaemon(true);
            m_url = url;
            m_method = method;
            m_body = body;
            m_headers = headers;
        }

        public final void run() {
            int code = NO_RESPONSE;
            String body = "";
            Hashtable headers = new Hashtable();
            long date = 0;
            HttpConnectionImpl con = null;
            try {
                con = new HttpConnectionImpl(m_url, m_body != null ? 3 : 1);
                synchronized (this) {
                    if (m_cancelled) {
                        return;
                    }
                    m_connection = con;
                }
                con.setRequestMethod(m_method);
                for (Enumeration e = m_headers.keys(); e.hasMoreElements(); ) {
                    String key = (String) e.nextElement();
                    con.setRequestProperty(key, (String) m_headers.get(key));
                }
                if (m_body != null) {
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream os = con.openOutputStream();
                    os.write(m_body.getBytes("UTF-8"));
                    os.close();
                }
                code = con.getResponseCode();
                // Header names are kept with a capital first letter and the rest in lower case,
                // the form Hestia reads ("Etag").
                for (int i = 0; con.getHeaderField(i) != null; i++) {
                    String key = con.getHeaderFieldKey(i);
                    if (key != null && key.length() > 0) {
                        key = new StringBuffer().append(key.substring(0, 1).toUpperCase()).append(key.substring(1).toLowerCase()).toString();
                        headers.put(key, con.getHeaderField(i));
                    }
                }
                date = con.getDate();
                if (code >= 200 && code < 300) {
                    InputStream is = con.openInputStream();
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n = is.read(buffer); n != -1; n = is.read(buffer)) {
                        data.write(buffer, 0, n);
                    }
                    is.close();
                    body = new String(data.toByteArray(), "UTF-8");
                }
            } catch (Exception e) {
                GLLib.Dbg(new StringBuffer().append("Federation: ").append(m_url).append(" failed: ").append(e).toString());
                code = NO_RESPONSE;
                body = "";
            } finally {
                if (con != null) {
                    try {
                        con.close();
                    } catch (IOException e) {
                    }
                }
            }
            synchronized (this) {
                if (!m_cancelled) {
                    m_responseCode = code;
                    m_responseBody = body;
                    m_responseHeaders = headers;
                    m_date = date;
                    m_done = true;
                }
            }
        }

        synchronized void Cancel() {
            m_cancelled = true;
            if (m_connection != null) {
                try {
                    m_connection.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
