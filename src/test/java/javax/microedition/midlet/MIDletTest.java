/*
 * Exercises the MIDlet activity that hosts the game. It covers app properties answered from the
 * device and the content file, and platformRequest commands that act on the device or open screens
 * and URLs. It also covers the banner and rewarded-video ads, sound on focus loss, the wake lock
 * and analytics hits. Each test starts from a fresh 800x480 launch. Work done on other threads is
 * awaited with waitFor, which polls a condition while running the main looper.
 */
package javax.microedition.midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.ixlevel.AppKLMF.play.ApplicationImpl;
import com.ixlevel.AppKLMF.play.GameStart;
import com.ixlevel.AppKLMF.play.GameTestRunner;
import com.ixlevel.AppKLMF.play.Start;
import com.ixlevel.AppKLMF.play.S800x480.GLLib;
import com.melvalia.third.AdmobImpl;
import com.solsatra.android.wrapper.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.io.ConnectionNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(GameTestRunner.class)
public class MIDletTest {
	/**
	 * Kept so tests can drive the lifecycle, as the banner test does when it pauses.
	 */
	ActivityController<? extends Activity> controller;
	MIDlet game;

	@Before
	public void launch() throws Exception {
		// GameServices and isLockAutoOrientation are statics that tests change, so each launch
		// starts with them empty and unlocked.
		MIDlet.GameServices.clear();
		MIDlet.isLockAutoOrientation = false;
		controller = GameStart.launch(800, 480);
		game = (MIDlet) controller.get();
	}

