/*
 * Lets a user set a new password in one of two modes chosen by the launching intent: type 0
 * changes it by giving the current password, and any other type resets it by phone number plus an
 * SMS code. Text watchers on every input call tvStatus, which enables the commit button only when
 * the fields of the current mode are filled well enough. The SMS path starts CountTimerService,
 * whose COUNTTIME events drive the send button's countdown text and enabled state until onDestroy
 * stops that service.
 */
package com.rennemex.hangzhou.cooperative.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Base64
import android.view.View

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.rennemex.hangzhou.cooperative.CountTimerService
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.ECountTimerMode
import com.rennemex.hangzhou.cooperative.mode.SmsCodeMode
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.request
import com.rennemex.hangzhou.cooperative.sendSMS
import com.rennemex.hangzhou.cooperative.util.UuidTool
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker

import kotlinx.android.synthetic.main.activity_reset_password.*

class ResetPasswordActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_reset_password
    override fun usEvent(): Boolean = true
    // Only COUNTTIME events are handled here: the timer's text replaces the send button label, and
    // the button is enabled again only once the timer reports it has finished.
    override fun handleEvent(event: BaseEventMode) {
        super.handleEvent(event)
        if (event.tag == BaseEventMode.COUNTTIME) {
            val timer = event as ECountTimerMode
            cet_auth_code.setTvSendText(timer.time)
            cet_auth_code.setTvSendEnable(timer.isFinsh)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setFullBarStyle("忘记密码")
        // Read before initListener and the click listener are set up, because both tvStatus and
        // the commit click branch on it; an intent without the extra falls back to the
        // old-password mode.
        type = intent.getIntExtra(Extra.TYPEFLAG, 0)
        var phone = intent.getStringExtra(Extra.PHONE)
        initListener()
        // The two new-password entries must match before either request is sent; on a mismatch
        // both are cleared, so the button is disabled again by tvStatus.
        tv_commit.setOnClickListener {
            if (cet_new_password.text == cet_new_password_two.text) {
                if (type == 0) {
                    commitByOldPassword()
                } else {
                    commitByAuthCode()
                }
            } else {
                ToastUtils.showShort("您2次输入的密码不一致")
                cet_new_password.setEditText("")
                cet_new_password_two.setEditText("")
            }
        }
        // In reset mode the old-password field is reused as the phone field: its label, hint and
        // input type change, it is filled with the phone from the intent, and the auth-code row is
        // shown.
        if (type == 0) {
            setFullBarStyle("修改密码")
        } else {
            setFullBarStyle("忘记密码")
            cet_old_password.setTvLeftText("手机号码")
            cet_old_password.setEditHint("请输入手机号")
            cet_old_password.setEditText(phone)
            cet_old_password.setInputType(InputType.TYPE_CLASS_TEXT)
            cet_auth_code.visibility = View.VISIBLE
        }
    }

    // Sends the current user's phone and access token along with the old password and both new
    // entries, each encoded the same way.
    private fun commitByOldPassword() {
        var map = hashMapOf<String, String>()
        map.put(Extra.USERPHONE, currentUser?.phone ?: "")
        map.put(Extra.ACCESSTOKEN, currentUser?.accessToken ?: "")
        // Passwords are sent as Base64 of the device id (without dashes) followed by the password
        map.put(Extra.USEROLDPWD, Base64.encodeToString((UuidTool.getUDID().replace("-", "") + cet_old_password.text).toByteArray(), Base64.DEFAULT))
        map.put(Extra.USERNEWPWDONE, Base64.encodeToString((UuidTool.getUDID().replace("-", "") + cet_new_password.text).toByteArray(), Base64.DEFAULT))
        map.put(Extra.USERNEWPWDTWO, Base64.encodeToString((UuidTool.getUDID().replace("-", "") + cet_new_password_two.text).toByteArray(), Base64.DEFAULT))
        request(map, this, object : RequestCallBack {
            override fun onFail(msg: String?) {
                super.onFail(msg)
                ToastUtils.showShort(msg)
            }

            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                ToastUtils.showShort("修改成功,请重新登录")
                // NEW_TASK together with CLEAR_TASK clears the existing back stack, so the login
                // screen is the only activity left after the change.
                var intent = Intent(this@ResetPasswordActivity, LoginActivity::class.java).setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
                startActivity(intent)
            }
        }
        , Extra.RESETPASSWORD
        )
    }


    // The phone is read from the reused old-password field, and no old password is sent in this
    // mode.
    private fun commitByAuthCode() {
        var map = hashMapOf<String, String>()
        map.put(Extra.USERPHONE, cet_old_password.text)
        map.put(Extra.SMSCODE, cet_auth_code.text)
        map.put(Extra.USERNEWPWDONE, Base64.encodeToString((UuidTool.getUDID().replace("-", "") + cet_new_password.text).toByteArray(), Base64.DEFAULT))
        map.put(Extra.USERNEWPWDTWO, Base64.encodeToString((UuidTool.getUDID().replace("-", "") + cet_new_password_two.text).toByteArray(), Base64.DEFAULT))
        request(map, this, object : RequestCallBack {
            override fun onFail(msg: String?) {
                super.onFail(msg)
                ToastUtils.showShort(msg)
            }

            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                ToastUtils.showShort("修改成功")
                // After a successful reset the activity closes and returns to the screen that
                // opened it.
                onBackPressed()
            }
        }
        , Extra.RESETPASSWORD_ELSE
        )
    }


    // 0 selects the old-password mode, and any other value selects the SMS reset mode.
    var type = 0
    private fun initListener() {
        cet_old_password.setOnTextChangeListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tvStatus()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })
        cet_auth_code.setOnTextChangeListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tvStatus()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

        // A code is requested only when the phone field holds an exact mobile number; otherwise a
        // toast is shown and no request is sent.
        cet_auth_code.tvSend.setOnClickListener {
            if (RegexUtils.isMobileExact(cet_old_password.text)) {
                getAuthCode()
            } else {
                ToastUtils.showShort("请填写正确的手机号码")
            }
        }

        cet_new_password.setOnTextChangeListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tvStatus()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

        cet_new_password_two.setOnTextChangeListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tvStatus()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

    }

    // Only lengths are checked, never whether the two new passwords match; that check happens on
    // commit. For example, with type 0 and lengths 6, 6 and 5 the button stays disabled. With any
    // other type, a valid phone, passwords of 8 and 8 and a 4-character code still leave it
    // disabled, because the code needs 6 or more characters.
    private fun tvStatus() {
        if (type == 0) tv_commit.isEnabled = (cet_old_password.text.length >= 6 && cet_new_password.text.length >= 6 && cet_new_password_two.text.length >= 6) else tv_commit.isEnabled = (RegexUtils.isMobileExact(cet_old_password.text)
                && cet_new_password.text.length >= 6
                && cet_new_password_two.text.length >= 6
                && cet_auth_code.text.length >= 6)
    }

    // The activity's own intent is retargeted to the timer service so the countdown stops when the
    // screen goes away.
    override fun onDestroy() {
        intent.setClass(this, CountTimerService::class.java)
        stopService(intent)
        super.onDestroy()
    }

    // The progress dialog is dismissed in both callbacks. Only the first SmsCodeMode in the
    // response is used, and its countDownTime seeds the timer service, which then reports back
    // through handleEvent.
    private fun getAuthCode() {
        LoadDialogMaker.showProgressDialog(context, "正在获取验证码...")
        var map = hashMapOf<String, String>()
        map.put(Extra.PHONE, cet_old_password.text)
        map.put(Extra.FLAG, "3")
        map.put(Extra.CHANNEL, "null")
        sendSMS(map, this, object : RequestCallBack {
            override fun onFail(msg: String?) {
                LoadDialogMaker.dismissProgressDialog()
                ToastUtils.showShort(msg)
            }

            override fun onSuccess(data: Any?) {
                LoadDialogMaker.dismissProgressDialog()
                (data as List<SmsCodeMode>)[0].let {
                    var intent = Intent()
                    intent.setClass(this@ResetPasswordActivity, CountTimerService::class.java)
                    intent.putExtra(Extra.START, "")
                    intent.putExtra(Extra.TIME, it.countDownTime)
                    startService(intent)
                }
            }
        })
    }
}
