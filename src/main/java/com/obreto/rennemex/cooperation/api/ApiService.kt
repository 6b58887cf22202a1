/*
 * Declares the app's HTTP endpoints for Retrofit, which generates the implementation from these
 * annotations. Every method except getFile posts a form-url-encoded body built from the caller's
 * HashMap. Its relative path, such as system/appLoginTwo/, resolves against the Retrofit base URL,
 * and the configured converter decodes the reply into BaseModel with that endpoint's payload type.
 * Each call returns an RxJava 1 Observable, so no request is sent until it is subscribed, and each
 * subscription sends its own request.
 */
package com.obreto.rennemex.cooperation.api

import com.obreto.rennemex.cooperation.net.BaseModel
import com.rennemex.hangzhou.cooperative.mode.BaseMoneyInfo
import com.rennemex.hangzhou.cooperative.mode.BaseMoneyMode
import com.rennemex.hangzhou.cooperative.mode.CommonStatus
import com.rennemex.hangzhou.cooperative.mode.FuncMenu
import com.rennemex.hangzhou.cooperative.mode.IndustryMode
import com.rennemex.hangzhou.cooperative.mode.InvestmentWaysMode
import com.rennemex.hangzhou.cooperative.mode.MemberCardMode
import com.rennemex.hangzhou.cooperative.mode.MembersInfoMode
import com.rennemex.hangzhou.cooperative.mode.NewsMode
import com.rennemex.hangzhou.cooperative.mode.OperatorMode
import com.rennemex.hangzhou.cooperative.mode.PayResultMode
import com.rennemex.hangzhou.cooperative.mode.PersonalMode
import com.rennemex.hangzhou.cooperative.mode.ProductCategoryMode
import com.rennemex.hangzhou.cooperative.mode.ProductDetailMode
import com.rennemex.hangzhou.cooperative.mode.ProductMode
import com.rennemex.hangzhou.cooperative.mode.PromotionMode
import com.rennemex.hangzhou.cooperative.mode.Protocol
import com.rennemex.hangzhou.cooperative.mode.QrCodeUrl
import com.rennemex.hangzhou.cooperative.mode.SaleRecordMode
import com.rennemex.hangzhou.cooperative.mode.SmsCodeMode
import com.rennemex.hangzhou.cooperative.mode.UploadInfo
import com.rennemex.hangzhou.cooperative.mode.User
import com.rennemex.hangzhou.cooperative.mode.VersionInfo

import java.util.HashMap

import okhttp3.ResponseBody

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

import rx.Observable

interface ApiService {

    /**
     * 短信获取
     */
    @FormUrlEncoded
    @POST("system/appGetSmsCode/")
    fun sendSMS(@FieldMap map: HashMap<String, String>): Observable<BaseModel<SmsCodeMode>>

    @GET
    fun getFile(@Url fileUrl: String): Observable<ResponseBody>

    /**
     * 登录接口
     */
    @FormUrlEncoded
    @POST("system/appLoginTwo/")
    fun login(@FieldMap map: HashMap<String, String>): Observable<BaseModel<User>>

    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST("system/forgetPasswordTwo/")
    fun resetPassword(@FieldMap map: HashMap<String, String>): Observable<BaseModel<Any>>

    /**
     * 功能单元
     */
    @FormUrlEncoded
    @POST("system/getFuncMenuList/")
    fun getFuncMenuList(@FieldMap map: HashMap<String, String>): Observable<BaseModel<FuncMenu>>

    /**
     * 版本更新
     */
    @FormUrlEncoded
    @POST("system/versionCheckTwo/")
    fun checkVersion(@FieldMap map: HashMap<String, String>): Observable<BaseModel<VersionInfo>>

    /**
     * 点击量累计
     */
    @FormUrlEncoded
    @POST("baseInfo/clickRate/")
    fun clickRate(@FieldMap map: HashMap<String, String>): Observable<BaseModel<CommonStatus>>

    /**
     * 资讯列表
     */
    @FormUrlEncoded
    @POST("baseInfo/getNewsInfoListTwo/")
    fun getNewsInfoList(@FieldMap map: HashMap<String, String>): Observable<BaseModel<NewsMode>>

    /**
     * 收藏／取消
     */
    @FormUrlEncoded
    @POST("baseInfo/newsCollectionOperateTwo/")
    fun newsCollectionOperate(@FieldMap map: HashMap<String, String>): Observable<BaseModel<Any>>

    /**
     * 奖励政策列表
     */
    @FormUrlEncoded
    @POST("baseInfo/getPromotionInfoTwo/")
    fun getPromotionInfo(@FieldMap map: HashMap<String, String>): Observable<BaseModel<PromotionMode>>

    /**
     * 行社基础信息
     */
    @FormUrlEncoded
    @POST("system/getOrgz/")
    fun getOrgz(@FieldMap map: HashMap<String, String>): Observable<BaseModel<User>>

    /**
     * 法人信息
     */
    @FormUrlEncoded
    @POST("personal/getOperatorInfoTwo/")
    fun getOperatorInfo(@FieldMap map: HashMap<String, String>): Observable<BaseModel<OperatorMode>>

