/*
 * Drives the printer service of SUNMI devices through its AIDL interface from one shared instance.
 * connection starts and binds the service. The binder reaches the woyouService field only later,
 * in onServiceConnected, so isConnect stays false until then. print waits in a ThreadPoolManager
 * task for that binder, sends a bitmap and posts a completion event on EventBus. printBarCode runs
 * on the caller's thread and does nothing when the binder is not there yet.
 */
package com.rennemex.hangzhou.cooperative.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.blankj.utilcode.util.ToastUtils;
import com.rennemex.hangzhou.cooperative.MyApplication;
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode;

import myInterface.BasePrinter;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class SunMiPrintImp implements BasePrinter {

    private static final String SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";
    private static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";

    /**
     * volatile, so the polling loop in print sees the binder that the connection callback stores.
     */
    private volatile IWoyouService woyouService;

    private Context context;
    private static SunMiPrintImp instance = new SunMiPrintImp();

    private SunMiPrintImp() {
    }

    public static SunMiPrintImp getInstance() {
        return instance;
    }

    @Override
    public SunMiPrintImp connection(@Nullable Context context) {
        // A null context falls back to the application context.
        if (context == null) {
            this.context = MyApplication.instance.getApplicationContext();
        } else {
            this.context = context;
        }
        Intent intent = new Intent();
        intent.setPackage(SERVICE_PACKAGE);
        intent.setAction(SERVICE_ACTION);
        // The service is started as well as bound, and BIND_AUTO_CREATE creates it if needed; the
        // binder arrives later in onServiceConnected.
        this.context.startService(intent);
        this.context.bindService(intent, connService, Context.BIND_AUTO_CREATE);
        return this;
    }

    public void disconnectPrinterService() {
        // Does nothing if no binder has arrived yet or connection was never called.
        if (woyouService == null || context == null) return;
        context.unbindService(connService);
        // Cleared by hand because unbinding does not trigger onServiceDisconnected, which runs
        // only when the service connection is lost.
        woyouService = null;
    }

    public boolean isConnect() {
        return woyouService != null;
    }

    private ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);
        }
    };

    @Override
    public void print(final Bitmap bitmap) {
        // The wait and the print run as a task given to ThreadPoolManager, not inside this call.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                //等待打印服务连接
                if (woyouService == null) {
                    ToastUtils.showShort("正在等待打印机");
                }
                // Polls every 500 ms with no upper bound until onServiceConnected sets the field;
                // an interrupt is only logged and the loop goes on.
                while (woyouService == null) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A null bitmap is checked only after the wait, so it still waits for the
                // connection.
                if (bitmap == null) {
                    return;
                }
                if (woyouService != null) {
                    try {
                        PrintCallback callback = new PrintCallback();
                        woyouService.printerInit(callback);
                        woyouService.printBitmap(bitmap, callback);
                        woyouService.lineWrap(5, callback);
                        // Success is posted once the remote calls return, without waiting for
                        // PrintCallback, whose onRunResult is empty.
                        printStatus(true);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        printStatus(false);
                    }
                }
            }
        });

    }

    public void printBarCode(String idStr) {
        if (idStr == null) return;
        // Runs on the caller's thread and skips the print entirely when no binder is held yet.
        if (woyouService != null) {
            try {
                woyouService.printerInit(null);
                woyouService.setAlignment(1, null);
                woyouService.printBarCode(idStr, 8, 162, 3, 1, null);
                woyouService.lineWrap(3, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void printStatus(boolean printStatus) {
        // The same event is posted whether printStatus is true or false, so listeners cannot tell
        // success from failure.
        EventBus.getDefault().post(new BaseEventMode(BaseEventMode
                .Companion.getBLUTOOTH_PRINT_COMPLETE()));
    }

    /**
     * Passed to the service for each call in print; it returns a null binder and ignores every
     * result.
     */
    class PrintCallback implements ICallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onRunResult(boolean isSuccess, int code, String msg) throws RemoteException {
        }
    }
}
