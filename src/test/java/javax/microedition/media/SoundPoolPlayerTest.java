/*
 * Drives a player created while pooled sound is on through its whole pooled life. A start comes
 * before the pool has loaded the file, and the play carries its volume, priority, loop and rate.
 * The end is timed on the main looper, followed by a restart and a release of the shared pool. The
 * player then reloads into a new pool, and a close deletes the cached file. The pool is a private
 * static of sfxPlayerImpl, reached by reflection so Robolectric's shadow can report loads and
 * playbacks.
 */
package javax.microedition.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.media.SoundPool;
import android.os.Looper;

import com.ixlevel.AppKLMF.play.GameTestRunner;
import com.solsatra.android.wrapper.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSoundPool.Playback;

/** Pooled sounds: Manager's players on Android's SoundPool while useSoundPool(true). */
@RunWith(GameTestRunner.class)
public class SoundPoolPlayerTest {
	/**
	 * Reads the static s_pool on every call, so after a release it returns the shadow of the new
	 * pool.
	 */
	static ShadowSoundPool pool() throws Exception {
		Field f = sfxPlayerImpl.class.getDeclaredField("s_pool");
		f.setAccessible(true);
		return shadowOf((SoundPool) f.get(null));
	}

	@Test
	public void aPooledSoundPlaysOnceLoadedEndsByTheClockAndLoadsAgainAfterRelease() throws Exception {
		Utils.setContext(RuntimeEnvironment.getApplication());
		Manager.useSoundPool(true);
		Player player = Manager.createPlayer(new ByteArrayInputStream(new byte[64]), "audio/x-wav");
		// The pool is chosen when the player is created; switching pooling off afterwards leaves
		// this player on the pool.
		Manager.useSoundPool(false);
		// The player's bytes are written as the only file in the cache's player folder, and the
		// pool loads them from this path.
		String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "player").listFiles()[0].getPath();
		// A 100 ms duration for that path, which the player uses to time the end of the play.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "100");
		player.setLoopCount(2);
		// Trace: a loop count of 2 reaches the pool as loop 1, one repeat after the first play.
		// Volume 50 becomes 0.5, priority stays 3, and 200000 becomes a rate of 2.
		player.start(50, 3, 200000); // before the pool has loaded it: it plays when the load ends
		assertEquals(Player.STARTED, player.getState());
		ShadowSoundPool first = pool();
		assertFalse(first.wasPathPlayed(path));
		first.notifyPathLoaded(path, true);
		Playback play = first.getPathPlaybacks(path).get(0);
		assertEquals(0.5f, play.leftVolume, 0f);
		assertEquals(3, play.priority);
		assertEquals("one repeat", 1, play.loop);
		assertEquals(2f, play.rate, 0f);
		// two plays of 100 ms at twice the speed take 100 ms; SoundPool tells no end, the clock does
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
		assertEquals(Player.STARTED, player.getState());
		// The hundredth millisecond ends the play, and the player falls back to PREFETCHED rather
		// than closing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(Player.PREFETCHED, player.getState());
		player.start(); // loaded: plays at once
		assertEquals(2, first.getPathPlaybacks(path).size());
		player.stop();
		assertEquals(Player.PREFETCHED, player.getState());
		sfxPlayerImpl.release(); // the pool goes; the player loads again into a new one
		// Losing the pool drops the player back to REALIZED, so the next start loads the file
		// again.
		assertEquals(Player.REALIZED, player.getState());
		player.start();
		ShadowSoundPool second = pool();
		assertNotSame(first, second);
		second.notifyPathLoaded(path, true);
		assertTrue(second.wasPathPlayed(path));
		player.close();
		// Closing the player also deletes its cached copy of the sound.
		assertFalse(new File(path).exists());
	}
}
