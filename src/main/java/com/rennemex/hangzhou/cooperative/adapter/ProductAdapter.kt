/*
 * Binds ProductMode items to item_product rows with a name, a price picked by flag, sales and
 * stock counts and a Glide thumbnail; only the iv_add button reports taps, to the listener set by
 * setListener.
 */
package com.rennemex.hangzhou.cooperative.adapter

import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.mode.ProductMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.util.DecimalUtil
import com.rennemex.hangzhou.cooperative.widget.GlideRoundTransform

class ProductAdapter(var list: MutableList<ProductMode>?, var flag: Int = 0) : BaseQuickAdapter<ProductMode, BaseViewHolder>(R.layout.item_product, list) {
    private var listener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener?) { this.listener = listener }
    override fun convert(helper: BaseViewHolder, item: ProductMode) {
        (helper.itemView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = if (helper.adapterPosition == 0) DensityUtil.dp2px(15f) else 0
        helper.setText(R.id.tvName, item.productName)
        // Retail price is shown when flag equals Extra.NORMAL, and member price otherwise.
        helper.setText(
                R.id.tv_price, DecimalUtil.Number2(if (flag == Extra.NORMAL)
                    item.productRetailPrice
                else item.productMemberPrice))
        helper.setText(R.id.tv_sales,"月销："+(item.monthSum?:0))
        // Counts above 9999 collapse to 1W+, so 10000 shows 1W+, 9999 shows 9999 and null shows 0.
        helper.setText(R.id.tv_stock,"库存：${if((item.stockNumSum?.toFloat()?:0f) > 9999f) "1W+" else item.stockNumSum?:0}")
        // Loads the first fileUrl entry, or null when the list is absent or empty, which leaves
        // the placeholder; the request size is capped at 40dp square.
        Glide.with(mContext).load(item.fileUrl?.firstOrNull()).apply(RequestOptions().override(DensityUtil.dp2px(40f), DensityUtil.dp2px(40f)).placeholder(R.mipmap.ic_launcher).transform(GlideRoundTransform(mContext, 0))).into(helper.getView<ImageView>(R.id.product_img))
        helper.setOnClickListener(R.id.iv_add) { listener?.onItemClick(helper.adapterPosition, it) }
    }
}
