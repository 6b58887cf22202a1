/*
 * Drives a member search screen for one of five search kinds, chosen by the flag extra. Typed text
 * is matched against saved keywords stored in Realm. Submitting a search sends the query, with
 * paging, to queryBaseMoneyInfo and lists the returned BaseMoneyInfo rows. The search bar's focus
 * decides which list is visible. The submit action, history clicks, pull-to-refresh and load-more
 * share the paging state (index, totalPage, mDataList), and each resets or advances index before
 * calling getData.
 */
package com.rennemex.hangzhou.cooperative.ui.sharecapital

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.rennemex.hangzhou.cooperative.MyApplication
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.FixedCapitalAdapter
import com.rennemex.hangzhou.cooperative.adapter.HistorySearchAdapter
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseMoneyInfo
import com.rennemex.hangzhou.cooperative.mode.Keyword
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.queryBaseMoneyInfo
import com.rennemex.hangzhou.cooperative.util.ArithUtil
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker
import com.rennemex.hangzhou.cooperative.widget.NhSearchBar

import io.realm.Realm
import io.realm.RealmResults

import kotlinx.android.synthetic.main.activity_news_search.*

import rx.Subscriber

class CapitalSearchActivity : BaseActivity() {
    val SIZE = "20"
    /**
     * 1-based page number sent with each request; set to 1 for a new search or refresh, and raised
     * by load-more.
     */
    var index: Int = 1
    var mResultAdapter: FixedCapitalAdapter? = null //搜索结果列表的适配器
    /**
     * Result rows shown in the result list; page 1 replaces them and later pages append to them.
     */
    var mDataList: MutableList<BaseMoneyInfo> = mutableListOf()
    /**
     * Query text sent by getData; it changes only on submit or a history pick, not on each
     * keystroke, so refresh and load-more repeat the last submitted query.
     */
    var mSearchInfo: String = ""
    var realm: Realm? = null
    var historyAdapter: HistorySearchAdapter? = null
    var historySearch: MutableList<Keyword>? = null
    /**
     * Search kind passed to the request and mapped to keywordFlag; defaults to FLAG_1 when the
     * extra is absent.
     */
    var flag = FLAG_1;
    /**
     * Kind stamped on saved Keyword rows, so each search kind keeps its own history.
     */
    var keywordFlag = 0;
    /**
     * Page count derived from the total the callback reports; it stays 1 until a callback sets it,
     * so load-more before any result shows the no-more toast.
     */
    var totalPage = 1
    companion object {
        val FLAG_1 = 1
        val FLAG_2 = 2
        val FLAG_3 = 3
        val FLAG_4 = 4
        val FLAG_5 = 5
        /**
         * Opens the screen for one search kind; only FLAG_1 to FLAG_5 are mapped by
         * initKeywordFlag.
         */
        fun launcher(activity: BaseActivity, flag: Int) {
            val intent = Intent(activity, CapitalSearchActivity::class.java)
            intent.putExtra(Extra.FLAG, flag)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_news_search
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The Realm opened here serves every history read, save and delete on this screen and
        // stays open until onDestroy.
        realm = Realm.getInstance(MyApplication.config)
        flag = intent.getIntExtra(Extra.FLAG, FLAG_1)
        initView()
        // This must run after flag is read and before getHistorySearch, because the history query
        // filters by keywordFlag. An unknown flag leaves keywordFlag at 0.
        initKeywordFlag()
        initListView()
        initFreshView()
        getHistorySearch("")
    }

    /**
     * Maps each of the five search kinds one to one onto a Keyword category, used both when saving
     * and when filtering history.
     */
    private fun initKeywordFlag() {
        if (flag == FLAG_1) {
            keywordFlag = Keyword.POWER
        } else if (flag == FLAG_2) {
            keywordFlag = Keyword.CAPITAL
        } else if (flag == FLAG_3) {
            keywordFlag = Keyword.MEMBER_CARD
        } else if (flag == FLAG_4) {
            keywordFlag = Keyword.HZJ
        } else if (flag == FLAG_5) {
            keywordFlag = Keyword.INTEGRAL
        }
    }

    /**
     * 初始化View
     */
    private fun initView() {
        // 搜索框的文字改变监听器
        search_bar.EditTextChanges(300, object : Subscriber<CharSequence>() {
            // Runs on each text change: the delete icon shows only for non-empty text, and the
            // history list is refiltered and told the text to mark, so history narrows as the user
            // types.
            override fun onNext(t: CharSequence?) {
                search_bar.setOnDeleteListener(null)
                if (t == null || t.isEmpty()) {
                    search_bar.setIvDeleteShow(false)
                } else {
                    search_bar.setIvDeleteShow(true)
                }
                historyAdapter?.setKeyword(t.toString())
                getHistorySearch(t.toString())
            }

            override fun onCompleted() {
            }

            override fun onError(e: Throwable?) {
            }
        })
        // 搜索框提示文字
        search_bar.setEtTextHint("请输入社员姓名、手机号码搜索")
        // 搜索框的取消动作
        search_bar.setCancelListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                defaultFinishActivity()
            }
        })
        // 搜索框进行搜索的动作监听
        search_bar.setEnterListener(object : NhSearchBar.OnDoSearcher {
            // mSearchInfo and index must be set before getData, because getData sends both; an
            // empty submission still searches but is not saved.
            override fun doSearch(s: String) {
                // 隐藏软件键盘
                KeyboardUtils.hideSoftInput(this@CapitalSearchActivity)
                // 让搜索框失去焦点
                search_bar.clearFocus()
                // 记录搜索内容
                mSearchInfo = s
                // 显示搜索中的加载进度...
                LoadDialogMaker.showProgressDialog(this@CapitalSearchActivity, "正在搜索...")
                // 更新适配器内容
                mResultAdapter?.regex = s
                // 搜索
                index = 1;
                getData()
                //保存搜索记录
                if (s.length > 0) {
                    // Saved rows get type 0, marking them as ordinary history entries, unlike the
                    // type 1 clear row built in getHistorySearch.
                    realm?.beginTransaction()
                    var keyword = Keyword()
                    keyword.type = 0
                    keyword.keyword = s
                    keyword.flag = keywordFlag
                    realm?.insertOrUpdate(keyword)
                    realm?.commitTransaction()
                }
            }
        })
        // 搜索框焦点改变动作监听
        search_bar.addFocusChangeListener(object : View.OnFocusChangeListener {
            // Gaining focus shows history and refreshes it for the current text; losing focus
            // shows results. The delete icon shows only while the bar is focused and has text.
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // 设置历史搜索列表是否显示
                rv_history_search.visibility = if (hasFocus) View.VISIBLE else View.GONE
                rv_result.visibility = if (hasFocus) View.GONE else View.VISIBLE
                if (search_bar.text.isNotEmpty() && hasFocus) {
                    search_bar.setIvDeleteShow(true)
                } else {
                    search_bar.setIvDeleteShow(false)
                }
                if (hasFocus) {
                    getHistorySearch(search_bar.text)
                }
            }
        })
    }

    /**
     * 初始化搜索结果RecyclerView
     */
    private fun initListView() {
        // 创建RecyclerView布局管理器
        rv_result.layoutManager = LinearLayoutManager(this@CapitalSearchActivity)
        // 创建RecyclerView适配器
        mResultAdapter = FixedCapitalAdapter(null)
        // 对RecyclerView绑定适配器
        rv_result.adapter = mResultAdapter
        //历史搜索
        rv_history_search.layoutManager = LinearLayoutManager(this@CapitalSearchActivity)
        historyAdapter = HistorySearchAdapter(emptyList())
        rv_history_search.adapter = historyAdapter
        historyAdapter?.setListener(object : OnItemClickListener {
            // A clicked view tagged 1 is the clear row; any other row is treated as a saved
            // keyword at that position.
            override fun onItemClick(position: Int, view: View) {
                //清除搜素记录 type=1
                if (view.tag == 1) {
                    realm?.executeTransaction(object : Realm.Transaction{
                        override fun execute(realm: Realm) {
                            // Only keywords saved under the current search kind (flag == keywordFlag)
                            // are deleted. History for the other kinds stays.
                            realm.where(Keyword::class.java).equalTo("flag",keywordFlag).findAll().deleteAllFromRealm()
                        }
                    })
                    historyAdapter?.setNewData(emptyList())
                } else {
                    // Picking a history entry runs it as a new search from page 1, without saving
                    // it again.
                    mSearchInfo = historyAdapter?.data?.get(position)?.keyword.orEmpty()
                    search_bar.setEtText(mSearchInfo)
                    search_bar.clearFocus()
                    rv_history_search.visibility = View.GONE
                    index = 1;
                    getData()
                }
            }

        })
    }

    private fun initFreshView() {
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        // Pull-to-refresh reruns the last submitted query from page 1, replacing the list.
        smartRefreshLayout.setOnRefreshListener { _ ->
            index = 1;
            getData()
        }
        // Example: with totalPage 3, pulls at index 1 and 2 fetch pages 2 and 3; a pull at index 3
        // ends the animation and shows the toast without sending a request.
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
     * 历史搜索
     */
    private fun getHistorySearch(key: String) {
        // Clear row shown first in the list; it is added only when the key is empty and at least
        // one saved keyword exists, so a filtered list or an empty history has none.
        var keyword = Keyword();
        keyword.keyword = key;
        keyword.type = 1
        var list: RealmResults<Keyword>?
        if (key.isNotEmpty()) {
            // A non-empty key keeps only keywords of this kind that contain it as a substring.
            list = realm?.where(Keyword::class.java)?.equalTo("flag", keywordFlag)?.contains("keyword", key)
                ?.findAll()
        } else {
            list = realm?.where(Keyword::class.java)?.equalTo("flag", keywordFlag)?.findAll();
        }
        // Copying out of Realm gives a standalone list that can take the header insertion; a null
        // realm yields an empty list.
        historySearch = realm?.copyFromRealm(list) ?: mutableListOf()
        if (key.isEmpty()) {
            if (!historySearch.isNullOrEmpty()) {
                historySearch?.add(0, keyword);
            }
        }

        historyAdapter?.setNewData(historySearch)
    }

    /**
     * 数据请求
     */
    fun getData() {
        //未拉起刷新动画才应该显示搜索中的加载进度...
        if (smartRefreshLayout.state == RefreshState.None) {
            showProgress("正在搜索...")
        }

        // Sends the page index, the search kind, the submitted text and the current user. The
        // callbacks read index when the response arrives, not when the call is made.
        queryBaseMoneyInfo(
            index, "1", this, object : RequestCallBack {
                override fun onSuccess(data: Any?) {
                    super.onSuccess(data)
                    LoadDialogMaker.dismissProgressDialog()
                    // Page 1 replaces the list with the returned one and later pages append to it;
                    // for example, 20 rows on page 1 and then 20 on page 2 leave 40 rows shown.
                    val items = data as MutableList<BaseMoneyInfo>
                    if (index == 1) {
                        mDataList = items
                    } else {
                        mDataList.addAll(items)
                    }
                    // An empty later page also shows the no-results toast, while the rows already
                    // loaded stay.
                    if (items.isEmpty()) {
                        ToastUtils.showShort("未搜索到相关信息")
                    }
                    // Both animations are finished whichever one started the request, so the
                    // layout always leaves its loading state.
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMore()
                    mResultAdapter?.setNewData(mDataList)
                }

                override fun onFail(msg: String?) {
                    super.onFail(msg)
                    LoadDialogMaker.dismissProgressDialog()
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMore()
                    // A failed load-more rolls the page back, so the next pull asks for the same
                    // page again instead of skipping it, and keeps the results shown; a failed
                    // search clears them.
                    if (index > 1) {
                        index--
                    } else {
                        mResultAdapter?.setNewData(emptyList())
                    }
                }

                override fun setTotal(total: Int) {
                    super.setTotal(total)
                    // Recomputed from each reported total; this is the bound load-more checks
                    // index against.
                    totalPage = ArithUtil.getTotalPage(total)
                }
            }, flag, mSearchInfo, currentUser)
    }

    override fun onDestroy() {
        // Closes the Realm opened in initData before the base class teardown.
        realm?.close()
        super.onDestroy()
    }


}
