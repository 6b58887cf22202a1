/*
 * Stores the logged-in user's account, access token and organization in Realm. Gson fills orgzs
 * from the JSON key "object", but @Ignore keeps that list out of Realm.
 */
package com.rennemex.hangzhou.cooperative.mode

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.Ignore

open class User : RealmObject() {
    var name: String? = ""
    //用户账号
    var phone = ""
    //登陆凭证
    var accessToken = ""
    //经营组织名称
    var officeName = ""
    //经营组织id
    var officeId = 0
    //账号列表
    @SerializedName("object")
    @Ignore
    var orgzs: List<OrgzMode> = listOf()
}
