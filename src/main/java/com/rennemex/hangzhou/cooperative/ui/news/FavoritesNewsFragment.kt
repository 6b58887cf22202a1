/*
 * Lists news items page by page in a pull-to-refresh list and opens a tapped item in
 * WebViewActivity. index holds the current page. Refresh and a REFRESH_NEWS event reset it to 1,
 * load-more increments it, and a failed request steps it back. getData sends the user's
 * credentials and the page with the GETNEWSINFOLIST request. Its callback replaces mDataList on
 * page 1, appends on later pages, and then passes the list to the adapter. initData sets up the
 * listeners and adapter before the first request.
 */
package com.rennemex.hangzhou.cooperative.ui.news

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.obreto.rennemex.cooperation.base.BaseFragment
import com.rennemex.hangzhou.cooperative.getUser
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.NewsAdapter
import com.rennemex.hangzhou.cooperative.api.AgreementType
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.NewsMode
import com.rennemex.hangzhou.cooperative.mode.User
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.request
import com.rennemex.hangzhou.cooperative.ui.WebViewActivity
import com.rennemex.hangzhou.cooperative.ui.index.MainActivity
import kotlinx.android.synthetic.main.fragment_recommend_news.*


class FavoritesNewsFragment : BaseFragment() {

    var mAdapter: NewsAdapter? = null
    var mDataList: MutableList<NewsMode> = ArrayList()
    // Read once when the fragment is created. A null user sends an empty phone and token, but
    // "null" as the office id, because toString is called on the nullable value.
    val user: User? = getUser()

    override fun initData(savedInstanceState: Bundle?) {
        initView()
        getData()
    }

    // The page is 1-based and is shared by the listeners, getData and its callbacks.
    var index = 1
    val SIZE = "20"
    private fun initView() {
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        smartRefreshLayout.setOnRefreshListener {
            index = 1
            getData()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            index++
            getData()
        }
        rv_content.layoutManager = LinearLayoutManager(activity)
        mAdapter = NewsAdapter(null)
        rv_content.adapter = mAdapter
        mAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                val data = mAdapter?.data
                // A null adapter or data list gives a null mode, so the intent then carries a null
                // URL and news id.
                val mode = if (mAdapter == null || data == null) null else data[position]
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra(Extra.ACTION, AgreementType.NEWSDETAIL)
                intent.putExtra(Extra.URL, mode?.newsUrl)
                intent.putExtra(Extra.FLAG, Extra.FLAG_2)
                intent.putExtra(Extra.NEWSID, mode?.newsId)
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
        map[Extra.FLAG] = "2"
        map[Extra.OFFICEID] = user?.officeId.toString()
        // The hosting activity must be a MainActivity, or this cast throws.
        request(map, activity as MainActivity, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                val list = data as MutableList<NewsMode>?
                if (page == 1) {
                    // Page 1 replaces the whole list, and a null result leaves it empty.
                    mDataList = list ?: ArrayList()
                    smartRefreshLayout.finishRefresh()
                } else {
                    // Example: load-more asks for page 3, and a refresh sets index to 1 before
                    // that answer arrives. page is 3 and index is 1, so page 3 is not appended.
                    if (page == index) mDataList.addAll(list ?: ArrayList())
                    smartRefreshLayout.finishLoadMore()
                }
                mAdapter?.setNewData(mDataList)
            }

            override fun onFail(msg: String?) {
                // Both indicators are stopped because the failing call could be either a refresh
                // or a load-more. A failed load-more steps the page back, so the next one asks
                // for the same page again.
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
                // Example: load-more moves index from 2 to 3, and a failure sets it back to 2. A
                // failed refresh leaves it at 1.
                if (index > 1) {
                    index--
                }
            }
        }, Extra.GETNEWSINFOLIST)
    }

    override fun handEvent(event: BaseEventMode) {
        super.handEvent(event)
        // A REFRESH_NEWS event reloads from page 1, the same way a pull-to-refresh does.
        if (event.tag == BaseEventMode.REFRESH_NEWS) {
            index = 1
            getData()
        }
    }

    override fun getOptionsMenuId(): Int {
        return 0
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recommend_news
    }

    override fun useEvent(): Boolean {
        return true
    }
}
