/*
 * Shows the app's version screen, which has two collapsible text panels, an update-check button
 * and a QR code image. initData restores each panel's open state from shared preferences and then
 * starts two server requests. The version-check reply fills the version panel's text and decides
 * whether the button opens a VersionDialog. The QR reply loads an image into the qrcode view. Each
 * panel's boolean field is read from preferences and then flipped once by its toggle method during
 * startup, so that field always holds the opposite of what the screen shows.
 */
package com.rennemex.hangzhou.cooperative.ui.version

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.rennemex.hangzhou.cooperative.BuildConfig
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.dialog.VersionDialog
import com.rennemex.hangzhou.cooperative.mode.ApkVersion
import com.rennemex.hangzhou.cooperative.mode.QrCodeUrl
import com.rennemex.hangzhou.cooperative.mode.VersionInfo
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.request
import com.rennemex.hangzhou.cooperative.widget.GlideRoundTransform
import com.rennemex.hangzhou.cooperative.widget.IconView

class VersionActivity : BaseActivity() {

    /**
     * Once initData finishes, true means the update panel is hidden and the next toggle will open
     * it. Default true.
     */
    private var ll_update_info_right_btn_open = true
    private var ll_version_info_right_btn_open = true

    /**
     * Preference key, in the Extra.SHARE_KEY file, that stores whether the update panel is
     * visible.
     */
    private var LL_UPDATE_INFO_RIGHT_BTN_OPEN_SHARE_KEY = "LL_UPDATE_INFO_RIGHT_BTN_OPEN_SHARE_KEY"
    private var LL_VERSION_INFO_RIGHT_BTN_OPEN_SHARE_KEY =
        "LL_VERSION_INFO_RIGHT_BTN_OPEN_SHARE_KEY"

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        findViewById<TextView>(R.id.current_version).text = "v" + AppUtils.getAppVersionName()
        // The button shows the installed version until getData's reply replaces it. If the reply
        // is empty, the version text stays.
        findViewById<IconView>(R.id.ll_check_new_right_btn).text = "v" + AppUtils.getAppVersionName()

        val sp = getSharedPreferences(Extra.SHARE_KEY, Context.MODE_PRIVATE)
        // The default true makes both panels start open on first launch, because the toggles at
        // the end of initData flip true to visible.
        ll_update_info_right_btn_open = sp.getBoolean(LL_UPDATE_INFO_RIGHT_BTN_OPEN_SHARE_KEY, true)
        ll_version_info_right_btn_open =
            sp.getBoolean(LL_VERSION_INFO_RIGHT_BTN_OPEN_SHARE_KEY, true)

        setFullBarStyle("版本信息")

        getData()

        getQrcode()

        findViewById<IconView>(R.id.ll_update_info_right_btn).setOnClickListener(View.OnClickListener {

            // The toggle must run before the write. After the flip the field is the inverse of
            // visibility, so !field stores "visible". For example, an open panel (field false) is
            // hidden and the field becomes true, so false is saved. On the next launch false flips
            // to true and the panel stays hidden.
            setUpdateInfoStatus()
            val editor = sp.edit()
            editor.putBoolean(LL_UPDATE_INFO_RIGHT_BTN_OPEN_SHARE_KEY, !ll_update_info_right_btn_open)
            editor.commit()
        })

        findViewById<IconView>(R.id.ll_version_info_right_btn).setOnClickListener(View.OnClickListener {
            setVersionInfoStatus()
            val editor = sp.edit()
            editor.putBoolean(LL_VERSION_INFO_RIGHT_BTN_OPEN_SHARE_KEY, !ll_version_info_right_btn_open)
            editor.commit()
        })


