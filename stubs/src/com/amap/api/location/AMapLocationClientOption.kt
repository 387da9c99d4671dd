// Stand-in for AMap's location options (com.amap.api.location): kept, but no location service reads them here.
package com.amap.api.location

class AMapLocationClientOption {

    enum class AMapLocationMode { Battery_Saving }

    var locationMode: AMapLocationMode = AMapLocationMode.Battery_Saving
    var isNeedAddress = false
    var isOnceLocation = false
    var isOnceLocationLatest = false
}
