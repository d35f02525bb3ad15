package com.solsatra.android.wrapper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixlevel.AppKLMF.play.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.microedition.midlet.MIDlet;

/**
 * The wrapper's helpers: the current activity, the game's assets, the content file (res/raw/content.txt,
 * plain "key: value" lines), device facts, preferences, runtime permissions, settings screens and the
 * game's log file.
 */
public class Utils {

	/** Asset folder of the chosen screen size ("800x480/"), looked in first; set by MultipleScreen. */
	public static String mFolder = null;

	/** The auto-update link that platformRequest("LAUNCH_AUTOUPDATE") opens. */
	public static String response = null;

	public static boolean debugEnabled = false;

	// 0: not needed, 1: asked, 2: required (GamePermission compares them with > 0 and > 1)
	public static int STATUS_REQUIRE_HAVE_PHONE = 0;
	public static int STATUS_REQUIRE_HAVE_STORAGE = 0;
	public static int STATUS_REQUIRE_HAVE_SMS = 0;
	public static int STATUS_REQUIRE_HAVE_LOCATION = 0;
	public static int STATUS_REQUIRE_HAVE_ACCOUNT = 0;

	public static boolean hasPermisionPhone = false;
	public static boolean hasPermisionStorage = false;
	public static boolean hasPermisionSMS = false;
	public static boolean hasPermisionLocation = false;
	public static boolean hasPermisionAccount = false;

	public static boolean showingPopUpPermission = false;

	private static final int REQUEST_PERMISSION = 60;

	// the permissions GamePermission knows, in the order of their STATUS_REQUIRE_HAVE_* below
	private static final String[] s_permissions = { Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SEND_SMS,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.GET_ACCOUNTS };

	private static final String PREFS_UTILS = "wrapper_utils";
	private static final String DEFAULT_LOG_FILE = "game_log.txt";
	// the value Android gave as ANDROID_ID on many devices of one model; it identifies nothing
	private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";
	private static final String NO_MAC = "02:00:00:00:00:00";

	private static Context s_context = null;
	private static List<String> s_contentLines = null;
	private static Hashtable<String, String> s_contentValues = null;
	private static String s_logFileName = null;
	private static AlertDialog s_fullMemoryDialog = null;

	// "Not enough storage" message for IsFullMemory, in GamePermission.LANGUAGES_SUPPORT's order
	private static final String[] s_fullMemoryText = {
			"Not enough free storage to run the game. Free at least %d MB and start it again.",
			"Espace de stockage insuffisant pour lancer le jeu. Libérez au moins %d Mo et relancez-le.",
			"Nicht genug freier Speicher für das Spiel. Gib mindestens %d MB frei und starte es erneut.",
			"Spazio libero insufficiente per avviare il gioco. Libera almeno %d MB e riavvialo.",
			"No hay espacio libre suficiente para iniciar el juego. Libera al menos %d MB y vuelve a iniciarlo.",
			"ゲームを起動する空き容量が足りません。%d MB以上空けてから、もう一度起動してください。",
			"게임을 실행할 저장 공간이 부족합니다. %d MB 이상 확보한 후 다시 실행하세요.",
			"Não há espaço livre suficiente para iniciar o jogo. Libere pelo menos %d MB e inicie-o novamente.",
			"Não existe espaço livre suficiente para iniciar o jogo. Liberte pelo menos %d MB e inicie-o novamente.",
			"Недостаточно свободной памяти для запуска игры. Освободите не менее %d МБ и запустите её снова.",
			"Za mało wolnego miejsca, aby uruchomić grę. Zwolnij co najmniej %d MB i uruchom ją ponownie.",
			"Oyunu başlatmak için yeterli boş alan yok. En az %d MB yer açıp oyunu yeniden başlatın.",
			"لا توجد مساحة كافية لتشغيل اللعبة. حرّر %d ميغابايت على الأقل ثم شغّلها مرة أخرى.",
			"พื้นที่ว่างไม่พอสำหรับเปิดเกม โปรดเพิ่มพื้นที่ว่างอย่างน้อย %d MB แล้วเปิดเกมอีกครั้ง",
			"Không đủ dung lượng trống để chạy trò chơi. Hãy giải phóng ít nhất %d MB rồi mở lại.",
			"存储空间不足，无法启动游戏。请至少释放 %d MB 空间后重新启动。",
			"No hay espacio libre suficiente para iniciar el juego. Libera al menos %d MB y vuelve a iniciarlo." };

