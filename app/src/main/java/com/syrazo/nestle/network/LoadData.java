/*
 * Builds the request for each Api value handled by this LoadData, and handles a few outcomes.
 * getHttpParams turns the caller's parameter array into a map with toMap and adds the fixed or
 * paging fields that some endpoints need. It then serialises the map with toRequestBody, calls the
 * matching method of the single static ApiService, and recasts the returned Observable to
 * Observable<IHttpResult<T>>; the two upload cases send a File instead of the map. __onError
 * watches for a result code of "401" and, while a user is logged in and an Activity is held, ends
 * the session through UserInfoManager. __requestProtocol answers Api.Test locally with a built-in
 * JSONResult one second later and hands every other Api to the superclass.
 */
package com.syrazo.nestle.network;

import android.app.Activity;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.syrazo.nestle.entity.TestEntity;
import com.syrazo.nestle.manager.UserInfoManager;
import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.network.HttpRequest;
import com.zhusx.core.utils._Arrays;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;

/**
 * <p>
 * 所有的API都在这里配置
 */
public class LoadData<T> extends BaseRetrofitLoadData<Api, T> {
    /**
     * Static, so every LoadData instance shares one service object, whatever its T. It is created
     * once, when the class is initialised, and every case in getHttpParams calls through it.
     */
    static ApiService apiService = Retrofits.createApi(ApiService.class);

    /**
     * Each constructor only forwards the Api, plus an Activity or Fragment when one is given, to
     * BaseRetrofitLoadData; this class declares no instance fields of its own.
     */
    public LoadData(Api api) {
        super(api);
    }

    public LoadData(Api api, Activity activity) {
        super(api, activity);
    }

    public LoadData(Api api, Fragment fragment) {
        super(api, fragment);
    }

    /**
     * Why a request failed: the server answered with an error, or no answer came.
     */
    public enum Reason {ApiError, HttpError}

    /**
     * The service answers with its own JSONResult type; the listeners take it as IHttpResult<T>.
     */
    @SuppressWarnings("unchecked")
    private Observable<IHttpResult<T>> cast(Observable<?> observable) {
        // The cast is unchecked. Generics are erased, so nothing is verified here at run time. If
        // a service method emits something that is not an IHttpResult, the ClassCastException
        // appears only where an element is read as one, not in this method.
        return (Observable<IHttpResult<T>>) observable;
    }

