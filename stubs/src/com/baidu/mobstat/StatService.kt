// Stand-in for Baidu mobile statistics (com.baidu.mobstat): no statistics service here, so it records nothing.
package com.baidu.mobstat

import android.content.Context

object StatService {

    @JvmStatic
    fun setAuthorizedState(context: Context, authorized: Boolean) {
    }

    @JvmStatic
    fun start(context: Context) {
    }
}
