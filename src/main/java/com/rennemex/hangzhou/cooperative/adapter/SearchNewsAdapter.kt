/*
 * Shows search results as a two-type list: type 0 items bind as news rows, and any other type
 * binds as the title row heading the results. Rows bind in display order, so a title row must bind
 * before the news rows below it for them to use its keyword. News rows report their adapter
 * position to the listener.
 */
package com.rennemex.hangzhou.cooperative.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.NewsMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.util.TextSpanUtil

class SearchNewsAdapter(list: MutableList<NewsMode>?) :
    BaseMultiItemQuickAdapter<NewsMode, BaseViewHolder>(list) {

    var list:MutableList<NewsMode>? = null
    var keyword = ""
    private var listener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener?) { this.listener = listener }

    init {
        this.list = list
        addItemType(0,R.layout.item_news)
        addItemType(1,R.layout.item_news_title)
    }

    override fun convert(helper: BaseViewHolder, item: NewsMode) {
        if (item.type == 0) {
            helper.setVisible(R.id.space_view,false)
            // The divider is hidden only on the last row: with 5 items, position 4 equals
            // mData.size - 1, so that row gets no line.
            helper.setVisible(R.id.line,helper.adapterPosition != mData.size -1)
            helper.setText(R.id.tv_time,item.createTime)
            // keyword holds the keyword from the most recently bound title item, and matches in the
            // title take the highlight colour.
            val highlightedTitle = TextSpanUtil(item.newsTitle).setSpanText(mContext,keyword,R.color.cubeC80D94E0)
            helper.setText(R.id.tv_title,highlightedTitle)
            Glide.with(mContext).load(item.imageUrl).into(helper.getView<ImageView>(R.id.iv_cover))
            helper.itemView.setOnClickListener {
                listener?.onItemClick(helper.adapterPosition,it)
            }
        } else {
            // Clears any handler left on this view so the title row takes no clicks.
            helper.itemView.setOnClickListener(null)
            helper.setText(R.id.tv_name,"搜索结果")
            helper.setVisible(R.id.ll_container,false)
            // The title item carries the search keyword highlighted in the news titles
            keyword = item.newsTitle
        }
    }
}
