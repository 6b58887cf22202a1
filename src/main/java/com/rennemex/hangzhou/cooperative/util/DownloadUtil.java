/*
 * Downloads an APK with OkHttp into the app cache directory while a progress dialog shows the
 * percent received, then asks AppUtils to install it. The network callback runs off the main
 * thread. Progress and completion are therefore sent as messages to a Handler, and failures are
 * posted to it as Runnables, so that all dialog, toast and install work runs on the Handler's
 * thread.
 */
package com.rennemex.hangzhou.cooperative.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {

    private static final String TAG = "DownloadUtil";
    private Context context;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs DownloadUtil.
     * Message 0 carries the percent in arg1, and message 1 carries the file path in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    LoadDialogMaker.setMessage("正在下载app..." + msg.arg1 + "%");
                    break;
                case 1:
                    //做安装操作
                    LoadDialogMaker.dismissProgressDialog();
                    File file = new File(msg.obj.toString());
                    Log.d(TAG, "install:" + file.getPath() + "," + file.exists());
                    AppUtils.installApp(file);
                    break;
            }
        }
    };

    /**
     * Stores the context for the callbacks, shows the dialog and enqueues an asynchronous GET
     * request; it returns at once.
     */
    public void download(Context context, String url) {
        this.context = context;
        LoadDialogMaker.showProgressDialog(context, "正在下载app...");
        OkHttpClient client = new OkHttpClient();
        // A new client is built for each download.
        Call call = client.newCall(new Request.Builder().url(url).get().build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: " + call.toString());
                //下载失败
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadDialogMaker.dismissProgressDialog();
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response is closed and sent down the same failure path, so the dialog
                // is dismissed and the failure toast shown.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                InputStream is = response.body().byteStream();

                // contentLength is -1 when the server sends no length, which is why the progress
                // below checks total > 0.
                final long total = response.body().contentLength();
                // the app's own storage, where no other app can replace the apk before it is installed
                String path = context.getCacheDir().getPath();

                // A fixed name, so each download overwrites the previous tmp.apk.
                final File file = new File(path, "tmp.apk");
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    byte[] byteBuf = new byte[1024];
                    int len;
                    long sum = 0;
                    while ((len = is.read(byteBuf)) != -1) {
                        fos.write(byteBuf, 0, len);
                        sum += len;
                        //通知表层 下载中... (0 while the server gives no length)
                        final int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                        Message message = handler.obtainMessage();
                        message.what = 0;
                        message.arg1 = progress;
                        // One progress message is sent for every chunk of up to 1024 bytes read.
                        handler.sendMessage(message);
                    }
                    fos.flush();
                } catch (IOException e) {
                    // On a read or write error the failure path runs, and the return skips the
                    // install message; the finally block still closes both streams.
                    onFailure(call, e);
                    return;
                } finally {
                    //关闭流
                    fos.close();
                    is.close();
                }
                //下载成功 安装操作
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = file.getPath();
                handler.sendMessage(message);
            }
        });
    }
}
