package com.rennemex.hangzhou.cooperative.mode

/**
 *@content : 接口通用状态
 **/
data class CommonStatus(
    var status:String
)
