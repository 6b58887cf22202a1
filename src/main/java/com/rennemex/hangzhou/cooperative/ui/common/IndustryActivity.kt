/*
 * Shows a three-level industry category picker built from one flat list of IndustryMode entries,
 * where each level is found by matching an entry's parentIds path string. getData stores the
 * response in mList and calls bigCategory, which turns the top-level entries into tab titles and
 * selects the first. doSecondCategory then fills the left list with that tab's children and passes
 * the first child to doThirdCategory, which fills the right list. Tapping a tab or a left item
 * reruns this cascade from that level using the cached mList. An INDUSTRYMODE event is rewritten
 * with the chosen entry and a joined name path, reposted, and the screen closes.
 */
package com.rennemex.hangzhou.cooperative.ui.common

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.IndustryContentAdapter
import com.rennemex.hangzhou.cooperative.adapter.IndustryLeftAdapter
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.IndustryMode
import com.rennemex.hangzhou.cooperative.mode.TitleMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.request
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker
import com.rennemex.hangzhou.cooperative.widget.ViewPagerTitleContainer
import kotlinx.android.synthetic.main.activity_industry.*
import org.greenrobot.eventbus.EventBus

/**
 * 页面名称：行业信息选择
 */
class IndustryActivity : BaseActivity() {

