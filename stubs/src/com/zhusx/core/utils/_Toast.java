// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.zhusx.core.ZsxApplicationManager;

public class _Toast {
    /** A short toast; empty messages are not shown. */
    public static void _show(CharSequence message) {
        if (TextUtils.isEmpty(message)) return;
        Toast.makeText(ZsxApplicationManager.getApplication(), message, Toast.LENGTH_SHORT).show();
    }
}
