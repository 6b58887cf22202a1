package com.rennemex.hangzhou.cooperative

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.util.Base64
import android.widget.TabHost
import backend.Backend
import com.gprinter.service.GpPrintService
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.mode.User
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.ui.login.LoginActivity
import com.rennemex.hangzhou.cooperative.util.UuidTool
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup
import java.time.Duration

/**
 * The stand-in backend on 127.0.0.1, started anew with its starting data for each test, always on
 * the same port, since the app builds its ApiService once per run.
 */
object TestBackend {
    private var server: Backend? = null
    private var port = 0

    fun restart(): Backend {
        server?.stop()
        val started = Backend.start(port)
        port = started.port()
        System.setProperty("coop.url", "http://127.0.0.1:$port/rcms/webapp/")
        server = started
        // the phone's side: the printer service that the manifest declares can be bound, as on a phone;
        // set before create() runs the looper, where a bind that an earlier test's screen delayed may land
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(GpPrintService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, GpPrintService::class.java), service.get().onBind(Intent()))
        service.create()
        return started
    }
}

/**
 * Logs in through request() as LoginActivity does, and stores the user as the app does after a login.
 */
fun signIn(phone: String = "13800000001", password: String = "123456") {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    val map = hashMapOf(Extra.USERPHONE to phone, Extra.PHONESN to Extra.sn,
            Extra.USERPASS to Base64.encodeToString((UuidTool.getUDID().replace("-", "") + password).toByteArray(), Base64.DEFAULT))
    var user: User? = null
    request(map, login, object : RequestCallBack {
        override fun onSuccess(data: Any?) {
            user = (data as List<*>)[0] as User
        }

        override fun onFail(msg: String?) {
            throw AssertionError(msg)
        }
    }, Extra.APPLOGIN)
    waitUntil { user != null }
    updateUser(user!!.apply { this.phone = phone; officeId = orgzs[0].id; officeName = orgzs[0].name })
}

/**
 * Runs the main looper until the condition holds, while requests finish on other threads.
 */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 60_000
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/**
 * waitUntil, with the main looper's clock moving so that delayed posts and layout passes run too.
 */
fun settle(condition: () -> Boolean = { true }) = waitUntil {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    condition()
}

/** A finger's drag on the view, from one height to another. */
fun drag(view: View, fromY: Float, toY: Float) {
    val t = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, fromY, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10f, toY, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10f, toY, 0))
}

/**
 * Robolectric's TabHost shadow keeps the tab indicators outside the TabWidget, which MainActivity's
 * tab switching can't work with; these two, set for every test in robolectric.properties, let
 * Android's own TabHost code run.
 */
@Implements(TabHost::class)
class RealTabHost : ShadowViewGroup()

@Implements(TabHost.TabSpec::class)
class RealTabSpec
