// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zhusx.core.debug.LogUtil;
import com.zhusx.core.utils._Networks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sets the framework up for an Application: keeps it, tracks its live activities (oldest first),
 * switches error logging, and when asked follows the network type in _Current_NetWork_Status.
 */
public class ZsxApplicationManager {
    public static _Networks.NetType _Current_NetWork_Status;

    private static Application sApplication;
    private static final List<Activity> sActivities = new ArrayList<>();

    public static Builder builder(Application application) {
        return new Builder(application);
    }

    public static Application getApplication() {
        return sApplication;
    }

    /** Activities created and not yet destroyed, oldest first. */
    public static List<Activity> getActivities() {
        return Collections.unmodifiableList(new ArrayList<>(sActivities));
    }

    public static class Builder {
        private final Application application;
        private boolean logDebug = LogUtil.DEBUG;
        private boolean monitorNet;

        Builder(Application application) {
            this.application = application;
        }

        public Builder setLogDebug(boolean logDebug) {
            this.logDebug = logDebug;
            return this;
        }

        public Builder setMonitorNet(boolean monitorNet) {
            this.monitorNet = monitorNet;
            return this;
        }

        public void build() {
            sApplication = application;
            LogUtil.DEBUG = logDebug;
            application.registerActivityLifecycleCallbacks(new ActivityTracker());
            if (monitorNet) {
                _Current_NetWork_Status = _Networks.getNetType(application);
                application.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        _Current_NetWork_Status = _Networks.getNetType(context);
                    }
                }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            sActivities.add(activity);
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            sActivities.remove(activity);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }
    }
}
