/*
 * Routes a print request. print refuses with a toast unless the device supports printing or
 * Global.CONN_PRINTER is 1. It then picks the SunMi singleton on SUNMI devices, or a new
 * BluetoothPrinter on any other device, connects it and prints.
 */
package com.rennemex.hangzhou.cooperative.util

import android.content.Context
import android.graphics.Bitmap

import com.blankj.utilcode.util.ToastUtils
import com.rennemex.hangzhou.cooperative.api.Global

import myInterface.BasePrinter

/**
 * desc   : 打印帮助类
 */
object PrinterHelper {

    /**
     * 获取链接状态
     */
    private fun getPrinterStatus(): Boolean {
        // 内置打印机与蓝牙打印机判断逻辑一样
        return DeviceUtil.isSupportPrint() || Global.CONN_PRINTER == 1
    }

    /**
     * 打印方法
     */
    fun print(bitmap: Bitmap, context: Context?) {
        if (!getPrinterStatus()) {
            ToastUtils.showShort("打印机未连接")
            return
        }
        // A null from getPrinter or from connection skips printing without any message.
        getPrinter()?.connection(context)?.print(bitmap)
    }

    /**
     * 根据设备类型获取具体的打印对象
     */
    private fun getPrinter(): BasePrinter? {
        return if (DeviceUtil.isSUNMI()) SunMiPrintImp.getInstance() else BluetoothPrinter()
    }
}
