/*
 * Hosts four tab fragments in one container and switches between them by showing and hiding them
 * instead of replacing them, so each tab keeps its fragment after its first visit. onCreate
 * registers with EventBus, then builds the views and opens the tab named by the intent, and only
 * then starts the startup requests. The StoreInfo response is saved to UserInfoManager, and a
 * String event is then posted. This activity's own changeStoreInfo subscriber receives that event
 * and sets whether the goods tab is shown. Back presses use a timestamp window, so a second press
 * within two seconds exits the app.
 */
package com.syrazo.nestle.ui.main

import android.app.Dialog
import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.fragment.app.Fragment

import com.syrazo.MultiManager
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AgreementUpdateEntity
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.entity.SystemConfigEntity
import com.syrazo.nestle.entity.VersionEntity
import com.syrazo.nestle.manager.DialogManager
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.widget.dialog.AgreementUpdateDialog
import com.syrazo.nestle.widget.dialog.PrivateProtocolDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.manager.SystemExitManager
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Activitys
import com.zhusx.core.widget.view._RadioButton

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MainActivity : BaseActivity() {

    /**
     * Each tab fragment is created on its first click and then kept, so later switches only show
     * or hide it; all four start null.
     */
    private var homeFragment: HomeFragment? = null
    /**
     * This holds the fragment shown now, or null before the first tab switch, and onClick hides it
     * when another tab is picked.
     */
    private var currentFragment: Fragment? = null
    private var mineFragment: MineFragment? = null
    private var storeFragment: StoreFragment? = null
    private var goodsFragment: GoodsFragment? = null
    private val dialogManager = DialogManager()
    /**
     * This is when the last back press showed the exit toast. Starting at 0 makes the first press
     * always exceed the two-second window.
     */
    private var exitTime = 0L

    private lateinit var checkAgreementData: LoadData<MutableList<AgreementUpdateEntity>>
    private lateinit var loadData: LoadData<StoreInfoEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens before initRequest, so the event posted when StoreInfo loads has a
        // subscriber.
        initFullScreen()
        setContentView(R.layout.activity_main)
        EventBus.getDefault().register(this)
        initView()
        initRequest()
    }

    private fun initRequest() {
        // The update check runs only while Constant.hasCheckVersion is false; nothing in this
        // class sets it.
        if (!Constant.hasCheckVersion) {
            LoadData<VersionEntity>(Api.CheckVersion, this).apply {
                _setOnLoadingListener(object : SimpleRequestListener<VersionEntity>() {
                    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VersionEntity>) {
                        // When getAppUpdate returns null, run is skipped and no dialog appears.
                        DialogUtils.getAppUpdate(this@MainActivity, result.data)?.run {
                            dialogManager.showTopDialog(this)
                        }
                    }
                })
            }._refreshData()
        }


        checkAgreementData = LoadData<MutableList<AgreementUpdateEntity>>(Api.CheckSignAgreement, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<MutableList<AgreementUpdateEntity>>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<MutableList<AgreementUpdateEntity>>) {
                    // A non-empty list sets the flag and queues one AgreementUpdateDialog per
                    // entry through dialogManager; a null or empty list clears the flag.
                    if (!result.data.isNullOrEmpty()) {
                        Constant.hasAgreeUpdate = true
                        result.data.forEach {
                            showDialog(AgreementUpdateDialog(this@MainActivity, it, dialogManager))
                        }
                    } else {
                        Constant.hasAgreeUpdate = false
                    }
                }

            })
        }
        // The request is sent with the single parameter popType set to "0".
        checkAgreementData._refreshData("popType" to "0")


        LoadData<SystemConfigEntity>(Api.SystemConfig, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<SystemConfigEntity>() {

                // A null isShowGrayTheme is stored as false. The value is read in initView, which
                // runs before this request is made, so this launch's screen uses whatever value
                // the manager held beforehand.
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<SystemConfigEntity>) {
                    //设置客服电话
                    UserInfoManager.setServiceTel(result.data.serviceTelShop)
                    //设置灰度模式
                    UserInfoManager.setGrayTheme(result.data.isShowGrayTheme ?: false)
                }
            })
        }._refreshData()


        loadData = LoadData<StoreInfoEntity>(Api.StoreInfo, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<StoreInfoEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<StoreInfoEntity>) {
                    UserInfoManager.setStore(result.data)
                    // Any String posted on the default bus reaches changeStoreInfo whatever its
                    // content, so this post makes the goods tab visibility be re-evaluated against
                    // the store just saved.
                    EventBus.getDefault().post("wx8i9243267343")
                }
            })
        }
        loadData._refreshData()
    }

    private fun initView() {
        _Activitys.setStatusBarTextColor(this, false)
        // Setting saturation to 0 makes the paint's color filter draw grayscale. It is applied as
        // a hardware layer on the tab_home view only.
        findViewById<_RadioButton>(R.id.tab_home).apply {
            // 开启灰色
            if (UserInfoManager.isGrayTheme()) {
                val paint = Paint()
                val cm = ColorMatrix()
                cm.setSaturation(0f)
                val f = ColorMatrixColorFilter(cm)
                paint.colorFilter = f
                setLayerType(View.LAYER_TYPE_HARDWARE, paint)
            }
        }

        // Clicks go to this activity's onClick; the listeners must be set before initPage, because
        // goPage switches tabs through performClick.
        findViewById<_RadioButton>(R.id.tab_home).setOnClickListener(this)
        findViewById<_RadioButton>(R.id.tab_goods).setOnClickListener(this)
        findViewById<_RadioButton>(R.id.tab_store).setOnClickListener(this)
        findViewById<_RadioButton>(R.id.tab_mine).setOnClickListener(this)
        initPage(intent)

        if (!Constant.isAgreePrivate2) {
            showDialog(PrivateProtocolDialog(this@MainActivity))
        }
        // When no user is logged in, the goods tab keeps the visibility it has in the layout.
        if (UserInfoManager.isLogin()) {
            if (UserInfoManager.isStoreMainAccount()) {
                findViewById<_RadioButton>(R.id.tab_goods).visibility = View.VISIBLE
            } else {
                findViewById<_RadioButton>(R.id.tab_goods).visibility = View.GONE
            }
        }
    }

    /**
     * Every dialog goes through the shared dialogManager, which also receives the update dialog
     * via showTopDialog.
     */
    fun showDialog(dialog: Dialog) {
        dialogManager.showDialog(dialog)
    }

    /**
     * Each branch returns early if its fragment is already current, adds it on its first visit or
     * shows it otherwise, hides the previous one, and commits. For example, going from home to
     * store adds store and hides home; going back shows home and hides store.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tab_home -> {
                // The null check matters because, before any switch, currentFragment and
                // homeFragment are both null and would compare equal.
                if (currentFragment != null && currentFragment == homeFragment) return
                _Activitys.setStatusBarTextColorWhite(this)
                val transaction = supportFragmentManager.beginTransaction()
                if (homeFragment != null) {
                    transaction.show(homeFragment!!)
                } else {
                    homeFragment = HomeFragment()
                    transaction.add(R.id.layout_context, homeFragment!!)
                }
                if (currentFragment != null) {
                    transaction.hide(currentFragment!!)
                }
                transaction.commitAllowingStateLoss()
                currentFragment = homeFragment
            }
            R.id.tab_mine -> {
                if (currentFragment != null && currentFragment == mineFragment) return
                _Activitys.setStatusBarTextColorWhite(this)
                val transaction = supportFragmentManager.beginTransaction()
                if (mineFragment != null) {
                    transaction.show(mineFragment!!)
                } else {
                    mineFragment = MineFragment()
                    transaction.add(R.id.layout_context, mineFragment!!)
                }
                if (currentFragment != null) {
                    transaction.hide(currentFragment!!)
                }
                transaction.commitAllowingStateLoss()
                currentFragment = mineFragment
            }
            R.id.tab_store -> {
                if (currentFragment != null && currentFragment == storeFragment) return
                // The store tab sets black status bar text; the other three tabs set white.
                _Activitys.setStatusBarTextColorBlack(this)
                val transaction = supportFragmentManager.beginTransaction()
                if (storeFragment != null) {
                    transaction.show(storeFragment!!)
                } else {
                    storeFragment = StoreFragment()
                    transaction.add(R.id.layout_context, storeFragment!!)
                }
                if (currentFragment != null) {
                    transaction.hide(currentFragment!!)
                }
                transaction.commitAllowingStateLoss()
                currentFragment = storeFragment
            }
            R.id.tab_goods -> {
                if (currentFragment != null && currentFragment == goodsFragment) return
                _Activitys.setStatusBarTextColorWhite(this)
                val transaction = supportFragmentManager.beginTransaction()
                if (goodsFragment != null) {
                    transaction.show(goodsFragment!!)
                } else {
                    goodsFragment = GoodsFragment()
                    transaction.add(R.id.layout_context, goodsFragment!!)
                }
                if (currentFragment != null) {
                    transaction.hide(currentFragment!!)
                }
                transaction.commitAllowingStateLoss()
                currentFragment = goodsFragment
            }
        }
    }

    override fun onBackPressed() {
        // Example: a first press at t=10000 shows the toast and sets exitTime=10000. A press at
        // 11500 is 1500 ms later, so the app exits. A press at 12500 instead would show the toast
        // again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
            showToast("再次点击退出")
        } else {
            SystemExitManager.exitSystem(false)
        }
    }

    /**
     * This runs for every String event on the default bus, not only the StoreInfo one, and
     * re-applies the same login and main-account rule as initView.
     */
    @Subscribe
    fun changeStoreInfo(info: String) {
        if (UserInfoManager.isLogin()) {
            if (UserInfoManager.isStoreMainAccount()) {
                findViewById<_RadioButton>(R.id.tab_goods).visibility = View.VISIBLE
            } else {
                findViewById<_RadioButton>(R.id.tab_goods).visibility = View.GONE
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Intentionally saves no state, so fragments are not restored
    }

    /**
     * When the activity is reused, the new intent's extra selects the tab; the same-tab check in
     * onClick makes a repeat of the current tab do nothing.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initPage(intent)
    }

    companion object {
        /**
         * This is the intent extra key that initPage reads as the tab index.
         */
        const val GOTO_PAGE = "ASDFASDFASF"
    }

    fun initPage(intent: Intent?) {
        // A null intent or a missing extra both give 0, which opens the home tab.
        val pageIndex = intent?.getIntExtra(GOTO_PAGE, 0) ?: 0
        goPage(pageIndex)
    }

    fun goPage(pageIndex: Int) {
        // Indexes 0 to 3 map to home, goods, store and mine; any other value leaves the current
        // tab unchanged.
        when (pageIndex) {
            0 -> {
                findViewById<_RadioButton>(R.id.tab_home).performClick()
            }
            1 -> {
                findViewById<_RadioButton>(R.id.tab_goods).performClick()
            }
            2 -> {
                findViewById<_RadioButton>(R.id.tab_store).performClick()
            }
            3 -> {
                findViewById<_RadioButton>(R.id.tab_mine).performClick()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Menu creation and item selection are handed to MultiManager first, and the default
        // result is still returned.
        MultiManager.onCreateOptionsMenu(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        MultiManager.onOptionsItemSelected(item)
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This balances the register call in onCreate so the bus no longer delivers events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }

}
