/*
 * Fragment base that gives subclasses a no-op click handler to override, and a toast helper that
 * shows nothing for null or empty text.
 */
package com.belravex.store.base

import android.view.View
import android.widget.Toast

import com.zhusx.core.app._BaseFragment

abstract class BaseFragment : _BaseFragment(), View.OnClickListener {

    override fun onClick(v: View) {
    }

    fun showToast(message: String?) {
        if (message == null || message.isEmpty()) return
        // activity is null when the fragment is detached, and no toast is shown then.
        activity?.apply {
            val toast = Toast.makeText(this, null, Toast.LENGTH_SHORT)
            toast.setText(message)
            toast.show()
        }
    }
}
