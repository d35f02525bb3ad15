package javax.microedition.lcdui;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.Utils;

import java.util.ArrayList;

/**
 * A MIDP screen shown through an Android View of its own (getAndroidView()).
 * The view hands its drawing, touch, size and window focus events to this Displayable;
 * key events reach it through the view's onKeyEvent, which the MIDlet calls from its key callbacks.
 */
public abstract class Displayable {

    // Commands shown in the activity's options menu, and who hears them (read by MIDlet)
    public ArrayList<Command> commands = new ArrayList<Command>();
    public CommandListener cmdListener = null;

    private final AndroidView mView;

    public Displayable() {
        mView = new AndroidView();
    }

    public AndroidView getAndroidView() {
        return mView;
    }

    public void addCommand(Command cmd) {
        if (!commands.contains(cmd)) {
            commands.add(cmd);
        }
    }

    public void setCommandListener(CommandListener l) {
        cmdListener = l;
    }

    public int getWidth() {
        return mView.getWidth();
    }

    public int getHeight() {
        return mView.getHeight();
    }

    public void postInvalidate() {
        mView.postInvalidate();
    }

    public abstract void onSizeChange(int w, int h);

    protected abstract void sizeChanged(int w, int h);

    protected abstract void onDraw(android.graphics.Canvas canvas);

    public abstract void onWindowFocusChanged(boolean hasWindowFocus);

    public abstract void WindowFocusChanged(boolean hasWindowFocus);

    public abstract void onGameInterrupt(int type, boolean hasWindowFocus);

    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract boolean onKeyEvent(KeyEvent event);

    /**
     * The Android side of the Displayable. While the activity is paused (onPause until onResume)
     * it does not hand its draws on, so no game frame runs behind a paused activity.
     */
    public class AndroidView extends View {
        private boolean mPaused = false;

        AndroidView() {
            super(Utils.getContext());
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        public void onPause() {
            mPaused = true;
        }

        public void onResume() {
            mPaused = false;
            // the next draw restarts the frames
            postInvalidate();
        }

        public boolean onKeyEvent(KeyEvent event) {
            return Displayable.this.onKeyEvent(event);
        }

        @Override
        protected void onDraw(android.graphics.Canvas canvas) {
            if (!mPaused) {
                Displayable.this.onDraw(canvas);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return Displayable.this.onTouchEvent(event);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            Displayable.this.onSizeChange(w, h);
        }

        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
            Displayable.this.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
