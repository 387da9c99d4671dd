package com.syrazo.nestle.network

/**
 * Each constant names one request. It is the first type argument of _BaseLoadingHelper and
 * OnHttpLoadingListener, so those callbacks receive one of these values to tell requests apart.
 */
enum class Api {
    Test,

    //////公共部分   上传文件
    UploadFile,

    //////公共部分   上传文件
    UploadVideoFile,

    //////公共部分   版本更新
    CheckVersion,

    //公共部分打开商品生成二维码
    WxGoodsQR,

    //公共部分打开商品生成二维码 分享群组商品（找代理）
    WxGoodsQR2,

    //公共部分 打开店集合二维码
    WxStoreQR,

    //公共部分 打开H5二维码
    WXMaterialQR,

    //公共 营销学习 打开素材二维码
    ArticleMaterialInfo,

    //公共 营销学习 推文学习
    ArticleInfo,

    //公共 营销学习 推文列表
    ArticleList,

    //公共 营销学习 消息提醒内容
    ArticleMsgInfo,

    //公共 获取系统配置 消息提醒内容
    SystemConfig,

    //公共 统计（类型(首页banner：HOME，上新速递：NEW，招商专区：MERCHANTS，营销学习（：SALES） ）
    Statistics,

    //消息中心确认通知
    ConfirmNotice,

    /////////1.首页
    //首页 商品界面广告
    GoodsAdv,

    //首页 注册界面
    RegisterAdv,

    //首页 试用品界面广告
    KefuAdv,

    //首页 我的界面广告
    ActiveAdv,

    /////////1.APP统计
    //1 APP统计 下载NestlePlus数量
    AddDownloadCount,

    //1 APP统计 分享会务服务总数量
    AddShareCount,

    //登陆界面的协议上列表
    AgreementList,
    //协议签订接口
    AgreementSign,

    //首页优惠券显示
    HomeShowCoupon,

    //////总后台模块开始/////////

    //对账单签订列表
    CheckSignAgreement,

    //对账单签订详情
    SignAgreementUpdate,

    ProtocolList,


    //////总后台模块开始/////////

    /**
     * 登陆
     */
    Login,

    /**
     * 退出登录
     */
    Logout,

    //2 注销账户
    Logoff,

    /**
     * 省市区列表
     */
    Area,

    /**
     * 省市区列表  所用的
     */
    AreaAll,

    /**
     * 重置密码
     */
    ResetPwd,

    /**
     * 角色 注册门店
     */
    Register,

    /**
     * 角色 注册门店信息
     */
    RegisterInfo,

    /**
     * 角色 注册门店 OCR上传
     */
    RegisterOCR,
    /**
     * 角色 发送验证码
     */
    SendSms,
    /**
     * 角色 校验短信验证码 开始注册
     */
    CheckAuthCode,
    /**
     * 角色 校验验证码 提交注册
     */
    CheckRegisterCode,

    //2 校验验证码 提交注销申请
    CheckOffCode,

    /////////2.门店模块
    //2 门店列表
    StoreList,
    //2.1 二维码接口
    LinkList,
    //2 门店详情
    StoreInfo,
    //2 门店详情 门店成绩
    StoreSales,
    //2 门店详情 上传店头照
    UpdateLogo,

    //2 系统账号列表
    EmployeeList,
    //2 系统账号详情
    EmployeeInfo,

    //2子账号列表
    StaffList,
    //2子账号详情
    StaffInfo,
    //2 子账号编辑
    StaffEdit,
    //2 子账号重置密码
    StaffReset,
    //2 子账号销售记录
    StaffSales,

    //2 账户详情 我的账户列表
    AccountList,
    //2 账户详情 账户信息
    AccountInfo,
    //2 账户详情 编辑子账户信息
    AccountEdit,
    AccountDel,


    /////////2.收益中心模块
    //2 收益中心 账号信息
    EarningsInfo,
    //2 收益中心 提交提现
    WithdrawSubmit,
    //2 收益中心 提现订单列表
    WithdrawOrder,
    //2 收益中心提现订单详情
    WithdrawOrderInfo,
    //2 收益中心提现订单详情  总后台
    WithdrawOrderInfo2,
    //2 收益中心 提现记录列表
    WithdrawHistory,
    //2 收益中心 提现预览
    WithPreview,

    /////////2.对公对私
    //2.对公对私  信息
    SalesInfo,
    //2.对公对私  申请成为代理账号
    SalesOrder,
    //2.对公对私  采购订单录入
    PurchaseOrder,
    //2.对公对私  采购订单录入开票
    InvoiceAdd,
    //2.对公对私  采购订单录入开票信息
    InvoiceInfo,


    //2.3 网点入库 网点人员信息
    OutboundStaff,
    //2.3 网点入库 消费者信息
    OutboundUser,
    //2.3 网点入库记录
    OutboundHistory,
    //2.3.4 网点入库详情
    OutboundInfo,
    //2.3 网点入库 记录详情 客户的详细信息
    MemberInfo,


