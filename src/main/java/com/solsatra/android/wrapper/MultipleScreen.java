/*
 * Picks which game activity of this package to launch, and how its fixed-size canvas is scaled and
 * centred on the device screen, then starts that activity. The constructor stores the host
 * activity, the scale tolerance and the match lists in static fields, and main must run after it.
 * main measures the screen into PHONE_W and PHONE_H, fills GameInfos, asks GetGame for an index
 * and hands that entry to StartGame. GetGameModule tries three passes in order: a module that
 * fills the screen at its own aspect ratio, then the auto-align tables or a computed canvas for
 * the 800x480 module, then the module that leaves the least unused area. Each pass writes its
 * scale, offset and canvas size into the GameInfo objects themselves, and StartGame copies those
 * fields into MIDlet and Canvas before launching.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * All state is static, so every caller shares one set of screen values, and a second constructor
 * call overwrites what the first one stored.
 */
public class MultipleScreen {
    /**
     * Host activity set by the constructor; getInchDevices and getNavigationBarHeight call methods
     * on it and throw while it is null, while StartGame checks it and does nothing.
     */
    static Activity m_sInstance;
    /**
     * Largest gap allowed between ScaleW and ScaleH before setTo and setToLogicalResolution force
     * both to the smaller one; with 0.01, scales 1.4988 and 1.5 are kept as they are. The
     * constructor replaces this value.
     */
    static float SCALE_DIFFERENCE = 0.01f;
    /**
     * Size, in either orientation, that a module must have for GetGameModule to use it for
     * auto-align.
     */
    static int baseWidth = 800;
    static int baseHeight = 480;
    /**
     * Native size given to the single GameInfo that main creates when MIDlet.m_use_multiple_jar is
     * false.
     */
    public static int SCREEN_BASE_WIDTH = 800;
    public static int SCREEN_BASE_HEIGHT = 480;
    /**
     * Class name appended after a dot to STR_APP_PACKAGE to name the single game's activity.
     */
    public static String START_MAIN_CLASS = "";
    /**
     * Package whose activities getAllActivities queries and whose name getAtivityName searches
     * for; set by the constructor.
     */
    static String STR_APP_PACKAGE;
    /**
     * Column indexes into each auto-align table row: device width and height in columns 0 and 1,
     * canvas width and height in 2 and 3, then a scale and two offsets in 4 to 6.
     */
    final static int SOURCE_WIDTH_INDEX = 2;
    final static int SOURCE_HEIGHT_INDEX = 3;
    final static int SCALE_INDEX = 4;
    final static int TRANSLATE_X = 5;
    final static int TRANSLATE_Y = 6;
    final static int DEVICE_WIDTH_INDEX = 0;
    final static int DEVICE_HEIGHT_INDEX = 1;

