/*
 * Follows a permission request from the running game through GamePermission and back. The game's
 * request intent opens GamePermission, a button on its redirect dialog sets its result code, and
 * receiveResult hands that code back to the game's shadow. A RESULT_FIRST_USER answer opens the
 * app details settings for this package; RESULT_OK starts nothing and play goes on.
 */
package com.solsatra.android.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.ixlevel.AppKLMF.play.GameStart;
import com.ixlevel.AppKLMF.play.GameTestRunner;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** GamePermission's answers reaching the game's request 60 (MIDlet.onActivityResult). */
@RunWith(GameTestRunner.class)
public class GamePermissionResultTest {
	static final String PHONE = Manifest.permission.READ_PHONE_STATE;

	/**
	 * Builds GamePermission from the intent the game sent and presses one button on the dialog it
	 * shows. The main looper is then idled so the click's work, including any result set, has run
	 * before the caller reads it.
	 */
	static GamePermission chooseOnRedirectDialog(ShadowActivity.IntentForResult req, int button) {
		GamePermission gp = Robolectric.buildActivity(GamePermission.class, req.intent).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return gp;
	}

	@Test
	public void settingsOpensTheAppSettingsAndContinuePlaysOn() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PHONE);
		Activity midlet = GameStart.launch(800, 480).get();
		ShadowActivity game = shadowOf(midlet);
		// Polls m_firstLaunch for up to 1000 × 10 ms, so the game's own first-launch work is over
		// before this test makes its requests.
		for (int i = 0; i < 1000 && MIDlet.m_firstLaunch; i++) {
			Thread.sleep(10);
		}
		// Runs whatever that start-up posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		// the phone permission asked (not required), already denied for good
		Utils.STATUS_REQUIRE_HAVE_PHONE = 1;
		Utils.setPreference("game_permission_denied", true, PHONE);

		Utils.checkAndRequestPermission(PHONE);
		ShadowActivity.IntentForResult req = game.getNextStartedActivityForResult();
		GamePermission gp = chooseOnRedirectDialog(req, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(gp).getResultCode());
		// Clearing the queue first means the next started activity is the one the game starts when
		// it receives the result.
		game.clearNextStartedActivities();
		game.receiveResult(req.intent, Activity.RESULT_FIRST_USER, null);
		Intent settings = game.getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + midlet.getPackageName(), settings.getDataString());
		// Opening the settings also clears the pop-up flag, which lets the next request be made.
		assertFalse(Utils.showingPopUpPermission);

		Utils.checkAndRequestPermission(PHONE);
		// The flag is set as soon as the request goes out, before any answer arrives.
		assertTrue(Utils.showingPopUpPermission);
		req = game.getNextStartedActivityForResult();
		gp = chooseOnRedirectDialog(req, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_OK, shadowOf(gp).getResultCode());
		game.clearNextStartedActivities();
		game.receiveResult(req.intent, Activity.RESULT_OK, null);
		assertFalse(Utils.showingPopUpPermission);
		// RESULT_OK starts no activity and leaves the game running.
		assertNull(game.getNextStartedActivity());
		assertFalse(midlet.isFinishing());
	}
}
