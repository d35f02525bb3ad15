/*
 * Checks cModule's buffer cleaning on a map drawn by GLLibPlayerTest's helpers, and its array
 * utilities. The cleaning test stamps red 9×9 squares onto the tileset buffer, queues actors with
 * cleanBuffAcotr and runs cleanBuff_start, then checks which red areas remain. In each
 * drawAndCheck call, the groups of four after the first two numbers match the stamped squares'
 * corners; for example, a at 11,11 gives 11, 11, 20, 20. NATIVE graphics mode makes Robolectric
 * draw real pixels, so the colours in the buffer can be read back.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import static com.ixlevel.AppKLMF.play.S800x480.GLLibPlayerTest.RED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixlevel.AppKLMF.play.GameTestRunner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class cModuleTest {
	/**
	 * Builds an actor that shows frame 0 of spr at x, y. A null spr is passed below for an actor
	 * with no sprite.
	 */
	static cActor actor(ASprite spr, int x, int y) {
		cActor a = new cActor();
		a.m_sprite = spr;
		a.m_frameID = 0;
		a.m_x = x;
		a.m_y = y;
		return a;
	}

	@Test
	public void cleanBufferJoinsTouchingRectanglesBeforeRepainting() {
		cGame.s_mapLayerCnt = 1;
		GLLibPlayerTest.loadMap();
		// No groups follow the first two numbers: before any stamp, no red is expected.
		GLLibPlayerTest.drawAndCheck(0, 0);
		// a at tile 1,1 and b at tile 2,2 share only a corner point; c lies at tile 2,1 between them
		ASprite spr = GLLibPlayerTest.solidSprite(9, 9, new int[0][], RED);
		cActor a = actor(spr, 11, 11), b = actor(spr, 20, 20), c = actor(spr, 21, 11);
		for (cActor act : new cActor[]{a, b, c}) {
			// The squares are painted straight into the tileset buffer, not drawn by the actors,
			// so only cleaning can remove them.
			GLLibPlayer.Tileset_PaintSpriteFrame(0, spr, 0, act.m_x, act.m_y, 0, true);
		}
		// With 9-pixel squares, a spans 11..20 on both axes, b spans 20..29, and c spans 21..30 by
		// 11..20. So a and b meet only at the point 20,20.
		GLLibPlayerTest.drawAndCheck(0, 0, 11, 11, 20, 20, 20, 20, 29, 29, 21, 11, 30, 20);
		// a's rectangle alone repaints tile 1,1 only
		cModule.cleanBuffAcotr(a);
		// Only a was queued, so only its square goes; the check that follows still finds b's and
		// c's.
		cModule.cleanBuff_start();
		cModule.cleanBuff_reset();
		GLLibPlayerTest.drawAndCheck(0, 0, 20, 20, 29, 29, 21, 11, 30, 20);
		// a and b joined cover tiles 1..2 both ways: c is repainted too, and b's own stamp
		cModule.cleanBuffAcotr(a);
		cModule.cleanBuffAcotr(b);
		// An actor with no sprite is queued as well, and the clean that follows still removes
		// every red square.
		cModule.cleanBuffAcotr(actor(null, 0, 0));
		cModule.cleanBuff_start();
		GLLibPlayerTest.drawAndCheck(0, 0);
		assertEquals(2, cModule.s_cleanBuffCount);
	}

	@Test
	public void arrayHelpers() {
		// The array grows by the given amount, keeping the old values and filling zeros; a null
		// array becomes a new array of that size.
		assertArrayEquals(new int[]{1, 2, 0, 0}, cModule.Util_IncreaseIntArrSize(new int[]{1, 2}, 2));
		assertEquals(3, cModule.Util_IncreaseIntArrSize(null, 3).length);
		assertArrayEquals(new long[]{7, 0, 0}, cModule.Util_IncreaseLongArrSize(new long[]{7}, 2));
		assertEquals(3, cModule.Util_IncreaseStrArrSize(new String[]{"a"}, 2).length);

		long[] longs = new long[3];
		// Util_SetArrayValue fills every slot, for longs and booleans alike.
		cModule.Util_SetArrayValue(longs, 5L);
		assertArrayEquals(new long[]{5, 5, 5}, longs);
		boolean[] flags = {true, true};
		cModule.Util_SetArrayValue(flags, false);
		assertEquals("[false, false]", Arrays.toString(flags));

		int[][] items = {{1, 10}, null, {2, 20}, {3, 20}};
		// Searches column 1 for 20 and passes over the null row; {2, 20} at index 2 is the first
		// match.
		assertEquals(2, cModule.Util_getArrayIndex(items, 1, 20));
		// With the two extra arguments set to 3, the match found is {3, 20} at index 3 instead of
		// the earlier {2, 20}.
		assertEquals(3, cModule.Util_getArrayIndex(items, 3, 3, 1, 20));
		// No row has 99 in column 0, so the result is -1.
		assertEquals(-1, cModule.Util_getArrayIndex(items, 0, 99));

		// Removes indexes 1 to 2 inclusive, so {1, 2, 3, 4} loses 2 and 3. The next line removes
		// 0..1 from {1, 2, 3}, leaving {3}.
		assertArrayEquals(new int[]{1, 4}, cModule.Util_removeArrayElem(new int[]{1, 2, 3, 4}, 1, 2));
		assertArrayEquals(new long[]{3}, cModule.Util_removeArrayElem(new long[]{1, 2, 3}, 0, 1));
		assertNull("removing everything leaves no array", cModule.Util_removeArrayElem(new int[]{1, 2}, 0, 1));

		// 350 with intervals of 100 gives 3, the whole intervals elapsed. An interval of 0 returns
		// 0 instead of throwing.
		assertEquals(3, cModule.Util_getTimeIntervalIndex(350, 100));
		assertEquals(0, cModule.Util_getTimeIntervalIndex(350, 0));

		// the shuffle keeps every element and, over many runs, moves the last one
		int[] a = new int[20];
		boolean moved = false;
		// Up to 50 shuffles are tried, stopping at the first that moves the last element. Each
		// shuffle is checked to hold exactly 0..19.
		for (int run = 0; run < 50 && !moved; run++) {
			for (int i = 0; i < a.length; i++) {
				// The array is refilled with 0..19 on every run, so the sorted copy can be
				// compared with the indexes.
				a[i] = i;
			}
			cModule.Util_Mess_Array(a);
			moved = a[19] != 19;
			int[] sorted = a.clone();
			Arrays.sort(sorted);
			for (int i = 0; i < a.length; i++) {
				assertEquals(i, sorted[i]);
			}
		}
		assertEquals(true, moved);
	}
}
