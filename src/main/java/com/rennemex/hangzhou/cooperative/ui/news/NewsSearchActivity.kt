/*
 * Drives a news search screen made of a search bar, a list of saved search keywords stored in
 * Realm, and a paged list of results fetched from the server. While the bar has focus, the keyword
 * list is shown and filtered by the typed text. Submitting a search or picking a saved keyword
 * sets mSearchInfo, resets index to 1 and calls getNewFormNet. A page-1 response replaces
 * mDataList, while later pages are appended. The Realm instance is opened in initData before any
 * view setup that queries it, and it is closed in onDestroy.
 */
package com.rennemex.hangzhou.cooperative.ui.news

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.blankj.utilcode.util.KeyboardUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.rennemex.hangzhou.cooperative.MyApplication
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.HistorySearchAdapter
import com.rennemex.hangzhou.cooperative.adapter.SearchNewsAdapter
import com.rennemex.hangzhou.cooperative.api.AgreementType
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.Keyword
import com.rennemex.hangzhou.cooperative.mode.NewsMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.ui.WebViewActivity
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker
import com.rennemex.hangzhou.cooperative.widget.NhSearchBar
import com.rennemex.hangzhou.cooperative.request
import io.realm.Realm
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_news_search.*
import rx.Subscriber

class NewsSearchActivity : BaseActivity() {

    /**
     * Opened in initData and closed in onDestroy. Every history read and write goes through this
     * instance.
     */
    var realm : Realm?=null
    /**
     * Holds a detached copy of the matching keywords, so the extra leading row can be inserted
     * into it.
     */
    var historySearch: MutableList<Keyword> ? = null
    var historyAdapter: HistorySearchAdapter? = null

