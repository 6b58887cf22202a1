/*
 * Binds each member's name and phone into a plain row and forwards taps to the optional listener
 * with the row's adapter position; no selection state is kept.
 */
package com.rennemex.hangzhou.cooperative.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.PersonalMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener

class MemberListAdapter(list: MutableList<PersonalMode>?) :
    BaseQuickAdapter<PersonalMode, BaseViewHolder>(R.layout.item_member_list, list) {

    var list: MutableList<PersonalMode>? = null
    private var listener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener?) { this.listener = listener }

    init {
        this.list = list
    }

    override fun convert(helper: BaseViewHolder, item: PersonalMode) {
        helper.setText(R.id.tv_name, item.memberName)
        helper.setText(R.id.tv_phone, item.memberPhone)

        helper.itemView.setOnClickListener {
            // The position is read at tap time, so it reflects the row's current place even after
            // items move. With no listener set, the tap does nothing.
            listener?.onItemClick(helper.adapterPosition, it)
        }
    }
}
