/*
 * Index tab with two entries, member application and customer query. Each click first runs
 * salesAuthCheck with the current user, a title and the host activity, and opens the next screen
 * only from onSuccess: IDAuthorActivity for the application, MemberListActivity for the query.
 * onFail shows the returned message as a short toast.
 */
package com.rennemex.hangzhou.cooperative.ui.index

import android.content.Intent
import android.os.Bundle

import com.blankj.utilcode.util.ToastUtils
import com.obreto.rennemex.cooperation.base.BaseFragment
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.salesAuthCheck
import com.rennemex.hangzhou.cooperative.user
import com.rennemex.hangzhou.cooperative.ui.apply.IDAuthorActivity
import com.rennemex.hangzhou.cooperative.ui.member.MemberListActivity
import kotlinx.android.synthetic.main.fragment_apply.*

class ApplyFragment : BaseFragment() {

    override fun getOptionsMenuId(): Int {
        return 0
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_apply
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Because the target screen is started only from onSuccess, a failed check leaves the user
        // on this tab with just the toast.
        fl_member.setOnClickListener {
            salesAuthCheck(user, "社员申请", activity as BaseActivity, object : RequestCallBack {
                override fun onSuccess(data: Any?) {
                    val intent = Intent(activity, IDAuthorActivity::class.java)
                    (activity as BaseActivity).startActivity(intent)
                }

                override fun onFail(msg: String?) {
                    ToastUtils.showShort(msg)
                }

            })

        }
        khcx.setOnClickListener {
            // Both listeners cast activity to BaseActivity, so the fragment must be attached to a
            // BaseActivity host when either entry is tapped.
            salesAuthCheck(user, "客户查询", activity as BaseActivity, object : RequestCallBack {
                override fun onSuccess(data: Any?) {
                    startActivity(Intent(activity, MemberListActivity::class.java))
                }

                override fun onFail(msg: String?) {
                    ToastUtils.showShort(msg)
                }

            })
        }
    }
}
