/*
 * Searches products by name and keeps a per-product keyword history in Realm. While the search bar
 * has focus, typed text filters the stored history list; when it loses focus, the paged result
 * list is shown instead. Submitting a search or tapping a history entry sets mSearchInfo, resets
 * index to 1 and calls getProduct, which requests one page and fills the result adapter.
 * Pull-to-refresh reloads page 1, and load-more steps index up to totalPage, which the request's
 * total callback keeps current. Tapping a result fetches its detail and opens
 * ProductDetailActivity. Realm is opened in initData and closed in onDestroy.
 */
package com.rennemex.hangzhou.cooperative.ui.create.order

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.rennemex.hangzhou.cooperative.MyApplication
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.HistorySearchAdapter
import com.rennemex.hangzhou.cooperative.adapter.ProductAdapter
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.getProductDetail
import com.rennemex.hangzhou.cooperative.mode.Keyword
import com.rennemex.hangzhou.cooperative.mode.ProductDetailMode
import com.rennemex.hangzhou.cooperative.mode.ProductMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.request
import com.rennemex.hangzhou.cooperative.util.ArithUtil
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker
import com.rennemex.hangzhou.cooperative.widget.NhSearchBar
import io.realm.Realm
import io.realm.RealmResults
import kotlinx.android.synthetic.main.activity_product_search.*
import okhttp3.ResponseBody
import rx.Subscriber

class ProductSearchActivity : BaseActivity() {
    var mResultAdapter: ProductAdapter? = null
    var historyAdapter: HistorySearchAdapter? = null
    /**
     * One-based page number sent as PAGEINDEX. Every new search or refresh sets it to 1, load-more
     * raises it, and a failed later page lowers it again.
     */
    var index = 1
    val SIZE = 20
    /**
     * The last submitted keyword, sent as PRODUCTNAME. Refresh refuses to run while it is empty.
     */
    var mSearchInfo: String = ""
    /**
     * Pages accumulated so far: page 1 replaces it, and each later page is appended to it.
     */
    var mProductList: MutableList<ProductMode> = ArrayList()
    var realm: Realm? = null
    /**
     * A detached copy of the matching stored keywords, shown by historyAdapter.
     */
    var historySearch: MutableList<Keyword>? = null
    /**
     * The name of the tapped result, copied onto the fetched detail before the detail screen is
     * launched.
     */
    var productName: String = ""

    /**
     * Starts at 1, so load-more before any response reports a total just shows the no-more toast.
     */
    var totalPage = 1

