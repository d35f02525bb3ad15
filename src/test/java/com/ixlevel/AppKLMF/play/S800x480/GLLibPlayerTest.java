package com.ixlevel.AppKLMF.play.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixlevel.AppKLMF.play.GameTestRunner;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GLLibPlayerTest {
	static final int BLACK = 0xFF000000;
	static final int RED = 0xFFFF0000;
	// the view drawn by the tile tests: 40x30 at 10,10 of a 60x50 screen
	static final int VX = 10, VY = 10, VW = 40, VH = 30;

	/** Solid-colour modules of w x h side by side, frame i placing module i at 0,0. */
	static ASprite solidSprite(int w, int h, int[][] anims, int... colors) {
		int[] rgb = new int[colors.length * w * h];
		int[][] modules = new int[colors.length][];
		int[][] frames = new int[colors.length][];
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] = colors[(i % (colors.length * w)) / w];
		}
		for (int m = 0; m < colors.length; m++) {
			modules[m] = new int[]{m * w, 0, w, h};
			frames[m] = new int[]{m, 0, 0, 0};
		}
		return new ASprite(modules, frames, anims, new Image[]{Image.createRGBImage(rgb, colors.length * w, h, true)});
	}

	/** Pixel lx, ly of tile id: every pixel of the map tells its tile and place. */
	static int tileColor(int id, int lx, int ly) {
		return 0xFF000000 | (id * 5) << 16 | (lx * 20) << 8 | ly * 20;
	}

	/** An 8x6 map of 10-pixel tiles, cell i holding tile i, as layer 0 of a 40x30 view. */
	static void loadMap() {
		int[] rgb = new int[48 * 10 * 10];
		int[][] modules = new int[48][];
		int[][] frames = new int[48][];
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] = tileColor((i % 480) / 10, i % 10, i / 480);
		}
		byte[] data = new byte[48];
		for (int m = 0; m < 48; m++) {
			modules[m] = new int[]{m * 10, 0, 10, 10};
			frames[m] = new int[]{m, 0, 0, 0};
			data[m] = (byte) m;
		}
		ASprite tiles = new ASprite(modules, frames, new int[0][], new Image[]{Image.createRGBImage(rgb, 480, 10, true)});
		GLLibPlayer.Tileset_Init(VW, VH, 10, 10);
		GLLibPlayer.Tileset_LoadLayer(0, new byte[]{0, 8, 0, 6}, data, null, tiles, 0, 0, 0, 0);
	}

	/**
	 * Draws layer 0 with the camera at camX, camY and checks every screen pixel: the map inside
	 * the view (red inside the world rectangles red, each given as x0, y0, x1, y1), black outside it.
	 */
	static void drawAndCheck(int camX, int camY, int... red) {
		Bitmap b = Bitmap.createBitmap(60, 50, Bitmap.Config.ARGB_8888);
		b.eraseColor(BLACK);
		Graphics g = new Graphics(new Canvas(b));
		GLLibPlayer.Tileset_SetCamera(0, camX, camY);
		GLLibPlayer.Tileset_Draw(g, VX, VY, 0);
		for (int y = 0; y < 50; y++) {
			for (int x = 0; x < 60; x++) {
				int wx = camX + x - VX, wy = camY + y - VY;
				int expected = BLACK;
				if (x >= VX && x < VX + VW && y >= VY && y < VY + VH) {
					boolean isRed = false;
					for (int r = 0; r < red.length; r += 4) {
						isRed |= wx >= red[r] && wx < red[r + 2] && wy >= red[r + 1] && wy < red[r + 3];
					}
					expected = isRed ? RED : tileColor((wy / 10) * 8 + wx / 10, wx % 10, wy % 10);
				}
				assertEquals("pixel " + x + "," + y + " at camera " + camX + "," + camY, Integer.toHexString(expected), Integer.toHexString(b.getPixel(x, y)));
			}
		}
	}

	@Before
	public void reset() {
		GLLib.s_PFX_type = 0;
		cModule.cleanBuff_free();
		cGame.s_mapLayerCnt = 1;
		cGame.s_zoom_isOn = false;
		cGame.s_zoom_level = 0;
	}

	@Test
	public void animationPlaysItsFramesAndLoopsThenRenders() {
		// frames red, green, blue lasting 1, 2 and 1 units of 66 ms
		ASprite spr = solidSprite(6, 4, new int[][]{{0, 1, 1, 2, 2, 1}}, RED, 0xFF00FF00, 0xFF0000FF);
		GLLibPlayer p = new GLLibPlayer(spr, 5, 7);
		p.SetAnim(0, 2);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			p.Update(66);
			shown.append(p.GetAnimFrame());
		}
		// each call spends the time gathered before it: two passes, then it stays on the last frame
		assertEquals("0112011222", shown.toString());
		assertTrue(p.IsAnimOver());

		Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(BLACK);
		GLLib.g = new Graphics(new Canvas(b));
		p.Render();
		assertEquals(0xFF0000FF, b.getPixel(5, 7));
		assertEquals(0xFF0000FF, b.getPixel(10, 10));
		assertEquals(BLACK, b.getPixel(11, 7));
		assertEquals(BLACK, b.getPixel(5, 11));
		assertEquals(BLACK, b.getPixel(4, 6));
	}

	@Test
	public void setAnimRestartsOnlyANewOrFinishedAnimation() {
		ASprite spr = solidSprite(2, 2, new int[][]{{0, 1, 1, 1}, {2, 1}}, RED, RED, RED);
		GLLibPlayer p = new GLLibPlayer(spr, 0, 0);
		assertTrue("no animation counts as over", p.IsAnimOver());
		p.SetAnim(0, 1);
		p.Update(66);
		p.Update(0);
		assertEquals(1, p.GetAnimFrame());
		p.SetAnim(0, 1);
		assertEquals("the same animation keeps playing", 1, p.GetAnimFrame());
		p.SetAnim(0, 1, false);
		assertEquals("the three-argument form always restarts", 0, p.GetAnimFrame());
		p.Update(66 * 2);
		p.Update(0);
		assertTrue("and plays the passes asked", p.IsAnimOver());
		p.SetAnim(1, 1);
		assertEquals(2, p.GetAnimFrame());
		p.Update(66);
		p.Update(0);
		assertTrue(p.IsAnimOver());
		p.SetAnim(1, 1);
		assertFalse("a finished animation starts again", p.IsAnimOver());
	}

	@Test
	public void loopsAndFrameTimeCatchUp() {
		ASprite spr = solidSprite(2, 2, new int[][]{{0, 1, 1, 2, 2, 1}, {0, 1, 1, 0, 2, 1}}, RED, RED, RED);
		GLLibPlayer p = new GLLibPlayer(spr, 0, 0);
		// 0 loops forever: never over
		p.SetAnim(0, 0);
		for (int i = 0; i < 50; i++) {
			p.Update(100);
			assertFalse(p.IsAnimOver());
		}
		// 3 passes of 264 ms: over once 792 ms are spent, and a late frame catches up at once
		p.SetAnim(1, 1);
		p.SetAnim(0, 3);
		p.Update(66 * 4 * 3 - 1);
		p.Update(0);
		assertEquals("two passes and two more frames spent in one call", 2, p.GetAnimFrame());
		assertFalse(p.IsAnimOver());
		p.Update(1);
		p.Update(0);
		assertTrue(p.IsAnimOver());
		// a zero-length frame stops the catch-up there
		p.SetAnim(1, 0);
		p.Update(1000);
		p.Update(1000);
		assertEquals(1, p.GetAnimFrame());
	}

	@Test
	public void tileLayerDrawsAtTheCameraScrollsAndRepaintsACleanedRectangle() {
		loadMap();
		drawAndCheck(0, 0);
		// the buffer wraps both ways: the view is copied in four pieces
		drawAndCheck(15, 25);
		// an actor stamped into the buffer where this draw repainted it shows on the next draws
		ASprite actorSprite = solidSprite(9, 9, new int[0][], RED);
		GLLibPlayer.Tileset_PaintSpriteFrame(0, actorSprite, 0, 20, 42, 0, true);
		drawAndCheck(15, 25, 20, 42, 29, 51);
		drawAndCheck(15, 25, 20, 42, 29, 51);
		// the clean buffer repaints the tiles under it
		cActor actor = new cActor();
		actor.m_sprite = actorSprite;
		actor.m_frameID = 0;
		actor.m_x = 20;
		actor.m_y = 42;
		cModule.cleanBuffAcotr(actor);
		cModule.cleanBuff_start();
		drawAndCheck(15, 25);
		// past the map's corner the map stays where it lies and nothing is drawn beyond its edges
		Bitmap b = Bitmap.createBitmap(60, 50, Bitmap.Config.ARGB_8888);
		b.eraseColor(BLACK);
		Graphics g = new Graphics(new Canvas(b));
		GLLib.SetClip(g, VX, VY, VW, VH, true);
		GLLibPlayer.Tileset_SetCamera(0, 70, -5);
		GLLibPlayer.Tileset_Draw(g, VX, VY, 0);
		assertEquals(BLACK, b.getPixel(VX, VY + 4));
		assertEquals(tileColor(7, 0, 0), b.getPixel(VX, VY + 5));
		assertEquals(tileColor(2 * 8 + 7, 9, 4), b.getPixel(VX + 9, VY + VH - 1));
		assertEquals(BLACK, b.getPixel(VX + 10, VY + 10));
	}

	@Test
	public void drawsInsideTheCallersClipAndKeepsIt() {
		loadMap();
		Bitmap b = Bitmap.createBitmap(60, 50, Bitmap.Config.ARGB_8888);
		b.eraseColor(BLACK);
		Graphics g = new Graphics(new Canvas(b));
		GLLib.SetClip(g, 20, 15, 12, 30, true);
		GLLibPlayer.Tileset_SetCamera(0, 15, 25);
		GLLibPlayer.Tileset_Draw(g, VX, VY, 0);
		ASprite spr = solidSprite(20, 20, new int[][]{{0, 1}}, RED);
		GLLibPlayer p = new GLLibPlayer(spr, 25, 0);
		p.SetAnim(0, 1);
		GLLib.g = g;
		p.Render();
		assertEquals(20, g.getClipX());
		assertEquals(15, g.getClipY());
		assertEquals(12, g.getClipWidth());
		assertEquals(30, g.getClipHeight());
		for (int y = 0; y < 50; y++) {
			for (int x = 0; x < 60; x++) {
				int expected = BLACK;
				if (x >= 20 && x < 32 && y >= 15 && y < 40) {
					int wx = 15 + x - VX, wy = 25 + y - VY;
					expected = (x >= 25 && y < 20) ? RED : tileColor((wy / 10) * 8 + wx / 10, wx % 10, wy % 10);
				}
				assertEquals("pixel " + x + "," + y, Integer.toHexString(expected), Integer.toHexString(b.getPixel(x, y)));
			}
		}
		// an empty clip draws nothing
		b.eraseColor(BLACK);
		g.setClip(0, 0, 0, 0);
		GLLibPlayer.Tileset_Refresh(0);
		GLLibPlayer.Tileset_Draw(g, VX, VY, 0);
		p.Render();
		assertEquals(BLACK, b.getPixel(30, 30));
		// under the zoom, clips read back in game coordinates round-trip
		cGame.s_zoom_isOn = true;
		cGame.s_zoom_level = 2;
		GLLib.SetClip(g, 10, 20, 40, 60, false);
		assertEquals(5, g.getClipX());
		assertEquals(30, g.getClipHeight());
		assertEquals(10, GLLib.GetClipX(g, false));
		assertEquals(60, GLLib.GetClipHeight(g, false));
	}
}
