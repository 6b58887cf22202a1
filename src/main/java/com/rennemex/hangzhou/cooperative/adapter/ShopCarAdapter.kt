/*
 * Shows cart lines with a name, a line total and an AddOrSubContainer quantity editor. Quantity
 * edits leave the adapter only as ADD_SUB events on the default EventBus, carrying the new text
 * and the row's product tag. Delete taps remove the item from mData, refresh all rows and then
 * call the listener with -1.
 */
package com.rennemex.hangzhou.cooperative.adapter

import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obreto.rennemex.cooperation.api.Constants
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.PutProduct
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.util.DecimalUtil
import com.rennemex.hangzhou.cooperative.widget.AddOrSubContainer

import org.greenrobot.eventbus.EventBus

class ShopCarAdapter(list: List<PutProduct>) :
    BaseQuickAdapter<PutProduct, BaseViewHolder>(R.layout.item_shop_product, list) {

    var list:List<PutProduct>
    private var listener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener?) { this.listener = listener }

    init {
        this.list = list
    }

    override fun convert(helper: BaseViewHolder, item: PutProduct) {
        helper.setText(R.id.tv_name, item.productName)
        // The total is unitPrice times quantity from DecimalUtil.mul, placed after the RMB sign;
        // for example, price 2.5 and quantity 4 give a total of 10.
        helper.setText(R.id.tv_amount,"${Constants.RMB}${DecimalUtil.mul(item.unitPrice,item.quantity)}")
        val addOrSub: AddOrSubContainer = helper.getView(R.id.et_quantity)
        addOrSub.setText(item.quantity)
        // ADD_SUB event receivers identify the product by this comma-joined id, name, spec and
        // company string. The watcher is added at the row's first bind only, as it reads the tag.
        val firstBind = addOrSub.tag == null
        addOrSub.tag = "${item.productId},${item.productName},${item.spec},${item.company}"
        if (firstBind) addOrSub.addTextWatcher(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val map = ArrayMap<String,String>()
                // The string template turns a null Editable into the text "null". The tag is read
                // at change time, so a rebind only has to replace the tag.
                map["num"] = "$s"
                map["tag"] = addOrSub.tag.toString()
                EventBus.getDefault().post(BaseEventMode(BaseEventMode.ADD_SUB,map))
            }
        })
        helper.setOnClickListener(R.id.tv_delete, View.OnClickListener {
            // The position is read at tap time, so it is the row's current place in mData.
            mData.removeAt(helper.adapterPosition)
            notifyDataSetChanged()
            listener?.onItemClick(-1, it)
        })
    }
}