	/* ----------------------------------------------------------------------------------------- */
	/* Context and activity                                                                      */
	/* ----------------------------------------------------------------------------------------- */

	public static void setContext(Context context) {
		s_context = context;
	}

	public static Context getContext() {
		return s_context;
	}

	public static Activity getActivity() {
		return (s_context instanceof Activity) ? (Activity) s_context : null;
	}

	public static String getPackageName() {
		return s_context.getPackageName();
	}

	/* ----------------------------------------------------------------------------------------- */
	/* Resources                                                                                 */
	/* ----------------------------------------------------------------------------------------- */

	/**
	 * Opens a file of the game's assets: first under mFolder (the screen size's folder), then the name
	 * itself. A leading '/' is dropped. Null when neither exists.
	 */
	public static InputStream getResourceAsStream(String name) {
		if (name == null || s_context == null) {
			return null;
		}
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		AssetManager assets = s_context.getAssets();
		if (mFolder != null && mFolder.length() > 0) {
			try {
				return assets.open(mFolder + name);
			} catch (IOException e) {
			}
		}
		try {
			return assets.open(name);
		} catch (IOException e) {
			return null;
		}
	}

	/* ----------------------------------------------------------------------------------------- */
	/* The content file                                                                          */
	/* ----------------------------------------------------------------------------------------- */

