/*
 * Holds one news entry, with a default for every field, for display in a multi-type list.
 */
package com.rennemex.hangzhou.cooperative.mode

import com.chad.library.adapter.base.entity.MultiItemEntity

data class NewsMode(
        var newsId: String = "0",
        var newsTitle: String = "",
        var newsSource: String = "",
        var newsUrl: String = "",
        var createTime: String = "",
        var type: Int = 0,
        var imageUrl: String = "",
        var newsCollectionFlag: Int = 1
) : MultiItemEntity {
    /**
     * The list adapter picks this row's layout from type, which defaults to 0.
     */
    override fun getItemType(): Int = type
}
