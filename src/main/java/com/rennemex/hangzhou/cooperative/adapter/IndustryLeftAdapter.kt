/*
 * Binds a single-choice category list in which the row text and its container both take their
 * selected state from isSelect. A tap first reports the position to the listener. It then clears
 * isSelect across the adapter's data, marks the tapped item and rebinds every row, so at most one
 * item stays selected.
 */
package com.rennemex.hangzhou.cooperative.adapter

import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.IndustryMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener

class IndustryLeftAdapter(list: MutableList<IndustryMode>?) :
    BaseQuickAdapter<IndustryMode, BaseViewHolder>(R.layout.item_industory_left, list) {


    var list: MutableList<IndustryMode>? = null
    private var listener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener?) { this.listener = listener }

    init {
        this.list = list
    }

    override fun convert(helper: BaseViewHolder, item: IndustryMode) {
        helper.getView<TextView>(R.id.tv_name).isSelected = item?.isSelect ?: false
        helper.getView<LinearLayout>(R.id.ll_container).isSelected = item?.isSelect ?: false
        helper.setText(R.id.tv_name, item?.name ?: "")
        helper.itemView.setOnClickListener {
            // The listener runs before the flags change, so it still sees the previous selection.
            listener?.onItemClick(helper.adapterPosition, it)
            data.forEach {
                it.isSelect = false
            }
            item?.isSelect = true
            notifyDataSetChanged()
        }
    }
}
