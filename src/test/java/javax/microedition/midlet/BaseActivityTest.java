/*
 * Checks that closeAllActivities, called on one activity of the game, finishes every open
 * activity. Here those are the game launched at 800x480 and a permission screen started over it
 * with a phone-state permission extra.
 */
package javax.microedition.midlet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixlevel.AppKLMF.play.GameStart;
import com.ixlevel.AppKLMF.play.GameTestRunner;
import com.solsatra.android.wrapper.GamePermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(GameTestRunner.class)
public class BaseActivityTest {
	@Test
	public void closeAllActivitiesFinishesEveryOpenActivityOfTheGame() throws Exception {
		Activity game = GameStart.launch(800, 480).get();
		// the game's permission screen, opened over the game as Utils.checkAndRequestPermission opens it
		Intent ask = new Intent(game, GamePermission.class).putExtra("permission",
				new String[] { Manifest.permission.READ_PHONE_STATE });
		Activity permission = Robolectric.buildActivity(GamePermission.class, ask).setup().get();
		assertFalse(game.isFinishing() || permission.isFinishing());
		((BaseActivity) permission).closeAllActivities();
		// The finishes are checked only after the main looper has run its pending work.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
		assertTrue(permission.isFinishing());
	}
}
