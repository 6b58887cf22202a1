/*
 * Binds each OrgzMode to an item_orgz row that shows its name, and forwards whole-row taps to an
 * optional OnItemClickListener set through setListener.
 */
package com.rennemex.hangzhou.cooperative.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.OrgzMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener

class OrgzAdapter(var list: List<OrgzMode>?) : BaseQuickAdapter<OrgzMode, BaseViewHolder>(R.layout.item_orgz, list) {
    private var listener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener?) { this.listener = listener }
    override fun convert(helper: BaseViewHolder, item: OrgzMode) {
        helper.setText(R.id.tvName,item.name)
        helper.itemView.setOnClickListener {
            // adapterPosition is read when the tap happens, not at bind time, so the reported
            // index follows later inserts or moves.
            listener?.onItemClick(helper.adapterPosition, it)
        }
    }
}
