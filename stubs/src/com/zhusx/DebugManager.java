// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx;

import android.app.Application;

import com.zhusx.core.debug.LogUtil;

/** Debug aid: while logging is on, an uncaught exception is logged before the app goes down. */
public class DebugManager {

    public static void init(Application application) {
        if (!LogUtil.DEBUG) return;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            LogUtil.e(throwable);
            if (previous != null) previous.uncaughtException(thread, throwable);
        });
    }
}
