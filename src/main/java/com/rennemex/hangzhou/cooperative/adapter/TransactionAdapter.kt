/*
 * Shows sale records, each with an order number, a status label, the amount, the customer's name
 * and phone, and a time. A dealType of "交易成功" picks that label, the cube0D94E0 colour and
 * createTime; any other dealType shows "退款成功" with cube_FC4F62 and expTime. Only taps on tvTotal
 * reach the listener, with the row's adapter position.
 */
package com.rennemex.hangzhou.cooperative.adapter

import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.SaleRecordMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.util.TextSpanUtil

class TransactionAdapter(list: MutableList<SaleRecordMode>?)
    : BaseQuickAdapter<SaleRecordMode,BaseViewHolder>(R.layout.item_sale_record, list) {

    private var listener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener?) { this.listener = listener }
    var keyword = ""

    override fun convert(helper: BaseViewHolder, item: SaleRecordMode) {
        val params = helper.itemView.layoutParams as ViewGroup.MarginLayoutParams
        // The first row gets a 10dp top margin and every other row gets 0, so reused views lose
        // it.
        params.topMargin = if (helper.adapterPosition == 0) DensityUtil.dp2px(10f) else 0

        val saleNum = if (keyword.isEmpty()) item.orderNumber else
            TextSpanUtil(item.orderNumber).setSpanText(mContext,keyword).toString()
        helper.setText(R.id.tvOrderNum,saleNum)
        helper.setText(R.id.tvSaleStatus,if ("交易成功" == item.dealType) "交易成功" else "退款成功" )
        helper.setBackgroundColor(R.id.tvSaleStatus,
            mContext.resources.getColor(if ("交易成功" == item.dealType) R.color.cube0D94E0 else R.color.cube_FC4F62))

        helper.setText(R.id.tvAmount,item.realPrice)
        helper.setText(R.id.tv_customer,"${item.memberName}   ${item.memberPhone}")

        helper.setText(R.id.tv_time,if ("交易成功" == item.dealType) item.createTime else item.expTime)
        helper.setOnClickListener(R.id.tvTotal) {
            listener?.onItemClick(helper.adapterPosition,it)
        }
    }

    fun setKeyOrder(keyword:String) {
        // Does not refresh the list. The keyword applies only to rows bound after this call, so
        // the caller must trigger a rebind to show it.
        this.keyword = keyword
    }

}