	/**
	 * Loads the content file (res/raw/content.txt): its lines, and the "key: value" pairs that the
	 * codes below are read from. The file is plain text.
	 */
	public static synchronized void DecryptValuesContent() {
		if (s_context == null) {
			return;
		}
		List<String> lines = new ArrayList<String>();
		Hashtable<String, String> values = new Hashtable<String, String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					s_context.getResources().openRawResource(R.raw.content), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				lines.add(line);
				int p = line.indexOf(':');
				if (p > 0) {
					values.put(line.substring(0, p).trim(), line.substring(p + 1).trim());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		s_contentLines = lines;
		s_contentValues = values;
		debugEnabled = Config.IS_DEBUG_MODE;
	}

	public static List<String> getAllValuesContentFile() {
		if (s_contentLines == null) {
			DecryptValuesContent();
		}
		return s_contentLines == null ? new ArrayList<String>() : new ArrayList<String>(s_contentLines);
	}

	/** A value of the content file, null when the key is absent. */
	private static String GetContentValue(String key) {
		if (s_contentValues == null) {
			DecryptValuesContent();
		}
		return s_contentValues == null ? null : s_contentValues.get(key);
	}

	private static String NotNull(String s) {
		return s == null ? "" : s;
	}

	/** The IGP code: the injected one when there is one, else the file's when Config says so. */
	public static String getDynamicIGPCODE() {
		String injected = getInjectedIGP();
		if (injected != null && injected.length() > 0) {
			return injected;
		}
		String code = Config.m_USE_IGP_CODE_FROM_FILE ? GetContentValue("GAME-IGP-CODE") : null;
		return (code != null && code.length() > 0) ? code : Config.m_STR_GGC_GAME_CODE;
	}

	public static String getDynamicGGICode() {
		return GetContentValue("GAME-GGI");
	}

	public static String getDynamicPlatformID() {
		return GetContentValue("GAME-PLATFORM-ID");
	}

	/** The serial key a distributor injected into the content file; null when none. */
	public static String getInjectedSerialKey() {
		return GetContentValue("INJECTED-SERIAL-KEY");
	}

	public static String getInjectedSerialKeyValue() {
		return NotNull(getInjectedSerialKey());
	}

	/** The IGP code a distributor injected into the content file; null when none. */
	public static String getInjectedIGP() {
		return GetContentValue("INJECTED-IGP");
	}

	public static String getInjectedIGPValue() {
		return NotNull(getInjectedIGP());
	}

	/** The download code: the injected serial key, "" when there is none. */
	public static String getSerialKey() {
		return getInjectedSerialKeyValue();
	}

	public static boolean GLOT_getQADebug() {
		String v = GetContentValue("GLOT-QA-DEBUG");
		return v != null && (v.equals("1") || v.equalsIgnoreCase("true"));
	}

	public static String GenerateLinkTermOfUse(String language) {
		return GenerateLink(GetContentValue("URL-TERMS"), language);
	}

	public static String GenerateLinkPrivacyPolicy(String language) {
		return GenerateLink(GetContentValue("URL-PRIVACY"), language);
	}

	private static String GenerateLink(String base, String language) {
		if (base == null) {
			return null;
		}
		if (language == null || language.length() == 0) {
			return base;
		}
		return base + (base.indexOf('?') >= 0 ? "&" : "?") + "lang=" + language;
	}

	/**
	 * True when the installed package is signed with the certificate whose SHA-1 the content file
	 * names (GAME-SIGNATURE-SHA1); false when it names none or another one signed the package.
	 */
	@SuppressWarnings("deprecation")
	public static boolean hasGLSignature() {
		String expected = GetContentValue("GAME-SIGNATURE-SHA1");
		if (expected == null || expected.length() == 0) {
			return false;
		}
		expected = expected.replace(":", "");
		try {
			android.content.pm.Signature[] signatures = s_context.getPackageManager()
					.getPackageInfo(s_context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null) {
				return false;
			}
			for (android.content.pm.Signature sig : signatures) {
				byte[] digest = java.security.MessageDigest.getInstance("SHA-1").digest(sig.toByteArray());
				if (ToHex(digest).equalsIgnoreCase(expected)) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	private static String ToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/* ----------------------------------------------------------------------------------------- */
	/* Device facts                                                                              */
	/* ----------------------------------------------------------------------------------------- */

	private static TelephonyManager GetTelephony() {
		return s_context == null ? null : (TelephonyManager) s_context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static boolean IsGranted(String permission) {
		if (s_context == null) {
			return false;
		}
		return s_context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	public static String getDevceFirmware() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceCountry() {
		return Locale.getDefault().getCountry();
	}

	public static String getSimCountry() {
		TelephonyManager tm = GetTelephony();
		return tm == null ? "" : NotNull(tm.getSimCountryIso());
	}

	/** The country of the mobile network, else of the SIM, else of the device's locale. */
	public static String getUserCountryInfo() {
		TelephonyManager tm = GetTelephony();
		String country = tm == null ? null : tm.getNetworkCountryIso();
		if (country == null || country.length() == 0) {
			country = getSimCountry();
		}
		if (country == null || country.length() == 0) {
			country = getDeviceCountry();
		}
		return country;
	}

	/** The device's language code ("en", "fr", ...). */
	public static String getDeviceLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/** The language the game saved ("save_game_language"), else the device's. */
	public static String getGameLanguage() {
		String lang = getPreferenceString("save_game_language", "", getPackageName());
		return (lang == null || lang.length() == 0) ? getDeviceLanguage() : lang;
	}

	public static String getDeviceCarrier() {
		TelephonyManager tm = GetTelephony();
		return tm == null ? "" : NotNull(tm.getNetworkOperatorName());
	}

	/** The phone's IMEI, "" when the phone permission is not granted or the device has none. */
	@SuppressWarnings("deprecation")
	public static String getIMEI() {
		TelephonyManager tm = GetTelephony();
		if (tm == null || !IsGranted(Manifest.permission.READ_PHONE_STATE)) {
			return "";
		}
		try {
			return NotNull(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The IMEI, or the Android id when the IMEI cannot be read. */
	public static String getDeviceId() {
		String id = getIMEI();
		return id.length() > 0 ? id : getAndroidId();
	}

	public static String getAndroidId() {
		if (s_context == null) {
			return "";
		}
		return NotNull(Settings.Secure.getString(s_context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	/** The Wi-Fi MAC address, "" when Android does not give it. */
	@SuppressWarnings("deprecation")
	public static String getMAC() {
		String mac = null;
		try {
			WifiManager wm = (WifiManager) s_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			mac = info == null ? null : info.getMacAddress();
		} catch (Exception e) {
		}
		if (mac == null || mac.length() == 0 || mac.equals(NO_MAC)) {
			mac = null;
			try {
				NetworkInterface ni = NetworkInterface.getByName("wlan0");
				byte[] addr = ni == null ? null : ni.getHardwareAddress();
				if (addr != null && addr.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < addr.length; i++) {
						sb.append(String.format(i == 0 ? "%02x" : ":%02x", addr[i] & 0xff));
					}
					mac = sb.toString();
				}
			} catch (Exception e) {
			}
		}
		return mac == null ? "" : mac;
	}

	/**
	 * An id for this device: the Android id when it is a real one, else random hex made once and kept
	 * in the preferences.
	 */
	public static String getUDID() {
		String id = getAndroidId();
		if (id.length() > 0 && !id.equals(BROKEN_ANDROID_ID)) {
			return id;
		}
		return GetStoredRandomId("udid", 8);
	}

	/** The id shared by the vendor's games on this device: a UUID of the Android id (or a kept random one). */
	public static String getHDIDFV() {
		String id = getAndroidId();
		if (id.length() > 0 && !id.equals(BROKEN_ANDROID_ID)) {
			return UUID.nameUUIDFromBytes(id.getBytes()).toString();
		}
		SharedPreferences prefs = s_context.getSharedPreferences(PREFS_UTILS, Context.MODE_PRIVATE);
		String stored = prefs.getString("hdidfv", null);
		if (stored == null) {
			stored = UUID.randomUUID().toString();
			prefs.edit().putString("hdidfv", stored).commit();
		}
		return stored;
	}

	private static String GetStoredRandomId(String key, int bytes) {
		SharedPreferences prefs = s_context.getSharedPreferences(PREFS_UTILS, Context.MODE_PRIVATE);
		String stored = prefs.getString(key, null);
		if (stored == null) {
			byte[] b = new byte[bytes];
			new SecureRandom().nextBytes(b);
			stored = ToHex(b);
			prefs.edit().putString(key, stored).commit();
		}
		return stored;
	}

	public static int getConfig_HDIDFV_Update() {
		return Config.HDIDFV_UPDATE;
	}

	/** The hardware serial (needs the phone permission since Android 8), "" when unknown. */
	@SuppressWarnings("deprecation")
	public static String getSerial() {
		String serial = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (IsGranted(Manifest.permission.READ_PHONE_STATE)) {
				try {
					serial = Build.getSerial();
				} catch (SecurityException e) {
				}
			}
		} else {
			serial = Build.SERIAL;
		}
		return (serial == null || serial.equals(Build.UNKNOWN)) ? "" : serial;
	}

	/** The system property ro.serialno, "" when unset or unreadable. */
	public static String getSerialNo() {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			String s = (String) c.getMethod("get", String.class, String.class).invoke(null, "ro.serialno", "");
			return (s == null || s.equals(Build.UNKNOWN)) ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	/** The music stream's volume. */
	public static int getDeviceVolume() {
		AudioManager am = (AudioManager) s_context.getSystemService(Context.AUDIO_SERVICE);
		return am == null ? 0 : am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public static String getDeviceUpTimeMillis() {
		return SystemClock.elapsedRealtime() + "";
	}

	public static boolean HasSim() {
		TelephonyManager tm = GetTelephony();
		if (tm == null) {
			return false;
		}
		int state = tm.getSimState();
		return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
	}

	public static boolean HasVibrator() {
		Vibrator v = (Vibrator) s_context.getSystemService(Context.VIBRATOR_SERVICE);
		return v != null && v.hasVibrator();
	}

	@SuppressWarnings("deprecation")
	private static NetworkInfo GetActiveNetwork() {
		if (s_context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) s_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean hasConnectivity() {
		NetworkInfo info = GetActiveNetwork();
		return info != null && info.isConnected();
	}

	/** The type of the connected network (ConnectivityManager.TYPE_*), -1 when none. */
	@SuppressWarnings("deprecation")
	public static int CheckConnectionType() {
		NetworkInfo info = GetActiveNetwork();
		return (info != null && info.isConnected()) ? info.getType() : -1;
	}

	@SuppressWarnings("deprecation")
	public static boolean isConnectedWifi() {
		return CheckConnectionType() == ConnectivityManager.TYPE_WIFI;
	}

	@SuppressWarnings("deprecation")
	public static boolean isConnectedMobile() {
		return CheckConnectionType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** Free space, in MB, of the storage holding path (the app's files when path is null). */
	public static long checkAvailableSpace(String path, Context context) {
		File f = path != null ? new File(path) : context.getFilesDir();
		return f.getUsableSpace() / (1024L * 1024L);
	}

	/**
	 * True when the app's storage has less than MIDlet.m_MinimumSizeToRun MB free; sets MIDlet.LOW_MEMORY
	 * and, on an activity, tells the player in the given language ("" for the device's) and ends the
	 * activity when the player closes the message.
	 */
	public static boolean IsFullMemory(Context context, String language) {
		long free = checkAvailableSpace(context.getFilesDir().getPath(), context);
		boolean full = free < MIDlet.m_MinimumSizeToRun;
		MIDlet.LOW_MEMORY = full;
		if (full && context instanceof Activity) {
			ShowFullMemoryDialog((Activity) context, language);
		}
		return full;
	}

	/** Index in GamePermission.LANGUAGES_SUPPORT of a language code, 0 (English) when absent. */
	private static int GetLanguageIndex(String language) {
		if (language == null || language.length() == 0) {
			language = getDeviceLanguage();
		}
		language = language.toUpperCase();
		if (language.equals("KO")) {
			language = "KR";
		} else if (language.equals("JA")) {
			language = "JP";
		} else if (language.equals("ZH")) {
			language = "SC";
		} else if (language.equals("ES")) {
			language = "SP";
		}
		for (int i = 0; i < GamePermission.LANGUAGES_SUPPORT.length; i++) {
			if (GamePermission.LANGUAGES_SUPPORT[i].equals(language)) {
				return i;
			}
		}
		return 0;
	}

	private static void ShowFullMemoryDialog(final Activity activity, String language) {
		final int index = GetLanguageIndex(language);
		final String message = String.format(s_fullMemoryText[index], MIDlet.m_MinimumSizeToRun);
		// shown once the activity's onCreate has run
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (activity.isFinishing() || (s_fullMemoryDialog != null && s_fullMemoryDialog.isShowing())) {
					return;
				}
				s_fullMemoryDialog = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
						.setPositiveButton(activity.getString(GamePermission.TXT_LANGUAGES_SUPPORT[index][2]),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										activity.finish();
									}
								})
						.create();
				s_fullMemoryDialog.show();
			}
		});
	}

	/* ----------------------------------------------------------------------------------------- */
	/* Preferences                                                                               */
	/* ----------------------------------------------------------------------------------------- */

	// name: the preferences file (GamePermission uses the package name, or one file per permission)
	public static void setPreference(String key, boolean value, String name) {
		s_context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public static String getPreferenceString(String key, String defaultValue, String name) {
		return s_context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static boolean getPreferenceBoolean(String key, boolean defaultValue, String name) {
		return s_context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
	}

	/* ----------------------------------------------------------------------------------------- */
	/* Permissions                                                                               */
	/* ----------------------------------------------------------------------------------------- */

	private static int GetRequireStatus(String permission) {
		if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
			return STATUS_REQUIRE_HAVE_PHONE;
		} else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			return STATUS_REQUIRE_HAVE_STORAGE;
		} else if (permission.equals(Manifest.permission.SEND_SMS)) {
			return STATUS_REQUIRE_HAVE_SMS;
		} else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			return STATUS_REQUIRE_HAVE_LOCATION;
		} else if (permission.equals(Manifest.permission.GET_ACCOUNTS)) {
			return STATUS_REQUIRE_HAVE_ACCOUNT;
		}
		return -1;
	}

	/** Refreshes hasPermision* from what Android has granted. */
	public static void updateStatusListPermission() {
		hasPermisionPhone = IsGranted(Manifest.permission.READ_PHONE_STATE);
		hasPermisionStorage = IsGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		hasPermisionSMS = IsGranted(Manifest.permission.SEND_SMS);
		hasPermisionLocation = IsGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
		hasPermisionAccount = IsGranted(Manifest.permission.GET_ACCOUNTS);
	}

	/**
	 * Opens GamePermission (for result 60, which MIDlet.onActivityResult handles) with the permissions
	 * not yet granted: the one asked for and the others the game asks for or requires
	 * (STATUS_REQUIRE_HAVE_* above 0). Nothing opens when all are granted or none is needed.
	 */
	public static void checkAndRequestPermission(String permission) {
		Activity activity = getActivity();
		if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		List<String> list = new ArrayList<String>();
		if (permission != null && GetRequireStatus(permission) != 0 && !IsGranted(permission)) {
			list.add(permission);
		}
		for (String p : s_permissions) {
			if (GetRequireStatus(p) > 0 && !IsGranted(p) && !list.contains(p)) {
				list.add(p);
			}
		}
		if (list.isEmpty()) {
			return;
		}
		Intent intent = new Intent(activity, GamePermission.class);
		intent.putExtra("permission", list.toArray(new String[list.size()]));
		showingPopUpPermission = true;
		activity.startActivityForResult(intent, REQUEST_PERMISSION);
	}

	/* ----------------------------------------------------------------------------------------- */
	/* Settings screens, restart, installed games                                                */
	/* ----------------------------------------------------------------------------------------- */

	private static void StartSettings(String action) {
		Intent intent = new Intent(action);
		if (getActivity() == null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		s_context.startActivity(intent);
	}

	public static void openSettings() {
		StartSettings(Settings.ACTION_SETTINGS);
	}

	public static void openWifiSettings() {
		StartSettings(Settings.ACTION_WIFI_SETTINGS);
	}

	public static void openWirelessSettings() {
		StartSettings(Settings.ACTION_WIRELESS_SETTINGS);
	}

	/** Starts the app again from its launcher activity, in a new task, and ends the current one. */
	public static void RestartApplication() {
		Intent intent = s_context.getPackageManager().getLaunchIntentForPackage(s_context.getPackageName());
		if (intent == null) {
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		s_context.startActivity(intent);
		Activity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	/** True when every package of Config.m_STR_SUPPORTED_PACKAGE_NAME (comma separated) is installed. */
	public static boolean CheckListGameNeedToInstall() {
		String list = Config.m_STR_SUPPORTED_PACKAGE_NAME;
		if (list == null || list.trim().length() == 0) {
			return true;
		}
		PackageManager pm = s_context.getPackageManager();
		for (String pkg : list.split(",")) {
			pkg = pkg.trim();
			if (pkg.length() == 0) {
				continue;
			}
			try {
				pm.getPackageInfo(pkg, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
		return true;
	}

	/* ----------------------------------------------------------------------------------------- */
	/* Files                                                                                     */
	/* ----------------------------------------------------------------------------------------- */

	private static File GetLogDir() {
		File dir = s_context.getExternalFilesDir(null);
		return dir != null ? dir : s_context.getFilesDir();
	}

	/**
	 * Starts the game's log file (platformRequest "GlotInitLogger:<file>:<TRUE|FALSE>"): with append
	 * it keeps what the file holds, else it starts it empty; text, when not empty, is its first line.
	 */
	public static synchronized void generateNoteOnSD(String fileName, boolean append, String text) {
		s_logFileName = fileName;
		WriteLog(text, append);
	}

	/** Adds a line to the game's log file (platformRequest "GlotLogger:<text>"). */
	public static synchronized void generateNoteOnSD(String text) {
		if (s_logFileName == null) {
			s_logFileName = DEFAULT_LOG_FILE;
		}
		WriteLog(text, true);
	}

	private static void WriteLog(String text, boolean append) {
		File file = new File(GetLogDir(), s_logFileName);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		FileWriter w = null;
		try {
			w = new FileWriter(file, append);
			if (text != null && text.length() > 0) {
				w.write(text);
				w.write("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (w != null) {
				try {
					w.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Copies a file or a directory tree. */
	public static void copyDirectory(File sourceLocation, File targetLocation) throws IOException {
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists() && !targetLocation.mkdirs()) {
				throw new IOException("cannot create " + targetLocation);
			}
			String[] children = sourceLocation.list();
			if (children != null) {
				for (String child : children) {
					copyDirectory(new File(sourceLocation, child), new File(targetLocation, child));
				}
			}
		} else {
			InputStream in = new FileInputStream(sourceLocation);
			try {
				OutputStream out = new FileOutputStream(targetLocation);
				try {
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		}
	}

	/** Deletes a file or a directory tree; true when it is gone. */
	public static boolean deleteDirectory(File path) {
		if (path.isDirectory()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteDirectory(f);
				}
			}
		}
		return path.delete() || !path.exists();
	}
}
