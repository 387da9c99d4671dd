/*
 * Reads the member passed in the intent once, in onCreate, and fills the avatar and three text
 * fields from it.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.MemberInfo
import com.syrazo.nestle.tools.loadCircleImage

/**
 * The member found by phone for a scan outbound (a MemberInfo in "SFSAFAFS"): avatar, name,
 * phone and shop.
 */
class ScanOutboundDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_outbound_detail)
        // The safe cast gives null if the extra is missing or is not a MemberInfo, and then every
        // view below is given null values.
        val member = intent?.getSerializableExtra("SFSAFAFS") as? MemberInfo
        findViewById<ImageView>(R.id.iv_header).loadCircleImage(member?.memberImage, res = R.drawable.ic_default_circle_gray_header)
        findViewById<TextView>(R.id.tv_name).text = member?.nickName
        findViewById<TextView>(R.id.tv_phone).text = member?.phone
        findViewById<TextView>(R.id.tv_shopName).text = member?.shopName
    }
}
