/*
 * Lists members with name and phone on one line and colours the part matching the current search
 * keyword through TextSpanUtil. Row taps go to the listener with the row's position.
 */
package com.rennemex.hangzhou.cooperative.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.MembersInfoMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.util.TextSpanUtil

class MemberInfoAdapter(list: MutableList<MembersInfoMode>?) :
    BaseQuickAdapter<MembersInfoMode, BaseViewHolder>(R.layout.item_member_info, list) {

    var list: MutableList<MembersInfoMode>? = null
    /**
     * Stays empty until setKeyword is called.
     */
    var regex: String = ""
    private var listener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener?) { this.listener = listener }

    init {
        this.list = list
    }

    override fun convert(helper: BaseViewHolder, item: MembersInfoMode) {
        val name = item?.memberName + " " + item?.memberPhone
        val textSpan = TextSpanUtil(name)
        helper.setText(
            R.id.tv_name,
            textSpan.setSpanText(mContext, regex, R.color.cube0D94E0)
        )

        helper.itemView.setOnClickListener {
            listener?.onItemClick(helper.adapterPosition, it)
        }
    }


    /**
     * This only stores the keyword. Rows already on screen keep their old highlight until they are
     * bound again, for instance after notifyDataSetChanged.
     */
    fun setKeyword(str: String) {
        regex = str
    }

}
