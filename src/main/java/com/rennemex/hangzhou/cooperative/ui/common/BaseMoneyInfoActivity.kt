/*
 * Lists the selectable base amounts and returns the one tapped. initData sets up the empty-view
 * helper and the list, then getBaseMoneyInfo loads the data with the current user's phone, token
 * and office id. On success the list is shown with the entry equal to the value from the intent
 * marked as selected, and on failure the placeholder offers a tap to retry. Tapping a row posts a
 * BASEMONEY event carrying that item on the default EventBus and closes the screen.
 */
package com.rennemex.hangzhou.cooperative.ui.common

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.BaseMoneyInfoAdapter
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.BaseMoneyMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.request
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker

import org.greenrobot.eventbus.EventBus

class BaseMoneyInfoActivity : BaseActivity(){
    val mAdapter = BaseMoneyInfoAdapter(null)
    var emptyViewHelper: BaseEmptyViewHelper?=null
    var selectType=""

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Created before getBaseMoneyInfo runs, so the request callbacks can update the
        // placeholder.
        emptyViewHelper=BaseEmptyViewHelper(findViewById(R.id.layout_empty))
        initView()
        getBaseMoneyInfo()
    }

    private fun initView() {
        // The amount chosen earlier, which is compared with each item's baseMoney to preselect a
        // row.
        selectType=intent.getStringExtra(Extra.STRING)
        setFullBarStyle("选择基本金额")
        findViewById<RecyclerView>(R.id.recycleView).layoutManager=LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycleView).adapter=mAdapter
        mAdapter.setListener(object : OnItemClickListener{
            override fun onItemClick(position: Int, view: View) {
                val event=BaseEventMode(BaseEventMode.BASEMONEY)
                event.ob=mAdapter.data[position]
                EventBus.getDefault().post(event)
                defaultFinishActivity()
            }

        })
    }

    override fun getLayoutId():Int {
        return R.layout.activity_list_select
    }

    //获取基本金额
    fun getBaseMoneyInfo() {
        LoadDialogMaker.showProgressDialog(this,"获取基本金额...")
        val map=HashMap<String,String>()
        map[Extra.USERPHONE]=currentUser?.phone?:""
        map[Extra.ACCESSTOKEN]=currentUser?.accessToken?:""
        map[Extra.OFFICEID]=currentUser?.officeId.toString()
        request(map, this, object :RequestCallBack{
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                LoadDialogMaker.dismissProgressDialog()
                // Clears any error left by an earlier failed attempt before the new data is
                // applied.
                emptyViewHelper?.isError(false,null)
                if(data!=null){
                    (data as MutableList<BaseMoneyMode>).apply {
                        // An empty result still gets one row, a placeholder amount, so the user
                        // can choose no amount.
                        if (isEmpty())add(0, BaseMoneyMode("无"))
                        // Only the first matching item is flagged, and if nothing matches no row
                        // is marked.
                        firstOrNull { it.baseMoney == selectType }?.isSelect=true
                        mAdapter.setNewData(this)
                    }
                }else emptyViewHelper?.apply { isEmpty(true,"暂无数据") }
            }

            override fun onFail(msg: String?) {
                super.onFail(msg)
                LoadDialogMaker.dismissProgressDialog()
                // The retry listener calls this method again, which reopens the progress dialog
                // and repeats the request.
                emptyViewHelper?.apply { isError(true,View.OnClickListener { getBaseMoneyInfo() }) }
            }
        },Extra.GETBASEMONEYINFO)
    }

}
