// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.network;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.zhusx.core.interfaces.IExe;
import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.interfaces.IPageData;

/**
 * Base of a request for one id. It keeps the request parameters, the page state taken from the
 * results (IPageData) and the last successful result, and reports every request to one listener.
 * A subclass does the transport in __requestProtocol and reports through _onStart, _onError and
 * _onComplete. Made with an Activity or Fragment, it cancels itself when that is destroyed.
 */
public abstract class _BaseRequestData<Id, Result> {
    private static final int FIRST_PAGE = 1;

    private final Id mId;
    private OnHttpLoadingListener<? super Id, IHttpResult<Result>> mListener;
    private Object[] mParams;
    private Object[] mQueuedParams;
    private HttpRequest mRequest;
    private IHttpResult<Result> mLastData;
    private int mLastPage;
    private boolean mIsLoading;

    public _BaseRequestData(Id id) {
        this.mId = id;
    }

    public _BaseRequestData(Id id, Activity activity) {
        this(id);
        if (activity instanceof LifecycleOwner) {
            cancelOnDestroy((LifecycleOwner) activity);
        } else if (activity != null) {
            final Application application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityDestroyed(@NonNull Activity destroyed) {
                    if (destroyed == activity) {
                        application.unregisterActivityLifecycleCallbacks(this);
                        _cancelLoadData();
                    }
                }

                @Override
                public void onActivityCreated(@NonNull Activity a, Bundle b) {
                }

                @Override
                public void onActivityStarted(@NonNull Activity a) {
                }

                @Override
                public void onActivityResumed(@NonNull Activity a) {
                }

                @Override
                public void onActivityPaused(@NonNull Activity a) {
                }

                @Override
                public void onActivityStopped(@NonNull Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle b) {
                }
            });
        }
    }

    public _BaseRequestData(Id id, Fragment fragment) {
        this(id);
        if (fragment != null) cancelOnDestroy(fragment);
    }

    private void cancelOnDestroy(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    _cancelLoadData();
                }
            }
        });
    }

    /** Sends the request for id with params; reports through _onStart, _onError and _onComplete. */
    protected abstract void __requestProtocol(Id id, Object[] params);

    protected void __onStart(Id id, HttpRequest request) {
    }

    protected void __onError(Id id, HttpRequest request, IHttpResult<Result> result, boolean isApiError, String errorMessage) {
    }

    protected void __onComplete(Id id, HttpRequest request, IHttpResult<Result> result) {
    }

    public void _setOnLoadingListener(OnHttpLoadingListener<? super Id, IHttpResult<Result>> listener) {
        this.mListener = listener;
    }

    /** Keeps params for later _reLoadData calls without loading. */
    public void _setRequestParams(Object... params) {
        this.mParams = params;
    }

    /** The request being sent or last sent. */
    public HttpRequest _getRequestParams() {
        return mRequest;
    }

    /** The page the request being built asks for. */
    public int _getNextPage() {
        return mRequest == null ? FIRST_PAGE : mRequest.currentPage;
    }

    /** Loads the first page with these params; true when a request was started. */
    public boolean _refreshData(Object... params) {
        mParams = params;
        request(true, FIRST_PAGE, null);
        return true;
    }

    /** Loads the first page with these params as a load, not a refresh: the request's isRefresh is false. */
    public void _loadData(Object... params) {
        mParams = params;
        request(false, FIRST_PAGE, null);
    }

    /** Like _refreshData, but while a request runs the params wait for it to end (the latest wins). */
    public void _refreshDataWithQueue(Object... params) {
        if (mIsLoading) {
            mQueuedParams = params;
        } else {
            _refreshData(params);
        }
    }

    /** Like _refreshData; extra runs once after the listener when this request succeeds. */
    public void _refreshDataWithExtra(IExe<? super Result> extra, Object... params) {
        mParams = params;
        request(true, FIRST_PAGE, extra);
    }

    public void _refreshDataWithExtra(IExe<? super Result> extra) {
        _refreshDataWithExtra(extra, new Object[0]);
    }

    /**
     * Reloads with the kept params: the first page, or the page after the last loaded one (callers
     * ask hasMoreData first). Returns false, starting nothing, when no params were set, or for a
     * next page while a request is running.
     */
    public boolean _reLoadData(boolean isRefresh) {
        if (mParams == null) return false;
        if (isRefresh) {
            request(true, FIRST_PAGE, null);
            return true;
        }
        if (mIsLoading) return false;
        request(false, mLastPage + 1, null);
        return true;
    }

    /** Sends the last request again (same page), or the first page if none was sent. */
    public boolean _reLoadData() {
        if (mRequest == null) return _reLoadData(true);
        if (mParams == null) return false;
        request(mRequest.isRefresh, mRequest.currentPage, mRequest.extra);
        return true;
    }

    /** Hands the last successful result to the listener, or loads with params when there is none. */
    public void _requestCache(Object... params) {
        if (_hasCache()) {
            if (mListener != null) mListener.onLoadComplete(mId, mRequest, mLastData);
        } else {
            _refreshData(params);
        }
    }

    /** Whether the last loaded page says another page follows. */
    public boolean hasMoreData() {
        return mLastData != null && mLastData.getData() instanceof IPageData
                && ((IPageData<?>) mLastData.getData()).hasNextPage(mLastPage + 1);
    }

    public boolean _hasCache() {
        return mLastData != null;
    }

    public IHttpResult<Result> _getLastData() {
        return mLastData;
    }

    public boolean _isLoading() {
        return mIsLoading;
    }

    public void _cancelLoadData() {
        mIsLoading = false;
        mQueuedParams = null;
    }

    private void request(boolean isRefresh, int page, IExe extra) {
        mRequest = new HttpRequest(isRefresh, page, extra);
        __requestProtocol(mId, mParams);
    }

    protected void _onStart() {
        if (mRequest == null) mRequest = new HttpRequest(true, FIRST_PAGE, null);
        mIsLoading = true;
        __onStart(mId, mRequest);
        if (mListener != null) mListener.onLoadStart(mId, mRequest);
    }

    protected void _onError(final String errorMessage) {
        if (mRequest == null) mRequest = new HttpRequest(true, FIRST_PAGE, null);
        mIsLoading = false;
        // No answer came: the listeners get a failed result that holds only the message.
        IHttpResult<Result> failed = new IHttpResult<Result>() {
            public boolean isSuccess() { return false; }
            public String getCode() { return null; }
            public String getMessage() { return errorMessage; }
            public Result getData() { return null; }
        };
        __onError(mId, mRequest, failed, false, errorMessage);
        if (mListener != null) mListener.onLoadError(mId, mRequest, failed, false, errorMessage);
        runQueued();
    }

    /** A successful result becomes the last data; a failed one is reported as an API error. */
    @SuppressWarnings("unchecked")
    protected void _onComplete(IHttpResult<Result> result) {
        if (mRequest == null) mRequest = new HttpRequest(true, FIRST_PAGE, null);
        HttpRequest request = mRequest;
        mIsLoading = false;
        if (result != null && result.isSuccess()) {
            mLastData = result;
            mLastPage = request.currentPage;
            __onComplete(mId, request, result);
            if (mListener != null) mListener.onLoadComplete(mId, request, result);
            if (request.extra != null) request.extra.success(result);
        } else {
            String message = result == null ? null : result.getMessage();
            __onError(mId, request, result, true, message);
            if (mListener != null) mListener.onLoadError(mId, request, result, true, message);
        }
        runQueued();
    }

    private void runQueued() {
        if (mQueuedParams != null && !mIsLoading) {
            Object[] params = mQueuedParams;
            mQueuedParams = null;
            _refreshData(params);
        }
    }
}
