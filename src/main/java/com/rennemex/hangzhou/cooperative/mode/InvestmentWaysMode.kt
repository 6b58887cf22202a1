/*
 * Holds one investment way with a selection flag that defaults to false.
 */
package com.rennemex.hangzhou.cooperative.mode

data class InvestmentWaysMode(
    var investmentWays: String,//投资方式
    var isSelect: Boolean = false
)
