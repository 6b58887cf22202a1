/*
 * Prints a bitmap by posting a BLUTOOTH_PRINT BaseEventMode on the default EventBus and leaves the
 * printing to whatever subscribes to that event; connection returns the same instance, and
 * printStatus does nothing.
 */
package com.rennemex.hangzhou.cooperative.util

import android.content.Context
import android.graphics.Bitmap

import com.rennemex.hangzhou.cooperative.mode.BaseEventMode

import myInterface.BasePrinter

import org.greenrobot.eventbus.EventBus

/**
 * 蓝牙打印机
 */

class BluetoothPrinter : BasePrinter {
    override fun printStatus(status: Boolean) {
    }

    override fun print(bitmap: Bitmap) {
        EventBus.getDefault().post(BaseEventMode(BaseEventMode.BLUTOOTH_PRINT, bitmap))
    }

    override fun connection(context: Context?): BasePrinter {
        return this
    }
}
