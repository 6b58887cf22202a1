/*
 * Shows product categories as a single-choice list, where each tvName view's selected state
 * mirrors its item's selected flag. Tapping an unselected name clears the flag on every item, sets
 * it on that item, calls the listener and rebinds all rows. Tapping the name that is already
 * selected does nothing, so the listener never gets repeat taps.
 */
package com.rennemex.hangzhou.cooperative.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.ProductCategoryMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener

class CategoryAdapter(var list: List<ProductCategoryMode>?) :
    BaseQuickAdapter<ProductCategoryMode, BaseViewHolder>(R.layout.item_product_category, list) {
    private var listener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener?) { this.listener = listener }

    override fun convert(helper: BaseViewHolder, item: ProductCategoryMode) {
        val tvName = helper.getView<View>(R.id.tvName)
        // Setting isSelected lets selector resources on tvName show which category is chosen.
        tvName.isSelected = item.selected
        helper.setText(R.id.tvName, item.productTypeName)

        helper.setOnClickListener(R.id.tvName, object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!item.selected) {
                    for (mode in mData) {
                        mode.selected = false
                    }
                    item.selected = true
                    // Unlike BaseMoneyInfoAdapter, the flags are updated before the listener runs,
                    // so the callback sees the new selection.
                    if (listener != null) {
                        listener!!.onItemClick(helper.adapterPosition, v)
                    }
                    notifyDataSetChanged()//通知界面更新，重新voBind
                }


            }

        })
    }

}
