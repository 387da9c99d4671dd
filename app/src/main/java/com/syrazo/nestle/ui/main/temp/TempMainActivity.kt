/*
 * Runs a four-tab main screen. Tapping a tab shows that tab's fragment inside layout_context and
 * hides the one shown before, in a single transaction. Each tab's fragment is created the first
 * time its tab is selected and is then reused. onCreate and onNewIntent both go through initPage
 * and goPage, which pick a tab by simulating a click on it. onClick then does the switching. The
 * activity also checks for an app update once, applies a gray filter to the home tab when gray
 * theme is on, and requires two back presses within two seconds to exit.
 */
package com.syrazo.nestle.ui.main.temp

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
import com.syrazo.nestle.entity.VersionEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.manager.SystemExitManager
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.network.OnHttpLoadingListener
import com.zhusx.core.utils._Activitys
import com.zhusx.core.widget.view._RadioButton
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TempMainActivity : BaseActivity(), View.OnClickListener {

    /**
     * Time in milliseconds of the last back press that showed the toast. Starting at 0 means the
     * first press is always outside the two-second window.
     */
    private var exitTime: Long = 0
    /**
     * The fragment now visible. It stays null until the first tab switch, so that switch has
     * nothing to hide.
     */
    private var currentFragment: Fragment? = null

    /**
     * These four fields stay null until their tab is first selected. After that the same instance
     * is shown and hidden, never replaced, so each tab keeps its view state across switches.
     */
    private var homeFragment: TempHomeFragment? = null
    private var goodsFragment: TempGoodsFragment? = null
    private var mineFragment: TempMineFragment? = null
    private var storeFragment: TempStoreFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_main)
        // The registration is undone in onDestroy. EventBus needs at least one @Subscribe method
        // on this class, and changeStoreInfo is that method.
        EventBus.getDefault().register(this)
        // initView ends by selecting the starting tab, so the first fragment is set up before the
        // update check starts.
        initView()
        initRequest()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // State is deliberately not saved, so fragments are not restored
    }

    private fun initRequest() {
        // This check runs only while Constant.hasCheckVersion is false. This class reads the flag
        // but never writes it.
        if (!Constant.hasCheckVersion) {
            val request = LoadData<VersionEntity>(Api.CheckVersion, this)
            request._setOnLoadingListener(object : SimpleRequestListener<VersionEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VersionEntity>) {
                    // On success, the loaded version data goes straight to the update dialog
                    // helper.
                    DialogUtils.showAppUpdate(this@TempMainActivity, result.data)
                }
            })
            request._refreshData()
        }
    }

    private fun initView() {
        val view = findViewById<_RadioButton>(R.id.tab_home)
        view.let {
            // A saturation of 0 turns the color matrix into a grayscale mapping. It is applied as
            // the layer paint of the home tab view only, not the other tabs.
            if (UserInfoManager.isGrayTheme) {
                val cm = ColorMatrix()
                cm.setSaturation(0F)
                val paint = Paint()
                paint.setColorFilter(ColorMatrixColorFilter(cm))
                it.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
            }
        }
        // The listeners must be set before initPage runs. goPage switches tabs through
        // performClick, which reaches onClick only through these listeners.
        view.setOnClickListener(this)
        findViewById<View>(R.id.tab_goods).setOnClickListener(this)
        findViewById<View>(R.id.tab_store).setOnClickListener(this)
        findViewById<View>(R.id.tab_mine).setOnClickListener(this)
        initPage(intent)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tab_home -> {
                // Tapping the tab that is already shown returns early, with no transaction and no
                // status bar change.
                currentFragment?.let {
                    if (it == homeFragment)
                        return
                }
                _Activitys.setStatusBarTextColorWhite(this)
                val transaction = supportFragmentManager.beginTransaction()
                // show() returns the transaction, which is never null, so the lambda after ?: runs
                // only while homeFragment is null. There it creates the fragment, stores it and
                // adds it. The trailing () is what calls the lambda; without it the lambda would
                // only be built and thrown away.
                homeFragment?.let {
                    transaction.show(it)
                } ?: {
                    val instance = TempHomeFragment()
                    homeFragment = instance
                    transaction.add(R.id.layout_context, instance)
                }()
                // The previous fragment is hidden in the same transaction as the show or add, so
                // the swap commits as one step. On the first switch currentFragment is null and
                // nothing is hidden.
                currentFragment?.let {
                    transaction.hide(it)
                }
                // A plain commit() throws IllegalStateException once the activity's state has been
                // saved. commitAllowingStateLoss goes ahead instead.
                transaction.commitAllowingStateLoss()
                // This field is updated right away even though the commit runs later. That keeps
                // the early-return check correct if the next tap comes in quickly.
                currentFragment = homeFragment
            }
            R.id.tab_goods -> {
                currentFragment?.let {
                    if (it == goodsFragment)
                        return
                }
                _Activitys.setStatusBarTextColorWhite(this)
                val transaction = supportFragmentManager.beginTransaction()
                goodsFragment?.let {
                    transaction.show(it)
                } ?: {
                    val instance = TempGoodsFragment()
                    goodsFragment = instance
                    transaction.add(R.id.layout_context, instance)
                }()
                currentFragment?.let {
                    transaction.hide(it)
                }
                transaction.commitAllowingStateLoss()
                currentFragment = goodsFragment
            }
            R.id.tab_store -> {
                currentFragment?.let {
                    if (it == storeFragment)
                        return
                }
                // The store tab is the only one that switches to dark status bar text. The other
                // three use white.
                _Activitys.setStatusBarTextColorBlack(this)
                val transaction = supportFragmentManager.beginTransaction()
                storeFragment?.let {
                    transaction.show(it)
                } ?: {
                    val instance = TempStoreFragment()
                    storeFragment = instance
                    transaction.add(R.id.layout_context, instance)
                }()
                currentFragment?.let {
                    transaction.hide(it)
                }
                transaction.commitAllowingStateLoss()
                currentFragment = storeFragment
            }
            R.id.tab_mine -> {
                currentFragment?.let {
                    if (it == mineFragment)
                        return
                }
                _Activitys.setStatusBarTextColorWhite(this)
                val transaction = supportFragmentManager.beginTransaction()
                mineFragment?.let {
                    transaction.show(it)
                } ?: {
                    val instance = TempMineFragment()
                    mineFragment = instance
                    transaction.add(R.id.layout_context, instance)
                }()
                currentFragment?.let {
                    transaction.hide(it)
                }
                transaction.commitAllowingStateLoss()
                currentFragment = mineFragment
            }
        }
    }

    override fun onBackPressed() {
        // Example: a first press at 10000 ms with exitTime 0 gives a difference of 10000, so the
        // press is recorded and the toast shows. A second press at 11500 gives 1500, which is not
        // over 2000, so the app exits.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
            showToast("再次点击退出")
        } else {
            SystemExitManager.exitSystem(false)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initPage(intent)
    }

    fun initPage(intent: Intent?) {
        //type：0->tab_home，1->tab_goods，2->tab_store，3->tab_mine
        var page = intent?.getIntExtra("ASDFASDFASF", 0) ?: 0
        goPage(page)
    }

    fun goPage(page: Int) {
        // A value outside 0–3 matches no branch, so the current tab stays as it is.
        when (page) {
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
        // The menu goes to MultiManager first. The value returned comes from the default handling.
        MultiManager.onCreateOptionsMenu(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        MultiManager.onOptionsItemSelected(item)
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun changeStoreInfo(info: String) {

    }

}
