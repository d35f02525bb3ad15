/*
 * Checks how Canvas turns Android key and touch events into MIDP callbacks. A Recorder subclass
 * logs each callback as a string, so every test compares the exact sequence of callbacks. Back and
 * menu keys come out as the soft-key codes set beforehand. Touches are divided by the static scale
 * and shifted by the back-buffer offset. A game reporting two pointers gets a pointer selection
 * before each down. Scale, back buffer and soft keys are static settings, so each test sets them
 * before building its canvas.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixlevel.AppKLMF.play.GameTestRunner;
import com.solsatra.android.wrapper.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Canvas's mapping of Android keys and touches to MIDP key codes and canvas coordinates. */
@RunWith(GameTestRunner.class)
public class CanvasInputTest {
	/**
	 * Logs each MIDP callback in arrival order, so assertions see both which callbacks ran and in
	 * what order.
	 */
	static class Recorder extends Canvas {
		final List<String> events = new ArrayList<String>();

		@Override
		protected void paint(Graphics g) {
		}

		@Override
		protected void keyPressed(int keyCode) {
			events.add("press " + keyCode);
		}

		@Override
		protected void keyReleased(int keyCode) {
			events.add("release " + keyCode);
		}

		@Override
		protected void pointerPressed(int x, int y) {
			events.add("down " + x + "," + y);
		}

		@Override
		protected void pointerReleased(int x, int y) {
			events.add("up " + x + "," + y);
		}
	}

	/** A canvas whose game takes two pointers, each reported after Pointer_SetCurrentPointer. */
	static class TwoPointers extends Recorder {
		/**
		 * The expected events show Canvas reading this count and calling the setter below before
		 * each pointer's down, so a count of 2 caps the fingers passed to the game at two.
		 */
		int Pointer_GetNumPointers() {
			return 2;
		}

		void Pointer_SetCurrentPointer(int id) {
			events.add("pointer " + id);
		}
	}

	@Before
	public void context() {
		// Canvas reaches the application context through Utils, so the context is set before any
		// canvas is built in each test.
		Utils.setContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void backAndMenuBecomeTheSoftKeysAndOtherKeysPassOn() {
		// Soft-key codes are statics: the back key should arrive as -7 and the menu key as -8.
		Canvas.setBackSoftKey(-7);
		Canvas.setMenuSoftKey(-8);
		Recorder c = new Recorder();
		// Back and menu are consumed (true) on both down and up, and the up of back yields a
		// release of the same code.
		assertTrue(c.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(c.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertTrue(c.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		// An ordinary key returns false, so Android still handles it, yet the canvas still gets
		// keyPressed with the Android key code unchanged.
		assertFalse(c.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
		assertEquals(List.of("press -7", "release -7", "press -8", "press " + KeyEvent.KEYCODE_DPAD_LEFT), c.events);
	}

	@Test
	public void touchesAreScaledAndTranslatedIntoTheCanvas() {
		Canvas.setScale(1.5f, 1.5f);
		// Trace: the offset 60,30 is in screen pixels and becomes 40,20 after dividing by 1.5. The
		// down at 660,330 divides to 440,220, and subtracting 40,20 gives 400,200.
		Canvas.setBackBuffer(60, 30, 800, 480); // translation 40,20 in canvas pixels
		Recorder c = new Recorder();
		c.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 660, 330, 0));
		c.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 660, 330, 0));
		// a release while the window has no focus is reported off the canvas
		assertEquals(List.of("down 400,200", "up -1,-1"), c.events);
		// With focus recorded, the release keeps its coordinates: 90,45 divides to 60,30, and the
		// offset brings it to 20,10.
		c.lastFocusAction = true;
		c.events.clear();
		c.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 90, 45, 0));
		c.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 90, 45, 0));
		assertEquals(List.of("down 20,10", "up 20,10"), c.events);
	}

	@Test
	public void aThirdFingerOnATwoPointerGameIsLeftOut() {
		// Unit scale and no offset, so coordinates pass through as given.
		Canvas.setScale(1f, 1f);
		Canvas.setBackBuffer(0, 0, 800, 480);
		TwoPointers c = new TwoPointers();
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[3];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[3];
		for (int i = 0; i < 3; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = 10 * (i + 1);
			at[i].y = 5;
		}
		// One ACTION_DOWN carries three pointers at x 10, 20 and 30. Only the first two reach the
		// game, each preceded by its pointer id.
		c.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 3, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals(List.of("pointer 0", "down 10,5", "pointer 1", "down 20,5"), c.events);
	}
}
