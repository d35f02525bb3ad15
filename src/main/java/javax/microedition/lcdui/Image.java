package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A MIDP image held in an Android Bitmap (mBitmap).
 * createImage gives a mutable image filled with white; createRGBImage an immutable one.
 * isOptimize (set by MultipleScreen for the devices listed to it) keeps opaque images in 16 bits
 * (RGB_565), half the memory of ARGB_8888.
 * getGraphics returns the same Graphics each time, so its clip stays as last set.
 */
public class Image {
    public static boolean isOptimize = false;

    public Bitmap mBitmap;

    private Graphics mGraphics = null;

    private Image(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public static Image createImage(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, isOptimize ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return new Image(bitmap);
    }

    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        Bitmap bitmap;
        if (processAlpha) {
            bitmap = Bitmap.createBitmap(rgb, 0, width, width, height, Bitmap.Config.ARGB_8888);
        } else if (isOptimize) {
            // RGB_565 ignores the alpha bytes
            bitmap = Bitmap.createBitmap(rgb, 0, width, width, height, Bitmap.Config.RGB_565);
        } else {
            int[] opaque = new int[width * height];
            for (int i = 0; i < opaque.length; i++) {
                opaque[i] = rgb[i] | 0xFF000000;
            }
            bitmap = Bitmap.createBitmap(opaque, 0, width, width, height, Bitmap.Config.ARGB_8888);
        }
        return new Image(bitmap);
    }

    public Graphics getGraphics() {
        if (mGraphics == null) {
            mGraphics = new Graphics(new android.graphics.Canvas(mBitmap));
        }
        return mGraphics;
    }

    public int getWidth() {
        return mBitmap.getWidth();
    }

    public int getHeight() {
        return mBitmap.getHeight();
    }
}
