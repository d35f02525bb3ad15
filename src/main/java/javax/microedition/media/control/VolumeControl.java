package javax.microedition.media.control;

/**
 * Volume on a linear scale from 0 (silent) to 100 (full).
 */
public interface VolumeControl {
    /**
     * Sets the level, clamped to 0-100, and returns the level set.
     */
    int setLevel(int level);

    int getLevel();
}
