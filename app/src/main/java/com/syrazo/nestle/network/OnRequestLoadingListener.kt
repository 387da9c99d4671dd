package com.syrazo.nestle.network

import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.network.OnHttpLoadingListener

/**
 * The request callbacks in other terms: start with its command, the data on success, the reason
 * on failure, then the end with its Result. Each has an empty default.
 */
interface OnRequestLoadingListener<T> : OnHttpLoadingListener<Api, IHttpResult<T>> {

    fun onRequestLoadingStart(command: Command<T>, requestType: RequestType, vararg params: Any?) {}

    fun onRequestSuccess(requestType: RequestType, result: T) {}

    fun onRequestFailure(requestType: RequestType, reason: LoadData.Reason) {}

    fun onRequestLoadingEnd(command: Command<T>, result: Result<*>) {}

    override fun onLoadStart(api: Api, request: HttpRequest) {
        onRequestLoadingStart(Command(request), api)
    }

    override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<T>?, isAPIError: Boolean, errorMessage: String?) {
        onRequestFailure(api, if (isAPIError) LoadData.Reason.ApiError else LoadData.Reason.HttpError)
        onRequestLoadingEnd(Command(request), Result(false, result?.data))
    }

    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {
        onRequestSuccess(api, result.data)
        onRequestLoadingEnd(Command(request), Result(true, result.data))
    }
}
