package com.rennemex.hangzhou.cooperative.ui

import android.content.Context
import com.blankj.utilcode.util.FileIOUtils
import java.io.IOException
import okhttp3.ResponseBody

/**
 * Saves a downloaded file at path; reading the body is what reports the download's progress.
 */
fun writeFile(context: Context, body: ResponseBody?, path: String) {
    if (body == null || !FileIOUtils.writeFileFromIS(path, body.byteStream())) {
        throw IOException("下载失败")
    }
}
