// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class _Permissions {
    public interface PermissionRequest {
        void allowPermission(String... permissions);

        void notAllowedPermission(String... permissions);
    }

    public interface OnPermissionListener {
        /** {@code success} when granted; {@code permission} is the one asked for. */
        void onResult(boolean success, String permission);
    }

    /** Opens this app's page in the system settings, where the user can grant permissions. */
    public static void goSettingPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static void _requestPermission(FragmentActivity activity, final String permission, final OnPermissionListener listener) {
        _requestPermission(activity, new String[]{permission}, new PermissionRequest() {
            @Override
            public void allowPermission(String... permissions) {
                listener.onResult(true, permission);
            }

            @Override
            public void notAllowedPermission(String... permissions) {
                listener.onResult(false, permission);
            }
        });
    }

    /** Asks only for the permissions not yet granted; allowPermission runs when all are granted. */
    public static void _requestPermission(Activity activity, final String[] permissions, final PermissionRequest request) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            request.allowPermission(permissions);
            return;
        }
        _Activitys.requestPermissionsResult(((FragmentActivity) activity).getSupportFragmentManager(), missing.toArray(new String[0]), (requestCode, asked, grantResults) -> {
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < asked.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(asked[i]);
            }
            if (denied.isEmpty()) {
                request.allowPermission(permissions);
            } else {
                request.notAllowedPermission(denied.toArray(new String[0]));
            }
        });
    }
}
