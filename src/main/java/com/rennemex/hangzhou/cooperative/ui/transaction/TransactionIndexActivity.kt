/*
 * Loads a user's transaction records page by page from the server and shows them in three
 * swipeable tabs: all, completed sales and returns. Every fetched page is kept in one shared list,
 * mDatas, and each tab's fragment is a filtered view of that list, produced by getDataByTag from
 * the tab's type. After any fetch, whether it succeeds or fails, the tab on screen is told to
 * reload. Switching tabs by swiping or by tapping a title also reloads the chosen tab. refresh and
 * loadMore move the page counter and then call getData, which replaces the list for page 1 and
 * appends to it for later pages.
 */
package com.rennemex.hangzhou.cooperative.ui.transaction

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.obreto.rennemex.cooperation.base.BaseFragment
import com.obreto.rennemex.cooperation.ui.transaction.AllTransactionFragment
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.SaleRecordMode
import com.rennemex.hangzhou.cooperative.mode.TitleMode
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.request
import com.rennemex.hangzhou.cooperative.util.ArithUtil
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker
import com.rennemex.hangzhou.cooperative.widget.ViewPagerTitleContainer
import kotlinx.android.synthetic.main.activity_transaction_index.*

class TransactionIndexActivity : BaseActivity() {
    // Holds every record fetched so far; stays null until the first successful fetch, is replaced
    // on page 1 and grows on later pages.
    var mDatas :MutableList<SaleRecordMode>? = null

    // Fragments are in the same order as the titles set in initView, so one pager position indexes
    // both the title bar and this list.
    val tabs: List<BaseFragment> = listOf(
            AllTransactionFragment.getInstance(AllTransactionFragment.Companion.Tag.ALL),
            AllTransactionFragment.getInstance(AllTransactionFragment.Companion.Tag.SALEOUT),
            AllTransactionFragment.getInstance(AllTransactionFragment.Companion.Tag.SALERETURN)
    )

    // 1-based page to request next; totalPage is recomputed from the total count the request
    // callback reports through setTotal.
    var index: Int = 1
    var totalPage = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_transaction_index
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        initView()
        getData()
    }

    private fun initView() {
        setFullBarStyle("交易明细")
        setTitleSearchVisibility(true, object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@TransactionIndexActivity, SalesSearchActivity::class.java))
            }
        })

        titleBar.setTitles(mutableListOf(TitleMode("全部", true, ""),
                TitleMode("已完成", false, ""),
                TitleMode("退货", false, "")))
        viewpager.adapter = MyPagerAdapter()

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Keeps the highlighted title and the tab's records in step with swipes.
                titleBar.setCurrentItem(position)
                (tabs[position] as AllTransactionFragment).load()

            }

        })
        // A tapped title moves the pager to that tab and makes the tab reload from the shared
        // list.
        titleBar.setListener(object : ViewPagerTitleContainer.OnTitleClickListener {
            override fun onTitleClick(position: Int, title: String, id: String) {
                viewpager.currentItem = position
                (tabs[position] as AllTransactionFragment).load()
            }
        })
    }

    // Serves the fixed fragments from tabs, so the page count always equals the number of tabs.
    inner class MyPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {

        override fun getItem(position: Int): Fragment {
            return tabs[position]
        }


        override fun getCount(): Int {
            return tabs.size
        }
    }

    // Going back to page 1 makes the next success replace mDatas rather than append to it.
    fun refresh() {
        index = 1
        getData()
    }

    // With index 2 and totalPage 3, the page becomes 3 and is fetched; at 3 of 3 only the toast
    // shows and the load-more indicator is stopped, with no request.
    fun loadMore() {
        if (index < totalPage) {
            index++
            getData()
        } else {
            ToastUtils.showShort("没有更多了")
            smartRefreshLayout.finishLoadMore()

        }
    }

    // The page size is fixed at 20, and an empty order number is sent with every request; a
    // missing phone or token is sent as an empty string.
    fun getData() {

        LoadDialogMaker.showProgressDialog(this@TransactionIndexActivity, "正在加载...")
        val map = HashMap<String, String>()
        map[Extra.USERPHONE] = user?.phone
                ?: ""
        map[Extra.ACCESSTOKEN] = user?.accessToken
                ?: ""
        map[Extra.ORDERNUMBER] = ""
        map[Extra.OFFICEID] = user?.officeId.toString()
        map[Extra.PAGEINDEX] = index.toString()
        map[Extra.PAGESIZE] = "20"


        // The shared list is only changed inside these callbacks, so the tabs see new data once
        // the delayed load runs.
        request(map, this@TransactionIndexActivity, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                if (index == 1) {
                    mDatas = data as MutableList<SaleRecordMode>
                } else {
                    mDatas?.addAll(data as MutableList<SaleRecordMode>)

                }
                // The tab on screen is told to reload after a fetch. The others reload when they
                // are shown again.
                titleBar.postDelayed(Runnable {
                    (tabs[viewpager.currentItem] as AllTransactionFragment).load()
                }, 50)
                LoadDialogMaker.dismissProgressDialog()
            }

            override fun setTotal(total: Int) {
                totalPage = ArithUtil.getTotalPage(total)
            }

            override fun onFail(msg: String?) {
                super.onFail(msg)
                LoadDialogMaker.dismissProgressDialog()
                // A failed load-more steps the page back and keeps the records; a failed first page
                // empties the list, so the tab on screen reloads and shows no records.
                if (index > 1) {
                    index--
                } else {
                    mDatas?.clear()
                }
                titleBar.postDelayed(Runnable {
                    (tabs[viewpager.currentItem] as AllTransactionFragment).load()
                }, 50)
            }
        }, Extra.TRANSACTIONRECORD)

    }

    // Turns a tab's type into the dealType text to match; an unknown tag is treated like the all
    // tab.
    fun getDataByTag(tag: Int): List<SaleRecordMode>? {

        val targetStr = when (tag) {
            AllTransactionFragment.Companion.Tag.ALL.mType -> {
                "所有"
            }
            AllTransactionFragment.Companion.Tag.SALEOUT.mType -> {
                "交易成功"
            }
            AllTransactionFragment.Companion.Tag.SALERETURN.mType -> {
                "退款成功"
            }
            else -> {
                "所有"
            }
        }

        // The all tab keeps only records whose dealType is one of the two other texts, so other
        // types never show; returns null when nothing has been fetched yet.
        return mDatas?.filter {
            if (targetStr == "所有") {
                it.dealType == "交易成功" || it.dealType == "退款成功"

            } else {
                it.dealType == targetStr
            }
        }


    }

}