    /**
     * Rows are found by exact device width and height, landscape with the long side first, and a
     * hit gives the canvas size in columns 2 and 3. All but two rows keep a canvas height of 480
     * and vary the width; for example 1280x720 maps to 854x480.
     */
    static float Single_axis_auto_align_LANDSCAPE[][] = { {640, 480, 800, 480, 0.80f, 0, 0},
                                                        {782, 480, 800, 491, 0.98f, 0, 0},
                                                        {791, 480, 800, 485, 0.99f, 0, 0},
                                                        {800, 480, 800, 480, 1.00f, 0, 0},
                                                        {854, 480, 854, 480, 1.00f, 0, 0},
                                                        {896, 540, 800, 480, 1.12f, 0, 0},
                                                        {897, 540, 800, 480, 1.12f, 0, 0},
                                                        {960, 540, 854, 480, 1.13f, 0, 0},
                                                        {960, 640, 800, 480, 1.20f, 0, 0},
                                                        {1024, 552, 854, 480, 1.15f, 0, 0},
                                                        {1024, 580, 847, 480, 1.21f, 0, 0},
                                                        {1024, 600, 820, 480, 1.25f, 0, 0},
                                                        {1024, 672, 800, 480, 1.28f, 0, 0},
                                                        {1024, 720, 800, 480, 1.28f, 0, 0},
                                                        {1024, 768, 800, 480, 1.28f, 0, 0},
                                                        {1196, 720, 800, 480, 1.50f, 0, 0},
                                                        {1196, 768, 800, 480, 1.50f, 0, 0},
                                                        {1196, 800, 800, 480, 1.50f, 0, 0},
                                                        {1202, 720, 800, 480, 1.50f, 0, 0},
                                                        {1216, 800, 800, 480, 1.52f, 0, 0},
                                                        {1217, 720, 812, 480, 1.50f, 0, 0},
                                                        {1280, 720, 854, 480, 1.50f, 0, 0},
                                                        {1280, 736, 835, 480, 1.54f, 0, 0},
                                                        {1280, 752, 817, 480, 1.57f, 0, 0},
                                                        {1280, 768, 800, 480, 1.60f, 0, 0},
                                                        {1280, 800, 800, 480, 1.60f, 0, 0},
                                                        {1280, 960, 800, 480, 1.60f, 0, 0},
                                                        {1440, 816, 847, 480, 1.70f, 0, 0},
                                                        {1440, 828, 833, 480, 1.73f, 0, 0},
                                                        {1440, 900, 800, 480, 1.80f, 0, 0},
                                                        {1794, 1080, 800, 480, 2.25f, 0, 0},
                                                        {1800, 1080, 800, 480, 2.25f, 0, 0},
                                                        {1836, 1080, 817, 480, 2.25f, 0, 0},
                                                        {1920, 1080, 854, 480, 2.25f, 0, 0},
                                                        {1920, 1104, 835, 480, 2.30f, 0, 0},
                                                        {1920, 1128, 817, 480, 2.35f, 0, 0},
                                                        {1920, 1152, 800, 480, 2.40f, 0, 0},
                                                        {1920, 1196, 800, 480, 2.40f, 0, 0},
                                                        {1920, 1200, 800, 480, 2.40f, 0, 0},
                                                        {1920, 1280, 800, 480, 2.40f, 0, 0},
                                                        {2048, 1536, 800, 480, 2.56f, 0, 0},
                                                        {2392, 1440, 800, 480, 3.00f, 0, 0},
                                                        {2560, 1440, 854, 480, 3.00f, 0, 0},
                                                        {2560, 1504, 817, 480, 3.14f, 0, 0},
                                                        {2560, 1532, 800, 480, 3.20f, 0, 0},
                                                        {2560, 1600, 800, 480, 3.20f, 0, 0},

    };
    /**
     * Same layout and exact-match lookup as the single-axis table, but canvases may grow on both
     * axes; for example 1280x800 maps to 888x555 here instead of 800x480. Rows are not sorted, and
     * the linear scan does not need them to be.
     */
    static float Multiple_axis_auto_align_LANDSCAPE[][] = { {640, 480, 800, 600, 0.80f, 0, 0},
                                                        {782, 480, 800, 491, 0.98f, 0, 0},
                                                        {800, 480, 800, 480, 1.00f, 0, 0},
                                                        {854, 480, 854, 480, 1.00f, 0, 0},
                                                        {791, 480, 800, 485, 0.99f, 0, 0},
                                                        {896, 540, 800, 480, 1.12f, 0, 0},
                                                        {897, 540, 800, 480, 1.12f, 0, 0},
                                                        {960, 540, 888, 500, 1.08f, 0, 0},
                                                        {960, 640, 882, 588, 1.09f, 0, 0},
                                                        {1024, 552, 888, 480, 1.15f, 0, 0},
                                                        {1024, 580, 847, 480, 1.21f, 0, 0},
                                                        {1024, 600, 820, 480, 1.25f, 0, 0},
                                                        {1024, 672, 883, 580, 1.16f, 0, 0},
                                                        {1024, 720, 853, 600, 1.20f, 0, 0},
                                                        {1024, 768, 800, 600, 1.28f, 0, 0},
                                                        {1196, 720, 800, 480, 1.50f, 0, 0},
                                                        {1196, 768, 886, 570, 1.35f, 0, 0},
                                                        {1196, 800, 886, 594, 1.35f, 0, 0},
                                                        {1202, 720, 800, 480, 1.51f, 0, 0},
                                                        {1216, 800, 888, 584, 1.37f, 0, 0},
                                                        {1217, 720, 812, 480, 1.521f, 0, 0},
                                                        {1280, 720, 853, 480, 1.50f, 0, 0},
                                                        {1280, 736, 835, 480, 1.54f, 0, 0},
                                                        {1280, 752, 817, 480, 1.57f, 0, 0},
                                                        {1280, 768, 800, 480, 1.60f, 0, 0},
                                                        {1280, 800, 888, 555, 1.44f, 0, 0},
                                                        {1280, 960, 800, 600, 1.60f, 0, 0},
                                                        {1440, 816, 847, 480, 1.70f, 0, 0},
                                                        {1440, 828, 833, 480, 1.73f, 0, 0},
                                                        {1440, 900, 884, 553, 1.63f, 0, 0},
                                                        {1794, 1080, 800, 480, 2.25f, 0, 0},
                                                        {1800, 1080, 800, 480, 2.25f, 0, 0},
                                                        {1836, 1080, 817, 480, 2.25f, 0, 0},
                                                        {1920, 1080, 853, 480, 2.25f, 0, 0},
                                                        {1920, 1104, 835, 480, 2.30f, 0, 0},
                                                        {1920, 1128, 885, 590, 2.17f, 0, 0},
                                                        {1920, 1152, 800, 480, 2.40f, 0, 0},
                                                        {1920, 1196, 885, 553, 2.17f, 0, 0},
                                                        {1920, 1200, 885, 553, 2.17f, 0, 0},
                                                        {2048, 1536, 800, 600, 2.56f, 0, 0},
                                                        {2392, 1440, 800, 480, 3.00f, 0, 0},
                                                        {2560, 1440, 854, 480, 3.00f, 0, 0},
                                                        {2560, 1504, 817, 480, 3.14f, 0, 0},
                                                        {2560, 1532, 800, 480, 3.20f, 0, 0},
                                                        {2560, 1600, 886, 554, 2.89f, 0, 0},

    };
    /**
     * Portrait counterpart, keyed by device width then height with the short side first; the
     * canvas width is 480 in all but one row, so 720x1280 maps to 480x854.
     */
    static float Single_axis_auto_align_PORTRAIT[][] = { {480, 640, 480, 800, 0.80f, 0, 0},
                                                        {480, 782, 491, 800, 0.98f, 0, 0},
                                                        {480, 800, 480, 800, 1.00f, 0, 0},
                                                        {480, 854, 480, 854, 1.00f, 0, 0},
                                                        {540, 888, 480, 800, 1.11f, 0, 0},
                                                        {540, 896, 480, 800, 1.12f, 0, 0},
                                                        {540, 897, 480, 854, 1.12f, 0, 0},
                                                        {540, 960, 480, 854, 1.13f, 0, 0},
                                                        {552, 1024, 480, 854, 1.15f, 0, 0},
                                                        {580, 1024, 480, 847, 1.21f, 0, 0},
                                                        {600, 976, 480, 800, 1.22f, 0, 0},
                                                        {600, 1004, 480, 804, 1.25f, 0, 0},
                                                        {600, 1024, 480, 820, 1.25f, 0, 0},
                                                        {640, 960, 480, 800, 1.20f, 0, 0},
                                                        {672, 1024, 480, 800, 1.28f, 0, 0},
                                                        {720, 1184, 480, 800, 1.48f, 0, 0},
                                                        {720, 1196, 480, 800, 1.50f, 0, 0},
                                                        {720, 1024, 480, 800, 1.28f, 0, 0},
                                                        {720, 1202, 480, 800, 1.50f, 0, 0},
                                                        {720, 1208, 480, 806, 1.50f, 0, 0},
                                                        {720, 1217, 480, 812, 1.50f, 0, 0},
                                                        {720, 1280, 480, 854, 1.50f, 0, 0},
                                                        {736, 1280, 480, 835, 1.54f, 0, 0},
                                                        {752, 1280, 480, 817, 1.57f, 0, 0},
                                                        {768, 976, 480, 800, 1.22f, 0, 0},
                                                        {768, 1024, 480, 800, 1.28f, 0, 0},
                                                        {768, 1184, 480, 800, 1.48f, 0, 0},
                                                        {768, 1196, 480, 800, 1.50f, 0, 0},
                                                        {768, 1280, 480, 800, 1.60f, 0, 0},
                                                        {800, 1205, 480, 800, 1.51f, 0, 0},
                                                        {800, 1216, 480, 800, 1.52f, 0, 0},
                                                        {800, 1232, 480, 800, 1.54f, 0, 0},
                                                        {800, 1280, 480, 800, 1.60f, 0, 0},
                                                        {816, 1440, 480, 847, 1.70f, 0, 0},
                                                        {828, 1440, 480, 833, 1.73f, 0, 0},
                                                        {900, 1356, 480, 800, 1.70f, 0, 0},
                                                        {900, 1368, 480, 800, 1.71f, 0, 0},
                                                        {900, 1440, 480, 800, 1.80f, 0, 0},
                                                        {960, 1280, 480, 800, 1.60f, 0, 0},
                                                        {1080, 1776, 480, 800, 2.22f, 0, 0},
                                                        {1080, 1794, 480, 800, 2.25f, 0, 0},
                                                        {1080, 1800, 480, 800, 2.25f, 0, 0},
                                                        {1080, 1824, 480, 811, 2.25f, 0, 0},
                                                        {1080, 1836, 480, 817, 2.25f, 0, 0},
                                                        {1080, 1920, 480, 854, 2.25f, 0, 0},
                                                        {1104, 1920, 480, 835, 2.30f, 0, 0},
                                                        {1128, 1920, 480, 817, 2.35f, 0, 0},
                                                        {1152, 1920, 480, 800, 2.40f, 0, 0},
                                                        {1196, 1920, 480, 800, 2.40f, 0, 0},
                                                        {1200, 1824, 480, 800, 2.28f, 0, 0},
                                                        {1200, 1848, 480, 800, 2.31f, 0, 0},
                                                        {1200, 1920, 480, 800, 2.40f, 0, 0},
                                                        {1280, 1836, 480, 800, 2.30f, 0, 0},
                                                        {1440, 2392, 480, 800, 3.00f, 0, 0},
                                                        {1440, 2560, 480, 854, 3.00f, 0, 0},
                                                        {1504, 2560, 480, 800, 3.14f, 0, 0},
                                                        {1532, 2560, 480, 800, 3.20f, 0, 0},
                                                        {1600, 2464, 480, 800, 3.08f, 0, 0},
                                                        {1600, 2560, 480, 800, 3.20f, 0, 0},

    };

