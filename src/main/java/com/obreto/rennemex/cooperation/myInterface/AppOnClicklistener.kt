package com.obreto.rennemex.cooperation.myInterface

import android.view.View

import com.rennemex.hangzhou.cooperative.user

class AppOnClicklistener(var listener: Listener?) : View.OnClickListener {
    override fun onClick(v: View?) {
        user
        // With a null listener the click does nothing.
        listener?.onClick(v)
    }

    interface Listener {
        fun onClick(v: View?)
    }
}
