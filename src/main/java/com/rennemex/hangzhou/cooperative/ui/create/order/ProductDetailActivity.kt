/*
 * Shows one product so the user can put it in the shopping cart. It reads a ProductDetailMode from
 * the intent and lets the user choose a spec, a warehouse and a packaging unit from three
 * horizontal lists. Each click updates one selection field and calls checkProduct, which looks in
 * the model list for the entry that matches all three choices and takes its price and ids. If no
 * entry matches, it shows the no-product text instead. Commit posts a PutProduct on EventBus and
 * closes the activity, and a banner pager shows the first model's images.
 */
package com.rennemex.hangzhou.cooperative.ui.create.order

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.ProductSpecAdapter
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.ProductDetailMode
import com.rennemex.hangzhou.cooperative.mode.PutProduct
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.util.DecimalUtil
import com.rennemex.hangzhou.cooperative.widget.GlideRoundTransform
import com.rennemex.hangzhou.cooperative.widget.ZoomOutPageTransformer
import com.wenld.wenldbanner.AutoTurnViewPager
import com.wenld.wenldbanner.helper.Holder
import com.wenld.wenldbanner.helper.ViewHolder
import kotlinx.android.synthetic.main.activity_product_detail.*
import org.greenrobot.eventbus.EventBus

class ProductDetailActivity : BaseActivity() {

    private var mSpecAdapter: ProductSpecAdapter ?=null
    private var mStockAdapter: ProductSpecAdapter ?=null
    private var mCompanyAdapter: ProductSpecAdapter ?=null

    var TAG = "ProductDetailActivity"

    /**
     * Stays null until initData. initSelectedItems and checkProduct use !! on its lists, so a
     * missing extra or a null list throws there.
     */
    private var productDetailMode: ProductDetailMode? = null

    /**
     * These selection fields are seeded from model[0] by initSelectedItems, changed by list
     * clicks, and compared field by field in checkProduct.
     */
    var productId = ""
    var unit_price: String? = ""
    var stock_id = ""
    var company = ""
    // 规格
    var specName = ""

    /**
     * Only the text watcher reads this, and it skips the price update when the value is empty. The
     * click handlers and seeding fall back to "0" on null, so the check only trips on an empty
     * string from the data.
     */
    var stock_num = "0"
    /**
     *
     * 用户类别（vip 0非vip 1vip）
     */
    var flag = 0