    /**
     * Portrait counterpart of the multiple-axis table; rows are unordered, and canvas widths reach
     * up to 630, as in 768x976 mapping to 630x800.
     */
    static float Multiple_axis_auto_align_PORTRAIT[][] = { {480, 782, 490, 800, 0.98f, 0, 0},
                                                       {480, 800, 480, 800, 1.00f, 0, 0},
                                                       {480, 854, 480, 854, 1.00f, 0, 0},
                                                       {540, 888, 540, 888, 1.00f, 0, 0},
                                                       {540, 896, 480, 800, 1.13f, 0, 0},
                                                       {540, 960, 500, 888, 1.08f, 0, 0},
                                                       {600, 1004, 480, 803, 1.25f, 0, 0},
                                                       {600, 1024, 480, 820, 1.25f, 0, 0},
                                                       {720, 1202, 480, 800, 1.51f, 0, 0},
                                                       {720, 1208, 480, 806, 1.50f, 0, 0},
                                                       {720, 1280, 480, 853, 1.50f, 0, 0},
                                                       {768, 1280, 480, 800, 1.60f, 0, 0},
                                                       {960, 1280, 600, 800, 1.60f, 0, 0},
                                                       {900, 1440, 553, 884, 1.63f, 0, 0},
                                                       {1080, 1800, 480, 800, 2.25f, 0, 0},
                                                       {1080, 1824, 480, 811, 2.25f, 0, 0},
                                                       {1080, 1920, 480, 853, 2.25f, 0, 0},
                                                       {1152, 1920, 480, 800, 2.40f, 0, 0},
                                                       {480, 640, 600, 800, 0.80f, 0, 0},
                                                       {480, 791, 485, 800, 0.99f, 0, 0},
                                                       {600, 976, 546, 888, 1.10f, 0, 0},
                                                       {640, 960, 592, 888, 1.08f, 0, 0},
                                                       {672, 1024, 583, 888, 1.15f, 0, 0},
                                                       {720, 1184, 540, 888, 1.33f, 0, 0},
                                                       {720, 1217, 480, 812, 1.521f, 0, 0},
                                                       {768, 976, 630, 800, 1.22f, 0, 0},
                                                       {768, 1024, 600, 800, 1.28f, 0, 0},
                                                       {768, 1184, 574, 888, 1.34f, 0, 0},
                                                       {800, 1216, 584, 888, 1.37f, 0, 0},
                                                       {800, 1205, 589, 888, 1.36f, 0, 0},
                                                       {800, 1232, 576, 888, 1.39f, 0, 0},
                                                       {800, 1280, 555, 888, 1.44f, 0, 0},
                                                       {900, 1356, 589, 887, 1.53f, 0, 0},
                                                       {900, 1368, 585, 888, 1.54f, 0, 0},
                                                       {1080, 1776, 540, 888, 2.00f, 0, 0},
                                                       {1200, 1824, 586, 888, 2.05f, 0, 0},
                                                       {1200, 1848, 577, 888, 2.08f, 0, 0},
                                                       {1200, 1920, 553, 885, 2.17f, 0, 0},
                                                       {1280, 1920, 590, 885, 2.17f, 0, 0},
                                                       {1280, 1836, 598, 858, 2.14f, 0, 0},
                                                       {1440, 2392, 480, 800, 3.00f, 0, 0},
                                                       {1440, 2560, 480, 854, 3.00f, 0, 0},
                                                       {1532, 2560, 480, 800, 3.20f, 0, 0},
                                                       {1600, 2464, 576, 887, 2.78f, 0, 0},
                                                       {1600, 2560, 554, 886, 2.89f, 0, 0},
    };
    /**
     * When true, StartGame sends ScaleW and ScaleH to Canvas.setScale, and GetGameModule runs its
     * first aspect-ratio pass; when false, the module is drawn at its native size at the centring
     * offset.
     */
    public static boolean USE_SCALE = true;
    /**
     * Screen size after main's real-size, orientation and per-model adjustments; the auto-align
     * lookups and StartGame read these values rather than the Width and Height parameters.
     */
    public static int PHONE_W = 0;
    public static int PHONE_H = 0;
    /**
     * StartGame appends a slash to this path when it is non-empty and multiple modules are in use.
     */
    public static String DataPath = "";
    /**
     * Set by StartGame to the chosen module's native size, for example 800x480, and copied with a
     * trailing slash into Utils.mFolder.
     */
    public static String DataFolder = "";
    /**
     * Index into GameInfos of the module passed to StartGame, or -1 when GetGame finds none and
     * nothing is launched.
     */
    public static int currentGame = 0;
    /**
     * Candidate modules; getAllActivities fills it only while it is empty, and each GetGameModule
     * call rewrites the scale, offset and canvas fields of its entries.
     */
    public static ArrayList<GameInfo> GameInfos = new ArrayList<GameInfo>();
    /**
     * Both lists are matched by exact string equality in main: phoneList against the device model,
     * and phoneResolutionList against WxH in both orders. Any hit sets Image.isOptimize.
     */
    public static String[] phoneList = {""};
    public static String[] phoneResolutionList = {""};

    /**
     * One launchable module: its activity class name, its native size in Width and Height, and the
     * fit computed by the last setTo variant called on it. canvasWidth and canvasHeight are the
     * logical size the game draws at; they equal the native size unless auto-align changed them.
     */
    static class GameInfo {
        public String Activity;
        public int Width;
        public int Height;
        public float ScaleW = 0;
        public float ScaleH = 0;
        public int TranslateX = 0;
        public int TranslateY = 0;
        public int canvasWidth;
        public int canvasHeight;

        public GameInfo() {
        }

        /**
         * Leaves canvasWidth and canvasHeight at 0, so a setTo or setToNoQuality call must run
         * before StartGame reads them.
         */
        public GameInfo(String ActivityName, int w, int h) {
            Activity = ActivityName;
            Width = w;
            Height = h;
        }
        /**
         * Stores the given scales but leaves the offsets and canvas size at zero until a setTo
         * variant runs.
         */
        public GameInfo(String ActivityName, int w, int h, int scaleW, int scaleH){
            Activity = ActivityName;
            Width = w;
            Height = h;
            ScaleW = scaleW;
            ScaleH = scaleH;
        }

        /**
         * Fits this module's native size onto a W x H screen. Example with a tolerance of 0.01: an
         * 800x480 module on 1280x720 gets ScaleW 1.6 and ScaleH 1.5; they differ by 0.1, so ScaleW
         * drops to 1.5, TranslateX = (1280 - 1200) / 2 = 40, and TranslateY = 0.
         */
        public void setTo(int W, int H, boolean isScale) {
            // True when the screen and the module differ in orientation, or when either one is
            // square; the swap turns the screen to the module's orientation, so 720x1280 becomes
            // 1280x720 for an 800x480 module.
            if ((W <= H || Width <= Height) && (W >= H || Width >= Height)) {
                int temp = W;
                W = H;
                H = temp;
            }
            // Without scaling both factors are 1, so the offsets below only centre the native
            // size, and they go negative when the module is larger than the screen.
            if (isScale) {
                ScaleW = (float) W / (float) (Width);
                ScaleH = (float) H / (float) (Height);
            } else {
                ScaleW = 1.0f;
                ScaleH = 1.0f;
            }
            // Scales within the tolerance stay unequal and stretch slightly to fill both axes;
            // otherwise both take the smaller factor, so the whole module stays on screen with
            // bars along the other axis.
            if (Math.abs(ScaleW - ScaleH) <= SCALE_DIFFERENCE) {
                // nothing to do here
            } else if (ScaleW > ScaleH) {
                ScaleW = ScaleH;
            } else if (ScaleW < ScaleH) {
                ScaleH = ScaleW;
            }
            // The offsets centre the scaled module; the int cast truncates toward zero, so a gap
            // of one pixel, or a small float error, gives 0.
            TranslateX = (int) (((W - ((float) Width * ScaleW)) / 2));
            TranslateY = (int) (((H - ((float) Height * ScaleH)) / 2));
            // Resets the canvas to the native size, which clears any auto-align canvas left by an
            // earlier pass, because GetGameModule starts by calling this on every module.
            canvasWidth = Width;
            canvasHeight = Height;
        }

