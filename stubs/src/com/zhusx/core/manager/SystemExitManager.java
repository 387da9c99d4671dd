// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.manager;

import android.app.Activity;
import android.os.Process;

import com.zhusx.core.ZsxApplicationManager;

import java.util.ArrayList;
import java.util.List;

/** Closes every open activity of the app, and by default ends its process. */
public class SystemExitManager {

    public static void exitSystem() {
        exitSystem(true);
    }

    public static void exitSystem(boolean killProcess) {
        List<Activity> activities = new ArrayList<>(ZsxApplicationManager.getActivities());
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) activities.get(i).finish();
        }
        if (killProcess) Process.killProcess(Process.myPid());
    }
}
