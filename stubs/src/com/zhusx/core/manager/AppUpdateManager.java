// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

/** Version comparison and a plain update dialog that opens the download address. */
public class AppUpdateManager {

    /**
     * "2.0.12" gives 2000012: each dotted part (digits only) takes three decimal places, so a
     * higher version always gives a larger number. Null or empty gives 0.
     */
    public static int versionNameToInt(String versionName) {
        if (versionName == null) return 0;
        String[] parts = versionName.trim().split("\\.");
        int value = 0;
        for (int i = 0; i < 3; i++) {
            int part = 0;
            if (i < parts.length) {
                String digits = parts[i].replaceAll("[^0-9]", "");
                if (!digits.isEmpty()) part = Integer.parseInt(digits.length() > 3 ? digits.substring(0, 3) : digits);
            }
            value = value * 1000 + part;
        }
        return value;
    }

    /** Shows the update notes; "立即更新" opens url. Without cancelable it has no other way out. */
    public static void showSimpleUpdateDialog(final Activity activity, final String url, String description, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(description)
                .setCancelable(cancelable)
                .setPositiveButton("立即更新", (dialog, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        if (cancelable) builder.setNegativeButton("以后再说", null);
        builder.show();
    }
}
