/*
 * Shows a blocking loading dialog while a request runs, then hands the result to subclass hooks.
 * onLoadStart shows the dialog. onLoadError dismisses it and toasts a non-blank error unless
 * toasts were turned off. onLoadComplete dismisses it and calls __onComplete, onSuccess and
 * onCacheSuccess in that order. All constructors end in the Activity one, which builds the dialog.
 */
package com.syrazo.nestle.network

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.network.OnHttpLoadingListener

/**
 * 简单加载网络框的拦截器
 */
abstract class SimpleProgressRequestListener<T>(activity: Activity) :
    OnHttpLoadingListener<Api, IHttpResult<T>> {
    /**
     * Built once per listener, so the same dialog is shown and dismissed for every request this
     * listener handles.
     */
    private val dialog: BaseDialog = BaseDialog(activity, R.style.dialog_loading)
    private val context: Context
    private var isShowToast = true

    init {
        dialog.setContentView(R.layout.dialog_loading)
        dialog._initFullTransparent()
        dialog.setCancelable(false)
        context = activity
    }

    /**
     * showToast false only silences error toasts; the dialog still shows.
     */
    constructor(activity: Activity,showToast:Boolean) : this(activity) {
        isShowToast = showToast
    }

    /**
     * requireActivity throws IllegalStateException if the fragment is not attached.
     */
    constructor(fragment: Fragment) : this(fragment.requireActivity())

    /**
     * The context must be an Activity, as the dialog needs one.
     */
    constructor(context: Context) : this(context as Activity)


    override fun onLoadStart(api: Api, request: HttpRequest) {
        dialog.show()
    }

    override fun onLoadError(
        api: Api,
        request: HttpRequest,
        result: IHttpResult<T>?,
        isLocalError: Boolean,
        errorMessage: String?
    ) {
        dialog.dismiss()
        if (isShowToast && !errorMessage.isNullOrBlank())  {
            val toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
            toast.setText(errorMessage)
            toast.show()
        }


    }

    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {
        dialog.dismiss()

        // The dialog is dismissed first, so the hooks run with it gone.
        __onComplete(request, result)
        onSuccess(request, result)
        onCacheSuccess(request, result)
    }

    open fun __onComplete(request: HttpRequest, result: IHttpResult<T>) {}

    /**
     * Called after __onComplete, for work apart from showing the result.
     */
    open fun onSuccess(request: HttpRequest, result: IHttpResult<T>) {}

    /**
     * Called with every result as well, also one that _requestCache hands back from the last load.
     */
    open fun onCacheSuccess(request: HttpRequest, result: IHttpResult<T>) {}

}
