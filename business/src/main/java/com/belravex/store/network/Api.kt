/*
 * Lists the request identifiers, grouped by area in the same order as ApiService. Most of them
 * share a name with an ApiService method apart from the lowercase first letter, such as Login and
 * login or VShelfOn and vShelfOn. A screen that starts several requests routes each response by
 * this value. Where two constants reach the same server path, the constant alone tells the
 * requests apart.
 */
package com.belravex.store.network

/**
 * Each constant names one request of this program. It is the first type argument of LoadData,
 * _BaseLoadingHelper and OnHttpLoadingListener, so callbacks receive it to tell requests apart.
 */
enum class Api {
    Test,

    //公共 上传文件
    UploadFile,
    /**
     * Pairs with uploadFileForNoAuth, a separate multipart path from UploadFile for uploads made
     * before login.
     */
    UploadFileForNoAuth,
    //公共 版本更新
    AppUpdate,
    //公共 省市区
    Area,
    //公共 协议、文章
    Article,
    ArticleById,
    //公共 字典
    KeyToValue,
    KeyToIdentify,

    //账户 登录注册
    Login,
    LoginForCode,
    LoginForVisitors,
    SendMsmCode,
    /**
     * Its ApiService method posts to a path ending in sendSmsCode, which is spelled differently
     * from this constant.
     */
    SendMsmCodeNoAuth,
    ResetPwd,
    ModifyPwd,
    BindPhone,
    UpdateBindPhone,
    VerifyCode,
    CreateAccount,
    CreateAccountForVisitors,
    UpdateAccount,

    //首页
    Home,
    MessageCount,
    Category,
    CategoryChild,
    TrainList,
    MessageList,
    MaterialList,
    BrandList,
    BrandDetail,

    //商品
    GoodsListForAdvert,
    GoodsListForBrand,
    GoodsListForType,
    GoodsListForNew,
    GoodsListForCurrency,
    GoodsListForCoupon,
    GoodsListForPlatform,
    GoodsListForVStore,
    GoodsDetail,
    GoodsDetailForStore,
    GoodsDetailForDiscount,
    GoodsComment,
    ChooseGoods,
    ShareGoods,
    IsCollect,
    CollectGoods,
    CancelCollect,
    CollectList,
    CollectDelete,
    TraceSource,
    //控价
    ControlGoods,
    ControlGoodsDetail,
    ControlRequest,

    //微店 上下架、推荐、改价
    VShelfOn,
    VShelfOff,
    VRecommend,
    VRecommendCancel,
    BatchChangePrice,
    VSingleChangeInfo,
    VSingleChangeCalc,
    VSingleChange,
    VFixChangeInfo,
    VFixChangeCalc,
    VFixChange,
    //一键上架
    ShelfCategory,
    ShelfForGoodsTrade,
    ShelfForGoodsBrand,
    ShelfUpDown,
    ShelfLog,

    //购物车
    ShopCarList,
    ShopCarAdd,
    ShopCarUpdate,
    ShopCarDel,

    //下单、支付
    PreOrder,
    CalcOrderFee,
    CreateOrder,
    AvailableActiveList,
    AvailableBonusList,
    PayCouponList2,
    ProviderCode,
    PayWay,
    PayConfirm,
    UploadPayCert,
    //实名认证
    IdCardList,
    IdCardInfo,
    /**
     * IdCardAdd and IdCardModify both post to the same shopRealName/edit path, so only the
     * constant shows a callback whether an add or an edit finished.
     */
    IdCardAdd,
    IdCardModify,
    IdCardDel,
    IdCardDefault,
    //收货地址
    AddressList,
    DefaultAddress,
    /**
     * AppendAddress and UpdateAddress share the shopAddress/edit path in the same way.
     */
    AppendAddress,
    UpdateAddress,
    DeleteAddress,
    AddressSetDefault,

    //订单
    OrderList,
    /**
     * The V-prefixed constants map to vStore, micro-store or smallShop paths. Each sits beside a
     * counterpart without the prefix for the store's own purchases, for example VOrderList beside
     * OrderList.
     */
    VOrderList,
    OrderDetail,
    OrderCancel,
    OrderConfirm,
    OrderComment,
    LogisticsTotal,
    LogisticsDetail,
    LogisticsCompany,
    //售后
    OrderAfterSale,
    VOrderAfterSale,
    OrderAfterDetail,
    OrderAfterStoreDetail,
    OrderAfterRequest,
    ApplyOrderAfter,
    CancelOrderAfter,
    SendLogisticsInfo,

    //营销 优惠券
    CouponList,
    CouponGet,
    CouponGetForGoods,
    CouponForGoodsDetail,
    CouponConvertList,
    CouponManagerList,
    CouponAppend,
    CouponDetail,
    CouponDetailGoods,
    CouponStart,
    CouponStop,
    //营销 限时折扣
    DiscountList,
    DiscountSave,
    DiscountDetail,
    DiscountDetailGoods,
    DiscountStart,
    DiscountStop,
    //营销 直播
    LiveList,
    LiveApplyList,
    LiveDetail,
    LiveApply,
    LiveCancel,

    //门店
    StoreInfo,
    StoreOrderCount,
    UpdateStoreName,
    CreateStoreInfo,
    AddCreateStoreInfo,
    VInfo,
    VTodayInfo,
    VUpdateInfo,
    VUserCount,
    VUserList,
    StaffList,
    /**
     * AppendStaff and UpdateStaff both post to employee/save, and only the constant keeps them
     * apart.
     */
    AppendStaff,
    UpdateStaff,
    UpdateStaffStatus,
    //收益
    EarningInfo,
    EarningFlowList,
    EarningHistory,
    EarningUnRecord,
    EarningWithdraw,
    /**
     * Api.BankInfo has the same simple name as the entity class BankInfo, so a file that imports
     * both must qualify one of them.
     */
    BankInfo,
    AddBankInfo,
    UpdateBankInfo,

    //消息、设置
    NotifyList,
    NotifyInfo,
    NotifyDelete,
    MessageRead,
    /**
     * Kotlin allows the trailing comma after the last entry, so a new constant can be added below
     * without changing this line.
     */
    Feedback,
}
