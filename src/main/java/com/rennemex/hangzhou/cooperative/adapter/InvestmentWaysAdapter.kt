/*
 * Shows investment ways as a single-choice list on the same row layout as the category unit list,
 * with the selected row revealing iv_tag. A tap reports the position to the listener, then clears
 * isSelect on all data items and sets it on the tapped one before every row is rebound.
 */
package com.rennemex.hangzhou.cooperative.adapter

import android.view.View
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.InvestmentWaysMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener

class InvestmentWaysAdapter(list: MutableList<InvestmentWaysMode>?) :
    BaseQuickAdapter<InvestmentWaysMode, BaseViewHolder>(R.layout.item_insdustry_unit, list) {

    var list: MutableList<InvestmentWaysMode>? = null
    private var listener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener?) { this.listener = listener }

    init {
        this.list = list
    }

    override fun convert(helper: BaseViewHolder, item: InvestmentWaysMode) {

        //顶部间距
        val rootLayout = helper.getView<View>(R.id.root_layout)
        // The cast requires root_layout to sit inside a LinearLayout. Both branches set the margin
        // because a recycled view keeps whatever margin its last bind left.
        val rootLayoutParams = rootLayout.layoutParams as LinearLayout.LayoutParams
        // Only the first row gets a 10dp gap above it.
        if(helper.adapterPosition==0){
            rootLayoutParams.topMargin = DensityUtil.dp2px(10F)
        }else{
            rootLayoutParams.topMargin = DensityUtil.dp2px(0F)
        }
        rootLayout.layoutParams = rootLayoutParams

        helper.setText(R.id.tv_type, item?.investmentWays ?: "")
        val view = helper.getView<View>(R.id.iv_tag)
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
