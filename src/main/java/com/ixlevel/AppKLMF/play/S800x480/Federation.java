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

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Random;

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

    // Request pool, one entry per slot; never allocated here
    private static int[] s_requestType;
    /**
     * Holds the parameter array of each queued request; the same index across these arrays
     * describes one request.
     */
    private static Object[] s_requeskKeys;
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
     * The token request, when one is needed, is queued before the config request, so it takes an
     * earlier free slot than the request that depends on it.
     */
    public static void Hestia_GetClientConfig(String gameId, String osVersion, String deviceBrand, String deviceModel, String deviceName, String callbackTag) {
        Janus_Authorize("config");
        AddRequest(FederationRequest.hestiaGetClientConfig, new String[]{null, osVersion, deviceBrand, deviceModel}, null, new String[]{deviceName}, null, callbackTag);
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
        AddRequest(FederationRequest.seshatGetProfile, new String[]{fields, null, null}, null, callbackTag);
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
        String tmpIdStr = "";
        int confing_HDIDFVUpdate = Utils.getConfig_HDIDFV_Update();
        String package_name = Utils.getPackageName();
        // The game name is the package name after its fixed prefix; a shorter package name makes
        // substring throw.
        String str_game_name = package_name.substring("com.solsatra.android.".length(), package_name.length());
        String _anonymousName = "";
        String data_sharing_str_key = new StringBuffer().append(str_game_name).append("_fed_anon_name").toString();
        if (confing_HDIDFVUpdate == 2) {
            // DataSharing is set up with the app context the first time it is needed, before the
            // shared value is read.
            if (DataSharing.getContext() == null) {
                DataSharing.init(Utils.getContext());
            }
            _anonymousName = DataSharing.getSharedValue(data_sharing_str_key);
            if (_anonymousName != null && !_anonymousName.equals("")) {
                return _anonymousName;
            }
            tmpIdStr = Utils.getHDIDFV();
        } else if (confing_HDIDFVUpdate == 1) {
            tmpIdStr = Utils.getHDIDFV();
        } else {
            if ("".equals("")) {
                tmpIdStr = Utils.getAndroidId();
            }
            if (tmpIdStr.equals("")) {
                tmpIdStr = Utils.getSerial();
            }
            if (tmpIdStr.equals("")) {
                tmpIdStr = Utils.getSerialNo();
            }
            if (tmpIdStr.equals("")) {
                tmpIdStr = Utils.getMAC();
            }
        }
        // The id and the game name are hashed together with MD5, and only the first 16 hex
        // characters are kept.
        String str_id_seed = new StringBuffer().append(tmpIdStr).append(str_game_name).toString();
        GLLib.MD5_Init();
        try {
            GLLib.MD5_Update(str_id_seed, null);
            str_id_seed = GLLib.MD5_AsHex().substring(0, 16);
            if (confing_HDIDFVUpdate == 1) {
                str_id_seed = new StringBuffer().append("android_").append(str_id_seed).toString();
            } else if (confing_HDIDFVUpdate == 2) {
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
            if (confing_HDIDFVUpdate == 2) {
                DataSharing.setSharedValue(data_sharing_str_key, _anonymousName);
            } else if (confing_HDIDFVUpdate == 0 && _anonymousName.length() > 16) {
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
            s_requeskKeys[mgrSlot] = p_Parameters;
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
}
