/*
 * Turns each Api constant into one Retrofit call on a shared ApiService and hands the resulting
 * Observable to BaseRetrofitLoadData, which subscribes to it and routes the outcome to the start,
 * complete and error callbacks. A request enters through __requestProtocol, which answers Api.Test
 * locally and passes every other Api to the base class. The base class then calls getHttpParams,
 * which merges the caller's arguments with toMap, adds paging fields for list endpoints,
 * serialises the map with toRequestBody into a JSON string and retypes the service Observable with
 * cast. All instances share the static service, and each keeps its host Activity so that __onError
 * can log the user out when a result carries code 401.
 */
package com.belravex.store.network;

import android.app.Activity;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.belravex.store.entity.other.TestEntity;
import com.belravex.store.manager.UserInfoManager;
import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.network.HttpRequest;
import com.zhusx.core.utils._Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;

/**
 * 所有的API都在这里配置: maps each Api to its ApiService call, with the paging fields of the
 * list requests.
 */
public class LoadData<T> extends BaseRetrofitLoadData<Api, T> {
    /**
     * Created once when the class is initialised and shared by every LoadData instance whatever
     * its T, so the service carries no per-request state; each request differs only in the
     * Observable it returns.
     */
    static ApiService apiService = Retrofits.Companion.createApi(ApiService.class);

    /**
     * Kept so that a 401 answer can log the user out; null when built without an Activity.
     */
    private Activity activity;

    /**
     * With no host the activity field stays null, so a 401 result is passed over in __onError and
     * no logout happens for requests made through this instance.
     */
    public LoadData(Api api) {
        super(api);
    }

    /**
     * The same Activity goes to the base class and to the field used for the 401 logout.
     */
    public LoadData(Api api, Activity activity) {
        super(api, activity);
        this.activity = activity;
    }

    /**
     * getActivity() is read once, here, so a fragment that is not yet attached yields null and
     * this instance never triggers the 401 logout, even after the fragment attaches later.
     */
    public LoadData(Api api, Fragment fragment) {
        super(api, fragment);
        this.activity = fragment.getActivity();
    }

