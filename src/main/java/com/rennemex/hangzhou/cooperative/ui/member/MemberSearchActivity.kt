/*
 * Searches people through one of two remote queries and shows the results in pages, while keeping
 * a local history of entered keywords. The query is chosen once, from the launching intent's
 * "type" extra. Debounced typing in the search bar only filters the stored history. Pressing enter
 * or tapping a history entry stores the text in mSearchInfo, resets index to 1 and calls getData.
 * Refresh and load-more gestures move index between 1 and totalPage, and each response updates
 * totalPage. The Realm opened in initData serves every history read and write and is closed in
 * onDestroy.
 */
package com.rennemex.hangzhou.cooperative.ui.member

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.rennemex.hangzhou.cooperative.MyApplication
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.HistorySearchAdapter
import com.rennemex.hangzhou.cooperative.adapter.MemberListAdapter
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.getMemberInfo
import com.rennemex.hangzhou.cooperative.getNotMemberInfo
import com.rennemex.hangzhou.cooperative.mode.Keyword
import com.rennemex.hangzhou.cooperative.mode.PersonalMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.util.ArithUtil
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_news_search.*
import rx.Subscriber

class MemberSearchActivity : BaseActivity() {

    val SIZE = "20"
    /**
     * Text sent by every getData call; refresh and load-more reuse it, so new pages follow the
     * last submitted search, not what is currently typed.
     */
    var mSearchInfo = ""//上次查询信息
    //网络请求参数
    var index = 1
    /**
     * Null until initData opens it, so the history ?. calls do nothing before then.
     */
    var realm: Realm? = null
    var mResultAdapter: MemberListAdapter? = null
    var historyAdapter: HistorySearchAdapter? = null
    var historySearch: MutableList<Keyword>? = null
    /**
     * Rows on screen; a page-1 response replaces the list and later pages are appended to it.
     */
    var mDataList: MutableList<PersonalMode> = ArrayList()
    /**
     * Page count from the latest response's total; load-more stops asking once index reaches it.
     */
    var totalPage = 1
    /**
     * 0 picks getMemberInfo and the first hint text, and any other value picks getNotMemberInfo;
     * it is also passed on to MemberInfoActivity.
     */
    var queryType = 0

