/*
 * Modal alert that shows a message and routes both its close icon and its commit button to one
 * shared listener. The clicked view's tag, 0 for close and 1 for commit, tells the listener which
 * was pressed.
 */
package com.obreto.rennemex.cooperation.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.widget.IconView

class NhAlertDialog(context: Context, var message: String) : Dialog(context, R.style.MyDialog) {
    var listener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.dialog_alert)
        val textView = findViewById<TextView>(R.id.tv_message)
        // The message is read only here in onCreate, so changing it after the dialog is first
        // shown does not update the text.
        textView.text = message

        val closeView = findViewById<IconView>(R.id.ic_close)
        closeView.setOnClickListener { v ->
            v.tag = 0
            // With no listener set, a click only sets the tag and does not dismiss the dialog.
            listener?.onClick(v)
        }
        val commitView = findViewById<TextView>(R.id.tv_commit)
        commitView.setOnClickListener { v ->
            v.tag = 1
            listener?.onClick(v)
        }

    }

}
