// Stand-in for AMap's location client (com.amap.api.location): no location service here, so startLocation
// reports, on the main thread, that there is no fix.
package com.amap.api.location

import android.content.Context
import android.os.Handler
import android.os.Looper

class AMapLocationClient(context: Context) {

    private var listener: AMapLocationListener? = null
    private var option = AMapLocationClientOption()

    fun setLocationListener(listener: AMapLocationListener?) {
        this.listener = listener
    }

    fun setLocationOption(option: AMapLocationClientOption) {
        this.option = option
    }

    fun startLocation() {
        Handler(Looper.getMainLooper()).post {
            listener?.onLocationChanged(AMapLocation(ERROR_NO_FIX, "no location service"))
        }
    }

    companion object {
        const val ERROR_NO_FIX = 12
    }
}
