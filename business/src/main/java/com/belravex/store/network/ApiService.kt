package com.belravex.store.network

import com.belravex.store.entity.active.CouponConvertEntity
import com.belravex.store.entity.active.CouponDetailEntity
import com.belravex.store.entity.active.CouponListEntity
import com.belravex.store.entity.active.CouponManagerEntity
import com.belravex.store.entity.active.CouponSelectEntity
import com.belravex.store.entity.active.DetailDiscountEntity
import com.belravex.store.entity.active.DetailGoodsEntity
import com.belravex.store.entity.active.DiscountDetailEntity
import com.belravex.store.entity.active.DiscountEntity
import com.belravex.store.entity.active.DiscountListEntity
import com.belravex.store.entity.active.LiveDetailEntity
import com.belravex.store.entity.active.LiveListEntity
import com.belravex.store.entity.goods.AKeyHistoryEntity
import com.belravex.store.entity.goods.BrandInfoEntity
import com.belravex.store.entity.goods.BrandListEntity
import com.belravex.store.entity.goods.CategoryChildEntity
import com.belravex.store.entity.goods.CategoryEntity
import com.belravex.store.entity.goods.ChangeEntity
import com.belravex.store.entity.goods.ControlGoodsEntity
import com.belravex.store.entity.goods.GoodsAttrEntity
import com.belravex.store.entity.goods.GoodsChangePriceEntity
import com.belravex.store.entity.goods.GoodsCommentEntity
import com.belravex.store.entity.goods.GoodsCouponEntity
import com.belravex.store.entity.goods.GoodsDetailEntity
import com.belravex.store.entity.goods.GoodsEntity
import com.belravex.store.entity.goods.GoodsShareEntity
import com.belravex.store.entity.goods.MaterialListEntity
import com.belravex.store.entity.goods.ShelfBrandEntity
import com.belravex.store.entity.goods.ShelfCategoryEntity
import com.belravex.store.entity.goods.ShelfTradeEntity
import com.belravex.store.entity.goods.StoreGoodsEntity
import com.belravex.store.entity.goods.TrainListEntity
import com.belravex.store.entity.home.ArticleEntity
import com.belravex.store.entity.home.HomeEntity
import com.belravex.store.entity.home.ShopCarEntity
import com.belravex.store.entity.order.AddressListEntity
import com.belravex.store.entity.order.AfterListEntity
import com.belravex.store.entity.order.AvailableBonusEntity
import com.belravex.store.entity.order.CalcOrderFeeEntity
import com.belravex.store.entity.order.CompanyEntity
import com.belravex.store.entity.order.CreateOrderEntity
import com.belravex.store.entity.order.EarningsDetailEntity
import com.belravex.store.entity.order.EarningsEntity
import com.belravex.store.entity.order.EarningsHistoryEntity
import com.belravex.store.entity.order.EarningsToEntity
import com.belravex.store.entity.order.GoodsSourceEntity
import com.belravex.store.entity.order.IdCardListEntity
import com.belravex.store.entity.order.LogisticsEntity
import com.belravex.store.entity.order.LogisticsTotalEntity
import com.belravex.store.entity.order.OrderAfterDetailEntity
import com.belravex.store.entity.order.OrderAfterRequestEntity
import com.belravex.store.entity.order.OrderCountEntity
import com.belravex.store.entity.order.OrderDetailEntity
import com.belravex.store.entity.order.OrderListEntity
import com.belravex.store.entity.order.PayWayEntity
import com.belravex.store.entity.order.PreOrderEntity
import com.belravex.store.entity.other.AreaBean
import com.belravex.store.entity.store.BankInfoEntity
import com.belravex.store.entity.store.ClientCountEntity
import com.belravex.store.entity.store.ClientListEntity
import com.belravex.store.entity.store.CreateStoreInfoEntity
import com.belravex.store.entity.store.StoreInfoEntity
import com.belravex.store.entity.store.TodayOrderEntity
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.entity.store.VdianInfoEntity
import com.belravex.store.entity.user.CollectListEntity
import com.belravex.store.entity.user.CreateAccountEntity
import com.belravex.store.entity.user.DataEntity
import com.belravex.store.entity.user.MessageListEntity
import com.belravex.store.entity.user.NotifyListEntity
import com.belravex.store.entity.user.StaffListEntity
import com.belravex.store.entity.user.UpdateEntity
import com.belravex.store.entity.user.UserEntity
import com.belravex.store.entity.user.VerifyCodeEntity

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import rx.Observable

