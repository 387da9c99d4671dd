/*
 * Shows the product detail screen for one goods code and lets the user act on it: collect it, put
 * it on the store shelf, share it, buy it, add it to the cart, or apply for control rights.
 * onCreate reads the code, initView creates the dialogs and wires clicks, and initRequest builds
 * one LoadData per endpoint and fires the detail, collect-state, coupon and discount requests at
 * once. When the detail response arrives, initData stores it in `data` and sets the visibility and
 * text of most views from its tradeType, controlStatus, price and shelf fields. It then fills the
 * image pager, the tags, the material and comment lists, and the HTML description. Most onClick
 * branches first block visitors, many also require the store's verifyStatus to equal "10", and the
 * collect icon's selected state is the flag shared by the collect requests and the click handler.
 */
package com.belravex.store.ui.goods

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.adapter.MaterialAdapter
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.active.DetailDiscountEntity
import com.belravex.store.entity.goods.GoodsCouponEntity
import com.belravex.store.entity.goods.GoodsDetailEntity
import com.belravex.store.entity.goods.MaterialListEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.network.SimpleRequestListener
import com.belravex.store.statistics.Key
import com.belravex.store.statistics.YOStatService
import com.belravex.store.ui.common.PhotoViewActivity
import com.belravex.store.ui.main.ShopCarActivity
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.showRMB
import com.belravex.store.widget.dialog.GoodsActiveDialog
import com.belravex.store.widget.dialog.GoodsAttrDialog
import com.belravex.store.widget.dialog.ShareGoodsDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Htmls
import com.zhusx.core.utils._Span

import kotlinx.android.synthetic.main.activity_goods_detail.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource
import org.json.JSONArray

class GoodsDetailForPlatformActivity : BaseActivity() {
    /**
     * Set in onCreate before any request is built, and used as the "goodsCodeSale" key for the
     * detail, collect, coupon and discount requests and as the extra for the screens opened from
     * here.
     */
    private lateinit var goodsCode: String
    /**
     * Stays null until the detail response reaches initData. The shelf-on listener also writes
     * isOnShelf into it, so it can differ from what the server last returned.
     */
    var data: GoodsDetailEntity? = null
    private lateinit var loadData: LoadData<GoodsDetailEntity>
    private lateinit var isCollectData: LoadData<Boolean>
    private lateinit var shellOnData: LoadData<Void>
    private lateinit var collectData: LoadData<Void>
    private lateinit var cancelCollectData: LoadData<Void>
    private lateinit var couponData: LoadData<List<GoodsCouponEntity>>
    lateinit var getCouponData: LoadData<Void>
    lateinit var requestData: LoadData<Void>
    /**
     * Passed to activeDialog together with discountList when iv_discountMore is tapped.
     */
    var couponList: List<GoodsCouponEntity>? = null
    /**
     * One attribute dialog serves three actions, told apart by the first argument of showDialog: 0
     * for buy, 1 for share order, 2 for add to cart.
     */
    private lateinit var dialog: GoodsAttrDialog
    private lateinit var goodsShareDialog: ShareGoodsDialog
    private lateinit var activeDialog: GoodsActiveDialog
    private lateinit var discountData: LoadData<List<DetailDiscountEntity>>
    /**
     * Holds the last discount response, even when that response is an empty list.
     */
    private var discountList: List<DetailDiscountEntity>? = null


