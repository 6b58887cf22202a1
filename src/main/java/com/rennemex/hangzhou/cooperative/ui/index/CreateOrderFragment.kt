/*
 * Serves as the order-creation entry screen. Two tiles each run salesAuthCheck, store a member or
 * normal flag, and then open the product screen. A third tile opens the held-orders history. A
 * badge shows the current user's held-order count from Realm, leaving out the two back-order
 * markers, and is recounted on creation and on each PUT_ORDER event.
 */
package com.rennemex.hangzhou.cooperative.ui.index

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.obreto.rennemex.cooperation.base.BaseFragment
import com.rennemex.hangzhou.cooperative.MyApplication
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.PutOrder
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.salesAuthCheck
import com.rennemex.hangzhou.cooperative.ui.create.order.HistoryPutActivity
import com.rennemex.hangzhou.cooperative.ui.create.order.ProductActivity
import com.rennemex.hangzhou.cooperative.user

import io.realm.Realm

import kotlinx.android.synthetic.main.fragment_buy.*

class CreateOrderFragment : BaseFragment() {

    // Opened in initData and held until the view is destroyed; refresh() works on its own separate
    // instance.
    var mRealm:Realm? = null

    override fun getOptionsMenuId(): Int =0

    override fun getLayoutId(): Int = R.layout.fragment_buy

    override fun useEvent(): Boolean = true

    override fun initData(savedInstanceState: Bundle?) {
        mRealm = Realm.getInstance(MyApplication.config)
        refresh()
        initListener()
    }

    // A PUT_ORDER event means held orders may have changed, so the badge is recounted; other tags
    // only reach the base handler.
    override fun handEvent(event: BaseEventMode) {
        super.handEvent(event)
        when(event.tag){
            BaseEventMode.PUT_ORDER ->{
                refresh()
            }
        }
    }

    private fun initListener(){
        fl_member.setOnClickListener {
            // The product screen opens only after salesAuthCheck reports success; on failure its
            // message is toasted and nothing else happens.
            salesAuthCheck(user,"开单",activity as BaseActivity,object : RequestCallBack{
                override fun onSuccess(data: Any?) {
                    // The third argument makes SPUtils commit the flag synchronously, so it is
                    // written before the product screen starts.
                    SPUtils.getInstance().put(Extra.VIP_FLAG,Extra.VIP,true)
                    ProductActivity.launcher(activity as BaseActivity)
                }

                override fun onFail(msg: String?) {
                    ToastUtils.showShort(msg)
                }

            })

        }
        fl_normal.setOnClickListener {
            salesAuthCheck(user,"开单",activity as BaseActivity,object : RequestCallBack{
                override fun onSuccess(data: Any?) {
                    SPUtils.getInstance().put(Extra.VIP_FLAG,Extra.NORMAL)
                    // Unlike the member tile, this launch passes NORMAL_BACK, and the flag is
                    // saved with the default asynchronous write.
                    ProductActivity.launcher(activity as BaseActivity,PutOrder.NORMAL_BACK)
                }

                override fun onFail(msg: String?) {
                   ToastUtils.showShort(msg)
                }

            })

        }

        fl_put_order.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Relies on refresh() leaving the badge text empty when there are no held orders,
                // so an empty badge blocks opening the history.
                if (TextUtils.isEmpty(tv_order_num.text)){
                    ToastUtils.showShort("暂无挂单数据")
                    return
                }else{
                    val intent = Intent(activity, HistoryPutActivity::class.java)
                    (activity as BaseActivity).startActivity(intent)
                }

            }

        })
    }

    // Shows the number of the current user's stored orders, hidden when there are none
    private fun refresh(){
        var num: Int?  = null
        val realm = Realm.getInstance(MyApplication.config)
        // Counts orders whose userPhone matches the current user, skipping the MEMBER_BACK and
        // NORMAL_BACK orderIds.
        val res = realm.where(PutOrder::class.java)
                .equalTo("userPhone", user?.phone)
                .notEqualTo("orderId",PutOrder.MEMBER_BACK)
                .notEqualTo("orderId",PutOrder.NORMAL_BACK)
                .findAll()
        if (res != null){
            num = res.size
        }
        // For example, 3 matches show the badge with text 3, while 0 hides it and clears the text
        // that fl_put_order checks.
        tv_order_num.visibility = if (num == null || num != 0) View.VISIBLE else View.GONE
        tv_order_num.text = if (num == null || num != 0) num.toString() else ""
        // The count is already copied into the view, so closing this local instance does not
        // affect the badge.
        realm.close()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mRealm?.close()
    }

}
