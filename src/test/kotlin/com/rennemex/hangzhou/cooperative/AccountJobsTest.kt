/*
 * Robolectric tests that drive the account flows the way a user would: the start screen's version
 * offer and APK download, login, password reset by SMS code, choosing an organisation, and logging
 * out. A fresh backend is started before each test, and its port, SMS codes and shutdown are used
 * by the tests. Small helpers find views, take the next intent a screen started, wait for a dialog
 * of a given type, and read the latest toast. Another helper lays out a RecyclerView so that its
 * rows exist. The login helpers build on each other: typedLogin fills the form, logIn submits it
 * and returns the screen it opens, mainController builds that main screen, and mainScreen chains
 * all three for the single-organisation account. ShadowToast and ShadowDialog hold the latest
 * toast and dialog for the whole test, so some tests reset the toast before they wait for the same
 * text again.
 */
package com.rennemex.hangzhou.cooperative

import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import backend.Backend
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.dialog.BottomDialog
import com.rennemex.hangzhou.cooperative.dialog.RightMenuDialog
import com.rennemex.hangzhou.cooperative.dialog.VersionDialog
import com.rennemex.hangzhou.cooperative.ui.SelectOrgzActivity
import com.rennemex.hangzhou.cooperative.ui.WebViewActivity
import com.rennemex.hangzhou.cooperative.ui.WelcomeActivity
import com.rennemex.hangzhou.cooperative.ui.index.MainActivity
import com.rennemex.hangzhou.cooperative.ui.login.LoginActivity
import com.rennemex.hangzhou.cooperative.ui.login.ResetPasswordActivity
import com.rennemex.hangzhou.cooperative.ui.version.VersionActivity
import com.rennemex.hangzhou.cooperative.util.DownloadUtil
import com.rennemex.hangzhou.cooperative.widget.CodeInputView
import com.rennemex.hangzhou.cooperative.widget.InputRowView
import java.io.File
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    /**
     * Set anew in setUp for each test. Tests read its port to build URLs, read the SMS codes it
     * recorded, and stop it to make requests fail.
     */
    private lateinit var backend: Backend
    /**
     * A getter rather than a stored value, so each access returns the application Robolectric
     * created for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = TestBackend.restart()
    }

    /**
     * The view type is taken from the call site, so a wrong type fails with a ClassCastException
     * where the result is used, not here.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)
    private fun <T : View> Dialog.view(id: Int): T = findViewById(id)
    /**
     * Runs the main-looper tasks that are already due, without moving the clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Waits until the activity has started something and then pops that intent. A second call
     * therefore returns the next start, not the same one.
     */
    private fun started(activity: Activity): Intent {
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * The !! makes an implicit intent, which has no component, fail at once.
     */
    private fun Intent.screen() = component!!.className

    /** Every text under the view, so a toast's text is found whatever view it was built with. */
    private fun View.texts(): String = when (this) {
        is TextView -> text.toString()
        is ViewGroup -> (0 until childCount).joinToString("") { getChildAt(it).texts() }
        else -> ""
    }

    /**
     * Text set with setText comes first. A toast built from a custom view has empty text, so the
     * view's own text is read instead. Returns null when no toast has been shown.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.takeIf { it.isNotEmpty() }
            ?: ShadowToast.getLatestToast()?.view?.texts()

    /**
     * The reified type makes the is-check run at runtime, so dialogs of other types that are shown
     * first are waited past.
     */
    private inline fun <reified T : Dialog> dialog(): T {
        waitUntil { ShadowDialog.getLatestDialog() is T }
        return ShadowDialog.getLatestDialog() as T
    }

    /** The item at position of a list, laid out as it is on screen. */
    private fun RecyclerView.item(position: Int): View {
        // Rows get view holders only after measure and layout. findViewHolderForAdapterPosition
        // returns null for a row outside the 480x800 area, and the !! then throws.
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 800)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * performClick toggles the agreement box, so it ends up ticked only if it started unticked.
     */
    private fun typedLogin(phone: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.view<InputRowView>(R.id.tv_phone).setEditText(phone)
        login.view<InputRowView>(R.id.tv_password).setEditText(password)
        login.view<CheckBox>(R.id.cb_agree).performClick()
        return login
    }

    /** Logs in through the login screen and returns the screen it opens. */
    private fun logIn(phone: String, password: String): Pair<LoginActivity, Intent> {
        val login = typedLogin(phone, password)
        login.view<View>(R.id.tv_login).performClick()
        // Returns the login screen so that tests can check it is finishing.
        return login to started(login)
    }

    /** The main screen, once it has bound the printer service. */
    private fun mainController(intent: Intent): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // The binding comes a second after setup; waiting keeps it inside this test.
        waitUntil { shadowOf(app).boundServiceConnections.isNotEmpty() }
        return controller
    }

    /**
     * The account that has a single organisation, so login goes straight to the main screen.
     */
    private fun mainScreen(): MainActivity = mainController(logIn("13800000001", "123456").second).get()

    @Test
    fun startOffersTheNewerVersionAndUpdateDownloadsIt() {
        // Granted before the start screen is built, so the download can write to storage.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val offer = dialog<VersionDialog>()
        assertEquals("发现新版本(v1.22)", offer.view<TextView>(R.id.versionInfo_title).text.toString())
        val label = welcome.view<TextView>(R.id.update_lable)
        // Every text the label takes is recorded, because by the time the test checks, the label
        // may have moved past an earlier progress text.
        val shown = mutableListOf<String>()
        label.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) { shown.add(s.toString()) }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Confirming the offer starts the download.
        offer.view<View>(R.id.tv_commit).performClick()
        // Under Robolectric's looper the progress posts can land after the finishing message, so both are awaited.
        waitUntil { shown.contains("下载完成") && shown.contains("正在下载更新...100%") }

        // The APK as the backend serves it, compared byte for byte with the file the start screen
        // saved at appPath.
        val served = URL("http://127.0.0.1:${backend.port()}/rcms/webapp/file/app.apk").readBytes()
        assertArrayEquals(served, File(welcome.appPath).readBytes())
        // Moves the clock two seconds ahead so that a delayed step can run. The login screen is
        // only started after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(LoginActivity::class.java.name, started(welcome).screen())
        // The dialog's own download stops listening once it has ended.
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // requestCount - 1 picks the request enqueued most recently. It is then marked failed
        // before the completion broadcast is sent.
        shadowOf(downloads.getRequest(downloads.requestCount - 1L)).status = DownloadManager.STATUS_FAILED
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        idle()
        // Passes when no receiver for download completion remains registered, including the case
        // where there are no receivers at all.
        assertTrue(shadowOf(app).registeredReceivers.none { it.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE) })
    }

    @Test
    fun withNoNewerVersionTheStartGoesOn() {
        // The installed version is set equal to the offered v1.22, so no newer version exists and
        // no offer is shown.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.22"
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, started(welcome).screen())
        // getLatestDialog may return null here, and the is-check is false in that case too.
        assertFalse(ShadowDialog.getLatestDialog() is VersionDialog)
    }

    @Test
    fun versionScreenShowsBothVersionsTheNotesAndTheQrCode() {
        val main = mainScreen()
        main.view<View>(R.id.ic_menu).performClick()
        dialog<RightMenuDialog>().view<View>(R.id.tv_version).performClick()
        // The version screen is built from the intent the menu item started, so its extras are the
        // same ones the app would pass.
        val version = Robolectric.buildActivity(VersionActivity::class.java, started(main)).setup().get()

        val check = version.view<TextView>(R.id.ll_check_new_right_btn)
        // The button text changes once the check against the backend has answered, so this wait
        // orders the assertions that follow.
        waitUntil { check.text.toString() == "发现新版本" }
        assertEquals("v1.21", version.view<TextView>(R.id.current_version).text.toString())
        assertEquals("1. 新增社员卡支付\n2. 优化开单流程", version.view<TextView>(R.id.ll_version_info).text.toString())
        check.performClick()
        // The dialog shows the notes of the newer version, while the screen itself lists those of
        // the current one.
        assertEquals("1. 新增互助金查询\n2. 新闻支持收藏\n3. 修复打印问题", dialog<VersionDialog>().view<TextView>(R.id.versionInfo).text.toString())
        // The QR code arrives after the text does, so the test waits until the ImageView has a
        // drawable.
        waitUntil { version.view<ImageView>(R.id.qrcode).drawable != null }
    }

    @Test
    fun downloadUtilKeepsTheApkInTheAppsOwnStorageAndReportsEachFailure() {
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val base = "http://127.0.0.1:${backend.port()}/rcms/webapp/file/"
        // A successful download ends with an ACTION_VIEW start, and the file sits at
        // cacheDir/tmp.apk.
        DownloadUtil().download(screen, base + "app.apk")
        waitUntil { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertArrayEquals(URL(base + "app.apk").readBytes(), File(app.cacheDir, "tmp.apk").readBytes())

        // The backend serves no none.apk, so this call must report a failure.
        DownloadUtil().download(screen, base + "none.apk")
        waitUntil { toast() == "下载失败" }
        // Cleared so that the next wait matches the toast from the following call, not this one.
        ShadowToast.reset()
        // With the backend stopped, the third call fails at the connection, not with a missing
        // file.
        backend.stop()
        DownloadUtil().download(screen, base + "app.apk")
        waitUntil { toast() == "下载失败" }
    }

    @Test
    fun logInWithOneOrganisationOpensMainAndRemembersThePhone() {
        val (login, next) = logIn("13800000001", "123456")
        assertEquals(MainActivity::class.java.name, next.screen())
        assertTrue(login.isFinishing)
        // The organisation is stored with the logged-in user without any choice being made.
        assertEquals("城东供销合作社", getUser()!!.officeName)

        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // A fresh login screen fills in the phone number remembered from the last login.
        assertEquals("13800000001", again.view<InputRowView>(R.id.tv_phone).text)
        again.view<View>(R.id.tv_agreement_2).performClick()
        val web = started(again)
        assertEquals(WebViewActivity::class.java.name, web.screen())
        assertTrue(web.getStringExtra(Extra.URL)!!.endsWith("/page/agreement6.html"))
    }

    @Test
    fun emptyPhoneOrPasswordLeavesLoginOffWithTheFieldAskingForIt() {
        // Each case leaves a different field empty, and asked names the field whose hint is then
        // checked.
        for ((phone, password, asked) in listOf(Triple("", "123456", R.id.tv_phone), Triple("13800000001", "", R.id.tv_password))) {
            val login = typedLogin(phone, password)
            assertFalse(login.view<View>(R.id.tv_login).isEnabled)
            // The EditText is taken as the second child of InputRowView; the cast throws if the
            // layout changes.
            val field = login.view<InputRowView>(asked).getChildAt(1) as EditText
            assertEquals(if (asked == R.id.tv_phone) "请输入手机号" else "请输入密码(至少6位)", field.hint.toString())
        }
    }

    @Test
    fun wrongPasswordIsTold() {
        val login = typedLogin("13800000001", "000000")
        login.view<View>(R.id.tv_login).performClick()
        waitUntil { toast() == "密码错误" }
        // null means no screen was started after the failed login.
        assertNull(shadowOf(login).nextStartedActivity)
        // A failed login stores no user.
        assertNull(getUser())
    }

    private fun resetScreen(): Pair<ResetPasswordActivity, CodeInputView> {
        // The password is left empty because the forgot-password link needs only the phone number,
        // which is carried over to the reset screen.
        val login = typedLogin("13800000001", "")
        login.view<View>(R.id.tv_forget_password).performClick()
        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java, started(login)).setup().get()
        assertEquals("13800000001", reset.view<InputRowView>(R.id.cet_old_password).text)
        // The view type is inferred as CodeInputView from the declared return type.
        return reset to reset.view(R.id.cet_auth_code)
    }

    /**
     * Both new-password fields get the same value, so the confirmation always matches.
     */
    private fun ResetPasswordActivity.commit(code: String, password: String) {
        view<CodeInputView>(R.id.cet_auth_code).setEditText(code)
        view<InputRowView>(R.id.cet_new_password).setEditText(password)
        view<InputRowView>(R.id.cet_new_password_two).setEditText(password)
        view<View>(R.id.tv_commit).performClick()
    }

    @Test
    fun resetPasswordWithTheSmsCode() {
        val (reset, code) = resetScreen()
        code.tvSend.performClick()
        // Sending the code starts a countdown service. Robolectric only records service starts, so
        // the test runs that service itself.
        waitUntil { shadowOf(app).peekNextStartedService() != null }
        val countdown = shadowOf(app).nextStartedService
        // The countdown is asked to run for 60 seconds.
        assertEquals("60", countdown.getStringExtra(Extra.TIME))
        // startCommand(0, 1) passes flags 0 and start id 1. idle then delivers what the service
        // posted to the send button.
        Robolectric.buildService(CountTimerService::class.java, countdown).create().startCommand(0, 1)
        idle()
        assertEquals("60秒", code.tvSend.text.toString())
        assertFalse(code.tvSend.isEnabled)

        // The code is the one the backend recorded for this number, so it is always correct.
        reset.commit(backend.lastSmsCode("13800000001"), "abcdef")
        waitUntil { reset.isFinishing }
        // After the reset, the new password logs in and the old one is refused.
        assertEquals(MainActivity::class.java.name, logIn("13800000001", "abcdef").second.screen())
        typedLogin("13800000001", "123456").view<View>(R.id.tv_login).performClick()
        waitUntil { toast() == "密码错误" }
    }

    @Test
    fun wrongSmsCodeIsRefused() {
        val (reset, code) = resetScreen()
        code.tvSend.performClick()
        waitUntil { backend.lastSmsCode("13800000001") != null }
        // Chooses a code that is sure to differ from the one sent: 111111 if the real code is
        // 000000, otherwise 000000.
        reset.commit(if (backend.lastSmsCode("13800000001") == "000000") "111111" else "000000", "abcdef")
        waitUntil { toast() == "验证码错误" }
        assertFalse(reset.isFinishing)
    }

    @Test
    fun organisationIsChosenAfterLoginAndFromTheHomeTitle() {
        // This account has more than one organisation, so login opens the selection list instead
        // of the main screen.
        val (login, next) = logIn("13800000002", "654321")
        assertEquals(SelectOrgzActivity::class.java.name, next.screen())
        val select = Robolectric.buildActivity(SelectOrgzActivity::class.java, next).setup().get()
        // Row 1 gives office 102, and row 0 later gives office 101.
        select.view<RecyclerView>(R.id.recycleView).item(1).performClick()
        assertEquals(102, getUser()!!.officeId)
        // The login screen finishes only once an organisation has been chosen.
        assertTrue(login.isFinishing)

        val controller = mainController(started(select))
        val main = controller.get()
        assertEquals("城西供销合作社", main.view<TextView>(R.id.bar_title).text.toString())
        main.view<View>(R.id.bar_title).performClick()
        val again = Robolectric.buildActivity(SelectOrgzActivity::class.java, started(main)).setup().get()
        again.view<RecyclerView>(R.id.recycleView).item(0).performClick()
        assertEquals(101, getUser()!!.officeId)
        // newIntent delivers the selection's intent to the main screen already running, and the
        // title follows the new office without the screen being rebuilt.
        controller.newIntent(started(again))
        assertEquals("城东供销合作社", main.view<TextView>(R.id.bar_title).text.toString())
    }

    @Test
    fun logOutLeavesOnlyTheLoginScreenAndTheNextStartGoesThere() {
        val main = mainScreen()
        main.view<View>(R.id.ic_menu).performClick()
        dialog<RightMenuDialog>().view<View>(R.id.tv_exit).performClick()
        val confirm = dialog<BottomDialog>()
        // The confirmation sheet's first row reads 确定, and clicking that row confirms the logout.
        assertEquals("确定", confirm.view<RecyclerView>(R.id.recycleView).item(0).texts())
        confirm.view<RecyclerView>(R.id.recycleView).item(0).performClick()

        assertNull(getUser())
        assertTrue(main.isFinishing)
        val next = started(main)
        assertEquals(LoginActivity::class.java.name, next.screen())
        // The flags are compared for equality, so any additional flag on the intent fails the
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)

        // On the next start the backend still offers v1.22. Cancelling the offer and idling lets
        // the start go on to login, because no user is stored any more.
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        dialog<VersionDialog>().view<View>(R.id.tv_cancel).performClick()
        idle()
        assertEquals(LoginActivity::class.java.name, started(welcome).screen())
    }
}
