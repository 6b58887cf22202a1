/*
 * Shows products by category in a paged list and keeps a shopping cart that is restored from Realm
 * on open and written back to Realm when the user leaves or places the order. initData reads the
 * VIP flag and the order id from the intent, builds the views, and loads the stored cart (deleting
 * the stored copy). It then requests the categories and the first page of products. Cart changes
 * arrive as events and from the cart panel, and each one calls calculation to refresh the item
 * count and total. The cart panel slides in and out over a dimmed background, and the text of
 * tv_alert records whether it is open.
 */
package com.rennemex.hangzhou.cooperative.ui.create.order

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.ArrayMap
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.obreto.rennemex.cooperation.api.Constants
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.rennemex.hangzhou.cooperative.MyApplication
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.CategoryAdapter
import com.rennemex.hangzhou.cooperative.adapter.ProductAdapter
import com.rennemex.hangzhou.cooperative.adapter.ShopCarAdapter
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.dialog.BottomDialog
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.ItemTab
import com.rennemex.hangzhou.cooperative.mode.ProductCategoryMode
import com.rennemex.hangzhou.cooperative.mode.ProductDetailMode
import com.rennemex.hangzhou.cooperative.mode.ProductMode
import com.rennemex.hangzhou.cooperative.mode.PutOrder
import com.rennemex.hangzhou.cooperative.mode.PutProduct
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.request
import com.rennemex.hangzhou.cooperative.util.ArithUtil
import com.rennemex.hangzhou.cooperative.util.DecimalUtil
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker
import com.rennemex.hangzhou.cooperative.widget.SwipeItemLayout

import io.realm.Realm

import kotlinx.android.synthetic.main.activity_product.*

import org.greenrobot.eventbus.EventBus

class ProductActivity : BaseActivity() {

