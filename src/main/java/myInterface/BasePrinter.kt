/*
 * Printer contract whose connection returns a BasePrinter, allowing chained print calls.
 */
package myInterface

import android.content.Context
import android.graphics.Bitmap

interface BasePrinter {

    fun connection(context: Context?) : BasePrinter

    fun print(bitmap: Bitmap)

    fun printStatus(status: Boolean)
}
