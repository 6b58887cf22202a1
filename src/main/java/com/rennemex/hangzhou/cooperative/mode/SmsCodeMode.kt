/*
 * Carries a countdown value, held as a string, for SMS code requests.
 */
package com.rennemex.hangzhou.cooperative.mode

data class SmsCodeMode(var countDownTime:String)
