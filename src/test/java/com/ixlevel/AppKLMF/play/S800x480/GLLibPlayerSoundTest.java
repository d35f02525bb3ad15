package com.ixlevel.AppKLMF.play.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.ixlevel.AppKLMF.play.GameStart;
import com.ixlevel.AppKLMF.play.GameTestRunner;
import com.solsatra.android.wrapper.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** GLLibPlayer's sound engine: sounds from a pack in the assets, played on channels through the command queue. */
@RunWith(GameTestRunner.class)
public class GLLibPlayerSoundTest {
	static final String PACK = "snd.pack";
	/** MediaPlayers in the order the engine made them. */
	final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	/** A 100 ms mono 8 kHz 16-bit PCM WAV of silence. */
	static byte[] wav() throws Exception {
		int samples = 800;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("RIFF");
		out.writeInt(Integer.reverseBytes(36 + samples * 2));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(8000));
		out.writeInt(Integer.reverseBytes(16000));
		out.writeShort(Short.reverseBytes((short) 2));
		out.writeShort(Short.reverseBytes((short) 16));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(samples * 2));
		out.write(new byte[samples * 2]);
		return bytes.toByteArray();
	}

	/** Puts a pack of three WAV entries (mime code 0) in the context's assets, as a zip holding assets/snd.pack. */
	static void addPack(Context context) throws Exception {
		byte[] wav = wav();
		int n = 3;
		ByteArrayOutputStream pack = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(pack);
		out.writeInt(n);
		for (int i = 0; i < n; i++) {
			out.writeInt(4 + 4 * n + i * (1 + wav.length));
		}
		for (int i = 0; i < n; i++) {
			out.writeByte(0);
			out.write(wav);
		}
		File zip = File.createTempFile("assets", ".zip");
		zip.deleteOnExit();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			z.putNextEntry(new ZipEntry("assets/" + PACK));
			z.write(pack.toByteArray());
		}
		context.getAssets().addAssetPath(zip.getPath());
	}

	@Before
	public void setUp() throws Exception {
		Utils.setContext(RuntimeEnvironment.getApplication());
		addPack(RuntimeEnvironment.getApplication());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Field inited = GLLibPlayer.class.getDeclaredField("s_isSoundInited");
		inited.setAccessible(true);
		inited.setBoolean(null, false);
		GLLibPlayer.Snd_Init(0);
		GLLib.s_game_isPaused = false;
	}

	/**
	 * Lets ms (at least 1) pass, then runs one engine frame. The engine times itself on the wall clock
	 * (GLLib.GetRealTime), the players on Robolectric's clock: both move on.
	 */
	static void frame(long ms) throws InterruptedException {
		Thread.sleep(Math.max(ms, 1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		GLLibPlayer.Snd_Update();
	}

	@Test
	public void soundFromPackPlaysOnAChannelAndStops() throws Exception {
		GLLibPlayer.Snd_LoadSound(PACK, 0, false, 1);
		assertTrue(GLLibPlayer.Snd_IsLoaded(0));
		assertEquals(State.PREPARED, players.get(0).getState());
		assertEquals(0, GLLibPlayer.Snd_Play(0, 0, 80, 5));
		frame(1);
		assertEquals(State.STARTED, players.get(0).getState());
		assertEquals(0.8f, players.get(0).getLeftVolume(), 0.001f);
		frame(200);
		assertEquals("an endless sound plays on", State.STARTED, players.get(0).getState());
		GLLibPlayer.Snd_Stop(0, 0);
		frame(1);
		assertEquals(State.PAUSED, players.get(0).getState());
		assertFalse(GLLibPlayer.Snd_IsPlaying(0));
	}

	@Test
	public void aStopFindsOnlyStartedSoundsAndAnEndedSoundFreesItsChannel() throws Exception {
		GLLibPlayer.Snd_LoadSound(PACK, 0, false, 1);
		assertEquals(0, GLLibPlayer.Snd_Play(0, 0, 100, 5));
		GLLibPlayer.Snd_Stop(0, 0); // the play is only queued: no channel holds the sound yet
		frame(1);
		frame(1);
		assertEquals(State.STARTED, players.get(0).getState());
		GLLibPlayer.Snd_Stop(0, 0);
		frame(1);
		assertEquals(State.PAUSED, players.get(0).getState());
		// played once, the sound ends by itself; the channel and the slot's player are free again
		assertEquals(0, GLLibPlayer.Snd_Play(0, 1, 100, 5));
		frame(1);
		assertEquals(State.STARTED, players.get(0).getState());
		frame(100);
		assertFalse(GLLibPlayer.Snd_IsPlaying(0));
		assertEquals(0, GLLibPlayer.Snd_Play(0, 1, 100, 5));
		frame(1);
		assertEquals(State.STARTED, players.get(0).getState());
		assertEquals("no player made beyond the preloaded one", 1, players.size());
	}

	@Test
	public void aFullEngineGivesTheWeakestOldestChannelToAStrongerSound() throws Exception {
		GLLibPlayer.Snd_LoadSound(PACK, 0, false, 9); // players 0-8
		GLLibPlayer.Snd_LoadSound(PACK, 1, false, 1); // player 9
		GLLibPlayer.Snd_LoadSound(PACK, 2, false, 1); // player 10
		for (int c = 0; c < 10; c++) { // channel 4 plays sound 1, channel 6 (player 5) a weaker claim, 7
			assertEquals(c, GLLibPlayer.Snd_Play(c == 4 ? 1 : 0, 0, 100, c == 6 ? 7 : 5));
			frame(1);
		}
		GLLibPlayer.Snd_Stop(1, 0);
		frame(1);
		assertEquals(4, GLLibPlayer.Snd_Play(2, 0, 100, 7)); // channel 4 again, weak but newer than 6
		frame(1);
		assertEquals("no weaker claim to take", -1, GLLibPlayer.Snd_Play(1, 0, 100, 9));
		assertEquals(6, GLLibPlayer.Snd_Play(1, 0, 100, 2));
		ShadowMediaPlayer six = players.get(5);
		frame(1); // the sound on channel 6 fades out over 50 ms; the new one waits
		assertEquals(State.STARTED, six.getState());
		assertEquals("stopped on channel 4 before", State.PAUSED, players.get(9).getState());
		frame(60);
		assertEquals(0f, six.getLeftVolume(), 0f);
		assertEquals(State.PAUSED, six.getState());
		frame(1);
		assertEquals(State.STARTED, players.get(9).getState());
		assertEquals(1f, players.get(9).getLeftVolume(), 0f);
		assertTrue(GLLibPlayer.Snd_IsPlaying(1));
	}

	@Test
	public void aFinishedSoundMadeForItsPlayIsClosedWhenItsChannelIsTakenOver() throws Exception {
		GLLibPlayer.Snd_LoadSound(PACK, 0, false, 0); // no preloaded player: each play makes one
		GLLibPlayer.Snd_LoadSound(PACK, 1, false, 9); // players 0-8
		assertEquals(0, GLLibPlayer.Snd_Play(0, 2, 100, 7)); // player 9, two passes
		frame(1);
		for (int c = 1; c < 10; c++) {
			assertEquals(c, GLLibPlayer.Snd_Play(1, 0, 100, 5));
			frame(1);
		}
		frame(250); // sound 0 is over; its channel still counts as busy
		assertEquals(0, GLLibPlayer.Snd_Play(0, 1, 100, 2));
		frame(1);
		assertEquals(State.END, players.get(9).getState());
		assertEquals(State.STARTED, players.get(10).getState());
	}

	@Test
	public void aWavStopFadeStepsTheVolumeDownEachFrameUntilSilent() throws Exception {
		GLLibPlayer.Snd_LoadSound(PACK, 0, false, 1);
		GLLibPlayer.Snd_Play(0, 0, 11, 5);
		frame(1);
		GLLibPlayer.Snd_Stop(0, 10000);
		for (int level = 9; level > 0; level -= 2) {
			frame(1);
			assertEquals(level / 100f, players.get(0).getLeftVolume(), 0.001f);
			assertEquals(State.STARTED, players.get(0).getState());
		}
		frame(1); // 1 - 2 is held at the target, 0, and the channel is freed
		assertEquals(0f, players.get(0).getLeftVolume(), 0f);
		assertEquals(State.PAUSED, players.get(0).getState());
		assertFalse(GLLibPlayer.Snd_IsPlaying(0));
	}

	@Test
	public void aGameStartedWithTheSoundSavedOffPlaysNoSound() throws Exception {
		cGame.s_sound_isOn = false;
		cGame.RMS_SaveNewSound();
		cGame.s_sound_isOn = true;
		AppKLMF.s_game = null;
		try {
			GameStart.launch(800, 480); // cGame.Init reads the setting back
			addPack(Utils.getContext());
			GLLibPlayer.Snd_LoadSound(PACK, 0, false, 1);
			assertEquals(-1, GLLibPlayer.Snd_Play(0, 0, 100, 5));
			frame(1);
			assertEquals(State.PREPARED, players.get(0).getState());
		} finally {
			GLLibPlayer.Snd_SetMasterVolume(100);
		}
	}

	@Test
	public void theRunningGameStopsItsSoundsWhenPaused() throws Exception {
		ActivityController<? extends Activity> game = GameStart.launch(800, 480);
		addPack(Utils.getContext());
		GLLibPlayer.Snd_LoadSound(PACK, 0, false, 1);
		GLLibPlayer.Snd_Play(0, 0, 100, 5);
		GameStart.runFrames(game.get(), 800, 480, 100); // the game's frames start it
		assertEquals(State.STARTED, players.get(0).getState());
		game.pause(); // Canvas pauses the game on a worker thread
		for (int i = 0; i < 300 && players.get(0).getState() == State.STARTED; i++) {
			Thread.sleep(10);
		}
		assertTrue(GLLib.s_game_isPaused);
		assertEquals(State.PAUSED, players.get(0).getState());
		assertFalse(GLLibPlayer.Snd_IsPlaying(0));
	}
}
