/*
 * Runs the payment step of order creation: it takes the amount, buyer and product list from the
 * launching intent, lets the user choose cash, member card or credit, and submits the order. The
 * chosen payment method is never stored in a field; it is read back from which of ic_cash, ic_card
 * or ic_credit is visible, both when building the request and when printing. For VIP users the
 * member's cards are fetched first, and the first card is preselected. On success, a two-copy
 * receipt is rendered to a bitmap, saved and printed, and the app returns to MainActivity.
 */
package com.rennemex.hangzhou.cooperative.ui.create.order

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.obreto.rennemex.cooperation.api.Constants
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.OrderPrintAdapter
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.MemberCardMode
import com.rennemex.hangzhou.cooperative.mode.PayResultMode
import com.rennemex.hangzhou.cooperative.mode.PutProduct
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.request
import com.rennemex.hangzhou.cooperative.ui.index.MainActivity
import com.rennemex.hangzhou.cooperative.util.BitmapUtils
import com.rennemex.hangzhou.cooperative.util.PrinterHelper
import com.rennemex.hangzhou.cooperative.util.Util
import com.rennemex.hangzhou.cooperative.util.UuidTool
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker
import kotlinx.android.synthetic.main.activity_settlement.*

class SettlementActivity : BaseActivity() {

    // Selected member card; it stays null for non-VIP users or when the member has no cards, and
    // then the request sends card id "0" and an empty card number.
    var cardMode: MemberCardMode? = null

    // The event carries a MemberCardMode as its object. Its cardId is matched against the loaded
    // cards so that exactly the matching entries are flagged selected before the card row is
    // redrawn.
    override fun handleEvent(event: BaseEventMode) {
        super.handleEvent(event)
        if (event.tag == BaseEventMode.CHANGE_CARD) {
            cardMode = event.ob as MemberCardMode
            cards.forEach {
                it.isSelect = it.cardId == cardMode?.cardId
            }
            setMemberUi()
        }
    }

    var memberId: String = ""
    var name = ""
    var phone = ""
    var products = listOf<PutProduct>()
    var cards = listOf<MemberCardMode>()
    // Read from SPUtils in initData; VIP enables the card lookup and keeps line_card visible even
    // when card payment is not chosen.
    var flag: Int = Extra.NORMAL

    companion object {
        /**
         * The amount is passed as display text and is parsed back to a float only for the card
         * balance check. The products list is cast to ArrayList, so callers must pass one.
         */
        fun launcher(
            activity: BaseActivity,
            amount: String,
            memberId: String,
            memberName: String,
            memberPhone: String,
            products: List<PutProduct>
        ) {
            val intent = Intent(activity, SettlementActivity::class.java)
            intent.putExtra(Extra.AMOUNT, amount)
            intent.putExtra(Extra.IDNUMBER, memberId)
            intent.putExtra(Extra.NAME, memberName)
            intent.putExtra(Extra.PHONE, memberPhone)
            intent.putParcelableArrayListExtra(Extra.MODE, products as ArrayList<PutProduct>)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_settlement
    }

    override fun isShowLine(): Boolean {
        return true
    }

    override fun usEvent(): Boolean {
        return true
    }

    // Intent extras must be read before initView, because initView uses flag to decide whether
    // cash is preselected.
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        memberId = intent.getStringExtra(Extra.IDNUMBER)
        name = intent.getStringExtra(Extra.NAME)
        phone = intent.getStringExtra(Extra.PHONE)
        products = intent.getParcelableArrayListExtra(Extra.MODE)
        flag = SPUtils.getInstance().getInt(Extra.VIP_FLAG, Extra.NORMAL)
        if (flag == Extra.VIP) {
            getMemberCar()
        }
        initView()
    }

    private fun initView() {
        setFullBarStyle("支付订单")
        tv_amount.text = intent.getStringExtra(Extra.AMOUNT)
        if (flag == Extra.NORMAL) {
            ic_cash.visibility = View.VISIBLE
        }
        ll_cash.setOnClickListener {
            ic_cash.visibility = View.VISIBLE
            ic_credit.visibility = View.GONE
            showMemberCard(false)
        }
        ll_card.setOnClickListener {
            ic_cash.visibility = View.GONE
            ic_credit.visibility = View.GONE
            showMemberCard(true)
            setMemberUi()
        }
        ll_credit.setOnClickListener {
            ic_cash.visibility = View.GONE
            ic_credit.visibility = View.VISIBLE
            showMemberCard(false)
        }
        tv_commit.setOnClickListener {
            // Card payment is detected by ic_card being visible. A null card or balance counts as
            // 0, so, for example, a balance of "30.5" against an amount of "42" stops here with a
            // toast.
            if (ic_card.visibility == View.VISIBLE) {   //会员卡支付
                if ((cardMode?.cardMoney?.toFloat() ?: 0f) < tv_amount.text.toString()
                        .toFloat()
                ) {
                    ToastUtils.showShort("社员卡余额不足,请选择其他支付方式")
                    return@setOnClickListener
                }
            }
            commitOrder()
        }
        rl_member_card.setOnClickListener {
            MemberCardActivity.launcher(this, cards)
        }

    }

