/*
 * Holds an apk version string, a note and a url, each defaulting to empty.
 */
package com.rennemex.hangzhou.cooperative.mode

data class ApkVersion(
    var apk_version:String = "",
    var note:String = "",
    var url:String = ""
)
