/*
 * Menu screen whose two entries open the coupon manager and the discount manager.
 */
package com.belravex.store.ui.active

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import org.jetbrains.anko.startActivity

class MarketingManagerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_marketing)

        initView()
    }

    private fun initView(){
        // Both views send their clicks to this activity's onClick.
        findViewById<TextView>(R.id.tv_coupon).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_discount).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Ids other than these two are ignored.
        when(v.id){
            com.melvozo.business.R.id.tv_coupon -> startActivity<CouponManagerActivity>()
            com.melvozo.business.R.id.tv_discount -> startActivity<DiscountManagerActivity>()
        }
    }
}
