/*
 * Checks how MultipleScreen.GetGame fits one registered 800×480 game to a device size. Each test
 * puts the size in PHONE_W and PHONE_H as well as passing it, then reads the canvas size, scale
 * and translation GetGame left in the GameInfo; 0 is returned with this single game registered.
 * The Config flags switch between the single-axis and multiple-axis auto-align and plain
 * stretching.
 */
package com.solsatra.android.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** MultipleScreen's choice of canvas, scale and translation for a device size (Start's settings). */
public class MultipleScreenTest {
	MultipleScreen.GameInfo game;

	@Before
	public void oneGameOf800x480() {
		// Only the multiple-axis alignment is on by default; one test turns the single-axis one on
		// too and restores it in a finally block.
		Config.use_Single_axis_auto_align = false;
		Config.use_Multiple_axis_auto_align = true;
		MultipleScreen.USE_SCALE = true;
		MultipleScreen.SCALE_DIFFERENCE = 0.01f;
		// GameInfos is static, so it is cleared to hold exactly this test's game.
		MultipleScreen.GameInfos.clear();
		game = new MultipleScreen.GameInfo("com.ixlevel.AppKLMF.play.S800x480.AppKLMF", 800, 480);
		MultipleScreen.GameInfos.add(game);
	}

	int choose(int w, int h) {
		// Both the statics and the arguments carry the size, so GetGame sees the same numbers
		// either way.
		MultipleScreen.PHONE_W = w;
		MultipleScreen.PHONE_H = h;
		return MultipleScreen.GetGame(w, h);
	}

	@Test
	public void theNativeSizeRunsUnscaled() {
		assertEquals(0, choose(800, 480));
		assertEquals(800, game.canvasWidth);
		assertEquals(480, game.canvasHeight);
		// At the native size the scale is exactly 1, with no translation.
		assertEquals(1.0f, game.ScaleW, 0f);
		assertEquals(0, game.TranslateX);
		assertEquals(0, game.TranslateY);
	}

	@Test
	public void aListedDeviceTakesTheTablesCanvas() {
		assertEquals(0, choose(1280, 720));
		// 1280×720 gets an 853×480 canvas, so the width scale is 1280 / 853 ≈ 1.5006 and the
		// height scale is 720 / 480 = 1.5.
		assertEquals(853, game.canvasWidth);
		assertEquals(480, game.canvasHeight);
		assertEquals(1280f / 853, game.ScaleW, 1e-4f);
		assertEquals(1.5f, game.ScaleH, 1e-4f);
		assertEquals(0, game.TranslateX);
	}

	@Test
	public void anUnlistedDeviceGetsACanvasOfItsOwnRatio() {
		assertEquals(0, choose(1100, 700));
		// 1100×700 gets a canvas with the device's ratio of about 1.571, within 800..888 wide and
		// 480..630 high.
		assertTrue(game.canvasWidth >= 800 && game.canvasWidth <= 888);
		assertTrue(game.canvasHeight >= 480 && game.canvasHeight <= 630);
		assertEquals(1100f / 700, (float) game.canvasWidth / game.canvasHeight, 0.01f);
		// the canvas fills the screen: no bars either side
		assertEquals(0, game.TranslateX, 1);
		assertEquals(0, game.TranslateY, 1);
	}

	@Test
	public void withBothTablesADeviceOnlyInTheMultipleAxisOneTakesItsCanvas() {
		Config.use_Single_axis_auto_align = true;
		try {
			// 480×791 is portrait, and with both flags on the canvas comes out 485×800.
			assertEquals(0, choose(480, 791));
			assertEquals(485, game.canvasWidth);
			assertEquals(800, game.canvasHeight);
		} finally {
			Config.use_Single_axis_auto_align = false;
		}
	}

	@Test
	public void withoutAutoAlignTheGameIsStretchedToFill() {
		Config.use_Multiple_axis_auto_align = false;
		assertEquals(0, choose(1280, 720));
		// Plain stretching scales each axis on its own: 1280 / 800 = 1.6 and 720 / 480 = 1.5, with
		// no translation.
		assertEquals(1.6f, game.ScaleW, 0f);
		assertEquals(1.5f, game.ScaleH, 0f);
		assertEquals(0, game.TranslateX);
		assertEquals(0, game.TranslateY);
	}
}