    /**
     * The order matters: the synthetic view properties need setContentView first, and initView
     * must run before initRequest because the detail listener calls initData, which uses the
     * lateinit goodsShareDialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_detail)
        // If the intent has no "EXTRA-ID", the screen loads goods code "1".
        goodsCode = intent?.getStringExtra("EXTRA-ID") ?: "1"
        initView()
        initRequest()
    }

    /**
     * Builds one LoadData per endpoint and attaches its listener. The collect-state, detail,
     * coupon and discount requests fire here and may complete in any order; the rest wait for
     * clicks in onClick.
     */
    private fun initRequest() {
        requestData = LoadData(Api.ControlRequest, this)
        requestData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // After a control application is submitted, recreate restarts the activity, so
                // every request in this method runs again and the page shows the new
                // controlStatus.
                showToast(result.message)
                recreate()
            }
        })
        getCouponData = LoadData(Api.CouponGetForGoods, this)
        getCouponData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
            }
        })
        isCollectData = LoadData(Api.IsCollect, this)
        isCollectData._setOnLoadingListener(object : SimpleRequestListener<Boolean>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Boolean>) {
                // The server's boolean becomes the icon's selected state, which onClick later
                // reads to choose between collect and cancel.
                iv_collect.isSelected = result.data
            }
        })
        isCollectData._refreshData("goodsCodeSale" to goodsCode)

        shellOnData = LoadData(Api.VShelfOn, this)
        shellOnData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // Code "1001" opens ChangePriceActivity instead of marking the goods as shelved.
                // onLoadError makes the same check, so that code leads to the same screen
                // whichever callback LoadData uses to deliver it.
                if (result.code == "1001") {
                    startActivity<ChangePriceActivity>("EXTRA-ID" to goodsCode, "123123" to "PLATFORM")
                } else {
                    // Mirrors what initData does when isOnShelf is true, so the page updates
                    // without reloading the detail.
                    data?.isOnShelf = true
                    iv_share.visibility = View.VISIBLE
                    tv_upStore.visibility = View.GONE

                }
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<Void>?, flag: Boolean, message: String?) {
                super.onLoadError(api, request, result, flag, message)
                if (result?.code == "1001") {
                    startActivity<ChangePriceActivity>("EXTRA-ID" to goodsCode, "123123" to "PLATFORM")
                }
            }
        })

        loadData = LoadData(Api.GoodsDetail, this)
        // The listener is built around layout_context and this loadData. On completion the whole
        // payload goes to initData, which sets up the page.
        loadData._setOnLoadingListener(object : LoadingHelper<GoodsDetailEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<GoodsDetailEntity>) {
                initData(result.data)
            }
        })

        loadData._refreshData("goodsCodeSale" to goodsCode)

        collectData = LoadData(Api.CollectGoods, this)
        collectData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // The icon changes only on a successful response, so a failed collect leaves the
                // next tap trying to collect again.
                iv_collect.isSelected = true
            }
        })
        cancelCollectData = LoadData(Api.CancelCollect, this)
        cancelCollectData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                iv_collect.isSelected = false
            }
        })


        couponData = LoadData(Api.CouponForGoodsDetail, this)
        couponData._setOnLoadingListener(CouponRequestListener(this))
        couponData._refreshData("goodsCodeSale" to goodsCode)
        discountData = LoadData(Api.GoodsDetailForDiscount, this)
        discountData._setOnLoadingListener(object : SimpleRequestListener<List<DetailDiscountEntity>>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<DetailDiscountEntity>>) {
                // Assigned before the emptiness check, so the dialog also receives a null or empty
                // list. The discount views then keep whatever visibility the layout gives them.
                discountList = result.data
                if (result.data.isNullOrEmpty()) {
                    return
                }
                layout_active.visibility = View.VISIBLE
                layout_discount.visibility = View.VISIBLE
                iv_discountMore.visibility = View.VISIBLE
                tv_activeEmpty.visibility = View.GONE
                // Each discount entry is turned into text by ActivityRuleDescFormatter, and the
                // pieces are joined with single spaces.
                tv_discount.text = result.data.joinToString(separator = " ", transform = ActivityRuleDescFormatter)
            }

        })
        discountData._refreshData("goodsCodeSale" to goodsCode)

    }


    /**
     * Turns one detail response into the page state. The steps run in order: status, member type,
     * trade type, price or control status, visitor override, shelf buttons, images, tags,
     * material, comment, description. Later steps can undo the visibility set by earlier ones.
     */
    private fun initData(data: GoodsDetailEntity) {
        this.data = data
        // A goodsStatus of "2" swaps the content for layout_miss. The method still goes on filling
        // the hidden views.
        if (data.goodsStatus == "2") {
            layout_miss.visibility = View.VISIBLE
            layout_context.visibility = View.GONE
        }

        goodsShareDialog.setData(data)
        // A missing user counts as member type "4". Types "3" and "4" hide the tools bar, "2"
        // leaves it, and any other value changes nothing.
        when (UserInfoManager.user?.shopMemberType ?: "4") {
            "2" -> {
            }
            "3" -> {
                layout_tools.visibility = View.GONE
            }
            "4" -> {
                layout_tools.visibility = View.GONE
            }

        }
        // A null tradeType becomes "", which matches no branch, so the buttons and tv_goodsSn keep
        // their previous state. tv_car is only set in the "0" branch.
        when (data.tradeType ?: "") {
            "0" -> {
                tv_shareOrder.visibility = View.GONE
                // With enableAddCart "1", the cart, add and buy buttons all show. Any other value
                // leaves only buy, restyled below.
                if (data.enableAddCart == "1") {
                    tv_car.visibility = View.VISIBLE
                    tv_add.visibility = View.VISIBLE
                    tv_buy.visibility = View.VISIBLE
                } else {
                    tv_car.visibility = View.GONE
                    tv_add.visibility = View.GONE
                    tv_buy.visibility = View.VISIBLE
                    // A two-colour gradient with 5dp corners, which anko's dip converts to pixels
                    // for the current screen density.
                    val gradientDrawable = GradientDrawable()
                    gradientDrawable.cornerRadius = dip(5).toFloat()
                    gradientDrawable.setColors(intArrayOf(Color.parseColor("#FF8B8B"), Color.parseColor("#FF5759")))
                    tv_buy.background = gradientDrawable
                }
                tv_goodsSn.text = "一般贸易"
                layout_buyDesc.visibility = View.GONE
            }
            "1" -> {
                tv_shareOrder.visibility = View.VISIBLE

                tv_add.visibility = View.GONE
                tv_buy.visibility = View.GONE
                tv_goodsSn.text = "保税贸易"
                layout_buyDesc.visibility = View.VISIBLE
            }
            "2" -> {
                tv_shareOrder.visibility = View.VISIBLE
                tv_add.visibility = View.GONE
                tv_buy.visibility = View.GONE
                tv_goodsSn.text = "保税直购"
                layout_buyDesc.visibility = View.VISIBLE
            }
            "3" -> {
                tv_shareOrder.visibility = View.GONE
                tv_add.visibility = View.GONE
                tv_buy.visibility = View.VISIBLE
                val gradientDrawable = GradientDrawable()
                gradientDrawable.cornerRadius = dip(5).toFloat()
                gradientDrawable.setColors(intArrayOf(Color.parseColor("#FF8B8B"), Color.parseColor("#FF5759")))
                tv_buy.background = gradientDrawable
                tv_goodsSn.text = "快件直邮"
                layout_buyDesc.visibility = View.VISIBLE
            }
        }

        // The Chinese manual is a URL that iv_china later opens in PhotoViewActivity, so its row
        // shows only when the field has text.
        if (data.chineseManual.isNullOrBlank()) {
            layout_china.visibility = View.GONE
        } else {
            layout_china.visibility = View.VISIBLE
        }
        // This appends rather than sets, so it relies on the trade-type branch above having just
        // written the label.
        tv_goodsSn.append(" | 货号:${data.goodsCodeSale}")
        tv_name.text = data.goodsNameSale
        // A null or non-numeric salePriceMin counts as 0.0. For example, null gives 0.0 and takes
        // the out-of-stock branch, while "12.5" goes on to the controlStatus checks. The
        // out-of-stock branch hides the tools and the bottom row.
        if ((data.salePriceMin?.toDoubleOrNull() ?: 0.0) == 0.0) {
            layout_stock.visibility = View.VISIBLE
            layout_tools.visibility = View.GONE
            tv_topLeft.text = "补货中"
            tv_topLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_goods_no_goods, 0, 0, 0)
            layout_bottom.visibility = View.GONE
        } else {
            // controlStatus decides whether prices or control messages fill the top and bottom
            // rows. A null status becomes "" and falls through to the else branch, which shows
            // prices.
            when (data.controlStatus ?: "") {
                "verify" -> {
                    tv_topLeft.text = data.controlName
                    tv_bottomLeft.text = "请联系当地客户经理了解详情"
                    tv_stock.visibility = View.VISIBLE
                    tv_stock.text = "控货申请审核中"
                    tv_stock.textColorResource = R.color.font_blue
                    tv_stock.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_status_ing, 0)
                    layout_tools.visibility = View.GONE
                    tv_requesting.visibility = View.VISIBLE

                }
                "controlCanSale" -> {
                    // Trade types "0" and "3" show the sale price with the suggested retail price
                    // and hide the bottom row. Other types show tax with a trailing "起", plus
                    // platform and retail prices in the bottom row.
                    when (data.tradeType ?: "") {
                        "0", "3" -> {

                            tv_topLeft.text = showRMB(data.showSaleTaxesPrice, 14)
                            tv_topRight.text = _Span.newSpan("建议零售价: ").append("¥${data.showRetailTaxesPrice}").setTextColor(resources.getColor(R.color.font_red)).build()
                            layout_bottom.visibility = View.GONE
                        }
                        else -> {
                            tv_topLeft.text = showRMB(data.showSaleTaxesPrice, 14)
                            tv_topRight.text = _Span.newSpan("税金: ").append("¥${data.taxes}").setTextColor(resources.getColor(R.color.font_red)).append("起").build()
                            tv_bottomLeft.text = "平台价:¥${data.salePriceMin}起"
                            tv_bottomRight.text = "建议零售价:¥${data.showRetailTaxesPrice}"
                        }

                    }


                    tv_stock.visibility = View.VISIBLE
                    tv_stock.text = "控货申请已通过"
                    tv_stock.textColorResource = R.color.font_green
                    tv_stock.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_status_pass, 0)
                }
                "controlCantSale" -> {
                    tv_topLeft.text = data.controlName
                    tv_bottomLeft.text = "请联系当地客户经理了解详情"
                    layout_tools.visibility = View.GONE
                }

                "applySale" -> {
                    tv_topLeft.text = data.controlName
                    tv_bottomLeft.text = "请联系当地客户经理了解详情"
                    layout_tools.visibility = View.GONE
                    tv_request.visibility = View.VISIBLE
                    // A rejection reason makes tv_stock visible and clickable. Its only click
                    // listener is registered here, and the tv_stock branch of onClick shows the
                    // reason.
                    if (!data.controlReject.isNullOrBlank()) {
                        tv_stock.visibility = View.VISIBLE
                        tv_stock.text = "控货申请被拒绝"
                        tv_stock.textColorResource = R.color.font_red
                        tv_stock.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_status_reject, 0)
                        tv_stock.setOnClickListener(this)
                    }
                }

                else -> {
                    when (data.tradeType ?: "") {
                        "0", "3" -> {

                            tv_topLeft.text = showRMB(data.showSaleTaxesPrice, 14)
                            tv_topRight.text = _Span.newSpan("建议零售价: ").append("¥${data.showRetailTaxesPrice}").setTextColor(resources.getColor(R.color.font_red)).build()
                            layout_bottom.visibility = View.GONE
                        }
                        else -> {
                            tv_topLeft.text = showRMB(data.showSaleTaxesPrice, 14)
                            tv_topRight.text = _Span.newSpan("税金: ").append("¥${data.taxes}").setTextColor(resources.getColor(R.color.font_red)).append("起").build()
                            tv_bottomLeft.text = "平台价:¥${data.salePriceMin}起"
                            tv_bottomRight.text = "建议零售价:¥${data.showRetailTaxesPrice}"
                        }

                    }

                }
            }
        }

        // Visitors never see layout_price. They get only tv_marketPrice, which uses the same
        // zero-price test as above.
        if (UserInfoManager.isVisitor) {
            layout_price.visibility = View.GONE
            tv_marketPrice.visibility = View.VISIBLE
            if ((data.salePriceMin?.toDoubleOrNull() ?: 0.0) == 0.0) {
                tv_marketPrice.text = "补货中"
            } else {
                tv_marketPrice.text = "建议零售价: ¥${data.showRetailTaxesPrice}"
            }
        } else {
            layout_price.visibility = View.VISIBLE
            tv_marketPrice.visibility = View.GONE
        }
        // Shelf state chooses between the share icon and the put-on-shelf button; the shelf-on
        // listener makes the same swap after success.
        if (!data.isOnShelf) {
            iv_share.visibility = View.GONE
            tv_upStore.visibility = View.VISIBLE
        } else {
            iv_share.visibility = View.VISIBLE
            tv_upStore.visibility = View.GONE
        }

        // Runs after the shelf choice and overrides it, hiding both buttons for this
        // managementType and tradeType pair.
        if (data.managementType == "AAA001" && data.tradeType == "0") {
            tv_upStore.visibility = View.GONE
            iv_share.visibility = View.GONE
        }

        if (data.goodsBrandManual.isNullOrBlank()) {
            layout_auth.visibility = View.GONE
        } else {
            layout_auth.visibility = View.VISIBLE
            Glide.with(iv_auth).load(data.goodsBrandManual).into(iv_auth)
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The counter is 1-based: position 0 of four images reads "1/4".
                tv_page.text = "${position + 1}/${data.goodsSalePictureUrlList.size}"
            }

        })
        // Set directly because onPageSelected does not fire for the initial page.
        tv_page.text = "1/${data.goodsSalePictureUrlList.size}"
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = data.goodsSalePictureUrlList.size

            // instantiateItem returns the ImageView itself as the page key, so a reference check
            // is enough to match page and view.
            override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

            // Each page inflates an ImageView, loads the picture URL with Glide, and adds it to
            // the container; destroyItem removes that same view.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = layoutInflater.inflate(R.layout.lib_page_image, container, false) as ImageView
                Glide.with(imageView).load(data.goodsSalePictureUrlList[position]).into(imageView)
                container.addView(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        if (!data.goodsTag.isNullOrEmpty()) {
            recyclerViewTag.visibility = View.VISIBLE
            recyclerViewTag.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                // Tags are split on commas with no trimming or filtering: "a, b" gives "a" and "
                // b", and "a,,b" gives three items, one of them empty.
                private val tags = data.goodsTag!!.split(",").toList()

                override fun getItemCount(): Int = tags.size

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                        object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_list_goods_tag, parent, false)) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    (holder.itemView as TextView).text = tags[position]
                }
            }
        }
        // The material list has at most one item. Brand logo, name and code are copied from the
        // nested goodsBrandExtendListVO onto the item before MaterialAdapter gets it.
        val material = arrayListOf<MaterialListEntity.Item>()
        data.goodsSaleMaterialVO?.let {
            it.goodsBrandLogo = it.goodsBrandExtendListVO?.goodsBrandLogo
            it.goodsBrandName = it.goodsBrandExtendListVO?.goodsBrandName
            it.goodsBrandCode = it.goodsBrandExtendListVO?.goodsBrandCode
            material.add(it)
            tv_materialEmpty.visibility = View.GONE
        } ?: run {
            tv_materialEmpty.visibility = View.VISIBLE
            // Without material, the empty label shows and the "more" icon is hidden, so
            // MaterialListActivity cannot be opened.
            iv_moreMaterial.visibility = View.GONE
        }
        recyclerViewMaterial.adapter = MaterialAdapter(this, material)

        // Holds at most one comment object, so the comment list shows one row or none, and the
        // "more" icon is hidden when there is none.
        val comment = arrayListOf<Any?>()
        data.goodsCommentVO?.let { it ->
            tv_commentEmpty.visibility = View.GONE
            comment.add(it)
        } ?: run {
            tv_commentEmpty.visibility = View.VISIBLE
            iv_moreComment.visibility = View.GONE
        }
        recyclerViewComment.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int = comment.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                    object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_list_goods_comment, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            }
        }

        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.javaScriptEnabled = true
        // The description HTML is wrapped by _Htmls.addHtmlHead with CSS that stretches images to
        // full width and a viewport meta that fixes the scale at 1.0. It is then loaded as UTF-8
        // text/html with no base URL.
        webView.loadDataWithBaseURL(null, _Htmls.addHtmlHead(data.goodsSaleDescribeContent, "img { height: auto; width: auto; width:100%;}", "", "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/>"), "text/html", "utf-8", null)
    }

    /**
     * Must run before initData, which uses goodsShareDialog. Every listed view reports to this
     * activity's onClick. tv_stock is left out and gets its listener in initData.
     */
    private fun initView() {
        goodsShareDialog = ShareGoodsDialog(this)
        activeDialog = GoodsActiveDialog(this)
        dialog = GoodsAttrDialog(this)
        iv_collect.setOnClickListener(this)
        tv_upStore.setOnClickListener(this)
        iv_share.setOnClickListener(this)
        tv_shareOrder.setOnClickListener(this)
        tv_add.setOnClickListener(this)
        tv_buy.setOnClickListener(this)
        iv_moreMaterial.setOnClickListener(this)
        iv_moreComment.setOnClickListener(this)
        iv_discountMore.setOnClickListener(this)
        tv_request.setOnClickListener(this)
        iv_china.setOnClickListener(this)
        tv_car.setOnClickListener(this)


        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.javaScriptEnabled = true


        // Each tab scrolls the page to its section. The top offsets are read when the tab is
        // tapped, so they reflect the layout after the data has loaded.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {

                // A null tab gives a null position, which matches only else and does nothing.
                when (tab?.position) {

                    0 -> {
                        scrollView.scrollTo(0, 0)
                    }
                    1 -> {
                        scrollView.scrollTo(0, layout_material.top)
                    }
                    2 -> {
                        scrollView.scrollTo(0, layout_comment.top)
                    }
                    3 -> {
                        scrollView.scrollTo(0, layout_detail.top)
                    }
                    else -> {

                    }
                }
            }
        })
    }

    /**
     * Dispatches clicks by view id. The comment, material and manual branches need no login; the
     * others send visitors to the register prompt first.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_collect -> {
                if (UserInfoManager.isVisitor) {
                    DialogUtils.showVisitorsToRegister(this)
                    return
                }
                // The selected state set by the collect-state request and the collect listeners
                // picks the request. The stat event is posted before the request, whatever its
                // outcome.
                if (iv_collect.isSelected) {
                    YOStatService.post(Key.CancelCollect, goodsCode, data?.goodsNameSale)
                    cancelCollectData._refreshData("goodsCodeSale" to goodsCode)

                } else {
                    YOStatService.post(Key.Collect, goodsCode, data?.goodsNameSale)
                    collectData._refreshData("goodsCodeSale" to goodsCode)
                }
            }
            R.id.iv_discountMore -> {
                if (UserInfoManager.isVisitor) {
                    DialogUtils.showVisitorsToRegister(this)
                    return
                }
                // The dialog receives whatever lists are held at tap time, which may still be null
                // if their requests have not returned.
                activeDialog.setData(discountList, couponList)
                activeDialog.show()
            }
            R.id.iv_moreComment -> {
                startActivity<GoodsCommentActivity>("EXTRA-ID" to goodsCode)
            }
            R.id.iv_moreMaterial -> {
                startActivity<MaterialListActivity>("KEY" to "goodsCodeSale", "value" to goodsCode)
            }
            R.id.iv_china -> {
                // PhotoViewActivity gets a one-item list holding the manual URL, which is null if
                // the detail has not loaded.
                startActivity<PhotoViewActivity>("data" to arrayListOf(data?.chineseManual), "ASDA" to true)
            }

            R.id.iv_share -> {
                // The share event is posted before the visitor check, so visitor taps are counted
                // too.
                YOStatService.post(Key.ShareGoods, goodsCode, data?.goodsNameSale)
                //分享
                if (UserInfoManager.isVisitor) {
                    DialogUtils.showVisitorsToRegister(this)
                    return
                }
                // Only a verifyStatus of exactly "10" passes. A null store or shop compares as
                // unequal and shows the toast.
                if (UserInfoManager.vStore?.shopVO?.verifyStatus != "10") {
                    showToast("抱歉，您的门店正在审核中，该功能暂不可用，如有问题，请联系客服处理")
                    return
                }
                goodsShareDialog.requestShow()
            }
            R.id.tv_shareOrder -> {
                if (UserInfoManager.isVisitor) {
                    DialogUtils.showVisitorsToRegister(this)
                    return
                }
                if (UserInfoManager.vStore?.shopVO?.verifyStatus != "10") {
                    showToast("抱歉，您的门店正在审核中，该功能暂不可用，如有问题，请联系客服处理")
                    return
                }
                // Mode 1 is share order, and the dialog also gets the trade type from the loaded
                // detail.
                dialog.showDialog(1, goodsCode, data!!.tradeType)
            }
            R.id.tv_car -> {
                if (UserInfoManager.isVisitor) {
                    DialogUtils.showVisitorsToRegister(this)
                    return
                }
                if (UserInfoManager.vStore?.shopVO?.verifyStatus != "10") {
                    showToast("抱歉，您的门店正在审核中，该功能暂不可用，如有问题，请联系客服处理")
                    return
                }
                // The result is set to RESULT_OK before the cart opens, so the caller gets OK when
                // this screen finishes.
                setResult(Activity.RESULT_OK)
                startActivity<ShopCarActivity>()
            }
            R.id.tv_add -> {
                if (UserInfoManager.isVisitor) {
                    DialogUtils.showVisitorsToRegister(this)
                    return
                }
                if (UserInfoManager.vStore?.shopVO?.verifyStatus != "10") {
                    showToast("抱歉，您的门店正在审核中，该功能暂不可用，如有问题，请联系客服处理")
                    return
                }
                setResult(Activity.RESULT_OK)
                //加入购物车
                dialog.showDialog(2, goodsCode, data!!.tradeType)
            }
            R.id.tv_buy -> {
                if (UserInfoManager.isVisitor) {
                    DialogUtils.showVisitorsToRegister(this)
                    return
                }
                if (UserInfoManager.vStore?.shopVO?.verifyStatus != "10") {
                    showToast("抱歉，您的门店正在审核中，该功能暂不可用，如有问题，请联系客服处理")
                    return
                }
                // Mode 0 is buy now.
                dialog.showDialog(0, goodsCode, data!!.tradeType)
            }
            R.id.tv_upStore -> {
                if (UserInfoManager.isVisitor) {
                    DialogUtils.showVisitorsToRegister(this)
                    return
                }
                if (UserInfoManager.vStore?.shopVO?.verifyStatus != "10") {
                    showToast("抱歉，您的门店正在审核中，该功能暂不可用，如有问题，请联系客服处理")
                    return
                }
                //上架门店
                val jsonArray = JSONArray()
                jsonArray.put(goodsCode)
                shellOnData._refreshData("goodsCodeSaleList" to jsonArray)

            }

            R.id.tv_request -> {
                if (UserInfoManager.isVisitor) {
                    DialogUtils.showVisitorsToRegister(this)
                    return
                }

                // Builds a bottom-anchored dialog with a transparent background. The close icon
                // dismisses it, and submit checks the reason first.
                val requestDialog = BaseDialog(this)
                requestDialog.setContentView(R.layout.dialog_control_goods_request)
                requestDialog._setGravity(Gravity.BOTTOM)
                requestDialog._setBackgroundColor(Color.TRANSPARENT)
                val editMessage = requestDialog.findViewById<EditText>(R.id.edit_message)


                requestDialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener { requestDialog.dismiss() }
                requestDialog.findViewById<TextView>(R.id.tv_submit).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val message = editMessage.text.toString()
                        // A reason that is empty or only whitespace is refused with a toast, and
                        // the dialog stays open.
                        if (message.isBlank()) {
                            showToast("申请原因")
                            return
                        }
                        // Sends the detail's goodsCodeSale and controlCode, which are null if the
                        // detail has not loaded. The requestData listener recreates the activity
                        // on success.
                        requestData._refreshData("goodsNumber" to data?.goodsCodeSale, "controlCode" to data?.controlCode, "applyReason" to editMessage.text.toString())
                        requestDialog.dismiss()
                    }

                })
                requestDialog.show()
            }

            R.id.tv_stock -> {
                if (UserInfoManager.isVisitor) {
                    DialogUtils.showVisitorsToRegister(this)
                    return
                }
                // The alert shows the rejection reason. Its action button calls onClick with
                // tv_request, which reopens the application dialog.
                DialogUtils.showAlertDialog2(this, "被拒原因", data?.controlReject, "重新申请") { onClick(tv_request) }
            }


        }
    }
}
