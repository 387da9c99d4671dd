// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.debug;

import android.util.Log;

/** Error logging that is written only while DEBUG is on (ZsxApplicationManager.setLogDebug). */
public class LogUtil {
    private static final String TAG = "zsx";
    public static boolean DEBUG = true;

    public static void e(String message) {
        if (DEBUG) Log.e(TAG, String.valueOf(message));
    }

    public static void e(Throwable throwable) {
        if (DEBUG) Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