        // Applies the restored state. Each call flips the field, so a stored true shows the panel
        // and leaves the field false.
        setUpdateInfoStatus()
        setVersionInfoStatus()
    }

    override fun usEvent(): Boolean {
        return true
    }

    /**
     * Flips the field and shows or hides ll_version_info, setting the close or open icon to match.
     */
    private fun setVersionInfoStatus() {
        if (ll_version_info_right_btn_open) {
            ll_version_info_right_btn_open = false
            findViewById<IconView>(R.id.ll_version_info_right_btn).text = getString(R.string.icon_select_close)
            findViewById<TextView>(R.id.ll_version_info).visibility = View.VISIBLE
        } else {
            ll_version_info_right_btn_open = true
            findViewById<IconView>(R.id.ll_version_info_right_btn).text = getString(R.string.icon_select_open)
            findViewById<TextView>(R.id.ll_version_info).visibility = View.GONE
        }
    }

    private fun setUpdateInfoStatus() {
        if (ll_update_info_right_btn_open) {
            ll_update_info_right_btn_open = false
            findViewById<IconView>(R.id.ll_update_info_right_btn).text = getString(R.string.icon_select_close)
            findViewById<TextView>(R.id.ll_update_info).visibility = View.VISIBLE

        } else {
            ll_update_info_right_btn_open = true
            findViewById<IconView>(R.id.ll_update_info_right_btn).text = getString(R.string.icon_select_open)
            findViewById<TextView>(R.id.ll_update_info).visibility = View.GONE
        }
    }

    /**
     * Sends the package name, installed version and build app type under Extra.VERSIONCHECK. Only
     * the first VersionInfo in a non-empty list reply is used.
     */
    private fun getData() {

        var map = HashMap<String, String>()
        map[Extra.APKNAME] = Extra.SOCAPK
        map[Extra.APKVERSION] = AppUtils.getAppVersionName()
        map[Extra.APPTYPE] = BuildConfig.appType

        request(map, this, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)

                if (data is List<*> && data.isNotEmpty()) {

                    val newApk: ApkVersion? = (data[0] as VersionInfo?)?.newApk

                    // The version panel shows the release note of the installed build, taken from
                    // oldApk.
                    findViewById<TextView>(R.id.ll_version_info).text = (data[0] as VersionInfo?)?.oldApk?.note

                    // A null newApk sets the up-to-date label in gray with no click action.
                    // Otherwise the button turns blue and its click opens VersionDialog for that
                    // apk.
                    if (newApk == null) {
                        findViewById<IconView>(R.id.ll_check_new_right_btn).text = "已是最新版本"
                        findViewById<IconView>(R.id.ll_check_new_right_btn).setTextColor(resources.getColor(R.color.cube647785))
                    } else {
                        findViewById<IconView>(R.id.ll_check_new_right_btn).text = "发现新版本"
                        findViewById<IconView>(R.id.ll_check_new_right_btn).setTextColor(resources.getColor(R.color.cube48B7F5))
                        findViewById<IconView>(R.id.ll_check_new_right_btn).setOnClickListener {
                            VersionDialog(this@VersionActivity, newApk).show()
                        }
                    }
                }
            }
        }, Extra.VERSIONCHECK)
    }

    /**
     * Uses the same request shape as getData, but with a fixed app type of "2-1" under
     * Extra.QRCODE.
     */
    private fun getQrcode() {
        var map = HashMap<String, String>()
        map[Extra.APKNAME] = Extra.SOCAPK
        map[Extra.APKVERSION] = AppUtils.getAppVersionName()
        map[Extra.APPTYPE] = "2-1"

        request(map, this, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)

                // A null or empty reply leaves url null, so nothing is loaded.
                var url = if (data == null || (data as MutableList<*>).isEmpty()) null else data[0] as QrCodeUrl?

                var urlStr = url?.url

                // Skips loading when the url is null or blank, so the qrcode view keeps whatever
                // the layout gives it.
                if (urlStr != null && urlStr != "") {

                    // Loads the image at a fixed 40dp square, with GlideRoundTransform given a
                    // radius of 0.
                    Glide.with(context).load(urlStr)
                        .apply(
                            RequestOptions().transform(
                                GlideRoundTransform(
                                    context,
                                    0
                                )
                            ).override(
                                DensityUtil.dp2px(40f),
                                DensityUtil.dp2px(40f)
                            )
                        )
                        .into(findViewById<ImageView>(R.id.qrcode))
                }
            }
        }, Extra.QRCODE)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_version
    }

}
