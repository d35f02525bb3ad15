/*
 * The game's base Canvas. It runs the frame loop (each frame runs after the last paint through
 * Display.callSerially) and holds the static helpers the rest of the package calls: time, debug
 * output, app properties, maths, big-endian memory access, MD5, Base64, XXTEA, record stores,
 * resource packs, drawing wrappers with their clip helpers, and the paint effects ASprite honours.
 *
 * The drawing wrappers take a trailing boolean p_real: true means the coordinates are pixels of
 * the Graphics as given; false means they are game coordinates, which go through the zoom
 * (cGame.Zoom_getModifiedCoord) while cGame.s_zoom_isOn. The clip getters give their answer in
 * the same space, so a clip read and set again with the same flag is unchanged.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import android.graphics.Paint;
import android.util.Base64;
import android.util.Log;

import com.melvalia.third.XXTEA;
import com.solsatra.android.wrapper.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class GLLib extends Canvas implements Runnable {

	// Game state and frame loop

	/**
	 * Graphics of the paint in progress; paint sets it before the frame is drawn.
	 */
	public static Graphics g = null;
	/**
	 * Game state; -1 ends the game: the frame loop stops and Resume does not restart it.
	 */
	public static int s_game_state = 0;
	/**
	 * Set by Pause and cleared by Resume; no frame runs while it is set.
	 */
	public static boolean s_game_isPaused = false;
	/**
	 * Milliseconds between the start of the last frame and the one before it.
	 */
	public static int s_game_frameDT = 0;
	private static long s_game_lastFrameTime = 0;
	private static MIDlet s_application = null;
	private static Display s_display = null;
	/**
	 * The back soft key, Android's back key as Start sets it.
	 */
	private static final int k_key_backSoft = -7;

	protected GLLib(MIDlet midlet, Display display) {
		s_application = midlet;
		s_display = display;
	}

	/**
	 * Shows the canvas and starts the frame loop.
	 */
	public void Init() {
		s_display.setCurrent(this);
		s_game_lastFrameTime = GetRealTime();
		s_display.callSerially(this);
		repaint();
	}

	/**
	 * Stops the frame loop and all sounds.
	 */
	public void Pause() {
		s_game_isPaused = true;
		GLLibPlayer.Snd_PauseNotify();
	}

	/**
	 * Restarts the frame loop, unless the game has ended. The time spent paused does not count
	 * in the next frame's s_game_frameDT.
	 */
	public void Resume() {
		if (s_game_state == -1) {
			return;
		}
		s_game_isPaused = false;
		s_game_lastFrameTime = GetRealTime();
		s_display.callSerially(this);
		repaint();
	}

	/**
	 * One frame, run by Canvas.onDraw after each paint: measures the frame time, updates the
	 * game, asks for the next paint and stays the callback for the paint after it.
	 */
	@Override
	public void run() {
		if (s_game_isPaused || s_game_state == -1) {
			return;
		}
		long now = GetRealTime();
		s_game_frameDT = (int) (now - s_game_lastFrameTime);
		s_game_lastFrameTime = now;
		Game_Update();
		if (!s_game_isPaused && s_game_state != -1) {
			repaint();
			s_display.callSerially(this);
		}
	}

	/**
	 * The back soft key is the player leaving the game: the frame loop stops and the game ends as
	 * a MIDP game ends, through notifyDestroyed.
	 */
	@Override
	protected void keyPressed(int keyCode) {
		if (keyCode == k_key_backSoft) {
			s_game_state = -1;
			s_application.notifyDestroyed();
		}
	}

	@Override
	protected void paint(Graphics gr) {
		g = gr;
		Game_Paint();
	}

	/**
	 * The game's work for one frame.
	 */
	abstract void Game_Update();

	/**
	 * Draws the frame on g.
	 */
	abstract void Game_Paint();

	// System

	public static long GetRealTime() {
		return System.currentTimeMillis();
	}

	public static void Dbg(String msg) {
		Log.d("GLLib", msg);
	}

	/**
	 * The MIDlet's application property (the running game's, or the started MIDlet's when no
	 * game exists yet); null when there is none.
	 */
	public static String GetAppProperty(String key) {
		MIDlet app = s_application != null ? s_application : MIDlet.s_instStart;
		return app != null ? app.getAppProperty(key) : null;
	}

	// Maths

	private static final Random s_math_random = new Random();

	/**
	 * A random number from min to max - 1; min when the range is empty.
	 */
	public static int Math_Rand(int min, int max) {
		if (max <= min) {
			return min;
		}
		return min + s_math_random.nextInt(max - min);
	}

	/**
	 * Whether rectangles (ax0, ay0)-(ax1, ay1) and (bx0, by0)-(bx1, by1) overlap; the corners are
	 * inclusive, so rectangles sharing only an edge intersect.
	 */
	public static boolean Math_RectIntersect(int ax0, int ay0, int ax1, int ay1, int bx0, int by0, int bx1, int by1) {
		return ax0 <= bx1 && bx0 <= ax1 && ay0 <= by1 && by0 <= ay1;
	}

	/**
	 * Grows box (x0, y0, x1, y1) to also cover rectangle (x0, y0)-(x1, y1).
	 */
	public static void Math_JoinRects(int[] box, int x0, int y0, int x1, int y1) {
		if (x0 < box[0]) {
			box[0] = x0;
		}
		if (y0 < box[1]) {
			box[1] = y0;
		}
		if (x1 > box[2]) {
			box[2] = x1;
		}
		if (y1 > box[3]) {
			box[3] = y1;
		}
	}

	// Memory (big-endian)

	/**
	 * The signed 16-bit value at off.
	 */
	public static int Mem_GetShort(byte[] src, int off) {
		return (short) (((src[off] & 0xff) << 8) | (src[off + 1] & 0xff));
	}

	public static int Mem_GetInt(byte[] src, int off) {
		return ((src[off] & 0xff) << 24) | ((src[off + 1] & 0xff) << 16) | ((src[off + 2] & 0xff) << 8) | (src[off + 3] & 0xff);
	}

	public static void Mem_SetInt(byte[] dst, int off, int value) {
		dst[off] = (byte) (value >>> 24);
		dst[off + 1] = (byte) (value >>> 16);
		dst[off + 2] = (byte) (value >>> 8);
		dst[off + 3] = (byte) value;
	}

	/**
	 * Fills dst from src, starting at src[off].
	 */
	public static void Mem_GetArray(byte[] src, int off, byte[] dst) {
		System.arraycopy(src, off, dst, 0, dst.length);
	}

	/**
	 * Copies all of src into dst from dst[off].
	 */
	public static void Mem_SetArray(byte[] dst, int off, byte[] src) {
		System.arraycopy(src, 0, dst, off, src.length);
	}

	public static void Mem_FillArray(int[] array, int value) {
		for (int i = 0; i < array.length; i++) {
			array[i] = value;
		}
	}

	// MD5

	private static MessageDigest s_md5 = null;

	/**
	 * Starts a new digest.
	 */
	public static void MD5_Init() {
		try {
			s_md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Adds the bytes of str in the given encoding (the platform's when null).
	 */
	public static void MD5_Update(String str, String encoding) throws UnsupportedEncodingException {
		s_md5.update(encoding == null ? str.getBytes() : str.getBytes(encoding));
	}

	/**
	 * The digest of everything added since MD5_Init, as 32 lower-case hex digits.
	 */
	public static String MD5_AsHex() {
		byte[] digest = s_md5.digest();
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	// Base64

	public static String Base64_Encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] Base64_Decode(String text) throws IOException {
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException("bad Base64: " + e.getMessage());
		}
	}

	// XXTEA

	/**
	 * The game's own key, used when a caller passes no key.
	 */
	private static final String k_XXTEA_defaultKey = "Kl7mF2w9Qz4xR8vB";

	/**
	 * Encrypts data with key (the game's default key when null). With p_nullOnError a failure
	 * gives null; otherwise its exception goes to the caller.
	 */
	public static byte[] XXTEA_Encrypt(byte[] data, String key, boolean p_nullOnError) {
		try {
			return XXTEA.encrypt(data, (key != null ? key : k_XXTEA_defaultKey).getBytes());
		} catch (RuntimeException e) {
			if (p_nullOnError) {
				return null;
			}
			throw e;
		}
	}

	/**
	 * Decrypts what XXTEA_Encrypt gave with the same key, as XXTEA_Encrypt does.
	 */
	public static byte[] XXTEA_Decrypt(byte[] data, String key, boolean p_nullOnError) {
		try {
			return XXTEA.decrypt(data, (key != null ? key : k_XXTEA_defaultKey).getBytes());
		} catch (RuntimeException e) {
			if (p_nullOnError) {
				return null;
			}
			throw e;
		}
	}

	// Record stores: one record (id 1) per store

	/**
	 * The record of store name, or null when the store does not exist or holds none.
	 */
	public static byte[] Rms_Read(String name) {
		RecordStore rs = null;
		byte[] data = null;
		try {
			rs = RecordStore.openRecordStore(name, false);
			if (rs.getNumRecords() > 0) {
				data = rs.getRecord(1);
			}
		} catch (Exception e) {
			data = null;
		}
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return data;
	}

	/**
	 * Writes data as the record of store name, creating the store when needed.
	 */
	public static void Rms_Write(String name, byte[] data) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(name, true);
		try {
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
		} finally {
			rs.closeRecordStore();
		}
	}

	public static void Rms_Delete(String name) throws Exception {
		RecordStore.deleteRecordStore(name);
	}

	// Packs
	//
	// Pack layout (big-endian): an int count, then count ints giving each entry's offset from the
	// start of the file; entry i runs from its offset to the next entry's offset (the last one to
	// the end of the file) and is one mime-type byte (the code GetMIME maps) followed by the data.

	/**
	 * Mime-type code of the entry Pack_ReadData returned last.
	 */
	public static int s_pack_lastDataReadMimeType = -1;
	private static String s_pack_name = null;
	private static byte[] s_pack_data = null;

	/**
	 * Makes pack name, read from the game's resources, the one Pack_ReadData reads; opening the
	 * open pack again reads nothing. A pack that cannot be found leaves no pack open.
	 */
	public static void Pack_Open(String name) throws IOException {
		if (name.equals(s_pack_name)) {
			return;
		}
		s_pack_name = null;
		s_pack_data = null;
		InputStream is = Utils.getResourceAsStream(name);
		if (is == null) {
			return;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			s_pack_data = out.toByteArray();
			s_pack_name = name;
		} finally {
			is.close();
		}
	}

	/**
	 * Entry index of the open pack, with its mime-type code left in s_pack_lastDataReadMimeType;
	 * null when no pack is open or the pack has no such entry.
	 */
	public static byte[] Pack_ReadData(int index) {
		if (s_pack_data == null) {
			return null;
		}
		int count = Mem_GetInt(s_pack_data, 0);
		if (index < 0 || index >= count) {
			return null;
		}
		int start = Mem_GetInt(s_pack_data, 4 + (index << 2));
		int end = index + 1 < count ? Mem_GetInt(s_pack_data, 4 + ((index + 1) << 2)) : s_pack_data.length;
		s_pack_lastDataReadMimeType = s_pack_data[start] & 0xff;
		byte[] data = new byte[end - start - 1];
		System.arraycopy(s_pack_data, start + 1, data, 0, data.length);
		return data;
	}

	/**
	 * The mime string of a pack mime-type code; null for an unknown code.
	 */
	public static String GetMIME(int type) {
		switch (type) {
			case 0:
				return "audio/x-wav";
			case 1:
				return "audio/midi";
			case 2:
				return "audio/mpeg";
			case 3:
				return "audio/amr";
			default:
				return null;
		}
	}

	// Drawing on a Graphics

	private static int ToPixels(int c, boolean p_real) {
		return (p_real || !cGame.s_zoom_isOn) ? c : cGame.Zoom_getModifiedCoord(c);
	}

	private static int ToGame(int c, boolean p_real) {
		return (p_real || !cGame.s_zoom_isOn) ? c : (c * 100) / cGame.ZOOM_RATIO[cGame.s_zoom_level];
	}

	public static void SetClip(Graphics g, int x, int y, int w, int h, boolean p_real) {
		int px = ToPixels(x, p_real);
		int py = ToPixels(y, p_real);
		g.setClip(px, py, ToPixels(x + w, p_real) - px, ToPixels(y + h, p_real) - py);
	}

	/**
	 * Narrows the clip to its intersection with the rectangle.
	 */
	public static void ClipRect(Graphics g, int x, int y, int w, int h, boolean p_real) {
		int px = ToPixels(x, p_real);
		int py = ToPixels(y, p_real);
		g.clipRect(px, py, ToPixels(x + w, p_real) - px, ToPixels(y + h, p_real) - py);
	}

	/**
	 * Whether there is a Graphics with a clip that lets something be drawn.
	 */
	public static boolean IsClipValid(Graphics g) {
		return g != null && g.getClipWidth() > 0 && g.getClipHeight() > 0;
	}

	public static int GetClipX(Graphics g, boolean p_real) {
		return ToGame(g.getClipX(), p_real);
	}

	public static int GetClipY(Graphics g, boolean p_real) {
		return ToGame(g.getClipY(), p_real);
	}

	public static int GetClipWidth(Graphics g, boolean p_real) {
		return ToGame(g.getClipX() + g.getClipWidth(), p_real) - ToGame(g.getClipX(), p_real);
	}

	public static int GetClipHeight(Graphics g, boolean p_real) {
		return ToGame(g.getClipY() + g.getClipHeight(), p_real) - ToGame(g.getClipY(), p_real);
	}

	/**
	 * Draws img with its anchor point (MIDP anchor bits) at x, y.
	 */
	public static void DrawImage(Graphics g, Image img, int x, int y, int anchor, boolean p_real) {
		g.drawImage(img.m_image, ToPixels(x, p_real), ToPixels(y, p_real), anchor);
	}

	/**
	 * Draws w by h pixels of 0xAARRGGBB data, row r starting at offset + r * scanlength, at x, y.
	 * The transform bits turn the pixels as ASprite does (1 flip X, 2 flip Y, then 4 a quarter
	 * turn clockwise, which swaps the drawn width and height). With p_blend and effect 12 on, each
	 * pixel's alpha is scaled by s_PFX_params[12][1] / 255. bgColor, unless -1, fills the drawn
	 * rectangle with that 0xRRGGBB colour first.
	 */
	public static void DrawRGB(Graphics g, int[] rgb, int offset, int scanlength, int x, int y, int w, int h, boolean processAlpha, boolean p_blend, int transform, int bgColor, boolean p_real) {
		if (w <= 0 || h <= 0) {
			return;
		}
		boolean rot = (transform & 4) != 0;
		int outW = rot ? h : w;
		int outH = rot ? w : h;
		int[] out = new int[w * h];
		int alpha = -1;
		if (p_blend && PFX_IsEffectEnabled(12)) {
			alpha = PFX_ClampAlpha(s_PFX_params[12][1]);
			processAlpha = true;
		}
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				int c = rgb[offset + row * scanlength + col];
				if (alpha != -1) {
					int a = processAlpha ? (c >>> 24) : 0xff;
					c = (((a * alpha) / 255) << 24) | (c & 0xffffff);
				}
				int u = (transform & 1) != 0 ? w - 1 - col : col;
				int v = (transform & 2) != 0 ? h - 1 - row : row;
				int ox = rot ? h - 1 - v : u;
				int oy = rot ? u : v;
				out[oy * outW + ox] = c;
			}
		}
		int px = ToPixels(x, p_real);
		int py = ToPixels(y, p_real);
		if (bgColor != -1) {
			g.setColor(bgColor);
			g.fillRect(px, py, outW, outH);
		}
		g.drawRGB(out, 0, outW, px, py, outW, outH, processAlpha);
	}

	/**
	 * The outline of the rectangle in the current colour (w + 1 by h + 1 pixels, as in MIDP).
	 */
	public static void DrawRect(Graphics g, int x, int y, int w, int h, boolean p_real) {
		int px = ToPixels(x, p_real);
		int py = ToPixels(y, p_real);
		g.drawRect(px, py, ToPixels(x + w, p_real) - px, ToPixels(y + h, p_real) - py);
	}

	public static void FillRect(Graphics g, int x, int y, int w, int h, boolean p_real) {
		int px = ToPixels(x, p_real);
		int py = ToPixels(y, p_real);
		g.fillRect(px, py, ToPixels(x + w, p_real) - px, ToPixels(y + h, p_real) - py);
	}

	/**
	 * 0xAARRGGBB colour AlphaRect_Draw lays over what is drawn: half-transparent black.
	 */
	private static final int k_alphaRect_color = 0x80000000;
	private static final Paint s_alphaRect_paint = new Paint();

	/**
	 * Darkens the rectangle with a half-transparent black layer, inside g's clip.
	 */
	public static void AlphaRect_Draw(Graphics g, int x, int y, int w, int h) {
		if (w <= 0 || h <= 0 || !IsClipValid(g)) {
			return;
		}
		android.graphics.Canvas c = g.mCanvas;
		c.save();
		c.clipRect(g.getClipX(), g.getClipY(), g.getClipX() + g.getClipWidth(), g.getClipY() + g.getClipHeight());
		s_alphaRect_paint.setColor(k_alphaRect_color);
		c.drawRect(x, y, x + w, y + h, s_alphaRect_paint);
		c.restore();
	}

	// Paint effects
	//
	// Effect n is on while bit 1 << n of s_PFX_type is set; s_PFX_params[n] holds its parameters.
	// ASprite honours two of them while they are on: 12 blends (s_PFX_params[12][1] is the alpha,
	// 0 to 255) and 18 scales (s_PFX_params[18][1] is the scale in percent, [18][2] an alpha to
	// blend with, or -1 for none).

	private static final int k_PFX_count = 20;
	private static final int k_PFX_paramCount = 4;

	public static int s_PFX_type = 0;
	public static int[][] s_PFX_params = new int[k_PFX_count][k_PFX_paramCount];
	/**
	 * While set, effect 18 scales the position a frame is painted at as well as the frame, so
	 * things painted side by side stay side by side; otherwise frames grow around their position.
	 */
	static boolean s_PFX_scalePosition = false;

	static {
		for (int i = 0; i < k_PFX_count; i++) {
			PFX_ResetParams(i);
		}
	}

	private static void PFX_ResetParams(int effect) {
		int[] p = s_PFX_params[effect];
		for (int i = 0; i < p.length; i++) {
			p[i] = 0;
		}
		if (effect == 12) {
			p[1] = 255;
		} else if (effect == 18) {
			p[1] = 100;
			p[2] = -1;
		}
	}

	/**
	 * Turns effect on; unless p_keepParams its parameters first go back to their defaults (opaque,
	 * 100%, no blend), so parameters set by an earlier user do not carry over.
	 */
	public static void PFX_EnableEffect(int effect, boolean p_keepParams) {
		if (!p_keepParams) {
			PFX_ResetParams(effect);
		}
		s_PFX_type |= 1 << effect;
	}

	/**
	 * Turns effect off; unless p_keepParams its parameters go back to their defaults.
	 */
	public static void PFX_DisableEffect(int effect, boolean p_keepParams) {
		s_PFX_type &= ~(1 << effect);
		if (!p_keepParams) {
			PFX_ResetParams(effect);
		}
	}

	public static boolean PFX_IsEffectEnabled(int effect) {
		return (s_PFX_type & (1 << effect)) != 0;
	}

	/**
	 * Scale of effect 18, in percent.
	 */
	public static void PFX_FreeRotateScale_SetScale(int percent) {
		s_PFX_params[18][1] = percent;
	}

	public static void PFX_FreeRotateScale_SetScalePosition(boolean scalePosition) {
		s_PFX_scalePosition = scalePosition;
	}

	static int PFX_ClampAlpha(int alpha) {
		return alpha < 0 ? 0 : (alpha > 255 ? 255 : alpha);
	}
}
