/*
 * Exercises GamePermission, the screen the game opens to ask for permissions, under Robolectric.
 * Each Utils.STATUS_REQUIRE_HAVE_* level decides whether a permission is asked for: 0 not at all,
 * 1 asked, and 2 required, which keeps the player out when it is refused. The tests cover which
 * permissions the game asks for, the dialog shown after a denial in the saved game language or
 * else the device language, and what its buttons do. newPlayer resets the statics in Utils and
 * Config and denies the phone permission before each test. The helpers open the screen from an
 * intent whose "permission" extra lists the names, and read or press the latest alert dialog's
 * buttons.
 */
package com.solsatra.android.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.ixlevel.AppKLMF.play.GameStart;
import com.ixlevel.AppKLMF.play.GameTestRunner;
import com.ixlevel.AppKLMF.play.R;
import com.ixlevel.AppKLMF.play.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The permission screen the game opens (request 60) at its first launch, and its dialogs' language and buttons. */
@RunWith(GameTestRunner.class)
public class GamePermissionTest {
	static final String PHONE = Manifest.permission.READ_PHONE_STATE;
	static final int DENIED = PackageManager.PERMISSION_DENIED, GRANTED = PackageManager.PERMISSION_GRANTED;
	/**
	 * The Robolectric application, set as Utils' context in newPlayer.
	 */
	Application app;

	@Before
	public void newPlayer() {
		app = RuntimeEnvironment.getApplication();
		// Utils works through this context; requiredAskedAndUnneededPermissions replaces it with
		// an activity so the requests it starts can be read.
		Utils.setContext(app);
		// With Start set, GamePermission does its work. The last test clears it and is sent to
		// Start instead.
		Config.Start = true;
		Utils.showingPopUpPermission = false;
		// Every level is 0, so nothing is needed until a test raises one.
		Utils.STATUS_REQUIRE_HAVE_PHONE = Utils.STATUS_REQUIRE_HAVE_STORAGE = Utils.STATUS_REQUIRE_HAVE_SMS = 0;
		Utils.STATUS_REQUIRE_HAVE_LOCATION = Utils.STATUS_REQUIRE_HAVE_ACCOUNT = 0;
		// The phone permission starts denied in every test; the tests that need it granted call
		// grantPermissions.
		shadowOf(app).denyPermissions(PHONE);
	}

	GamePermission open(Intent intent) {
		// setup runs create, start and resume, so anything GamePermission shows on opening is
		// already up when this returns.
		return Robolectric.buildActivity(GamePermission.class, intent).setup().get();
	}

	Intent asking(String... permissions) {
		return new Intent(app, GamePermission.class).putExtra("permission", permissions);
	}

	static AlertDialog dialog() {
		// The latest alert dialog Robolectric recorded, or null if none was shown, as the last
		// test relies on.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(int which) {
		dialog().getButton(which).performClick();
		// Idles the main looper so the click's handling has run before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String button(int which) {
		return dialog().getButton(which).getText().toString();
	}

