/*
 * Player on Android's SoundPool, for short sounds that start without delay. All these players
 * share one pool of Manager.setMaxSounds streams. prefetch loads the temp file Manager wrote into
 * the pool (the load finishes in the background; a start before then plays once it is done).
 * SoundPool cannot hold a position: stop ends the stream and the next start plays from the
 * beginning. SoundPool reports no end of a sound either, so the media time and the end of a finite
 * run are worked out from the clock, the rate and the duration read from the file. release() frees
 * the pool; the players keep their files and load again into a new pool when next prefetched or
 * started.
 */
package javax.microedition.media;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.SoundPool;
import android.os.Build;
import android.os.SystemClock;

import java.io.File;
import java.util.HashMap;

import javax.microedition.media.control.RateControl;
import javax.microedition.media.control.VolumeControl;

public class sfxPlayerImpl implements Player, VolumeControl, RateControl {
    private static SoundPool s_pool;
    /**
     * Players whose sound is loading into s_pool, by sound id.
     */
    private static final HashMap<Integer, sfxPlayerImpl> s_loading = new HashMap<Integer, sfxPlayerImpl>();

    private final File m_file;
    /**
     * Pool holding m_soundId, or null; a pool other than s_pool was released.
     */
    private SoundPool m_pool;
    private int m_soundId;
    private boolean m_loaded;
    /**
     * Started before the load finished: the load's end plays the sound.
     */
    private boolean m_playOnLoad;
    /**
     * Stream of the sound playing, or 0.
     */
    private int m_streamId;
    private int m_state = UNREALIZED;
    private int m_loopCount = 1;
    private int m_level = 100;
    private int m_priority = 0;
    private int m_rate = 100000;
    /**
     * Length of one play at the recorded speed in microseconds, or -1 when the file does not tell.
     */
    private long m_durationUs = -1;
    /**
     * Media time played before m_segmentStart (uptime ms of the play or of the last rate change).
     */
    private long m_playedUs;
    private long m_segmentStart;

    sfxPlayerImpl(File file) {
        m_file = file;
    }

    /**
     * Frees the pool and every sound loaded in it; playing sounds stop.
     */
    public static synchronized void release() {
        if (s_pool != null) {
            s_pool.release();
            s_pool = null;
            s_loading.clear();
        }
    }

