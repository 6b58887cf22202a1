/*
 * Lists operators as a single-choice list whose selection lives in each item's isSelect flag,
 * shown by the iv_tag tick. A click first calls the listener, then clears isSelect on every item,
 * sets it on the clicked one and refreshes all rows.
 */
package com.rennemex.hangzhou.cooperative.adapter

import android.view.View
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.OperatorMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener

class SelectOperatorAdapter(list: MutableList<OperatorMode>?) :
    BaseQuickAdapter<OperatorMode, BaseViewHolder>(
        R.layout.item_insdustry_unit,list) {

    private var listener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener?) { this.listener = listener }
    var list:MutableList<OperatorMode>? = null

    init {
        this.list = list
    }

    override fun convert(helper: BaseViewHolder, item: OperatorMode) {
        val rootLayout = helper.getView<View>(R.id.root_layout)

        // The cast needs root_layout to sit in a LinearLayout. The first row gets a 10dp top
        // margin, and other rows are reset to 0 so recycled views drop it.
        val params = rootLayout.layoutParams as LinearLayout.LayoutParams
        if (helper.adapterPosition == 0) {
            params.topMargin = DensityUtil.dp2px(10f)
        } else {
            params.topMargin = DensityUtil.dp2px(0f)
        }
        rootLayout.layoutParams = params

        helper.setText(R.id.tv_type,item.operatorName)
        helper.getView<View>(R.id.iv_tag).visibility = if (item.isSelect) View.VISIBLE else View.INVISIBLE
        helper.itemView.setOnClickListener {
            // Runs before the flags change, so the listener still sees the previous selection in
            // the data.
            listener?.onItemClick(helper.adapterPosition,it)
            mData.forEach { it.isSelect = false }
            item.isSelect = true
            notifyDataSetChanged()
        }
    }
}
