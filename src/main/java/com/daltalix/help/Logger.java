/*
 * Sends debug and warning messages to android.util.Log only while the mutable static debugEnabled
 * flag is true.
 */
package com.daltalix.help;

import android.util.Log;

public class Logger {

	public static boolean debugEnabled = true;

	public static void logDebug(String msg) {
		if (debugEnabled) {
			Log.d("AppLog", msg);
		}
	}

	public static void logWarnWithTag(String Tag, String msg) {
		if (debugEnabled) {
			Log.w(Tag, msg);
		}
	}

	public static void logWarn(String msg) {
		if (debugEnabled) {
			Log.w("AppLog", msg);
		}
	}

}
