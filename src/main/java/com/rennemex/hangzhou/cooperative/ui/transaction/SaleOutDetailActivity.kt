/*
 * Shows one sale or return record passed in an Intent and prints a receipt for it. launcher stores
 * the record as the MODE extra. initData gets the clipboard service and then calls initView, which
 * reads that extra back and fills the screen. Each field is picked for a sale or a return by
 * comparing dealType with the success marker string. The print button turns the record's line
 * items into PutProduct rows, fills two matching copies of a receipt layout, renders the layout to
 * a bitmap, saves it to the gallery and sends it to PrinterHelper.
 */
package com.rennemex.hangzhou.cooperative.ui.transaction

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.ClipboardManager
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.obreto.rennemex.cooperation.api.Constants
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.OrderPrintAdapter
import com.rennemex.hangzhou.cooperative.adapter.ProductDetailAdapter
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.PutProduct
import com.rennemex.hangzhou.cooperative.mode.SaleRecordMode
import com.rennemex.hangzhou.cooperative.util.BitmapUtils
import com.rennemex.hangzhou.cooperative.util.PrinterHelper
import com.rennemex.hangzhou.cooperative.util.TextSpanUtil
import com.rennemex.hangzhou.cooperative.util.Util
import kotlinx.android.synthetic.main.activity_sale_detail.*

class SaleOutDetailActivity : BaseActivity() {

    // Clipboard handle set in initData and used by the copy button. If it is null, copying does
    // nothing but the toast still shows.
    private var cm: ClipboardManager? = null

