/*
 * Loads the store's information into a read-only screen and lets the user open photo viewers or
 * the create-info screen. onCreate wires the click listeners, then initRequest fires the info
 * request. When that request completes, the entity is cached in UserInfoManager.vStore and handed
 * to initData, which fills the text views. The photo buttons read from that cached entity, not the
 * local data field, so until the first load completes they pass null entries to PhotoViewActivity.
 * A successful return from CreateStoreInfoActivity clears the status label.
 */
package com.belravex.store.ui.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.store.StoreInfoEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.common.PhotoViewActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_store_info.*
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class StoreInfoActivity : BaseActivity(), View.OnClickListener {

    private lateinit var infoData: LoadData<StoreInfoEntity>
    private lateinit var updateData: LoadData<Void>
    /**
     * Holds the last entity shown by initData; onClick does not read it.
     */
    private var data: StoreInfoEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_info)
        initView()
        initRequest()
    }


    private fun initRequest() {
        infoData = LoadData(Api.StoreInfo, this)
        infoData._setOnLoadingListener(object : LoadingHelper<StoreInfoEntity>(layout_context, infoData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<StoreInfoEntity>) {
                // Cached before initData runs so onClick, which reads UserInfoManager.vStore, sees
                // the same entity the views display.
                UserInfoManager.vStore = result.data
                initData(result.data)
            }
        })
        infoData._refreshData()

        updateData = LoadData(Api.UpdateStoreName, this)
        updateData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
            }
        })
    }

    private fun initData(result: StoreInfoEntity) {
        data = result
        // When shopVO is null every text view keeps its previous text.
        result.shopVO?.apply {
            tv_name.text = name
            tv_businessName.text = businessLicenseName
            tv_businessCode.text = code
            tv_consignee.text = contactUser
            tv_phone.text = contactPhone
            // Joins the four address parts with single spaces, e.g. parts A, B, C and D give "A B
            // C D".
            tv_address.text = "$provinceName $municipalityName $districtName $address"
        }

        // A missing shopVO or status becomes "", and that or any status not listed leaves
        // layout_createInfo's visibility unchanged. "5" shows one label in red, "10" and "15" show
        // another label in the default colour, and "0" and "20" hide the row.
        when (result.shopVO?.shopInShopStatus ?: ""){
            "0" -> layout_createInfo.visibility = View.GONE
            "5" -> {
                layout_createInfo.visibility = View.VISIBLE
                tv_createInfo.text = "待提交"
                tv_createInfo.setTextColorResource(R.color.font_red)
            }
            "10","15" -> {
                layout_createInfo.visibility = View.VISIBLE
                tv_createInfo.text = "已提交"
                tv_createInfo.setTextColorResource(R.color.font_default)
            }
            "20" -> layout_createInfo.visibility = View.GONE
        }

    }

    private fun initView() {
        tv_business.setOnClickListener(this)
        tv_identity.setOnClickListener(this)
        tv_storeImage.setOnClickListener(this)
        tv_createInfo.setOnClickListener(this)
    }
    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_business -> {
                startActivity<PhotoViewActivity>(Intent.EXTRA_TITLE to "营业执照",
                        "data" to arrayListOf(UserInfoManager.vStore?.shopVO?.businessLicense))
            }
            R.id.tv_identity -> {
                startActivity<PhotoViewActivity>(Intent.EXTRA_TITLE to "身份证照",
                        "data" to arrayListOf(UserInfoManager.vStore?.shopVO?.idCardFront,UserInfoManager.vStore?.shopVO?.idCardReverse))
            }
            R.id.tv_storeImage -> {
                // Only images whose category is "inner" are passed, as a list of their urls; if
                // the cached entity or its image list is null, the extra itself is null.
                startActivity<PhotoViewActivity>(Intent.EXTRA_TITLE to "店内照",
                        "data" to UserInfoManager.vStore?.shopVO?.imageList?.filter {
                            it.category == "inner"
                        }?.map { it.url })
            }
            R.id.tv_createInfo -> {
                // Request code 11 is the value onActivityResult checks for.
                startActivityForResult<CreateStoreInfoActivity>(11)
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the OK result and request code 11 must match; a cancelled return leaves the label
        // as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 11){
            tv_createInfo.text = ""
        }
    }

}
