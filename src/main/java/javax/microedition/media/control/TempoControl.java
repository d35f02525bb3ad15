package javax.microedition.media.control;

/**
 * Tempo in milli-beats per minute; 120000 (120 bpm) is the recorded speed. Unlike the rate, the
 * tempo changes the speed and keeps the pitch.
 */
public interface TempoControl {
    /**
     * Sets the tempo, clamped to 10000-300000, and returns the tempo set.
     */
    int setTempo(int millitempo);

    int getTempo();
}
