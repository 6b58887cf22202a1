// Stand-in for the Sunmi built-in printer's AIDL callback ICallback, as the Java interface AIDL
// would generate (only the method the app implements).
package woyou.aidlservice.jiuiv5;

import android.os.IInterface;
import android.os.RemoteException;

public interface ICallback extends IInterface {

    void onRunResult(boolean isSuccess, int code, String msg) throws RemoteException;
}