    //2.3.5 扫码入库
    OutBoundAdd,
    //2.3 入口广告  规则后又 是 ture,是false 权益页面显示
    OutBoundExist,
    //2.3 入口广告  规则后又 是 ture,是false 权益页面显示
    OutBoundRule,
    //广告
    OutBoundAdv,
    //2.3.5 权益 说明
    RuleInfo,
    OutboundGiftList,//礼品列表

    //////门店协助
    //门店协助
    StoreHelp,
    //门店协助 提交
    StoreHelpSubmit,

    //2.9 话题管理列表
    TopicList,
    //2.9 话题详情
    TopicInfo,
    //2.9 话题详情  打卡
    TopicUpload,
    //2.9 话题管理 排行榜
    TopicRank,
    //2.9 话题打卡 门店头照
    TopicStoreInfo,
    ////// 2.10店员 宝宝身高评估
    //2.10店员 宝宝身高评估列表
    BabyCheckHeight,
    //2.10店员 获取商品
    PurchaseGoods,
    //2.10店员 宝宝身高评估 记录
    PurchaseCheckHistory,
    //2.10店员 宝宝身高评估 记录 提交店员的评测成绩
    PurchaseCheck,
    //2.10店员 算法所用接口
    PurchaseData,


    //////3.个人中心
    //3个人中心 店员等级信息
    LevelInfo,
    //3个人中心 等级奖励列表
    LevelList,
    //3个人中心 更新 微信号或者乳蜜
    UpdateMemberOrMilkCount,
    //昵称
    UpdateNickName,
    //绑定手机号
    BindPhone,

    //3个人中心 个人地址
    IdentifyAddress,

/////////4.培训中心
    //4培训中心 店员等级信息
    StudyInfo,
    //4培训中心 考试
    StudyStaff,
    //4培训中心 考试
    StudyRank,//个人排行榜


    ////////////////////////商品
    DaiNiaoEncryptData,
    //食用
    GoodsCategory,
    //标签下的商品列表
    GoodsLabel,
    //食用
    GoodsList,
    //食用
    GoodsInfo,
    //拼团活动：活动商品返利
    GoodsRebate,
    //添加收藏 下架的商品 不让添加
    GoodsCollectAdd,
    //取消收藏
    GoodsCollectRemove,
    //收藏列表
    GoodsCollectList,
    //删除无效收藏
    GoodsCollectDel,
    //商品降价提醒
    GoodsStockNotify,

/////////1.首页
    //1切换品牌
    BrandList,
    //1首页 专区
    HomeZoneList,
    //1首页楠雅商城/品牌官方群
    HomeMallGroup,
    //1品牌商城/品牌官方  详情
    MallGroupInfo,

    // 营销学习物料品牌分类
    MaterialBrand,
    // 商品货源
    GoodsSource,

    //上传评价
    SubmitComment,

    //赠品和可购买的数量
    GoodsPackageGift,
    GoodsSearchForKey,

    //商品详情可领取的优惠券
    GoodsDetailCoupon,
    //商品评价列表(部分)
    GoodsCommentList,
/////////12.订单
    //0食用订单状态的数量_new
    OrderStatusCount,
    //订单列表
    OrderList,
    OrderCancel,
    //订单详情_new
    OrderInfo,
    //2 延保服务 我的订单列表
    AppOrderList,
    //2 延保服务 订单详情
    AppOrderInfo,
    //2 延保服务 我的订单列表 揽货
    AppOrderTake,
    //2 延保服务 取消订单
    AppOrderCancel,


    //物流信息
    Logistics,
    //物流列表
    LogisticsList,
/////////13.售后
    //奶粉售后订单列表(含自己的和非自己的)

    AfterList,
    //奶粉售后订单详情_new
    AfterInfo,
    //2 延保服务 售后列表
    AppAfterList,
    //2 延保服务 售后详情
    AppAfterInfo,
    //2 延保服务 售后
    AppAfterUploadLogistics,
    //2 延保服务 创建售后单
    AppAfterCreate,
    //2 延保服务 取消售后
    AppAfterCancel,
    //2 延保服务 预览订单
    AppAfterPreOrder,
    //2 延保服务 计算邮费
    AppAfterCalc,

    //奶粉售后申请预览
    AfterPreOrder,
    //多功能售后
    AfterCreate,
    //计算邮费
    AfterCalc,
    //售后取消
    AfterCancel,
    //O单商品物流
    AfterUploadLogistics,
    //退货物流公司
    LogisticsCompany,

///////////////////////////////
    /////////1.首页
///////////////////////////////

    Home,

    /////////1.营销学习
    //1营销学习列表
    MaterialList,
    //1营销学习列表 category或者 一级二级分类统一用这个下拉列表
    MaterialCategory,

