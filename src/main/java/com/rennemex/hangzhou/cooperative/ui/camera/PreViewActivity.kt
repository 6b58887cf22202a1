/*
 * Shows a single image full screen: the image URI comes from the launching intent's data and goes
 * straight to the layout's ImageView, under a title bar set through setFullBarStyle.
 */
package com.rennemex.hangzhou.cooperative.ui.camera

import android.os.Bundle
import android.widget.ImageView

import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.base.BaseActivity

/**
 * 图片预览界面
 */
class PreViewActivity : BaseActivity() {
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        initView()
    }

    private fun initView() {
        setFullBarStyle("图片预览")
        val uri = intent.data
        val imageView = findViewById<ImageView>(R.id.imageView)
        imageView.setImageURI(uri)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pre_view
    }
}
