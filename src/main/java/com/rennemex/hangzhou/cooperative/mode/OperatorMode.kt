/*
 * Holds an operator's id and name plus a selection flag that starts false.
 */
package com.rennemex.hangzhou.cooperative.mode

data class OperatorMode(var operatorId: String, var operatorName: String, var isSelect: Boolean = false)
