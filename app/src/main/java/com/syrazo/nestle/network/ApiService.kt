/*
 * Declares the app's HTTP endpoints for Retrofit, each as a method that becomes one POST request
 * to the user, goods, order, activity, misc, third-party or history services. Every method except
 * the two upload methods takes one String the caller has already built as JSON. It sends that
 * String with JSON Content-Type and Accept headers, to a path resolved against the base URL of the
 * Retrofit instance. Each call returns an rx.Observable of JSONResult, so that instance needs an
 * RxJava 1 call adapter. The type argument names the entity the payload is parsed into, and Void
 * means the caller reads only the wrapper. The uploads send either one multipart part, or a
 * streamed body plus name and size headers.
 */
package com.syrazo.nestle.network

import com.syrazo.nestle.entity.AccountInfoEntity
import com.syrazo.nestle.entity.AccountListEntity
import com.syrazo.nestle.entity.AddressIdentifyEntity
import com.syrazo.nestle.entity.AddressListEntity
import com.syrazo.nestle.entity.AfterInfoEntity
import com.syrazo.nestle.entity.AfterListEntity
import com.syrazo.nestle.entity.AfterPreOrderEntity
import com.syrazo.nestle.entity.AgreementListEntity
import com.syrazo.nestle.entity.AgreementUpdateEntity
import com.syrazo.nestle.entity.AppAfterInfoEntity
import com.syrazo.nestle.entity.AppAfterListEntity
import com.syrazo.nestle.entity.AppOrderInfoEntity
import com.syrazo.nestle.entity.AreaAllEntity
import com.syrazo.nestle.entity.AreaEntity
import com.syrazo.nestle.entity.ArticleEntity
import com.syrazo.nestle.entity.ArticleMaterialEntity
import com.syrazo.nestle.entity.ArticleMsgEntity
import com.syrazo.nestle.entity.AuthListEntity
import com.syrazo.nestle.entity.BankListEntity
import com.syrazo.nestle.entity.BrandEntity
import com.syrazo.nestle.entity.ControlGoodsEntity
import com.syrazo.nestle.entity.ControlHistoryEntity
import com.syrazo.nestle.entity.CouponListEntity
import com.syrazo.nestle.entity.CreateOrderEntity
import com.syrazo.nestle.entity.DigitalHumanEntity
import com.syrazo.nestle.entity.DigitalMaterialEntity
import com.syrazo.nestle.entity.DigitalVideoEntity
import com.syrazo.nestle.entity.DigitalVideoReadmeEntity
import com.syrazo.nestle.entity.EarningsInfoEntity
import com.syrazo.nestle.entity.EmployeeInfoEntity
import com.syrazo.nestle.entity.EmployeeListEntity
import com.syrazo.nestle.entity.GiftUnGetEntity
import com.syrazo.nestle.entity.GiftWriteEntity
import com.syrazo.nestle.entity.GiftWriteInfoEntity
import com.syrazo.nestle.entity.GiftingListEntity
import com.syrazo.nestle.entity.GoodsCategoryEntity
import com.syrazo.nestle.entity.GoodsCollectEntity
import com.syrazo.nestle.entity.GoodsCommentListEntity
import com.syrazo.nestle.entity.GoodsControlInfoEntity
import com.syrazo.nestle.entity.GoodsControlRuleEntity
import com.syrazo.nestle.entity.GoodsCouponEntity
import com.syrazo.nestle.entity.GoodsInfoEntity
import com.syrazo.nestle.entity.GoodsKeyEntity
import com.syrazo.nestle.entity.GoodsLabelEntity
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.entity.GoodsMallGroupEntity
import com.syrazo.nestle.entity.GoodsMallGroupInfoEntity
import com.syrazo.nestle.entity.GoodsRebateEntity
import com.syrazo.nestle.entity.GoodsSourceEntity
import com.syrazo.nestle.entity.GroupGoodsEntity
import com.syrazo.nestle.entity.GroupGoodsInfoEntity
import com.syrazo.nestle.entity.HomeEntity
import com.syrazo.nestle.entity.HomeZoneEntity
import com.syrazo.nestle.entity.IdEntity
import com.syrazo.nestle.entity.InvoiceInfoEntity
import com.syrazo.nestle.entity.LevelEntity
import com.syrazo.nestle.entity.LevelListEntity
import com.syrazo.nestle.entity.LinkListEntity
import com.syrazo.nestle.entity.LoginEntity
import com.syrazo.nestle.entity.LogisticsCompanyEntity
import com.syrazo.nestle.entity.LogisticsEntity
import com.syrazo.nestle.entity.MaterialBrandEntity
import com.syrazo.nestle.entity.MaterialCategoryEntity
import com.syrazo.nestle.entity.MaterialListEntity
import com.syrazo.nestle.entity.MaterialQRCodeEntity
import com.syrazo.nestle.entity.MsgListEntity
import com.syrazo.nestle.entity.OCREntity
import com.syrazo.nestle.entity.OperatorAgreementEntity
import com.syrazo.nestle.entity.OrderInfoEntity
import com.syrazo.nestle.entity.OrderListEntity
import com.syrazo.nestle.entity.OrderPreviewEntity
import com.syrazo.nestle.entity.OrderStatusCountEntity
import com.syrazo.nestle.entity.OutBoundAddEntity
import com.syrazo.nestle.entity.OutBoundExistEntity
import com.syrazo.nestle.entity.OutBoundRuleEntity
import com.syrazo.nestle.entity.OutboundGiftEntity
import com.syrazo.nestle.entity.OutboundHistoryEntity
import com.syrazo.nestle.entity.OutboundInfoEntity
import com.syrazo.nestle.entity.OutboundStaffEntity
import com.syrazo.nestle.entity.OutboundUserEntity
import com.syrazo.nestle.entity.PackageGiftEntity
import com.syrazo.nestle.entity.PayInfoEntity
import com.syrazo.nestle.entity.PayPreviewEntity
import com.syrazo.nestle.entity.PayStatusEntity
import com.syrazo.nestle.entity.PriceChangeHistoryEntity
import com.syrazo.nestle.entity.PurchaseCheckHistoryEntity
import com.syrazo.nestle.entity.PurchaseDataEntity
import com.syrazo.nestle.entity.PurchaseGoodsEntity
import com.syrazo.nestle.entity.PurchaseOrderEntity
import com.syrazo.nestle.entity.QuickBankListEntity
import com.syrazo.nestle.entity.RebaseInfoEntity
import com.syrazo.nestle.entity.RebaseListEntity
import com.syrazo.nestle.entity.RegisterInfoEntity
import com.syrazo.nestle.entity.RuleInfoEntity
import com.syrazo.nestle.entity.SalesInfoEntity
import com.syrazo.nestle.entity.SalesOrderEntity
import com.syrazo.nestle.entity.ShopCarListEntity
import com.syrazo.nestle.entity.ShopWriteHistoryEntity
import com.syrazo.nestle.entity.SignVideoEntity
import com.syrazo.nestle.entity.StaffInfoEntity
import com.syrazo.nestle.entity.StaffListEntity
import com.syrazo.nestle.entity.StaffResetEntity
import com.syrazo.nestle.entity.StaffSalesEntity
import com.syrazo.nestle.entity.StoreHelpEntity
import com.syrazo.nestle.entity.StoreHelpResultEntity
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.entity.StoreListEntity
import com.syrazo.nestle.entity.StoreSalesEntity
import com.syrazo.nestle.entity.StudyInfoEntity
import com.syrazo.nestle.entity.StudyRankEntity
import com.syrazo.nestle.entity.StudyStaffEntity
import com.syrazo.nestle.entity.SystemConfigEntity
import com.syrazo.nestle.entity.TaskInfoEntity
import com.syrazo.nestle.entity.TaskListEntity
import com.syrazo.nestle.entity.TopicInfoEntity
import com.syrazo.nestle.entity.TopicListEntity
import com.syrazo.nestle.entity.TopicRankEntity
import com.syrazo.nestle.entity.TopicStoreInfoEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.entity.VersionEntity
import com.syrazo.nestle.entity.VoiceConfigEntity
import com.syrazo.nestle.entity.VoiceFinishEntity
import com.syrazo.nestle.entity.VoiceRecordEntity
import com.syrazo.nestle.entity.VoiceReplyHelpEntity
import com.syrazo.nestle.entity.WithdrawHistoryEntity
import com.syrazo.nestle.entity.WithdrawOrderEntity
import com.syrazo.nestle.entity.WithdrawOrderInfoEntity
import com.syrazo.nestle.entity.WithdrawPreviewEntity
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.entity.WxStoreEntity
import com.syrazo.nestle.entity.old.EarningsDetailEntity
import com.syrazo.nestle.entity.old.LogisticsTotalEntity
import com.syrazo.nestle.entity.old.OldAccountListEntity
import com.syrazo.nestle.entity.old.OldAfterListEntity
import com.syrazo.nestle.entity.old.OldEarningsEntity
import com.syrazo.nestle.entity.old.OldEarningsToEntity
import com.syrazo.nestle.entity.old.OldGoodsSourceEntity
import com.syrazo.nestle.entity.old.OldLogisticsEntity
import com.syrazo.nestle.entity.old.OldMoneyHistoryEntity
import com.syrazo.nestle.entity.old.OldOrderAfterDetailEntity
import com.syrazo.nestle.entity.old.OldOrderDetailEntity
import com.syrazo.nestle.entity.old.OldOrderListEntity

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import rx.Observable

