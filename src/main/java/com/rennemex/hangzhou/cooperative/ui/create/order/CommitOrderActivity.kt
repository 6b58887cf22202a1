/*
 * Order-confirmation screen that lists the products passed in by the launching intent, keeps a
 * running total, and collects a customer name and phone before opening the settlement screen.
 * Typing a name pauses briefly, searches members by that name and shows the matches in a drop-down
 * popup; picking one fills the name, phone and memberId. Tapping a product row loads its detail
 * and opens the editor, and the edited product returns as a SHOP_EDITOR event that replaces or
 * merges the row at the stored position and then recalculates. initView must run before
 * initListener, because the listener is set on the product adapter that initView creates.
 */
package com.rennemex.hangzhou.cooperative.ui.create.order

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.example.zhouwei.library.CustomPopWindow
import com.obreto.rennemex.cooperation.api.Constants
import com.obreto.rennemex.cooperation.net.Api
import com.obreto.rennemex.cooperation.net.BaseModel
import com.jakewharton.rxbinding.widget.RxTextView
import com.rennemex.hangzhou.cooperative.BuildConfig
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.MemberInfoAdapter
import com.rennemex.hangzhou.cooperative.adapter.ProductCommitAdapter
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.MembersInfoMode
import com.rennemex.hangzhou.cooperative.mode.ProductDetailMode
import com.rennemex.hangzhou.cooperative.mode.PutProduct
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.util.DecimalUtil
import com.rennemex.hangzhou.cooperative.util.TextSpanUtil
import com.rennemex.hangzhou.cooperative.util.Util
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker
import kotlinx.android.synthetic.main.activity_order_commit.*
import okhttp3.ResponseBody
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit

class CommitOrderActivity : BaseActivity() {

    /**
     * Product rows in the cart; calc, handleEvent and the commit button all read this adapter's
     * data.
     */
    var mProductAdapter: ProductCommitAdapter? = null
    var memberAdapter: MemberInfoAdapter? = null
    var popup: CustomPopWindow? = null
    /**
     * Empty until a member is picked from the popup; later typing in the name field leaves it
     * unchanged.
     */
    var memberId: String = ""

    /**
     * Index of the product row last tapped, or -1 before any tap; handleEvent replaces or removes
     * the row at this index.
     */
    var position = -1

    override fun getLayoutId(): Int {
        return R.layout.activity_order_commit
    }

    override fun isShowLine(): Boolean {
        return true
    }

    override fun usEvent(): Boolean {
        return true
    }


