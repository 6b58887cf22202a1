package com.rennemex.hangzhou.cooperative.mode

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Province (level "1"), city ("2") or district ("3"); pid is the id of the level above.
 */
open class RegionBean : RealmObject() {
    @PrimaryKey
    var id: String = ""
    var name: String = ""
    var level: String = ""
    var pid: String = ""
}
