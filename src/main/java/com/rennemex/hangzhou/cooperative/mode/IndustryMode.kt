/*
 * Holds one industry entry with its parent ids and a selection flag that defaults to false.
 */
package com.rennemex.hangzhou.cooperative.mode

data class IndustryMode(
    var code: String,
    var id: String,
    var name: String,
    var parentIds: String,
    var parentId: String,
    var isSelect: Boolean = false
)
