/*
 * Holds a titled item with an id and a selected flag.
 */
package com.rennemex.hangzhou.cooperative.mode

data class TitleMode(var name: String, var select: Boolean, var id: String)
