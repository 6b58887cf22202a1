/*
 * Holds shared constants for the app in one singleton: string keys and names, small integer codes,
 * a date pattern and a few mutable values. Most properties are declared without a value and are
 * assigned once in the init block. ROOTPATH and sn are computed at their declarations instead;
 * Kotlin runs property initializers and init blocks in textual order, so both are evaluated before
 * the init block when Extra is first accessed. The seven var properties (NORMAL, TITLE, CLICKRATE,
 * GETFUNCMENULIST, FUNC, CLICKRATETYPE, SHARE_KEY) are process-wide state that any caller can
 * overwrite, and every later reader sees the last write.
 */
package com.rennemex.hangzhou.cooperative.api

import android.os.Environment
import com.rennemex.hangzhou.cooperative.util.UuidTool

/**
 * As a Kotlin object there is a single instance, built on first access to any member; that first
 * access runs the declaration initializers and then the init block, once per process.
 */
object Extra {
    /**
     * Declared without an initializer, so the compiler requires it to be assigned in the init
     * block; no outside code can read it first, because the object is fully initialized before any
     * member is returned.
     */
    val APP_ID: String
    /**
     * Mutable and set to 0 at its declaration rather than in init, so any code can change it at
     * runtime and every reader of Extra.NORMAL sees the change.
     */
    var NORMAL: Int = 0
    val SECRET_ID: String
    val SECRET_KEY: String
    /**
     * inSociety and outSociety become the Ints 1 and 2 in init, so code that compares against them
     * must use these numbers and not the string flags FLAG_1 and FLAG_2.
     */
    val inSociety: Int
    val outSociety: Int

    // 公共传参使用
    val FILE_PATH: String // 拍照图片的存放路径
    /**
     * Evaluated once, when Extra is first loaded, by calling Environment at that moment; the
     * stored path then stays fixed for the rest of the process.
     */
    val ROOTPATH = Environment.getExternalStorageDirectory().absolutePath
    val YMDHMS: String // 时间格式化
    val APPSECRET: String// API秘钥
    val APPKEY: String// API密钥
    /**
     * Computed once by UuidTool.getUDID() during object initialization, before the init block
     * runs, and every reader gets that same stored value.
     */
    val sn = UuidTool.getUDID() // 唯一识别码
    /**
     * REQUEST_1, TAKE_PHOTO and TAKE_PHOTO_ALBUM receive 1, 2 and 3 in init; because the values
     * differ, code that compares a returned code can tell the three cases apart.
     */
    val REQUEST_1: Int
    val TAKE_PHOTO: Int
    val TAKE_PHOTO_ALBUM: Int

    val PHONE: String // 手机号
    val FLAG: String // 验证码标识
    val TIME: String // 验证码间隔时间
    val SEX: String
    /**
     * A var that starts as "title" from init but can be replaced at runtime; code that uses it
     * after another part reassigns it gets the new text.
     */
    var TITLE: String
    /**
     * Assigned 60*1000 in init, which evaluates to 60000; it is an Int, unlike the string key
     * TIME.
     */
    val DER_TIME: Int
    val START: String


    val STRING: String // 字符串
    val CHANNEL: String // 获取验证码
    val USERPHONE: String // 用户注册
    val APPLY_TYPE: String // 申请异业联盟或代理跳转标识
    val USERPASS: String // 用户密码
    val NEWPASS: String // 新设密码
    val SMSCODE: String // 验证码
    val REGCODE: String // 邀请码
    val PHONESN: String // 唯一识别码
    val APPREGISTE: String // 手机号注册
    val APPLOGIN: String // 手机号登录
    val ACTION: String//行为类型
    val MODE: String // 注册为1 重置为 2
    val TYPEFLAG_1: String
    val TYPEFLAG_2: String
    val ACCESSTOKEN: String
    val TYPEFLAG: String

    val GETINDUSTRYTYPE: String
    val REGISTER_PROTOCOL: String
    val APPLY_PROTOCOL: String // 跳转到页面的类型（协议、申请）
    val APPLY_REQUISITION: String // 跳转到页面的类型（申请异业联盟带参转化）

