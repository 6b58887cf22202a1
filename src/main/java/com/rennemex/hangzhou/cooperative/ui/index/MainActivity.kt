/*
 * Runs the main screen: a tab host of fragments whose title bar changes with the selected tab,
 * plus the connection to a bound Gprinter print service. initData reads the starting tab tag into
 * currentIndex, builds the tabs, then binds the service one second later. On connect, the printer
 * status is queried and the reply comes back as a broadcast to MyBroadcastReceiver, which can
 * prompt the user to open the Bluetooth device list. BLUTOOTH_PRINT events reach handleEvent, and
 * their bitmap is turned into ESC commands and sent on a worker thread. onDestroy unbinds the
 * service and unregisters the receiver if they were set up.
 */
package com.rennemex.hangzhou.cooperative.ui.index

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.util.Base64
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.gprinter.aidl.GpService
import com.gprinter.command.EscCommand
import com.gprinter.command.GpCom
import com.gprinter.command.GpUtils
import com.gprinter.service.GpPrintService
import com.rennemex.hangzhou.cooperative.AppManager
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.api.Global
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.createRegion
import com.rennemex.hangzhou.cooperative.delUser
import com.rennemex.hangzhou.cooperative.dialog.PrinterDialog
import com.rennemex.hangzhou.cooperative.dialog.RightMenuDialog
import com.rennemex.hangzhou.cooperative.getUser
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.User
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.salesAuthCheck
import com.rennemex.hangzhou.cooperative.ui.SelectOrgzActivity
import com.rennemex.hangzhou.cooperative.ui.login.LoginActivity
import com.rennemex.hangzhou.cooperative.ui.news.NewsSearchActivity
import com.rennemex.hangzhou.cooperative.ui.transaction.TransactionIndexActivity
import com.rennemex.hangzhou.cooperative.util.BluetoothDeviceListActivity
import com.rennemex.hangzhou.cooperative.util.DeviceUtil
import com.rennemex.hangzhou.cooperative.widget.IconView
import com.rennemex.hangzhou.cooperative.widget.Tab
import kotlinx.android.synthetic.main.activity_main.*
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class MainActivity : BaseActivity() {

    /**
     * Tabs in the order they were added to tabhost. setSelectStatus relies on this order matching
     * the tab widget's child indices, so position 0 is the first tab added.
     */
    private val mTabs = ArrayList<Tab>()

    override fun usEvent(): Boolean {
        return true
    }

    override fun handleEvent(event: BaseEventMode) {
        super.handleEvent(event)
        when (event.tag) {
            // A print request carries the bitmap to print in event.ob, and the cast expects the
            // sender to have put a Bitmap there.
            BaseEventMode.BLUTOOTH_PRINT -> {
                sendReceipt(event.ob as Bitmap)
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setOnlyTitleBarStyle(mUser?.officeName ?: "")
        // An optional Extra.STRING picks the starting tab by tag (one of the TAB_* values). It
        // must be read before initTabs, which uses currentIndex for the title, the menu and the
        // indicator colours.
        if (intent.hasExtra(Extra.STRING)) {
            currentIndex = intent.getStringExtra(Extra.STRING)
        }
        initTabs()
        createRegion()
        // The printer service is bound on the main thread one second after setup, unless the
        // screen is destroyed first.
        Observable.just("")
                .subscribeOn(Schedulers.newThread())
                .delay(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle<String>())
                .subscribe(Action1<String> { connectPrintService() })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    private fun initTabs() {
        // Tapping the title opens SelectOrgzActivity only while the home tab is current. The SUNMI
        // branch below replaces this listener.
        bar_title?.setOnClickListener {
            if (currentIndex == TAB_HOME)
                startActivity(Intent(this, SelectOrgzActivity::class.java))
        }

        // The tab-change listener is attached only after the first setCurrentTabByTag call, so
        // when the screen starts on the order tab its title bar has to be set up here.
        if (currentIndex == TAB_QUERY) {
            setRightTextVisible(true)
            setOnlyTitleBarStyle("开单")

            setRightText("交易查询", View.OnClickListener { openTransactionQuery() })
            setTitleSearchVisibility()

        }

        setIcMenu(View.OnClickListener {
            RightMenuDialog(this@MainActivity).show()
        })
        // The down arrow next to the title shows only on the home tab.
        iv_down.visibility = if (currentIndex == TAB_HOME) View.VISIBLE else View.GONE

        // When DeviceUtil.isSUNMI() is true, only the order tab is added and buildIndicator hides
        // the tab bar. The title then becomes the tap target for the transaction query.
        if (DeviceUtil.isSUNMI()) {
            mTabs.add(Tab(CreateOrderFragment::class.java, TAB_QUERY, R.string.icon_kd))
            iv_down.visibility = View.GONE
            setOnlyTitleBarStyle("交易查询")
            setMenuVisible(true)
            showLine(true)

            bar_title.setOnClickListener { openTransactionQuery() }
        } else {
            // Four tabs in a fixed order: home, news, order, join. This order matches the
            // setSelectStatus positions 0 to 3 used by the tab-change listener.
            setMenuVisible(currentIndex == TAB_HOME)
            mTabs.add(Tab(HomeFragment::class.java, TAB_HOME, R.string.icon_index))
            mTabs.add(Tab(NewsFragment::class.java, TAB_NEWS, R.string.icon_news))
            mTabs.add(Tab(CreateOrderFragment::class.java, TAB_QUERY, R.string.icon_kd))
            mTabs.add(Tab(ApplyFragment::class.java, TAB_MINE, R.string.icon_rs))
        }
        // setup must come before addTab; each tab's fragment is placed in flayout_content.
        tabhost.setup(this, supportFragmentManager, R.id.flayout_content)
        for (tab in mTabs) {
            // Each tab's tag is its title, so the TAB_* strings serve as both the indicator label
            // and the key for setCurrentTabByTag and the change listener.
            val tabSpec = tabhost.newTabSpec(tab.title)
            tabSpec.setIndicator(buildIndicator(tab))
            tabhost.addTab(tabSpec, tab.fragment, null)
        }
        tabhost.setCurrentTabByTag(currentIndex)
        tabhost.tabWidget.showDividers = LinearLayout.SHOW_DIVIDER_NONE

        // Each change first hides the menu, the right text and the down arrow. Each branch then
        // turns back on what its tab needs and stores its tag in currentIndex. A tag that matches
        // no branch leaves all three hidden and currentIndex unchanged.
        tabhost.setOnTabChangedListener { tabId ->
            setMenuVisible(false)
            setRightTextVisible(false)
            iv_down.visibility = View.GONE

            if (tabId == TAB_HOME) {
                currentIndex = TAB_HOME
                setOnlyTitleBarStyle(mUser?.officeName ?: "")

                iv_down.visibility = View.VISIBLE
                setMenuVisible(true)
                showLine(false)
                setTitleSearchVisibility()
                // The index passed to setSelectStatus is the tab's position in mTabs: home 0, news
                // 1, order 2, join 3.
                setSelectStatus(0)
            } else if (tabId == TAB_NEWS) {
                currentIndex = TAB_NEWS
                showLine(false)
                setOnlyTitleBarStyle("新闻动态")
                setTitleSearchVisibility(true, View.OnClickListener {
                    startActivity(Intent(this, NewsSearchActivity::class.java))
                })
                setSelectStatus(1)
            } else if (tabId == TAB_QUERY) {
                currentIndex = TAB_QUERY
                setRightTextVisible(true)
                setOnlyTitleBarStyle("开单")

                // This is the same permission check as openTransactionQuery.
                // TransactionIndexActivity opens only on onSuccess; otherwise the failure message
                // is shown as a toast.
                setRightText("交易查询", View.OnClickListener {
                    salesAuthCheck(com.rennemex.hangzhou.cooperative.getUser(), "交易查询", this@MainActivity, object : RequestCallBack {
                        override fun onSuccess(data: Any?) {
                            startActivity(Intent(this@MainActivity, TransactionIndexActivity::class.java))
                        }

                        override fun onFail(msg: String?) {
                            ToastUtils.showShort(msg)
                        }

                    })

                })
                setTitleSearchVisibility()
                setSelectStatus(2)
                showLine(true)
            } else if (tabId == TAB_MINE) {
                currentIndex = TAB_MINE
                setOnlyTitleBarStyle("社员申请")
                setRightTextVisible(false)
                setSelectStatus(3)
                setTitleSearchVisibility()
                showLine(true)
            }
        }

    }

    /**
     * Only the user and the title are refreshed here. The new intent's Extra.STRING is not read,
     * so the current tab stays as it is.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        mUser = com.rennemex.hangzhou.cooperative.getUser()
        setOnlyTitleBarStyle(mUser?.officeName ?: "")
    }

    /**
     * Current user, read when the activity is constructed and reloaded in onNewIntent. A null
     * user, or a null office name, gives an empty title.
     */
    var mUser: User? = com.rennemex.hangzhou.cooperative.getUser()

    /**
     * Changing the tab by tag runs the tab-change listener, which updates the title bar and the
     * indicator colours.
     */
    fun setCurrentTab(tag: String) {
        tabhost.setCurrentTabByTag(tag)
    }

    /**
     * Inflates one bottom-bar indicator in the unselected colour, switching to the selected colour
     * when its title equals currentIndex. This highlights the starting tab before any tab change.
     * On SUNMI devices each call also hides the tab host and the divider line.
     */
    private fun buildIndicator(tab: Tab): View {
        val view = layoutInflater.inflate(R.layout.tab_indicator, null)
        val icon = view.findViewById(R.id.tb_icon) as IconView
        icon.setTextColor(resources.getColor(R.color.cube647785))
        icon.text = resources.getString(tab.icon)
        val text = view.findViewById(R.id.tb_text) as TextView
        text.text = tab.title
        text.setTextColor(resources.getColor(R.color.cube647785))
        if (tab.title == currentIndex) {
            text.setTextColor(resources.getColor(R.color.cube0D94E0))
            icon.setTextColor(resources.getColor(R.color.cube0D94E0))
        }

        if (DeviceUtil.isSUNMI()) {
            tabhost.visibility = View.GONE
            line.visibility = View.GONE
        }
        return view
    }

    /**
     * 控制下面的底部菜单颜色
     *
     * @param position position
     */
    internal fun setSelectStatus(position: Int) {
        // Recolours every indicator by its child index, for example position 2 highlights the
        // third tab added (开单 in the four-tab layout). Indicators not at the given position get
        // the unselected colour.
        for (i in mTabs.indices) {
            val tabView = tabhost.tabWidget.getChildAt(i)

            val icon = tabView.findViewById(R.id.tb_icon) as IconView
            val text = tabView.findViewById(R.id.tb_text) as TextView

            if (i == position) {
                icon.setTextColor(resources.getColor(R.color.cube0D94E0))
                text.setTextColor(resources.getColor(R.color.cube0D94E0))
            } else {
                icon.setTextColor(resources.getColor(R.color.cube647785))
                text.setTextColor(resources.getColor(R.color.cube647785))
            }
        }
    }

    /**
     * Deletes the stored user before moving to login. NEW_TASK combined with CLEAR_TASK starts
     * LoginActivity in a fresh task, so back navigation cannot return to screens from the previous
     * session.
     */
    fun loginOut() {
        delUser()
        AppManager.getAppManager()?.finishActivity()
        val intent = Intent(this, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        ToastUtils.showShort("退出成功")
    }

    ////////////////////////////////////打印配置///////////////////////////////////////
    private var mBroadcastReceiver: BroadcastReceiver? = null

    /**
     * Print-service interface, set in onServiceConnected and cleared in onServiceDisconnected.
     * connectPrintService also checks it so it does not bind again while the service is connected.
     */
    private var mGpService: GpService? = null

    /**
     * Kept so onDestroy can unbind. It stays null when the service was never bound, for example on
     * SUNMI devices.
     */
    private var conn: PrinterServiceConnection? = null

    /**
     * Printer index 0 is used for every status query and every send.
     */
    private var mPrinterIndex = 0

    /**
     * MAIN_QUERY_PRINTER_STATUS tags status queries, so the receiver handles only replies whose
     * "printer.request_code" matches it.
     */
    private val MAIN_QUERY_PRINTER_STATUS = 0xfe
    private val REQUEST_PRINT_LABEL = 0xfd
    /**
     * Request code for the Bluetooth device list, checked in onActivityResult.
     */
    private val REQUEST_PRINT_RECEIPT = 0xfc

    val CONNECT_STATUS = "connect.status"

    private fun connectPrintService() {
        // Skipped on SUNMI devices and while a service is already connected. The receiver is
        // registered before binding, so it is already in place when the status query made on
        // connect replies.
        if (!DeviceUtil.isSUNMI() && mGpService == null) {
            mBroadcastReceiver = MyBroadcastReceiver()
            val filter = IntentFilter("action.device.real.status")
            registerReceiver(mBroadcastReceiver, filter)
            connection()
        }
    }

    fun openBluetoothPage() {
        val deviceListIntent = Intent(this@MainActivity, BluetoothDeviceListActivity::class.java)
        // The outcome is handled in onActivityResult under REQUEST_PRINT_RECEIPT.
        startActivityForResult(deviceListIntent, REQUEST_PRINT_RECEIPT)
    }

    private fun connection() {
        conn = PrinterServiceConnection()
        val intent = Intent(this, GpPrintService::class.java)
        // BIND_AUTO_CREATE creates the service if needed. onServiceConnected is called later, not
        // during this call.
        bindService(intent, conn!!, Context.BIND_AUTO_CREATE)
    }

    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "action.device.real.status") {//打印机状态改变的广播

                // The default of -1 never equals MAIN_QUERY_PRINTER_STATUS, so broadcasts without
                // a request code are ignored.
                val requestCode = intent.getIntExtra("printer.request_code", -1)

                if (requestCode == MAIN_QUERY_PRINTER_STATUS) {//查询打印机状态的requestCode

                    // The status is a bit mask, and 0 means no problem, so nothing is shown. A
                    // missing extra defaults to 16, which is reported as not connected.
                    val status = intent.getIntExtra("action.printer.real.status", 16)

                    if (status != 0) {//1.打印机连接断开  2.打印机缺纸 3.打印机开盖 4.打印机出错

                        var str = "打印机 "
                        // Each set bit appends its text to the message. For example, status 3
                        // gives "打印机 未连接缺纸". Only bit 1 can also show the connect prompt, and only
                        // while Global.NEED_PRINTER is 1.
                        if ((status and 1).toByte() > 0) {
                            str += "未连接"

                            if (Global.NEED_PRINTER == 1) {
                                PrinterDialog(this@MainActivity, "是否连接打印机?", "取消", "连接",
                                        object : PrinterDialog.DialogButtonClickListener {
                                            override fun onClick(v: View, tag: Int) {
                                                if (tag == PrinterDialog.CANCEL) {
                                                    // Choosing cancel sets NEED_PRINTER to 0. After
                                                    // that, getPrinterStatus stops querying, so the
                                                    // prompt does not come back.
                                                    Global.NEED_PRINTER = 0
                                                } else {
                                                    openBluetoothPage()
                                                }
                                            }

                                        }).show()
                            }

                        }
                        if ((status and 2).toByte() > 0) {
                            str += "缺纸"
                        }
                        if ((status and 4).toByte() > 0) {
                            str += "开盖"
                        }
                        if ((status and 8).toByte() > 0) {
                            str += "出错"
                        }
                        // Bit 16 adds the not-connected text too, but unlike bit 1 it never shows
                        // the connect prompt.
                        if ((status and 16).toByte() > 0) {
                            str += "未连接"
                        }

                        ToastUtils.showShort(str)
                    }

                }

            }
        }
    }

    inner class PrinterServiceConnection : ServiceConnection {


        override fun onServiceDisconnected(name: ComponentName) {
            // Once this is cleared, getPrinterStatus does nothing and sendReceipt's result falls
            // back to 0.
            mGpService = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mGpService = GpService.Stub.asInterface(service)
            // The status is queried right after connecting. The answer arrives later as an
            // action.device.real.status broadcast.
            getPrinterStatus()
        }
    }


    private fun getPrinterStatus() {
        try {
            // No query is made while the service is unbound, or after the user has declined the
            // printer (NEED_PRINTER 0).
            if (mGpService == null || Global.NEED_PRINTER == 0)
                return

            mGpService?.queryPrinterStatus(mPrinterIndex, 500, MAIN_QUERY_PRINTER_STATUS)

        } catch (e: RemoteException) {
            e.printStackTrace()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Only what connectPrintService set up is released. On SUNMI devices both are null, so
        // nothing happens here.
        if (conn != null)
            unbindService(conn!!)

        if (mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver)
    }

    /** Opens the transaction query once the sales permission for "交易查询" is granted. */
    private fun openTransactionQuery() {
        salesAuthCheck(com.rennemex.hangzhou.cooperative.getUser(), "交易查询", this@MainActivity, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                startActivity(Intent(this@MainActivity, TransactionIndexActivity::class.java))
            }

            override fun onFail(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // A successful device-list result records the printer as connected in Global.CONN_PRINTER.
        // Any other result queries the status again, which can bring back the connect prompt.
        if (requestCode == REQUEST_PRINT_RECEIPT) {
            if (resultCode == RESULT_OK) {

                Global.CONN_PRINTER = 1
            } else {
                getPrinterStatus()
            }
        }
    }

    private fun sendReceipt(bitmap: Bitmap?) {
        if (bitmap == null) {
            LogUtils.e("bitmap==null")
            return
        }
        // The command is built and sent on a new thread, away from the main thread.
        val thread = object : Thread() {
            override fun run() {

                val esc = EscCommand()
                esc.addInitializePrinter()
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER)//居中
                // The bitmap is rasterised with width 384, centred, then followed by three fed
                // lines.
                esc.addRastBitImage(bitmap, 384, 0)//位图
                esc.addPrintAndFeedLines(3.toByte())
                // sendEscCommand takes a string, so the command bytes are converted and
                // Base64-encoded first.
                val str = Base64.encodeToString(GpUtils.ByteTo_byte(esc.command), Base64.DEFAULT)
                val result: Int
                try {
                    // With no service bound, result falls back to 0 and is looked up in ERROR_CODE
                    // like a real service result.
                    result = mGpService?.sendEscCommand(mPrinterIndex, str) ?: 0
                    // The int result is used as an ERROR_CODE ordinal. A toast is shown only for a
                    // code other than SUCCESS.
                    val errorCode = GpCom.ERROR_CODE.values()[result]
                    if (errorCode != GpCom.ERROR_CODE.SUCCESS) {
                        ToastUtils.showShort(GpCom.getErrorText(errorCode))
                    }

                    // The bitmap is recycled once the send returns, so whoever posted the event
                    // must not use it afterwards.
                    bitmap.recycle()

                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
        }
        thread.start()

    }

    companion object {

        /**
         * Tab tags, which also serve as indicator labels. currentIndex, Extra.STRING and the
         * tab-change listener all compare against these exact strings.
         */
        val TAB_HOME = "首页"
        val TAB_NEWS = "新闻"
        val TAB_QUERY = "开单"
        val TAB_MINE = "入社"
    }

    /**
     * Tag of the tab currently shown. It is read by the title click, indicator colouring and
     * initTabs, and updated by Extra.STRING and the tab-change listener.
     */
    var currentIndex = TAB_HOME
}