    var mProductAdapter: ProductAdapter? = null
    var mCategoryAdapter: CategoryAdapter? = null
    /**
     * 1-based page index sent with each product request; load-more increments it, refresh and
     * category clicks reset it to 1, and a failed later page moves it back.
     */
    var start = 1
    /**
     * Sent as the page size and also used to turn the server's item total into totalPage.
     */
    val PAGESIZE = 20
    /**
     * All product pages loaded so far; page 1 replaces it with the response list, and later pages
     * append to that same list.
     */
    var mProductList = mutableListOf<ProductMode>()
    var mCateGoryList = mutableListOf<ProductCategoryMode>()
    /**
     * Category filter sent to the server; an empty string means no filter, and the "全部" entry is
     * mapped to empty.
     */
    var mCategoryName = ""
    /**
     * Opened lazily by getPutProduct or putOrder and closed in onDestroy.
     */
    var mRealm: Realm? = null
    /**
     * The cart. ShopCarAdapter is built on this same list object, so changes to it show after a
     * notify, and it is passed whole to CommitOrderActivity.
     */
    var shopCarList = mutableListOf<PutProduct>()
    var shopCarAdapter: ShopCarAdapter? = null
    /**
     * Realm orderId whose stored cart is loaded on open; -1 when the intent carries no Extra.FLAG.
     */
    var putOrderId = -1
    /**
     * Pixel height of the cart panel set in initShopCar; show starts the slide-up from this
     * offset.
     */
    var height = 0
    /**
     * Set from setTotal on each product response; load-more stops once start reaches it.
     */
    var totalPage = 1
    var productName: String? = ""
    /**
     * VIP flag from SPUtils; decides the adapter display, the back order id and PutOrder.isVip.
     */
    var flag = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_product
    }

    override fun usEvent(): Boolean {
        return true
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun handleEvent(event: BaseEventMode) {
        super.handleEvent(event)
        when (event.tag) {
            BaseEventMode.SHOP_CAR_ADD -> {
                val product = event.ob as PutProduct
                // Two cart lines count as the same product only when productId, spec, stockId and
                // company all match.
                val existing = shopCarList.find {
                    product.productId == it.productId && product.spec == it.spec && product.stockId == it.stockId && product.company == it.company
                }
                // A match is replaced in place; set returns the old element, which is the non-null
                // match, so add runs only when no match was found.
                if (existing == null || shopCarList.set(shopCarList.indexOf(existing), product) == null) {
                    shopCarList.add(product)
                }
                showSuccess("添加成功")
                calculation()
                shopCarAdapter?.notifyDataSetChanged()
            }
            BaseEventMode.ADD_SUB -> {
                // The tag is built as "productId,productName,spec,company", so productId 7, name
                // Rice, spec 5kg and company box give "7,Rice,5kg,box" and must equal map["tag"].
                val map = event.ob as ArrayMap<String, String>
                shopCarAdapter?.data?.let { list ->
                    val item = list.find {
                        "${it.productId},${it.productName},${it.spec},${it.company}" == map["tag"]
                    }
                    item?.let {
                        // A missing "num" sets the quantity to "0"; the line stays in the cart.
                        it.quantity = map["num"] ?: "0"
                        shopCarAdapter?.notifyDataSetChanged()
                        calculation()
                    }

                }
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Read before initRightList because ProductAdapter receives the flag when it is built.
        flag = SPUtils.getInstance().getInt(Extra.VIP_FLAG)
        putOrderId = intent.getIntExtra(Extra.FLAG, -1)
        back.setOnClickListener {
            onBack(it)
        }


        // initView must run before initShopCar, since it creates shopCarAdapter, which initShopCar
        // attaches to the cart RecyclerView.
        initView()
        initShopCar()
        initLeftList()
        initRightList()
        getCategory()
        getProduct()
    }


    private fun initView() {
        // Load-more does not trigger while the product list is shorter than the screen.
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Past the last page, the load-more spinner is closed at once instead of sending a
                // request.
                if (start < totalPage) {
                    start++
                    getProduct()
                } else {
                    ToastUtils.showShort("没有更多了")
                    smartRefreshLayout.finishLoadMore()
                }

            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                start = 1
                getProduct()
            }

        })

        tv_put_order.setOnClickListener {
            if (shopCarList.isEmpty()) {
                ToastUtils.showShort("购物车内没有商品")
            } else {
                // Choosing "确定" saves the cart under a new order id through putOrder and closes
                // the screen; "取消" has no branch and only dismisses.
                BottomDialog(this, resources.getString(R.string.put_order), mutableListOf(ItemTab("确定", "#000000"), ItemTab("取消", "#000000")), object : BottomDialog.OnDialogButtonClickListener {
                    override fun onDialogButtonClick(tag: String?) {
                        when (tag) {
                            "确定" -> {
                                putOrder()
                                defaultFinishActivity()
                            }
                        }
                    }

                }).show()
            }
        }
        search.setOnClickListener {
            ProductSearchActivity.launcher(this)
        }
        shopCarAdapter = ShopCarAdapter(shopCarList)
        ll_bottom.setOnClickListener {
            // An empty tv_alert means the panel is closed, so a tap opens it; otherwise the tap
            // closes it. dismiss clears the text when its animation ends.
            if (TextUtils.isEmpty(tv_alert.text.toString())) {
                if (shopCarList.size != 0) {
                    tv_alert.text = "左滑单条删除"
                    tv_alert.setBackgroundColor(Color.parseColor("#FFF8CF"))
                    ll_container.visibility = View.VISIBLE
                    shopCarAdapter?.setNewData(shopCarList)
                    show();
                } else {
                    ToastUtils.showShort("购物车没有商品")
                }
            } else {
                dismiss();
            }
        }
        view_background.setOnClickListener {
            dismiss()
        }
        tv_confirm.setOnClickListener {
            if (shopCarList.size == 0) {
                ToastUtils.showShort("购物车没有商品")
            } else {
                startActivity(Intent(this, CommitOrderActivity::class.java).apply {
                    // mutableListOf creates a java.util.ArrayList at runtime, so this cast
                    // succeeds as long as shopCarList keeps that list.
                    putParcelableArrayListExtra(Extra.MODE, shopCarList as java.util.ArrayList<PutProduct>)
                })
            }
        }
    }

    private fun initLeftList() {
        rvLeft.run {
            layoutManager = LinearLayoutManager(this@ProductActivity)
            mCategoryAdapter = CategoryAdapter(null)
            adapter = mCategoryAdapter
        }
        // A category tap stops any pending refresh or load-more, returns to page 1, sets the
        // filter and reloads the products.
        mCategoryAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
                start = 1
                mCategoryName = mCategoryAdapter?.data?.get(position)?.productTypeName ?: ""
                if ("全部" == mCategoryName) {
                    mCategoryName = ""
                }
                // Scrolls to the top only when products are shown, before the new category
                // replaces them.
                if (!mProductAdapter?.data.isNullOrEmpty()) {
                    rv_content.smoothScrollToPosition(0)
                }
                getProduct()
            }

        })
    }

    private fun initRightList() {
        rv_content.run {
            layoutManager = LinearLayoutManager(this@ProductActivity)
            mProductAdapter = ProductAdapter(null, flag)
            adapter = mProductAdapter
        }
        mProductAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                val productId = mProductAdapter?.data?.get(position)?.productId ?: ""
                // Stored in a field so that the detail callback can copy the clicked product's
                // name onto the detail model.
                productName = mProductAdapter?.data?.get(position)?.productName ?: ""
                getProductDetail(productId, mProductAdapter?.data?.get(position)?.fileUrl?.firstOrNull())
            }
        })
    }

    private fun initShopCar() {
        // Clears the cart and resets the same views as the empty branch of calculation, then
        // closes the panel whether or not anything was removed.
        ll_container.findViewById<View>(R.id.tv_delete_all).setOnClickListener {
            if (shopCarList.size != 0) {
                shopCarList.clear()
                shopCarAdapter?.notifyDataSetChanged()
                tvOrderNum.visibility = View.GONE
                tv_confirm.isEnabled = false
                tv_amount.text = "${Constants.RMB}0.00"
                showSuccess("购物车已清空")
            }
            dismiss();
        }
        val shopList = ll_container.findViewById<RecyclerView>(R.id.list_shop_product);
        shopList.layoutManager = LinearLayoutManager(this)
        shopList.adapter = shopCarAdapter;
        shopList.addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(this))

        val metrics = DisplayMetrics()

        val windowManager = ll_container.context.getSystemService(WINDOW_SERVICE) as WindowManager;
        windowManager.defaultDisplay.getMetrics(metrics);
        val params = ll_container.layoutParams;
        // The panel takes 255/640 of the screen height; for example, a 1280px screen gives
        // 1280*255/640 = 510px.
        params.height = metrics.heightPixels * 255 / 640;
        height = params.height;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        ll_container.layoutParams = params;
        // The stored cart for putOrderId is removed from Realm as it is read, so until putOrder
        // runs the cart exists only in memory.
        shopCarList.addAll(getPutProduct())
        calculation()
        shopCarAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                // On a callback with position -1 the total is recomputed, and the panel closes
                // once the cart is empty.
                if (position == -1) {
                    calculation()
                    if (shopCarList.size == 0) {
                        dismiss()
                    }
                }
            }

        })
    }

    private fun getCategory() {
        val map = HashMap<String, String>()
        val userData = com.rennemex.hangzhou.cooperative.getUser()
        map[Extra.USERPHONE] = userData?.phone ?: ""
        map[Extra.ACCESSTOKEN] = userData?.accessToken ?: ""
        map[Extra.OFFICEID] = userData?.officeId.toString()
        request(map, this, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                val list = data as MutableList<ProductCategoryMode>
                // A "全部" entry is put first; the category click handler turns it into an empty
                // filter.
                list.add(0, ProductCategoryMode("全部", 0, true))
                mCategoryAdapter?.setNewData(list)
            }

        }, Extra.FINDGOODSTYPELIST)
    }

    private fun getProduct() {
        // The progress dialog appears only for loads not started by pull-to-refresh or load-more,
        // since those show their own indicator.
        if (smartRefreshLayout.state == RefreshState.None) {
            showProgress()
        }
        val map = HashMap<String, String>()
        val userData = com.rennemex.hangzhou.cooperative.getUser()
        map[Extra.USERPHONE] = userData?.phone ?: ""
        map[Extra.ACCESSTOKEN] = userData?.accessToken ?: ""
        map[Extra.OFFICEID] = userData?.officeId.toString()
        map[Extra.PAGEINDEX] = start.toString()
        map[Extra.PAGESIZE] = PAGESIZE.toString()
        map[Extra.PRODUCTTYPENAME] = mCategoryName
        // The product name filter is always sent empty here.
        map[Extra.PRODUCTNAME] = ""

        request(map, this, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                LoadDialogMaker.dismissProgressDialog()
                val productList = data as MutableList<ProductMode>
                // Page 1 takes the response list itself as mProductList, so later pages addAll
                // into that object.
                this@ProductActivity.mProductList = if (start == 1) {
                    productList
                } else {
                    mProductList.addAll(productList)
                    mProductList;
                }
                mProductAdapter?.setNewData(mProductList)
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }

            override fun onFail(msg: String?) {
                super.onFail(msg)
                // A failed first page clears the list; a failed later page keeps the pages shown
                // and the page index is moved back, so the next load-more asks for it again.
                if (start == 1) mProductAdapter?.setNewData(emptyList());
                LoadDialogMaker.dismissProgressDialog()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
                if (start > 1) {
                    start--
                }
            }

            override fun setTotal(total: Int) {
                // The server reports a total item count, which is turned into a page count with
                // the fixed page size.
                totalPage = ArithUtil.getTotalPage(total, PAGESIZE)
            }

        }, Extra.FINDGOODSINFO)
    }

    /**
     * In one transaction, reads the PutProduct rows for putOrderId, copies them out, deletes those
     * rows and the matching PutOrder, then commits. On any exception the transaction is cancelled
     * and an empty list is returned.
     */
    private fun getPutProduct(): List<PutProduct> {
        if (mRealm == null) {
            mRealm = Realm.getInstance(MyApplication.config)
        }
        mRealm?.beginTransaction()
        try {
            val putProducts = mRealm!!.where(PutProduct::class.java).equalTo("orderId", putOrderId).findAll();
            // The copies are taken before deleteAllFromRealm because the managed results become
            // invalid once their rows are deleted.
            val list = mRealm!!.copyFromRealm(putProducts);
            //删除未提交的订单缓存
            mRealm?.where(PutOrder::class.java)?.equalTo("orderId", putOrderId)?.findFirst()?.deleteFromRealm();
            //删除购物车数据
            putProducts.deleteAllFromRealm()
            mRealm?.commitTransaction()
            return list
        } catch (e: Exception) {
            e.printStackTrace()
            mRealm?.cancelTransaction()
        }
        return emptyList()
    }

    private fun getProductDetail(productId: String, fileUrl: String?) {
        // Opens ProductDetailActivity with the first detail record, after setting its name and
        // productId from the clicked row.
        showProgress()
        com.rennemex.hangzhou.cooperative.getProductDetail(productId, this, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                LoadDialogMaker.dismissProgressDialog()
                val list = data as List<ProductDetailMode>
                val model = list[0]
                val intent = Intent(this@ProductActivity, ProductDetailActivity::class.java)
                model.name = productName ?: ""
                model.productId = productId
                intent.putExtra(Extra.MODE, model)
                startActivity(intent)
                // The same down_to_up animation is used for both the entering and the exiting
                // screen.
                overridePendingTransition(R.anim.down_to_up, R.anim.down_to_up)

            }

            override fun onFail(msg: String?) {
                super.onFail(msg)
                LoadDialogMaker.dismissProgressDialog()
            }

        })
    }

    /**
     * Refreshes the badge, the confirm button and the total from shopCarList; an empty cart hides
     * the badge, disables confirm and shows 0.00.
     */
    private fun calculation() {
        if (shopCarList.isEmpty()) {
            tvOrderNum.visibility = View.GONE
            tv_confirm.isEnabled = false
            tv_amount.text = "${Constants.RMB}0.00"
        } else {
            // The badge counts cart lines, not the sum of their quantities.
            tvOrderNum.text = "" + shopCarList.size
            if (tvOrderNum.visibility == View.GONE) {
                tvOrderNum.visibility = View.VISIBLE
            }
            tv_confirm.isEnabled = true
            var total = ""
            shopCarList.forEach {
                // Price times quantity for each line is summed through DecimalUtil, which works on
                // strings.
                total = DecimalUtil.add(total, DecimalUtil.mul(it.unitPrice, it.quantity))
            }
            tv_amount.text = "${Constants.RMB}$total"
        }
    }

    private fun show() {
        tv_alert.visibility = View.VISIBLE
        view_background.visibility = View.VISIBLE
        // Fades the dim background in while the panel slides up from `height` pixels below to its
        // resting place.
        ObjectAnimator.ofFloat(view_background, "alpha", 0f, 1f).start()
        ObjectAnimator.ofFloat(ll_container, "translationY", height.toFloat(), 0f).start()
    }


    private fun dismiss() {
        ObjectAnimator.ofFloat(view_background, "alpha", 1f, 0f).start()
        // Slides by the panel's current measured height rather than the stored `height` field.
        val animator = ObjectAnimator.ofFloat(ll_container, "translationY", 0f, ll_container.height.toFloat())
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                // Clearing the text marks the panel as closed for the next ll_bottom tap.
                tv_alert.text = ""
                tv_alert.setBackgroundColor(Color.parseColor("#00E8E9EB"))
                ll_container.visibility = View.GONE
                view_background.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {}
        })
        animator.start();

    }

    fun onBack(view: View){
        if(!shopCarList.isEmpty()){
            // A non-empty cart is saved under the reserved back id for VIP or normal users, so a
            // later launch with that id restores it through getPutProduct.
            putOrder(if (flag == Extra.VIP) PutOrder.MEMBER_BACK else PutOrder.NORMAL_BACK)
            defaultFinishActivity()
        }else{
            defaultFinishActivity()
        }
    }

    /**
     * With the default putId of 0, the cart becomes a new order numbered one above the highest
     * saved order; a back id stores it under that fixed id instead.
     */
    private fun putOrder(putId: Int = 0) {
        if (mRealm == null) {
            mRealm = Realm.getInstance(MyApplication.config)
        }
        //获取最后一个订单
        val maxOrder = mRealm?.where(PutOrder::class.java)?.notEqualTo("orderId", PutOrder.MEMBER_BACK)?.notEqualTo("orderId", PutOrder.NORMAL_BACK)?.findAll()?.sort("orderId")?.lastOrNull()

        val orderId = maxOrder?.orderId ?: 0
        val putOrder = PutOrder()
        if (putId == PutOrder.NORMAL_BACK || putId == PutOrder.MEMBER_BACK) {//返回订单
            putOrder.orderId = putId
        } else {
            putOrder.orderId = orderId + 1
        }
        putOrder.isVip = flag == Extra.VIP
        putOrder.userPhone = com.rennemex.hangzhou.cooperative.getUser()?.phone ?: ""
        // Each cart line is stamped with the order id so that getPutProduct can find it by
        // orderId.
        shopCarList.forEach {
            it.orderId = putOrder.orderId
        }
        mRealm?.executeTransaction(object : Realm.Transaction {
            override fun execute(realm: Realm?) {
                // insertOrUpdate replaces an existing order with the same id, for example an
                // earlier back order, while cart lines are added with plain insert.
                realm?.insertOrUpdate(putOrder)
                realm?.insert(shopCarList)
                // The PUT_ORDER event is posted from inside the transaction block, before the
                // write is committed.
                EventBus.getDefault().post(BaseEventMode(BaseEventMode.PUT_ORDER))
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        mRealm?.close()
    }

    companion object {
        /**
         * Without an explicit id, the screen restores the cart saved under the VIP back id.
         */
        fun launcher(activity: BaseActivity, putId: Int = PutOrder.MEMBER_BACK) {
            val intent = Intent(activity, ProductActivity::class.java)
            intent.putExtra(Extra.FLAG, putId)
            activity.startActivity(intent)
        }
    }
}
