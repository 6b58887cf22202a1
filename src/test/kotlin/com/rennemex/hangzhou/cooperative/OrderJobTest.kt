/*
 * Robolectric tests that drive the app's order screens from start to finish against the local test
 * backend, clicking and typing as a user would. Some tests then read the backend back through the
 * app's own request() to check what it stored. setUp gives each test a restarted backend and a
 * fresh login. After each action the helpers poll the main looper with waitUntil or settle until
 * the answer shows on screen. started() and next() take each intent a screen starts and open the
 * screen it names, so the calls follow the screens in order, and some tests open a later screen
 * directly with its intent. One test checks DecimalUtil's arithmetic on its own.
 */
package com.rennemex.hangzhou.cooperative

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.MemberCardMode
import com.rennemex.hangzhou.cooperative.mode.PutProduct
import com.rennemex.hangzhou.cooperative.mode.SaleRecordMode
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.dialog.BottomDialog
import com.rennemex.hangzhou.cooperative.ui.create.order.CommitOrderActivity
import com.rennemex.hangzhou.cooperative.ui.create.order.EditorProductActivity
import com.rennemex.hangzhou.cooperative.ui.create.order.HistoryPutActivity
import com.rennemex.hangzhou.cooperative.ui.create.order.MemberCardActivity
import com.rennemex.hangzhou.cooperative.ui.create.order.ProductActivity
import com.rennemex.hangzhou.cooperative.ui.create.order.ProductDetailActivity
import com.rennemex.hangzhou.cooperative.ui.create.order.ProductSearchActivity
import com.rennemex.hangzhou.cooperative.ui.create.order.SettlementActivity
import com.rennemex.hangzhou.cooperative.ui.index.MainActivity
import com.rennemex.hangzhou.cooperative.util.DecimalUtil
import com.rennemex.hangzhou.cooperative.widget.AddOrSubContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OrderJobTest {

    @Before
    fun setUp() {
        // Restart comes first because the restarted backend has none of the earlier test's logins,
        // so signIn must follow it, and every session() map relies on the user it stores.
        TestBackend.restart()
        signIn()
        SPUtils.getInstance().put(Extra.VIP_FLAG, Extra.VIP)
    }

    /** One backend call through the app's request(), for looking at what the screens left on the backend. */
    private fun call(activity: BaseActivity, map: HashMap<String, String>, action: String): List<*> {
        // Both callbacks only record their result, and waitUntil pumps the main looper until one
        // has run. A failure fails the test through assertNull with its message. A success whose
        // data is not a list throws at the cast.
        var result: List<*>? = null
        var failure: String? = null
        request(map, activity, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                result = data as List<*>
            }

            override fun onFail(msg: String?) {
                failure = msg ?: "failed"
            }
        }, action)
        waitUntil { result != null || failure != null }
        assertNull(failure)
        return result!!
    }

    /**
     * getUser()!! throws when no user is stored, so this works only after signIn. The extra pairs
     * come last, so a pair with the same key as one of the three replaces it.
     */
    private fun session(vararg extra: Pair<String, String>) = hashMapOf(
            Extra.USERPHONE to "13800000001",
            Extra.ACCESSTOKEN to getUser()!!.accessToken,
            Extra.OFFICEID to getUser()!!.officeId.toString(), *extra)

    private fun settlement(memberId: String, name: String, phone: String, amount: String, lines: List<PutProduct>): SettlementActivity {
        // Opens the pay screen directly, with the amount, the member and the lines in the intent,
        // skipping every screen before it.
        val intent = Intent(RuntimeEnvironment.application, SettlementActivity::class.java)
                .putExtra(Extra.AMOUNT, amount).putExtra(Extra.IDNUMBER, memberId)
                .putExtra(Extra.NAME, name).putExtra(Extra.PHONE, phone)
                .putParcelableArrayListExtra(Extra.MODE, ArrayList(lines))
        val activity = Robolectric.buildActivity(SettlementActivity::class.java, intent).setup().get()
        // The card number is filled in only after setup, once an answer arrives, so the wait keeps
        // a test from committing before a card is on screen.
        waitUntil { activity.findViewById<TextView>(R.id.tv_card_number).text.isNotEmpty() }
        return activity
    }

    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    private fun started(activity: Activity): Intent {
        // peek leaves the intent queued while waiting; nextStartedActivity then takes it off, so a
        // later call sees only activities started after this one.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /** The screen the activity started, built from the intent it started it with. */
    private inline fun <reified T : Activity> next(from: Activity): T {
        val intent = started(from)
        // Fails at once if another screen than T was started. Building from the same intent gives
        // T the extras it was started with.
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** The item at position of a list, laid out as it is on screen. */
    private fun RecyclerView.item(position: Int): View {
        // Without a measure and layout pass no view holder is bound, so the lookup gives null and
        // !! throws. The same happens for a position that lies beyond the fixed 480 by 800 area.
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 800)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Types a quantity into the counter's number field, as a user does. */
    private fun AddOrSubContainer.type(quantity: String) = (getChildAt(1) as EditText).setText(quantity)

    private fun RecyclerView.click(position: Int, id: Int) = item(position).findViewById<View>(id).performClick()

    /** Opens a product of the shown category and adds it to the cart with the given choice and quantity. */
    private fun addToCart(products: ProductActivity, name: String, choice: (ProductDetailActivity) -> Unit, quantity: String, price: String) {
        // indexOfFirst gives -1 when no shown product has the name, and item(-1) then fails on a
        // null holder.
        products.view<RecyclerView>(R.id.rv_content).click(products.mProductAdapter!!.data.indexOfFirst { it.productName == name }, R.id.iv_add)
        val detail = next<ProductDetailActivity>(products)
        choice(detail)
        detail.view<AddOrSubContainer>(R.id.et_quantity).type(quantity)
        // tv_price shows quantity times unit price, so this checks the chosen spec and the typed
        // quantity together.
        assertEquals(price, detail.view<TextView>(R.id.tv_price).text.toString())
        detail.view<View>(R.id.tv_commit).performClick()
        // Committing must close the detail screen. The cart totals are then read on the products
        // screen the caller still holds.
        assertTrue(detail.isFinishing)
    }

    /**
     * A new list for each test, since JUnit makes a new instance for every test method. It fills
     * only while the cart test has this object registered.
     */
    private val quantityEvents = mutableListOf<Any?>()

    @Subscribe
    fun onEvent(event: BaseEventMode) {
        // Only ADD_SUB events count, and it is the event's ob payload that is kept.
        if (event.tag == BaseEventMode.ADD_SUB) quantityEvents.add(event.ob)
    }

    @Test
    fun memberOrderFromTwoCategoriesHeldEditedAndPaidByCard() {
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)
                .putExtra(Extra.STRING, MainActivity.TAB_QUERY)).setup().get()
        waitUntil { shadowOf(app).boundServiceConnections.isNotEmpty() }
        val tab = main.supportFragmentManager.findFragmentByTag(MainActivity.TAB_QUERY)!!.view!!
        tab.findViewById<View>(R.id.fl_member).performClick()

        // Categories, then products of 化肥 and of 农药 into the cart.
        var products = next<ProductActivity>(main)
        // The first answer brings 5 categories and 20 products. Category row 1 narrows this to 8
        // products and row 2 to 6.
        waitUntil { products.mCategoryAdapter!!.data.size == 5 && products.mProductAdapter!!.data.size == 20 }
        products.view<RecyclerView>(R.id.rvLeft).click(1, R.id.tvName)
        waitUntil { products.mProductAdapter!!.data.size == 8 }
        // Spec row 1, quantity 2: 2 × 136.80 = 273.60.
        addToCart(products, "复合肥", { it.view<RecyclerView>(R.id.rvSpec).click(1, R.id.tv_name) }, "2", "273.60")
        products.view<RecyclerView>(R.id.rvLeft).click(2, R.id.tvName)
        waitUntil { products.mProductAdapter!!.data.size == 6 }
        // Here a warehouse row is picked rather than a spec: 3 × 11.40 = 34.20.
        addToCart(products, "吡虫啉", { it.view<RecyclerView>(R.id.rvWarehouse).click(1, R.id.tv_name) }, "3", "34.20")
        // The count is of cart lines (2), not of units (5). The amount is 273.60 + 34.20.
        assertEquals("2", products.view<TextView>(R.id.tvOrderNum).text.toString())
        assertEquals("¥307.80", products.view<TextView>(R.id.tv_amount).text.toString())

        // Held, counted on the 开单 tab, resumed from the held orders.
        products.view<View>(R.id.tv_put_order).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is BottomDialog }
        // Picking row 0 of the bottom dialog holds the cart, which closes the products screen and
        // sets the tab's held count to 1.
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycleView).item(0).performClick()
        assertTrue(products.isFinishing)
        assertEquals("1", tab.findViewById<TextView>(R.id.tv_order_num).text.toString())
        tab.findViewById<View>(R.id.fl_put_order).performClick()
        val held = next<HistoryPutActivity>(main)
        // Releasing row 0 reopens the products screen with the cart as it was held, so both totals
        // must match the ones from before holding.
        held.view<RecyclerView>(R.id.rv_content).click(0, R.id.tv_release)
        products = next<ProductActivity>(held)
        assertEquals("2", products.view<TextView>(R.id.tvOrderNum).text.toString())
        assertEquals("¥307.80", products.view<TextView>(R.id.tv_amount).text.toString())
        // In the cart, + and then - on a row each send the row's quantity once, however often it was bound.
        products.view<View>(R.id.ll_bottom).performClick()
        // Registered only around the two clicks, so quantity changes at other steps are not
        // counted.
        EventBus.getDefault().register(this)
        for (button in listOf(2, 0)) products.view<RecyclerView>(R.id.list_shop_product).item(0).findViewById<AddOrSubContainer>(R.id.et_quantity).getChildAt(button).performClick()
        EventBus.getDefault().unregister(this)
        assertEquals(2, quantityEvents.size)

        // The order: the buyer looked up as typed, one line edited.
        products.view<View>(R.id.tv_confirm).performClick()
        val order = next<CommitOrderActivity>(products)
        assertEquals("共2件商品  合计¥307.80", order.view<TextView>(R.id.tv_total).text.toString())
        order.view<EditText>(R.id.edit_name).setText("刘")
        // Moves the looper clock 600 ms so that a lookup posted with a delay after typing can run.
        // idle() alone runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        waitUntil { shadowOf(app).latestPopupWindow?.isShowing == true }
        val suggestions = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_content)
        // The row is found by its position in the activity's member adapter. Picking it fills the
        // phone field with that member's number.
        suggestions.item(order.memberAdapter!!.data.indexOfFirst { it.memberName == "刘小龙" }).performClick()
        assertEquals("13900010003", order.view<EditText>(R.id.edit_phone).text.toString())
        order.view<RecyclerView>(R.id.rv_content).click(0, R.id.tv_editor)
        val editor = next<EditorProductActivity>(order)
        editor.view<EditText>(R.id.et_price).setText("130.00")
        editor.view<AddOrSubContainer>(R.id.et_quantity).type("1")
        editor.view<View>(R.id.tv_commit).performClick()
        assertEquals("共2件商品  合计¥164.20", order.view<TextView>(R.id.tv_total).text.toString())

        // Paid by the member's card chosen from the card list.
        order.view<View>(R.id.tv_commit).performClick()
        val pay = next<SettlementActivity>(order)
        waitUntil { pay.view<TextView>(R.id.tv_card_number).text.isNotEmpty() }
        assertEquals("164.20", pay.view<TextView>(R.id.tv_amount).text.toString())
        pay.view<View>(R.id.rl_member_card).performClick()
        val cards = next<MemberCardActivity>(pay)
        // The member has 2 cards. Row 0 is chosen, and its number must replace the one shown.
        assertEquals(2, cards.view<RecyclerView>(R.id.rv_content).adapter!!.itemCount)
        cards.view<RecyclerView>(R.id.rv_content).item(0).performClick()
        assertEquals("6210000000000003", pay.view<TextView>(R.id.tv_card_number).text.toString())
        pay.view<EditText>(R.id.et_password).setText("888888")
        pay.view<View>(R.id.tv_commit).performClick()
        // A successful payment shows up as the pay screen starting MainActivity on TAB_QUERY.
        val back = started(pay)
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        assertEquals(MainActivity.TAB_QUERY, back.getStringExtra(Extra.STRING))

        // An empty order number matches every order, and element 0 of page 1 is taken as the sale
        // just paid.
        val record = call(pay, session(Extra.ORDERNUMBER to "", Extra.PAGEINDEX to "1", Extra.PAGESIZE to "20"),
                Extra.TRANSACTIONRECORD)[0] as SaleRecordMode
        assertEquals("刘小龙", record.memberName)
        // Line prices are unit prices: the edited 130.00, and 34.20 / 3 = 11.40.
        assertEquals(listOf("130.00", "11.40"), record.outSingle!!.map { it.productPrice })
        val card = call(pay, session(Extra.MEMBERID to "M003"),
                com.obreto.rennemex.cooperation.api.Constants.FINDCARDINFO)[0] as MemberCardMode
        // The card was charged the edited 164.20 and not 307.80: 135.80 + 164.20 = 300.00.
        assertEquals("135.80", card.cardMoney)
    }

    @Test
    fun shortCardBalanceIsRefused() {
        val lines = listOf(PutProduct(0, "114.00", "114.00", "复合肥", "G01-1", "1", "40kg/袋", "S1", "袋"))
        val activity = settlement("M002", "张文军", "13900010002", "114.00", lines)
        activity.findViewById<EditText>(R.id.et_password).setText("123456")
        // A card that holds 50.00 cannot cover 114.00. The refusal must start no activity and
        // leave the balance unchanged.
        activity.findViewById<View>(R.id.tv_commit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        val card = call(activity, session(Extra.MEMBERID to "M002"),
                com.obreto.rennemex.cooperation.api.Constants.FINDCARDINFO)[0] as MemberCardMode
        assertEquals("50.00", card.cardMoney)
    }

    @Test
    fun amountsAddExactlyAndDivideAtTheAskedScaleAndRounding() {
        assertEquals("0.3", DecimalUtil.add(0.1f, 0.2f))
        // 1/3 = 0.333… cut to 3 places with ROUND_UP gives 0.334, because any dropped digit moves
        // it away from zero. ROUND_DOWN truncates 2/3 = 0.666… to 0.66.
        assertEquals("0.334", DecimalUtil.div("1", "3", 3, BigDecimal.ROUND_UP))
        assertEquals("0.66", DecimalUtil.div("2", "3", 2, BigDecimal.ROUND_DOWN))
    }

    /** Types the keyword into the search bar and searches, as a user does, until the answer is in. */
    private fun search(activity: ProductSearchActivity, keyword: String) {
        val bar = activity.findViewById<android.view.ViewGroup>(R.id.search_bar)
        // Looks only at the bar's children and their children. first() throws if no EditText is
        // there.
        val edit = (0 until bar.childCount).map { bar.getChildAt(it) }.flatMap {
            if (it is android.view.ViewGroup) (0 until it.childCount).map { i -> it.getChildAt(i) } else listOf(it)
        }.first { it is EditText } as EditText
        edit.setText(keyword)
        // This calls the field's editor-action listener as the keyboard's search key does. The
        // latest dialog being hidden is then taken as the answer being in.
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        settle { !ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun productSearchThatFindsNothingShowsNoProducts() {
        val activity = Robolectric.buildActivity(ProductSearchActivity::class.java).setup().get()
        search(activity, "拖拉机")
        assertTrue(activity.mResultAdapter!!.data.isEmpty())
    }

    @Test
    fun productSearchStartsAgainAtPageOneForANewKeyword() {
        val activity = Robolectric.buildActivity(ProductSearchActivity::class.java).setup().get()
        val shown = { activity.mResultAdapter!!.data.map { it.productName } }
        // Both rounds run on one activity, so the second starts from the state the first left.
        for (fromHistory in listOf(false, true)) {
            // Both pages of every product, then 复合肥 typed, or tapped in the history.
            search(activity, "")
            // item(0) lays the list out so the scroll has views to move. Scrolling far down loads
            // the next page, 25 products in all.
            activity.view<RecyclerView>(R.id.rv_result).item(0)
            activity.view<RecyclerView>(R.id.rv_result).scrollBy(0, 100_000)
            settle { shown().size == 25 }
            if (fromHistory) {
                // The history list follows the typed text after a 300 ms pause.
                settle { activity.historyAdapter!!.data.any { it.keyword == "复合肥" } }
                activity.view<RecyclerView>(R.id.rv_history_search).item(activity.historyAdapter!!.data.indexOfFirst { it.keyword == "复合肥" }).performClick()
                settle { !ShadowDialog.getLatestDialog().isShowing }
            } else search(activity, "复合肥")
            // A single product means the 25 were cleared and the new keyword was asked from page
            // one. A request at the scrolled-to page would miss the first matches.
            assertEquals(listOf("复合肥"), shown())
        }
    }

    @Test
    fun productWithoutPicturesOpensItsDetail() {
        val products = Robolectric.buildActivity(ProductActivity::class.java).setup().get()
        waitUntil { products.mCategoryAdapter!!.data.size == 5 && products.mProductAdapter!!.data.size == 20 }
        // Category row 4 holds 6 products. No spec or warehouse is picked, and 1 × 14.00 shows as
        // both the line total and the cart total.
        products.view<RecyclerView>(R.id.rvLeft).click(4, R.id.tvName)
        waitUntil { products.mProductAdapter!!.data.size == 6 }
        addToCart(products, "竹扫帚", {}, "1", "14.00")
        assertEquals("¥14.00", products.view<TextView>(R.id.tv_amount).text.toString())
    }

    @Test
    fun buyerLookUpWorksAgainAfterAFailedOne() {
        val app = RuntimeEnvironment.getApplication()
        val lines = arrayListOf(PutProduct(0, "114.00", "114.00", "复合肥", "G01-1", "1", "40kg/袋", "S1", "袋"))
        val order = Robolectric.buildActivity(CommitOrderActivity::class.java,
                Intent(app, CommitOrderActivity::class.java).putParcelableArrayListExtra(Extra.MODE, lines)).setup().get()
        // Nothing listens on the port after stop(), so the lookup typed next fails and shows a
        // toast.
        TestBackend.restart().stop()
        order.view<EditText>(R.id.edit_name).setText("刘")
        settle { org.robolectric.shadows.ShadowToast.getLatestToast() != null }
        // The new backend knows no earlier login, so signing in again must come before the second
        // lookup.
        TestBackend.restart()
        signIn()
        // A new text must start a new lookup even after the failed one. Only one member matches
        // the longer text.
        order.view<EditText>(R.id.edit_name).setText("刘小")
        settle { shadowOf(app).latestPopupWindow?.isShowing == true }
        assertEquals(listOf("刘小龙"), order.memberAdapter!!.data.map { it.memberName })
    }
}
