/*
 * Builds the home screen from three server requests: an auto-turning promotion banner with dot
 * indicators, a grid of function menu entries, and the first page of news. initData wires the
 * views and then passes callbacks to the shared request helper. The banner callbacks replace
 * images and rebuild the dots before the pager, because page selection indexes into the dots.
 * Pull-to-refresh reloads the banner and news but not the menu. Banner and news clicks report a
 * click-rate record and then open WebViewActivity.
 */
package com.rennemex.hangzhou.cooperative.ui.index

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.obreto.rennemex.cooperation.base.BaseFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.rennemex.hangzhou.cooperative.BuildConfig
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.NewsAdapter
import com.rennemex.hangzhou.cooperative.api.AgreementType
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.getUser
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.FuncMenu
import com.rennemex.hangzhou.cooperative.mode.NewsMode
import com.rennemex.hangzhou.cooperative.mode.PromotionMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.request
import com.rennemex.hangzhou.cooperative.salesAuthCheck
import com.rennemex.hangzhou.cooperative.ui.WebViewActivity
import com.rennemex.hangzhou.cooperative.ui.funcmenu.FuncMenuActivity
import com.rennemex.hangzhou.cooperative.ui.sharecapital.FixedCapitalActivity
import com.rennemex.hangzhou.cooperative.ui.sharecapital.ShareCapitalActivity
import com.rennemex.hangzhou.cooperative.widget.GlideRoundTransform
import com.rennemex.hangzhou.cooperative.widget.IconView
import com.rennemex.hangzhou.cooperative.widget.ZoomOutPageTransformer
import com.wenld.wenldbanner.AutoTurnViewPager
import com.wenld.wenldbanner.helper.Holder
import com.wenld.wenldbanner.helper.ViewHolder

import java.util.HashMap

class HomeFragment : BaseFragment() {
    /**
     * Created in initNewsList and filled by getNews; it stays null until initNewsList runs, and
     * getNews only touches it through safe calls.
     */
    var mAdapter: NewsAdapter? = null
    override fun getLayoutId(): Int = R.layout.fragment_home
    override fun getOptionsMenuId(): Int = 0
    override fun useEvent(): Boolean =true
    /**
     * Banner data read by both initDots and initViewPager, so the dot count always equals the page
     * count; getBanner replaces the whole list instead of adding to it.
     */
    var images =  mutableListOf<PromotionMode>()
    var imageViews = mutableListOf<ImageView>()
    /**
     * Read once when the fragment is constructed; officeId is taken from here, while several
     * requests take phone and token from MainActivity.mUser.
     */
    val user= getUser()

    /**
     * The news list must be set up before getNews, otherwise the news callback finds mAdapter null
     * and the data is silently dropped.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initView()
        initFuncMenuList()
        initNewsList()
        initRefresh()
        getBanner()
        getNews()
    }


    /**
     * Binds each PromotionMode to one banner page; getViewType always returns 0, so every page
     * shares the item_banner layout.
     */
    inner class MyHolder : Holder<PromotionMode> {
        override fun getViewType(position: Int): Int {
          return 0
        }

        override fun createView(context: Context?, parent: ViewGroup?, position: Int, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_banner,null)
            return ViewHolder(context,view)
        }