    /**
     * 入股方式
     */
    @FormUrlEncoded
    @POST("personal/getInvestmentWaysTwo/")
    fun getInvestmentWays(@FieldMap map: HashMap<String, String>): Observable<BaseModel<InvestmentWaysMode>>

    /**
     * 图片上传
     */
    @FormUrlEncoded
    @POST("personal/uploadImageTwo/")
    fun uploadImage(@FieldMap map: HashMap<String, String>): Observable<BaseModel<UploadInfo>>

    /**
     * 问题反馈，申请成为经销商
     */
    @FormUrlEncoded
    @POST("personal/applyAgencyTwo/")
    fun apply(@FieldMap map: HashMap<String, String>): Observable<BaseModel<Any>>

    /**
     * 服务商类别
     */
    @FormUrlEncoded
    @POST("system/getIndustryTypeTwo/")
    fun getIndustryType(@FieldMap map: HashMap<String, String>): Observable<BaseModel<IndustryMode>>

    /**
     * 基础货币信息
     */
    @FormUrlEncoded
    @POST("personal/getBaseMoneyInfoTwo/")
    fun getBaseMoneyInfo(@FieldMap map: HashMap<String, String>): Observable<BaseModel<BaseMoneyMode>>


    /**
     * 基础信息
     */
    @FormUrlEncoded
    @POST("baseSearch/findMemberInfo/")
    fun getMemberInfo(@FieldMap map: HashMap<String, String>): Observable<BaseModel<PersonalMode>>


    /**
     * 基础信息
     */
    @FormUrlEncoded
    @POST("baseSearch/findIMemberInfo/")
    fun getNotMemberInfo(@FieldMap map: HashMap<String, String>): Observable<BaseModel<PersonalMode>>

    /**
     * 销售权限校验
     */
    @FormUrlEncoded
    @POST("baseSearch/salesAuthCheck/")
    fun salesAuthCheck(@FieldMap map: HashMap<String, String>): Observable<BaseModel<Boolean>>

    /**
     * 二维码
     */
    @FormUrlEncoded
    @POST("system/getQrcode/")
    fun getQrcode(@FieldMap map: HashMap<String, String>): Observable<BaseModel<QrCodeUrl>>

    /**
     * 产品
     */
    @FormUrlEncoded
    @POST("buyGoods/findGoodsInfo/")
    fun findGoodsInfo(@FieldMap map: HashMap<String, String>): Observable<BaseModel<ProductMode>>

    /**
     * 经销商信息
     */
    @FormUrlEncoded
    @POST("buyGoods/findMembersInfo/")
    fun getMembersInfo(@FieldMap map: HashMap<String, String>): Observable<BaseModel<MembersInfoMode>>

    /**
     * 产品分类
     */
    @FormUrlEncoded
    @POST("buyGoods/findGoodsTypeList/")
    fun findGoodsTypeList(@FieldMap map: HashMap<String, String>): Observable<BaseModel<ProductCategoryMode>>

    /**
     * Posts to the generic system/gateway/ path and gets its payload as a plain String inside
     * BaseModel, so any structure in that string is left to the caller to parse.
     */
    @FormUrlEncoded
    @POST("system/gateway/")
    fun getString(@FieldMap map: HashMap<String, String>): Observable<BaseModel<String>>

    /**
     * The final path segment matches Constants.FINDGOODSDETAIL, and the reply is decoded as
     * ProductDetailMode.
     */
    @FormUrlEncoded
    @POST("buyGoods/findGoodsDetail/")
    fun getGoodsDetail(@FieldMap map: HashMap<String, String>): Observable<BaseModel<ProductDetailMode>>

    /**
     * Transaction records come back decoded as SaleRecordMode, and every request field comes from
     * the map.
     */
    @FormUrlEncoded
    @POST("baseSearch/transactionRecordTwo/")
    fun transactionRecord(@FieldMap map: HashMap<String, String>): Observable<BaseModel<SaleRecordMode>>

    /**
     * The final path segment matches Constants.FINDCARDINFO, and the reply is decoded as
     * MemberCardMode.
     */
    @FormUrlEncoded
    @POST("buyGoods/findCardInfo/")
    fun getCardInfo(@FieldMap map: HashMap<String, String>): Observable<BaseModel<MemberCardMode>>

    /**
     * The path segment matches Constants.ORDERPAY. Because each subscription sends a fresh
     * request, resubscribing to or retrying the returned Observable posts the payment again.
     */
    @FormUrlEncoded
    @POST("buyGoods/orderPay/")
    fun payOrder(@FieldMap map: HashMap<String, String>): Observable<BaseModel<PayResultMode>>

    /**
     * The reply is decoded into Protocol.
     */
    @FormUrlEncoded
    @POST("system/getAgreementInfo/")
    fun getAgreementInfo(@FieldMap map: HashMap<String, String>): Observable<BaseModel<Protocol>>


    /**
     * Differs from getBaseMoneyInfo: this one posts under baseSearch/ instead of personal/ and
     * decodes into BaseMoneyInfo instead of BaseMoneyMode; its final segment matches
     * Constants.BASEMONEYINFO.
     */
    @FormUrlEncoded
    @POST("baseSearch/baseMoneyInfo/")
    fun queryBaseMoneyInfo(@FieldMap map: HashMap<String, String>): Observable<BaseModel<BaseMoneyInfo>>
}
