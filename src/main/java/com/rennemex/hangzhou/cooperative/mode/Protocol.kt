package com.rennemex.hangzhou.cooperative.mode

/**
 *
 * 用户协议
 *
 */
data class Protocol(
    var agreementType: String = "",
    var agreementContentURL: String = ""
)