	@Test
	public void aDeniedRequiredPermissionShowsTheRedirectDialogInTheGameLanguage() throws Exception {
		// save_game_language in the package's own preferences picks the French texts checked
		// below.
		app.getSharedPreferences(app.getPackageName(), 0).edit().putString("save_game_language", "fr").commit();
		// A phone level set before launch would not outlast Start's own settings, so it is raised
		// from the post-create callback, after Start's onCreate.
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityPostCreated(Activity a, Bundle b) {
				if (a instanceof Start) Utils.STATUS_REQUIRE_HAVE_PHONE = 2; // after Start's settings
			}
			// The interface's other callbacks have no work to do here.
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		ShadowActivity game = shadowOf(GameStart.launch(800, 480).get());
		ShadowActivity.IntentForResult req = null; // MIDlet.onStartApp runs on the canvas' focus thread
		// Polls up to 1000 times, idling the main looper on each pass, until the game's request
		// for a result appears.
		for (int i = 0; i < 1000 && req == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			req = game.getNextStartedActivityForResult();
		}
		assertNotNull("the game asks for the phone permission", req);
		assertEquals(60, req.requestCode);
		assertArrayEquals(new String[] { PHONE }, req.intent.getStringArrayExtra("permission"));
		assertTrue(Utils.showingPopUpPermission);

		GamePermission gp = open(req.intent);
		// Opening the screen asks the system for exactly the listed permission.
		assertArrayEquals(new String[] { PHONE }, shadowOf(gp).getLastRequestedPermission().requestedPermissions);
		// The system's answer is delivered by hand here; the denial brings up the dialog checked
		// below.
		gp.onRequestPermissionsResult(0, new String[] { PHONE }, new int[] { DENIED });

		assertTrue(dialog().isShowing());
		assertEquals(app.getString(R.string.GP_DENIED_FR), shadowOf(dialog()).getTitle().toString());
		assertEquals(app.getString(R.string.GP_DESCRIPTION_EXIT_FR), shadowOf(dialog()).getMessage().toString());
		// The negative button has no text here, while in the optional case below it offers the
		// settings.
		assertEquals("", button(DialogInterface.BUTTON_NEGATIVE));
		dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.GP_CANNOT_GO_BACK_FR), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog().isShowing());
		assertEquals(app.getString(R.string.GP_EXIT_FR), button(DialogInterface.BUTTON_POSITIVE));
		click(DialogInterface.BUTTON_POSITIVE);
		// MIDlet answers RESULT_CANCELED by opening the settings and ending the process (not delivered here)
		assertEquals(Activity.RESULT_CANCELED, shadowOf(gp).getResultCode());
		assertTrue(gp.isFinishing());
		// The denial is saved under game_permission_denied for the phone permission and read back
		// with a default of false, so true shows it was saved.
		assertTrue(Utils.getPreferenceBoolean("game_permission_denied", false, PHONE));
	}

	@Test
	public void theDeviceLanguagePicksTheTexts() {
		Utils.STATUS_REQUIRE_HAVE_PHONE = 2;
		Utils.setPreference("game_permission_denied", true, PHONE);
		// No game language is saved in this test, so the device locale picks the texts: zh gives
		// the SC texts, and nl, with none of its own, gives the English ones.
		String[] device = { "ko", "ja", "zh", "es", "nl" };
		int[] title = { R.string.GP_DENIED_KR, R.string.GP_DENIED_JP, R.string.GP_DENIED_SC, R.string.GP_DENIED_ES,
				R.string.GP_DENIED_EN };
		for (int i = 0; i < device.length; i++) {
			// The leading + adds the language to Robolectric's current qualifiers for the next
			// activity opened.
			RuntimeEnvironment.setQualifiers("+" + device[i]);
			open(asking(PHONE));
			assertEquals(device[i], app.getString(title[i]), shadowOf(dialog()).getTitle().toString());
		}
	}

	@Test
	public void requiredAskedAndUnneededPermissions() {
		// A plain activity serves as the context so the requests Utils starts can be read from its
		// shadow.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Utils.setContext(game);
		String sms = Manifest.permission.SEND_SMS, storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		// SMS and storage are denied as well; phone already is.
		shadowOf(app).denyPermissions(sms, storage);
		// Every level is still 0, so even a denied permission starts no request.
		Utils.checkAndRequestPermission(PHONE);
		assertNull("nothing needed, nothing asked", shadowOf(game).getNextStartedActivityForResult());
		assertFalse(Utils.showingPopUpPermission);

		Utils.STATUS_REQUIRE_HAVE_SMS = 1;
		Utils.STATUS_REQUIRE_HAVE_STORAGE = 2;
		// Storage is now required and SMS is asked for; storage comes first in the listed extra.
		Utils.checkAndRequestPermission(PHONE);
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		assertArrayEquals(new String[] { storage, sms }, intent.getStringArrayExtra("permission"));
		// both were denied for good: only the required one keeps the player out
		Utils.setPreference("game_permission_denied", true, sms);
		Utils.setPreference("game_permission_denied", true, storage);
		// Both are saved as denied, and storage is required, so the message is the exit one.
		open(intent);
		assertEquals(app.getString(R.string.GP_DESCRIPTION_EXIT_EN), shadowOf(dialog()).getMessage().toString());

		// With storage granted, only SMS is left, and it is not required. The message starts with
		// the SMS denial text, ends with the continue text, and the negative button offers the
		// settings.
		shadowOf(app).grantPermissions(storage);
		open(intent);
		String message = shadowOf(dialog()).getMessage().toString();
		assertTrue(message.startsWith(app.getString(R.string.GP_DENY_SMS_EN)));
		assertTrue(message.endsWith(app.getString(R.string.GP_DESCRIPTION_CONTINUE_EN)));
		assertEquals(app.getString(R.string.GP_SETTING_EN), button(DialogInterface.BUTTON_NEGATIVE));
	}

	@Test
	public void aDenialThatMayBeAskedAgainOffersRetry() {
		Utils.STATUS_REQUIRE_HAVE_PHONE = 2;
		GamePermission gp = open(asking(PHONE));
		ShadowActivity.PermissionsRequest first = shadowOf(gp).getLastRequestedPermission();
		// The rationale flag lets the phone permission be asked for again, so the denial brings
		// the explaining text and a retry button.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
		gp.onRequestPermissionsResult(0, new String[] { PHONE }, new int[] { DENIED });
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith(app.getString(R.string.GP_EXPLAIN_PHONE_EN)));
		assertEquals(app.getString(R.string.GP_RETRY_EN), button(DialogInterface.BUTTON_POSITIVE));
		click(DialogInterface.BUTTON_POSITIVE);
		// Retry makes a new permission request rather than finishing the screen.
		assertNotSame(first, shadowOf(gp).getLastRequestedPermission());
		assertFalse(gp.isFinishing());

		shadowOf(app).grantPermissions(PHONE);
		// A grant sets hasPermisionPhone, stores false for the denial (read with a default of true
		// to tell a stored false from no entry), and finishes with RESULT_OK.
		gp.onRequestPermissionsResult(0, new String[] { PHONE }, new int[] { GRANTED });
		assertTrue(Utils.hasPermisionPhone);
		assertFalse(Utils.getPreferenceBoolean("game_permission_denied", true, PHONE));
		assertEquals(Activity.RESULT_OK, shadowOf(gp).getResultCode());
		assertTrue(gp.isFinishing());
	}

	@Test
	public void openedWithoutStartItSendsThePlayerToStart() {
		Config.Start = false;
		// create alone is enough for the redirect to Start.
		GamePermission gp = Robolectric.buildActivity(GamePermission.class, asking(PHONE)).create().get();
		Intent next = shadowOf(gp).getNextStartedActivity();
		assertEquals(Start.class.getName(), next.getComponent().getClassName());
		assertEquals("Yes", next.getStringExtra("StartFromOutMem"));
		assertTrue(gp.isFinishing());
		// No dialog is shown when the screen redirects.
		assertNull(dialog());
	}
}