        /**
         * Same as setTo, but ScaleW and ScaleH keep their separate values. With scaling, the
         * module is stretched over the whole screen and both offsets truncate to 0; without
         * scaling, the result is the same as setTo.
         */
        public void setToNoQuality(int W, int H, boolean isScale) {
            if ((W <= H || Width <= Height) && (W >= H || Width >= Height)) {
                int temp = W;
                W = H;
                H = temp;
            }
            if (isScale) {
                ScaleW = (float) W / (float) (Width);
                ScaleH = (float) H / (float) (Height);
            } else {
                ScaleW = 1.0f;
                ScaleH = 1.0f;
            }
            if (Math.abs(ScaleW - ScaleH) <= SCALE_DIFFERENCE) {
                // nothing to do here
            } else if (ScaleW > ScaleH) {
                // nothing to do here
            } else if (ScaleW < ScaleH) {
                // nothing to do here
            }
            TranslateX = (int) (((W - ((float) Width * ScaleW)) / 2));
            TranslateY = (int) (((H - ((float) Height * ScaleH)) / 2));
            canvasWidth = Width;
            canvasHeight = Height;
        }

        /**
         * Like setTo, but fits canvasWidth x canvasHeight, which the caller sets first from a
         * table row or from canAutoGetGameSize, and it leaves the canvas size unchanged. Example:
         * canvas 854x480 on 2160x1080 gives ScaleW 2.529 and ScaleH 2.25; both become 2.25,
         * TranslateX = (2160 - 1921.5) / 2, truncated to 119, and TranslateY = 0.
         */
        public void setToLogicalResolution(int W, int H, boolean isScale) {
            // Orientation is judged against the canvas size set by the caller, not against the
            // native size.
            if ((W <= H || canvasWidth <= canvasHeight)
                    && (W >= H || canvasWidth >= canvasHeight)) {
                int temp = W;
                W = H;
                H = temp;
            }
            if (isScale) {
                ScaleW = (float) W / (float) (canvasWidth);
                ScaleH = (float) H / (float) (canvasHeight);
            } else {
                ScaleW = 1.0f;
                ScaleH = 1.0f;
            }
            if (Math.abs(ScaleW - ScaleH) <= SCALE_DIFFERENCE) {
                // nothing to do here
            } else if (ScaleW > ScaleH) {
                ScaleW = ScaleH;
            } else if (ScaleW < ScaleH) {
                ScaleH = ScaleW;
            }
            TranslateX = (int) (((W - ((float) canvasWidth * ScaleW)) / 2));
            TranslateY = (int) (((H - ((float) canvasHeight * ScaleH)) / 2));
        }
    }
    /**
     * Must run before main: stores the host activity, the scale tolerance, both match lists and
     * the package name in the shared static fields.
     */
    public MultipleScreen(Activity sInstance, float scaleDifference, String[] listPhoneOpt, String[] listResolutionOpt, String package_name) {
        m_sInstance = sInstance;
        SCALE_DIFFERENCE = scaleDifference;
        phoneList = listPhoneOpt;
        phoneResolutionList = listResolutionOpt;
        STR_APP_PACKAGE = package_name;
    }
    /**
     * Device model string, used for list matching and for the per-model cases in main and
     * getNavigationBarHeight.
     */
    public static String getPhoneName() {
        return android.os.Build.MODEL;
    }

    /**
     * Linear scan with exact, case-sensitive equality. An empty list gives false, and a null
     * devices value or a null entry makes compareTo throw NullPointerException.
     */
    public static boolean isInList(String devices, String[] list) {
        boolean rs = false;
        for (int i = 0; i < list.length; i++) {
            if (devices.compareTo(list[i]) == 0) {
                rs = true;
                break;
            }
        }
        return rs;
    }

    /**
     * Runs the whole selection: measure the screen, build GameInfos, pick a module and launch it.
     * Config.Orientation, START_MAIN_CLASS and the constructor's fields must already be set.
     */
    public static void main(PackageManager pack, Display d) {

        PHONE_W = d.getWidth();
        PHONE_H = d.getHeight();
        // getNavigationBarHeight reads m_sInstance, so this line already requires the constructor
        // to have run.
        String s = " getNavigationBarHeight === " + getNavigationBarHeight();
        // check lower to Kitkat
        if (Config.LOWER_PROFILE_KITKAT) {
            // the real size is not used on SM-N915FY
            if (!Build.MODEL.equals("SM-N915FY")) {

                // Asks Display.getRealSize through reflection for the full panel size. On any
                // failure, PHONE_W and PHONE_H keep the getWidth and getHeight values read above,
                // and the one excluded model always keeps them.
                Point size = new Point();
                try {
                    Class<?> displayClass = Class.forName("android.view.Display");

                    Method method = displayClass.getDeclaredMethod("getRealSize", Point.class);
                    // Suppresses Java access checks so that invoke does not fail on the method's
                    // access level.
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }
                    method.invoke(d, size);
                    PHONE_W = size.x;
                    PHONE_H = size.y;
                } catch (Exception e) {
                }
            }
        }
        // fix Orientation
        if (Config.Orientation.compareTo("sensorLandscape") == 0 && PHONE_W < PHONE_H) {
            // swap values
            int temp = PHONE_W;
            // Config asks for landscape but the display reports portrait, so the two sides are
            // exchanged. On screens of 6 inches or more, the navigation bar height moves from the
            // height to the width: 1184x720 with a 96-pixel bar becomes 1280x624.
            PHONE_W = PHONE_H;
            PHONE_H = temp;
            if (getInchDevices() >= 6.0) {
                PHONE_W = PHONE_W + getNavigationBarHeight();
                PHONE_H = PHONE_H - getNavigationBarHeight();
            }
        } else if (Config.Orientation.compareTo("portrait") == 0 && PHONE_W > PHONE_H) {
            // swap values
            int temp = PHONE_W;
            // Mirror case for a portrait config with a landscape reading; the same 6-inch rule
            // adds the bar height to the width and takes it from the height.
            PHONE_W = PHONE_H;
            PHONE_H = temp;
            if (getInchDevices() >= 6.0) {
                PHONE_W = PHONE_W + getNavigationBarHeight();
                PHONE_H = PHONE_H - getNavigationBarHeight();
            }
        }

        // check with resolution
        if (isInList(PHONE_W + "x" + PHONE_H, phoneResolutionList))
            Image.isOptimize = true;
        // Resolution entries match in either order, so an entry 1280x720 also matches a 720x1280
        // reading. The model list is checked as well, and any hit leaves Image.isOptimize true,
        // since nothing here sets it back.
        if (isInList(PHONE_H + "x" + PHONE_W, phoneResolutionList))
            Image.isOptimize = true;
        if (isInList(getPhoneName(), phoneList))
            Image.isOptimize = true;

