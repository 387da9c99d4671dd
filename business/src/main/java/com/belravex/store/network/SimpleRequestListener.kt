/*
 * Implements every OnHttpLoadingListener callback as an empty body, so a subclass can override
 * only the start, error or complete callback it needs for an Api request.
 */
package com.belravex.store.network

import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.network.OnHttpLoadingListener

open class SimpleRequestListener<T> : OnHttpLoadingListener<Api, IHttpResult<T>> {

    override fun onLoadStart(api: Api, request: HttpRequest) {

    }

    override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<T>?, isAPIError: Boolean, errorMessage: String) {

    }

    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {

    }
}
