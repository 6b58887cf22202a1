/*
 * Shows a single-choice list of ProductFiledMode options whose label field depends on type, and
 * keeps the selected flag on the items themselves.
 */
package com.rennemex.hangzhou.cooperative.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.ProductFiledMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener

class ProductSpecAdapter(var list: MutableList<ProductFiledMode>?, var type: Int) :
        BaseQuickAdapter<ProductFiledMode, BaseViewHolder>(R.layout.item_product_field, list) {
    private var listener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener?) { this.listener = listener }
    override fun convert(helper: BaseViewHolder, item: ProductFiledMode) {
        // A type of 1 shows productModel, 2 shows stockName, and any other value shows
        // productUnit.
        helper.setText(R.id.tv_name, when (type) {
            1 -> item.productModel
            2 -> item.stockName
            else -> item.productUnit
        })
        helper.getView<View>(R.id.tv_name).isSelected = item.selected
        helper.setOnClickListener(R.id.tv_name) {
            // Tapping the already-selected option does nothing. Otherwise the listener runs before
            // the flags change; then every item is cleared, this one is marked, and a full refresh
            // rebinds isSelected on all rows.
            if (!item.selected) {
                listener?.onItemClick(helper.adapterPosition, it)
                mData.forEach { it.selected = false }
                item.selected = true
                notifyDataSetChanged()
            }
        }
    }
}
