/*
 * Binds PutOrder items to item_order_put rows with a numbered badge image on the first nine rows
 * and two buttons, delete and release, that share one listener set through setListener.
 */
package com.rennemex.hangzhou.cooperative.adapter

import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.PutOrder
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.scwang.smartrefresh.layout.util.DensityUtil

class PutOrderAdapter(var list: List<PutOrder>?) :
        BaseQuickAdapter<PutOrder, BaseViewHolder>(R.layout.item_order_put, list) {
    private var listener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener?) { this.listener = listener }
    override fun convert(helper: BaseViewHolder, item: PutOrder) {
        (helper.itemView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = if (helper.adapterPosition == 0) DensityUtil.dp2px(15f) else 0
        val iv = helper.getView<ImageView>(R.id.iv_number)
        when (helper.adapterPosition) {
            0 -> iv.setImageResource(R.mipmap.one)
            1 -> iv.setImageResource(R.mipmap.two)
            2 -> iv.setImageResource(R.mipmap.three)
            3 -> iv.setImageResource(R.mipmap.four)
            4 -> iv.setImageResource(R.mipmap.five)
            5 -> iv.setImageResource(R.mipmap.six)
            6 -> iv.setImageResource(R.mipmap.seven)
            7 -> iv.setImageResource(R.mipmap.eight)
            8 -> iv.setImageResource(R.mipmap.nine)
            else -> iv.setImageDrawable(null)
        }
        helper.setOnClickListener(R.id.tv_delete) {
            // The view tag tells the shared callback which button fired: "1" for delete here and
            // "2" for release below.
            it.tag = "1"
            listener?.onItemClick(helper.adapterPosition, it)
        }
        helper.setOnClickListener(R.id.tv_release) {
            it.tag = "2"
            listener?.onItemClick(helper.adapterPosition, it)
        }
    }
}
