/*
 * Shows two news tabs, recommended and favorites, in a ViewPager under a custom title strip. Each
 * side drives the other: tapping a title sets the pager page, and selecting a page sets the
 * strip's current item.
 */
package com.rennemex.hangzhou.cooperative.ui.index

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager

import com.obreto.rennemex.cooperation.base.BaseFragment
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.TitleMode
import com.rennemex.hangzhou.cooperative.ui.news.FavoritesNewsFragment
import com.rennemex.hangzhou.cooperative.ui.news.RecommendNewsFragment
import com.rennemex.hangzhou.cooperative.widget.ViewPagerTitleContainer

import kotlinx.android.synthetic.main.fragment_news.*

class NewsFragment :BaseFragment(){

    override fun getOptionsMenuId(): Int=0

    override fun getLayoutId(): Int =R.layout.fragment_news

    // Created once per NewsFragment; the list order must match the titles set in initData, since
    // both are addressed by the same position.
    var fragments:List<BaseFragment> = listOf(RecommendNewsFragment(),FavoritesNewsFragment())
    override fun initData(savedInstanceState: Bundle?) {
        titles.setTitles(listOf(
                TitleMode("新闻推荐",true,""),
                TitleMode("我的收藏",false,"")
        ))
        titles.setListener(object : ViewPagerTitleContainer.OnTitleClickListener {
            override fun onTitleClick(position: Int, title: String?,id:String?) {
                viewpager.currentItem = position
            }

        })
        // Uses childFragmentManager because the pages are nested inside this fragment.
        viewpager.adapter = MyAdapter(fragments,childFragmentManager)
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
            override fun onPageSelected(position: Int) {
                // Keeps the title strip in step when the user swipes rather than taps.
                titles.currentItem = position
            }

        })


    }


    class MyAdapter(var items:List<BaseFragment>,
                    var manager: FragmentManager):FragmentPagerAdapter(manager){
        /**
         * Returns the prebuilt fragment at that position; the pager adds it once and reuses it
         * afterwards.
         */
        override fun getItem(position: Int): Fragment {
            return items[position]
        }

        override fun getCount(): Int =items.size

    }
}
