/*
 * Shows the details of one voice service record and collects the user's feedback on it. The record
 * arrives as JSON in the launching intent and is parsed once in onCreate into data, which every
 * init method then reads. The screen has two tabs: a conversation view that pages through the AI
 * replies one at a time, and a report view with a rating group and a remark box. The confirm
 * button's selected state marks whether feedback can still be sent. A click on it reads the rating
 * and remark and passes them to submitData, whose listener closes the screen with RESULT_OK when
 * the request completes.
 */
package com.syrazo.nestle.ui.ai

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.google.gson.Gson
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.VoiceRecordEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.widget.TTFTextView
import com.syrazo.nestle.widget.TabLayout
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._ImageView
import com.zhusx.core.widget.view._RadioButton
import com.zhusx.kotlin.dp

class VoiceServiceRecordInfoActivity : BaseActivity() {

    /**
     * Parsed record for this screen; it is assigned in onCreate before any view is bound, because
     * every init method reads it.
     */
    private lateinit var data: VoiceRecordEntity.Item
    /**
     * Request for the feedback endpoint; it is built in initRequest and used only when the confirm
     * button is clicked.
     */
    private lateinit var submitData: LoadData<Void>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_record_info)
        // A missing intent, a missing extra or a blank extra all give null here; otherwise the
        // extra is parsed as a VoiceRecordEntity.Item.
        val item = if (intent != null) {
            val SFSAFAFS: String? = intent.getStringExtra("SFSAFAFS")
            SFSAFAFS?.run {
                if (isBlank())
                    null
                else
                    Gson().fromJson(SFSAFAFS, VoiceRecordEntity.Item::class.java)
            }
        } else
            null
        // If no record could be read, the !! throws a NullPointerException here and the screen
        // never binds its views.
        data = item!!
        // initView must run after data is set, since it fills labels from the record.
        initView()
        initRequest()
    }

    /**
     * Sets up the feedback request and what happens once it completes.
     */
    private fun initRequest() {
        submitData = LoadData(Api.VoiceFeedback, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@VoiceServiceRecordInfoActivity) {
            // On completion, shows a toast, reports RESULT_OK to the caller and finishes, so the
            // caller can refresh its list.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast("反馈评价已提交")
                setResult(RESULT_OK)
                finish()
            }
        })
    }


    /**
     * Binds the click handlers, both tabs, the header labels and the tab switcher. The tab
     * switcher shows layout_1 for index 0 and layout_2 for any other index.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tv_hint).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        initTab1()
        initTab2()
        // Each header line is a fixed label followed by the record field, for example the label
        // then data.id.
        findViewById<TextView>(R.id.tv_code).text = StringBuilder().apply {
            append("服务编号：")
            append(data.id)
        }
        findViewById<TextView>(R.id.tv_date).text = StringBuilder().apply {
            append("服务时间：")
            append(data.createTime)
        }
        findViewById<TextView>(R.id.tv_times).text = StringBuilder().apply {
            append("服务时长：")
            append(data.serviceDuration)
        }
        findViewById<TextView>(R.id.tv_name).text = StringBuilder().apply {
            append("服务店员：")
            append(data.loginUserRealName)
        }
        findViewById<TTFTextView>(R.id.tv_score).text = data.overallScore
        findViewById<TabLayout>(R.id.tabLayout).setupWithRecyclerView(mutableListOf(
                "对话记录",
                "服务报告")) {
            // Only one scroll layout is visible at a time: index 0 shows the conversation and any
            // other index shows the report.
            when (it) {
                0 -> {
                    findViewById<NestedScrollView>(R.id.layout_1).visibility = View.VISIBLE
                    findViewById<NestedScrollView>(R.id.layout_2).visibility = View.GONE
                }
                else -> {
                    findViewById<NestedScrollView>(R.id.layout_1).visibility = View.GONE
                    findViewById<NestedScrollView>(R.id.layout_2).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Fills the conversation tab. tv_showAll gets the last entry of the whole history, whatever
     * its type, while the pager below steps only through entries whose chatRecordType is AI_REPLY.
     */
    private fun initTab1() {
        findViewById<TextView>(R.id.tv_showAll).text = data.conversationHistory.lastOrNull()?.content
        val replyList = data.conversationHistory.filter { it.chatRecordType == "AI_REPLY" }
        var position = 1//默认选中第一个
        // position counts from 1, so the list index is always position - 1; with 3 replies the
        // label starts at 1/3.
        findViewById<TextView>(R.id.tv_index).text = "$position/${replyList.size}"
        findViewById<TextView>(R.id.tv_reply).text = replyList.firstOrNull()?.content
        // Back arrow. It does nothing at the first reply; otherwise it steps back once. It stays
        // highlighted only while there is still an earlier reply, and it re-highlights the next
        // arrow.
        findViewById<_ImageView>(R.id.iv_goBack).setOnClickListener {
            if (position <= 1)
                return@setOnClickListener
            position -= 1
            findViewById<TextView>(R.id.tv_index).text = "${position}/${replyList.size}"
            // Going from 3/3 to 2/3 makes position 2 and shows replyList[1].
            findViewById<TextView>(R.id.tv_reply).text = replyList[position - 1].content
            findViewById<_ImageView>(R.id.iv_goBack).isSelected = position > 1
            findViewById<_ImageView>(R.id.iv_goNext).isSelected = true
        }
        // Next arrow, the mirror of the back arrow. It stops at the last reply and stays
        // highlighted only while a later reply exists.
        findViewById<_ImageView>(R.id.iv_goNext).setOnClickListener {
            if (position >= replyList.size)
                return@setOnClickListener
            position += 1
            findViewById<TextView>(R.id.tv_index).text = "${position}/${replyList.size}"
            findViewById<TextView>(R.id.tv_reply).text = replyList[position - 1].content
            findViewById<_ImageView>(R.id.iv_goBack).isSelected = true
            findViewById<_ImageView>(R.id.iv_goNext).isSelected = position < replyList.size
        }
        // With no AI replies the whole reply pager is hidden, so its 1/0 label and empty text are
        // never seen.
        if (replyList.isNotEmpty())
            findViewById<LinearLayout>(R.id.layout_reply).visibility = View.VISIBLE
        else
            findViewById<LinearLayout>(R.id.layout_reply).visibility = View.GONE
        // The next arrow starts highlighted only if there is a second reply to move to.
        findViewById<_ImageView>(R.id.iv_goNext).isSelected = replyList.size > 1
    }


    /**
     * Fills the report tab. If there is no evaluation report, it shows only the empty layout.
     * Otherwise it shows the analysis and the feedback form, and locks the form if a score has
     * already been given.
     */
    private fun initTab2() {
        // Live character counter for the remark. It shows 0 in the hint colour when the box is
        // empty and the length in the normal colour otherwise.
        findViewById<EditText>(R.id.edit_message).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) {
                    findViewById<TextView>(R.id.tv_count).text = "0"
                    findViewById<TextView>(R.id.tv_count).setTextColor(resources.getColor(R.color.font_default_hint))
                } else {
                    findViewById<TextView>(R.id.tv_count).text = s.length.toString()
                    findViewById<TextView>(R.id.tv_count).setTextColor(resources.getColor(R.color.font_default))
                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })
        findViewById<TextView>(R.id.tv_score2).text = data.overallScore
        findViewById<TextView>(R.id.tv_message).text = data.evaluationReport
        // The watcher is added before this setText, so a remark loaded from the record updates the
        // counter at once.
        findViewById<EditText>(R.id.edit_message).setText(data.feedbackRemark)
        if (data.evaluationReport.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_analysis).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_feedback).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_empty).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_analysis).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_feedback).visibility = View.VISIBLE
            // A null feedbackScore falls to the else branch. Letters map in reverse to the
            // buttons: A checks radioButton5 and E checks radioButton1. Any known letter marks the
            // feedback as already submitted by leaving the confirm button unselected.
            when (data.feedbackScore ?: "") {
                "A" -> {
                    findViewById<RadioGroup>(R.id.radio).check(com.melvozo.business.R.id.radioButton5)
                    findViewById<TextView>(R.id.tv_confirm).text = "评价已提交"
                    findViewById<TextView>(R.id.tv_confirm).isSelected = false
                }
                "B" -> {
                    findViewById<RadioGroup>(R.id.radio).check(com.melvozo.business.R.id.radioButton4)
                    findViewById<TextView>(R.id.tv_confirm).text = "评价已提交"
                    findViewById<TextView>(R.id.tv_confirm).isSelected = false
                }
                "C" -> {
                    findViewById<RadioGroup>(R.id.radio).check(com.melvozo.business.R.id.radioButton3)
                    findViewById<TextView>(R.id.tv_confirm).text = "评价已提交"
                    findViewById<TextView>(R.id.tv_confirm).isSelected = false
                }
                "D" -> {
                    findViewById<RadioGroup>(R.id.radio).check(com.melvozo.business.R.id.radioButton2)
                    findViewById<TextView>(R.id.tv_confirm).text = "评价已提交"
                    findViewById<TextView>(R.id.tv_confirm).isSelected = false
                }
                "E" -> {
                    findViewById<RadioGroup>(R.id.radio).check(com.melvozo.business.R.id.radioButton1)
                    findViewById<TextView>(R.id.tv_confirm).text = "评价已提交"
                    findViewById<TextView>(R.id.tv_confirm).isSelected = false
                }
                else -> {
                    // No earlier score: the button reads as submit and is selected, and that state
                    // is what onClick checks before sending.
                    findViewById<TextView>(R.id.tv_confirm).text = "提交评价"
                    findViewById<TextView>(R.id.tv_confirm).isSelected = true
                }
            }
            // For feedback already given, the five rating buttons and the remark box are disabled,
            // so the stored answer is shown read-only.
            if (!findViewById<TextView>(R.id.tv_confirm).isSelected) {
                findViewById<_RadioButton>(R.id.radioButton1).isEnabled = false
                findViewById<_RadioButton>(R.id.radioButton2).isEnabled = false
                findViewById<_RadioButton>(R.id.radioButton3).isEnabled = false
                findViewById<_RadioButton>(R.id.radioButton4).isEnabled = false
                findViewById<_RadioButton>(R.id.radioButton5).isEnabled = false
                findViewById<EditText>(R.id.edit_message).isEnabled = false
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_confirm -> {
                // the confirm button is selected only while feedback can still be submitted
                if (!findViewById<TextView>(R.id.tv_confirm).isSelected) {
                    showToast("反馈评价已提交~")
                    return
                }
                // Reverse of the mapping in initTab2: radioButton1 sends E and radioButton5 sends
                // A. With no button checked, a toast asks for a rating and nothing is sent.
                val score = when (findViewById<RadioGroup>(R.id.radio).checkedRadioButtonId) {
                    com.melvozo.business.R.id.radioButton1 -> "E"
                    com.melvozo.business.R.id.radioButton2 -> "D"
                    com.melvozo.business.R.id.radioButton3 -> "C"
                    com.melvozo.business.R.id.radioButton4 -> "B"
                    com.melvozo.business.R.id.radioButton5 -> "A"
                    else -> {
                        showToast("请对本次服务进行评分")
                        return
                    }
                }
                val t = findViewById<EditText>(R.id.edit_message).text.toString()
                // Sends the record id, the remark text (possibly empty) and the chosen letter. The
                // completion listener from initRequest then closes the screen.
                submitData._refreshData(
                        "id" to data.id,
                        "feedbackRemark" to t,
                        "feedbackScore" to score
                )
            }
            com.melvozo.business.R.id.tv_hint -> {
                // Opens a tip image in a popup 248dp wide below tv_hint. The popup is shifted left
                // by 124dp, half its width, and up by 3dp.
                PopupWindow(ImageView(this).apply {
                    setImageResource(R.drawable.ic_tip_4)
                }, dp(248), ViewGroup.LayoutParams.WRAP_CONTENT, false).apply {
                    isOutsideTouchable = true
                }.showAsDropDown(findViewById<TextView>(R.id.tv_hint), -dp(124), -dp(3))
            }
        }
    }

}
