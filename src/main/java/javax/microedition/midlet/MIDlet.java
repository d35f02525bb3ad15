/*
 * Runs a Java ME style MIDlet inside an Android activity. onCreate prepares the window, publishes
 * device facts as system properties and applies the demo, wake-lock and orientation options; the
 * first onResume then calls the subclass's startApp, while onPause and focus changes reach the
 * current Displayable through onGameInterrupt. getAppProperty answers device and locale keys
 * directly and otherwise reads string resources or the GameServices table parsed from "key: value"
 * lines. platformRequest turns command strings into Android actions, with a browser view as the
 * fallback. Banner and rewarded video ads start one second after onCreate, and most lifecycle
 * callbacks also forward to MIDlet_Child and MIDlet_Child_DetectRunningApp unless they return
 * early.
 */
package javax.microedition.midlet;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.play.iab.IabActivity;
import com.melvalia.third.AdmobImpl;
import com.solsatra.android.wrapper.Config;
import com.solsatra.android.wrapper.Interrupt;
import com.solsatra.android.wrapper.LowProfileListener;
import com.solsatra.android.wrapper.NativeUtils;
import com.solsatra.android.wrapper.Tracking;
import com.solsatra.android.wrapper.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixlevel.AppKLMF.play.ApplicationImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.PlayerImpl;
import javax.microedition.media.sfxPlayerImpl;
import javax.microedition.rms.RecordStore;

/**
 * Subclasses supply startApp, pauseApp and destroyApp; the activity is also registered as the
 * rewarded video listener in delayToDo, so the ad callbacks below arrive here.
 */
