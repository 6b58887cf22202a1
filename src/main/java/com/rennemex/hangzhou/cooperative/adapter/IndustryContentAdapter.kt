/*
 * Each row shows a category name plus a wrapping flexbox of its direct children, found in allList.
 * Tapping a child posts a BaseEventMode of type INDUSTRYMODE that carries that child on the
 * default EventBus. Rows come from list, which is handed to the base adapter.
 */
package com.rennemex.hangzhou.cooperative.adapter

import android.view.LayoutInflater
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexboxLayout
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.IndustryMode

import org.greenrobot.eventbus.EventBus

class IndustryContentAdapter(
    var allList: MutableList<IndustryMode>?,
    var list: MutableList<IndustryMode>?
) :
    BaseQuickAdapter<IndustryMode, BaseViewHolder>(R.layout.item_industry_content, list) {


    override fun convert(helper: BaseViewHolder, item: IndustryMode) {
        helper.setText(R.id.tv_name, item.name)
        val flexboxLayout = helper.getView<FlexboxLayout>(R.id.flex_container)
        val industryList = do4Category(allList, item.parentIds, item.id)
        // Views are recycled, so chips left by the row last bound here must be cleared before new
        // ones are added.
        flexboxLayout.removeAllViews()
        industryList.forEach { industry ->
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_industry_detail, null)
            val textView = view.findViewById<TextView>(R.id.tv_name)
            view.tag = null
            textView.text = industry.name
            flexboxLayout.addView(view)
            // The click handler reads the child back from the tag rather than capturing it.
            view.tag = industry
            view.setOnClickListener {
                val industry = view.tag as IndustryMode
                val eventModel = BaseEventMode(BaseEventMode.INDUSTRYMODE)
                eventModel.ob = industry
                EventBus.getDefault().post(eventModel)
            }
        }
    }


    private fun do4Category(
        data: Any?,
        categoryIds: String,
        id: String
    ): MutableList<IndustryMode> {
        // A direct child's parentIds is its parent's parentIds followed by the parent id and a
        // comma. For example, a parent with parentIds "0," and id "5" matches children whose
        // parentIds is exactly "0,5,".
        val key = categoryIds + id + ","
        val industries = data as List<IndustryMode>
        val temp = mutableListOf<IndustryMode>()
        // Only exact matches count, so deeper descendants are skipped; with no match the row shows
        // no chips.
        industries.filter {
            it.parentIds == key
        }.forEach { industryMode ->
            temp.add(industryMode)
        }
        return temp
    }
}
