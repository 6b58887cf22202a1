package com.rennemex.hangzhou.cooperative.mode

/// 功能菜单
data class FuncMenu(
    var url_type:String? = "1",
    var name:String? = "",
    var icon:String? = "",
    var idx:Int = 0,
    var url:String? = ""
)
