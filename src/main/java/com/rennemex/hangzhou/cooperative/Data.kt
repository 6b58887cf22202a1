/*
 * Keeps the one stored User in Realm, seeds region data from a bundled asset, and builds parameter
 * maps for network calls. getUser opens and closes its own Realm instance on each call, so every
 * read, including the session user property, goes back to the database. Most request helpers fill
 * a HashMap with the stored user's phone, access token and office id plus fields for their call,
 * then pass it to request. request adds the app type and system parameters, picks the
 * Api.apiService call whose action string matches, and hands that call to RequestData.getData with
 * the caller's activity and callback. uploadFile and downLoadFile use Api and RequestData the same
 * way, with a Base64 file field or a bare URL.
 */
package com.rennemex.hangzhou.cooperative

import android.content.Intent
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.ToastUtils
import com.obreto.rennemex.cooperation.api.Constants
import com.obreto.rennemex.cooperation.net.Api
import com.rennemex.hangzhou.cooperative.api.AgreementType
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.Protocol
import com.rennemex.hangzhou.cooperative.mode.RegionBean
import com.rennemex.hangzhou.cooperative.mode.User
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.net.RequestData
import com.rennemex.hangzhou.cooperative.ui.WebViewActivity
import com.rennemex.hangzhou.cooperative.util.GsonUtil
import com.rennemex.hangzhou.cooperative.util.Util
import com.trello.rxlifecycle.components.support.RxAppCompatActivity
import com.youtu.sign.Base64Util
import io.realm.Realm
import java.nio.charset.Charset
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers

/**
 * Returns a detached copy of the first stored User, or null when none exists or the query throws.
 * copyFromRealm is needed because the instance is closed in finally, and a managed object could
 * not be read after that.
 */
fun getUser(): User? {
    var user: User? = null
    val instance = Realm.getInstance(MyApplication.config)
    try {
        val storedUser = instance.where(User::class.java).findFirst()
        if(storedUser != null){
            user = instance.copyFromRealm(storedUser)
        }
    } catch (ignored: Exception) {
    } finally {
        instance.close()
    }
    return user
}

/**
 * The session user, read from Realm on each use.
 */
