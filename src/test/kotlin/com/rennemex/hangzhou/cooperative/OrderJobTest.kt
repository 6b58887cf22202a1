package com.rennemex.hangzhou.cooperative

import android.content.Intent
import android.util.Base64
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.MemberCardMode
import com.rennemex.hangzhou.cooperative.mode.PutProduct
import com.rennemex.hangzhou.cooperative.mode.SaleRecordMode
import com.rennemex.hangzhou.cooperative.mode.User
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.ui.create.order.ProductSearchActivity
import com.rennemex.hangzhou.cooperative.ui.create.order.SettlementActivity
import com.rennemex.hangzhou.cooperative.ui.index.MainActivity
import com.rennemex.hangzhou.cooperative.ui.login.LoginActivity
import com.rennemex.hangzhou.cooperative.util.UuidTool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderJobTest {

    @Before
    fun setUp() {
        TestBackend.restart()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val map = hashMapOf(
                Extra.USERPHONE to "13800000001",
                Extra.USERPASS to Base64.encodeToString((UuidTool.getUDID().replace("-", "") + "123456").toByteArray(), Base64.DEFAULT),
                Extra.PHONESN to Extra.sn)
        val user = call(activity, map, Extra.APPLOGIN)[0] as User
        user.phone = "13800000001"
        updateUser(user)
        SPUtils.getInstance().put(Extra.VIP_FLAG, Extra.VIP)
    }

    /** One backend call through the app's request(), for looking at what the job left behind. */
    private fun call(activity: BaseActivity, map: HashMap<String, String>, action: String): List<*> {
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

    private fun session(activity: BaseActivity, vararg extra: Pair<String, String>) = hashMapOf(
            Extra.USERPHONE to "13800000001",
            Extra.ACCESSTOKEN to getUser()!!.accessToken,
            Extra.OFFICEID to getUser()!!.officeId.toString(), *extra)

    private fun settlement(memberId: String, name: String, phone: String, amount: String, lines: List<PutProduct>): SettlementActivity {
        val intent = Intent(org.robolectric.RuntimeEnvironment.application, SettlementActivity::class.java)
                .putExtra(Extra.AMOUNT, amount).putExtra(Extra.IDNUMBER, memberId)
                .putExtra(Extra.NAME, name).putExtra(Extra.PHONE, phone)
                .putParcelableArrayListExtra(Extra.MODE, ArrayList(lines))
        val activity = Robolectric.buildActivity(SettlementActivity::class.java, intent).setup().get()
        waitUntil { activity.findViewById<TextView>(R.id.tv_card_number).text.isNotEmpty() }
        return activity
    }

    @Test
    fun orderPaidByMemberCardShowsInTransactionsAndLowersTheBalance() {
        val lines = listOf(
                PutProduct(0, "114.00", "114.00", "复合肥", "G01-1", "2", "40kg/袋", "S1", "袋"),
                PutProduct(0, "11.40", "11.40", "吡虫啉", "G09-1", "3", "", "S1", ""))
        val activity = settlement("M001", "李海燕", "13900010001", "262.20", lines)
        activity.findViewById<EditText>(R.id.et_password).setText("123456")
        activity.findViewById<android.view.View>(R.id.tv_commit).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component.className)

        val record = call(activity, session(activity, Extra.ORDERNUMBER to "", Extra.PAGEINDEX to "1", Extra.PAGESIZE to "20"),
                Extra.TRANSACTIONRECORD)[0] as SaleRecordMode
        assertEquals("李海燕", record.memberName)
        assertEquals(2, record.outSingle!!.size)
        val card = call(activity, session(activity, Extra.MEMBERID to "M001"),
                com.obreto.rennemex.cooperation.api.Constants.FINDCARDINFO)[0] as MemberCardMode
        assertEquals(737.8f, card.cardMoney.toFloat(), 0.001f)
    }

    @Test
    fun shortCardBalanceIsRefused() {
        val lines = listOf(PutProduct(0, "114.00", "114.00", "复合肥", "G01-1", "1", "40kg/袋", "S1", "袋"))
        val activity = settlement("M002", "张文军", "13900010002", "114.00", lines)
        activity.findViewById<EditText>(R.id.et_password).setText("123456")
        activity.findViewById<android.view.View>(R.id.tv_commit).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        val card = call(activity, session(activity, Extra.MEMBERID to "M002"),
                com.obreto.rennemex.cooperation.api.Constants.FINDCARDINFO)[0] as MemberCardMode
        assertEquals("50.00", card.cardMoney)
    }

    @Test
    fun productSearchThatFindsNothingShowsNoProducts() {
        val activity = Robolectric.buildActivity(ProductSearchActivity::class.java).setup().get()
        val before = activity.mProductList
        val bar = activity.findViewById<android.view.ViewGroup>(R.id.search_bar)
        val edit = (0 until bar.childCount).map { bar.getChildAt(it) }.flatMap {
            if (it is android.view.ViewGroup) (0 until it.childCount).map { i -> it.getChildAt(i) } else listOf(it)
        }.first { it is EditText } as EditText
        edit.setText("拖拉机")
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        waitUntil { activity.mProductList !== before }
        assertTrue(activity.mResultAdapter!!.data.isEmpty())
    }
}
