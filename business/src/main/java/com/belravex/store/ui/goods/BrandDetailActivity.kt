/*
 * Shows one brand's detail screen, keyed by a brand code taken from the launching intent. onCreate
 * sets up the material and goods adapters first, then requests the brand detail. Only when that
 * request completes does the code fill the title, images and material list, and then request the
 * brand's goods list with the same code. Both loading listeners share the one SmartRefreshLayout.
 * Clicking the more-materials view opens MaterialListActivity filtered by the same code.
 */
package com.belravex.store.ui.goods

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.adapter.GoodsAdapter
import com.belravex.store.adapter.MaterialAdapter
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.BrandInfoEntity
import com.belravex.store.entity.goods.GoodsEntity
import com.belravex.store.entity.goods.MaterialListEntity
import com.belravex.store.entity.goods.StoreGoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._RecyclerView
import org.jetbrains.anko.startActivity

class BrandDetailActivity : BaseActivity() {

    private lateinit var code: String
    private lateinit var goodsData: LoadData<GoodsEntity>
    private lateinit var loadData: LoadData<BrandInfoEntity>
    private lateinit var materialAdapter: _BaseRecyclerAdapter<MaterialListEntity.Item>
    private lateinit var goodsAdapter: _BaseRecyclerAdapter<GoodsEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_detail)

        // The brand code is sent as the goodsBrandCode parameter in both requests and is passed on
        // to MaterialListActivity.
        code = intent.getStringExtra("EXTRA-ID")

        // Must run before initRequest, because the goods listener takes goodsAdapter, a lateinit
        // field that would throw if it were still unset.
        initView()

        initRequest()
    }

    private fun initRequest() {
        goodsData = LoadData(Api.GoodsListForBrand, this)
        // The list listener puts goods results into goodsAdapter, and the refresh layout shows the
        // loading state.
        goodsData._setOnLoadingListener(SimpleListRequestListener<GoodsEntity>(
                findViewById(R.id.smartRefreshLayout), goodsData, goodsAdapter))

        loadData = LoadData(Api.BrandDetail, this)
        loadData._setOnLoadingListener(object : LoadingHelper<BrandInfoEntity>(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData) {
            // Chains the two requests, so the goods list is refreshed only after the brand info
            // has arrived and been shown.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<BrandInfoEntity>) {
                initData(result.data)
                goodsData._refreshData("goodsBrandCode" to code)
            }
        })
        loadData._refreshData("goodsBrandCode" to code)
    }

    private fun initData(data: BrandInfoEntity){
        // The display name prefers the alias: for example, anotherName "" or null with
        // goodsBrandName "X" gives "X".
        val v = if (data.anotherName.isNullOrEmpty()) { data.goodsBrandName } else { data.anotherName }

        findViewById<TextView>(R.id.tv_titleBar_title).text = v
        val descView = findViewById<ImageView>(R.id.iv_desc)
        Glide.with(descView).load(data.backgroundImage).into(descView)
        // A null or whitespace-only manual hides the whole layout_auth section instead of loading
        // an empty image.
        if (data.brandManual.isNullOrBlank()) {
            findViewById<LinearLayout>(R.id.layout_auth).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_auth).visibility = View.VISIBLE
            val manualView = findViewById<ImageView>(R.id.iv_image)
            Glide.with(manualView).load(data.brandManual).into(manualView)
        }

        // The brand's logo and chosen display name are copied into the material entry, which is
        // then shown as a one-item list.
        if (data.brandArticleMaterialVO != null) {
            data.brandArticleMaterialVO.goodsBrandLogo = data.goodsBrandLogo
            data.brandArticleMaterialVO.goodsBrandName = v
            materialAdapter._setItemToUpdate(arrayListOf(data.brandArticleMaterialVO))
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.tv_moreMaterial).setOnClickListener(this)

        materialAdapter = MaterialAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerViewMaterial).adapter = materialAdapter
        goodsAdapter = GoodsAdapter(this)
        findViewById<_RecyclerView>(R.id.recyclerViewGoods).adapter = goodsAdapter
    }

    /**
     * Only the more-materials view is handled; any other click does nothing here.
     */
    override fun onClick(v: View) {
        when(v.id) {
            com.melvozo.business.R.id.tv_moreMaterial -> {
                startActivity<MaterialListActivity>("KEY" to "goodsBrandCode", "value" to code)
            }
        }
    }

}
