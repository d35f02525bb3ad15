package com.ixlevel.AppKLMF.play;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.solsatra.android.wrapper.Utils;

import java.util.List;

import javax.microedition.midlet.BaseActivity;

/**
 * Looks for an app the game does not run beside (tools that edit a game's memory or speed).
 * MIDlet_Child_DetectRunningApp calls it on each resume: startThread() looks on a thread of its
 * own and, when one is found, sets m_isExistInvalidApp and warns the player at once;
 * createWarningActivity() shows the warning, whose button ends the game.
 */
public class DetectRunningApp
{
	private static final String[] INVALID_APPS = {
		"com.cih.game_cih",
		"org.sbtools.gamehack",
		"cn.maocai.gamekiller",
	};

	public static volatile boolean m_isExistInvalidApp = false;

	private static Thread s_thread = null;
	private static AlertDialog s_warning = null;

	public static synchronized void startThread()
	{
		if (s_thread != null && s_thread.isAlive()) {
			return;
		}
		final Context context = Utils.getContext();
		if (context == null) {
			return;
		}
		s_thread = new Thread(new Runnable() {
			public void run() {
				if (FindInvalidApp(context) == null) {
					return;
				}
				m_isExistInvalidApp = true;
				final Activity activity = Utils.getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							createWarningActivity();
						}
					});
				}
			}
		}, "DetectRunningApp");
		s_thread.start();
	}

	/** The first invalid app running (or, as Android lists only the game's own processes from 5.0 on, installed); null when none. */
	static String FindInvalidApp(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				for (String app : INVALID_APPS) {
					if (app.equals(process.processName)) {
						return app;
					}
					if (process.pkgList != null) {
						for (String pkg : process.pkgList) {
							if (app.equals(pkg)) {
								return app;
							}
						}
					}
				}
			}
		}
		PackageManager pm = context.getPackageManager();
		for (String app : INVALID_APPS) {
			try {
				pm.getPackageInfo(app, 0);
				return app;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return null;
	}

	/** Warns the player on the current activity; the warning cannot be dismissed and its button ends the game. */
	public static void createWarningActivity()
	{
		final Activity activity = Utils.getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (s_warning != null && s_warning.isShowing() && s_warning.getOwnerActivity() == activity) {
			return;
		}
		s_warning = new AlertDialog.Builder(activity)
			.setTitle("Warning")
			.setMessage("An app that changes games is on this device. Remove it, then start the game again.")
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					s_warning = null;
					if (activity instanceof BaseActivity) {
						((BaseActivity) activity).closeAllActivities();
					}
					activity.finish();
				}
			})
			.create();
		s_warning.setOwnerActivity(activity);
		s_warning.show();
	}
}