    val SIZE = "20"
    /**
     * The 1-based page number of the next request. Paths that replace the list reset it to 1,
     * load-more raises it, and a failure lowers it.
     */
    var index = 1
    /**
     * Accumulated result rows. A page-1 response replaces it, and it always starts with a row
     * built from the query.
     */
    var mDataList : MutableList<NewsMode> = ArrayList()
    var mResultAdapter : SearchNewsAdapter? = null
    /**
     * The last submitted query. Every request sends it, including refresh, load-more and the
     * refresh event.
     */
    var mSearchInfo = ""

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Opened before initView and the first getHistorySearch, because both query it.
        realm = Realm.getInstance(MyApplication.config)
        initView()
        initListView()
        initFreshView()
        getHistorySearch("")
    }

    private fun initView(){
        //检测搜索框内容变化
        search_bar.EditTextChanges(300,object :Subscriber<CharSequence>(){
            override fun onNext(s: CharSequence?) {
                search_bar.setOnDeleteListener(null)
                // The delete icon is shown only while there is text, so clearing the field hides
                // it.
                if(s == null || s.isEmpty()){
                    search_bar.setIvDeleteShow(false)
                }else{
                    search_bar.setIvDeleteShow(true)
                }
                historyAdapter?.setKeyword(s.toString())
                // Each text change re-queries the history. For example, typing "tax" lists only
                // saved keywords containing "tax", with no leading row.
                getHistorySearch(s.toString())
            }

            override fun onCompleted() {

            }

            override fun onError(e: Throwable?) {

            }
        })
        //取消按钮点击事件
        search_bar.setCancelListener(View.OnClickListener {
            defaultFinishActivity()
        })
        //搜索按钮点击事件
        search_bar.setEnterListener(object : NhSearchBar.OnDoSearcher{
            override fun doSearch(text: String) {
                KeyboardUtils.hideSoftInput(this@NewsSearchActivity)
                search_bar.clearFocus()
                mSearchInfo = text
                // Resetting to page 1 makes the response replace the old results instead of being
                // appended to them.
                index = 1
                LoadDialogMaker.showProgressDialog(this@NewsSearchActivity, "正在搜索...")
                getNewFormNet()
                //更新搜索历史
                if(text.isNotEmpty()) {
                    // Realm writes must run inside a transaction, so the insert is wrapped between
                    // begin and commit. An empty query still runs the search, but it is not saved.
                    realm?.beginTransaction()
                    val keyword = Keyword().apply {
                        type = 0
                        this.keyword = text
                        flag = Keyword.NEWS
                    }
                    realm?.insertOrUpdate(keyword)
                    realm?.commitTransaction()
                }
            }

        })
        //搜索框焦点改变监听
        search_bar.addFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Exactly one of the two lists is visible: history while the bar has focus,
                // results otherwise.
                rv_history_search.visibility = if(hasFocus){View.VISIBLE}else{View.GONE}
                rv_result.visibility = if(!hasFocus){View.VISIBLE}else{View.GONE}
                // The delete icon needs both text and focus, so it hides whenever focus leaves the
                // bar.
                search_bar.setIvDeleteShow(search_bar.text.isNotEmpty() && hasFocus)
                if(hasFocus){
                    getHistorySearch(search_bar.text)
                }
            }
        })
    }

    private fun initListView(){
        rv_result.layoutManager = LinearLayoutManager(this)
        mResultAdapter = SearchNewsAdapter(null)
        rv_result.adapter = mResultAdapter

        rv_history_search.layoutManager = LinearLayoutManager(this)
        historyAdapter = HistorySearchAdapter(emptyList())
        rv_history_search.adapter = historyAdapter
        historyAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                // A tag of 1 marks the clear-all control. It deletes every keyword flagged as news
                // and then empties the adapter without re-querying.
                if(view.tag == 1){
                    realm?.executeTransaction{
                        it.where(Keyword::class.java).equalTo("flag", Keyword.NEWS).findAll().deleteAllFromRealm()
                    }
                    historyAdapter?.setNewData(emptyList())
                }else{
                    // If the row cannot be read, this falls back to an empty query. Unlike the
                    // enter key, this path shows no progress dialog and does not save the keyword
                    // again.
                    mSearchInfo = historyAdapter?.data?.get(position)?.keyword ?: ""
                    search_bar.setEtText(mSearchInfo)
                    search_bar.clearFocus()
                    rv_history_search.visibility = View.GONE
                    index = 1
                    getNewFormNet()
                }
            }
        })
        mResultAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                val mode = mResultAdapter?.data?.get(position)
                val detailIntent = Intent(this@NewsSearchActivity, WebViewActivity::class.java)
                detailIntent.putExtra(Extra.ACTION, AgreementType.NEWSDETAIL)
                detailIntent.putExtra(Extra.URL, mode?.newsUrl)
                detailIntent.putExtra(Extra.NEWSID, mode?.newsId)
                // A collection flag of 1 maps to FLAG_1. Anything else, including a missing mode,
                // maps to FLAG_2.
                detailIntent.putExtra(Extra.FLAG, if (mode?.newsCollectionFlag == 1) {
                    Extra.FLAG_1
                } else {
                    Extra.FLAG_2
                })
                startActivity(detailIntent)
            }
        })
    }

    private fun initFreshView(){
        // Load-more is disabled while the results do not fill the screen.
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                index = 1
                getNewFormNet()
            }
        })
        smartRefreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is raised before the request. onFail lowers it again if the request
                // fails.
                index++
                getNewFormNet()
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_news_search

    override fun showToolbar(): Boolean = false

    override fun usEvent(): Boolean = true

    private fun getHistorySearch(text : String){
        val historyData = Keyword().apply { keyword = text;type = 1 }
        // A non-empty text narrows the results to keywords containing it. An empty text lists all
        // keywords flagged as news.
        val list = if(text.isNotEmpty()){
            realm?.where(Keyword::class.java)?.equalTo("flag", Keyword.NEWS)?.contains("keyword",text)?.findAll()
        }else{
            realm?.where(Keyword::class.java)?.equalTo("flag", Keyword.NEWS)?.findAll()
        }
        // copyFromRealm returns unmanaged objects in a plain list, which the add below needs. A
        // null Realm yields an empty list.
        historySearch = realm?.copyFromRealm(list) ?: ArrayList()
        // The leading row with type 1 is added only for an unfiltered, non-empty history. An empty
        // history gets no leading row.
        if(text.isEmpty() && historySearch?.isNotEmpty() == true) {
            historySearch?.add(0, historyData)
        }
        historyAdapter?.setNewData(historySearch)
    }
    //前往服务器获取新闻列表
    private fun getNewFormNet(){
        // The page asked for; a page that a new search or a reset to page 1 overtook is not appended.
        val page = index
        // All values are sent as strings, including the page number and page size.
        val map = HashMap<String, String>()
        map[Extra.USERPHONE] =currentUser?.phone ?: ""
        map[Extra.ACCESSTOKEN] = currentUser?.accessToken ?: ""
        map[Extra.PAGEINDEX] = index.toString()
        map[Extra.PAGESIZE] = SIZE
        map[Extra.SEARCHINFO] = mSearchInfo
        map[Extra.FLAG] = "1"
        map[Extra.OFFICEID] = currentUser?.officeId.toString()
        request(map, this, object : RequestCallBack{
            override fun onSuccess(data: Any?) {
                LoadDialogMaker.dismissProgressDialog()
                val list = data as MutableList<NewsMode>?
                if(page == 1){
                    mDataList = list ?: ArrayList()
                    // The query row is inserted at position 0, even when the server returned
                    // nothing.
                    mDataList.add(0, NewsMode("0", mSearchInfo, "", "", "", 1))
                    smartRefreshLayout.finishRefresh()
                }else{
                    if(page == index) mDataList.addAll(list ?: ArrayList())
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
                if(index > 1){
                    // For example, if loading page 3 fails, index drops back to 2, so the next
                    // pull-up asks for page 3 again. Page 1 is never lowered.
                    index--
                }
            }

        }, Extra.GETNEWSINFOLIST)
    }

    override fun handleEvent(event: BaseEventMode) {
        super.handleEvent(event)
        // A REFRESH_NEWS event reloads page 1 for the current query and replaces the list.
        if(event.tag == BaseEventMode.REFRESH_NEWS){
            index = 1
            getNewFormNet()
        }
    }

    override fun onDestroy() {
        // Closes the Realm instance opened in initData before the activity is torn down.
        realm?.close()
        super.onDestroy()
    }
}
