/*
 * Shows a list of operators fetched from the server and returns the one the user taps to whoever
 * is listening on EventBus. initData reads the id of the current selection from the intent, sets
 * up the list, then requests operators using the current user's phone, access token and office id.
 * On success the matching operator is marked as selected before the list is shown; on failure an
 * error view offers a retry. Tapping a row posts an OPERATOR event that carries the chosen
 * OperatorMode, then closes the screen.
 */
package com.rennemex.hangzhou.cooperative.ui.common

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.SelectOperatorAdapter
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.OperatorMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.request
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker
import kotlinx.android.synthetic.main.activity_list_select.*
import org.greenrobot.eventbus.EventBus

class SelectOperatorActivity : BaseActivity() {

    /**
     * Starts with no data; getOperators fills it through setNewData once the request answers.
     */
    val mAdapter = SelectOperatorAdapter(null)

    /**
     * Holds the operatorId of the operator already chosen; the success callback compares each
     * item's operatorId against it to pre-mark that row.
     */
    var selectType: String = ""

    var emptyViewHelper: BaseEmptyViewHelper? = null

    override fun getLayoutId() = R.layout.activity_list_select

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        emptyViewHelper = BaseEmptyViewHelper(layout_empty)
        // Read before getOperators runs, because the success callback needs it to find the
        // selected item.
        selectType = intent.getStringExtra(Extra.STRING)

        initView()
        getOperators()
    }

    private fun initView() {
        setFullBarStyle("选择辅导员")
        recycleView.layoutManager = LinearLayoutManager(this)
        recycleView.adapter = mAdapter
        mAdapter.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                // The chosen OperatorMode travels in the event's ob field, so the receiver gets
                // the whole item and not only its position.
                val mode = BaseEventMode(BaseEventMode.OPERATOR)
                mode.ob = mAdapter.data[position]
                EventBus.getDefault().post(mode)
                onBackPressed()
            }
        })
    }

    private fun getOperators() {
        LoadDialogMaker.showProgressDialog(this, "获取辅导员...")
        val map = HashMap<String, String>()
        map[Extra.USERPHONE] = currentUser?.phone ?: ""
        map[Extra.ACCESSTOKEN] = currentUser?.accessToken ?: ""
        map[Extra.OFFICEID] = currentUser?.officeId.toString()
        request(map, this, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                LoadDialogMaker.dismissProgressDialog()
                // Any earlier error state is cleared first, so a retry that succeeds leaves no
                // error view behind.
                emptyViewHelper?.isError(false, null)
                if (data != null) {
                    val list = data as List<OperatorMode>
                    // mark the operator that is currently selected
                    val select = list.find { it.operatorId == selectType }
                    select?.isSelect = true
                    mAdapter.setNewData(list)
                } else {
                    // A null payload counts as no data: the empty text is shown and the adapter is
                    // reset to an empty list.
                    emptyViewHelper?.isEmpty(true, "暂无数据")
                    mAdapter.setNewData(emptyList())
                }
            }

            override fun onFail(msg: String?) {
                super.onFail(msg)
                LoadDialogMaker.dismissProgressDialog()
                // The retry listener calls getOperators again, which shows the progress dialog and
                // repeats the same request.
                emptyViewHelper?.isError(true, View.OnClickListener { getOperators() })
            }
        }, Extra.GETOPERATORINFO)
    }
}
