/*
 * Shows a non-cancelable loading dialog while an Api request runs. onLoadStart shows it, and both
 * onLoadError and onLoadComplete dismiss it. A non-blank error message appears as a short toast,
 * and a successful result reaches the subclass's __onComplete after the dialog is gone.
 */
package com.belravex.store.network

import android.app.Activity
import android.app.Dialog
import android.content.Context
import androidx.fragment.app.Fragment
import android.widget.Toast

import com.belravex.store.R
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.network.OnHttpLoadingListener

abstract class SimpleProgressRequestListener<T> : OnHttpLoadingListener<Api, IHttpResult<T>> {

    constructor(activity: Activity) {
        context = activity
        dialog = Dialog(context, R.style.dialog_base)
        dialog.setContentView(R.layout.dialog_loading)
        dialog.setCancelable(false)
    }

    /**
     * fragment.activity is dereferenced with !!, so the fragment must be attached when this
     * listener is created.
     */
    constructor(fragment: Fragment) {
        context = fragment.activity!!
        dialog = Dialog(context, R.style.dialog_base)
        dialog.setContentView(R.layout.dialog_loading)
        dialog.setCancelable(false)
        context = fragment.activity!!
    }

    private lateinit var context: Context
    private lateinit var dialog: Dialog

    override fun onLoadStart(api: Api, request: HttpRequest) {
        dialog.show()
    }

    /**
     * The dialog is dismissed first so the toast is not shown beneath it.
     */
    override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<T>?, isAPIError: Boolean, errorMessage: String?) {
        dialog.dismiss()
        if (!errorMessage.isNullOrBlank()) {
            Toast.makeText(context, null, Toast.LENGTH_SHORT).let {
                it.setText(errorMessage)
                it.show()
            }
        }
    }

    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {
        dialog.dismiss()
        __onComplete(request, result)
    }

    /**
     * Called only on success, after the loading dialog has been dismissed.
     */
    abstract fun __onComplete(request: HttpRequest, data: IHttpResult<T>)
}
