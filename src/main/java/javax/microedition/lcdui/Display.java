package javax.microedition.lcdui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet's screen: one Display per MIDlet, showing one Displayable at a time as the
 * activity's content view.
 *
 * callSerially(r) makes r the callback that Canvas.onDraw runs after each paint, so a callback
 * that asks for a repaint runs once per frame. When CALL_SERIALLY_ENQUEUED is set, Canvas.onDraw
 * leaves the callback alone and callSerially posts r once to the UI thread's queue instead.
 */
public class Display {
    public static boolean CALL_SERIALLY_ENQUEUED = false;
    public static Runnable callback = null;

    private static final Map<MIDlet, Display> sDisplays = new WeakHashMap<MIDlet, Display>();

    private final MIDlet mMidlet;
    private Displayable mCurrent = null;

    private Display(MIDlet midlet) {
        mMidlet = midlet;
    }

    public static Display getDisplay(MIDlet midlet) {
        synchronized (sDisplays) {
            Display display = sDisplays.get(midlet);
            if (display == null) {
                display = new Display(midlet);
                sDisplays.put(midlet, display);
            }
            return display;
        }
    }

    public Displayable getCurrent() {
        return mCurrent;
    }

    public void setCurrent(final Displayable nextDisplayable) {
        mCurrent = nextDisplayable;
        mMidlet.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = nextDisplayable.getAndroidView();
                mMidlet.setContentView(view);
                view.requestFocus();
                mMidlet.m_view = nextDisplayable;
            }
        });
    }

    public void callSerially(Runnable r) {
        callback = r;
        if (CALL_SERIALLY_ENQUEUED && r != null) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