    /**
     * Set only in getData's success callback; every later step casts it to List<IndustryMode>, so
     * selections and events rely on the data having loaded.
     */
    var mList: Any? = null
    /**
     * The initial value is replaced by the first entry's parentIds once data arrives, and it is
     * then the prefix for every lower level's path.
     */
    var bigCategory: String = "0,2,26,"
    /**
     * The path shared by the left list's entries: bigCategory plus the selected top-level id and a
     * comma, e.g. "0,2," and id "7" give "0,2,7,".
     */
    var secondCategoryIds: String = ""
    var thirdCategoryIds: String = ""
    /**
     * These names track the current tab and left-item selections; rebuilding a level resets them
     * to its first entry, and handleEvent joins them into the result string.
     */
    var bigName = ""
    var secondName = ""
    var thirdName = ""

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setFullBarStyle("行业信息")
        initView()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_industry
    }

    override fun usEvent(): Boolean {
        return true
    }

    private fun initView() {
        viewpager_title.setListener(object : ViewPagerTitleContainer.OnTitleClickListener {
            override fun onTitleClick(position: Int, name: String, id: String) {
                bigName=name
                // Rebuilds both lists for the tapped tab from cached data without another request.
                doSecondCategory(mList, id)
            }
        })
        initLeftListView()
        initRightListView()
        // The adapters are created before loading because the success callback's cascade fills
        // them.
        getData()
    }

    var mLeftAdapter: IndustryLeftAdapter? = null

    private fun initLeftListView() {
        rv_left.layoutManager = LinearLayoutManager(this)
        mLeftAdapter = IndustryLeftAdapter(null)
        rv_left.adapter = mLeftAdapter
        mLeftAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                // secondCategoryIds still holds the current tab's path, so this item's children
                // are found under that path plus its id.
                val secondId = mLeftAdapter?.data?.get(position)?.id ?: ""
                secondName=mLeftAdapter?.data?.get(position)?.name ?: ""
                doThirdCategory(mList, secondCategoryIds, secondId)
            }
        })
    }

    var mRightTopAdapter: IndustryContentAdapter? = null

    private fun initRightListView() {
        rv_content.layoutManager = LinearLayoutManager(this)
        mRightTopAdapter = IndustryContentAdapter(null, null)
        rv_content.adapter = mRightTopAdapter
    }

    private fun getData() {
        // The dialog is dismissed on both success and failure; on failure nothing is loaded and
        // both lists stay empty.
        LoadDialogMaker.showProgressDialog(this, "加载中...")
        val params = HashMap<String, String>()
        params[Extra.USERPHONE] = currentUser?.phone ?: ""
        params[Extra.ACCESSTOKEN] = currentUser?.accessToken ?: ""
        params[Extra.PHONESN] = Extra.sn
        params[Extra.TYPEFLAG] = "1"
        request(params, this, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                LoadDialogMaker.dismissProgressDialog()
                mList = data
                bigCategory(mList)
            }

            override fun onFail(msg: String?) {
                LoadDialogMaker.dismissProgressDialog()
            }
        }, Extra.GETINDUSTRYTYPE)
    }

    //大类别
    private fun bigCategory(data: Any?) {
        @Suppress("UNCHECKED_CAST")
        val list = data as List<IndustryMode>
        val titleList = ArrayList<TitleMode>()

        // The top level is taken as every entry sharing the first entry's parentIds, so the
        // response must be non-empty and must list a top-level entry first.
        bigCategory = list[0].parentIds
        val bigCategoryList = list.filter {
            it.parentIds == bigCategory
        }

        // The first top-level entry is the initial selection: its id feeds doSecondCategory, its
        // name goes into bigName, and titleList[0] is marked selected to match.
        var categoryId = ""
        bigCategoryList.forEachIndexed { index, entry ->
            if (index == 0) {
                categoryId = entry.id
                bigName = entry.name
            }
            titleList.add(TitleMode(entry.name, false, entry.id))
        }
        titleList[0].select = true
        viewpager_title.setTitles(titleList)
        doSecondCategory(data, categoryId)
    }

    /**
     * 第二级别列表
     */
    private fun doSecondCategory(data: Any?, categoryId: String) {
        secondCategoryIds = bigCategory + categoryId + ","
        @Suppress("UNCHECKED_CAST")
        val list = data as List<IndustryMode>
        val list2 = ArrayList<IndustryMode>()
        val leftList = list.filter { it.parentIds == secondCategoryIds }
        var firstChildId = ""
        leftList.forEachIndexed { index, entry ->
            entry.isSelect = index == 0
            if (index == 0) {
                firstChildId = entry.id
                secondName = entry.name
            }
            list2.add(entry)
        }
        mLeftAdapter?.setNewData(list2)
        // If leftList is empty, firstChildId stays "" and secondName keeps its earlier value.
        doThirdCategory(data, secondCategoryIds, firstChildId)
    }

    /**
     * 第三级别列表
     */
    private fun doThirdCategory(data: Any?, category: String, categoryId: String) {
        // Child paths append the parent id and a comma: "0,2,26," with id "30" gives "0,2,26,30,".
        // An empty categoryId gives "0,2,26,,", which no entry matches, so the right list
        // becomes empty.
        val thirdCategory = category + categoryId + ","
        @Suppress("UNCHECKED_CAST")
        val list = data as List<IndustryMode>
        val list2 = ArrayList<IndustryMode>()
        val rightList = list.filter { it.parentIds == thirdCategory }
        rightList.forEach { entry ->
            list2.add(entry)
        }
        // The adapter gets a mutable copy of the whole flat list alongside the filtered entries it
        // shows.
        mRightTopAdapter?.allList = list.toMutableList()
        mRightTopAdapter?.setNewData(list2)
    }

    /**
     * 处理事件
     */
    override fun handleEvent(event: BaseEventMode) {
        when (event.vtag) {
            BaseEventMode.INDUSTRYMODE -> {
                // The third-level name comes from the entry whose id equals the chosen entry's
                // parentId, or "" if there is none.
                val industry = event.ob as IndustryMode
                @Suppress("UNCHECKED_CAST")
                val threeName = (mList as List<IndustryMode>).firstOrNull {
                    industry.parentId == it.id
                }?.name ?: ""
                // The event is retagged before reposting so that, if it reaches this handler
                // again, the when does not match it. The payload joins the names, e.g. "A;B;C".
                event.vtag = BaseEventMode.MODE
                event.ob = HashMap<String, Any>().apply {
                    this[Extra.STRING] = "$bigName;$secondName;$threeName"
                    this[Extra.MODE] = industry
                }
                EventBus.getDefault().post(event)
                defaultFinishActivity()
            }
        }
    }

}
