/*
 * Holds a product category's name and id, with a selected flag defaulting to false.
 */
package com.rennemex.hangzhou.cooperative.mode

data class ProductCategoryMode(var productTypeName: String = "",
                               var productTypeId: Int = 0,
                               var selected: Boolean = false)
