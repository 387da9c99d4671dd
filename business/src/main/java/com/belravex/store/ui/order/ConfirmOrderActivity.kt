/*
 * Runs the order confirmation screen. It turns a JSON list of goods from the intent into a
 * pre-order request, then lets the user pick an address, a shipping provider, coupons, activity
 * discounts and real-name details before submitting. Each choice is kept in a field, and calcPrice
 * rebuilds the fee request from those fields once both an address and a provider are known.
 * getGoodsJsonParameter merges the chosen coupons and activities into the per-goods list sent by
 * the fee, coupon, activity and submit requests. String events on EventBus can open
 * PaySuccessActivity and close the screen.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import android.text.InputFilter
import android.text.Spanned
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.active.DiscountListEntity
import com.belravex.store.entity.order.AddressListEntity
import com.belravex.store.entity.order.AvailableBonusEntity
import com.belravex.store.entity.order.CalcOrderFeeEntity
import com.belravex.store.entity.order.CompanyEntity
import com.belravex.store.entity.order.CreateOrderEntity
import com.belravex.store.entity.order.IdCardListEntity
import com.belravex.store.entity.order.PreOrderEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.network.SimpleRequestListener
import com.belravex.store.statistics.Key
import com.belravex.store.statistics.YOStatService
import com.belravex.store.ui.more.AddressActivity
import com.belravex.store.widget.dialog.ActiveDialog
import com.belravex.store.widget.dialog.PayDialog
import com.belravex.store.widget.dialog.ProtocolDialog
import com.belravex.store.widget.dialog.SelectCouponDialog
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.interfaces.ICallBack
import com.zhusx.core.interfaces.IExe
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.json.JSONArray
import org.json.JSONObject

/**
 * 确认订单
 */
class ConfirmOrderActivity : BaseActivity() {
    var isFirst=true;
    /**
     * One goods entry parsed from the intent's data JSON; onCreate copies every field into the
     * pre-order goodsList and adds isModifiedPrice as the string "0".
     */
    data class GoodsParam(val goodsCode: String?, val saleBatchNo: String?, val spec: String?, val specQty: Int)

    // 是否为分享购买
    var isShareBuy: Int = 0

    /**
     * Stays null until a provider is chosen. calcPrice returns early while it is null, and
     * setAddress only asks for providers automatically while it is null, so a chosen provider is
     * kept when the address changes later.
     */
    var shippingProviderCode : String? = null

    /**
     * Fee calculation request; its listener writes the discount, freight, payable and earnings
     * amounts into the summary views.
     */
    private lateinit var calcData : LoadData<CalcOrderFeeEntity>
    /**
     * Provider list request, always sent with the address province and the wareSeatCode of the
     * first pre-order goods.
     */
    private lateinit var codeData : LoadData<List<CompanyEntity>>

    // 实名认证信息
    lateinit var authData : LoadData<IdCardListEntity>
    /**
     * The auth fields come from two sources: the first card returned by authData when its
     * isDefault is "1", or the card returned by RealNameAuthActivity under request code 44. All
     * five are cleared together when that screen returns no card.
     */
    private var authName : String? = null
    private var authCardNumber : String? = null
    private var authImgFront : String? = null
    private var authImgBack : String? = null
    /**
     * Sent as EXTRA-ID when RealNameAuthActivity is opened.
     */
    private var authId : String? = null

    // 地址信息
    private var address : AddressListEntity.Item? = null

    // 提交零售确认单
    private lateinit var submitData : LoadData<CreateOrderEntity>

    // 预下单
    lateinit var loadData : LoadData<PreOrderEntity>

    // 是否从购物车带来的
    private var isFromShoppingCart : String? = null

    // 优惠券数据
    var boundList : List<AvailableBonusEntity.Coupon>? = null
    /**
     * Requested on every tap of the coupon view with the current goods list, so coupons that are
     * already chosen go into the request.
     */
    lateinit var couponData : LoadData<AvailableBonusEntity>
    private lateinit var couponDialog :SelectCouponDialog

    // 活动优惠
    lateinit var discountData : LoadData<List<DiscountListEntity>>
    /**
     * Its callback stores the selection in activeList and recalculates the fee.
     */
    lateinit var activeDialog: ActiveDialog
    var activeList: List<DiscountListEntity>? = null

