/*
 * Carries one promotion's link, id and name; fileUrl defaults to empty when omitted.
 */
package com.rennemex.hangzhou.cooperative.mode

data class PromotionMode(var promotionUrl: String,
                        var promId: String,
                        var promotionRealName: String,
                        var fileUrl: String = "")
