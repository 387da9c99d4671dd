/*
 * Shows the detail page for one product. onCreate reads a product id, a batch id and a source code
 * from the launching intent, builds one LoadData per backend endpoint and starts the material and
 * product-info requests. When product info arrives, initData stores it in data, starts the rebate,
 * coupon and package follow-up requests, fills the views and chooses which bottom buttons show.
 * Most taps go through onClick and open attrDialog with a mode number. The dialog's callback runs
 * initData again with the chosen entity, then acts on currentSpec according to that mode. The cart
 * count is fetched on every onResume.
 */
package com.syrazo.nestle.ui.goods

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrazo.nestle.R
import com.syrazo.nestle.adapter.MaterialAdapter
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GoodsCouponEntity
import com.syrazo.nestle.entity.GoodsInfoEntity
import com.syrazo.nestle.entity.GoodsRebateEntity
import com.syrazo.nestle.entity.MaterialListEntity
import com.syrazo.nestle.entity.PackageGiftEntity
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.syrazo.nestle.ui.order.OrderConfirmActivity
import com.syrazo.nestle.ui.order.OrderConfirmShareActivity
import com.syrazo.nestle.ui.order.ShopCarActivity
import com.syrazo.nestle.ui.user.KefuActivity
import com.syrazo.nestle.widget.dialog.GoodsAttrDialog
import com.syrazo.nestle.widget.dialog.NeedStockDialog
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_goods_detail.*
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * 商品详情
 */
class GoodsDetailActivity : BaseActivity() {

    /**
     * Both ids are used only as parameters of the first material and product-info requests. Later
     * requests take their ids from the loaded entity instead. A missing extra stays null and is
     * sent as null.
     */
    private var goodsId: String? = null
    private var goodsBatchId: String? = null

