package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.TopicInfoEntity

/**
 * The store's figures in a topic (a TopicInfoEntity in "SFSAFAFS", may be null): views, likes
 * and ranking.
 */
class TopicLikesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_likes)
        val data = intent?.getSerializableExtra("SFSAFAFS") as? TopicInfoEntity
        findViewById<TextView>(R.id.tv_titleBar_title).text = data?.assistName
        findViewById<TextView>(R.id.tv_views).text = data?.views ?: "0"
        findViewById<TextView>(R.id.tv_likes).text = data?.likes ?: "0"
        findViewById<TextView>(R.id.tv_ranking).text = data?.ranking ?: "-"
    }
}
