// Stand-in for the Gprinter SDK's AIDL interface GpService, written as the Java that AIDL would
// generate, without the cross-process proxy: Stub.asInterface returns the local implementation.
// Results are GpCom.ERROR_CODE ordinals.
package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface GpService extends IInterface {

    int openPort(int printerId, int portType, String deviceName, int port) throws RemoteException;

    void closePort(int printerId) throws RemoteException;

    /** The answer comes as an "action.device.real.status" broadcast carrying requestCode. */
    int queryPrinterStatus(int printerId, int timeout, int requestCode) throws RemoteException;

    int sendEscCommand(int printerId, String base64Command) throws RemoteException;

    abstract class Stub extends Binder implements GpService {
        private static final String DESCRIPTOR = "com.gprinter.aidl.GpService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static GpService asInterface(IBinder binder) {
            return binder == null ? null : (GpService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
