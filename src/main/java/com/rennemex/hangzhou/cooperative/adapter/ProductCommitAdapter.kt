/*
 * Binds PutProduct items to item_product_commit rows showing name, spec, company, deal price, a
 * struck-through original price and quantity; taps on tv_editor report the row position to the
 * listener from setListener.
 */
package com.rennemex.hangzhou.cooperative.adapter

import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.obreto.rennemex.cooperation.api.Constants
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.PutProduct
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.util.DecimalUtil

class ProductCommitAdapter(var list: List<PutProduct>?) :
        BaseQuickAdapter<PutProduct, BaseViewHolder>(R.layout.item_product_commit, list) {
    private var listener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener?) { this.listener = listener }
    override fun convert(helper: BaseViewHolder, item: PutProduct) {
        // The divider's layout params are edited in place, so both branches must set both margins
        // or a recycled row would keep the previous values.
        val layoutParam = helper.getView<View>(R.id.line).layoutParams as ViewGroup.MarginLayoutParams
        // The last row's divider loses its side margins and runs edge to edge; the others keep 16dp.
        if (helper.adapterPosition == mData.size - 1) {
            layoutParam.leftMargin = 0
            layoutParam.rightMargin = 0
        } else {
            layoutParam.leftMargin = DensityUtil.dp2px(16f)
            layoutParam.rightMargin = DensityUtil.dp2px(16f)
        }
        helper.setText(R.id.tv_name, item.productName)
        helper.setText(R.id.tv_product_info, "规格：" + item.spec + "  所属公司：" + item.company)
        helper.setText(R.id.tv_amount, DecimalUtil.Number2(item.deal_price))
        // The original price is blank when deal and unit price match as floats, for example 12 and
        // 12.0; otherwise it is Constants.RMB plus the formatted unit price.
        helper.setText(R.id.tv_ori_price, if (item.deal_price.toFloat() == item.unitPrice.toFloat()) "" else Constants.RMB + DecimalUtil.Number2(item.unitPrice))
        // OR-ing the strike flag on every bind does no harm, since setting a bit that is already
        // set changes nothing.
        helper.getView<TextView>(R.id.tv_ori_price).paint.run { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }
        helper.setText(R.id.tv_quantity, "X" + item.quantity)
        helper.setOnClickListener(R.id.tv_editor) {
            listener?.onItemClick(helper.adapterPosition, it)
        }
    }
}
