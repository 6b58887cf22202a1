/*
 * Lists PersonalMode records page by page in a RecyclerView, fetched through getMemberInfo when
 * rb_sheyuan is checked and through getNotMemberInfo otherwise. index, totalPage and mDatas are
 * shared state. Switching the radio button or pulling to refresh resets index to 1, and load-more
 * increments it while it is below totalPage. getData requests the current index for the selected
 * kind; its callbacks set totalPage, replace or extend mDatas, and hand the list to memberAdapter.
 * Tapping a row opens MemberInfoActivity with that record and a type of 0 or 1.
 */
package com.rennemex.hangzhou.cooperative.ui.member

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.rennemex.hangzhou.cooperative.getMemberInfo
import com.rennemex.hangzhou.cooperative.getNotMemberInfo
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.MemberListAdapter
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.PersonalMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.util.ArithUtil
import kotlinx.android.synthetic.main.activity_member_list.*

class MemberListActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_member_list

    override fun isShowLine(): Boolean = true

    // Created empty in initView and filled only through setNewData in the request callbacks.
    var memberAdapter: MemberListAdapter? = null
    //显示的第几页
    var index = 1
    //每页的数量
    val PAGE_SIZE = 20
    //数据源
    var mDatas: MutableList<PersonalMode> = ArrayList()
    //总页数（默认有1页）
    var totalPage = 1

    // initView must run first: getData reads the radio buttons, and its callbacks need
    // smartRefreshLayout set up and memberAdapter created.
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        initView()
        getData()
    }

    private fun initView() {
        setFullBarStyle("客户信息查询")

        // The branch is chosen from the check state rather than checkedId. Either branch restarts
        // at page 1 and clears mDatas before fetching, so rows of the other kind are not mixed in.
        type_radio_group.setOnCheckedChangeListener { group, checkedId ->
            //选中的是社员
            if (rb_sheyuan.isChecked) {
                index = 1
                mDatas.clear()
                kh_query.text = "社员查询"
                getData()
                //选中的是非社员
            } else if (rb_not_sheyuan.isChecked) {
                index = 1
                mDatas.clear()
                kh_query.text = "非社员查询"
                getData()
            }
        }
        //查询
        kh_query.setOnClickListener {
            // The search screen gets type 0 when rb_sheyuan is checked and 1 otherwise, the same
            // numbering the row click passes to MemberInfoActivity.
            val intent = Intent(this, MemberSearchActivity::class.java)
            //选中的是社员
            if (rb_sheyuan.isChecked) {
                intent.putExtra("type",0)
                //选中的是非社员
            } else{
                intent.putExtra("type",1)
            }
            startActivity(intent)
        }
        //刷新部分
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // With totalPage 3, load-more at index 1 or 2 fetches page 2 or 3. At index 3 the
                // toast shows, and finishLoadMore is called here because no request will end the
                // animation.
                if (index < totalPage) {//当前页数小于总页数
                    index++
                    getData()
                } else {
                    ToastUtils.showShort("没有更多了")
                    smartRefreshLayout.finishLoadMore()
                }
            }

            // Only index is reset; a page-1 success replaces mDatas outright, so no clear is
            // needed.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                index = 1
                getData()
            }

        })


        rv_content.layoutManager = LinearLayoutManager(this)
        memberAdapter = MemberListAdapter(null)
        rv_content.adapter = memberAdapter
        memberAdapter?.setListener(object : OnItemClickListener {
            // type follows the radio button at tap time. MemberInfoActivity uses it to choose its
            // title and, for 1, to hide the ID and application rows.
            override fun onItemClick(position: Int, view: View) {
                //非社员为1，社员为0
                val type = if (rb_not_sheyuan.isChecked) 1 else 0
                MemberInfoActivity.launcher(this@MemberListActivity,memberAdapter?.data?.get(position),type)
            }
        })

    }

    // Sends one request for page index of the kind selected now. The reply arrives asynchronously,
    // so the callbacks re-check the radio button before touching shared state.
    private fun getData() {
        //选中的是社员
        if (rb_sheyuan.isChecked) {
            getMemberInfo(index, "", this, object : RequestCallBack {
                override fun setTotal(total: Int) {
                    // totalPage is updated from the server's total count before load-more compares
                    // index against it; an answer that comes after a switch to the other kind is
                    // left out.
                    if (rb_sheyuan.isChecked) totalPage = ArithUtil.getTotalPage(total)
                }

                override fun onSuccess(data: Any?) {
                    super.onSuccess(data)
                    // A reply that arrives after a switch to the other kind is dropped, which
                    // keeps its rows out of mDatas.
                    if (!rb_sheyuan.isChecked) return
                    val result = data as MutableList<PersonalMode>
                    // Page 1 replaces mDatas with the returned list; later pages append. If each
                    // page holds 20 rows, page 2 brings the list to 40 entries.
                    if (index == 1) {
                        mDatas = result
                    } else {
                        mDatas.addAll(result)
                    }
                    // Both finish calls run whichever gesture started the request, since getData
                    // does not record whether it came from refresh or load-more.
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMore()
                    memberAdapter?.setNewData(mDatas)
                }

                override fun onFail(msg: String?) {
                    super.onFail(msg)
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMore()
                    // Undoing the increment made by onLoadMore lets the next load-more retry the
                    // same page; index never drops below 1.
                    if (index > 1) {
                        index--
                    }
                }
            })
        } else {
            // Same flow as the branch above, using getNotMemberInfo, with rb_not_sheyuan as the
            // check that discards late replies.
            getNotMemberInfo(index, "", this, object : RequestCallBack {
                override fun setTotal(total: Int) {
                    if (rb_not_sheyuan.isChecked) totalPage = ArithUtil.getTotalPage(total)
                }

                override fun onSuccess(data: Any?) {
                    super.onSuccess(data)
                    if (!rb_not_sheyuan.isChecked) return
                    val result = data as MutableList<PersonalMode>
                    if (index == 1) {
                        mDatas = result
                    } else {
                        mDatas.addAll(result)
                    }
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMore()
                    memberAdapter?.setNewData(mDatas)
                }

                override fun onFail(msg: String?) {
                    super.onFail(msg)
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMore()
                    if (index > 1) {
                        index--
                    }
                }
            })
        }
    }
}
