package com.belravex.store.ui.main

import android.os.Bundle

import com.belravex.store.R
import com.belravex.store.base.BaseActivity

/**
 * The shopping cart as a screen of its own: hosts ShopCarFragment.
 */
class ShopCarActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_car)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.layout_context, ShopCarFragment()).commit()
        }
    }
}
