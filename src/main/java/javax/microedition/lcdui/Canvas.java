/*
 * Bridges the MIDP Canvas contract onto the Android draw, touch, key and focus callbacks that the
 * Displayable base delivers. Game painting goes into a shared static back-buffer image sized from
 * the display, or from setCanvas/setBackBuffer. onDraw then blits that image to the Android canvas
 * with the scale, offset and filter set through the static setters. Touch events are mapped back
 * into buffer coordinates by inverting that transform, then routed to pointerPressed,
 * pointerDragged and pointerReleased through a handler picked lazily by SDK level and by a pointer
 * count read reflectively from GLLib. Key events go through a similar lazily made handler, and
 * focus changes are queued and replayed on a worker thread as pause and resume calls whose flags
 * gate painting and release coordinates.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.solsatra.android.wrapper.Config;
import com.solsatra.android.wrapper.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.microedition.midlet.MIDlet;

public abstract class Canvas extends Displayable{
    // Soft keys
    private static int KEY_MENUBACK = -7;
    private static int KEY_MENUOPEN = -8;

    /**
     * When false, the key handlers drop every key other than Menu and Back instead of forwarding
     * it to the game; those other keys are reported as unconsumed either way.
     */
    private static boolean USE_KEYBOARD = true;

    public static final boolean DEBUG_FPS_MEM = false;

    /**
     * When true, onDraw draws the motion handler's touch marker into the back buffer after the
     * buffer has been blitted, so it appears with the following frame's blit.
     */
    public static final boolean DEBUG_TOUCHSCREEN = false;

    private static final float TOUCH_PRESSURE = 0.1f;

    /**
     * Overwritten by every constructor call, so it refers to the most recently created Canvas.
     */
    public static Canvas s_instStart = null;
    
    /**
     * These game-action constants reuse Android's D-pad and Back key codes, so a raw Android code
     * forwarded by the key handlers can be compared with them directly.
     */
    public static final int FIRE = KeyEvent.KEYCODE_DPAD_CENTER;
    public static final int LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
    public static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
    public static final int UP = KeyEvent.KEYCODE_DPAD_UP;
    public static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
    public static final int BACK = KeyEvent.KEYCODE_BACK;
    public static final int GAME_A = 9;
    public static final int GAME_B = 10;
    public static final int GAME_C = 11;
    public static final int GAME_D = 12;
    /**
     * The number, star and pound constants equal the character codes of '0' to '9', '*' and '#'
     * (48 to 57, 42 and 35).
     */
    public static final int KEY_NUM0 = 48;
    public static final int KEY_NUM1 = 49;
    public static final int KEY_NUM2 = 50;
    public static final int KEY_NUM3 = 51;
    public static final int KEY_NUM4 = 52;
    public static final int KEY_NUM5 = 53;
    public static final int KEY_NUM6 = 54;
    public static final int KEY_NUM7 = 55;
    public static final int KEY_NUM8 = 56;
    public static final int KEY_NUM9 = 57;
    public static final int KEY_STAR = 42;
    public static final int KEY_POUND = 35;

    /**
     * When true, paint() draws into the shared back buffer, which onDraw then blits.
     * updateBackbuffer turns this off when it cannot size a buffer, and onDraw then paints
     * straight onto the Android canvas.
     */
    public static boolean USE_BACKBUFFER = true;
    
    /**
     * Set by createMotionHandler, and 1 when the reflective lookup fails. The multi-touch handlers
     * size their per-pointer arrays from it on their first event and skip any pointer id at or
     * above it.
     */
    public static int NUM_POINTERS = 1;

    /**
     * When true, the pointer query is looked up on a named class (GLLibInstances when either
     * Config package flag is set, otherwise <package>.GLLib) instead of on the Canvas subclass,
     * and InitGLLib hands GLLib the canvas each frame.
     */
    public static boolean SUPPORT_GLLIB_ANDROID_PLATFORM = false;
    private boolean bIsGLLibInitialized = false;
    private Method mGLLibSetCanvas = null;
    
    /**
     * Logical canvas size. It is -1 until it is read from the display or set by setCanvas, and
     * getWidth/getHeight defer to the base class while it is -1.
     */
    static int canvasWidth = -1;
    static int canvasHeight = -1;

    /**
     * Applied when blitting the back buffer and inverted when mapping touch coordinates;
     * TranslateX/Y are held in buffer pixels, already divided by the scale.
     */
    private static float scaleX = 1.0f;
    private static float scaleY = 1.0f;
    private static boolean needScale = false;
    private static int TranslateX = 0;
    private static int TranslateY = 0;
    /**
     * Back-buffer size requested through setBackBuffer; it is read only while manualSetBackBuffer
     * is set.
     */
    private static int screenImageWidth = 0;
    private static int screenImageHeight = 0;

    /**
     * Each flag is set by its setter and never cleared in this class, so later display sizes no
     * longer override the chosen values.
     */
    private static boolean manualSetBackBuffer = false;
    private static boolean manualSetCanvas = false;

    /**
     * Paint passed to drawBitmap: null gives unfiltered blits, while a Paint with bitmap filtering
     * smooths scaled output.
     */
    private static Paint scaleFilter = null;

    /**
     * Refreshes canvasWidth/Height from the default display unless setCanvas fixed them, then
     * reallocates the back buffer when it is missing or no longer matches the canvas size.
     * Example: a 480x800 display with no manual calls yields a 480x800 buffer; after rotation to
     * 800x480 the old bitmap is recycled and an 800x480 one is created. Runs from the constructor
     * and from onSizeChange.
     */
    private void updateBackbuffer() {
    	Context context = Utils.getContext();
    	if (context != null) {
	    	WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    	if (windowManager != null) {
	    		android.view.Display display = windowManager.getDefaultDisplay();
	    		if (display != null) {
					if (manualSetCanvas == false) {
						canvasWidth = display.getWidth();
						canvasHeight = display.getHeight();
					}
	    		}
	    	}
    	}
        if (USE_BACKBUFFER && ((mScreenImage == null) || (canvasWidth != mScreenImage.getWidth() || canvasHeight != mScreenImage.getHeight()))) {
	        if(canvasWidth>0 && canvasHeight>0) {	            
	        	if (mScreenImage != null) {
		            // release the old buffer before creating a new one
		            mScreenImage.mBitmap.recycle();
		            // onDraw checks mBitmap for null before blitting, so clearing it keeps a
		            // recycled bitmap from being drawn.
		            mScreenImage.mBitmap = null;
		            mScreenImage = null;
	            }
	            // A size from setBackBuffer wins over the canvas size; it takes effect only at the
	            // next reallocation, not when setBackBuffer is called.
	            if (manualSetBackBuffer) {
	            	mScreenImage = Image.createImage(screenImageWidth, screenImageHeight);
	            } else {
	            	mScreenImage = Image.createImage(canvasWidth, canvasHeight);
	            }
	        }
	        else {
	            // Without a usable size an existing buffer is kept; only when none exists is back
	            // buffering disabled, so onDraw paints directly.
	            if(mScreenImage == null) {
	            	USE_BACKBUFFER = false;
	            }
	        }
        }
    }

    /**
     * Both size getters treat -1 as "nothing recorded yet" and let the base class answer.
     */
    @Override
    public int getHeight() {
    	return (canvasHeight==-1)?super.getHeight():canvasHeight;
    }

    @Override
    public int getWidth() {
    	return (canvasWidth==-1)?super.getWidth():canvasWidth;
    }
    
    /**
     * Refreshes the back buffer first, then swaps the reported size to fit Config.Orientation
     * before the game sees it. Example: with "sensorLandscape" and w=480, h=800, sizeChanged
     * receives 800, 480; with "portrait" and w=800, h=480 it receives 480, 800. Any other
     * orientation value passes the size unchanged. sizeChanged is empty here, so only subclasses
     * that override it react.
     */
    @Override
    public void onSizeChange(int w, int h) {
    	updateBackbuffer();
    	if(	(Config.Orientation.compareTo("sensorLandscape")==0)&&(w<h) ) {
    		int tmp=w;w=h;h=tmp;
    	}else if( (Config.Orientation.compareTo("portrait")==0)&&(w>h)) {
    		int tmp=w;w=h;h=tmp;
        } 	
        // Call with the size really used
        sizeChanged( w, h );
    }

    /**
     * Sets the factor used both to draw the buffer and to divide touch coordinates; once called,
     * needScale stays on. Call it before setBackBuffer, which divides its offset by whatever scale
     * is current at that moment.
     */
    public static void setScale(float sx, float sy) {
        // set scale factor
        scaleX = sx;
        scaleY = sy;
        needScale = true;
    }

    /**
     * The offset is given in screen pixels and stored in buffer pixels, because onDraw applies it
     * after canvas.scale. Example: with scale 2.0, x=100 stores TranslateX=50, which the scaled
     * blit puts back at screen x=100. The w, h size is used at the next buffer reallocation.
     */
    public static void setBackBuffer(int x, int y, int w, int h) {
        TranslateX = (int)(x / scaleX);
        TranslateY = (int)(y / scaleY);
        screenImageWidth = w;
        screenImageHeight = h;
        manualSetBackBuffer = true;
    }

    /**
     * Fixes the logical size so updateBackbuffer stops reading it from the display. The buffer is
     * resized at the next updateBackbuffer call, not here.
     */
    public static void setCanvas(int w, int h) {
    	manualSetCanvas = true;
    	canvasWidth = w;
    	canvasHeight = h;
    }

    /**
     * Enabling creates the filtering Paint once and reuses it on repeated calls; disabling drops
     * it, so drawBitmap receives null.
     */
    public static void setScaleFilter(boolean enable) {
        if(enable) {
            if(scaleFilter == null) {
                scaleFilter = new Paint();
                scaleFilter.setFilterBitmap(true);
            }
        } else {
            scaleFilter = null;
        }
    }

    /**
     * Touch routing chosen per SDK level by createMotionHandler. debugTouchscreen draws the last
     * touch state when DEBUG_TOUCHSCREEN is on.
     */
    private interface MotionHandler {
        public boolean onTouchEvent(MotionEvent event);
        public void debugTouchscreen(Graphics g);
    }

    /**
     * State for showFPS: lastTime is the start of the current one-second window, counter counts
     * calls within that window, and fpsCounter holds the last completed result.
     */
    static long lastTime = 0;
    static int counter = 1, fpsCounter = 0;
    //
    // Private
    //
    KeyHandler m_keyHandler;
    /**
     * Both handlers are created lazily by onKeyEvent and onTouchEvent, so the SDK level and the
     * pointer lookup are read at the first event, not at construction.
     */
    MotionHandler m_motionHandler;
    /**
     * Static, so every Canvas instance shares one back buffer. updateBackbuffer replaces it and
     * onDraw paints and blits through it.
     */
    private static Image mScreenImage;

    /**
     * Create the canvas
     */
    public Canvas() {
        // Registers this object as the latest instance and sizes the shared buffer immediately, so
        // the buffer exists before the first onDraw.
        s_instStart = this;
        
        updateBackbuffer();
    }

    // pause & resume game when interrupted
    public static int  iInterruptFlowchart = 0;

    /**
     * Draw the screen
     *
     * @param canvas	The Canvas to be drawn.
     */
    @Override
    protected void onDraw(android.graphics.Canvas canvas) {

        // Draws only while MIDlet.m_finish is unset and either the game is resumed
        // (iInterruptFlowchart non-zero) or always-repaint is on. In back-buffer mode without
        // always-repaint, the resume sequence runs as follows. handleActions sets the flag to 1,
        // the next frame only bumps it to 2 and blits the old buffer unpainted, and later frames
        // paint normally. A pause sets the flag to 0, which stops drawing unless always-repaint is
        // on.
        if (MIDlet.m_finish == false && (iInterruptFlowchart != 0 || MIDlet.m_alwaysRepaint))
        {
            if (USE_BACKBUFFER == false) {
            	// GLLib receives whichever Android canvas paint() is about to draw on; here that
            	// is the screen canvas.
            	InitGLLib( canvas );
                paint(new Graphics(canvas));
            } else {
            	Graphics g = mScreenImage.getGraphics();
            	// In buffered mode, GLLib receives the buffer's own canvas rather than the screen
            	// canvas.
            	InitGLLib( g.mCanvas );
            	if (MIDlet.m_alwaysRepaint) {
            		paint(g);
                } else {
	                // skip painting on the first frame after resuming
	                if(iInterruptFlowchart == 1) iInterruptFlowchart ++;
	                else if(iInterruptFlowchart !=0) paint(g);
                }
                // save and restore bracket the scale so it does not carry over into later drawing
                // on the screen canvas.
                if (needScale) {
                    canvas.save();
                    canvas.scale(scaleX, scaleY);
                }
                // Guards against a buffer whose bitmap updateBackbuffer has released.
                if (mScreenImage != null && mScreenImage.mBitmap != null) {
                    canvas.drawBitmap(mScreenImage.mBitmap, TranslateX, TranslateY, scaleFilter);
                }
                if (needScale) {
                    canvas.restore();
                }

                // reset the clip to the whole back buffer
                g.setClip(0,0,mScreenImage.getWidth(),mScreenImage.getHeight());

                // debug
                if (DEBUG_TOUCHSCREEN) {
                    debugTouchscreen(g);
                }
            }

            // The Display callback is run from the draw pass, after painting, on the thread that
            // calls onDraw, whenever the enqueue flag is off.
            if(Display.CALL_SERIALLY_ENQUEUED==false) {
                if(Display.callback!=null)
                    Display.callback.run();
            }
        }
    }

    /**
     * Counts calls per one-second window and overlays the last rate plus heap figures on a black
     * 180x32 strip at the top left. Example: a window starts with counter reset to 0, and 59
     * further calls inside that second raise it to 59. The call that crosses the second then sets
     * fpsCounter to 1 + 59 = 60 and restarts the count.
     */
    public void showFPS(Graphics g) {
        if(System.currentTimeMillis() - lastTime >= 1000)	{
            fpsCounter = 1 + counter;
            counter = 0;
            lastTime = System.currentTimeMillis();
        }
        else counter ++;

        g.setColor(0);
        g.fillRect(0, 0, 180, 32);
        g.setColor(0xFF0000);
        // Memory figures come from the Java runtime and are divided by 1024 to give KB; used
        // memory is total minus free.
        long freeMem = Runtime.getRuntime().freeMemory()/1024;
        long toltalMem = Runtime.getRuntime().totalMemory()/1024;
        long maxMem = Runtime.getRuntime().maxMemory()/1024;
        g.drawString("FREE: " + freeMem + ". TOLTAL: " + toltalMem + ". FPS : " + fpsCounter, 2, 2, 0);
        g.drawString("MEM: " + (toltalMem-freeMem) + ". MAX: " + maxMem, 2, 17, 0);
    }
    
    // Last focus state that was queued; repeated focus events with the same state are ignored
    boolean lastFocusAction = false;

    /**
     * Window focus changes are passed on as interrupt type 0; onGameInterrupt does not read the
     * type.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        onGameInterrupt(0,hasWindowFocus);
    }

    /**
     * Queues a resume (true) or pause (false) only when it differs from lastFocusAction, then
     * starts a worker if none is running. While the MIDlet flag tested below is set, the entry is
     * queued but no worker starts and lastFocusAction stays unchanged, so the entry waits for the
     * next worker. The motion handlers also read lastFocusAction to decide whether a release
     * carries coordinates.
     */
    @Override
    public void onGameInterrupt(int type, boolean hasWindowFocus) {
    	// Queue focus change events
    	if (lastFocusAction != hasWindowFocus) {
    		synchronized (last_focus_actions_Queue) {
	    		Boolean action = new Boolean(hasWindowFocus);
	    		last_focus_actions_Queue.add(action);
    		}
    		if(!MIDlet.m_isLaunchFacebook)
    		{
        		// The worker clears isActionHandling only after draining the queue, so this path
        		// starts a new worker only after the previous one has exited.
        		if (isActionHandling == false) {
        			isActionHandling = true;
    	    		handleActions();
        		}
        		lastFocusAction = hasWindowFocus;
    		}
    	}
    }
    
    // Queued focus events, processed on a worker thread by handleActions()
    public boolean isActionHandling = false;
    /**
     * Holds Boolean focus states, oldest first. Every access in this class is synchronized on the
     * list itself.
     */
    public ArrayList<Boolean> last_focus_actions_Queue = new ArrayList<Boolean>();
    /**
     * Starts a thread that works through the queue head-first until it is empty. After each
     * action, if the newest queued entry equals the action just applied, the whole queue is
     * dropped. Example: [true, false, true] applies true, leaving [false, true], whose last entry
     * is true, so the list is cleared. Because the worker calls the MIDlet lifecycle and notify
     * hooks itself, those run off the UI thread.
     */
    private void handleActions() {
    	 Thread at = new Thread(new Runnable()
         {
             @Override
             public void run()
             {
            	 while(true) {
            		 boolean action_type;
            		 synchronized (last_focus_actions_Queue) {
	            		 if (last_focus_actions_Queue.size() == 0) {
	            			 isActionHandling = false;
	            			 break;
	            		 }
	            		 // This only peeks at the head. The entry stays queued until its action
	            		 // has run, so a resume blocked by isLocked is retried.
	            		 action_type  = last_focus_actions_Queue.get(0).booleanValue();
            		 }

	            	 // focus gained: resume
	                 if (action_type) {
	                	 
	                	if (MIDlet.isLocked()) {
	                		try {
	                			// The sleep happens outside the lock, so focus events can keep
	                			// queueing during the 300 ms waits.
	                			Thread.sleep(300);
	                		} catch (Exception e) {}
	                		continue;
	                	}
	                	
	                	MIDlet.s_instStart.onStartApp();
	                    showNotify();
	                    postInvalidate();
	                    iInterruptFlowchart = 1;
	                    
	                    synchronized (last_focus_actions_Queue) {
		                    last_focus_actions_Queue.remove(0);
		                    if (last_focus_actions_Queue.size() > 0 
		                    		&& last_focus_actions_Queue.get(last_focus_actions_Queue.size()-1) == action_type) {
		                    	last_focus_actions_Queue.clear();
		                    }
	                    }
	                 }
	                 // focus lost: pause
	                 else {
	                	 
                        hideNotify();
                        MIDlet.s_instStart.onPauseApp();
                        // 0 stops onDraw from painting unless always-repaint is on.
                        iInterruptFlowchart=0;
                        
	                	 synchronized (last_focus_actions_Queue) {
		                	 last_focus_actions_Queue.remove(0);
		                     if (last_focus_actions_Queue.size() > 0 
		                    		 && last_focus_actions_Queue.get(last_focus_actions_Queue.size()-1) == action_type) {
		                    	 last_focus_actions_Queue.clear();
		                     }
	                	 }
	                 }
            	 }
             }
         });
         // No reference to the thread is kept; the only sign that it has finished is
         // isActionHandling going false.
         at.start();
    }

    //
    // MotionHandlers
    //

    public MotionHandler createMotionHandler() {
    	// Query the pointer support of the game's GLLib class by reflection
	    Class gllibClass = null;        	
	    // Pointer support is read by reflection, by default from the Canvas subclass itself.
	    // getDeclaredMethod finds only methods declared directly on that class, not inherited
	    // ones. Any failure, including a missing method or a non-Integer result, leaves
	    // NUM_POINTERS at 1.
	    Method getNumPointersMethod = null;
	    Method setCurrentPointerMethod = null;
	    try {
	    	gllibClass  = getClass();
	    	if(SUPPORT_GLLIB_ANDROID_PLATFORM) {
		    	if( Config.GAME_USE_PACKAGE ||Config.GLLIB_USE_PACKAGE ) {
		    		gllibClass = Class.forName("javax.microedition.lcdui.GLLibInstances");
		    	}else gllibClass = Class.forName(gllibClass.getPackage().getName() + ".GLLib");
	    	}
            getNumPointersMethod = gllibClass.getDeclaredMethod("Pointer_GetNumPointers");
            if( getNumPointersMethod.isAccessible() == false ) getNumPointersMethod.setAccessible(true);
            setCurrentPointerMethod = gllibClass.getDeclaredMethod("Pointer_SetCurrentPointer", int.class);
            if( setCurrentPointerMethod.isAccessible() == false ) setCurrentPointerMethod.setAccessible(true);
        
            // The method is invoked with this Canvas as receiver. A static method ignores the
            // receiver, and an instance method must belong to this object's class, or the call
            // throws and falls into the catch.
            NUM_POINTERS = (Integer) getNumPointersMethod.invoke(this);
        }
        catch (Exception cce) {
        	NUM_POINTERS = 1;
        }
        	
    	MotionHandler handler = null;
    	// Multi-touch handlers need both more than one pointer and the pointer selector. Example:
    	// SDK 7 with NUM_POINTERS 2 gets EclairMotionHandler, and SDK 8 or above gets
    	// FroyoMotionHandler, which uses getActionMasked/getActionIndex, available from level 8.
    	if (NUM_POINTERS != 1 && setCurrentPointerMethod != null) {
	        // Build.VERSION.SDK is the API level as a string, so it is parsed before comparing.
	        int sdkversion = Integer.parseInt(Build.VERSION.SDK);
	        if (sdkversion < 5) {
	            // CUPCAKE_-_1.5
	            handler = new CupcakeMotionHandler();
	        } else if (sdkversion < 8) {
	            // ECLAIR_-_2.0
	            handler = new EclairMotionHandler(setCurrentPointerMethod);
	        } else {
	            // FROYO_-_2.2
	            handler = new FroyoMotionHandler(setCurrentPointerMethod);
	        }
    	}
    	else
    		handler = new CupcakeMotionHandler();

        return handler;
    }
    
    //
    // KeyHandlers
    //

    /**
     * Set to false to disable most keyboard input
     * @param usekeyboard Whether to use the keyboard
     */
    public static void setUseKeyboard(boolean usekeyboard) {
        USE_KEYBOARD = usekeyboard;
    }

    /**
     * The handlers read this static field on every event, so a change applies to the next Back key
     * press.
     */
    public static void setBackSoftKey(int keyCode)
    {
    	KEY_MENUBACK = keyCode;
    }

    /**
     * Like the Back code, this is read on every Menu key event.
     */
    public static void setMenuSoftKey(int keyCode)
    {
    	KEY_MENUOPEN = keyCode;
    }

    /**
     * From SDK 5 up, the handler also calls KeyEvent.startTracking on Menu presses; that method
     * exists only from that level.
     */
    public KeyHandler createKeyHandler() {
        KeyHandler handler = null;
        int sdkversion = Integer.parseInt(Build.VERSION.SDK);
        if (sdkversion < 5) {
            // CUPCAKE
            handler = new CupcakeKeyHandler();
        } else {
            // ECLAIR
            handler = new EclairKeyHandler();
        }
        return handler;
    }

    /**
     * Fixed answers to the MIDP capability queries; none of them depends on the device.
     */
    public boolean isDoubleBuffered() {
        return false;
    }

    public boolean hasPointerEvents() {
        return true;
    }

    public boolean hasPointerMotionEvents() {
        return true;
    }

    public boolean hasRepeatEvents() {
        return false;
    }

    protected abstract void paint(Graphics g);

    /**
     * No game-action mapping is provided: this method and getGameAction return 0 for every input.
     */
    public int getKeyCode(int gameAction) {
        return 0;
    }

    /**
     * Names are built from the raw code, so for example 82 gives "ANDROID_KEY_82".
     */
    public String getKeyName(int keyCode) {
        return "ANDROID_KEY_" + keyCode;
    }

    public int getGameAction(int keyCode) {
        return 0;
    }

    /**
     * Empty hooks for subclasses. The key and motion handlers call them with translated key codes
     * and buffer coordinates.
     */
    public void setFullScreenMode(boolean mode) { }
    protected void keyPressed(int keyCode) { }
    protected void keyRepeated(int keyCode) { }
    protected void keyReleased(int keyCode) { }
    protected void pointerPressed(int x, int y) { }
    protected void pointerReleased(int x, int y) { }
    protected void pointerDragged(int x, int y) { }

    public boolean trackBallMoved( float x, float y){
    	return false;
    }

    /**
     * Both repaint forms ignore the region. postInvalidate may be called from any thread and
     * schedules a full onDraw later, so painting is asynchronous.
     */
    public final void repaint(int x, int y, int width, int height) {
        postInvalidate();
    }

    public final void repaint() {
        postInvalidate();
    }

    /**
     * Nothing is flushed here; painting happens only when Android next calls onDraw.
     */
    public final void serviceRepaints() {
    }

    public void sizechanged(int w, int h) { }

    /**
     * showNotify and hideNotify are called by the focus worker on resume and pause, off the UI
     * thread.
     */
    public void showNotify() { }

    public void hideNotify() { }

    /**
     * These public wrappers let code outside a subclass inject presses and releases into the
     * protected key hooks.
     */
    public void publicKeyPressed(int keyCode) {
        keyPressed(keyCode);
    }

    public void publicKeyReleased(int keyCode) {
        keyReleased(keyCode);
    }

    @Override
    public void WindowFocusChanged(boolean hasWindowFocus) { }

    /**
     * Passes the canvas about to be drawn on to GLLib's SetAndroidCanvas, invoked without a
     * receiver, so that method must be static. The first call per instance looks it up on <package
     * of the subclass>.GLLib and caches it. If the lookup fails it is never retried, and later
     * calls do nothing. Invocation errors are ignored.
     */
    public void InitGLLib (android.graphics.Canvas can)
    {
    	if(SUPPORT_GLLIB_ANDROID_PLATFORM) {
	    	if (bIsGLLibInitialized == false) {
	    		bIsGLLibInitialized = true;
    			String sGateway = "GLLib";
	    		try {
	    				// Look up the GLLib class in the game's package
	    				Class c = getClass();
	    				String sPackageName = c.getPackage().getName();
	    				String sGLLibClassName = sPackageName + "." + sGateway;
						Class classGLLib = Class.forName(sGLLibClassName);

						// The parameter type is the runtime class of the canvas passed in, so
						// GLLib must declare exactly that class.
						mGLLibSetCanvas  = classGLLib.getDeclaredMethod("SetAndroidCanvas", can.getClass());
						if (mGLLibSetCanvas.isAccessible() == false) {
							mGLLibSetCanvas.setAccessible(true);
						}
						mGLLibSetCanvas.invoke(null, can);
	    			} 
					catch (Exception e) {
					}
	    	} 
	    	else if (mGLLibSetCanvas != null) {
	    		try {
					mGLLibSetCanvas.invoke(null, can);
				} catch (Exception e) {
				}
	    	}
    	}
    }
    
    /**
     * The motion handler is built on the first touch, so the reflective pointer lookup happens
     * then.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if( m_motionHandler == null ) m_motionHandler = createMotionHandler();
        return m_motionHandler.onTouchEvent(event);
    }

    /**
     * The key handler is likewise built on the first key event.
     */
    @Override
    public boolean onKeyEvent(KeyEvent event) {
    	if (m_keyHandler == null) m_keyHandler = createKeyHandler();
        return m_keyHandler.onKeyEvent(event);
    }

    /**
     * DO NOTHING
     */
    @Override
    protected void sizeChanged(int w, int h) { }

    /**
     * Draws nothing until a touch has created the motion handler.
     */
    private void debugTouchscreen( Graphics g )
    {
        if (m_motionHandler != null) m_motionHandler.debugTouchscreen( g );
    }

    /**
    *
    * KeyHandler Interface
    *
    */
    private interface KeyHandler {
        public boolean onKeyEvent(KeyEvent event);
    }

    //
    // MotionHandler Implementations
    //

    // Cupcake-1.5
    private class CupcakeMotionHandler implements MotionHandler {
        /**
         * Single-pointer routing, used below SDK 5 or when only one pointer is supported; only the
         * primary coordinates are read. Because the fields start at -1, a release before any press
         * is reported at -1, -1.
         */
        private float lastTouchedX = -1.0f;
        private float lastTouchedY = -1.0f;
        private int lastTouchedAction = -1;
        
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Maps screen to buffer by inverting the blit: divide by the scale, then subtract the
            // offset. Example: scale 2.0, TranslateX 50 and a touch at x=300 give 300/2 - 50 =
            // 100.
            float scaleEventX = ((event.getX() * 1.0f / Canvas.scaleX) - TranslateX);
            float scaleEventY = ((event.getY() * 1.0f / Canvas.scaleY) - TranslateY);
            // Other actions, such as cancel, are recorded for the debug overlay but not forwarded
            // to the game.
            lastTouchedAction = event.getAction();
            switch (lastTouchedAction) {
                case MotionEvent.ACTION_DOWN:
                    pointerPressed((int)scaleEventX,(int) scaleEventY);
                    lastTouchedX = scaleEventX;
                    lastTouchedY = scaleEventY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    pointerDragged((int)scaleEventX, (int)scaleEventY);
                    lastTouchedX = scaleEventX;
                    lastTouchedY = scaleEventY;
                    break;
                // The release uses the last press or drag position, not the up event's own
                // coordinates.
                case MotionEvent.ACTION_UP:
                	// without focus the release is reported at -1, -1
                	if (lastFocusAction)
                		pointerReleased((int)lastTouchedX, (int)lastTouchedY);
                	else
                		pointerReleased(-1, -1);
                    break;
            }
            // Every event is reported as consumed, whatever its action.
            return true;
        }

        @Override
        public void debugTouchscreen(Graphics g) {
            // Colours the marker by the last action (blue for down, red for up, green for move)
            // and draws a 20-pixel disc with a 2x2 centre dot inside a 22-pixel clip. It then
            // draws a striped 101x31 panel at the top left showing the coordinates, and finally
            // restores the caller's clip.
            switch( lastTouchedAction ) {
                case MotionEvent.ACTION_DOWN:
                    g.setColor( 0xFF );
                    break;
                case MotionEvent.ACTION_UP:
                    g.setColor( 0xFF0000 );
                    break;
                case MotionEvent.ACTION_MOVE:
                g.setColor( 0x00FF00);
                break;
            }
            // save old clip
            int oldClipX = g.getClipX();
            int oldClipY = g.getClipY();
            int oldClipW = g.getClipWidth();
            int oldClipH = g.getClipHeight();
            // set new clip
            g.setClip( (int)lastTouchedX - 11, (int)lastTouchedY - 11, 22, 22 );
            // fill arc
            g.fillArc( (int)lastTouchedX - 10, (int)lastTouchedY - 10, 20, 20, 0, 360 );
            g.setColor(0x000000);
            // draw center
            g.fillRect( (int)lastTouchedX - 1, (int)lastTouchedY - 1, 2, 2 );
            // restore old clip
            g.setClip( 0, 0, 101, 31 );
            // fill background
            for ( int i=0;i < 30;i+=2 ) {
                g.drawLine(0,i,100,i);
            }
            g.setColor(0xFFFFFF);
            // draw coordinates
            g.drawString( "TSX: " + lastTouchedX, 1, 1, 0 );
            g.drawString( "TSY: " + lastTouchedY, 1, 15, 0 );
            // restore old clip
            g.setClip( oldClipX, oldClipY, oldClipW, oldClipH );
        }
    }

    // Eclair-2.0
    private class EclairMotionHandler implements MotionHandler {
        /**
         * Last position and state per pointer id, allocated on the first event with NUM_POINTERS
         * entries, each starting released at -1, -1.
         */
        private float[] lastTouchedX;
        private float[] lastTouchedY;
        private int[] lastTouchedAction;
        
        /**
         * The Pointer_SetCurrentPointer method found by createMotionHandler. It is called before
         * every pointer callback, so the game's current pointer matches the id of the callback
         * that follows.
         */
        Method m_setPointerQuery;
        
        public EclairMotionHandler(Method setPointerQuery)
        {
        	m_setPointerQuery = setPointerQuery;
        }
        
        /**
         * Failures are swallowed, so the pointer callback still goes out even when the pointer
         * could not be selected.
         */
        public void setPointerId(int pointerId)
        {
        	try {
        		m_setPointerQuery.invoke(Canvas.this, new Integer(pointerId));
        	}
			catch (Exception e) 
			{				
			}
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (lastTouchedX == null) {
                lastTouchedX = new float[NUM_POINTERS];
                lastTouchedY = new float[NUM_POINTERS];
                lastTouchedAction = new int[NUM_POINTERS];
                for(int i=0; i<NUM_POINTERS; i++) {
                    lastTouchedX[i] = -1.0f;
                    lastTouchedY[i] = -1.0f;
                    lastTouchedAction[i] = MotionEvent.ACTION_UP;
                }
            }

            int action = event.getAction();
            // Decodes the packed action for levels below 8: the low byte is the action code and
            // the next byte is the index of the pointer that changed. Example: 0x0105 gives code 5
            // (ACTION_POINTER_DOWN) and index 1.
            int actionCode = action&0xFF;
            int actionIndex = (action&0xFF00)>>8;
            // The arrays are indexed by pointer id, not by pointer index, and ids at or above
            // NUM_POINTERS are skipped in every branch.
            int actionPointerId = event.getPointerId(actionIndex);
            int actionNumPointers = event.getPointerCount();
            float scaleEventX = ((event.getX(actionIndex) * 1.0f / Canvas.scaleX) - TranslateX);
            float scaleEventY = ((event.getY(actionIndex) * 1.0f / Canvas.scaleY) - TranslateY);

            switch (actionCode) {
                case MotionEvent.ACTION_DOWN:
                    if(actionPointerId < NUM_POINTERS) {
                        setPointerId(actionPointerId);
                        pointerPressed((int)scaleEventX, (int)scaleEventY);
                        lastTouchedX[actionPointerId] = scaleEventX;
                        lastTouchedY[actionPointerId] = scaleEventY;
                        lastTouchedAction[actionPointerId] = MotionEvent.ACTION_DOWN;
                    }
                    // When a first-down event carries several pointers, each other tracked pointer
                    // is pressed as well, so every one of them gets a press.
                    if( actionNumPointers > 1 ) {
                        for(int k=0;k<actionNumPointers;k++) {
                            if(k != actionIndex && event.getPointerId(k) < NUM_POINTERS) {
                                actionPointerId = event.getPointerId(k);
                                scaleEventX = ((event.getX(k) * 1.0f / Canvas.scaleX) - TranslateX);
                                scaleEventY = ((event.getY(k) * 1.0f / Canvas.scaleY) - TranslateY);
                                setPointerId(actionPointerId);
                                pointerPressed((int)scaleEventX, (int)scaleEventY);
                                lastTouchedX[actionPointerId] = scaleEventX;
                                lastTouchedY[actionPointerId] = scaleEventY;
                                lastTouchedAction[actionPointerId] = MotionEvent.ACTION_DOWN;
                            }
                        }
                    }
                	break;
                // The final up also releases every other pointer still held as down or moving, so
                // no tracked pointer stays pressed after the gesture ends.
                case MotionEvent.ACTION_UP:
                    if(actionPointerId < NUM_POINTERS) {
                        setPointerId(actionPointerId);
                        if (lastFocusAction)
                        	pointerReleased((int)lastTouchedX[actionPointerId], (int)lastTouchedY[actionPointerId]);
                        else
                        	pointerReleased(-1, -1);
                        lastTouchedAction[actionPointerId] = MotionEvent.ACTION_UP;
                    }
                    if( actionNumPointers > 1 ) {
                        // release every other pointer still down
                        for(int i=0; i<NUM_POINTERS; i++) {
                            if(i != actionPointerId && lastTouchedAction[i] != MotionEvent.ACTION_UP) {
                                setPointerId(i);
                                if (lastFocusAction)
                                	pointerReleased((int)lastTouchedX[i], (int)lastTouchedY[i]);
                                else
                                	pointerReleased(-1, -1);
                                lastTouchedAction[i] = MotionEvent.ACTION_UP;
                            }
                        }
                    }
                    break;
                // A new pointer is pressed, and every other tracked pointer gets a drag at its
                // current position.
                case MotionEvent.ACTION_POINTER_DOWN:
                    if(actionPointerId < NUM_POINTERS) {
                        setPointerId(actionPointerId);
                        pointerPressed((int)scaleEventX, (int)scaleEventY);
                        lastTouchedX[actionPointerId] = scaleEventX;
                        lastTouchedY[actionPointerId] = scaleEventY;
                        lastTouchedAction[actionPointerId] = MotionEvent.ACTION_DOWN;
                    }
                    for(int k=0;k<actionNumPointers;k++) {
                        if( k != actionIndex && event.getPointerId(k) < NUM_POINTERS) {
                            actionPointerId = event.getPointerId(k);
                            scaleEventX = ((event.getX(k) * 1.0f / Canvas.scaleX) - TranslateX);
                            scaleEventY = ((event.getY(k) * 1.0f / Canvas.scaleY) - TranslateY);
                            setPointerId(actionPointerId);
                            pointerDragged((int)scaleEventX, (int)scaleEventY);
                            lastTouchedX[actionPointerId] = scaleEventX;
                            lastTouchedY[actionPointerId] = scaleEventY;
                            lastTouchedAction[actionPointerId] = MotionEvent.ACTION_MOVE;
                        }
                    }
                    break;
                // The lifted pointer is released at its stored position, and the remaining
                // pointers are reported as drags at their current positions.
                case MotionEvent.ACTION_POINTER_UP:
                    if(actionPointerId < NUM_POINTERS) {
                        setPointerId(actionPointerId);
                        if (lastFocusAction)
                        	pointerReleased((int)lastTouchedX[actionPointerId], (int)lastTouchedY[actionPointerId]);
                        else
                        	pointerReleased(-1, -1);
                        lastTouchedAction[actionPointerId] = MotionEvent.ACTION_UP;
                    }
                    for(int k=0;k<actionNumPointers;k++) {
                        if( k != actionIndex && event.getPointerId(k) < NUM_POINTERS) {
                            actionPointerId = event.getPointerId(k);
                            scaleEventX = ((event.getX(k) * 1.0f / Canvas.scaleX) - TranslateX);
                            scaleEventY = ((event.getY(k) * 1.0f / Canvas.scaleY) - TranslateY);
                            setPointerId(actionPointerId);
                            pointerDragged((int)scaleEventX, (int)scaleEventY);
                            lastTouchedX[actionPointerId] = scaleEventX;
                            lastTouchedY[actionPointerId] = scaleEventY;
                            lastTouchedAction[actionPointerId] = MotionEvent.ACTION_MOVE;
                        }
                    }
                    break;
                // A move event carries every pointer, so each tracked one is dragged; for moves
                // the packed index is 0, so actionIndex names the first pointer.
                case MotionEvent.ACTION_MOVE:
                    if(actionPointerId < NUM_POINTERS) {
                        setPointerId(actionPointerId);
                        pointerDragged((int)scaleEventX, (int)scaleEventY);
                        lastTouchedX[actionPointerId] = scaleEventX;
                        lastTouchedY[actionPointerId] = scaleEventY;
                        lastTouchedAction[actionPointerId] = MotionEvent.ACTION_MOVE;
                    }
                    for(int k=0;k<actionNumPointers;k++) {
                        if( k != actionIndex && event.getPointerId(k) < NUM_POINTERS) {
                            actionPointerId = event.getPointerId(k);
                            scaleEventX = ((event.getX(k) * 1.0f / Canvas.scaleX) - TranslateX);
                            scaleEventY = ((event.getY(k) * 1.0f / Canvas.scaleY) - TranslateY);
                            setPointerId(actionPointerId);
                            pointerDragged((int)scaleEventX, (int)scaleEventY);
                            lastTouchedX[actionPointerId] = scaleEventX;
                            lastTouchedY[actionPointerId] = scaleEventY;
                            lastTouchedAction[actionPointerId] = MotionEvent.ACTION_MOVE;
                        }
                    }
                    break;
            }
            return true;
        }
        
        @Override
        public void debugTouchscreen(Graphics g) {
            // Only pointer id 0 is shown, and nothing is drawn before the first event.
            if( lastTouchedX == null ) return;
            switch( lastTouchedAction[0] ) {
                case MotionEvent.ACTION_DOWN:
                    g.setColor( 0xFF );
                    break;
                case MotionEvent.ACTION_UP:
                    g.setColor( 0xFF0000 );
                    break;
                case MotionEvent.ACTION_MOVE:
                    g.setColor( 0x00FF00);
                    break;
            }
            // save old clip
            int oldClipX = g.getClipX();
            int oldClipY = g.getClipY();
            int oldClipW = g.getClipWidth();
            int oldClipH = g.getClipHeight();
            // set new clip
            g.setClip( (int)lastTouchedX[0] - 11, (int)lastTouchedY[0] - 11, 22, 22 );
            // fill arc
            g.fillArc( (int)lastTouchedX[0] - 10, (int)lastTouchedY[0] - 10, 20, 20, 0, 360 );
            g.setColor(0x000000);
            // draw center
            g.fillRect( (int)lastTouchedX[0] - 1, (int)lastTouchedY[0] - 1, 2, 2 );
            // restore old clip
            g.setClip( 0, 0, 101, 31 );
            // fill background
            for ( int i=0;i < 30;i+=2 ) {
                g.drawLine(0,i,100,i);
            }
            g.setColor(0xFFFFFF);
            // draw coordinates
            g.drawString( "TSX: " + lastTouchedX[0], 1, 1, 0 );
            g.drawString( "TSY: " + lastTouchedY[0], 1, 15, 0 );
            // restore old clip
            g.setClip( oldClipX, oldClipY, oldClipW, oldClipH );
        }
    }

    // Froyo-2.2
    private class FroyoMotionHandler implements MotionHandler {
        /**
         * Follows the same routing as the Eclair handler, but decodes the action through the
         * level-8 accessors and also handles ACTION_CANCEL.
         */
        private float[] lastTouchedX;
        private float[] lastTouchedY;
        private int[] lastTouchedAction;
        
        Method m_setPointerQuery;
        
        public FroyoMotionHandler(Method setPointerQuery)
        {
        	m_setPointerQuery = setPointerQuery;
        }
        
        public void setPointerId(int pointerId)
        {
        	try 
        	{
        		m_setPointerQuery.invoke(Canvas.this, new Integer(pointerId));
        	}
			catch (Exception e) 
			{				
			}
        }

        // every pointer starts in the released state
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (lastTouchedX == null) {
                lastTouchedX = new float[NUM_POINTERS];
                lastTouchedY = new float[NUM_POINTERS];
                lastTouchedAction = new int[NUM_POINTERS];
                for(int i=0; i<NUM_POINTERS; i++) {
                    lastTouchedX[i] = -1.0f;
                    lastTouchedY[i] = -1.0f;
                    lastTouchedAction[i] = MotionEvent.ACTION_UP;
                }
            }

            // These calls give the same code and index that the Eclair handler extracts by masking
            // and shifting.
            int action = event.getActionMasked();
            int actionIndex = event.getActionIndex();
            int actionPointerId = event.getPointerId(actionIndex);
            int actionNumPointers = event.getPointerCount();
            float scaleEventX = ((event.getX(actionIndex) * 1.0f / Canvas.scaleX) - TranslateX);
            float scaleEventY = ((event.getY(actionIndex) * 1.0f / Canvas.scaleY) - TranslateY);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if(actionPointerId < NUM_POINTERS) {
                        setPointerId(actionPointerId);
                        pointerPressed((int)scaleEventX, (int)scaleEventY);
                        lastTouchedX[actionPointerId] = scaleEventX;
                        lastTouchedY[actionPointerId] = scaleEventY;
                        lastTouchedAction[actionPointerId] = MotionEvent.ACTION_DOWN;
                    }
                    if( actionNumPointers > 1 ) {
                        for(int k=0;k<actionNumPointers;k++) {
                            if(k != actionIndex && event.getPointerId(k) < NUM_POINTERS) {
                                actionPointerId = event.getPointerId(k);
                                scaleEventX = ((event.getX(k) * 1.0f / Canvas.scaleX) - TranslateX);
                                scaleEventY = ((event.getY(k) * 1.0f / Canvas.scaleY) - TranslateY);
                                setPointerId(actionPointerId);
                                pointerPressed((int)scaleEventX, (int)scaleEventY);
                                lastTouchedX[actionPointerId] = scaleEventX;
                                lastTouchedY[actionPointerId] = scaleEventY;
                                lastTouchedAction[actionPointerId] = MotionEvent.ACTION_DOWN;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if(actionPointerId < NUM_POINTERS) {
                        setPointerId(actionPointerId);
                    	if(lastFocusAction)
            	            pointerReleased((int)lastTouchedX[actionPointerId], (int)lastTouchedY[actionPointerId]);
                    	else
                    		pointerReleased(-1, -1);
                        lastTouchedAction[actionPointerId] = MotionEvent.ACTION_UP;
                    }
                    if( actionNumPointers > 1 ) {
                        // release every other pointer still down
                        for(int i=0; i<NUM_POINTERS; i++) {
                            if(i != actionPointerId && lastTouchedAction[i] != MotionEvent.ACTION_UP) {
                                setPointerId(i);
                                if(lastFocusAction)
                                    pointerReleased((int)lastTouchedX[i], (int)lastTouchedY[i]);
                                else
                                    pointerReleased(-1, -1);
                                lastTouchedAction[i] = MotionEvent.ACTION_UP;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if(actionPointerId < NUM_POINTERS) {
                        setPointerId(actionPointerId);
                        pointerPressed((int)scaleEventX, (int)scaleEventY);
                        lastTouchedX[actionPointerId] = scaleEventX;
                        lastTouchedY[actionPointerId] = scaleEventY;
                        lastTouchedAction[actionPointerId] = MotionEvent.ACTION_DOWN;
                    }
                    for(int k=0;k<actionNumPointers;k++) {
                        if( k != actionIndex && event.getPointerId(k) < NUM_POINTERS) {
                            actionPointerId = event.getPointerId(k);
                            scaleEventX = ((event.getX(k) * 1.0f / Canvas.scaleX) - TranslateX);
                            scaleEventY = ((event.getY(k) * 1.0f / Canvas.scaleY) - TranslateY);
                            setPointerId(actionPointerId);
                            pointerDragged((int)scaleEventX, (int)scaleEventY);
                            lastTouchedX[actionPointerId] = scaleEventX;
                            lastTouchedY[actionPointerId] = scaleEventY;
                            lastTouchedAction[actionPointerId] = MotionEvent.ACTION_MOVE;
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    if(actionPointerId < NUM_POINTERS) {
                        setPointerId(actionPointerId);
                    	if(lastFocusAction)
            	            pointerReleased((int)lastTouchedX[actionPointerId], (int)lastTouchedY[actionPointerId]);
                    	else
                    		pointerReleased(-1, -1);
                        lastTouchedAction[actionPointerId] = MotionEvent.ACTION_UP;
                    }
                    for(int k=0;k<actionNumPointers;k++) {
                        if( k != actionIndex && event.getPointerId(k) < NUM_POINTERS) {
                            actionPointerId = event.getPointerId(k);
                            scaleEventX = ((event.getX(k) * 1.0f / Canvas.scaleX) - TranslateX);
                            scaleEventY = ((event.getY(k) * 1.0f / Canvas.scaleY) - TranslateY);
                            setPointerId(actionPointerId);
                            pointerDragged((int)scaleEventX, (int)scaleEventY);
                            lastTouchedX[actionPointerId] = scaleEventX;
                            lastTouchedY[actionPointerId] = scaleEventY;
                            lastTouchedAction[actionPointerId] = MotionEvent.ACTION_MOVE;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(actionPointerId < NUM_POINTERS) {
                        setPointerId(actionPointerId);
                        pointerDragged((int)scaleEventX, (int)scaleEventY);
                        lastTouchedX[actionPointerId] = scaleEventX;
                        lastTouchedY[actionPointerId] = scaleEventY;
                        lastTouchedAction[actionPointerId] = MotionEvent.ACTION_MOVE;
                    }
                    if( actionNumPointers > 1 ) {
                        for(int k=0;k<actionNumPointers;k++) {
                            if( k != actionIndex && event.getPointerId(k) < NUM_POINTERS) {
                                actionPointerId = event.getPointerId(k);
                                scaleEventX = ((event.getX(k) * 1.0f / Canvas.scaleX) - TranslateX);
                                scaleEventY = ((event.getY(k) * 1.0f / Canvas.scaleY) - TranslateY);
                                setPointerId(actionPointerId);
                                pointerDragged((int)scaleEventX, (int)scaleEventY);
                                lastTouchedX[actionPointerId] = scaleEventX;
                                lastTouchedY[actionPointerId] = scaleEventY;
                                lastTouchedAction[actionPointerId] = MotionEvent.ACTION_MOVE;
                            }
                        }
                    }
                    break;
                // A cancel releases at -1, -1 regardless of focus, and every other pointer still
                // held is released the same way.
                case MotionEvent.ACTION_CANCEL:
                    if(actionPointerId < NUM_POINTERS) {
                        setPointerId(actionPointerId);
                        pointerReleased(-1,-1);
                        lastTouchedAction[actionPointerId] = MotionEvent.ACTION_UP;
                    }
                    if( actionNumPointers > 1 ) {
                        for(int i=0; i<NUM_POINTERS; i++) {
                            if(i != actionPointerId && lastTouchedAction[i] != MotionEvent.ACTION_UP) {
                            	setPointerId(i);
                                pointerReleased(-1,-1);
                                lastTouchedAction[i] = MotionEvent.ACTION_UP;
                            }
                        }
                    }
                    // a cancelled gesture is reported as not handled
                	return false;
            }
            return true;
        }

        @Override
        public void debugTouchscreen(Graphics g) {
            // As in the Eclair overlay, only pointer id 0 is drawn.
            if( lastTouchedX == null ) return;
            switch( lastTouchedAction[0] ) {
                case MotionEvent.ACTION_DOWN:
                    g.setColor( 0xFF );
                    break;
                case MotionEvent.ACTION_UP:
                    g.setColor( 0xFF0000 );
                    break;
                case MotionEvent.ACTION_MOVE:
                    g.setColor( 0x00FF00);
                    break;
            }
            // save old clip
            int oldClipX = g.getClipX();
            int oldClipY = g.getClipY();
            int oldClipW = g.getClipWidth();
            int oldClipH = g.getClipHeight();
            // set new clip
            g.setClip( (int)lastTouchedX[0] - 11, (int)lastTouchedY[0] - 11, 22, 22 );
            // fill arc
            g.fillArc( (int)lastTouchedX[0] - 10, (int)lastTouchedY[0] - 10, 20, 20, 0, 360 );
            g.setColor(0x000000);
            // draw center
            g.fillRect( (int)lastTouchedX[0] - 1, (int)lastTouchedY[0] - 1, 2, 2 );
            // restore old clip
            g.setClip( 0, 0, 101, 31 );
            // fill background
            for ( int i=0;i < 30;i+=2 ) {
                g.drawLine(0,i,100,i);
            }
            g.setColor(0xFFFFFF);
            // draw coordinates
            g.drawString( "TSX: " + lastTouchedX[0], 1, 1, 0 );
            g.drawString( "TSY: " + lastTouchedY[0], 1, 15, 0 );
            // restore old clip
            g.setClip( oldClipX, oldClipY, oldClipW, oldClipH );
        }
    }

    //
    //  KeyHandler Implementations
    //

    // Cupcake-1.5
    private class CupcakeKeyHandler implements KeyHandler {
        /**
         * Menu maps to KEY_MENUOPEN and Back to KEY_MENUBACK, and both are consumed. Any other key
         * reaches the game with its Android code only when USE_KEYBOARD is on, and is returned as
         * unconsumed. A down with repeat count 0 is a press and later repeats are keyRepeated;
         * other actions, such as ACTION_MULTIPLE, are ignored.
         */
        @Override
        public boolean onKeyEvent(KeyEvent event) {
            boolean consumed = true;
            int keyCode = event.getKeyCode();
            // Android Menu key opens the game menu
            if(keyCode == KeyEvent.KEYCODE_MENU) {
                int action = event.getAction();
                if (action == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) {
                        Canvas.this.keyPressed(Canvas.KEY_MENUOPEN);
                    } else {
                        Canvas.this.keyRepeated(Canvas.KEY_MENUOPEN);
                    }
                } else if (action == KeyEvent.ACTION_UP) {
                    Canvas.this.keyReleased(Canvas.KEY_MENUOPEN);
                }
            }
            // Android Back key is mapped to the back soft key
            else if(keyCode == KeyEvent.KEYCODE_BACK) {
                int action = event.getAction();
                if (action == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) {
                        Canvas.this.keyPressed(Canvas.KEY_MENUBACK);
                    } else {
                        Canvas.this.keyRepeated(Canvas.KEY_MENUBACK);
                    }
                } else if (action == KeyEvent.ACTION_UP) {
                    Canvas.this.keyReleased(Canvas.KEY_MENUBACK);
                }
            } else {
                if (Canvas.USE_KEYBOARD) {
                    int action = event.getAction();
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (event.getRepeatCount() == 0) {
                            Canvas.this.keyPressed(keyCode);
                        } else {
                            Canvas.this.keyRepeated(keyCode);
                        }
                    } else if (action == KeyEvent.ACTION_UP) {
                        Canvas.this.keyReleased(keyCode);
                    }
                }
                // other keys are passed on to the system as well
                consumed = false;
            }
            return consumed;
        }
    }

    // Eclair-2.0
    private class EclairKeyHandler implements KeyHandler {
        /**
         * Uses the same key mapping as the handler for levels below 5, plus long-press tracking
         * for Menu.
         */
        @Override
        public boolean onKeyEvent(KeyEvent event) {
            boolean consumed = true;
            int keyCode = event.getKeyCode();
            // Android Menu key opens the game menu
            if(keyCode == KeyEvent.KEYCODE_MENU) {
                int action = event.getAction();
                if (action == KeyEvent.ACTION_DOWN) {
                    // startTracking on the down lets the framework follow this Menu press for
                    // long-press reporting; it is called on repeated downs too.
                    event.startTracking();
                    if (event.getRepeatCount() == 0) {
                        Canvas.this.keyPressed(Canvas.KEY_MENUOPEN);
                    } else {
                        Canvas.this.keyRepeated(Canvas.KEY_MENUOPEN);
                    }
                } else if (action == KeyEvent.ACTION_UP) {
                    Canvas.this.keyReleased(Canvas.KEY_MENUOPEN);
                }
            }
            // Android Back key is mapped to the back soft key
            else if(keyCode == KeyEvent.KEYCODE_BACK) {
                int action = event.getAction();
                if (action == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) {
                        Canvas.this.keyPressed(Canvas.KEY_MENUBACK);
                    } else {
                        Canvas.this.keyRepeated(Canvas.KEY_MENUBACK);
                    }
                } else if (action == KeyEvent.ACTION_UP) {
                    Canvas.this.keyReleased(Canvas.KEY_MENUBACK);
                }
            } else {
                if (Canvas.USE_KEYBOARD) {
                    int action = event.getAction();
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (event.getRepeatCount() == 0) {
                            Canvas.this.keyPressed(keyCode);
                        } else {
                            Canvas.this.keyRepeated(keyCode);
                        }
                    } else if (action == KeyEvent.ACTION_UP) {
                        Canvas.this.keyReleased(keyCode);
                    }
                }
                // other keys are passed on to the system as well
                consumed = false;
            }
            return consumed;
        }
    }
}
