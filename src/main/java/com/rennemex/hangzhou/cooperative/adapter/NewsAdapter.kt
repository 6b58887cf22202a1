/*
 * Renders news rows with a title, a time and a cover image that Glide loads at a fixed 100 by 65
 * dp with a placeholder and GlideRoundTransform. Taps go to the listener by position. The tag
 * constructor argument decides whether the list opens with a spacer above its first row.
 */
package com.rennemex.hangzhou.cooperative.adapter

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.NewsMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.widget.GlideRoundTransform

class NewsAdapter(list: MutableList<NewsMode>?, private val tag: Int = 0) :
    BaseQuickAdapter<NewsMode, BaseViewHolder>(R.layout.item_news, list) {

    private var listener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener?) { this.listener = listener }
    override fun convert(helper: BaseViewHolder, item: NewsMode) {

        val spaceView = helper.getView<View>(R.id.space_view)
        // The spacer shows only at position 0 while tag keeps its default of 0. Any other tag
        // hides it on every row, and GONE removes its space entirely.
        spaceView.visibility = if (helper.adapterPosition == 0 && tag == 0) {
            View.VISIBLE
        } else {
            View.GONE
        }

        helper.setText(R.id.tv_title, item?.newsTitle ?: "")
        helper.setText(R.id.tv_time, item?.createTime ?: "")
        Glide.with(mContext).load(item?.imageUrl).apply(
            RequestOptions().override(DensityUtil.dp2px(100F), DensityUtil.dp2px(65F))
                .placeholder(R.mipmap.default_banner).transform(
                    GlideRoundTransform(mContext, 0)
                )
        ).into(helper.getView<ImageView>(R.id.iv_cover))

        helper.itemView.setOnClickListener {
            listener?.onItemClick(helper.adapterPosition, it)
        }
    }
}