    val TOKEN: String
    val AGREEMENTTYPE: String
    val GETAGREEMENTINFO: String
    val SALESAUTHCHECK: String
    val RESULT: String
    val NAME: String
    val IDCARD: String
    val SCALE: String
    val UNIT: String
    val INDUSTRYIDARRAY: String
    val SAVECOMPETEMATERIAL: String
    val GETPROMOTIONIMAGE: String
    val GETPROMOTIONINFO: String
    /**
     * Like GETFUNCMENULIST, FUNC and CLICKRATETYPE, this is a var whose text from init can be
     * overwritten at runtime by any caller.
     */
    var CLICKRATE: String
    val PAGEINDEX: String
    val PAGESIZE: String
    val SEARCHINFO: String
    val GETNEWSINFOLIST: String
    var GETFUNCMENULIST: String
    val NEWSDETAIL: String
    val URL: String
    val BANNER: String
    var FUNC: String
    val NEWSID: String
    val NEWSCOLLECTIONOPERATE: String
    val GETNOTICELIST: String
    val GETOPERATORINFO: String
    val GETINVESTMENTWAYS: String
    val GETBASEMONEYINFO: String
    val UPLOADIMAGE: String
    val FILE: String
    val FILENAME: String
    val FILESTR: String
    val USEROLDPWD: String
    val USERNEWPWDONE: String
    val USERNEWPWDTWO: String
    val RESETPASSWORD: String
    val RESETPASSWORD_ELSE: String
    val TOTALASSET: String
    val FLAG_1: String
    val FLAG_2: String
    val IDNUMBER: String
    val AREA: String
    val ADDRESS: String
    val OPERATORID: String
    val INVESTMENTWAYS: String
    val BASEMONEY: String
    val FACEPHOTONAME: String
    val NATIONALPHOTONAME: String
    val APPLYAGENCY: String
    val PERSONALCENTER: String
    val CHECKREGCODE: String
    val REGION: String
    val GETAPPLICATIONSTATUS: String
    val EXITAPPLY: String
    val GETBILLSTYPE: String
    val STARTTIME: String
    val ENDTIME: String
    val BILLSTYPE: String
    val GETBILLSLIST: String
    val SERIALNUMBER: String
    val GETBILLSDETAIL: String
    val PAYSHARESEARCH: String
    val PAYSHAREACCOUNT: String
    val PAYSHAREDETAILAPP: String
    val CARDBILLSTYPE: String
    val CARDDETAILAPP: String
    val GETINTEGRALSDETAIL: String
    val FINDMUTUALLIST: String
    val FINDMUTUALDETAIL: String

    val ORDERNUMBER: String
    val TRANSACTIONRECORD: String
    val APPLOGOUT: String
    val APKNAME: String
    val SOCAPK: String
    val APKVERSION: String
    val VERSIONCHECK: String
    val MUTUACCOUNT: String
    val GETORGZ: String
    val ORGZ_ID: String
    val ORGZ_NAME: String
    val OFFICEID: String
    val MENUNAME: String
    val APPTYPE: String
    var CLICKRATETYPE: String
    val CLICKID: String
    val FINDGOODSTYPELIST: String
    val PRODUCTTYPENAME: String
    val PRODUCTNAME: String
    val FINDGOODSINFO: String
    val PRODUCTID: String
    val VIP_FLAG: String
    val AMOUNT: String
    val MEMBERNAME: String //商品购买信息
    val MEMBERPHONE: String
    val VIP: Int
    val CARDID: String
    val MEMBERID: String
    val CARDNUMBER: String
    val CARDPASS: String
    val MEMBERFLAG: String
    val ORDERFLAG: String
    val PRODUCTIDINFO: String
    val STORAGEIDINFO: String
    val PRODUCTNUMBERINFO: String
    val PRODUCTPRICEINFO: String
    val INFORMEMBERNAME: String
    val INFORMEMBERPHONE: String
    val MEMBERINFO: String
    val INDUSTRYIDINFO: String
    val APPLYPHOTONAME: String
    val ETHNIC: String
    val BASEINFO: String
    val ORDERBY: String
    var SHARE_KEY: String
    val QRCODE: String


