/*
 * Shows one notification's title, time and content and lets the user delete it. The notification
 * id comes from the "EXTRA-ID" extra and is sent as "pushId" to both requests. onCreate reads that
 * id and then builds two loaders: the detail loader fires at once, and the delete loader waits for
 * a confirmed click. When the detail arrives, initData fills the views and only then wires the
 * delete button. When the deletion completes, the screen returns RESULT_OK to its caller and
 * closes.
 */
package com.belravex.store.ui.more

import android.app.Activity
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.user.NotifyListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import org.jetbrains.anko.alert

class MessageDetailActivity : BaseActivity() {
    /**
     * Detail loader. Its completion callback is the only place the text views are filled.
     */
    private lateinit var infoData: LoadData<NotifyListEntity.Item>
    private lateinit var deleteData: LoadData<Void>
    /**
     * Set once in onCreate, before initRequest, because both loaders send it as "pushId".
     */
    private lateinit var id: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_detail)
        // Must run before initRequest, which reads id straight away for the first request.
        id = intent.getStringExtra("EXTRA-ID")
        initRequest()
    }

    private fun initRequest() {
        infoData = LoadData(Api.NotifyInfo,this)
        // The helper gets the content layout and this loader; view filling itself happens in
        // __onComplete through initData.
        infoData._setOnLoadingListener(object : LoadingHelper<NotifyListEntity.Item>(findViewById<LinearLayout>(R.id.layout_context),infoData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<NotifyListEntity.Item>) {
                initData(result.data)
            }

        })
        // Sent immediately, so the detail starts loading as soon as the screen opens.
        infoData._refreshData(
                "pushId" to id
        )

        deleteData = LoadData(Api.NotifyDelete,this)
        // On success the server's message is toasted and RESULT_OK is set before finish, so the
        // caller can tell that a deletion happened.
        deleteData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initData(data: NotifyListEntity.Item) {
        findViewById<TextView>(R.id.tv_title).text = data.noticeTitle
        findViewById<TextView>(R.id.tv_date).text = data.pushTime
        findViewById<TextView>(R.id.tv_message).movementMethod = ScrollingMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_message).text = data.noticeContent
        findViewById<TextView>(R.id.tv_message).movementMethod = ScrollingMovementMethod.getInstance()

        // Wired only after the detail has loaded, so a delete cannot be started for a notice the
        // user has not yet seen.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_confirm -> {
                alert {
                    message = "确认删除该消息么?"
                    positiveButton(android.R.string.ok) {
                        // Reuses the same pushId as the detail request, so the deleted item is
                        // exactly the one shown.
                        deleteData._refreshData(
                                "pushId" to id
                        )
                    }
                    // Empty handler: choosing cancel only closes the dialog.
                    negativeButton(android.R.string.cancel) {

                    }
                }.show()
            }
        }
    }
}
