// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class _Activitys {
    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface OnPermissionsResultListener {
        void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }

    /** Dark status bar text when {@code dark}, light (white) text otherwise. */
    public static void setStatusBarTextColor(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public static void setStatusBarTextColorWhite(Activity activity) {
        setStatusBarTextColor(activity, false);
    }

    public static void setStatusBarTextColorBlack(Activity activity) {
        setStatusBarTextColor(activity, true);
    }

    /** Lays the content out under a transparent status bar. */
    public static void setStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** A touch down outside the focused edit text hides the soft keyboard. */
    public static void __dispatchTouchEventHideSoftInput(Activity activity, MotionEvent ev) {
        if (ev == null || ev.getAction() != MotionEvent.ACTION_DOWN) return;
        View focus = activity.getCurrentFocus();
        if (!(focus instanceof EditText)) return;
        Rect rect = new Rect();
        focus.getGlobalVisibleRect(rect);
        if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Starts the intent for a result and hands the result to the listener instead of onActivityResult. */
    public static void startActivityForResult(FragmentActivity activity, Intent intent, OnActivityResultListener listener) {
        ResultFragment fragment = ResultFragment.attach(activity.getSupportFragmentManager());
        fragment.resultListener = listener;
        fragment.pendingIntent = intent;
        fragment.run();
    }

    /** Asks for the permissions and hands the answer to the listener. */
    public static void requestPermissionsResult(Fragment fragment, String[] permissions, OnPermissionsResultListener listener) {
        requestPermissionsResult(fragment.getChildFragmentManager(), permissions, listener);
    }

    static void requestPermissionsResult(FragmentManager manager, String[] permissions, OnPermissionsResultListener listener) {
        ResultFragment result = ResultFragment.attach(manager);
        result.permissionsListener = listener;
        result.pendingPermissions = permissions;
        result.run();
    }

    /** Headless fragment that receives the result for the listener, then removes itself. */
    public static class ResultFragment extends Fragment {
        private static final int REQUEST_CODE = 0x5A5;
        OnActivityResultListener resultListener;
        OnPermissionsResultListener permissionsListener;
        Intent pendingIntent;
        String[] pendingPermissions;

        static ResultFragment attach(FragmentManager manager) {
            ResultFragment fragment = new ResultFragment();
            manager.beginTransaction().add(fragment, null).commitNowAllowingStateLoss();
            return fragment;
        }

        void run() {
            if (pendingIntent != null) {
                startActivityForResult(pendingIntent, REQUEST_CODE);
            } else if (pendingPermissions != null) {
                requestPermissions(pendingPermissions, REQUEST_CODE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultListener != null) resultListener.onActivityResult(requestCode, resultCode, data);
            remove();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (permissionsListener != null) permissionsListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            remove();
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // recreated after a process restart without its listener: nothing left to deliver
            if (savedInstanceState != null) remove();
        }

        private void remove() {
            if (isAdded()) getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