    companion object {
        /**
         * The record may be null; it is stored under Extra.MODE, the same key initView reads it
         * back from.
         */
        fun launcher(activity: BaseActivity, mode: SaleRecordMode?) {
            val intent = Intent(activity, SaleOutDetailActivity::class.java)
            intent.putExtra(Extra.MODE, mode)
            activity.startActivity(intent)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setFullBarStyle("交易详情")
        // Fetched before initView, so the copy listener registered there already has the
        // clipboard.
        cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        initView()
    }


    private fun initView() {
        val mode = intent.getParcelableExtra<SaleRecordMode>(Extra.MODE)
        tvDealType.text = mode.dealType
        // When dealType equals the success marker the record is treated as a sale; any other
        // value, including null, is shown as a return. Sales get the blue background and returns
        // the red one.
        tvDealType.setBackgroundResource(if ("交易成功" == mode.dealType) R.drawable.blue_gradient else R.drawable.red_gradient)
        // The member badge shows only when memberFlag is exactly "1".
        iv_member_status.visibility = if ("1" == mode.memberFlag) View.VISIBLE else View.GONE
        tv_name.text = mode.memberName.toString()
        tv_phone.text = mode.memberPhone.toString()
        rvProduct.layoutManager = LinearLayoutManager(this)
        // Sales list outSingle and returns list returnSingle.
        val list = if ("交易成功" == mode.dealType) mode.outSingle else mode.returnSingle
        val adapter = ProductDetailAdapter(list)
        rvProduct.adapter = adapter

        tvAmount.text = "${Constants.RMB}${mode.totalCount}"
        tvLeft.text = if ("交易成功" == mode.dealType) "支付方式" else "退款方式"
        // The payment or refund method comes only from the first line item of the chosen list.
        tvPayWay.text = if ("交易成功" == mode.dealType) mode.outSingle?.get(0)?.payType else mode.returnSingle?.get(0)?.payType
        tv_integral.text = "${if ("交易成功" == mode.dealType) "返积分" else "扣除积分"}${mode.totalIntegral}点"
        val amountString = "${if ("交易成功" == mode.dealType) "实付款: ¥" else "实际退款: ¥"}${mode.realPrice}"
        tvPayAmount.text = TextSpanUtil(amountString).setSpanTextColor(this, Constants.RMB, R.color.cube_FC4F62)
        // For a return this row shows the original sale number (oldOrderNumber), while orderNumber
        // appears below as the refund number.
        tvOrderNum.text = "订单号: ${if ("交易成功" == mode.dealType) mode.orderNumber else mode.oldOrderNumber}"
        tvCreateTime.text = "创建时间：${mode.createTime}"
        // The refund number and time rows are visible only for returns, although their text is set
        // in both cases.
        tvReturnNumber.visibility = if ("交易成功" == mode.dealType) View.GONE else View.VISIBLE
        tvReturnTime.visibility = if ("交易成功" == mode.dealType) View.GONE else View.VISIBLE
        tvReturnNumber.text = "退款单号："+ mode.orderNumber
        tvReturnTime.text = "退款时间："+ mode.expTime
        tvCopy.setOnClickListener {
            // Copies the same number that tvOrderNum shows.
            cm?.text = if ("交易成功" == mode.dealType) mode.orderNumber else mode.oldOrderNumber
            ToastUtils.showShort("复制成功")
        }

        tv_button.setOnClickListener { print(mode) }
    }

    private fun print(mode: SaleRecordMode) {
        // Each line item becomes one PutProduct, with productPrice passed twice and the remaining
        // fields fixed. The printed item count is list.size, so it counts lines, not quantities.
        val list = ArrayList<PutProduct>()
        if ("交易成功" == mode.dealType){
            // 出库单
            mode.outSingle?.forEach {
                list.add(PutProduct(0,it.productPrice!!,it.productPrice!!,it.productName!!,"",it.productNumber!!,it.productModel!!,"",""))
            }
        }else{

            // 退款单
            mode.returnSingle?.forEach {
                list.add(PutProduct(0,it.productPrice!!,it.productPrice!!,it.productName!!,"",it.productNumber!!,it.productModel!!,"",""))
            }
        }

        // 包装数据
        val view: View = layoutInflater.inflate(R.layout.print_create_order, null)
        val tv_title:TextView = view.findViewById(R.id.tv_title)
        tv_title.text = currentUser?.officeName.toString()


        val tv_order_num:TextView = view.findViewById(R.id.tv_order_num)
        // Unlike the screen, the receipt always prints orderNumber, so a return shows its refund
        // number here.
        tv_order_num.text = "订单号："+mode.orderNumber
        val tv_tag1:TextView = view.findViewById(R.id.tv_tag1)
        tv_tag1.text = "购买人："+mode.memberName
        val tv_tag3:TextView = view.findViewById(R.id.tv_tag3)
        tv_tag3.text = "购买时间："+mode.createTime
        val tv_pay_way:TextView = view.findViewById(R.id.tv_pay_way)
        tv_pay_way.text = "${if ("交易成功" == mode.dealType) "收银方式：" else "退款方式："}${if ("交易成功" == mode.dealType) mode.outSingle?.get(0)?.payType else mode.returnSingle?.get(0)?.payType}"
        val tv_tag4:TextView = view.findViewById(R.id.tv_tag4)
        tv_tag4.text = "总计件数：${list.size}"

        val recyclerView:RecyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = OrderPrintAdapter(list)
        recyclerView.adapter = adapter
        val tv_tag7:TextView = view.findViewById(R.id.tv_tag7)
        tv_tag7.text = "${if ("交易成功" == mode.dealType) "实收：" else "实退：" }${mode.realPrice}"


        // Second copy of the receipt inside the same layout. Its pay-way and total rows reuse the
        // text of the first copy, so the two copies match.
        val c_tv_title:TextView = view.findViewById(R.id.tv_c_title)
        c_tv_title.text = currentUser?.officeName.toString()

        val c_tv_order_num:TextView = view.findViewById(R.id.tv_c_order_num)
        c_tv_order_num.text = "订单号："+mode.orderNumber
        val c_tv_tag1:TextView = view.findViewById(R.id.tv_c_tag1)
        c_tv_tag1.text ="购买人："+mode.memberName
        val c_tv_tag3:TextView = view.findViewById(R.id.tv_c_tag3)
        c_tv_tag3.text = "购买时间："+mode.createTime
        val c_tv_pay_way:TextView = view.findViewById(R.id.tv_c_pay_way)
        c_tv_pay_way.text = tv_pay_way.text
        val c_tv_tag4:TextView = view.findViewById(R.id.tv_c_tag4)
        c_tv_tag4.text = "总计件数：${list.size}"

        val c_recyclerView:RecyclerView = view.findViewById(R.id.recyclerView_c)
        c_recyclerView.layoutManager = LinearLayoutManager(this)
        // Each copy gets its own adapter over the same list.
        val c_adapter = OrderPrintAdapter(list)
        c_recyclerView.adapter = c_adapter
        val c_tv_tag7:TextView = view.findViewById(R.id.tv_c_tag7)
        c_tv_tag7.text=tv_tag7.text

        // Both copies become one image. It is saved to the gallery before printing.
        val bitmap: Bitmap = BitmapUtils.convertViewToBitmap(view)

        Util.saveImageToGallery(bitmap)

        PrinterHelper.print(bitmap,this)
    }

    // Supplies the layout whose synthetic views initView fills.
    override fun getLayoutId(): Int = R.layout.activity_sale_detail

}