/**
 * 接口: one method per request that LoadData makes; the JSON body is built by LoadData.
 */
interface ApiService {

    /**
     * 上传文件
     **/
    @Multipart
    @POST("mmtv2-system3rd/file/fileUpload")
    fun uploadFile(@Part file: MultipartBody.Part): Observable<JSONResult<List<UploadEntity>>>

    /**
     * 上传文件（未登录）
     **/
    @Multipart
    @POST("mmtv2-system3rd/file/fileUploadForNoAuth")
    fun uploadFileForNoAuth(@Part file: MultipartBody.Part): Observable<JSONResult<List<UploadEntity>>>

    /**
     * 检查版本更新
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/misc/appVersion/newest/detail")
    fun appUpdate(@Body body: String): Observable<JSONResult<UpdateEntity>>

    /**
     * 根据区域code 获取区域列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/area/getAreaByPCode")
    fun area(@Body body: String): Observable<JSONResult<List<AreaBean>>>

    /**
     * 协议内容
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/agreement/getInfo")
    fun article(@Body body: String): Observable<JSONResult<ArticleEntity>>

    /**
     * 文章内容
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/article/getArticleById")
    fun articleById(@Body body: String): Observable<JSONResult<ArticleEntity>>

    /**
     * 字典列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/dict/keyToValue")
    fun keyToValue(@Body body: String): Observable<JSONResult<List<DataEntity>>>

    /**
     * 字典项
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/dict/keyToIdentify")
    fun keyToIdentify(@Body body: String): Observable<JSONResult<DataEntity>>

    /**
     * 登录
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/account/loginShop")
    fun login(@Body body: String): Observable<JSONResult<UserEntity>>

    /**
     * 验证码登录
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/account/loginForCode")
    fun loginForCode(@Body body: String): Observable<JSONResult<UserEntity>>

    /**
     * 游客登录
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/account/loginForVisitors")
    fun loginForVisitors(@Body body: String): Observable<JSONResult<UserEntity>>

    /**
     * 发送短信验证码（已登录）
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/account/sendMsmCode")
    fun sendMsmCode(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 发送短信验证码
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/account/sendSmsCode")
    fun sendMsmCodeNoAuth(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 短信验证码重置密码
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/account/phoneSmsResetPwdForApp")
    fun resetPwd(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 修改密码
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/account/modifyPwd")
    fun modifyPwd(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 绑定手机号
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/bindPhone")
    fun bindPhone(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 更换登录手机号
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/changeLoginUserName")
    fun updateBindPhone(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 检测注册码
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/invite_code_check")
    fun verifyCode(@Body body: String): Observable<JSONResult<VerifyCodeEntity>>

    /**
     * 注册门店
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/createAccount")
    fun createAccount(@Body body: String): Observable<JSONResult<CreateAccountEntity>>

    /**
     * 游客注册门店
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/createAccountForVisitors")
    fun createAccountForVisitors(@Body body: String): Observable<JSONResult<CreateAccountEntity>>

    /**
     * 修改门店注册信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/updateAccount")
    fun updateAccount(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 获取首页聚合数据
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/fore/home/aggregation")
    fun home(@Body body: String): Observable<JSONResult<HomeEntity>>

    /**
     * 未读消息数
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/sysMessage/messageCount")
    fun messageCount(@Body body: String): Observable<JSONResult<Int>>

    /**
     * 获取商品分类
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/getAppCategoryList")
    fun category(@Body body: String): Observable<JSONResult<List<CategoryEntity>>>

    /**
     * 获取二、三级分类
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/categoryChild")
    fun categoryChild(@Body body: String): Observable<JSONResult<CategoryChildEntity>>

    /**
     * 培训分类列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/article/trainList")
    fun trainList(@Body body: String): Observable<JSONResult<List<TrainListEntity>>>

    /**
     * 培训文章列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/article/messageList")
    fun messageList(@Body body: String): Observable<JSONResult<MessageListEntity>>

    /**
     * 素材列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/article/getMaterialArticleList")
    fun materialList(@Body body: String): Observable<JSONResult<MaterialListEntity>>

    /**
     * 品牌列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/getAppBrandList")
    fun brandList(@Body body: String): Observable<JSONResult<BrandListEntity>>

    /**
     * 品牌详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/brandDetail")
    fun brandDetail(@Body body: String): Observable<JSONResult<BrandInfoEntity>>

    /**
     * 广告商品列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/goodsListForAdvert")
    fun goodsListForAdvert(@Body body: String): Observable<JSONResult<GoodsEntity>>

    /**
     * 品牌商品列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/goodsListForBrand")
    fun goodsListForBrand(@Body body: String): Observable<JSONResult<GoodsEntity>>

    /**
     * 分类商品列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/goodsListForType")
    fun goodsListForType(@Body body: String): Observable<JSONResult<GoodsEntity>>

    /**
     * 上新商品列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/goodsListForNew")
    fun goodsListForNew(@Body body: String): Observable<JSONResult<GoodsEntity>>

    /**
     * 通货商品列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/goodsListForCurrency")
    fun goodsListForCurrency(@Body body: String): Observable<JSONResult<GoodsEntity>>

    /**
     * 优惠券可用商品列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/goodsListForCoupon")
    fun goodsListForCoupon(@Body body: String): Observable<JSONResult<GoodsEntity>>

    /**
     * 平台商品列表（微店上架）
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/vStore/goodsListForPlatform")
    fun goodsListForPlatform(@Body body: String): Observable<JSONResult<StoreGoodsEntity>>

    /**
     * 微店商品列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/vStore/goodsListForVStore")
    fun goodsListForVStore(@Body body: String): Observable<JSONResult<StoreGoodsEntity>>

    /**
     * 获取商品信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/goodsDetail")
    fun goodsDetail(@Body body: String): Observable<JSONResult<GoodsDetailEntity>>

    /**
     * 微店商品信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/vStore/goodsDetail")
    fun goodsDetailForStore(@Body body: String): Observable<JSONResult<GoodsDetailEntity>>

    /**
     * 商品详情折扣活动
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/discount/goodsDetailForDiscount")
    fun goodsDetailForDiscount(@Body body: String): Observable<JSONResult<List<DetailDiscountEntity>>>

    /**
     * 商品评论列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/reviews/pageForGoodsDetail")
    fun goodsComment(@Body body: String): Observable<JSONResult<GoodsCommentEntity>>

    /**
     * 商品规格
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/chooseGoods")
    fun chooseGoods(@Body body: String): Observable<JSONResult<GoodsAttrEntity>>

    /**
     * 商品分享信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/shareGoods")
    fun shareGoods(@Body body: String): Observable<JSONResult<GoodsShareEntity>>

    /**
     * 是否已收藏
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/goodsFavorite/isCollect")
    fun isCollect(@Body body: String): Observable<JSONResult<Boolean>>

    /**
     * 添加商品收藏
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/goodsFavorite/addFavorite")
    fun collectGoods(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 根据商品删除收藏
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/goodsFavorite/deleteByGoodsId")
    fun cancelCollect(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 获取商品收藏列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/goodsFavorite/appGoodsFavoritePage")
    fun collectList(@Body body: String): Observable<JSONResult<CollectListEntity>>

    /**
     * 商品收藏批量删除
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/goodsFavorite/batchDelete")
    fun collectDelete(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 溯源信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/order/traceability")
    fun traceSource(@Body body: String): Observable<JSONResult<List<GoodsSourceEntity>>>

    /**
     * 可申请控价的商品
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/goodsControl/appCanApplyPage")
    fun controlGoods(@Body body: String): Observable<JSONResult<ControlGoodsEntity>>

    /**
     * 控价详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/goodsControl/appControlDetails")
    fun controlGoodsDetail(@Body body: String): Observable<JSONResult<ControlGoodsEntity.Item>>

    /**
     * 申请控价
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/goodsControlApply/applyControl")
    fun controlRequest(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 微店上架
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/vStore/shelfOn")
    fun vShelfOn(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 微店下架
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/vStore/shelfOff")
    fun vShelfOff(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 微店推荐
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/vStore/recommend")
    fun vRecommend(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 微店取消推荐
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/vStore/recommendCancel")
    fun vRecommendCancel(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 批量改价
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/vStore/batchChangePrice")
    fun batchChangePrice(@Body body: String): Observable<JSONResult<ChangeEntity>>

    /**
     * 单品改价信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/vStore/singleChangeInfo")
    fun vSingleChangeInfo(@Body body: String): Observable<JSONResult<GoodsChangePriceEntity>>

    /**
     * 单品改价计算
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/vStore/singleChangeCalc")
    fun vSingleChangeCalc(@Body body: String): Observable<JSONResult<GoodsChangePriceEntity>>

    /**
     * 单品改价
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/vStore/singleChange")
    fun vSingleChange(@Body body: String): Observable<JSONResult<ChangeEntity>>

    /**
     * 一口价信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/vStore/fixChangeInfo")
    fun vFixChangeInfo(@Body body: String): Observable<JSONResult<GoodsChangePriceEntity>>

    /**
     * 一口价计算
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/vStore/fixChangeCalc")
    fun vFixChangeCalc(@Body body: String): Observable<JSONResult<GoodsChangePriceEntity>>

    /**
     * 一口价改价
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/vStore/fixChange")
    fun vFixChange(@Body body: String): Observable<JSONResult<ChangeEntity>>

    /**
     * 一键上架分类
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/vStore/shelf/category")
    fun shelfCategory(@Body body: String): Observable<JSONResult<List<ShelfCategoryEntity>>>

    /**
     * 一键上架贸易方式
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/vStore/shelf/goodsTrade")
    fun shelfForGoodsTrade(@Body body: String): Observable<JSONResult<List<ShelfTradeEntity>>>

    /**
     * 一键上架品牌
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/vStore/shelf/goodsBrand")
    fun shelfForGoodsBrand(@Body body: String): Observable<JSONResult<List<ShelfBrandEntity>>>

    /**
     * 一键上下架
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/vStore/shelf/upDown")
    fun shelfUpDown(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 一键上架记录
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/vStore/shelf/log")
    fun shelfLog(@Body body: String): Observable<JSONResult<AKeyHistoryEntity>>

    /**
     * 购物车列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/d2bShoppingCart/cartList")
    fun shopCarList(@Body body: String): Observable<JSONResult<ShopCarEntity>>

    /**
     * 添加商品到购物车
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/d2bShoppingCart/addShoppingCart")
    fun shopCarAdd(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 购物车商品修改
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/d2bShoppingCart/modifyShoppingCart")
    fun shopCarUpdate(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 删除购物车商品
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/d2bShoppingCart/deleteShoppingCart")
    fun shopCarDel(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 订单预览
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/preview")
    fun preOrder(@Body body: String): Observable<JSONResult<PreOrderEntity>>

    /**
     * 订单费用计算
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/d2b/order/d2bOrder/calcOrderFee")
    fun calcOrderFee(@Body body: String): Observable<JSONResult<CalcOrderFeeEntity>>

    /**
     * 提交订单
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/d2b/order/d2bOrder/createOrder")
    fun createOrder(@Body body: String): Observable<JSONResult<CreateOrderEntity>>

    /**
     * 下单可用活动
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/discount/availableActiveList")
    fun availableActiveList(@Body body: String): Observable<JSONResult<List<DiscountListEntity>>>

    /**
     * 下单可用优惠券
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/new/coupon/availableBonusList")
    fun availableBonusList(@Body body: String): Observable<JSONResult<AvailableBonusEntity>>

    /**
     * 选择优惠券
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/new/coupon/payCouponList2")
    fun payCouponList2(@Body body: String): Observable<JSONResult<CouponSelectEntity>>

    /**
     * 可选快递
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/d2b/order/d2bOrder/providerCode")
    fun providerCode(@Body body: String): Observable<JSONResult<List<CompanyEntity>>>

    /**
     * 支付信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/d2b/order/d2bOrder/paymentInfo")
    fun payWay(@Body body: String): Observable<JSONResult<PayWayEntity>>

    /**
     * 确认支付方式
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/d2b/order/d2bOrder/payConfirm")
    fun payConfirm(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 上传凭证
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/d2b/order/d2bOrder/uploadVoucher")
    fun uploadPayCert(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 实名认证列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/user/shopRealName/page")
    fun idCardList(@Body body: String): Observable<JSONResult<IdCardListEntity>>

    /**
     * 实名认证信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/user/shopRealName/getInfo")
    fun idCardInfo(@Body body: String): Observable<JSONResult<IdCardListEntity.IdCard>>

    /**
     * 新增实名认证
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/user/shopRealName/edit")
    fun idCardAdd(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 修改实名认证
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/user/shopRealName/edit")
    fun idCardModify(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 删除实名认证
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/user/shopRealName/delete")
    fun idCardDel(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 设置默认实名认证
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/user/shopRealName/setDefault")
    fun idCardDefault(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 获取地址列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/shopAddress/page")
    fun addressList(@Body body: String): Observable<JSONResult<AddressListEntity>>

    /**
     * 默认地址
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/shopAddress/getDefault")
    fun defaultAddress(@Body body: String): Observable<JSONResult<AddressListEntity.Item>>

    /**
     * 添加地址
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/shopAddress/edit")
    fun appendAddress(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 修改地址
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/shopAddress/edit")
    fun updateAddress(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 删除地址
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/shopAddress/delete")
    fun deleteAddress(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 设置默认地址
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/shopAddress/setDefault")
    fun addressSetDefault(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 进货订单列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/order/owner-page")
    fun orderList(@Body body: String): Observable<JSONResult<OrderListEntity>>

    /**
     * 微店订单列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/order/micro-store-page")
    fun vOrderList(@Body body: String): Observable<JSONResult<OrderListEntity>>

    /**
     * 订单详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/order/detail")
    fun orderDetail(@Body body: String): Observable<JSONResult<OrderDetailEntity>>

    /**
     * 取消订单
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/d2b/order/d2bOrder/orderCancel")
    fun orderCancel(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 确认收货
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/d2b/order/d2bOrder/confirmReceipt")
    fun orderConfirm(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 提交商品评论
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/memberOrder/orderGoodsReviews")
    fun orderComment(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 物流查询汇总列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/order-log/list")
    fun logisticsTotal(@Body body: String): Observable<JSONResult<List<LogisticsTotalEntity>>>

    /**
     * 物流查询详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/logistics/track-by-number")
    fun logisticsDetail(@Body body: String): Observable<JSONResult<List<LogisticsEntity.TrackingInfo>>>

    /**
     * 获取物流公司列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-system3rd/feign/link_doo/logistics/list_all_company")
    fun logisticsCompany(@Body body: String): Observable<JSONResult<List<CompanyEntity>>>

    /**
     * 进货订单售后列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/orderAfterSale/list")
    fun orderAfterSale(@Body body: String): Observable<JSONResult<AfterListEntity>>

    /**
     * 微店售后列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/orderAfterSale/list/smallShop")
    fun vOrderAfterSale(@Body body: String): Observable<JSONResult<AfterListEntity>>

    /**
     * 进货订单售后详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("/mmtv2-history/old/sys/orderAfterSale/detail")
    fun orderAfterDetail(@Body body: String): Observable<JSONResult<OrderAfterDetailEntity>>

    /**
     * 微店售后详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("/mmtv2-history/old/sys/orderAfterSale/detail/smallShop")
    fun orderAfterStoreDetail(@Body body: String): Observable<JSONResult<OrderAfterDetailEntity>>

    /**
     * 可售后商品列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/order/d2bOrderRefund/aftersalerelist")
    fun orderAfterRequest(@Body body: String): Observable<JSONResult<OrderAfterRequestEntity>>

    /**
     * 创建售后
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/order/d2bOrderRefund/createMaker")
    fun applyOrderAfter(@Body body: String): Observable<JSONResult<Any>>

    /**
     * 取消售后
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/order/d2bOrderRefund/cancel_order_refund")
    fun cancelOrderAfter(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 上传退货物流
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/order/d2bOrderRefund/return_logistics_upload")
    fun sendLogisticsInfo(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 我的优惠券
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/new/coupon/shopCouponPage")
    fun couponList(@Body body: String): Observable<JSONResult<CouponListEntity>>

    /**
     * 兑换优惠券
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/new/coupon/convertCoupon")
    fun couponGet(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 领取优惠券
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/new/coupon/shopRedeemCoupon")
    fun couponGetForGoods(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 商品详情优惠券
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/new/coupon/getCouponForDetail")
    fun couponForGoodsDetail(@Body body: String): Observable<JSONResult<List<GoodsCouponEntity>>>

    /**
     * 优惠券领取记录
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/new/coupon/convertList")
    fun couponConvertList(@Body body: String): Observable<JSONResult<CouponConvertEntity>>

    /**
     * 微店优惠券列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/vStore/coupon/page")
    fun couponManagerList(@Body body: String): Observable<JSONResult<CouponManagerEntity>>

    /**
     * 新增优惠券
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/vStore/coupon/save")
    fun couponAppend(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 优惠券详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/vStore/coupon/detail")
    fun couponDetail(@Body body: String): Observable<JSONResult<CouponDetailEntity>>

    /**
     * 优惠券商品
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/vStore/coupon/goods")
    fun couponDetailGoods(@Body body: String): Observable<JSONResult<DetailGoodsEntity>>

    /**
     * 启用优惠券
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/vStore/coupon/start")
    fun couponStart(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 停用优惠券
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/vStore/coupon/stop")
    fun couponStop(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 限时折扣列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/vStore/discount/page")
    fun discountList(@Body body: String): Observable<JSONResult<DiscountEntity>>

    /**
     * 新增限时折扣
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/vStore/discount/save")
    fun discountSave(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 限时折扣详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/vStore/discount/detail")
    fun discountDetail(@Body body: String): Observable<JSONResult<DiscountDetailEntity>>

    /**
     * 限时折扣商品
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/vStore/discount/goods")
    fun discountDetailGoods(@Body body: String): Observable<JSONResult<DetailGoodsEntity>>

    /**
     * 启用限时折扣
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/vStore/discount/start")
    fun discountStart(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 停用限时折扣
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/vStore/discount/stop")
    fun discountStop(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 直播列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/live/liveList")
    fun liveList(@Body body: String): Observable<JSONResult<LiveListEntity>>

    /**
     * 已报名直播列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/live/liveApplyList")
    fun liveApplyList(@Body body: String): Observable<JSONResult<LiveListEntity>>

    /**
     * 直播详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/live/liveDetail")
    fun liveDetail(@Body body: String): Observable<JSONResult<LiveDetailEntity>>

    /**
     * 报名直播
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/live/liveApply")
    fun liveApply(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 取消报名直播
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/live/liveCancel")
    fun liveCancel(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 获取门店信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/info")
    fun storeInfo(@Body body: String): Observable<JSONResult<StoreInfoEntity>>

    /**
     * 订单统计数量
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/d2b/order/d2bOrder/orderCountStatus")
    fun storeOrderCount(@Body body: String): Observable<JSONResult<OrderCountEntity>>

    /**
     * 修改门店名称
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/updateStoreName")
    fun updateStoreName(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 门店建档信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/createStoreInfo")
    fun createStoreInfo(@Body body: String): Observable<JSONResult<CreateStoreInfoEntity>>

    /**
     * 提交门店建档
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/addCreateStoreInfo")
    fun addCreateStoreInfo(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 微店信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/vStore/info")
    fun vInfo(@Body body: String): Observable<JSONResult<VdianInfoEntity>>

    /**
     * 微店今日数据
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/vStore/todayInfo")
    fun vTodayInfo(@Body body: String): Observable<JSONResult<TodayOrderEntity>>

    /**
     * 修改微店信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/vStore/updateInfo")
    fun vUpdateInfo(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 客户统计
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/vStore/userCount")
    fun vUserCount(@Body body: String): Observable<JSONResult<ClientCountEntity>>

    /**
     * 客户列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/vStore/userList")
    fun vUserList(@Body body: String): Observable<JSONResult<ClientListEntity>>

    /**
     * 员工列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/employee/page_list")
    fun staffList(@Body body: String): Observable<JSONResult<StaffListEntity>>

    /**
     * 新增员工
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/employee/save")
    fun appendStaff(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 修改员工
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/employee/save")
    fun updateStaff(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 员工启用停用
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/employee/updateStatus")
    fun updateStaffStatus(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 账户概览
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/account/overview")
    fun earningInfo(@Body body: String): Observable<JSONResult<EarningsEntity>>

    /**
     * 收益流水明细
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/account/flow_list")
    fun earningFlowList(@Body body: String): Observable<JSONResult<EarningsDetailEntity>>

    /**
     * 提现记录
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/account/withdraw_list")
    fun earningHistory(@Body body: String): Observable<JSONResult<EarningsHistoryEntity>>

    /**
     * 未入账收益
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/account/unrecorded_earning_list")
    fun earningUnRecord(@Body body: String): Observable<JSONResult<EarningsToEntity>>

    /**
     * 申请提现
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/account/apply_withdraw")
    fun earningWithdraw(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 收款账号信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/bank/info")
    fun bankInfo(@Body body: String): Observable<JSONResult<BankInfoEntity>>

    /**
     * 新增收款账号
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/bank/add")
    fun addBankInfo(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 修改收款账号
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/bank/update")
    fun updateBankInfo(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 消息列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/sysMessage/appMsgPage")
    fun notifyList(@Body body: String): Observable<JSONResult<NotifyListEntity>>

    /**
     * 消息详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/sysMessage/getInfo")
    fun notifyInfo(@Body body: String): Observable<JSONResult<NotifyListEntity.Item>>

    /**
     * 删除消息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/sysMessage/delete")
    fun notifyDelete(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 全部已读
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/sysMessage/readAll")
    fun messageRead(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 意见反馈
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/feedback/save")
    fun feedback(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 微店二维码图片
     **/
    @GET("mmtv2-user/vStore/storeQRCode")
    fun getStoreQRCode(): Call<ResponseBody>

    /**
     * 商品二维码图片
     **/
    @Headers("Content-Type: application/json")
    @POST("mmtv2-goods/vStore/goodsQRCode")
    fun getGoodsQRCode(@Body body: String): Call<ResponseBody>

    /**
     * 直播分享海报图片
     **/
    @Headers("Content-Type: application/json")
    @POST("mmtv2-activity/live/sharePosterImg")
    fun sharePosterImg(@Body body: String): Call<ResponseBody>
}
