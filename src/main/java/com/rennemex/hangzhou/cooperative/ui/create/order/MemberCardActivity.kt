/*
 * Shows the member cards passed in by the caller as a vertical list, each row with card number,
 * balance and a check mark on the selected card. launcher packs the cards into the intent under
 * Extra.MODE, and initView reads them back and hands them to CardsAdapter. Tapping a row moves the
 * selection to that card, posts a CHANGE_CARD event carrying it over EventBus, then closes the
 * screen.
 */
package com.rennemex.hangzhou.cooperative.ui.create.order

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.MemberCardMode
import kotlinx.android.synthetic.main.activity_member_cards.*

import org.greenrobot.eventbus.EventBus

class MemberCardActivity : BaseActivity() {

    companion object {
        fun launcher(activity: BaseActivity, cards: List<MemberCardMode>){
            val intent = Intent(activity, MemberCardActivity::class.java)
            // The cast requires callers to pass a list whose runtime type is ArrayList, because
            // putParcelableArrayListExtra takes only that type; the cards travel as Parcelables.
            intent.putParcelableArrayListExtra(Extra.MODE, cards as ArrayList<MemberCardMode>)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_member_cards
    }

    override fun isShowLine(): Boolean {
        return true
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        initView()
    }

    private fun initView() {
        setFullBarStyle("社员卡列表")
        rv_content.layoutManager = LinearLayoutManager(this)
        rv_content.adapter = CardsAdapter(intent.getParcelableArrayListExtra(Extra.MODE))
    }

    class CardsAdapter(var list: List<MemberCardMode>) : BaseQuickAdapter<MemberCardMode, BaseViewHolder>(R.layout.item_member_card, list) {

        override fun convert(helper: BaseViewHolder, item: MemberCardMode) {
            val lp = helper.itemView.layoutParams as ViewGroup.MarginLayoutParams
            // Other rows get 0 explicitly because item views are recycled, so a view that once
            // showed row 0 would otherwise keep its 15dp gap elsewhere in the list.
            lp.topMargin = if (helper.adapterPosition == 0) DensityUtil.dp2px(15f) else 0
            helper.setText(R.id.tv_card_number, "卡号：${item.cardNumber}")
            helper.setText(R.id.tv_balance, "余额：¥${item.cardMoney}")
            helper.setVisible(R.id.ic_choose, item.isSelect)
            helper.itemView.setOnClickListener { view ->
                // Only the tapped card stays selected; it is posted to the caller and the list closes
                mData.forEach {
                    it.isSelect = false
                }
                item.isSelect = true
                // Rebinds every row so the check mark on the previously selected card is hidden
                // and the tapped card's mark is shown.
                notifyDataSetChanged()
                EventBus.getDefault().post(BaseEventMode(BaseEventMode.CHANGE_CARD, item))
                // The screen closes only when the adapter's context is a BaseActivity; otherwise
                // the list stays open after the event is posted.
                if (mContext is BaseActivity) {
                    (mContext as BaseActivity).defaultFinishActivity()
                }
            }
        }
    }
}
