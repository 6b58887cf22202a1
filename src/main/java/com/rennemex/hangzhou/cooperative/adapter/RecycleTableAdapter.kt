/*
 * Binds a list of strings as header tabs, with the row at select_position drawn as selected: a
 * selected title and a visible line view. Clicks are only passed on to the listener with the row's
 * position, so the owner must call setSelectPosition to move the selection.
 */
package com.rennemex.hangzhou.cooperative.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener

import java.util.ArrayList

class RecycleTableAdapter(list: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(
    R.layout.item_region_head,list) {

    /**
     * Starts at 0, so the first row is selected until setSelectPosition changes it.
     */
    private var select_position = 0
    private var mMyItemClickListener: OnItemClickListener? = null

    override fun convert(helper: BaseViewHolder?, item: String) {
        helper?.getView<TextView>(R.id.tv_title)?.isSelected =
                select_position == helper?.adapterPosition
        helper?.setText(R.id.tv_title,item)
        helper?.setText(R.id.line,item)
        helper?.setVisible(R.id.line,select_position == helper?.adapterPosition)
        helper?.itemView?.setOnClickListener {
            mMyItemClickListener?.onItemClick(helper.adapterPosition,it)
        }
    }

    fun setSelectPosition(position: Int) {
        this.select_position = position
        this.notifyDataSetChanged()
    }

    fun setMyItemClickListener(listener: OnItemClickListener) {
        this.mMyItemClickListener = listener
    }
}
