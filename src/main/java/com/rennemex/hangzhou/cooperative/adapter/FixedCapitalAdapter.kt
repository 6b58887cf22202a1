/*
 * Binds BaseMoneyInfo rows that show a name, a phone and a number. The name and phone texts are
 * built by TextSpanUtil.setSpanText with the current regex. Change regex before rebinding, because
 * rows already on screen keep their old spans until they are bound again. A row tap only forwards
 * the position to the optional listener.
 */
package com.rennemex.hangzhou.cooperative.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.BaseMoneyInfo
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.util.DecimalUtil
import com.rennemex.hangzhou.cooperative.util.TextSpanUtil

class FixedCapitalAdapter(var list: List<BaseMoneyInfo>?) :
    BaseQuickAdapter<BaseMoneyInfo, BaseViewHolder>(R.layout.item_capital, list) {
    private var listener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener?) { this.listener = listener }
    var regex = "" //备注：regex是你的高亮字符串

    override fun convert(itemHelper: BaseViewHolder, item: BaseMoneyInfo) {

        val util: TextSpanUtil = TextSpanUtil(item.nameInfo)
        itemHelper.setText(R.id.tv_name, util.setSpanText(mContext, regex))
        // A null or empty phone is replaced with 无 on the item itself, so the placeholder stays in
        // the list and is what the span is built from.
        if (item.phoneInfo == null || item.phoneInfo.isEmpty()) item.phoneInfo = "无"

        val utilPhone: TextSpanUtil = TextSpanUtil(item.phoneInfo)
        itemHelper.setText(R.id.tv_phone, utilPhone.setSpanText(mContext, regex))
        itemHelper.setText(R.id.tv_number, DecimalUtil.Number2(item.otherInfo))
        itemHelper.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (listener != null) {
                    listener!!.onItemClick(itemHelper.adapterPosition, v)
                }
            }
        })
    }

}