    companion object {
        fun launcher(activity: BaseActivity) {
            val intent = Intent(activity, ProductSearchActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_product_search
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Realm has to be open before getHistorySearch below queries it.
        realm = Realm.getInstance(MyApplication.config)
        initView()
        initListView()
        initFreshView()
        // An empty filter lists every stored product keyword, plus a placeholder at the top.
        getHistorySearch("")
    }

    private fun initView() {
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        search_bar.EditTextChanges(300, object : Subscriber<CharSequence>() {
            override fun onCompleted() {

            }

            override fun onError(e: Throwable?) {

            }

            override fun onNext(t: CharSequence?) {
                // Each text change clears the bar's delete listener, then updates the delete icon
                // and the history filter.
                search_bar.setOnDeleteListener(null)
                if (t == null || t.isEmpty()) {
                    search_bar.setIvDeleteShow(false)
                } else {
                    search_bar.setIvDeleteShow(true)
                }
                historyAdapter?.setKeyword(t.toString())
                getHistorySearch(t.toString())
            }
        })
        //取消
        search_bar.setCancelListener(View.OnClickListener {
            defaultFinishActivity()
        })
        //点击搜索
        search_bar.setEnterListener(object : NhSearchBar.OnDoSearcher {
            override fun doSearch(s: String) {
                KeyboardUtils.hideSoftInput(this@ProductSearchActivity)
                search_bar.clearFocus()
                // Any submitted search starts again from page 1.
                mSearchInfo = s
                LoadDialogMaker.showProgressDialog(this@ProductSearchActivity, "正在搜索...");
                index = 1
                getProduct()
                // Only non-empty keywords are saved. The write sits between begin and commit
                // because Realm writes need a transaction. Saved entries get type 0, which sets
                // them apart from the type 1 placeholder.
                if (s.isNotEmpty()) {
                    realm?.beginTransaction()
                    val keyword = Keyword()
                    keyword.type = 0
                    keyword.keyword = s
                    keyword.flag = Keyword.PRODUCT
                    realm?.insertOrUpdate(keyword)
                    realm?.commitTransaction()
                }
            }
        })

        search_bar.addFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Focus switches between the two lists: history while editing, results otherwise.
                rv_history_search.visibility = if (hasFocus) View.VISIBLE else View.GONE
                rv_result.visibility = if (!hasFocus) View.VISIBLE else View.GONE
                // The delete icon shows only while focused and the text is not empty.
                search_bar.setIvDeleteShow(search_bar.text.isNotEmpty() && hasFocus)
                if (hasFocus)
                    getHistorySearch(search_bar.text)
            }
        })
    }

    private fun initListView() {
        rv_result.layoutManager = LinearLayoutManager(this)
        mResultAdapter = ProductAdapter(null)
        rv_result.adapter = mResultAdapter

        rv_history_search.layoutManager = LinearLayoutManager(this)
        historyAdapter = HistorySearchAdapter(emptyList())
        rv_history_search.adapter = historyAdapter

        historyAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                // A view tagged 1 clears the whole product history, meaning every Keyword with
                // flag PRODUCT, not just the tapped row.
                if (view.tag == 1) {//删除历史
                    realm?.executeTransaction {
                        it.where(Keyword::class.java).equalTo("flag", Keyword.PRODUCT).findAll().deleteAllFromRealm()
                    }
                    historyAdapter?.setNewData(emptyList())
                } else {
                    // The chosen entry becomes the search and loads page 1; unlike a typed search,
                    // it is not stored again.
                    mSearchInfo = historyAdapter?.data?.get(position)?.keyword ?: ""
                    search_bar.setEtText(mSearchInfo)
                    search_bar.clearFocus()
                    rv_history_search.visibility = View.GONE
                    index = 1
                    getProduct()
                }
            }
        })

        mResultAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                // If the item is null, an empty productId is requested and productName is left
                // empty.
                val item = mResultAdapter?.data?.get(position)
                productName = item?.productName ?: ""
                // The dialog is dismissed in both onSuccess and onFail.
                showProgress()
                getProductDetail(item?.productId ?: "", this@ProductSearchActivity, object : RequestCallBack {
                    override fun onFileBody(body: ResponseBody?) {
                        super.onFileBody(body)
                    }

                    override fun onProgress(progress: Int) {
                        super.onProgress(progress)
                    }

                    override fun onSuccess(data: Any?) {
                        super.onSuccess(data)
                        LoadDialogMaker.dismissProgressDialog()
                        (data as List<ProductDetailMode>)[0].run {
                            val intent = Intent(this@ProductSearchActivity, ProductDetailActivity::class.java)
                            this.name = productName
                            this.productId = item?.productId ?: ""
                            intent.putExtra(Extra.MODE, this)
                            startActivity(intent)
                            overridePendingTransition(R.anim.down_to_up, R.anim.down_to_up)
                        }
                    }

                    override fun onFail(msg: String?) {
                        super.onFail(msg)
                        LoadDialogMaker.dismissProgressDialog()
                    }

                    override fun setTotal(total: Int) {
                        super.setTotal(total)
                    }
                })

            }
        })
    }

    private fun initFreshView() {
        smartRefreshLayout.setOnRefreshListener {
            if (mSearchInfo.isEmpty()) {
                ToastUtils.showShort("请输入关键字搜索")
                // The spinner still has to be stopped, even though no request is made.
                smartRefreshLayout.finishRefresh()
                return@setOnRefreshListener
            }
            index = 1
            getProduct()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // Example: with index 2 and totalPage 3, load-more requests page 3; at index 3 it only
            // shows the toast and stops the footer.
            if (index < totalPage) {
                index += 1
                getProduct()
            } else {
                ToastUtils.showShort("没有更多了")
                smartRefreshLayout.finishLoadMore()
            }
        }

    }

    private fun getHistorySearch(str: String) {
        val keyword = Keyword()
        keyword.keyword = str
        keyword.type = 1
        // Both queries keep only PRODUCT keywords; a non-empty filter also keeps just those whose
        // keyword contains str as a substring.
        val results: RealmResults<Keyword>? = if (str.isNotEmpty()) realm?.where(Keyword::class.java)?.equalTo("flag", Keyword.PRODUCT)?.contains("keyword", str)?.findAll() else realm?.where(Keyword::class.java)?.equalTo("flag", Keyword.PRODUCT)?.findAll()
        // copyFromRealm returns unmanaged objects, so adding the placeholder below needs no
        // transaction and is never saved.
        historySearch = realm?.copyFromRealm(results) ?: ArrayList()
        if (str.isEmpty())
            // The placeholder, with type 1 and an empty keyword, is added only to the unfiltered
            // list.
            historySearch?.add(0, keyword)

        historyAdapter?.setNewData(historySearch)
    }

    private fun getProduct() {
        // During a pull or load-more the layout already shows its own indicator, so the dialog is
        // shown only for searches started in other ways.
        if (smartRefreshLayout.state != RefreshState.Loading && smartRefreshLayout.state != RefreshState.Refreshing)
            showProgress()
        val params = HashMap<String, String>()
        params.put(Extra.USERPHONE, currentUser?.phone ?: "")
        params.put(Extra.ACCESSTOKEN, currentUser?.accessToken ?: "")
        params.put(Extra.OFFICEID, currentUser?.officeId.toString())
        params.put(Extra.PAGEINDEX, index.toString())
        params.put(Extra.PAGESIZE, SIZE.toString())
        // The product type name is sent empty, so the search is by product name alone.
        params.put(Extra.PRODUCTTYPENAME, "")
        params.put(Extra.PRODUCTNAME, mSearchInfo)

        request(
                params, this,
                object : RequestCallBack {
                    override fun onFileBody(body: ResponseBody?) {
                        super.onFileBody(body)
                    }

                    override fun onProgress(progress: Int) {
                        super.onProgress(progress)
                    }

                    override fun onSuccess(data: Any?) {
                        super.onSuccess(data)
                        LoadDialogMaker.dismissProgressDialog()
                        val list = data as MutableList<ProductMode>
                        // Page 1 takes the received list itself; later pages are added onto the
                        // existing list.
                        if (index == 1)
                            mProductList = list
                        else
                            mProductList.addAll(list)
                        mResultAdapter?.setNewData(mProductList)

                        // Both finish calls are made because this callback cannot tell whether
                        // refresh or load-more started the request.
                        smartRefreshLayout.finishRefresh()
                        smartRefreshLayout.finishLoadMore()
                    }

                    override fun onFail(msg: String?) {
                        super.onFail(msg)
                        // Only a failed first page clears the results; a failed later page keeps
                        // the pages already shown.
                        if (index == 1)
                            mResultAdapter?.setNewData(emptyList())
                        LoadDialogMaker.dismissProgressDialog()
                        smartRefreshLayout.finishRefresh()
                        smartRefreshLayout.finishLoadMore()
                        if (index > 1)
                            // Rolling index back lets the next load-more retry the same page; for
                            // example, a failed page 3 leaves index at 2.
                            index -= 1
                    }

                    override fun setTotal(total: Int) {
                        // totalPage comes from the total count through ArithUtil.getTotalPage, and
                        // load-more checks it before asking for another page.
                        totalPage = ArithUtil.getTotalPage(total)
                    }
                }
                , Extra.FINDGOODSINFO)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This closes the instance opened in initData after the base class's onDestroy has run.
        realm?.close()
    }
}
