/*
 * Holds an order number and its creation time for a payment result.
 */
package com.rennemex.hangzhou.cooperative.mode

data class PayResultMode(var orderNumber: String, var createTime: String)
