/*
 * Shows the splash screen, asks the server whether a newer APK exists, then routes to login or the
 * main screen. checkUpdate sends the app name, current version name and build appType to the
 * version-check endpoint; if the first returned entry has a newApk, VersionDialog opens, and any
 * other reply schedules navigation. Choosing to update requests storage permission through
 * StoragePermissionCallback, which calls back into downLoadApp, and download progress and results
 * are written to the update_lable text view. MyHandler carries all navigation: message 1 opens the
 * next screen and finishes this one, while -1 exits the app.
 */
package com.rennemex.hangzhou.cooperative.ui

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.PermissionUtils
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.rennemex.hangzhou.cooperative.BuildConfig
import com.rennemex.hangzhou.cooperative.AppManager
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.dialog.VersionDialog
import com.rennemex.hangzhou.cooperative.mode.VersionInfo
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.downLoadFile
import com.rennemex.hangzhou.cooperative.request
import com.rennemex.hangzhou.cooperative.ui.index.MainActivity
import com.rennemex.hangzhou.cooperative.ui.login.LoginActivity
import java.lang.ref.WeakReference
import okhttp3.ResponseBody

class WelcomeActivity : BaseActivity() {

    /**
     * Every download attempt, including retries, writes to this same path.
     */
    val appPath = Extra.ROOTPATH + "/nhApk/nh.apk"
    /**
     * Holds the activity only weakly, so a queued message does not keep a finished activity
     * reachable.
     */
    private val handler = MyHandler(this)

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Build type "4" uses a fixed 140 by 42 dp logo, and other types keep the layout's size.
        if (BuildConfig.appType == "4") {
            val layoutParams = findViewById<ImageView>(R.id.iv_log).layoutParams
            layoutParams.width = DensityUtil.dp2px(140f)
            layoutParams.height = DensityUtil.dp2px(42f)
        }
        checkUpdate()
    }

    override fun onDestroy() {
        // Drops pending navigation and the delayed post-download step, so neither runs against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun checkUpdate() {
        val map = HashMap<String, String>()
        map[Extra.APKNAME] = Extra.SOCAPK
        map[Extra.APKVERSION] = AppUtils.getAppVersionName()
        map[Extra.APPTYPE] = BuildConfig.appType
        request(map, this, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                // A null or empty list, or a first entry without newApk, leads straight to
                // navigation with no delay.
                val list = data as List<VersionInfo>?
                if (!list.isNullOrEmpty()) {
                    if (list[0]?.newApk != null) {
                        val dialog = VersionDialog(this@WelcomeActivity, list[0]?.newApk!!)
                        dialog.setListener { v ->
                            when (v?.tag) {
                                0 -> {
                                    handler.sendEmptyMessageDelayed(1, 0)
                                }
                                1 -> {
                                    val label = findViewById<TextView>(R.id.update_lable)
                                    label.text = "正在下载更新..."
                                    // The download only starts from StoragePermissionCallback once
                                    // write permission is granted, and that callback reads the URL
                                    // from list[0].newApk.
                                    PermissionUtils.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(StoragePermissionCallback(this@WelcomeActivity, list)).request()
                                }
                            }
                        }
                        dialog.show()
                    } else {
                        handler.sendEmptyMessageDelayed(1, 0)
                    }
                } else {
                    handler.sendEmptyMessageDelayed(1, 0)
                }
            }

            override fun onFail(msg: String?) {
                super.onFail(msg)
                // A failed version check still lets the user in, after a one-second delay.
                handler.sendEmptyMessageDelayed(1, 1000)
            }
        }, Extra.VERSIONCHECK)
    }

    /**
     * 下载新版本安装包
     */
    internal fun downLoadApp(url: String) {
        downLoadFile(url, this, object : RequestCallBack {
            override fun onFileBody(body: ResponseBody?) {
                super.onFileBody(body)
                writeFile(this@WelcomeActivity, body, appPath)
            }

            override fun onProgress(progress: Int) {
                super.onProgress(progress)
                val label = findViewById<TextView>(R.id.update_lable)
                // The label ends with the raw progress value; for example, 42 is shown as 42%.
                label.text = "正在下载更新...$progress%"
            }

            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                val label = findViewById<TextView>(R.id.update_lable)
                // The result must be a String here, because the cast throws otherwise.
                label.text = data as String
                // The success text stays visible for two seconds before message 1 navigates on,
                // and posting through handler lets onDestroy cancel it.
                handler.postDelayed({
                    handler.sendEmptyMessageDelayed(1, 0)
                }, 2000)
            }

            override fun onFail(msg: String?) {
                super.onFail(msg)
                // On failure, a full-width dialog appears at the bottom of the screen with the
                // error message, a cancel action and a retry action.
                val dialog = Dialog(this@WelcomeActivity)
                dialog.setContentView(R.layout.dialog_promptboxback)
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.window?.decorView?.setPadding(0, 0, 0, 0)
                val window = dialog.window
                val attributes = window?.attributes
                attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
                window?.attributes = attributes
                window?.setGravity(Gravity.BOTTOM) // 此处可以设置dialog显示的位置
                window?.setWindowAnimations(R.style.anim_bottom_enter_up) // 添加动画
                dialog.show()

                val infoTextView = dialog.findViewById<TextView>(R.id.info)
                val cancelTextView = dialog.findViewById<TextView>(R.id.leftClick)
                val retryLayout = dialog.findViewById<RelativeLayout>(R.id.right)
                retryLayout.visibility = View.VISIBLE
                infoTextView.text = msg
                cancelTextView.setOnClickListener {
                    dialog.dismiss()
                    // Cancelling leaves the welcome screen through back navigation instead of
                    // opening the next screen.
                    onBackPressed()
                }
                retryLayout.setOnClickListener {
                    dialog.dismiss()
                    // Retry runs the whole download again with the same URL, without asking for
                    // permission again.
                    downLoadApp(url)
                }
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_welcome

    override fun showToolbar(): Boolean = false

    /**
     * Message -1 exits the app, and any other message, including a null one, opens the next
     * screen.
     */
    class MyHandler(activity: WelcomeActivity) : Handler() {
        private val mActivity: WeakReference<WelcomeActivity> = WeakReference(activity)
        val activity: WelcomeActivity? get() = mActivity.get()

        override fun handleMessage(msg: Message?) {
            val intent = Intent()
            if (msg != null && msg.what == -1) {
                AppUtils.exitApp()
            } else {
                // With no currentUser, the user is sent to LoginActivity, and otherwise
                // MainActivity opens.
                if (activity?.currentUser == null) {
                    intent.setClass(activity, LoginActivity::class.java)
                } else {
                    intent.setClass(activity, MainActivity::class.java)
                }
                activity?.startActivity(intent)
                AppManager.getAppManager()?.finishActivity(activity)
            }
        }
    }
}
