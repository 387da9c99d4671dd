// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.manager;

import android.content.Context;

import com.zhusx.core.ZsxApplicationManager;

import java.io.File;

/** The app's cache folder (external when there is one) and files in it. */
public class _FileManager {

    public static File getCacheDir() {
        Context context = ZsxApplicationManager.getApplication();
        File dir = context.getExternalCacheDir();
        if (dir == null) dir = context.getCacheDir();
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static File getCacheFile(String name) {
        return new File(getCacheDir(), name);
    }
}