    // Loads the member's cards. With none, cash is shown as selected; otherwise the first card is
    // selected and the card UI is shown, which also makes ic_card visible and so selects card
    // payment by default.
    private fun getMemberCar() {
        val map = hashMapOf<String, String>()
        map[Extra.USERPHONE] = currentUser?.phone.toString()
        map[Extra.ACCESSTOKEN] = currentUser?.accessToken.toString()
        map[Extra.OFFICEID] = currentUser?.officeId.toString()
        map[Extra.MEMBERID] = memberId
        request(map, this, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                cards = data as List<MemberCardMode>
                if (cards.isEmpty()) {
                    ic_cash.visibility = View.VISIBLE
                } else {
                    cardMode = cards[0]
                    cardMode?.isSelect = true
                    setMemberUi()
                }
            }
        }, Constants.FINDCARDINFO)
    }

    // Makes the card option and its selection icon visible and fills the card number and balance
    // from cardMode.
    private fun setMemberUi() {
        ll_card.visibility = View.VISIBLE
        ic_card.visibility = View.VISIBLE
        showMemberCard(true)
        tv_card_number.text = cardMode?.cardNumber
        tv_balance.text = "余额：¥" + cardMode?.cardMoney
    }

    // Showing card details means card payment is active; hiding them clears ic_card, so the
    // cash/credit icon set by the caller decides the method.
    private fun showMemberCard(isShow: Boolean) {
        if (isShow) {
            ic_card.visibility = View.VISIBLE
            line_card.visibility = View.VISIBLE
            rl_member_card.visibility = View.VISIBLE
            line_balance.visibility = View.VISIBLE
            ll_password.visibility = View.VISIBLE
            line_password.visibility = View.VISIBLE
        } else {
            ic_card.visibility = View.GONE
            line_card.visibility = if (flag == Extra.VIP) View.VISIBLE else View.GONE
            rl_member_card.visibility = View.GONE
            line_balance.visibility = View.GONE
            ll_password.visibility = View.GONE
            line_password.visibility = View.GONE
        }
    }

    private fun commitOrder() {
        showProgress("正在提交订单...")
        val map = hashMapOf<String, String>()
        map[Extra.USERPHONE] = currentUser?.phone.toString()
        map[Extra.ACCESSTOKEN] = currentUser?.accessToken.toString()
        map[Extra.OFFICEID] = currentUser?.officeId.toString()
        map[Extra.MEMBERID] = memberId
        // When no card is selected, the card id is sent as "0".
        map[Extra.CARDID] = if (TextUtils.isEmpty(cardMode?.cardId)) "0" else cardMode?.cardId.toString()
        map[Extra.CARDNUMBER] = cardMode?.cardNumber ?: ""
        // The password is sent as the device UDID followed by the typed password, with every
        // hyphen removed and the result Base64-encoded; "ab-cd" plus "12" becomes "abcd12" before
        // encoding.
        map[Extra.CARDPASS] = Base64.encodeToString(
            (UuidTool.getUDID() + et_password.text.toString()).replace(
                "-",
                ""
            ).toByteArray(), Base64.DEFAULT
        )
        // Member type is sent as "1" for VIP and "2" otherwise.
        map[Extra.MEMBERFLAG] = if (flag == Extra.VIP) "1" else "2"
        // The cash icon is checked first, then card, and anything else counts as credit ("3");
        // printReceipt uses the same order for its payment label.
        map[Extra.ORDERFLAG] =
            if (ic_cash.visibility == View.VISIBLE) "1" else if (ic_card.visibility == View.VISIBLE) "2" else "3"
        // The four lists are parallel: the nth entry in each describes the nth product.
        map[Extra.PRODUCTIDINFO] = getProductIdInfo(0)
        map[Extra.STORAGEIDINFO] = getProductIdInfo(1)
        map[Extra.PRODUCTNUMBERINFO] = getProductIdInfo(2)
        map[Extra.PRODUCTPRICEINFO] = getProductIdInfo(3)
        map[Extra.INFORMEMBERNAME] = name
        map[Extra.INFORMEMBERPHONE] = phone

        request(map, this, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                LoadDialogMaker.dismissProgressDialog()
                showSuccess("提交成功")
                // Only the first PayResultMode is used for the receipt. Printing happens before
                // navigation, while the payment icons still reflect the user's choice.
                printReceipt((data as List<PayResultMode>)[0])
                val intent = Intent(this@SettlementActivity, MainActivity::class.java)
                // CLEAR_TOP returns to the existing MainActivity and removes the activities above
                // it; the extra selects the query tab.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP   //销毁
                intent.putExtra(Extra.STRING, MainActivity.TAB_QUERY)
                this@SettlementActivity.startActivity(intent)
            }

            // On failure only the progress dialog is dismissed, so the user stays on this screen
            // and can retry.
            override fun onFail(msg: String?) {
                super.onFail(msg)
                LoadDialogMaker.dismissProgressDialog()
            }
        }, Constants.ORDERPAY)
    }

    // Type 0 gives product ids, 1 stock ids, 2 quantities, and anything else deal prices. Each
    // value is followed by a comma; for ids 5 and 7, the builder holds "5,7," before trimming.
    private fun getProductIdInfo(type: Int): String {
        val builder = StringBuilder("")
        products.forEach {
            when (type) {
                0 -> builder.append(it.productId)
                1 -> builder.append(it.stockId)
                2 -> builder.append(it.quantity)
                else -> builder.append(it.deal_price)
            }
            builder.append(",")
        }
        // Removes the trailing comma, turning "5,7," into "5,7".
        builder.delete(builder.toString().length - 1, builder.toString().length)
        return builder.toString()
    }

    // Fills two identical copies of the receipt in one inflated layout: the first set of view ids
    // and the "c"-prefixed set. The layout is then converted to a bitmap, which is saved to the
    // gallery and sent to the printer.
    private fun printReceipt(mode: PayResultMode) {
        val content = layoutInflater.inflate(R.layout.print_create_order, null)

        val tv_title_p = content.findViewById<TextView>(R.id.tv_title)
        val tv_order_num_p = content.findViewById<TextView>(R.id.tv_order_num)
        val tv_tag1_p = content.findViewById<TextView>(R.id.tv_tag1)
        val tv_tag3_p = content.findViewById<TextView>(R.id.tv_tag3)
        val tv_pay_way_p = content.findViewById<TextView>(R.id.tv_pay_way)
        val tv_tag4_p = content.findViewById<TextView>(R.id.tv_tag4)
        val tv_tag7_p = content.findViewById<TextView>(R.id.tv_tag7)

        tv_title_p.text = currentUser?.officeName.toString()
        tv_order_num_p.text = "订单号：" + mode.orderNumber
        tv_tag1_p.text = "购买人：$name"
        tv_tag3_p.text = "购买时间：" + mode.createTime
        // The payment label follows the same cash, card, credit precedence as ORDERFLAG.
        tv_pay_way_p.text =
            "收银方式：" + if (ic_cash.visibility == View.VISIBLE) "现金" else if (ic_card.visibility == View.VISIBLE) "社员卡" else "赊账"
        tv_tag4_p.text = "总计件数：" + products.size
        val recyclerView = content.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = OrderPrintAdapter(products)
        tv_tag7_p.text = "总计：${tv_amount.text}"

        // The second copy repeats the same fields into the "c"-prefixed views, so any change to
        // the first copy must be mirrored here.
        val tv_title_c = content.findViewById<TextView>(R.id.tv_c_title)
        val tv_order_num_c = content.findViewById<TextView>(R.id.tv_c_order_num)
        val tv_tag1_c = content.findViewById<TextView>(R.id.tv_c_tag1)
        val tv_tag3_c = content.findViewById<TextView>(R.id.tv_c_tag3)
        val tv_pay_way_c = content.findViewById<TextView>(R.id.tv_c_pay_way)
        val tv_tag4_c = content.findViewById<TextView>(R.id.tv_c_tag4)
        val tv_tag7_c = content.findViewById<TextView>(R.id.tv_c_tag7)

        tv_title_c.text = currentUser?.officeName.toString()
        tv_order_num_c.text = "订单号：" + mode.orderNumber
        tv_tag1_c.text = "购买人：$name"
        tv_tag3_c.text = "购买时间：" + mode.createTime
        tv_pay_way_c.text =
            "收银方式：" + if (ic_cash.visibility == View.VISIBLE) "现金" else if (ic_card.visibility == View.VISIBLE) "社员卡" else "赊账"
        tv_tag4_c.text = "总计件数：" + products.size
        val recyclerView_c = content.findViewById<RecyclerView>(R.id.recyclerView_c)
        recyclerView_c.layoutManager = LinearLayoutManager(this)
        recyclerView_c.adapter = OrderPrintAdapter(products)
        tv_tag7_c.text = "总计：${tv_amount.text}"

        // The inflated view has no parent, so BitmapUtils is relied on to measure and lay it out
        // before drawing.
        val bitmap = BitmapUtils.convertViewToBitmap(content)

        Util.saveImageToGallery(bitmap)

        PrinterHelper.print(bitmap, this@SettlementActivity)
    }
}
