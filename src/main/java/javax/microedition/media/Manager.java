package javax.microedition.media;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes players: PlayerImpl (Android MediaPlayer) by default, sfxPlayerImpl (Android SoundPool)
 * while useSoundPool(true) is in force.
 */
public final class Manager {
    /**
     * Streams the sound pool can play at once; read when the pool is made.
     */
    static int s_maxSounds = 10;
    private static boolean s_useSoundPool = false;

    private Manager() {
    }

    /**
     * Copies the stream to a temp file of the app and returns an UNREALIZED player of it.
     */
    public static Player createPlayer(InputStream stream, String type) throws IOException {
        File file = PlayerImpl.WriteTempFile(stream, type);
        if (s_useSoundPool) {
            return new sfxPlayerImpl(file);
        }
        return new PlayerImpl(file);
    }

    /**
     * Streams the sound pool plays at once; applies to the pool made next (the first pool, or the
     * one made after sfxPlayerImpl.release).
     */
    public static void setMaxSounds(int max) {
        s_maxSounds = max;
    }

    /**
     * Chooses the kind of player the following createPlayer calls make.
     */
    public static void useSoundPool(boolean use) {
        s_useSoundPool = use;
    }
}
