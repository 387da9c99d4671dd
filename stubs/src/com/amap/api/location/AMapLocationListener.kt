// Stand-in for AMap's location listener (com.amap.api.location).
package com.amap.api.location

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation)
}
