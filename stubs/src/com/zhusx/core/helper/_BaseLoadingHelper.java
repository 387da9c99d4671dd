// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.network.HttpRequest;
import com.zhusx.core.network.OnHttpLoadingListener;

/**
 * Shows a loading view in place of a content view while a (refresh) request runs, an error view
 * when it fails and the content again when it succeeds. The three views share a frame that takes
 * the content view's place in its parent.
 */
public abstract class _BaseLoadingHelper<Id, T> implements OnHttpLoadingListener<Id, IHttpResult<T>> {
    private final View mResView;
    private View mLoadingView;
    private View mErrorView;
    private FrameLayout mFrame;

    public _BaseLoadingHelper(View resView) {
        this.mResView = resView;
    }

    public void _setLoadingView(View view) {
        detach(view);
        this.mLoadingView = view;
    }

    public void _setErrorView(View view) {
        detach(view);
        this.mErrorView = view;
    }

    public abstract void __onError(View errorView, HttpRequest request, IHttpResult<T> data, boolean isAPIError, String errorMessage);

    public abstract void __onComplete(HttpRequest request, IHttpResult<T> result);

    @Override
    public void onLoadStart(Id id, HttpRequest request) {
        if (request == null || request.isRefresh) show(mLoadingView);
    }

    @Override
    public void onLoadError(Id id, HttpRequest request, IHttpResult<T> result, boolean isApiError, String errorMessage) {
        show(mErrorView);
        __onError(mErrorView, request, result, isApiError, errorMessage);
    }

    @Override
    public void onLoadComplete(Id id, HttpRequest request, IHttpResult<T> result) {
        show(mResView);
        __onComplete(request, result);
    }

    private static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Wraps the content view in the frame the first time a state other than content is shown. */
    private boolean ensureFrame() {
        if (mFrame != null) return true;
        if (!(mResView.getParent() instanceof ViewGroup)) return false;
        ViewGroup parent = (ViewGroup) mResView.getParent();
        int index = parent.indexOfChild(mResView);
        ViewGroup.LayoutParams params = mResView.getLayoutParams();
        parent.removeViewAt(index);
        mFrame = new FrameLayout(mResView.getContext());
        mFrame.addView(mResView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(mFrame, index, params);
        return true;
    }

    private void show(View target) {
        if (target != mResView && (target == null || !ensureFrame())) return;
        if (mFrame == null) return;
        for (View view : new View[]{mLoadingView, mErrorView}) {
            if (view != null && view != target && view.getParent() == mFrame) mFrame.removeView(view);
        }
        mResView.setVisibility(target == mResView ? View.VISIBLE : View.INVISIBLE);
        if (target != mResView && target.getParent() == null) {
            mFrame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
