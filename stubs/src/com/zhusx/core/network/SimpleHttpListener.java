// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.network;

import com.zhusx.core.interfaces.IHttpResult;

/** A listener for any request id whose callbacks do nothing; subclasses override what they need. */
public class SimpleHttpListener<T> implements OnHttpLoadingListener<Object, IHttpResult<T>> {
    @Override
    public void onLoadStart(Object id, HttpRequest request) {
    }

    @Override
    public void onLoadError(Object id, HttpRequest request, IHttpResult<T> result, boolean isApiError, String errorMessage) {
    }

    @Override
    public void onLoadComplete(Object id, HttpRequest request, IHttpResult<T> result) {
    }
}
