/*
 * Drives the game under Robolectric to show what outlives one activity: a record store, GLLib's
 * named blobs, RMS key values and the settings cGame saves. The settings live in static fields, so
 * freshProcess resets them before each test and again between destroy and relaunch; a value seen
 * after relaunch can then only have come from stored data. The last test builds Start, then builds
 * AppKLMF from the intent Start sends next, to follow a language extra into storage.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixlevel.AppKLMF.play.GameStart;
import com.ixlevel.AppKLMF.play.GameTestRunner;
import com.ixlevel.AppKLMF.play.Start;
import com.melvalia.third.RMS;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The saved data outlives the game activity: written, the activity destroyed, the game started again. */
@RunWith(GameTestRunner.class)
public class SavedDataTest {
	/** The game's saved settings as a new process has them, before Init reads them back. */
	@Before
	public void freshProcess() {
		// Clearing s_game lets the relaunch check, through assertNotSame, that a new cGame was
		// made.
		AppKLMF.s_game = null;
		GLLib.s_game_state = 0;
		// These defaults are the opposite of what the first test saves (sound off, tutorial done,
		// 250 gems), so a restored value cannot be mistaken for a default.
		cGame.s_sound_isOn = true;
		cGame.isfinish_Tuto = false;
		cGame.s_gems = 0;
	}

	@Test
	public void dataWrittenIsReadBackAfterTheGameIsDestroyedAndStartedAgain() throws Exception {
		ActivityController<? extends Activity> game = GameStart.launch(800, 480);
		RecordStore rs = RecordStore.openRecordStore("scores", true);
		// The first record added to the new store gets ID 1, and the same ID fetches its bytes
		// after relaunch.
		assertEquals(1, rs.addRecord(new byte[] {7, 8}, 0, 2));
		rs.closeRecordStore();
		GLLib.Rms_Write("blob", new byte[] {1, 2, 3});
		RMS.rmsSave("consume_items", "gems_pack_1");
		cGame.s_sound_isOn = false;
		cGame.isfinish_Tuto = true;
		cGame.s_gems = 250;
		// RMS_SaveNewSound is the only settings save in this test, yet the checks after relaunch
		// find the tutorial flag and the gem count restored as well as the sound flag.
		cGame.RMS_SaveNewSound();
		cGame first = AppKLMF.s_game;

		MIDlet.callingPackage = "test"; // else onDestroy ends the JVM, as it ends the process
		game.pause().stop().destroy();
		// The statics go back to their defaults here, so only the stored data can carry the
		// settings into the next launch.
		freshProcess();
		GameStart.launch(800, 480);

		assertNotSame(first, AppKLMF.s_game);
		rs = RecordStore.openRecordStore("scores", false);
		assertArrayEquals(new byte[] {7, 8}, rs.getRecord(1));
		rs.closeRecordStore();
		assertArrayEquals(new byte[] {1, 2, 3}, GLLib.Rms_Read("blob"));
		assertEquals("gems_pack_1", RMS.rmsLoad("consume_items"));
		// the new cGame's Init restored the saved settings
		assertFalse(cGame.s_sound_isOn);
		// Tuto_IsTutorial reports false because the restored tutorial flag says it was finished.
		assertFalse(cGame.Tuto_IsTutorial());
		assertEquals(250, cGame.s_gems);
	}

	@Test
	public void withoutSavedDataTheSettingsKeepTheirDefaultsAndDestroyAppSavesOnlyAfterTheTutorial() throws Exception {
		// rmsSaveData is absent when this test starts, so Init has nothing to restore and the
		// defaults set in freshProcess stay.
		AppKLMF app = (AppKLMF) GameStart.launch(800, 480).get();
		assertEquals(null, GLLib.Rms_Read("rmsSaveData"));
		assertTrue(cGame.s_sound_isOn);
		assertTrue(cGame.Tuto_IsTutorial());
		app.destroyApp(true); // tutorial running: nothing saved
		assertEquals(null, GLLib.Rms_Read("rmsSaveData"));
		cGame.isfinish_Tuto = true;
		cGame.s_gems = 5;
		app.destroyApp(true);
		byte[] saved = GLLib.Rms_Read("rmsSaveData");
		// The record's layout as checked: byte 1 holds 1, and the int read with Mem_GetInt from
		// offset 2 is the gem count, 5.
		assertEquals(1, saved[1]);
		assertEquals(5, GLLib.Mem_GetInt(saved, 2));
	}

	@Test
	public void aLanguageExtraIsKeptInRmsLanguage() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), Start.class.getName())
				.putExtra("LANGUAGE", "fr");
		// Start answers the main intent by starting another activity, and AppKLMF is created from
		// that intent, so whatever Start put in it reaches the game.
		Intent next = shadowOf(Robolectric.buildActivity(Start.class, main).setup().get()).getNextStartedActivity();
		Robolectric.buildActivity(AppKLMF.class, next).create();
		// The language given to Start ends up in the store under rmsLanguage.
		assertEquals("fr", RMS.rmsLoad("rmsLanguage"));
	}
}
