/*
 * Shows a single-choice category list in which the chosen row reveals the iv_tag marker. A tap
 * reports the position to the listener, then clears isSelect on every data item and sets it on the
 * tapped one. All rows are then redrawn, so at most one marker shows after any tap.
 */
package com.rennemex.hangzhou.cooperative.adapter

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.IndustryMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener

class IndustryUnitAdapter(list: MutableList<IndustryMode>?) :
    BaseQuickAdapter<IndustryMode, BaseViewHolder>(R.layout.item_insdustry_unit, list) {

    var list: MutableList<IndustryMode>? = null
    private var listener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener?) { this.listener = listener }

    init {
        this.list = list
    }

    override fun convert(helper: BaseViewHolder, item: IndustryMode) {
        helper.setText(R.id.tv_type, item?.name ?: "")
        val view = helper.getView<View>(R.id.iv_tag)
        // INVISIBLE rather than GONE keeps the marker's space, so row text does not shift when the
        // selection moves.
        view.visibility = if (item?.isSelect == true)
            View.VISIBLE
        else
            View.INVISIBLE

        helper.itemView.setOnClickListener {
            listener?.onItemClick(helper.adapterPosition, it)
            data.forEach {
                it.isSelect = false
            }
            item?.isSelect = true
            notifyDataSetChanged()
        }
    }
}
