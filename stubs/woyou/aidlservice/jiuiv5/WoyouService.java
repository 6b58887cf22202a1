// Stand-in for the Sunmi built-in printer service (a device). Nothing is printed: what would come
// out on paper is recorded in order for printed(): each Bitmap, each line feed run as a String of
// "\n", and each barcode as "barcode:" + data. Every call reports success to its callback.
package woyou.aidlservice.jiuiv5;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class WoyouService extends Service {

    private static final List<Object> printed = new ArrayList<>();

    public static synchronized List<Object> printed() {
        return new ArrayList<>(printed);
    }

    private static synchronized void record(Object item, ICallback callback) throws RemoteException {
        if (item != null) printed.add(item);
        if (callback != null) callback.onRunResult(true, 0, "");
    }

    private final IWoyouService.Stub binder = new IWoyouService.Stub() {
        @Override
        public void printerInit(ICallback callback) throws RemoteException {
            record(null, callback);
        }

        @Override
        public void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException {
            record(bitmap, callback);
        }

        @Override
        public void lineWrap(int lines, ICallback callback) throws RemoteException {
            record(new String(new char[lines]).replace('\0', '\n'), callback);
        }

        @Override
        public void setAlignment(int alignment, ICallback callback) throws RemoteException {
            record(null, callback);
        }

        @Override
        public void printBarCode(String data, int symbology, int height, int width, int textPosition,
                                 ICallback callback) throws RemoteException {
            record("barcode:" + data, callback);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
