/*
 * Fetches the list of funding methods from the server, marks the one the caller already chose, and
 * hands back the tapped item through EventBus. initData reads the intent extra into selectType
 * before getInvestmentWays runs, so the success callback can compare against it. A tap posts a
 * BaseEventMode of type INVESTMENTWAYS instead of setting an activity result, so the caller must
 * be subscribed to receive it.
 */
package com.rennemex.hangzhou.cooperative.ui.common

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.InvestmentWaysAdapter
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.InvestmentWaysMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.request
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker
import kotlinx.android.synthetic.main.activity_list_select.*
import org.greenrobot.eventbus.EventBus

/**
 * 选择出资方式
 */
class InvestmentWaysActivity : BaseActivity() {


    /**
     * Created with no data, so rows appear only after the request callback calls setNewData, and
     * click positions index the list loaded last.
     */
    val mAdapter = InvestmentWaysAdapter(null)

    /**
     * The funding method chosen earlier, matched against each item's investmentWays to pre-select
     * a row.
     */
    var selectType = ""
    var emptyViewHelper: BaseEmptyViewHelper? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_list_select
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Built before the request goes out so that both callbacks can switch the empty and error
        // views.
        emptyViewHelper = BaseEmptyViewHelper(layout_empty)
        selectType = intent.getStringExtra(Extra.STRING)
        initView()
        getInvestmentWays()
    }

    private fun initView() {
        setFullBarStyle("选择出资方式")
        recycleView.layoutManager = LinearLayoutManager(this)
        recycleView.adapter = mAdapter
        mAdapter.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                val mode = BaseEventMode(BaseEventMode.INVESTMENTWAYS)
                // The event carries the whole InvestmentWaysMode rather than just its text, so
                // subscribers can read any of its fields.
                mode.ob = mAdapter.data[position]
                EventBus.getDefault().post(mode)
                defaultFinishActivity()
            }
        })

    }

    /**
     * 获取出资方式列表
     */
    fun getInvestmentWays() {
        LoadDialogMaker.showProgressDialog(this, "获取出资方式...")
        val params = HashMap<String, String>()
        // With no current user, both values fall back to empty strings and the request is still
        // sent.
        params[Extra.USERPHONE] = currentUser?.phone ?: ""
        params[Extra.ACCESSTOKEN] = currentUser?.accessToken ?: ""
        request(params, this, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                LoadDialogMaker.dismissProgressDialog()
                emptyViewHelper?.isError(false, null)
                // Null data and an empty list both lead to the empty view.
                if (!(data as List<*>?).isNullOrEmpty()) {
                    val list = data as MutableList<InvestmentWaysMode>

                    // Only the first match is flagged: with selectType "A" and items [B, A, A],
                    // only index 1 gets isSelect = true, and with no match nothing is selected.
                    list.firstOrNull { it.investmentWays == selectType }?.isSelect = true


                    mAdapter.setNewData(list)
                } else {
                    emptyViewHelper?.isEmpty(true, "暂无数据")
                    // Clears rows from an earlier load, so a retry that returns nothing shows no
                    // stale items.
                    mAdapter.setNewData(emptyList())
                }
            }

            override fun onFail(msg: String?) {
                super.onFail(msg)
                LoadDialogMaker.dismissProgressDialog()
                // The retry listener reruns getInvestmentWays, which shows the progress dialog
                // again and repeats the same request.
                emptyViewHelper?.isError(true, View.OnClickListener {
                    getInvestmentWays()
                })
            }
        }, Extra.GETINVESTMENTWAYS)
    }
}