    /**
     * changeStoreInfo needs this dialog and its orderSn to be non-null before it opens
     * PaySuccessActivity.
     */
    var payDialog : PayDialog? = null
    /**
     * Pre-order result. getGoodsJsonParameter builds every later goods list from its goodsList,
     * and both provider requests dereference it with !!, so it must be set before an address is
     * applied or the logistics view is tapped.
     */
    var data : PreOrderEntity? = null

    lateinit var adapter: _BaseRecyclerAdapter<PreOrderEntity.Goods>

    // 获取默认地址
    lateinit var defaultAddressData : LoadData<AddressListEntity.Item>

    /**
     * When it equals "3" and the order is not a share buy, submitting needs the card number and
     * both ID photos.
     */
    var tradeMode: String? = null

    /**
     * loadData is lateinit and is created in initRequest, so initView and initRequest must both
     * run before the pre-order request at the end of this method.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_confirm)

        // 是否是分享购买，默认为 0 ， 1 为分享购买
        isShareBuy = intent?.getIntExtra("ASDA", 0) ?: 0

        // 是否从购物车购买的
        isFromShoppingCart = intent?.getStringExtra("123123") ?: "0"

        // The data extra must hold a JSON array of goods; if it is missing or parses to null, the
        // !! below throws.
        val json = intent.getStringExtra("data")
        // Passing ArrayList with GoodsParam as its parameter tells Gson the element type, so each
        // entry becomes a GoodsParam and not a map.
        val list = Gson().fromJson<MutableList<GoodsParam>>(
            json,
            `$Gson$Types`.newParameterizedTypeWithOwner(null, ArrayList::class.java, GoodsParam::class.java)
        )!!

        initView()
        initRequest()

        // Registered here and unregistered in onDestroy, so changeStoreInfo receives events only
        // while the activity exists.
        EventBus.getDefault().register(this)

        // Example: a goods entry with specQty 2 becomes {goodsCodeSale, isModifiedPrice "0",
        // saleBatchNo, spec, specQty 2}.
        val goodsList = JSONArray().apply {
            list.forEach {
                val data = JSONObject()
                data.put("goodsCodeSale", it.goodsCode)
                data.put("isModifiedPrice", "0")
                data.put("saleBatchNo", it.saleBatchNo)
                data.put("spec", it.spec)
                data.put("specQty", it.specQty)
                put(data)
            }
        }
        loadData._refreshData("isShareBuy" to isShareBuy, "goodsList" to goodsList)
    }

    /**
     * Every String posted on the default bus reaches this method, but only two values act on it.
     * The first opens PaySuccessActivity and finishes only when payDialog and its orderSn are set;
     * otherwise it does nothing. The second always finishes, and it opens PaySuccessActivity with
     * 123123 set to 1 only when an orderSn exists.
     */
    @Subscribe
    fun changeStoreInfo(info: String) {
        if (info == "2131321") {
            payDialog ?: return
            payDialog!!.orderSn ?: return
            startActivity<PaySuccessActivity>("EXTRA-ID" to payDialog!!.orderSn)
            finish()
        } else if (info == "12312") {
            if (payDialog != null && payDialog!!.orderSn != null) {
                startActivity<PaySuccessActivity>("EXTRA-ID" to payDialog!!.orderSn, "123123" to 1)
            }
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Routes clicks from nine views to onClick, wires the two selection dialogs to calcPrice, and
     * chooses the layout for share or normal buying.
     */
    private fun initView() {
        find<TextView>(R.id.tv_share).setOnClickListener(this)
        find<_TextView>(R.id.tv_coupon).setOnClickListener(this)
        find<_TextView>(R.id.tv_active).setOnClickListener(this)
        find<LinearLayout>(R.id.layout_address).setOnClickListener(this)
        find<TextView>(R.id.tv_selectAddress).setOnClickListener(this)
        find<TextView>(R.id.tv_logistics).setOnClickListener(this)
        find<TextView>(R.id.tv_pay).setOnClickListener(this)
        find<TextView>(R.id.tv_auth).setOnClickListener(this)
        find<TextView>(R.id.tv_authDesc).setOnClickListener(this)

        // The dialog returns its selection as a List. A null or empty list resets the label and
        // clears its selected state. Otherwise the label joins one description per activity with
        // commas. Both paths then recalculate the fee.
        activeDialog = ActiveDialog(this)
        activeDialog._setOnCallBackListener(object : ICallBack{
            override fun callBack(position: Int, data: Any?) {
                activeList = data as List<DiscountListEntity>
                if (activeList.isNullOrEmpty()) {
                    find<_TextView>(R.id.tv_active).apply {
                        text = "选择活动"
                        isSelected = false
                    }
                }else{
                    find<_TextView>(R.id.tv_active).apply {
                        text = activeList?.joinToString(separator = "," ){ DiscountDescriptionMapper(it) }
                        isSelected = true
                    }
                }
                calcPrice()
            }
        })
        // Works the same way as the activity dialog: a non-empty selection marks the label as
        // selected and joins the coupon names, an empty one restores the prompt, and the fee is
        // recalculated either way.
        couponDialog = SelectCouponDialog(this)
        couponDialog._setOnCallBackListener(object : ICallBack{
            override fun callBack(position: Int, data: Any?) {
                boundList = data as List<AvailableBonusEntity.Coupon>

                if(!boundList.isNullOrEmpty()){
                    find<_TextView>(R.id.tv_coupon).apply {
                        isSelected=true
                        text=boundList!!.joinToString(separator = ",") {
                            CouponNameMapper(it)
                        }
                    }
                } else {
                    find<_TextView>(R.id.tv_coupon).apply {
                        text="选择优惠券"
                        isSelected=false
                    }
                }
                calcPrice()
            }
        })

        adapter = GoodsRecyclerAdapter(R.layout.item_list_order_confirm_goods)
        find<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Share buying shows the identity, share and earnings views. Normal buying hides identity
        // and earnings and shows the pay button. tv_share keeps its layout visibility in normal
        // mode, and tv_pay keeps its layout visibility in share mode.
        if(isShareBuy==1){
            find<LinearLayout>(R.id.layout_identity).visibility=View.VISIBLE
            find<TextView>(R.id.tv_share).visibility=View.VISIBLE
            find<LinearLayout>(R.id.layout_earnings).visibility=View.VISIBLE
        }else{
            find<LinearLayout>(R.id.layout_identity).visibility=View.GONE
            find<LinearLayout>(R.id.layout_earnings).visibility=View.GONE
            find<TextView>(R.id.tv_pay).visibility=View.VISIBLE
        }


        val message = find<EditText>(R.id.edit_message)

        // 拒绝输入表情及不在允许列表中的特殊字符
        message.filters= arrayOf(object : InputFilter{

            // The pattern is a negated character class, so find() succeeds when the inserted text
            // holds any character outside the allowed set of letters, digits, CJK ideographs and
            // the listed punctuation.
            var pattern= Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_,.?!:;…~_\\-\"\"/@*+'()<>{}/[/]()<>{}\\[\\]=%&\$|\\/♀♂#¥£¢€\"^` ，。？！：；……～“”、“（）”、（——）‘’＠‘·’＆＊＃《》￥《〈〉》〈＄〉［］￡［］｛｝｛｝￠【】【】％〖〗〖〗／〔〕〔〕＼『』『』＾「」「」｜\ufe41\ufe42｀．]")
            // Runs once per insertion. For example, pasting "ab😀" is rejected because the emoji's
            // surrogate characters are outside the class, while "ab," passes.
            override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
                if(pattern.matcher(source).find()){
                    showToast("不能包含表情或者特殊字符")
                    // An empty string replaces the whole inserted range, so allowed characters
                    // typed in the same insertion are dropped too.
                    return  ""
                }
                // Returning source keeps the insertion exactly as typed.
                return source

            }
        })

    }

