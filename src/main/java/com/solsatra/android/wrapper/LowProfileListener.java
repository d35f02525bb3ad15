package com.solsatra.android.wrapper;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

/**
 * Hides the status and navigation bars (immersive sticky mode, Config.LOWER_PROFILE_KITKAT) and keeps
 * them hidden while the listener is registered on the activity's decor view: when they come back (a
 * dialog, the volume panel) they are hidden again after a short delay.
 */
public class LowProfileListener {

	private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	private static final long REHIDE_DELAY_MS = 1000;

	private static volatile Activity s_activity = null;
	private static volatile Runnable s_rehide = null;

	public static void ActivateImmersiveMode(final Activity activity) {
		if (!Config.LOWER_PROFILE_KITKAT || activity == null) {
			return;
		}
		final View decor = activity.getWindow().getDecorView();
		if (s_activity != null && s_activity != activity) {
			unRegisterListener(s_activity);
		}
		decor.setSystemUiVisibility(IMMERSIVE_FLAGS);
		if (s_activity == activity) {
			return;
		}
		s_rehide = new Runnable() {
			public void run() {
				decor.setSystemUiVisibility(IMMERSIVE_FLAGS);
			}
		};
		decor.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			public void onSystemUiVisibilityChange(int visibility) {
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && s_rehide != null) {
					decor.removeCallbacks(s_rehide);
					decor.postDelayed(s_rehide, REHIDE_DELAY_MS);
				}
			}
		});
		s_activity = activity;
	}

	/** The volume keys bring the bars back with the volume panel: hide them again afterwards. */
	public static void onKeyDown(Activity activity, int keyCode) {
		if (activity == null || activity != s_activity || s_rehide == null) {
			return;
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			View decor = activity.getWindow().getDecorView();
			decor.removeCallbacks(s_rehide);
			decor.postDelayed(s_rehide, REHIDE_DELAY_MS);
		}
	}

	/** Callable from any thread (MIDlet pauses the game on a worker thread): the views are touched on the UI thread. */
	public static void unRegisterListener(final Activity activity) {
		if (activity == null || activity != s_activity) {
			return;
		}
		final View decor = activity.getWindow().getDecorView();
		final Runnable rehide = s_rehide;
		s_rehide = null;
		s_activity = null;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (rehide != null) {
					decor.removeCallbacks(rehide);
				}
				// the activity may have been registered again meanwhile: keep its new listener
				if (s_activity != activity) {
					decor.setOnSystemUiVisibilityChangeListener(null);
				}
			}
		});
	}
}
