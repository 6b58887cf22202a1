/*
 * Pairs a real name with a photo URL for an upload.
 */
package com.rennemex.hangzhou.cooperative.mode

data class UploadInfo(var realName:String, var photoUrl:String)
