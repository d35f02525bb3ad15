package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * MIDP drawing on an Android Canvas (mCanvas).
 * The MIDP clip may grow again with setClip, which an Android clip cannot; so the clip is kept
 * here and applied around each drawing call (save, clipRect, draw, restore), which also leaves
 * any transform set on mCanvas by its owner in force.
 * Colours are 0xRRGGBB and always opaque, as in MIDP. Anchor 0 means TOP | LEFT.
 */
public class Graphics {
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    public android.graphics.Canvas mCanvas;

    private final Paint mPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private int mClipX;
    private int mClipY;
    private int mClipWidth;
    private int mClipHeight;

    public Graphics(android.graphics.Canvas canvas) {
        mCanvas = canvas;
        mClipX = 0;
        mClipY = 0;
        mClipWidth = canvas.getWidth();
        mClipHeight = canvas.getHeight();
        // shapes stay pixel-exact; only text is smoothed
        mPaint.setAntiAlias(false);
        setColor(0);
    }

    public void setColor(int rgb) {
        int color = 0xFF000000 | (rgb & 0xFFFFFF);
        mPaint.setColor(color);
        mTextPaint.setColor(color);
    }

    public void setClip(int x, int y, int width, int height) {
        mClipX = x;
        mClipY = y;
        mClipWidth = Math.max(0, width);
        mClipHeight = Math.max(0, height);
    }

    public void clipRect(int x, int y, int width, int height) {
        int right = Math.min(mClipX + mClipWidth, x + width);
        int bottom = Math.min(mClipY + mClipHeight, y + height);
        mClipX = Math.max(mClipX, x);
        mClipY = Math.max(mClipY, y);
        mClipWidth = Math.max(0, right - mClipX);
        mClipHeight = Math.max(0, bottom - mClipY);
    }

    public int getClipX() {
        return mClipX;
    }

    public int getClipY() {
        return mClipY;
    }

    public int getClipWidth() {
        return mClipWidth;
    }

    public int getClipHeight() {
        return mClipHeight;
    }

    // Applies the clip for one drawing call; false when the clip is empty (nothing to draw)
    private boolean beginDraw() {
        if (mClipWidth <= 0 || mClipHeight <= 0) {
            return false;
        }
        mCanvas.save();
        mCanvas.clipRect(mClipX, mClipY, mClipX + mClipWidth, mClipY + mClipHeight);
        return true;
    }

    private void endDraw() {
        mCanvas.restore();
    }

    public void fillRect(int x, int y, int width, int height) {
        if (width <= 0 || height <= 0 || !beginDraw()) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mCanvas.drawRect(x, y, x + width, y + height, mPaint);
        endDraw();
    }

    // The outline covers width + 1 by height + 1 pixels, as in MIDP
    public void drawRect(int x, int y, int width, int height) {
        if (width < 0 || height < 0 || !beginDraw()) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(0);
        mCanvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, mPaint);
        endDraw();
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        if (!beginDraw()) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(0);
        mCanvas.drawLine(x1, y1, x2, y2, mPaint);
        // Android leaves out one end point; MIDP draws both
        mCanvas.drawPoint(x1 + 0.5f, y1 + 0.5f, mPaint);
        mCanvas.drawPoint(x2 + 0.5f, y2 + 0.5f, mPaint);
        endDraw();
    }

    // MIDP angles are in degrees, counter-clockwise from 3 o'clock; Android's turn clockwise
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        if (width <= 0 || height <= 0 || !beginDraw()) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mRect.set(x, y, x + width, y + height);
        mCanvas.drawArc(mRect, -startAngle, -arcAngle, true, mPaint);
        endDraw();
    }

    public void drawString(String str, int x, int y, int anchor) {
        if (anchor == 0) {
            anchor = TOP | LEFT;
        }
        if (!beginDraw()) {
            return;
        }
        float dx = x;
        if ((anchor & HCENTER) != 0) {
            dx -= mTextPaint.measureText(str) / 2;
        } else if ((anchor & RIGHT) != 0) {
            dx -= mTextPaint.measureText(str);
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float dy = y;
        if ((anchor & TOP) != 0) {
            dy -= fm.ascent;
        } else if ((anchor & BOTTOM) != 0) {
            dy -= fm.descent;
        }
        mCanvas.drawText(str, dx, dy, mTextPaint);
        endDraw();
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        if (anchor == 0) {
            anchor = TOP | LEFT;
        }
        if (!beginDraw()) {
            return;
        }
        Bitmap bitmap = img.mBitmap;
        if ((anchor & HCENTER) != 0) {
            x -= bitmap.getWidth() / 2;
        } else if ((anchor & RIGHT) != 0) {
            x -= bitmap.getWidth();
        }
        if ((anchor & VCENTER) != 0) {
            y -= bitmap.getHeight() / 2;
        } else if ((anchor & BOTTOM) != 0) {
            y -= bitmap.getHeight();
        }
        mCanvas.drawBitmap(bitmap, x, y, null);
        endDraw();
    }

    /**
     * Draws width x height pixels of 0xAARRGGBB data, row r starting at offset + r * scanlength.
     * Without processAlpha every pixel is drawn opaque.
     */
    public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
        if (width <= 0 || height <= 0 || !beginDraw()) {
            return;
        }
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            int src = offset + row * scanlength;
            int dst = row * width;
            for (int col = 0; col < width; col++) {
                int c = rgbData[src + col];
                pixels[dst + col] = processAlpha ? c : (c | 0xFF000000);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        mCanvas.drawBitmap(bitmap, x, y, null);
        bitmap.recycle();
        endDraw();
    }
}
