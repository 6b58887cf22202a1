package com.rennemex.hangzhou.cooperative

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.rennemex.hangzhou.cooperative.mode.User
import com.rennemex.hangzhou.cooperative.ui.WelcomeActivity
import com.rennemex.hangzhou.cooperative.ui.index.MainActivity
import com.rennemex.hangzhou.cooperative.ui.login.LoginActivity
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start as Android makes it: MyApplication, then the launcher's WelcomeActivity, which checks the
 * version and goes on to the login or the main screen. `mvn test -Dtest=StartTest#start` is the start
 * command: it leaves a screenshot of the screen the app comes to in target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    /** Starts the app, declines a newer version if one is offered, and opens the next screen. */
    private fun launch(): Activity {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            ShadowDialog.getLatestDialog()?.isShowing == true || shadowOf(welcome).peekNextStartedActivity() != null
        }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<android.view.View>(R.id.tv_cancel)?.performClick()
        waitUntil { shadowOf(welcome).peekNextStartedActivity() != null }
        assertEquals(true, welcome.isFinishing)
        val next = shadowOf(welcome).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
    }

    @Test
    fun start() {
        TestBackend.restart()
        val screen = launch()
        assertEquals(LoginActivity::class.java, screen.javaClass)
        val view = screen.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream(File("target/start-screen.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started: " + screen.javaClass.name)
    }

    @Test
    fun storedUserStartsOnTheMainScreen() {
        TestBackend.restart()
        updateUser(User().apply { phone = "13800000001"; officeId = 101; officeName = "城东供销合作社" })
        assertEquals(MainActivity::class.java, launch().javaClass)
    }

    @Test
    fun failedVersionCheckStillGoesOn() {
        TestBackend.restart().stop()
        assertEquals(LoginActivity::class.java, launch().javaClass)
    }

    @Test
    fun leavingDuringTheDelayGoesNowhere() {
        TestBackend.restart().stop()
        val controller = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        Thread.sleep(1000) // the failed check comes back and delays the next screen by a second
        shadowOf(Looper.getMainLooper()).idle()
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(shadowOf(controller.get()).peekNextStartedActivity())
    }
}
