/*
 * Receives the storage-permission result for WelcomeActivity's update flow: a granted
 * external-storage write permission starts the new APK download, and any other outcome asks the
 * user to enable it manually and then exits the app two seconds later.
 */
package com.rennemex.hangzhou.cooperative.ui

import android.Manifest
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.rennemex.hangzhou.cooperative.mode.VersionInfo

class StoragePermissionCallback(private val activity: WelcomeActivity, private val list: List<VersionInfo>) : PermissionUtils.FullCallback {

    override fun onGranted(permissionsGranted: MutableList<String>?) {
        // Only list[0] is read, so the caller must pass a non-empty list; a null grant list counts
        // as refusal.
        if (permissionsGranted != null && permissionsGranted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            activity.downLoadApp(list[0].newApk.url)
        } else {
            ToastUtils.showShort("请手动开启App读写存储权限")
            WelcomeActivity.MyHandler(activity).sendEmptyMessageDelayed(-1, 2000)
        }
    }

    override fun onDenied(permissionsDeniedForever: MutableList<String>?, permissionsDenied: MutableList<String>?) {
        ToastUtils.showShort("请手动开启App读写存储权限")
        WelcomeActivity.MyHandler(activity).sendEmptyMessageDelayed(-1, 2000)
    }
}
