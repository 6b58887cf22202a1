/*
 * Shows a selectable list whose content depends on the action extra, and only the industry unit
 * case (TYPEFLAG_2) builds an adapter and loads data. init reads the action and the current
 * selection, sets up the list, then calls getData. getData picks the endpoint and parameters from
 * that same action and fills the adapter on success. A tap returns the chosen unit's name to the
 * caller through setResult with RESULT_OK.
 */
package com.rennemex.hangzhou.cooperative.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.IndustryUnitAdapter
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.IndustryMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.request
import com.rennemex.hangzhou.cooperative.ui.apply.CompleteInfoActivity
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker
import kotlinx.android.synthetic.main.activity_list_select.*

/**
 * 选择单位
 */
class ListSelectActivity : BaseActivity() {


    // Stays null for any action other than TYPEFLAG_2, so every use goes through a safe call.
    var mUnitAdapter: IndustryUnitAdapter? = null
    // Name of the unit the caller already chose, matched against each IndustryMode name.
    var selectType = ""
    var action = ""
    var emptyViewHelper: BaseEmptyViewHelper? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_list_select
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        emptyViewHelper = BaseEmptyViewHelper(layout_empty)
        init()
    }

    private fun init() {
        action = intent.getStringExtra(Extra.ACTION)
        selectType = intent.getStringExtra(Extra.STRING)
        recycleView.layoutManager = LinearLayoutManager(this)
        // Any other action leaves the list with no adapter and no title, yet getData is still
        // called below.
        if (action == Extra.TYPEFLAG_2) {
            setFullBarStyle("选择单位")
            mUnitAdapter = IndustryUnitAdapter(null)
            recycleView.adapter = mUnitAdapter
            mUnitAdapter?.setListener(object : OnItemClickListener {
                override fun onItemClick(position: Int, view: View) {
                    val intent = Intent(this@ListSelectActivity, CompleteInfoActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // Only the tapped row's name goes back under Extra.RESULT, and the other
                    // IndustryMode fields are not returned.
                    intent.putExtra(Extra.RESULT, mUnitAdapter?.data?.get(position)?.name)  //行业单位
                    setResult(Activity.RESULT_OK, intent)
                    defaultFinishActivity()
                }
            })

        }
        getData()

    }


    /**
     * 获取行业单位列表
     */
    fun getData() {
        LoadDialogMaker.showProgressDialog(this, "正在加载...")
        val params = HashMap<String, String>()
        // TYPEFLAG_2 yields the GETINDUSTRYTYPE endpoint with phone, token, Extra.sn and a
        // TYPEFLAG of "2". Any other action yields an empty endpoint and no parameters.
        val type = when (action) {
            Extra.TYPEFLAG_2 -> {  //行业单位
                params[Extra.USERPHONE] = currentUser?.phone ?: ""
                params[Extra.ACCESSTOKEN] = currentUser?.accessToken ?: ""
                params[Extra.PHONESN] = Extra.sn
                params[Extra.TYPEFLAG] = "2"
                Extra.GETINDUSTRYTYPE
            }
            else -> ""
        }
        request(params, this, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                LoadDialogMaker.dismissProgressDialog()
                emptyViewHelper?.isError(false, null)
                when (action) {
                    Extra.TYPEFLAG_2 -> {  //行业单位
                        // Null or empty data shows the empty view and returns before the adapter
                        // is touched.
                        if ((data as List<*>?).isNullOrEmpty()) {
                            emptyViewHelper?.isEmpty(true, "暂无数据")
                            return
                        }
                        val list = data as MutableList<IndustryMode>
                        // Only the first name match is flagged: selectType "B" with names [A, B,
                        // B] marks only index 1, and with no match nothing is selected.
                        val select = list.firstOrNull { it.name == selectType }
                        select?.isSelect = true
                        mUnitAdapter?.setNewData(list)
                    }
                    else -> {
                    }
                }
            }

            override fun onFail(msg: String?) {
                LoadDialogMaker.dismissProgressDialog()
                // Retry reruns getData with the same action, so the same endpoint and parameters
                // are sent again.
                emptyViewHelper?.isError(true, View.OnClickListener {
                    getData()
                })
            }
        }, type)
    }

}