val user: User?
    @JvmName("sessionUser") get() = getUser()

 /**
  * Removes every User row in one transaction. Any exception cancels the transaction, so the Realm
  * is not left in a write state, and it is swallowed; the instance is closed either way.
  */
 fun delUser() {
    val realm = Realm.getInstance(MyApplication.config)
    realm.beginTransaction()
    try {
        realm.delete(User::class.java)
        realm.commitTransaction()
    } catch (e: Exception) {
        realm.cancelTransaction()
    } finally {
        realm.close()
    }

}

 /**
  * Deleting all users before the insert keeps at most one User row, which getUser relies on when
  * it takes findFirst. Both steps share one transaction, so a failed insert also rolls back the
  * delete and the old user stays.
  */
 fun updateUser(user: User) {
    val realm = Realm.getInstance(MyApplication.config)
    realm.beginTransaction()
    try {
        realm.delete(User::class.java)
        realm.insert(user)
        realm.commitTransaction()
    } catch (e: Exception) {
        realm.cancelTransaction()
    } finally {
        realm.close()
    }

}

 /**
  * Seeds the region table only when it is empty. Reading and parsing happen on an io thread with a
  * separate Realm instance, since Realm instances are confined to their thread. The outer instance
  * is closed right after subscribing, without waiting for the background work.
  */
 fun createRegion() {
    val realm = Realm.getInstance(MyApplication.config)
    val regionBeen = realm.where(RegionBean::class.java).findAll()
    if(regionBeen.isEmpty()){
        // Observable.just("") only serves to run onNext once on the io scheduler; the emitted
        // string is not used.
        Observable.just("").subscribeOn(Schedulers.io()).subscribe(object : Subscriber<String>() {
            override fun onCompleted() {

            }

            // Failures while reading or parsing the asset are only printed. The table then stays
            // empty, so a later call starts the seeding again.
            override fun onError(e: Throwable?) {
                e?.printStackTrace()
            }

            override fun onNext(s: String?) {
                val assetManager = MyApplication.instance.assets

                val inStream = assetManager.open("region.txt")

                val buffer = ByteArray(inStream.available())

                inStream.read(buffer)

                inStream.close()

                // The asset bytes are decoded as GBK before Gson turns the text into a list of
                // RegionBean.
                val dataJsonStr = String(buffer, Charset.forName("gbk"))

                val list: List<RegionBean> = GsonUtil.toList(dataJsonStr, RegionBean::class.java)

                val ioRealm = Realm.getInstance(MyApplication.config)
                try {
                    // executeTransaction commits when the insert succeeds and cancels when it
                    // throws; finally closes the io instance in both cases.
                    ioRealm.executeTransaction { it.insertOrUpdate(list) }
                } finally {
                    ioRealm.close()
                }

            }
        })
    }
    realm.close()
}

 /**
  * With no stored user, phone and token are sent as empty strings. The action defaults to
  * Extra.GETAPPLICATIONSTATUS unless the caller passes another.
  */
 fun getApplyStatus(flag: Int, context: RxAppCompatActivity, callBack: RequestCallBack, action: String = Extra.GETAPPLICATIONSTATUS){
    val user = getUser()
    val map = HashMap<String, String>()
    map[Extra.USERPHONE] = user?.phone ?: ""
    map[Extra.ACCESSTOKEN] =user?.accessToken ?: ""
    map[Extra.FLAG] = flag.toString()
    request(map, context,callBack, action)
}

 /**
  * Skips request, so no app type is added; only the system parameters are appended before
  * Api.apiService.sendSMS is called.
  */
 fun sendSMS(map: HashMap<String, String>, context: RxAppCompatActivity, callBack: RequestCallBack) {
    Util.addSysPara(map)
    RequestData.getData(Api.apiService.sendSMS(map), context, callBack)
}

 /**
  * Each getUser() call opens Realm again. With no stored user this sends phone "" and token "",
  * but officeId becomes the string "null", because toString on a null receiver returns "null".
  */
 fun getProductDetail(productId: String, activity: RxAppCompatActivity, callBack: RequestCallBack) {
    val map = HashMap<String, String>()
    map[Extra.USERPHONE] = getUser()?.phone ?: ""
    map[Extra.ACCESSTOKEN] = getUser()?.accessToken ?: ""
    map[Extra.OFFICEID] = getUser()?.officeId.toString()
    map[Extra.PRODUCTID] = productId
    request(map, activity,callBack, Constants.FINDGOODSDETAIL)
}

 /**
  * toString on the nullable fields means a missing user sends "null" for phone, token and office
  * id, unlike the ?: "" form used elsewhere. The page size is fixed at 20, and index is sent
  * unchanged as the page index.
  */
 fun getMemberInfo(index: Int,memberInfo: String, activity: RxAppCompatActivity, callBack: RequestCallBack) {
    val user = getUser()
    val map = HashMap<String, String>()
    map[Extra.USERPHONE] = user?.phone.toString()
    map[Extra.ACCESSTOKEN] =user?.accessToken.toString()
    map[Extra.OFFICEID] =user?.officeId.toString()
    map[Extra.PAGEINDEX] =index.toString()
    map[Extra.PAGESIZE] = "20"
    map[Extra.MEMBERINFO] = memberInfo
    request(map, activity,callBack, Constants.FINDMEMBERINFO)
}
/**
 * 获取非会员信息
 */
 fun getNotMemberInfo(index: Int,memberInfo: String, activity: RxAppCompatActivity, callBack: RequestCallBack){
    // Builds the same map as getMemberInfo; only the action constant differs.
    val user = getUser()
    val map = HashMap<String, String>()
    map[Extra.USERPHONE] = user?.phone.toString()
    map[Extra.ACCESSTOKEN] =user?.accessToken.toString()
    map[Extra.OFFICEID] =user?.officeId.toString()
    map[Extra.PAGEINDEX] =index.toString()
    map[Extra.PAGESIZE] = "20"
    map[Extra.MEMBERINFO] = memberInfo
    request(map, activity,callBack, Constants.FINDIMEMBERINFO)
}

 /**
  * The default user is evaluated on each call, so a caller that already holds a User can pass it
  * and avoid another Realm read. Defaults: orderBy "1", flag 1, empty search text.
  */
 fun queryBaseMoneyInfo(index: Int, orderBy: String = "1", activity: RxAppCompatActivity, callBack: RequestCallBack, flag: Int = 1, search: String = "", user:User? = getUser()) {
    val map = HashMap<String, String>()
    map[Extra.USERPHONE] = user?.phone.toString()
    map[Extra.ACCESSTOKEN] = user?.accessToken.toString()
    map[Extra.OFFICEID] = user?.officeId.toString()
    map[Extra.PAGEINDEX] = index.toString()
    map[Extra.PAGESIZE] = "20"
    map[Extra.FLAG] = flag.toString()
    map[Extra.BASEINFO] = search
    map[Extra.ORDERBY] = orderBy
    request(map, activity, callBack, Constants.BASEMONEYINFO)
}

 /**
  * Shared entry point for parameter-map calls. When no branch matches the action, no call is made
  * and callBack is never invoked.
  */
 fun request(map: HashMap<String, String>, context: RxAppCompatActivity, callBack: RequestCallBack, action: String) {
    // A caller-set app type is kept. Agreement requests never get one added, so getProtocolUrl's
    // map goes out without it.
    if (Extra.GETAGREEMENTINFO != action && !map.containsKey(Extra.APPTYPE)) {
        map[Extra.APPTYPE] = BuildConfig.appType
    }
    // Util.addSysPara runs after the app type is set, so it receives the map with that entry
    // already in it.
    Util.addSysPara(map)
    val api = Api.apiService
    // Actions are compared by string equality against both Extra and Constants values; the first
    // matching branch wins.
    if (action == Extra.RESETPASSWORD_ELSE) {
        RequestData.getData(api.resetPassword(map), context, callBack)
    }else if (action == Extra.APPLOGIN) {
        RequestData.getData(api.login(map), context, callBack)
    } else if (action == Extra.VERSIONCHECK) {
        RequestData.getData(api.checkVersion(map), context, callBack)
    } else if (action == Extra.GETFUNCMENULIST) {
        RequestData.getData(api.getFuncMenuList(map), context, callBack)
    } else if (action == Extra.GETAGREEMENTINFO) {
        RequestData.getData(api.getAgreementInfo(map), context, callBack)
    } else if (action == Extra.GETORGZ) {
        RequestData.getData(api.getOrgz(map), context, callBack)
    }else if(action == Extra.CLICKRATE){
        RequestData.getData(api.clickRate(map), context, callBack)
    }else if (action == Extra.GETPROMOTIONINFO){
        RequestData.getData(api.getPromotionInfo(map), context, callBack)
    }else if (action == Extra.GETNEWSINFOLIST){
        RequestData.getData(api.getNewsInfoList(map), context, callBack)
    } else if (action == Extra.NEWSCOLLECTIONOPERATE){
        RequestData.getData(api.newsCollectionOperate(map), context, callBack)
    } else if (action == Extra.FINDGOODSTYPELIST){
        RequestData.getData(api.findGoodsTypeList(map), context, callBack)
    } else if (action == Extra.GETINDUSTRYTYPE) {
        RequestData.getData(api.getIndustryType(map), context, callBack)
    } else if (action == Extra.GETOPERATORINFO) {
        RequestData.getData(api.getOperatorInfo(map), context, callBack)
    } else if (action == Extra.GETINVESTMENTWAYS) {
        RequestData.getData(api.getInvestmentWays(map), context, callBack)
    }else if (action == Extra.GETBASEMONEYINFO) {
        RequestData.getData(api.getBaseMoneyInfo(map), context, callBack)
    }else if (action == Extra.FINDGOODSINFO) {
        RequestData.getData(api.findGoodsInfo(map), context, callBack)
    }else if (action == Constants.FINDGOODSDETAIL) {
        RequestData.getData(api.getGoodsDetail(map), context, callBack)
    }else if (action == Constants.FINDCARDINFO) {
        RequestData.getData(api.getCardInfo(map), context, callBack)
    }else if (action == Constants.ORDERPAY) {
        RequestData.getData(api.payOrder(map), context, callBack)
    } else if (action == Constants.FINDMEMBERINFO) {
        RequestData.getData(api.getMemberInfo(map), context, callBack)
    } else if (action == Constants.FINDIMEMBERINFO) {
        RequestData.getData(api.getNotMemberInfo(map), context, callBack)
    }else if (action == Extra.APPLYAGENCY) {
        RequestData.getData(api.apply(map), context, callBack)
    } else if (action == Constants.BASEMONEYINFO) {
        RequestData.getData(api.queryBaseMoneyInfo(map), context, callBack)
    } else if (action == Extra.TRANSACTIONRECORD) {
        RequestData.getData(api.transactionRecord(map), context, callBack)
    } else if (action == Extra.SALESAUTHCHECK) {
        RequestData.getData(api.salesAuthCheck(map), context, callBack)
    } else if (action == Extra.QRCODE) {
        RequestData.getData(api.getQrcode(map), context, callBack)
    }
}

 /**
  * Reads the whole file into memory and sends it Base64-encoded under fileKey, which defaults to
  * Extra.FILESTR. Only Extra.UPLOADIMAGE leads to a call; any other action builds the map and
  * sends nothing.
  */
 fun uploadFile(map: HashMap<String, String>, filePath: String, context: RxAppCompatActivity, action: String, callBack: RequestCallBack, fileKey: String = Extra.FILESTR) {
    if (!map.containsKey(Extra.APPTYPE)) {
        map[Extra.APPTYPE] = BuildConfig.appType
    }
    Util.addSysPara(map)
    val api = Api.apiService
    val bytes: ByteArray = FileIOUtils.readFile2BytesByStream(filePath)
    // The file entry is added after Util.addSysPara has run, so it is not in the map at the time
    // the system parameters are added.
    map[fileKey] = Base64Util.encode(bytes)
    if (action == Extra.UPLOADIMAGE) {
        RequestData.getData(api.uploadImage(map), context, callBack)
    }
}

 /**
  * Takes no parameter map and no system parameters; the URL goes straight to getFile, and
  * RequestData.getFileData handles the response.
  */
 fun downLoadFile(url: String, context: RxAppCompatActivity, callBack: RequestCallBack) {
    val api = Api.apiService
    RequestData.getFileData(api.getFile(url), context, callBack)
}

