/*
 * A sprite made of modules (rectangles of its image), frames (modules placed at offsets, each
 * with transform flags) and animations (frames shown for a number of time units). It has one image
 * per palette; the current palette picks the image modules are cut from.
 *
 * Transform flags, for a whole frame and for a module inside a frame: bit 1 flips X, bit 2 flips
 * Y, bit 4 then turns a quarter turn clockwise. A frame turns about its own origin (bit 1 sends
 * its point x, y to -x, y, bit 2 to x, -y, bit 4 then to -y, x), so a frame flipped in X and
 * painted at x, y lies left of x; a module turns in place, within the rectangle at its offset
 * (bit 4 swapping that rectangle's width and height).
 *
 * While GLLib's effects are on, painting honours them: 12 blends with the alpha
 * s_PFX_params[12][1], 18 scales by s_PFX_params[18][1] percent about the paint position (or
 * about the Graphics' origin while GLLib.s_PFX_scalePosition) and blends with s_PFX_params[18][2]
 * unless it is -1.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import javax.microedition.lcdui.Graphics;

public final class ASprite {

	/**
	 * Size of the area frames are painted into, used by PaintFrame to skip frames wholly outside
	 * it; 0 means the size of the Graphics' own bitmap. GLLibPlayer sets them around paints into
	 * its tile buffer.
	 */
	public static int _graphicsWidth = 0;
	public static int _graphicsHeight = 0;

	/**
	 * Per module: x, y, width and height in the image.
	 */
	private final int[][] m_modules;
	/**
	 * Per frame: module, x offset, y offset and flags for each of its modules in turn.
	 */
	private final int[][] m_frames;
	/**
	 * Per animation: frame and time units for each of its frames in turn.
	 */
	private final int[][] m_anims;
	/**
	 * One image per palette.
	 */
	private final Image[] m_images;
	/**
	 * Per frame: min x, min y, width and height of the modules it places.
	 */
	private final int[][] m_frameRect;
	private int m_currentPalette = 0;

	private static final Paint s_paint = new Paint();
	private static final Rect s_src = new Rect();
	private static final RectF s_dst = new RectF();

	/**
	 * modules[m] = {x, y, width, height}; frames[f] = {module, ox, oy, flags, module, ox, oy,
	 * flags, ...}; anims[a] = {frame, time, frame, time, ...}; images[p] is palette p's image.
	 */
	public ASprite(int[][] modules, int[][] frames, int[][] anims, Image[] images) {
		m_modules = modules;
		m_frames = frames;
		m_anims = anims;
		m_images = images;
		m_frameRect = new int[frames.length][4];
		for (int f = 0; f < frames.length; f++) {
			int[] fr = frames[f];
			if (fr.length < 4) {
				continue;
			}
			int minX = Integer.MAX_VALUE;
			int minY = Integer.MAX_VALUE;
			int maxX = Integer.MIN_VALUE;
			int maxY = Integer.MIN_VALUE;
			for (int i = 0; i + 3 < fr.length; i += 4) {
				int[] m = modules[fr[i]];
				boolean rot = (fr[i + 3] & 4) != 0;
				int w = rot ? m[3] : m[2];
				int h = rot ? m[2] : m[3];
				minX = Math.min(minX, fr[i + 1]);
				minY = Math.min(minY, fr[i + 2]);
				maxX = Math.max(maxX, fr[i + 1] + w);
				maxY = Math.max(maxY, fr[i + 2] + h);
			}
			m_frameRect[f][0] = minX;
			m_frameRect[f][1] = minY;
			m_frameRect[f][2] = maxX - minX;
			m_frameRect[f][3] = maxY - minY;
		}
	}

	// Animations

	/**
	 * Number of frames in animation anim.
	 */
	public int GetAFrames(int anim) {
		return m_anims[anim].length >> 1;
	}

	/**
	 * Time units that frame aframe of animation anim lasts.
	 */
	public int GetAFrameTime(int anim, int aframe) {
		return m_anims[anim][(aframe << 1) + 1];
	}

	/**
	 * The sprite frame shown by frame aframe of animation anim.
	 */
	public int GetAnimFrame(int anim, int aframe) {
		return m_anims[anim][aframe << 1];
	}

	// Palettes

	public int GetCurrentPalette() {
		return m_currentPalette;
	}

	public void SetCurrentPalette(int palette) {
		m_currentPalette = palette;
	}

	// Frames

	public int GetFrameCount() {
		return m_frames.length;
	}

	public int GetFrameMinX(int frame) {
		return m_frameRect[frame][0];
	}

	public int GetFrameMinY(int frame) {
		return m_frameRect[frame][1];
	}

	public int GetFrameWidth(int frame) {
		return m_frameRect[frame][2];
	}

	public int GetFrameHeight(int frame) {
		return m_frameRect[frame][3];
	}

	// Painting

	/**
	 * Paints the frame shown by frame aframe of animation anim.
	 */
	public void PaintAFrame(Graphics g, int anim, int aframe, int x, int y, int flags) {
		PaintFrame(g, GetAnimFrame(anim, aframe), x, y, flags);
	}

	/**
	 * Paints frame with its origin at x, y, unless, transformed and scaled, it lies wholly
	 * outside the paint area (_graphicsWidth by _graphicsHeight, or g's bitmap).
	 */
	public void PaintFrame(Graphics g, int frame, int x, int y, int flags) {
		float scale = GetPFXScale();
		int[] r = m_frameRect[frame];
		float fx = r[0] * scale;
		float fy = r[1] * scale;
		float fw = r[2] * scale;
		float fh = r[3] * scale;
		if ((flags & 1) != 0) {
			fx = -fx - fw;
		}
		if ((flags & 2) != 0) {
			fy = -fy - fh;
		}
		if ((flags & 4) != 0) {
			float t = fx;
			fx = -fy - fh;
			fy = t;
			t = fw;
			fw = fh;
			fh = t;
		}
		float px = GLLib.s_PFX_scalePosition ? x * scale : x;
		float py = GLLib.s_PFX_scalePosition ? y * scale : y;
		int areaW = _graphicsWidth > 0 ? _graphicsWidth : g.mCanvas.getWidth();
		int areaH = _graphicsHeight > 0 ? _graphicsHeight : g.mCanvas.getHeight();
		if (px + fx >= areaW || py + fy >= areaH || px + fx + fw <= 0 || py + fy + fh <= 0) {
			return;
		}
		PaintFrameExec(g, frame, x, y, flags);
	}

	/**
	 * Paints every module of frame with the frame's origin at x, y, inside g's clip.
	 */
	public void PaintFrameExec(Graphics g, int frame, int x, int y, int flags) {
		if (!GLLib.IsClipValid(g)) {
			return;
		}
		float scale = GetPFXScale();
		android.graphics.Canvas c = g.mCanvas;
		Bitmap bmp = GetBitmap();
		SetPaint();
		c.save();
		c.clipRect(g.getClipX(), g.getClipY(), g.getClipX() + g.getClipWidth(), g.getClipY() + g.getClipHeight());
		c.translate(GLLib.s_PFX_scalePosition ? x * scale : x, GLLib.s_PFX_scalePosition ? y * scale : y);
		c.scale(scale, scale);
		if ((flags & 4) != 0) {
			c.rotate(90);
		}
		if ((flags & 1) != 0) {
			c.scale(-1, 1);
		}
		if ((flags & 2) != 0) {
			c.scale(1, -1);
		}
		int[] fr = m_frames[frame];
		for (int i = 0; i + 3 < fr.length; i += 4) {
			int[] m = m_modules[fr[i]];
			boolean rot = (fr[i + 3] & 4) != 0;
			DrawModule(c, bmp, m, fr[i + 1], fr[i + 2], rot ? m[3] : m[2], rot ? m[2] : m[3], fr[i + 3]);
		}
		c.restore();
	}

	/**
	 * Paints module stretched over the w by h rectangle at x, y, its flags turning it in place.
	 */
	public void PaintModule(Graphics g, int module, int x, int y, int flags, int w, int h) {
		if (!GLLib.IsClipValid(g)) {
			return;
		}
		float scale = GetPFXScale();
		android.graphics.Canvas c = g.mCanvas;
		SetPaint();
		c.save();
		c.clipRect(g.getClipX(), g.getClipY(), g.getClipX() + g.getClipWidth(), g.getClipY() + g.getClipHeight());
		c.translate(GLLib.s_PFX_scalePosition ? x * scale : x, GLLib.s_PFX_scalePosition ? y * scale : y);
		c.scale(scale, scale);
		DrawModule(c, GetBitmap(), m_modules[module], 0, 0, w, h, flags);
		c.restore();
	}

	/**
	 * Draws module m over the dw by dh rectangle at dx, dy of c's current coordinates: flipped
	 * within it by bits 1 and 2, and by bit 4 turned clockwise so the module's width runs down it.
	 */
	private static void DrawModule(android.graphics.Canvas c, Bitmap bmp, int[] m, float dx, float dy, float dw, float dh, int flags) {
		boolean rot = (flags & 4) != 0;
		float lw = rot ? dh : dw;
		float lh = rot ? dw : dh;
		c.save();
		c.translate(dx, dy);
		if (rot) {
			c.translate(dw, 0);
			c.rotate(90);
		}
		if ((flags & 1) != 0) {
			c.translate(lw, 0);
			c.scale(-1, 1);
		}
		if ((flags & 2) != 0) {
			c.translate(0, lh);
			c.scale(1, -1);
		}
		s_src.set(m[0], m[1], m[0] + m[2], m[1] + m[3]);
		s_dst.set(0, 0, lw, lh);
		c.drawBitmap(bmp, s_src, s_dst, s_paint);
		c.restore();
	}

	/**
	 * The current palette's image; palette 0's when the current one has none.
	 */
	private Bitmap GetBitmap() {
		int p = (m_currentPalette >= 0 && m_currentPalette < m_images.length && m_images[m_currentPalette] != null) ? m_currentPalette : 0;
		return m_images[p].m_image.mBitmap;
	}

	/**
	 * Scale factor of effect 18 while it is on, else 1.
	 */
	private static float GetPFXScale() {
		return GLLib.PFX_IsEffectEnabled(18) ? GLLib.s_PFX_params[18][1] / 100f : 1f;
	}

	/**
	 * Sets the shared paint's alpha from effects 12 and 18. Scaled pixels are not smoothed, since
	 * smoothing would take in the image's pixels around the module.
	 */
	private static void SetPaint() {
		int alpha = 255;
		if (GLLib.PFX_IsEffectEnabled(12)) {
			alpha = GLLib.PFX_ClampAlpha(GLLib.s_PFX_params[12][1]);
		}
		if (GLLib.PFX_IsEffectEnabled(18) && GLLib.s_PFX_params[18][2] != -1) {
			alpha = (alpha * GLLib.PFX_ClampAlpha(GLLib.s_PFX_params[18][2])) / 255;
		}
		s_paint.setAlpha(alpha);
		s_paint.setFilterBitmap(false);
	}
}