    /**
     * Picks the endpoint by api and returns its Observable; it never subscribes, so no request is
     * sent from here. It is declared to throw Exception, so a failure while building the call
     * propagates to the caller rather than turning into a null return. An example is an empty
     * parameters array in the upload cases, where reading parameters[0] throws.
     */
    @Override
    protected Observable<IHttpResult<T>> getHttpParams(Api api, Object[] parameters) throws Exception {
        // The map is built for every api, even for the two uploads that never read it. The cases
        // below add keys with Map.put, which replaces any value the caller passed under the same
        // key, so the fixed fields set here override caller input of the same name.
        Map<String, Object> params = toMap(parameters);//所有参数都在这里更新
        switch (api) {
            case UploadFile:
                // parameters[0] is taken as a file path through toString(), so the caller must
                // pass the path or an object whose toString() is the path.
                File file = new File(parameters[0].toString());
                // The file goes as one multipart part named "file", with the file's own name as
                // its filename and a content type of image/png whatever the file holds. Example: a
                // path ending in "photo.jpg" is sent with filename "photo.jpg" but type image/png.
                return cast(apiService.uploadFile(MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse("image/png"), file))));
            case UploadVideoFile:
                File file2 = new File(parameters[0].toString());
                // Video uploads skip multipart. The file name and File.length() go as separate
                // arguments, and the body is a StreamingRequestBody over the same file.
                // File.length() returns 0 when the path does not exist, so the size argument is 0
                // in that case.
                return cast(apiService.uploadStreamFile(file2.getName(), file2.length(), new StreamingRequestBody(file2)));
            case SystemConfig:
                // Plain cases such as this one send the toMap result unchanged, so every field the
                // endpoint needs must already be in the caller's parameters.
                return cast(apiService.systemConfig(toRequestBody(params)));
            case Statistics:// 统计接口。这个接口的参数都是固定的。
                // Both keys are literals put after toMap. Every statistics call therefore carries
                // appVersion "3.2.7" and os "ANDROID", even if the caller passed other values
                // under those keys.
                params.put("appVersion", "3.2.7");
                params.put("os", "ANDROID");
                return cast(apiService.statistics(toRequestBody(params)));
            case WxGoodsQR:
                return cast(apiService.wxGoodsQRCode(toRequestBody(params)));
            case WxGoodsQR2:
                return cast(apiService.wxGoodsQRCode2(toRequestBody(params)));
            case WxStoreQR:
                return cast(apiService.wxStoreQRCode(toRequestBody(params)));
            case WXMaterialQR:
                return cast(apiService.wxmaterialQRCode(toRequestBody(params)));
            case ArticleMaterialInfo:
                return cast(apiService.articleMaterialInfo(toRequestBody(params)));
            case ArticleInfo:
                return cast(apiService.articleInfo(toRequestBody(params)));
            case ArticleMsgInfo:
                return cast(apiService.articleMsgInfo(toRequestBody(params)));
            case ArticleList:
                // Paged lists take pageCurrent from _getNextPage() on this instance and set
                // pageSize to the String "20". The same pair recurs in every paged case below,
                // except GoodsList, which uses "50".
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.articleList(toRequestBody(params)));
            case ActiveAdv:
                return cast(apiService.activeList(toRequestBody(params)));
            case ConfirmNotice:
                return cast(apiService.confirmNotice(toRequestBody(params)));
            case GoodsAdv:
                return cast(apiService.goodsAdv(toRequestBody(params)));
            case RegisterAdv:
                return cast(apiService.registerAdv(toRequestBody(params)));
            case KefuAdv:
                return cast(apiService.kefuAdv(toRequestBody(params)));
            case AddDownloadCount:
                return cast(apiService.addDownloadCount(toRequestBody(params)));
            case AddShareCount:
                return cast(apiService.addShareCount(toRequestBody(params)));
            case StoreList:
                return cast(apiService.storeList(toRequestBody(params)));
            case LinkList:
                return cast(apiService.linkList(toRequestBody(params)));
            case StoreInfo:
                return cast(apiService.storeInfo(toRequestBody(params)));
            case StoreSales:
                return cast(apiService.storeSales(toRequestBody(params)));
            case UpdateLogo:
                return cast(apiService.updateLogo(toRequestBody(params)));
            case CheckVersion:
                // 检测版本，这个接口的参数都是固定的
                params.put("appVersion", "3.2.7");
                params.put("os", "ANDROID");
                // Same two fixed fields as Statistics, put after toMap, so they again replace
                // anything the caller supplied under appVersion or os.
                return cast(apiService.checkVersion(toRequestBody(params)));
            case Home:
                return cast(apiService.home(toRequestBody(params)));
            case Login:
                return cast(apiService.login(toRequestBody(params)));
            case Logout:
                return cast(apiService.logout(toRequestBody(params)));
            case Logoff:
                return cast(apiService.logoff(toRequestBody(params)));
            case SendSms:
                // sysType is stored as the Integer 2 here and in the three Check…Code cases below,
                // while ProtocolList stores the String "1". The map keeps whatever type was put,
                // so how each value appears in the body is decided by toRequestBody.
                params.put("sysType", 2);
                return cast(apiService.sendSms(toRequestBody(params)));
            case ResetPwd:
                return cast(apiService.resetPwd(toRequestBody(params)));
            case Register:
                return cast(apiService.register(toRequestBody(params)));
            case CheckAuthCode:
                params.put("sysType", 2);
                return cast(apiService.checkAuthCode(toRequestBody(params)));
            case CheckRegisterCode:
                params.put("sysType", 2);
                return cast(apiService.checkRegisterCode(toRequestBody(params)));
            case CheckOffCode:
                params.put("sysType", 2);
                return cast(apiService.checkOffCode(toRequestBody(params)));
            case RegisterInfo:
                return cast(apiService.registerInfo(toRequestBody(params)));
            case BindPhone:
                return cast(apiService.bindPhone(toRequestBody(params)));
            case IdentifyAddress:
                return cast(apiService.identifyAddress(toRequestBody(params)));
            case RegisterOCR:
                // The Api name and the service method name differ here, as with GoodsSource →
                // getOrderBatch and GoodsPackageGift → goodsDetailAct. This switch, not the names,
                // shows which endpoint an Api reaches.
                return cast(apiService.ocr(toRequestBody(params)));
            case AppOrderList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.appOrderList(toRequestBody(params)));
            case AppOrderInfo:
                return cast(apiService.appOrderInfo(toRequestBody(params)));
            case OrderList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.orderList(toRequestBody(params)));
            case OrderStatusCount:
                return cast(apiService.orderStatusCount(toRequestBody(params)));
            case OrderInfo:
                return cast(apiService.orderInfo(toRequestBody(params)));
            case OrderCancel:
                return cast(apiService.orderCancel(toRequestBody(params)));
            case AppOrderCancel:
                return cast(apiService.appOrderCancel(toRequestBody(params)));
            case AppOrderTake:
                return cast(apiService.appOrderTake(toRequestBody(params)));
            case Logistics:
                return cast(apiService.logistics(toRequestBody(params)));
            case LogisticsList:
                return cast(apiService.logisticsList(toRequestBody(params)));
            case AfterList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.afterList(toRequestBody(params)));
            case AfterInfo:
                return cast(apiService.afterInfo(toRequestBody(params)));
            case GoodsLabel:
                return cast(apiService.goodsLabel(toRequestBody(params)));
            case GoodsCategory:
                return cast(apiService.goodsCategory(toRequestBody(params)));
            case GoodsList:
                params.put("pageCurrent", _getNextPage());
                // Goods pages are larger than every other list in this switch: pageSize is "50",
                // not "20".
                params.put("pageSize", "50");
                // goodsType "2" is added only for a logged-in user who is not a store main
                // account. Example: isLogin() true and isStoreMainAccount() false gives
                // goodsType=2 alongside pageSize=50. For a guest, or for a main account, goodsType
                // stays as the caller gave it, or absent.
                if (UserInfoManager.INSTANCE.isLogin() && !UserInfoManager.INSTANCE.isStoreMainAccount()) {
                    params.put("goodsType", "2");
                }
                return cast(apiService.goodsList(toRequestBody(params)));
            case GoodsInfo:
                return cast(apiService.goodsInfo(toRequestBody(params)));
            case GoodsDetailCoupon:
                return cast(apiService.goodsCoupon(toRequestBody(params)));
            case GoodsCommentList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.goodsCommentList(toRequestBody(params)));
            case GoodsRebate:
                return cast(apiService.goodsRebate(toRequestBody(params)));
            case GoodsCollectAdd:
                return cast(apiService.goodsCollectAdd(toRequestBody(params)));
            case GoodsCollectRemove:
                return cast(apiService.goodsCollectRemove(toRequestBody(params)));
            case GoodsCollectList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.goodsCollectList(toRequestBody(params)));
            case GoodsCollectDel:
                return cast(apiService.goodsCollectDel(toRequestBody(params)));
            case GoodsStockNotify:
                return cast(apiService.addGoodsNotify(toRequestBody(params)));
            case BrandList:
                return cast(apiService.brandList(toRequestBody(params)));
            case HomeZoneList:
                return cast(apiService.zoneList(toRequestBody(params)));
            case HomeMallGroup:
                return cast(apiService.getMallGroupList(toRequestBody(params)));
            case MallGroupInfo:
                return cast(apiService.getMallGroupInfo(toRequestBody(params)));
            case MaterialBrand:
                return cast(apiService.getMaterialArticleBrandList(toRequestBody(params)));
            case GoodsSource:
                return cast(apiService.getOrderBatch(toRequestBody(params)));
            case SubmitComment:
                return cast(apiService.submitComment(toRequestBody(params)));
            case GoodsPackageGift:
                return cast(apiService.goodsDetailAct(toRequestBody(params)));
            case GoodsSearchForKey:
                return cast(apiService.goodsSearchForKey(toRequestBody(params)));
            case SalesInfo:
                return cast(apiService.salesInfo(toRequestBody(params)));
            case SalesOrder:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.salesOrder(toRequestBody(params)));
            case PurchaseOrder:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.purchaseOrder(toRequestBody(params)));
            case EarningsInfo:
                return cast(apiService.earningsInfo(toRequestBody(params)));
            case WithPreview:
                return cast(apiService.withPreview(toRequestBody(params)));
            case WithdrawSubmit:
                return cast(apiService.withdraw(toRequestBody(params)));
            case WithdrawOrder:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.withdrawOrder(toRequestBody(params)));
            case WithdrawOrderInfo:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.withdrawOrderInfo(toRequestBody(params)));
            case WithdrawOrderInfo2:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.withdrawOrderInfo2(toRequestBody(params)));
            case WithdrawHistory:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.withdrawHistory(toRequestBody(params)));
            case MaterialList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.materialList(toRequestBody(params)));
            case MaterialCategory:
                return cast(apiService.materialCategory(toRequestBody(params)));
            case EmployeeList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.employeeList(toRequestBody(params)));
            case EmployeeInfo:
                return cast(apiService.employeeInfo(toRequestBody(params)));
            case StaffList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.staffList(toRequestBody(params)));
            case StaffInfo:
                return cast(apiService.staffInfo(toRequestBody(params)));
            case StaffEdit:
                return cast(apiService.staffEdit(toRequestBody(params)));
            case StaffReset:
                return cast(apiService.staffReset(toRequestBody(params)));
            case StaffSales:
                return cast(apiService.staffSales(toRequestBody(params)));
            case AccountList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.accountList(toRequestBody(params)));
            case AccountInfo:
                return cast(apiService.accountInfo(toRequestBody(params)));
            case AccountEdit:
                return cast(apiService.accountEdit(toRequestBody(params)));
            case AccountDel:
                return cast(apiService.accountDel(toRequestBody(params)));
            case Area:
                return cast(apiService.area(toRequestBody(params)));
            case AreaAll:
                return cast(apiService.areaAll(toRequestBody(params)));
            case ShopCarList:
                return cast(apiService.shopCarList(toRequestBody(params)));
            case ShopCarUpdate:
                return cast(apiService.shopCarUpdate(toRequestBody(params)));
            case ShopCarDel:
                return cast(apiService.shopCarDel(toRequestBody(params)));
            case ShopCarAdd:
                return cast(apiService.shopCarAdd(toRequestBody(params)));
            case ShopCarCount:
                return cast(apiService.shopCarCount(toRequestBody(params)));
            case OrderPreview:
                return cast(apiService.orderPreview(toRequestBody(params)));
            case OrderCreate:
                return cast(apiService.orderCreate(toRequestBody(params)));
            case OrderShareCreate:
                return cast(apiService.orderShareCreate(toRequestBody(params)));
            case AddressList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.addressList(toRequestBody(params)));
            case AddressAdd:
                return cast(apiService.addressAdd(toRequestBody(params)));
            case AddressDel:
                return cast(apiService.addressDel(toRequestBody(params)));
            case AddressInfo:
                return cast(apiService.addressInfo(toRequestBody(params)));
            case AddressDefault:
                return cast(apiService.addressDefault(toRequestBody(params)));
            case PayPreview:
                return cast(apiService.payPreview(toRequestBody(params)));
            case PayInfo:
                return cast(apiService.payInfo(toRequestBody(params)));
            case PayResult:
                return cast(apiService.payResult(toRequestBody(params)));
            case OfflineUpload:
                return cast(apiService.offlineInfoUpload(toRequestBody(params)));
            case AppAfterCreate:
                return cast(apiService.appAfterCreate(toRequestBody(params)));
            case AfterCreate:
                return cast(apiService.afterCreate(toRequestBody(params)));
            case AppAfterCalc:
                return cast(apiService.appAfterCalc(toRequestBody(params)));
            case AfterCalc:
                return cast(apiService.afterCalc(toRequestBody(params)));
            case AppAfterList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.appAfterList(toRequestBody(params)));
            case AppAfterInfo:
                return cast(apiService.appAfterInfo(toRequestBody(params)));
            case AppAfterPreOrder:
                return cast(apiService.appAfterPreOrder(toRequestBody(params)));
            case AfterPreOrder:
                return cast(apiService.afterPreOrder(toRequestBody(params)));
            case AppAfterCancel:
                return cast(apiService.appAfterCancel(toRequestBody(params)));
            case AfterCancel:
                return cast(apiService.afterCancel(toRequestBody(params)));
            case AppAfterUploadLogistics:
                return cast(apiService.appAfterUploadLogistics(toRequestBody(params)));
            case AfterUploadLogistics:
                return cast(apiService.afterUploadLogistics(toRequestBody(params)));
            case LogisticsCompany:
                return cast(apiService.logisticsCompany(toRequestBody(params)));
            /**************小程序接口配置－开始*****************/
            case OldOrderList:// 历史订单接口
                // The Old… cases from here to OldAccountSave have the same two shapes as above.
                // Paged ones add pageCurrent and pageSize "20"; the rest send the caller's map
                // unchanged.
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.oldOrderList(toRequestBody(params)));
            case OldOrderDetail:// 历史订单详情
                return cast(apiService.oldOrderDetail(toRequestBody(params)));
            case OldAppOrderList:// 小程序下单订单列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.oldAppOrderList(toRequestBody(params)));
            case OldAppOrderDetail:// 小程序下单订单详情
                return cast(apiService.oldAppOrderDetail(toRequestBody(params)));
            case OldAfterOrderList:// 历史订单-售后服务列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.oldAfterOrderList(toRequestBody(params)));
            case OldAppAfterOrderList:// 小程序订单-售后服务列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.oldAppAfterOrderList(toRequestBody(params)));
            case OldAfterOrderDetail:// 普通售后详情接口
                return cast(apiService.oldOrderAfterDetail(toRequestBody(params)));
            case OldAppAfterOrderDetail:// 小程序售后详情接口
                return cast(apiService.oldOrderAppAfterDetail(toRequestBody(params)));
            case OldGoodsSource:// 货品来源接口
                return cast(apiService.oldGoodsSource(toRequestBody(params)));
            case OldLogisticsTotal:// 物流查询汇总列表接口
                return cast(apiService.oldLogisticsTotal(toRequestBody(params)));
            case OldLogisticsDetail:// 物流查询详情接口
                return cast(apiService.oldLogisticsDetail(toRequestBody(params)));
            case OldMoneyManager:// 资金管理接口
                return cast(apiService.oldMoneyManager(toRequestBody(params)));
            case OldMoneyIncome:// 收入记录接口
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                // Income records are paged like the other lists; the next two balance-history
                // cases follow the same pattern.
                return cast(apiService.oldMoneyIncome(toRequestBody(params)));
            case OldMoneyHistory:// 余额提现历史记录
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.oldMoneyHistory(toRequestBody(params)));
            case OldMoneyToEarnings:// 余额明细-转入收益明细
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.oldMoneyToEarnings(toRequestBody(params)));
            case OldWithdrawSubmit:// 余额提现提交
                return cast(apiService.oldWithdrawSubmit(toRequestBody(params)));
            case OldAccountEdit:// 收款账号修改接口
                return cast(apiService.oldAccountEdit(toRequestBody(params)));
            case OldAccountInfo:// 收款账号信息
                return cast(apiService.oldAccountInfo(toRequestBody(params)));
            case OldAccountSave:// 新增收款账号
                return cast(apiService.oldAccountSave(toRequestBody(params)));
            /**************小程序接口配置－结束*****************/
            case UpdateMemberOrMilkCount:
                // This case and the study, level and outbound cases after it send the caller's map
                // unchanged, except OutboundHistory, which adds the paging pair.
                return cast(apiService.updateMemberOrMilkCount(toRequestBody(params)));
            case DaiNiaoEncryptData:
                return cast(apiService.getEncryptData(toRequestBody(params)));
            case StudyInfo:
                return cast(apiService.studyInfo(toRequestBody(params)));
            case StudyRank:
                return cast(apiService.studyRank(toRequestBody(params)));
            case StudyStaff:
                return cast(apiService.studyStaffInfo(toRequestBody(params)));
            case UpdateNickName:
                return cast(apiService.updateNickName(toRequestBody(params)));
            case LevelInfo:
                return cast(apiService.levelInfo(toRequestBody(params)));
            case LevelList:
                return cast(apiService.levelList(toRequestBody(params)));
            case OutboundStaff:
                return cast(apiService.outboundStaff(toRequestBody(params)));
            case OutboundUser:
                return cast(apiService.outboundUser(toRequestBody(params)));
            case OutboundInfo:
                return cast(apiService.outboundInfo(toRequestBody(params)));
            case OutboundHistory:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                // Outbound history is the only paged call among the outbound cases; OutboundStaff,
                // OutboundUser and OutboundInfo add nothing.
                return cast(apiService.outboundHistory(toRequestBody(params)));
            case MemberInfo:
                return cast(apiService.memberInfo(toRequestBody(params)));
            case OutBoundAdd:
                return cast(apiService.outboundAdd(toRequestBody(params)));
            case OutBoundExist:
                return cast(apiService.outboundCodeExist(toRequestBody(params)));
            case OutBoundRule:
                return cast(apiService.outBoundRule(toRequestBody(params)));
            case RuleInfo:
                return cast(apiService.ruleInfo(toRequestBody(params)));
            case OutBoundAdv:
                return cast(apiService.outboundAdv(toRequestBody(params)));
            case OutboundGiftList:
                return cast(apiService.outboundGiftList(toRequestBody(params)));
            case StoreHelp:
                return cast(apiService.storeHelp(toRequestBody(params)));
            case StoreHelpSubmit:
                return cast(apiService.storeHelpSubmit(toRequestBody(params)));
            case TopicList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.topicList(toRequestBody(params)));
            case TopicInfo:
                return cast(apiService.topicInfo(toRequestBody(params)));
            case TopicUpload:
                return cast(apiService.topicUpload(toRequestBody(params)));
            case TopicRank:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.storeTopicRank(toRequestBody(params)));
            case TopicStoreInfo:
                return cast(apiService.storeTopicInfo(toRequestBody(params)));
            case GiftWriteHistory:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                // The Gift… names differ from their service methods: GiftWriteHistory calls
                // getShopWriteOffList, GiftUnGetList calls getRewardActivityPage, and GiftingList
                // calls getShopScanCodeReward. All three are paged with size "20".
                return cast(apiService.getShopWriteOffList(toRequestBody(params)));
            case GiftWriteInfo:
                return cast(apiService.getShopWriteInfo(toRequestBody(params)));
            case GiftUnGetList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.getRewardActivityPage(toRequestBody(params)));
            case GiftingList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.getShopScanCodeReward(toRequestBody(params)));
            case GiftWrite:
                return cast(apiService.giftWrite(toRequestBody(params)));
            case GiftGetType:
                return cast(apiService.giftGetType(toRequestBody(params)));
            case BabyCheckHeight:
                return cast(apiService.babyCheckHeight(toRequestBody(params)));
            case GroupGoods:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                // Group goods lists are paged; GroupGoodsInfo and GroupGoodsSignProtocol send the
                // caller's map as given.
                return cast(apiService.groupGoods(toRequestBody(params)));
            case GroupGoodsInfo:
                return cast(apiService.groupGoodsInfo(toRequestBody(params)));
            case GroupGoodsSignProtocol:
                return cast(apiService.groupGoodsProSign(toRequestBody(params)));
            case GoodsPriceChange:
                return cast(apiService.goodsPriceChange(toRequestBody(params)));
            case PriceChangeHistory:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.priceChangeHistory(toRequestBody(params)));
            case PurchaseGoods:
                return cast(apiService.purchaseGoods(toRequestBody(params)));
            case PurchaseCheck:
                return cast(apiService.purchaseCheck(toRequestBody(params)));
            case PurchaseData:
                return cast(apiService.purchaseData(toRequestBody(params)));
            case PurchaseCheckHistory:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                // The price-change and purchase-check histories are paged; the purchase and bank
                // cases around them add nothing to the map.
                return cast(apiService.purchaseCheckHistory(toRequestBody(params)));
            case BankList:
                return cast(apiService.bankList(toRequestBody(params)));
            case QuickBankList:
                return cast(apiService.quickBankList(toRequestBody(params)));
            case QuickBind:
                return cast(apiService.quickBind(toRequestBody(params)));
            case QuickUnBind:
                return cast(apiService.quickUnBind(toRequestBody(params)));
            case QuickSmsCheck:
                return cast(apiService.quickSmsCheck(toRequestBody(params)));
            case QuickBankInfo:
                return cast(apiService.quickBankInfo(toRequestBody(params)));
            case QuickSendSms:
                return cast(apiService.quickSendSms(toRequestBody(params)));
            case GetCoupon:
                return cast(apiService.getCoupon(toRequestBody(params)));
            case CouponGet:
                return cast(apiService.couponGet(toRequestBody(params)));
            case CouponUse:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                // Only the two coupon "use" lists are paged; CouponGet and CouponShareGet send the
                // map unchanged.
                return cast(apiService.couponUse(toRequestBody(params)));
            case CouponShareGet:
                return cast(apiService.couponShareGet(toRequestBody(params)));
            case CouponShareUse:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.couponShareUse(toRequestBody(params)));
            case InvoiceAdd:
                return cast(apiService.invoiceAdd(toRequestBody(params)));
            case InvoiceInfo:
                return cast(apiService.invoiceInfo(toRequestBody(params)));
            case HomeShowCoupon:
                return cast(apiService.isHomeShowCoupon(toRequestBody(params)));
            case AgreementList:
                return cast(apiService.getOperatorAgreementList(toRequestBody(params)));
            case AgreementSign:
                return cast(apiService.signOperatorAgreement(toRequestBody(params)));
            case CheckSignAgreement:
                params.put("sysTypeEnum", "APP");
                // The two agreement cases fill in sysTypeEnum "APP" and the current user name from
                // UserInfoManager. The name is read when this method builds the request, and any
                // userName in the caller's parameters is replaced by it.
                params.put("userName", UserInfoManager.INSTANCE.getUserName());
                return cast(apiService.checkAgreementUpdate(toRequestBody(params)));
            case SignAgreementUpdate:
                params.put("sysTypeEnum", "APP");
                params.put("userName", UserInfoManager.INSTANCE.getUserName());
                return cast(apiService.signAgreement(toRequestBody(params)));
            case ProtocolList:
                params.put("sysType", "1");
                // Protocol lists use the String "1" for sysType, unlike the Integer 2 used by the
                // SMS and code-check cases.
                return cast(apiService.getProtocolList(toRequestBody(params)));
            case HighProfitRule:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                // HighProfitRule, HighProfitGroupGoods and HighProfitHistory are paged and call
                // appControlPage, appControlGoods and appControlHistory. HighProfitGoods and
                // HighProfitRequest send the map as given.
                return cast(apiService.appControlPage(toRequestBody(params)));
            case HighProfitGoods:
                return cast(apiService.appControlDetails(toRequestBody(params)));
            case HighProfitGroupGoods:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.appControlGoods(toRequestBody(params)));
            case HighProfitHistory:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.appControlHistory(toRequestBody(params)));
            case HighProfitRequest:
                return cast(apiService.batchApplyControl(toRequestBody(params)));
            case UserAuthList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                // User authorisation lists are paged; UserAuthDel and UserAuthAppend pass the map
                // unchanged.
                return cast(apiService.userAuthList(toRequestBody(params)));
            case UserAuthDel:
                return cast(apiService.userAuthDel(toRequestBody(params)));
            case UserAuthAppend:
                return cast(apiService.userAuthAppend(toRequestBody(params)));
            case DisplayInfo:
                return cast(apiService.applicableDisplayActivityInfo(toRequestBody(params)));
            case DisplayTask:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                // 刷新且有缓存时、或加载下一页时不带 firstTime
                if (_getRequestParams().isRefresh) {
                    if (_hasCache()) {
                        params.remove("firstTime");
                    }
                } else {
                    params.remove("firstTime");
                }
                // pageCurrent and pageSize were put before the firstTime check, so they are sent
                // on all three paths.
                return cast(apiService.applicablePagedActivity(toRequestBody(params)));
            case DisplayImageSubmit:
                return cast(apiService.applicationImgSubmit(toRequestBody(params)));
            case DisplaySubmit:
                return cast(apiService.applicationSubmit(toRequestBody(params)));
            case DisplaySign:
                return cast(apiService.signBeforeApplicationSubmit(toRequestBody(params)));
            case DisplayCheckSubmit:
                return cast(apiService.displayCheckSubmit(toRequestBody(params)));
            case TaskRebaseList:
                return cast(apiService.taskRebaseList(toRequestBody(params)));
            case TaskRebaseInfo:
                return cast(apiService.taskRebaseInfo(toRequestBody(params)));
            /************运营任务传播特通 start***********************************/
            case DigitalList:
                return cast(apiService.digitalList(toRequestBody(params)));
            case DigitalCreate:
                return cast(apiService.digitalCreate(toRequestBody(params)));
            case DigitalDelete:
                return cast(apiService.digitalDelete(toRequestBody(params)));
            case DigitalVideoReadme:
                return cast(apiService.digitalReadMe(toRequestBody(params)));
            case DigitalHistory:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                // Digital history and digital material lists are the only paged cases in this
                // block; create and delete calls send the caller's map as given.
                return cast(apiService.digitalHistory(toRequestBody(params)));
            case DigitalMaterialList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.digitalMaterialList(toRequestBody(params)));
            case DigitalMaterialDelete:
                return cast(apiService.digitalMaterialDelete(toRequestBody(params)));
            case DigitalMaterialCreate:
                return cast(apiService.digitalMaterialCreate(toRequestBody(params)));
            case DigitalCheckVideoFirst:// 是否已签署
                return cast(apiService.needSignVideoAgreement(toRequestBody(params)));
            case DigitalSignVideo:// 签署视频协议
                return cast(apiService.signVideoAgreement(toRequestBody(params)));
            /************运营任务传播特通 end***********************************/
            /************运营任务语音助手接口 start***********************************/
            case VoiceCheckSign:// 语音助手协议是否签署
                return cast(apiService.voiceHasSign(toRequestBody(params)));
            case VoiceSign:// 签约语音助手
                return cast(apiService.voiceSign(toRequestBody(params)));
            case VoiceServiceRecord:// 语音助手记录
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                // Voice service records are paged like the other lists; the remaining voice cases
                // add nothing.
                return cast(apiService.voiceServiceRecords(toRequestBody(params)));
            case VoiceServiceFinish:// 服务完成
                return cast(apiService.voiceServiceFinish(toRequestBody(params)));
            case VoiceFeedback:// 服务反馈
                return cast(apiService.voiceServiceFeedback(toRequestBody(params)));
            case VoiceReplyHelp:// 辅助回复
                return cast(apiService.voiceReplyHelp(toRequestBody(params)));
            case VoiceConfig:// 语音助手配置
                return cast(apiService.voiceConfig(toRequestBody(params)));
            /************运营任务语音助手接口 end***********************************/
        }
        // Reached only for an Api with no case above. The caller then gets null instead of an
        // Observable. Api.Test has no case here; __requestProtocol answers it without calling the
        // superclass.
        return null;
    }

    /**
     * Only a result code of "401" is acted on here; any other error passes through this override
     * with no effect.
     */
    @Override
    protected void __onError(Api api, HttpRequest loadData, IHttpResult<T> data, boolean isHttpError, String errorMsg) {
        // The null check lets errors that carry no result pass without reading a code, and calling
        // equals on the literal also treats a null getCode() as no match.
        if (data != null && "401".equals(data.getCode())) {//用户未登录，登录失败
            // exit(activity) needs the Activity, so nothing happens while activity is null.
            // Nothing happens either while isLogin() is false, so 401 results that arrive when no
            // user is logged in leave the session alone.
            if (activity != null && UserInfoManager.INSTANCE.isLogin()) {
                UserInfoManager.INSTANCE.exit(activity);
            }
        }
    }

    /**
     * 测试数据。
     */
    @Override
    protected void __requestProtocol(final Api api, Object[] parameters) {
        /** Test数据 */
        if (api == Api.Test) {
            // _onStart() runs immediately and _onComplete runs later inside the posted runnable,
            // so the start call always comes before completion.
            _onStart();
            // new Handler() binds to the Looper of the calling thread, so the runnable runs on
            // that same thread after 1000 ms. On a thread with no Looper, the constructor throws.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fields are set directly on a fresh JSONResult: success is true, code is
                    // "200", and message is the success text.
                    JSONResult result = new JSONResult();
                    result.success = true;
                    result.code = "200";
                    result.message = "成功";
                    // The inner switch has a single case, and run() is only posted when api is
                    // Test, so data is always a TestEntity over a nine-element list of empty
                    // strings.
                    switch (api) {
                        case Test:
                            result.data = new TestEntity(_Arrays.asList("", "", "", "", "", "", "", "", ""));
                            break;
                    }
                    // The JSONResult is passed to _onComplete as is; this path does not use
                    // cast().
                    _onComplete(result);
                }
            }, 1000);
        } else
            super.__requestProtocol(api, parameters);
    }
}
