package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.TopicStoreInfoEntity

/**
 * A dialog-styled screen telling the store its entry in the topic (a TopicStoreInfoEntity in
 * "SFSAFAFSA"); the button closes it.
 */
class TopicInfoDialog : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_info_dialog)
        val data = intent?.getSerializableExtra("SFSAFAFSA") as? TopicStoreInfoEntity
        findViewById<TextView>(R.id.tv_name).text = data?.shopName
        findViewById<View>(R.id.tv_confirm).setOnClickListener { finish() }
    }
}
