/*
 * Hosts the merchant home screen, where three tabs switch a store, live and personal fragment
 * inside one container. The store fragment is replaced in first, and the other two are created on
 * their first tap and then shown or hidden instead of recreated. On creation it makes the system
 * bars transparent on API 23 and later, asks for storage write permission, selects the store tab,
 * registers with EventBus and starts three requests. Their results fill UserInfoManager or may
 * open an update dialog. A second back press within two seconds exits the app.
 */
package com.belravex.store.ui.main

import android.Manifest
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import android.view.View

import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.store.StoreInfoEntity
import com.belravex.store.entity.store.VdianInfoEntity
import com.belravex.store.entity.user.UpdateEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.manager.AppUpdateManager
import com.zhusx.core.manager.SystemExitManager
import com.zhusx.core.network.HttpRequest

import kotlinx.android.synthetic.main.activity_main_store.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * @Description 商家APP主页
 */
class MainStoreActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created eagerly because the first tab click, made from initView, always targets it; the live
     * and personal fragments stay null until their tab is first tapped.
     */
    private val storeFragment = StoreFragment()
    private var liveFragment: LiveFragment? = null
    private var mineFragment: Mine2Fragment? = null
    /**
     * Tracks the visible fragment; it is null only before the first tab click, and that is what
     * sends the store branch to replace instead of show and hide.
     */
    private var currentFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_store)
        // The light status bar and draw-behind-bars flags need API 23, so older devices keep their
        // default bars.
        if (Build.VERSION.SDK_INT >= 23) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.navigationBarColor = Color.TRANSPARENT
            window.statusBarColor = Color.TRANSPARENT
        }
        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), 11
        )
        // The store tab is selected before any request starts, so a fragment is on screen while
        // data loads.
        initView()
        EventBus.getDefault().register(this)
        initRequest()
    }

    @Subscribe
    fun changeStoreInfo(info: String) {

    }

    private lateinit var storeData: LoadData<VdianInfoEntity>
    private lateinit var loadData: LoadData<StoreInfoEntity>
    private lateinit var updateData: LoadData<UpdateEntity>
    private fun initRequest() {
        // The VInfo result is written to UserInfoManager.store and the StoreInfo result below to
        // vStore; the requests run independently, with no order between their completions.
        storeData = LoadData<VdianInfoEntity>(Api.VInfo, this)
        storeData._setOnLoadingListener(object : SimpleRequestListener<VdianInfoEntity>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<VdianInfoEntity>
            ) {
                UserInfoManager.store = result.data
            }
        })
        storeData._refreshData()

        loadData = LoadData<StoreInfoEntity>(Api.StoreInfo, this)
        loadData._setOnLoadingListener(object : SimpleRequestListener<StoreInfoEntity>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<StoreInfoEntity>
            ) {
                UserInfoManager.vStore = result.data
            }
        })
        loadData._refreshData()

        updateData = LoadData<UpdateEntity>(Api.AppUpdate, this)
        updateData._setOnLoadingListener(object : SimpleRequestListener<UpdateEntity>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<UpdateEntity>
            ) {
                // Any missing data, a blank url or a url not starting with http ends here
                // silently, with no dialog.
                val data = result.data
                if (null == data) return
                val url = data.url
                if (url.isNullOrBlank()) return
                if (!url.startsWith("http")) return
                // The dialog appears only when the server version, converted by versionNameToInt,
                // is greater than the fixed 2.0.12; a reply of 2.0.12 itself shows nothing.
                if (AppUpdateManager.versionNameToInt(data.version) > AppUpdateManager.versionNameToInt(
                        "2.0.12"
                    )
                ) {
                    // The last argument is the negation of isForceUpdate, so a forced update
                    // passes false.
                    AppUpdateManager.showSimpleUpdateDialog(
                        this@MainStoreActivity,
                        data.url,
                        data.description,
                        !data.isForceUpdate
                    )
                }
            }
        })
        // The request carries os set to ANDROID and the channel code from Constant as parameters.
        updateData._refreshData(
            "os" to "ANDROID",
            "saleChannelCode" to Constant.channel
        )
    }

    private fun initView() {
        tab_store.setOnClickListener(this)
        tab_mine.setOnClickListener(this)
        tab_live.setOnClickListener(this)
        // This runs onClick at once while currentFragment is still null, so the store fragment
        // enters through replace.
        tab_store.performClick()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tab_store -> {
                if (currentFragment == storeFragment) return
                val ft = supportFragmentManager.beginTransaction()
                if (currentFragment != null) {
                    ft.show(storeFragment)
                    ft.hide(currentFragment!!)
                } else {
                    ft.replace(R.id.layout_context, storeFragment)
                }
                // commitAllowingStateLoss lets the switch go through even after the activity state
                // has been saved, instead of throwing.
                ft.commitAllowingStateLoss()
                currentFragment = storeFragment
            }
            R.id.tab_live -> {
                // This would return early if both values were null, but by now currentFragment
                // already holds the store fragment, so the hide below has a target.
                if (currentFragment == liveFragment) return
                if (liveFragment == null) {
                    liveFragment = LiveFragment()
                    // The first visit adds the new fragment to the same container and hides the
                    // old one; hidden fragments keep their views, so switching back restores them
                    // as they were.
                    supportFragmentManager.beginTransaction().add(
                        R.id.layout_context,
                        liveFragment!!
                    ).hide(currentFragment!!).commitAllowingStateLoss()
                } else {
                    supportFragmentManager.beginTransaction().show(liveFragment!!).hide(
                        currentFragment!!
                    ).commitAllowingStateLoss()
                }
                currentFragment = liveFragment
            }
            R.id.tab_mine -> {
                if (currentFragment == mineFragment) return
                if (mineFragment == null) {
                    mineFragment = Mine2Fragment()
                    supportFragmentManager.beginTransaction().add(
                        R.id.layout_context,
                        mineFragment!!
                    ).hide(currentFragment!!).commitAllowingStateLoss()
                } else {
                    supportFragmentManager.beginTransaction().show(mineFragment!!).hide(
                        currentFragment!!
                    ).commitAllowingStateLoss()
                }
                currentFragment = mineFragment
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {

    }

    private var exitTime = 0L
    override fun onBackPressed() {
        // Example: exitTime starts at 0, so a press at 10000 ms stores 10000 and shows a toast; a
        // press at 11500 ms is 1500 ms later and exits.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
            showToast("再次点击退出")
        } else {
            SystemExitManager.exitSystem(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this)
    }
}
