/*
 * Lets the user pick a cooperative from the organisations cached in the local Realm store, then
 * opens the main screen. initView loads the stored records, hands them to OrgzAdapter and
 * registers a click listener. A tap writes the chosen organisation into the saved user, starts
 * MainActivity and finishes this screen. It then posts FINSH so that an earlier login screen
 * closes too.
 */
package com.rennemex.hangzhou.cooperative.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.rennemex.hangzhou.cooperative.MyApplication
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.adapter.OrgzAdapter
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.OrgzMode
import com.rennemex.hangzhou.cooperative.mode.User
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.ui.index.MainActivity
import com.rennemex.hangzhou.cooperative.user
import com.rennemex.hangzhou.cooperative.updateUser

import io.realm.Realm
import io.realm.RealmResults
import org.greenrobot.eventbus.EventBus

import kotlinx.android.synthetic.main.activity_select_orgz.*

class SelectOrgzActivity : BaseActivity() {
    private var mAdapter: OrgzAdapter? = null
    private var mList: List<OrgzMode> = mutableListOf()

    override fun getLayoutId(): Int = R.layout.activity_select_orgz

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setFullBarStyle("选择合作社")
        initView()
    }

    private fun initView() {
        // copyFromRealm makes unmanaged copies, so the list stays readable after the Realm
        // instance is closed below; managed results would no longer be usable after the close.
        val realm = Realm.getInstance(MyApplication.config)
        val result: RealmResults<OrgzMode> = realm.where(OrgzMode::class.java).findAll()
        mList = realm.copyFromRealm(result)
        realm.close()

        recycleView.layoutManager = LinearLayoutManager(this)
        mAdapter = OrgzAdapter(mList)
        recycleView.adapter = mAdapter

        mAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                // If the adapter or row is missing, orgz is null and the user gets officeId 0 and
                // an empty name; with no saved user, a fresh User is filled and stored.
                val orgz = mAdapter?.getData()?.get(position)
                val storedUser = user ?: User()
                storedUser.officeId = orgz?.id ?: 0
                storedUser.officeName = orgz?.name ?: ""
                updateUser(storedUser)

                launcherActivity()
                defaultFinishActivity()

                // LoginActivity, still open after a login with several organisations, finishes on FINSH.
                EventBus.getDefault().post(BaseEventMode(BaseEventMode.FINSH))
            }
        })
    }

    private fun launcherActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // Any activities above an existing MainActivity in the task are cleared, so the main
        // screen ends up on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

}
