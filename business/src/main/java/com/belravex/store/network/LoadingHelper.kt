/*
 * Supplies the loading and error views for a _BaseLoadingHelper bound to Api requests. The init
 * block inflates R.layout.layout_helper, hands its loading and error children to the base class
 * and wires the reload button to loadData._reLoadData. On error, a non-empty message replaces the
 * error text, and completion does nothing here.
 */
package com.belravex.store.network

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.belravex.store.R
import com.zhusx.core.helper._BaseLoadingHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

open class LoadingHelper<T>(resView: View, loadData: LoadData<T>)
    : _BaseLoadingHelper<Api, T>(resView) {

    override fun __onError(
            errorView: View?,
            request: HttpRequest?,
            data: IHttpResult<T>?,
            isAPIError: Boolean,
            errorMessage: String?) {
        // A null or empty message keeps the layout's own error text; errorView is dereferenced
        // with !!, so it must be non-null.
        if (!TextUtils.isEmpty(errorMessage))
            (errorView!!.findViewById<View>(R.id.tv_error) as TextView).text = errorMessage
    }

    override fun __onComplete(request: HttpRequest, result: IHttpResult<T>) {

    }

    init {
        // Inflated without a parent; only its loading and error children are passed on to the base
        // class.
        val view = LayoutInflater.from(resView.context).inflate(R.layout.layout_helper, null, false)
        _setLoadingView(view.findViewById(R.id.layout_loading))
        val errView = view.findViewById<View>(com.melvozo.business.R.id.layout_error)


        errView.findViewById<View>(R.id.tv_reload).setOnClickListener {
            loadData._reLoadData()
        }
        _setErrorView(errView)

    }

}