    private static synchronized SoundPool Pool() {
        if (s_pool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                s_pool = new SoundPool.Builder().setMaxStreams(Manager.s_maxSounds).setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
            } else {
                s_pool = new SoundPool(Manager.s_maxSounds, AudioManager.STREAM_MUSIC, 0);
            }
            s_pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    sfxPlayerImpl player;
                    synchronized (sfxPlayerImpl.class) {
                        player = s_loading.remove(sampleId);
                    }
                    if (player != null) {
                        player.OnLoaded(pool, status == 0);
                    }
                }
            });
        }
        return s_pool;
    }

    private void CheckOpen() {
        if (m_state == CLOSED) {
            throw new IllegalStateException("player closed");
        }
    }

    /**
     * Brings m_state up to date: a released pool drops the player back to REALIZED, and a finite
     * run whose time is over ends in PREFETCHED.
     */
    private void Sync() {
        if (m_state >= PREFETCHED && m_pool != s_pool) {
            m_pool = null;
            m_loaded = false;
            m_playOnLoad = false;
            m_streamId = 0;
            m_state = REALIZED;
        }
        if (m_state == STARTED && m_streamId != 0 && m_loopCount > 0 && m_durationUs > 0 && PlayedUs() >= m_durationUs * m_loopCount) {
            m_streamId = 0;
            m_state = PREFETCHED;
        }
    }

    private long PlayedUs() {
        return m_playedUs + (SystemClock.uptimeMillis() - m_segmentStart) * 1000L * m_rate / 100000;
    }

    private void Play() {
        float volume = m_level / 100f;
        m_streamId = m_pool.play(m_soundId, volume, volume, m_priority, m_loopCount < 0 ? -1 : m_loopCount - 1, m_rate / 100000f);
        m_playedUs = 0;
        m_segmentStart = SystemClock.uptimeMillis();
        if (m_streamId == 0) {
            // no stream free for this priority: the sound is dropped
            m_state = PREFETCHED;
        }
    }

    private synchronized void OnLoaded(SoundPool pool, boolean ok) {
        if (pool != m_pool) {
            return;
        }
        if (!ok) {
            m_pool = null;
            m_playOnLoad = false;
            m_state = REALIZED;
            return;
        }
        m_loaded = true;
        if (m_playOnLoad) {
            m_playOnLoad = false;
            Play();
        }
    }

    /**
     * Reads the sound's duration from its file.
     */
    public synchronized void realize() {
        CheckOpen();
        if (m_state != UNREALIZED) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(m_file.getPath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (ms != null) {
                m_durationUs = Long.parseLong(ms) * 1000L;
            }
        } catch (Exception e) {
            // duration unknown: a started sound counts as playing until stopped
        }
        try {
            retriever.release();
        } catch (Exception e) {
        }
        m_state = REALIZED;
    }

    /**
     * Loads the sound into the pool.
     */
    public synchronized void prefetch() {
        realize();
        Sync();
        if (m_state != REALIZED) {
            return;
        }
        synchronized (sfxPlayerImpl.class) {
            m_pool = Pool();
            m_loaded = false;
            m_soundId = m_pool.load(m_file.getPath(), 1);
            s_loading.put(m_soundId, this);
        }
        m_state = PREFETCHED;
    }

    /**
     * Plays from the beginning at the last volume, priority and rate.
     */
    public synchronized void start() {
        prefetch();
        if (m_state == STARTED) {
            return;
        }
        m_state = STARTED;
        if (m_loaded) {
            Play();
        } else {
            m_playOnLoad = true;
        }
    }

    public synchronized void start(int volume, int priority, int rate) {
        setLevel(volume);
        m_priority = priority;
        setRate(rate);
        start();
    }

    public synchronized void stop() {
        CheckOpen();
        Sync();
        if (m_state == STARTED) {
            if (m_streamId != 0) {
                m_pool.stop(m_streamId);
                m_streamId = 0;
            }
            m_playOnLoad = false;
            m_state = PREFETCHED;
        }
    }

    public synchronized void close() {
        if (m_state == CLOSED) {
            return;
        }
        stop();
        synchronized (sfxPlayerImpl.class) {
            if (m_pool != null && m_pool == s_pool) {
                s_loading.remove(m_soundId);
                m_pool.unload(m_soundId);
            }
        }
        m_pool = null;
        PlayerImpl.DeleteTempFile(m_file);
        m_state = CLOSED;
    }

    public synchronized int getState() {
        Sync();
        return m_state;
    }

    /**
     * Applies from the next start.
     */
    public synchronized void setLoopCount(int count) {
        CheckOpen();
        m_loopCount = count;
    }

    public synchronized long getMediaTime() {
        CheckOpen();
        Sync();
        if (m_state != STARTED || m_streamId == 0) {
            return 0;
        }
        long played = PlayedUs();
        return m_durationUs > 0 ? played % m_durationUs : played;
    }

    /**
     * SoundPool can only play from the beginning: a playing sound restarts there, and 0 is
     * returned whatever time was asked.
     */
    public synchronized long setMediaTime(long now) {
        CheckOpen();
        Sync();
        if (m_state == STARTED && m_streamId != 0) {
            m_pool.stop(m_streamId);
            Play();
        }
        return 0;
    }

    public Object getControl(String controlType) {
        if ("VolumeControl".equals(controlType) || "RateControl".equals(controlType)) {
            return this;
        }
        return null;
    }

    public synchronized int setLevel(int level) {
        m_level = level < 0 ? 0 : level > 100 ? 100 : level;
        Sync();
        if (m_streamId != 0) {
            m_pool.setVolume(m_streamId, m_level / 100f, m_level / 100f);
        }
        return m_level;
    }

    public synchronized int getLevel() {
        return m_level;
    }

    /**
     * Clamped to 50000-200000, the range of SoundPool.
     */
    public synchronized int setRate(int millirate) {
        millirate = millirate < 50000 ? 50000 : millirate > 200000 ? 200000 : millirate;
        Sync();
        if (m_streamId != 0) {
            m_playedUs = PlayedUs();
            m_segmentStart = SystemClock.uptimeMillis();
            m_pool.setRate(m_streamId, millirate / 100000f);
        }
        m_rate = millirate;
        return m_rate;
    }

    public synchronized int getRate() {
        return m_rate;
    }
}
