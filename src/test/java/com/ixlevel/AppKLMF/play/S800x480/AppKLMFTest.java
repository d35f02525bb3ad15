/*
 * Each test starts from a freshly launched game at 800x480, with AppKLMF.s_game and
 * GLLib.s_game_state cleared first, because these statics outlive a test. One test checks that
 * losing window focus pauses the game: GLLib.s_game_isPaused turns true and no frame runs until
 * focus returns. The other sends the back key and expects MIDlet.notifyDestroyed to end the
 * process with status 0. A SecurityManager refuses that exit, so the JUnit process survives and
 * the test can assert that the activity is finishing.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.KeyEvent;

import com.ixlevel.AppKLMF.play.GameStart;
import com.ixlevel.AppKLMF.play.GameTestRunner;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The game activity's interruptions and keys, as Android hands them to it. */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the back buffer drawn in one test is drawn again in the next
public class AppKLMFTest {
	ActivityController<? extends Activity> game;

	@Before
	public void setUp() throws Exception {
		AppKLMF.s_game = null;
		GLLib.s_game_state = 0;
		game = GameStart.launch(800, 480);
		// 50 ms of frames is four 16 ms ticks (at t = 0, 16, 32 and 48), so the game is running
		// before each test.
		GameStart.runFrames(game.get(), 800, 480, 50);
	}

	/** Canvas hands focus changes to the game on a worker thread. */
	static void awaitPaused(boolean paused) throws InterruptedException {
		// Polls up to 300 times 10 ms, about 3 s, because the pause flag changes on another
		// thread.
		for (int i = 0; i < 300 && GLLib.s_game_isPaused != paused; i++) {
			Thread.sleep(10);
		}
		assertEquals(paused, GLLib.s_game_isPaused);
	}

	@Test
	public void losingFocusPausesTheGameUntilItComesBack() throws Exception {
		game.windowFocusChanged(false);
		awaitPaused(true);
		assertTrue("a full repaint is asked", cGame.is_draw_after_interrupt);
		GLLib.s_game_frameDT = -1;
		GameStart.runFrames(game.get(), 800, 480, 100);
		// Still -1 because no frame ran while the game was paused.
		assertEquals("no frame ran", -1, GLLib.s_game_frameDT);

		game.windowFocusChanged(true);
		awaitPaused(false);
		GameStart.runFrames(game.get(), 800, 480, 100);
		assertTrue("frames go on", GLLib.s_game_frameDT >= 0);
		// The repaint request is cleared once frames run again after focus returns.
		assertFalse(cGame.is_draw_after_interrupt);
	}

	@Test
	public void theBackKeyEndsTheGame() throws Exception {
		// Allows every permission except exit, so System.exit becomes a SecurityException instead
		// of stopping the test JVM.
		SecurityManager refuseExit = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(refuseExit);
		try {
			game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Reached only if the back key returned without an exit attempt.
			fail("MIDlet.notifyDestroyed ends the process");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so later tests run without the manager.
			System.setSecurityManager(null);
		}
		assertTrue(game.get().isFinishing());
		// The back key left the game state at -1.
		assertEquals(-1, GLLib.s_game_state);
	}
}
