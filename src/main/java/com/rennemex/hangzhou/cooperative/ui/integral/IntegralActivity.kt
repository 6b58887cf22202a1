/*
 * Shows the activity_integral layout through BaseActivity and adds no behaviour of its own.
 */
package com.rennemex.hangzhou.cooperative.ui.integral

import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.base.BaseActivity

class IntegralActivity : BaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_integral
    }
}
