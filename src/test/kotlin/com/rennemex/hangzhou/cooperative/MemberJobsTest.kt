/*
 * Robolectric tests for the member list and member search, run after a backend restart and
 * sign-in. The list test pages by scrolling, opens a member's info and base-info screens with the
 * same parcelled member, and switches kind with a radio button. The search test types into the
 * search bar, fires the search action and reads the stored search history straight from Realm.
 */
package com.rennemex.hangzhou.cooperative

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.mode.Keyword
import com.rennemex.hangzhou.cooperative.mode.PersonalMode
import com.rennemex.hangzhou.cooperative.ui.apply.UserBaseInfoActivity
import com.rennemex.hangzhou.cooperative.ui.member.MemberInfoActivity
import com.rennemex.hangzhou.cooperative.ui.member.MemberListActivity
import com.rennemex.hangzhou.cooperative.ui.member.MemberSearchActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MemberJobsTest {

    @Before
    fun logIn() {
        TestBackend.restart()
        signIn()
    }

    /**
     * Zero while no adapter is set yet, so waits can start before the list is wired.
     */
    private fun RecyclerView.count() = adapter?.itemCount ?: 0

    @Test
    fun memberListPagesSwitchesKindAndOpensTheMember() {
        val activity = Robolectric.buildActivity(MemberListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_content)
        waitUntil { list.count() == 20 }
        list.scrollBy(0, 100_000)
        // Scrolling to the end alone loads the second page, 20 + 4 rows; scrolling back makes
        // position 0 visible so its view holder exists for the click.
        waitUntil { list.count() == 24 }
        list.scrollBy(0, -100_000)

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val info = shadowOf(activity).nextStartedActivity
        assertEquals(MemberInfoActivity::class.java.name, info.component!!.className)
        val member = info.getParcelableExtra<PersonalMode>(Extra.MODE)!!
        val infoScreen = Robolectric.buildActivity(MemberInfoActivity::class.java, info).setup().get()
        infoScreen.findViewById<View>(R.id.ll_base_info).performClick()
        val base = shadowOf(infoScreen).nextStartedActivity
        assertEquals(UserBaseInfoActivity::class.java.name, base.component!!.className)
        // The base-info screen must get the member passed to the info screen, compared by name.
        assertEquals(member.memberName, base.getParcelableExtra<PersonalMode>(Extra.MODE)!!.memberName)

        activity.findViewById<View>(R.id.rb_not_sheyuan).performClick()
        // The other kind's list has 6 members and replaces the rows shown.
        waitUntil { list.count() == 6 }
    }

    private fun search(activity: MemberSearchActivity, text: String) {
        // Only touchable views are searched, so the field must already be focusable and visible.
        val edit = activity.findViewById<View>(R.id.search_bar).touchables.first { it is EditText } as EditText
        edit.setText(text)
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun memberSearchFindsByNameKeepsHistoryAndFindsNothingForAStranger() {
        val activity = Robolectric.buildActivity(MemberSearchActivity::class.java).setup().get()
        val results = activity.findViewById<RecyclerView>(R.id.rv_result)
        search(activity, "李海燕")
        waitUntil { results.count() == 1 }
        // Exactly one keyword with the member flag may be stored after the first search.
        val history = Realm.getInstance(MyApplication.config).where(Keyword::class.java).equalTo("flag", Keyword.MEMBER).findAll()
        assertEquals("李海燕", history.single().keyword)

        search(activity, "无此人")
        waitUntil { results.count() == 0 }
    }
}
