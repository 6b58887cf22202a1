/*
 * Presents a menu of share-capital queries in which each entry opens FixedCapitalActivity with a
 * different flag: ll_gdgj opens FLAG_2, ll_member opens FLAG_3 and ll_qualification opens FLAG_1.
 */
package com.rennemex.hangzhou.cooperative.ui.sharecapital

import android.os.Bundle
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import kotlinx.android.synthetic.main.activity_share_capital.*

/**
 *
 *股金三个选项界面
 */
class ShareCapitalActivity : BaseActivity() {
    override fun isShowLine() = true
    override fun getLayoutId(): Int = R.layout.activity_share_capital
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setFullBarStyle("股金查询")
        // FLAG_4 and FLAG_5 are not reachable from this screen; only these three entries launch
        // the list.
        ll_gdgj.setOnClickListener {
            FixedCapitalActivity.launcher(this@ShareCapitalActivity, FixedCapitalActivity.FLAG_2)
        }
        ll_member.setOnClickListener {
            FixedCapitalActivity.launcher(this@ShareCapitalActivity, FixedCapitalActivity.FLAG_3)

        }
        ll_qualification.setOnClickListener {
            FixedCapitalActivity.launcher(this@ShareCapitalActivity, FixedCapitalActivity.FLAG_1)
        }
    }
}