    /**
     * The LoadData fields are lateinit and only assigned in initRequest, so reading one before
     * onCreate has run throws UninitializedPropertyAccessException. The internal ones are visible
     * to other code in the same module.
     */
    internal lateinit var modifyPriceData: LoadData<Void>
    private lateinit var packageData: LoadData<List<PackageGiftEntity>>
    internal lateinit var requestData: LoadData<Void>
    private lateinit var materialData: LoadData<MaterialListEntity>
    private lateinit var collectAddData: LoadData<Void>
    private lateinit var collectDelData: LoadData<Void>
    private lateinit var qrcodeData: LoadData<WxGoodsEntity>
    private lateinit var couponData: LoadData<List<GoodsCouponEntity>>
    private lateinit var rebateData: LoadData<List<GoodsRebateEntity>>
    private lateinit var addData: LoadData<Void>
    internal lateinit var countData: LoadData<String>
    /**
     * data stays null until the first initData call. onClick reads it through ?., so taps before
     * then send null ids or skip the block.
     */
    internal var data: GoodsInfoEntity? = null
    internal lateinit var loadData: LoadData<GoodsInfoEntity>
    /**
     * The dialog is created once, on the first initData call. Later calls keep the same instance
     * and do not pass it the new entity again.
     */
    private var attrDialog: GoodsAttrDialog? = null
    /**
     * Defaults to "1" when the SOURCE extra is absent. It is sent with the info and coupon
     * requests and handed to the dialog.
     */
    private lateinit var source: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_goods_detail)
        goodsId = intent?.getStringExtra("EXTRA-ID")
        goodsBatchId = intent?.getStringExtra("EXTRA-SUB_ID")
        source = intent?.getStringExtra("SOURCE") ?: "1"
        // initView must run first because it assigns tagAdapter, which initData writes to once the
        // info request answers.
        initView()
        initRequest()
    }

    /**
     * Every LoadData gets its listener before any request is made. Only materialData and loadData
     * start here. The rest wait for initData, a click, or onResume, which runs after onCreate and
     * so makes the first count request.
     */
    private fun initRequest() {
        modifyPriceData = LoadData<Void>(Api.GoodsPriceChange, this).apply {
            _setOnLoadingListener(GoodsPriceChangeListener(this@GoodsDetailActivity))
        }
        packageData = LoadData<List<PackageGiftEntity>>(Api.GoodsPackageGift, this).apply {
            _setOnLoadingListener(GoodsPackageGiftListener(this@GoodsDetailActivity))
        }
        requestData = LoadData<Void>(Api.HighProfitRequest, this).apply {
            _setOnLoadingListener(HighProfitListener(this@GoodsDetailActivity))
        }
        materialData = LoadData<MaterialListEntity>(Api.MaterialList, this).apply {
            _setOnLoadingListener(MaterialListListener(this@GoodsDetailActivity))
            _refreshData("goodsId" to goodsId)
        }
        collectAddData = LoadData<Void>(Api.GoodsCollectAdd, this).apply {
            _setOnLoadingListener(CollectAddListener(this@GoodsDetailActivity))
        }
        collectDelData = LoadData<Void>(Api.GoodsCollectRemove, this).apply {
            _setOnLoadingListener(CollectRemoveListener(this@GoodsDetailActivity))
        }
        couponData = LoadData<List<GoodsCouponEntity>>(Api.GoodsDetailCoupon, this).apply {
            _setOnLoadingListener(GoodsCouponListener(this@GoodsDetailActivity))
        }
        rebateData = LoadData<List<GoodsRebateEntity>>(Api.GoodsRebate, this).apply {
            _setOnLoadingListener(GoodsRebateListener(this@GoodsDetailActivity))
        }
        addData = LoadData<Void>(Api.ShopCarAdd, this).apply {
            _setOnLoadingListener(ShopCarAddListener(this@GoodsDetailActivity))
        }
        countData = LoadData<String>(Api.ShopCarCount, this).apply {
            _setOnLoadingListener(ShopCarCountListener(this@GoodsDetailActivity))
        }
        qrcodeData = LoadData<WxGoodsEntity>(Api.WxGoodsQR2, this).apply {
            _setOnLoadingListener(WxQrListener(this@GoodsDetailActivity))
        }
        // Created last and given layout_context and itself, as well as the activity, when its
        // listener is built.
        loadData = LoadData<GoodsInfoEntity>(Api.GoodsInfo, this).apply {
            _setOnLoadingListener(GoodsInfoListener(this@GoodsDetailActivity, layout_context, this))
            _refreshData("goodsBatchId" to goodsBatchId, "goodsId" to goodsId, "source" to source)
        }
    }

    private fun initView() {
        iv_tax.setOnClickListener(this)
        tv_date.setOnClickListener(this)
        tv_service.setOnClickListener(this)
        tv_collect.setOnClickListener(this)
        iv_control.setOnClickListener(this)
        tv_modify.setOnClickListener(this)
        layout_car.setOnClickListener(this)
        tv_add.setOnClickListener(this)
        tv_add2.setOnClickListener(this)
        tv_buy.setOnClickListener(this)
        tv_buy2.setOnClickListener(this)
        layout_groupBuy.setOnClickListener(this)
        tv_beian.setOnClickListener(this)
        tv_baoguan.setOnClickListener(this)
        layout_share.setOnClickListener(this)
        tv_order.setOnClickListener(this)
        tv_remind.setOnClickListener(this)
        tv_commentMore.setOnClickListener(this)
        tv_materialMore.setOnClickListener(this)
        layout_hint.setOnClickListener(this)
        // Wide viewport plus overview mode and narrow columns make the HTML built in initData fit
        // the screen width.
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        // Returning true consumes every long press, so the WebView's default long-press handling
        // never runs.
        webView.setOnLongClickListener { true }
        webView.webViewClient = GoodsWebViewClient()

        // The title bar fades in as the page scrolls, with alpha equal to scrollY/800. For
        // example, scrollY 400 gives 0.5. From 800 on, alpha is held at 1.0 and only assigned when
        // it differs.
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY >= 800) {
                if (layout_title.alpha != 1.0f) {
                    layout_title.alpha = 1.0f
                }
            } else {
                layout_title.alpha = scrollY * 1.0f / 800
            }
        })
        viewPager.addOnPageChangeListener(GoodsPageChangeListener(this))

        tagAdapter = GoodsTagAdapter()
        recyclerViewTag.adapter = tagAdapter

        materialAdapter = MaterialAdapter(this, R.layout.item_list_goods_material, true)
        recyclerViewMaterial.adapter = materialAdapter

        // The cart entry is visible only for a store main account.
        if(UserInfoManager.isStoreMainAccount()){
            layout_car.visibility = View.VISIBLE
        }else{
            layout_car.visibility = View.GONE
        }
    }

    private lateinit var tagAdapter: _BaseRecyclerAdapter<GoodsInfoEntity.Labels>
    internal lateinit var materialAdapter: _BaseRecyclerAdapter<MaterialListEntity.Item>
    /**
     * Set by initData to the spec matching the entity's ids. The dialog callback reads it to build
     * orders and requests.
     */
    private var currentSpec: GoodsInfoEntity.Spec? = null

    /**
     * Called with every loaded entity and again with each entity the dialog returns. It overwrites
     * data and resets the visibility it controls on each call.
     */
    @SuppressLint("SetTextI18n")
    internal fun initData(data: GoodsInfoEntity) {
        this.data = data
        layout_activeCoupon.visibility = View.GONE

        // These follow-up requests use the entity's ids rather than the intent's, so they follow
        // whichever spec the dialog picked.
        rebateData._refreshData("goodsBatchId" to data.goodsBatchId)
        couponData._refreshData("goodsId" to data.goodsId, "goodsBatchId" to data.goodsBatchId, "goodsType" to data.goodsType, "source" to source)
        if (data.tradeType == "1") {
            // Package gifts are fetched only for tradeType "1". Without them, the groupBuy click
            // returns early.
            packageData._refreshData("goodsId" to data.goodsId, "goodsBatchId" to data.goodsBatchId)
        }
        tagAdapter._setItemToUpdate(data.labels)

        // The last spec whose goodsBatchId and goodsId both match wins. If none match, currentSpec
        // keeps its previous value because it is never reset.
        data.batchList.forEach {
            it.specList.forEach { spec ->
                if (spec.goodsBatchId == data.goodsBatchId && spec.goodsId == data.goodsId) {
                    currentSpec = spec
                }
            }
        }

        if (attrDialog == null) {
            attrDialog = GoodsAttrDialog(this, source)
            attrDialog!!.initData(data)
            // The callback reruns initData first, so currentSpec reflects the chosen spec before
            // the mode i is handled. Mode 1 buys now, 2 requests a QR code, 3 and 5 open the share
            // order screen, and 4 adds to the cart. Each mode builds a one-item array from
            // tempCount and the two ids. If currentSpec is null, org.json drops keys put with a
            // null value, so the item is empty.
            attrDialog!!._setOnCallBackListener { i, obj ->
                val goods = obj as GoodsInfoEntity
                initData(goods)
                when (i) {
                    1 -> {
                        val carList = JSONArray()
                        val item = JSONObject()
                        item.put("buyCount", currentSpec?.tempCount)
                        item.put("goodsId", currentSpec?.goodsId)
                        item.put("goodsBatchId", currentSpec?.goodsBatchId)
                        carList.put(item)
                        // 直接购买
                        Intents.internalStartActivityForResult(this, OrderConfirmActivity::class.java, 55, arrayOf("SFSAFAFS" to carList.toString()))
                    }
                    2 -> {
                        // 生成二维码
                        qrcodeData._loadData("goodsBatchId" to currentSpec?.goodsBatchId, "goodsId" to currentSpec?.goodsId, "buyCount" to currentSpec?.tempCount, "shareType" to "2")
                    }
                    3 -> {
                        val carList = JSONArray()
                        val item = JSONObject()
                        item.put("buyCount", currentSpec?.tempCount)
                        item.put("goodsId", currentSpec?.goodsId)
                        item.put("goodsBatchId", currentSpec?.goodsBatchId)
                        carList.put(item)
                        // 下单
                        Intents.internalStartActivity(this, OrderConfirmShareActivity::class.java, arrayOf("SFSAFAFS" to carList.toString(), "ASDA" to true))
                    }
                    4 -> {
                        val carList = JSONArray()
                        val item = JSONObject()
                        item.put("buyCount", currentSpec?.tempCount)
                        // The cart request names the id key d2bGoodsId, and the JSONArray itself
                        // is passed rather than its string form.
                        item.put("d2bGoodsId", currentSpec?.goodsId)
                        item.put("goodsBatchId", currentSpec?.goodsBatchId)
                        carList.put(item)
                        // 添加购物车
                        addData._refreshData("itemList" to carList)
                    }
                    5 -> {
                        val carList = JSONArray()
                        val item = JSONObject()
                        item.put("buyCount", currentSpec?.tempCount)
                        item.put("goodsId", currentSpec?.goodsId)
                        item.put("goodsBatchId", currentSpec?.goodsBatchId)
                        carList.put(item)
                        Intents.internalStartActivity(this, OrderConfirmShareActivity::class.java, arrayOf("SFSAFAFS" to carList.toString(), "ASDA" to false))
                    }
                }
            }
        }

        // The image string is split on commas if it has any, otherwise on semicolons, otherwise
        // used as one item. For example, "a.jpg,b.jpg;c.jpg" splits only on the comma, giving
        // "a.jpg" and "b.jpg;c.jpg". A null goodsImages passes null to the adapter.
        viewPager.adapter = ImagePagerAdapter(data.goodsImages?.let { text ->
            when {
                text.contains(",") -> text.split(",")
                text.contains(";") -> text.split(";")
                else -> arrayListOf(text)
            }
        })
        // The counter starts at 1 over the adapter's page count. GoodsPageChangeListener was
        // attached in initView.
        tv_page.text = "1/${viewPager.adapter?.count}"

        if (data.allowApplyGoodsControl == "1") {
            iv_control.visibility = View.VISIBLE
        } else {
            iv_control.visibility = View.GONE
        }
        // The selected state mirrors isFavorite. The collect click reads it to choose between
        // adding and removing.
        tv_collect.isSelected = data.isFavorite == "1"
        val dataList = data.goodsReviewList
        // With no reviews, the "more" link loses its click handler, its text and its drawable.
        if (dataList.isNullOrEmpty()) {
            tv_commentMore.setOnClickListener(null)
            tv_commentMore.text = "暂无评论"
            tv_commentMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        tv_commentCount.text = "商品评论 (${dataList?.size ?: 0})"
        // Exactly one review gets a vertical list. Zero, null or several reviews get a horizontal
        // one.
        if (dataList?.size == 1) {
            recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            recyclerView.adapter = ReviewVerticalAdapter(dataList)
        } else {
            recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.adapter = ReviewHorizontalAdapter(dataList)
        }

        tv_name.text = data.goodsName
        tv_tax.text = "税金预估¥" + data.taxesUnit
        // A null tradeType is treated as "" and so falls into the cross-border branch.
        when (data.tradeType ?: "") {
            "1" -> {//一般贸易
                tv_tradeMode.text = "一般贸易"
                layout_tax.visibility = View.GONE
                layout_beian.visibility = View.GONE
                layout_baoguan.visibility = View.GONE
            }
            else -> { //跨境贸易
                tv_tradeMode.text = "跨境贸易"
                layout_tax.visibility = View.VISIBLE
                // In cross-border mode, each certificate row shows only when its image string is
                // non-empty. The rows' clicks open that image.
                if (!data.declareCustomsImg.isNullOrEmpty()) {
                    layout_baoguan.visibility = View.VISIBLE
                } else {
                    layout_baoguan.visibility = View.GONE
                }
                if (!data.passCertImg.isNullOrEmpty()) {
                    layout_beian.visibility = View.VISIBLE
                } else {
                    layout_beian.visibility = View.GONE
                }
            }
        }
        tv_category.text = "${data.categoryName1}-${data.categoryName2}-${data.categoryName3}"
        tv_brand.text = data.brandName
        // For tradeType "1", a child store without buying permission sees a masked price and no
        // bottom bar. The tv_date click applies the same check.
        if(data.tradeType == "1" && UserInfoManager.isChildStoreNoBuyPermission()){
            tv_price.setText(_Span.newSpan("¥").setTextSize(18).append("***").setTextSize(18).build())
            layout_bottom.visibility = View.GONE
        }else{
            tv_price.setText(formatRMBPrice(data.priceUnit, 18, 18))
        }
        // 取最后一个匹配当前商品和批次的规格
        var date: String? = null
        // The text has the form quantity, unit, then "， " and the batch expiry. For example,
        // quantity 6 with unit "box" gives "6box， " followed by expireDate.
        data.batchList?.forEach { batch ->
            batch.specList?.forEach {
                if (it.goodsId == data.goodsId && it.goodsBatchId == data.goodsBatchId) {
                    date = "${it.quantity}${it.goodsUnitName}， ${batch.expireDate}"
                }
            }
        }
        tv_date.text = date ?: "暂无效期"
        tv_goodsSn.text = data.goodsId
        val builder = StringBuilder()
        // The fixed viewport and the img max-width of 100% keep detail images within the screen
        // width.
        builder.append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/><style>img { height: auto; width: auto; max-width:100%;}</style></head><body  style=\"margin:0;padding:0\">")
        // A detail string starting with "http" is treated as image URLs, split the same way as
        // goodsImages, with one img tag per URL. Any other string is inserted as raw HTML.
        if (data.goodsDetail.startsWith("http")) {
            data.goodsDetail?.let { text ->
                when {
                    text.contains(",") -> text.split(",")
                    text.contains(";") -> text.split(";")
                    else -> arrayListOf(text)
                }
            }?.forEach {
                builder.append("<img src='${it}' />")
            }
        } else {
            builder.append(data.goodsDetail)
        }
        builder.append("</body></html>")
        // A null base URL is passed, so only absolute links in the detail resolve.
        webView.loadDataWithBaseURL(null, builder.toString(), "text/html", "UTF-8", null)

        // 按钮
        tv_add.visibility = View.GONE
        // Every action button is hidden first, and the branches below turn on only those this
        // entity allows. A repeat call therefore starts from a clean set.
        tv_add2.visibility = View.GONE
        tv_buy.visibility = View.GONE
        tv_buy2.visibility = View.GONE
        layout_groupBuy.visibility = View.GONE
        tv_order.visibility = View.GONE
        layout_share.visibility = View.GONE
        tv_remind.visibility = View.GONE
        tv_error.visibility = View.GONE
        // 到货提醒
        if (data.nonBatch == "1") {
            // nonBatch "1" means no stock: price, tax and price-change are hidden, and only the
            // arrival-reminder button is offered.
            tv_noStock.visibility = View.VISIBLE
            tv_price.visibility = View.GONE
            layout_tax.visibility = View.GONE
            tv_remind.visibility = View.VISIBLE
            tv_modify.visibility = View.GONE
        } else {
            tv_noStock.visibility = View.GONE
            tv_price.visibility = View.VISIBLE
            // status "0" means the product is off the shelf. An error text shows and no action
            // buttons are turned on.
            if (data.status == "0") {
                tv_error.text = "商品已下架"
                tv_error.visibility = View.VISIBLE
                tv_modify.visibility = View.GONE
            } else {
                when (data.goodsType) {
                    "1" -> {
                        tv_modify.visibility = View.GONE
                        // For goodsType "1", which button pair shows depends on whether
                        // layout_active is visible at the moment initData runs. Only the activity
                        // pair adds the group-buy entry.
                        if (layout_active.visibility == View.VISIBLE) {
                            tv_add2.visibility = View.VISIBLE
                            tv_buy2.visibility = View.VISIBLE
                            layout_groupBuy.visibility = View.VISIBLE
                        } else {
                            tv_add.visibility = View.VISIBLE
                            tv_buy.visibility = View.VISIBLE
                        }
                    }
                    else -> {
                        tv_modify.visibility = View.VISIBLE
                        // Other goods types get price change, sharing and expected profit. The
                        // order button is hidden when Utils reports HarmonyOS.
                        if (Utils.isHarmonyOS()) {
                            tv_order.visibility = View.GONE
                        } else {
                            tv_order.visibility = View.VISIBLE
                        }
                        layout_share.visibility = View.VISIBLE
                        tv_earnings.text = "预估收益¥" + data.profit
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The cart count is fetched again each time the screen returns to the foreground, for
        // example after leaving the cart.
        countData._refreshData()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_tax -> DialogUtils.showTaxHint(this)
            R.id.tv_date -> {
                // Buyers without permission get a toast instead of the dialog. Otherwise,
                // goodsType "1" opens mode 1 (buy) and any other type opens mode 2 (share).
                if(data?.tradeType == "1" && UserInfoManager.isChildStoreNoBuyPermission()){
                    showToast("暂无采购权限")
                }else{
                    if (data?.goodsType == "1") {
                        attrDialog?.show(1)
                    } else {
                        attrDialog?.show(2)
                    }
                }
            }
            R.id.tv_collect -> {
                // The choice follows the current selection. Removal sends the key "goodsId" and
                // adding sends "id". The selection itself is not toggled here.
                if (tv_collect.isSelected) {
                    collectDelData._refreshData("goodsId" to data?.goodsId)
                } else {
                    collectAddData._refreshData("id" to data?.goodsId)
                }
            }
            R.id.tv_service -> {
                // The card JSON is filled only when data is loaded, otherwise "{}" is sent. Spaces
                // are stripped from the title, and the single-argument URLEncoder.encode uses the
                // platform default charset.
                val json = JSONObject()
                data?.apply {
                    json.put("type", "goods")
                    json.put("title", this.goodsName.replace(" ".toRegex(), ""))
                    json.put("desc", "¥${this.priceRetail}")
                    json.put("jump_url", this.goodsImages)
                    json.put("img_url", this.frontCoverImage)
                }
                Intents.internalStartActivity(this, KefuActivity::class.java, arrayOf("SOURCE" to "商品详情", "SFSAFAFS" to "card_info=${URLEncoder.encode(json.toString())}"))
            }
            R.id.iv_control -> DialogUtils.showRequestHighProfitDialog(this, HighProfitDialogCallback(this@GoodsDetailActivity))
            R.id.tv_modify -> DialogUtils.showPriceChangeDialog(this, PriceChangeDialogCallback(this@GoodsDetailActivity))
            // The cart opens with request code 22, which onActivityResult ignores. The count
            // refresh in onResume covers the return.
            R.id.layout_car -> Intents.internalStartActivityForResult(this, ShopCarActivity::class.java, 22, arrayOf())
            // Both add buttons open mode 4 and both buy buttons open mode 1. Only one of each pair
            // is visible at a time.
            R.id.tv_add, R.id.tv_add2 -> attrDialog?.show(4)
            R.id.tv_buy, R.id.tv_buy2 -> attrDialog?.show(1)
            R.id.layout_groupBuy -> {
                // With no cached package response, the tap does nothing.
                if(!packageData._hasCache()){
                    return
                }
                // More than one package opens the group list with every actId. Otherwise the first
                // package's ruleId opens its detail, and an empty list sends a null id.
                if (packageData._getLastData()!!.data.size > 1) {
                    val list = packageData._getLastData()?.data?.map { it.actId }
                    Intents.internalStartActivity(this, GoodsGroupActivity::class.java, arrayOf("SFSAFAFS" to list))
                } else {
                    val data = packageData._getLastData()?.data?.firstOrNull()
                    Intents.internalStartActivity(this, GoodsGroupDetailActivity::class.java, arrayOf("EXTRA-ID" to data?.ruleId))
                }
            }
            R.id.tv_beian -> {
                // Each certificate view gets a one-element list, which holds null when the entity
                // or image is missing.
                val img: String? = data?.passCertImg
                Intents.internalStartActivity(this, PhotoViewActivity::class.java, arrayOf("SFSAFAFS" to mutableListOf(img)))
            }

            R.id.tv_baoguan -> {
                val img = data?.declareCustomsImg
                Intents.internalStartActivity(this, PhotoViewActivity::class.java, arrayOf("SFSAFAFS" to mutableListOf(img)))
            }
            // The order and share buttons map to dialog modes 3 and 2.
            R.id.tv_order -> attrDialog?.show(3)
            R.id.layout_share -> attrDialog?.show(2)
            // A new reminder dialog is built on each tap with the current entity, which may be
            // null.
            R.id.tv_remind -> NeedStockDialog(this).apply {
                setData(this@GoodsDetailActivity.data)
                show()
            }
            R.id.tv_commentMore -> Intents.internalStartActivity(this, GoodsCommentListActivity::class.java, arrayOf("EXTRA-ID" to data?.goodsId))
            R.id.tv_materialMore -> Intents.internalStartActivity(this, GoodsMaterialActivity::class.java, arrayOf("EXTRA-ID" to data?.goodsId))
            R.id.layout_hint -> DialogUtils.showGoodsHint(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request code 11 reloads product info, passing true to _reLoadData.
        // Results for 22 and 55 fall through.
        if (resultCode == RESULT_OK && requestCode == 11) {
            loadData._reLoadData(true)
        }
    }
}
