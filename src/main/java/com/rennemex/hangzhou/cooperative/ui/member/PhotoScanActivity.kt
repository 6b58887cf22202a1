/*
 * Shows one image for preview: launcher puts a path into the starting intent under Extra.STRING,
 * and initData sets the full bar style with a title and then has Glide load that path into
 * iv_photo.
 */
package com.rennemex.hangzhou.cooperative.ui.member

import android.content.Intent
import android.os.Bundle

import com.bumptech.glide.Glide
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import kotlinx.android.synthetic.main.activity_photo_scan.*

class PhotoScanActivity : BaseActivity() {

    companion object {

        /**
         * The path may be null and is put into the intent as given; initData reads it back under
         * the same key.
         */
        fun launcher(activity: BaseActivity, path: String?) {
            val intent = Intent(activity, PhotoScanActivity::class.java)
            intent.putExtra(Extra.STRING, path)
            activity.startActivity(intent)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setFullBarStyle("图片预览")
        Glide.with(this).load(intent.getStringExtra(Extra.STRING)).into(iv_photo)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_scan
    }
}
