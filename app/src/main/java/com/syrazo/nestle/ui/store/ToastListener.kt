package com.syrazo.nestle.ui.store

import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.SimpleRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Toast

/**
 * A request listener that toasts a failed request's message and hands a completed one to
 * _onComplete.
 */
abstract class ToastListener<T> : SimpleRequestListener<T>() {

    abstract fun _onComplete(request: HttpRequest, result: IHttpResult<T>)

    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {
        _onComplete(request, result)
    }

    override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<T>?, isAPIError: Boolean, errorMessage: String?) {
        _Toast._show(errorMessage)
    }
}