/**
 * 接口
 */
interface ApiService {

    /**
     * 检查版本更新
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/misc/appVersion/newest/detail")
    fun checkVersion(@Body body: String): Observable<JSONResult<VersionEntity>>


    /**
     * 统计
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/misc/appVersion/app_version_statistics")
    fun statistics(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 获取协议最新版本
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/agreement/checkAgreementUpdate")
    fun checkAgreementUpdate(@Body body: String): Observable<JSONResult<MutableList<AgreementUpdateEntity>>>

    /**
     * 登录
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/account/loginShop")
    fun login(@Body body: String): Observable<JSONResult<LoginEntity>>

    /**
     * 退出登录
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/account/logout")
    fun logout(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 短信验证码重置密码
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/account/phoneSmsResetPwdForApp")
    fun resetPwd(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 更新会员数或奶粉数量
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/update/memberOrMilkCount")
    fun updateMemberOrMilkCount(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 检测注册码
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/invite_code_check")
    fun checkRegisterCode(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 校验短信验证码
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/checkSmsCode")
    fun checkAuthCode(@Body body: String): Observable<JSONResult<RegisterInfoEntity>>

    /**
     * 发送短信验证码
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/account/sendSmsCode")
    fun sendSms(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 注册信息接口
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/register_info")
    fun registerInfo(@Body body: String): Observable<JSONResult<RegisterInfoEntity>>

    /**
     * 经营者协议签署
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/agreement/sign")
    fun signOperatorAgreement(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 重新签署协议
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/agreement/redoSignUpAgreement")
    fun signAgreement(@Body body: String): Observable<JSONResult<Void>>


    /**
     * 获取经营者协议列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/agreement/getOperatorAgreementList")
    fun getOperatorAgreementList(@Body body: String): Observable<JSONResult<MutableList<OperatorAgreementEntity>>>

    /**
     * 获取协议列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/agreement/getList")
    fun getProtocolList(@Body body: String): Observable<JSONResult<MutableList<AgreementListEntity>>>

    /**
     * 注册
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/register")
    fun register(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 营业执照识别
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/licenseOcrIdentify")
    fun ocr(@Body body: String): Observable<JSONResult<OCREntity>>

    /**
     * 获取等级信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/rate_info")
    fun levelInfo(@Body body: String): Observable<JSONResult<LevelEntity>>

    /**
     * 获取门店信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/info")
    fun storeInfo(@Body body: String): Observable<JSONResult<StoreInfoEntity>>

    /**
     * 获取系统配置
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/systemConfig/getSystemConfig")
    fun systemConfig(@Body body: String): Observable<JSONResult<SystemConfigEntity>>

    /**
     * 获取注册进来的广告
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/advert/getRegAdv")
    fun registerAdv(@Body body: String): Observable<JSONResult<HomeEntity.BannerAdvert>>

    /**
     * 获取轮播图
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/advert/appletActivityAdvList")
    fun activeList(@Body body: String): Observable<JSONResult<MutableList<HomeEntity.BannerAdvert>>>

    /**
     * 获取轮播图
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/advert/appletAppMallAdvList")
    fun goodsAdv(@Body body: String): Observable<JSONResult<MutableList<HomeEntity.BannerAdvert>>>

    /**
     * 获取首页聚合数据
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/fore/home/aggregation")
    fun home(@Body body: String): Observable<JSONResult<HomeEntity>>

    /**
     * 获取专区列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/getMarketZoneList")
    fun zoneList(@Body body: String): Observable<JSONResult<MutableList<HomeZoneEntity>>>

    /**
     * 首页是否展示优惠券
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/new/coupon/haveCanUseCoupon")
    fun isHomeShowCoupon(@Body body: String): Observable<JSONResult<String>>

    /**
     * 获取商城集团列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/getMallGroupList")
    fun getMallGroupList(@Body body: String): Observable<JSONResult<MutableList<GoodsMallGroupEntity>>>

    /**
     * 获取商城集团信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/getMallGroup")
    fun getMallGroupInfo(@Body body: String): Observable<JSONResult<GoodsMallGroupInfoEntity>>

    /**
     * 获取商品分类
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/getAppCategoryList")
    fun goodsCategory(@Body body: String): Observable<JSONResult<MutableList<GoodsCategoryEntity>>>

    /**
     * 根据区域code 获取区域列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/area/getAreaByPCode")
    fun area(@Body body: String): Observable<JSONResult<MutableList<AreaEntity>>>

    /**
     * 获取省市区的列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/area/tree")
    fun areaAll(@Body body: String): Observable<JSONResult<MutableList<AreaAllEntity>>>

    /**
     * 地址识别
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/area/address/parse")
    fun identifyAddress(@Body body: String): Observable<JSONResult<AddressIdentifyEntity>>

    /**
     * 获取地址列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/shopAddress/page")
    fun addressList(@Body body: String): Observable<JSONResult<AddressListEntity>>

    /**
     * 获取地址信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/shopAddress/getInfo")
    fun addressInfo(@Body body: String): Observable<JSONResult<AddressListEntity.Item>>

    /**
     * 设置默认地址
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/shopAddress/setDefault")
    fun addressDefault(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 删除地址
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/shopAddress/delete")
    fun addressDel(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 添加地址
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/shopAddress/edit")
    fun addressAdd(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 获取微信二维码所需要的内容
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/shop/getShopShareInfo")
    fun wxStoreQRCode(@Body body: String): Observable<JSONResult<WxStoreEntity>>

    /**
     * 获取会员信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/user/member/getInfo")
    fun memberInfo(@Body body: String): Observable<JSONResult<OutboundUserEntity>>

    /**
     * 获取可选门店列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/shop/getShopListForSelect")
    fun storeList(@Body body: String): Observable<JSONResult<MutableList<StoreListEntity>>>

    /**
     * 获取门店员工列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/shop/scanCode/outbound/getShopEmployeeList")
    fun outboundStaff(@Body body: String): Observable<JSONResult<MutableList<OutboundStaffEntity>>>

    /**
     * 获取会员详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/shop/scanCode/outbound/getMemberDetails")
    fun outboundUser(@Body body: String): Observable<JSONResult<OutboundUserEntity>>

    /**
     * 获取扫码出库详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/shop/scanCode/outbound/appDetail")
    fun outboundInfo(@Body body: String): Observable<JSONResult<OutboundInfoEntity>>

    /**
     * 获取扫码规则
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/scan/code/reward/getShopScanCodeReward")
    fun outBoundRule(@Body body: String): Observable<JSONResult<OutBoundRuleEntity>>

    /**
     * 获取商品分享信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/retailGoods/getAppSkuShareInfo")
    fun wxGoodsQRCode(@Body body: String): Observable<JSONResult<WxGoodsEntity>>

    /**
     * 获取商品分享信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/getAppGoodsShareInfo")
    fun wxGoodsQRCode2(@Body body: String): Observable<JSONResult<WxGoodsEntity>>

    /**
     * 获取微信二维码所需要的内容
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/article/getShareQrCode")
    fun wxmaterialQRCode(@Body body: String): Observable<JSONResult<MaterialQRCodeEntity>>

    /**
     * 查询是否有资格报名
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/shop/qualifiedToSignUp")
    fun displayCheckSubmit(@Body body: String): Observable<JSONResult<Boolean>>

    /**
     * 门店活动奖励明细
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/shop/fore/myDisplayActivityRewardRebateList")
    fun taskRebaseList(@Body body: String): Observable<JSONResult<MutableList<RebaseListEntity>>>

    /**
     * 门店活动奖励详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/shop/fore/myDisplayActivityRewardRebateDetail")
    fun taskRebaseInfo(@Body body: String): Observable<JSONResult<RebaseInfoEntity>>

    /**
     * 签约申请提交
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/display/fore/applicationSubmit")
    fun applicationSubmit(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 获取下载加密信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/user/courseLearning/getEncryptData")
    fun getEncryptData(@Body body: String): Observable<JSONResult<String>>

    /**
     * 获取套餐活动列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/bundle/appBundleRulePage")
    fun groupGoods(@Body body: String): Observable<JSONResult<GroupGoodsEntity>>

    /**
     * 套餐活动详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/bundle/appBundleRuleDetail")
    fun groupGoodsInfo(@Body body: String): Observable<JSONResult<GroupGoodsInfoEntity>>

    /**
     * 套餐活动报名提交
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/d2bShopPackageActSign/edit")
    fun groupGoodsProSign(@Body body: String): Observable<JSONResult<IdEntity>>
    
    /**
     * 是否需要签署视频授权协议
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/ai/needSignVideoAgreement")
    fun needSignVideoAgreement(@Body body: String): Observable<JSONResult<SignVideoEntity>>


    /**
     * 注销账号
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/leave_from_platform")
    fun logoff(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 签署视频授权协议
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/ai/signVideoAgreement")
    fun signVideoAgreement(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 获取数字人列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/ai/modelList")
    fun digitalList(@Body body: String): Observable<JSONResult<MutableList<DigitalHumanEntity>>>

    /**
     * 创建数字人
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/ai/modelCreate")
    fun digitalCreate(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 删除数字人
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/ai/modelDel")
    fun digitalDelete(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 数字人视频列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/ai/modelVideoPaged")
    fun digitalHistory(@Body body: String): Observable<JSONResult<DigitalVideoEntity>>

    /**
     * 数字人视频说明
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/ai/modelVideoReadme")
    fun digitalReadMe(@Body body: String): Observable<JSONResult<DigitalVideoReadmeEntity>>
    
    /**
     * 创建素材
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/ai/modelVideoCreate")
    fun digitalMaterialCreate(@Body body: String): Observable<JSONResult<Void>>
    
    /**
     * 素材列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/ai/modelVideoByRouterPaged")
    fun digitalMaterialList(@Body body: String): Observable<JSONResult<DigitalMaterialEntity>>
    
    /**
     * 删除素材
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/ai/modelVideoDelByRouter")
    fun digitalMaterialDelete(@Body body: String): Observable<JSONResult<Void>>
    
    /**
     * 获取用户商品品牌
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/getAppBrandList")
    fun brandList(@Body body: String): Observable<JSONResult<MutableList<BrandEntity>>>

    /**
     * 获取数据统计
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/data_statistics")
    fun storeSales(@Body body: String): Observable<JSONResult<StoreSalesEntity>>

    /**
     * 获取等级列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/user/level/getSetLevelList")
    fun levelList(@Body body: String): Observable<JSONResult<MutableList<LevelListEntity>>>

    /**
     * 提交商品评论
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/memberOrder/orderGoodsReviews")
    fun submitComment(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 物流
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/memberOrder/logistics_trace_info")
    fun logistics(@Body body: String): Observable<JSONResult<LogisticsEntity>>

    /**
     * 物流轨迹列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/d2b/order/d2bOrder/logisticsRraceInfo")
    fun logisticsList(@Body body: String): Observable<JSONResult<MutableList<LogisticsEntity>>>

    /**
     * 获取物流公司列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-system3rd/feign/link_doo/logistics/list_all_company")
    fun logisticsCompany(@Body body: String): Observable<JSONResult<MutableList<LogisticsCompanyEntity>>>

    /**
     * 订单统计数量
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/d2b/order/d2bOrder/orderCountStatus")
    fun orderStatusCount(@Body body: String): Observable<JSONResult<MutableList<OrderStatusCountEntity>>>

    /**
     * 订单列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/memberOrder/orderPage")
    fun orderList(@Body body: String): Observable<JSONResult<OrderListEntity>>


    /**
     * 获取订单信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/memberOrder/orderInfo")
    fun orderInfo(@Body body: String): Observable<JSONResult<OrderInfoEntity>>

    /**
     * 取消订单
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/memberOrder/orderCancel")
    fun orderCancel(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 支付信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/d2b/order/d2bOrder/paymentInfo")
    fun payInfo(@Body body: String): Observable<JSONResult<PayInfoEntity>>

    /**
     * 支付结果
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/d2b/order/d2bOrder/paymentResult")
    fun payResult(@Body body: String): Observable<JSONResult<PayStatusEntity>>

    /**
     * 创建订单
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/memberOrder/orderCreate")
    fun orderShareCreate(@Body body: String): Observable<JSONResult<CreateOrderEntity>>

    /**
     * 提交订单
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/d2b/order/d2bOrder/createOrder")
    fun orderCreate(@Body body: String): Observable<JSONResult<CreateOrderEntity>>

    /**
     * 订单支付信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/d2b/order/d2bOrder/getPayBeforeInfo")
    fun payPreview(@Body body: String): Observable<JSONResult<PayPreviewEntity>>

    /**
     * Fetches a page of the store's coupons and parses it into CouponListEntity. couponShareUse
     * parses its order-coupon page into the same type, and couponGet and couponShareGet return
     * bare lists of CouponListEntity.Item. A change to that entity or its Item therefore alters
     * parsing for all four calls. The paging and filter fields live only in the JSON string the
     * caller passes in, so this interface cannot check them.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/new/coupon/shopCouponPage")
    fun couponUse(@Body body: String): Observable<JSONResult<CouponListEntity>>

    /**
     * 共享优惠券
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/new/coupon/shopOrderWaitCouponList")
    fun couponShareGet(@Body body: String): Observable<JSONResult<MutableList<CouponListEntity.Item>>>

    /**
     * 订单优惠券列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/new/coupon/shopOrderCouponPage")
    fun couponShareUse(@Body body: String): Observable<JSONResult<CouponListEntity>>

    /**
     * 订单预览
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/preview")
    fun orderPreview(@Body body: String): Observable<JSONResult<OrderPreviewEntity>>

    /**
     * 上传文件
     **/
    @Multipart
    @POST("mmtv2-system3rd/file/fileUpload")
    fun uploadFile(@Part file: MultipartBody.Part): Observable<JSONResult<UploadEntity>>

