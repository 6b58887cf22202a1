package com.rennemex.hangzhou.cooperative.ui.create.order

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.blankj.utilcode.util.ToastUtils
import com.obreto.rennemex.cooperation.api.Constants
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.ProductDetailMode
import com.rennemex.hangzhou.cooperative.mode.ProductFiledMode
import com.rennemex.hangzhou.cooperative.mode.PutProduct
import com.rennemex.hangzhou.cooperative.util.DecimalUtil
import kotlinx.android.synthetic.main.activity_editor_product.*
import org.greenrobot.eventbus.EventBus
import java.math.BigDecimal

/**
 * Edits one line of the order in CommitOrderActivity: the deal price and the quantity.
 * Started with Extra.MODE = ProductDetailMode whose name, productId, price (deal price), quantity
 * and oriprice (unit price) hold the line's values. Saving posts SHOP_EDITOR with the changed
 * PutProduct, which CommitOrderActivity puts in place of the line it opened, then closes.
 */
class EditorProductActivity : BaseActivity() {

    private var productDetailMode: ProductDetailMode? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_editor_product
    }

    override fun isShowLine(): Boolean {
        return true
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setFullBarStyle("编辑商品")
        productDetailMode = intent.getParcelableExtra<ProductDetailMode>(Extra.MODE)
        initView()
        initListener()
    }

    /**
     * The model entry of the line: the one with the line's productId, else the first one. Its stock,
     * spec and unit go into the saved line, since CommitOrderActivity compares lines by them.
     */
    private fun lineModel(): ProductFiledMode? {
        val models = productDetailMode?.model
        return models?.firstOrNull { it.productId == productDetailMode?.productId } ?: models?.firstOrNull()
    }

    private fun initView() {
        val model = lineModel()
        tv_name.text = productDetailMode?.name
        tv_product_info.text = "规格：" + (model?.productModel ?: "") + "  所属公司：" + (model?.productUnit ?: "")
        tv_ori_price.text = "原价：" + Constants.RMB + DecimalUtil.Number2(productDetailMode?.oriprice)
        et_price.setText(productDetailMode?.price ?: "")
        et_price.setSelection(et_price.text.length)
        et_quantity.setText(productDetailMode?.quantity ?: "1")
        calc()
    }

    private fun initListener() {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                calc()
            }
        }
        et_price.addTextChangedListener(watcher)
        et_quantity.addTextWatcher(watcher)
        tv_commit.setOnClickListener {
            save()
        }
    }

    /**
     * Shows deal price × quantity; 0.00 while either is not a number.
     */
    private fun calc() {
        val price = et_price.text.toString().trim()
        val quantity = et_quantity.text.toString().trim()
        val amount = if (number(price) != null && number(quantity) != null)
            DecimalUtil.mul(price, quantity) else "0.00"
        tv_amount.text = "小计：" + Constants.RMB + amount
    }

    /**
     * The decimal value of the text, or null when it is not a number.
     */
    private fun number(text: String): BigDecimal? {
        return try {
            BigDecimal(text)
        } catch (e: NumberFormatException) {
            null
        }
    }

    private fun save() {
        val price = et_price.text.toString().trim()
        val quantity = et_quantity.text.toString().trim()
        val priceValue = number(price)
        if (priceValue == null || priceValue.signum() < 0) {
            ToastUtils.showShort("请输入正确的成交价")
            return
        }
        val quantityValue = number(quantity)
        if (quantityValue == null || quantityValue.signum() <= 0) {
            ToastUtils.showShort("请输入正确的数量")
            return
        }
        val model = lineModel()
        val product = PutProduct()
        product.productName = productDetailMode?.name ?: ""
        product.productId = productDetailMode?.productId ?: ""
        // The unit price stays the line's original one; only the deal price is edited.
        product.unitPrice = productDetailMode?.oriprice ?: ""
        product.deal_price = price
        product.quantity = quantity
        product.stockId = model?.stockId ?: ""
        product.spec = model?.productModel ?: ""
        product.company = model?.productUnit ?: ""
        EventBus.getDefault().post(BaseEventMode(BaseEventMode.SHOP_EDITOR, product))
        defaultFinishActivity()
    }
}
