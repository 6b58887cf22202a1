/*
 * Realm-persisted order record keyed by orderId, with the user's phone and membership flag.
 */
package com.rennemex.hangzhou.cooperative.mode

import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

open class PutOrder : RealmObject() {

    @PrimaryKey
    var orderId: Int = 0

    var userPhone: String = ""

    var isVip: Boolean = false

    companion object {
        /**
         * Companion constants are shared, not stored per order.
         */
        @Ignore
        var MEMBER_BACK: Int = -1
        @Ignore
        var NORMAL_BACK: Int = -2
    }
}
