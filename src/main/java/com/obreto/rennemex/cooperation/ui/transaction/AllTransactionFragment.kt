/*
 * Lists transactions for one Tag chosen through getInstance, which stores the tag's int in the
 * arguments for initData to read back. The fragment holds no data of its own. Its host
 * TransactionIndexActivity is asked to refresh or load more by the pull layout, and load pulls the
 * activity's list for this tag back into the adapter. Only the ALL tab turns on pull to refresh
 * and load more.
 */
package com.obreto.rennemex.cooperation.ui.transaction

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.obreto.rennemex.cooperation.base.LazyLoadFragment
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.TransactionAdapter
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.ui.common.BaseEmptyViewHelper
import com.rennemex.hangzhou.cooperative.ui.transaction.SaleOutDetailActivity
import com.rennemex.hangzhou.cooperative.ui.transaction.TransactionIndexActivity

import kotlinx.android.synthetic.main.fragment_all_trans.*

class AllTransactionFragment : LazyLoadFragment() {
    // Holds the selected Tag's mType and stays 0 (ALL) until initData reads it from the arguments.
    var tag = 0


     companion object{

         fun getInstance(tag:Tag):AllTransactionFragment{
             val fragment = AllTransactionFragment()
             val bundle = Bundle()
             // The Tag's mType is stored under Extra.STRING; for example, SALERETURN stores 2.
             bundle.putInt(Extra.STRING,tag.mType)
             fragment.arguments = bundle
             return fragment
         }

         enum class Tag(var mType:Int){
             ALL(0),SALEOUT(1),SALERETURN(2)
         }
     }


    lateinit var mActivity:TransactionIndexActivity
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // The host must be a TransactionIndexActivity, or this cast throws; the pull callbacks and
        // load both depend on mActivity.
        mActivity = activity as TransactionIndexActivity
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_all_trans
    }

    override fun initData(savedInstanceState: Bundle?) {
        tag = arguments.getInt(Extra.STRING)
        // Only tag 0 (ALL) can be pulled; the SALEOUT and SALERETURN tabs show only what load
        // hands them.
        smartRefreshLayout.setEnableLoadMore(tag == Tag.ALL.mType)
        smartRefreshLayout.setEnableRefresh(tag == Tag.ALL.mType)
        smartRefreshLayout.setOnRefreshLoadMoreListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mActivity.loadMore()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                mActivity.refresh()
            }

        })
        emptyView = BaseEmptyViewHelper(empty_view)
        rvSales.layoutManager = LinearLayoutManager(context)
        // The adapter starts with no data until load fills it.
        mAdapter = TransactionAdapter(null)
        rvSales.adapter = mAdapter
        mAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                val mode = mAdapter?.getItem(position)
                // Opens the detail screen for the tapped item, passing the host cast to
                // BaseActivity.
                SaleOutDetailActivity.launcher(activity as BaseActivity,mode)
            }
        })
    }

    var emptyView: BaseEmptyViewHelper? = null
    var mAdapter: TransactionAdapter? = null


    override fun lazyLoad() {
    }

    override fun getOptionsMenuId(): Int {
        return 0
    }


    // Ends any running refresh or load-more animation, then replaces the adapter's data with the
    // activity's list for this tag. A null list is shown as empty and, like an empty list, turns
    // on the empty view.
    fun load(){
        smartRefreshLayout.finishLoadMore()
        smartRefreshLayout.finishRefresh()
        val dataByTag = mActivity.getDataByTag(tag)
        mAdapter?.setNewData(dataByTag ?: emptyList())
        emptyView?.isEmpty(dataByTag == null || dataByTag.isEmpty())
    }
}
