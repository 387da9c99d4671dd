// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zhusx.core.interfaces.ICallBack;

/** A Dialog with window helpers and one callback listener for its answer. */
public class _BaseDialog extends Dialog {
    public ICallBack _callBackListener;

    private final Context mBaseContext;

    public _BaseDialog(Context context) {
        super(context);
        mBaseContext = context;
    }

    public _BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mBaseContext = context;
    }

    /** The Activity this dialog was built with (null when built with another Context). */
    public Activity getActivity() {
        Context context = mBaseContext;
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) (context instanceof Activity ? context : null);
    }

    public void _setOnCallBackListener(ICallBack listener) {
        this._callBackListener = listener;
    }

    /** Places the window at gravity, as wide as the screen. */
    public void _setGravity(int gravity) {
        Window window = getWindow();
        if (window == null) return;
        window.setGravity(gravity);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void _setBackgroundColor(int color) {
        Window window = getWindow();
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(color));
    }

    /** A transparent window over the whole screen with no dimming behind it. */
    public void _initFullTransparent() {
        Window window = getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
