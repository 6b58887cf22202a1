package com.rennemex.hangzhou.cooperative.mode

/**
 * tag is passed up as vtag; other fields default to 0, false and empty.
 */
class ECountTimerMode(tag: Int, var count:Int = 0, var isFinsh:Boolean = false, var time:String = "") : BaseEventMode(tag) {

}