	/**
	 * Polls up to 300 times, 10 ms apart, about three seconds in all. Each round idles the main
	 * looper so posted work runs, and the final assert fails if the condition never held.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void appPropertiesAnswerFromTheDeviceAndTheContentFile() {
		// Device keys come from the locale, Build and the launch size; connectivity reads the
		// active network, which is mobile by default.
		assertEquals(Locale.getDefault().toString(), game.getAppProperty("microedition.locale"));
		assertEquals(Build.MODEL, game.getAppProperty("microedition.device"));
		assertEquals(Build.VERSION.RELEASE, game.getAppProperty("microedition.device.firmware"));
		assertEquals("800", game.getAppProperty("microedition.widthreal"));
		assertEquals("480", game.getAppProperty("microedition.height"));
		assertEquals("on", game.getAppProperty("connectivity"));
		assertEquals(ConnectivityManager.TYPE_MOBILE + "", game.getAppProperty("type.connectivity"));
		assertEquals("1.2.3", game.getAppProperty("gameversionletter"));
		assertEquals(Locale.getDefault().getCountry(), game.getAppProperty("microedition.locale.country"));
		// the content file, as the game and Federation.GetClientId read it
		String lang = "?lang=" + Locale.getDefault().getLanguage();
		// The terms and privacy URLs gain a lang parameter with the device language, while the
		// support URL carries from and game parameters.
		assertEquals("KLMF", game.getAppProperty("GAME-IGP-CODE"));
		assertEquals("51230", game.getAppProperty("GAME-GGI"));
		assertEquals("1", game.getAppProperty("GAME-PLATFORM-ID"));
		assertEquals("http://localhost:8642/terms" + lang, game.getAppProperty("URL-TERMS"));
		assertEquals("http://localhost:8642/privacy" + lang, game.getAppProperty("URL-PRIVACY"));
		assertEquals("http://localhost:8642/support?from=KLMF&game=KLMF", game.getAppProperty("URL-SUPPORT"));
		// GLLib reads the same values through its own static getter, and a key absent from the
		// file gives null.
		assertEquals("2311", GLLib.GetAppProperty("GAME-PRODUCT-ID"));
		assertEquals("1.2.3", GLLib.GetAppProperty("MIDlet-Version"));
		assertEquals("android", GLLib.GetAppProperty("GAME-PLATFORM"));
		assertEquals("http://localhost:8642", GLLib.GetAppProperty("FEDERATION-URL"));
		assertNull(GLLib.GetAppProperty("GAME-SHOP"));
		// A blank or null key answers null rather than throwing.
		assertNull(game.getAppProperty(" "));
		assertNull(game.getAppProperty(null));
		// with the values in string resources, the keys answered above are still found
		MIDlet.m_jad_content_move_to_res_raw_content_txt = false;
		try {
			assertEquals("KLMF", game.getAppProperty("GAME-IGP-CODE"));
		} finally {
			MIDlet.m_jad_content_move_to_res_raw_content_txt = true;
		}
	}

	@Test
	public void urlSupportTakesTheIgpCodeAsItsFromParameter() {
		game.getAppProperty("URL-SUPPORT"); // loads the content file's values
		// A from parameter at the start or end of the query is replaced by the IGP code. A URL
		// with no from is left as is, and 0 passes through unchanged.
		MIDlet.GameServices.put("URL-SUPPORT", "http://127.0.0.1/help?from=OLD&lang=en");
		assertEquals("http://127.0.0.1/help?from=KLMF&lang=en", game.getAppProperty("URL-SUPPORT"));
		MIDlet.GameServices.put("URL-SUPPORT", "http://127.0.0.1/help?lang=en&from=OLD");
		assertEquals("http://127.0.0.1/help?lang=en&from=KLMF", game.getAppProperty("URL-SUPPORT"));
		MIDlet.GameServices.put("URL-SUPPORT", "http://127.0.0.1/help");
		assertEquals("http://127.0.0.1/help", game.getAppProperty("URL-SUPPORT"));
		MIDlet.GameServices.put("URL-SUPPORT", "0"); // no support page
		assertEquals("0", game.getAppProperty("URL-SUPPORT"));
	}

	@Test
	public void requestsActOnTheDevice() throws Exception {
		// minimize moves the task to the back and returns false.
		assertFalse(game.platformRequest("MIDlet://minimize"));
		assertTrue(shadowOf(game).isTaskMovedToBack());
		// Only the keep-screen-on bit is compared: allowSleep clears it and stayAwake sets it.
		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		game.platformRequest("MIDlet://allowSleep");
		assertEquals(0, game.getWindow().getAttributes().flags & keepOn);
		game.platformRequest("MIDlet://stayAwake");
		assertEquals(keepOn, game.getWindow().getAttributes().flags & keepOn);
		// The text after Show_Toast_ is shown as a toast, and Cancel_Toast cancels the latest one.
		game.platformRequest("Show_Toast_Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		game.platformRequest("Cancel_Toast");
		assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());

		assertFalse(game.platformRequest("isDeviceRooted")); // this machine has no su
		// The default network is mobile; once a wifi network is made active, the mobile check
		// turns false.
		assertTrue(game.platformRequest("isConnectedMobile"));
		ConnectivityManager cm = (ConnectivityManager) Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(game.platformRequest("isConnectedWifi"));
		assertFalse(game.platformRequest("isConnectedMobile"));

		AudioManager ringer = (AudioManager) game.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		// isEnableVibration follows the ringer mode: false before, true once the mode is vibrate.
		assertFalse(game.platformRequest("isEnableVibration"));
		ringer.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertTrue(game.platformRequest("isEnableVibration"));
		// isEnableRotation reads the system auto-rotate setting, 1 for on and 0 for off.
		Settings.System.putInt(game.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		assertTrue(game.platformRequest("isEnableRotation"));
		Settings.System.putInt(game.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		assertFalse(game.platformRequest("isEnableRotation"));

		// A fixed landscape request locks auto orientation, and the sensor variant unlocks it
		// again.
		game.platformRequest("SCREEN_ORIENTATION_LANDSCAPE");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		assertTrue(MIDlet.isLockAutoOrientation);
		game.platformRequest("SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
		assertFalse(MIDlet.isLockAutoOrientation);

		AudioManager music = (AudioManager) Utils.getContext().getSystemService(Context.AUDIO_SERVICE);
		assertFalse(game.platformRequest("isUserMusicActive"));
		shadowOf(music).setIsMusicActive(true);
		assertTrue(game.platformRequest("isUserMusicActive"));
		game.platformRequest("stopAllSound"); // takes the audio focus from the player's music
		// The request asks for full, lasting focus (AUDIOFOCUS_GAIN).
		assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(music).getLastAudioFocusRequest().durationHint);
	}

	@Test
	public void loggerRequestsWriteTheGameLogFile() throws Exception {
		// The log lives in the app's external files directory, under the name given after
		// GlotInitLogger.
		File log = new File(game.getExternalFilesDir(null), "glot_log.txt");
		// The format is name then flag: FALSE starts an empty log, and each GlotLogger message is
		// appended with a newline.
		game.platformRequest("GlotInitLogger:glot_log.txt:FALSE");
		game.platformRequest("GlotLogger:first");
		game.platformRequest("GlotLogger:second");
		assertEquals("first\nsecond\n", new String(Files.readAllBytes(log.toPath()), "UTF-8"));
		game.platformRequest("GlotInitLogger:glot_log.txt:TRUE"); // keeps what the log holds
		// 13 bytes: first plus its newline is 6, and second plus its newline is 7.
		assertEquals(13, log.length());
		game.platformRequest("GlotInitLogger:glot_log.txt:FALSE"); // starts it again
		assertEquals(0, log.length());
	}

	/**
	 * Pops the next intent the activity started, or null once none remain.
	 */
	Intent started() {
		return shadowOf(game).getNextStartedActivity();
	}

