/*
 * Forwards View clicks to a replaceable Listener and does nothing while it is null.
 */
package com.obreto.rennemex.cooperation.myInterface

import android.view.View

class AppOnClicklistener(var listener: Listener?) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener?.onClick(v)
    }

    interface Listener {
        fun onClick(v: View?)
    }
}
