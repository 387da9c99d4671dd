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
     * A single ApiService is created once, when the class loads, and shared by every LoadData
     * instance regardless of T.
     */
    static ApiService apiService = Retrofits.createApi(ApiService.class);

    /**
     * With no Activity or Fragment, the 401 handling in __onError cannot log the user out, because
     * activity stays unset in this class's view.
     */
    public LoadData(Api api) {
        super(api);
    }

    /**
     * Supplying the activity lets a 401 response trigger UserInfoManager.exit with it.
     */
    public LoadData(Api api, Activity activity) {
        super(api, activity);
    }

    public LoadData(Api api, Fragment fragment) {
        super(api, fragment);
    }

    /**
     * Maps each Api constant to its ApiService call after adding that endpoint's fixed fields.
     * Every branch except the two uploads sends the whole parameter map as one request body.
     */
    @Override
    protected Observable<IHttpResult<T>> getHttpParams(Api api, Object[] parameters) throws Exception {
        // Every case below starts from this map. Any fixed field a case puts afterwards replaces a
        // caller value under the same key, because Map.put overwrites. For example, a
        // caller-supplied pageSize is always replaced by "20" on paged endpoints.
        Map<String, Object> params = toMap(parameters);//所有参数都在这里更新
        switch (api) {
            case uploadFile:
                // parameters[0] must be a local file path. An empty array throws
                // ArrayIndexOutOfBoundsException and a null element throws NullPointerException,
                // and both propagate out of this method. The part is always named "file" and
                // labelled image/png, whatever the file actually contains.
                File file = new File(parameters[0].toString());
                // cast adapts the service's return type to Observable<IHttpResult<T>>, so T must
                // match the entity the endpoint actually returns.
                return cast(apiService.uploadFile(MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse("image/png"), file))));
            case uploadStreamFile:
                File file2 = new File(parameters[0].toString());
                // File.length() returns 0 for a file that does not exist, so a bad path sends a
                // zero length rather than failing here. The name and length go as separate
                // arguments next to the streamed body, so they must describe the same file.
                return cast(apiService.uploadStreamFile(file2.getName(), file2.length(), new StreamingRequestBody(file2)));
            case systemConfig:
                return cast(apiService.systemConfig(toRequestBody(params)));
            case statistics:// 统计接口。这个接口的参数都是固定的。
                // This literal version is also sent by checkVersion. If one copy is changed
                // without the other, the two requests report different app versions.
                params.put("appVersion", "3.2.7");
                params.put("os", "ANDROID");
                return cast(apiService.statistics(toRequestBody(params)));
            case wxGoodsQRCode:
                return cast(apiService.wxGoodsQRCode(toRequestBody(params)));
            case wxGoodsQRCode2:
                return cast(apiService.wxGoodsQRCode2(toRequestBody(params)));
            case wxStoreQRCode:
                return cast(apiService.wxStoreQRCode(toRequestBody(params)));
            case wxmaterialQRCode:
                return cast(apiService.wxmaterialQRCode(toRequestBody(params)));
            case articleMaterialInfo:
                return cast(apiService.articleMaterialInfo(toRequestBody(params)));
            case articleInfo:
                return cast(apiService.articleInfo(toRequestBody(params)));
            case articleMsgInfo:
                return cast(apiService.articleMsgInfo(toRequestBody(params)));
            case articleList:
                // Paged endpoints take the page number from _getNextPage() and send pageSize as
                // the string "20". Most paged cases below follow this pattern, and goodsList is
                // the exception with "50".
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.articleList(toRequestBody(params)));
            case activeList:
                return cast(apiService.activeList(toRequestBody(params)));
            case confirmNotice:
                return cast(apiService.confirmNotice(toRequestBody(params)));
            case goodsAdv:
                return cast(apiService.goodsAdv(toRequestBody(params)));
            case registerAdv:
                return cast(apiService.registerAdv(toRequestBody(params)));
            case kefuAdv:
                return cast(apiService.kefuAdv(toRequestBody(params)));
            case addDownloadCount:
                return cast(apiService.addDownloadCount(toRequestBody(params)));
            case addShareCount:
                return cast(apiService.addShareCount(toRequestBody(params)));
            case storeList:
                return cast(apiService.storeList(toRequestBody(params)));
            case linkList:
                return cast(apiService.linkList(toRequestBody(params)));
            case storeInfo:
                return cast(apiService.storeInfo(toRequestBody(params)));
            case storeSales:
                return cast(apiService.storeSales(toRequestBody(params)));
            case updateLogo:
                return cast(apiService.updateLogo(toRequestBody(params)));
            case checkVersion:
                // 检测版本，这个接口的参数都是固定的
                params.put("appVersion", "3.2.7");
                // os is always "ANDROID" for both statistics and checkVersion.
                params.put("os", "ANDROID");
                return cast(apiService.checkVersion(toRequestBody(params)));
            case home:
                return cast(apiService.home(toRequestBody(params)));
            case login:
                return cast(apiService.login(toRequestBody(params)));
            case logout:
                return cast(apiService.logout(toRequestBody(params)));
            case logoff:
                return cast(apiService.logoff(toRequestBody(params)));
            case sendSms:
                // sysType here is the integer 2. getProtocolList sends the string "1" under the
                // same key, so each endpoint keeps its own value and JSON type.
                params.put("sysType", 2);
                return cast(apiService.sendSms(toRequestBody(params)));
            case resetPwd:
                return cast(apiService.resetPwd(toRequestBody(params)));
            case register:
                return cast(apiService.register(toRequestBody(params)));
            case checkAuthCode:
                // Same fixed integer sysType 2 as sendSms.
                params.put("sysType", 2);
                return cast(apiService.checkAuthCode(toRequestBody(params)));
            case checkRegisterCode:
                // Same integer sysType 2 as the other code-check endpoints.
                params.put("sysType", 2);
                return cast(apiService.checkRegisterCode(toRequestBody(params)));
            case checkOffCode:
                // Same integer sysType 2 as the other code-check endpoints.
                params.put("sysType", 2);
                return cast(apiService.checkOffCode(toRequestBody(params)));
            case registerInfo:
                return cast(apiService.registerInfo(toRequestBody(params)));
            case bindPhone:
                return cast(apiService.bindPhone(toRequestBody(params)));
            case identifyAddress:
                return cast(apiService.identifyAddress(toRequestBody(params)));
            case ocr:
                return cast(apiService.ocr(toRequestBody(params)));
            case appOrderList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.appOrderList(toRequestBody(params)));
            case appOrderInfo:
                return cast(apiService.appOrderInfo(toRequestBody(params)));
            case orderList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.orderList(toRequestBody(params)));
            case orderStatusCount:
                return cast(apiService.orderStatusCount(toRequestBody(params)));
            case orderInfo:
                return cast(apiService.orderInfo(toRequestBody(params)));
            case orderCancel:
                return cast(apiService.orderCancel(toRequestBody(params)));
            case appOrderCancel:
                return cast(apiService.appOrderCancel(toRequestBody(params)));
            case appOrderTake:
                return cast(apiService.appOrderTake(toRequestBody(params)));
            case logistics:
                return cast(apiService.logistics(toRequestBody(params)));
            case logisticsList:
                return cast(apiService.logisticsList(toRequestBody(params)));
            case afterList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.afterList(toRequestBody(params)));
            case afterInfo:
                return cast(apiService.afterInfo(toRequestBody(params)));
            case goodsLabel:
                return cast(apiService.goodsLabel(toRequestBody(params)));
            case goodsCategory:
                return cast(apiService.goodsCategory(toRequestBody(params)));
            case goodsList:
                params.put("pageCurrent", _getNextPage());
                // goodsList pages by 50 instead of 20. Changing the size also changes how many
                // items each load-more step adds.
                params.put("pageSize", "50");
                // goodsType "2" is added only for a logged-in user who is not the store main
                // account. Guests and main accounts send no goodsType unless the caller supplied
                // one.
                if (UserInfoManager.INSTANCE.isLogin() && !UserInfoManager.INSTANCE.isStoreMainAccount()) {
                    params.put("goodsType", "2");
                }
                return cast(apiService.goodsList(toRequestBody(params)));
            case goodsInfo:
                return cast(apiService.goodsInfo(toRequestBody(params)));
            case goodsCoupon:
                return cast(apiService.goodsCoupon(toRequestBody(params)));
            case goodsCommentList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.goodsCommentList(toRequestBody(params)));
            case goodsRebate:
                return cast(apiService.goodsRebate(toRequestBody(params)));
            case goodsCollectAdd:
                return cast(apiService.goodsCollectAdd(toRequestBody(params)));
            case goodsCollectRemove:
                return cast(apiService.goodsCollectRemove(toRequestBody(params)));
            case goodsCollectList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.goodsCollectList(toRequestBody(params)));
            case goodsCollectDel:
                return cast(apiService.goodsCollectDel(toRequestBody(params)));
            case addGoodsNotify:
                return cast(apiService.addGoodsNotify(toRequestBody(params)));
            case brandList:
                return cast(apiService.brandList(toRequestBody(params)));
            case zoneList:
                return cast(apiService.zoneList(toRequestBody(params)));
            case getMallGroupList:
                return cast(apiService.getMallGroupList(toRequestBody(params)));
            case getMallGroupInfo:
                return cast(apiService.getMallGroupInfo(toRequestBody(params)));
            case getMaterialArticleBrandList:
                return cast(apiService.getMaterialArticleBrandList(toRequestBody(params)));
            case getOrderBatch:
                return cast(apiService.getOrderBatch(toRequestBody(params)));
            case submitComment:
                return cast(apiService.submitComment(toRequestBody(params)));
            case goodsDetailAct:
                return cast(apiService.goodsDetailAct(toRequestBody(params)));
            case goodsSearchForKey:
                return cast(apiService.goodsSearchForKey(toRequestBody(params)));
            case salesInfo:
                return cast(apiService.salesInfo(toRequestBody(params)));
            case salesOrder:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.salesOrder(toRequestBody(params)));
            case purchaseOrder:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.purchaseOrder(toRequestBody(params)));
            case earningsInfo:
                return cast(apiService.earningsInfo(toRequestBody(params)));
            case withPreview:
                return cast(apiService.withPreview(toRequestBody(params)));
            case withdraw:
                return cast(apiService.withdraw(toRequestBody(params)));
            case withdrawOrder:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.withdrawOrder(toRequestBody(params)));
            case withdrawOrderInfo:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.withdrawOrderInfo(toRequestBody(params)));
            case withdrawOrderInfo2:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.withdrawOrderInfo2(toRequestBody(params)));
            case withdrawHistory:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.withdrawHistory(toRequestBody(params)));
            case materialList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.materialList(toRequestBody(params)));
            case materialCategory:
                return cast(apiService.materialCategory(toRequestBody(params)));
            case employeeList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.employeeList(toRequestBody(params)));
            case employeeInfo:
                return cast(apiService.employeeInfo(toRequestBody(params)));
            case staffList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.staffList(toRequestBody(params)));
            case staffInfo:
                return cast(apiService.staffInfo(toRequestBody(params)));
            case staffEdit:
                return cast(apiService.staffEdit(toRequestBody(params)));
            case staffReset:
                return cast(apiService.staffReset(toRequestBody(params)));
            case staffSales:
                return cast(apiService.staffSales(toRequestBody(params)));
            case accountList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.accountList(toRequestBody(params)));
            case accountInfo:
                return cast(apiService.accountInfo(toRequestBody(params)));
            case accountEdit:
                return cast(apiService.accountEdit(toRequestBody(params)));
            case accountDel:
                return cast(apiService.accountDel(toRequestBody(params)));
            case area:
                return cast(apiService.area(toRequestBody(params)));
            case areaAll:
                return cast(apiService.areaAll(toRequestBody(params)));
            case shopCarList:
                return cast(apiService.shopCarList(toRequestBody(params)));
            case shopCarUpdate:
                return cast(apiService.shopCarUpdate(toRequestBody(params)));
            case shopCarDel:
                return cast(apiService.shopCarDel(toRequestBody(params)));
            case shopCarAdd:
                return cast(apiService.shopCarAdd(toRequestBody(params)));
            case shopCarCount:
                return cast(apiService.shopCarCount(toRequestBody(params)));
            case orderPreview:
                return cast(apiService.orderPreview(toRequestBody(params)));
            case orderCreate:
                return cast(apiService.orderCreate(toRequestBody(params)));
            case orderShareCreate:
                return cast(apiService.orderShareCreate(toRequestBody(params)));
            case addressList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.addressList(toRequestBody(params)));
            case addressAdd:
                return cast(apiService.addressAdd(toRequestBody(params)));
            case addressDel:
                return cast(apiService.addressDel(toRequestBody(params)));
            case addressInfo:
                return cast(apiService.addressInfo(toRequestBody(params)));
            case addressDefault:
                return cast(apiService.addressDefault(toRequestBody(params)));
            case payPreview:
                return cast(apiService.payPreview(toRequestBody(params)));
            case payInfo:
                return cast(apiService.payInfo(toRequestBody(params)));
            case payResult:
                return cast(apiService.payResult(toRequestBody(params)));
            case offlineInfoUpload:
                return cast(apiService.offlineInfoUpload(toRequestBody(params)));
            case appAfterCreate:
                return cast(apiService.appAfterCreate(toRequestBody(params)));
            case afterCreate:
                return cast(apiService.afterCreate(toRequestBody(params)));
            case appAfterCalc:
                return cast(apiService.appAfterCalc(toRequestBody(params)));
            case afterCalc:
                return cast(apiService.afterCalc(toRequestBody(params)));
            case appAfterList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.appAfterList(toRequestBody(params)));
            case appAfterInfo:
                return cast(apiService.appAfterInfo(toRequestBody(params)));
            case appAfterPreOrder:
                return cast(apiService.appAfterPreOrder(toRequestBody(params)));
            case afterPreOrder:
                return cast(apiService.afterPreOrder(toRequestBody(params)));
            case appAfterCancel:
                return cast(apiService.appAfterCancel(toRequestBody(params)));
            case afterCancel:
                return cast(apiService.afterCancel(toRequestBody(params)));
            case appAfterUploadLogistics:
                return cast(apiService.appAfterUploadLogistics(toRequestBody(params)));
            case afterUploadLogistics:
                return cast(apiService.afterUploadLogistics(toRequestBody(params)));
            case logisticsCompany:
                return cast(apiService.logisticsCompany(toRequestBody(params)));
            /**************小程序接口配置－开始*****************/
            case oldOrderList:// 历史订单接口
                // The old-order section uses the same paging fields, pageCurrent from
                // _getNextPage() and pageSize "20".
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.oldOrderList(toRequestBody(params)));
            case oldOrderDetail:// 历史订单详情
                return cast(apiService.oldOrderDetail(toRequestBody(params)));
            case oldAppOrderList:// 小程序下单订单列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.oldAppOrderList(toRequestBody(params)));
            case oldAppOrderDetail:// 小程序下单订单详情
                return cast(apiService.oldAppOrderDetail(toRequestBody(params)));
            case oldAfterOrderList:// 历史订单-售后服务列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.oldAfterOrderList(toRequestBody(params)));
            case oldAppAfterOrderList:// 小程序订单-售后服务列表
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.oldAppAfterOrderList(toRequestBody(params)));
            case oldOrderAfterDetail:// 普通售后详情接口
                return cast(apiService.oldOrderAfterDetail(toRequestBody(params)));
            case oldOrderAppAfterDetail:// 小程序售后详情接口
                return cast(apiService.oldOrderAppAfterDetail(toRequestBody(params)));
            case oldGoodsSource:// 货品来源接口
                return cast(apiService.oldGoodsSource(toRequestBody(params)));
            case oldLogisticsTotal:// 物流查询汇总列表接口
                return cast(apiService.oldLogisticsTotal(toRequestBody(params)));
            case oldLogisticsDetail:// 物流查询详情接口
                return cast(apiService.oldLogisticsDetail(toRequestBody(params)));
            case oldMoneyManager:// 资金管理接口
                return cast(apiService.oldMoneyManager(toRequestBody(params)));
            case oldMoneyIncome:// 收入记录接口
                // Income records page 20 at a time like the other list endpoints.
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.oldMoneyIncome(toRequestBody(params)));
            case oldMoneyHistory:// 余额提现历史记录
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.oldMoneyHistory(toRequestBody(params)));
            case oldMoneyToEarnings:// 余额明细-转入收益明细
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.oldMoneyToEarnings(toRequestBody(params)));
            case oldWithdrawSubmit:// 余额提现提交
                return cast(apiService.oldWithdrawSubmit(toRequestBody(params)));
            case oldAccountEdit:// 收款账号修改接口
                return cast(apiService.oldAccountEdit(toRequestBody(params)));
            case oldAccountInfo:// 收款账号信息
                return cast(apiService.oldAccountInfo(toRequestBody(params)));
            case oldAccountSave:// 新增收款账号
                return cast(apiService.oldAccountSave(toRequestBody(params)));
            /**************小程序接口配置－结束*****************/
            case updateMemberOrMilkCount:
                return cast(apiService.updateMemberOrMilkCount(toRequestBody(params)));
            case getEncryptData:
                return cast(apiService.getEncryptData(toRequestBody(params)));
            case studyInfo:
                return cast(apiService.studyInfo(toRequestBody(params)));
            case studyRank:
                return cast(apiService.studyRank(toRequestBody(params)));
            case studyStaffInfo:
                return cast(apiService.studyStaffInfo(toRequestBody(params)));
            case updateNickName:
                return cast(apiService.updateNickName(toRequestBody(params)));
            case levelInfo:
                return cast(apiService.levelInfo(toRequestBody(params)));
            case levelList:
                return cast(apiService.levelList(toRequestBody(params)));
            case outboundStaff:
                return cast(apiService.outboundStaff(toRequestBody(params)));
            case outboundUser:
                return cast(apiService.outboundUser(toRequestBody(params)));
            case outboundInfo:
                return cast(apiService.outboundInfo(toRequestBody(params)));
            case outboundHistory:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.outboundHistory(toRequestBody(params)));
            case memberInfo:
                return cast(apiService.memberInfo(toRequestBody(params)));
            case outboundAdd:
                return cast(apiService.outboundAdd(toRequestBody(params)));
            case outboundCodeExist:
                return cast(apiService.outboundCodeExist(toRequestBody(params)));
            case outBoundRule:
                return cast(apiService.outBoundRule(toRequestBody(params)));
            case ruleInfo:
                return cast(apiService.ruleInfo(toRequestBody(params)));
            case outboundAdv:
                return cast(apiService.outboundAdv(toRequestBody(params)));
            case outboundGiftList:
                return cast(apiService.outboundGiftList(toRequestBody(params)));
            case storeHelp:
                return cast(apiService.storeHelp(toRequestBody(params)));
            case storeHelpSubmit:
                return cast(apiService.storeHelpSubmit(toRequestBody(params)));
            case topicList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.topicList(toRequestBody(params)));
            case topicInfo:
                return cast(apiService.topicInfo(toRequestBody(params)));
            case topicUpload:
                return cast(apiService.topicUpload(toRequestBody(params)));
            case storeTopicRank:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.storeTopicRank(toRequestBody(params)));
            case storeTopicInfo:
                return cast(apiService.storeTopicInfo(toRequestBody(params)));
            case getShopWriteOffList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.getShopWriteOffList(toRequestBody(params)));
            case getShopWriteInfo:
                return cast(apiService.getShopWriteInfo(toRequestBody(params)));
            case getRewardActivityPage:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.getRewardActivityPage(toRequestBody(params)));
            case getShopScanCodeReward:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.getShopScanCodeReward(toRequestBody(params)));
            case giftWrite:
                return cast(apiService.giftWrite(toRequestBody(params)));
            case giftGetType:
                return cast(apiService.giftGetType(toRequestBody(params)));
            case babyCheckHeight:
                return cast(apiService.babyCheckHeight(toRequestBody(params)));
            case groupGoods:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.groupGoods(toRequestBody(params)));
            case groupGoodsInfo:
                return cast(apiService.groupGoodsInfo(toRequestBody(params)));
            case groupGoodsProSign:
                return cast(apiService.groupGoodsProSign(toRequestBody(params)));
            case goodsPriceChange:
                return cast(apiService.goodsPriceChange(toRequestBody(params)));
            case priceChangeHistory:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.priceChangeHistory(toRequestBody(params)));
            case purchaseGoods:
                return cast(apiService.purchaseGoods(toRequestBody(params)));
            case purchaseCheck:
                return cast(apiService.purchaseCheck(toRequestBody(params)));
            case purchaseData:
                return cast(apiService.purchaseData(toRequestBody(params)));
            case purchaseCheckHistory:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.purchaseCheckHistory(toRequestBody(params)));
            case bankList:
                return cast(apiService.bankList(toRequestBody(params)));
            case quickBankList:
                return cast(apiService.quickBankList(toRequestBody(params)));
            case quickBind:
                return cast(apiService.quickBind(toRequestBody(params)));
            case quickUnBind:
                return cast(apiService.quickUnBind(toRequestBody(params)));
            case quickSmsCheck:
                return cast(apiService.quickSmsCheck(toRequestBody(params)));
            case quickBankInfo:
                return cast(apiService.quickBankInfo(toRequestBody(params)));
            case quickSendSms:
                return cast(apiService.quickSendSms(toRequestBody(params)));
            case getCoupon:
                return cast(apiService.getCoupon(toRequestBody(params)));
            case couponGet:
                return cast(apiService.couponGet(toRequestBody(params)));
            case couponUse:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.couponUse(toRequestBody(params)));
            case couponShareGet:
                return cast(apiService.couponShareGet(toRequestBody(params)));
            case couponShareUse:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.couponShareUse(toRequestBody(params)));
            case invoiceAdd:
                return cast(apiService.invoiceAdd(toRequestBody(params)));
            case invoiceInfo:
                return cast(apiService.invoiceInfo(toRequestBody(params)));
            case isHomeShowCoupon:
                return cast(apiService.isHomeShowCoupon(toRequestBody(params)));
            case getOperatorAgreementList:
                return cast(apiService.getOperatorAgreementList(toRequestBody(params)));
            case signOperatorAgreement:
                return cast(apiService.signOperatorAgreement(toRequestBody(params)));
            case checkAgreementUpdate:
                // Both agreement endpoints send sysTypeEnum "APP" and the current user name taken
                // from UserInfoManager when the request is built. A caller-supplied userName is
                // overwritten.
                params.put("sysTypeEnum", "APP");
                params.put("userName", UserInfoManager.INSTANCE.getUserName());
                return cast(apiService.checkAgreementUpdate(toRequestBody(params)));
            case signAgreement:
                // Same two fields as checkAgreementUpdate. Keep the two cases in step so the check
                // and the signing refer to the same user.
                params.put("sysTypeEnum", "APP");
                params.put("userName", UserInfoManager.INSTANCE.getUserName());
                return cast(apiService.signAgreement(toRequestBody(params)));
            case getProtocolList:
                // Unlike the SMS endpoints, sysType here is the string "1", not the integer 2.
                params.put("sysType", "1");
                return cast(apiService.getProtocolList(toRequestBody(params)));
            case appControlPage:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.appControlPage(toRequestBody(params)));
            case appControlDetails:
                return cast(apiService.appControlDetails(toRequestBody(params)));
            case appControlGoods:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.appControlGoods(toRequestBody(params)));
            case appControlHistory:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.appControlHistory(toRequestBody(params)));
            case batchApplyControl:
                return cast(apiService.batchApplyControl(toRequestBody(params)));
            case userAuthList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.userAuthList(toRequestBody(params)));
            case userAuthDel:
                return cast(apiService.userAuthDel(toRequestBody(params)));
            case userAuthAppend:
                return cast(apiService.userAuthAppend(toRequestBody(params)));
            case applicableDisplayActivityInfo:
                return cast(apiService.applicableDisplayActivityInfo(toRequestBody(params)));
            // This paged endpoint is the only one that also edits a caller-supplied key,
            // firstTime, depending on refresh and cache state.
            case applicablePagedActivity:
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
                return cast(apiService.applicablePagedActivity(toRequestBody(params)));
            case applicationImgSubmit:
                return cast(apiService.applicationImgSubmit(toRequestBody(params)));
            case applicationSubmit:
                return cast(apiService.applicationSubmit(toRequestBody(params)));
            case signBeforeApplicationSubmit:
                return cast(apiService.signBeforeApplicationSubmit(toRequestBody(params)));
            case displayCheckSubmit:
                return cast(apiService.displayCheckSubmit(toRequestBody(params)));
            case taskRebaseList:
                return cast(apiService.taskRebaseList(toRequestBody(params)));
            case taskRebaseInfo:
                return cast(apiService.taskRebaseInfo(toRequestBody(params)));
            /************运营任务传播特通 start***********************************/
            case digitalList:
                return cast(apiService.digitalList(toRequestBody(params)));
            case digitalCreate:
                return cast(apiService.digitalCreate(toRequestBody(params)));
            case digitalDelete:
                return cast(apiService.digitalDelete(toRequestBody(params)));
            case digitalReadMe:
                return cast(apiService.digitalReadMe(toRequestBody(params)));
            case digitalHistory:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.digitalHistory(toRequestBody(params)));
            case digitalMaterialList:
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.digitalMaterialList(toRequestBody(params)));
            case digitalMaterialDelete:
                return cast(apiService.digitalMaterialDelete(toRequestBody(params)));
            case digitalMaterialCreate:
                return cast(apiService.digitalMaterialCreate(toRequestBody(params)));
            case digitalHasSignAgreement:// 是否已签署
                // The Api name and the ApiService method name differ here. digitalHasSignAgreement
                // is served by needSignVideoAgreement.
                return cast(apiService.needSignVideoAgreement(toRequestBody(params)));
            case digitalSignAgreement:// 签署视频协议
                // digitalSignAgreement maps to signVideoAgreement, not to a digital-named method.
                return cast(apiService.signVideoAgreement(toRequestBody(params)));
            /************运营任务传播特通 end***********************************/
            /************运营任务语音助手接口 start***********************************/
            case voiceHasSignAgreement:// 语音助手协议是否签署
                // voiceHasSignAgreement maps to voiceHasSign, and voiceSignAgreement maps to
                // voiceSign below.
                return cast(apiService.voiceHasSign(toRequestBody(params)));
            case voiceSignAgreement:// 签约语音助手
                return cast(apiService.voiceSign(toRequestBody(params)));
            case voiceServiceRecords:// 语音助手记录
                params.put("pageCurrent", _getNextPage());
                params.put("pageSize", "20");
                return cast(apiService.voiceServiceRecords(toRequestBody(params)));
            case voiceServiceFinish:// 服务完成
                return cast(apiService.voiceServiceFinish(toRequestBody(params)));
            case voiceServiceFeedback:// 服务反馈
                return cast(apiService.voiceServiceFeedback(toRequestBody(params)));
            case voiceReplyHelp:// 辅助回复
                return cast(apiService.voiceReplyHelp(toRequestBody(params)));
            case voiceConfig:// 语音助手配置
                return cast(apiService.voiceConfig(toRequestBody(params)));
            /************运营任务语音助手接口 end***********************************/
        }
        // Any Api value without a case above returns null here, including Test, which is served in
        // __requestProtocol instead. Each new Api constant needs its own case, or it silently
        // falls through to this line.
        return null;
    }

    @Override
    protected void __onError(Api api, HttpRequest loadData, IHttpResult<T> data, boolean isHttpError, String errorMsg) {
        // The server code is compared as the string "401", so a numeric code type would never
        // match. Every other error code, and a pure HTTP failure where data is null, is ignored by
        // this method.
        if (data != null && "401".equals(data.getCode())) {//用户未登录，登录失败
            // Logout runs only when this instance holds an activity and a session is still marked
            // as logged in. The check keeps exit from running when no session is active.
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
            // Api.Test is answered locally and never reaches super.__requestProtocol. That is why
            // getHttpParams needs no case for it. _onStart is called before the delayed post, so
            // listeners see the usual start-then-complete order.
            _onStart();
            // new Handler() binds to the Looper of the calling thread, so this branch must run on
            // a thread that has one, such as the main thread, or the constructor throws. The
            // result is delivered on that same thread after a fixed 1000 ms delay, which simulates
            // network latency.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fake result fills success, code and message the way a real response
                    // would, so callers that check code "200" or success behave as they do online.
                    JSONResult result = new JSONResult();
                    result.success = true;
                    result.code = "200";
                    result.message = "成功";
                    switch (api) {
                        case Test:
                            // Nine empty strings give the test screen nine placeholder items.
                            // Changing the count changes how many rows appear.
                            result.data = new TestEntity(_Arrays.asList("", "", "", "", "", "", "", "", ""));
                            break;
                    }
                    // _onComplete receives a result built entirely on the device. No server field,
                    // such as a token or a timestamp, is present.
                    _onComplete(result);
                }
            }, 1000);
        } else
            super.__requestProtocol(api, parameters);
    }
}