    /**
     * Creates every LoadData and attaches its listener. onCreate, onClick and calcPrice use these
     * objects later, so this must run first.
     */
    private fun initRequest() {
        // 提交零售确认单
        submitData = LoadData(Api.CreateOrder,this)
        submitData._setOnLoadingListener(CreateOrderListener(this, this))

        authData = LoadData(Api.IdCardList, this)
        authData._setOnLoadingListener(object : SimpleRequestListener<IdCardListEntity>(){
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<IdCardListEntity>
            ) {
                // Only the first card counts, and only when its isDefault is "1"; in any other
                // case the auth fields and label stay as they were.
                val card = result.data.listData?.firstOrNull()
                if (card != null && card.isDefault == "1") {
                    find<TextView>(R.id.tv_auth).text = card.name

                    authName = card.name
                    authCardNumber = card.idCardNumber

                    authImgFront = card.idCardFront
                    authImgBack = card.idCardReverse

                    authId = card.id
                }
            }
        })

        // 预下单
        loadData = LoadData(Api.PreOrder, this)
        loadData._setOnLoadingListener(PreOrderLoadingHelper(this, find<NestedScrollView>(R.id.layout_context), loadData))


        // 获取物流公司 id
        codeData = LoadData(Api.ProviderCode, this)
        codeData._setOnLoadingListener(CompanyRequestListener(this, this))

