/*
 * Shows up to two photos from a PersonalMode passed in the intent. With flag IDPHOTO,
 * signUrlHeadPhoto goes into iv_photo1 and signUrlNationPhoto into iv_photo2. With APPLYPHOTO,
 * signApplyPhoto goes into iv_photo1 and iv_photo2 is hidden. Tapping a photo hands its URL to
 * PhotoScanActivity. Callers use launcher to supply the flag and mode extras that initView reads.
 */
package com.rennemex.hangzhou.cooperative.ui.member

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.PersonalMode
import kotlinx.android.synthetic.main.activity_scan_idcard.*

/**
 * description: 身份证照片查看
 */
class IdCardScanActivity : BaseActivity() {


    companion object {
        val IDPHOTO = 1
        val APPLYPHOTO = 2

        /**
         * A null mode still opens the screen: every photo lookup below is null-safe, so nothing is
         * passed on and taps do nothing.
         */
        fun launcher(activity: BaseActivity, flag: Int,mode: PersonalMode?) {
            val intent = Intent(activity, IdCardScanActivity::class.java)
            intent.putExtra(Extra.FLAG, flag)
            intent.putExtra(Extra.MODE, mode)
            activity.startActivity(intent)
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_scan_idcard

    var flag = IDPHOTO
    var mode: PersonalMode? = null

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        initView()
    }

    private fun initView() {
        // A missing FLAG extra falls back to IDPHOTO, so the two-photo layout is the default.
        flag = intent.getIntExtra(Extra.FLAG, IDPHOTO)
        mode = intent.getParcelableExtra(Extra.MODE)
        if (flag == IDPHOTO) {//身份证照片查看
            setFullBarStyle("身份信息")
            tv_title.text = "身份证照片"
            showPhoto(mode?.signUrlHeadPhoto)
            showPhoto(mode?.signUrlNationPhoto, 1)
        } else if (flag == APPLYPHOTO) {//入社申请书照片查看
            setFullBarStyle("入社申请书")
            tv_title.text = "入社申请书照片"
            showPhoto(mode?.signApplyPhoto)
            iv_photo2.visibility = View.GONE
        }
        // The tap re-checks flag so that iv_photo1 opens the same URL that showPhoto loaded into
        // it; a null URL makes the tap a no-op.
        iv_photo1.setOnClickListener {
            if(flag == IDPHOTO){
                mode?.signUrlHeadPhoto?.let { url ->
                    PhotoScanActivity.launcher(this,
                            url)
                }
            }else{
                mode?.signApplyPhoto?.let { url ->
                    PhotoScanActivity.launcher(this,
                            url)
                }
            }


        }
        // iv_photo2 stays visible only in the IDPHOTO case, so only the nation photo URL is needed
        // here.
        iv_photo2.setOnClickListener {

            mode?.signUrlNationPhoto?.let { url -> PhotoScanActivity.launcher(this,
                    url) }

        }
    }

    /**
     * 展示照片
     * @param path 图片路径
     * @param position 为0时显示在第一张图，否则显示在第二张图
     */
    private fun showPhoto(path: String?, position: Int = 0) {
        // position picks the target view: 0, the default, uses iv_photo1 and any other value uses
        // iv_photo2, so showPhoto(url, 1) fills the second image.
        Glide.with(this)
                .load(path)
                .into(if (position == 0) iv_photo1 else iv_photo2)
    }

}
