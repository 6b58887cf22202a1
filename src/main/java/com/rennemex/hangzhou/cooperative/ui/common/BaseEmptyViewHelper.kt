/*
 * Toggles a placeholder view between empty, error and hidden states. The child views are looked up
 * once in init, and then isEmpty and isError each set the whole view's visibility, the icon and
 * the alert text in one call.
 */
package com.rennemex.hangzhou.cooperative.ui.common

import android.view.View
import android.widget.TextView

import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.widget.IconView

class BaseEmptyViewHelper(emptyView:View){
    var emptyView:View = emptyView
    var icon:IconView?=null
    var llContainer:View?=null
    var tvAlert:TextView?=null

    /**
     * A lookup gives null when the given view lacks the id, so every later use goes through a safe
     * call.
     */
    init {
        llContainer = emptyView.findViewById(R.id.icon_container)
        icon = emptyView.findViewById(R.id.icon_empty)
        tvAlert=emptyView.findViewById(R.id.tv_alert)
    }

    fun isEmpty(isEmpty: Boolean, alert: String ="暂无明细") {
        emptyView.visibility = if (isEmpty)View.VISIBLE else View.GONE
        icon?.visibility = if (isEmpty)View.VISIBLE else View.GONE
        setAlertText(if (isEmpty)alert else "")
    }

    fun isError(isError: Boolean, listener: View.OnClickListener?) {
        emptyView.visibility = if (isError)View.VISIBLE else View.GONE
        icon?.visibility = View.GONE
        setAlertText(if (isError)"网络错误,点我重试" else "")
        // A null listener leaves any listener from an earlier call in place, and the click target
        // is the icon container, not the whole view.
        if (listener!= null)setClcickListener(listener)
    }

    fun setAlertText(alert: String) {
        tvAlert?.text = alert
    }

    fun setIconVisibility(isShow: Boolean) {
        icon?.visibility = if (isShow)View.VISIBLE else View.GONE
    }

    fun setClcickListener(listener: View.OnClickListener?) {
        if (listener!= null)llContainer?.setOnClickListener(listener)
    }

}
