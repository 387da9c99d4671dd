/*
 * Hosts the main screen: a bottom tab bar whose clicks swap fragments inside the layout_context
 * container, plus three startup requests for store details, shop details and app updates. onCreate
 * styles the system bars, asks for storage permission, then calls initView, which clicks the home
 * tab so a fragment is showing before any other tab can be chosen. After that it registers on
 * EventBus and fires the requests. Non-home fragments are created on their first click and then
 * only shown or hidden, with currentFragment tracking the visible one.
 */
package com.belravex.store.ui.main

import android.Manifest
import android.app.Activity
import android.content.Intent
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
import com.belravex.store.ui.user.BindPhoneActivity
import com.belravex.store.utils.DialogUtils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.manager.AppUpdateManager
import com.zhusx.core.manager.SystemExitManager
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivityForResult

@Suppress("DEPRECATION")
class MainActivity : BaseActivity() {

    /**
     * Created eagerly because the first home click installs it with replace while no fragment is
     * current yet.
     */
    private val homeFragment = HomeFragment()
    private var storeFragment: StoreFragment? = null
    private var categoryFragment: CategoryFragment? = null
    private var mineFragment: MineFragment? = null
    private var shopFragment: ShopCarFragment? = null
    /**
     * Null only until the first home click; the other tab branches dereference it with !!, so home
     * must be shown first.
     */
    private var currentFragment: Fragment? = null
    /**
     * Time of the last back press that showed the exit toast; zero means no such press yet.
     */
    private var exitTime: Long = 0
    private lateinit var storeData: LoadData<VdianInfoEntity>
    private lateinit var loadData: LoadData<StoreInfoEntity>
    private lateinit var updateData: LoadData<UpdateEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API 23, lays content out behind transparent status and navigation bars, and
        // LIGHT_STATUS_BAR switches the status icons to a dark tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.navigationBarColor = Color.TRANSPARENT
            window.statusBarColor = Color.TRANSPARENT
        }

        setContentView(R.layout.activity_main)
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 11)
        // Runs before the requests, so the tab views and the home fragment exist when results
        // arrive.
        initView()

        // Registration is undone in onDestroy; both are needed for the @Subscribe method to
        // receive events.
        EventBus.getDefault().register(this)
        initRequest()
    }

    /**
     * Starts three independent LoadData requests; each result is handled only inside its listener,
     * so completion order is not fixed.
     */
    private fun initRequest() {
        storeData = LoadData(Api.VInfo, this)
        storeData._setOnLoadingListener(object : SimpleRequestListener<VdianInfoEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VdianInfoEntity>) {
                // The VInfo result goes to setStore, while the StoreInfo result below goes to
                // setVStore.
                UserInfoManager.setStore(result.data)
            }
        })
        storeData._refreshData()

        loadData = LoadData(Api.StoreInfo, this)
        loadData._setOnLoadingListener(object : SimpleRequestListener<StoreInfoEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<StoreInfoEntity>) {
                UserInfoManager.setVStore(result.data)
                // Accounts without a bound phone number must bind one before continuing
                if (result.data.phone.isNullOrBlank()) {
                    // The dialog cannot be cancelled, so OK is its only exit, and OK opens
                    // BindPhoneActivity with request code 22.
                    alert {
                        isCancelable = false
                        message = """当前登录账号没有绑定手机号,请绑定手机号"""
                        positiveButton(android.R.string.ok) {
                            startActivityForResult<BindPhoneActivity>(22)
                        }
                    }.show()
                }
            }
        })
        loadData._refreshData()

        updateData = LoadData(Api.AppUpdate, this)
        updateData._setOnLoadingListener(object : SimpleRequestListener<UpdateEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<UpdateEntity>) {
                val updateEntity = result.data
                // The url must be non-null, non-blank and start with "http"; a null url makes
                // isBlank() == false evaluate to false.
                if (updateEntity != null && updateEntity.url?.isBlank() == false && updateEntity.url?.startsWith("http") == true) {
                    // The server version is compared with the fixed "2.0.12", and the dialog shows
                    // only if it is strictly greater: "2.0.13" shows it, "2.0.12" does not.
                    val versionNameToInt = AppUpdateManager.versionNameToInt(updateEntity.version)
                    val versionNameToInt1 = AppUpdateManager.versionNameToInt("2.0.12")
                    if (versionNameToInt > versionNameToInt1) {
                        // The last argument is the negation of isForceUpdate.
                        AppUpdateManager.showSimpleUpdateDialog(this@MainActivity, updateEntity.url,
                                updateEntity.description, !updateEntity.isForceUpdate)
                    }
                }
            }
        })
        // Sends os and saleChannelCode as request parameters.
        updateData._refreshData(Pair("os","ANDROID"), Pair("saleChannelCode",Constant.channel))
    }

    private fun initView() {
        // A missing user falls back to type "4", so it takes the non-"2" path below; type "2"
        // always sees the shop tab, and other types see it only as visitors.
        val userType = UserInfoManager.getUser()?.shopMemberType ?: "4"
        if (userType != "2") {
            if (UserInfoManager.isVisitor()) {
                tab_shop.visibility = View.VISIBLE
            }else {
                tab_shop.visibility = View.GONE
            }
        } else {
            tab_shop.visibility = View.VISIBLE
        }

        tab_home.setOnClickListener(this)
        tab_category.setOnClickListener(this)
        tab_store.setOnClickListener(this)
        tab_mine.setOnClickListener(this)
        tab_shop.setOnClickListener(this)
        // Routes through onClick; because currentFragment is still null, that branch uses replace
        // instead of show/hide.
        tab_home.performClick()

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only an extra value of 0 switches to home; a missing extra gives -1 and a null intent
        // gives null, and both are ignored.
        if (intent?.getIntExtra("FDSAF", -1) == 0) {
            tab_home.performClick()
        }
    }

    /**
     * Index 0 selects home, 1 category and 2 shop; any other index does nothing, so store and mine
     * cannot be chosen here.
     */
    fun setTab(index: Int) {
        when (index) {
            0 -> tab_home.performClick()
            1 -> tab_category.performClick()
            2 -> tab_shop.performClick()
        }
    }

    /**
     * Every branch returns early when its fragment is already current, so repeated clicks build no
     * transactions.
     */
    override fun onClick(v: View) {
        when (v.id) {

            R.id.tab_home -> {
                if (currentFragment == homeFragment) return
                val transaction = supportFragmentManager.beginTransaction()
                if (currentFragment != null) {
                    transaction.show(homeFragment).hide(currentFragment!!)
                } else {
                    transaction.replace(R.id.layout_context, homeFragment)
                }
                // commitAllowingStateLoss lets the switch go through even after the activity's
                // state has been saved.
                transaction.commitAllowingStateLoss()
                currentFragment = homeFragment
            }

            R.id.tab_category -> {
                if (currentFragment == categoryFragment) {
                    return
                }
                if (categoryFragment == null) {
                    categoryFragment = CategoryFragment()
                    supportFragmentManager.beginTransaction()
                            .add(R.id.layout_context, categoryFragment!!)
                            .hide(currentFragment!!).commitAllowingStateLoss()
                } else {
                    supportFragmentManager.beginTransaction()
                            .show(categoryFragment!!).hide(currentFragment!!).commitAllowingStateLoss()
                }
                currentFragment = categoryFragment
            }

            R.id.tab_shop -> {
                if (currentFragment == shopFragment) {
                    return
                }

                // The shop tab is gated twice: visitors get the register dialog, and everyone else
                // needs a verifyStatus of exactly "10".
                if (UserInfoManager.isVisitor()) {
                    DialogUtils.showVisitorsToRegister(this@MainActivity);
                    return
                }

                // A missing VStore or shopVO gives null here, which fails the check and shows the
                // review toast.
                val verifyStatus = UserInfoManager.getVStore()?.shopVO?.verifyStatus
                if (verifyStatus != "10") {
                    showToast("抱歉，您的门店正在审核中，购物车功能暂不可用")
                    return
                }

                // Created and added on first use, then reused through show/hide so its state
                // survives tab switches.
                if (shopFragment == null) {
                    shopFragment = ShopCarFragment()
                    supportFragmentManager.beginTransaction()
                            .add(R.id.layout_context, shopFragment!!)
                            .hide(currentFragment!!).commitAllowingStateLoss()
                } else {
                    supportFragmentManager.beginTransaction()
                            .show(shopFragment!!).hide(currentFragment!!).commitAllowingStateLoss()
                }
                currentFragment = shopFragment
            }

            R.id.tab_store -> {
                if (currentFragment == storeFragment) {
                    return
                }
                if (storeFragment == null) {
                    storeFragment = StoreFragment()
                    supportFragmentManager.beginTransaction()
                            .add(R.id.layout_context, storeFragment!!)
                            .hide(currentFragment!!).commitAllowingStateLoss()
                } else {
                    supportFragmentManager.beginTransaction()
                            .show(storeFragment!!).hide(currentFragment!!).commitAllowingStateLoss()
                }
                currentFragment = storeFragment
            }

            R.id.tab_mine -> {
                if (currentFragment == mineFragment) {
                    return
                }
                if (mineFragment == null) {
                    mineFragment = MineFragment()
                    supportFragmentManager.beginTransaction()
                            .add(R.id.layout_context, mineFragment!!)
                            .hide(currentFragment!!).commitAllowingStateLoss()
                } else {
                    supportFragmentManager.beginTransaction()
                            .show(mineFragment!!).hide(currentFragment!!).commitAllowingStateLoss()
                }
                currentFragment = mineFragment
            }
        }
    }

    override fun onBackPressed() {
        // Two presses within 2000 ms exit. For example, a press at t shows the toast, and a second
        // at t+1500 exits. A second at t+2500 shows the toast again and restarts the window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
            showToast("再次点击退出")
        } else {
            // Calls SystemExitManager.exitSystem with false.
            SystemExitManager.exitSystem(false)
        }
    }

    @Subscribe
    fun changeStoreInfo(info: String) {

    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 22 comes only from the bind-phone dialog; the refetch runs whatever the
        // resultCode, so the dialog appears again if the phone is still blank.
        if (requestCode == 22) {
            loadData._refreshData()
        }
    }

    /**
     * The body is empty and super is not called, so this activity writes nothing into outState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
    }
}
