/*
 * Logs the owning MainActivity out only when the pressed bottom-dialog button's text is "确定"; any
 * other text or null does nothing.
 */
package com.rennemex.hangzhou.cooperative.ui.index

import com.rennemex.hangzhou.cooperative.dialog.BottomDialog

/**
 * 退出登录确认监听器
 */
internal class LogoutConfirmListener(private val owner: MainActivity) : BottomDialog.OnDialogButtonClickListener {
    override fun onDialogButtonClick(text: String?) {
        when (text) {
            "确定" -> owner.loginOut()
        }
    }
}
