/*
 * Supplies _BaseLoadingHelper with the loading and error views for a screen, both taken from one
 * inflated layout_helper. The reload button asks the LoadData to load again, and an error puts its
 * message on the error view.
 */
package com.syrazo.nestle.network

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.zhusx.core.helper._BaseLoadingHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/**
 * 列表加载帮助类
 */
open class LoadingHelper<T>(resView: View, loadData: LoadData<T>)
    : _BaseLoadingHelper<Api, T>(resView) {

    init {
        //加载
        val view = LayoutInflater.from(resView.context)
            .inflate(R.layout.layout_helper, null, false)
        _setLoadingView(view.findViewById<View>(R.id.layout_loading))

        //错误
        val errorView = view.findViewById<View>(R.id.layout_error)
        errorView.findViewById<View>(R.id.tv_reload).setOnClickListener { loadData._reLoadData() }
        _setErrorView(errorView)
    }

    override fun __onError(errorView: View?, request: HttpRequest?,
                           data: IHttpResult<T>?, isAPIError: Boolean, errorMessage: String?) {
        if (!TextUtils.isEmpty(errorMessage)) {
            // An empty message leaves the text already in the view; a non-empty one needs
            // errorView to be non-null.
            val tv = errorView!!.findViewById<View>(com.melvozo.business.R.id.tv_error) as TextView
            tv.text = errorMessage
        }
    }

    override fun __onComplete(request: HttpRequest, result: IHttpResult<T>) {
    }
}
