/*
 * Collects a merchant's industry, measurement unit and scale, either to pass them on to the next
 * application step or to show saved values read-only. The launch flag picks the mode: FLAG2 fills
 * the fields from a PersonalMode and hides the action button, while any other flag reads an
 * IDCardInfo, fills it in and forwards it to UserBaseInfoActivity. The industry choice comes back
 * as an event from handleEvent, and the unit comes back as an activity result from
 * ListSelectActivity. Every change re-runs check to enable or disable the button.
 */
package com.rennemex.hangzhou.cooperative.ui.apply

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.jakewharton.rxbinding.widget.RxTextView
import com.rennemex.hangzhou.cooperative.AppManager
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.IDCardInfo
import com.rennemex.hangzhou.cooperative.mode.IndustryMode
import com.rennemex.hangzhou.cooperative.mode.PersonalMode
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.request
import com.rennemex.hangzhou.cooperative.ui.common.IndustryActivity
import com.rennemex.hangzhou.cooperative.ui.common.ListSelectActivity
import com.rennemex.hangzhou.cooperative.ui.index.MainActivity
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_complete_info.*

import org.greenrobot.eventbus.EventBus

import rx.android.schedulers.AndroidSchedulers
import com.blankj.utilcode.util.ToastUtils

class CompleteInfoActivity : BaseActivity() {

    companion object {
        val FLAG1 = 0x01
        val FLAG2 = 0x02

        /**
         * Both overloads store the model under the same Extra.MODE key, so the caller must pair
         * the flag with the type: IDCardInfo with a non-FLAG2 flag, PersonalMode with FLAG2.
         */
        fun launcher(context: BaseActivity, flag: Int, idCardInfo: IDCardInfo?) {
            val intent = Intent(context, CompleteInfoActivity::class.java)
            intent.putExtra(Extra.FLAG, flag)
            intent.putExtra(Extra.MODE, idCardInfo)
            context.startActivity(intent)
        }

        fun launcher(context: BaseActivity, flag: Int, mode: PersonalMode?) {
            val intent = Intent(context, CompleteInfoActivity::class.java)
            intent.putExtra(Extra.FLAG, flag)
            intent.putExtra(Extra.MODE, mode)
            context.startActivity(intent)
        }
    }

    lateinit var idCardInfo: IDCardInfo

    override fun usEvent(): Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_complete_info

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        setFullBarStyle("行业信息")

        initListener()

        // A missing extra falls back to FLAG1, so any flag other than FLAG2 takes the editable
        // path.
        flag = intent.getIntExtra(Extra.FLAG, FLAG1)
        if (flag == FLAG2) {//只读显示
            tv_complete.visibility = View.GONE
            getUserInfo()
        } else {
            idCardInfo = intent.getParcelableExtra(Extra.MODE)
            tv_complete.text = "下一步"
        }
    }

    /**
     * This property is initialised when the activity is constructed, so it already exists before
     * initData runs even though it is declared below it.
     */
    var flag = FLAG1

    private fun initListener() {
        //铺面行业
        ll_info.setOnClickListener {
            val intent = Intent(this@CompleteInfoActivity, IndustryActivity::class.java)
            startActivity(intent)
        }
        //选择计量单位
        tv_unit.setOnClickListener {
            val intent = Intent(this@CompleteInfoActivity, ListSelectActivity::class.java)
            intent.putExtra(Extra.ACTION, Extra.TYPEFLAG_2)
            intent.putExtra(Extra.STRING, tv_unit.text)
            startActivityForResult(intent, Extra.REQUEST_1)
        }
        //监听输入
        RxTextView.textChanges(et_spec).debounce(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            tv_complete.isEnabled = check()
        }
        tv_complete.setOnClickListener {
            // The layout already shows 下一步; the read-only FLAG2 screen hides this button, so it
            // never writes to idCardInfo, which is left unassigned there.
            if ("下一步" == tv_complete.text) {
                // ids has the form built in handleEvent. For example, "[12;34]" becomes "12,34":
                // semicolons turn into commas and the brackets are dropped.
                idCardInfo.industry = ids.replace(";", ",").replace("[", "").replace("]", "")
                idCardInfo.unit = tv_unit.text.toString()
                idCardInfo.scale = et_spec.text.toString()
                UserBaseInfoActivity.launcher4Result(this@CompleteInfoActivity, UserBaseInfoActivity.FLAG_IDCARD, idCardInfo)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled selection leaves the unit unchanged. A null result clears the text, and
        // check then turns false.
        if (resultCode == Activity.RESULT_OK) {
            val result = data?.getStringExtra(Extra.RESULT)
            if (requestCode == Extra.REQUEST_1) {
                tv_unit.text = result
                tv_complete.isEnabled = check()
            }
        }
    }


    override fun handleEvent(event: BaseEventMode) {
        if (event.vtag == BaseEventMode.MODE) {
            // The unchecked casts require the event payload to be a HashMap holding an
            // IndustryMode under Extra.MODE and a label under Extra.STRING. The text shown is
            // "label;name".
            val map = event.ob as HashMap<*, *>
            val mode = map[Extra.MODE] as IndustryMode
            tv_info.text = map[Extra.STRING].toString() + ";" + mode.name
            tv_complete.isEnabled = check()
            // The !! throws if parentIds is null. The first seven characters are dropped, and the
            // id is appended directly with no separator before the whole is bracketed.
            ids = "[" + mode.parentIds!!.substring(7) + mode.id + "]"//格式：[parentids,id]
        }
    }

    /**
     * 只读显示已保存的行业信息
     */
    private fun getUserInfo() {
        // Reads the same Extra.MODE key that the PersonalMode launcher overload writes.
        val personalMode = intent.getParcelableExtra<PersonalMode>(Extra.MODE)
        tv_info.isEnabled = false
        et_spec.isEnabled = false
        tv_unit.isEnabled = false
        tv_info.text = personalMode.industry
        et_spec.setText(personalMode.scale)
        tv_unit.text = personalMode.unit
    }

    /**
     * 提交二次完善页面信息
     */
    private fun commitInfo() {
        LoadDialogMaker.showProgressDialog(this, "正在提交...")
        val map = HashMap<String, String>()
        // Without a current user, phone and token are sent as empty strings. ids is sent with its
        // brackets, unlike the value written in the click handler.
        map.put(Extra.USERPHONE, currentUser?.phone ?: "")
        map.put(Extra.ACCESSTOKEN, currentUser?.accessToken ?: "")
        map.put(Extra.SCALE, et_spec.text.toString())
        map.put(Extra.UNIT, tv_unit.text.toString())
        map.put(Extra.INDUSTRYIDARRAY, ids)
        request(map, this, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                LoadDialogMaker.dismissProgressDialog()
            }

            override fun onFail(msg: String?) {
                LoadDialogMaker.dismissProgressDialog()
                msg?.let { ToastUtils.showShort(msg) }
            }

        }, Extra.SAVECOMPETEMATERIAL)
    }

    var ids = ""
    private fun check(): Boolean {
        // All three fields must be non-empty. Text made only of spaces still counts as filled.
        return !(et_spec.text.isEmpty() || tv_info.text.isEmpty() || tv_unit.text.isEmpty())
    }

    private fun startMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // Posts FINSH on the default EventBus before this screen is finished through AppManager.
        EventBus.getDefault().post(BaseEventMode(BaseEventMode.FINSH))
        AppManager.getAppManager()?.finishActivity(this)
    }
}