    override fun getLayoutId():Int{
        return R.layout.activity_product_detail
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun showToolbar(): Boolean {
        return false
    }

    /**
     * Order matters. flag must be read before initView, because initSelectedItems picks retail or
     * member price from it. initView must run before initListener, which reads the stock adapter's
     * first entry.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        productDetailMode = intent.getParcelableExtra<ProductDetailMode>(Extra.MODE)
        Log.d(TAG, "mode:$productDetailMode")
        flag = SPUtils.getInstance().getInt(Extra.VIP_FLAG)
        initView()
        initListener()
        initViewPager()
    }

    private fun initView() {
        tv_name.text = productDetailMode?.name
        // Like the other model?.get(0) calls, this needs the model list to hold at least one
        // entry. An empty list throws IndexOutOfBoundsException.
        product_note.text = productDetailMode?.model?.get(0)?.note
        initSelectedItems()
        rvSpec.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mSpecAdapter = ProductSpecAdapter(productDetailMode?.productModel, 1)
        rvSpec.adapter = mSpecAdapter
        mSpecAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                // Only specName changes here. checkProduct then needs the new spec together with
                // the current warehouse and unit to exist in model, or the price turns into the
                // no-product text.
                specName = mSpecAdapter?.data?.get(position)?.productModel?:""
                checkProduct()
            }
        })

        rvWarehouse.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mStockAdapter = ProductSpecAdapter(productDetailMode?.stock, 2)
        rvWarehouse.adapter = mStockAdapter
        mStockAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                // A null stock number falls back to "0", and a null stockId also falls back to
                // "0".
                stock_num = mStockAdapter?.data?.get(position)?.stockNumber?:"0"
                stock_id = mStockAdapter?.data?.get(position)?.stockId?:"0"
                checkProduct()
            }
        })

        rvCompany.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mCompanyAdapter = ProductSpecAdapter(productDetailMode?.company, 3)
        rvCompany.adapter = mCompanyAdapter
        mCompanyAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                company = mCompanyAdapter?.data?.get(position)?.productUnit?:""
                checkProduct()
            }
        })
        // The first price shown uses unit_price chosen in initSelectedItems and whatever quantity
        // text the field holds at this point.
        tv_price.text = DecimalUtil.mul(unit_price, et_quantity.text)
    }

    private fun initListener() {
        et_quantity.addTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                Log.d(TAG, s.toString() + "," + stock_num)
                if (TextUtils.isEmpty(stock_num)) {
                    return
                }
               // This recomputes with the current unit_price. Typing a quantity after a failed
               // match writes a number back over the no-product text.
               tv_price.text = DecimalUtil.mul(unit_price, s.toString())
            }
        })
        // This replaces the stock number taken from model[0] with the first warehouse entry's
        // number, whichever warehouse is preselected.
        stock_num = mStockAdapter?.data?.get(0)?.stockNumber?:"0"
        tv_close.setOnClickListener {
            onBackPressed()
        }

        tv_commit.setOnClickListener {
            // This relies on checkProduct having written the no-product text into tv_price when
            // the current combination has no model entry.
            if ("暂无商品".equals(tv_price.text)) {
                ToastUtils.showShort("暂无商品")
                return@setOnClickListener
            }
            val product = PutProduct()
            product.productName = productDetailMode?.name?:""
            product.unitPrice = unit_price?:""
            // 成交价
            product.deal_price = unit_price?:""
            product.quantity = et_quantity.text
            product.stockId = stock_id
            product.spec = specName
            product.productId = productId
            product.company = company
            // The product is posted as a SHOP_CAR_ADD event before the activity closes, so a
            // subscriber registered at that moment receives it.
            EventBus.getDefault().post(BaseEventMode(BaseEventMode.SHOP_CAR_ADD, product))
            defaultFinishActivity()
        }
    }

    override fun onBackPressed() {
        // The transition override comes after super.onBackPressed finishes the activity, so both
        // sides of the exit use up_to_hide.
        super.onBackPressed()
        //本页面上下消失
        overridePendingTransition(R.anim.up_to_hide, R.anim.up_to_hide)
    }

    /**
     * 获取上次选中的规格，库位，包装
     */
    private fun initSelectedItems() {
        // Each loop marks the first option that equals model[0]'s value and breaks, so at most one
        // item per list starts selected.
        for (mode in productDetailMode?.productModel!!) {
            if (mode.productModel.equals(productDetailMode?.model?.get(0)?.productModel)) {
                mode.selected = true
                break
            }
        }
        for (mode in productDetailMode?.company!!) {
            if (mode.productUnit.equals(productDetailMode?.model?.get(0)?.productUnit)) {
                mode.selected = true
                break
            }
        }
        for (mode in productDetailMode?.stock!!) {
            if (mode.stockId.equals(productDetailMode?.model?.get(0)?.stockId)) {
                mode.selected = true
                break
            }
        }
        // When flag equals Extra.NORMAL, the retail price is used; any other flag value gets the
        // member price.
        unit_price = if(flag==Extra.NORMAL) productDetailMode?.model?.get(0)?.productRetailPrice else productDetailMode?.model?.get(0)?.productMemberPrice
        specName = productDetailMode?.model?.get(0)?.productModel?:""
        stock_id = productDetailMode?.model?.get(0)?.stockId?:""
        productId = productDetailMode?.model?.get(0)?.productId?:""
        company = productDetailMode?.model?.get(0)?.productUnit?:""
        stock_num = productDetailMode?.model?.get(0)?.stockNumber?:"0"
    }

    /**
     * 查询是否有商品和商品价格
     */

    private fun checkProduct(): Boolean {
        // This is a linear scan where the first entry equal on all three keys wins. For example,
        // stockId "A", spec "S1" and unit "box" must all match one entry. If only two match, the
        // scan moves on.
        for (mode in productDetailMode?.model!!) {
            Log.d(TAG, "-------===stockId:" + mode.stockId + ",productModel:" + mode.productModel + ",productUnit:" + mode.productUnit)
            Log.d(TAG, "----------stockId:" + stock_id + ",productModel:" + specName + ",productUnit:" + company)
            if (mode.stockId.equals(stock_id) && mode.productModel.equals(specName) && mode.productUnit.equals(company)) {
                // Only a non-null stockId can equal the non-null stock_id, so this copies the same
                // value back.
                stock_id = mode.stockId.toString()
                productId = mode.productId.toString()
                unit_price =  if(flag==Extra.NORMAL) mode.productRetailPrice else mode.productMemberPrice
                tv_price.text = DecimalUtil.mul(unit_price, et_quantity.text)
                return true
            }
        }
        // On no match, unit_price and productId keep their previous values. Only the displayed
        // text marks the combination as unavailable.
        tv_price.text = "暂无商品"
        return false
    }
    private fun initViewPager() {

        if (productDetailMode != null) {
            // The banner is built only when model[0] has a non-null fileUrl list, and its pages
            // come from that first model alone.
            if (productDetailMode?.model != null && productDetailMode?.model?.get(0)?.fileUrl != null) {
                // Clearing the container first keeps repeated calls from stacking several pagers.
                if (banner_container.childCount > 0) {
                    banner_container.removeAllViews()
                }

                val viewPager = AutoTurnViewPager<String>(this)
                banner_container.addView(viewPager)

                viewPager
                        .setPageTransformer(ZoomOutPageTransformer()) // 页面切换动画
                        .setPages(MyHolder()) // 设置 holder
                        .setmDatas(productDetailMode?.model?.get(0)?.fileUrl) // 设置数据
                        .setCanTurn(true) // 是否自动翻页
                        .setAutoTurnTime(5000) // 自动滚动时间
                        .setScrollDuration(2000) // 滚动时间
                        .pageMargin = -18 // Pager 的 Margin
                viewPager.clipChildren = false // 将预加载的前后两个item 显示
                viewPager.adapter.notifyDataSetChanged(true) // 刷新
                // Adding the pager can move the scroll position, so the view is sent back to the
                // top.
                scrollView_apd.smoothScrollTo(0, 0)
            }
        }

    }

    /**
     * Every page uses view type 0. Each one inflates item_banner and loads its URL into imageView
     * with a placeholder and a rounded-corner transform.
     */
    inner class MyHolder : Holder<String> {
        override fun getViewType(position: Int): Int {

            return 0
        }

        override fun createView(context: Context?, parent: ViewGroup?, position: Int, viewType: Int): ViewHolder {

            // Inflating with a null parent means the root layout parameters from item_banner are
            // not applied.
            return ViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_banner, null))
        }

        override fun UpdateUI(context: Context?, holder: ViewHolder?, position: Int, data: String) {

            Glide.with(context).load(data).apply(RequestOptions().placeholder(R.mipmap.default_banner).transform(GlideRoundTransform(context)))
                    .into(holder?.getView(R.id.imageView) as ImageView?)
        }
    }
}
