/*
 * Holds shared strings: request key names, the server base addresses, and action names that match
 * the final path segments of several ApiService endpoints.
 */
package com.obreto.rennemex.cooperation.api

object Constants {
    val TIMESTAMP = "timestamp"
    val ACCTION = "acction"
    val APPKEY = "appKey"
    val VERSION = "version"
    val SIGN = "sign"
    val PHONE = "phone"
    val FLAG = "flag"

    /**
     * URL is the same address as URLREALEASE, while URLTEST uses plain HTTP on port 8060.
     */
    val URL = "https://www.coop-service.example/rcms/webapp/"
    val URLTEST = "http://203.0.113.10:8060/rcms_war/webapp/"//测试地址
    val URLREALEASE = "https://www.coop-service.example/rcms/webapp/"//正式地址

    //接口
    val FINDGOODSDETAIL = "findGoodsDetail"//商品详情
    val RMB = "\u00A5"

    val FINDCARDINFO = "findCardInfo"//会员卡购买信息
    val ORDERPAY = "orderPay"//商品支付


    val FINDMEMBERINFO = "findMemberInfo"//销售人员基础信息查询

    val FINDIMEMBERINFO = "findIMemberInfo"//服务商基础信息查询

    val BASEMONEYINFO = "baseMoneyInfo"//服务商货币信息查询
}
