/*
 * Runs a voice service screen that streams microphone audio to a WebSocketService, shows the live
 * transcript it returns, and lets the user ask an AI endpoint for help based on what was said.
 * Pressing start passes three gates in order: agreement signing (needSign), a cached config that
 * supplies the socket host and token, and the RECORD_AUDIO permission, and only then does
 * startRecording run. Transcript segments arrive as EventBus RecordMessage events and build up in
 * txtList, while help requests and replies build up in aiChat. A File posted on EventBus is
 * uploaded, and the upload's completion sends the whole conversation plus the file URL to the
 * finish endpoint.
 */
package com.syrazo.nestle.ui.ai

import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.ArticleEntity
import com.syrazo.nestle.entity.SignVideoEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.entity.VoiceConfigEntity
import com.syrazo.nestle.entity.VoiceReplyHelpEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.network.WebSocketService
import com.syrazo.nestle.tools.AudioRecordHelper
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.widget.TTFTextView
import com.zhusx.core.debug.LogUtil
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Permissions
import com.zhusx.core.utils._Span
import com.zhusx.core.widget.view._ImageView
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.setOnSingleClickListener

import java.io.File
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

class VoiceServiceFragment : BaseFragment() {

    /**
     * Its cache is what onClick checks before starting, and its completion creates
     * webSocketService.
     */
    private lateinit var configData: LoadData<VoiceConfigEntity>
    /**
     * Loads the agreement article by id; its completion shows the agreement dialog, whose confirm
     * action fires signData.
     */
    internal lateinit var agreeData: LoadData<ArticleEntity>
    /**
     * A successful sign clears needSign; the response body itself is not read.
     */
    internal lateinit var signData: LoadData<Void>


    /**
     * Asks the server whether signing is required; its last result also supplies the agreementId
     * used by the hint link and the start dialog.
     */
    private lateinit var checkSignData: LoadData<SignVideoEntity>

    /**
     * Fired only from uploadData's completion, with conversationHistory and fileUrl; its result is
     * ignored.
     */
    internal lateinit var finishData: LoadData<Void>

    private lateinit var uploadData: LoadData<UploadEntity>


    /**
     * AI help request; its completion appends to aiChat and rebuilds the reply pager.
     */
    private lateinit var sendHelpData: LoadData<VoiceReplyHelpEntity>

    /**
     * Last file received through EventBus; only its path is passed on to uploadData.
     */
    private var wavFile: File? = null

    /**
     * Created on the first start and reused by later sessions.
     */
    private var record: AudioRecordHelper? = null

    /**
     * Stays null until configData completes; every use goes through ?. so audio sent before then
     * is dropped.
     */
    internal var webSocketService: WebSocketService? = null

    /**
     * Starts true, so start stays blocked until checkSignData or signData reports otherwise.
     */
    internal var needSign = true

    /**
     * Created during fragment construction, normally on the main thread, so timesRun can touch
     * views directly.
     */
    internal val handler = Handler()

    /**
     * Elapsed seconds of the current session, counted by timesRun; it is reset in startRecording
     * and kept across pauses.
     */
    internal var downloadTimes = 0

    private var lastText = ""

    /**
     * Transcript sent with the pending help request; it is added to aiChat only when the reply
     * succeeds.
     */
    internal var aiSendChat = ""

    /**
     * Grows in CHAT then AI_REPLY pairs, in the order that help replies succeed.
     */
    internal val aiChat = mutableListOf<Content>()


