/*
 * Shows one live room's detail, loaded by the room code passed in the intent, and lets the user
 * apply, cancel an application or open a share dialog. onCreate reads the code and sets up three
 * requests. When the detail request completes it calls initView, which loads the image, wires the
 * buttons and picks which ones are visible. Clicks go through onClick, which sends the apply or
 * cancel request. When either finishes, the buttons are switched on the spot and RESULT_OK is set.
 */
package com.belravex.store.ui.active

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.active.LiveDetailEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.DialogUtils
import com.belravex.store.widget.dialog.LiveShareDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import org.jetbrains.anko.alert
import uk.co.senab.photoview.PhotoView

/**
 * 直播详情
 */
class LiveDetailActivity : BaseActivity() {
    /**
     * Taken from the "EXTRA-ID" extra and sent as "roomCode" with every request.
     */
    private lateinit var roomCode: String
    private lateinit var loadData: LoadData<LiveDetailEntity>
    lateinit var cancelData: LoadData<Void>
    private lateinit var applyData: LoadData<Void>
    private lateinit var shareDialog: LiveShareDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_detail)
        roomCode = intent.getStringExtra("EXTRA-ID")
        // Must follow setContentView, because the detail listener looks up layout_context when it
        // is built.
        initRequest()
    }

    private fun initRequest(){
        cancelData = LoadData(Api.LiveCancel, this)
        // On success it shows the server message and leaves only the submit button visible, the
        // same layout initView uses for applyStatus "3".
        cancelData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
                findViewById<TextView>(R.id.tv_share).visibility = View.GONE
            }
        })

        applyData = LoadData(Api.LiveApply, this)
        // On success only cancel and share are visible, matching initView's "1" case; the detail
        // is not reloaded.
        applyData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                findViewById<TextView>(R.id.tv_submit).visibility = View.GONE
                findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_share).visibility = View.VISIBLE
            }
        })

        loadData = LoadData(Api.LiveDetail, this)
        // The helper takes loadData itself, so loadData has to be assigned on the line above
        // first.
        loadData._setOnLoadingListener(object : LoadingHelper<LiveDetailEntity>(findViewById<LinearLayout>(R.id.layout_context), loadData){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<LiveDetailEntity>) {
                // A null data field throws here.
                initView(result.data!!)
            }
        })
        loadData._refreshData("roomCode" to roomCode)
    }

    private fun initView(data: LiveDetailEntity){
        // Built before the buttons get their listeners below, so shareDialog is set by the time
        // onClick can reach shareDialog.show().
        shareDialog = LiveShareDialog(this)
        shareDialog.setData(roomCode, false)
        findViewById<PhotoView>(R.id.iv_image).let {
            Glide.with(it).load(data.noticeImg).into(it)
        }

        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_share).setOnClickListener(this)
        // A null applyStatus becomes "" and lands in else, hiding all three buttons; for example,
        // "1" shows cancel and share but hides submit.
        when(data.applyStatus ?: ""){
            "0"->{
                findViewById<TextView>(R.id.tv_submit).visibility = View.GONE
                findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
                findViewById<TextView>(R.id.tv_share).visibility = View.VISIBLE
            }
            "1"->{
                findViewById<TextView>(R.id.tv_submit).visibility = View.GONE
                findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_share).visibility = View.VISIBLE
            }
            "2"->{
                findViewById<TextView>(R.id.tv_submit).visibility = View.GONE
                findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
                findViewById<TextView>(R.id.tv_share).visibility = View.GONE
            }
            "3"->{
                findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
                findViewById<TextView>(R.id.tv_share).visibility = View.GONE
            }
            else->{
                findViewById<TextView>(R.id.tv_submit).visibility = View.GONE
                findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
                findViewById<TextView>(R.id.tv_share).visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View) {
        // Checked before the id switch, so a visitor cannot cancel, share or apply.
        if (UserInfoManager.isVisitor()){
            DialogUtils.showVisitorsToRegister(this)
            return
        }
        when(v.id){
            com.melvozo.business.R.id.tv_cancel -> {
                // The cancel request is sent only from the positive button; the negative button
                // just closes the dialog.
                alert {
                    message = "确定取消报名么?"
                    positiveButton(android.R.string.ok) {
                        cancelData._refreshData("roomCode" to roomCode)
                    }
                    negativeButton(android.R.string.cancel) { }
                }.show()
            }
            com.melvozo.business.R.id.tv_share -> {
                // Share is blocked with a toast unless verifyStatus is exactly "10"; a null store
                // or shop fails the check too, since null != "10".
                if (UserInfoManager.vStore?.shopVO?.verifyStatus != "10") {
                    showToast("抱歉，您的门店正在审核中，该功能暂不可用，如有问题，请联系客服处理")
                    return
                }
                shareDialog.show()
            }
            com.melvozo.business.R.id.tv_submit -> {
                // Apply uses the same check, so a store that is not verified never sends the apply
                // request.
                if (UserInfoManager.vStore?.shopVO?.verifyStatus != "10") {
                    showToast("抱歉，您的门店正在审核中，该功能暂不可用，如有问题，请联系客服处理")
                    return
                }
                applyData._refreshData("roomCode" to roomCode)
            }
        }
    }
}