/**
 * 获取协议详情
 */
 fun getProtocolUrl(agreementType: AgreementType, activity:BaseActivity, user: User?) {
    val map = HashMap<String, String>()
    map[Extra.ACCESSTOKEN] = user?.accessToken ?: ""
    map[Extra.AGREEMENTTYPE] = agreementType.value
    // The channel is sent as the literal four-character string "null", not as an absent value.
    map[Extra.CHANNEL] = "null"
    // No app type is added for this action; request() still adds the system parameters.
    request(map, activity, object : RequestCallBack {
        // Expects a List whose first element is a Protocol. A null or empty list does nothing, and
        // a non-list value fails at the cast. Only the first entry's URL is opened in
        // WebViewActivity, with the agreement type passed along.
        override fun onSuccess(data: Any?) {
            if (data != null) {
                val list = data as List<*>
                if (list.isNotEmpty()) {
                    val agreementContentURL = (list[0] as Protocol).agreementContentURL
                    val intent = Intent(activity, WebViewActivity::class.java)
                    intent.putExtra(Extra.ACTION, agreementType)
                    intent.putExtra(Extra.URL, agreementContentURL)
                    activity.startActivity(intent)
                }
            }
        }

        // Failures are only shown as a short toast, with nothing else done.
        override fun onFail(msg: String?) {
            ToastUtils.showShort(msg)
        }
    }, Extra.GETAGREEMENTINFO)
}

/**
 * 开边检测，是否可以访问有些功能
 */
 fun salesAuthCheck(user: User?, menuName: String, activity: RxAppCompatActivity, requestCallBack: RequestCallBack) {
    // The caller supplies the user. A null user sends empty phone and token, but officeId becomes
    // "null".
    val map = HashMap<String, String>()
    map[Extra.USERPHONE] = user?.phone ?: ""
    map[Extra.ACCESSTOKEN] = user?.accessToken ?: ""
    map[Extra.OFFICEID] = user?.officeId.toString()
    map[Extra.MENUNAME] = menuName
    request(map, activity, requestCallBack, Extra.SALESAUTHCHECK)
}
