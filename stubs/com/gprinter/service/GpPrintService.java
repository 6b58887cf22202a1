// Stand-in for the Gprinter SDK's GpPrintService. There is no printer, so opening a port only
// records the device for the printer id, and each job's decoded ESC/POS bytes are kept per printer
// id for lastJob(). Connection and status changes are reported by the broadcasts the app listens to.
package com.gprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom.ERROR_CODE;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GpPrintService extends Service {

    private static final Map<Integer, byte[]> lastJobs = new ConcurrentHashMap<>();

    /** The bytes of the last job sent to this printer id, or null. */
    public static byte[] lastJob(int printerId) {
        return lastJobs.get(printerId);
    }

    private final Map<Integer, String> openPorts = new ConcurrentHashMap<>();

    private final GpService.Stub binder = new GpService.Stub() {
        @Override
        public int openPort(int printerId, int portType, String deviceName, int port) {
            if (deviceName == null || deviceName.isEmpty()) return ERROR_CODE.INVALID_DEVICE_PARAMETERS.ordinal();
            if (openPorts.containsKey(printerId)) return ERROR_CODE.DEVICE_ALREADY_OPEN.ordinal();
            openPorts.put(printerId, deviceName);
            // 5: connected to a valid printer
            sendBroadcast(new Intent("action.connect.status").putExtra("connect.status", 5).putExtra("printer.id", printerId));
            return ERROR_CODE.SUCCESS.ordinal();
        }

        @Override
        public void closePort(int printerId) {
            openPorts.remove(printerId);
        }

        @Override
        public int queryPrinterStatus(int printerId, int timeout, int requestCode) {
            // Status bit 1: printer not connected
            int status = openPorts.containsKey(printerId) ? 0 : 1;
            sendBroadcast(new Intent("action.device.real.status").putExtra("printer.request_code", requestCode)
                    .putExtra("action.printer.real.status", status));
            return ERROR_CODE.SUCCESS.ordinal();
        }

        @Override
        public int sendEscCommand(int printerId, String base64Command) {
            if (!openPorts.containsKey(printerId)) return ERROR_CODE.PORT_IS_NOT_OPEN.ordinal();
            lastJobs.put(printerId, Base64.decode(base64Command, Base64.DEFAULT));
            return ERROR_CODE.SUCCESS.ordinal();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
