/*
 * Launches the game at 800x480, checks that the started activity is AppKLMF, then runs 500 ms of
 * frames. It then checks that a game frame ran, that the game is the Display callback, and that
 * the screen shows the game background.
 */
package com.ixlevel.AppKLMF.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ixlevel.AppKLMF.play.S800x480.AppKLMF;
import com.ixlevel.AppKLMF.play.S800x480.GLLib;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
	@Test
	public void startRunsTheGameActivityAndPaintsFrames() throws Exception {
		Activity game = GameStart.launch(800, 480).get();
		assertEquals(AppKLMF.class, game.getClass());
		// -1 is a sentinel: a frame that runs writes a value of 0 or more.
		GLLib.s_game_frameDT = -1;
		Bitmap screen = GameStart.runFrames(game, 800, 480, 500);
		assertTrue("a frame ran after a paint", GLLib.s_game_frameDT >= 0);
		assertSame("and handed on to the next one", AppKLMF.s_game, Display.callback);
		// the game's frame covers the whole screen at 800x480 with its background
		assertEquals(GameStart.GAME_BACKGROUND, screen.getPixel(400, 240) & 0xFFFFFF);
		// (799, 479) is the last pixel, so a frame drawn smaller or offset would leave it
		// unpainted.
		assertEquals(GameStart.GAME_BACKGROUND, screen.getPixel(799, 479) & 0xFFFFFF);
	}
}
