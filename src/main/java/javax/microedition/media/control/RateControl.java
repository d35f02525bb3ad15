package javax.microedition.media.control;

/**
 * Playback rate in milli-percent: 100000 plays at the recorded speed, 200000 twice as fast, with
 * the pitch following the speed.
 */
public interface RateControl {
    /**
     * Sets the rate, clamped to what the player can do, and returns the rate set.
     */
    int setRate(int millirate);

    int getRate();
}