        // With multiple modules, each activity whose name encodes a size becomes a candidate;
        // otherwise one candidate uses SCREEN_BASE_WIDTH x SCREEN_BASE_HEIGHT.
        if (MIDlet.m_use_multiple_jar) {
            getAllActivities(pack);
        } else {
            // single game
            GameInfos.add(new GameInfo(STR_APP_PACKAGE + "."
                    + START_MAIN_CLASS, SCREEN_BASE_WIDTH, SCREEN_BASE_HEIGHT));
        }

        // One model loses 20 pixels of height here, after the resolution lists were checked, so
        // those lists saw the unreduced size.
        if (getPhoneName().equals("Kindle Fire"))
            PHONE_H = PHONE_H - 20;

        // GetGame leaves the chosen module's scale, offset and canvas in its GameInfo, and
        // StartGame reads them from there; -1 means there is no candidate and nothing is launched.
        currentGame = GetGame(PHONE_W, PHONE_H);
        if (currentGame != -1) {
            StartGame(GameInfos.get(currentGame));
        }
    }

    /**
     * Works only while GameInfos is empty, so a repeated call adds no duplicates. It lists the
     * activities resolved for an Intent limited to STR_APP_PACKAGE and keeps those whose name
     * yields both a width and a height. Any exception, such as an unknown package from
     * getApplicationInfo, is swallowed and keeps whatever was added so far.
     */
    public static void getAllActivities(PackageManager pack) {
        try {
            if (GameInfos.size() <= 0) {
                ApplicationInfo info = pack.getApplicationInfo(STR_APP_PACKAGE, 0);

                Intent intent = new Intent();
                intent.setPackage(info.packageName);

                final List<ResolveInfo> list = pack.queryIntentActivities(
                        intent, 0);

                for (ResolveInfo rInfo : list) {

                    // The name is cut out of ResolveInfo.toString, so it depends on that text
                    // containing the package name followed by a space or by the end of the string.
                    String activityName = getAtivityName(rInfo.toString());
                    if (activityName != null
                            && !activityName.equalsIgnoreCase("")) {
                        int w = getWidthHeightParammeter(activityName, true);
                        int h = getWidthHeightParammeter(activityName, false);
                        // Activities without a parsable size are skipped, so an activity counts as
                        // a module only if its name carries digits such as 800x480.
                        if (w != -1 && h != -1) {
                            GameInfos.add(new GameInfo(activityName, w, h));
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Returns the text from the first occurrence of STR_APP_PACKAGE up to the next space, with
     * every slash removed. It returns null when the package is absent or starts the string,
     * because lIndex must be above 0. Example with package pkg: 'R pkg/.Game800x480 m' gives
     * 'pkg/.Game800x480', then 'pkg.Game800x480'.
     */
    public static String getAtivityName(String a) {
        String returnString = null;
        // if contain
        int lIndex = a.indexOf(STR_APP_PACKAGE);
        if (lIndex > 0) {
            int rIndex = a.indexOf(" ", lIndex);
            // indexOf returns -1 when no space follows, and the name then runs to the end of the
            // string.
            if (rIndex <= 0)
                rIndex = a.length();
            returnString = a.substring(lIndex, rIndex).replace("/", "");
        }

        return returnString;
    }

    /**
     * Splits s on the character-class regex, then splits each piece on 'x'. The first piece with
     * exactly two parts whose chosen side parses to a positive int gives the result; for example,
     * '800x480' yields 800 for width and 480 for height. Width and height are scanned separately,
     * so they can come from different pieces, and -1 means none was found.
     */
    public static int getWidthHeightParammeter(String s, boolean width) {
        int i = -1;
        String parts[] = s.split("[^[0-9][x][0-9]]");
        for (int k = 0; k < parts.length; k++) {
            String[] WH = parts[k].split("x");
            if (WH.length == 2) {
                int whIndex = width ? 0 : 1;
                try {
                    i = Integer.parseInt(WH[whIndex]);
                    // Zero or negative values are skipped and the scan continues; parse errors are
                    // skipped the same way.
                    if (i > 0) {
                        return i;
                    }
                } catch (Exception e) {
                }
            }
        }
        return -1;
    }

    /**
     * Runs the module search with scaling first; only if that returns -1 does it repeat the search
     * with every scale fixed at 1. Returns an index into GameInfos or -1.
     */
    public static int GetGame(int Width, int Height) {
        int index = -1;

        index = GetGameModule(Width, Height, true);
        if (index > -1) {
            index = index;
        } else {
            index = GetGameModule(Width, Height, false);
            if (index > -1) {
                index = index;
            }
        }

        return index;
    }

    // return -1 if no game can be run with this device
    public static int GetGameModule(int Width, int Height, boolean isScale) {
        // Starts above any real scale, so the first qualifying module always wins the comparison.
        float tempScale = 1000;
        int index = -1;

        // Every module is fitted first, because the next loop compares their stored offsets and
        // scales.
        for (int i = 0; i < GameInfos.size(); i++) {
            GameInfos.get(i).setTo(Width, Height, isScale);
        }

        // Runs only with USE_SCALE and a screen narrower than 1000 pixels. It keeps modules no
        // wider than the screen that fill it with no offset, and picks the one with the smallest
        // ScaleW. An 800x480 module on an 800x480 screen qualifies at scale 1, while on 854x480 it
        // gets TranslateX 27 and is skipped.
        for (int i = 0; i < GameInfos.size() && USE_SCALE && Width < 1000; i++) {
            if (Width >= GameInfos.get(i).Width
                    && GameInfos.get(i).TranslateX == 0
                    && GameInfos.get(i).TranslateY == 0
                    && (GameInfos.get(i).ScaleW < tempScale)) {
                tempScale = GameInfos.get(i).ScaleW;
                index = i;
            }
        }
        if (index > -1) {
            // a game matches the screen's ratio
        } else {
            index = -1;

            // check with the Auto Size.
            if (Config.use_Single_axis_auto_align
                    || Config.use_Multiple_axis_auto_align) {
                // check the game module
                for (int i = 0; i < GameInfos.size(); i++) {
                    // Auto-align works only with a module of base size 800x480, landscape or
                    // portrait, and the first such module in GameInfos is used.
                    if (GameInfos.get(i).Width == baseHeight
                            && GameInfos.get(i).Height == baseWidth
                            || GameInfos.get(i).Width == baseWidth
                            && GameInfos.get(i).Height == baseHeight) {
                        index = i;
                        break;
                    }
                }

                if (index > -1) {
                    // we can use this game to check/verify
                    int backup_index = index;
                    // use Single_axis_auto_align
                    if (Config.use_Single_axis_auto_align) {
                        // look up the device in the table
                        int i = 0;
                        // Landscape is judged from PHONE_W and PHONE_H, not from the parameters,
                        // and the device must match a row exactly. On a hit, the canvas comes from
                        // columns 2 and 3 and is fitted: 1280x720 gives canvas 854x480, ScaleW
                        // 1.4988 and ScaleH 1.5 stay unequal within 0.01, and both offsets are 0.
                        if (PHONE_W > PHONE_H) {
                            for (i = 0; i < Single_axis_auto_align_LANDSCAPE.length; i++) {
                                if (Single_axis_auto_align_LANDSCAPE[i][DEVICE_WIDTH_INDEX] == PHONE_W
                                        && Single_axis_auto_align_LANDSCAPE[i][DEVICE_HEIGHT_INDEX] == PHONE_H) {
                                    GameInfos.get(index).canvasWidth = (int)Single_axis_auto_align_LANDSCAPE[i][SOURCE_WIDTH_INDEX];
                                    GameInfos.get(index).canvasHeight = (int)Single_axis_auto_align_LANDSCAPE[i][SOURCE_HEIGHT_INDEX];
                                    GameInfos.get(index).setToLogicalResolution(PHONE_W, PHONE_H, isScale);
                                    break;
                                }
                            }
                            // The loop ran past the last row, so no row matched and index marks a
                            // miss.
                            if (i == Single_axis_auto_align_LANDSCAPE.length) {
                                index = -1;
                            }
                        } else {
                            // Portrait screens use the portrait table with the same exact-match
                            // rule.
                            for (i = 0; i < Single_axis_auto_align_PORTRAIT.length; i++) {
                                if (Single_axis_auto_align_PORTRAIT[i][DEVICE_WIDTH_INDEX] == PHONE_W
                                        && Single_axis_auto_align_PORTRAIT[i][DEVICE_HEIGHT_INDEX] == PHONE_H) {
                                    GameInfos.get(index).canvasWidth = (int)Single_axis_auto_align_PORTRAIT[i][SOURCE_WIDTH_INDEX];
                                    GameInfos.get(index).canvasHeight = (int)Single_axis_auto_align_PORTRAIT[i][SOURCE_HEIGHT_INDEX];
                                    GameInfos.get(index).setToLogicalResolution(PHONE_W, PHONE_H, isScale);
                                    break;
                                }
                            }
                            if (i == Single_axis_auto_align_PORTRAIT.length) {
                                index = -1;
                            }
                        }
                    }
                    // Restarts from backup_index, so when both flags are on, only this lookup
                    // decides index, and on a hit its canvas overwrites the single-axis one.
                    if (Config.use_Multiple_axis_auto_align) {
                        // the single-axis table may have missed: look again from the backup
                        index = backup_index;
                        //check in list
                        int i = 0;
                        if (PHONE_W > PHONE_H) {
                            for (i = 0; i < Multiple_axis_auto_align_LANDSCAPE.length; i++) {
                                if (Multiple_axis_auto_align_LANDSCAPE[i][DEVICE_WIDTH_INDEX] == PHONE_W
                                        && Multiple_axis_auto_align_LANDSCAPE[i][DEVICE_HEIGHT_INDEX] == PHONE_H) {
                                    GameInfos.get(index).canvasWidth = (int)Multiple_axis_auto_align_LANDSCAPE[i][SOURCE_WIDTH_INDEX];
                                    GameInfos.get(index).canvasHeight = (int)Multiple_axis_auto_align_LANDSCAPE[i][SOURCE_HEIGHT_INDEX];
                                    GameInfos.get(index).setToLogicalResolution(PHONE_W, PHONE_H, isScale);
                                    break;
                                }
                            }
                            if (i == Multiple_axis_auto_align_LANDSCAPE.length) {
                                index = -1;
                            }
                        } else {
                            for (i = 0; i < Multiple_axis_auto_align_PORTRAIT.length; i++) {
                                if (Multiple_axis_auto_align_PORTRAIT[i][DEVICE_WIDTH_INDEX] == PHONE_W
                                        && Multiple_axis_auto_align_PORTRAIT[i][DEVICE_HEIGHT_INDEX] == PHONE_H) {
                                    GameInfos.get(index).canvasWidth = (int)Multiple_axis_auto_align_PORTRAIT[i][SOURCE_WIDTH_INDEX];
                                    GameInfos.get(index).canvasHeight = (int)Multiple_axis_auto_align_PORTRAIT[i][SOURCE_HEIGHT_INDEX];
                                    GameInfos.get(index).setToLogicalResolution(PHONE_W, PHONE_H, isScale);
                                    break;
                                }
                            }
                            if (i == Multiple_axis_auto_align_PORTRAIT.length) {
                                index = -1;
                            }
                        }
                    }

                    // With no matching table row, a canvas is computed instead: 800 to 888 wide
                    // and 480 to 630 high for landscape, swapped for portrait, with 854 as the
                    // single-axis limit on the long side.
                    if (index == -1 && backup_index != -1) {

                        // Define Params.
                        int minWidth = 800;
                        int minHeight = 480;
                        int maxWidth = 888;
                        int maxHeight = 630;
                        int maxSingle = 854;
                        boolean isAutoGetSize = false;
                        isAutoGetSize = canAutoGetGameSize(PHONE_W, PHONE_H,
                                minWidth, minHeight, maxWidth, maxHeight,
                                maxSingle, false, backup_index, isScale);
                        if (isAutoGetSize) {

                            index = backup_index;
                        }
                    }
                }

                // An auto-align success returns here, leaving the canvas set by the table or by
                // canAutoGetGameSize in that GameInfo.
                if (index > -1) {
                    return index;
                }
            }
            int tempDark = 1000000000;
            // Last pass: every module is stretched with setToNoQuality, which also resets its
            // canvas to the native size before the comparison below.
            for (int i = 0; i < GameInfos.size(); i++) {
                GameInfos.get(i).setToNoQuality(Width, Height, isScale);

            }
            // The unused area is W*H minus the scaled module area; the swap inside setToNoQuality
            // does not matter, since the product of the sides is unchanged. With scaling, every
            // module fills the screen and the values are near 0. Without scaling, an 800x480
            // module on 1280x720 leaves 921600 - 384000 = 537600, and a module larger than the
            // screen gives a negative value that beats any module that fits.
            tempDark = Width * Height;
            index = -1;
            // pick the game that leaves the smallest unused screen area
            for (int i = 0; i < GameInfos.size(); i++) {
                // The first module seeds the minimum, and later modules replace it only when
                // strictly smaller, so ties keep the earlier module.
                if (index == -1) {
                    tempDark = Width
                            * Height
                            - (int) (GameInfos.get(i).Width
                            * GameInfos.get(i).ScaleW
                            * GameInfos.get(i).Height * GameInfos
                            .get(i).ScaleH);

                    index = i;
                } else if (tempDark > Width
                        * Height
                        - (int) (GameInfos.get(i).Width
                        * GameInfos.get(i).ScaleW
                        * GameInfos.get(i).Height * GameInfos
                        .get(i).ScaleH)) {
                    tempDark = Width
                            * Height
                            - (int) (GameInfos.get(i).Width
                            * GameInfos.get(i).ScaleW
                            * GameInfos.get(i).Height * GameInfos
                            .get(i).ScaleH);
                    index = i;
                }
            }
            if (index > -1) {
                index = index;
            } else {
                index = -1;
            }
        }
        return index;
    }

    /**
     * Publishes the chosen module's logical size, the real screen size and the diagonal to MIDlet,
     * configures Canvas scaling and the back buffer, then relaunches the host activity's own
     * Intent aimed at game.Activity. Does nothing while m_sInstance is null.
     */
    public static void StartGame(GameInfo game) {

        if (m_sInstance != null) {
            MIDlet.m_widthVirtual = game.canvasWidth;
            MIDlet.m_heightVirtual = game.canvasHeight;
            MIDlet.m_widthReal = PHONE_W;
            MIDlet.m_heightReal = PHONE_H;
            MIDlet.m_InchDevices = getInchDevices();

            // Each module's data sits in a folder named after its native size, for example
            // 800x480/.
            if (MIDlet.m_use_multiple_jar) {
                DataFolder = game.Width + "x" + game.Height;
                Utils.mFolder = DataFolder + "/";
                if (DataPath.length() > 0)
                    DataPath += "/";
            }
            // check use scale
            if (USE_SCALE) {
                // With scaling, the stored ScaleW and ScaleH go to Canvas; without it, the native
                // size is placed unscaled at the centring offset.
                Canvas.setScale(game.ScaleW, game.ScaleH);
            } else {
                Canvas.setBackBuffer(game.TranslateX, game.TranslateY,
                        game.Width, game.Height);
                Canvas.setCanvas(game.Width, game.Height);

            }

            // Any factor other than 1 turns filtering on, and nothing here turns it off again.
            if (game.ScaleW != 1.0f || game.ScaleH != 1.0f) {
                // enable filtering when scaling
                Canvas.setScaleFilter(true);
            }

            // check use auto align size
            if (USE_SCALE
                    && (Config.use_Single_axis_auto_align || Config.use_Multiple_axis_auto_align)) {
                // Auto-align sizes the back buffer and canvas to the logical canvas, for example
                // 854x480, rather than to the native size used in the plain scaled case below.
                Canvas.setBackBuffer(game.TranslateX, game.TranslateY,
                        game.canvasWidth, game.canvasHeight);
                Canvas.setCanvas(game.canvasWidth, game.canvasHeight);
            } else if (USE_SCALE) {
                Canvas.setBackBuffer(game.TranslateX, game.TranslateY,
                        game.Width, game.Height);
                Canvas.setCanvas(game.Width, game.Height);
            }
            if (game.canvasWidth >= 800 || game.canvasHeight >= 800) {
                MIDlet.m_widthVirtual = game.canvasWidth;
                MIDlet.m_heightVirtual = game.canvasHeight;
            }

            // The host activity's Intent is reused and retargeted at game.Activity inside the host
            // package, so its extras go with it to the game.
            Intent i = m_sInstance.getIntent();
            i.setClassName(m_sInstance.getPackageName(), game.Activity);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // Orientation follows the module's native size, not its canvas: a module wider than it
            // is high asks for sensor landscape, and any other asks for portrait.
            if (game.Width > game.Height)
                i.putExtra("SCREEN_ORIENTATION",
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            else
                i.putExtra("SCREEN_ORIENTATION",
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // For Push Notifications
            if (i.getExtras() != null)
                if (i.getExtras().getBundle("pn_data_bundle") != null) {
                    // A launch whose extras carry a pn_data_bundle bundle is marked with
                    // START_FROM_PUSH; a null extras bundle is checked first.
                    i.putExtra("START_FROM_PUSH", true);
                }

            // With the demo unlocker on, IS_DEMO and BLOCK_RECORD are copied when present; both
            // branches then start the activity the same way.
            if (MIDlet.m_useSMSDemoUnlocker) {
                if (m_sInstance.getIntent().getStringExtra("IS_DEMO") != null)
                    i.putExtra("IS_DEMO", m_sInstance.getIntent()
                            .getStringExtra("IS_DEMO"));

                if (m_sInstance.getIntent().getStringExtra("BLOCK_RECORD") != null)
                    i.putExtra("BLOCK_RECORD", m_sInstance.getIntent()
                            .getStringExtra("BLOCK_RECORD"));

                m_sInstance.startActivity(i);
            } else {
                m_sInstance.startActivity(i);
            }
        }
    }

    /**
     * Diagonal in inches from pixels over dpi on each axis: 1080x1920 at 480 dpi gives sqrt(2.25^2
     * + 4^2), about 4.59. It reads m_sInstance, so the constructor must have run.
     */
    public static double getInchDevices() {
        DisplayMetrics dm = m_sInstance.getResources().getDisplayMetrics();

        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        return Math.sqrt(x + y);
    }

    /**
     * Returns 0 for models whose name contains any of the listed substrings. Otherwise it returns
     * the platform's navigation_bar_height dimension in pixels, or 0 when that resource id is not
     * found.
     */
    public static int getNavigationBarHeight() {
        int result = 0;
        if (getPhoneName().indexOf("R960") >= 0
                || getPhoneName().indexOf("HTC One X") >= 0
                || getPhoneName().indexOf("STARTRAIL 4") >= 0
                || getPhoneName().indexOf("C1905") >= 0
                || getPhoneName().indexOf("C2104") >= 0
                || getPhoneName().indexOf("C2105") >= 0
                || getPhoneName().indexOf("N861") >= 0
                || getPhoneName().indexOf("D5303") >= 0
                || getPhoneName().indexOf("ONE TOUCH 6012A") >= 0) {
            return result;
        } else {
            int resourceId = m_sInstance.getResources().getIdentifier(
                    "navigation_bar_height", "dimen", "android");

            if (resourceId > 0) {
                result = m_sInstance.getResources().getDimensionPixelSize(
                        resourceId);
            }
        }
        return result;
    }

    // Params are given for landscape.
    public static boolean canAutoGetGameSize(int phoneWidth, int phoneHeight,
                                      int iMinCanvas_W, int iMinCanvas_H, int iMaxCanvas_W,
                                      int iMaxCanvas_H, int iMaxCanvas_S, boolean bFixedWidth, int index,
                                      boolean isScale) {

        // Computes a logical canvas when no table row matched, stores it in GameInfos.get(index),
        // and fits it on PHONE_W x PHONE_H; returns whether any canvas was found. The
        // multiple-axis search runs first, and when the single-axis flag is also on, the
        // single-axis rule overwrites its result.
        int CanvasWidth = 0;
        int CanvasHeight = 0;
        float scale = 0;
        boolean haveScreen = false;

        int iMinCanvas_W_L = iMinCanvas_W;
        int iMinCanvas_H_L = iMinCanvas_H;
        int iMaxCanvas_W_L_M = iMaxCanvas_W;
        int iMaxCanvas_H_L_M = iMaxCanvas_H;
        int iMaxCanvas_L_S = iMaxCanvas_S;

        // portrait limits are the landscape ones with width and height swapped
        int iMinCanvas_W_P = iMinCanvas_H_L;
        // Portrait limits swap the landscape pairs: with main's values, 480 to 630 wide and 800 to
        // 888 high, while the single-axis cap stays at 854.
        int iMinCanvas_H_P = iMinCanvas_W_L;
        int iMaxCanvas_W_P_M = iMaxCanvas_H_L_M;
        int iMaxCanvas_H_P_M = iMaxCanvas_W_L_M;
        int iMaxCanvas_P_S = iMaxCanvas_L_S;

        // Orientation is taken from the phoneWidth and phoneHeight arguments.
        if (phoneWidth > phoneHeight) {
            // landscape
            if (Config.use_Multiple_axis_auto_align) {
                int maxcanvaswidth = iMaxCanvas_W_L_M;
                CanvasWidth = iMaxCanvas_W_L_M;
                CanvasHeight = iMaxCanvas_H_L_M;
                scale = 1;

                float minDistance = 1000;
                float tempscale = 0, tempCanvasWidth = 0, tempCanvasHeight = 0;

                // Tries each integer canvas width from the maximum down to the minimum and keeps
                // the one whose height fits the limits and whose width minus height is smallest.
                // At a fixed aspect that difference shrinks with the width, so a smaller valid
                // width replaces a larger one. Example with main's limits: 1600x1000 ends at scale
                // 2.0 and canvas 800x500.
                for (tempscale = 1, maxcanvaswidth = iMaxCanvas_W_L_M; maxcanvaswidth >= iMinCanvas_W_L; maxcanvaswidth--) {
                    tempscale = (float) phoneWidth / (float) maxcanvaswidth;

                    // Skips widths whose implied height falls outside the height limits. For
                    // example, 2160x1080 implies 444 at width 888, and less at smaller widths, so
                    // no landscape width qualifies and haveScreen stays false unless the
                    // single-axis rule runs.
                    if (phoneHeight / tempscale < iMinCanvas_H_L
                            || phoneHeight / tempscale > iMaxCanvas_H_L_M) {
                        continue;
                    }
                    tempCanvasWidth = (float) phoneWidth / tempscale;
                    tempCanvasHeight = (float) phoneHeight / tempscale;

                    if (tempCanvasWidth < iMinCanvas_W_L) {
                        continue;
                    }

                    if (tempCanvasWidth - tempCanvasHeight < minDistance) {
                        minDistance = tempCanvasWidth - tempCanvasHeight;
                        CanvasWidth = (int) tempCanvasWidth;
                        CanvasHeight = (int) tempCanvasHeight;
                        scale = tempscale;
                        haveScreen = true;
                    } else {
                        continue;
                    }
                    // Rounds a fractional height up by one unless the maximum height is already
                    // reached; this runs only for a width that just became the best.
                    if (tempCanvasHeight - CanvasHeight > 0
                            && CanvasHeight < iMaxCanvas_H_L_M) {
                        CanvasHeight++;
                    }
                }
            }
            if (Config.use_Single_axis_auto_align) {

                // With bFixedWidth false, the height is fixed at the minimum and the width follows
                // the aspect, rounded up and clamped to the minimum width and the single-axis cap.
                // For example, 2160x1080 gives scale 2.25 and width 960, capped to 854, so the
                // canvas is 854x480; 1600x1000 gives 768, raised to 800.
                if (!bFixedWidth) {
                    // choose by the minimum canvas height
                    CanvasWidth = 0;
                    CanvasHeight = iMinCanvas_H_L;
                    scale = (float) phoneHeight / (float) CanvasHeight;
                    float tempSingleCanvasWidth = (float) phoneWidth
                            / scale;
                    CanvasWidth = (int) tempSingleCanvasWidth;
                    if (tempSingleCanvasWidth - CanvasWidth > 0) {
                        CanvasWidth++;
                    }
                    if (CanvasWidth < iMinCanvas_W_L) {
                        CanvasWidth = iMinCanvas_W_L;
                    }
                    if (CanvasWidth > iMaxCanvas_L_S) {
                        CanvasWidth = iMaxCanvas_L_S;
                    }
                    haveScreen = true;

                } else {
                    // Fixed-width mode: the width is the minimum, and the height follows, rounded
                    // up and clamped between the minimum height and the single-axis cap.
                    CanvasWidth = iMinCanvas_W_L;
                    CanvasHeight = 0;

                    scale = (float) phoneWidth / (float) CanvasWidth;
                    float tempSingleCanvasHeight = (float) phoneHeight
                            / scale;
                    CanvasHeight = (int) tempSingleCanvasHeight;
                    if (tempSingleCanvasHeight - CanvasHeight > 0) {
                        CanvasHeight++;
                    }
                    if (CanvasHeight < iMinCanvas_H_L)
                        CanvasHeight = iMinCanvas_H_L;
                    if (CanvasHeight > iMaxCanvas_L_S) {
                        CanvasHeight = iMaxCanvas_L_S;
                    }
                    haveScreen = true;
                }
            }

        } else {
            // Portrait
            // phoneHeight phoneWidth are changed roles.

            if (Config.use_Multiple_axis_auto_align) {
                int maxcanvasheight = iMaxCanvas_H_P_M;
                CanvasWidth = iMaxCanvas_W_P_M;
                CanvasHeight = iMaxCanvas_H_P_M;
                scale = 1;

                float minDistance = 1000;
                float tempscale = 0, tempCanvasWidth = 0, tempCanvasHeight = 0;

                // Portrait version of the search: canvas heights from the maximum down to the
                // minimum, widths kept within the portrait limits, and the smallest height minus
                // width wins. Example: 1000x1600 ends at scale 2.0 and canvas 500x800.
                for (tempscale = 1, maxcanvasheight = iMaxCanvas_H_P_M; maxcanvasheight >= iMinCanvas_H_P; maxcanvasheight--) {

                    tempscale = (float) phoneHeight / (float) maxcanvasheight;

                    if (phoneWidth / tempscale < iMinCanvas_W_P
                            || phoneWidth / tempscale > iMaxCanvas_W_P_M) {
                        continue;
                    }
                    tempCanvasWidth = (float) phoneWidth / tempscale;
                    tempCanvasHeight = (float) phoneHeight / tempscale;

                    if (tempCanvasHeight < iMinCanvas_H_P) {
                        continue;
                    }

                    if (tempCanvasHeight - tempCanvasWidth < minDistance) {
                        minDistance = tempCanvasHeight - tempCanvasWidth;
                        CanvasWidth = (int) tempCanvasWidth;
                        CanvasHeight = (int) tempCanvasHeight;
                        scale = tempscale;
                        haveScreen = true;
                    } else {
                        continue;
                    }
                    // Rounds a fractional width up by one unless the maximum width is already
                    // reached.
                    if (tempCanvasWidth - CanvasWidth > 0
                            && CanvasWidth < iMaxCanvas_W_P_M) {
                        CanvasWidth++;
                    }
                }
            }
            if (Config.use_Single_axis_auto_align) {

                // The width is fixed at the portrait minimum, 480 with main's values, and the
                // height follows, rounded up and clamped to 800..854: 1080x2160 gives scale 2.25
                // and height 960, capped to 854, so the canvas is 480x854.
                if (!bFixedWidth) {

                    // choose by the minimum canvas width
                    CanvasHeight = 0;
                    CanvasWidth = iMinCanvas_W_P;
                    scale = (float) phoneWidth / (float) CanvasWidth;
                    float tempSingleCanvasHeight = (float) phoneHeight
                            / scale;
                    CanvasHeight = (int) tempSingleCanvasHeight;
                    if (tempSingleCanvasHeight - CanvasHeight > 0) {
                        CanvasHeight++;
                    }
                    if (CanvasHeight < iMinCanvas_H_P) {
                        CanvasHeight = iMinCanvas_H_P;
                    }
                    if (CanvasHeight > iMaxCanvas_P_S) {
                        CanvasHeight = iMaxCanvas_P_S;
                    }
                    haveScreen = true;
                } else {

                    // choose by the minimum canvas height
                    CanvasWidth = 0;
                    // This branch fixes the portrait minimum height and derives the width, clamped
                    // between the minimum width and the single-axis cap.
                    CanvasHeight = iMinCanvas_H_P;

                    scale = (float) phoneHeight / (float) CanvasHeight;
                    float tempSingleCanvasWidth = (float) phoneWidth
                            / scale;

                    CanvasWidth = (int) tempSingleCanvasWidth;
                    if (tempSingleCanvasWidth - CanvasWidth > 0) {
                        CanvasWidth++;
                    }
                    if (CanvasWidth < iMinCanvas_W_P)
                        CanvasWidth = iMinCanvas_W_P;
                    if (CanvasWidth > iMaxCanvas_P_S)
                        CanvasWidth = iMaxCanvas_P_S;
                    haveScreen = true;
                }

            }
        }

        // Only a found canvas is stored. The final scales and offsets come from
        // setToLogicalResolution on PHONE_W and PHONE_H, not from the scale chosen in the search
        // above.
        if (haveScreen) {
            GameInfos.get(index).canvasWidth = CanvasWidth;
            GameInfos.get(index).canvasHeight = CanvasHeight;
            GameInfos.get(index).setToLogicalResolution(PHONE_W, PHONE_H, isScale);
        }
        return haveScreen;
    }

}
