// Stand-in for AMap's location result (com.amap.api.location): here only "no fix" results exist.
package com.amap.api.location

class AMapLocation(val errorCode: Int, val errorInfo: String) {
    val province: String? = null
    val city: String? = null
    val district: String? = null
    val longitude: Double = 0.0
    val latitude: Double = 0.0
}
