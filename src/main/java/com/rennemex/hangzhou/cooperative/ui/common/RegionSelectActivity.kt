/*
 * Shows a picker anchored to the bottom of the screen, where a region is chosen in up to three
 * levels, one ViewPager page per level, with a horizontal row of tab labels above it. mList holds
 * the tab labels and mArrayList holds the pages; the two are kept index-aligned while mRegion
 * collects the selection. openNewPage is called with a level, drops the later pages, loads the
 * next page and moves the pager and the tabs together through set. A finished choice is posted on
 * EventBus from the handler after a delay, and then the activity closes.
 */
package com.rennemex.hangzhou.cooperative.ui.common

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.scwang.smartrefresh.layout.util.DensityUtil
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.RecycleTableAdapter
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.SelectRegion
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_region_select.*
import org.greenrobot.eventbus.EventBus

class RegionSelectActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_region_select

    lateinit var myPagerAdapter: MyFragmentPagerAdapter
    /**
     * Pages shown by the pager, in order; index n here matches the tab label at index n in mList.
     */
    private var mArrayList = ArrayList<Fragment>()
    /**
     * Selection built up so far, and the value that is posted when the picker finishes.
     */
    lateinit var mRegion:SelectRegion

    lateinit var mRecycleTableAdapter: RecycleTableAdapter
    private val mList = ArrayList<String>()
    /**
     * The three pages are created once and reused; openNewPage removes them from mArrayList and
     * adds them back rather than creating new ones.
     */
    private val pageOne = PagerFragment(1)
    private val pageTwo = PagerFragment(2)
    private val pageThree = PagerFragment(3)

    override fun initData(savedInstanceState: Bundle?) {
        // Full width, 280dp tall, and gravity BOTTOM give the activity its sheet-like layout.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT
                , DensityUtil.dp2px(280f))
        window.setGravity(Gravity.BOTTOM)


        // With no region extra, an empty SelectRegion is used, so initView takes the first-time
        // path.
        mRegion = intent?.getParcelableExtra(Extra.REGION)?:SelectRegion()

        myPagerAdapter = MyFragmentPagerAdapter(supportFragmentManager)
        view_pager.adapter = myPagerAdapter
        mRecycleTableAdapter = RecycleTableAdapter(mList)
        rv_head.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_head.adapter = mRecycleTableAdapter
        mRecycleTableAdapter.setMyItemClickListener(ItemClickListener())
        iv_close.setOnClickListener {
            // Closing before any province is chosen posts an empty SelectRegion, so listeners get
            // a cleared selection.
            if (mRegion.province_name.isEmpty()) {
                val mode = BaseEventMode(BaseEventMode.REFRESH_REGION_SELECT_CHANGE)
                mode.ob = SelectRegion()
                EventBus.getDefault().post(mode)
            }
            onBackPressed()
            overridePendingTransition(R.anim.up_to_hide, R.anim.up_to_hide)
        }

        initView()

        view_pager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the highlighted tab and the tab scroll in step with swiping, and reloads the
            // page that is now showing.
            override fun onPageSelected(position: Int) {
                mRecycleTableAdapter.setSelectPosition(position)
                rv_head.scrollToPosition(position)
                currentFragment.refresh()
            }
        })
    }

    private fun initView() {
        // Three start states: nothing chosen (one placeholder tab), province only (one tab), or
        // province plus city (three tabs, with pageTwo loaded from the province id and pageThree
        // from the city id).
        if (mRegion.province_name.isEmpty()) {
            mList.add("请选择")
            pageOne.initView("10000")
            mArrayList.add(pageOne)
            mRecycleTableAdapter.notifyDataSetChanged()
            myPagerAdapter.notifyDataSetChanged()
        } else {
            mList.add(mRegion.province_name)
            mArrayList.add(pageOne)
            if (!mRegion.city_name.isNullOrEmpty()) {
                mList.add(mRegion.city_name)
                mList.add(mRegion.region_name)
                mArrayList.add(pageTwo)
                mArrayList.add(pageThree)
            }
            mRecycleTableAdapter.notifyDataSetChanged()
            myPagerAdapter.notifyDataSetChanged()
            if (mRegion.city_name.isNullOrEmpty()) {
                pageOne.initView("10000")
                set(0)
            } else {
                pageThree.initView(mRegion.city)
                set(2)
                pageOne.initView("10000")
                pageTwo.initView(mRegion.province)
            }
            // Refreshes the deepest restored page 200 ms later, after the pager has been given its
            // pages and moved to them.
            handler.sendEmptyMessageDelayed(2,200)
        }


    }

    fun openNewPage(region_id: String, region_name: String, level: String){
        when(level){
            "1"-> {
                //选择省时, 需要根据省信息, 刷新第二页的内容
                mRegion = SelectRegion()
                mRegion.province = region_id
                mRegion.province_name = region_name
                mList.clear()
                mList.add(region_name)
                // For these two names the choice ends at the province: only one tab remains, and
                // message 1 posts the region and closes after 500 ms.
                if (region_name != "其他" && region_name != "海外") {
                    mList.add("请选择")
                    // Removing before adding keeps at most one copy of each page. For example,
                    // pages [one, two, three] become [one, two] when a new province is picked.
                    mArrayList.remove(pageTwo)
                    mArrayList.remove(pageThree)
                    pageTwo.initView(region_id)
                    mArrayList.add(pageTwo)
                    myPagerAdapter.notifyDataSetChanged()
                    mRecycleTableAdapter.notifyDataSetChanged()
                    set(1)
                } else {
                    mRecycleTableAdapter.notifyDataSetChanged()
                    handler.sendEmptyMessageDelayed(1,500)
                }
            }
            "2"->{
                //选择市时, 需要根据市信息, 刷新第三页信息
                mRegion.city = region_id
                mRegion.city_name = region_name
                // A new city invalidates any earlier district, so the region is reset to "0" with
                // an empty name.
                mRegion.region = "0"
                mRegion.region_name = ""
                mList.clear()
                mList.add(mRegion.province_name)
                mList.add(region_name)
                mList.add("请选择")

                mArrayList.remove(pageThree)
                pageThree.initView(region_id)
                mArrayList.add(pageThree)

                myPagerAdapter.notifyDataSetChanged()
                mRecycleTableAdapter.notifyDataSetChanged()
                set(2)
            }
            "3"->{
                mRegion.region = region_id
                mRegion.region_name = region_name
                // Replaces the third tab's placeholder. This relies on mList already holding three
                // entries, as the level "2" branch or the restored three-tab state leaves it.
                mList.set(2, region_name)
                mRecycleTableAdapter.notifyDataSetChanged()
                currentFragment.refresh()
                handler.sendEmptyMessageDelayed(1,500)
            }
        }
    }

    /**
     * Moves the pager with animation and highlights the matching tab, so the two views stay in
     * step.
     */
    private fun set(position: Int) {
        view_pager.setCurrentItem(position, true)
        mRecycleTableAdapter.setSelectPosition(position)
    }

    inner class MyFragmentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return mArrayList[position]
        }

        override fun getCount():Int {
            return mArrayList.size
        }

        /**
         * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
         * pages that were removed and added back are shown fresh.
         */
        override fun getItemPosition(`object`: Any?): Int {
            return POSITION_NONE
        }
    }

    /**
     * The cast holds because mArrayList only ever receives PagerFragment instances.
     */
    val currentFragment:PagerFragment
        get()= myPagerAdapter.getItem(view_pager.currentItem) as PagerFragment

    val headPadding: Int
        get() = 0


    override fun showToolbar(): Boolean = false

    /**
     * what 1 posts mRegion and closes the picker; what 2 refreshes pageOne when no city is set,
     * otherwise pageThree.
     */
    private var handler: Handler = object : Handler() {
        override fun dispatchMessage(msg: Message?) {
            if (msg?.what==1){
                val mode = BaseEventMode(BaseEventMode.REFRESH_REGION_SELECT_CHANGE)
                mode.ob = mRegion
                EventBus.getDefault().post(mode)
                onBackPressed()
                overridePendingTransition(R.anim.up_to_hide, R.anim.up_to_hide)
            }else if (msg?.what==2){
                if (mRegion.city_name.isNullOrEmpty()) {
                    pageOne.refresh()
                } else {
                    pageThree.refresh()
                }
            }
        }
    }


    /**
     * Tapping a tab jumps the pager to that level.
     */
    inner class ItemClickListener: OnItemClickListener {
        override fun onItemClick(position: Int, view: View) {
            set(position)
        }
    }


}
