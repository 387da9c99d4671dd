/*
 * Receives payment results passed back through an intent and turns them into a toast, plus an
 * EventBus post on success. onCreate builds the API client and hands it the launching intent, and
 * onNewIntent does the same for later intents. The SDK then calls onReq or onResp on this handler.
 */
package com.belravex.store.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus

/**
 * @desc 微信支付回调 Activity
 */
abstract class BaseWXPayEntryActivity : Activity(), IWXAPIEventHandler {
    /**
     * Set in onCreate; onNewIntent dereferences it with !!, so it must run after onCreate.
     */
    private var api: IWXAPI? = null
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        api!!.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls return it rather than the launch intent.
        setIntent(intent)
        api!!.handleIntent(intent, this)
    }

    // 微信发送的请求将回调到onReq方法
    override fun onReq(req: BaseReq) {}

    //下单支付回调结果处理
    override fun onResp(resp: BaseResp) {
        // Only payment responses are acted on; any other type goes straight to finish.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    // Every subscriber on the default EventBus that accepts this String receives
                    // it on success.
                    EventBus.getDefault().post("2131321")
                    Toast.makeText(this,"支付成功", Toast.LENGTH_SHORT).show();
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show()
                else -> Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show()
            }
        }
        // Runs for every response type and result, so the activity closes after each callback.
        finish()
    }
}
