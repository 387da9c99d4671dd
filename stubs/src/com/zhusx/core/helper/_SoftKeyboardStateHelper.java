// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners when the soft keyboard opens or closes in an activity, judged from how much of
 * the window the visible frame leaves uncovered.
 */
public class _SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View mRootView;
    private final List<SoftKeyboardStateListener> mListeners = new ArrayList<>();
    private boolean mIsOpened;

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    public _SoftKeyboardStateHelper(Activity activity) {
        this(activity, false);
    }

    public _SoftKeyboardStateHelper(Activity activity, boolean isSoftKeyboardOpened) {
        this.mRootView = activity.getWindow().getDecorView();
        this.mIsOpened = isSoftKeyboardOpened;
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void _addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mRootView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = mRootView.getRootView().getHeight();
        int heightDiff = rootHeight - visible.bottom;
        // More than a quarter of the window covered counts as an open keyboard.
        boolean opened = rootHeight > 0 && heightDiff > rootHeight / 4;
        if (opened && !mIsOpened) {
            mIsOpened = true;
            for (SoftKeyboardStateListener l : new ArrayList<>(mListeners)) l.onSoftKeyboardOpened(heightDiff);
        } else if (!opened && mIsOpened) {
            mIsOpened = false;
            for (SoftKeyboardStateListener l : new ArrayList<>(mListeners)) l.onSoftKeyboardClosed();
        }
    }
}
