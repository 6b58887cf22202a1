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

    override fun convert(item: BaseViewHolder, listItem: ProductCategoryMode) {
        val tvName = item.getView<View>(R.id.tvName)
        // The selected state drives the name's selector styling.
        tvName.isSelected = listItem.selected
        item.setText(R.id.tvName, listItem.productTypeName)

        item.setOnClickListener(R.id.tvName, object : View.OnClickListener {
            override fun onClick(v: View) {
                // Clicking the already selected category does nothing: no listener call and no
                // refresh. Otherwise the listener runs after the new selection is stored.
                if (!listItem.selected) {
                    for (mode in mData) {
                        mode.selected = false
                    }
                    listItem.selected = true
                    if (listener != null) {
                        listener!!.onItemClick(item.adapterPosition, v)
                    }
                    notifyDataSetChanged()//通知界面更新，重新voBind
                }


            }

        })
    }

}
