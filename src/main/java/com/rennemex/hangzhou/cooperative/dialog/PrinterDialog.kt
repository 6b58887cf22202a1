/*
 * Confirmation dialog that shows a message with two buttons; the texts and the listener come from
 * the secondary constructor. onCreate binds them into dialog_as_base. Each button dismisses the
 * dialog, then reports CANCEL or CONFRIM to the listener along with the clicked view. Touching
 * outside does not close it.
 */
package com.rennemex.hangzhou.cooperative.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.rennemex.hangzhou.cooperative.R

class PrinterDialog : Dialog {
    companion object {
        val CANCEL = 0
        val CONFRIM = 1
    }

    var tvCancel: TextView? = null
    var tvOk: TextView? = null

    var tvMessage: TextView? = null

    var message = ""
    var tvCancelText = "取消"
    var tvOkText = "确认"
    var listener: DialogButtonClickListener? = null

    constructor(context: Context) : super(context, R.style.easy_dialog_style)

    /**
     * The defaults repeat the field initialisers. With a null listener, the buttons still dismiss
     * the dialog.
     */
    constructor(context: Context, message: String = "", tvCancelText: String = "取消", tvOkText: String = "确认", listener: DialogButtonClickListener?) : this(context) {
        this.message = message
        this.tvCancelText = tvCancelText
        this.tvOkText = tvOkText
        this.listener = listener
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setCanceledOnTouchOutside(false)

        setContentView(R.layout.dialog_as_base)

        tvCancel = findViewById<TextView>(R.id.tv_button1)
        tvOk = findViewById<TextView>(R.id.tv_button2)
        tvMessage = findViewById<TextView>(R.id.tv_dialog_message)

        tvCancel?.setText(tvCancelText)
        tvOk?.setText(tvOkText)

        tvMessage?.text = message

        // dismiss is called before the callback, so the dialog is already dismissed when the
        // listener runs.
        tvCancel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
                listener?.onClick(v, CANCEL)
            }
        })
        tvOk?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
                listener?.onClick(v, CONFRIM)
            }
        })
    }

    /**
     * tag is CANCEL (0) for tv_button1 and CONFRIM (1) for tv_button2.
     */
    interface DialogButtonClickListener {
        fun onClick(view: View, tag: Int)
    }
}
