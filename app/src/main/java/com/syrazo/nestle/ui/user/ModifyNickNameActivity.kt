/*
 * Lets the user rename the shop's nick name. The current name is shown, and confirm sends the
 * entered text as shopNickName. When the request completes, the new name is written into
 * UserInfoManager.store, RESULT_OK is set and the screen closes.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.TestEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/**
 * 修改微店名称
 */
class ModifyNickNameActivity : BaseActivity() {

    private lateinit var loadData: LoadData<TestEntity>
    /**
     * Assigned in onClick before the request is sent, and read again in __onComplete to update the
     * stored value.
     */
    lateinit var nickName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_name)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.UpdateNickName, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<TestEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<TestEntity>) {
                // With a null store the local update is skipped, but RESULT_OK is still returned.
                UserInfoManager.store?.shopNickName = nickName
                setResult(RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        // Falls back to shopName when shopNickName is null; if store itself is null, the label is
        // set to null.
        findViewById<TextView>(R.id.tv_name).text = (UserInfoManager.store?.shopNickName ?: UserInfoManager.store?.shopName)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_confirm -> {
                nickName = findViewById<EditText>(R.id.edit_name).text.toString()
                // Whitespace-only input is rejected, but the untrimmed text is what gets sent and
                // stored, so " a " keeps its spaces.
                if (nickName.trim().isEmpty()) {
                    showToast("请输入微店名称")
                    return
                }

                loadData._refreshData(
                        "shopNickName" to nickName
                )
            }
        }
    }
}
