/*
 * Binds Product line items to item_sale_detail rows with name, model, productAddress, count and
 * price, and forwards whole-row taps to the listener from setListener.
 */
package com.rennemex.hangzhou.cooperative.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obreto.rennemex.cooperation.api.Constants
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.Product
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener

class ProductDetailAdapter(list: List<Product>?) : BaseQuickAdapter<Product, BaseViewHolder>(R.layout.item_sale_detail, list) {
    private var listener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener?) { this.listener = listener }
    override fun convert(helper: BaseViewHolder, item: Product) {
        // The divider is shown under every row except the last.
        helper.setVisible(R.id.line, helper.adapterPosition != mData.size - 1)
        // The tag appears only when outOrReturn is exactly "1"; null or any other value hides it.
        helper.setVisible(R.id.tvTag, "1" == item.outOrReturn)
        helper.setText(R.id.tvProductName, item.productName)
        helper.setText(R.id.tvSpec, "规格: " + item.productModel)
        helper.setText(R.id.tvAddress, "产地: " + item.productAddress)
        helper.setText(R.id.tvQuantity, "×" + item.productNumber)
        // productPrice is appended unformatted after Constants.RMB.
        helper.setText(R.id.tvAmount, Constants.RMB + item.productPrice)
        helper.itemView.setOnClickListener {
            listener?.onItemClick(helper.adapterPosition, it)
        }
    }
}
