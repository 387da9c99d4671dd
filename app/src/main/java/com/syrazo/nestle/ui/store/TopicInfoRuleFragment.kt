/*
 * Shows a topic's cover, its date range and its rule image, all taken from data. Drawing happens
 * only once, in onViewCreated, so data must be set before the view is created.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.TopicInfoEntity
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.widget.view._ImageView
import com.zhusx.kotlin.dp

@Deprecated("未使用")
class TopicInfoRuleFragment : BaseFragment() {

    var data:TopicInfoEntity? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_topic_rule, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // With no data, nothing is drawn and the layout defaults remain; assigning data later does
        // not redraw.
        if(data ==null)return
        (requireView().findViewById<ImageView>(R.id.iv_image)).let {view->
            Glide.with(view).load(data?.frontCoverImage?.refererUrl()).apply(
                RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp)))
            ).into(view)
        }
        (requireView().findViewById<TextView>(R.id.tv_date)).let {view->
            view.text = "活动时间：${data?.startTime} ~ ${data?.endTime}"
        }
        (requireView().findViewById<_ImageView>(R.id.iv_rule)).let {view->
            Glide.with(view).load(data?.actRuleImage?.refererUrl()).into(view)
        }
    }
}
