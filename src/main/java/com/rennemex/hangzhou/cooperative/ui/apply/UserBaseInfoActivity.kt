/*
 * Collects a member applicant's base information and submits it to the server as one application
 * request. The FLAG extra chooses the mode: FLAG_IDCARD fills the form from an IDCardInfo and
 * leaves it editable, while FLAG_USERCENTER fills it from a PersonalMode and locks most fields.
 * Child screens for operator, investment ways, base money, region and ethnic return their choices
 * as BaseEventMode events to handleEvent, which writes them into the views. Input changes rerun
 * check(), which enables or disables the next-step button. Picking an image goes through
 * checkPermission, onActivityResult and uploadImage, which stores the uploaded real name in
 * mIdCard for commitFrom to send.
 */
package com.rennemex.hangzhou.cooperative.ui.apply

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding.widget.RxTextView
import com.rennemex.hangzhou.cooperative.CountTimerService
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.api.AgreementType
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.BaseMoneyMode
import com.rennemex.hangzhou.cooperative.mode.IDCardInfo
import com.rennemex.hangzhou.cooperative.mode.InvestmentWaysMode
import com.rennemex.hangzhou.cooperative.mode.OperatorMode
import com.rennemex.hangzhou.cooperative.mode.PersonalMode
import com.rennemex.hangzhou.cooperative.mode.Protocol
import com.rennemex.hangzhou.cooperative.mode.SelectRegion
import com.rennemex.hangzhou.cooperative.mode.SmsCodeMode
import com.rennemex.hangzhou.cooperative.mode.UploadInfo
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.request
import com.rennemex.hangzhou.cooperative.sendSMS
import com.rennemex.hangzhou.cooperative.ui.WebViewActivity
import com.rennemex.hangzhou.cooperative.ui.common.BaseMoneyInfoActivity
import com.rennemex.hangzhou.cooperative.ui.common.EthnicSelectActivity
import com.rennemex.hangzhou.cooperative.ui.common.InvestmentWaysActivity
import com.rennemex.hangzhou.cooperative.ui.common.RegionSelectActivity
import com.rennemex.hangzhou.cooperative.ui.common.SelectOperatorActivity
import com.rennemex.hangzhou.cooperative.uploadFile
import com.rennemex.hangzhou.cooperative.util.BitmapUtils
import com.rennemex.hangzhou.cooperative.util.Util
import com.rennemex.hangzhou.cooperative.widget.IconView
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker

import java.util.HashMap
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

import rx.android.schedulers.AndroidSchedulers

/**
 *@function 基础信息界面
 */
class UserBaseInfoActivity : BaseActivity() {
    /**
     * Assigned only in the FLAG_IDCARD branch of initData; initView's editable branch, commitFrom
     * and uploadImage all read it.
     */
    lateinit var mIdCard: IDCardInfo
    /**
     * Last region received through REFRESH_REGION_SELECT_CHANGE, or null before the first one; it
     * is handed back to RegionSelectActivity each time the address row is tapped.
     */
    var mRegionBean: SelectRegion? = null
    /**
     * Set only in FLAG_USERCENTER mode; initView picks the read-only layout when it is non-null,
     * and check() and commitFrom read its member status.
     */
    var personalMode: PersonalMode? = null
    /**
     * Holds "男" or "女", taken from the ID card, from the personal mode or from a sex tap; check()
     * needs it non-empty in FLAG_IDCARD mode.
     */
    var sex: String? = null
    /**
     * Empty until an OPERATOR event arrives; it is passed to SelectOperatorActivity as
     * Extra.STRING and submitted as OPERATORID in FLAG_IDCARD mode.
     */
    var operatorId: String = ""
    /**
     * Read once in initData from the intent, then steers initView, check() and commitFrom.
     */
    var flag = FLAG_IDCARD //默认代表从身份证识别界面跳过来

    override fun getLayoutId(): Int = R.layout.activity_user_base_info

