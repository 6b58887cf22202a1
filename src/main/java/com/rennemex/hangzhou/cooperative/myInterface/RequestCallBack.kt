/*
 * Callbacks for network requests; each method has an empty default, so implementers override only
 * the events they need.
 */
package com.rennemex.hangzhou.cooperative.myInterface

import okhttp3.ResponseBody

interface RequestCallBack {

    fun onSuccess(data: Any?) {}
    fun onFail(msg: String?) {}

    fun onProgress(progresss: Int) {}
    fun setTotal(total: Int) {}
    fun onFileBody(body: ResponseBody?) {}
}
