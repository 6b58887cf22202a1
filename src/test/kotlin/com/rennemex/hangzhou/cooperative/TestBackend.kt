package com.rennemex.hangzhou.cooperative

import android.os.Looper
import android.widget.TabHost
import backend.Backend
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup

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
        return started
    }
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
 * Robolectric's TabHost shadow keeps the tab indicators outside the TabWidget, which MainActivity's
 * tab switching can't work with; these two, set for every test in robolectric.properties, let
 * Android's own TabHost code run.
 */
@Implements(TabHost::class)
class RealTabHost : ShadowViewGroup()

@Implements(TabHost.TabSpec::class)
class RealTabSpec
