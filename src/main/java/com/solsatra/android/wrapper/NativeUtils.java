package com.solsatra.android.wrapper;

import java.io.File;

/** Root check and clocks, in plain Java. */
public class NativeUtils {

	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
			"/data/local/xbin/su", "/su/bin/su", "/system/app/Superuser.apk" };

	/** True when an su binary (or the Superuser app) lies in one of the usual places. */
	public static boolean CheckRoot() {
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/** Seconds of a monotonic clock (not changed by setting the date). */
	public static long getClock() {
		return System.nanoTime() / 1000000000L;
	}

	/** Wall-clock time in milliseconds. */
	public static long getClockMillis() {
		return System.currentTimeMillis();
	}

	/** Nanoseconds of a monotonic clock. */
	public static long getClockNano() {
		return System.nanoTime();
	}
}
