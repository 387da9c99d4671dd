/*
 * Shows a store-facing product detail screen. onCreate reads the product code from the intent,
 * wires views and click handlers in initView, then sends one detail request. That request's
 * completion fills every section through initData. initData keeps the loaded entity and hands it
 * to the share dialog. It then fills the trade-type label, brand image, prices or stock notice,
 * image pager, tag list, a single material card and the HTML description. Selecting a tab scrolls
 * to a section, and onClick opens the material list or, for a verified store only, the share
 * dialog.
 */
package com.belravex.store.ui.goods

import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import androidx.viewpager.widget.ViewPager
import android.view.View
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.adapter.MaterialAdapter
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.GoodsDetailEntity
import com.belravex.store.entity.goods.MaterialListEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.statistics.Key
import com.belravex.store.statistics.YOStatService
import com.belravex.store.widget.dialog.ShareGoodsDialog
import com.zhusx.core.adapter._BasePagerAdapter
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_goods_detail_store.*
import org.jetbrains.anko.startActivity

class GoodsDetailForStoreActivity : BaseActivity() {

    /**
     * Set once in onCreate; used as the request parameter, the stat value and the material list
     * filter value.
     */
    private lateinit var goodsCode: String
    private lateinit var loadData: LoadData<GoodsDetailEntity>
    /**
     * Null until the request completes; onClick reads it with a safe call, so a share click before
     * then posts a null name.
     */
    private var data: GoodsDetailEntity? = null
    private lateinit var goodsShareDialog: ShareGoodsDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_detail_store)
        // A missing intent or extra falls back to "1".
        goodsCode = intent?.getStringExtra("EXTRA-ID") ?: "1"
        // initView must run before the request, because initData calls goodsShareDialog.setData
        // and the lateinit dialog would throw if it were not yet created.
        initView()
        initRequest()
    }

    private fun initRequest() {

        loadData = LoadData(Api.GoodsDetailForStore, this)
        // The completion callback only forwards result.data to initData; the helper is given
        // layout_context and loadData.
        loadData._setOnLoadingListener(object : LoadingHelper<GoodsDetailEntity>(this.layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<GoodsDetailEntity>) {
                initData(result.data)
            }
        })
        // goodsCodeSale is the only parameter sent.
        loadData._refreshData("goodsCodeSale" to goodsCode)
    }

    private fun initData(data: GoodsDetailEntity) {
        this.data = data
        goodsShareDialog.setData(data)
        // A null tradeType becomes "" and, like any value outside "0" to "3", matches no branch,
        // leaving tv_goodsSn and layout_buyDesc as they were; only "0" hides layout_buyDesc.
        when (data.tradeType ?: "") {
            "0" -> {
                tv_goodsSn.text = "一般贸易"
                layout_buyDesc.visibility = View.GONE
            }
            "1" -> {
                tv_goodsSn.text = "保税贸易"
                layout_buyDesc.visibility = View.VISIBLE
            }
            "2" -> {
                tv_goodsSn.text = "保税直购"
                layout_buyDesc.visibility = View.VISIBLE
            }
            "3" -> {
                tv_goodsSn.text = "快件直邮"
                layout_buyDesc.visibility = View.VISIBLE
            }
        }
        tv_name.text = data.goodsNameSale
        // Must follow the when above, since it appends the code after the trade-type label; e.g.
        // tradeType "2" with code A1 gives "保税直购 | 货号:A1".
        tv_goodsSn.append(" | 货号:${data.goodsCodeSale}")


        // Null, empty and whitespace-only URLs all hide the brand block.
        if (data.goodsBrandManual.isNullOrBlank())
            layout_auth.visibility = View.GONE
        else {
            layout_auth.visibility = View.VISIBLE
            iv_auth.let { Glide.with(it).load(data.goodsBrandManual).into(it) }
        }
        // A null or non-numeric price parses to 0.0 and takes the same branch as a real zero; e.g.
        // "abc" shows the stock notice and hides sharing.
        val doublePrice: Double = data.showSaleTaxesPrice?.toDoubleOrNull() ?: 0.0
        if (doublePrice == 0.0) {//没有报价
            layout_stock.visibility = View.VISIBLE
            tv_stock.visibility = View.VISIBLE
            tv_share.visibility = View.GONE
        } else {
            layout_stock.visibility = View.GONE
            tv_stock.visibility = View.GONE
            tv_share.visibility = View.VISIBLE
            when (data.tradeType ?: "") {
                "1" -> {
                    // Only tradeType "1" adds the tax amount and the 起 suffix; the raw price
                    // string is shown rather than doublePrice, so "12.50" stays "12.50".
                    tv_topLeft.text = "¥${data.showSaleTaxesPrice}(税金:${data.taxes}) 起"
                    tv_bottomLeft.text = "建议零售价: ¥${data.showRetailTaxesPrice}"
                    tv_bottomRight.text = "预计收益: ¥${data.profit}"
                }
                else -> {
                    tv_topLeft.text = "¥${data.showSaleTaxesPrice}"
                    tv_bottomLeft.text = "建议零售价: ¥${data.showRetailTaxesPrice}"
                    tv_bottomRight.text = "预计收益: ¥${data.profit}"
                }
            }
        }


        // One page per picture URL, each loaded into the page's icon ImageView through Glide.
        viewPager.adapter = object : _BasePagerAdapter<String>(R.layout.lib_page_image, data.goodsSalePictureUrlList) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, item: String?) {
                holder.getView<ImageView>(android.R.id.icon)!!.let { Glide.with(it).load(item).into(it) }
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Converts the zero-based index to one-based; with 4 pictures, index 2 shows
                // "3/4".
                tv_page.text = "${position + 1}/${data.goodsSalePictureUrlList.size}"
            }
        })
        // Set here because onPageSelected does not fire for the initial page.
        tv_page.text = "1/${data.goodsSalePictureUrlList.size}"
        //商品标签
        recyclerViewTag.adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_goods_tag, data.goodsTag?.split(",")) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name)!!.text = item
            }
        }
        //素材
        val materialList = ArrayList<MaterialListEntity.Item>()
        if (data.goodsSaleMaterialVO != null) {
            tv_materialEmpty.visibility = View.GONE
            // Copies brand logo, name and code from the nested goodsBrandExtendListVO onto the
            // material item before it reaches MaterialAdapter; a null nested VO sets all three to
            // null.
            data.goodsSaleMaterialVO?.goodsBrandLogo = data.goodsSaleMaterialVO?.goodsBrandExtendListVO?.goodsBrandLogo
            data.goodsSaleMaterialVO?.goodsBrandName = data.goodsSaleMaterialVO?.goodsBrandExtendListVO?.goodsBrandName
            data.goodsSaleMaterialVO?.goodsBrandCode = data.goodsSaleMaterialVO?.goodsBrandExtendListVO?.goodsBrandCode
            // The list holds at most this one item; without material it stays empty and the
            // more-materials icon is hidden.
            materialList.add(data.goodsSaleMaterialVO!!)
        } else {
            tv_materialEmpty.visibility = View.VISIBLE
            iv_moreMaterial.visibility = View.GONE
        }
        recyclerViewMaterial.adapter = MaterialAdapter(this, materialList)
        // No base URL is given; the description string is rendered as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, data.goodsSaleDescribeContent, "text/html", "utf-8", null)
    }

    private fun initView() {
        goodsShareDialog = ShareGoodsDialog(this)
        tv_share.setOnClickListener(this)
        iv_moreMaterial.setOnClickListener(this)
        //webView
        webView.settings.apply {
            // With wide viewport and overview mode the description is laid out at its own width
            // and zoomed out to fit; JavaScript is enabled for the HTML.
            javaScriptCanOpenWindowsAutomatically = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptEnabled = true
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Uses each section's top at the moment the tab is selected; a null tab or a
                // position beyond 2 does nothing.
                when (tab?.position) {
                    0 -> scrollView.scrollTo(0, 0)
                    1 -> scrollView.scrollTo(0, layout_material.top)
                    2 -> scrollView.scrollTo(0, layout_detail.top)
                }
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.iv_moreMaterial -> {
                // Passes the parameter name and the product code as a pair for the list screen to
                // query with.
                startActivity<MaterialListActivity>("KEY" to "goodsCodeSale", "value" to goodsCode)
            }
            com.melvozo.business.R.id.tv_share -> {
                // The share event is posted before the verification check, so clicks from
                // unverified stores are still recorded.
                YOStatService.post(Key.ShareGoods, goodsCode, data?.goodsNameSale)
                // Any verifyStatus other than "10", including one missing because vStore or shopVO
                // is null, blocks the dialog.
                if (UserInfoManager.vStore?.shopVO?.verifyStatus != "10") {//不是已审核，不能下单
                    showToast("门店未审核，暂不能下单")
                    return
                }
                goodsShareDialog.requestShow()
            }
        }
    }
}
