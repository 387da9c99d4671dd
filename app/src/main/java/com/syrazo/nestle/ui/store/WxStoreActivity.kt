/*
 * Reads a WxStoreEntity from the "EXTRA-DATA" intent extra once in onCreate and keeps it in data.
 * The share button reuses it later.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.WxStoreEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.utils._Bitmaps

/**
 * The store's mini-program QR code (a WxStoreEntity in "EXTRA-DATA") with its name, phone and
 * address; share opens the share-store sheet.
 */
class WxStoreActivity : BaseActivity() {

    private var data: WxStoreEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wx_store)
        data = intent?.getSerializableExtra("EXTRA-DATA") as? WxStoreEntity
        // The nickname in UserInfoManager.store takes precedence. The entity's shopName is shown
        // only when that nickname is null.
        findViewById<TextView>(R.id.tv_name).text = UserInfoManager.store?.shopNickName ?: data?.shopName
        findViewById<TextView>(R.id.tv_phone).text = data?.phone
        findViewById<TextView>(R.id.tv_address).text = data?.address
        // The QR code arrives as base64 text, which _Bitmaps decodes to a bitmap before Glide
        // shows it. Without data, the image is left as the layout has it.
        data?.let { Glide.with(this).load(_Bitmaps.base64ToBitmap(it.qrCodeBase64)).into(findViewById<ImageView>(R.id.iv_image)) }
        findViewById<View>(R.id.tv_share).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // With no entity, a tap on share does nothing.
        if (v.id == R.id.tv_share) data?.let { DialogUtils.showShareStore(this, it) }
    }
}
