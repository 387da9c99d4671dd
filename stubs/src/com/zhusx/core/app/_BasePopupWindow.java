// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

import com.zhusx.core.interfaces.ICallBack;

/** A PopupWindow with one callback listener for its answer. */
public class _BasePopupWindow extends PopupWindow {
    public ICallBack _callBackListener;

    public _BasePopupWindow(Activity activity) {
        super(activity);
    }

    public void _setOnCallBackListener(ICallBack listener) {
        this._callBackListener = listener;
    }

    /** A touch outside the popup closes it. */
    public void _setOutsideDismiss() {
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }
}
