/*
 * Offers an app update. The dialog shows the new version's note and number. On commit, it asks for
 * storage permission and then downloads the APK through DownloadManager. It installs the file only
 * when the package name and signatures match the running app. A listener set with setListener gets
 * the tapped button, tagged 1 for commit or 0 for cancel, whether or not permission is granted.
 */
package com.rennemex.hangzhou.cooperative.dialog;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.rennemex.hangzhou.cooperative.R;
import com.rennemex.hangzhou.cooperative.mode.ApkVersion;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 版本更新
 */
public class VersionDialog extends Dialog {

    TextView tvCommit;
    TextView tvCancel;
    private View.OnClickListener listener = null;
    ApkVersion versionInfo;

    public VersionDialog(@NonNull Context context, ApkVersion apkVersion) {
        super(context, R.style.MyDialog);
        versionInfo = apkVersion;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_version);
        tvCommit = findViewById(R.id.tv_commit);
        tvCancel = findViewById(R.id.tv_cancel);
        TextView textView = findViewById(R.id.versionInfo);
        textView.setText(versionInfo.getNote());
        TextView versionInfoTitle = findViewById(R.id.versionInfo_title);
        versionInfoTitle.setText("发现新版本(v" + versionInfo.getApk_version() + ")");
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission result arrives asynchronously. The download starts only inside
                // onGranted, after the dialog has already been dismissed below.
                PermissionUtils.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> granted) {
                        if (granted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            downloadAPK(versionInfo.getUrl(), "合家欢业务端.apk");
                        } else {
                            ToastUtils.showShort("请手动开启App读写存储权限");
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedForever, List<String> denied) {
                        ToastUtils.showShort("请手动开启App读写存储权限");
                    }
                }).request();

                // The tag lets one shared listener tell commit (1) from cancel (0). It fires
                // before any permission answer or download.
                if (v != null) {
                    v.setTag(1);
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
                dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    v.setTag(0);
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
                dismiss();
            }
        });

    }


    /**
     * Downloads the file to the root of external storage under the given title. Any existing file
     * with that name is deleted before the request is queued. Completion is tracked by a receiver
     * for ACTION_DOWNLOAD_COMPLETE.
     */
    private void downloadAPK(String url, String title) {
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(url));
        request.setAllowedOverRoaming(false);//漫游网络是否可以下载
        request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(url)));//设置文件类型
        // 下载过程中显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // 在系统下载界面中可见
        request.setVisibleInDownloadsUi(true);
        // 指定下载到SDCard的路径
        File apkFile = new File(Environment.getExternalStorageDirectory().getPath(), title);
        Uri uri = Uri.fromFile(apkFile);
        request.setDestinationUri(uri);

        // The download is queued only after the old file is deleted, so the receiver never
        // mistakes an earlier APK for this download's result.
        if (apkFile.exists()) {
            //删除已存在的文件
            apkFile.delete();
        }
        final DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        final long taskId = downloadManager.enqueue(request);
        // ACTION_DOWNLOAD_COMPLETE is broadcast for every download on the device. The receiver
        // therefore queries its own taskId and reacts only to that task's status.
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                //在广播中取出下载任务的id
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(taskId);
                Cursor cursor = downloadManager.query(query);
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        // The paused, pending and running cases fall through to the same break, so
                        // the receiver stays registered and waits for a later broadcast.
                        case DownloadManager.STATUS_PAUSED:

                        case DownloadManager.STATUS_PENDING:

                        case DownloadManager.STATUS_RUNNING:
                            //正在下载，不做任何事情

                            break;

                        case DownloadManager.STATUS_SUCCESSFUL:
                            //完成
                            String sdPath = Environment.getExternalStorageDirectory().getPath();
                            final File downloadedApk = new File(sdPath, title);
                            // The file is rebuilt from the same directory and title. It is handed
                            // to the installer only if it passes the signature check; on failure
                            // the receiver is just unregistered.
                            if (isSignedLikeThisApp(context, downloadedApk)) {
                                AppUtils.installApp(downloadedApk);
                            }
                            getContext().unregisterReceiver(this);
                            break;
                        case DownloadManager.STATUS_FAILED:
                            getContext().unregisterReceiver(this);
                            break;
                    }
                }
                cursor.close();
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    /**
     * Returns true only if the archive parses, declares this app's package name and carries a
     * non-empty set of signatures equal to the installed app's. The sets are compared without
     * regard to order. Any missing piece, or a failed lookup of the installed package, returns
     * false.
     */
    private static boolean isSignedLikeThisApp(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