    /**
     * Ticks once a second. Example: downloadTimes 3725 gives h=1, m=2, s=5, shown as "01:02:05".
     * Values of 9 or less get a leading "0", so hours past 99 show three digits.
     */
    private val timesRun = object : Runnable {
        override fun run() {
            downloadTimes++
            val h = downloadTimes / 60 / 60
            val m = downloadTimes / 60 % 60
            val s = downloadTimes % 60
            val hh = if (h > 9) h else ("0" + h)
            val mm = if (m > 9) m else ("0" + m)
            val ss = if (s > 9) s else ("0" + s)
            requireView().findViewById<TTFTextView>(R.id.tv_times).text = "$hh:$mm:$ss"
            // The second display is the one shown while paused, so it is kept equal to the main
            // one.
            requireView().findViewById<TTFTextView>(R.id.tv_times2).text = requireView().findViewById<TTFTextView>(R.id.tv_times).text
            // Reposts itself; pause, stop and destroy end the loop by removing this runnable.
            handler.postDelayed(this, 1000)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_voice_service, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered before any recording can start, so RecordMessage and File events reach this
        // fragment; onDestroyView unregisters it.
        EventBus.getDefault().register(this)
        initView()
        initRequest()
    }


    /**
     * Builds every LoadData and wires its listener; only checkSignData and configData are fired
     * right away.
     */
    private fun initRequest() {
        uploadData = LoadData(Api.UploadVideoFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(this) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                // The history is rebuilt from aiChat at upload time, so it holds every successful
                // help exchange of the session.
                val chatList = JSONArray()

                aiChat.forEach {
                    val item = JSONObject()
                    item.put("chatRecordType", it.type)
                    item.put("content", it.content)
                    chatList.put(item)
                }
                // The closing CHAT entry is the full joined transcript, so the history ends with
                // everything said, even if help was never used.
                val item = JSONObject()
                item.put("chatRecordType", "CHAT")
                item.put("content", txtList.map { it.txt }.joinToString(""))
                chatList.put(item)

                // finishData is assigned further down, but this callback runs only after a later
                // upload, when it is already set.
                finishData._refreshData("conversationHistory" to chatList, "fileUrl" to result.data.fileUrl)
            }

        })


