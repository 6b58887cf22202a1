/*
 * Lets the user pick a Bluetooth printer from a list and opens its port through the bound
 * GpPrintService. initData binds the service, registers a broadcast receiver and fills the list
 * with bonded devices, first asking the user to turn Bluetooth on when it is off. Tapping a row
 * closes any open port and opens the tapped address under printer id 0. The service's
 * connect-status broadcast then dismisses the progress dialog and sets or clears the check mark.
 * PortParameters holds the shared port state, and pressing back returns RESULT_OK only when a row
 * is checked.
 */
package com.rennemex.hangzhou.cooperative.util

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.gprinter.aidl.GpService
import com.gprinter.command.GpCom
import com.gprinter.io.PortParameters
import com.gprinter.service.GpPrintService
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener
import com.rennemex.hangzhou.cooperative.ui.index.MainActivity
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker

import kotlinx.android.synthetic.main.activity_device_list.*

class BluetoothDeviceListActivity : BaseActivity() {

    private var TAG = "BluetoothDeviceListActivity"
    // Backs the adapter's rows by index: bonded devices and ACTION_FOUND devices are appended
    // here, so a tapped position indexes this list.
    private val mBluetoothDevices = ArrayList<BluetoothDevice>()
    private var mAdapter: BluetoothDevicesAdapter? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null

    // Set only in onServiceConnected and cleared on disconnect; the click and connect paths use it
    // with !!, so they need the bind to have completed.
    private var mGpService: GpService? = null
    private var conn: PrinterServiceConnection? = null

    private var mPortParam: PortParameters? = null

    // MainActivity queries and prints to printer 0, so whichever row is chosen, its port is opened
    // under that id; the chosen row is kept apart for the check mark.
    private val mPrinterId = 0
    // Row of the last tap, -1 before any tap; it is copied to the adapter's selectPosition only
    // when a status-5 broadcast arrives.
    private var mChosenPosition = -1

    companion object {
        val REQUEST_ENABLE_BT: Int = 2
        private val REQUEST_PERMISSION_ACCESS_LOCATION = 17
    }

