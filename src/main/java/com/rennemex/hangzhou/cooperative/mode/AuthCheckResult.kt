package com.rennemex.hangzhou.cooperative.mode

/**
 *@content :验证结果实体
 **/
data class AuthCheckResult(
    var hasAuth: Boolean)