        finishData = LoadData(Api.VoiceServiceFinish, this)
        finishData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
            }

        })


        sendHelpData = LoadData(Api.VoiceReplyHelp, this)
        sendHelpData._setOnLoadingListener(object : SimpleRequestListener<VoiceReplyHelpEntity>() {

            // Switches the help label to its busy text until the request completes or fails.
            override fun onLoadStart(api: Api, request: HttpRequest) {
                requireView().findViewById<TextView>(R.id.tv_help).text = "呼叫中..."
            }

            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoiceReplyHelpEntity>) {
                requireView().findViewById<TextView>(R.id.tv_help).text = "呼叫AI助手"

                // The pair is stored only on success, so a failed request leaves aiChat unchanged.
                aiChat.add(Content("CHAT", aiSendChat))
                aiChat.add(Content("AI_REPLY", result.data.result))

                requireView().findViewById<LinearLayout>(R.id.layout_reply).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_replyEmpty).visibility = View.GONE
                // The pager starts on the newest reply. Example: after three replies, index is 3
                // and shows "3/3"; tapping back shows "2/3" with replyList[1].
                val replyList = aiChat.filter { it.type == "AI_REPLY" }
                var index = replyList.size
                requireView().findViewById<TextView>(R.id.tv_reply).text = result.data.result
                requireView().findViewById<TextView>(R.id.tv_index).text = "$index/${replyList.size}"
                requireView().findViewById<TextView>(R.id.tv_date).text = Date().toLocaleString()
                if (replyList.size > 1) {
                    requireView().findViewById<_LinearLayout>(R.id.layout_index).visibility = View.VISIBLE
                    // Both listeners are replaced on every reply and capture this reply's
                    // replyList and index, so paging covers only replies up to this one.
                    requireView().findViewById<_ImageView>(R.id.iv_goBack).setOnClickListener {
                        if (index > 1) {
                            index--
                            requireView().findViewById<TextView>(R.id.tv_index).text = "$index/${replyList.size}"
                            requireView().findViewById<TextView>(R.id.tv_reply).text = replyList[index - 1].content
                            // isSelected marks an arrow as usable: back while an earlier reply
                            // exists, next while a later one exists.
                            requireView().findViewById<_ImageView>(R.id.iv_goBack).isSelected = index > 1
                            requireView().findViewById<_ImageView>(R.id.iv_goNext).isSelected = true
                        }
                    }
                    requireView().findViewById<_ImageView>(R.id.iv_goNext).setOnClickListener {
                        if (index < replyList.size) {
                            index++
                            requireView().findViewById<TextView>(R.id.tv_index).text = "$index/${replyList.size}"
                            requireView().findViewById<TextView>(R.id.tv_reply).text = replyList[index - 1].content
                            requireView().findViewById<_ImageView>(R.id.iv_goBack).isSelected = true
                            requireView().findViewById<_ImageView>(R.id.iv_goNext).isSelected = index < replyList.size
                        }
                    }
                    requireView().findViewById<_ImageView>(R.id.iv_goBack).isSelected = index > 1
                    requireView().findViewById<_ImageView>(R.id.iv_goNext).isSelected = index < replyList.size
                } else {
                    requireView().findViewById<_LinearLayout>(R.id.layout_index).visibility = View.GONE
                }

            }

            // Failure only restores the idle label; aiChat and the reply view are untouched.
            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<VoiceReplyHelpEntity>?, isUserSend: Boolean, errorMsg: String) {
                requireView().findViewById<TextView>(R.id.tv_help).text = "呼叫AI助手"
            }


        })


        agreeData = LoadData(Api.ArticleInfo, this)
        agreeData._setOnLoadingListener(object : SimpleProgressRequestListener<ArticleEntity>(this) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleEntity>) {
                // needSign is passed to the dialog, and confirming it fires signData.
                DialogUtils.showAgreement(requireActivity(), needSign, result.data) {
                    signData._refreshData()
                }
            }

        })

        signData = LoadData(Api.VoiceSign, this)
        signData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                needSign = false
            }

        })


        checkSignData = LoadData(Api.VoiceCheckSign, this)
        checkSignData._setOnLoadingListener(object : SimpleProgressRequestListener<SignVideoEntity>(this) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<SignVideoEntity>) {
                // A null signRequired counts as false, so no signing is asked for.
                needSign = result.data.signRequired == true
            }

        })
        // Fired at once so needSign is known before the user taps start.
        checkSignData._refreshData()


        configData = LoadData(Api.VoiceConfig, this)
        configData._setOnLoadingListener(object : SimpleRequestListener<VoiceConfigEntity>() {

            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoiceConfigEntity>) {
                // Each completed config load creates a new service, so a reload from onClick
                // replaces the previous instance.
                webSocketService = WebSocketService(result.data.host, result.data.token)
            }

        })
        configData._refreshData()


    }


    private fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_start).setOnSingleClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_stop).setOnSingleClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_pause).setOnSingleClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_help).setOnSingleClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_fold).setOnSingleClickListener(this)

        // Builds the consent hint with a bold, clickable agreement title that opens the agreement.
        requireView().findViewById<TextView>(R.id.tv_hint)
            .text = _Span.newSpan("5、请您在使用本功能前阅读并同意《")
            .append("AI超级店员服务个人信息处理合同")
            .setTextColor(resources.getColor(R.color.font_black))
            .setOnClickListener(requireView().findViewById<TextView>(R.id.tv_hint)) {
                // When checkSignData reports hasMoreData, the agreementId from its last result is
                // used; otherwise it is refetched and the fresh id is used.
                if (checkSignData.hasMoreData()) {
                    agreeData._refreshData("id" to checkSignData._getLastData().data.agreementId)
                } else {
                    checkSignData._refreshDataWithExtra {
                        agreeData._refreshData("id" to it.data.agreementId)
                    }
                }
            }
            .setStyle(Typeface.BOLD)
            .append("》。")
            .build()

        // Glide loads the recording animation once; the view is only shown while a session runs.
        Glide.with(this).load(R.drawable.gif_voice_record).into(requireView().findViewById<ImageView>(R.id.iv_recording))


        requireView().findViewById<TextView>(R.id.tv_message).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Offer the fold toggle only once the transcript gets long
                if (s.length > 36) {
                    // Example: a transcript that reaches 37 characters shows the toggle, and
                    // dropping back to 36 hides it; the visibility checks avoid redundant updates.
                    if (requireView().findViewById<_TextView>(R.id.tv_fold).visibility == View.GONE) {
                        requireView().findViewById<_TextView>(R.id.tv_fold).visibility = View.VISIBLE
                    }
                } else {
                    if (requireView().findViewById<_TextView>(R.id.tv_fold).visibility == View.VISIBLE) {
                        requireView().findViewById<_TextView>(R.id.tv_fold).visibility = View.GONE
                    }
                }
            }
        })
    }

    /**
     * Routes the views registered in initView through setOnSingleClickListener(this).
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_start -> {
                // The sign status is refetched first so that the dialog's confirm action loads the
                // agreement with a current agreementId.
                if (needSign) {
                    checkSignData._refreshDataWithExtra {
                        DialogUtils.showAlertDialog(requireActivity(), 0, "提示", "您好，使用“到店服务”需您同意相关授权协议，请先前往同意协议，再开启服务哦。", 0, false, "再考虑下", "前往签署") {
                            agreeData._refreshData("id" to it.data.agreementId)
                        }
                    }
                    return
                }

                // Without a cached config there is no socket host or token, so the config is
                // reloaded and the user must tap start again.
                if (!configData._hasCache()) {
                    configData._reLoadData(true)
                    return
                }


                if (ActivityCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 300 is matched in onRequestPermissionsResult, which starts
                    // recording once it is granted.
                    requestPermissions(arrayOf(android.Manifest.permission.RECORD_AUDIO), 300)
                } else {
                    startRecording()
                }

            }

            R.id.iv_stop -> {
                // Only this confirmed stop passes true to the socket's stop; the error and destroy
                // paths use the default false.
                DialogUtils.showAlertDialog(requireActivity(), 0, "确认要结束本次服务吗？", null, 0, false, "取消", "确认") {
                    stopRecording(true)
                }

            }

            R.id.tv_fold -> {
                // Selected means folded: the transcript is limited to two lines.
                requireView().findViewById<_TextView>(R.id.tv_fold).isSelected = !requireView().findViewById<_TextView>(R.id.tv_fold).isSelected
                if (requireView().findViewById<_TextView>(R.id.tv_fold).isSelected) {
                    requireView().findViewById<TextView>(R.id.tv_message).setMaxLines(2)
                } else {
                    requireView().findViewById<TextView>(R.id.tv_message).setMaxLines(Int.MAX_VALUE)
                }
            }

            R.id.tv_help -> {
                // Taps are ignored while a request is in flight, so aiSendChat cannot change
                // before the reply is paired with it.
                if (sendHelpData._isLoading()) {
                    return
                }
                // Sends the transcript as shown right now, appended as the last CHAT entry after
                // the stored history.
                aiSendChat = requireView().findViewById<TextView>(R.id.tv_message).text.toString()

                val chatList = JSONArray()

                aiChat.forEach {
                    val item = JSONObject()
                    item.put("chatRecordType", it.type)
                    item.put("content", it.content)
                    chatList.put(item)
                }
                val item = JSONObject()
                item.put("chatRecordType", "CHAT")
                item.put("content", aiSendChat)
                chatList.put(item)

                sendHelpData._refreshData("msg" to chatList)

            }

            R.id.tv_pause -> {
                // Pausing stops the timer and swaps to the second display; recording goes on, but
                // onAudioData stops forwarding data.
                requireView().findViewById<_TextView>(R.id.tv_pause).isSelected = !requireView().findViewById<_TextView>(R.id.tv_pause).isSelected
                if (requireView().findViewById<_TextView>(R.id.tv_pause).isSelected) {
                    handler.removeCallbacks(timesRun)
                    requireView().findViewById<FrameLayout>(R.id.layout_times).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.layout_times2).visibility = View.VISIBLE
                } else {
                    // Removing before posting keeps a single timer loop; resuming waits a full
                    // second before the next tick.
                    handler.removeCallbacks(timesRun)
                    handler.postDelayed(timesRun, 1000)
                    requireView().findViewById<FrameLayout>(R.id.layout_times).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.layout_times2).visibility = View.GONE
                }
            }
        }
    }


    /**
     * Transcript segments, where a RecordMessage index n maps to position n-1; recordMsg updates
     * them in place.
     */
    private val txtList = mutableListOf<Item>()

    /**
     * Resets the UI, timer, transcript and AI history, starts the timer loop, then starts the
     * socket before audio begins to flow.
     */
    private fun startRecording() {
        requireView().findViewById<ImageView>(R.id.iv_start).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.layout_ing).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.layout_ai).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.layout_tips).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_messageEmpty).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_message).text = ""
        requireView().findViewById<LinearLayout>(R.id.layout_message).visibility = View.VISIBLE
        requireView().findViewById<_TextView>(R.id.tv_pause).isSelected = false
        requireView().findViewById<TTFTextView>(R.id.tv_times).text = "00:00:00"
        requireView().findViewById<TTFTextView>(R.id.tv_times2).text = requireView().findViewById<TTFTextView>(R.id.tv_times).text
        requireView().findViewById<FrameLayout>(R.id.layout_times).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.layout_times2).visibility = View.GONE

        downloadTimes = 0

        txtList.clear()

        // Clearing aiChat here makes help history and the reply pager per session.
        aiChat.clear()

        handler.removeCallbacks(timesRun)
        handler.postDelayed(timesRun, 1000)

        if (record == null) {
            record = AudioRecordHelper()
        }

        // The socket is told to start before any audio callback can call sendData.
        webSocketService?.startRecord()
        record!!.startRecording(object : AudioRecordHelper.AudioDataCallback {
            override fun onAudioData(data: ByteArray, size: Int) {
                // Audio that arrives while paused is dropped, not buffered.
                if (!requireView().findViewById<_TextView>(R.id.tv_pause).isSelected) {
                    webSocketService?.sendData(data)
                }
            }

            // A null or empty error only shows a toast; a non-empty one ends the session without
            // upload and logs the message.
            override fun onError(error: String?) {
                if (error.isNullOrEmpty()) {
                    showToast(error)
                } else {
                    stopRecording()
                    LogUtil.e(error)
                }
            }
        })
    }

    /**
     * Reverses startRecording's UI and stops the timer, recorder and socket; by default the socket
     * is stopped with isUploadFile false.
     */
    internal fun stopRecording(isUploadFile: Boolean = false) {
        requireView().findViewById<ImageView>(R.id.iv_start).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.layout_ing).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.layout_ai).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.layout_tips).visibility = View.VISIBLE

        // Keeps the transcript text from just before the message area is hidden.
        lastText = requireView().findViewById<TextView>(R.id.tv_message).text.toString()
        requireView().findViewById<TextView>(R.id.tv_messageEmpty).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.layout_message).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.tv_replyEmpty).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.layout_reply).visibility = View.GONE
        requireView().findViewById<_LinearLayout>(R.id.layout_index).visibility = View.GONE
        handler.removeCallbacks(timesRun)

        record?.stopRecording()
        // The flag is passed straight to the socket's stop call.
        webSocketService?.stop(isUploadFile)
    }


    /**
     * txt is mutable so that a later RecordMessage with the same index can replace a segment's
     * text.
     */
    class Item constructor(var txt: String)

    /**
     * type is "CHAT" or "AI_REPLY" in this class and is sent as chatRecordType.
     */
    data class Content constructor(val type: String, val content: String)


    /**
     * Example: with two segments, index 2 replaces txtList[1] and index 3 is appended; an index
     * past size+1 is also appended at the end.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun recordMsg(msg: WebSocketService.RecordMessage) {
        if (txtList.size >= msg.index) {
            txtList[msg.index - 1].txt = msg.msg
        } else {
            txtList.add(Item(msg.msg))
        }

        /**
         * The whole transcript is rejoined on every message, because any segment may have changed.
         */
        requireView().findViewById<TextView>(R.id.tv_message).text = txtList.map { it.txt }.joinToString("")

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun recordMsg(file: File) {
        this.wavFile = file
        uploadData._refreshData(this.wavFile!!.path)
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Handles only request 300 from onClick; all grants start recording, otherwise the app
        // settings open and a toast is shown.
        when (requestCode) {
            300 -> {
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    startRecording()
                } else {
                    _Permissions.goSettingPermission(requireActivity())
                    showToast("请授予视频文件完全访问权限")
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters before stopping, so no further EventBus events reach this fragment while it
        // tears down.
        EventBus.getDefault().unregister(this)
        handler.removeCallbacks(timesRun)
        // Stops the recorder and socket without requesting an upload.
        stopRecording()
    }
}
