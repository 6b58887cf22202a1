/*
 * Robolectric tests that call the app's request() with the login action against the local test
 * backend, from a LoginActivity built for the call. One test checks the user that comes back, the
 * other the failure message.
 */
package com.rennemex.hangzhou.cooperative

import android.util.Base64
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.mode.User
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.ui.login.LoginActivity
import com.rennemex.hangzhou.cooperative.util.UuidTool
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestTest {

    @Before
    fun setUp() {
        TestBackend.restart()
    }

    private fun login(password: String): Pair<Any?, String?> {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The password is sent as Base64 of the device id without dashes followed by the plain
        // password. The device serial goes alongside it.
        val map = hashMapOf(
                Extra.USERPHONE to "13800000001",
                Extra.USERPASS to Base64.encodeToString((UuidTool.getUDID().replace("-", "") + password).toByteArray(), Base64.DEFAULT),
                Extra.PHONESN to Extra.sn)
        var result: Any? = null
        var failure: String? = null
        // Both callbacks set done, so the wait ends on success and on failure alike.
        var done = false
        request(map, activity, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                result = data
                done = true
            }

            override fun onFail(msg: String?) {
                failure = msg
                done = true
            }
        }, Extra.APPLOGIN)
        waitUntil { done }
        return result to failure
    }

    @Test
    fun loginReturnsTheUser() {
        val (data, failure) = login("123456")
        assertEquals(null, failure)
        val user = (data as List<*>)[0] as User
        assertEquals("城东供销合作社", user.orgzs[0].name)
    }

    @Test
    fun wrongPasswordGetsTheFailureMessage() {
        val (data, failure) = login("000000")
        assertEquals(null, data)
        // A refused login leaves data null and carries a non-empty message.
        assertEquals(true, failure!!.isNotEmpty())
    }
}
