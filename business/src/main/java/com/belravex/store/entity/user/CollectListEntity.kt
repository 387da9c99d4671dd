package com.belravex.store.entity.user

import com.belravex.store.entity.other.BasePageEntity

/**
 * Page of saved goods. isCheck is the only mutable field and is absent from the documented
 * payload, so it holds a local selection state; Kotlin construction defaults it to false.
 */
class CollectListEntity : BasePageEntity<CollectListEntity.Collect>() {

    /**
     * {
     *  id: string ID
     *  goodsSalePictureUrl: string 商品图片地址
     *  goodsNameSale: string 商品名称
     *  goodsCodeSale: string 商品编号
     *  goodsBrandCountryFlag: string 商品品牌
     *  goodsNumber: string 商品代码
     *  shopPrice: string 商品售卖价格
     *  url: string 图片地址
     *  goodsTag: string  商品标签
     *  }
     */

    data class Collect(
        val goodsNumber: String,
        val goodsBrandCountryFlag: String,
        val goodsSalePictureUrl: String,
        val id: String,
        val goodsNameSale: String,
        val goodsCodeSale: String,
        val shopPrice: String,
        val url: String,
        val goodsTag: String,
        var isCheck: Boolean = false,
    )
}
