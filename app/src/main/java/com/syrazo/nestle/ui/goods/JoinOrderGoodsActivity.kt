/*
 * Shows a sortable goods list for one seat code and lets the user add goods to the cart or open a
 * share dialog from each row. onCreate reads the seat code from the intent, builds the adapter in
 * initView, then wires four LoadData requests in initRequest. The adapter has to exist first
 * because the goods-list listener is constructed with it. A simulated click on the default sort
 * tab issues the first list load. Sort tabs set sortType and call refreshData to re-query the
 * list, row buttons post to the cart-add or share-QR request, and a successful add re-fetches the
 * cart badge count.
 */
package com.syrazo.nestle.ui.goods

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.order.ShopCarActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.doubleValue
import kotlinx.android.synthetic.main.activity_join_order_goods.*
import org.json.JSONArray
import org.json.JSONObject

class JoinOrderGoodsActivity : BaseActivity() {

    /**
     * Passed both as a list query parameter and as the SOURCE extra to the detail screen; nothing
     * shown here changes it from "1".
     */
    private var source = "1"
    lateinit var adapter: _BaseRecyclerAdapter<GoodsListEntity.Item>
    /**
     * Fetches the cart item count for the badge; it is created and first requested in initRequest,
     * and requested again after each successful add.
     */
    lateinit var shopData: LoadData<String>
    private lateinit var loadData: LoadData<GoodsListEntity>
    private lateinit var addData: LoadData<Void>
    private lateinit var qrcodeData: LoadData<WxGoodsEntity>
    /**
     * Current sort code sent with each list request; only the tab handlers in onClick set it,
     * starting at "1" through the initial default-tab click.
     */
    private var sortType:String? = null
    /**
     * Read once in onCreate from the launching intent; it stays null when the extra is absent and
     * is then sent as null in every list request.
     */
    private var supplierWareSeatCode:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_order_goods)
        supplierWareSeatCode = intent?.getStringExtra("JASJFSALFJSA")
        // Order matters: initView assigns adapter, and initRequest passes that adapter into the
        // list listener, so swapping these two calls would throw on the uninitialized lateinit.
        initView()
        initRequest()
        // The simulated tap sets sortType to "1" and performs the first list load; it must come
        // after initRequest so that loadData is already initialized.
        findViewById<_TextView>(R.id.tv_default).performClick()
    }

    private fun initRequest() {
        shopData = LoadData(Api.ShopCarCount, this)
        shopData._setOnLoadingListener(object : SimpleRequestListener<String?>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<String?>) {
                // The badge is hidden (INVISIBLE, so it keeps its space) for a null result or the
                // string "0", so a zero count never shows; any other text, e.g. "3", is shown
                // verbatim.
                if (result.getData()!=null&&result.getData()!="0") {
                    findViewById<_TextView>(R.id.tv_count).visibility = View.VISIBLE
                    findViewById<_TextView>(R.id.tv_count).text = result.getData()
                } else {
                    findViewById<_TextView>(R.id.tv_count).visibility = View.INVISIBLE
                }
            }
        })
        shopData._refreshData()

        addData = LoadData(Api.ShopCarAdd, this)
        addData._setOnLoadingListener(object : SimpleProgressRequestListener<Void?>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void?>) {
                showToast("加入购物车成功")
                // Refreshes the badge so it reflects the item just added.
                shopData._refreshDataWithQueue()
            }
        })

        qrcodeData = LoadData(Api.WxGoodsQR2, this)
        qrcodeData._setOnLoadingListener(object : SimpleProgressRequestListener<WxGoodsEntity>(this){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<WxGoodsEntity>) {
                DialogUtils.showShareGoods(this@JoinOrderGoodsActivity,result.data)

            }
        })

        loadData = LoadData(Api.GoodsList, this)
        // The base list listener receives the refresh layout, this LoadData and the adapter, and
        // super.onLoadComplete runs before the hint check, so adapter._isEmpty reflects whatever
        // the base listener did with the result.
        loadData._setOnLoadingListener(object : SimpleListRequestListener<GoodsListEntity>(smartRefreshLayout, loadData, adapter) {
            override fun onLoadComplete(api: Api?, request: HttpRequest, result: IHttpResult<GoodsListEntity>) {
                super.onLoadComplete(api, request, result)
                // Only refresh loads, such as a new sort or the first load, jump back to the top;
                // other loads leave the scroll position alone.
                if(request.isRefresh){
                    recyclerView.scrollToPosition(0)
                    // show the hint once, on the first non-empty refresh
                    if(!adapter._isEmpty()&&!layout_hint.isSelected){
                        // isSelected doubles as a shown-once flag; iv_close only hides the hint
                        // and the flag stays true, so the hint does not come back on later
                        // refreshes.
                        layout_hint.isSelected = true
                        layout_hint.visibility = View.VISIBLE
                    }
                }
            }


        })
    }
    private fun initView() {
        tv_default.setOnClickListener(this)
        tv_sales.setOnClickListener(this)
        tv_price.setOnClickListener(this)
        iv_shopCar.setOnClickListener(this)
        iv_close.setOnClickListener(this)
        // Rows use item_list_goods_search; when the list is empty, layout_empty is shown with its
        // label text and top icon replaced.
        adapter = object : _BaseRecyclerAdapter<GoodsListEntity.Item>(R.layout.item_list_goods_search) {
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).setText("暂无搜索结果")
                holder.getView<TextView>(R.id.tv_name).setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_empty_goods2,0,0)


            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            // Each branch below sets the visibility and text of shared views because holders are
            // reused. Later blocks override earlier ones: for example, the nonBatch branch hides
            // the share button and earnings that the goodsType block has just shown.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsListEntity.Item) {
                // Glide loads the cover through refererUrl, center-cropped with 6dp rounded
                // corners; the same gray rounded drawable stands in while loading, on error and
                // for a null URL.
                Glide.with(holder.getView<ImageView>(R.id.iv_image))
                    .load(s.frontCoverImage?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(6.dp())))
                        .error(R.drawable.round_gray_6_bg)
                        .placeholder(R.drawable.round_gray_6_bg)
                        .fallback(R.drawable.round_gray_6_bg))
                    .into(holder.getView<ImageView>(R.id.iv_image))
                // tradeType "1" shows the plain name and hides the tax line; any other value puts
                // an inline image tag before the name and shows the tax line.
                if (s.tradeType == "1") {
                    holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                    holder.getView<View>(R.id.tv_tax).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.tv_name).text = _Span.newSpan("图标")
                        .setImage(R.drawable.ic_order_tag)
                        .append(" " + s.goodsName)
                        .build()

                    holder.getView<View>(R.id.tv_tax).visibility = View.VISIBLE
                }

                // Without attribute names the label falls back to the quantity, e.g. a quantity of
                // 6 gives "6件装".
                if(s.attrNames.isNullOrEmpty()){
                    holder.getView<TextView>(R.id.tv_attr).text = "${s.quantity}件装"

                }else{
                    holder.getView<TextView>(R.id.tv_attr).text = s.attrNames
                }
                // For goodsType "1" the button posts a one-item cart add; for any other value it
                // requests a share QR with buyCount "1" and shareType "2".
                if (s.goodsType == "1") {
                    holder.getView<ImageView>(R.id.tv_share).setVisibility(View.VISIBLE)
                    holder.getView<ImageView>(R.id.tv_share).setImageResource(R.drawable.ic_share_goods3)
                    holder.getView<ImageView>(R.id.tv_share).setOnClickListener {
                        // Builds itemList as [{buyCount:1, d2bGoodsId, goodsBatchId}] for the
                        // ShopCarAdd call.
                        val value= JSONArray()
                        val item= JSONObject()
                        item.put("buyCount",1)
                        item.put("d2bGoodsId",s.goodsId)
                        item.put("goodsBatchId",s.goodsBatchId)
                        value.put(item)
                        addData._refreshData("itemList" to value)
                    }
                    holder.getView<View>(R.id.layout_earnings).visibility = View.GONE
                } else {
                    holder.getView<ImageView>(R.id.tv_share).setVisibility(View.VISIBLE)
                    holder.getView<ImageView>(R.id.tv_share).setImageResource(R.drawable.ic_share_goods2)
                    holder.getView<ImageView>(R.id.tv_share).setOnClickListener {
                        qrcodeData._refreshData("goodsId" to s.goodsId,"goodsBatchId" to s.goodsBatchId,"buyCount" to "1", "shareType" to "2")
                    }

                    // Earnings show only for a store main account whose profit parses to a nonzero
                    // value.
                    if (UserInfoManager.isStoreMainAccount()) {
                        if (s.profit.doubleValue() == 0.0) {
                            holder.getView<View>(R.id.layout_earnings).visibility = View.GONE
                        } else {
                            holder.getView<View>(R.id.layout_earnings).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_earnings).text = s.profit.let {
                                // Blank profit becomes an empty string, numeric profit is passed
                                // through _Doubles.format(d, 2, true), and non-numeric text is
                                // kept as it is, all before formatRMB(10).
                                if (it.isNullOrBlank()) "" else it.toDoubleOrNull()?.let { d -> _Doubles.format(d, 2, true) } ?: it
                            }.formatRMB(10)
                        }
                    } else {
                        holder.getView<View>(R.id.layout_earnings).visibility = View.GONE
                    }




                }
                // isControl "1" shows the tv_control marker; any other value hides it.
                if (s.isControl == "1") {
                    holder.getView<View>(R.id.tv_control).visibility = View.VISIBLE

                } else {
                    holder.getView<View>(R.id.tv_control).visibility = View.GONE

                }

                // Logged-out users see no price, tax, earnings or share button, and tapping the
                // row opens the visitor login dialog instead of the detail screen.
                if (UserInfoManager.isLogin()) {
                    // nonBatch "1" replaces the price with 补货中 text at size 15 and clears the tax
                    // line, overriding what the goodsType block set.
                    if (s.nonBatch == "1") {
                        holder.getView<TextView>(R.id.tv_price).setText(_Span.newSpan("补货中").setTextSize(15).build())
                        holder.getView<TextView>(R.id.tv_tax).text = ""
                        holder.getView<View>(R.id.layout_earnings).visibility = View.GONE
                        holder.getView<View>(R.id.tv_share).visibility = View.GONE
                    } else {
                        // Tax text follows the same blank, numeric or raw rule as profit, placed
                        // inside the 税金:¥…起 template.
                        holder.getView<TextView>(R.id.tv_tax).text = "税金:¥${s.taxes.let { if (it.isNullOrBlank()) "" else it.toDoubleOrNull()
                            ?.let { d -> _Doubles.format(d,2,true)}?:it }}起"
                        // The shown price is retail plus taxes as a Double string, e.g. 100.0 +
                        // 9.0 gives "109.0" before formatRMBPrice(12,18). Only tradeType "1" rows
                        // are masked as ¥*** for a child store without buy permission.
                        if(s.tradeType=="1"){
                                if(UserInfoManager.isChildStoreNoBuyPermission()){
                                _Span.newSpan("¥***")
                                    .setTextSize(12)
                                    .build().let { holder.getView<TextView>(R.id.tv_price).setText(it) }
                            }else{
                                (s.priceRetail.doubleValue()+s.taxes.doubleValue()).toString().formatRMBPrice(12,18).let { holder.getView<TextView>(R.id.tv_price).setText(it) }
                            }

                        }else{
                            (s.priceRetail.doubleValue()+s.taxes.doubleValue()).toString().formatRMBPrice(12,18).let {
                                holder.getView<TextView>(R.id.tv_price).setText(it)
                            }

                        }

                    }
                    // The detail screen gets the goods id, the batch id and the current source.
                    holder.rootView.setOnClickListener {
                        Intents.internalStartActivity(
                            this@JoinOrderGoodsActivity,
                            GoodsDetailActivity::class.java,
                            arrayOf(
                                "EXTRA-ID" to s.goodsId,
                                "EXTRA-SUB_ID" to s.goodsBatchId,
                                "SOURCE" to source
                            )
                        )
                    }
                } else  {
                    holder.getView<View>(R.id.layout_earnings).visibility = View.GONE
                    holder.getView<View>(R.id.tv_share).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_price).setText("登录后查看")
                    holder.getView<TextView>(R.id.tv_price).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
                    holder.getView<TextView>(R.id.tv_tax).text = ""
                    holder.rootView.setOnClickListener {
                        DialogUtils.showVisitorLogin(this@JoinOrderGoodsActivity)

                    }
                }
            }
        }
        recyclerView.adapter = adapter
    }

    /**
     * goodsType is fixed at "1"; supplierWareSeatCode and sortType may be null and are passed on
     * unchanged.
     */
    private fun refreshData() {
        loadData._refreshDataWithQueue(
            "supplierWareSeatCode" to supplierWareSeatCode,
            "goodsType" to "1",
            "sortType" to sortType,
            "source" to source)
    }

    override fun onClick(v: View) {
        when(v.id){
            // The default tab clears the other tabs' selection but not their isChecked state; the
            // sales and price branches set isChecked back to true when their tab is selected
            // again.
            R.id.tv_default->{
                tv_default.isSelected = true
                tv_sales.isSelected = false
                tv_price.isSelected = false

                sortType = "1"
                refreshData()
            }
            R.id.tv_sales->{
                // The first tap on an unselected tab selects it as checked with code "4". Each
                // further tap while it is selected flips between "4" with the select_sort icon and
                // "3" with the select_sort2 icon.
                if(tv_sales.isSelected){
                    tv_sales.isChecked = !tv_sales.isChecked
                    if(tv_sales.isChecked){
                        sortType = "4"
                        tv_sales.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.select_sort,0)
                    }else{
                        sortType = "3"
                        tv_sales.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.select_sort2,0)
                    }
                }else{
                    tv_default.isSelected = false
                    tv_sales.isSelected = true
                    tv_price.isSelected = false
                    tv_sales.isChecked = true
                    tv_sales.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_sort, 0)
                    sortType = "4"
                }

                refreshData()
            }
            R.id.tv_price->{
                // Same toggle as the sales tab, using codes "6" (checked) and "5" (unchecked).
                if(tv_price.isSelected){
                    tv_price.isChecked = !tv_price.isChecked
                    if(tv_price.isChecked){
                        sortType = "6"
                        tv_price.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.select_sort,0)

                    }else{
                        sortType = "5"
                        tv_price.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.select_sort2,0)
                    }
                }else{
                    tv_default.isSelected = false
                    tv_sales.isSelected = false
                    tv_price.isSelected = true
                    tv_price.isChecked = true
                    tv_price.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_sort, 0)
                    sortType = "6"
                }
                refreshData()
            }
            R.id.iv_shopCar->{
                Intents.internalStartActivity(this, ShopCarActivity::class.java, arrayOf<Pair<String, Any?>>())
            }
            R.id.iv_close->{
                layout_hint.visibility = View.GONE
            }
        }

    }
}
