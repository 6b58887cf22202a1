package com.rennemex.hangzhou.cooperative.mode

import com.chad.library.adapter.base.entity.MultiItemEntity

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Realm model classes must be open so Realm can subclass them.
 */
open class Keyword: RealmObject(), MultiItemEntity {

    companion object {
        val NEWS = 1
        val PRODUCT = 2
        val MEMBER = 3
        val CAPITAL = 4
        val MEMBER_CARD = 6
        val INTEGRAL = 7
        val POWER = 8
        val HZJ = 9
        val TRANS = 10
    }

    /**
     * Keyword text is unique within the Realm table.
     */
    @PrimaryKey
    var keyword: String = ""
    var type: Int = 0

    var flag: Int = 0


    /**
     * The adapter picks the row layout from type: 0 for a history keyword row, 1 for a title row. The codes above
     * go into flag, the kind of search the keyword belongs to.
     */
    override fun getItemType(): Int {

        return this.type
    }


}
