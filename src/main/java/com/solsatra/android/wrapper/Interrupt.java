package com.solsatra.android.wrapper;

import android.content.Context;
import android.media.AudioManager;

import javax.microedition.midlet.MIDlet;

/**
 * Decides the window focus the game acts on: while a phone call rings or runs, the game keeps
 * behaving as interrupted even when its window gets the focus back.
 */
public class Interrupt {

	public static boolean WindowFocusChanged(boolean hasFocus) {
		MIDlet.isPhoneCallActive = IsPhoneCallActive();
		if (hasFocus && MIDlet.isPhoneCallActive) {
			return false;
		}
		return hasFocus;
	}

	private static boolean IsPhoneCallActive() {
		Context context = Utils.getContext();
		if (context == null) {
			return false;
		}
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (am == null) {
			return false;
		}
		int mode = am.getMode();
		return mode == AudioManager.MODE_RINGTONE || mode == AudioManager.MODE_IN_CALL
				|| mode == AudioManager.MODE_IN_COMMUNICATION;
	}
}
