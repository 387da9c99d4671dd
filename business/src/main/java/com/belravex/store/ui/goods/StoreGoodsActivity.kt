/*
 * Holds two goods fragments in one container and shows only one at a time. The intent index
 * chooses which one opens first. Each fragment is looked up by its tag before a new one is
 * created, so fragments restored after recreation are reused.
 */
package com.belravex.store.ui.goods

import android.os.Bundle
import com.belravex.store.R
import com.belravex.store.base.BaseActivity

class StoreGoodsActivity : BaseActivity() {

    private var index = 0

    private val storeFragment by lazy {
        supportFragmentManager.findFragmentByTag("store") as? GoodsForStoreFragment ?: GoodsForStoreFragment()
    }
    private val platformFragment by lazy {
        supportFragmentManager.findFragmentByTag("platform") as? GoodsForPlatformFragment ?: GoodsForPlatformFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_goods)

        index = intent?.getIntExtra("ASDA", 0) ?: 0
        initView()

        show(index)
    }


    private fun initView() {
        supportFragmentManager.beginTransaction().apply {
            // The isAdded checks stop a restored fragment from being added a second time.
            if (!storeFragment.isAdded) add(R.id.layout_context, storeFragment, "store").hide(storeFragment)
            if (!platformFragment.isAdded) add(R.id.layout_context, platformFragment, "platform").hide(platformFragment)
        }.commitAllowingStateLoss()
    }

    /**
     * Any value other than 0 shows the platform fragment.
     */
    fun show(i: Int) {
        supportFragmentManager.beginTransaction().apply {
            if (i == 0) {
                hide(platformFragment)
                show(storeFragment)
            } else {
                hide(storeFragment)
                show(platformFragment)
            }
        }.commitAllowingStateLoss()
    }

}
