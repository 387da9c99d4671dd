/*
 * Collects device, user and location details and sends one JSON event per post call to the
 * statistics gateway. Creating the singleton reads screen size and IP once and obtains the service
 * from StatRetrofits. init(activity) asks for location permissions and, if they are granted, fills
 * loc and lngLat later from a single AMap fix. post builds the payload from those cached fields
 * plus UserInfoManager state, putting "-" in place of anything null, so events sent before the fix
 * arrives report no location. Each request runs on the io scheduler.
 */
package com.belravex.store.statistics

import android.app.Activity
import android.os.Build
import android.provider.Settings

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.belravex.store._app
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.utils.StringAttr
import com.zhusx.core.ZsxApplicationManager
import com.zhusx.core.debug.LogUtil
import com.zhusx.core.utils._Networks
import com.zhusx.core.utils._Permissions
import com.zhusx.core.utils._Systems

import org.json.JSONObject

import rx.Subscriber
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

object YOStatService {
    /**
     * Longitude then latitude joined by a comma, e.g. "116.4,39.9"; stays null until a successful
     * fix.
     */
    private var lngLat: String? = null
    /**
     * Set before the permission result arrives, so a later call to init never asks again, even
     * after a denial.
     */
    private var isInit: Boolean
    /**
     * Holds in-flight post subscribers; each removes itself when it completes or fails.
     */
    private val mCompositeSubscription: CompositeSubscription
    private val apiService: StatisticsApiService
    /**
     * Read only here, so a later change of network address is not reflected in events.
     */
    private var ip: String? = null
    private var loc: String? by StringAttr()
    /**
     * Pixel sizes captured once and sent as width*height, e.g. "1080*1920".
     */
    private var screenHeight: Int
    private var screenWidth: Int

    init {
        isInit = false
        mCompositeSubscription = CompositeSubscription()
        // The first access to StatRetrofits here runs its companion initializer, which builds the
        // shared Retrofit instance.
        apiService = StatRetrofits.createApi(StatisticsApiService::class.java)
        screenWidth = _app.resources.displayMetrics.widthPixels
        screenHeight = _app.resources.displayMetrics.heightPixels
        ip = _Systems.getGPRSIp()
    }

    /** Requests location permissions once and, if granted, takes a single location fix for the statistics payload. */
    fun init(activity: Activity) {
        if (!isInit) {
            isInit = true
            _Permissions._requestPermission(activity, arrayOf("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"), object : _Permissions.PermissionRequest {
                override fun allowPermission(vararg permissions: String?) {
                    // Built on _app rather than on the passed activity.
                    val mLocationClient = AMapLocationClient(_app)
                    // This is a one-shot fix, so loc and lngLat stay null, and are sent as "-",
                    // until it arrives. A failed fix leaves them null.
                    mLocationClient.setLocationListener { aMapLocation ->
                        if (aMapLocation.errorCode == 0) {
                            LogUtil.e("=====" + aMapLocation.province + "=" + aMapLocation.city + "=" + aMapLocation.district + "=")
                            loc = aMapLocation.city
                            lngLat = java.lang.String.valueOf(aMapLocation.longitude) + "," + aMapLocation.latitude
                            return@setLocationListener
                        }
                        // A non-zero error code is only logged; loc and lngLat keep their previous
                        // values.
                        LogUtil.e(java.lang.String.valueOf(aMapLocation.errorCode) + ":" + aMapLocation.errorInfo)
                    }
                    val option = AMapLocationClientOption()
                    // Battery-saving mode with once-location and latest-fix set gives a single
                    // callback; isNeedAddress asks for address fields such as city.
                    option.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
                    option.isNeedAddress = true
                    option.isOnceLocation = true
                    option.isOnceLocationLatest = true
                    mLocationClient.setLocationOption(option)
                    mLocationClient.startLocation()
                }

                // On denial nothing is started, so loc and lngLat stay null and are sent as "-".
                override fun notAllowedPermission(vararg permissions: String?) {}
            })
        }
    }

    /** Sends a user action event to the statistics gateway; missing values are reported as "-". */
    fun post(id: Key, itemCode: String? = "-", itemName: String? = "-") {
        // Every key is written on each call, with "-" as the placeholder, so the gateway always
        // gets the same set of fields.
        val payload = JSONObject()
        if (UserInfoManager.user?.username != null) {
            payload.put("userId", UserInfoManager.user?.username)
        } else {
            payload.put("userId", "-")
        }
        // For a visitor the username goes into both userId and touristId; for anyone else
        // touristId is "-".
        if (UserInfoManager.isVisitor) {
            if (UserInfoManager.user?.username != null) {
                payload.put("touristId", UserInfoManager.user?.username)
            } else {
                payload.put("touristId", "-")
            }
        } else {
            payload.put("touristId", "-")
        }
        if (UserInfoManager.vStore?.phone != null) {
            payload.put("tel", UserInfoManager.vStore?.phone)
        } else {
            payload.put("tel", "-")
        }
        // eventTs and recTs below are separate reads of epoch milliseconds, so they can differ
        // slightly.
        payload.put("eventTs", System.currentTimeMillis().toString())
        payload.put("loadTm", "-")
        if (ip != null) {
            payload.put("intIp", ip)
        } else {
            payload.put("intIp", "-")
        }
        if (loc != null) {
            payload.put("loc", loc)
        } else {
            payload.put("loc", "-")
        }
        payload.put("uri", "-")
        payload.put("title", "-")
        payload.put("brand", Build.MANUFACTURER)
        payload.put("model", Build.MODEL)
        payload.put("os", "android")
        payload.put("osVer", Build.VERSION.SDK_INT.toString())
        payload.put("client", "app")
        payload.put("clientVer", "2.0.12")
        // Read from the ANDROID_ID secure setting on each call.
        payload.put("devId", Settings.Secure.getString(_app.contentResolver, "android_id"))
        payload.put("rlp", screenWidth.toString() + "*" + screenHeight)
        if (lngLat != null) {
            payload.put("lal", lngLat)
        } else {
            payload.put("lal", "-")
        }
        // Only Wi-Fi is named; every other network state is sent as "-".
        if (ZsxApplicationManager._Current_NetWork_Status == _Networks.NetType.Wifi) {
            payload.put("netMode", "wifi")
        } else {
            payload.put("netMode", "-")
        }
        payload.put("isp", "-")
        payload.put("requestCode", "-")
        payload.put("requestInfo", "-")
        payload.put("eventId", id.eventId)
        payload.put("itemCg", "-")
        // The defaults already give "-", but an explicit null from a caller is also mapped to "-".
        if (itemCode != null) {
            payload.put("itemCode", itemCode)
        } else {
            payload.put("itemCode", "-")
        }
        if (itemName != null) {
            payload.put("itemName", itemName)
        } else {
            payload.put("itemName", "-")
        }
        payload.put("platform", "mmt")
        payload.put("recTs", System.currentTimeMillis().toString())
        payload.put("retentionTm", "-")
        // The result and any error are discarded; each callback only removes the subscriber from
        // the composite.
        val subscriber = object : Subscriber<Any>() {
            override fun onCompleted() {
                mCompositeSubscription.remove(this)
            }
            override fun onError(e: Throwable) {
                mCompositeSubscription.remove(this)
            }
            override fun onNext(data: Any) {}
        }
        // Added before subscribing, so the removal in onCompleted or onError finds it even if the
        // request ends at once.
        mCompositeSubscription.add(subscriber)
        // Both the request and its callbacks run on the io scheduler, and payload.toString() is
        // sent as the raw String body.
        apiService.test(payload.toString()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(subscriber)
    }
}
