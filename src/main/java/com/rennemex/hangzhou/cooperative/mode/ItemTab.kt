/*
 * Holds a tab's display name, empty by default, and its color string.
 */
package com.rennemex.hangzhou.cooperative.mode

data class ItemTab (
        var name: String = "",
        var color: String
) {
}
