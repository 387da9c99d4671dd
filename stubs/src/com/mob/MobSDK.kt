// Stand-in for MobSDK (com.mob), the base of ShareSDK: no share service here, so init sets nothing up.
package com.mob

import android.content.Context

object MobSDK {

    @JvmStatic
    fun init(context: Context) {
    }
}
