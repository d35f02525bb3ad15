package javax.microedition.media;

/**
 * MIDP player: UNREALIZED, then realize to REALIZED, prefetch to PREFETCHED, start to STARTED;
 * stop, or the end of the media after its loops, returns to PREFETCHED; close ends in CLOSED.
 * Media times are in microseconds.
 */
public interface Player extends Controllable {
    int CLOSED = 0;
    int UNREALIZED = 100;
    int REALIZED = 200;
    int PREFETCHED = 300;
    int STARTED = 400;

    void realize();

    void prefetch();

    void start();

    /**
     * Starts at volume (0-100) and rate (milli-percent, 100000 = recorded speed); priority is the
     * sound pool's stream priority (a higher number wins when streams run out).
     */
    void start(int volume, int priority, int rate);

    void stop();

    void close();

    int getState();

    /**
     * Number of times the media plays on the next start; -1 repeats until stopped.
     */
    void setLoopCount(int count);

    long getMediaTime();

    /**
     * Moves the playback position; returns the position actually set.
     */
    long setMediaTime(long now);
}
