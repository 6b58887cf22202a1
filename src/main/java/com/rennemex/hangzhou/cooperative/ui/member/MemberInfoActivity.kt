/*
 * Shows the entry screen for one PersonalMode. Its title and visible rows depend on a type extra:
 * 0 gives 社员详情 with all four rows, and any other value gives 非社员详情. A type of 1 also hides the ID
 * and application rows. Each row forwards the same mode to UserBaseInfoActivity, to
 * CompleteInfoActivity, or to IdCardScanActivity with IDPHOTO or APPLYPHOTO.
 */
package com.rennemex.hangzhou.cooperative.ui.member

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.PersonalMode
import com.rennemex.hangzhou.cooperative.ui.apply.CompleteInfoActivity
import com.rennemex.hangzhou.cooperative.ui.apply.UserBaseInfoActivity
import kotlinx.android.synthetic.main.activity_member_info.*

/**
 * description: 社员详情
 */
class MemberInfoActivity : BaseActivity() {

    companion object {

        /**
         * type is stored under the literal key "type", which initData reads back with 0 as the
         * default.
         */
        fun launcher(activity: BaseActivity, mode: PersonalMode?, type: Int) {
            val intent = Intent(activity, MemberInfoActivity::class.java)
            intent.putExtra(Extra.MODE, mode)
            intent.putExtra("type", type)
            activity.startActivity(intent)

        }
    }

    var mode: PersonalMode? = null
    var type:Int = 0

    override fun getLayoutId(): Int = R.layout.activity_member_info

    override fun isShowLine(): Boolean = true

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        // Both extras are read before initView, because initView chooses the title and row
        // visibility from type and its click handlers pass mode on.
        mode = intent.getParcelableExtra(Extra.MODE)
        type = intent.getIntExtra("type",0)
        initView()
    }

    private fun initView() {
        if (type == 0){
            setFullBarStyle("社员详情")
        }else {
            setFullBarStyle("非社员详情")
        }



        ll_base_info.setOnClickListener {
            UserBaseInfoActivity.launcher(this, UserBaseInfoActivity.FLAG_USERCENTER,mode)
        }
        ll_industry_info.setOnClickListener {
            CompleteInfoActivity.launcher(this ,CompleteInfoActivity.FLAG2,mode)
        }
        ll_ID_info.setOnClickListener {
            IdCardScanActivity.launcher(this,IdCardScanActivity.IDPHOTO, mode)
        }
        ll_apply_info.setOnClickListener {
            IdCardScanActivity.launcher(this,IdCardScanActivity.APPLYPHOTO, mode)
        }

        // Only a type of exactly 1 hides the two photo rows; for any other value the ID and
        // application screens stay reachable.
        if(1 == type){

            ll_ID_info.visibility = View.GONE
            ll_apply_info.visibility = View.GONE

        }



    }
}
