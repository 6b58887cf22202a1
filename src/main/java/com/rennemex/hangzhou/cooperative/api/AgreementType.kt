/*
 * Pairs each agreement or page kind with a string code and a display title; the last three kinds
 * share code "0".
 */
package com.rennemex.hangzhou.cooperative.api

enum class AgreementType(var value: String, var title: String) {
    PROTOCOL_USER("5","用户协议"),
    PROTOCOL_SECRET("6","隐私协议"),
    PROTOCOL_ABOUNT_US("3", "关于我们"),
    APPLY_PROTOCOL("2","入社协议"),
    APPLY_REQUISITION("4", "入社协议"),
    NEWSDETAIL("0", "新闻详情"),
    BANNER("0", "推广区"),
    FUNC("0", "功能菜单"),
}
