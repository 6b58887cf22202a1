/*
 * Stores an office as a Realm object; Gson reads it from the JSON keys officeId and officeName.
 */
package com.rennemex.hangzhou.cooperative.mode

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

open class OrgzMode : RealmObject() {
    @SerializedName("officeId")
    var id: Int = 0

    @SerializedName("officeName")
    var name: String = ""

}