    /**
     * Runs once, right after the declaration initializers of ROOTPATH and sn, and assigns every
     * property declared without a value; leaving out a val here would fail to compile, while the
     * vars only get their starting text.
     */
    init {
        APP_ID="YOUR_APP_ID"
        SECRET_ID="YOUR_SECRET_ID"
        SECRET_KEY="YOUR_SECRET_KEY"
        inSociety=1
        outSociety=2
        // 公共传参使用
        FILE_PATH = "file_path" // 拍照图片的存放路径
        // In this pattern HH is the 24-hour field, and uppercase MM (month) differs from lowercase
        // mm (minutes), so changing letter case changes the output.
        YMDHMS = "yyyy-MM-dd HH:mm:ss" // 时间格式化
        APPSECRET ="YOUR_APP_SECRET" // API秘钥
        APPKEY ="YOUR_APP_KEY" // API密钥
        REQUEST_1 = 1
        TAKE_PHOTO = 2
        TAKE_PHOTO_ALBUM = 3
        PHONE ="phone" // 手机号
        FLAG ="flag" // 验证码标识
        TIME= "time" // 验证码间隔时间
        SEX="sex"
        TITLE="title"
        DER_TIME=60*1000
        START="start"
        STRING="string"
        CHANNEL="channel"
        USERPHONE="userPhone"
        APPLY_TYPE="apply_type"
        USERPASS="userPass"
        NEWPASS="newPass"
        SMSCODE="smsCode"
        REGCODE="regCode"
        PHONESN="phoneSn"
        APPREGISTE="appRegiste"
        APPLOGIN="appLogin"
        ACTION="action"
        MODE="mode"
        TYPEFLAG_1="typeFlag_1"
        TYPEFLAG_2="typeFlag_2"
        ACCESSTOKEN="accessToken"
        TYPEFLAG="typeFlag"
        GETINDUSTRYTYPE="getIndustryType"
        REGISTER_PROTOCOL="protocol"
        APPLY_PROTOCOL="apply_protocol"
        APPLY_REQUISITION="apply_requisition"
        TOKEN="token"

        AGREEMENTTYPE="agreementType"
        GETAGREEMENTINFO="getAgreementInfo"
        SALESAUTHCHECK="salesAuthCheck"
        RESULT="result"
        NAME="name"
        IDCARD="idcard"
        SCALE="scale"
        UNIT="unit"
        // The trailing [] is part of the key string itself, so any lookup or use of this key
        // includes the brackets.
        INDUSTRYIDARRAY="industryIdArray[]"
        SAVECOMPETEMATERIAL="saveCompeteMaterial"
        GETPROMOTIONIMAGE="getPromotionImage"
        GETPROMOTIONINFO="getPromotionInfo"
        CLICKRATE="clickRate"
        PAGEINDEX="pageIndex"
        PAGESIZE="pageSize"
        SEARCHINFO="searchInfo"
        GETNEWSINFOLIST="getNewsInfoList"
        GETFUNCMENULIST="getFuncMenuList"
        NEWSDETAIL="newsDetail"
        URL="url"
        BANNER="banner"
        FUNC="func"
        NEWSID="newsId"
        NEWSCOLLECTIONOPERATE="newsCollectionOperate"
        GETNOTICELIST="getNoticeList"
        GETOPERATORINFO="getOperatorInfo"
        GETINVESTMENTWAYS="getInvestmentWays"
        GETBASEMONEYINFO="getBaseMoneyInfo"
        UPLOADIMAGE="uploadImage"
        FILE="file"
        FILENAME="fileName"
        FILESTR="fileStr"
        USEROLDPWD="userOldPwd"
        USERNEWPWDONE="userNewPwdOne"
        USERNEWPWDTWO="userNewPwdTwo"
        RESETPASSWORD="resetpassword"
        RESETPASSWORD_ELSE="resetpasswordElse"
        TOTALASSET="totalAsset"
        // FLAG_1 and FLAG_2 are the strings "1" and "2", not numbers, so they only compare equal
        // to string values.
        FLAG_1="1"
        FLAG_2="2"
        IDNUMBER="idNumber"
        AREA="area"
        ADDRESS="address"
        OPERATORID="operatorId"
        INVESTMENTWAYS="investmentWays"
        BASEMONEY="baseMoney"
        FACEPHOTONAME="facePhotoName"
        NATIONALPHOTONAME="nationalPhotoName"
        APPLYAGENCY="applyAgency"
        PERSONALCENTER="personalCenter"
        CHECKREGCODE="checkRegCode"
        REGION="region"
        GETAPPLICATIONSTATUS="getApplicationStatus"
        EXITAPPLY="exitApply"
        GETBILLSTYPE="getBillsType"
        STARTTIME="startTime"
        ENDTIME="endTime"
        BILLSTYPE="billsType"
        GETBILLSLIST="getBillsList"
        SERIALNUMBER="serialNumber"
        GETBILLSDETAIL="getBillsDetail"
        PAYSHARESEARCH="payShareSearch"
        PAYSHAREACCOUNT="payShareAccount"
        PAYSHAREDETAILAPP="payShareDetailApp"
        CARDBILLSTYPE="cardBillsType"
        CARDDETAILAPP="cardDetailApp"
        GETINTEGRALSDETAIL="getIntegralsDetail"
        FINDMUTUALLIST="findMutualList"
        FINDMUTUALDETAIL="findMutualDetail"
        ORDERNUMBER="orderNumber"
        TRANSACTIONRECORD="transactionRecord"
        APPLOGOUT="appLogOut"
        APKNAME="apkName"
        SOCAPK="coopApk"
        APKVERSION="apkVersion"
        VERSIONCHECK="versionCheck"
        MUTUACCOUNT="mutuAccount"
        GETORGZ="getOrgz"
        // ORGZ_ID, ORGZ_NAME, VIP_FLAG and QRCODE hold uppercase text equal to their own names,
        // while most other keys here use camelCase values.
        ORGZ_ID="ORGZ_ID"
        ORGZ_NAME="ORGZ_NAME"
        OFFICEID="officeId"
        MENUNAME="menuName"
        APPTYPE="appType"
        CLICKRATETYPE="clickRateType"
        CLICKID="clickId"
        FINDGOODSTYPELIST="findGoodsTypeList"
        PRODUCTTYPENAME="productTypeName"
        PRODUCTNAME="productName"
        FINDGOODSINFO="findGoodsInfo"
        PRODUCTID="productId"
        VIP_FLAG="VIP_FLAG"
        // VIP is the Int 1 and is separate from the string key VIP_FLAG; the two have different
        // types and cannot be swapped.
        VIP=1
        MEMBERNAME="memberName"
        MEMBERPHONE="memberPhone"
        AMOUNT="amount"
        MEMBERID="memberId"
        CARDID="cardId"
        CARDNUMBER="cardNumber"
        CARDPASS="cardPass"
        MEMBERFLAG="memberFlag"
        ORDERFLAG="orderFlag"
        PRODUCTIDINFO="productIdInfo"
        STORAGEIDINFO="storageIdInfo"
        PRODUCTNUMBERINFO="productNumberInfo"
        PRODUCTPRICEINFO="productPriceInfo"
        INFORMEMBERNAME="inforMemberName"
        INFORMEMBERPHONE="inforMemberPhone"
        MEMBERINFO="memberInfo"
        INDUSTRYIDINFO="industryIdInfo"
        APPLYPHOTONAME="applyPhotoName"
        ETHNIC="ethnic"
        BASEINFO="baseInfo"
        ORDERBY="orderBy"
        // SHARE_KEY is a var given its starting text here; any later reassignment changes it for
        // every reader in the process.
        SHARE_KEY="hjhgj_share"
        QRCODE="QRCODE"

    }
}