    ////////////////////////1.营销學習  准备奶枪
    ////////////////////////1.营销學習  准备奶枪
    //2写字卡记录
    GiftWriteHistory,
    //2写字卡类型接口
    GiftWriteInfo,
    //2写字卡上传   兑换类型：1T3；2T5；3恒石；4x2；5x15 综合能力1:支持T3兑换   2:支持T5兑换   3：X2兑换
    GiftWrite,

    //礼品码 类型接口 (使用GetMyInstance的)
    GiftGetType,
    //礼品码没有领券
    GiftUnGetList,

    //1营销学习 送码进行中···的筛选框
    GiftingList,
    /////////1.营销学习  end

    //////////_group_goods
    //组合推荐
    GroupGoods,
    GroupGoodsInfo,
    ///////////给赠品贴码
    // 修改进货商品进货价格
    GoodsPriceChange,
    PriceChangeHistory,
    //高毛利返利说明
    HighProfitRule,
    //新版高毛利活动  商品返利折线列表
    HighProfitGoods,
    //新版高毛利 组合商品
    HighProfitGroupGoods,
    //新版高毛利活动  返利获得记录
    HighProfitHistory,
    //高毛利请求参与
    HighProfitRequest,

    UserAuthList,
    UserAuthDel,
    UserAuthAppend,

    //带码套餐 领券
    GetCoupon,

    //领券列表
    CouponGet,
    //领券说明
    CouponUse,
    //营销工具 分享列表
    CouponShareGet,
    //劵分享说明
    CouponShareUse,



    //购物车
    ShopCarList,
    //加减
    ShopCarUpdate,
    //删除
    ShopCarDel,

    //加入购物车
    ShopCarAdd,
    //属性变动
    ShopCarCount,
    //订单预览
    OrderPreview,
    //创建订单
    OrderCreate,
    //创建代理代采订单
    OrderShareCreate,

    /////////地址
    //列表
    AddressList,
    //添加修改
    AddressAdd,
    //删除
    AddressDel,

    //默认地址
    AddressDefault,

    AddressInfo,

    ////////秒杀  砍价  特价   拼团  自动送码
    //支付
    PayPreview,
    PayInfo,
    PayResult,

    ////////地址
    //支付
    OfflineUpload,

    GroupGoodsSignProtocol,
    //银行卡绑定管理列表
    BankList,
    //快捷支付绑定的银行卡列表
    QuickBankList,
    //快捷支付解绑
    QuickUnBind,
    //快捷支付发送验证码
    QuickBind,
    //快捷支付绑定银行卡
    QuickSmsCheck,
    //快捷支付获取银行卡信息
    QuickBankInfo,
    QuickSendSms,
    //===========================其他备用===========================================
    //旧版售后订单列表
    OldAfterOrderList,
    //旧版售后订单列表
    OldAppAfterOrderList,
    //旧版售后订单详情
    OldAfterOrderDetail,
    //旧版售后订单详情
    OldAppAfterOrderDetail,
    //旧版 奶粉 订单列表
    OldOrderList,
    //旧版奶粉订单详情
    OldOrderDetail,
    //旧版直营订单
    OldAppOrderList,
    //旧版直营订单
    OldAppOrderDetail,
    //旧版直营商品货源
    OldGoodsSource,

    //旧版物流统计
    OldLogisticsTotal,
    //旧版物流订单明细
    OldLogisticsDetail,

    //旧版零售收益中心
    OldMoneyManager,
    //旧版个人直营收益中心
    OldMoneyIncome,
    //旧版 提现记录
    OldMoneyHistory,
    //旧版 佣金转入
    OldMoneyToEarnings,
    //旧版 佣金提现
    OldWithdrawSubmit,

    //旧版绑银行卡
    OldAccountInfo,
    //旧版保存银行卡
    OldAccountSave,
    //旧版 保存修改银行卡
    OldAccountEdit,
    //===========================其他备用===========================================



//////////////2.10 陈列管理
////////////// 陈列管理
    //    2.10 陈列管理  个人信息 数据总规
    DisplayInfo,
    //2.10 陈列管理 我的任务
    DisplayTask,
    //2.10 陈列管理  图片上传・
    DisplayImageSubmit,
    //2.10 陈列管理    提交 格子数量上传
    DisplaySubmit,
    //2.10 陈列管理  检查提交
    DisplayCheckSubmit,
    //2.10 陈列管理  勾陈列
    DisplaySign,
    //2.10 陈列转让 上级/同级
    TaskRebaseList,
    //2.10 陈列转让 记录 转让 接受
    TaskRebaseInfo,


    //数字化陈列
    DigitalCreate,
    DigitalDelete,
    DigitalList,
    DigitalMaterialList,
    DigitalMaterialDelete,
    DigitalMaterialCreate,
    DigitalHistory,

    //视频功能
    DigitalVideoReadme,
    DigitalCheckVideoFirst,
    DigitalSignVideo,


    //语音功能
    VoiceCheckSign,
    VoiceSign,
    VoiceServiceRecord,
    VoiceServiceFinish,
    VoiceFeedback,
    VoiceReplyHelp,
    VoiceConfig
}
