/*
 * Shows a paged news list with pull-to-refresh and load-more, and opens a tapped item in
 * WebViewActivity after reporting the click. initView wires the refresh layout and adapter before
 * getData loads the first page. The shared `index` is reset to 1 by a refresh or a REFRESH_NEWS
 * event and incremented by load-more. Page-1 responses replace mDataList, later pages append to
 * it, and the adapter always receives the whole list.
 */
package com.rennemex.hangzhou.cooperative.ui.news

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.obreto.rennemex.cooperation.base.BaseFragment
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.rennemex.hangzhou.cooperative.BuildConfig
import com.rennemex.hangzhou.cooperative.getUser
import com.rennemex.hangzhou.cooperative.request
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.NewsAdapter
import com.rennemex.hangzhou.cooperative.api.AgreementType
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.NewsMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.ui.WebViewActivity
import com.rennemex.hangzhou.cooperative.ui.index.MainActivity
import kotlinx.android.synthetic.main.fragment_recommend_news.*

/**
 * 推荐新闻
 * A simple [Fragment] subclass.
 */
class RecommendNewsFragment : BaseFragment() {

    // Page size sent as a string with every list request.
    val SIZE = "20"
    // 1-based number of the page the next getData call asks for.
    var index = 1
    var mAdapter: NewsAdapter? = null
    var mDataList = mutableListOf<NewsMode>()
    // Read once when the fragment is created; a null phone or token is sent as an empty string.
    val user = getUser()
    override fun getLayoutId(): Int {
        return R.layout.fragment_recommend_news
    }

    override fun initData(savedInstanceState: Bundle?) {
        initView()
        getData()
    }

    private fun initView() {
        // Load-more stays off while the items don't fill the view.
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        smartRefreshLayout.setOnRefreshListener {
            // A refresh started during a load-more is dropped by stopping its indicator, so
            // `index` is never reset while a later page is pending.
            if (it.state != RefreshState.Loading) {
                index = 1
                getData()
            } else {
                it.finishRefresh()
            }

        }
        smartRefreshLayout.setOnLoadMoreListener {
            // Mirrors the refresh guard: load-more is ignored while a refresh runs.
            if (it.state != RefreshState.Refreshing) {
                index++
                getData()
            } else {
                it.finishLoadMore()
            }
        }
        rv_content.layoutManager = LinearLayoutManager(context)
        mAdapter = NewsAdapter(null)
        rv_content.adapter = mAdapter
        mAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                // Null when the adapter or its data is missing; the detail screen is still opened,
                // with null URL and id.
                val data = if (mAdapter != null && mAdapter?.data != null) {
                    mAdapter?.data!![position]
                } else {
                    null
                }
                if (data != null) {
                    clickRate(data.newsId)
                }

                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra(Extra.ACTION, AgreementType.NEWSDETAIL)
                intent.putExtra(Extra.URL, data?.newsUrl)
                intent.putExtra(Extra.NEWSID, data?.newsId)
                // A collection flag of 1 sends FLAG_1; any other value, null included, sends
                // FLAG_2.
                intent.putExtra(Extra.FLAG, if (data?.newsCollectionFlag != 1) Extra.FLAG_2 else Extra.FLAG_1)
                (activity as BaseActivity).startActivity(intent)
            }

        })
    }

    private fun getData() {
        // The page asked for; a page that a reset to page 1 overtook is not appended.
        val page = index
        val map = HashMap<String, String>()
        map[Extra.USERPHONE] = user?.phone ?: ""
        map[Extra.ACCESSTOKEN] = user?.accessToken ?: ""
        map[Extra.PAGEINDEX] = index.toString()
        map[Extra.PAGESIZE] = SIZE
        map[Extra.SEARCHINFO] = ""
        map[Extra.FLAG] = "1"
        // A null user or officeId becomes the string "null" here, since toString is called on a
        // nullable value.
        map[Extra.OFFICEID] = user?.officeId.toString()
        request(map, activity as MainActivity, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                // Unchecked cast: a response of another type fails here rather than at the
                // request.
                val list = data as MutableList<NewsMode>?
                if (page == 1) {
                    // A null page-1 response clears the list instead of keeping the old items.
                    mDataList = list ?: mutableListOf()
                    smartRefreshLayout.finishRefresh()
                } else {
                    if (page == index) mDataList.addAll(list ?: mutableListOf())
                    smartRefreshLayout.finishLoadMore()
                }
                // The full accumulated list is passed on every success, not just the new page.
                mAdapter?.setNewData(mDataList)
            }

            override fun onFail(msg: String?) {
                // Whether a refresh or a load-more is pending isn't tracked, so both indicators
                // are stopped on failure; a failed load-more steps `index` back, so the next one
                // asks for the same page again.
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
                // Keeps `index` at least 1, so a failed refresh still leaves page 1 as the next
                // request.
                if (index > 1) {
                    index--
                }
            }

        }, Extra.GETNEWSINFOLIST)
    }

    private fun clickRate(newsId: String) {
        val map = HashMap<String, String>()
        // Phone and token come from the activity's mUser, while the office id comes from this
        // fragment's cached user.
        map[Extra.USERPHONE] = (activity as MainActivity).mUser?.phone ?: ""
        map[Extra.ACCESSTOKEN] = (activity as MainActivity).mUser?.accessToken ?: ""
        map[Extra.OFFICEID] = user?.officeId.toString()
        map[Extra.APPTYPE] = BuildConfig.appType
        map[Extra.CLICKRATETYPE] = "2"
        map[Extra.CLICKID] = newsId
        request(map, activity as MainActivity, object : RequestCallBack {
            // Both outcomes are ignored: the detail screen opens whether or not the click is
            // recorded.
            override fun onFail(msg: String?) {}
            override fun onSuccess(data: Any?) {}

        }, Extra.CLICKRATE)
    }

    override fun getOptionsMenuId(): Int {
        return 0
    }

    override fun needLoadMore(): Boolean = true
    override fun handEvent(event: BaseEventMode) {
        super.handEvent(event)
        // Behaves like a pull-to-refresh but skips the refresh-state check, so it can run during a
        // load-more.
        if (event.tag == BaseEventMode.REFRESH_NEWS) {
            index = 1
            getData()
        }
    }

    override fun useEvent(): Boolean {
        return true
    }
}
