/*
 * Signs a user in by phone and password. The login button is enabled only while check() passes,
 * and login() posts the credentials through request(). On success, saveUser() writes the returned
 * user to Realm, and then launcherActivity() reads the stored organisations to pick the next
 * screen. saveUser() must run first, because launcherActivity() reads the OrgzMode rows that
 * saveUser() has just replaced. The last phone number that signed in is kept in SharedPref and
 * filled in again on the next start.
 */
package com.rennemex.hangzhou.cooperative.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View

import com.base.velocity.cache.SharedPref
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.rennemex.hangzhou.cooperative.BuildConfig
import com.rennemex.hangzhou.cooperative.MyApplication
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.api.AgreementType
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.getProtocolUrl
import com.rennemex.hangzhou.cooperative.getUser
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.OrgzMode
import com.rennemex.hangzhou.cooperative.mode.User
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.request
import com.rennemex.hangzhou.cooperative.ui.SelectOrgzActivity
import com.rennemex.hangzhou.cooperative.ui.index.MainActivity
import com.rennemex.hangzhou.cooperative.updateUser
import com.rennemex.hangzhou.cooperative.util.UuidTool
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker

import io.realm.Realm

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun usEvent(): Boolean {
        return true
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Only builds whose appType is "4" give the logo view a fixed size of 140 by 42 dp; other
        // builds keep the size set in the layout.
        if (BuildConfig.appType == "4") {
            val layoutParams = iv_log.layoutParams
            layoutParams.width = DensityUtil.dp2px(140f)
            layoutParams.height = DensityUtil.dp2px(42f)
        }
        //添加手机号监听器
        tv_phone.setOnTextChangeListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Each edit runs check() again, so the button follows the phone, the password and
                // the checkbox together; the password watcher and the checkbox listener do the
                // same.
                tv_login.isEnabled = check()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        //添加密码监听器
        tv_password.setOnTextChangeListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                tv_login.isEnabled = check()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        //设置选框点击监听
        cb_agree.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                tv_login.isEnabled = check()
            }
        })
        //给手机号赋值
        tv_phone.setEditText( SharedPref.getInstance(this).getString(Extra.USERPHONE, ""))
        //设置登录按钮点击事件
        tv_login.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                login()
            }
        })
        //忘记密码按钮点击事件
        tv_forget_password.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@LoginActivity, ResetPasswordActivity::class.java)
                // Opens the reset screen with type flag 1 and whatever phone number is typed at
                // the moment, which may be empty.
                intent.putExtra(Extra.TYPEFLAG, 1)
                intent.putExtra(Extra.PHONE, tv_phone.text)
                startActivity(intent)
            }
        })
        tv_agreement.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                getProtocolUrl(AgreementType.PROTOCOL_USER, this@LoginActivity, null)
            }
        })
        tv_agreement_2.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                getProtocolUrl(AgreementType.PROTOCOL_SECRET, this@LoginActivity, null)
            }
        })
    }

    override fun showToolbar(): Boolean {
        return false
    }

    // Returns true only when the phone passes RegexUtils.isMobileExact, the password has at least
    // six characters and the agreement box is ticked. For example, a valid phone with a
    // five-character password gives false.
    private fun check():Boolean{
        return when{
            !RegexUtils.isMobileExact(tv_phone.text)
                ||tv_password.text.length<6
                ||!cb_agree.isChecked-> false
            else -> true
        }
    }

    private fun login(){
        LoadDialogMaker.showProgressDialog(this, "正在登录...")
        val map = HashMap<String,String>().apply {
            put(Extra.USERPHONE, tv_phone.getText())
            // The password is sent as Base64 of the device UDID with its dashes removed, followed
            // by the typed password. For example, UDID "ab-cd" and password "123456" encode the
            // string "abcd123456".
            put(
                Extra.USERPASS, Base64.encodeToString(
                    (UuidTool.getUDID().replace("-","")+tv_password.text).toByteArray(),
                    Base64.DEFAULT
                )
            )
            put(Extra.PHONESN,  Extra.sn)
            put(Extra.APPTYPE, BuildConfig.appType)
        }

        request(map, this, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                data?.let {
                    ToastUtils.showShort("登录成功")
                    // The payload is read as a list of User and only the first entry is used; an
                    // empty list leaves the screen as it is, with no save and no navigation.
                    val list = it as List<User>
                    list.let{
                        if (list.isNotEmpty()) {
                            list[0].apply {
                                // The typed phone replaces the phone on the returned user before
                                // it is saved. It is also stored in SharedPref so that the next
                                // launch fills it in.
                                phone = tv_phone.text
                            }
                            SharedPref.getInstance(this@LoginActivity).putString(
                                Extra.USERPHONE,
                                tv_phone.text
                            )
                            //保存到数据库
                            saveUser(list[0])
                            //启动主页面
                            launcherActivity()
                        }
                    }
                }
            }

            override fun onFail(msg: String?) {
                super.onFail(msg)
                LoadDialogMaker.dismissProgressDialog()
                ToastUtils.showShort(msg)
            }
        }, Extra.APPLOGIN)
    }

    private fun check(user: User){
    }

    //启动主页面
    private fun launcherActivity(){
        val intent = Intent()
        // copyFromRealm detaches the rows so they can still be read after realm.close(); these are
        // the rows that saveUser just inserted.
        val realm = Realm.getInstance(MyApplication.config)
        val orgzModes =
            realm.copyFromRealm(realm.where(OrgzMode::class.java).findAll())
        realm.close()
        // With exactly one organisation, it becomes the user's office, the user goes straight to
        // MainActivity and this screen closes. With none or several, SelectOrgzActivity opens and
        // the login screen stays behind it.
        if (orgzModes.size == 1) {
            val user = com.rennemex.hangzhou.cooperative.getUser()
            user?.officeId=orgzModes[0].id
            user?.officeName=orgzModes[0].name
            updateUser(user!!)
            intent.setClass(this, MainActivity::class.java)
            defaultFinishActivity()
        } else {
            intent.setClass(this, SelectOrgzActivity::class.java)
        }
        startActivity(intent)
    }

    override fun handleEvent(event: BaseEventMode) {
        when(event.vtag){
            BaseEventMode.FINSH->defaultFinishActivity()
            BaseEventMode.REGISTER_SUCCESS->{
                // After a registration, the string form of the event payload is written into the
                // phone field.
                tv_phone.setEditText(event.ob.toString())
            }
        }
    }

    private fun saveUser(mode: User){
        val realm = Realm.getInstance(MyApplication.config)
        // Deleting every User and OrgzMode row first leaves only the new user and its
        // organisations. All steps share one transaction, so on any exception cancelTransaction
        // keeps the old rows, and the finally block always closes the instance.
        try {
            realm.beginTransaction()
            realm.delete(User::class.java)
            realm.delete(OrgzMode::class.java)
            realm.insert(mode)
            realm.insert(mode.orgzs)
            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            realm.cancelTransaction()
        }finally {
            realm.close()
        }
    }
}