    /**
     * Any Api without a case here, Api.Test included if it ever got this far, falls through to
     * return null. The base __requestProtocol turns that into a NullPointerException and reports
     * it through _onError, so adding an Api constant without a case fails at request time rather
     * than at compile time.
     */
    @Override
    protected Observable<IHttpResult<T>> getHttpParams(Api api, Object[] parameters) throws Exception {
        // Built before the switch, so a null parameters array fails here on parameters.length; the
        // base class catches that and reports it as an error. The two upload cases build this map
        // but never send it.
        Map<String, Object> params = toMap(parameters);//所有参数都在这里更新
        switch (api) {
            // The upload cases read parameters[0] as a file path through toString(); an empty
            // array throws ArrayIndexOutOfBoundsException, which the base class reports as an
            // error instead of sending anything.
            case UploadFile:// 上传文件
                File file = new File(parameters[0].toString());
                // The multipart part is always named file and always typed image/png, whatever the
                // file's extension; the body streams the file's bytes through OkHttp when the
                // request runs.
                return cast(apiService.uploadFile(MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse("image/png"), file))));
            case UploadFileForNoAuth:// 上传文件（未登录）
                File file2 = new File(parameters[0].toString());
                // Same part as UploadFile; only the service method differs.
                return cast(apiService.uploadFileForNoAuth(MultipartBody.Part.createFormData("file", file2.getName(), RequestBody.create(MediaType.parse("image/png"), file2))));
            case AppUpdate:// 检查版本更新
                // Typical case: the merged map becomes one JSON string. For example a single
                // Pair("type", 1) arrives as {"type":1}, and an empty parameter array sends {}.
                return cast(apiService.appUpdate(toRequestBody(params)));
            case Area:// 根据区域code 获取区域列表
                return cast(apiService.area(toRequestBody(params)));
            case Article:// 协议内容
                return cast(apiService.article(toRequestBody(params)));
            case ArticleById:// 文章内容
                return cast(apiService.articleById(toRequestBody(params)));
            case KeyToValue:// 字典列表
                return cast(apiService.keyToValue(toRequestBody(params)));
            case KeyToIdentify:// 字典项
                return cast(apiService.keyToIdentify(toRequestBody(params)));
            case Login:// 登录
                return cast(apiService.login(toRequestBody(params)));
            case LoginForCode:// 验证码登录
                return cast(apiService.loginForCode(toRequestBody(params)));
            case LoginForVisitors:// 游客登录
                return cast(apiService.loginForVisitors(toRequestBody(params)));
            case SendMsmCode:// 发送短信验证码（已登录）
                return cast(apiService.sendMsmCode(toRequestBody(params)));
            case SendMsmCodeNoAuth:// 发送短信验证码
                return cast(apiService.sendMsmCodeNoAuth(toRequestBody(params)));
            case ResetPwd:// 短信验证码重置密码
                return cast(apiService.resetPwd(toRequestBody(params)));
            case ModifyPwd:// 修改密码
                return cast(apiService.modifyPwd(toRequestBody(params)));
            case BindPhone:// 绑定手机号
                return cast(apiService.bindPhone(toRequestBody(params)));
            case UpdateBindPhone:// 更换登录手机号
                return cast(apiService.updateBindPhone(toRequestBody(params)));
            case VerifyCode:// 检测注册码
                return cast(apiService.verifyCode(toRequestBody(params)));
            case CreateAccount:// 注册门店
                return cast(apiService.createAccount(toRequestBody(params)));
            case CreateAccountForVisitors:// 游客注册门店
                return cast(apiService.createAccountForVisitors(toRequestBody(params)));
            case UpdateAccount:// 修改门店注册信息
                return cast(apiService.updateAccount(toRequestBody(params)));
            case Home:// 获取首页聚合数据
                return cast(apiService.home(toRequestBody(params)));
            case MessageCount:// 未读消息数
                return cast(apiService.messageCount(toRequestBody(params)));
            case Category:// 获取商品分类
                return cast(apiService.category(toRequestBody(params)));
            case CategoryChild:// 获取二、三级分类
                return cast(apiService.categoryChild(toRequestBody(params)));
            case TrainList:// 培训分类列表
                return cast(apiService.trainList(toRequestBody(params)));
            case MessageList:// 培训文章列表
                // Paging fields are put after toMap, so they replace any pageCurrent or pageSize
                // the caller passed. The page number comes from _getNextPage(), while pageSize is
                // the string "20", not a number, so the body holds "pageSize":"20". Every list
                // case below repeats this pair.
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.messageList(toRequestBody(params)));
            case MaterialList:// 素材列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.materialList(toRequestBody(params)));
            case BrandList:// 品牌列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.brandList(toRequestBody(params)));
            case BrandDetail:// 品牌详情
                return cast(apiService.brandDetail(toRequestBody(params)));
            case GoodsListForAdvert:// 广告商品列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.goodsListForAdvert(toRequestBody(params)));
            case GoodsListForBrand:// 品牌商品列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.goodsListForBrand(toRequestBody(params)));
            case GoodsListForType:// 分类商品列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.goodsListForType(toRequestBody(params)));
            case GoodsListForNew:// 上新商品列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.goodsListForNew(toRequestBody(params)));
            case GoodsListForCurrency:// 通货商品列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.goodsListForCurrency(toRequestBody(params)));
            case GoodsListForCoupon:// 优惠券可用商品列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.goodsListForCoupon(toRequestBody(params)));
            case GoodsListForPlatform:// 平台商品列表（微店上架）
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.goodsListForPlatform(toRequestBody(params)));
            case GoodsListForVStore:// 微店商品列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.goodsListForVStore(toRequestBody(params)));
            case GoodsDetail:// 获取商品信息
                return cast(apiService.goodsDetail(toRequestBody(params)));
            case GoodsDetailForStore:// 微店商品信息
                return cast(apiService.goodsDetailForStore(toRequestBody(params)));
            case GoodsDetailForDiscount:// 商品详情折扣活动
                return cast(apiService.goodsDetailForDiscount(toRequestBody(params)));
            case GoodsComment:// 商品评论列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                // Comments are paged like the other lists, 20 per page, with the page number from
                // _getNextPage().
                return cast(apiService.goodsComment(toRequestBody(params)));
            case ChooseGoods:// 商品规格
                return cast(apiService.chooseGoods(toRequestBody(params)));
            case ShareGoods:// 商品分享信息
                return cast(apiService.shareGoods(toRequestBody(params)));
            case IsCollect:// 是否已收藏
                return cast(apiService.isCollect(toRequestBody(params)));
            case CollectGoods:// 添加商品收藏
                return cast(apiService.collectGoods(toRequestBody(params)));
            case CancelCollect:// 根据商品删除收藏
                return cast(apiService.cancelCollect(toRequestBody(params)));
            case CollectList:// 获取商品收藏列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.collectList(toRequestBody(params)));
            case CollectDelete:// 商品收藏批量删除
                return cast(apiService.collectDelete(toRequestBody(params)));
            case TraceSource:// 溯源信息
                return cast(apiService.traceSource(toRequestBody(params)));
            case ControlGoods:// 可申请控价的商品
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.controlGoods(toRequestBody(params)));
            case ControlGoodsDetail:// 控价详情
                return cast(apiService.controlGoodsDetail(toRequestBody(params)));
            case ControlRequest:// 申请控价
                return cast(apiService.controlRequest(toRequestBody(params)));
            case VShelfOn:// 微店上架
                return cast(apiService.vShelfOn(toRequestBody(params)));
            case VShelfOff:// 微店下架
                return cast(apiService.vShelfOff(toRequestBody(params)));
            case VRecommend:// 微店推荐
                return cast(apiService.vRecommend(toRequestBody(params)));
            case VRecommendCancel:// 微店取消推荐
                return cast(apiService.vRecommendCancel(toRequestBody(params)));
            case BatchChangePrice:// 批量改价
                return cast(apiService.batchChangePrice(toRequestBody(params)));
            case VSingleChangeInfo:// 单品改价信息
                return cast(apiService.vSingleChangeInfo(toRequestBody(params)));
            case VSingleChangeCalc:// 单品改价计算
                return cast(apiService.vSingleChangeCalc(toRequestBody(params)));
            case VSingleChange:// 单品改价
                return cast(apiService.vSingleChange(toRequestBody(params)));
            case VFixChangeInfo:// 一口价信息
                return cast(apiService.vFixChangeInfo(toRequestBody(params)));
            case VFixChangeCalc:// 一口价计算
                return cast(apiService.vFixChangeCalc(toRequestBody(params)));
            case VFixChange:// 一口价改价
                return cast(apiService.vFixChange(toRequestBody(params)));
            case ShelfCategory:// 一键上架分类
                return cast(apiService.shelfCategory(toRequestBody(params)));
            case ShelfForGoodsTrade:// 一键上架贸易方式
                return cast(apiService.shelfForGoodsTrade(toRequestBody(params)));
            case ShelfForGoodsBrand:// 一键上架品牌
                return cast(apiService.shelfForGoodsBrand(toRequestBody(params)));
            case ShelfUpDown:// 一键上下架
                return cast(apiService.shelfUpDown(toRequestBody(params)));
            case ShelfLog:// 一键上架记录
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.shelfLog(toRequestBody(params)));
            case ShopCarList:// 购物车列表
                return cast(apiService.shopCarList(toRequestBody(params)));
            case ShopCarAdd:// 添加商品到购物车
                return cast(apiService.shopCarAdd(toRequestBody(params)));
            case ShopCarUpdate:// 购物车商品修改
                return cast(apiService.shopCarUpdate(toRequestBody(params)));
            case ShopCarDel:// 删除购物车商品
                return cast(apiService.shopCarDel(toRequestBody(params)));
            case PreOrder:// 订单预览
                return cast(apiService.preOrder(toRequestBody(params)));
            case CalcOrderFee:// 订单费用计算
                return cast(apiService.calcOrderFee(toRequestBody(params)));
            case CreateOrder:// 提交订单
                return cast(apiService.createOrder(toRequestBody(params)));
            case AvailableActiveList:// 下单可用活动
                return cast(apiService.availableActiveList(toRequestBody(params)));
            case AvailableBonusList:// 下单可用优惠券
                return cast(apiService.availableBonusList(toRequestBody(params)));
            case PayCouponList2:// 选择优惠券
                // Only this case accepts a ready-made body: when parameters[0] is a String it is
                // sent unchanged, otherwise the merged map is serialised. toMap skips a String in
                // slot 0, so the map holds no trace of it either way. Both branches yield a
                // String, so the same service method serves both.
                return cast(apiService.payCouponList2(parameters.length > 0 && parameters[0] instanceof String ? (String) parameters[0] : toRequestBody(params)));
            case ProviderCode:// 可选快递
                return cast(apiService.providerCode(toRequestBody(params)));
            case PayWay:// 支付信息
                return cast(apiService.payWay(toRequestBody(params)));
            case PayConfirm:// 确认支付方式
                return cast(apiService.payConfirm(toRequestBody(params)));
            case UploadPayCert:// 上传凭证
                return cast(apiService.uploadPayCert(toRequestBody(params)));
            case IdCardList:// 实名认证列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.idCardList(toRequestBody(params)));
            case IdCardInfo:// 实名认证信息
                return cast(apiService.idCardInfo(toRequestBody(params)));
            case IdCardAdd:// 新增实名认证
                return cast(apiService.idCardAdd(toRequestBody(params)));
            case IdCardModify:// 修改实名认证
                return cast(apiService.idCardModify(toRequestBody(params)));
            case IdCardDel:// 删除实名认证
                return cast(apiService.idCardDel(toRequestBody(params)));
            case IdCardDefault:// 设置默认实名认证
                return cast(apiService.idCardDefault(toRequestBody(params)));
            case AddressList:// 获取地址列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.addressList(toRequestBody(params)));
            case DefaultAddress:// 默认地址
                return cast(apiService.defaultAddress(toRequestBody(params)));
            case AppendAddress:// 添加地址
                return cast(apiService.appendAddress(toRequestBody(params)));
            case UpdateAddress:// 修改地址
                return cast(apiService.updateAddress(toRequestBody(params)));
            case DeleteAddress:// 删除地址
                return cast(apiService.deleteAddress(toRequestBody(params)));
            case AddressSetDefault:// 设置默认地址
                return cast(apiService.addressSetDefault(toRequestBody(params)));
            case OrderList:// 进货订单列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.orderList(toRequestBody(params)));
            case VOrderList:// 微店订单列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.vOrderList(toRequestBody(params)));
            case OrderDetail:// 订单详情
                return cast(apiService.orderDetail(toRequestBody(params)));
            case OrderCancel:// 取消订单
                return cast(apiService.orderCancel(toRequestBody(params)));
            case OrderConfirm:// 确认收货
                return cast(apiService.orderConfirm(toRequestBody(params)));
            case OrderComment:// 提交商品评论
                return cast(apiService.orderComment(toRequestBody(params)));
            case LogisticsTotal:// 物流查询汇总列表
                return cast(apiService.logisticsTotal(toRequestBody(params)));
            // Logistics cases take no paging fields; whatever the caller passes is sent as it is.
            case LogisticsDetail:// 物流查询详情
                return cast(apiService.logisticsDetail(toRequestBody(params)));
            case LogisticsCompany:// 获取物流公司列表
                return cast(apiService.logisticsCompany(toRequestBody(params)));
            case OrderAfterSale:// 进货订单售后列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.orderAfterSale(toRequestBody(params)));
            case VOrderAfterSale:// 微店售后列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.vOrderAfterSale(toRequestBody(params)));
            case OrderAfterDetail:// 进货订单售后详情
                return cast(apiService.orderAfterDetail(toRequestBody(params)));
            case OrderAfterStoreDetail:// 微店售后详情
                return cast(apiService.orderAfterStoreDetail(toRequestBody(params)));
            case OrderAfterRequest:// 可售后商品列表
                return cast(apiService.orderAfterRequest(toRequestBody(params)));
            case ApplyOrderAfter:// 创建售后
                return cast(apiService.applyOrderAfter(toRequestBody(params)));
            case CancelOrderAfter:// 取消售后
                return cast(apiService.cancelOrderAfter(toRequestBody(params)));
            case SendLogisticsInfo:// 上传退货物流
                return cast(apiService.sendLogisticsInfo(toRequestBody(params)));
            case CouponList:// 我的优惠券
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.couponList(toRequestBody(params)));
            case CouponGet:// 兑换优惠券
                return cast(apiService.couponGet(toRequestBody(params)));
            case CouponGetForGoods:// 领取优惠券
                return cast(apiService.couponGetForGoods(toRequestBody(params)));
            case CouponForGoodsDetail:// 商品详情优惠券
                return cast(apiService.couponForGoodsDetail(toRequestBody(params)));
            case CouponConvertList:// 优惠券领取记录
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.couponConvertList(toRequestBody(params)));
            case CouponManagerList:// 微店优惠券列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.couponManagerList(toRequestBody(params)));
            case CouponAppend:// 新增优惠券
                return cast(apiService.couponAppend(toRequestBody(params)));
            case CouponDetail:// 优惠券详情
                return cast(apiService.couponDetail(toRequestBody(params)));
            case CouponDetailGoods:// 优惠券商品
                // Goods attached to a coupon are paged, unlike the coupon detail itself.
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.couponDetailGoods(toRequestBody(params)));
            case CouponStart:// 启用优惠券
                return cast(apiService.couponStart(toRequestBody(params)));
            case CouponStop:// 停用优惠券
                return cast(apiService.couponStop(toRequestBody(params)));
            case DiscountList:// 限时折扣列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.discountList(toRequestBody(params)));
            case DiscountSave:// 新增限时折扣
                return cast(apiService.discountSave(toRequestBody(params)));
            case DiscountDetail:// 限时折扣详情
                return cast(apiService.discountDetail(toRequestBody(params)));
            case DiscountDetailGoods:// 限时折扣商品
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.discountDetailGoods(toRequestBody(params)));
            case DiscountStart:// 启用限时折扣
                return cast(apiService.discountStart(toRequestBody(params)));
            case DiscountStop:// 停用限时折扣
                return cast(apiService.discountStop(toRequestBody(params)));
            case LiveList:// 直播列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.liveList(toRequestBody(params)));
            case LiveApplyList:// 已报名直播列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.liveApplyList(toRequestBody(params)));
            case LiveDetail:// 直播详情
                return cast(apiService.liveDetail(toRequestBody(params)));
            case LiveApply:// 报名直播
                return cast(apiService.liveApply(toRequestBody(params)));
            case LiveCancel:// 取消报名直播
                return cast(apiService.liveCancel(toRequestBody(params)));
            case StoreInfo:// 获取门店信息
                return cast(apiService.storeInfo(toRequestBody(params)));
            case StoreOrderCount:// 订单统计数量
                return cast(apiService.storeOrderCount(toRequestBody(params)));
            case UpdateStoreName:// 修改门店名称
                return cast(apiService.updateStoreName(toRequestBody(params)));
            case CreateStoreInfo:// 门店建档信息
                return cast(apiService.createStoreInfo(toRequestBody(params)));
            case AddCreateStoreInfo:// 提交门店建档
                return cast(apiService.addCreateStoreInfo(toRequestBody(params)));
            case VInfo:// 微店信息
                return cast(apiService.vInfo(toRequestBody(params)));
            case VTodayInfo:// 微店今日数据
                return cast(apiService.vTodayInfo(toRequestBody(params)));
            case VUpdateInfo:// 修改微店信息
                return cast(apiService.vUpdateInfo(toRequestBody(params)));
            case VUserCount:// 客户统计
                return cast(apiService.vUserCount(toRequestBody(params)));
            case VUserList:// 客户列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.vUserList(toRequestBody(params)));
            case StaffList:// 员工列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.staffList(toRequestBody(params)));
            case AppendStaff:// 新增员工
                return cast(apiService.appendStaff(toRequestBody(params)));
            case UpdateStaff:// 修改员工
                return cast(apiService.updateStaff(toRequestBody(params)));
            case UpdateStaffStatus:// 员工启用停用
                return cast(apiService.updateStaffStatus(toRequestBody(params)));
            case EarningInfo:// 账户概览
                return cast(apiService.earningInfo(toRequestBody(params)));
            case EarningFlowList:// 收益流水明细
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.earningFlowList(toRequestBody(params)));
            case EarningHistory:// 提现记录
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.earningHistory(toRequestBody(params)));
            case EarningUnRecord:// 未入账收益
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.earningUnRecord(toRequestBody(params)));
            case EarningWithdraw:// 申请提现
                return cast(apiService.earningWithdraw(toRequestBody(params)));
            case BankInfo:// 收款账号信息
                return cast(apiService.bankInfo(toRequestBody(params)));
            case AddBankInfo:// 新增收款账号
                return cast(apiService.addBankInfo(toRequestBody(params)));
            case UpdateBankInfo:// 修改收款账号
                return cast(apiService.updateBankInfo(toRequestBody(params)));
            case NotifyList:// 消息列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.notifyList(toRequestBody(params)));
            case NotifyInfo:// 消息详情
                return cast(apiService.notifyInfo(toRequestBody(params)));
            case NotifyDelete:// 删除消息
                return cast(apiService.notifyDelete(toRequestBody(params)));
            case MessageRead:// 全部已读
                return cast(apiService.messageRead(toRequestBody(params)));
            case Feedback:// 意见反馈
                // Last mapped case; an Api added after it needs its own case here.
                return cast(apiService.feedback(toRequestBody(params)));
        }
        // Reached only by an Api with no case above; the caller sees the base class's null error
        // instead of a request.
        return null;
    }

    /**
     * The double cast through Observable<?> is needed because Java will not cast a wildcard-typed
     * Observable straight to Observable<IHttpResult<T>>. Nothing checks that the service's payload
     * type matches T, so a mismatch shows up only as a ClassCastException where the data is used
     * as T.
     */
    @SuppressWarnings("unchecked")
    private Observable<IHttpResult<T>> cast(Observable<? extends IHttpResult<?>> observable) {
        return (Observable<IHttpResult<T>>) (Observable<?>) observable;
    }

    /**
     * Merges the caller's parameters into one map: a Map in slot 0, then each Pair, and each Pair
     * inside an Object[] element (the vararg of refreshDataForExtra). Later keys win.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> toMap(Object[] params) {
        // Insertion order decides conflicts. For example {Map{a=1}, Pair(a,2), Object[]{Pair(b,3),
        // "x"}} yields {a=2, b=3}: the Map goes first, the Pair overwrites a, and the array adds b
        // while "x" is skipped.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        for (int i = 0; i < params.length; i++) {
            // Only slot 0 may be a Map; a Map in any later slot is ignored.
            if (i == 0 && params[0] instanceof Map) {
                paramMap.putAll((Map<String, Object>) params[0]);
            }
            // Slot 0 is tested again here, which costs nothing for a Map because a Map is never a
            // Pair, and it lets a Pair or an array sit in slot 0 too.
            if (params[i] instanceof Pair) {
                paramMap.put(((Pair<String, Object>) params[i]).getFirst(), ((Pair<String, Object>) params[i]).getSecond());
            } else if (params[i] instanceof Object[]) {
                // Arrays are read one level deep; nested arrays, null elements and anything that
                // is not a Pair are skipped without error.
                for (Object object : (Object[]) params[i]) {
                    if (object instanceof Pair) {
                        paramMap.put(((Pair<String, Object>) object).getFirst(), ((Pair<String, Object>) object).getSecond());
                    }
                }
            }
        }
        // An empty or all-ignored parameter array gives an empty map, which toRequestBody turns
        // into {}.
        return paramMap;
    }

    /**
     * The map as one JSON object; a null value leaves its key out.
     */
    private String toRequestBody(Map<String, Object> map) {
        // HashMap iteration order is not defined, so the key order in the JSON text can vary
        // between runs; the server must read fields by name.
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Failures are caught per entry, so a value JSONObject refuses, such as a non-finite
            // Double, is dropped and the remaining keys are still sent.
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The result is JSON text; the service methods take it as a String.
        return jsonObject.toString();
    }

    @Override
    protected void __onError(Api api, HttpRequest request, IHttpResult<T> data, boolean isAPIError, String errorMsg) {
        // Only the result's code is checked, as the string "401"; equals is called on the literal,
        // so a null code or a null result just skips the branch. Transport errors reach here
        // without a result and are left alone.
        if (data != null && "401".equals(data.getCode())) {//用户未登录，登录失败
            // The isLogin() check means a burst of 401 answers logs out once; later ones find the
            // user already logged out. Without an Activity nothing is done.
            if (activity != null && UserInfoManager.INSTANCE.isLogin()) {
                UserInfoManager.INSTANCE.exit(activity);
            }
        }
    }

    /**
     * 测试数据: Api.Test is answered here after a second, without the server.
     */
    @Override
    protected void __requestProtocol(final Api api, Object[] parameters) {
        // Api.Test never touches the network or getHttpParams: the start callback fires at once
        // and the canned result arrives 1000 ms later.
        if (api == Api.Test) {
            _onStart();
            // new Handler() binds to the calling thread's Looper, so this branch must start on a
            // thread that has one, such as the main thread, and the runnable then runs back on
            // that same thread. It is not added to the base class's subscription composite, so
            // clearing that composite in _cancelLoadData does not remove this posted callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A raw JSONResult is built so that it can be handed to _onComplete whatever T
                    // the instance was created with; the data is always a TestEntity, so a T other
                    // than TestEntity meets the same unchecked mismatch described for cast.
                    JSONResult result = new JSONResult();
                    result.success = true;
                    result.code = "200";
                    result.message = "成功";
                    // The entity is built from a list of nine empty strings.
                    result.data = new TestEntity(_Arrays.asList("", "", "", "", "", "", "", "", ""));
                    _onComplete(result);
                }
            }, 1000);
        } else
            super.__requestProtocol(api, parameters);
    }
}
