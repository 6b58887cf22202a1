/*
 * Shows one paged, sortable list of money records, and the Intent flag picks which of five
 * categories it covers (headings such as 资格股金, 固定股金 or 积分). initData reads the flag, sets the
 * title and label, wires the search button, builds the list and fetches page 1. Pull-to-refresh,
 * load-more and the sort toggle all work by changing index or sort and then calling getData.
 * getData passes index, sort and flag to queryBaseMoneyInfo. Its callback replaces or extends
 * mDatas, updates totalPage, or steps index back on failure.
 */
package com.rennemex.hangzhou.cooperative.ui.sharecapital

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.FixedCapitalAdapter
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseMoneyInfo
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.queryBaseMoneyInfo
import com.rennemex.hangzhou.cooperative.util.ArithUtil
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker
import kotlinx.android.synthetic.main.activity_fixed_capital.*

/**
 *
 *股金查询界面
 */
class FixedCapitalActivity : BaseActivity() {
    var mAdapter: FixedCapitalAdapter? = null
    // Either 0 or 1, sent to the query as the string "0" or "1"; 0 shows the icon_dec icon and 1
    // shows icon_asc.
    var sort = 0
    // 1-based page currently requested; load-more raises it, refresh and a sort change reset it to
    // 1, and a failed load steps it back.
    var index = 1
    var mDatas: MutableList<BaseMoneyInfo> = ArrayList()
    var flag = FLAG_1
    // Starts at 1 so load-more refuses further pages until setTotal reports the real count.
    var totalPage = 1
    override fun getLayoutId(): Int = R.layout.activity_fixed_capital
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Falls back to FLAG_1 when the launching Intent carries no flag.
        flag = intent.getIntExtra(Extra.FLAG, FLAG_1)
        initTitle()
        setTitleSearchVisibility(true, View.OnClickListener {
            CapitalSearchActivity.launcher(this@FixedCapitalActivity, flag)
        })
        initView()
        getData()
    }

    private fun initTitle() {
        // A flag outside 1..5 matches no branch, so the title and tv_alert keep their layout
        // defaults.
        when (flag) {
            FLAG_1 -> {
                setFullBarStyle("资格股金查询")
                tv_alert.text = "资格股金"
            }
            FLAG_2 -> {
                setFullBarStyle("固定股金查询")
                tv_alert.text = "固定股金"
            }
            FLAG_3 -> {
                setFullBarStyle("社员卡股金查询")
                tv_alert.text = "社员卡股金"
            }
            FLAG_4 -> {
                setFullBarStyle("互助金查询")
                tv_alert.text = "互助金金额"
            }
            FLAG_5 -> {
                setFullBarStyle("积分查询")
                tv_alert.text = "积分"
            }
        }
    }

    private fun initView() {
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Example: with totalPage 3 and index 3 this goes to the else branch, which must
                // call finishLoadMore itself or the footer keeps spinning.
                if (index < totalPage) {
                    index++
                    getData()
                } else {
                    ToastUtils.showShort("没有更多了")
                    smartRefreshLayout.finishLoadMore()
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                index = 1
                getData()
            }
        })
        ll_sort.setOnClickListener {
            if (sort == 1) {
                sort = 0
                ic_sort.text = resources.getString(R.string.icon_dec)

            } else {
                sort = 1
                ic_sort.text = resources.getString(R.string.icon_asc)

            }
            // A new sort order restarts at page 1, so getData replaces the list rather than
            // appending to it.
            index = 1
            getData()
        }
        rv_content.layoutManager = LinearLayoutManager(this)
        // Starts with no data; every result reaches it through setNewData.
        mAdapter = FixedCapitalAdapter(null)
        rv_content.adapter = mAdapter
    }

    private fun getData() {
        // The progress dialog is shown only when no pull gesture is running, since a refresh or
        // load-more already shows its own indicator.
        if (smartRefreshLayout.state == RefreshState.None)
            showProgress()
        queryBaseMoneyInfo(index,
                sort.toString(),
                this, object : RequestCallBack {

            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                LoadDialogMaker.dismissProgressDialog()
                val list = data as MutableList<BaseMoneyInfo>
                // Page 1 (first load, refresh or sort change) replaces the list; later pages are
                // appended, so mDatas grows by one page per load-more.
                if (index == 1) {
                    mDatas = list
                } else {
                    mDatas.addAll(list)
                }
                // Both are finished because the caller may have been either a refresh or a
                // load-more.
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
                mAdapter?.setNewData(mDatas)

            }

            override fun onFail(msg: String?) {
                super.onFail(msg)
                LoadDialogMaker.dismissProgressDialog()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()

                // Example: if page 3 fails, index returns to 2, so the next load-more asks for
                // page 3 again; page 1 is never decremented.
                if (index > 1) {
                    index--
                }
            }

            override fun setTotal(total: Int) {
                // Uses a page size of 20, so the query is assumed to return 20 records per page.
                totalPage = ArithUtil.getTotalPage(total, 20)
            }
        }, flag, "", currentUser)
    }

    override fun isShowLine() = true

    companion object {
        val FLAG_1 = 1
        val FLAG_2 = 2
        val FLAG_3 = 3
        val FLAG_4 = 4
        val FLAG_5 = 5

        /**
         * Callers choose the category by passing one of the FLAG constants, which
         * FixedCapitalActivity reads back in initData.
         */
        fun launcher(activity: BaseActivity, flag: Int) {
            val intent = Intent(activity, FixedCapitalActivity::class.java)
            intent.putExtra(Extra.FLAG, flag)
            activity.startActivity(intent)
        }


    }

}
