/*
 * Shows four welcome images in a pager with a page indicator. Tapping confirm marks the app as no
 * longer in first use, opens the login screen and finishes this activity, so Back does not return
 * to the guide.
 */
package com.syrazo.nestle.ui.user

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.zhusx.core.adapter._BasePagerAdapter
import com.zhusx.core.utils._Activitys
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_guide.*

class GuidePageActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        _Activitys.setStatusBarTransparent(this)
        initView()
    }

    private fun initView() {
        tv_confirm.setOnClickListener(this)
        // The adapter's data is the four drawable resource ids, and each page binds the id at its
        // own position.
        viewPager.adapter = object : _BasePagerAdapter<Int>(R.layout.item_page_image, mutableListOf(R.drawable.ic_welcome_1, R.drawable.ic_welcome_2, R.drawable.ic_welcome_3, R.drawable.ic_welcome_4)) {
            override fun bindViewHolder(holder: _BasePagerAdapter._ViewsHolder, position: Int, resId: Int) {
                val imageView = holder.getView<ImageView>(com.melvozo.business.R.id.iv_image)
                // FIT_START aligns the image to the top-left. The drawable is decoded as a bitmap
                // through a CustomTarget and set by hand instead of letting Glide own the view.
                imageView.scaleType = ImageView.ScaleType.FIT_START
                Glide.with(imageView).asBitmap().load(resId).into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        imageView.setImageBitmap(resource)
                    }

                    // This does nothing, so a cleared request leaves the last bitmap in place on
                    // the ImageView.
                    override fun onLoadCleared(placeholder: Drawable?) = Unit
                })
            }
        }
        // The indicator is attached after the adapter is assigned, so the pager already holds its
        // pages.
        pageIndicator.setupWithViewPager(viewPager)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_confirm -> {
                // The flag is cleared before leaving, so the guide is skipped wherever
                // Constant.firstUse is checked later.
                Constant.firstUse = false
                Intents.internalStartActivity(this, LoginActivity::class.java, emptyArray())
                finish()
            }
        }
    }

}
