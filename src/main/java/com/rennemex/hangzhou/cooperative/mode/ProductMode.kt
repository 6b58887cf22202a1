/*
 * Carries one product's identity, type, prices and file URLs as plain values.
 */
package com.rennemex.hangzhou.cooperative.mode

/**
 * Prices stay strings; monthSum and stockNumSum start at "0" but accept null.
 */
data class ProductMode(var productName: String,
                        var productId: String,
                        var productTypeName: String,
                        var productMemberPrice: String,
                        var productRetailPrice: String,
                        var monthSum: String? = "0",
                        var stockNumSum: String? = "0",
                        var fileUrl: List<String>)
