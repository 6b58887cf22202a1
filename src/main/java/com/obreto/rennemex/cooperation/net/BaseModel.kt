/*
 * Generic response envelope: success serves as the IModel code and message as its text, while
 * resultObj holds the items, empty by default.
 */
package com.obreto.rennemex.cooperation.net

import com.base.velocity.mode.IModel

data class BaseModel<T>(
        var success: Int = 0,
        var message: String = "",
        var total: Int = 0,
        var resultObj: List<T>? = emptyList()
) : IModel {
    override fun getCode(): Int {
        return success
    }

    override fun getMsg(): String? {
        return message
    }
}