        // 计算订单费用
        calcData = LoadData(Api.CalcOrderFee, this)
        calcData._setOnLoadingListener(object : SimpleProgressRequestListener<CalcOrderFeeEntity>(
            this
        ){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<CalcOrderFeeEntity>) {
                val feeData = result.data
                // A null result leaves the earlier amounts and layout visibility unchanged. For
                // example, a bonusDiscount of 5.00 is shown as "-¥5.00".
                if (feeData != null) {
                    find<TextView>(R.id.tv_couponPrice).text = "-¥${feeData.bonusDiscount}"
                    find<TextView>(R.id.tv_totalActivePrice).text = "-¥${feeData.totalDiscount}"
                    find<TextView>(R.id.tv_activePrice).text = "-¥${feeData.activityDiscount}"
                    find<TextView>(R.id.tv_freight).text = "¥${feeData.shippingFee}"
                    find<TextView>(R.id.tv_payPrice).text = "¥${feeData.payAmount}"
                    find<TextView>(R.id.tv_earnings).text = "¥${feeData.expectedReturn}"

                    // The bottom bar repeats the same payAmount that is shown in the fee summary.
                    find<TextView>(R.id.tv_amount).text = "¥${feeData.payAmount}"

                    find<LinearLayout>(R.id.layout_fee).visibility = View.VISIBLE
                    // The fee and pay layouts are revealed only after the first fee result that is
                    // not null.
                    find<LinearLayout>(R.id.layout_pay).visibility = View.VISIBLE
                }
            }
        })

        defaultAddressData = LoadData(Api.DefaultAddress, this)
        defaultAddressData._setOnLoadingListener(object : SimpleRequestListener<AddressListEntity.Item>(){
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<AddressListEntity.Item>
            ) {
                // setAddress ignores a null result, so with no default address the select-address
                // prompt stays visible.
                setAddress(result.data)
            }
        })

        // The coupon dialog is opened from the IExe passed on each tap in onClick; this listener's
        // completion hook is empty.
        couponData = LoadData(Api.AvailableBonusList,this)
        couponData._setOnLoadingListener(object :SimpleProgressRequestListener<AvailableBonusEntity>(this){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<AvailableBonusEntity>) {

            }
        })

        discountData= LoadData(Api.AvailableActiveList,this)
        // As with coupons, the activity dialog is filled from the IExe given in onClick, not from
        // this listener.
        discountData._setOnLoadingListener(object : SimpleProgressRequestListener<List<DiscountListEntity>>(this){
            override fun __onComplete(
                request: HttpRequest,
                result: IHttpResult<List<DiscountListEntity>>
            ) {
            }
        })
    }

    /**
     * Returns without a request until both an address and a provider are set. It is called from
     * setAddress and from both dialog callbacks, so the fee follows each of these choices. The fee
     * request always sends an empty userRemark.
     */
    fun calcPrice() {
        if (address == null) {
            return
        }

        if (shippingProviderCode == null) {
            return
        }

        // The address entity's municipality fields are sent as cityCode and cityName.
        val consignee = JSONObject().apply {
            put("address", address?.address)
            put("cityCode", address?.municipality)
            put("cityName", address?.municipalityName)
            put("consignee", address?.name)
            put("consigneeMobile", address?.phone)
            put("districtCode", address?.district)
            put("districtName", address?.districtName)
            put("provinceCode", address?.province)
            put("provinceName", address?.provinceName)
        }

        // For a share buy, the buyer ID and name come from the two edit fields as typed; they are
        // not checked here.
        if(isShareBuy==1){
            val name = find<EditText>(R.id.edit_name).text.toString()
            val id = find<EditText>(R.id.edit_identity).text.toString()
            calcData._refreshData(
                "buyerId" to id,
                "buyerName" to name,
                "goodsList" to getGoodsJsonParameter(),
                "isShareBuy" to isShareBuy,
                "shippingAddress" to consignee,
                "shippingProviderCode" to shippingProviderCode,
                "userRemark" to ""
            )
        }else{
            calcData._refreshData(
                "goodsList" to getGoodsJsonParameter(),
                "isShareBuy" to isShareBuy,
                "shippingAddress" to consignee,
                "shippingProviderCode" to shippingProviderCode,
                "userRemark" to ""
            )
        }
    }

    /**
     * Builds the goods list for fee, coupon, activity and submit requests from data.goodsList, and
     * returns an empty array while data is null. Each goods code is mapped to the coupon and
     * activity that cover it. If two selections list the same code, the later one in the list
     * wins.
     */
    fun getGoodsJsonParameter(): JSONArray {
        val couponMap = mutableMapOf<String, String?>()
        this.boundList?.forEach{
            it.suitableGoodsCodeSaleList.forEach {sale ->
                couponMap[sale] = it.id
            }
        }

        val activityMap = mutableMapOf<String, String?>()
        activeList?.forEach{
            it.suitableGoodsCodeSaleList.forEach {sale ->
                activityMap[sale] = it.id
            }
        }

        return JSONArray().apply {
            // Example: coupon C1 covers codes A and B, and activity X covers B. Goods A gets
            // bonusId C1 and no activityId, because org.json drops keys put with a null value.
            // Goods B gets C1 and X.
            data?.goodsList?.forEach {
                put(JSONObject().apply {
                    put("bonusId", couponMap[it.goodsCodeSale])
                    put("activityId", activityMap[it.goodsCodeSale])
                    put("goodsCodeSale", it.goodsCodeSale)
                    // Here isModifiedPrice is a boolean that is true only when a new price is
                    // present, unlike the string "0" that onCreate sends.
                    put("isModifiedPrice", !it.newGoodsAmountWithTax.isNullOrBlank())
                    put("newGoodsAmountWithTax", it.newGoodsAmountWithTax)
                    put("saleBatchNo", it.saleBatchNo)
                    put("spec", it.spec)
                    put("specQty", it.specQty)
                })
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_auth-> {
                // Request code 44 is handled in onActivityResult, where the returned card replaces
                // or clears the auth fields.
                startActivityForResult<RealNameAuthActivity>(44, "EXTRA-ID" to authId, "ASDA" to true)
            }

            R.id.tv_authDesc -> {
                val dialog = ProtocolDialog(this)
                dialog.setType("realname_certification_explain")
                dialog.show()
            }
            R.id.tv_coupon -> {
                // The dialog opens only when the result has available coupons; otherwise a toast
                // says that none are available.
                couponData._refreshDataWithExtra (object : IExe<AvailableBonusEntity>{
                    override fun success(result: IHttpResult<AvailableBonusEntity>) {
                        if(!result.data.availableList.isNullOrEmpty()){
                            couponDialog.setData(result.data.availableList)
                            couponDialog.show()
                        } else {
                            showToast("无可用优惠券")
                        }
                    }
                },"goodsList" to getGoodsJsonParameter(),
                    "isShareBuy" to isShareBuy)

            }
            R.id.tv_active->{
                discountData._refreshDataWithExtra(object : IExe<List<DiscountListEntity>>{
                    override fun success(result: IHttpResult<List<DiscountListEntity>>) {
                            activeDialog.setData(result.data)
                            activeDialog.show()
                    }
                },"goodsList" to getGoodsJsonParameter(),
                    "isShareBuy" to isShareBuy)
            }
            // Needs an address first. This path requests providers even when one is already
            // chosen, unlike setAddress.
            R.id.tv_logistics->{
                if (address == null) {
                    showToast("请选择收货地址")
                    return
                }

                codeData._refreshData(
                    "provinceCode" to address!!.province,
                    "wareSeatCode" to data!!.goodsList.firstOrNull()?.wareSeatCode
                )
            }
            // Submits the order after posting Key.SubmitOrder; tv_pay below follows the same
            // steps. Inside this initializer, address still refers to the field, and the local
            // name takes over only after it. With no address chosen, every value is null and the
            // object is sent empty.
            R.id.tv_share->{
                YOStatService.post(Key.SubmitOrder)
                val address = JSONObject().apply {
                    put("address", address?.address)
                    put("cityCode", address?.municipality)
                    put("cityName", address?.municipalityName)
                    put("consignee", address?.name)
                    put("consigneeMobile", address?.phone)
                    put("districtCode", address?.district)
                    put("districtName", address?.districtName)
                    put("provinceCode", address?.province)
                    put("provinceName", address?.provinceName)
                }

                val message = find<EditText>(R.id.edit_message)
                val remark = message.text.toString()

                // A share buy sends the buyer ID and name from the edit fields and skips the
                // tradeMode checks.
                if(isShareBuy==1){
                    val name = find<EditText>(R.id.edit_name).text.toString()
                    val id = find<EditText>(R.id.edit_identity).text.toString()
                    submitData._refreshData(
                        "buyerId" to id,
                        "buyerName" to name,
                        "goodsList" to getGoodsJsonParameter(),
                        "isShareBuy" to isShareBuy,
                        "shippingAddress" to address,
                        "shippingProviderCode" to shippingProviderCode,
                        "userRemark" to remark
                    )
                }else{
                    // The checks run in order: card number, front photo, back photo. The first one
                    // that is blank shows a toast and stops the submit.
                    if (tradeMode == "3") {
                        if (authCardNumber.isNullOrBlank()) {
                            showToast("请选择实名认证信息")
                            return
                        }

                        if (authImgFront.isNullOrBlank()) {
                            showToast("根据海关要求，购买快件直邮商品必须上传身份证照片，请先完成设置")
                            return
                        }

                        if (authImgBack.isNullOrBlank()) {
                            showToast("根据海关要求，购买快件直邮商品必须上传身份证照片，请先完成设置")
                            return
                        }


                        submitData._refreshData(
                            "buyerId" to authCardNumber,
                            "buyerName" to authName,
                            "buyerIdCardFront" to authImgFront,
                            "buyerIdCardBack" to authImgBack,
                            "goodsList" to getGoodsJsonParameter(),
                            "isShareBuy" to isShareBuy,
                            "shippingAddress" to address,
                            "shippingProviderCode" to shippingProviderCode,
                            "userRemark" to remark
                        )
                    } else {
                        // Only this path posts Key.Pay and sends isShoppingCart, which is the
                        // intent's value or "0".
                        YOStatService.post(Key.Pay)
                        submitData._refreshData("isShoppingCart" to isFromShoppingCart, "goodsList" to getGoodsJsonParameter(), "isShareBuy" to isShareBuy, "shippingAddress" to address, "shippingProviderCode" to shippingProviderCode, "userRemark" to remark)

                    }
                }

            }
            // Same flow as tv_share: it builds the address, takes the remark, and submits with the
            // same share buy and tradeMode rules.
            R.id.tv_pay->{
                YOStatService.post(Key.SubmitOrder)
                val address = JSONObject().apply {
                    put("address", address?.address)
                    put("cityCode", address?.municipality)
                    put("cityName", address?.municipalityName)
                    put("consignee", address?.name)
                    put("consigneeMobile", address?.phone)
                    put("districtCode", address?.district)
                    put("districtName", address?.districtName)
                    put("provinceCode", address?.province)
                    put("provinceName", address?.provinceName)
                }
                val message = find<EditText>(R.id.edit_message)
                val remark = message.text.toString()

                if(isShareBuy==1){
                    val name = find<EditText>(R.id.edit_name).text.toString()
                    val id = find<EditText>(R.id.edit_identity).text.toString()
                    submitData._refreshData(
                        "buyerId" to id,
                        "buyerName" to name,
                        "goodsList" to getGoodsJsonParameter(),
                        "isShareBuy" to isShareBuy,
                        "shippingAddress" to address,
                        "shippingProviderCode" to shippingProviderCode,
                        "userRemark" to remark
                    )
                }else{
                    // Example: with tradeMode "3", a card number set and the back photo blank, the
                    // third check shows the photo toast and nothing is submitted.
                    if (tradeMode == "3") {
                        if (authCardNumber.isNullOrBlank()) {
                            showToast("请选择实名认证信息")
                            return
                        }

                        if (authImgFront.isNullOrBlank()) {
                            showToast("根据海关要求，购买快件直邮商品必须上传身份证照片，请先完成设置")
                            return
                        }

                        if (authImgBack.isNullOrBlank()) {
                            showToast("根据海关要求，购买快件直邮商品必须上传身份证照片，请先完成设置")
                            return
                        }


                        submitData._refreshData(
                            "buyerId" to authCardNumber,
                            "buyerName" to authName,
                            "buyerIdCardFront" to authImgFront,
                            "buyerIdCardBack" to authImgBack,
                            "goodsList" to getGoodsJsonParameter(),
                            "isShareBuy" to isShareBuy,
                            "shippingAddress" to address,
                            "shippingProviderCode" to shippingProviderCode,
                            "userRemark" to remark
                        )
                    } else {
                        YOStatService.post(Key.Pay)
                        submitData._refreshData("isShoppingCart" to isFromShoppingCart, "goodsList" to getGoodsJsonParameter(), "isShareBuy" to isShareBuy, "shippingAddress" to address, "shippingProviderCode" to shippingProviderCode, "userRemark" to remark)
                    }
                }

            }

            // The address screen is opened with request code 22, which onActivityResult passes to
            // setAddress.
            R.id.tv_selectAddress,R.id.layout_address->{
                startActivityForResult<AddressActivity>(22,"ASDA" to 1)
            }
        }
    }

    /**
     * Results are applied only for RESULT_OK, so cancelling either screen keeps the current
     * address and auth data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                22 -> {
                    // The address screen must return an AddressListEntity.Item under the data key.
                    val item = data?.getSerializableExtra("data") as AddressListEntity.Item
                    setAddress(item)
                }

                44 -> {
					// The safe cast turns a missing or wrongly typed extra into null, which clears
					// the auth label and all five auth fields.
					val item = data?.getSerializableExtra("data") as? IdCardListEntity.IdCard
					if (item == null) {
						find<TextView>(R.id.tv_auth).text = ""
						authName = null
						authCardNumber = null
						authImgFront = null
						authImgBack = null
						authId = null
                    } else {
                        find<TextView>(R.id.tv_auth).text = item.name

                        authName = item.name
                        authCardNumber = item.idCardNumber

                        authImgFront = item.idCardFront
                        authImgBack = item.idCardReverse

                        authId = item.id
                    }
				}
            }
        }
    }

    /**
     * 设置地址
     */
    private fun setAddress(item : AddressListEntity.Item?) {
        // A null item is ignored and changes nothing.
        item ?: return
        address = item

        find<TextView>(R.id.tv_selectAddress).visibility = View.GONE
        find<LinearLayout>(R.id.layout_address).visibility = View.VISIBLE

        find<TextView>(R.id.tv_consignee).text = item.name
        find<TextView>(R.id.tv_phone).text = item.phone
        find<TextView>(R.id.tv_address).text = "${item.provinceName} ${item.municipalityName} ${item.districtName} ${item.address}"

        // The first address applied also requests providers for its province. Later addresses keep
        // the chosen provider and only recalculate the fee.
        if (shippingProviderCode == null) {
            codeData._loadData(
                "provinceCode" to item.province,
                "wareSeatCode" to data!!.goodsList.firstOrNull()?.wareSeatCode
            )
        }

        // Recalculates right away; while no provider is chosen yet, calcPrice returns without
        // sending a request.
        calcPrice()
    }
}