    /**
     * Realm must be open before getHistorySearch("") runs; the empty string lists every stored
     * keyword plus the extra top row.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        realm = Realm.getInstance(MyApplication.config)
        queryType = intent.getIntExtra("type", 0)
        initView()
        initListView()
        initFreshView()
        getHistorySearch("")

    }

    override fun getLayoutId(): Int = R.layout.activity_news_search
    private fun initView() {
        if (queryType == 0) {
            search_bar.etTextHint = "请输入社员姓名、手机号码搜索"
        } else {
            search_bar.etTextHint = "请输入非社员姓名、手机号码搜索"
        }
        // Each text change the bar reports re-filters the history by substring and toggles the
        // delete icon; it never starts a network search.
        search_bar.EditTextChanges(300, object : Subscriber<CharSequence>() {
            override fun onCompleted() {

            }

            override fun onError(e: Throwable?) {

            }

            override fun onNext(text: CharSequence?) {
                search_bar.setOnDeleteListener(null)
                if (text == null || text.isEmpty()) {
                    search_bar.ivDeleteShow = false
                } else {
                    search_bar.ivDeleteShow = true
                }
                historyAdapter?.setKeyword(text.toString())
                getHistorySearch(text.toString())
            }
        })
        search_bar.setCancelListener(View.OnClickListener { defaultFinishActivity() })
        // Enter runs a page-1 search even for empty text, but only non-empty text is saved as a
        // Keyword with flag MEMBER. Clearing focus here makes the focus listener swap the history
        // list for the results list.
        search_bar.setEnterListener { s ->
            KeyboardUtils.hideSoftInput(this@MemberSearchActivity)
            search_bar.clearFocus()
            mSearchInfo = s
            LoadDialogMaker.showProgressDialog(this@MemberSearchActivity, "正在搜索...")
            index = 1
            getData()
            if (s.isNotEmpty()) {
                realm?.beginTransaction()
                var keyword = Keyword()
                keyword.type = 0
                keyword.keyword = s
                keyword.flag = Keyword.MEMBER
                realm?.insertOrUpdate(keyword)
                realm?.commitTransaction()
            }

        }
        // While focused, the history list is shown and reloaded from the current text; unfocused,
        // the results are shown. The delete icon needs both focus and text.
        search_bar.addFocusChangeListener(View.OnFocusChangeListener { v, hasFocus ->
            rv_history_search.visibility = if (hasFocus) View.VISIBLE else View.GONE
            rv_result.visibility = if (hasFocus) View.GONE else View.VISIBLE
            search_bar.ivDeleteShow = search_bar.text.isNotEmpty() && hasFocus
            if (hasFocus) {
                getHistorySearch(search_bar.text)
            }
        })
    }


    /**
     * 初始化列表
     */
    private fun initListView() {
        rv_result.layoutManager = LinearLayoutManager(this)
        // Starts with null data; getData fills it through setNewData.
        mResultAdapter = MemberListAdapter(null)
        rv_result.adapter = mResultAdapter

        rv_history_search.layoutManager = LinearLayoutManager(this)
        historyAdapter = HistorySearchAdapter(emptyList())
        rv_history_search.adapter = historyAdapter
        historyAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                // A clicked view tagged 1 deletes every stored MEMBER keyword and empties the
                // list. Any other click runs that entry's keyword as a page-1 search, without the
                // progress dialog or re-saving it.
                if (view.tag == 1) {
                    realm?.executeTransaction {
                        it.where(Keyword::class.java).equalTo("flag", Keyword.MEMBER).findAll().deleteAllFromRealm()
                    }
                    historyAdapter?.setNewData(emptyList())
                } else {
                    mSearchInfo = historyAdapter?.data?.get(position)?.keyword ?: ""
                    search_bar.etText = mSearchInfo
                    search_bar.clearFocus()
                    rv_history_search.visibility = View.GONE
                    index = 1
                    getData()
                }
            }
        })
        mResultAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                // Opens the tapped row's details and passes queryType through.
                MemberInfoActivity.launcher(this@MemberSearchActivity, mResultAdapter?.data?.get(position), queryType)
            }
        })
    }

    /**
     * 初始化上拉刷新控件
     */
    private fun initFreshView() {
        // No load-more gesture while the rows do not fill the view.
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        smartRefreshLayout.setOnRefreshListener { _ ->
            index = 1
            getData()
        }
        smartRefreshLayout.setOnLoadMoreListener { _ ->
            if (index < totalPage) {
                index++
                getData()
            } else {
                smartRefreshLayout.finishLoadMore()
                ToastUtils.showShort("没有更多了")
            }
        }
    }

    /**
     * Reads stored keywords with flag MEMBER whose text contains str, or all of them when str is
     * empty. It copies them out of Realm into a plain list so an extra row can be inserted. The
     * Keyword built here is used only for empty str, as a type-1 entry at position 0.
     */
    private fun getHistorySearch(str: String) {
        var keyword = Keyword()
        keyword.keyword = str
        keyword.type = 1
        val filters = realm?.where(Keyword::class.java)?.equalTo("flag", Keyword.MEMBER)
        val results = if (str.isNotEmpty()) filters?.contains("keyword", str)?.findAll() else filters?.findAll()
        historySearch = realm?.copyFromRealm(results) ?: ArrayList()
        if (str.isEmpty())//最上面的清除按钮
            historySearch?.add(0, keyword)
        historyAdapter?.setNewData(historySearch)
    }

    /**
     * 搜索
     */
    private fun getData() {
        // queryType picks the request, and both callbacks handle responses in the same way.
        // Example: pages of 20 and 5 rows leave 25 in mDataList; a refresh then replaces them with
        // page 1 only.
        if(queryType==0)
        getMemberInfo(index, mSearchInfo, this, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                LoadDialogMaker.dismissProgressDialog()
                // A null page counts as empty, so page 1 clears the list and a later page adds
                // nothing.
                val arrayList: MutableList<PersonalMode>? = data as MutableList<PersonalMode>?
                if (index == 1) {
                    mDataList = arrayList ?: ArrayList()
                    smartRefreshLayout.finishRefresh()
                } else {
                    mDataList.addAll(arrayList ?: ArrayList())
                    smartRefreshLayout.finishLoadMore()
                }
                LoadDialogMaker.dismissProgressDialog()
                mResultAdapter?.setNewData(mDataList)
            }

            override fun onFail(msg: String?) {
                LoadDialogMaker.dismissProgressDialog()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
                // A failed load-more steps the page back, so the next one asks for it again.
                if (index > 1) {
                    index--
                }
            }

            // Runs on every response, so the load-more limit follows the latest total reported for
            // the current search.
            override fun setTotal(total: Int) {
                super.setTotal(total)
                totalPage = ArithUtil.getTotalPage(total)
            }
        })
        else
            getNotMemberInfo(index, mSearchInfo, this, object : RequestCallBack {
                override fun onSuccess(data: Any?) {
                    LoadDialogMaker.dismissProgressDialog()
                    val arrayList: MutableList<PersonalMode>? = data as MutableList<PersonalMode>?
                    if (index == 1) {
                        mDataList =  arrayList?: ArrayList()
                        smartRefreshLayout.finishRefresh()
                    } else {
                        mDataList.addAll( arrayList ?: ArrayList())
                        smartRefreshLayout.finishLoadMore()
                    }
                    LoadDialogMaker.dismissProgressDialog()
                    mResultAdapter?.setNewData(mDataList)
                }

                // Both animations are ended because either a refresh or a load-more may have
                // started this request.
                override fun onFail(msg: String?) {
                    LoadDialogMaker.dismissProgressDialog()
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMore()
                    if (index > 1) {
                        index--
                    }
                }

                override fun setTotal(total: Int) {
                    super.setTotal(total)
                    totalPage = ArithUtil.getTotalPage(total)
                }
            })
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun onDestroy() {
        // Closes the Realm opened in initData before the base class tears down.
        realm?.close()
        super.onDestroy()
    }
}
