/*
 * Searches sales transaction records on the server and keeps a local Realm history of submitted
 * queries. Typing in the search bar filters that history as the text changes. Pressing enter or
 * tapping a history row resets to page 1 and requests results, which the refresh layout extends
 * page by page. The listeners and the request callback share index, totalPage, mSearchInfo and
 * mData. The Realm instance is opened in initData before any query runs and is closed in
 * onDestroy.
 */
package com.rennemex.hangzhou.cooperative.ui.transaction

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.rennemex.hangzhou.cooperative.MyApplication
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.HistorySearchAdapter
import com.rennemex.hangzhou.cooperative.adapter.TransactionAdapter
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.Keyword
import com.rennemex.hangzhou.cooperative.mode.SaleRecordMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.request
import com.rennemex.hangzhou.cooperative.util.ArithUtil
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker
import com.rennemex.hangzhou.cooperative.widget.NhSearchBar
import io.realm.Realm
import io.realm.RealmResults
import kotlinx.android.synthetic.main.activity_news_search.*
import rx.Subscriber
import java.util.HashMap

class SalesSearchActivity : BaseActivity() {

    /**
     * Sent as the page size of every request; it is a string because all request parameters go
     * into a String map.
     */
    val SIZE = "20"

    var mAdapter: TransactionAdapter? = null
    /**
     * 1-based page number: reset to 1 for each new search, raised by load-more, and lowered again
     * if a load-more request fails.
     */
    var index = 1
    var mSearchInfo = ""   // 输入的搜索条件
    var mData: MutableList<SaleRecordMode> = mutableListOf()
    /**
     * Written only by setTotal in the request callback; starting at 1 means load-more reports no
     * more pages until a response has set it.
     */
    var totalPage = 1
    var realm: Realm? = null

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Opened before initView and getHistorySearch, because both query Realm through this
        // field; while it is null those safe calls do nothing and the history shows empty.
        realm = Realm.getInstance(MyApplication.config);
        initView()
        getHistorySearch("")
    }

    /**
     * Set when a history row is tapped, so the next getHistorySearch call hides the history list
     * instead of showing it, then cleared.
     */
    var isClick: Boolean = false
    private fun initView() {
        smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Only a submitted query or a tapped history row sets mSearchInfo; typed text
                // alone does not, so pulling to refresh before that is refused.
                if (mSearchInfo.isNullOrEmpty()) {
                    ToastUtils.showShort("请输入关键词搜索")
                    smartRefreshLayout.finishRefresh()
                    return
                }
                index = 1
                getData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // For example, with totalPage 3, two load-mores fetch pages 2 and 3, and a third
                // only shows the toast.
                if (index< totalPage) {
                    index++
                    getData()
                } else {
                    ToastUtils.showShort("没有更多了")
                    smartRefreshLayout.finishLoadMore()
                }
            }

        })
        search_bar.setEtTextHint("请输入购买人、订单号、手机号搜索")
        KeyboardUtils.showSoftInput(search_bar)
        search_bar.EditTextChanges(300,object : Subscriber<CharSequence>() {
            override fun onNext(t: CharSequence?) {
                search_bar.setOnDeleteListener(null)
                if (t.isNullOrEmpty()) {
                    search_bar.setIvDeleteShow(false)
                } else {
                    search_bar.setIvDeleteShow(true)
                }
                // Each emission re-queries Realm, so the history list narrows to saved keywords
                // containing the current text.
                historyAdapter?.setKeyword(t.toString())
                getHistorySearch(t.toString())
            }

            override fun onCompleted() {
            }

            override fun onError(e: Throwable?) {
            }
        })
        search_bar.setCancelListener(View.OnClickListener {
            defaultFinishActivity()
        })
        search_bar.setEnterListener(object : NhSearchBar.OnDoSearcher{
            override fun doSearch(s: String?) {
                if (s.isNullOrEmpty()){
                    ToastUtils.showShort("请输入商品名称或订单号搜索")
                    return
                }
                KeyboardUtils.hideSoftInput(this@SalesSearchActivity)
                search_bar.clearFocus()
                mSearchInfo = s
                index = 1
                getData()
                if (s.isNotEmpty()) {
                    // Saved with the TRANS flag so the history query and clear-all can filter on
                    // it; type 0 marks a real entry, unlike the type 1 row that getHistorySearch
                    // prepends.
                    realm?.beginTransaction()
                    val keyword = Keyword()
                    keyword.type = 0
                    keyword.keyword = s
                    keyword.flag = Keyword.TRANS
                    realm?.insertOrUpdate(keyword)
                    realm?.commitTransaction()
                }
            }

        })

        rv_result.layoutManager = LinearLayoutManager(this)
        mAdapter = TransactionAdapter(mData)
        rv_result.adapter = mAdapter
        mAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                SaleOutDetailActivity.launcher(this@SalesSearchActivity, mAdapter?.getItem(position))
            }
        })

        rv_history_search.layoutManager = LinearLayoutManager(this)
        historyAdapter = HistorySearchAdapter(emptyList())
        rv_history_search.adapter = historyAdapter
        historyAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                // A view tagged 1 deletes every TRANS keyword and empties the list; any other row
                // runs a search for its keyword from page 1.
                if (view.tag == 1) {
                    realm?.executeTransaction {
                        it.where(Keyword::class.java).equalTo("flag", Keyword.TRANS).findAll().deleteAllFromRealm()
                    }
                    historyAdapter?.setNewData(emptyList())
                } else {
                    // The position indexes the adapter's data, which may include the prepended
                    // type 1 row at position 0.
                    mSearchInfo = historyAdapter?.data?.get(position)?.keyword ?: ""
                    isClick = true
                    search_bar.setEtText(mSearchInfo)
                    search_bar.clearFocus()
                    index = 1
                    getData()
                }
            }
        })

        // Focus switches between the two lists: history while editing, results otherwise.
        search_bar.addFocusChangeListener(View.OnFocusChangeListener { _, hasFocus ->
            rv_history_search.visibility = if (hasFocus) View.VISIBLE else View.GONE
            rv_result.visibility = if (!hasFocus) View.VISIBLE else View.GONE
            search_bar.setIvDeleteShow(search_bar.text.length > 0 && hasFocus)
            if (hasFocus) {
                getHistorySearch(search_bar.text)
            }
        })
    }

    var historySearch: MutableList<Keyword>? = null
    var historyAdapter: HistorySearchAdapter? = null
    /**
     * An empty str loads all TRANS keywords, and a non-empty one loads those containing it.
     * copyFromRealm gives a detached list, so the extra row added at index 0 is never written to
     * Realm. For example, with three saved keywords and an empty str, the adapter gets four rows:
     * a type 1 keyword with empty text, then the three saved ones. Visibility is judged on the
     * Realm results, so that extra row never keeps the list visible.
     */
    private fun getHistorySearch(str: String) {
        val keyword = Keyword()
        keyword.keyword = str
        keyword.type = 1
        var realmObjs: RealmResults<Keyword>?
        if (str.length > 0) {
            realmObjs = realm?.where(Keyword::class.java)?.equalTo("flag", Keyword.TRANS)?.contains("keyword", str)?.findAll()
        } else {
            realmObjs = realm?.where(Keyword::class.java)?.equalTo("flag", Keyword.TRANS)?.findAll()
        }
        historySearch = realm?.copyFromRealm(realmObjs)
        if (historySearch == null) {
            historySearch = mutableListOf()
        }
        if (str.isEmpty() && !historySearch.isNullOrEmpty()) {
            historySearch?.add(0, keyword)
        }
        rv_history_search.visibility = if ((realmObjs?.isEmpty() == true) ||isClick) View.GONE else View.VISIBLE
        isClick = false
        historyAdapter?.setNewData(historySearch)
    }

    private fun getData() {
        // The progress dialog appears only for searches started outside a pull, since a refresh or
        // load-more already shows the layout's own indicator.
        if (smartRefreshLayout.state== RefreshState.None) {
            LoadDialogMaker.showProgressDialog(this, "正在搜索...")
        }
        val map = HashMap<String, String>()
        map[Extra.USERPHONE] = currentUser?.phone ?: ""
        map[Extra.ACCESSTOKEN] = currentUser?.accessToken ?: ""
        map[Extra.ORDERNUMBER] = mSearchInfo
        map[Extra.PAGEINDEX] = index.toString()
        map[Extra.PAGESIZE] = SIZE
        map[Extra.OFFICEID] = currentUser?.officeId.toString()
        request(map, this, object : RequestCallBack {
            override fun setTotal(total: Int) {
                // The total count from the response is turned into a page count, which onLoadMore
                // compares against.
                totalPage = ArithUtil.getTotalPage(total)
            }

            override fun onFail(msg: String?) {
                super.onFail(msg)
                LoadDialogMaker.dismissProgressDialog()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
                // A failed load-more steps the page back and keeps the rows shown; a failed search
                // clears the results shown before it.
                if (index > 1) {
                    index--
                } else {
                    mAdapter?.setNewData(emptyList())
                }
            }

            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                LoadDialogMaker.dismissProgressDialog()
                // Page 1 replaces mData with the returned list, and later pages append to it. For
                // example, page 2 with 20 rows after a first page of 20 leaves 40 rows.
                val list: MutableList<SaleRecordMode> = data as MutableList<SaleRecordMode>
                if (index == 1) {
                    mData = list
                } else {
                    mData.addAll(list)
                }
                // Passes the current query to the adapter before the new data is set.
                mAdapter?.setKeyOrder(mSearchInfo)
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
                mAdapter?.setNewData(mData)
                // Results found hide the history list even if the focus listener has not run.
                if (mData.isNotEmpty()) {
                    rv_history_search.visibility = View.GONE
                }
            }

        }, Extra.TRANSACTIONRECORD)
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_news_search
    }

    override fun onDestroy() {
        // Realm is closed here, the counterpart of the getInstance call in initData, before the
        // base class finishes destroying the activity.
        realm?.close()
        super.onDestroy()
    }
}
