/*
 * Checks the warning path for an unwanted installed app. Launching the game starts a thread named
 * "DetectRunningApp", and that thread sets DetectRunningApp.m_isExistInvalidApp. When the flag is
 * set, a resumed game shows a warning that cannot be cancelled, and its positive button finishes
 * the activity. The flag is static, so setUp clears it before each test.
 */
package com.ixlevel.AppKLMF.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(GameTestRunner.class)
public class DetectRunningAppTest {
	@Before
	public void setUp() {
		DetectRunningApp.m_isExistInvalidApp = false;
	}

	/**
	 * The detector thread is found only by its name, among all live threads.
	 */
	static boolean lookerRunning() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("DetectRunningApp") && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	static void letTheLookerFinish() throws InterruptedException {
		// Polls at most 300 times 10 ms, about 3 s, before asserting that the thread has ended.
		for (int i = 0; i < 300 && lookerRunning(); i++) {
			Thread.sleep(10);
		}
		assertFalse(lookerRunning());
		// Runs the main-looper tasks that are still pending, so the warning dialog exists before
		// the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anInvalidAppWarnsOnResumeAndItsWarningEndsTheGame() throws Exception {
		PackageInfo tool = new PackageInfo();
		tool.packageName = "org.sbtools.gamehack";
		tool.applicationInfo = new ApplicationInfo();
		tool.applicationInfo.packageName = tool.packageName;
		// The package manager now reports this package, so the detector has something to flag.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tool);
		Activity game = GameStart.launch(800, 480).get();
		letTheLookerFinish();
		assertTrue(DetectRunningApp.m_isExistInvalidApp);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		// Not cancelable, so the back key cannot dismiss the warning and only its button ends it.
		assertFalse(shadowOf(warning).isCancelable());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click handler's effect on the activity is only seen after the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void withoutOneTheGameGoesOnAndAFoundOneWarnsAtTheNextResume() throws Exception {
		ActivityController<? extends Activity> game = GameStart.launch(800, 480);
		letTheLookerFinish();
		assertFalse(DetectRunningApp.m_isExistInvalidApp);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		DetectRunningApp.m_isExistInvalidApp = true; // found while the game was away
		// Pausing and resuming is what re-checks the flag; setting it alone shows nothing.
		game.pause().resume();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Showing the warning does not finish the game; only its button does.
		assertFalse(game.get().isFinishing());
	}
}
