/*
 * Holds one URL as a nullable string, empty by default.
 */
package com.rennemex.hangzhou.cooperative.mode

data class QrCodeUrl(var url: String? = "")
