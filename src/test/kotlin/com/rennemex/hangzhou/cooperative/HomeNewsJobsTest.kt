/*
 * Robolectric tests for the home screen's banners, menu grid and top news, the full function menu,
 * the news tabs with favourites, and news search. Each test restarts the test backend, turns on
 * touch mode, signs in with one of two accounts, one of which is refused guarded menus, and drives
 * activities by clicks, scrolls and drags. The menu helper finds a grid cell by its label through
 * reflected view ids. Load failures are simulated with the backend's down flag so retries can be
 * checked.
 */
package com.rennemex.hangzhou.cooperative

import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import backend.Backend
import com.rennemex.hangzhou.cooperative.api.AgreementType
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.ui.WebViewActivity
import com.rennemex.hangzhou.cooperative.ui.funcmenu.FuncMenuActivity
import com.rennemex.hangzhou.cooperative.ui.index.MainActivity
import com.rennemex.hangzhou.cooperative.ui.index.NewsFragment
import com.rennemex.hangzhou.cooperative.ui.news.NewsSearchActivity
import com.rennemex.hangzhou.cooperative.ui.sharecapital.FixedCapitalActivity
import com.rennemex.hangzhou.cooperative.ui.sharecapital.ShareCapitalActivity
import com.rennemex.hangzhou.cooperative.widget.NhSearchBar
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeNewsJobsTest {
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = TestBackend.restart()
        // A phone in use is in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
    }

    /**
     * Builds the activity through its full lifecycle; a null intent gives the default one.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(type, intent).setup().get()

    /** The text of the last toast (utilcode shows it in its own view). */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun rows(list: RecyclerView) = list.adapter!!.itemCount

    /**
     * Each grid row has four slots whose ids end in 0 to 3; the menu view beside the matching
     * label is returned, and a missing label fails the test.
     */
    private fun menu(grid: ViewGroup, name: String): View {
        for (r in 0 until grid.childCount) {
            val row = grid.getChildAt(r) as ViewGroup
            for (i in 0..3) if (row.findViewById<TextView>(resId("name$i")).text == name) return row.findViewById(resId("menu$i"))
        }
        throw AssertionError("no menu $name")
    }

    /**
     * Reflects on the generated id class; an unknown name throws instead of returning 0.
     */
    private fun resId(name: String) = R.id::class.java.getField(name).getInt(null)

    @Test
    fun homeShowsBannersMenusAndTopNewsAndCountsClicks() {
        signIn("13800000001", "123456")
        val main = start(MainActivity::class.java)
        val grid = main.findViewById<LinearLayout>(R.id.ll_func_menus)
        val news = main.findViewById<RecyclerView>(R.id.rv_news)
        val banner = main.findViewById<FrameLayout>(R.id.banner_container)
        // Two grid rows, ten news rows and one banner child must all be present before anything is
        // clicked.
        settle { grid.childCount == 2 && rows(news) == 10 && banner.childCount == 1 }
        val pager = banner.getChildAt(0) as ViewPager
        assertEquals(3, pager.adapter!!.count)
        // line_container holds as many children as the banner has pages.
        assertEquals(3, main.findViewById<LinearLayout>(R.id.line_container).childCount)

        settle { pager.childCount > 0 }
        pager.getChildAt(0).performClick()
        val page = shadowOf(main).nextStartedActivity
        assertEquals(AgreementType.BANNER, page.getSerializableExtra(Extra.ACTION))
        assertEquals(true, page.getStringExtra(Extra.URL)!!.endsWith("page/promo1.html"))
        // The backend must count exactly one click, keyed by "1" and the banner id, once the
        // banner opens.
        settle { backend.clickCount("1", "1") == 1 }

        menu(grid, "更多").performClick()
        assertEquals(FuncMenuActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        menu(grid, "业务通知").performClick()
        assertEquals("业务通知", shadowOf(main).nextStartedActivity.getStringExtra(Extra.TITLE))
        menu(grid, "股金查询").performClick()
        settle { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(ShareCapitalActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        settle { news.findViewHolderForAdapterPosition(1) != null }
        news.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val article = shadowOf(main).nextStartedActivity
        assertEquals(AgreementType.NEWSDETAIL, article.getSerializableExtra(Extra.ACTION))
        val id = article.getStringExtra(Extra.NEWSID)!!
        // An opened article is counted under "2" and its own news id.
        settle { backend.clickCount("2", id) == 1 }
    }

    @Test
    fun guardedMenuRefusedShowsTheMessage() {
        signIn("13800000002", "654321")
        val main = start(MainActivity::class.java)
        val grid = main.findViewById<LinearLayout>(R.id.ll_func_menus)
        settle { grid.childCount == 2 }
        menu(grid, "股金查询").performClick()
        // The refusal message is a toast, and no activity may start.
        settle { toast() == "您没有“股金查询”的权限，请联系管理员" }
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun functionMenuListsEveryMenuAndOpensLocalAndWebMenus() {
        signIn("13800000001", "123456")
        val screen = start(FuncMenuActivity::class.java)
        val grid = screen.findViewById<LinearLayout>(R.id.menu_ll)
        // All menus fill three rows here against two on the home screen.
        settle { grid.childCount == 3 }
        menu(grid, "积分查询").performClick()
        settle { shadowOf(screen).peekNextStartedActivity() != null }
        val local = shadowOf(screen).nextStartedActivity
        assertEquals(FixedCapitalActivity::class.java.name, local.component!!.className)
        menu(grid, "任务中心").performClick()
        val web = shadowOf(screen).nextStartedActivity
        assertEquals(AgreementType.FUNC, web.getSerializableExtra(Extra.ACTION))
        assertEquals(true, web.getStringExtra(Extra.URL)!!.endsWith("page/menu_rwzx.html"))
        val page = start(WebViewActivity::class.java, web)
        // The web page's title bar takes the menu's name from the intent.
        assertEquals("任务中心", page.findViewById<TextView>(R.id.bar_title).text)
        menu(grid, "股金查询").performClick()
        settle { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(ShareCapitalActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        signIn("13800000002", "654321")
        val refused = start(FuncMenuActivity::class.java)
        val menus = refused.findViewById<LinearLayout>(R.id.menu_ll)
        settle { menus.childCount == 3 }
        menu(menus, "股金查询").performClick()
        settle { toast() == "您没有“股金查询”的权限，请联系管理员" }
        assertNull(shadowOf(refused).nextStartedActivity)
    }

    @Test
    fun newsPagesLoadPageByPageAndFavouritesFollowTheArticle() {
        signIn("13800000001", "123456")
        val main = start(MainActivity::class.java)
        main.setCurrentTab(MainActivity.TAB_NEWS)
        // Lets the switch to the news tab finish before its fragments are read.
        settle()
        val pages = main.supportFragmentManager.findFragmentByTag(MainActivity.TAB_NEWS) as NewsFragment
        // Fragment 0 is the recommended list and fragment 1 the favourites; both views must exist
        // once the tab is shown.
        val recommend = pages.fragments[0].view!!
        val favourites = pages.fragments[1].view!!
        val list = recommend.findViewById<RecyclerView>(R.id.rv_content)
        val saved = favourites.findViewById<RecyclerView>(R.id.rv_content)
        val refresh = recommend.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        settle { rows(list) == 20 }
        assertEquals(0, rows(saved))

        failThenLoadMore(list, refresh)
        settle { rows(list) == 25 }
        // Scrolling past the end again must not add rows, so 25 is the full list.
        list.scrollBy(0, 100_000)
        settle()
        assertEquals(25, rows(list))
        list.scrollToPosition(0)
        settle { !list.canScrollVertically(-1) }
        // A downward drag at the top reloads the first page, cutting the list back to 20.
        drag(refresh, 10f, 400f)
        settle { rows(list) == 20 }

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(main).nextStartedActivity
        val article = start(WebViewActivity::class.java, intent)
        val star = article.findViewById<TextView>(R.id.tv_alert)
        assertEquals("收藏该新闻", star.text)
        article.findViewById<View>(R.id.ll_container).performClick()
        // Each press on the container toggles the favourite; the label and the favourites list
        // follow the article's state both ways.
        settle { rows(saved) == 1 }
        assertEquals("已收藏", star.text)
        article.findViewById<View>(R.id.ll_container).performClick()
        settle { rows(saved) == 0 }
        assertEquals("收藏该新闻", star.text)

        val me = getUser()!!
        var done = 0
        // Puts news ids 1 to 21 through the same operation with flag 1 and counts successes, so
        // the favourites list gets more than one page.
        for (id in 1..21) request(hashMapOf(Extra.USERPHONE to me.phone, Extra.ACCESSTOKEN to me.accessToken, Extra.NEWSID to "$id",
                Extra.FLAG to "1"), main, object : RequestCallBack { override fun onSuccess(data: Any?) { done++ } }, Extra.NEWSCOLLECTIONOPERATE)
        settle { done == 21 }
        val savedRefresh = favourites.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        drag(savedRefresh, 10f, 400f)
        settle { rows(saved) == 20 }
        failThenLoadMore(saved, savedRefresh)
        // After refresh shows 20, the retried load-more must add the one remaining entry.
        settle { rows(saved) == 21 }
    }

    /** A load-more while the backend is down fails; pulled up again, it asks for the same page. */
    private fun failThenLoadMore(list: RecyclerView, refresh: SmartRefreshLayout) {
        // Reaching the end by scrolling alone starts a load-more, which fails while the backend is
        // down; once the layout is idle, the upward drag retries it.
        backend.down = true
        list.scrollBy(0, 100_000)
        settle { refresh.state == RefreshState.None }
        backend.down = false
        drag(refresh, 400f, 10f)
    }

    @Test
    fun newsSearchKeepsHistoryAndFindsNothingForAnUnknownWord() {
        signIn("13800000001", "123456")
        val screen = start(NewsSearchActivity::class.java)
        val bar = screen.findViewById<NhSearchBar>(R.id.search_bar)
        val results = screen.findViewById<RecyclerView>(R.id.rv_result)
        val history = screen.findViewById<RecyclerView>(R.id.rv_history_search)
        val field = (bar.getChildAt(0) as ViewGroup).getChildAt(0) as EditText
        fun search(word: String, found: Int) {
            field.requestFocus()
            field.setText(word)
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            // Result rows are one more than the matches because position 0 holds the heading row.
            settle { rows(results) == found + 1 }
        }
        search("", 20)
        failThenLoadMore(results, screen.findViewById(R.id.smartRefreshLayout))
        // Header plus 25 news after the failed and retried load-more.
        settle { rows(results) == 26 }
        search("价格", 3)
        search("无此新闻", 0)
        assertEquals(View.GONE, history.visibility)
        assertEquals("搜索结果", results.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_name).text)

        field.requestFocus()
        field.setText("")
        // Clearing the field brings back the history with three entries from the searches above.
        settle { rows(history) == 3 }
        history.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Clicking the first history row empties the list, and a new screen also shows none, so
        // the clearing is stored.
        settle { rows(history) == 0 }
        val again = start(NewsSearchActivity::class.java)
        assertEquals(0, rows(again.findViewById(R.id.rv_history_search)))
    }
}
