/*
 * Full-screen dialog that shows one image at a time from a semicolon-separated URL string, loading
 * each one through Glide with a launcher-icon placeholder. onCreate splits urls into imageUrlList
 * and loads the entry at index. The prev and next buttons move index by one and reload, and the
 * close button dismisses. urls is read only in onCreate, and index there chooses the first image
 * shown.
 */
package com.rennemex.hangzhou.cooperative.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.util.DeviceUtil
import com.rennemex.hangzhou.cooperative.widget.GlideRoundTransform

class ImagePreviewDlg(context: Context) : Dialog(context, R.style.easy_dialog_style) {

    var index = 0
    var imageUrlList = listOf<String>()
    var urls: String? = null

    /**
     * Stores urls for onCreate to split; the primary constructor alone leaves it null.
     */
    constructor(context: Context, urls: String? = "") : this(context) {
        this.urls = urls
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A tap outside the content closes the dialog.
        setCanceledOnTouchOutside(true)
        // The content view is sized to the full screen width and height reported by DeviceUtil.
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_image_preview, null), ViewGroup.LayoutParams(DeviceUtil.getScreecWidth(context), DeviceUtil.getScreecHeight(context)))
        // A null urls gives an empty list, which shows the placeholder.
        imageUrlList = urls?.split(";") ?: emptyList()
        // For "a.jpg;b.jpg" with index 0, the list is [a.jpg, b.jpg] and a.jpg is shown. getOrNull
        // makes an index past the end load null instead of throwing.
        Glide.with(context).load(imageUrlList.getOrNull(index)).apply(RequestOptions().placeholder(R.mipmap.ic_launcher).transform(GlideRoundTransform(context, 0))).into(findViewById<ImageView>(R.id.imageview))
        findViewById<ImageView>(R.id.btn_prev)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The pre-decrement moves index before loading. Together with the next button's check,
                // this keeps index within 0..size-1.
                if (index > 0) {
                    Glide.with(context).load(imageUrlList[--index]).apply(RequestOptions().placeholder(R.mipmap.ic_launcher).transform(GlideRoundTransform(context, 0))).into(findViewById<ImageView>(R.id.imageview))
                } else {
                    ToastUtils.showShort("已经是第一张")
                }
            }
        })
        findViewById<ImageView>(R.id.btn_close)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })
        findViewById<ImageView>(R.id.btn_next)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The pre-increment runs only when a later entry exists. For two images with index
                // 1, the toast is shown and index stays at 1.
                if (index < imageUrlList.size - 1) {
                    Glide.with(context).load(imageUrlList[++index]).apply(RequestOptions().placeholder(R.mipmap.ic_launcher).transform(GlideRoundTransform(context, 0))).into(findViewById<ImageView>(R.id.imageview))
                } else {
                    ToastUtils.showShort("已经是最后一张")
                }
            }
        })
    }
}