    /**
     * 使用OkHttp的自定义RequestBody替代Retrofit的@Multipart与@Part注解
     **/
    @POST("mmtv2-system3rd/file/streamUpload")
    fun uploadStreamFile(
            @Header("X-File-Name") fileName: String,
            @Header("X-File-Size") fileSize: Long,
            @Body file: StreamingRequestBody
    ): Observable<JSONResult<UploadEntity>>

    /**
     * 上传头像
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/logo_update")
    fun updateLogo(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 更新昵称
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/setShopNickName")
    fun updateNickName(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 更换登录手机号
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/changeLoginUserName")
    fun bindPhone(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 校验短信验证码
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/account/checkSmsCode")
    fun checkOffCode(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 获取连锁列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/chain/getList")
    fun linkList(@Body body: String): Observable<JSONResult<MutableList<LinkListEntity>>>

    /**
     * Lists the store's real-name records as one AuthListEntity, read from the page endpoint of
     * the same resource that userAuthAppend and userAuthDel change. Those two calls return Void,
     * so neither gives back the saved or removed record. A screen that shows this list has to call
     * this method again after either one succeeds to see the change.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/user/shopRealName/page")
    fun userAuthList(@Body body: String): Observable<JSONResult<AuthListEntity>>

    /**
     * Posts one real-name record to the edit endpoint of the same resource that userAuthList
     * reads, whether the record is new or changed. The reply is typed Void, so only the JSONResult
     * wrapper says whether the save worked. Any id the server gives a new record only shows up
     * through a later userAuthList call.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/user/shopRealName/edit")
    fun userAuthAppend(@Body body: String): Observable<JSONResult<Void>>

    /**
     * Deletes a real-name record through the delete endpoint shared with userAuthList and
     * userAuthAppend. Which record goes is decided only by the JSON body the caller builds. The
     * Void result carries nothing beyond success or failure in the wrapper, so a list already on
     * screen stays stale until it is fetched again.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/user/shopRealName/delete")
    fun userAuthDel(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 素材分类列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/articleCategory/getMaterialCategoryList")
    fun materialCategory(@Body body: String): Observable<JSONResult<MutableList<MaterialCategoryEntity>>>

    /**
     * 品牌列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/article/getMaterialArticleBrandList")
    fun getMaterialArticleBrandList(@Body body: String): Observable<JSONResult<MutableList<MaterialBrandEntity>>>


    /**
     * 素材列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/article/getMaterialArticleList")
    fun materialList(@Body body: String): Observable<JSONResult<MaterialListEntity>>

    /**
     * 消息列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/sysMessage/appMsgPage")
    fun articleList(@Body body: String): Observable<JSONResult<MsgListEntity>>

    /**
     * Reads the details of one material advert from the misc service and parses them into
     * ArticleMaterialEntity. This endpoint lives under materialAdvert. materialList and the
     * material QR code call use the article endpoints instead, so the id this call needs is not
     * the same kind of key as the items those calls return, unless the server says otherwise.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/materialAdvert/getInfo")
    fun articleMaterialInfo(@Body body: String): Observable<JSONResult<ArticleMaterialEntity>>

    /**
     * Reads one document from the misc service's agreement endpoint, not an article endpoint. It
     * is therefore the detail call for the agreement family that getProtocolList and
     * getOperatorAgreementList list from. Its reply is parsed into ArticleEntity, so fields added
     * to agreement details on the server only appear here once that entity declares them.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/agreement/getInfo")
    fun articleInfo(@Body body: String): Observable<JSONResult<ArticleEntity>>

    /**
     * Reads one system message in full from the misc service's sysMessage endpoint and parses it
     * into ArticleMsgEntity. It is the detail call behind articleList, which pages the same
     * sysMessage resource into MsgListEntity. An id taken from an item of that list is what the
     * body of this call identifies.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/sysMessage/getInfo")
    fun articleMsgInfo(@Body body: String): Observable<JSONResult<ArticleMsgEntity>>

    /**
     * Tells the misc service's article endpoint that a material was downloaded, so the server can
     * raise its download count. The Void result means no new count comes back. A count shown on
     * screen only changes if the caller updates it itself or reloads the list through
     * materialList, which reads from the same article endpoints.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/article/downLoadArticle")
    fun addDownloadCount(@Body body: String): Observable<JSONResult<Void>>

    /**
     * Tells the misc service's article endpoint that a material was shared, the sharing
     * counterpart of addDownloadCount. Both calls return Void and change only server-side
     * counters. A failure shows up only in the JSONResult wrapper, and the caller must decide
     * whether a failed count should stop or delay the share itself.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/article/shareArticle")
    fun addShareCount(@Body body: String): Observable<JSONResult<Void>>


    /**
     * 可报名活动详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/display/fore/applicableDisplayActivityInfo")
    fun applicableDisplayActivityInfo(@Body body: String): Observable<JSONResult<TaskInfoEntity>>

    /**
     * 可报名活动列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/display/fore/applicablePagedActivity")
    fun applicablePagedActivity(@Body body: String): Observable<JSONResult<TaskListEntity>>

    /**
     * 签约申请页面提交
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/display/fore/signBeforeApplicationSubmit")
    fun signBeforeApplicationSubmit(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 新增扫码出库
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/shop/scanCode/outbound/create")
    fun outboundAdd(@Body body: String): Observable<JSONResult<OutBoundAddEntity>>

    /**
     * 出库记录列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/shop/scanCode/outbound/appPage")
    fun outboundHistory(@Body body: String): Observable<JSONResult<OutboundHistoryEntity>>

    /**
     * 奖励规则详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/scan/code/reward/getRewardRuleDetail")
    fun ruleInfo(@Body body: String): Observable<JSONResult<RuleInfoEntity>>

    /**
     * 收入明细
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/account/income_detail")
    fun earningsInfo(@Body body: String): Observable<JSONResult<EarningsInfoEntity>>

    /**
     * 确认信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/advertNoticeConfirm/confirmNotice")
    fun confirmNotice(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 收益订单列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/account/earning_order_pages")
    fun withdrawOrder(@Body body: String): Observable<JSONResult<WithdrawOrderEntity>>

    /**
     * 订单汇总
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/account/apply_orders")
    fun withdrawOrderInfo2(@Body body: String): Observable<JSONResult<WithdrawOrderInfoEntity>>

    /**
     * 提现预览订单汇总
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/account/apply_preview_orders")
    fun withdrawOrderInfo(@Body body: String): Observable<JSONResult<WithdrawOrderInfoEntity>>

    /**
     * 查询出库码是否存在
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/shop/scanCode/outbound/isExistCode")
    fun outboundCodeExist(@Body body: String): Observable<JSONResult<OutBoundExistEntity>>


    /**
     * 获取可参与的扫码奖励活动
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/scan/code/reward/getHaveActivity")
    fun outboundGiftList(@Body body: String): Observable<JSONResult<MutableList<OutboundGiftEntity>>>

    /**
     * 提交签约申请图片
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/display/fore/applicationImgSubmit")
    fun applicationImgSubmit(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 提现记录
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/account/apply_pages")
    fun withdrawHistory(@Body body: String): Observable<JSONResult<WithdrawHistoryEntity>>

    /**
     * 提现提交
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/account/apply")
    fun withdraw(@Body body: String): Observable<JSONResult<String>>

    /**
     * 提现预览
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/account/apply_preview")
    fun withPreview(@Body body: String): Observable<JSONResult<WithdrawPreviewEntity>>

    /**
     * 银行卡列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/account/bank_card_list")
    fun accountList(@Body body: String): Observable<JSONResult<MutableList<AccountListEntity>>>

    /**
     * 银行卡详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/account/bank_card_info")
    fun accountInfo(@Body body: String): Observable<JSONResult<AccountInfoEntity>>

    /**
     * 银行卡保存
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/account/bank_card_save")
    fun accountEdit(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 银行卡删除
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/account/bank_card_delete")
    fun accountDel(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 进货商品统计
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/d2b/order/d2bOrder/stock/goods/statistics")
    fun purchaseOrder(@Body body: String): Observable<JSONResult<PurchaseOrderEntity>>


    /**
     * 门店商品进货数据
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/data/shopGoodsAppDetail")
    fun purchaseData(@Body body: String): Observable<JSONResult<PurchaseDataEntity>>

    /**
     * 库存核验记录
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/d2bSkuVerifyStock/checkInventoryRecord")
    fun purchaseCheckHistory(@Body body: String): Observable<JSONResult<PurchaseCheckHistoryEntity>>

    /**
     * 门店商品列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/d2bSkuVerifyStock/shopSkuList")
    fun purchaseGoods(@Body body: String): Observable<JSONResult<MutableList<PurchaseGoodsEntity>>>


    /**
     * 订单信息查询
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/d2b/order/d2bOrder/getAppOrderInfo")
    fun appOrderInfo(@Body body: String): Observable<JSONResult<AppOrderInfoEntity>>

    /**
     * 上传凭证
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/d2b/order/d2bOrder/uploadVoucher")
    fun offlineInfoUpload(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 取消订单
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/d2b/order/d2bOrder/orderCancel")
    fun appOrderCancel(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 订单列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/d2b/order/d2bOrder/getAppOrderPage")
    fun appOrderList(@Body body: String): Observable<JSONResult<OrderListEntity>>

    /**
     * 确认收货
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/d2b/order/d2bOrder/confirmReceipt")
    fun appOrderTake(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 售后退款金额计算
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/order/memberOrderRefund/aftersalererefund")
    fun afterCalc(@Body body: String): Observable<JSONResult<String>>

    /**
     * 取消售后
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/order/memberOrderRefund/cancel_order_refund")
    fun afterCancel(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 创建售后
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/order/memberOrderRefund/createMaker")
    fun afterCreate(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 售后详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/order/memberOrderRefund/info")
    fun afterInfo(@Body body: String): Observable<JSONResult<AfterInfoEntity>>

    /**
     * 售后列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/order/memberOrderRefund/appPageList")
    fun afterList(@Body body: String): Observable<JSONResult<AfterListEntity>>

    /**
     * 可售后商品列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/order/memberOrderRefund/aftersalerelist")
    fun afterPreOrder(@Body body: String): Observable<JSONResult<AfterPreOrderEntity>>

    /**
     * 上传退货物流
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/order/memberOrderRefund/return_logistics_upload")
    fun afterUploadLogistics(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 进货订单售后退款金额计算
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/order/d2bOrderRefund/aftersalererefund")
    fun appAfterCalc(@Body body: String): Observable<JSONResult<String>>

    /**
     * 进货订单取消售后
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/order/d2bOrderRefund/cancel_order_refund")
    fun appAfterCancel(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 进货订单创建售后
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/order/d2bOrderRefund/createMaker")
    fun appAfterCreate(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 进货订单售后详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/order/d2bOrderRefund/info")
    fun appAfterInfo(@Body body: String): Observable<JSONResult<AppAfterInfoEntity>>

    /**
     * 进货订单售后列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/order/d2bOrderRefund/appPageList")
    fun appAfterList(@Body body: String): Observable<JSONResult<AppAfterListEntity>>

    /**
     * 进货订单可售后商品列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/order/d2bOrderRefund/aftersalerelist")
    fun appAfterPreOrder(@Body body: String): Observable<JSONResult<AfterPreOrderEntity>>

    /**
     * 进货订单上传退货物流
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/order/d2bOrderRefund/return_logistics_upload")
    fun appAfterUploadLogistics(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 银行卡快捷支付-解绑
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/pay/bank/card/unBind")
    fun quickUnBind(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 银行卡快捷支付-短信校验
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/pay/bank/card/verify")
    fun quickSmsCheck(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 银行卡快捷支付-重新发送短信
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-system3rd/feign/ccloud/jd_quick_pay_resend_sms")
    fun quickSendSms(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 银行卡快捷支付-绑定
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/pay/bank/card/save")
    fun quickBind(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 银行卡快捷支付-查看完整卡号
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/pay/bank/card/info")
    fun quickBankInfo(@Body body: String): Observable<JSONResult<QuickBankListEntity>>

    /**
     * 银行卡快捷支付-列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/pay/bank/card/list")
    fun quickBankList(@Body body: String): Observable<JSONResult<MutableList<QuickBankListEntity>>>

    /**
     * 银行卡快捷支付-银行列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/shop/pay/bank/card/jdBankList")
    fun bankList(@Body body: String): Observable<JSONResult<MutableList<BankListEntity>>>

    /**
     * 销售数据统计
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/memberDataOrder/sale_data_statistics")
    fun salesInfo(@Body body: String): Observable<JSONResult<SalesInfoEntity>>

    /**
     * Pages the paid member orders from the order service's memberOrder endpoints, the same family
     * as orderList and orderInfo, and parses each page into SalesOrderEntity. It is paired with
     * salesInfo, which gets totals from a separate memberDataOrder statistics endpoint. A summary
     * and its order list therefore come from two requests, and their figures agree only if both
     * bodies carry the same filters.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-order/memberOrder/paidOrderPages")
    fun salesOrder(@Body body: String): Observable<JSONResult<SalesOrderEntity>>


    /**
     * 测试
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("")
    fun test(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 旧售后列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/orderAfterSale/list/smallShop")
    fun oldAfterOrderList(@Body body: String): Observable<JSONResult<OldAfterListEntity>>

    /**
     * 旧进货订单售后列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/orderAfterSale/list")
    fun oldAppAfterOrderList(@Body body: String): Observable<JSONResult<OldAfterListEntity>>

    /**
     * 旧收益流水明细
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/account/flow_list")
    fun oldMoneyIncome(@Body body: String): Observable<JSONResult<EarningsDetailEntity>>

    /**
     * 旧账户概览
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/account/overview")
    fun oldMoneyManager(@Body body: String): Observable<JSONResult<OldEarningsEntity>>

    /**
     * 旧未入账收益
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/account/unrecorded_earning_list")
    fun oldMoneyToEarnings(@Body body: String): Observable<JSONResult<OldEarningsToEntity>>

    /**
     * 旧订单日志列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/order-log/list")
    fun oldLogisticsTotal(@Body body: String): Observable<JSONResult<MutableList<LogisticsTotalEntity>>>

    /**
     * 旧物流页面
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/logistics/track-by-number")
    fun oldLogisticsDetail(@Body body: String): Observable<JSONResult<MutableList<OldLogisticsEntity.TrackingInfo>>>

    /**
     * 旧溯源信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/order/traceability")
    fun oldGoodsSource(@Body body: String): Observable<JSONResult<MutableList<OldGoodsSourceEntity>>>

    /**
     * 旧订单列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/order/owner-page")
    fun oldAppOrderList(@Body body: String): Observable<JSONResult<OldOrderListEntity>>

    /**
     * 旧订单详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/order/detail")
    fun oldAppOrderDetail(@Body body: String): Observable<JSONResult<OldOrderDetailEntity>>

    /**
     * 旧门店订单列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/order/micro-store-page")
    fun oldOrderList(@Body body: String): Observable<JSONResult<OldOrderListEntity>>

    /**
     * 旧订单详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/order/detail")
    fun oldOrderDetail(@Body body: String): Observable<JSONResult<OldOrderDetailEntity>>

    /**
     * 旧售后详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("/mmtv2-history/old/sys/orderAfterSale/detail/smallShop")
    fun oldOrderAfterDetail(@Body body: String): Observable<JSONResult<OldOrderAfterDetailEntity>>

    /**
     * 旧售后详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("/mmtv2-history/old/sys/orderAfterSale/detail")
    fun oldOrderAppAfterDetail(@Body body: String): Observable<JSONResult<OldOrderAfterDetailEntity>>

    /**
     * 旧账号编辑
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/bank/update")
    fun oldAccountEdit(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 旧账号信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/bank/info")
    fun oldAccountInfo(@Body body: String): Observable<JSONResult<OldAccountListEntity>>

    /**
     * 旧账号保存
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/bank/add")
    fun oldAccountSave(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 旧提现记录
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/account/withdraw_list")
    fun oldMoneyHistory(@Body body: String): Observable<JSONResult<OldMoneyHistoryEntity>>

    /**
     * 旧账申请提现
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-history/old/sys/account/apply_withdraw")
    fun oldWithdrawSubmit(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 员工信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/member/info")
    fun employeeInfo(@Body body: String): Observable<JSONResult<EmployeeInfoEntity>>

    /**
     * 员工列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/member/page_list")
    fun employeeList(@Body body: String): Observable<JSONResult<EmployeeListEntity>>

    /**
     * 员工信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/employee/info")
    fun staffInfo(@Body body: String): Observable<JSONResult<StaffInfoEntity>>

    /**
     * 员工列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/employee/page_list")
    fun staffList(@Body body: String): Observable<JSONResult<StaffListEntity>>

    /**
     * 员工保存
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/employee/save")
    fun staffEdit(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 重置密码
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/employee/reset_pwd")
    fun staffReset(@Body body: String): Observable<JSONResult<StaffResetEntity>>

    /**
     * 员工销售统计
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/employee/sale_statistics")
    fun staffSales(@Body body: String): Observable<JSONResult<MutableList<StaffSalesEntity>>>

    /**
     * 获取门店核销记录
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/giftVoucherReceive/getShopWriteOffList")
    fun getShopWriteOffList(@Body body: String): Observable<JSONResult<ShopWriteHistoryEntity>>

    /**
     * 获取核销信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/giftVoucherReceive/getInfo")
    fun getShopWriteInfo(@Body body: String): Observable<JSONResult<GiftWriteInfoEntity>>

    /**
     * 门店核销
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/giftVoucherReceive/writeOff")
    fun giftWrite(@Body body: String): Observable<JSONResult<GiftWriteEntity>>

    /**
     * 判断是否送货上门
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/giftVoucherReceive/delivery")
    fun giftGetType(@Body body: String): Observable<JSONResult<String>>

    /**
     * 门店礼品领取列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/giftVoucherReceive/queryByShopPage")
    fun getShopScanCodeReward(@Body body: String): Observable<JSONResult<GiftingListEntity>>

    /**
     * 奖励活动列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/scan/code/reward/getRewardActivityPage")
    fun getRewardActivityPage(@Body body: String): Observable<JSONResult<GiftUnGetEntity>>

    /**
     * 门店报告列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/display/assist/appPage")
    fun topicList(@Body body: String): Observable<JSONResult<TopicListEntity>>

    /**
     * 报名信息提交
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/displayAssistSignUp/edit")
    fun topicUpload(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 报名信息详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/displayAssistSignUp/getAppInfo")
    fun topicInfo(@Body body: String): Observable<JSONResult<TopicInfoEntity>>

    /**
     * 门店报名信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/displayAssistSignUp/getInfo")
    fun storeTopicInfo(@Body body: String): Observable<JSONResult<TopicStoreInfoEntity>>

    /**
     * 报名排行
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/displayAssistSignUp/page")
    fun storeTopicRank(@Body body: String): Observable<JSONResult<TopicRankEntity>>


    /**
     * 客服广告
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/advert/getCustomerServiceAdv")
    fun kefuAdv(@Body body: String): Observable<JSONResult<HomeEntity.BannerAdvert?>>

    /**
     * 扫码广告列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/advert/appletAppScanCodeAdvList")
    fun outboundAdv(@Body body: String): Observable<JSONResult<MutableList<HomeEntity.BannerAdvert>>>

    /**
     * 学习信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/user/courseLearning/queryByLoginUser")
    fun studyInfo(@Body body: String): Observable<JSONResult<StudyInfoEntity>>

    /**
     * 员工学习情况
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/user/courseLearning/queryByEmployee")
    fun studyStaffInfo(@Body body: String): Observable<JSONResult<MutableList<StudyStaffEntity>>>

    /**
     * 学习排行
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/user/courseLearning/ranking")
    fun studyRank(@Body body: String): Observable<JSONResult<StudyRankEntity>>

    /**
     * 婴儿身高评测
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/shop/doctor/help/babyEvaluating")
    fun babyCheckHeight(@Body body: String): Observable<JSONResult<StoreHelpResultEntity>>


    /**
     * 店长参谋列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/shop/doctor/help/list")
    fun storeHelp(@Body body: String): Observable<JSONResult<MutableList<StoreHelpEntity>>>

    /**
     * 店长参谋提交
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-misc/shop/doctor/help/submit")
    fun storeHelpSubmit(@Body body: String): Observable<JSONResult<StoreHelpResultEntity>>


    /**
     * 服务助手提交反馈
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/ai/serviceFeedback")
    fun voiceServiceFeedback(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 服务助手结束服务
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/ai/serviceDone")
    fun voiceServiceFinish(@Body body: String): Observable<JSONResult<VoiceFinishEntity>>


    /**
     * 服务助手历史记录
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/ai/pagedServiceRecords")
    fun voiceServiceRecords(@Body body: String): Observable<JSONResult<VoiceRecordEntity>>

    /**
     * 服务助手帮我回答
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/ai/shopAssistantReplyHelper")
    fun voiceReplyHelp(@Body body: String): Observable<JSONResult<VoiceReplyHelpEntity>>

    /**
     * 服务助手是否需要签约
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/ai/needSignAiShopAssistantAgreement")
    fun voiceHasSign(@Body body: String): Observable<JSONResult<SignVideoEntity>>

    /**
     * 服务助手-语音转文字配置
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/ai/voice2textConfigInfo")
    fun voiceConfig(@Body body: String): Observable<JSONResult<VoiceConfigEntity>>

    /**
     * 服务助手-协议签署
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/fore/ai/signAiShopAssistantAgreement")
    fun voiceSign(@Body body: String): Observable<JSONResult<Void>>


    /**
     * 商品详情优惠券
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/new/coupon/getCouponForDetail")
    fun goodsCoupon(@Body body: String): Observable<JSONResult<MutableList<GoodsCouponEntity>>>
    
    /**
     * 待领取优惠券
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/new/coupon/shopWaitCouponList")
    fun couponGet(@Body body: String): Observable<JSONResult<MutableList<CouponListEntity.Item>>>

    /**
     * 领取优惠券
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/new/coupon/shopRedeemCoupon")
    fun getCoupon(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 开票信息修改
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/shop/invoice/create")
    fun invoiceAdd(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 开票信息查询
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-user/shop/invoice/getShopInvoice")
    fun invoiceInfo(@Body body: String): Observable<JSONResult<InvoiceInfoEntity>>

    /**
     * 购物车列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/d2bShoppingCart/cartList")
    fun shopCarList(@Body body: String): Observable<JSONResult<ShopCarListEntity>>

    /**
     * 添加商品到购物车
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/d2bShoppingCart/addShoppingCart")
    fun shopCarAdd(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 获取购物车商品数量
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/d2bShoppingCart/getCartCount")
    fun shopCarCount(@Body body: String): Observable<JSONResult<String>>

    /**
     * 删除购物车商品
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/d2bShoppingCart/deleteShoppingCart")
    fun shopCarDel(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 购物车商品修改
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/d2bShoppingCart/modifyShoppingCart")
    fun shopCarUpdate(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 搜索历史相关关键字
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/relatedToUserInput")
    fun goodsSearchForKey(@Body body: String): Observable<JSONResult<MutableList<GoodsKeyEntity>>>

    /**
     * 商品搜索
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/skuSearch")
    fun goodsList(@Body body: String): Observable<JSONResult<GoodsListEntity>>

    /**
     * 判断下商品是否返利
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/getGoodsRebateRule")
    fun goodsRebate(@Body body: String): Observable<JSONResult<MutableList<GoodsRebateEntity>>>

    /**
     * 库存核验
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/d2bSkuVerifyStock/checkInventory")
    fun purchaseCheck(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 获取商品信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/d2b/mall/goodsDetail")
    fun goodsInfo(@Body body: String): Observable<JSONResult<GoodsInfoEntity>>

    /**
     * 商品评论列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/reviews/pageForGoodsDetail")
    fun goodsCommentList(@Body body: String): Observable<JSONResult<GoodsCommentListEntity>>

    /**
     * Registers interest in a sold-out goods item with the goods service's goodsSoldOutNotify
     * endpoint, for the item named in the JSON body. The Void result returns no subscription
     * record. Repeated calls for the same item are each sent as their own request, and whether the
     * server treats them as duplicates is decided on the server, not here.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/goodsSoldOutNotify/add")
    fun addGoodsNotify(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 获取商品进货批次信息
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/getOrderBatch")
    fun getOrderBatch(@Body body: String): Observable<JSONResult<GoodsSourceEntity>>

    /**
     * Loads the bundle activities that apply on a goods detail page and returns them as a list of
     * PackageGiftEntity. The endpoint belongs to the same activity bundle family as groupGoods and
     * groupGoodsInfo, but answers with its own entity type. A bundle shown here has to be opened
     * through those calls before it can be joined with groupGoodsProSign.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-activity/activity/bundle/getBundleActForGoodsDetail")
    fun goodsDetailAct(@Body body: String): Observable<JSONResult<MutableList<PackageGiftEntity>>>

    /**
     * 获取商品收藏列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/goodsFavorite/appGoodsFavoritePage")
    fun goodsCollectList(@Body body: String): Observable<JSONResult<GoodsCollectEntity>>

    /**
     * 添加商品收藏
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/goodsFavorite/addFavorite")
    fun goodsCollectAdd(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 根据商品ID删除
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/goodsFavorite/deleteByGoodsId")
    fun goodsCollectRemove(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 商品收藏批量删除
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/goodsFavorite/batchDelete")
    fun goodsCollectDel(@Body body: String): Observable<JSONResult<Void>>


    /**
     * 商品调价
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/store/goodsPriceShop/edit")
    fun goodsPriceChange(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 商品历史调价
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/store/goodsPriceShop/page")
    fun priceChangeHistory(@Body body: String): Observable<JSONResult<PriceChangeHistoryEntity>>

    /**
     * 控价详情
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/goodsControl/appControlDetails")
    fun appControlDetails(@Body body: String): Observable<JSONResult<MutableList<GoodsControlInfoEntity>>>

    /**
     * 可申请控价的商品
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/goodsControl/appCanApplyPage")
    fun appControlGoods(@Body body: String): Observable<JSONResult<ControlGoodsEntity>>

    /**
     * 控价申请记录
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/goodsControlApply/appApplyPage")
    fun appControlHistory(@Body body: String): Observable<JSONResult<ControlHistoryEntity>>

    /**
     * 控价规则列表
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/goodsControl/appControlPage")
    fun appControlPage(@Body body: String): Observable<JSONResult<GoodsControlRuleEntity>>

    /**
     * 批量申请控价
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/goods/goodsControlApply/batchApplyControl")
    fun batchApplyControl(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 商品标签
     **/
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("mmtv2-goods/retailGoods/getSpuLabelList")
    fun goodsLabel(@Body body: String): Observable<JSONResult<GoodsLabelEntity>>
}