    /**
     * Applies a product returned by the editor to the row at position.
     */
    override fun handleEvent(event: BaseEventMode) {
        super.handleEvent(event)
        when (event.tag) {
            BaseEventMode.SHOP_EDITOR -> {
                val product = event.ob as PutProduct
                if (mProductAdapter?.data == null) {
                    mProductAdapter?.data?.set(position, product)
                    mProductAdapter?.notifyDataSetChanged()
                    calc()
                    return
                }
                // Looks for another row, skipping the edited row itself, with the same productId,
                // stockId, spec and company.
                val list = mProductAdapter?.data?.filterIndexed { index, it ->
                    it.productId == product.productId &&
                            it.stockId == product.stockId &&
                            it.spec == product.spec &&
                            it.company == product.company &&
                            position != index
                }

                if (list.isNullOrEmpty().not()) {
                    // Only the first match is merged. Example: rows [A qty 2, B qty 1]; B is
                    // edited to match A with quantity 1, so A takes B's prices, A's quantity
                    // becomes 2+1=3, row 1 is removed and one row remains.
                    list?.get(0)?.run {
                        deal_price = product.deal_price
                        unitPrice = product.unitPrice
                        quantity = DecimalUtil.add(quantity, product.quantity)
                    }
                    // The match is changed in place, so the list keeps its size until this removal
                    // and position still points at the edited row.
                    mProductAdapter?.data?.removeAt(position)
                    mProductAdapter?.notifyDataSetChanged()
                } else {
                    // No matching row exists, so the edited product simply takes its row's place.
                    mProductAdapter?.data!![position] = product
                    mProductAdapter?.notifyDataSetChanged()
                }
                calc()
            }
        }
    }


    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setFullBarStyle("提交订单")
        initView()
        createWindow()
        initListener()
    }

    private fun initView() {

        // Products the launcher sent under Extra.MODE; they seed the cart adapter below.
        val products = intent.getParcelableArrayListExtra<PutProduct>(Extra.MODE)

        // Search pipeline for the name field: it waits 500 ms after the last keystroke before
        // doing anything.
        RxTextView
                .textChanges(edit_name)
                .debounce(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter {
                    // Runs on every debounced value. Commit is enabled only when both name and
                    // phone are non-empty. Empty text closes the popup and is filtered out, so no
                    // search is sent.
                    ic_name_delete.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
                    if (it.isEmpty()) {
                        popup?.dissmiss()
                        tv_commit.isEnabled = false
                    } else {
                        tv_commit.isEnabled = edit_phone.text.isNotEmpty()
                    }
                    it.toString().isNotEmpty()
                }
                .observeOn(Schedulers.newThread())
                .switchMap { text ->
                    memberAdapter?.setKeyword(text.toString())
                    // switchMap drops results of an older query once newer text arrives, so the
                    // list matches the latest keyword. A failed look-up is shown and dropped, so
                    // the next keyword is searched again.
                    Api.apiService.getMembersInfo(buildParams(text.toString()))
                            .onErrorResumeNext { e -> ToastUtils.showShort(e.message); Observable.empty() }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle<BaseModel<MembersInfoMode>>())
                .subscribe(object : Subscriber<BaseModel<MembersInfoMode>>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable?) {

                    }

                    // Each search result replaces the popup's list.
                    override fun onNext(t: BaseModel<MembersInfoMode>) {
                        //更新联系人列表
                        val data = t.resultObj as List<MembersInfoMode>
                        memberAdapter?.setNewData(data)
                        // The popup is shown first and closed again at once when the search
                        // returned no members.
                        popup?.showAsDropDown(edit_name)
                        if (data.isEmpty()) popup?.dissmiss()

                    }
                })



        // Mirrors the name rule without debounce: commit is enabled only while both fields have
        // text.
        RxTextView
                .textChanges(edit_phone)
                .compose(bindToLifecycle<CharSequence>())
                .subscribe {
                    ic_phone_delete.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
                    if (it.isEmpty()) {
                        tv_commit.isEnabled = false
                    } else {
                        tv_commit.isEnabled = edit_name.text.isNotEmpty()
                    }
                }

        ic_name_delete.setOnClickListener {
            // Clearing the text fires the text-change streams, which hide the clear icon and
            // disable commit.
            edit_name.setText("")
        }
        ic_phone_delete.setOnClickListener {
            edit_phone.setText("")
        }



        rv_content.layoutManager = LinearLayoutManager(this)
        mProductAdapter = ProductCommitAdapter(products)
        rv_content.adapter = mProductAdapter



        calc()
    }

    /**
     * 计算付款金额
     */
    private fun calc() {
        // The total is built with DecimalUtil on strings rather than floating point, starting from
        // "0".
        var amount = "0"
        mProductAdapter?.data?.forEach {
            // Adds deal_price × quantity for each row. Example: rows (12.5 × 2) and (3 × 4) give
            // 25 + 12 = 37.
            amount = DecimalUtil.add(amount, DecimalUtil.mul(it.deal_price, it.quantity))
        }

        // Counts rows, not quantities; two rows read "共2件商品  合计" followed by the currency sign and
        // the amount.
        val totalText = "共" + mProductAdapter?.data?.size + "件商品  合计" + Constants.RMB + amount

        // Only the currency sign is coloured.
        tv_total.text = TextSpanUtil(totalText).setSpanTextColor(this, Constants.RMB, R.color.cube_FC4F62)

        // The commit button reads the amount back from this view.
        tv_amount.text = amount
    }

    private fun initListener() {
        mProductAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {

                // Stored before the request so that the later SHOP_EDITOR event knows which row to
                // update.
                this@CommitOrderActivity.position = position

                val product = mProductAdapter?.data?.get(position)
                // Sends the cart row's own values, with "" for any missing field, so the editor
                // starts from what is in the cart.
                getProductDetail(product?.productName ?: "", product?.productId ?: "", product?.deal_price ?: "", product?.quantity
                        ?: "", product?.unitPrice ?: "")

            }
        })
        tv_commit.setOnClickListener({

            // Amount as last written by calc.
            val amount = tv_amount.text.toString()
            val memberName = edit_name.text.toString()
            val phone = edit_phone.text.toString()
            val data = mProductAdapter?.data ?: emptyList<PutProduct>()

            SettlementActivity.launcher(this, amount, memberId, memberName, phone, data)


        })

    }


    private fun  getProductDetail(name: String, productId: String, price:String, quantity:String, unitPrice:String) {
        // The progress dialog is dismissed by LoadDialogMaker on both success and failure.
        showProgress()
        com.rennemex.hangzhou.cooperative.getProductDetail(productId, this,
                object : RequestCallBack {
                    override fun onFileBody(body: ResponseBody?) {
                        super.onFileBody(body)
                    }

                    override fun onProgress(progress: Int) {
                        super.onProgress(progress)
                    }

                    override fun setTotal(total: Int) {
                        super.setTotal(total)
                    }

                    override fun onSuccess(data: Any?) {
                        super.onSuccess(data)
                        LoadDialogMaker.dismissProgressDialog()
                        // Only the first element of the returned list is used.
                        val mode = (data as List<*>)[0] as ProductDetailMode
                        val intent = Intent(this@CommitOrderActivity, EditorProductActivity :: class.java)
                        // Replaces the catalogue values with the cart row's values; the row's
                        // unitPrice goes into oriprice.
                        mode.run {
                            this.name = name
                            this.productId = productId
                            this.price = price
                            this.quantity = quantity
                            this.oriprice = unitPrice
                        }

                        intent.putExtra(Extra.MODE, mode)
                        startActivity(intent)
                        overridePendingTransition(R.anim.down_to_up, R.anim.down_to_up)

                    }

                    override fun onFail(msg: String?) {
                        super.onFail(msg)
                        LoadDialogMaker.dismissProgressDialog()
                    }
                }
        )
    }

    /**
     * 根据名称查找会员信息
     */
    private fun buildParams(memberName: String): HashMap<String, String> {
        val params = HashMap<String, String>()
        // Without a current user, phone and token are sent as empty strings.
        params[Extra.USERPHONE] = currentUser?.phone ?: ""
        params[Extra.ACCESSTOKEN] = currentUser?.accessToken ?: ""
        params[Extra.OFFICEID] = currentUser?.officeId.toString()
        // Asks for a single page of up to 1000 members, so no paging is done.
        params[Extra.PAGEINDEX] = "1"
        params[Extra.PAGESIZE] = "1000"
        params[Extra.MEMBERNAME] = memberName
        params[Extra.MEMBERPHONE] = ""
        params[Extra.APPTYPE] = BuildConfig.appType
        // Sends "1" when the stored VIP flag differs from Extra.NORMAL, otherwise "2".
        params[Extra.FLAG] = if (SPUtils.getInstance().getInt(Extra.VIP_FLAG) != Extra.NORMAL) "1" else "2"
        Util.addSysPara(params)
        return params
    }

    private fun createWindow() {

        //联系人信息窗口
        val layout = layoutInflater.inflate(R.layout.popwindow_member_info, null)
        // A non-focusable popup leaves input focus in edit_name, so typing continues while the
        // list is open; a touch outside closes it.
        popup = CustomPopWindow.PopupWindowBuilder(this)
                .setFocusable(false)
                .setOutsideTouchable(true)
                .setView(layout)
                .create()
        val recyclerView = layout?.findViewById<RecyclerView>(R.id.rv_content)
        recyclerView?.layoutManager = LinearLayoutManager(this@CommitOrderActivity)
        // Starts empty; search results fill it via setNewData.
        memberAdapter = MemberInfoAdapter(null)
        recyclerView?.adapter = memberAdapter
        memberAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {

                // Picking a member closes the popup and the keyboard before filling the fields.
                popup?.dissmiss()
                KeyboardUtils.hideSoftInput(edit_name)
                val mode = memberAdapter?.data?.get(position)
                edit_name.setText(mode?.memberName)
                // Moves the cursor to the end of the inserted name.
                edit_name.setSelection(edit_name.text.length)
                edit_phone.setText(mode?.memberPhone)
                // Kept for the settlement screen; "" if the picked entry has no id.
                memberId = mode?.memberId ?: ""

            }
        })


    }


}
