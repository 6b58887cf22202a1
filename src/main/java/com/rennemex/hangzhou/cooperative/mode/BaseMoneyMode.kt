/*
 * Pairs a base money string with a selection flag that starts as false.
 */
package com.rennemex.hangzhou.cooperative.mode

data class BaseMoneyMode(var baseMoney:String,var isSelect:Boolean = false)
