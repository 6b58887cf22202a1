/*
 * Robolectric tests for the transaction list, search and detail screens, receipt printing over a
 * Bluetooth print service and a built-in print service, and the share-capital list and search.
 * Each test starts from a freshly restarted test backend, known printer flags and a signed-in
 * user, then drives real activities by clicking views, typing into search bars, scrolling and
 * dragging refresh layouts. Results are awaited with settle, since loads finish asynchronously on
 * the main looper. The private helpers at the end find views depth-first, trigger load-more the
 * way a finger would, and read printed bitmaps and byte jobs back to check their layout.
 */
package com.rennemex.hangzhou.cooperative

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.gprinter.service.GpPrintService
import com.obreto.rennemex.cooperation.ui.transaction.AllTransactionFragment
import com.rennemex.hangzhou.cooperative.adapter.FixedCapitalAdapter
import com.rennemex.hangzhou.cooperative.adapter.HistorySearchAdapter
import com.rennemex.hangzhou.cooperative.adapter.TransactionAdapter
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.api.Global
import com.rennemex.hangzhou.cooperative.dialog.PrinterDialog
import com.rennemex.hangzhou.cooperative.mode.PutProduct
import com.rennemex.hangzhou.cooperative.ui.create.order.SettlementActivity
import com.rennemex.hangzhou.cooperative.ui.index.MainActivity
import com.rennemex.hangzhou.cooperative.ui.sharecapital.CapitalSearchActivity
import com.rennemex.hangzhou.cooperative.ui.sharecapital.FixedCapitalActivity
import com.rennemex.hangzhou.cooperative.ui.sharecapital.ShareCapitalActivity
import com.rennemex.hangzhou.cooperative.ui.transaction.SaleOutDetailActivity
import com.rennemex.hangzhou.cooperative.ui.transaction.SalesSearchActivity
import com.rennemex.hangzhou.cooperative.ui.transaction.TransactionIndexActivity
import com.rennemex.hangzhou.cooperative.util.BluetoothDeviceListActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.shadows.ShadowToast
import woyou.aidlservice.jiuiv5.WoyouService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CapitalTradePrintJobsTest {
    /**
     * Restarted in setUp for every test; tests flip its down flag to make loads fail and then
     * recover.
     */
    private lateinit var backend: Backend

    /**
     * Global fields are static, so each test resets them; the Bluetooth test expects CONN_PRINTER
     * to go from this 0 to 1 once a printer is chosen.
     */
    @Before
    fun setUp() {
        backend = TestBackend.restart()
        Global.CONN_PRINTER = 0
        Global.NEED_PRINTER = 1
        signIn()
    }

    // ---- transactions ----

    @Test
    fun transactionTabsPageRefreshAndFilter() {
        // The first page holds 20 records and load-more brings the total to 28, so the second page
        // has 8.
        val act = Robolectric.buildActivity(TransactionIndexActivity::class.java).setup().get()
        val all = act.tabs[0] as AllTransactionFragment
        settle { all.mAdapter!!.data.size == 20 }
        loadMore(all.view!!)
        settle { all.mAdapter!!.data.size == 28 }
        // Scrolling back to the top first lets the downward drag start a pull-to-refresh rather
        // than a scroll, which cuts the list back to one page.
        all.view!!.findViewById<RecyclerView>(R.id.rvSales).scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        drag(all.view!!.findViewById(R.id.smartRefreshLayout), 100f, 600f)
        settle { act.index == 1 && all.mAdapter!!.data.size == 20 }
        // Scrolling to the end starts the next page's load without waiting for it, so the tab
        // switch below happens while that request is in flight.
        all.view!!.findViewById<RecyclerView>(R.id.rvSales).scrollBy(0, 100_000)
        // the tab shown while the next page is on its way gets that page's records too
        click(act.findViewById(R.id.titleBar), "已完成")
        val sales = act.tabs[1] as AllTransactionFragment
        settle { sales.mAdapter?.data?.size == 24 }
        assertTrue(sales.mAdapter!!.data.all { it.dealType == "交易成功" })

        click(act.findViewById(R.id.titleBar), "退货")
        val refunds = act.tabs[2] as AllTransactionFragment
        settle { refunds.mAdapter?.data?.size == 4 }
        assertTrue(refunds.mAdapter!!.data.all { it.dealType == "退款成功" })
        click(act.findViewById(R.id.titleBar), "全部")
        // Back on the first tab, the 28 rows show that the page in flight when the tab changed
        // reached this tab as well.
        settle { all.mAdapter!!.data.size == 28 }
    }

    @Test
    fun salesSearchByBuyerOrderNumberAndPhoneWithHistory() {
        val act = Robolectric.buildActivity(SalesSearchActivity::class.java).setup().get()
        val results = act.findViewById<RecyclerView>(R.id.rv_result).adapter as TransactionAdapter
        // Four searches in turn: a member name, an order number, a phone number and a word that
        // matches nothing, each replacing the shown results.
        search(act, "李海燕")
        settle { results.data.isNotEmpty() }
        assertTrue(results.data.all { it.memberName == "李海燕" })
        search(act, "XS2024030310020002")
        settle { results.data.size == 1 && results.data[0].orderNumber == "XS2024030310020002" }
        search(act, "13900010001")
        settle { results.data.isNotEmpty() && results.data.all { it.memberPhone == "13900010001" } }
        search(act, "查无此人")
        settle { results.data.isEmpty() }

        // A second, fresh screen must list all four keywords, so the history outlives the activity
        // that recorded it.
        val again = Robolectric.buildActivity(SalesSearchActivity::class.java).setup().get()
        val history = again.findViewById<RecyclerView>(R.id.rv_history_search)
        val keywords = (history.adapter as HistorySearchAdapter).data.map { it.keyword }
        assertTrue(keywords.containsAll(listOf("李海燕", "XS2024030310020002", "13900010001", "查无此人")))
        settle { history.childCount > 1 }
        // History rows are matched to keywords by position, which assumes the row order follows
        // the adapter's data order.
        history.getChildAt(keywords.indexOf("XS2024030310020002")).performClick()
        val againResults = again.findViewById<RecyclerView>(R.id.rv_result).adapter as TransactionAdapter
        settle { againResults.data.size == 1 }
    }

    @Test
    fun saleDetailShowsCopiesAndOpensFromTheList() {
        val detail = openFirstTransaction()
        val mode = detail.intent.getParcelableExtra<com.rennemex.hangzhou.cooperative.mode.SaleRecordMode>(Extra.MODE)
        // The order number is shown with a fixed prefix, and the copy control must put the bare
        // number on the clipboard.
        assertEquals("订单号: ${mode.orderNumber}", detail.findViewById<TextView>(R.id.tvOrderNum).text.toString())
        assertEquals(mode.dealType, detail.findViewById<TextView>(R.id.tvDealType).text.toString())
        detail.findViewById<View>(R.id.tvCopy).performClick()
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(mode.orderNumber, cm.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun transactionQueryFromTheOrderTabChecksTheRight() {
        // Lowered for this test only; setUp puts it back to 1 before the next one.
        Global.NEED_PRINTER = 0
        val app = RuntimeEnvironment.getApplication()
        // The refused account runs first, then the allowed one; each pass signs in again and opens
        // the main screen on the query tab.
        for ((phone, password) in listOf("13800000002" to "654321", "13800000001" to "123456")) {
            signIn(phone, password)
            val screen = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)
                    .putExtra(Extra.STRING, MainActivity.TAB_QUERY)).setup()
            val main = screen.get()
            main.findViewById<View>(R.id.tv_right).performClick()
            val refused = "您没有“交易查询”的权限，请联系管理员"
            val allowed = phone == "13800000001"
            // Waits until either an activity was started or, for the refused account, the refusal
            // toast appeared, checked both through ShadowToast and through the toast's own text
            // view.
            settle { shadowOf(main).peekNextStartedActivity() != null || !allowed && (ShadowToast.showedToast(refused) || toastText() == refused) }
            assertEquals(if (allowed) TransactionIndexActivity::class.java.name else null,
                    shadowOf(main).nextStartedActivity?.component?.className)
            // Destroying the screen keeps the first pass's activity from answering clicks or
            // starting activities during the second pass.
            screen.destroy()
        }
    }

    // ---- printing ----

    @Test
    fun secondPairedPrinterGetsTheReceiptBytes() {
        val app = RuntimeEnvironment.getApplication()
        // The print service is built in-process and its binder is handed to any bindService for
        // its component, so the app talks to this instance.
        val binder = Robolectric.buildService(GpPrintService::class.java).create().get().onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, GpPrintService::class.java), binder)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val devices = listOf("00:11:22:33:44:01" to "GP-58 一号", "00:11:22:33:44:02" to "GP-58 二号").map { (address, name) ->
            ShadowBluetoothDevice.newInstance(address).also {
                shadowOf(it).setName(name)
                shadowOf(it).setType(BluetoothDevice.DEVICE_TYPE_DUAL)
            }
        }
        // A LinkedHashSet keeps insertion order, so the second row in the device list is the
        // second device.
        shadowOf(adapter).setBondedDevices(LinkedHashSet(devices))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Starting the main screen with no printer connected brings up the printer dialog; its
        // second button asks for a device list for result.
        settle { ShadowDialog.getLatestDialog() is PrinterDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_button2).performClick()
        val forResult = shadowOf(main).nextStartedActivityForResult
        assertEquals(BluetoothDeviceListActivity::class.java.name, forResult.intent.component!!.className)
        // Left with no answer at all, the printer is asked for again.
        val asked = ShadowDialog.getLatestDialog()
        // A cancelled result must make the screen show a new dialog, so the check compares
        // identity with the earlier one.
        shadowOf(main).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null)
        settle { ShadowDialog.getLatestDialog() !== asked }

        // The list is built from the same intent the main screen sent, and its back press returns
        // RESULT_OK with the chosen device.
        val list = Robolectric.buildActivity(BluetoothDeviceListActivity::class.java, forResult.intent).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.lv_device)
        settle { rows.childCount == 2 }
        rows.getChildAt(1).performClick()
        settle { (rows.adapter as com.rennemex.hangzhou.cooperative.util.BluetoothDevicesAdapter).selectPosition == 1 }
        list.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        shadowOf(main).receiveResult(forResult.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        assertEquals(1, Global.CONN_PRINTER)

        // Kept to tell a new job from one left over by an earlier test; settle waits until the
        // reference changes and is non-null.
        val before = GpPrintService.lastJob(0)
        openFirstTransaction().findViewById<View>(R.id.tv_button).performClick()
        settle { GpPrintService.lastJob(0) !== before && GpPrintService.lastJob(0) != null }
        val bytes = GpPrintService.lastJob(0)!!
        // Only the job's frame is checked: its first two bytes, a three-byte marker followed by a
        // little-endian 16-bit value at marker + 4 that must be 384 / 8 = 48 (low byte 48, high
        // byte 0), and its last three bytes.
        assertArrayEquals(byteArrayOf(0x1B, 0x40), bytes.copyOfRange(0, 2))
        val raster = indexOf(bytes, byteArrayOf(0x1D, 0x76, 0x30))
        assertTrue(raster > 0)
        assertEquals(384 / 8, (bytes[raster + 4].toInt() and 0xFF) + (bytes[raster + 5].toInt() and 0xFF) * 256)
        assertArrayEquals(byteArrayOf(0x1B, 0x64, 3), bytes.copyOfRange(bytes.size - 3, bytes.size))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun sunmiDevicePrintsOnTheBuiltInPrinter() {
        // The brand property is faked so the app picks the built-in service, which is bound here
        // for its action and package.
        ShadowSystemProperties.override("ro.product.brand", "SUNMI")
        val app = RuntimeEnvironment.getApplication()
        val binder = Robolectric.buildService(WoyouService::class.java).create().get().onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                Intent("woyou.aidlservice.jiuiv5.IWoyouService").setPackage("woyou.aidlservice.jiuiv5"),
                ComponentName(app, WoyouService::class.java), binder)
        val lines = arrayListOf(PutProduct(0, "58.00", "55.50", "玉米种", "G17-1", "3", "2kg/袋", "S1", "袋"),
                PutProduct(0, "216.00", "216.00", "喷雾器", "G20-2", "2", "20L", "S1", "台"),
                PutProduct(0, "15.00", "15.00", "多菌灵", "G12-1", "5", "500g/袋", "S1", "袋"))
        // The amount 673.50 equals 3 × 55.50 + 2 × 216.00 + 5 × 15.00, taken from each line's
        // sixth and third values.
        val order = Intent(app, SettlementActivity::class.java).putExtra(Extra.AMOUNT, "673.50").putExtra(Extra.IDNUMBER, "")
                .putExtra(Extra.NAME, "余杭区仁和街道东塘村绿源家庭农场").putExtra(Extra.PHONE, "13900009999").putParcelableArrayListExtra(Extra.MODE, lines)
        // Committing the order sends two items, a bitmap and a text; reprinting from the detail
        // screen sends two more, so four new items are expected.
        val before = WoyouService.printed().size
        Robolectric.buildActivity(SettlementActivity::class.java, order).setup().get().findViewById<View>(R.id.tv_commit).performClick()
        settle { WoyouService.printed().size >= before + 2 }
        openFirstTransaction().findViewById<View>(R.id.tv_button).performClick()
        settle { WoyouService.printed().size >= before + 4 }
        val printed = WoyouService.printed().subList(before, before + 4)
        assertEquals("\n\n\n\n\n", printed[1])
        // Each copy: title, order number, buyer, time, payment, column heads, then a name row and one
        // row of price, quantity and amount for each line, count and total; the cut line between copies.
        for (receipt in listOf(printed[0], printed[2])) {
            val rows = textRows(receipt as Bitmap)
            // With three lines a copy has 6 + 2 × 3 + 2 = 14 rows; two copies plus the cut line
            // give 29.
            assertEquals(2 * (6 + 2 * lines.size + 2) + 1, rows.size)
            // Each line's amount starts under the head 金额.
            for (line in lines.indices) assertEquals(lastColumnX(receipt, rows[5]).toFloat(), lastColumnX(receipt, rows[7 + 2 * line]).toFloat(), 2f)
        }
    }

    @Test
    fun printingWithNoPrinterConnectedSaysSo() {
        // setUp left CONN_PRINTER at 0, so pressing print must show the toast and leave the last
        // job the very same object.
        val before = GpPrintService.lastJob(0)
        openFirstTransaction().findViewById<View>(R.id.tv_button).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(ShadowToast.showedToast("打印机未连接") || toastText().contains("打印机未连接"))
        assertSame(before, GpPrintService.lastJob(0))
    }

    // ---- share capital ----

    @Test
    fun shareCapitalListIsPagedAndSortedAsAsked() {
        val menu = Robolectric.buildActivity(ShareCapitalActivity::class.java).setup().get()
        // The fixed-capital entry must open the list with FLAG_2, and that intent is then used to
        // build the list.
        menu.findViewById<View>(R.id.ll_gdgj).performClick()
        val started = shadowOf(menu).nextStartedActivity
        assertEquals(FixedCapitalActivity.FLAG_2, started.getIntExtra(Extra.FLAG, 0))
        val act = Robolectric.buildActivity(FixedCapitalActivity::class.java, started).setup().get()
        assertEquals("固定股金", act.findViewById<TextView>(R.id.tv_alert).text.toString())
        val rows = act.findViewById<RecyclerView>(R.id.rv_content)
        val data = { (rows.adapter as FixedCapitalAdapter).data }
        settle { data().size == 20 }
        val amounts = { data().map { it.otherInfo.toDouble() } }
        // Amounts are parsed from otherInfo and must come in descending order on each page,
        // including after the second page is appended.
        assertEquals(amounts().sortedDescending(), amounts())
        loadMore(rows.parent as View)
        settle { data().size == 24 }
        assertEquals(2, act.totalPage)
        assertEquals(amounts().sortedDescending(), amounts())

        act.findViewById<View>(R.id.ll_sort).performClick()
        // Pressing sort reloads a single page in ascending order; first < last keeps the check
        // from passing on a page of equal amounts.
        settle { data().size == 20 && amounts() == amounts().sorted() && amounts().first() < amounts().last() }
    }

    @Test
    fun capitalSearchByNameOrPhoneKeepsAHistoryPerKind() {
        val list = Robolectric.buildActivity(FixedCapitalActivity::class.java,
                Intent().putExtra(Extra.FLAG, FixedCapitalActivity.FLAG_2)).setup().get()
        list.findViewById<View>(R.id.iv_search).performClick()
        val started = shadowOf(list).nextStartedActivity
        val act = Robolectric.buildActivity(CapitalSearchActivity::class.java, started).setup().get()
        val results = act.findViewById<RecyclerView>(R.id.rv_result).adapter as FixedCapitalAdapter
        search(act, "李海燕")
        settle { results.data.size == 1 && results.data[0].nameInfo == "李海燕" }
        search(act, "13900010002")
        settle { results.data.size == 1 && results.data[0].phoneInfo == "13900010002" }
        search(act, "查无此人")
        settle { results.data.isEmpty() }
        // a failed load-more keeps the rows shown and asks for the same page again
        search(act, "")
        settle { results.data.size == 20 }
        val layout = act.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        backend.down = true
        loadMore(layout)
        // The failed load ends once the layout is idle again; the 20 rows must still be there, and
        // the retry then brings them to 24.
        settle { layout.state == com.scwang.smartrefresh.layout.constant.RefreshState.None }
        assertEquals(20, results.data.size)
        backend.down = false
        loadMore(layout)
        settle { results.data.size == 24 }

        val again = Robolectric.buildActivity(CapitalSearchActivity::class.java, started).setup().get()
        val keywords = (again.findViewById<RecyclerView>(R.id.rv_history_search).adapter as HistorySearchAdapter).data.map { it.keyword }
        assertTrue(keywords.containsAll(listOf("李海燕", "13900010002", "查无此人")))
        // A search screen of another kind, FLAG_5, must start with an empty history, so keywords
        // are kept separately per flag.
        val points = Robolectric.buildActivity(CapitalSearchActivity::class.java,
                Intent().putExtra(Extra.FLAG, FixedCapitalActivity.FLAG_5)).setup().get()
        assertTrue((points.findViewById<RecyclerView>(R.id.rv_history_search).adapter as HistorySearchAdapter).data.isEmpty())
    }

    // ---- helpers ----

    /** The rows of text on a printed picture: runs of pixel rows with black ink, parted by blank ones. */
    private fun textRows(picture: Bitmap): List<IntRange> {
        // A pixel row counts as inked when any pixel's red channel is below 128; for example inked
        // = [false, true, true, false, true] yields the ranges 1..2 and 4..4.
        val inked = (0 until picture.height).map { y -> (0 until picture.width).any { Color.red(picture.getPixel(it, y)) < 128 } }
        // A run starts where a row is inked and the one above is not, and ends before the next
        // blank row or at the picture's bottom.
        return inked.indices.filter { inked[it] && (it == 0 || !inked[it - 1]) }
                .map { top -> top until ((top until inked.size).firstOrNull { !inked[it] } ?: inked.size) }
    }

    /** Where the last column of a text row starts: its first inked x after a blank of six pixels or more. */
    private fun lastColumnX(picture: Bitmap, row: IntRange): Int {
        // Collects every x with ink in any pixel row of the range, in increasing order.
        val inked = (0 until picture.width).filter { x -> row.any { Color.red(picture.getPixel(x, it)) < 128 } }
        // A gap counts when consecutive inked x differ by more than 6; for inked x of 10, 11, 12,
        // 30, 31 and 50 the columns start at 30 and 50, and 50 is returned. With no such gap
        // last() throws.
        return inked.filterIndexed { i, x -> i > 0 && x - inked[i - 1] > 6 }.last()
    }

    /**
     * Opens the transaction list, clicks the total view of the first shown row and builds the
     * detail screen from the intent that click started.
     */
    private fun openFirstTransaction(): SaleOutDetailActivity {
        val act = Robolectric.buildActivity(TransactionIndexActivity::class.java).setup().get()
        val all = act.tabs[0] as AllTransactionFragment
        val rows = all.view!!.findViewById<RecyclerView>(R.id.rvSales)
        settle { rows.childCount > 0 }
        rows.getChildAt(0).findViewById<View>(R.id.tvTotal).performClick()
        val intent = shadowOf(act).nextStartedActivity
        return Robolectric.buildActivity(SaleOutDetailActivity::class.java, intent).setup().get()
    }

    private fun search(act: Activity, text: String) {
        val bar = act.findViewById<ViewGroup>(R.id.search_bar)
        // Takes the first EditText in a depth-first walk of the search bar and fires the search
        // action on it, as the keyboard's search key does.
        val edit = find(bar) { it is EditText } as EditText
        edit.requestFocus()
        edit.setText(text)
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun click(root: View, text: String) {
        find(root) { it is TextView && it.text.toString() == text }!!.performClick()
    }

    /**
     * Depth-first, pre-order: the view itself is tested first, then each child subtree in order,
     * and the first match wins; null when nothing matches.
     */
    private fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }

    /** Scrolls the list to its end, then pulls up, as a finger does to load more. */
    private fun loadMore(root: View) {
        val layout = find(root) { it is SmartRefreshLayout } as SmartRefreshLayout
        val rv = find(layout) { it is RecyclerView } as RecyclerView
        rv.scrollBy(0, 100_000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Pulls up only when the scroll left the layout idle, so a load already started by the
        // scroll is not asked for twice.
        if (layout.state == com.scwang.smartrefresh.layout.constant.RefreshState.None) drag(layout, 600f, 100f)
    }

    /**
     * Empty when no toast was shown or its view has no TextView.
     */
    private fun toastText(): String {
        val view = ShadowToast.getLatestToast()?.view ?: return ""
        return (find(view) { it is TextView } as TextView?)?.text?.toString() ?: ""
    }

    /**
     * Returns the first offset where part occurs, or -1; when part is longer than bytes the range
     * is empty and the result is -1.
     */
    private fun indexOf(bytes: ByteArray, part: ByteArray): Int =
            (0..bytes.size - part.size).firstOrNull { i -> part.indices.all { bytes[i + it] == part[it] } } ?: -1
}
