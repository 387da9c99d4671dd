// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * For a full-screen (or translucent status bar) activity, where adjustResize has no effect: the
 * content view is shortened to the part of the window the soft keyboard leaves visible, plus
 * extraHeight pixels.
 */
public class AndroidBug5497Workaround {
    private final View mChild;
    private final ViewGroup.LayoutParams mParams;
    private final int mExtraHeight;
    private int mLastUsableHeight;

    public static void assistActivity(Activity activity, int extraHeight) {
        new AndroidBug5497Workaround(activity, extraHeight);
    }

    private AndroidBug5497Workaround(Activity activity, int extraHeight) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        this.mChild = content.getChildAt(0);
        this.mParams = mChild.getLayoutParams();
        this.mExtraHeight = extraHeight;
        mChild.getViewTreeObserver().addOnGlobalLayoutListener(this::resize);
    }

    private void resize() {
        Rect r = new Rect();
        mChild.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom;
        if (usableHeight == mLastUsableHeight) return;
        mLastUsableHeight = usableHeight;
        int fullHeight = mChild.getRootView().getHeight();
        if (fullHeight - usableHeight > fullHeight / 4) {
            mParams.height = usableHeight + mExtraHeight;
        } else {
            mParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mChild.requestLayout();
    }
}
