/*
 * The game: the Canvas AppKLMF shows. Its screens and art are not part of this code, so a frame
 * is the sound engine's update and a plain background. It keeps the saved data (the sound
 * setting, whether the tutorial is finished, the gems), the zoom, and the gem-pack purchases.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import com.android.play.iab.IabActivity;
import com.melvalia.third.IAPPayment;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class cGame extends GLLib implements IDefine {

	/**
	 * Set when the game is interrupted; the next frame is then drawn in full, map layers
	 * included.
	 */
	static boolean is_draw_after_interrupt = false;
	/**
	 * Whether the player has finished the tutorial.
	 */
	static boolean isfinish_Tuto = false;
	/**
	 * The player's sound setting.
	 */
	static boolean s_sound_isOn = true;
	/**
	 * The player's gems.
	 */
	static int s_gems = 0;
	static boolean s_zoom_isOn = false;
	/**
	 * Index in ZOOM_RATIO of the ratio used while the zoom is on.
	 */
	static int s_zoom_level = 0;
	/**
	 * Number of tile-map layers in use.
	 */
	static int s_mapLayerCnt = 0;
	/**
	 * Where the last caught drawing error happened, or null.
	 */
	static String errorString = null;
	/**
	 * Set once the gem packs have prices, so they can be offered.
	 */
	static volatile boolean s_fiap_cashPackValid = false;

	/**
	 * Record store of the saved data: the sound setting (1 byte, 1 on), the tutorial finished
	 * (1 byte, 1 yes) and the gems (big-endian int).
	 */
	private static final String k_rms_saveData = "rmsSaveData";
	private static final int k_background_color = 0x1F3A5C;

	public cGame(MIDlet midlet, Display display) {
		super(midlet, display);
	}

	/**
	 * Reads the saved data back, starts the sound engine with the saved sound setting and the
	 * online services, sets up in-app billing when the game uses it (CGameClosure hears the
	 * purchases, CashPackPriceWait waits for the pack prices), then shows the game and starts its
	 * frames.
	 */
	@Override
	public void Init() {
		RMS_Load();
		try {
			GLLibPlayer.Snd_Init(0);
			GLLibPlayer.Snd_SetMasterVolume(s_sound_isOn ? 100 : 0);
		} catch (Exception e) {
			Dbg("Snd_Init failed: " + e);
		}
		Federation.Initialize();
		if (MIDlet.m_useIAP) {
			IabActivity.getInstance().onCreate();
			IAPPayment.SetListener(new CGameClosure(this));
			new Thread(new CashPackPriceWait()).start();
		}
		super.Init();
	}

	@Override
	void Game_Update() {
		GLLibPlayer.Snd_Update();
	}

	@Override
	void Game_Paint() {
		int w = g.mCanvas.getWidth();
		int h = g.mCanvas.getHeight();
		if (is_draw_after_interrupt) {
			SetClip(g, 0, 0, w, h, true);
			for (int L = 0; L < s_mapLayerCnt; L++) {
				GLLibPlayer.Tileset_Refresh(L);
			}
			is_draw_after_interrupt = false;
		}
		g.setColor(k_background_color);
		FillRect(g, 0, 0, w, h, true);
	}

	// Saved data

	/**
	 * True while the tutorial is still to be finished.
	 */
	static boolean Tuto_IsTutorial() {
		return !isfinish_Tuto;
	}

	/**
	 * Saves the sound setting and the tutorial state, with the gems.
	 */
	static void RMS_SaveNewSound() {
		byte[] data = new byte[6];
		data[0] = (byte) (s_sound_isOn ? 1 : 0);
		data[1] = (byte) (isfinish_Tuto ? 1 : 0);
		Mem_SetInt(data, 2, s_gems);
		try {
			Rms_Write(k_rms_saveData, data);
		} catch (Exception e) {
			Dbg("saving failed: " + e);
		}
	}

	/**
	 * Restores what RMS_SaveNewSound saved; without saved data the values stay as they are.
	 */
	private static void RMS_Load() {
		byte[] data = Rms_Read(k_rms_saveData);
		if (data != null && data.length >= 6) {
			s_sound_isOn = data[0] != 0;
			isfinish_Tuto = data[1] != 0;
			s_gems = Mem_GetInt(data, 2);
		}
	}

	// Zoom

	/**
	 * Game coordinate c on the screen at the zoom ratio of s_zoom_level.
	 */
	static int Zoom_getModifiedCoord(int c) {
		return (c * ZOOM_RATIO[s_zoom_level]) / 100;
	}

	// Gem packs

	/**
	 * End of a purchase of gem pack pack: when ok, the pack's gems are credited and saved;
	 * otherwise, or for a product that is none of the packs (pack -1), nothing changes. extraFlag (set for a pack paid earlier and found unconsumed when
	 * billing was set up) does not change the credit.
	 */
	static void PaySMS_onIAPResult(boolean ok, int pack, boolean extraFlag) {
		if (ok && pack >= 0) {
			s_gems += IAPPayment.GetPackAmount(pack);
			RMS_SaveNewSound();
		}
	}

	/**
	 * The store's price of gem pack pack, or null when it has none.
	 */
	static String PaySMS_GetGemPackPriceStr(int pack) {
		return IAPPayment.GetPackPrice(pack);
	}
}