    /**
     * Base-class hook that hands over to the private overload after BaseActivity has done its own
     * setup.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        initData()
    }


    private fun initData() {
        // A missing FLAG extra counts as FLAG_IDCARD; any value other than the two constants skips
        // initView, so no listeners are wired.
        flag = intent.getIntExtra(Extra.FLAG, FLAG_IDCARD)
        if (flag == FLAG_IDCARD) {
            // Must be assigned before initView, whose editable branch reads mIdCard's name, id and
            // sex.
            mIdCard = intent.getParcelableExtra(Extra.MODE)
            initView()
        } else if (flag == FLAG_USERCENTER) {
            personalMode = intent.getParcelableExtra(Extra.MODE)
            initView()
            // The verification-code row is hidden after initView has finished, so only this mode
            // loses it.
            findViewById<RelativeLayout>(R.id.identifying_code_ll).visibility = View.GONE
        }

    }

    /**
     * A non-null personalMode gives the read-only branch; otherwise listeners are wired and the
     * fields prefilled from mIdCard. Both modes then share the agreement links, the debounced text
     * watchers, the region picker and the next-step button.
     */
    private fun initView() {
        setFullBarStyle("基础信息")

        if (personalMode != null) {
            // Hiding the protocol row and the next-step button leaves this mode as a display of
            // stored data with no submit path on screen.
            findViewById<LinearLayout>(R.id.ll_protocol).visibility = View.GONE
            findViewById<TextView>(R.id.tv_next_step).visibility = View.GONE
            sex = personalMode!!.getMemberSex()
            findViewById<EditText>(R.id.et_name).isEnabled = false
            findViewById<EditText>(R.id.et_name).setText(personalMode!!.getMemberName())
            // Only the icon matching the stored sex stays visible, and a value that is neither of
            // the two hides both.
            findViewById<IconView>(R.id.tv_sex_man).visibility = if (sex == "男") View.VISIBLE else View.GONE
            findViewById<IconView>(R.id.tv_sex_woman).visibility = if (sex == "女") View.VISIBLE else View.GONE
            findViewById<IconView>(R.id.tv_sex_man).isClickable = false
            findViewById<IconView>(R.id.tv_sex_woman).isClickable = false
            findViewById<EditText>(R.id.et_IDCard).isEnabled = false
            findViewById<EditText>(R.id.et_IDCard).setText(personalMode!!.getIdNumber())
            findViewById<EditText>(R.id.et_phone).setText(personalMode!!.getMemberPhoneFull())
            findViewById<LinearLayout>(R.id.ll_address).isEnabled = false
            findViewById<TextView>(R.id.tv_address).text = personalMode!!.area
            findViewById<EditText>(R.id.et_detail_address).setText(personalMode!!.getAddress())
            findViewById<TextView>(R.id.tv_teacher).isEnabled = false
            findViewById<TextView>(R.id.tv_teacher).text = personalMode!!.getOperatorName()
            findViewById<TextView>(R.id.tv_pay_way).isEnabled = false
            findViewById<TextView>(R.id.tv_pay_way).text = personalMode!!.getPayWay()
            findViewById<TextView>(R.id.tv_base_amount).isEnabled = false
            findViewById<TextView>(R.id.tv_base_amount).text = personalMode!!.getBaseMoney()
            findViewById<LinearLayout>(R.id.ll_ethnic).isEnabled = false
            findViewById<TextView>(R.id.tv_ethnic).text = personalMode!!.getEthnic()
            findViewById<LinearLayout>(R.id.ll_apply_photo).visibility = View.GONE
            findViewById<View>(R.id.line_apply_photo).visibility = View.GONE
            findViewById<EditText>(R.id.et_phone).isEnabled = false
        } else {
            // Each sex tap records the value, colors the chosen icon (blue for 男, red for 女),
            // grays the other and rechecks the button.
            findViewById<IconView>(R.id.tv_sex_man).setOnClickListener {
                KeyboardUtils.hideSoftInput(this)
                sex = "男"
                findViewById<IconView>(R.id.tv_sex_man).setTextColor(resources.getColor(R.color.cube48B7F5))
                findViewById<IconView>(R.id.tv_sex_woman).setTextColor(resources.getColor(R.color.cube_A3ADB6))
                //判断底部按钮点击状态
                findViewById<TextView>(R.id.tv_next_step).isEnabled = check()

            }
            findViewById<IconView>(R.id.tv_sex_woman).setOnClickListener {
                KeyboardUtils.hideSoftInput(this)
                sex = "女"
                findViewById<IconView>(R.id.tv_sex_man).setTextColor(resources.getColor(R.color.cube_A3ADB6))
                findViewById<IconView>(R.id.tv_sex_woman).setTextColor(resources.getColor(R.color.cube_fb4f61))
                //判断底部按钮点击状态
                findViewById<TextView>(R.id.tv_next_step).isEnabled = check()
            }
            // The picker gets the current value; its choice comes back as an EventBus event in
            // handleEvent, not through onActivityResult.
            findViewById<LinearLayout>(R.id.ll_teacher).setOnClickListener {
                KeyboardUtils.hideSoftInput(this)
                val intent = Intent(this, SelectOperatorActivity::class.java)
                intent.putExtra(Extra.STRING, operatorId)
                startActivity(intent)
            }
            findViewById<LinearLayout>(R.id.ll_pay_way).setOnClickListener {
                KeyboardUtils.hideSoftInput(this)
                val intent = Intent(this, InvestmentWaysActivity::class.java)
                intent.putExtra(Extra.STRING, findViewById<TextView>(R.id.tv_pay_way).text.toString())
                startActivity(intent)
            }
            findViewById<LinearLayout>(R.id.ll_base_amount).setOnClickListener {
                KeyboardUtils.hideSoftInput(this)
                val intent = Intent(this, BaseMoneyInfoActivity::class.java)
                intent.putExtra(Extra.STRING, findViewById<TextView>(R.id.tv_base_amount).text.toString())
                startActivity(intent)
            }
            // The agreement checkbox is one of the conditions check() needs in FLAG_IDCARD mode.
            findViewById<CheckBox>(R.id.cb_agree).setOnCheckedChangeListener { buttonView, isChecked ->
                KeyboardUtils.hideSoftInput(this)
                findViewById<TextView>(R.id.tv_next_step).isEnabled = check()
            }

            findViewById<TextView>(R.id.btn_identifying_code).setOnClickListener {
                // A code is requested only when the phone passes isMobileExact; otherwise a toast
                // asks for a valid number.
                if (RegexUtils.isMobileExact(findViewById<EditText>(R.id.et_phone).text)) {
                    getAuthCode()
                } else {
                    ToastUtils.showShort("请填写正确的手机号码")
                }

            }
            // check() never reads the code field, so this watcher only re-evaluates the other
            // conditions while the user types.
            findViewById<EditText>(R.id.identifying_code).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    findViewById<TextView>(R.id.tv_next_step).isEnabled = check()//判断底部按钮点击状态
                }
            })
            // Ethnic starts at "汉族" and changes only through ETHNIC_SELECT events.
            findViewById<TextView>(R.id.tv_ethnic).text = "汉族"
            findViewById<EditText>(R.id.et_name).setText(mIdCard.name)
            // Puts the caret after the prefilled name.
            findViewById<EditText>(R.id.et_name).setSelection(mIdCard.name.length)
            findViewById<EditText>(R.id.et_IDCard).setText(mIdCard.id)
            sex = mIdCard.sex
            // The colors match the tap handlers. A sex value that is neither string is still
            // stored, but it leaves the default colors and skips the recheck.
            when (mIdCard.sex) {
                "男" -> {
                    findViewById<IconView>(R.id.tv_sex_man).setTextColor(resources.getColor(R.color.cube48B7F5))
                    findViewById<IconView>(R.id.tv_sex_woman).setTextColor(resources.getColor(R.color.cube_A3ADB6))
                    //判断底部按钮点击状态
                    findViewById<TextView>(R.id.tv_next_step).isEnabled = check()
                }
                "女" -> {
                    findViewById<IconView>(R.id.tv_sex_man).setTextColor(resources.getColor(R.color.cube_A3ADB6))
                    findViewById<IconView>(R.id.tv_sex_woman).setTextColor(resources.getColor(R.color.cube_fb4f61))
                    //判断底部按钮点击状态
                    findViewById<TextView>(R.id.tv_next_step).isEnabled = check()
                }
            }
            // Phone starts empty, so check() fails until the user enters a number that passes
            // isMobileExact.
            findViewById<EditText>(R.id.et_phone).setText("")
            findViewById<LinearLayout>(R.id.ll_ethnic).setOnClickListener {
                val intent = Intent(this, EthnicSelectActivity::class.java)
                intent.putExtra(Extra.STRING, findViewById<TextView>(R.id.tv_ethnic).text.toString())
                startActivity(intent)
            }
            findViewById<LinearLayout>(R.id.ll_apply_photo).setOnClickListener {
                // The application photo path starts with the permission request, whose grant opens
                // the image chooser.
                checkPermission()
            }
        }
        // Both links fetch an agreement URL from the server first and then open it in
        // WebViewActivity.
        findViewById<TextView>(R.id.tv_protocol).setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            getProtocolPage()
        }
        findViewById<TextView>(R.id.tv_ask_for).setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            getAskForPage()
        }
        // Each watcher acts 500 ms after the last change, so typing three characters quickly gives
        // one check. RxJava's debounce emits on its computation scheduler, so results are moved to
        // the main thread before the views are touched.
        RxTextView
                .textChanges(findViewById<EditText>(R.id.et_name))
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { findViewById<TextView>(R.id.tv_next_step).isEnabled = check() }
        RxTextView
                .textChanges(findViewById<EditText>(R.id.et_IDCard))
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { findViewById<TextView>(R.id.tv_next_step).isEnabled = check() }
        RxTextView
                .textChanges(findViewById<EditText>(R.id.et_phone))
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { findViewById<TextView>(R.id.tv_next_step).isEnabled = check() }
        // This check() runs right after the picker starts, before any choice is made; the new
        // address is checked again in handleEvent.
        findViewById<LinearLayout>(R.id.ll_address).setOnClickListener {
            val intent = Intent(context, RegionSelectActivity::class.java)
            intent.putExtra(Extra.REGION, mRegionBean)
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.down_to_up, R.anim.down_to_up)
            findViewById<TextView>(R.id.tv_next_step).isEnabled = check()
        }
        RxTextView
                .textChanges(findViewById<EditText>(R.id.et_detail_address))
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { findViewById<TextView>(R.id.tv_next_step).isEnabled = check() }



        //点击下一步
        findViewById<TextView>(R.id.tv_next_step).setOnClickListener {
            commitFrom()
        }


        findViewById<LinearLayout>(R.id.ll_placeholder).visibility = View.GONE
    }

    /**
     * Each tag casts event.ob to the type that sender uses, and any tag, handled or not, ends with
     * a fresh check().
     */
    override fun handleEvent(event: BaseEventMode) {
        when (event.tag) {
            BaseEventMode.OPERATOR -> {
                findViewById<TextView>(R.id.tv_teacher).text = (event.ob as OperatorMode).operatorName
                operatorId = (event.ob as OperatorMode).operatorId
            }
            BaseEventMode.INVESTMENTWAYS -> {
                findViewById<TextView>(R.id.tv_pay_way).text = (event.ob as InvestmentWaysMode).investmentWays
            }
            BaseEventMode.BASEMONEY -> {
                findViewById<TextView>(R.id.tv_base_amount).text = (event.ob as BaseMoneyMode).baseMoney
            }
            BaseEventMode.REFRESH_REGION_SELECT_CHANGE -> {
                mRegionBean = (event.ob as SelectRegion)

                // An empty province name clears the address, which makes check() fail. Otherwise
                // the three names are joined with spaces, e.g. province "A", city "B", region "C"
                // shows "A B C".
                if (mRegionBean?.province_name?.length == 0) {
                    findViewById<TextView>(R.id.tv_address).text = ""
                } else {
                    findViewById<TextView>(R.id.tv_address).text = "${mRegionBean?.province_name} ${mRegionBean?.city_name} ${mRegionBean?.region_name}"
                }
            }
            BaseEventMode.ETHNIC_SELECT -> {
                findViewById<TextView>(R.id.tv_ethnic).text = event.ob as String
            }
        }
        findViewById<TextView>(R.id.tv_next_step).isEnabled = check()
    }

    /**
     * Asks for storage and camera access. A grant opens an image content chooser under
     * TAKE_PHOTO_ALBUM, which onActivityResult handles; a denial only shows a toast.
     */
    private fun checkPermission() {
        PermissionUtils
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        val intent = Intent()
                        intent.action = Intent.ACTION_GET_CONTENT
                        intent.type = "image/*"
                        startActivityForResult(intent, Extra.TAKE_PHOTO_ALBUM)
                    }

                    override fun onDenied() {
                        ToastUtils.showShort("为保证功能正常使用,请允许权限")
                    }
                }).request()
    }

    /**
     * 判断必填项是否填写完成
     */
    private fun check(): Boolean {
        // FLAG_IDCARD needs all ten fields: name, sex, an 18-digit ID, a valid phone, region,
        // detail address, operator, pay way, base amount and the agreement box. FLAG_USERCENTER
        // with member status "0" needs phone, region and detail address; other statuses need name
        // and phone. Any other flag gives false.
        if (flag == FLAG_IDCARD) {
            if (
                    findViewById<EditText>(R.id.et_name).text.isNotEmpty() &&
                    !sex.isNullOrEmpty() &&
                    RegexUtils.isIDCard18(findViewById<EditText>(R.id.et_IDCard).text) &&
                    RegexUtils.isMobileExact(findViewById<EditText>(R.id.et_phone).text) &&
                    findViewById<TextView>(R.id.tv_address).text.isNotEmpty() &&
                    findViewById<EditText>(R.id.et_detail_address).text.isNotEmpty() &&
                    findViewById<TextView>(R.id.tv_teacher).text.isNotEmpty() &&
                    findViewById<TextView>(R.id.tv_pay_way).text.isNotEmpty() &&
                    findViewById<TextView>(R.id.tv_base_amount).text.isNotEmpty() &&
                    findViewById<CheckBox>(R.id.cb_agree).isChecked
            ) {
                return true
            }
        } else if (flag == FLAG_USERCENTER) {
            // A null personalMode compares unequal to "0" and falls to the name-and-phone rule.
            if (personalMode?.getMemberStatus() == "0") {
                if (RegexUtils.isMobileExact(findViewById<EditText>(R.id.et_phone).text)
                        && findViewById<TextView>(R.id.tv_address).text.isNotEmpty()
                        && findViewById<EditText>(R.id.et_detail_address).text.isNotEmpty()
                ) {
                    return true
                }
            } else {
                if (findViewById<EditText>(R.id.et_name).text.isNotEmpty()
                        && RegexUtils.isMobileExact(findViewById<EditText>(R.id.et_phone).text)
                ) {
                    return true
                }
            }
        }
        return false

    }

    /**
     * Requests the APPLY_PROTOCOL agreement with the literal channel "null" and opens the URL of
     * the first returned Protocol; failures only show the server message.
     */
    private fun getProtocolPage() {
        val map = HashMap<String, String>()
        map[Extra.ACCESSTOKEN] = user?.accessToken ?: ""
        map[Extra.AGREEMENTTYPE] = AgreementType.APPLY_PROTOCOL.value
        map[Extra.CHANNEL] = "null"
        request(map, this, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                if (data != null) {
                    goProtocolPage((data as List<Protocol>)[0].agreementContentURL, AgreementType.APPLY_PROTOCOL)
                }
            }

            override fun onFail(msg: String?) {
                super.onFail(msg)
                ToastUtils.showShort(msg)
            }
        }, Extra.GETAGREEMENTINFO)
    }

    /**
     * Same flow as getProtocolPage, but for the APPLY_REQUISITION agreement type.
     */
    private fun getAskForPage() {
        val map = HashMap<String, String>()
        map[Extra.ACCESSTOKEN] = user?.accessToken ?: ""
        map[Extra.AGREEMENTTYPE] = AgreementType.APPLY_REQUISITION.value
        map[Extra.CHANNEL] = "null"
        request(map, this, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                if (data != null) {
                    goProtocolPage((data as List<Protocol>)[0].agreementContentURL, AgreementType.APPLY_REQUISITION)
                }
            }

            override fun onFail(msg: String?) {
                super.onFail(msg)
                ToastUtils.showShort(msg)
            }
        }, Extra.GETAGREEMENTINFO)

    }

    /**
     * Sends the entered phone with flag "4". On success it starts CountTimerService with START and
     * the countDownTime of the first SmsCodeMode; the progress dialog is dismissed on both
     * outcomes.
     */
    private fun getAuthCode() {
        LoadDialogMaker.showProgressDialog(context, "正在获取验证码...")
        val map = HashMap<String, String>()
        map[Extra.PHONE] = findViewById<EditText>(R.id.et_phone).text.toString()
        map[Extra.FLAG] = "4"
        map[Extra.CHANNEL] = "null"

        sendSMS(map, this, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                LoadDialogMaker.dismissProgressDialog()
                val intent = Intent()
                intent.setClass(this@UserBaseInfoActivity, CountTimerService::class.java)
                intent.putExtra(Extra.START, "")
                val smsCode = (data as List<SmsCodeMode>)[0]
                intent.putExtra(Extra.TIME, smsCode.countDownTime)
                startService(intent)
            }

            override fun onFail(msg: String?) {
                LoadDialogMaker.dismissProgressDialog()
                ToastUtils.showShort(msg)
            }
        })
    }

    private fun goProtocolPage(url: String, action: AgreementType) {
        val intent = Intent(this, WebViewActivity::class.java)
        // The agreement type goes with the URL, so WebViewActivity gets both values.
        intent.putExtra(Extra.ACTION, action)
        intent.putExtra(Extra.URL, url)
        startActivity(intent)
    }

    /**
     * Reads the current views, sex, user, mIdCard and personalMode into one map and sends it under
     * APPLYAGENCY, with a progress dialog that closes on either outcome.
     */
    private fun commitFrom() {
        LoadDialogMaker.showProgressDialog(this, "正在提交...")
        val map = HashMap<String, String>()
        map[Extra.USERPHONE] = user?.phone.toString()
        map[Extra.ACCESSTOKEN] = user?.accessToken ?: ""
        map[Extra.NAME] = findViewById<EditText>(R.id.et_name).text.toString()
        map[Extra.SEX] = sex ?: ""
        map[Extra.IDNUMBER] = findViewById<EditText>(R.id.et_IDCard).text.toString()
        map[Extra.AREA] = findViewById<TextView>(R.id.tv_address).text.toString()
        map[Extra.ADDRESS] = findViewById<EditText>(R.id.et_detail_address).text.toString()
        // FLAG_IDCARD sends the id from the OPERATOR event; other modes send personalMode's
        // operator name, or "" when it is null.
        val operatorId = if (flag == FLAG_IDCARD) {
            this.operatorId
        } else {
            personalMode?.getOperatorName() ?: ""
        }
        map[Extra.OPERATORID] = operatorId
        map[Extra.INVESTMENTWAYS] = findViewById<TextView>(R.id.tv_pay_way).text.toString()
        map[Extra.BASEMONEY] = findViewById<TextView>(R.id.tv_base_amount).text.toString()
        // Face and back photo names come from the ID card only in FLAG_IDCARD mode; other modes
        // send empty strings.
        map[Extra.FACEPHOTONAME] = if (flag == FLAG_IDCARD) mIdCard.faceRealName else ""
        map[Extra.NATIONALPHOTONAME] = if (flag == FLAG_IDCARD) mIdCard.backRealName else ""
        // FLAG_IDCARD gives "1"; another flag with member status "0" gives "2"; any other status,
        // or a null personalMode, gives "3".
        val memberStatus = if (flag == FLAG_IDCARD) {
            "1"
        } else {
            if (personalMode?.getMemberStatus() == "0") {
                "2"
            } else "3"
        }
        map[Extra.FLAG] = memberStatus
        map[Extra.OFFICEID] = user?.officeId.toString()
        // Industry, scale, unit and application photo come from mIdCard; applyPhoto holds the name
        // that uploadImage stored.
        map[Extra.INDUSTRYIDINFO] = mIdCard.industry.toString()
        map[Extra.SCALE] = mIdCard.scale.toString()
        map[Extra.UNIT] = mIdCard.unit.toString()
        map[Extra.APPLYPHOTONAME] = mIdCard.applyPhoto.toString()
        map[Extra.MEMBERPHONE] = findViewById<EditText>(R.id.et_phone).text.toString()
        map[Extra.ETHNIC] = findViewById<TextView>(R.id.tv_ethnic).text.toString()
        request(map, this, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                LoadDialogMaker.dismissProgressDialog()
                ToastUtils.showShort("提交成功,请等待后台审核")
                // On success the screen stays open and posts REFRESH_APPLY_STATUS carrying
                // Extra.inSociety over EventBus for any subscriber.
                val event = BaseEventMode(BaseEventMode.REFRESH_APPLY_STATUS)
                event.ob = Extra.inSociety
                EventBus.getDefault().post(event)
            }

            override fun onFail(msg: String?) {
                super.onFail(msg)
                LoadDialogMaker.dismissProgressDialog()
                ToastUtils.showShort(msg)
            }
        }, Extra.APPLYAGENCY)
    }

    override fun usEvent(): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to TAKE_PHOTO_ALBUM is handled. The URI is turned into a file
        // path and shrunk by BitmapUtils.getSmallImage before upload; null data falls back to an
        // empty Uri and an empty path.
        if (resultCode == Activity.RESULT_OK && requestCode == Extra.TAKE_PHOTO_ALBUM) {
            uploadImage(BitmapUtils.getSmallImage(Util.getFileRealPathFromUri(this, data?.data ?: Uri.parse("")) ?: ""))
        }
    }

    /**
     * Uploads the image under UPLOADIMAGE with flag "4". It opens with showProgress but closes
     * through LoadDialogMaker on both outcomes.
     */
    private fun uploadImage(path: String) {
        showProgress("正在上传....")
        val map = HashMap<String, String>()
        map[Extra.USERPHONE] = user?.phone ?: ""
        map[Extra.ACCESSTOKEN] = user?.accessToken ?: ""
        map[Extra.FLAG] = "4"
        // File name is the text after the last "/", e.g. "/sdcard/a/b.jpg" gives "b.jpg"; a path
        // with no slash gives lastIndexOf -1 and keeps the whole path.
        map[Extra.FILENAME] = path.substring(path.lastIndexOf("/") + 1, path.length)
        uploadFile(map, path, this@UserBaseInfoActivity, Extra.UPLOADIMAGE, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                LoadDialogMaker.dismissProgressDialog()
                findViewById<TextView>(R.id.tv_apply_photo).text = "已上传"
                // The label says uploaded even when the list is empty; only a non-empty list
                // updates applyPhoto from its first item.
                if ((data as List<UploadInfo?>).isNotEmpty()) {
                    mIdCard.applyPhoto = data[0]?.realName
                }

                findViewById<TextView>(R.id.tv_next_step).isEnabled = check()
            }

            override fun onFail(msg: String?) {
                super.onFail(msg)
                LoadDialogMaker.dismissProgressDialog()
                findViewById<TextView>(R.id.tv_apply_photo).text = "请上传入社申请书"
                // A failed upload resets the label and disables the button outright, without
                // calling check().
                findViewById<TextView>(R.id.tv_next_step).isEnabled = false
            }

        })
    }

    companion object {
        /**
         * Values for the FLAG extra: 1 opens the editable ID-card flow, 2 opens the read-only
         * member flow.
         */
        val FLAG_IDCARD = 1//已正面识别
        val FLAG_USERCENTER = 2//有合作信息
        /**
         * Passes a PersonalMode as MODE, which initData reads only when flag is FLAG_USERCENTER.
         */
        fun launcher(context: BaseActivity, flag: Int, mode: PersonalMode?) {
            val intent = Intent(context, UserBaseInfoActivity::class.java)
            intent.putExtra(Extra.MODE, mode)
            intent.putExtra(Extra.FLAG, flag)
            context.startActivity(intent)
        }

        /**
         * Passes an IDCardInfo as MODE, which initData reads when flag is FLAG_IDCARD. Like
         * launcher it calls startActivity, so no result comes back to the caller.
         */
        fun launcher4Result(context: BaseActivity, flag: Int, mode: IDCardInfo?) {
            val intent = Intent(context, UserBaseInfoActivity::class.java)
            intent.putExtra(Extra.FLAG, flag)
            intent.putExtra(Extra.MODE, mode)
            context.startActivity(intent)
        }
    }


}
