/*
 * Binds BaseMoneyMode items to rows in which only one row at a time is marked as selected. A tap
 * first reports the position to the optional listener. It then clears isSelect on every item, sets
 * it on the tapped item and rebinds all rows, so the iv_tag image moves to the new choice. The
 * first row gets a 10 dp top margin.
 */
package com.rennemex.hangzhou.cooperative.adapter

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.BaseMoneyMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener

class BaseMoneyInfoAdapter(val list: List<BaseMoneyMode>?) :
    BaseQuickAdapter<BaseMoneyMode, BaseViewHolder>(R.layout.item_insdustry_unit, list) {
    /**
     * The listener may be null; taps still update the selection when no listener is set.
     */
    private var listener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener?) { this.listener = listener }

    override fun convert(itemHelper: BaseViewHolder, item: BaseMoneyMode) {
        val rootLayout = itemHelper.getView<View>(R.id.root_layout)
        // The cast requires root_layout to sit inside a LinearLayout. Other rows are reset to a 0
        // margin because a recycled view keeps the margin set by its previous bind.
        val lp = rootLayout.layoutParams as LinearLayout.LayoutParams
        if (itemHelper.adapterPosition == 0) {
            lp.topMargin = DensityUtil.dp2px(10f)
        } else {
            lp.topMargin = DensityUtil.dp2px(0f)
        }
        rootLayout.layoutParams = lp
        itemHelper.setText(R.id.tv_type, item.baseMoney)
        val ivTag = itemHelper.getView<View>(R.id.iv_tag)
        ivTag.visibility =
            if (item.isSelect) View.VISIBLE else View.INVISIBLE //默认不可见状态，通过选中位置跟控制其可见切
        itemHelper.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The listener runs before the flags change, so during the callback it still sees
                // the previous selection.
                if (listener != null) {
                    listener!!.onItemClick(itemHelper.adapterPosition, v)
                }
                for (each in mData) {
                    each.isSelect = false
                }
                item.isSelect = true
                notifyDataSetChanged()//通知界面更新，重新voBind
            }
        })
    }
}
