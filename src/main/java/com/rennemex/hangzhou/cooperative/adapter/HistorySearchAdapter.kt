/*
 * Shows a mixed list of Keyword items: type 0 uses the history search layout and type 1 uses the
 * news title layout. Only rows whose type is not 1 get tv_name text, built by TextSpanUtil from
 * the keyword, the string passed to setKeyword and the cube0D94E0 colour. Every click stores the
 * item type in the view's tag before calling the listener, so the receiver can tell which kind of
 * row was tapped.
 */
package com.rennemex.hangzhou.cooperative.adapter

import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.Keyword
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.util.TextSpanUtil

class HistorySearchAdapter(list: List<Keyword>) :
    BaseMultiItemQuickAdapter<Keyword, BaseViewHolder>(list) {
    /**
     * These calls register which layout each item type uses; the multi-item adapter then picks a
     * row's layout from that Keyword's item type.
     */
    init {
        addItemType(0, R.layout.item_history_search)
        addItemType(1, R.layout.item_news_title)
    }

    private var listener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener?) { this.listener = listener }
    /**
     * This property only keeps the constructor list; assigning a new list to it does not change
     * the adapter's data.
     */
    var list = list
    var regex = ""
    /**
     * Only the string is stored; rows use it the next time they are bound, so a notify call is
     * needed for rows already on screen.
     */
    fun setKeyword(str: String) {
        regex = str
    }

    override fun convert(helper: BaseViewHolder, item: Keyword) {
        if (item.type != 1) {
            val util: TextSpanUtil = TextSpanUtil(item.keyword);
            helper.setText(
                R.id.tv_name,
                util.setSpanText(mContext, regex, R.color.cube0D94E0)
            )
        }
        helper.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The tag is written on each click, so it always holds the type of the row that
                // was just tapped.
                v.tag = item.type
                if (listener != null) {
                    listener!!.onItemClick(helper.adapterPosition, v)
                }
            }

        })
    }
}
