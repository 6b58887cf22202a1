/*
 * Lists the current user's put-away orders stored locally in Realm and lets the user clear them,
 * delete one, or resume one. Every query filters on the user's phone and leaves out the
 * MEMBER_BACK and NORMAL_BACK order ids, so those records are never shown or cleared here. The
 * Realm is opened in initData and closed in onDestroy. A PUT_ORDER event reloads the list, and
 * leaving the screen posts PUT_ORDER so others can reload too.
 */
package com.rennemex.hangzhou.cooperative.ui.create.order

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.rennemex.hangzhou.cooperative.MyApplication
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.PutOrderAdapter
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.PutOrder
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_history_put.*
import org.greenrobot.eventbus.EventBus

class HistoryPutActivity : BaseActivity() {

    var mAdapter: PutOrderAdapter? = null
    /**
     * Opened in initData from MyApplication.config and closed in onDestroy; every read and delete
     * on this screen goes through it.
     */
    var mRealm: Realm? = null

    override fun getLayoutId() = R.layout.activity_history_put

    override fun usEvent() = true

    override fun handleEvent(event: BaseEventMode) {
        super.handleEvent(event)
        if (event.tag == BaseEventMode.PUT_ORDER) {
            refresh()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Must come before initView, because initView calls refresh, which queries this instance.
        mRealm = Realm.getInstance(MyApplication.config)
        initView()
    }

    private fun initView() {
        setFullBarStyle("挂单")
        setRightText("清空", View.OnClickListener {
            // The delete uses the same filter as refresh, so only rows this screen shows are
            // removed and the two back-order records stay stored.
            mRealm?.executeTransaction {
                realm ->
                realm.where(PutOrder::class.java)
                        .equalTo("userPhone", currentUser?.phone)
                        .notEqualTo("orderId", PutOrder.MEMBER_BACK)
                        .notEqualTo("orderId", PutOrder.NORMAL_BACK)
                        .findAll()
                        .deleteAllFromRealm()
                ToastUtils.showShort("所有挂单数据已清空")
                refresh()
            }
        })
        rv_content.layoutManager = LinearLayoutManager(this)
        mAdapter = PutOrderAdapter(null)
        rv_content.adapter = mAdapter

        refresh()

        mAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                val item = mAdapter?.data?.get(position)
                // The tag tells which part of the row was tapped: "1" deletes the order, "2"
                // resumes it.
                if (view.tag == "1") {
                    mRealm?.let {
                        it.executeTransaction {
                            realm ->
                            realm.where(PutOrder::class.java)
                                    .equalTo("orderId", item?.orderId ?: 0).findFirst()
                                    ?.deleteFromRealm()
                        }
                        // The adapter's list is edited in place instead of queried again; this
                        // works because refresh hands the adapter detached copies.
                        mAdapter?.data?.removeAt(position)
                        mAdapter?.notifyDataSetChanged()
                    }
                } else if (view.tag == "2") {
                    // The VIP flag follows the stored order's isVip; a missing item counts as
                    // normal.
                    SPUtils.getInstance().put(Extra.VIP_FLAG, if (item != null && item.isVip) Extra.VIP else Extra.NORMAL)
                    ProductActivity.launcher(this@HistoryPutActivity, item?.orderId ?: 0)
                }
            }
        })
    }

    private fun refresh() {
        // copyFromRealm returns unmanaged copies in a plain list, so the adapter can remove rows
        // outside a transaction.
        mAdapter?.setNewData(mRealm?.copyFromRealm(mRealm?.where(PutOrder::class.java)
                ?.equalTo("userPhone", currentUser?.phone)
                ?.notEqualTo("orderId", PutOrder.MEMBER_BACK)
                ?.notEqualTo("orderId", PutOrder.NORMAL_BACK)
                ?.findAll()))
    }

    override fun onBackPressed() {
        // Posted before super.onBackPressed, so the event goes out before the screen finishes.
        EventBus.getDefault().post(BaseEventMode(BaseEventMode.PUT_ORDER))
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        mRealm?.close()
    }
}