    // initView must run before registerListener and getBluetoothDevice, because the receiver and
    // addBondedDevices both append rows and call mAdapter!!.
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        initParams()
        initView()
        connection()
        registerListener()
        getBluetoothDevice()
    }

    private fun initParams() {
        mPortParam = PortParameters()
        // 4: Bluetooth port
        mPortParam!!.portType = 4
        // The IP address and port number are read from resources; the Bluetooth openPort call
        // below passes only the port type and bluetoothAddr.
        mPortParam!!.ipAddr = getString(R.string.default_ip_address)
        mPortParam!!.portNumber = getString(R.string.default_port_number).toInt()
    }

    private fun initView() {
        setFullBarStyle("选择打印机")

        lv_device.layoutManager = LinearLayoutManager(this)
        mAdapter = BluetoothDevicesAdapter(mBluetoothDevices)
        lv_device.adapter = mAdapter

        mAdapter!!.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {

                // The address is set before the checks so that checkPortParamters sees the tapped
                // device, even when the tap then returns early.
                mPortParam!!.bluetoothAddr = mBluetoothDevices[position].address

                // Tapping the row that is already checked while its port is open does nothing.
                if (mAdapter!!.selectPosition == position && mPortParam!!.portOpenState) {
                    return
                }
                // Otherwise an open port is closed and marked closed, so
                // connectOrDisConnectToDevice takes its opening branch; if closePort throws, the
                // flag stays true and that call only closes the port.
                if (checkPortParamters(mPortParam)) {
                    if (mPortParam!!.portOpenState) {
                        try {
                            mGpService!!.closePort(mPrinterId)
                            mPortParam!!.portOpenState = false
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                        }
                    }
                }
                mChosenPosition = position
                connectOrDisConnectToDevice(mPrinterId)
            }
        })
    }

    private fun registerListener() {
        // Listen for found devices, end of discovery and printer connection status
        val filter = IntentFilter()
        filter.addAction(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        // Custom action whose connect.status extra drives the check mark in
        // mFindBlueToothReceiver.
        filter.addAction("action.connect.status")
        registerReceiver(mFindBlueToothReceiver, filter)
    }

    private fun connection() {
        conn = PrinterServiceConnection()
        val intent = Intent(this, GpPrintService::class.java)
        // The binder arrives later through PrinterServiceConnection, so mGpService stays null
        // until then.
        bindService(intent, conn, Context.BIND_AUTO_CREATE)
    }

    fun getBluetoothDevice() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        if (mBluetoothAdapter == null) {
            ToastUtils.showShort("该设备不支持蓝牙")
            return
        }

        // When Bluetooth is off, bonded devices are added only after onActivityResult reports
        // RESULT_OK.
        if (!mBluetoothAdapter!!.isEnabled) {
            // Ask the user to turn Bluetooth on
            val enableAdapter = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableAdapter, REQUEST_ENABLE_BT)

        } else {
            addBondedDevices()

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_ENABLE_BT -> if (resultCode == Activity.RESULT_OK) {
                addBondedDevices()
            } else {
                // User did not enable Bluetooth or an error occurred
                ToastUtils.showShort("未打开蓝牙")
            }
        }
    }

    private val mFindBlueToothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            if (action != null) {
                when (action) {
                    BluetoothDevice.ACTION_FOUND -> {

                        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

                        // Each found device is appended and the whole list is redrawn; a device
                        // that is reported again gets another row.
                        mBluetoothDevices.add(device)
                        mAdapter!!.notifyDataSetChanged()

                    }
                    BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                        LoadDialogMaker.dismissProgressDialog()
                        // This count covers every row, bonded devices included, so the toast shows
                        // only when the list is empty.
                        if (mAdapter!!.itemCount == 0) {
                            ToastUtils.showShort("未发现打印机")
                        }
                    }
                    "action.connect.status" -> {
                        // The default of 0 means a missing extra counts as not connected; values
                        // other than 0 and 5 only reach the log.
                        val type = intent.getIntExtra("connect.status", 0)

                        // 0: not connected, 5: valid printer connected
                        if (type == 0) {
                            LoadDialogMaker.dismissProgressDialog()
                            mPortParam!!.portOpenState = false
                            mAdapter!!.selectPosition = -1
                            ToastUtils.showShort("打印机未连接")

                        } else if (type == 5) {
                            LoadDialogMaker.dismissProgressDialog()
                            mPortParam!!.portOpenState = true
                            // The printer id in the broadcast is not used; the row is the one
                            // tapped.
                            mAdapter!!.selectPosition = mChosenPosition
                        }
                        Log.d("action.connect.status", "" + type)
                    }
                }
            }
        }
    }

    // connect device
    private fun connectOrDisConnectToDevice(id: Int) {

        // Opening branch, taken when the port is not marked open. On success the progress dialog
        // stays up until the status broadcast dismisses it; here it is dismissed only on failure
        // or bad parameters.
        if (mPortParam != null && !mPortParam!!.portOpenState) {

            LoadDialogMaker.showProgressDialog(this, "正在连接打印机...")

            if (checkPortParamters(mPortParam)) {

                try {
                    // The id is closed first so that openPort starts from a released port; a
                    // failure here is only logged.
                    mGpService!!.closePort(id)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }

                var openResult: Int
                try {

                    openResult = mGpService!!.openPort(id, mPortParam!!.portType, mPortParam!!.bluetoothAddr, 0)

                } catch (e: RemoteException) {
                    e.printStackTrace()
                    openResult = 0
                }

                // openResult is used as an index into the ERROR_CODE values, so the service has to
                // return an ordinal of that enum.
                val errorCode = GpCom.ERROR_CODE.values()[openResult]

                if (errorCode != GpCom.ERROR_CODE.SUCCESS) {
                    // 连接失败
                    LoadDialogMaker.dismissProgressDialog()
                    // DEVICE_ALREADY_OPEN counts as connected and shows no toast; the check mark
                    // still waits for a status broadcast.
                    if (errorCode == GpCom.ERROR_CODE.DEVICE_ALREADY_OPEN) {
                        mPortParam!!.portOpenState = true
                    } else {
                        ToastUtils.showShort(GpCom.getErrorText(errorCode))
                    }
                }

            } else {
                LoadDialogMaker.dismissProgressDialog()
                ToastUtils.showShort(getString(R.string.port_parameters_wrong))
            }
        } else {
            // Closing branch, taken when the port is marked open; portOpenState is left unchanged
            // here.
            try {
                mGpService!!.closePort(id)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }

        }
    }

    internal fun checkPortParamters(param: PortParameters?): Boolean { // 蓝牙
        // True only for port type 4 with an address that is not the empty string; param must be
        // non-null because of the !!.
        return param!!.portType == 4 && param.bluetoothAddr != ""
    }

    override fun onDestroy() {
        super.onDestroy()

        // This undoes what registerListener and connection set up in initData; the receiver is
        // unregistered unconditionally because initData always registers it.
        unregisterReceiver(mFindBlueToothReceiver)
        if (conn != null) {
            unbindService(conn)
        }
    }

    /**
     * 添加已配对的蓝牙打印机
     */
    private fun addBondedDevices() {
        // 先添加已连接的蓝牙列表
        Log.d(TAG, "requestPermission")
        val lstDevices = mBluetoothAdapter!!.bondedDevices
        val iterator = lstDevices.iterator()

        if (lstDevices.size > 0) {
            while (iterator.hasNext()) {
                val device = iterator.next()

                Log.d(TAG, "paired:" + device.name + "," + device.type)
                // Only bonded devices that have a non-empty name and DEVICE_TYPE_DUAL are listed.
                // The "none paired" toast fires only when nothing is bonded at all, not when every
                // device is filtered out.
                if (!TextUtils.isEmpty(device.name) && BluetoothDevice.DEVICE_TYPE_DUAL == device.type) {
                    mBluetoothDevices.add(device)
                    mAdapter!!.notifyDataSetChanged()

                }
            }
        } else {
            ToastUtils.showShort("没有已配对的打印机")
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_PERMISSION_ACCESS_LOCATION -> {
                // An empty grantResults array, as on a cancelled request, counts as a denial.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showShort("没有定位权限，请先开启!")
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * 与打印机服务连接
     */
    inner class PrinterServiceConnection : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName) {
            mGpService = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mGpService = GpService.Stub.asInterface(service)

        }
    }

    override fun onBackPressed() {
        val intent = Intent(this, MainActivity::class.java)
        var result = Activity.RESULT_OK
        if (mAdapter != null) {
            // RESULT_OK is returned only when a row is checked, which means a status-5 broadcast
            // arrived; a null adapter also gives OK.
            if (mAdapter!!.selectPosition == -1) {
                result = Activity.RESULT_CANCELED
            }
        }
        setResult(result, intent)
        defaultFinishActivity()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_device_list
    }

    override fun isShowLine(): Boolean {
        return true
    }

}
