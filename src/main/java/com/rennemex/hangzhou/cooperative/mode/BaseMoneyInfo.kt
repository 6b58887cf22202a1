/*
 * Carries four required strings with no defaults: id, name, phone and other info.
 */
package com.rennemex.hangzhou.cooperative.mode

data class BaseMoneyInfo(
    var idInfo:String,
    var nameInfo:String,
    var phoneInfo:String,
    var otherInfo:String)