        override fun UpdateUI(context: Context?, holder: ViewHolder?, position: Int, mode: PromotionMode) {
            // Shows the default_banner placeholder until the image loads, then applies
            // GlideRoundTransform to the loaded image.
            Glide.with(context).load(mode.fileUrl).apply(RequestOptions()
                    .placeholder(R.mipmap.default_banner)
                    .transform(GlideRoundTransform(context)))
                    .into(holder?.getView<ImageView>(R.id.imageView))

            // Clicking a banner logs the promotion first; a null or empty promotionUrl ends the
            // handler, so nothing is reported and nothing is opened.
            holder?.convertView?.setOnClickListener {
                LogUtils.d(mode.toString())
                if (mode.promotionUrl.isNullOrEmpty()){
                    return@setOnClickListener
                }
                // Type "1" tags a banner click on the server; news clicks use "2".
                clickRate(mode.promId,"1")
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra(Extra.ACTION, AgreementType.BANNER)
                intent.putExtra(Extra.URL, mode.promotionUrl)
                (activity as BaseActivity).startActivity(intent)
            }
        }


    }


    private fun initView() {
        // Load-more is off, so the layout only offers pull-to-refresh.
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)

        // Switches tabs on the host; the cast requires the host to be MainActivity and throws
        // otherwise.
        view!!.findViewById<IconView>(R.id.news_more).setOnClickListener {
            (activity as MainActivity).setCurrentTab(MainActivity.TAB_NEWS)
        }


    }

    private fun initViewPager(){

        // getBanner always leaves at least one entry in images, so this return is not reached from
        // that path.
        if (images.isEmpty()){
            return
        }

        // Removes the previous pager so a refresh does not stack a second banner inside the
        // container.
        if (view!!.findViewById<FrameLayout>(R.id.banner_container).childCount>0){
            view!!.findViewById<FrameLayout>(R.id.banner_container).removeAllViews()
        }

        val autoTurnViewPager = AutoTurnViewPager<PromotionMode>(activity )
        view!!.findViewById<FrameLayout>(R.id.banner_container).addView(autoTurnViewPager)

        /** --------- 设置adapter  ---------- **/
        autoTurnViewPager
                .setPageTransformer(ZoomOutPageTransformer())// 设置动画
                .setPages(MyHolder())   // 添加Holder
                .setmDatas(images) // 设置数据源
                .setCanTurn(true)      // 设置是否可以自动滑动
                .setAutoTurnTime(5000)    // 设置自动滑动的间隔
                .setScrollDuration(2000)  // 设置viewpager滚动一页的时间 自定义

        // A negative margin makes neighbouring pages overlap by 18 px, and with clipChildren false
        // they are drawn past the pager's bounds.
        autoTurnViewPager.pageMargin = -18

        autoTurnViewPager.clipChildren = false
        autoTurnViewPager.adapter.notifyDataSetChanged(true)
        // Scrolls the page back to the top after each rebuild, so a refresh also returns the user
        // to the banner.
        view!!.findViewById<NestedScrollView>(R.id.scrollView).smoothScrollTo(0,0)

        autoTurnViewPager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // position is used directly as a dot index. initDots adds exactly one dot per image, so
            // position must stay below images.size.
            override fun onPageSelected(position: Int) {
                // Clears every dot and then enables only the selected one; for example, with three
                // images, selecting page 2 leaves dots 0 and 1 disabled and dot 2 enabled.
                for (i in  0 until view!!.findViewById<LinearLayout>(R.id.line_container).childCount){
                    val child = view!!.findViewById<LinearLayout>(R.id.line_container).getChildAt(i)
                    child.isEnabled = false
                }
                val childAt = (view!!.findViewById<LinearLayout>(R.id.line_container)).getChildAt(position)
                childAt.isEnabled = true
            }

        })

    }

    /**
     * Clears the banner list and the dots, then requests the banner and the news again. The
     * function menu is not requested again, so its rows stay as first built.
     */
    private fun initRefresh(){
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            images.clear()
            imageViews.clear()
            view!!.findViewById<LinearLayout>(R.id.line_container).removeAllViews()
            getBanner()
            getNews()
        }
    }


    /**
     * Adds one dot per image, each with a 2 dp left margin, then enables the first dot to match
     * the pager's starting page. getChildAt(0) needs at least one image, which getBanner ensures.
     */
    private fun initDots(){
        view!!.findViewById<LinearLayout>(R.id.line_container).removeAllViews()

        for (image in images){
            val dot_iv = ImageView(context)
            dot_iv.isEnabled = false
            dot_iv.setImageResource(R.drawable.dot)
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.leftMargin = ConvertUtils.dp2px(2f)
            dot_iv.layoutParams = lp
            view!!.findViewById<LinearLayout>(R.id.line_container).addView(dot_iv)
        }
        val childAt = (view!!.findViewById<LinearLayout>(R.id.line_container)).getChildAt(0)
        childAt.isEnabled = true
    }




    /**
     * 初始化新闻列表
     */
    private fun initNewsList(){
        // Vertical news list.
        view!!.findViewById<RecyclerView>(R.id.rv_news).layoutManager = LinearLayoutManager(context)
        mAdapter =  NewsAdapter(null,1)
        view!!.findViewById<RecyclerView>(R.id.rv_news).adapter = mAdapter
        // A click reports a type "2" click for the item's newsId, then opens the news page in
        // WebViewActivity with its URL and id.
        mAdapter?.setListener(object : OnItemClickListener{

            override fun onItemClick(position: Int, view: View) {
                // The item is taken from the adapter's current data at the clicked position; it is
                // null only when the adapter or its data is null.
                val mode = mAdapter?.data?.get(position)
                mode?.run {
                    clickRate(newsId,"2")
                }
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra(Extra.ACTION, AgreementType.NEWSDETAIL)
                intent.putExtra(Extra.URL, mode?.newsUrl)
                intent.putExtra(Extra.NEWSID, mode?.newsId)
                // FLAG_1 is passed only when the item's newsCollectionFlag equals 1; any other
                // value, or a null item, gives FLAG_2.
                intent.putExtra(Extra.FLAG,
                        if (mode!=null && mode.newsCollectionFlag==1){
                            Extra.FLAG_1
                        }else{ Extra.FLAG_2})
                (activity as BaseActivity).startActivity(intent)
            }
        })
    }



    /**
     * 初始化功能菜单列表
     */
    private fun initFuncMenuList(){
        val map = HashMap<String, String>()
        // Phone and token come from the host MainActivity's user, with an empty string when either
        // is null.
        map[Extra.USERPHONE] = (activity as MainActivity).mUser?.phone?:""
        map[Extra.ACCESSTOKEN] = (activity as MainActivity).mUser?.accessToken?:""
        // If user is null, Kotlin's toString on null gives the text "null" for this field.
        map[Extra.OFFICEID] = user?.officeId.toString()
        map[Extra.APPTYPE] = BuildConfig.appType
        request(map, activity as BaseActivity, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                // With null data no rows are built.
                data?:return
                val menuList = data as List<FuncMenu>
                // Entries are laid out four to a row. Each index divisible by 4 inflates a new
                // func_menu_row, and the current entry fills cell index % 4 of the last row.
                for ((index, funcMenu) in menuList.withIndex()) {

                    // With more than eight entries, the eighth slot (index 7, second row, fourth
                    // cell) becomes a "更多" cell that opens FuncMenuActivity, and the loop stops.
                    // For example, ten entries show items 0–6 plus "更多". Exactly eight entries
                    // fill both rows with no "更多" cell.
                    if (menuList.size > 8 && index == 7){
                        val linearLayout = view!!
                                .findViewById<LinearLayout>(R.id.ll_func_menus)
                                .getChildAt(view!!.findViewById<LinearLayout>(R.id.ll_func_menus).childCount-1)as ViewGroup
                        linearLayout.findViewById<View>(R.id.menu3).visibility = View.VISIBLE
                        linearLayout.findViewById<TextView>(R.id.name3).text = "更多"
                        linearLayout.findViewById<ImageView>(R.id.icon3).setImageResource(R.drawable.menu_more)
                        linearLayout.findViewById<View>(R.id.menu3).setOnClickListener {
                            startActivity(Intent(activity, FuncMenuActivity::class.java))
                        }
                        break
                    }
                    // For example, index 5 gives 1, so the entry fills cell menu1 of the second
                    // row.
                    val linearLayoutPosition = index % 4

                    if (linearLayoutPosition == 0){
                        val linearLayout = LayoutInflater.from(activity).inflate(R.layout.func_menu_row, null)
                        view!!.findViewById<LinearLayout>(R.id.ll_func_menus).addView(linearLayout)
                    }

                    // Rows are only appended, so the last child is always the row that owns the
                    // current index.
                    val linearLayout = view!!
                            .findViewById<LinearLayout>(R.id.ll_func_menus)
                            .getChildAt(view!!.findViewById<LinearLayout>(R.id.ll_func_menus).childCount-1)as ViewGroup
                    when(linearLayoutPosition){
                        0 -> {
                            linearLayout.findViewById<View>(R.id.menu0).visibility = View.VISIBLE
                            linearLayout.findViewById<TextView>(R.id.name0).text = funcMenu.name
                            linearLayout.findViewById<ImageView>(R.id.icon0).setImageResource(getFuncTaskIcon(funcMenu.icon))
                            linearLayout.findViewById<View>(R.id.menu0).setOnClickListener {
                                // url_type "1" opens a native screen chosen by the icon key; any
                                // other value opens the menu URL in WebViewActivity with the entry
                                // name as its title.
                                if (funcMenu.url_type == "1"){
                                    startMenuLocal(activity, funcMenu.icon)
                                }else{
                                    val intent = Intent(activity, WebViewActivity::class.java)
                                    intent.putExtra(Extra.ACTION, AgreementType.FUNC)
                                    intent.putExtra(Extra.URL, funcMenu.url)
                                    intent.putExtra(Extra.TITLE, funcMenu.name)
                                    startActivity(intent)
                                }
                            }
                        }
                        1 -> {
                            linearLayout.findViewById<View>(R.id.menu1).visibility = View.VISIBLE
                            linearLayout.findViewById<TextView>(R.id.name1).text = funcMenu.name
                            linearLayout.findViewById<ImageView>(R.id.icon1).setImageResource(getFuncTaskIcon(funcMenu.icon))
                            linearLayout.findViewById<View>(R.id.menu1).setOnClickListener {
                                // Same binding as cell 0, applied to the second cell.
                                if (funcMenu.url_type == "1"){
                                    startMenuLocal(activity, funcMenu.icon)
                                }else{
                                    val intent = Intent(activity, WebViewActivity::class.java)
                                    intent.putExtra(Extra.ACTION, AgreementType.FUNC)
                                    intent.putExtra(Extra.URL, funcMenu.url)
                                    intent.putExtra(Extra.TITLE, funcMenu.name)
                                    startActivity(intent)
                                }
                            }
                        }
                        2 -> {
                            linearLayout.findViewById<View>(R.id.menu2).visibility = View.VISIBLE
                            linearLayout.findViewById<TextView>(R.id.name2).text = funcMenu.name
                            linearLayout.findViewById<ImageView>(R.id.icon2).setImageResource(getFuncTaskIcon(funcMenu.icon))
                            linearLayout.findViewById<View>(R.id.menu2).setOnClickListener {
                                // Same binding as cell 0, applied to the third cell.
                                if (funcMenu.url_type == "1"){
                                    startMenuLocal(activity, funcMenu.icon)
                                }else{
                                    val intent = Intent(activity, WebViewActivity::class.java)
                                    intent.putExtra(Extra.ACTION, AgreementType.FUNC)
                                    intent.putExtra(Extra.URL, funcMenu.url)
                                    intent.putExtra(Extra.TITLE, funcMenu.name)
                                    startActivity(intent)
                                }
                            }
                        }
                        3 -> {
                            linearLayout.findViewById<View>(R.id.menu3).visibility = View.VISIBLE
                            linearLayout.findViewById<TextView>(R.id.name3).text = funcMenu.name
                            linearLayout.findViewById<ImageView>(R.id.icon3).setImageResource(getFuncTaskIcon(funcMenu.icon))
                            linearLayout.findViewById<View>(R.id.menu3).setOnClickListener {
                                // Same binding as cell 0, applied to the fourth cell.
                                if (funcMenu.url_type == "1"){
                                    startMenuLocal(activity, funcMenu.icon)
                                }else{
                                    val intent = Intent(activity, WebViewActivity::class.java)
                                    intent.putExtra(Extra.ACTION, AgreementType.FUNC)
                                    intent.putExtra(Extra.URL, funcMenu.url)
                                    intent.putExtra(Extra.TITLE, funcMenu.name)
                                    startActivity(intent)
                                }
                            }
                        }
                    }
                }
            }

            override fun onFail(msg: String?) {
                super.onFail(msg)
            }
        },Extra.GETFUNCMENULIST)

    }


    /**
     * Maps a server icon key to a local drawable; a null or unknown key falls back to menu_nzpg.
     */
    private fun getFuncTaskIcon(name:String?):Int{
        return when(name){
            "npgq" -> R.drawable.menu_npgq
            "sygj" ->  R.drawable.menu_sygj
            "ylsc" ->  R.drawable.menu_ylsc
            "jyfw" ->  R.drawable.menu_jyfw
            "nzpg" ->  R.drawable.menu_nzpg
            "ywtz" ->  R.drawable.menu_ywtz
            "nhjr" ->  R.drawable.menu_nhjr
            "gjcx" ->  R.drawable.menu_gjcx
            "jfcx" ->  R.drawable.menu_jf
            "hzj"  ->  R.drawable.menu_hzj
            "rwzx" ->  R.drawable.menu_rwzx
            "gdgj" ->  R.drawable.menu_gdgj
            "yh"   ->  R.drawable.menu_yh
            "syhz" ->  R.drawable.menu_syhz
            "ywsc" ->  R.drawable.menu_ywsc
            else -> R.drawable.menu_nzpg
        }
    }

    /**
     * Handles native menu targets by icon key. "gjcx", "jfcx" and "hzj" first run salesAuthCheck,
     * then either open their screen or toast the failure message. "nhjr" only shows a
     * not-yet-available toast, and any other key does nothing.
     */
    private fun startMenuLocal(activity: Activity?, name: String?) {
        when (name) {
            "gjcx" ->  salesAuthCheck(getUser(), "股金查询", activity as BaseActivity, object : RequestCallBack {
                override fun onSuccess(data: Any?) {
                    val intent = Intent(activity, ShareCapitalActivity::class.java)
                    activity.startActivity(intent)
                }

                override fun onFail(msg: String?) {
                    ToastUtils.showShort(msg)
                }
            })
            "jfcx" ->  salesAuthCheck(getUser(), "积分查询", activity as BaseActivity, object : RequestCallBack {
                override fun onSuccess(data: Any?) {
                    // Opens FixedCapitalActivity with FLAG_5 here; the "hzj" branch below uses
                    // FLAG_4.
                    FixedCapitalActivity.launcher(activity, FixedCapitalActivity.FLAG_5)
                }

                override fun onFail(msg: String?) {
                    ToastUtils.showShort(msg)
                }
            })
            "hzj"  ->  salesAuthCheck(getUser(), "社员互助", activity as BaseActivity, object : RequestCallBack {
                override fun onSuccess(data: Any?) {
                    FixedCapitalActivity.launcher(activity, FixedCapitalActivity.FLAG_4)
                }

                override fun onFail(msg: String?) {
                    ToastUtils.showShort(msg)
                }
            })
            "nhjr" ->  ToastUtils.showShort("此功能暂未开放")

        }
    }


    /**
     * Both callbacks call finishRefresh, so the pull-to-refresh spinner stops whether the banner
     * request succeeds or fails.
     */
    private fun getBanner(){
        val map = HashMap<String, String>()
        map[Extra.USERPHONE] = user?.phone?:""
        map[Extra.ACCESSTOKEN] = user?.accessToken?:""
        map[Extra.OFFICEID] = user?.officeId.toString()
        request(map, activity as BaseActivity, object :RequestCallBack{
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                // Null data becomes an empty list, which the next check turns into a single
                // placeholder page.
                images = (data as MutableList<PromotionMode>?) ?: mutableListOf()
                if (images.size==0){
                    images.add(PromotionMode("","",""))
                }
                // Dots are built before the pager so the page listener always finds one dot per
                // page.
                initDots()
                initViewPager()
            }

            override fun onFail(msg: String?) {
                super.onFail(msg)
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                // A failed request also shows one placeholder page, so the banner area is never
                // empty.
                images = mutableListOf(PromotionMode("","",""))
                initDots()
                initViewPager()
            }
        },Extra.GETPROMOTIONINFO)
    }

    /**
     * 比率统计
     */
    private fun clickRate(clickId: String?, type: String) {
        // Sends the click statistic with the user's phone, token, office, app type, click type and
        // id; a null id is sent as an empty string.
        val map = HashMap<String, String>()
        map[Extra.USERPHONE] = (activity as MainActivity).mUser?.phone?:""
        map[Extra.ACCESSTOKEN] = (activity as MainActivity).mUser?.accessToken?:""
        map[Extra.OFFICEID] =user?.officeId.toString()
        map[Extra.APPTYPE] = BuildConfig.appType
        map[Extra.CLICKRATETYPE] = type
        map[Extra.CLICKID] = clickId?:""
        // Both callbacks are empty, so the result of the report has no effect on the screen.
        request(map, activity as MainActivity, object : RequestCallBack {
            override fun onSuccess(data: Any?) {

            }

            override fun onFail(msg: String?) {
            }
        },Extra.CLICKRATE)
    }


    /**
     * Requests page 0 with 10 items, no search text and flag "1". The news callbacks do not call
     * finishRefresh, so ending a refresh depends on the banner request.
     */
    private fun getNews(){
        val map = HashMap<String, String>()
        map[Extra.USERPHONE] = (activity as MainActivity).mUser?.phone?:""
        map[Extra.ACCESSTOKEN] = (activity as MainActivity).mUser?.accessToken?:""
        map[Extra.PAGEINDEX] = "0"
        map[Extra.PAGESIZE] = "10"
        map[Extra.SEARCHINFO] = ""
        map[Extra.FLAG] = "1"
        map[Extra.OFFICEID] = user?.officeId.toString()
        request(map,activity as BaseActivity, object :RequestCallBack{
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)

                // Replaces the adapter's whole list; null data clears it.
                mAdapter?.setNewData((data as List<NewsMode>?) ?: emptyList())
            }
            override fun onFail(msg: String?) {
                super.onFail(msg)
            }
        },Extra.GETNEWSINFOLIST)

    }


    /**
     * A REFRESH_NEWS event reloads only the news list; other tags get only the base class
     * handling.
     */
    override fun handEvent(event: BaseEventMode) {
        super.handEvent(event)
        when(event.tag){
            BaseEventMode.REFRESH_NEWS -> getNews()
        }
    }

}