public abstract class MIDlet extends BaseActivity implements
		RewardedVideoAdListener {
	/**
	 * Result code set by notifyDestroyed on the demo path, but only while the activity is
	 * finishing.
	 */
	public static final int DEMO_ENDED_ID = 274;
	public static KeyguardManager keyguardManager;
	public static AudioManager manager;
	/**
	 * FLAG_SHOW_WHEN_LOCKED changes how isLocked answers; LOW_MEMORY makes onCreate, onPause,
	 * onRestart, onResume, onStart and onStop return early, skipping their game work.
	 */
	public static boolean FLAG_SHOW_WHEN_LOCKED = false, LOW_MEMORY = false;
	public static PowerManager pm;

	/**
	 * Set in onCreate and read by static helpers such as set_FLAG_SHOW_WHEN_LOCKED and the
	 * URL-SUPPORT rewrite, so those need onCreate to have run first.
	 */
	public static MIDlet s_instStart = null;
	public static Activity s_instBuildStart = null;

	/**
	 * Set true by notifyDestroyed and onDestroy and cleared again in onCreate; while true, losing
	 * window focus no longer mutes music, pauses the view or finishes the activity.
	 */
	public static boolean m_finish = false;
	public static boolean m_profileApp = false;

	public static int RESULT_EXIT = 2;
	public static String callingPackage = null;

	public static boolean m_forceUseDeviceSoundVolume = false;

	public static boolean m_stopSoundWhenInterrupt = false;

	public static boolean m_keepScreenOn = false;

	public static boolean m_alwaysRepaint = false;
	public static boolean m_preventIdle = false;

	public static boolean m_disableSoundMixing = false;

	public static boolean m_use_tracking_feature = false;

	public static String IGP_CODE = "";

	public static String VERSION = "";

	public static String GAME_VERSION_NAME_LETTER = "";

	/**
	 * Together with the next flag, this picks where getAppProperty looks up unknown keys: string
	 * resources when both are false, otherwise the GameServices table.
	 */
	public static boolean m_use_metainf_services = false;
	public static boolean m_jad_content_move_to_res_raw_content_txt = false;

	/**
	 * Filled by LoadServices only while empty, through parseJadProperty; keys and values are the
	 * trimmed text on each side of a line's first colon.
	 */
	public static Hashtable GameServices = new Hashtable();

	public static boolean m_use_destroyApp = false;

	public static boolean m_useIAP = false;
	public static boolean m_IAP_supportOEM = false;
	public static boolean m_IAP_GLShop_DisableSMSBilling = false;
	public static boolean m_IAP_GLShop_DisableHTTPBilling = false;
	public static int m_IAP_samsung_billing_flag = 0;
	public static boolean m_IAP_google_billing_v3 = false;
	public static boolean m_IAP_Limitation = false;
	public static String m_IAP_Billing_Type = null;
	public static boolean m_IAP_Support_Items_Image = false;
	public static boolean m_IAP_DisableCCardPrice = false;

	public static boolean m_IAP_EnableWorldpay = false;
	public static boolean m_IAP_EnablePayPal = false;
	public static boolean m_IAP_EnableAmazonPay = false;

	public static boolean m_IAPIsDebug = false;

	public static boolean m_IAP_EnableCRM = false;

	public static String m_IAP_Hard_Code_User_Agent = null;

	public static boolean m_useSMSDemoUnlocker = false;
	public static boolean m_isDemo = false; // for SMS Demo
	public static boolean m_isBlockRecordStore = false;
	public static boolean m_enableDemoLocalTimer = false;

	public static boolean m_killAppOnMinimizeIfDemo = false;

	public static boolean m_isLaunchFacebook = false;

	public static boolean m_keepMusicOfPlayer = false;

	public static boolean m_fixedcrashwhenlowbattery = false;

	public static boolean m_use_multiple_jar = false;

	public static boolean m_have_tracking_launch_game = false;

	/**
	 * These start at -1 and are handed out as text by getAppProperty and onCreate, so an unset
	 * value reads as "-1", or "-1.0" for the double.
	 */
	public static double m_InchDevices = -1;

	public static int m_widthReal = -1;
	public static int m_heightReal = -1;
	public static int m_widthVirtual = -1;
	public static int m_heightVirtual = -1;
	public static boolean isNeedUseVirtual = false;

	public static int m_numLaunchIGP = -1;
	/**
	 * Set to 2 just before a browser or update page is opened, read and reset by
	 * isApplictionInTop, and set back to 0 in onRestart and onDestroy.
	 */
	public static int m_browersState = 0;
	public static boolean isCheckedDRM = false;
	public static int m_MinimumSizeToRun = 1;
	public static boolean m_firstLaunch = false;

	static {
		// Orders the system display size to match Config.Orientation: with sensorLandscape a
		// 720x1280 reading becomes 1280x720, with portrait a 1280x720 reading becomes 720x1280,
		// and any other setting keeps the raw values.
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		int PHONE_W = displayMetrics.widthPixels;
		int PHONE_H = displayMetrics.heightPixels;
		if (Config.Orientation.compareTo("sensorLandscape") == 0 && PHONE_W < PHONE_H) {
			int temp = PHONE_W;
			PHONE_W = PHONE_H;
			PHONE_H = temp;
		} else if (Config.Orientation.compareTo("portrait") == 0 && PHONE_W > PHONE_H) {
			int temp = PHONE_W;
			PHONE_W = PHONE_H;
			PHONE_H = temp;
		}
		String screenSize = "static Width = " + PHONE_W + " Height = " + PHONE_H;
	}

	/**
	 * Ends the MIDlet in one of two ways. With the SMS demo unlocker it clears demo records,
	 * leaves lock task mode, closes all activities and exits unless several jars are in use;
	 * otherwise it sets RESULT_EXIT, finishes, optionally calls destroyApp and exits. Both paths
	 * block the calling thread for one second first, which may be the UI thread or the demo Timer
	 * thread.
	 */
	public final void notifyDestroyed() {
		m_finish = true;

		if (m_useSMSDemoUnlocker) {
			if( m_isDemo ){
				try {
					//Delete all the demo records
					RecordStore.deleteAllDemoRecords();								
				} catch (Exception ex) {
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager am = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
                // stopLockTask is only called while the task is actually pinned, and
                // isInLockTaskMode exists only from Lollipop on, hence the version check.
                if (am.isInLockTaskMode()){
                    stopLockTask();
                }
            }
			try {
				Thread.sleep(1 * 1000);
			} catch (Exception ex) {
			}
			
			closeAllActivities();
			
			// The demo-ended result is recorded only when closeAllActivities has left this
			// activity finishing.
			if( isFinishing() )
				setResult(DEMO_ENDED_ID);
			
			if(!m_use_multiple_jar)
				System.exit(0);
		} else {
			setResult(RESULT_EXIT);
			if (Utils.debugEnabled) {
			}

			try {
				Thread.sleep(1 * 1000);
			} catch (Exception ex) {
			}

			finish();
			
			if(m_use_destroyApp) {
				try {
					destroyApp(true);
				} catch (MIDletStateChangeException e) {
					e.printStackTrace();
				}
			}

			System.exit(0);

		}
	}
	
	/**
	 * Has no pause state of its own: it opens the home screen, and Android then delivers onPause
	 * and the focus loss to this activity.
	 */
	public final void notifyPaused() {
		Intent myIntent = new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_HOME);
		startActivity(myIntent);
	}
	
	public final void resumeRequest() {
	}
	
	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp() throws MIDletStateChangeException;

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;
	
	/**
	 * Each lookup also sets Config.m_STR_GGC_GAME_CODE. The first group of keys is compared after
	 * toLowerCase, so "MICROEDITION.DEVICE" still returns Build.MODEL, while keys from "clock"
	 * onward must match exactly, so "Clock" falls through to the resource or table lookup at the
	 * end.
	 */
	public final String getAppProperty(String key) {
		Config.m_STR_GGC_GAME_CODE = "KLMF";

		// important : make sure getAppProperty always return the same result
		// for any object's type

		String value = null;

		// A null, empty or all-blank key returns null before any branch is tried.
		if (key == null || !(key.trim().length() != 0)) {
			return value;
		}
		
		if (key.toLowerCase().compareTo("microedition.locale") == 0) {
			Locale lc = Locale.getDefault();
			value = lc.toString();  
		} else if (key.toLowerCase().compareTo("microedition.device") == 0) {
			value = Build.MODEL;
		} else if (key.toLowerCase().compareTo("microedition.device.manufacturer") == 0) {
			value = Build.MANUFACTURER;
		} else if (key.toLowerCase().compareTo("microedition.device.firmware") == 0) {
			value = Build.VERSION.RELEASE;
		} else if (key.toLowerCase().compareTo("mac") == 0) {
			value = Utils.getUDID();
		} else if (key.toLowerCase().compareTo("microedition.inch") == 0) {
			// The double prints with a decimal part, so the initial -1 is returned as "-1.0".
			value = m_InchDevices + "";
		} else if (key.toLowerCase().compareTo("microedition.widthreal") == 0) {
			value = m_widthReal + "";
		} else if (key.toLowerCase().compareTo("microedition.heightreal") == 0) {
			value = m_heightReal + "";
		} else if (key.toLowerCase().compareTo("microedition.width") == 0) {
			value = m_widthVirtual + "";
		} else if (key.toLowerCase().compareTo("microedition.height") == 0) {
			value = m_heightVirtual + "";
		} else if (key.toLowerCase().compareTo("microedition.screen.virtual") == 0) {
			value = "true";
		} else if (key.toLowerCase().compareTo("conectivity") == 0
				|| key.toLowerCase().compareTo("connectivity") == 0) {
			// Answers only "on" or "off"; both spellings of the key reach this branch.
			if (Utils.hasConnectivity()) {
				value = "on";
			} else {
				value = "off";
			}
		} else if (key.toLowerCase().compareTo("type.connectivity") == 0) {
			value = Utils.CheckConnectionType() + "";
		} else if (key.toLowerCase().compareTo("injectedserialkey") == 0) {
			value = Utils.getInjectedSerialKey();
		} else if (key.toLowerCase().compareTo("injectedigp") == 0) {
			value = Utils.getInjectedIGP();
		} else if (key.toLowerCase().compareTo("deviceuptimemillis") == 0) {
			value = Utils.getDeviceUpTimeMillis();
		} else if (key.compareTo("clock") == 0) {
			long clock = NativeUtils.getClock();
			value = clock + "";
		} else if (key.compareTo("timemillis") == 0) {
			long clockMillis = NativeUtils.getClockMillis();
			value = clockMillis + "";
		} else if (key.compareTo("timenano") == 0) {
			long clockNano = NativeUtils.getClockNano();
			value = clockNano + "";
		} else if (key.compareTo("getAvailableSpace") == 0) {
			// Measures free space on the volume that holds the app's internal files directory.
			long remainSpace = Utils.checkAvailableSpace(getFilesDir().getPath(), Utils.getContext());
			value = remainSpace + "";

		} else if (key.compareTo("gameversionletter") == 0) {
			
			value = GAME_VERSION_NAME_LETTER;
			
		} else if (key.compareTo("microedition.locale.country") == 0) {
			value = Utils.getDeviceCountry().toUpperCase();

		} else if (key.compareTo("microedition.locale.simcountry") == 0) {
			value = Utils.getSimCountry().toUpperCase();

		} else if (key.compareTo("URL-TERMS") == 0) {
			value = Utils.GenerateLinkTermOfUse(Utils.getDeviceLanguage());
		} else if (key.compareTo("URL-PRIVACY") == 0) {
			value = Utils.GenerateLinkPrivacyPolicy(Utils.getDeviceLanguage());
		} else if (key.compareTo("IAP-GameCodeIGP") == 0
				|| key.compareTo("GAME-IGP-CODE") == 0) {
			value = Utils.getDynamicIGPCODE();
		} else if (key.compareTo("GAME-GGI") == 0
				|| key.compareTo("GGI") == 0) {
			value = Utils.getDynamicGGICode();
		} else if (key.compareTo("URL-TERMS") == 0) {
			value = Utils.GenerateLinkTermOfUse(Utils.getDeviceLanguage());
		} else if (key.compareTo("URL-PRIVACY") == 0) {
			value = Utils.GenerateLinkPrivacyPolicy(Utils.getDeviceLanguage());
		} else if (key.compareTo("GAME-PLATFORM-ID") == 0
				|| key.compareTo("PlatformID") == 0
				|| key.compareTo("IAP-PhoneModel") == 0
				|| key.compareTo("PHONE-MODEL") == 0) {
 
			value = Utils.getDynamicPlatformID();
		} else if (key.compareTo("DeviceID") == 0) {
			value = Utils.getIMEI();
		} else if (key.compareTo("MAC") == 0) {
			value = Utils.getMAC();
		} else if (key.compareTo("hasVibrator") == 0) {
			value = Utils.HasVibrator() ? "true" : "false";
		} else if (key.compareTo("hasSim") == 0) {
			value = Utils.HasSim() ? "true" : "false";
		} else {
			// resource names take '_' for '-', once the keys above are compared
			if (!m_use_metainf_services && !m_jad_content_move_to_res_raw_content_txt) {
				// Android resource names cannot hold '-', so on the resource path "MIDlet-Name" is
				// looked up as "MIDlet_Name"; this happens only after every literal key above has
				// been compared.
				key = key.replace("-", "_");
			}
			// Falls through to the static overload, passing this activity so resources come from
			// its package.
			value = getAppProperty(this, key);
		}

		return value;
	}
	
	/**
	 * Usable without an instance: the activity comes from the argument or, failing that, from
	 * Utils.getContext(), and null is returned when neither is available. A few keys are answered
	 * directly; the rest go to string resources or to GameServices, depending on the two lookup
	 * flags.
	 */
	public static String getAppProperty(Object activity, String key) {
		Config.m_STR_GGC_GAME_CODE = "KLMF";

		String value = null;

		if (key == null || !(key.trim().length() != 0)) {
			return value;
		}
		
		Activity act = null;
		if (activity instanceof Activity) {
			act = (Activity) activity;
		} else if (Utils.getContext() != null) {
			// The stored context is cast to Activity, so it must be one whenever this branch is
			// taken.
			act = (Activity) Utils.getContext();
		} else {
			return value;
		}
		
		if (key.compareTo("microedition.locale.usercountry") == 0) {
			value = Utils.getUserCountryInfo().toUpperCase();
		} else if (key.compareTo("IAP-GameCodeIGP") == 0
				|| key.compareTo("GAME-IGP-CODE") == 0) {
			value = Utils.getDynamicIGPCODE();

		} else if (key.compareTo("URL-TERMS") == 0) {
			value = Utils.GenerateLinkTermOfUse(Utils.getDeviceLanguage());
		} else if (key.compareTo("URL-PRIVACY") == 0) {
			value = Utils.GenerateLinkPrivacyPolicy(Utils.getDeviceLanguage());
		} else if (key.compareTo("GAME-GGI") == 0
				|| key.compareTo("GGI") == 0) {
			value = Utils.getDynamicGGICode();

		} else if (key.compareTo("GAME-PLATFORM-ID") == 0
				|| key.compareTo("PlatformID") == 0
				|| key.compareTo("IAP-PhoneModel") == 0
				|| key.compareTo("PHONE-MODEL") == 0) {
			value = Utils.getDynamicPlatformID();
		} else if (key.compareTo("microedition.locale.usercountry") == 0) {
			value = Utils.getUserCountryInfo().toUpperCase();
		} else {
			// Same rewrite as in the instance method, so a key that reaches this method straight
			// from outside gets the same '_' form for the resource lookup.
			if (!m_use_metainf_services && !m_jad_content_move_to_res_raw_content_txt) {
				key = key.replace("-", "_");
			}
			if (!m_use_metainf_services && !m_jad_content_move_to_res_raw_content_txt) {
				// getIdentifier returns 0 when no string resource has that name, and the method
				// then returns null.
				int id = act.getResources().getIdentifier(key, "string", act.getPackageName());
				if (id != 0) {
					value = act.getResources().getString(id);//getting value from values/string.xml
				}
			} else {
				// LoadServices parses only while GameServices is empty, so once a load has filled
				// the table, later calls reuse it whichever flag is set.
				if (m_jad_content_move_to_res_raw_content_txt) {
					LoadServices(act, "res/raw/content.bin");
				}
				if (m_use_metainf_services) {
					LoadServices(act, "META-INF/services/Game");
				}
				if (GameServices.containsKey(key)) {
					// replace the from= parameter of URL-SUPPORT with the IGP code
					if( key.compareTo("URL-SUPPORT") == 0){
						String urlSupport = (String)GameServices.get(key);
						// if value != "0"
						if(urlSupport.compareTo("0") != 0 && urlSupport.indexOf("from=") != -1){
							String[] urlArray = urlSupport.split("from=");
							String param = urlArray[1];
							int indexOfFirstAnd = param.indexOf("&");
							// With this key the static overload returns Utils.getDynamicIGPCODE(),
							// so s_instStart is only used to pick the activity.
							param = getAppProperty(s_instStart, "GAME-IGP-CODE") + (indexOfFirstAnd != -1 ? param.substring(indexOfFirstAnd, param.length()) : "");
							urlSupport = urlArray[0] + "from=" + param;
						} 
						value = urlSupport;
					} else {
						value = (String) GameServices.get(key);
					}

				}
			}
		}
		return value;
	}

	/**
	 * LowProfileListener sees every key press first; returning false when there is no view lets
	 * Android's default key handling run.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		LowProfileListener.onKeyDown(this, keyCode);
		if (m_view != null && m_view.getAndroidView() != null) {
			return m_view.getAndroidView().onKeyEvent(event);
		} else {
			return false;
		}
	}

	@Override
	public boolean onKeyLongPress(int keyCode, android.view.KeyEvent event) {
		if (m_view != null && m_view.getAndroidView() != null) {
			return m_view.getAndroidView().onKeyEvent(event);
		} else {
			return false;
		}
	}

	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		if (m_view != null && m_view.getAndroidView() != null) {
			return m_view.getAndroidView().onKeyEvent(event);
		} else {
			return false;
		}
	}

	/**
	 * Only a Canvas reacts to the trackball; forms and other displayables report the event as
	 * unhandled.
	 */
	public boolean onTrackballEvent(MotionEvent event) {
		if (m_view != null && m_view instanceof Canvas) {
			return ((Canvas) m_view).trackBallMoved(event.getX(), event.getY());
		} else {
			return false;
		}
	}

	/**
	 * Reports every generic motion event as unhandled, with or without a view.
	 */
	public boolean onGenericMotionEvent(MotionEvent event) {
		if(m_view == null || m_view.getAndroidView() == null) {
			// should process some code on splash screen?
		}
		return false;
	}

	/*************************************************/
	/**
	 * Show Toast
	 * @param msgRemind
	 */
	public void ShowToast(final String msgRemind){		
		// Runs on the UI thread, so any thread may call it; cancelling the previous toast makes
		// quick repeated calls replace the message instead of queueing behind it.
		runOnUiThread(new Runnable() {
			public void run() {
				if (toast != null) {
		            toast.cancel();
		        }
				toast = Toast.makeText(getApplicationContext(), msgRemind, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
	/**
	 * Shared by every instance; onCreate puts an empty toast here so CancelToast normally has
	 * something to cancel.
	 */
	public static Toast toast = null;
	/**
	 * Cancel Toast
	 */
	public void CancelToast(){
		// Unlike ShowToast, this is not posted to the UI thread and runs on whatever thread calls
		// it, such as the one running platformRequest.
		if (toast != null) {
            toast.cancel();
        }
	}

	public static boolean isPhoneCallActive = false;

	/**
	 * Assigned in onStart only when m_keepMusicOfPlayer is set, and read in onResume under the
	 * same flag; Android runs onStart before onResume, so the order holds.
	 */
	AudioManager am;
	/**
	 * Set by platformRequest's SCREEN_ORIENTATION commands; while true, onResume and focus gain
	 * stop re-applying the landscape choice from the launch intent.
	 */
	public static boolean isLockAutoOrientation = false;

	public Configuration config;
	/**
	 * Cleared in onCreate and set once startApp succeeds, so onResume calls startApp once per
	 * creation.
	 */
	public boolean hasStarted;
	/**
	 * Current displayable; most callbacks check it for null before forwarding input, interrupts or
	 * size changes.
	 */
	public Displayable m_view = null;
	
	/**
	 * From Android M the mute goes through adjustStreamVolume with ADJUST_MUTE or ADJUST_UNMUTE;
	 * older releases use setStreamMute. Any exception, for example when no context is set yet, is
	 * swallowed and the volume stays as it was.
	 */
	public void setMuteMusic(boolean value) {
		try {
			if (manager == null) {
				manager =(AudioManager) Utils.getContext()
						.getSystemService(AUDIO_SERVICE);
			}
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, value?AudioManager.ADJUST_MUTE:AudioManager.ADJUST_UNMUTE, 0);
			} else {
				manager.setStreamMute(AudioManager.STREAM_MUSIC, value);
			}
		} catch (Exception e) {
			if (Utils.debugEnabled) {

			}
		}
	}

	/**
	 * Keeps the language in record 1 of the "rmsLanguage" store: the record is overwritten when it
	 * exists and added otherwise. The bytes use the platform default charset, and the store is
	 * closed in its own try so a write failure still closes it.
	 */
	public static void saveSMSWrapperLanguage(String language) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("rmsLanguage",
					true);

			byte[] languageB = language.getBytes();
			if (rs.getNumRecords() >= 1) {
				rs.setRecord(1, languageB, 0, languageB.length);
			} else {
				rs.addRecord(languageB, 0, languageB.length);
			}
		} catch (Exception ex) {

		}
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Returns the package's enabled flag, so an installed but disabled package counts as not
	 * installed; an unknown name gives false.
	 */
	public boolean isPackageInstalled(String packagename) {
		boolean installed = false;
		PackageManager packageManager = getPackageManager();
		try {
			ApplicationInfo ai = packageManager.getApplicationInfo(packagename, 0);
			installed = ai.enabled;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installed;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Under low memory only the base activity is created; s_instStart and the Utils context
		// keep whatever they held before.
		if (LOW_MEMORY)
			return;
		
		// Later steps use Utils, which needs this context, so the static instance and Utils
		// context are set before anything else.
		s_instStart = this;

		Utils.setContext(s_instStart);
		Utils.DecryptValuesContent();
		
		// When the required games check fails, onCreate stops here with no window setup, and
		// onResume and onWindowFocusChanged return early on the same check.
		if (Config.m_CHECK_NEEDED_GAME) {
			if (!Utils.CheckListGameNeedToInstall()) {
				return;
			}
		}

		m_firstLaunch = true;
		
		IGP_CODE = getAppProperty("GAME-IGP-CODE");

		callingPackage = getCallingPackage();
		// Once "1" is written it stays in the preferences, so later launches take the multiple-jar
		// route even if the flag is false then.
		SharedPreferences mPrefs = Utils.getActivity().getPreferences(Context.MODE_PRIVATE);
		if(m_use_multiple_jar){
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("is_multiplejar", "1");
			editor.commit();
		}
		final String is_multiplejar = mPrefs.getString("is_multiplejar", "0");
		
		// restart through the Start activity when the game cannot start here
		if (!Config.Start || (is_multiplejar.compareTo("1") == 0 && (Utils.mFolder == null || Utils.mFolder == ""))) {
			Intent i = new Intent();
			i.putExtra("StartFromOutMem", "Yes");
			i.setClassName(getPackageName(), getPackageName() + ".Start");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);

			finish();
			
			// Calling onDestroy directly runs its whole teardown now, which ends the process
			// through System.exit when callingPackage is null and m_isDemo is false.
			onDestroy();
			return;
		}

		if (m_useSMSDemoUnlocker) {
			String callOnCreateTimeValue = "Config.callOnCreateTime= "+Config.callOnCreateTime;
			// Skip a repeated onCreate call when the activity is recreated
			if (getIntent().hasExtra("FIX_CRASH_BUG_WHEN_CHANGE_STYLE_FOR_HUAHEI")) {
				if (Config.callOnCreateTime > 0) {
					Config.callOnCreateTime++;
					finish();
					onDestroy();
					return;
				} else {
					Config.callOnCreateTime++;
				}
			}
			// Init fields
			m_isDemo = getIntent().hasExtra("IS_DEMO");
			m_isBlockRecordStore = getIntent().hasExtra("BLOCK_RECORD");
			// Delete all the demo records
			if( m_isDemo ){
				try {				
					RecordStore.deleteAllDemoRecords();				
				} catch (Exception ex) {
				} 
			}
		}

		// setFlags takes the same value as flags and mask, so fullscreen and no-limits are
		// switched on, and keep-screen-on is added only when m_keepScreenOn is set.
		if (!m_keepScreenOn) {
			getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN
					| LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					LayoutParams.FLAG_FULLSCREEN
							| LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			getWindow().setFlags(
					LayoutParams.FLAG_FULLSCREEN
							| LayoutParams.FLAG_LAYOUT_NO_LIMITS
							| LayoutParams.FLAG_KEEP_SCREEN_ON,
					LayoutParams.FLAG_FULLSCREEN
							| LayoutParams.FLAG_LAYOUT_NO_LIMITS
							| LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// A window feature must be requested before any content view exists, so this stays in
		// onCreate ahead of the banner being added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Makes the hardware volume keys change the music stream the game plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		config = new Configuration();
		config.setToDefaults();
		// -1 marks the orientation as undefined until onConfigurationChanged fills this
		// configuration from the system.
		config.orientation = -1;// Configuration.ORIENTATION_UNDEFINED;

		m_finish = false;

		if (m_profileApp) {
			Debug.startMethodTracing(getPackageName());
		}

		// check icon
		int resIconId = getResources().getIdentifier("icon", "drawable",
				getPackageName());
		// Without a drawable named "icon", onCreate ends with an exception instead of running on.
		if (getResources().getDrawable(resIconId) == null) {
			throw new RuntimeException();
		}

		PlayerImpl.cleanTempFiles(this);

		// Get language for SMS Wrapper
		String language = getIntent().getStringExtra("LANGUAGE");

		if (language != null) {
			Utils.setContext(this);
			saveSMSWrapperLanguage(language);
		}

		// Start timer for demo just when game start
		if (m_enableDemoLocalTimer) {
			Intent in = getIntent();
			if (in != null) {
				long timeLimit = in.getLongExtra("DEMO_TIME", -1);
				if (timeLimit != -1) {
					DemoTimerTask dt = new DemoTimerTask();
					dt.startDemoTimer();
					Timer demoTimer = new Timer();
					demoTimer.schedule(dt, timeLimit);
				}
			}
		}
		
		// Here -1 leaves the manifest orientation alone; onResume reads the same extra with a
		// default of 1, which never equals SENSOR_LANDSCAPE.
		int Orientation = getIntent().getIntExtra("SCREEN_ORIENTATION", -1);
		if (Orientation != -1) {
			setRequestedOrientation(Orientation);
		}
		
		hasStarted = false;
		
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
		//Keep screen on.
		if (m_preventIdle) {
			// The full wake lock keeps the screen bright until onDestroy releases it, and only
			// there if it is still held.
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
			mWakeLock.acquire();
		}
		
		if(m_fixedcrashwhenlowbattery) {
			android.os.Process.setThreadPriority(android.os.Process.myTid(), -19); // THREAD_PRIORITY_URGENT_AUDIO
		}

		// isLocked reads both static managers, so it must not be called before onCreate has
		// reached this point.
		keyguardManager = (KeyguardManager) Utils.getContext().getSystemService(
				Context.KEYGUARD_SERVICE);
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// These system properties are how the game side reads device details through
		// System.getProperty; the screen size values are the virtual ones, still "-1" when unset.
		System.setProperty("microedition.sensor.version", "1.0");
		System.setProperty("microedition.device", Utils.getDeviceName());
		System.setProperty("microedition.device.version", Utils.getDevceFirmware());
		System.setProperty("HDIDFV", Utils.getHDIDFV());
		System.setProperty("AndroidID", Utils.getAndroidId());
		System.setProperty("Serial",Utils.getSerial());
		System.setProperty("DebugMode", Config.IS_DEBUG_MODE?"true":"false");
		System.setProperty("microetition.device.carrier", Utils.getDeviceCarrier());
		
		//Check device is Root or not
		String s_root = "0";
		// Published as "1" when the native root check succeeds, otherwise "0".
		if(NativeUtils.CheckRoot())
			s_root = "1";
		System.setProperty("isDeviceRooted", s_root);
		
		if (m_disableSoundMixing) {
			System.setProperty("supports.mixing", "false");
		} else {
			System.setProperty("supports.mixing", "true");
		}

		System.setProperty("microedition.media.version", "1.1");
		System.setProperty("microedition.device.volume", Utils
				.getDeviceVolume() + "");
		System.setProperty("download.code", Utils.getSerialKey());
		System.setProperty("glot.debug.infor", Utils.GLOT_getQADebug() + "");
		System.setProperty("com.solsatra.Signature", Utils.hasGLSignature() + "");
		System.setProperty("microedition.width", m_widthVirtual + "");
		System.setProperty("microedition.height", m_heightVirtual + "");
		System.setProperty("microedition.screen.virtual", "true");
		
		MIDlet_Child.onCreate(icicle);
		MIDlet_Child_DetectRunningApp.onCreate(icicle);

		// The injected values are published only after both child classes have run their onCreate.
		System.setProperty("injectedserialkey",Utils.getInjectedSerialKeyValue());
		System.setProperty("injectedigp",Utils.getInjectedIGPValue());
		
		// Copies the external files directory into internal storage and deletes the source only
		// when the copy does not throw; failures are swallowed and the files stay where they were.
		if( Config.move_recordstores_to_internal_storage ) {
			File sourceLocation= new File(Utils.getContext().getExternalFilesDir(null).getAbsolutePath());
			File targetLocation = new File(Utils.getContext().getFilesDir().getAbsolutePath());
			try {
				Utils.copyDirectory(sourceLocation, targetLocation);
				Utils.deleteDirectory(sourceLocation);
			} catch (Exception ex) {
			}
		}

		SendTrackerEventMessage("activity", "onCreate");
		
		// initialise the ads one second after start-up, on the UI thread
		Thread firstThread = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1 * 1000);
				} catch (Exception ex) {
				}
				MIDlet.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						delayToDo();
					}
				});
			}
		});
		firstThread.start();

	}
	
	/**
	 * Registers this activity as the rewarded video listener before the first load so no callback
	 * is missed, then hands over to AdmobImpl and builds the banner.
	 */
	public void delayToDo() {
		MobileAds.initialize(this , "YOUR_ADMOB_APP_ID");
		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		mRewardedVideoAd.setRewardedVideoAdListener(this);
		loadRewardedVideoAd();
	
		AdmobImpl.create();
		InitBanner();
	}
	
	public com.google.android.gms.ads.AdView mAdView;
	public boolean mBannerAdsLoaded;
	public boolean mPause;
	
	/**
	 * The banner is added on top of the content, centred at the top edge, and starts invisible. A
	 * worker thread then loops forever: after each wait it flips the banner on the UI thread,
	 * showing it for 55 seconds and hiding it for 3 minutes. With the first wait of 60 seconds it
	 * shows at about 60 s, hides at 115 s and shows again near 295 s; nothing flips while mPause
	 * is set.
	 */
	public void InitBanner() {
		mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(ADMOB_UNITID_BANNER);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mBannerAdsLoaded = true;
			}
		 
			@Override
			public void onAdFailedToLoad(int errorCode) {
				mBannerAdsLoaded = false;
			}
			 
			@Override
			public void onAdOpened() {
			}
		 
			@Override
			public void onAdLeftApplication() {
			}
		 
			@Override
			public void onAdClosed() {
			}
		});
		
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		RelativeLayout.LayoutParams lyparams = new RelativeLayout.LayoutParams(
		ViewGroup.LayoutParams.WRAP_CONTENT,
		ViewGroup.LayoutParams.WRAP_CONTENT);

		lyparams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lyparams.topMargin = 0;

		addContentView(mAdView, lyparams);
		  
		mAdView.setVisibility(View.INVISIBLE);
		
		// toggle the banner visibility periodically while the activity is not paused
		Thread thread = new Thread(new Runnable() {
		    public void run() {
		        while (true) {
		        	try {
						Thread.sleep(mShowBannerTime);
					} catch (Exception ex) {
					}
		        	
		        	if(!mPause) {
		        		MIDlet.this.runOnUiThread(new Runnable() {
			                public void run() {
			                	// mPause is checked again on the UI thread because onPause may
			                	// have run between posting and running this block.
			                	if(mAdView != null && mPause == false) {
			                		if(mAdView.getVisibility() == View.VISIBLE) {
			                			mAdView.setVisibility(View.INVISIBLE); 
			                			mShowBannerTime = 3*60*1000;
			                		} 
			                		else {
			                			mAdView.setVisibility(View.VISIBLE);
			                			mShowBannerTime = 55*1000;
			                		}
			                	}
			                }
		        		});
		        	}
		        }
		    }
		});
		
		thread.start();
	}
	
	/**
	 * First banner delay: 6*10*1000 = 60000 ms, one minute; the toggle thread replaces it after
	 * each flip.
	 */
	public long mShowBannerTime = 6*10*1000;
	
	protected PowerManager.WakeLock mWakeLock;
	
	public RewardedVideoAd mRewardedVideoAd;
	/**
	 * mOnLoad blocks a second request while one is still loading; the loaded and failed callbacks
	 * clear it, so the next call after either starts a new load.
	 */
	public void loadRewardedVideoAd() {
		if(!mOnLoad) {
			mRewardedVideoAd.loadAd(ADMOB_UNITID_RWVIDEO, new AdRequest.Builder().build());
			mOnLoad = true;
		}
		
	}
	public static String ADMOB_UNITID_BANNER = "YOUR_ADMOB_BANNER_UNIT_ID";
	public static String ADMOB_UNITID_RWVIDEO = "YOUR_ADMOB_REWARDED_UNIT_ID";
	
	public boolean mOnLoad = false;
	
	public boolean isVideoAdLoaded() {
		return mRewardedVideoAd.isLoaded();
	}
	
	/**
	 * Does nothing while no ad is loaded; callers can ask isVideoAdLoaded first.
	 */
	public void playerVideoAd()	{
		if (mRewardedVideoAd.isLoaded()) {
		     mRewardedVideoAd.show();
		}
	}
	
	
	/**
	 * The rewarded video callbacks hand the events on to AdmobImpl; only the loaded and failed
	 * callbacks also clear mOnLoad.
	 */
	@Override
	public void onRewarded(RewardItem reward) {
		AdmobImpl.onRewarded(reward);
		
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		AdmobImpl.onRewardedVideoAdLeftApplication();
	}

	@Override
	public void onRewardedVideoAdClosed() {
		AdmobImpl.onRewardedVideoAdClosed();
		
	}

	
	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		mOnLoad = false;
		AdmobImpl.onRewardedVideoAdFailedToLoad(errorCode);
		
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		mOnLoad = false;
		AdmobImpl.onRewardedVideoAdLoaded();
	}

	@Override
	public void onRewardedVideoAdOpened() {
		AdmobImpl.onRewardedVideoAdOpened();

		
	}

	@Override
	public void onRewardedVideoStarted() {
		AdmobImpl.onRewardedVideoStarted();
		
	}
	
	/**
	 * Tears down in order: wake lock, optional destroyApp, rewarded ad, billing, then the base
	 * activity. If callingPackage is null and this is not a demo, System.exit ends the process
	 * here and the child onDestroy calls and sfxPlayerImpl.release after it never run.
	 */
	@Override
	protected void onDestroy() {
		if (m_preventIdle && mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		
		if(m_use_destroyApp) {
			try {
				destroyApp(true);
			} catch (MIDletStateChangeException e) {
				e.printStackTrace();
			}
		}
		
		if(mRewardedVideoAd != null)
			mRewardedVideoAd.destroy();
		
		IabActivity.getInstance().onDestroy();  
		super.onDestroy();
		m_browersState = 0;
		m_numLaunchIGP = -1;
		setResult(RESULT_EXIT);
		m_finish = true;

		if (callingPackage == null && !m_isDemo) {
			System.exit(0);
		}

		MIDlet_Child.onDestroy();
		MIDlet_Child_DetectRunningApp.onDestroy();
		sfxPlayerImpl.release();
	}

	@Override
	protected void onPause() {
		if(mRewardedVideoAd != null)
			mRewardedVideoAd.pause();
		// mPause stops the banner toggle thread from flipping the banner while the activity is
		// hidden.
		mPause = true;
		super.onPause();

		if (LOW_MEMORY)
			return;

		if (m_view != null) {
			// The Canvas view is paused directly only when the system GLSurfaceView is not used.
			if(!Config.use_system_GLSurfaceView)
				Canvas.s_instStart.getAndroidView().onPause();
			m_view.onGameInterrupt(0, false);
		}
		
		if (m_killAppOnMinimizeIfDemo) {
			Intent in = getIntent();
			if (in != null) {
				// Reads the boolean value of "DEMO", unlike onCreate, which only checks whether
				// "IS_DEMO" is present.
				boolean _isDemo = in.getBooleanExtra("DEMO", false);
				if( _isDemo ){
					notifyDestroyed();
				}
			}
		}
		
		MIDlet_Child.onPause();
		MIDlet_Child_DetectRunningApp.onPause();
		LowProfileListener.unRegisterListener(s_instStart);
		
	}

	/**
	 * Finishes and then runs onDestroy directly, so its teardown, including the possible
	 * System.exit, happens before Android calls onDestroy itself.
	 */
	public void forceDestroyApp() {
			finish();
			onDestroy();
	}

	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);

		MIDlet_Child.onSaveInstanceState(icicle);
		MIDlet_Child_DetectRunningApp.onSaveInstanceState(icicle);
	}

	protected void onRestart() {
		super.onRestart();
		m_browersState = 0;
		if (LOW_MEMORY)
			return;

		MIDlet_Child.onRestart();
		MIDlet_Child_DetectRunningApp.onRestart();

	}
	
	/**
	 * Evaluates as (keyguard restricted and no show-when-locked flag) or screen off, so a dark
	 * screen counts as locked even when FLAG_SHOW_WHEN_LOCKED is set.
	 */
	public static boolean isLocked() {
		return keyguardManager.inKeyguardRestrictedInputMode() && !FLAG_SHOW_WHEN_LOCKED || !pm.isScreenOn();
	}
	
	/**
	 * Both helpers use s_instStart, so onCreate must have run; the static flag and the window flag
	 * are kept in step.
	 */
	public static void set_FLAG_SHOW_WHEN_LOCKED() {
		FLAG_SHOW_WHEN_LOCKED = true;
		s_instStart.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	public static void clear_FLAG_SHOW_WHEN_LOCKED() {
		s_instStart.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		FLAG_SHOW_WHEN_LOCKED = false;
	}

	protected void onResume() {
		mPause = false;
		// When the launch intent asks for SENSOR_LANDSCAPE and no command has locked orientation,
		// auto-rotate off gives fixed LANDSCAPE and auto-rotate on gives SENSOR_LANDSCAPE.
		int Orientation = getIntent().getIntExtra("SCREEN_ORIENTATION", 1);
		if (!isLockAutoOrientation && Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		}
		if(mRewardedVideoAd != null)
			mRewardedVideoAd.resume();
		
		super.onResume();
		// The three early returns come after super.onResume, so the rewarded ad is resumed but
		// startApp and the view resume are skipped while any of these conditions holds.
		if (Config.m_CHECK_NEEDED_GAME && !Utils.CheckListGameNeedToInstall()) {
			return;
		}

		if (LOW_MEMORY) {
			return;
		}

		if (Utils.IsFullMemory(Utils.getContext(),
				Utils.getGameLanguage())) {
			return;
		}
		

		if (m_view != null && !Config.use_system_GLSurfaceView)
			Canvas.s_instStart.getAndroidView().onResume();

		if (m_keepMusicOfPlayer) {
			// Records whether another app's music is playing, refreshed on every resume.
			if (am.isMusicActive()) {
				PlayerImpl.isOutsideSoundPlaying = true;
			} else {
				PlayerImpl.isOutsideSoundPlaying = false;
			}
		}

		// startApp runs once per creation; if it throws MIDletStateChangeException, hasStarted
		// stays false and the next onResume tries again.
		if (!hasStarted) {
			try {
				startApp();
				hasStarted = true;
			} catch (MIDletStateChangeException e1) {
				e1.printStackTrace();
			}
		}
		if (m_view != null) {
			m_view.onGameInterrupt(0, true);
		}
		if (m_isLaunchFacebook) {
			launchFacebook();
		}
		
		MIDlet_Child.onResume();
		MIDlet_Child_DetectRunningApp.onResume();
		LowProfileListener.unRegisterListener(this);
	}

	protected void onStart() {
		super.onStart();
		if (!LOW_MEMORY) {
			// Re-detect status of music player at onStart
			if (m_keepMusicOfPlayer) {
				// Fetches the audio manager that onResume depends on under the same flag.
				am = (AudioManager) Utils.getContext().getSystemService(Context.AUDIO_SERVICE);
				if (am.isMusicActive()) {
					PlayerImpl.isOutsideSoundPlaying = true;
				} else {
					PlayerImpl.isOutsideSoundPlaying = false;
				}
			}

			Utils.setContext(this);
			// Calls the focus handler directly, so the interrupt, lock and mute logic runs at each
			// start without waiting for the system focus event.
			onWindowFocusChanged(true);

			// The locale properties are refreshed on every start, so a change made while the app
			// was stopped shows up on return.
			System.setProperty("microedition.locale.country", Utils.getDeviceCountry().toUpperCase());
			System.setProperty("microedition.locale.simcountry", Utils.getSimCountry().toUpperCase());
			System.setProperty("microedition.locale.usercountry", Utils.getUserCountryInfo().toUpperCase());
			System.setProperty("microedition.locale", Utils.getDeviceLanguage());

			MIDlet_Child.onStart();
			MIDlet_Child_DetectRunningApp.onStart();
			
			SendTrackerEventMessage("activity", "onStart");
		}
	}

	protected void onStop() {
		super.onStop();
		if (LOW_MEMORY)
			return;

		MIDlet_Child.onStop();
		MIDlet_Child_DetectRunningApp.onStop();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent is not called, so later getIntent reads in onResume, onPause and
		// onWindowFocusChanged still see the launch intent.
		MIDlet_Child.onNewIntent(intent);
		MIDlet_Child_DetectRunningApp.onNewIntent(intent);
	}

	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		MIDlet_Child.onActivityResult(requestCode, resultCode, data);
		MIDlet_Child_DetectRunningApp.onActivityResult(requestCode, resultCode,
				data);

		IabActivity.getInstance().onActivityResult(requestCode, resultCode,
				data);

		// Request 60 comes back from the permission pop-up: OK only clears the showing flag,
		// RESULT_FIRST_USER opens this app's settings page, and CANCELED opens that page, finishes
		// and exits the process.
		if(requestCode == 60){
			if (resultCode==android.app.Activity.RESULT_OK ){
				Utils.showingPopUpPermission =false ; 
			} else if (resultCode == android.app.Activity.RESULT_FIRST_USER ) {
				try {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.parse("package:" + getPackageName());
					intent.setData(uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
				}
				Utils.showingPopUpPermission = false;
			
			} else if (resultCode == android.app.Activity.RESULT_CANCELED ) {
				
				// open setting page and exit app
				try {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.parse("package:" + getPackageName());
					intent.setData(uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
				}

				finish();
				System.exit(0);
			}
		}
	}

	/*****************************************
	 * Facebook utility *
	 *****************************************/
	
	public void launchFacebook() {
		try {
			String packageName = "_GAME_PKG_";
			String className = "_GAME_PKG_.Facebook_Wrapper";
			Intent i = new Intent();
			i.setClassName(packageName, className);
			startActivity(i);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void launchFacebook_quicklogin() {
        String packageName = "_GAME_PKG_";
        String className = "_GAME_PKG_.Facebook_Wrapper";
        try {
            Intent i = new Intent();
            i.setClassName(packageName, className);
            i.putExtra("quicklogin", true);
            startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	public void launchGllive() {
		try {
			String packageName = "_GAME_PKG_";
			String className = "_GAME_PKG_.Gllive_Login";
			Intent i = new Intent();
			i.setClassName(packageName, className);
			startActivity(i);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void launchGlliveHTML5_quicklogin() {
        String packageName = "_GAME_PKG_";
        String className = "_GAME_PKG_.GLiveHTML.GLLiveActivity";
        try {
            Intent i = new Intent();
            i.setClassName(packageName, className);
            i.putExtra("quicklogin", true);
            startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	public void launchGlliveHTML5() {
		try {
			String packageName = "_GAME_PKG_";
			String className = "_GAME_PKG_.GLiveHTML.GLLiveActivity";
			Intent i = new Intent();
			i.setClassName(packageName, className);
			startActivity(i);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * getApplication must be an ApplicationImpl or the cast throws; with a null tracker no event
	 * is sent.
	 */
	public void SendTrackerEventMessage(final String category,final String action)
	{
		Tracker curTracker = ((ApplicationImpl) getApplication()).getDefaultTracker();
		if(curTracker != null)
			curTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
	}
	
	public void SendTrackerEventMessage(final String category,final String action, Long value)
	{
		Tracker curTracker = ((ApplicationImpl) getApplication()).getDefaultTracker();
		if(curTracker != null)
			curTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setValue(value).build());
	}


	// Load game services from the values of the content file
	private static void LoadServices(Object a, String filename) {
		InputStream txt = null;  
		
		if (GameServices.size() <= 0) {
			Enumeration<String> e = null;

			if (txt == null) {
				try {
					List<String> list = Utils.getAllValuesContentFile();
					e = Collections.enumeration(list);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			try {
				while (e.hasMoreElements()) {
					final String aText = e.nextElement();
					String text = aText.trim();
					parseJadProperty(text);// Parse the
											// property
				}
			} catch (Exception ex) {
				ex.printStackTrace();

			}
		}
	}
	/**
	 * Reads the URL as UTF-8 line by line; the loop stops when parseLine returns -1 at end of
	 * stream, and both the reader and the stream are closed in finally.
	 */
	private static void parse(final URL u) {
        InputStream in = null;
        BufferedReader r = null;
        try {
            in = u.openStream();
            r = new BufferedReader(new InputStreamReader(in, "utf-8"));
            int lc = 1;
            while ((lc = parseLine(r, lc)) >= 0);
        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
            try {
                if (r != null) {
					r.close();
				}
                if (in != null) {
					in.close();
				}
            } catch (IOException y) {
            	y.printStackTrace();
            }
        }
    }

    /**
     * Returns -1 at end of input, otherwise ln + 1; blank lines are skipped, and a read error is
     * printed and also counts as a line.
     */
    private static int parseLine(final BufferedReader r, final int ln) {
		try {
			String aText = r.readLine();
			
	        if (aText == null) {
	            return -1;
	        }

	        final String text  = aText.trim();
	        final int len = text.length();

	        if (len != 0) {
	            parseJadProperty(text);
	        }
		} catch (IOException e) {
			e.printStackTrace();
		}

        return ln + 1;
    }

    private static void parseJadProperty(final String text) {
        final int p = text.indexOf(":");

        if (p > 0) {
            GameServices.put(text.substring(0, p).trim(), text.substring(p + 1).trim());
        }
    }
    
    /**
     * Returns true only when m_browersState is 0. State 2 is reset to 0 on the call that returns
     * false, so the next call returns true; any other non-zero state keeps returning false.
     */
    public static boolean isApplictionInTop() {
    	if(m_browersState != 0) {
    		if(m_browersState==2){
    			m_browersState = 0;
    		}
    		return false;
    	}
    	return true;
    }
    
	/**
	 * Runs on the Timer thread scheduled in onCreate, so notifyDestroyed, including its one-second
	 * sleep, happens off the UI thread.
	 */
	public class DemoTimerTask extends TimerTask {
		@Override
		public void run() {
			notifyDestroyed();
		}
		public void startDemoTimer() {
		}
	}

	/**
	 * Checks the commands in order, and later ones use contains, so an ordinary URL holding text
	 * such as "openSetting" or "Show_Toast" runs that command instead of opening a browser. Only
	 * the query commands set the returned value; all others return false.
	 */
	public final boolean platformRequest(String url)
            throws ConnectionNotFoundException {
        boolean result = false;
        
        if ("MIDlet://minimize".equals(url)) {
        	moveTaskToBack(true);
        } else if (url.startsWith("GlotInitLogger:")) {
            // "GlotInitLogger:" is 15 characters; "GlotInitLogger:tag:TRUE" gives "tag" and true,
            // and without a second colon nothing is written.
            String str = url.substring(15);
            int index = str.indexOf(":");
            if (index > 0) {
            	String firstPart = str.substring(0, index).trim();
            	String secondPart = str.substring(index + 1).trim();
            	Utils.generateNoteOnSD(firstPart, secondPart.equals("TRUE") ? true : false, "");
            }
        } else if (url.startsWith("GlotLogger:")) {
            // "GlotLogger:" is 11 characters, so everything after it is passed on unchanged.
            String str = url.substring(11);
            Utils.generateNoteOnSD(str);
        } else if ("MIDlet://stayAwake".equals(url)) {
            Utils.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Posted to the UI thread because window flags change there; the
                    // m_keepScreenOn check makes repeated requests harmless.
                    if (!m_keepScreenOn) {
                    	getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
                        m_keepScreenOn = true;
                    }
                }
            });
 
        } else if ("MIDlet://allowSleep".equals(url)) {
            Utils.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (m_keepScreenOn) {
                    	getWindow().setFlags(0, LayoutParams.FLAG_KEEP_SCREEN_ON);
                        m_keepScreenOn = false;
                    }
                }
            });
            
        } else if (url.contains("Show_Toast")){
        	// "Show_Toast_Hello" splits into "" and "Hello", and the second part is shown.
        	String[] s = url.split("Show_Toast_");
        	ShowToast(s[1]);
        	
        	
        } else if (url.equals("Cancel_Toast")) {
        	CancelToast();
        
        } else if (url.equals("FACEBOOK")) { 
            launchFacebook(); 
            
        } else if (url.equals("FACEBOOK_quicklogin")) { 
            launchFacebook_quicklogin();
            
        } else if (url.equals("GLLIVE")) {
        	launchGllive(); 
            
        } else if (url.equals("GLLIVE_HTML5")) {
        	launchGlliveHTML5(); 
            
        } else if (url.equals("GLLIVE_HTML5_quicklogin")) { 
        	launchGlliveHTML5_quicklogin();
            
        } else if (url.equals("LAUNCH_AUTOUPDATE")) {
            try{
                // Opens the part of Utils.response that starts at its first "http" and clears the
                // response; any exception, such as a null response, is swallowed and the state is
                // left as it was.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.response.substring(Utils.response.indexOf("http"))));
                Utils.response = null;
                startActivity(i);
                m_browersState = 2;
            }catch(Exception ex){ }
        } else if (url.equals("isDeviceRooted")) {
        	result = NativeUtils.CheckRoot();
        } else if (url.equals("isConnectedWifi")) {
        	result = Utils.isConnectedWifi();
        }else if (url.equals("isEnableVibration")) {
        	AudioManager am = (AudioManager)Utils.getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        	// Only vibrate mode answers true; silent and normal ringer modes both give false.
        	switch (am.getRingerMode()) {
        		case AudioManager.RINGER_MODE_SILENT:
        			result = false; 
        			break;
        		case AudioManager.RINGER_MODE_VIBRATE:
        			result = true;
        			break;
        		case AudioManager.RINGER_MODE_NORMAL:
        			result = false;
        			break;
        	}
        }else if (url.equals("isEnableRotation")) {
        	if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
        		result = true;
        	} else {
        		result = false;
        	}
        }  else if (url.equals("isConnectedMobile")) {
        	result = Utils.isConnectedMobile();
        } 
        else if (url.equals("openWifiSetting")) {
        	Utils.openWifiSettings();
        } 
        else if (url.contains("openSetting")) {
        	Utils.openSettings();
        } else if (url.contains("openWirelessSetting")){
        	Utils.openWirelessSettings();
		} else if (url.contains("SCREEN_ORIENTATION")) {
			Display display = getWindowManager().getDefaultDisplay();
			int screenOrientation = display.getOrientation();
			// Locks landscape to the side the screen is on now, so rotation 270 keeps reverse
			// landscape; any other SCREEN_ORIENTATION command goes back to sensor landscape and
			// clears the lock.
			if (url.contains("SCREEN_ORIENTATION_LANDSCAPE")) {
				if (screenOrientation == Surface.ROTATION_270) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				} else {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				isLockAutoOrientation = true;
			} else {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				isLockAutoOrientation = false;
			}
		
        } 
		else if (url.contains("restartApplication")){
        	Utils.RestartApplication();
        }
		else if (url.contains("isUserMusicActive")){
			result = isUserMusicActive();
        }
		else if (url.contains("stopAllSound")){
        	stopAllSound();
        }
        else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            
            // With browser priority on, the first installed package from the fixed list receives
            // the intent explicitly; if none is installed, Android resolves the plain view intent.
            if(Config.m_OPEN_BROWSER_PRIORITY) { 
			    if (isPackageInstalled("com.android.chrome")) { // CHROME
		            intent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.google.android.apps.chrome.Main"));
		        } else if (isPackageInstalled("com.chrome.beta")) { //CHROME BETA
		            intent.setComponent(ComponentName.unflattenFromString("com.chrome.beta/com.google.android.apps.chrome.Main"));
		        } else if (isPackageInstalled("org.mozilla.firefox")) { // FIREFOX
		            intent.setComponent(ComponentName.unflattenFromString("org.mozilla.firefox/org.mozilla.firefox.App"));
		        } else if (isPackageInstalled("org.mozilla.firefox_beta")) { //FIREFOX BETA
		        	intent.setComponent(ComponentName.unflattenFromString("org.mozilla.firefox_beta/org.mozilla.firefox_beta.App"));
		        } else if (isPackageInstalled("com.opera.browser")){ // OPERA
		        	intent.setComponent(ComponentName.unflattenFromString("com.opera.browser/com.opera.Opera"));
		        }
            }
           
		    try{
		    	// The state is set to 2 before starting; on failure a plain view intent is tried,
		    	// ConnectionNotFoundException is thrown either way, and the state stays 2.
		    	m_browersState = 2;
                startActivity(intent);
            }
            catch(Exception ex){
                Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try { startActivity(i2); } catch (Exception ex2) { }
                throw new ConnectionNotFoundException();
            }
        }
        return result;
    }
	
	/**
	 * Interrupt may change the reported focus, and a locked device always counts as focus lost.
	 * Gaining focus resumes the view, unmutes, enables immersive mode and re-applies the landscape
	 * choice; losing it mutes and interrupts the view unless the MIDlet is finishing.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (Config.m_CHECK_NEEDED_GAME && !Utils.CheckListGameNeedToInstall()) {
			return;
		}

		hasFocus = Interrupt.WindowFocusChanged(hasFocus);
		
		final boolean lock = isLocked();
		if (lock) {
			hasFocus = false;
		}
		if (m_view != null) {
			m_view.WindowFocusChanged(hasFocus);
		}

		if (hasFocus) {
			if (m_profileApp) {
				Debug.startMethodTracing(getPackageName());
			}
			if (m_view != null) {
				m_view.onGameInterrupt(1, hasFocus);

			}
			if (m_stopSoundWhenInterrupt) {
				setMuteMusic(false);
			}
		}

		if (!hasFocus) {
			if (m_profileApp) {
				Debug.stopMethodTracing();
			}
			if (!m_finish) {
				if (m_stopSoundWhenInterrupt) {
					setMuteMusic(!hasFocus);
				}

				if (m_view != null) {
					m_view.onGameInterrupt(1, hasFocus);
				}else
				{
					// Losing focus before any view exists finishes the activity.
					finish();
				}
			}
		}
		
		// Cleared on every focus change, gained or lost.
		m_have_tracking_launch_game = false;
		
		MIDlet_Child.onWindowFocusChanged(hasFocus);
		MIDlet_Child_DetectRunningApp.onWindowFocusChanged(hasFocus);
		
		if (hasFocus) {
			LowProfileListener.ActivateImmersiveMode(this);
			
			try{
				int Orientation = getIntent().getIntExtra("SCREEN_ORIENTATION", 1);
				if (!isLockAutoOrientation && Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
					if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					}
				} 
			}catch(Exception ex){}
			
		} else {
			LowProfileListener.unRegisterListener(this);
		}
    }
	
	/**
	 * Unlike onResume, this calls startApp without checking hasStarted. On the first launch after
	 * onCreate it also asks for phone-state permission unless a pop-up is already showing, then
	 * starts Tracking and publishes the IMEI property.
	 */
	public void onStartApp(){
		try {
			startApp();
			hasStarted = true;
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
		
		//update Permission Status to check after
		Utils.updateStatusListPermission();
		
		if( m_firstLaunch ){
			// request permission
			if (!Utils.showingPopUpPermission ) {
				Utils.checkAndRequestPermission(Manifest.permission.READ_PHONE_STATE);
			}
			m_firstLaunch = false;
			Tracking.init(this);
			System.setProperty("IMEI", Utils.getDeviceId());
		}

		// tracking
		if (m_use_tracking_feature) {
			Tracking.onLaunchGame();
		}
	}
	
	/**
	 * A MIDletStateChangeException from pauseApp is printed and does not stop the listener being
	 * unregistered.
	 */
	public void onPauseApp(){
		try {
			pauseApp();
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
		try{
			LowProfileListener.unRegisterListener(this);
		}catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hands the view a size that fits the orientation: with sensorLandscape a 720x1280 display is
	 * passed as 1280x720, and with portrait a 1280x720 display as 720x1280. Any exception,
	 * including a null m_view, is swallowed, and the child classes are still notified.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try
		{
			final Display display = ((WindowManager) Utils.getContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			final int width = display.getWidth();
			int height = display.getHeight();
			this.config.updateFrom(newConfig);
			
			int widthResult = width;
			int heightResult = height;
			if(Config.Orientation.compareTo("sensorLandscape")==0){
				if(width < height) {
					heightResult = width;
					widthResult = height;
				}
			} else if(Config.Orientation.compareTo("portrait")==0){
				if(width > height) {
					heightResult = width;
					widthResult = height;
				}
			}
			m_view.onSizeChange(widthResult, heightResult);
		} catch (Exception e) {
			
		}

		MIDlet_Child.onConfigurationChanged(newConfig);
		MIDlet_Child_DetectRunningApp.onConfigurationChanged(newConfig);
	}

		/**
		 * Answers PERMISSION_GRANTED for every argument without asking the package manager.
		 */
		public final int checkPermission(final String permission) {
			return PackageManager.PERMISSION_GRANTED;
		}

	/**
	 * Adds one item per command of the current displayable, with ids 0, 1, 2 and so on, and writes
	 * each id back into the command so selections can be matched. Returns true even when there is
	 * no displayable.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
    	Displayable d = javax.microedition.lcdui.Display.getDisplay(this).getCurrent();
    	if (d != null)
    	{
	        int Index = 0; 
	        for(Command command : d.commands){
	        	MenuItem mi = menu.add(0, Index++, 0, command.getLabel());
	        	command.androidItemId = mi.getItemId();
	        }
    	}
		return true;
    }

    /**
     * Only a displayable with a command listener can handle a selection; the first command whose
     * stored id matches gets commandAction, and false is returned when none does.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	Displayable d = javax.microedition.lcdui.Display.getDisplay(this).getCurrent();
    	
    	if (d!= null && d.cmdListener != null)
    	{    		
    		for(Command command : d.commands){
   	    		if(command.androidItemId == item.getItemId()){   	    			    				    			    			
   	    			d.cmdListener.commandAction(command, d); 
   	    			return true;
   	    		}
   	    	}
    	}
    	
    	return false;	
    }
    
}