	@Test
	public void requestsOpenScreensAndOtherUrlsTheBrowser() throws Exception {
		// Drains intents left over from the launch, so each check below sees the intent its own
		// request started.
		while (started() != null) {
		}
		// LAUNCH_AUTOUPDATE takes the URL out of Utils.response, opens it, and clears the
		// response.
		Utils.response = "new version: http://127.0.0.1:8642/update.apk";
		game.platformRequest("LAUNCH_AUTOUPDATE");
		assertEquals("http://127.0.0.1:8642/update.apk", started().getDataString());
		assertNull(Utils.response);
		game.platformRequest("openWifiSetting");
		assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());
		game.platformRequest("openSetting");
		assertEquals(Settings.ACTION_SETTINGS, started().getAction());
		game.platformRequest("openWirelessSetting");
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started().getAction());

		// m_browersState is a static, reset so state from earlier tests does not carry over.
		MIDlet.m_browersState = 0;
		// A URL opens a plain VIEW intent with no component and returns false, after which the
		// game no longer reports itself on top.
		assertFalse(game.platformRequest("http://127.0.0.1:8642/news"));
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:8642/news", view.getDataString());
		assertNull(view.getComponent());
		assertFalse(MIDlet.isApplictionInTop()); // the browser is in front
		// a browser the game prefers takes the URL when it is installed
		PackageInfo chrome = new PackageInfo();
		// Installing a package under a preferred browser's name makes the next view intent target
		// that package explicitly.
		chrome.packageName = "com.android.chrome";
		chrome.applicationInfo = new ApplicationInfo();
		chrome.applicationInfo.packageName = chrome.packageName;
		shadowOf(game.getPackageManager()).installPackage(chrome);
		game.platformRequest("http://127.0.0.1:8642/news");
		assertEquals("com.android.chrome", started().getComponent().getPackageName());
		// nothing on the device opens it: neither that browser nor any other
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		try {
			game.platformRequest("http://127.0.0.1:8642/news");
			fail();
		} catch (ConnectionNotFoundException expected) {
		}
		// Turned off again so later starts are recorded without resolution.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		// restartApplication starts Start with CLEAR_TASK set and finishes this activity.
		game.platformRequest("restartApplication");
		Intent restart = started();
		assertEquals(Start.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(game.isFinishing());
	}

	// the banner's timer thread, woken early: it toggles the banner as when its wait ends
	static void wakeBannerTimer() {
		// Matches by stack frame, so every thread inside run of any nested MIDlet class is
		// interrupted, not only the banner's.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().startsWith(MIDlet.class.getName() + "$") && e.getMethodName().equals("run")) {
					t.interrupt();
				}
			}
		}
	}

	@Test
	public void theBannerIsAddedAfterStartAndToggledByTheTimerWhileNotPaused() throws Exception {
		// The banner view is added on another thread after start, so its arrival is awaited.
		waitFor(() -> game.mAdView != null);
		View content = game.findViewById(android.R.id.content);
		assertTrue(game.mAdView.getParent() == content);
		assertEquals(View.INVISIBLE, game.mAdView.getVisibility());
		// No ad is filled, so mBannerAdsLoaded stays false, yet the timer still toggles the
		// banner's visibility.
		assertFalse(game.mBannerAdsLoaded); // the stand-in fills no ad
		wakeBannerTimer();
		waitFor(() -> game.mAdView.getVisibility() == View.VISIBLE);
		// Once shown, the banner's show time is 55 000 ms.
		assertEquals(55 * 1000, game.mShowBannerTime);
		wakeBannerTimer();
		waitFor(() -> game.mAdView.getVisibility() == View.INVISIBLE);
		// After pause, a wake leaves the banner invisible, since the timer no longer toggles it.
		controller.pause();
		wakeBannerTimer();
		// There is no change to poll for, so a fixed wait gives the timer thread time to act
		// before the check.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, game.mAdView.getVisibility());
	}

	@Test
	public void admobImplHearsTheRewardedVideo() throws Exception {
		// The rewarded-video object is created off the main thread, so its arrival is awaited.
		waitFor(() -> game.mRewardedVideoAd != null);
		// the first load was asked for and failed (no fill): a new load may be asked
		assertEquals(AdmobImpl.VIDEO_NONE, AdmobImpl.s_videoState);
		assertEquals(AdRequest.ERROR_CODE_NO_FILL, AdmobImpl.s_lastLoadError);
		assertFalse(game.mOnLoad);
		// LoadVideo returns true and sets mOnLoad when it starts a load; a second call while one
		// is under way returns false.
		assertTrue(AdmobImpl.LoadVideo());
		assertTrue(game.mOnLoad);
		assertFalse(AdmobImpl.LoadVideo()); // one at a time
		// Running the main looper lets this load fail as well, leaving the state at VIDEO_NONE.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AdmobImpl.VIDEO_NONE, AdmobImpl.s_videoState);
		// a filled video, as the ad network reports it to the game activity
		AdmobImpl.TakeReward();
		// The state moves from NONE to READY on load, to PLAYING on start, and back to NONE on
		// close. Leaving the app sets s_leftApplication. The first TakeReward drained any earlier
		// amount, so the count below comes from this video alone.
		game.onRewardedVideoAdLoaded();
		assertEquals(AdmobImpl.VIDEO_READY, AdmobImpl.s_videoState);
		game.onRewardedVideoAdOpened();
		game.onRewardedVideoStarted();
		assertEquals(AdmobImpl.VIDEO_PLAYING, AdmobImpl.s_videoState);
		game.onRewarded(new RewardItem() {
			public String getType() {
				return "gems";
			}

			public int getAmount() {
				return 5;
			}
		});
		game.onRewardedVideoAdLeftApplication();
		assertTrue(AdmobImpl.s_leftApplication);
		game.onRewardedVideoAdClosed();
		assertEquals(AdmobImpl.VIDEO_NONE, AdmobImpl.s_videoState);
		// TakeReward returns the pending amount, 5, and resets it, so a second call gives 0.
		assertEquals(5, AdmobImpl.TakeReward());
		assertEquals(0, AdmobImpl.TakeReward());
	}

	@Test
	public void theMusicMutedWhileTheGameIsInterruptedComesBackWithTheFocus() throws Exception {
		AudioManager music = (AudioManager) Utils.getContext().getSystemService(Context.AUDIO_SERVICE);
		// With m_stopSoundWhenInterrupt set, losing focus mutes the music stream and regaining
		// focus unmutes it; the static is reset in finally.
		MIDlet.m_stopSoundWhenInterrupt = true;
		try {
			game.onWindowFocusChanged(false);
			assertTrue(music.isStreamMute(AudioManager.STREAM_MUSIC));
			game.onWindowFocusChanged(true);
			assertFalse(music.isStreamMute(AudioManager.STREAM_MUSIC));
		} finally {
			MIDlet.m_stopSoundWhenInterrupt = false;
		}
	}

	@Test
	public void aKeepAwakeGameReleasesItsLockOnceWhenDestroyedTwice() {
		MIDlet.m_preventIdle = true;
		try {
			// A second activity is built so m_preventIdle is already set when it is created and
			// takes the wake lock.
			ActivityController<? extends Activity> again = Robolectric.buildActivity(game.getClass()).setup();
			MIDlet awake = (MIDlet) again.get();
			assertTrue(awake.mWakeLock.isHeld());
			MIDlet.callingPackage = "test"; // else onDestroy ends the JVM, as it ends the process
			// forceDestroyApp releases the lock at once. The controller's destroy then runs
			// onDestroy again, which the test expects to pass without error.
			awake.forceDestroyApp();
			assertFalse(awake.mWakeLock.isHeld());
			again.destroy();
		} finally {
			MIDlet.m_preventIdle = false;
		}
	}

	@Test
	public void theActivityEventsReachTheApplicationsTracker() {
		List<String> events = new ArrayList<String>();
		// Every hit has event category activity and the app's tracking ID, and the actions list
		// only onCreate then onStart.
		for (Map<String, String> hit : ((ApplicationImpl) game.getApplication()).getDefaultTracker().getHits()) {
			assertEquals("activity", hit.get("ec"));
			assertEquals(ApplicationImpl.ANALYTICS_TRACKING_ID, hit.get("tid"));
			events.add(hit.get("ea"));
		}
		assertEquals(List.of("onCreate", "onStart"), events);
	}
}
